/*
 * Stand-in for Google Fit: a set of data points, here none or one total.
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

    public List<DataPoint> getDataPoints() {
        return points;
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }
}
