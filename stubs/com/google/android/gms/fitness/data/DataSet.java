/*
 * Stand-in for Google Fit: a set of data points, here none or one total. The watch calls
 * getDataPoints "c" and isEmpty "d".
 */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final List<DataPoint> points = new ArrayList<>();

    /** A set with one point of the total, or an empty set for null. */
    public DataSet(Integer total) {
        if (total != null) points.add(new DataPoint(total));
    }

    /** getDataPoints */
    public List<DataPoint> c() {
        return points;
    }

    /** isEmpty */
    public boolean d() {
        return points.isEmpty();
    }
}
