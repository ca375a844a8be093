/*
 * Stand-in for the Wear watch-face framework (not served by any registry here; the Wear system is
 * the host). The host's part (surface, round or square, properties, visibility, ambient mode,
 * time tick) is done by whoever starts the face, through the host* methods.
 */
package android.support.wearable.watchface;

import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.WindowInsets;

public abstract class WatchFaceService extends WallpaperService {
    @Override
    public abstract Engine onCreateEngine();

    public class Engine extends WallpaperService.Engine {
        private boolean visible;
        private boolean ambient;

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onTimeTick() {
        }

        public void onPeekCardPositionUpdate(Rect rect) {
        }

        public boolean isInAmbientMode() {
            return ambient;
        }

        /** This host shows nothing over the face, so any style fits. */
        public void setWatchFaceStyle(WatchFaceStyle style) {
        }

        public void onApplyWindowInsets(WindowInsets insets) {
        }

        @Override
        public boolean isVisible() {
            // Only hostVisible sets this here, not the surface's visibility as in
            // WallpaperService.
            return visible;
        }

        /** The host creates the engine on a surface, round or square. */
        public void hostCreate(boolean round) {
            // The real framework gives onCreate the surface's holder; this stub passes null.
            onCreate(null);
            onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        }

        public void hostProperties(Bundle properties) {
            onPropertiesChanged(properties);
        }

        public void hostVisible(boolean visible) {
            this.visible = visible;
            onVisibilityChanged(visible);
        }

        public void hostAmbient(boolean ambient) {
            this.ambient = ambient;
            onAmbientModeChanged(ambient);
        }

        public void hostTimeTick() {
            onTimeTick();
        }
    }
}
