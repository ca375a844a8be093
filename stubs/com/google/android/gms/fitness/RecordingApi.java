/*
 * Stand-in for Google Fit: subscribes the app to recording a data type. Once subscribed, the
 * device's sensor readings of that type are kept.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;

public final class RecordingApi {
    RecordingApi() {
    }

    public PendingResult<Status> subscribe(GoogleApiClient client, DataType dataType) {
        // Takes effect at once and always reports success.
        FitnessStore.of(client.getContext()).subscribed.add(dataType);
        return new PendingResult<>(new Status(Status.SUCCESS));
    }
}
