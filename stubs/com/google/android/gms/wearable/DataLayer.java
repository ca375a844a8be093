/*
 * Stand-in for the Wearable data layer: the state of one device's data layer, kept per
 * application, so each run of the app starts with an empty one.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class DataLayer {
    static final String MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";

    private static final Map<Context, DataLayer> LAYERS = new WeakHashMap<>();

    private final Context context;
    private final Map<Uri, byte[]> items = new HashMap<>();
    final List<DataApi.DataListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DataLayer(Context context) {
        this.context = context;
    }

    static synchronized DataLayer of(GoogleApiClient client) {
        Context app = client.getContext().getApplicationContext();
        DataLayer layer = LAYERS.get(app);
        if (layer == null) {
            layer = new DataLayer(app);
            LAYERS.put(app, layer);
        }
        return layer;
    }

    static Uri itemUri(String node, String path) {
        return new Uri.Builder().scheme("wear").authority(node).path(path).build();
    }

    DataItem get(Uri uri) {
        byte[] data = items.get(uri);
        return data == null ? null : new DataItem(uri, data);
    }

    /** Stores the item and tells every listener when its data changed. */
    DataItem put(Uri uri, byte[] data) {
        final DataItem item = new DataItem(uri, data);
        byte[] old = items.put(uri, data);
        if (!Arrays.equals(old, data)) {
            // Only listeners registered on this layer hear of changed items; in Google Play
            // services the app's WearableListenerService also gets onDataChanged, which this stub
            // never calls.
            for (final DataApi.DataListener listener : new ArrayList<>(listeners)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
                    }
                });
            }
        }
        return item;
    }

    /**
     * Hands a message for the watch to the listener service that the app declares for it, as the
     * host does. Returns false when no node or service takes it.
     */
    boolean deliver(String nodeId, final String path, final byte[] data) {
        if (!Wearable.WATCH_NODE_ID.equals(nodeId)) return false;
        Intent intent = new Intent(MESSAGE_RECEIVED, itemUri(nodeId, path)).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) return false;
        final String serviceName = services.get(0).serviceInfo.name;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Each message gets a fresh service instance made by reflection, attached and
                    // created but never destroyed, unlike Android with Play services, where the
                    // system starts the declared service and reuses one that is already running.
                    WearableListenerService service = (WearableListenerService)
                            Class.forName(serviceName, true, context.getClassLoader()).newInstance();
                    service.attach(context);
                    service.onMessageReceived(new MessageEvent(path, data));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return true;
    }
}
