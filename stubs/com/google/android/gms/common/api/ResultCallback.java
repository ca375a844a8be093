/*
 * Stand-in for Google Play services' client library: receives the result of a PendingResult. The
 * phone overrides onResult and the watch a: each name hands on to the other.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    default void onResult(R result) {
        a(result);
    }

    default void a(R result) {
        onResult(result);
    }
}
