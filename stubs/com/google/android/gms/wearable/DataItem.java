/*
 * Stand-in for the Wearable data layer: one data item, its address and its bytes. The watch calls
 * getUri "b".
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public final class DataItem {
    private final Uri uri;
    private final byte[] data;

    DataItem(Uri uri, byte[] data) {
        this.uri = uri;
        this.data = data;
    }

    /** getUri */
    public Uri b() {
        return uri;
    }

    public byte[] getData() {
        return data;
    }
}
