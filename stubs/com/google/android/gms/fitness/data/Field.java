/*
 * Stand-in for Google Fit: a field of a data point.
 */
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field FIELD_STEPS = new Field();

    private Field() {
    }
}
