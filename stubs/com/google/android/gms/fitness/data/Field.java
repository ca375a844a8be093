/*
 * Stand-in for Google Fit: a field of a data point. The watch's build calls the steps field "d".
 */
package com.google.android.gms.fitness.data;

public final class Field {
    public static final Field d = new Field();

    private Field() {
    }
}
