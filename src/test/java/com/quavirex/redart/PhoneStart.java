/*
 * Starts the watch face and then the phone companion for tests, and can draw any view into a
 * bitmap. startPhone starts the watch face first, before the activity reads the config. It copies
 * the optional weather.url system property into the service-address preference before the activity
 * is built. It then runs the main looper, so the activity's posted startup work has finished when
 * it returns. The test method saves a drawing of the companion's window.
 */
package com.quavirex.redart;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.wearable.Wearable;
import com.quavirex.redart.util.WeatherMetricsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * Starts the watch face, then the phone companion as the Wear app does, with the watch's node id
 * in PEER_ID, and draws its screen into target/phone-settings.png. With -Dweather.url the weather
 * setting points at that address (the weather service stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
    public static final String PEER_ID = "android.support.wearable.watchface.extra.PEER_ID";

    public static MMLConfigActivity startPhone() {
        WatchFaceStart.startWatchFace();
        String weatherUrl = System.getProperty("weather.url");
        if (weatherUrl != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(WeatherMetricsDialog.SERVICE_URL_PREFERENCE, weatherUrl).commit();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MMLConfigActivity.class)
                .putExtra(PEER_ID, Wearable.WATCH_NODE_ID);
        MMLConfigActivity activity = Robolectric.buildActivity(MMLConfigActivity.class, intent).setup().get();
        // Runs the work the activity posted while starting, so callers see its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static Bitmap draw(View view) {
        // Measures with EXACTLY at the view's current size and lays it out there, so the view
        // draws at that size even when no layout pass has run.
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getWidth(), view.getHeight());
        // ARGB_8888 keeps full colour and alpha for the saved PNG.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void start() throws IOException {
        MMLConfigActivity activity = startPhone();
        WatchFaceStart.save(draw(activity.getWindow().getDecorView()), "phone-settings.png");
    }
}
