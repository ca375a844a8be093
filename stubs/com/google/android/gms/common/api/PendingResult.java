/*
 * Stand-in for Google Play services' client library: a result that is handed to its callback on
 * the main thread, as the real client does.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /** setResultCallback, as the watch calls it. */
    public void a(ResultCallback<? super R> callback) {
        setResultCallback(callback);
    }
}
