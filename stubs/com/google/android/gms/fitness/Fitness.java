/*
 * Stand-in for Google Fit (not served by any registry here; the step sensor and its history are a
 * device and a service).
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {
    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final RecordingApi RecordingApi = new RecordingApi();
    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {
    }
}
