package com.quavirex.redart;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

/**
 * Keeps the watch face's config: the "/mmlredart" data item on the watch's own node, and the
 * values the face reads while drawing.
 */
public final class ConfigHelper {
    public static final String PATH = "/mmlredart";

    /** White, the first of the face's hand colours. */
    public static final int defaultHandColor = 0;
    /**
     * Mutable and shared by everything in the process; index 0 is the default colour.
     */
    public static int handColor = defaultHandColor;

    /** Status "-1" (no data), place, today data, "coord/coord/unit". */
    public static final String[] defaultWeatherForecast = {"-1", "-", "-", "-/-"};
    /**
     * Cloned so that writing into an element of weatherForecast never changes the default array.
     */
    public static String[] weatherForecast = defaultWeatherForecast.clone();

    public interface ConfigCallback {
        void onConfigFetched(DataMap config);
    }

    private ConfigHelper() {
    }

    /** Reads the stored config; an empty map when there is none. */
    public static void fetchConfig(final GoogleApiClient client, final ConfigCallback callback) {
        Wearable.NodeApi.getLocalNode(client).setResultCallback(new ResultCallback<NodeApi.GetLocalNodeResult>() {
            @Override
            public void onResult(NodeApi.GetLocalNodeResult nodeResult) {
                Uri uri = new Uri.Builder().scheme("wear").path(PATH).authority(nodeResult.getNodeId()).build();
                Wearable.DataApi.getDataItem(client, uri).setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                    @Override
                    public void onResult(DataApi.DataItemResult result) {
                        // A failed read and a missing item both give an empty map, so callers can
                        // call putAll and get on it without a null check.
                        if (result.getStatus().isSuccess() && result.getDataItem() != null) {
                            callback.onConfigFetched(DataMapItem.fromDataItem(result.getDataItem()).getDataMap());
                        } else {
                            callback.onConfigFetched(new DataMap());
                        }
                    }
                });
            }
        });
    }

    public static void putConfig(GoogleApiClient client, DataMap config) {
        // Not awaited: the call returns before the item is stored, and no result is checked.
        Wearable.DataApi.putDataItem(client, PutDataRequest.create(PATH).setData(config.toByteArray()));
    }
}
