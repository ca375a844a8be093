/*
 * Stand-in for the Wearable data layer: a data item read as a DataMap. The phone calls
 * fromDataItem and getDataMap, the watch "a" for both.
 */
package com.google.android.gms.wearable;

public final class DataMapItem {
    private final DataMap dataMap;

    private DataMapItem(DataMap dataMap) {
        this.dataMap = dataMap;
    }

    public static DataMapItem fromDataItem(DataItem item) {
        return new DataMapItem(DataMap.fromByteArray(item.getData()));
    }

    public static DataMapItem a(DataItem item) {
        return fromDataItem(item);
    }

    public DataMap getDataMap() {
        return dataMap;
    }

    public DataMap a() {
        return dataMap;
    }
}
