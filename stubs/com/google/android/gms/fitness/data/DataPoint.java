/*
 * Stand-in for Google Fit: one data point, here with its one field.
 */
package com.google.android.gms.fitness.data;

public final class DataPoint {
    private final Value value;

    DataPoint(int value) {
        this.value = new Value(value);
    }

    public Value getValue(Field field) {
        // The field is ignored here.
        return value;
    }
}
