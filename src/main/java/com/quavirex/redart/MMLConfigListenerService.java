/*
 * Merges settings that arrive as a message into the stored config. A message on any other path is
 * ignored. On PATH, the message bytes are parsed as a DataMap and a new client connects. Only in
 * onConnected is the stored map fetched, overlaid with the message keys and put back, after which
 * the client disconnects. Keys the message lacks keep their stored values: a stored {SHAND_CLR 3,
 * SWEEP 1} plus a message {SWEEP 0} gives {SHAND_CLR 3, SWEEP 0}.
 */
package com.quavirex.redart;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Receives the settings that MMLConfigActivity sends to the watch and merges their keys into the
 * stored config, so the watch face's data listener sees the change.
 */
public class MMLConfigListenerService extends WearableListenerService {

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (!messageEvent.getPath().equals(ConfigHelper.PATH)) {
            return;
        }
        final DataMap changes = DataMap.fromByteArray(messageEvent.getData());
        // A one-slot array lets the anonymous callbacks, which are built before the client exists,
        // reach the client once it is assigned.
        final GoogleApiClient[] apiClient = new GoogleApiClient[1];

        apiClient[0] = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle connectionHint) {
                        ConfigHelper.fetchConfig(apiClient[0], new ConfigHelper.ConfigCallback() {
                            @Override
                            public void onConfigFetched(DataMap config) {
                                config.putAll(changes);
                                ConfigHelper.putConfig(apiClient[0], config);
                                // Disconnects only after the put has been issued, which ends the
                                // work for this message.
                                apiClient[0].disconnect();
                            }
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int cause) {
                    }
                })
                .addApi(Wearable.API)
                .build();
        apiClient[0].connect();
    }
}
