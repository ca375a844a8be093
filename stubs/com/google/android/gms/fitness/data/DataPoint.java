/*
 * Stand-in for Google Fit: one data point, here with its one field. The watch calls getValue "a".
 */
package com.google.android.gms.fitness.data;

public final class DataPoint {
    private final Value value;

    DataPoint(int value) {
        this.value = new Value(value);
    }

    /** getValue */
    public Value a(Field field) {
        return value;
    }
}
