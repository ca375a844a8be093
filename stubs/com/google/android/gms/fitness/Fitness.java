/*
 * Stand-in for Google Fit (not served by any registry here; the step sensor and its history are a
 * device and a service). The watch's build names the APIs by letters: h and d are the APIs a
 * client is built with, e the recording API and i the history API.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {
    public static final Api h = new Api("Fitness.RECORDING_API");
    public static final Api d = new Api("Fitness.HISTORY_API");
    public static final RecordingApi e = new RecordingApi();
    public static final HistoryApi i = new HistoryApi();

    private Fitness() {
    }
}
