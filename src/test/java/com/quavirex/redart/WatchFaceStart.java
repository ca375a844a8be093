/*
 * Starts the watch face the way its host would, inside Robolectric, and saves the frames it draws
 * as PNG files. startWatchFace is the start-up that WatchFaceTest also uses. It keeps each new
 * engine in the static lastEngine and returns only after the main looper has run the posted work,
 * so getFrame holds a finished draw. The start test saves that interactive frame, then switches to
 * ambient mode and saves the redrawn one.
 */
package com.quavirex.redart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.fitness.FitnessStore;
import com.google.android.gms.fitness.data.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * Starts the watch face as the Wear host would: the device's battery level, the service and its
 * engine on a round surface, the screen's properties, visible; then steps are taken and the face
 * is drawn into target/watch-face.png (and target/watch-face-ambient.png).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceStart {
    public static final int SIZE = 400;
    public static CanvasWatchFaceService.Engine lastEngine;

    public static CanvasWatchFaceService.Engine startWatchFace() {
        Application app = RuntimeEnvironment.getApplication();
        // Sticky, so a battery receiver registered later still gets level 76 on a scale of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));

        MMLWatchFaceService service = Robolectric.setupService(MMLWatchFaceService.class);
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        lastEngine = engine;
        // Must precede the other host calls: it makes the SIZE by SIZE frame bitmap and runs
        // onCreate. Without a bitmap, draws are skipped and getFrame gives null.
        engine.hostSurface(SIZE, SIZE, true);
        Bundle properties = new Bundle();
        properties.putBoolean("low_bit_ambient", false);
        properties.putBoolean("burn_in_protection", false);
        engine.hostProperties(properties);
        engine.hostVisible(true);
        // Runs the work that is due now, such as posted connection callbacks, without moving the
        // clock.
        shadowOf(Looper.getMainLooper()).idle();

        // FitnessStore keeps this reading only if step counts are already subscribed, so it comes
        // after the idle that lets the start-up work run.
        FitnessStore.of(app).recordSensorValue(DataType.TYPE_STEP_COUNT_DELTA, 1234);
        engine.hostTimeTick();
        // One second covers the 16 ms the engine waits after an invalidate, so the frame holds the
        // tick's redraw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return engine;
    }

    public static void save(Bitmap bitmap, String name) throws IOException {
        // FileOutputStream does not create the target folder, so it must already exist; PNG
        // ignores the quality of 100.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws IOException {
        CanvasWatchFaceService.Engine engine = startWatchFace();
        save(engine.getFrame(), "watch-face.png");

        engine.hostAmbient(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(engine.getFrame(), "watch-face-ambient.png");
    }
}
