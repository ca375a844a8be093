/*
 * Stand-in for the Wear watch-face framework: how the system shows things over the face. The
 * watch's build calls setCardPeekMode "a(int)" and build "a()".
 */
package android.support.wearable.watchface;

import android.content.Context;

public final class WatchFaceStyle {
    private final int cardPeekMode;

    private WatchFaceStyle(int cardPeekMode) {
        this.cardPeekMode = cardPeekMode;
    }

    public static final class Builder {
        private int cardPeekMode;

        public Builder(Context context) {
        }

        public Builder a(int cardPeekMode) {
            this.cardPeekMode = cardPeekMode;
            return this;
        }

        public WatchFaceStyle a() {
            return new WatchFaceStyle(cardPeekMode);
        }
    }
}
