/*
 * Stand-in for the Wearable data layer: one change of a data item. The watch calls getDataItem
 * "b" and getType "c".
 */
package com.google.android.gms.wearable;

public final class DataEvent {
    public static final int TYPE_CHANGED = 1;

    private final int type;
    private final DataItem item;

    DataEvent(int type, DataItem item) {
        this.type = type;
        this.item = item;
    }

    /** getDataItem */
    public DataItem b() {
        return item;
    }

    /** getType */
    public int c() {
        return type;
    }
}
