/*
 * Stand-in for Google Play services' client (not served by any registry here). Connecting always
 * succeeds and tells the connection callbacks on the main thread. The phone's and the watch's
 * code were built against two builds of the library, so members have two names:
 * connect is e() and b(), isConnected i() and d(), disconnect g() and c().
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.callbacks = builder.callbacks;
    }

    public Context getContext() {
        return context;
    }

    /** connect, as the phone calls it. */
    public void e() {
        if (connected) return;
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks callback : callbacks) {
                    callback.onConnected(null);
                }
            }
        });
    }

    /** connect, as the watch calls it. */
    public void b() {
        e();
    }

    /** isConnected, as the phone calls it. */
    public boolean i() {
        return connected;
    }

    /** isConnected, as the watch calls it. */
    public boolean d() {
        return connected;
    }

    /** disconnect, as the phone calls it. */
    public void g() {
        connected = false;
    }

    /** disconnect, as the watch calls it. */
    public void c() {
        g();
    }

    public interface ConnectionCallbacks {
        default void onConnected(Bundle connectionHint) {
            b(connectionHint);
        }

        default void b(Bundle connectionHint) {
            onConnected(connectionHint);
        }

        default void onConnectionSuspended(int cause) {
            a(cause);
        }

        default void a(int cause) {
            onConnectionSuspended(cause);
        }
    }

    public interface OnConnectionFailedListener {
        default void onConnectionFailed(ConnectionResult result) {
            a(result);
        }

        default void a(ConnectionResult result) {
            onConnectionFailed(result);
        }
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder a(ConnectionCallbacks callback) {
            return addConnectionCallbacks(callback);
        }

        /** Connection failures never happen here. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder a(OnConnectionFailedListener listener) {
            return addOnConnectionFailedListener(listener);
        }

        /** Every API is served by this stand-in. */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder a(Api api) {
            return addApi(api);
        }

        /** useDefaultAccount: there is one account. */
        public Builder a() {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }

        public GoogleApiClient c() {
            return build();
        }
    }
}
