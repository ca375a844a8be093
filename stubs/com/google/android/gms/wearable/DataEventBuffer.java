/*
 * Stand-in for the Wearable data layer: the changes told to a data listener at once.
 */
package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Has no release, unlike the real buffer.
 */
public final class DataEventBuffer implements Iterable<DataEvent> {
    private final DataEvent[] events;

    DataEventBuffer(DataEvent... events) {
        this.events = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Arrays.asList(events).iterator();
    }
}
