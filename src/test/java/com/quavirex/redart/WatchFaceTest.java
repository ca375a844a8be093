/*
 * Checks the face's drawing and behaviour by counting and locating pixels of known colours in the
 * frame the engine drew. Each test starts the face through WatchFaceStart.startWatchFace,
 * sometimes after first storing a config DataMap through ConfigHelper on a connected client. It
 * then acts as the host (ambient mode, time tick, broadcasts) and runs the main looper with idle
 * before it reads getFrame again. The helpers turn frames and the data layer into plain numbers
 * and maps that the assertions compare.
 */
package com.quavirex.redart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.fitness.FitnessStore;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {
    /**
     * Opaque ARGB colours; a pixel counts only on an exact match, so blended edge pixels are never
     * counted.
     */
    static final int INTERACTIVE_BACKGROUND = 0xFF5C0A12;
    static final int LOW_BIT_BACKGROUND = 0xFF0D1F3C;
    static final int RED = 0xFFFF0000;
    static final int HANDS = 0xFFEEEEEE;

    /**
     * Moves the main looper's clock on by millis and runs every task due by then; with 0 it runs
     * only what is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Counts exact matches in rows top (inclusive) to bottom (exclusive) across the full width; an
     * empty range gives 0.
     */
    static int count(Bitmap bitmap, int color, int top, int bottom) {
        int found = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) found++;
            }
        }
        return found;
    }

    static int count(Bitmap bitmap, int color) {
        return count(bitmap, color, 0, bitmap.getHeight());
    }

    static GoogleApiClient connectedClient() {
        GoogleApiClient client = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
        client.connect();
        // connect posts its callbacks to the main looper, so this idle lets them run before the
        // client is handed out.
        idle(0);
        return client;
    }

    static DataMap storedConfig() {
        // A one-element array, because the lambda may only assign to an element of an effectively
        // final local; it stays null if the callback never runs.
        DataMap[] config = new DataMap[1];
        ConfigHelper.fetchConfig(connectedClient(), fetched -> config[0] = fetched);
        // Runs the posted work so the callback has set config[0] before it is read.
        idle(0);
        return config[0];
    }

    static CanvasWatchFaceService.Engine startWithStoredHandColor(int color) {
        DataMap stored = new DataMap();
        stored.putInt("SHAND_CLR", color);
        // Stored before the start, so the face finds it when it starts up.
        ConfigHelper.putConfig(connectedClient(), stored);
        return WatchFaceStart.startWatchFace();
    }

    @Test
    public void drawsBackgroundAndTexts() {
        Bitmap frame = WatchFaceStart.startWatchFace().getFrame();

        // The frame has 400 × 400 = 160000 pixels, so 50000 means the background must cover nearly
        // a third of it.
        assertTrue(count(frame, INTERACTIVE_BACKGROUND) > 50000);
        assertTrue(count(frame, 0xFFFFFFFF) > 500);
    }

    @Test
    public void storedConfigIsAppliedAndCompletedWithDefaults() {
        Bitmap frame = startWithStoredHandColor(1).getFrame();

        // A stored seconds-hand colour of 1 must give more than 20 pure red pixels.
        assertTrue(count(frame, RED) > 20);
        DataMap config = storedConfig();
        assertEquals(1, config.getInt("SHAND_CLR"));
        // Keys that were not stored must have been written back with values, so the stored map is
        // completed and not just read.
        for (String key : new String[]{"SHAND", "SWEEP", "HANDS", "WEATHER_SHOW"}) {
            assertTrue(key, config.containsKey(key));
        }
        assertEquals("-1", config.getStringArray("WEATHER_FORECAST")[0]);
    }

    @Test
    public void ambientShowsAmbientArtWithoutSecondsHand() {
        CanvasWatchFaceService.Engine engine = startWithStoredHandColor(1);
        engine.hostAmbient(true);
        // One second lets the ambient redraw happen, which runs 16 ms after its invalidate.
        idle(1000);

        assertTrue(count(engine.getFrame(), LOW_BIT_BACKGROUND) > 50000);
        // No red at all, because the seconds hand is not drawn in ambient mode.
        assertEquals(0, count(engine.getFrame(), RED));
    }

    @Test
    public void showsTodaysRecordedSteps() {
        CanvasWatchFaceService.Engine engine = startWithStoredHandColor(3);
        // Rows 260 to 308 (65% and 77% of 400), the band where the step count is drawn; comparing
        // the white pixels there before and after shows the longer number.
        int stepsTop = (int) (WatchFaceStart.SIZE * 0.65);
        int stepsBottom = (int) (WatchFaceStart.SIZE * 0.77);
        int before = count(engine.getFrame(), 0xFFFFFFFF, stepsTop, stepsBottom);

        // The day's total grows from 1234 to 8890122, seven digits instead of four, so more white
        // is drawn in the band.
        FitnessStore.of(RuntimeEnvironment.getApplication()).recordSensorValue(DataType.TYPE_STEP_COUNT_DELTA, 8888888);
        engine.hostTimeTick();
        idle(1000);

        assertTrue(count(engine.getFrame(), 0xFFFFFFFF, stepsTop, stepsBottom) > before);
    }

    @Test
    public void weatherShowsOnlyWhileSwitchedOn() {
        DataMap stored = new DataMap();
        stored.putInt("SHAND_CLR", 1);
        // Weather is switched off at first, so the first frame shows none of it.
        stored.putInt("WEATHER_SHOW", 0);
        stored.putStringArray("WEATHER_FORECAST", new String[]{"1", "Oslo|NO:1/2", "1|0|1|Snow|80|*|-3", "-"});
        ConfigHelper.putConfig(connectedClient(), stored);
        CanvasWatchFaceService.Engine engine = WatchFaceStart.startWatchFace();
        // Rows 180 to 220, the middle tenth of the 400-pixel face, where the weather text is
        // expected.
        int top = (int) (WatchFaceStart.SIZE * 0.45);
        int bottom = (int) (WatchFaceStart.SIZE * 0.55);
        int hidden = count(engine.getFrame(), 0xFFFFFFFF, top, bottom);

        stored.putInt("WEATHER_SHOW", 1);
        // The same map is put again with WEATHER_SHOW set to 1, and the change must reach the
        // running face; the one-second idle lets it arrive and the frame redraw.
        ConfigHelper.putConfig(connectedClient(), stored);
        idle(1000);

        assertTrue(count(engine.getFrame(), 0xFFFFFFFF, top, bottom) > hidden);
    }

    @Test
    public void ticksOnlyWhileVisibleAndInteractive() {
        CanvasWatchFaceService.Engine engine = WatchFaceStart.startWatchFace();
        // Duration.ZERO means that nothing is scheduled, so while the face is visible and
        // interactive some task, such as the next tick, must be pending.
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        engine.hostAmbient(true);
        // Two seconds lets any pending task run out; once in ambient mode the face must schedule
        // nothing more.
        idle(2000);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** The mean position of the pixels of the colour. */
    static double[] centre(Bitmap bitmap, int color) {
        double[] sum = new double[2];
        int found = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    sum[0] += x;
                    sum[1] += y;
                    found++;
                }
            }
        }
        // With no pixel of the colour, found is 0 and both coordinates are NaN, so any distance
        // check against them is false.
        return new double[]{sum[0] / found, sum[1] / found};
    }

    @Test
    public void timeZoneChangeResetsTheTime() {
        CanvasWatchFaceService.Engine engine = WatchFaceStart.startWatchFace();
        double[] before = centre(engine.getFrame(), HANDS);
        // Shifts the current offset by 6 hours and wraps it into −12..11. For example, UTC gives
        // (0+18)%24−12 = 6, and +10 h gives (28%24)−12 = −8. Half-hour offsets are cut to whole
        // hours, so +5:30 counts as 5.
        int hours = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000 + 6 + 12) % 24 - 12;
        // Etc/GMT names carry the opposite sign, so 6 hours ahead of UTC is Etc/GMT-6 and −2 is
        // Etc/GMT+2.
        String zone = hours == 0 ? "Etc/GMT" : "Etc/GMT" + (hours > 0 ? "-" : "+") + Math.abs(hours);

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra(Intent.EXTRA_TIMEZONE, zone));
        idle(1000);

        double[] after = centre(engine.getFrame(), HANDS);
        assertTrue(Math.hypot(after[0] - before[0], after[1] - before[1]) > 10);

        // A locale change must not move the hands again: the new zone stays in force, so the
        // centre stays within 10 pixels.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle(1000);
        double[] again = centre(engine.getFrame(), HANDS);
        assertTrue(Math.hypot(again[0] - after[0], again[1] - after[1]) < 10);
    }
}
