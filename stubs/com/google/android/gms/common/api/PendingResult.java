/*
 * Stand-in for Google Play services' client library: a result that is handed to its callback on
 * the main thread, as the real client does. A read is made when the result is handed on, so it
 * sees every write made before then.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R> {
    /** Makes the result when it is handed on. */
    public interface Source<R> {
        R get();
    }

    private final Source<R> source;

    public PendingResult(final R result) {
        this(new Source<R>() {
            @Override
            public R get() {
                return result;
            }
        });
    }

    public PendingResult(Source<R> source) {
        this.source = source;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(source.get());
            }
        });
    }
}
