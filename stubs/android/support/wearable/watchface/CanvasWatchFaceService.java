/*
 * Stand-in for the Wear watch-face framework: a face drawn on a canvas. A redraw request
 * (invalidate) draws once on the next frame, 16 ms later on the main thread, onto a bitmap the
 * size of the surface that the host gives; the host reads that bitmap with getFrame().
 */
package android.support.wearable.watchface;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

public abstract class CanvasWatchFaceService extends WatchFaceService {
    private static final long FRAME_MS = 16;

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    public class Engine extends WatchFaceService.Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private Bitmap frame;
        private boolean framePending;

        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                framePending = false;
                if (frame != null) {
                    frame.eraseColor(0);
                    // Unlike the real engine, which draws onto the surface's canvas on the
                    // display's frame, this draws a fixed 16 ms after invalidate onto a bitmap it
                    // first clears to transparent.
                    onDraw(new Canvas(frame), new Rect(0, 0, frame.getWidth(), frame.getHeight()));
                }
            }
        };

        public void invalidate() {
            if (!framePending) {
                framePending = true;
                handler.postDelayed(drawFrame, FRAME_MS);
            }
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** The host's surface of the given size. */
        public void hostSurface(int width, int height, boolean round) {
            frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            hostCreate(round);
        }

        public Bitmap getFrame() {
            return frame;
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacks(drawFrame);
            super.onDestroy();
        }
    }
}
