/*
 * Stand-in for Google Fit: one value of a data point. The watch calls asInt "c".
 */
package com.google.android.gms.fitness.data;

public final class Value {
    private final int value;

    Value(int value) {
        this.value = value;
    }

    /** asInt */
    public int c() {
        return value;
    }
}
