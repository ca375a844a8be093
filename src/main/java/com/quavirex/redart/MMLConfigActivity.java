/*
 * Configures a watch face from the phone. onCreate reads the watch's node id from the launching
 * intent and builds a wearable API client. onStart connects it, and onConnected then fetches the
 * data item the watch stores, which applyConfig copies into fields and applyUi copies into the
 * widgets. Checkbox and spinner changes are sent back to the watch as single-key DataMap messages
 * on the same path the data item is read from. A navigation drawer switches panels through
 * showPanel. Weather results enter through saveWeatherData, live in the four-slot weatherForecast
 * array, are partly persisted in default shared preferences, drawn on screen and forwarded to the
 * watch, while a self-rescheduling handler refreshes the "updated ago" text between onStart and
 * onStop.
 */
package com.quavirex.redart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.quavirex.redart.util.LocationPermissionHelper;
import com.quavirex.redart.util.NetworkChecker;
import com.quavirex.redart.util.WeatherMetricsDialog;

import java.util.Locale;

/**
 * The activity is its own listener for drawer items, API client connection events and the
 * data-item lookup result, so every callback below works on this activity's fields; onCreate
 * registers it with the client as both connection callback and failure listener.
 */
public class MMLConfigActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<DataApi.DataItemResult> {

    private DrawerLayout drawerLayout;
    private WebView webView;
    /**
     * Node id of the watch, taken from the launching intent; when it is null, onConnected shows
     * the no-connection dialog and both send methods send nothing.
     */
    private String peerId;
    private String localLanguage;

    public CheckBox weatherShowBox;
    private CheckBox sweepBox;

    private LinearLayout controlsPanel;
    private LinearLayout secondaryPanel;
    private LinearLayout onlinePanel;
    private LinearLayout weatherPanel;
    private LinearLayout setConnectionsPanel;
    private LinearLayout defineLocationPanel;
    private LinearLayout weatherDataPanel;
    private LinearLayout weatherHelpPanel;
    private LinearLayout locationSettingsPanel;
    private LinearLayout locationPermissionsPanel;

    private GoogleApiClient apiClient;
    private ImageButton interButton;

    TextView versionText;
    private SharedPreferences preferences;
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private SharedPreferences.Editor preferencesEditor;
    private NetworkChecker networkChecker;
    private LocationPermissionHelper locationHelper;

    /**
     * Replaced as a whole by the AR_SETUP string array whenever the watch's data map carries a
     * non-null one.
     */
    private String[] arSetup = {"","0","","3","4","5","6","7","8","1"};
    private int pendingIndex = 0;

    /**
     * Read by position: slot 0 is a status compared with "1" and "-1", slot 1 a location string
     * split on ':' and then on '|', slot 2 today's data split on '|' with epoch seconds first, and
     * slot 3 coordinates and a unit letter joined by '/'; "-" marks an empty slot.
     */
    private String[] weatherForecast = { "-","-","-","-" };
    /**
     * Seeded from the weather_show preference in onCreate and overwritten by WEATHER_SHOW from the
     * watch; applyConfig uses it to decide whether a received forecast is drawn.
     */
    private boolean weatherShown = false;
    /**
     * Picks the temperature sign, the C or F letter written into slot 3 and the unit passed to the
     * metrics dialog; it is loaded in onCreate and updated by preferenceListener.
     */
    private boolean useCelsius = true;

    /*
     * Return an intent object to access Google Play.
     */
    private Intent buildViewIntent(String uriPrefix) {
        // The query is built as prefix?id=package, so prefix P and package N give P?id=N, and both
        // store callers therefore open this app's own listing.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", uriPrefix, getPackageName())));
        // NO_HISTORY drops the opened page from the back stack once the user leaves it, and
        // MULTIPLE_TASK with the document flag starts it as a separate task; older releases get
        // the older constant in place of FLAG_ACTIVITY_NEW_DOCUMENT.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        } else //noinspection deprecation
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        return intent;
    }

