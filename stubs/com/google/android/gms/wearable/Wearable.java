/*
 * Stand-in for the Wearable data layer of Google Play services (not served by any registry here;
 * the phone-to-watch link is a host). It works in memory, in one process, with one node standing
 * for the watch.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {
    /** The id of the one node, the watch. */
    public static final String WATCH_NODE_ID = "watch-node";

    public static final Api API = new Api("Wearable.API");
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}
