/*
 * Stand-in for Google Fit: a type of fitness data. The watch's build calls the step count delta
 * "a_4".
 */
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType a_4 = new DataType();

    private DataType() {
    }
}
