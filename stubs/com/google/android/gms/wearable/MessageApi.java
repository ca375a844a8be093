/*
 * Stand-in for the Wearable data layer: sends a message to a node. A message to the watch is
 * handed to the app's listener service; a message to an unknown node fails.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class MessageApi {
    MessageApi() {
    }

    /**
     * This stub yields a plain Status, unlike Google Play services, whose sendMessage gives a
     * MessageApi.SendMessageResult that also carries a request id.
     */
    public PendingResult<Status> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        if (!client.isConnected()) return new PendingResult<>(new Status(Status.API_NOT_CONNECTED));
        boolean sent = DataLayer.of(client).deliver(nodeId, path, data);
        return new PendingResult<>(new Status(sent ? Status.SUCCESS : Status.TARGET_NODE_NOT_CONNECTED));
    }
}
