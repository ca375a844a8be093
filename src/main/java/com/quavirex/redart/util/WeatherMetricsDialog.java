/*
 * Fetches the current weather for the device's newest known location and passes it to the hosting
 * MMLConfigActivity. onCreateDialog shows a loading dialog at once, builds the request from the
 * base address in the default shared preferences, and runs fetchForecast on a new thread. The
 * result is posted back to the main thread, where either the dialog's message changes to an error,
 * or saveWeatherData gets the location and forecast and the dialog closes. Without a location the
 * dialog only says so and nothing is requested.
 */
package com.quavirex.redart.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import com.quavirex.redart.MMLConfigActivity;
import com.quavirex.redart.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gets the weather for the device's location from the weather service, in the unit given as the
 * argument "WeatherMetrics" ("C" or "F"), and hands it to MMLConfigActivity.saveWeatherData.
 */
public class WeatherMetricsDialog extends DialogFragment {
    /** The default shared preference that replaces the weather service's base address. */
    public static final String SERVICE_URL_PREFERENCE = "weather_service_url";
    /**
     * The base address must end with a slash, because the request appends "weather/?..." to it
     * directly.
     */
    public static final String DEFAULT_SERVICE_URL = "https://watchfaces.example/wserv/";

    /**
     * Applied separately to connecting and to reading, so a service that does not answer ends the
     * request after at most about 10 s for each step.
     */
    private static final int TIMEOUT_MS = 10000;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments and a missing key both fall back to Celsius.
        String metrics = getArguments() == null ? "C" : getArguments().getString("WeatherMetrics", "C");
        // A null listener on OK still closes the dialog when the button is pressed.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_weather)
                .setMessage(getString(R.string.msg_weather_loading))
                .setPositiveButton(R.string.lbl_ok, null)
                .create();
        Location location = lastKnownLocation();

        if (location == null) {
            dialog.setMessage(getString(R.string.msg_no_location));
            return dialog;
        }
        // Latitude, longitude and unit as text, kept final so the posted runnable can build its
        // location array from them.
        final String[] place = {String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()), metrics};
        final String request = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(SERVICE_URL_PREFERENCE, DEFAULT_SERVICE_URL)
                + "weather/?lat=" + place[0] + "&lon=" + place[1] + "&units=" + metrics;
        // Bound to the main looper so the result touches the dialog and the activity only on the
        // UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String[] data = fetchForecast(request);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been dismissed, or its activity may be gone, by
                        // the time the answer arrives; it would then have no activity to work
                        // with, so the result is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        if (data == null) {
                            dialog.setMessage(getString(R.string.msg_no_weather));
                            return;
                        }
                        // The first field of the data slot is the service's time in seconds;
                        // multiplied by 1000 it becomes the milliseconds that Date expects.
                        long updated = Long.parseLong(data[2].split("\\|")[0]);
                        // Locale.US keeps the digits Western; the time zone is the device default.
                        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(updated * 1000L));
                        // This is the order saveWeatherData receives: latitude, longitude, unit,
                        // formatted time, seconds. The cast below requires the host activity to be
                        // an MMLConfigActivity.
                        String[] location = {place[0], place[1], place[2], date, String.valueOf(updated)};

                        ((MMLConfigActivity) getActivity()).saveWeatherData(location, data);
                        dismiss();
                    }
                });
            }
        }).start();
        return dialog;
    }

    /** The newest location that a provider knows, or null without permission or location. */
    private Location lastKnownLocation() {
        // Without either permission no provider is asked and the result is null.
        if (!new LocationPermissionHelper(getActivity()).hasLocationPermission()) {
            return null;
        }
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;

        // Only enabled providers are asked. Among their cached fixes the one with the latest
        // getTime wins, and a fix with an equal time keeps the earlier one.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * The forecast slots that MMLConfigActivity reads: "1", "city|country:coordinates",
     * "time|min|max|description|humidity|icon|temperature" and "-" for the coordinates and unit
     * that saveWeatherData fills in. Null when the service gives no answer.
     */
    private static String[] fetchForecast(String request) {
        try {
            // Any failure from here on, including a bad address, a timeout or a missing JSON key,
            // lands in the catch and gives null.
            HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                // Any status other than 200 gives null without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int read; (read = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, read);
                }
                // The body is decoded as UTF-8 before it is parsed.
                JSONObject weather = new JSONObject(body.toString("UTF-8"));

                // The first slot, "1", marks data as present, as against the "-1" in
                // ConfigHelper's default.
                return new String[]{"1",
                        weather.getString("city") + "|" + weather.getString("country") + ":"
                                + weather.getString("lat") + "/" + weather.getString("lon"),
                        weather.getLong("time") + "|" + weather.getString("min") + "|" + weather.getString("max")
                                + "|" + weather.getString("description") + "|" + weather.getString("humidity")
                                + "|" + weather.getString("icon") + "|" + weather.getString("temp"),
                        "-"};
            } finally {
                // Runs on every path out of the inner try, both on success and on the early null.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
