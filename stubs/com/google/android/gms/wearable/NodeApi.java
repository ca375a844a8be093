/*
 * Stand-in for the Wearable data layer: tells the client's own node, which here is the watch.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class NodeApi {
    NodeApi() {
    }

    /**
     * The client is ignored, so even an unconnected one gets the fixed watch id; Play services
     * returns a Node.
     */
    public PendingResult<GetLocalNodeResult> getLocalNode(GoogleApiClient client) {
        return new PendingResult<>(new GetLocalNodeResult(Wearable.WATCH_NODE_ID));
    }

    public static final class GetLocalNodeResult {
        private final String nodeId;

        GetLocalNodeResult(String nodeId) {
            this.nodeId = nodeId;
        }

        public String getNodeId() {
            return nodeId;
        }
    }
}
