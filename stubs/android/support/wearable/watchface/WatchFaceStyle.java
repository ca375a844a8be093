/*
 * Stand-in for the Wear watch-face framework: how the system shows things over the face. This host
 * shows nothing over the face, so the style holds nothing.
 */
package android.support.wearable.watchface;

import android.content.Context;

public final class WatchFaceStyle {
    private WatchFaceStyle() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        /**
         * Drops the mode, which the real style passes to the system.
         */
        public Builder setCardPeekMode(int cardPeekMode) {
            return this;
        }

        public WatchFaceStyle build() {
            return new WatchFaceStyle();
        }
    }
}
