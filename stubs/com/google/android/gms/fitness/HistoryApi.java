/*
 * Stand-in for Google Fit: the history of recorded data. The daily total is the sum of today's
 * recorded values of the type, as one data point, or an empty set when none.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.result.DailyTotalResult;

import java.util.Calendar;

public final class HistoryApi {
    HistoryApi() {
    }

    public PendingResult<DailyTotalResult> readDailyTotal(GoogleApiClient client, DataType dataType) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // The total is read now, when readDailyTotal is called, not when its result is handed on.
        Integer total = FitnessStore.of(client.getContext()).totalSince(dataType, midnight.getTimeInMillis());
        return new PendingResult<>(new DailyTotalResult(new Status(Status.SUCCESS), new DataSet(total)));
    }
}
