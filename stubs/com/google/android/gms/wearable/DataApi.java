/*
 * Stand-in for the Wearable data layer: reads and writes data items, and adds the listeners that
 * hear of their changes.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class DataApi {
    DataApi() {
    }

    public PendingResult<DataItemResult> getDataItem(GoogleApiClient client, final Uri uri) {
        if (!client.isConnected()) return new PendingResult<>(new DataItemResult(new Status(Status.API_NOT_CONNECTED), null));
        final DataLayer layer = DataLayer.of(client);
        return new PendingResult<>(new PendingResult.Source<DataItemResult>() {
            @Override
            public DataItemResult get() {
                return new DataItemResult(new Status(Status.SUCCESS), layer.get(uri));
            }
        });
    }

    /** Writes the item on the client's own node, the watch. */
    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        if (!client.isConnected()) return new PendingResult<>(new DataItemResult(new Status(Status.API_NOT_CONNECTED), null));
        // Every item is stored under the fixed watch node id, whichever side writes it, while the
        // real data layer puts the writing node's own id in the item's address.
        DataItem item = DataLayer.of(client).put(
                DataLayer.itemUri(Wearable.WATCH_NODE_ID, request.getPath()), request.getData());
        return new PendingResult<>(new DataItemResult(new Status(Status.SUCCESS), item));
    }

    /**
     * Returns nothing here, while the real call returns a PendingResult of Status.
     */
    public void addListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client).listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, DataListener listener) {
        DataLayer.of(client).listeners.remove(listener);
    }

    public interface DataListener {
        void onDataChanged(DataEventBuffer dataEvents);
    }

    public static final class DataItemResult {
        private final Status status;
        private final DataItem dataItem;

        DataItemResult(Status status, DataItem dataItem) {
            this.status = status;
            this.dataItem = dataItem;
        }

        public Status getStatus() {
            return status;
        }

        public DataItem getDataItem() {
            return dataItem;
        }
    }
}
