/*
 * Stand-in for the Wearable data layer: the service the host starts to hand a message to the app.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {
    /** The host's part: gives the service its context and creates it. */
    void attach(Context base) {
        attachBaseContext(base);
        onCreate();
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
