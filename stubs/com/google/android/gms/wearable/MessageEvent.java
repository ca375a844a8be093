/*
 * Stand-in for the Wearable data layer: a message as the receiving node's listener gets it.
 */
package com.google.android.gms.wearable;

/**
 * Unlike the Google Play services MessageEvent, this carries no source node id or request id.
 */
public final class MessageEvent {
    private final String path;
    private final byte[] data;

    MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
