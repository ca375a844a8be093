/*
 * Stand-in for the Wearable data layer: one change of a data item.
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

    public DataItem getDataItem() {
        return item;
    }

    public int getType() {
        return type;
    }
}