    /**
     * The stored int is used directly as a row index, so it must lie within the spinner adapter's
     * range; a null map or a missing key falls back to defaultValue.
     */
    private void setSpinnerValue(int spinnerId, String dataTag, DataMap configValue, int defaultValue) {
        int spinnerIndex;
        Spinner settingSpinner;

        if (configValue != null) {
            spinnerIndex = configValue.getInt(dataTag, defaultValue);
        } else spinnerIndex = defaultValue;

        settingSpinner = (Spinner) this.findViewById(spinnerId);
        settingSpinner.setSelection(spinnerIndex);
    }

    /**
     * Every selection is pushed to the watch. When colorField is "color", the selected row indexes
     * the color_array_eng strings and Color.parseColor turns that entry into a packed ARGB int;
     * any other colorField, including the one applyUi passes, sends the row position itself.
     */
    private void bindSpinner(int spinnerId, final String dataTag, final String colorField) {
        Spinner settingSpinner = (Spinner)this.findViewById(spinnerId);

        settingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String[] clrs = getResources().getStringArray(R.array.color_array_eng);

                if(colorField.equals("color")) {
                    sendIntSetting(dataTag, Color.parseColor(clrs[pos]));
                } else {
                    sendIntSetting(dataTag, pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Used by the location permission button to open the system details screen for this package;
     * NEW_TASK, NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of this task and out of
     * the recents list, and a null activity is ignored.
     */
    private void openAppSettings(Activity activity){
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }

    /**
     * Copies the map into fields only when a peer id exists and the map is non-null. Keys are
     * visited in keySet order, so whether a forecast is drawn depends on what weatherShown holds
     * when WEATHER_FORECAST is reached: the preference loaded in onCreate, or the watch's
     * WEATHER_SHOW if that key came first.
     */
    private void applyConfig(DataMap configValue) {
        /*
         * Getting data configuration
         */
        if(this.peerId != null) {
            if (configValue != null) {
                for(String dataKey : configValue.keySet()) {
                    if(dataKey.equals("AR_SETUP") && configValue.getStringArray("AR_SETUP") != null) {
                        arSetup = configValue.getStringArray("AR_SETUP");
                    }
                    if(dataKey.equals("WEATHER_SHOW")) {
                        // getInt is called without a default here, but the key is known to be
                        // present because it was just matched in keySet.
                        weatherShown = (configValue.getInt("WEATHER_SHOW") == 1);
                    }
                    if(dataKey.equals("WEATHER_FORECAST") && configValue.getStringArray("WEATHER_FORECAST") != null) {
                        weatherForecast = configValue.getStringArray("WEATHER_FORECAST");
                        // Only a status slot of exactly "1" draws the forecast; any other status
                        // stores the array without touching the screen.
                        if(weatherShown && weatherForecast[0].equals("1")) {
                            this.showWeatherForecast();
                        }
                    }
                }
            }
        }

        if(this.arSetup != null) {
        }
    }

    /**
     * Each call builds a fresh DataMap holding only this one key, serializes it with toByteArray
     * and sends it as a message on the /mmlredart path to the peer node. The send result is not
     * awaited or checked.
     */
    private void sendIntSetting(String nodeId, int nodeValue) {
        if(this.peerId != null) {
            DataMap configData = new DataMap();

            configData.putInt(nodeId, nodeValue);

            byte[] rawData = configData.toByteArray();
            Wearable.MessageApi.sendMessage(apiClient, this.peerId, "/mmlredart", rawData);
        }
    }

    /**
     * Same single-key message as sendIntSetting but carrying a string array; saveWeatherData uses
     * it to push the whole forecast under WEATHER_FORECAST.
     */
    private void sendStringSetting(String nodeId, String[] nodeValue){
        if(this.peerId != null) {
            DataMap configData = new DataMap();

            configData.putStringArray(nodeId, nodeValue);

            byte[] rawData = configData.toByteArray();
            Wearable.MessageApi.sendMessage(apiClient, this.peerId, "/mmlredart", rawData);
        }
    }

    /**
     * The drawer passes 0 for the main controls, 2 for the online list and 3 for the weather
     * settings; hideAllPanels runs first so the previous main panel does not stay on screen beside
     * the new one.
     */
    private void showPanel(int panelNumber) {
        hideAllPanels();

        switch (panelNumber) {
            case 0:
                this.controlsPanel.setVisibility(View.VISIBLE);

                break;
            case 1:
                this.secondaryPanel.setVisibility(View.VISIBLE);

                break;
            case 2:
                this.showCompactList();

                break;
            case 3:
                // Permissions are checked before the panel is drawn. Without location permission
                // the weather box is unchecked, which fires checkedListener if it was checked and
                // so saves and sends the disabled state, and the permission panel replaces the
                // location chooser.
                locationHelper.checkPermissions();

                this.weatherPanel.setVisibility(View.VISIBLE);

                if(!locationHelper.hasLocationPermission()) {
                    this.weatherShowBox.setChecked(false);
                    this.locationPermissionsPanel.setVisibility(View.VISIBLE);
                    this.defineLocationPanel.setVisibility(View.GONE);
                }
                else this.locationPermissionsPanel.setVisibility(View.GONE);

                break;
            default:
                break;
        }
    }

    /**
     * A stored 1 checks the box, and any other value unchecks it, including defaultValue used for
     * a null map or a missing key. checkedListener is attached in onCreate, so a change of state
     * here runs it and echoes the value to the preferences and the watch.
     */
    private void setCheckBoxValue(int checkBoxId, String dataTag, DataMap configValue, int defaultValue) {
        CheckBox settingCheckbox;
        int checkedValue;

        if (configValue != null) {
            checkedValue = configValue.getInt(dataTag,defaultValue);
        } else checkedValue = defaultValue;

        settingCheckbox = (CheckBox)this.findViewById(checkBoxId);
        settingCheckbox.setChecked((checkedValue == 1));
    }

    /**
     * Runs after applyConfig with the same map, or with null when the lookup failed so every
     * control takes default 0. enableControls comes last and unlocks the checkboxes that onCreate
     * left disabled.
     */
    private void applyUi(DataMap configValue) {
        this.setSpinnerValue(R.id.shandcolor,"SHAND_CLR", configValue, 0);
        this.setCheckBoxValue(R.id.continuous_sweep,"SWEEP", configValue,0);
        this.setCheckBoxValue(R.id.cbWeatherShow,"WEATHER_SHOW", configValue,0);

        this.bindSpinner(R.id.shandcolor,"SHAND_CLR","color_indx");

        this.enableControls();
    }

    /**
     * Shows the installed versionName; any lookup failure is caught and leaves the layout's text
     * unchanged.
     */
    private void showVersion() {
        PackageInfo pInfo;

        try {
            pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);

            this.versionText.setText("Version " + pInfo.versionName);
        }
        catch(Exception ex) {
        }
    }

    // Show dialog to inform user the wearable is not connected.
    private void showNoConnectionDialog() {
        // The dialog is not cancelable, so only the OK button, whose handler adds nothing to the
        // default dismiss, closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(MMLConfigActivity.this);
        String message = getResources().getString(R.string.title_no_connected);
        String ok = getResources().getString(R.string.lbl_ok);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    // Enable the possibility to play with the controls.
    private void enableControls() {
        // Until this runs the boxes cannot be tapped, so the user cannot send settings before the
        // watch's stored values have been applied.
        sweepBox.setEnabled(true);
        this.weatherShowBox.setEnabled(true);
    }

    private void openStoreRating() {
        try {
            // The store app's scheme is tried first; if no activity handles it,
            // ActivityNotFoundException switches to the store's web page instead.
            startActivity(buildViewIntent("market://details"));
        } catch (ActivityNotFoundException exRedSite) {
            // fall back to the Google Play website for store rating
            startActivity(buildViewIntent("https://play.google.com/store/apps/details"));
        }

    }

    // Hiding all panels.
    private void hideAllPanels() {
        this.controlsPanel.setVisibility(View.GONE);
        this.onlinePanel.setVisibility(View.GONE);
        this.weatherPanel.setVisibility(View.GONE);
    }

    // Showing compact red projects list.
    private void showCompactList(){
        // A status of 0 is the offline case: the dialog is shown and showPanel(0) falls back to
        // the main controls, re-entering showPanel once. Otherwise the online panel is shown and
        // the web view loads the list page.
        if(this.networkChecker.getConnectionStatus(this) == 0) {
            // Showing Offline Dialog
            this.showOfflineDialog();
            this.showPanel(0);
        }
        else {
            this.onlinePanel.setVisibility(View.VISIBLE);
            this.webView.loadUrl("https://watchfaces.example/wserv/compactlist/");
        }
    }

    // Shows offline dialog.
    private void showOfflineDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MMLConfigActivity.this);
        String ok = this.getResources().getString(R.string.lbl_ok);
        String message = "Check on-line connection.";

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    //Opening intermediate wear app.
    private void openInterApp() {
        try {
            // Opens the store listing of a separate fixed package; if no app handles the store
            // scheme, the exception is swallowed and the tap does nothing.
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.quavirex.redartinter"));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            this.startActivity(webIntent);
        } catch (android.content.ActivityNotFoundException e) {
        }

    }

    /**
     * Fills the weather card. Slot 1 up to its first ':' is split on '|' and its first two fields
     * are shown as "field0, field1", so "X|Y:rest" shows "X, Y". Fields 3, 5 and 6 of slot 2 give
     * the description, icon and temperature. Any missing field or other exception is caught and
     * hides the whole card.
     */
    private void showWeatherForecast()
    {
        String openWeatherFontPath = "MobilabsWeather-Regular.ttf";
        // The icon field is text drawn through this bundled asset font, which is loaded again from
        // assets on every call.
        Typeface openWeatherFont = Typeface.create(Typeface.createFromAsset(this.getAssets(),openWeatherFontPath),Typeface.NORMAL);
        TextView weatherCity = (TextView)this.findViewById(R.id.tvCoordinates);
        TextView weatherAgo = (TextView)this.findViewById(R.id.tvUpdatedAgo);
        TextView weatherIcon = (TextView)this.findViewById(R.id.tvWeatherIcon);
        TextView weatherDesc = (TextView)this.findViewById(R.id.tvWeatherDesc);
        TextView weatherTemp = (TextView)this.findViewById(R.id.tvWeatherTemp);

        weatherIcon.setTypeface(openWeatherFont);
        // The card is made visible first and hidden again below when the array is null, the status
        // is "-1" or parsing throws.
        this.weatherDataPanel.setVisibility(View.VISIBLE);

        try {
            if (this.weatherForecast != null && !this.weatherForecast[0].equals("-1")) {
                String[] weatherLocation = this.weatherForecast[1].split("\\:");
                String[] weatherStat = weatherLocation[0].split("\\|");

                weatherCity.setText(weatherStat[0] + ", " + weatherStat[1]);
                weatherAgo.setText(this.updatedAgoText());

                if (!weatherForecast[2].equals("-")) {
                    String[] weatherToday = this.weatherForecast[2].split("\\|");
                    weatherDesc.setText(weatherToday[3]);
                    weatherIcon.setText(weatherToday[5]);
                    weatherTemp.setText(weatherToday[6] + (useCelsius ? "\u2103" : "\u2109"));
                } else {
                    weatherDesc.setText("No day data.");
                }
            } else {
                this.weatherDataPanel.setVisibility(View.GONE);
            }
        }
        catch (Exception ex) {
            this.weatherDataPanel.setVisibility(View.GONE);
        }

    }

    // Returns elapsed text to updated weather data.
    private String updatedAgoText() {
        String agoText = "";

        // The text is empty unless the status slot is "1" and today's data has at least three
        // fields. Field 0 is read as epoch seconds, and the elapsed time is split into whole hours
        // and leftover minutes, with no seconds in the text.
        if(this.weatherForecast[0].equals("1")) {
            String[] todayData = this.weatherForecast[2].split("\\|");

            if(todayData.length < 3) {
                // Seems there is no online data.
                return "";
            }
            Long updatedAgo = Long.parseLong(todayData[0]);
            // Worked example: 3725 seconds elapsed gives 62 whole minutes, so hours = 62/60 = 1
            // and minutes = 62 % 60 = 2, and the text reads "Updated a 1 hour 2 minutes ago.";
            // exactly 3600 gives "Updated a 1 hour ago."; under 60 seconds gives "Updated a moment
            // ago."
            Long countedSeconds = (System.currentTimeMillis() / 1000L) - updatedAgo;
            Long counterMinutes = (countedSeconds / 60L) % 60L;
            Long counterHours = (countedSeconds / 60L) / 60L;
            Long counterSeconds = countedSeconds % 60L;

            agoText = "Updated a ";

            if(counterHours > 0) {
                agoText += counterHours + (counterHours > 1L ? " hours " : " hour ");
            }
            if(counterMinutes > 0) {
                agoText += counterMinutes + (counterMinutes > 1L ? " minutes ": " minute ");
            } else if(counterHours == 0 && counterMinutes == 0) {
                agoText += "moment ";
            }

            agoText += "ago.";
        }


        return agoText;
    }

    // Handler triggerring updated weather data text.
    private Handler updateHandler = new Handler() {
        // The handler is created while the activity is constructed on the main thread, so the
        // no-argument Handler posts to the main looper and handleMessage may touch views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TextView weatherAgo = (TextView)findViewById(R.id.tvUpdatedAgo);
            String agoText = updatedAgoText();

            weatherAgo.setText(agoText);

            // The message reschedules itself every 60000 ms, so the elapsed text refreshes once a
            // minute from the first message sent in onStart until onStop removes it.
            updateHandler.sendEmptyMessageDelayed(0, 60000);
        }
    };

    /**
     * Handler for connected mobile application services.
     * @param bundle connection hint
     */
    @Override
    public void onConnected(Bundle bundle) {
        // Getting peer id to communicate
        if(this.peerId != null) {
            // The URI is built from the wear scheme, the peer id as authority and the /mmlredart
            // path, so it names the data item that the watch node keeps under that path; the
            // lookup result comes back to onResult.
            Uri dataUri = new Uri.Builder()
                    .scheme("wear")
                    .path("/mmlredart")
                    .authority(peerId)
                    .build();
            Wearable.DataApi.getDataItem(this.apiClient,dataUri).setResultCallback(this);
        } else {
            showNoConnectionDialog();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onResult(DataApi.DataItemResult result) {
        // A failed status or a missing item still runs both steps with null, so the controls get
        // defaults and are enabled either way.
        if(result.getStatus().isSuccess() && result.getDataItem() != null) {
            DataMap config = DataMapItem.fromDataItem(result.getDataItem()).getDataMap();
            this.applyConfig(config);
            applyUi(config);
        } else {
            this.applyConfig(null);
            this.applyUi(null);
        }
    }

    /**
     * Entry point for weather results. Unless location is null, empty or starts with "-", it needs
     * at least five entries: 0 and 1 are the coordinates, 3 the date and 4 the timestamp. The
     * forecast is reset to an error placeholder first, so a null data leaves that placeholder
     * without drawing or sending it.
     */
    public void saveWeatherData(String[] location, String[] data) {
        this.weatherForecast = new String[]{ "-1", "-", "-", "-/-" };
        // Saving weather location
        // getting string coordinates and date
        if(location == null || location.length == 0 || location[0].equals("-")) {
        }
        else {
            // Coordinates are stored as "first/second"; commit writes the values synchronously
            // before the data branch below commits again.
            this.preferencesEditor.putString("weather_location_coords", location[0] + "/" + location[1]);
            // Getting and saving weather update date
            this.preferencesEditor.putString("weather_update_date", location[3]);

            // Getting and saving weather update timestamp
            this.preferencesEditor.putString("weather_update_timestamp", location[4]);

            this.preferencesEditor.commit();
        }
        // When data's status is not "-1", slot 1 must hold the same '|' and ':' layout that
        // showWeatherForecast parses, and its first two fields are saved as the city name.
        if(data != null && !data[0].equals("-1")) {
            String[] weatherCity = data[1].split("\\:");
            String[] weatherLocation = weatherCity[0].split("\\|");

            this.preferencesEditor.putString("weather_location_cityname", weatherLocation[0] + ", " + weatherLocation[1]);
            this.preferencesEditor.commit();
        }
        if(data != null) {
            // The caller's array is kept by reference, so the write to slot 3 below also changes
            // the caller's array. With coordinates A and B and Celsius, slot 3 becomes "A/B/C".
            this.weatherForecast = data;
            // Adding location and metrics for syncronisation
            if(location == null || location.length == 0 || location[0].equals("-")) {
            } else {
                this.weatherForecast[3] = location[0] + "/" + location[1] + "/" + (useCelsius ? "C" : "F");
            }
            this.showWeatherForecast();
            // The whole four-slot array goes to the watch as one WEATHER_FORECAST message, the key
            // that applyConfig reads back from the watch's data item.
            this.sendStringSetting("WEATHER_FORECAST", this.weatherForecast);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        Intent goHelpIntent;
        // Help and privacy return before the drawer is closed, while every other id, matched or
        // not, ends by closing the drawer.
        int id = item.getItemId();

        if(id == R.id.nav_info) {
            this.showPanel(0);
        } else if(id == R.id.all_our_wf) {
            // Showing all our watch faces at compact list.
            this.showPanel(2);
        } else if(id == R.id.nav_rate) {
            // Openning store for rating.
            this.openStoreRating();
        } else if (id == R.id.nav_weather) {
            // Showing weather settings
            this.showPanel(3);
        } else if (id == R.id.nav_prefs) {
            startActivity(new Intent(this, MMLPreferencesActivity.class));
            // Registering here lets unit changes made on the preferences screen update useCelsius;
            // the field keeps the listener reachable, since SharedPreferences holds registered
            // listeners only weakly.
            this.preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        } else if(id == R.id.nav_help) {
            // Help helper.
            goHelpIntent = new Intent(this, HelpActivity.class);
            if(this.localLanguage != null) {
                goHelpIntent.putExtra("LocalLanguage",this.localLanguage);
            }
            goHelpIntent.putExtra("WebsitePage","help");
            this.startActivity(goHelpIntent);

            return true;
        } else if(id == R.id.nav_privacy) {
            // Privacy helper.
            goHelpIntent = new Intent(this, HelpActivity.class);
            if(this.localLanguage != null) {
                goHelpIntent.putExtra("LocalLanguage",this.localLanguage);
            }
            goHelpIntent.putExtra("WebsitePage","privacy");
            this.startActivity(goHelpIntent);

            return true;
        }

        this.drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, and leaves the activity only when the drawer is
        // already closed.
        if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            this.drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The view inflated here is the main shelf for everything else.
     * For the main activity nothing happens except if menu nodes have been clicked.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Locale deviceLocale = this.getResources().getConfiguration().locale;

        // Only the language code, such as "en", is kept, to be handed to the help screen.
        this.localLanguage = deviceLocale.getLanguage();

		/* Recovering peer id for device synchronization */
        this.peerId = getIntent().getStringExtra("android.support.wearable.watchface.extra.PEER_ID");

        this.preferences = PreferenceManager.getDefaultSharedPreferences(MMLConfigActivity.this);

        this.preferencesEditor = this.preferences.edit();

        this.sweepBox = (CheckBox) this.findViewById(R.id.continuous_sweep);
        // Both checkboxes start disabled and receive checkedListener; they become tappable only
        // once applyUi has applied the watch's stored values.
        this.sweepBox.setEnabled(false);
        this.sweepBox.setOnCheckedChangeListener(checkedListener);

        // The client is built but not connected here; onStart connects it, onStop disconnects it,
        // and all its callbacks arrive at this activity.
        this.apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .build();

        // Initializing visible go site button
        Button goMMLButton = (Button)this.findViewById(R.id.btnOpenWeb);

        goMMLButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent goIntent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("https://watchfaces.example"));

                startActivity(goIntent);
            }
        });

        this.networkChecker = new NetworkChecker(this);
        this.webView = (WebView) this.findViewById(R.id.webView);
        // JavaScript is enabled for the online list page that showCompactList loads.
        this.webView.getSettings().setJavaScriptEnabled(true);

        this.controlsPanel = (LinearLayout) this.findViewById(R.id.pnlControls);
        this.onlinePanel = (LinearLayout) this.findViewById(R.id.pnlOnline);

        this.versionText = (TextView)this.findViewById(R.id.txtVersionName);

        // Getting and activating hamburger in the action bar.
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, this.drawerLayout, null,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        assert (this.drawerLayout) != null;
        this.drawerLayout.addDrawerListener(toggle);
        // syncState aligns the toggle's indicator with the drawer's current open or closed state.
        toggle.syncState();
        NavigationView navView = (NavigationView) this.findViewById(R.id.nav_view);

        assert navView != null;
        navView.setNavigationItemSelectedListener(this);

        // Initializing floating button
        FloatingActionButton fab = (FloatingActionButton) this.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        this.interButton = (ImageButton) this.findViewById(R.id.btnGoToInter);
        this.interButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInterApp();
            }
        });

        // The initial weather state and units come from default preferences; the watch's
        // WEATHER_SHOW may later override weatherShown when the data item arrives.
        this.weatherShown = preferences.getBoolean("weather_show",false);
        this.useCelsius = preferences.getBoolean("weatherUseCelsius",true);

        // Only the weatherUseCelsius key is acted on. The new unit affects later forecast draws,
        // slot 3 and the metrics dialog, but not text already on screen.
        this.preferenceListener = new android.content.SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(android.content.SharedPreferences sharedPreferences, String key) {
                // Metric units left
                if(key.equals("weatherUseCelsius")) {
                    // Export new parameter
                    useCelsius = preferences.getBoolean("weatherUseCelsius",true);
                }
            }
        };
        this.networkChecker = new NetworkChecker("https://watchfaces.example/wserv/", this);
        this.locationHelper = new LocationPermissionHelper(this);

        /* Weather settings panels */
        this.weatherPanel = (LinearLayout)this.findViewById(R.id.pnlWeather);
        this.setConnectionsPanel = (LinearLayout)this.findViewById(R.id.pnlSetConnections);
        this.weatherDataPanel = (LinearLayout)this.findViewById(R.id.pnlWeatherData);
        this.weatherHelpPanel = (LinearLayout)this.findViewById(R.id.pnlWeatherHelp);
        this.locationSettingsPanel = (LinearLayout)this.findViewById(R.id.pnlLocSettings);
        this.locationPermissionsPanel = (LinearLayout)this.findViewById(R.id.pnlLocPermissions);
        this.defineLocationPanel = (LinearLayout)this.findViewById(R.id.pnlWeatherDefineLoc);

        this.weatherShowBox = (CheckBox)this.findViewById(R.id.cbWeatherShow);

        assert this.weatherShowBox != null;
        this.weatherShowBox.setEnabled(false);
        this.weatherShowBox.setOnCheckedChangeListener(checkedListener);

        /* Connecting helper for opening app settings. */
        Button openSettingsButton = (Button)this.findViewById(R.id.btnOpenPermisLocation);

        openSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppSettings((Activity) v.getContext());
            }
        });
        /* Connecting helper for opening the weather metrics dialog. */
        Button getWeatherHelpButton = (Button)this.findViewById(R.id.btnGetWeathere);

        getWeatherHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getSupportFragmentManager();

                WeatherMetricsDialog weatherDialog = new WeatherMetricsDialog();
                Bundle args = new Bundle();

                // The dialog receives the current unit letter, C or F, under the WeatherMetrics
                // argument.
                args.putString("WeatherMetrics",(useCelsius ? "C" : "F"));
                weatherDialog.setArguments(args);
                weatherDialog.show(manager, "Get Weather Information");
            }
        });

        // Setting initially on the main panel.
        this.hideAllPanels();
        // onCreate ends with the main controls as the only visible main panel.
        this.controlsPanel.setVisibility(View.VISIBLE);
    }

    /* Connects to the wearable API, shows the version and starts refreshing the weather update text. */
    @Override
    protected void onStart() {
        super.onStart();

        this.apiClient.connect();
        this.showVersion();

        // Message 0 is the only message this handler uses; sending it now draws the text at once
        // and starts the once-a-minute loop.
        updateHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onStop() {
        // The client is disconnected only when it is already connected.
        if (this.apiClient != null && this.apiClient.isConnected()) {
            this.apiClient.disconnect();
        }
        // onStart sends the first message again.
        updateHandler.removeMessages(0);
        super.onStop();
    }


    // Listener to checkboxes
    private CheckBox.OnCheckedChangeListener checkedListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The two boxes are told apart by view id. The sweep box just sends its state to the
            // watch as 1 or 0.
            if(buttonView.getId() == sweepBox.getId()) {
                sendIntSetting("SWEEP", isChecked ? 1 : 0);
            } else if(buttonView.getId() == weatherShowBox.getId()) {

                if(isChecked) {
                    // Show that local features available
                    // ... and allow to get weather data
                    int properSettingsNum = 0;

                    // properSettingsNum counts the three checks that pass: location services on,
                    // permission granted and a connection available. Each failing check hides the
                    // location chooser, and reaching 3 shows it, so it ends visible exactly when
                    // all three pass.
                    if(locationHelper.canDefineLocation()) {
                        defineLocationPanel.setVisibility(View.VISIBLE);
                    }
                    // First check if location services are enabled
                    if(locationHelper.isLocationEnabled()) {
                        // Disabling and hiding panel of geolocation settings
                        locationSettingsPanel.setVisibility(View.GONE);
                        properSettingsNum ++;
                    } else {
                        // Enabling and showing panel of geolocation settings
                        locationSettingsPanel.setVisibility(View.VISIBLE);
                        defineLocationPanel.setVisibility(View.GONE);
                    }
                    // Check if location premissions have been granted
                    if(locationHelper.hasLocationPermission()) {
                        // Disabling and hiding panel of geolocation permissions
                        locationPermissionsPanel.setVisibility(View.GONE);
                        properSettingsNum ++;
                    } else {
                        // uncheck weather show option because location permissions not granted
                        weatherShowBox.setChecked(false);
                        // The setChecked(false) call above re-entered this listener with false,
                        // which hid every weather sub-panel, saved false and sent 0. Forcing
                        // isChecked false makes the save and send below also record the box as
                        // off, while the next lines show the permission panel again.
                        isChecked = false;
                        // Enabling and showing panel of geolocation permissions
                        locationPermissionsPanel.setVisibility(View.VISIBLE);
                        defineLocationPanel.setVisibility(View.GONE);
                    }
                    if(!locationHelper.hasConnection()) {
                        // Enabling and showing panel of geolocation connections
                        setConnectionsPanel.setVisibility(View.VISIBLE);
                        defineLocationPanel.setVisibility(View.GONE);
                    } else {
                        // Disabling and hiding panel of geolocation connections
                        setConnectionsPanel.setVisibility(View.GONE);
                        properSettingsNum ++;
                    }
                    if(properSettingsNum == 3) {
                        defineLocationPanel.setVisibility(View.VISIBLE);
                    }

                    // The data card is made visible whether or not the three checks passed.
                    weatherDataPanel.setVisibility(View.VISIBLE);
                }
                else {
                    // Hiding local enablers which are not needed when we don't
                    // have access to weather forecast data
                    // ... and disable weather data local panel
                    defineLocationPanel.setVisibility(View.GONE);
                    weatherHelpPanel.setVisibility(View.GONE);
                    locationSettingsPanel.setVisibility(View.GONE);
                    locationPermissionsPanel.setVisibility(View.GONE);
                    setConnectionsPanel.setVisibility(View.GONE);

                    weatherDataPanel.setVisibility(View.GONE);
                }
                // Save current state of weather show option
                preferencesEditor.putBoolean("weather_show",isChecked);
                // The committed weather_show value is what onCreate loads into weatherShown the
                // next time the screen opens.
                preferencesEditor.commit();
                // sending setting for wearable app
                sendIntSetting("WEATHER_SHOW",isChecked ? 1 : 0);
            }

        }
    };

}
