/*
 * Robolectric tests of the phone companion, driven through its views, dialogs and started intents,
 * with the watch face running alongside it. Most tests start through PhoneStart.startPhone, which
 * passes the watch node as the peer. They then check the stored watch config from
 * WatchFaceTest.storedConfig after letting posted work run with idle. Weather tests set location
 * permission and a fix through allowLocation and point the service-address preference at a local
 * HTTP server, because the dialog fetches on a real background thread.
 */
package com.quavirex.redart;

import static com.quavirex.redart.WatchFaceTest.count;
import static com.quavirex.redart.WatchFaceTest.idle;
import static com.quavirex.redart.WatchFaceTest.storedConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Wearable;
import com.quavirex.redart.util.WeatherMetricsDialog;
import com.sun.net.httpserver.HttpServer;

import example.wserv.WeatherServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MMLConfigActivityTest {
    /**
     * These are the same preferences the activity uses, so values written here are what the
     * activity and the weather dialog read.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Calls the selection handler directly rather than tapping the drawer, then runs the posted
     * work.
     */
    private static void nav(MMLConfigActivity activity, int itemId) {
        NavigationView navView = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(navView.getMenu().findItem(itemId));
        idle(0);
    }

    private static boolean shown(MMLConfigActivity activity, int viewId) {
        return activity.findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    private static String text(MMLConfigActivity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private Intent nextStarted(MMLConfigActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A latitude of 0 grants permission and turns GPS on without setting any fix, so the weather
     * panels show but no location is found.
     */
    private void allowLocation(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (latitude != 0) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).simulateLocation(location);
        }
    }

    /**
     * Ticking the box runs the activity's permission and location checks, which decide the panels
     * that each weather test inspects.
     */
    private MMLConfigActivity weatherOn() {
        MMLConfigActivity activity = PhoneStart.startPhone();
        nav(activity, R.id.nav_weather);
        ((CheckBox) activity.findViewById(R.id.cbWeatherShow)).setChecked(true);
        idle(0);
        return activity;
    }

    /**
     * The fetch runs on its own thread, so the main looper must be idled repeatedly until its
     * posted result lands. The loop stops once a temperature is shown or the dialog message leaves
     * the loading text, and gives up after 200 rounds of 25 ms, 5 s in all.
     */
    private static void getWeather(MMLConfigActivity activity) throws InterruptedException {
        activity.findViewById(R.id.btnGetWeathere).performClick();
        idle(0);
        for (int i = 0; i < 200 && text(activity, R.id.tvWeatherTemp).isEmpty()
                && latestDialogMessage().equals(activity.getString(R.string.msg_weather_loading)); i++) {
            Thread.sleep(25);
            idle(0);
        }
    }

    @Test
    public void showsTheWatchConfigAndEnablesControls() {
        // Stored before the activity starts, so the values shown come from the activity's first
        // fetch.
        DataMap stored = new DataMap();
        stored.putInt("SHAND_CLR", 3);
        stored.putInt("SWEEP", 1);
        ConfigHelper.putConfig(WatchFaceTest.connectedClient(), stored);
        MMLConfigActivity activity = PhoneStart.startPhone();

        assertEquals("Version 1.0", text(activity, R.id.txtVersionName));
        assertTrue(activity.findViewById(R.id.continuous_sweep).isEnabled());
        assertTrue(((CheckBox) activity.findViewById(R.id.continuous_sweep)).isChecked());
        assertTrue(activity.findViewById(R.id.cbWeatherShow).isEnabled());
        assertEquals(3, ((Spinner) activity.findViewById(R.id.shandcolor)).getSelectedItemPosition());
    }

    @Test
    public void withoutStoredConfigShowsWhite() {
        // Built directly with the watch as peer, without startPhone's watch-face start; the
        // spinner must then fall back to White.
        Intent intent = new Intent(app, MMLConfigActivity.class).putExtra(PhoneStart.PEER_ID, Wearable.WATCH_NODE_ID);
        MMLConfigActivity activity = Robolectric.buildActivity(MMLConfigActivity.class, intent).setup().get();
        idle(0);
        PhoneStart.draw(activity.getWindow().getDecorView());

        assertEquals("White", ((Spinner) activity.findViewById(R.id.shandcolor)).getSelectedItem());
    }

    @Test
    public void withoutPeerSaysNotConnectedAndKeepsControlsDisabled() {
        // No intent means no PEER_ID, so the activity reports no connection and leaves the
        // controls disabled.
        MMLConfigActivity activity = Robolectric.buildActivity(MMLConfigActivity.class).setup().get();
        idle(0);

        assertEquals(activity.getString(R.string.title_no_connected), latestDialogMessage());
        assertFalse(activity.findViewById(R.id.continuous_sweep).isEnabled());
    }

    @Test
    public void pickedHandColorTurnsTheSecondsHandYellow() {
        MMLConfigActivity activity = PhoneStart.startPhone();
        // Read right after startPhone; this is the engine that the chosen colour must reach.
        CanvasWatchFaceService.Engine engine = WatchFaceStart.lastEngine;

        ((Spinner) activity.findViewById(R.id.shandcolor)).setSelection(2);
        // Idling gives the change time to reach the stored config and the next frame.
        idle(1000);

        assertEquals(2, storedConfig().getInt("SHAND_CLR"));
        // More than 20 pixels of that colour must appear in the frame, showing the seconds hand is
        // drawn in the new colour.
        assertTrue(count(engine.getFrame(), 0xFFFFDE00) > 20);
    }

    @Test
    public void sweepGoesToTheWatch() {
        MMLConfigActivity activity = PhoneStart.startPhone();

        ((CheckBox) activity.findViewById(R.id.continuous_sweep)).setChecked(true);
        idle(1000);

        assertEquals(1, storedConfig().getInt("SWEEP"));
    }

    @Test
    public void weatherOnShowsThePanelsThatFitAndTellsTheWatch() {
        // Permission and GPS without a fix are enough for the define-location and data panels to
        // show.
        allowLocation(0, 0);
        MMLConfigActivity activity = weatherOn();

        assertTrue(shown(activity, R.id.pnlWeatherDefineLoc));
        assertTrue(shown(activity, R.id.pnlWeatherData));
        assertFalse(shown(activity, R.id.pnlLocPermissions));
        assertFalse(shown(activity, R.id.pnlLocSettings));
        assertTrue(preferences.getBoolean("weather_show", false));
        // WEATHER_SHOW reaches the stored config only after further idling.
        idle(1000);
        assertEquals(1, storedConfig().getInt("WEATHER_SHOW"));
    }

    @Test
    public void weatherWithoutPermissionAsksAndOpensAppSettings() {
        // There is no allowLocation here, so the permission is missing: the box is unticked again
        // and the permission panel replaces the location panel.
        MMLConfigActivity activity = weatherOn();

        assertFalse(((CheckBox) activity.findViewById(R.id.cbWeatherShow)).isChecked());
        assertTrue(shown(activity, R.id.pnlLocPermissions));
        assertFalse(shown(activity, R.id.pnlWeatherDefineLoc));
        assertFalse(preferences.getBoolean("weather_show", true));
        idle(1000);
        assertEquals(0, storedConfig().getInt("WEATHER_SHOW"));
        // The permission request lists fine location first, matching
        // LocationPermissionHelper.checkPermissions.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.findViewById(R.id.btnOpenPermisLocation).performClick();
        Intent settings = nextStarted(activity);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent names this app's package, so the system opens this app's own details
        // page.
        assertEquals("package:com.quavirex.redart", settings.getDataString());
    }

    @Test
    public void getWeatherShowsSavesAndSendsTheForecast() throws Exception {
        // Started with port 0; the port actually bound is read back for the service-address
        // preference.
        HttpServer server = WeatherServiceStandIn.start(0);
        try {
            // commit rather than apply, so the address is stored before the dialog reads it.
            preferences.edit().putString(WeatherMetricsDialog.SERVICE_URL_PREFERENCE,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/wserv/").commit();
            // A real fix is set before weatherOn so the dialog finds a location.
            allowLocation(40.4, -3.7);
            MMLConfigActivity activity = weatherOn();
            getWeather(activity);

            assertEquals("Madrid, ES", text(activity, R.id.tvCoordinates));
            assertEquals("Updated a moment ago.", text(activity, R.id.tvUpdatedAgo));
            assertEquals("Clear sky", text(activity, R.id.tvWeatherDesc));
            // The temperature is shown with the Celsius sign, since Celsius is the default unit.
            assertEquals("18\u2103", text(activity, R.id.tvWeatherTemp));
            assertEquals("Madrid, ES", preferences.getString("weather_location_cityname", null));
            idle(1000);
            String[] sent = storedConfig().getStringArray("WEATHER_FORECAST");
            // Slot 3 is filled in by saveWeatherData as latitude/longitude/unit.
            assertEquals("40.4/-3.7/C", sent[3]);
            // The static forecast copy and the stored config hold the same data slot.
            assertEquals(sent[2], ConfigHelper.weatherForecast[2]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void getWeatherWithoutLocationOrAnswerSavesNothing() throws Exception {
        MMLConfigActivity activity = weatherOn();
        // No allowLocation has run yet, so the dialog stops at the no-location message.
        getWeather(activity);
        assertEquals(activity.getString(R.string.msg_no_location), latestDialogMessage());

        allowLocation(40.4, -3.7);
        // A local address where the test expects no answer, so fetchForecast returns null.
        preferences.edit().putString(WeatherMetricsDialog.SERVICE_URL_PREFERENCE, "http://127.0.0.1:9/wserv/").commit();
        getWeather(activity);
        assertEquals(activity.getString(R.string.msg_no_weather), latestDialogMessage());
        // A failed fetch leaves both the preferences and the view untouched.
        assertNull(preferences.getString("weather_location_cityname", null));
        assertEquals("", text(activity, R.id.tvWeatherTemp));
    }

    @Test
    public void settingsUnitIsUsedForTheNextWeather() {
        MMLConfigActivity activity = PhoneStart.startPhone();
        nav(activity, R.id.nav_prefs);
        Intent settings = nextStarted(activity);
        assertEquals(MMLPreferencesActivity.class.getName(), settings.getComponent().getClassName());

        MMLPreferencesActivity prefsActivity = Robolectric.buildActivity(MMLPreferencesActivity.class, settings).setup().get();
        // Celsius is the default; unchecking it saves false, so the next request is sent in F.
        CheckBoxPreference celsius = (CheckBoxPreference) prefsActivity.findPreference("weatherUseCelsius");
        assertTrue(celsius.isChecked());
        celsius.setChecked(false);
        activity.findViewById(R.id.btnGetWeathere).performClick();
        idle(0);

        // The dialog is looked up by the tag the activity shows it under.
        WeatherMetricsDialog dialog = (WeatherMetricsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("Get Weather Information");
        assertEquals("F", dialog.getArguments().getString("WeatherMetrics"));
    }

    @Test
    public void ourWatchFacesOnlineOrOffline() {
        MMLConfigActivity activity = PhoneStart.startPhone();
        nav(activity, R.id.all_our_wf);
        assertTrue(shown(activity, R.id.pnlOnline));
        assertEquals("https://watchfaces.example/wserv/compactlist/",
                shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkChecker reports OFFLINE, and the same menu item then
        // shows a message and returns to the controls.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        nav(activity, R.id.all_our_wf);
        assertEquals("Check on-line connection.", latestDialogMessage());
        assertTrue(shown(activity, R.id.pnlControls));
        assertFalse(shown(activity, R.id.pnlOnline));
    }

    @Test
    public void rateOpensTheStorePage() {
        MMLConfigActivity activity = PhoneStart.startPhone();
        nav(activity, R.id.nav_rate);
        assertEquals("market://details?id=com.quavirex.redart", nextStarted(activity).getDataString());
    }

    @Test
    public void helpAndPrivacyLoadThePageForTheLanguage() {
        MMLConfigActivity activity = PhoneStart.startPhone();
        nav(activity, R.id.nav_help);
        Intent help = nextStarted(activity);
        assertEquals("help", help.getStringExtra("WebsitePage"));
        HelpActivity helpActivity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        // The default language gives the English help page.
        assertEquals("https://support-site.example/en/mobilesupport/",
                shadowOf((android.webkit.WebView) helpActivity.findViewById(R.id.wvPage)).getLastLoadedUrl());

        nav(activity, R.id.nav_privacy);
        // A "ja" language extra selects the page under the "jp" path segment.
        Intent privacy = nextStarted(activity).putExtra("LocalLanguage", "ja");
        helpActivity = Robolectric.buildActivity(HelpActivity.class, privacy).setup().get();
        assertEquals("https://support-site.example/jp/privacy_policy/",
                shadowOf((android.webkit.WebView) helpActivity.findViewById(R.id.wvPage)).getLastLoadedUrl());

        // With no intent extras at all, the page falls back to English help.
        helpActivity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("https://support-site.example/en/mobilesupport/",
                shadowOf((android.webkit.WebView) helpActivity.findViewById(R.id.wvPage)).getLastLoadedUrl());
    }

    @Test
    public void buttonsOpenSiteStoreAndDrawer() {
        MMLConfigActivity activity = PhoneStart.startPhone();
        activity.findViewById(R.id.btnOpenWeb).performClick();
        assertEquals("https://watchfaces.example", nextStarted(activity).getDataString());
        activity.findViewById(R.id.btnGoToInter).performClick();
        assertEquals("market://details?id=com.quavirex.redartinter", nextStarted(activity).getDataString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        activity.findViewById(R.id.fab).performClick();
        // The drawer opens through an animation, so 100 rounds of 16 ms idling with computeScroll
        // let it settle before the check.
        for (int i = 0; i < 100; i++) {
            idle(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back closes the open drawer rather than leaving the activity.
        activity.onBackPressed();
        for (int i = 0; i < 100; i++) {
            idle(16);
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void updatedAgoTextRefreshesEveryMinuteWhileStarted() {
        Intent intent = new Intent(app, MMLConfigActivity.class).putExtra(PhoneStart.PEER_ID, Wearable.WATCH_NODE_ID);
        ActivityController<MMLConfigActivity> controller = Robolectric.buildActivity(MMLConfigActivity.class, intent).setup();
        MMLConfigActivity activity = controller.get();
        preferences.edit().putBoolean("weather_show", true).commit();
        // 3725 s ago is 1 hour, 2 minutes and 5 seconds, which the text rounds down to "1 hour 2
        // minutes".
        long updated = System.currentTimeMillis() / 1000L - 3725;
        // The location and forecast arrays are in the shapes WeatherMetricsDialog builds.
        activity.saveWeatherData(new String[]{"1", "2", "C", "date", String.valueOf(updated)},
                new String[]{"1", "Oslo|NO:1/2", updated + "|0|1|Snow|80|*|-3", "-"});
        assertEquals("Updated a 1 hour 2 minutes ago.", text(activity, R.id.tvUpdatedAgo));

        ((TextView) activity.findViewById(R.id.tvUpdatedAgo)).setText("");
        // The text was cleared just before this, so a minute of idling shows whether the started
        // activity's refresh rewrites it.
        idle(60000);
        assertEquals("Updated a 1 hour 2 minutes ago.", text(activity, R.id.tvUpdatedAgo));

        // After stop the refresh no longer runs, so the cleared text stays empty through another
        // minute.
        controller.stop();
        ((TextView) activity.findViewById(R.id.tvUpdatedAgo)).setText("");
        idle(60000);
        assertEquals("", text(activity, R.id.tvUpdatedAgo));
        // start rewrites the text at once, without waiting for a minute to pass.
        controller.start();
        idle(0);
        assertEquals("Updated a 1 hour 2 minutes ago.", text(activity, R.id.tvUpdatedAgo));
    }
}
