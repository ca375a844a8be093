/*
 * Stand-in for Google Play services' client library: the status of a call. The phone's and the
 * watch's code were built against two builds of the library, so one member has two names.
 */
package com.google.android.gms.common.api;

public final class Status {
    public static final int SUCCESS = 0;
    public static final int API_NOT_CONNECTED = 17;
    public static final int TARGET_NODE_NOT_CONNECTED = 4000;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    /** isSuccess, as the phone calls it. */
    public boolean c() {
        return statusCode <= SUCCESS;
    }

    /** isSuccess, as the watch calls it. */
    public boolean d() {
        return c();
    }

    /** The status code. */
    public int e() {
        return statusCode;
    }
}
