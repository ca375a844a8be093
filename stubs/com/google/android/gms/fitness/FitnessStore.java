/*
 * Stand-in for Google Fit: one device's subscriptions and recorded sensor readings, kept per
 * application. recordSensorValue is the device's sensor: the start calls it as steps are taken.
 */
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class FitnessStore {
    /**
     * Readings live only in this process's memory, keyed weakly by application context, unlike
     * Google Fit, which keeps them beyond the process.
     */
    private static final Map<Context, FitnessStore> STORES = new WeakHashMap<>();

    final Set<DataType> subscribed = new HashSet<>();
    private final List<Reading> readings = new ArrayList<>();

    private static final class Reading {
        final DataType dataType;
        final long timeMillis;
        final int value;

        Reading(DataType dataType, long timeMillis, int value) {
            this.dataType = dataType;
            this.timeMillis = timeMillis;
            this.value = value;
        }
    }

    private FitnessStore() {
    }

    public static synchronized FitnessStore of(Context context) {
        Context app = context.getApplicationContext();
        FitnessStore store = STORES.get(app);
        if (store == null) {
            store = new FitnessStore();
            STORES.put(app, store);
        }
        return store;
    }

    /** A sensor reading now; kept only while the app is subscribed to its type. */
    public void recordSensorValue(DataType dataType, int value) {
        if (subscribed.contains(dataType)) {
            readings.add(new Reading(dataType, System.currentTimeMillis(), value));
        }
    }

    /** The sum of the readings of the type since the time, or null when there are none. */
    Integer totalSince(DataType dataType, long sinceMillis) {
        Integer total = null;
        for (Reading reading : readings) {
            if (reading.dataType == dataType && reading.timeMillis >= sinceMillis) {
                total = (total == null ? 0 : total) + reading.value;
            }
        }
        return total;
    }
}
