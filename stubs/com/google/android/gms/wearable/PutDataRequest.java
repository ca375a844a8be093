/*
 * Stand-in for the Wearable data layer: the path and bytes of a data item to write.
 */
package com.google.android.gms.wearable;

public final class PutDataRequest {
    private final String path;
    private byte[] data = new byte[0];

    private PutDataRequest(String path) {
        this.path = path;
    }

    public static PutDataRequest create(String path) {
        return new PutDataRequest(path);
    }

    public PutDataRequest setData(byte[] data) {
        this.data = data;
        return this;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
