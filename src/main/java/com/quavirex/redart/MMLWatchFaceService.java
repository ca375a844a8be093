/*
 * Draws an analogue watch face on a canvas each frame and keeps its settings in step with a data
 * map from the Wearable data layer. The engine's lifecycle callbacks drive the flow: onCreate
 * builds paints, bitmaps and the Time, onVisibilityChanged connects the GoogleApiClient and
 * registers the time-zone receiver, and onConnected loads the configuration, subscribes to step
 * recording and requests the daily step total. Configuration from loadConfig or onDataChanged
 * passes through applyConfigMap into the hand colour, sweep mode, weather visibility and forecast
 * fields, and onDraw reads those fields. While the face is visible and interactive, a Handler
 * redraws on each whole second, unless continuous sweep is on; onDraw then invalidates itself
 * every frame.
 */
package com.quavirex.redart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.result.DailyTotalResult;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * Analogue watch face showing the date, battery level, weather and step count.
 */
public class MMLWatchFaceService extends CanvasWatchFaceService {

    /** Regular interactive mode message update rate. */
    private static final long INTERACTIVE_UPDATE_RATE_MS = 1000;

    // Messages
    private static final int MSG_UPDATE_TIME = 0;

    /**
     * Formats the month with pattern "MMM" in the default locale and upper-cases it, so the text
     * follows the device language. A new Calendar and formatter are built on every call, which
     * means once per frame.
     */
    private String getMonthName() {
        Calendar localTime = Calendar.getInstance();
        SimpleDateFormat sdfDate = new SimpleDateFormat("MMM");
        Date now = localTime.getTime();
        return sdfDate.format(now).toUpperCase();
    }

    /**
     * Day of month without zero padding, so the 5th gives "5". It is read from a fresh Calendar in
     * the default zone, not from the engine's Time.
     */
    private String getDayOfMonth() {
        Calendar localTime = Calendar.getInstance();
        return String.valueOf(localTime.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Each call returns a new engine, and all drawing and connection state lives in that engine.
     */
    @Override
    public CanvasWatchFaceService.Engine onCreateEngine() {
        return new WatchFaceEngine();
    }

    /**
     * Returns custom-formatted current battery level as string.
     *
     * @return current battery level.
     */
    private String getBatteryLevel() {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything, so this is a one-shot read done on every frame.
        Intent batteryIntent = registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is divided by the scale to give a percentage. For example, level 50 of scale
        // 100 gives 50.0, which is drawn as "50".
        float batteryPct = batteryLevel / (float) batteryScale * 100;

        // The int cast truncates rather than rounds: level 2 of scale 3 gives 66.67, which shows
        // as "66".
        return (int) batteryPct + "";
    }

    /**
     * Upper-cased in the default locale, so English gives text such as "MON". Like the month, it
     * comes from the system clock rather than the engine's Time.
     */
    protected String getDayOfWeek() {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE", Locale.getDefault()); // the day of the week abbreviated
        return simpleDateformat.format(new Date()).toUpperCase();
    }

    /**
     * The engine is its own connection listener, the callback for the daily step total and the
     * data-layer listener. Connection events, step results and configuration changes therefore all
     * come back into this object.
     */
    private class WatchFaceEngine extends CanvasWatchFaceService.Engine
            implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
            ResultCallback<DailyTotalResult>, DataApi.DataListener {

        /**
         * Drawable ids for the interactive hand images. createBitmaps and setHandStyle read them
         * when they build the hand ModeBitmaps.
         */
        private int hourHandRes = R.drawable.hour_hand_filled_0_0;
        private int minuteHandRes = R.drawable.minute_hand_filled_0_0;

        /**
         * True while a daily-total read is in flight. queryStepsData starts no new read until
         * onResult clears the flag, and onCreate and onConnected reset it.
         */
        private boolean stepsRequested;

        boolean apiConnected = false;

        /**
         * Used for every bitmap draw. setAntiAliasing also turns on bitmap filtering, which
         * smooths scaled backgrounds and rotated hands.
         */
        private Paint bitmapPaint;
        private Paint handPaint;
        /**
         * Fills the centre dot in interactive mode, and in ambient mode fills the burn-in dot and
         * the peek-card rectangle.
         */
        private Paint accentPaint;
        private Paint whitePaint;
        private Paint leftTextPaint;
        private Paint rightTextPaint;
        private Paint centerTextPaint;
        private Paint stepsPaint;
        private Paint labelPaint;
        private Paint batteryPaint;
        /**
         * Uses the weather font from the app assets. Its colour is copied from rightTextPaint each
         * time the weather is drawn.
         */
        private Paint weatherPaint;

        /**
         * The last daily step total from onResult. It stays 0 until the first successful read, and
         * a failed read keeps the previous value.
         */
        private int steps = 0;

        // Keep references to current bitmap instances.
        private ModeBitmap roundBackground;
        /**
         * Both backgrounds are kept and updated each frame, and onDraw picks one by the round
         * flag.
         */
        private ModeBitmap squareBackground;
        private ModeBitmap hourHandBitmap;
        private ModeBitmap minuteHandBitmap;
        private ModeBitmap watchIconBitmap;

        /**
         * Set from the window insets. Until onApplyWindowInsets runs it is false, so the square
         * background is drawn.
         */
        private boolean round;

        /**
         * Created in onCreate and set to the current time at the start of each onDraw. Its zone is
         * reset when the face becomes visible and on time-zone broadcasts.
         */
        private Time time;

        /**
         * Recomputed from the surface bounds on every frame. Other drawing helpers read these
         * values, so they are only valid during or after onDraw.
         */
        private float centerX;
        private float centerY;

        private boolean lowBitAmbient;
        private boolean continuousSweep;
        private boolean burnInProtection;
        private boolean ambient;
        private boolean timeZoneRegistered;

        /**
         * The last peek-card rectangle from onPeekCardPositionUpdate. It is null until one arrives
         * and is drawn only in ambient mode.
         */
        private Rect bounds;
        /**
         * The canvas of the current frame, stored by onDraw so that drawWeatherText can draw on
         * it. It is valid only while onDraw runs.
         */
        private Canvas canvas;

        /**
         * The length of the seconds hand, set each interactive frame to a fixed fraction of the
         * width.
         */
        private float handRadius;

        private int width;
        private int height;

        /**
         * Slot 0 holds the weather visibility mode as text, and "0" hides the weather. Slots 1
         * onward take the '|'-separated fields of the forecast; drawWeatherText draws slots 5 and
         * 6.
         */
        private String[] weatherTexts = {"0", " ", " ", " ", " ", " ", " ", " ", " ", " ",
                " ", " ", " ", " ", " ", " ", " ", " ", " "};

        /**
         * Built with the Wearable API and the Fitness recording and history APIs on the default
         * account. It connects and disconnects with visibility in onVisibilityChanged.
         */
        GoogleApiClient apiClient = new GoogleApiClient.Builder(MMLWatchFaceService.this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Wearable.API)
                .addApi(Fitness.RECORDING_API)
                .addApi(Fitness.HISTORY_API)
                .useDefaultAccount()
                .build();

        /**
         * Handler to update the time periodically in interactive mode.
         */
        private Handler tickHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case MSG_UPDATE_TIME:
                        invalidate();
                        // The loop stops itself once the face is hidden or ambient, and
                        // scheduleTick restarts it.
                        if (shouldAnimate()) {
                            long timeMs = System.currentTimeMillis();
                            // Delays until the next whole second of the wall clock. At
                            // 12:00:00.300 the delay is 1000 - 300 = 700 ms, so the seconds hand
                            // moves on the second instead of drifting.
                            long delayMs = INTERACTIVE_UPDATE_RATE_MS - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            tickHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };


        /**
         * Registered only while the face is visible, for time-zone and locale changes.
         */
        private BroadcastReceiver timeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The Time is reset to the broadcast zone before it is reloaded. A locale change
                // carries no zone, so the Time keeps its own.
                String zone = intent.getStringExtra(Intent.EXTRA_TIMEZONE);
                time.clear(zone != null ? zone : time.timezone);
                time.setToNow();
            }
        };

        final BroadcastReceiver timeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                invalidate(); // triggers onDraw() callback
            }
        };

        /**
         * Applies one of the predefined colors to the given paint and to the hand paint.
         *
         * @param paint
         */
        private void setPaintColor(Paint paint, int newColor) {
            // An index outside 0-3 falls back to 0 (white). Nothing changes in ambient mode
            // or the paint is null. The clamped index is recorded in ConfigHelper.handColor.
            String[] canvasColors = {"#ffffffff", "#ffff0000", "#ffffde00", "#ff000000"};

            if (newColor < 0 || newColor >= canvasColors.length) {
                newColor = 0;
            }
            if (!isInAmbientMode() && paint != null) {
                ConfigHelper.handColor = newColor;
                paint.setColor(Color.parseColor(canvasColors[newColor]));
                // handPaint gets the same colour, so the seconds hand and the centre pivot follow
                // the chosen colour whichever paint was passed.
                handPaint.setColor(paint.getColor());
            }
        }


        /**
         * Fills in only missing keys, so values already in the map are kept. loadConfig then
         * writes the completed map back before applying it.
         */
        private void applyDefaultConfig(DataMap dataMap) {
            setDefaultInt(dataMap, "SHAND", ConfigHelper.defaultHandColor);
            setDefaultInt(dataMap, "SWEEP", 0);
            setDefaultInt(dataMap, "HANDS", 0);
            setDefaultInt(dataMap, "SHAND_CLR", 0);
            setDefaultInt(dataMap, "WEATHER_SHOW", 0);
            setDefaultStrings(dataMap, "WEATHER_FORECAST", ConfigHelper.defaultWeatherForecast);
        }

        private void setDefaultInt(DataMap dataMap, String strKey, int value) {
            if (!dataMap.containsKey(strKey)) {
                dataMap.putInt(strKey, value);
            }
        }

        private void setDefaultStrings(DataMap dataMap, String strKey, String[] value) {
            if (!dataMap.containsKey(strKey)) {
                dataMap.putStringArray(strKey, value);
            }
        }

        private void parseWeatherForecast(String[] values) {
            if(values == null) return;
            if (values.length < 4) return;
            if (values[0] == null || values[1] == null || values[2] == null) return;
            if (values[0].equals("-1")) return;
            String[] logoName = values[1].split("\\:");
            // The forecast is accepted only when the second entry contains a ':' with text after
            // it. "a:b" splits into two parts and is accepted, while "a" or "a:" give one part and
            // are rejected. Any earlier rejection returns without touching any state.
            if ((logoName.length != 0)&&(logoName.length != 1)) {
                // The "1" flag marks the forecast as accepted, and drawWeatherText checks it. The
                // raw entries are kept alongside it in ConfigHelper.weatherForecast.
                ConfigHelper.weatherForecast[0] = "1";
                ConfigHelper.weatherForecast[1] = values[1];
                ConfigHelper.weatherForecast[2] = values[2];
                ConfigHelper.weatherForecast[3] = values[3];

                // the third value holds the texts separated by '|'
                String[] tempRange = values[2].split("\\|");
                // The copy is clamped to the array size, so extra fields are dropped. Slot 0 keeps
                // the visibility value. For example, "x|y|z" fills slots 1-2 and leaves the rest
                // unchanged.
                int count = Math.min(tempRange.length, weatherTexts.length);
                for (int i = 1; i < count; i++) {
                    weatherTexts[i] = tempRange[i];
                }
            }
        }

        /**
         * SHAND and SHAND_CLR both set the hand colour, so when a map carries both, the one
         * applied last wins. Unknown keys return false and do not by themselves cause a redraw.
         */
        private boolean applyConfigInt(String strKey, int value) {
            if (strKey.equals("SHAND")) {
                setHandColor(value);
            } else if (strKey.equals("SHAND_CLR")) {
                setHandColor(value);
            } else if (strKey.equals("HANDS")) {
                setHandStyle(value);
            } else if (strKey.equals("SWEEP")) {
                setSweepMode(value);
            } else if (strKey.equals("WEATHER_SHOW")) {
                setWeatherVisibility(value);
            } else {
                return false;
            }

            return true;
        }

        /**
         * Only WEATHER_FORECAST is handled here. Any other key returns false.
         */
        private boolean applyConfigStrings(String strKey, String[] value) {
            if (strKey.equals("WEATHER_FORECAST")) {
                parseWeatherForecast(value);
                return true;
            }
            return false;
        }

        /**
         * Walks every key in the map. WEATHER_FORECAST goes to the string-array path and every
         * other key is read with getInt. One recognised key is enough to trigger a single
         * invalidate after the loop.
         */
        private void applyConfigMap(DataMap dataMap) {
            boolean weWantReDraw = false;
            Set<String> configKeys = dataMap.keySet();

            Iterator<String> itConfig = configKeys.iterator();
            while (itConfig.hasNext()) {
                String strKey = itConfig.next();
                if (dataMap.containsKey(strKey)) {
                    if(strKey.equals("WEATHER_FORECAST")) {
                        if(applyConfigStrings(strKey, dataMap.getStringArray(strKey))) weWantReDraw = true;
                    } else {
                        if (applyConfigInt(strKey, dataMap.getInt(strKey))) weWantReDraw = true;
                    }
                }
            }
            if (weWantReDraw) {
                invalidate();
            }
        }

        /**
         * Called with true from onCreate, and from onAmbientModeChanged only when lowBitAmbient is
         * set. Bitmap filtering is turned on whatever the flag.
         */
        private void setAntiAliasing(boolean antiAlias) {
            bitmapPaint.setAntiAlias(antiAlias);
            bitmapPaint.setFilterBitmap(true);
            handPaint.setAntiAlias(antiAlias);
            whitePaint.setAntiAlias(antiAlias);
            accentPaint.setAntiAlias(antiAlias);
            leftTextPaint.setAntiAlias(antiAlias);
            rightTextPaint.setAntiAlias(antiAlias);
            centerTextPaint.setAntiAlias(antiAlias);
            batteryPaint.setAntiAlias(antiAlias);
            stepsPaint.setAntiAlias(antiAlias);
            labelPaint.setAntiAlias(antiAlias);
            weatherPaint.setAntiAlias(antiAlias);
        }

        /**
         * scheduleTick stops the once-per-second handler when sweep is on, because onDraw then
         * invalidates itself on every frame. The invalidate makes the new mode show at once.
         */
        private void setContinuousSweep(boolean continuousSweep) {
            this.continuousSweep = continuousSweep;
            scheduleTick();
            invalidate();
        }

        /**
         * Text sizes are not set here; onDraw sets them each frame from the surface width. This
         * must run before setAntiAliasing and onDraw, which use every paint.
         */
        private void createPaints() {
            bitmapPaint = new Paint();

            handPaint = new Paint();
            handPaint.setStrokeCap(Paint.Cap.ROUND);
            handPaint.setColor(Color.parseColor("#ff0009"));
            handPaint.setStrokeWidth(3.0f);
            handPaint.setShadowLayer(1, 2, 4, Color.parseColor("#aa000000"));

            accentPaint = new Paint();
            accentPaint.setColor(Color.parseColor("#ff0009"));

            whitePaint = new Paint();
            whitePaint.setColor(Color.WHITE);

            leftTextPaint = new Paint();
            leftTextPaint.setTextAlign(Paint.Align.LEFT);
            leftTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

            rightTextPaint = new Paint();
            rightTextPaint.setTextAlign(Paint.Align.RIGHT);
            rightTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

            centerTextPaint = new Paint();
            centerTextPaint.setTextAlign(Paint.Align.CENTER);
            centerTextPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

            batteryPaint = new Paint();
            batteryPaint.setTextAlign(Paint.Align.LEFT);
            batteryPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

            stepsPaint = new Paint();
            stepsPaint.setTextAlign(Paint.Align.CENTER);
            stepsPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

            labelPaint = new Paint();
            labelPaint.setTextAlign(Paint.Align.CENTER);
            labelPaint.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

            Typeface weatherFont = Typeface.create(Typeface.createFromAsset(
                    getAssets(), "MobilabsWeather-Regular.ttf"), Typeface.NORMAL);

            weatherPaint = new Paint();
            weatherPaint.setTextAlign(Paint.Align.CENTER);
            weatherPaint.setTypeface(weatherFont);
            weatherPaint.setAntiAlias(true);

        }

        private void setHandColor(int color) {
            setPaintColor(handPaint, color);
        }

        /**
         * Each ModeBitmap is given five drawables: the interactive one followed by the ambient,
         * lowbit, burnin and lowbitburnin variants. onDraw calls update and setMode on each before
         * getBitmap.
         */
        private void createBitmaps() {
            roundBackground = new ModeBitmap(
                    MMLWatchFaceService.this, R.drawable.bg_interactive_round,
                    R.drawable.bg_ambient_round, R.drawable.bg_lowbit_round,
                    R.drawable.bg_burnin_round, R.drawable.bg_lowbitburnin_round);

            squareBackground = new ModeBitmap(
                    MMLWatchFaceService.this, R.drawable.bg_interactive_square,
                    R.drawable.bg_ambient_square, R.drawable.bg_lowbit_square,
                    R.drawable.bg_burnin_square, R.drawable.bg_lowbitburnin_square);

            hourHandBitmap = new ModeBitmap(
                    MMLWatchFaceService.this, hourHandRes,
                    R.drawable.hour_hand_ambient, R.drawable.hour_hand_lowbit,
                    R.drawable.hour_hand_burnin, R.drawable.hour_hand_lowbitburnin);

            minuteHandBitmap = new ModeBitmap(
                    MMLWatchFaceService.this, minuteHandRes,
                    R.drawable.minute_hand_ambient, R.drawable.minute_hand_lowbit,
                    R.drawable.minute_hand_burnin, R.drawable.minute_hand_lowbitburnin);

            watchIconBitmap = new ModeBitmap(
                    MMLWatchFaceService.this, R.drawable.ico_watch_filled,
                    R.drawable.ico_watch_ambient, R.drawable.ico_watch_lowbit,
                    R.drawable.ico_watch_burnin, R.drawable.ico_watch_lowbitburnin);

        }

        /**
         * Only 1 turns continuous sweep on. 0 or any other value gives ticking once per second.
         */
        private void setSweepMode(int sweepMode) {
            setContinuousSweep(sweepMode == 1);
        }

        /**
         * Asks the Fitness recording API to record step-count deltas, which the daily totals read
         * by queryStepsData are built from.
         */
        private void subscribeSteps() {
            Fitness.RecordingApi.subscribe(apiClient, DataType.TYPE_STEP_COUNT_DELTA).setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(Status status) {
                    if (status.isSuccess() && (status.getStatusCode() == -5001)) {
                    }

                }

            });
        }

        // The style value is ignored; the filled hands are always used.
        private void setHandStyle(int style) {
            hourHandRes = R.drawable.hour_hand_filled_0_0;
            minuteHandRes = R.drawable.minute_hand_filled_0_0;

            // New ModeBitmap objects replace the old ones, and the next onDraw's update and
            // setMode calls act on the new instances.
            hourHandBitmap = new ModeBitmap(
                    MMLWatchFaceService.this, hourHandRes,
                    R.drawable.hour_hand_ambient, R.drawable.hour_hand_lowbit,
                    R.drawable.hour_hand_burnin, R.drawable.hour_hand_lowbitburnin);

            minuteHandBitmap = new ModeBitmap(
                    MMLWatchFaceService.this, minuteHandRes,
                    R.drawable.minute_hand_ambient, R.drawable.minute_hand_lowbit,
                    R.drawable.minute_hand_burnin, R.drawable.minute_hand_lowbitburnin);
        }

        /**
         * Called on connect and on every time tick. The guard drops the call while the client is
         * disconnected or while an earlier read has not returned, so at most one read is
         * outstanding. The result arrives in onResult.
         */
        private void queryStepsData() {
            if ((apiClient == null) || (!apiClient.isConnected()) || (stepsRequested)) {
                return;
            }
            stepsRequested = true;
            Fitness.HistoryApi.readDailyTotal(apiClient, DataType.TYPE_STEP_COUNT_DELTA).setResultCallback(this);
        }

        /**
         * The mode is stored as text in slot 0 of weatherTexts.
         */
        private void setWeatherVisibility(int visMode) {
            // drawWeatherText shows the weather only when this is exactly "1", so 0, 2 or any
            // other mode hides it.
            weatherTexts[0] = String.valueOf(visMode);
        }

        /**
         * The flag pairs registration with unregistration. Repeated visibility changes therefore
         * never register the receiver twice or unregister one that is not registered.
         */
        private void registerTimeZoneReceiver() {
            if (timeZoneRegistered) return;
            timeZoneRegistered = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_LOCALE_CHANGED);
            MMLWatchFaceService.this.registerReceiver(timeZoneReceiver, filter);
        }

        private void unregisterTimeZoneReceiver() {
            if (!timeZoneRegistered) return;
            timeZoneRegistered = false;
            MMLWatchFaceService.this.unregisterReceiver(timeZoneReceiver);
        }

        /**
         * Removing pending messages first keeps a single tick loop alive, even when this is called
         * many times. The immediate message redraws now and then re-posts itself aligned to the
         * second.
         */
        private void scheduleTick() {
            tickHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldAnimate() && !continuousSweep) {
                tickHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldAnimate() {
            return isVisible() && !isInAmbientMode();
        }


        /**
         * The order is needed: defaults fill the missing keys, putConfig stores the completed map,
         * and then the map is applied locally. It uses apiClient, so it is called from
         * onConnected.
         */
        private void loadConfig() {
            ConfigHelper.fetchConfig(apiClient, new ConfigHelper.ConfigCallback() {
                @Override
                public void onConfigFetched(DataMap data) {
                    applyDefaultConfig(data);

                    ConfigHelper.putConfig(apiClient, data);

                    applyConfigMap(data);
                }
            });
        }

        private void drawWeatherText() {
            // Weather draws only after a forecast has been accepted (flag "1") and while slot 0,
            // written by setWeatherVisibility, is "1".
            if ((ConfigHelper.weatherForecast[0].equals("1")) && (weatherTexts[0].equals("1"))) {
                int prevColor = rightTextPaint.getColor();
                weatherPaint.setColor(rightTextPaint.getColor());
                weatherPaint.setTextAlign(Paint.Align.CENTER);
                // rightTextPaint is left centre-aligned after this method. onDraw sets it back to
                // RIGHT before it draws the month on each frame.
                rightTextPaint.setTextAlign(Paint.Align.CENTER);

                // Slot 5 is drawn with the weather font and slot 6 with the text paint. Both x
                // positions and y offsets are fractions of the width.
                canvas.drawText(weatherTexts[5], 0.21875f * width - 0.0f, centerX + (0.028125f * width), weatherPaint);
                canvas.drawText(weatherTexts[6], 0.359375f * width - 0.0f, centerX + (0.025f * width), rightTextPaint);
                rightTextPaint.setColor(prevColor);
            }
        }

        /*
         * Sets the color of the text paints.
         */
        private void updateTextColors() {
            // Runs every frame before any text is drawn. Each branch sets all six text paints to
            // white.
            if (!ambient) {
                leftTextPaint.setColor(Color.parseColor("#ffffff"));
                rightTextPaint.setColor(Color.parseColor("#ffffff"));
                centerTextPaint.setColor(Color.parseColor("#ffffff"));
                batteryPaint.setColor(Color.parseColor("#ffffff"));
                stepsPaint.setColor(Color.parseColor("#ffffff"));
                labelPaint.setColor(Color.parseColor("#ffffff"));
            } else { // Ambient mode
                leftTextPaint.setColor(Color.parseColor("#ffffff"));
                rightTextPaint.setColor(Color.parseColor("#ffffff"));
                centerTextPaint.setColor(Color.parseColor("#ffffff"));
                batteryPaint.setColor(Color.parseColor("#ffffff"));
                stepsPaint.setColor(Color.parseColor("#ffffff"));
                labelPaint.setColor(Color.parseColor("#ffffff"));
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }

        // Draws the watch face on screen.
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            super.onDraw(canvas, bounds);
            this.canvas = canvas;

            long now = System.currentTimeMillis();
            time.set(now);
            // With continuous sweep the seconds hand gets the fraction of the current second from
            // the milliseconds. Otherwise it jumps by whole seconds.
            int milliseconds = (continuousSweep) ? (int) (now % 1000) : 0;

            width = bounds.width();
            height = bounds.height();
            centerX = width / 2.0f;
            centerY = height / 2.0f;

            // Text sizes scale with the width. On a 320-pixel face the steps text is 0.09375 × 320
            // = 30 px.
            labelPaint.setTextSize(0.046875f * width);
            stepsPaint.setTextSize(0.09375f * width);
            batteryPaint.setTextSize(0.084375f * width);
            rightTextPaint.setTextSize(0.078125f * width);
            leftTextPaint.setTextSize(0.078125f * width);
            centerTextPaint.setTextSize(0.09375f * width);
            weatherPaint.setTextSize(0.0875f * width);

            updateTextColors();

            float seconds = time.second + milliseconds / 1000f;
            // Each second or minute is 6° (360/60) and each hour 30° (360/12). The hour hand also
            // moves with the minutes: 3:30 gives 30 × 3.5 = 105°, and 15:30 gives 465°, which
            // draws the same. The minute hand moves only once a minute.
            float secondsRotation = 6f * seconds;
            float minutesRotation = 6f * time.minute;
            float hoursRotation = 30 * (time.hour + (time.minute / 60f));

            // 1. Update bitmap references
            roundBackground.update(width, height, lowBitAmbient, burnInProtection);
            squareBackground.update(width, height, lowBitAmbient, burnInProtection);
            hourHandBitmap.update(width, height, lowBitAmbient, burnInProtection);
            minuteHandBitmap.update(width, height, lowBitAmbient, burnInProtection);
            watchIconBitmap.update(width, height, lowBitAmbient, burnInProtection);
            // Only interactive or ambient is chosen here. The low-bit and burn-in flags reach the
            // bitmaps through update.
            ModeBitmap.Mode targetMode = ambient ? ModeBitmap.Mode.AMBIENT : ModeBitmap.Mode.INTERACTIVE;
            roundBackground.setMode(targetMode);
            squareBackground.setMode(targetMode);
            hourHandBitmap.setMode(targetMode);
            minuteHandBitmap.setMode(targetMode);
            watchIconBitmap.setMode(targetMode);

            // 2. Draw background.
            Bitmap backgroundBitmap = round ?
                    roundBackground.getBitmap() : squareBackground.getBitmap();
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);

            // 3. Draw texts.
            canvas.save();

            // Reset here because drawWeatherText, called later in the frame, leaves this paint
            // centre-aligned.
            rightTextPaint.setTextAlign(Paint.Align.RIGHT);
            // The month is right-aligned and the weekday left-aligned at equal offsets either side
            // of the centred day number, so the date row stays centred.
            canvas.drawText(getMonthName(), centerX - (0.109375f * width), centerY - (0.146875f * width), rightTextPaint);
            canvas.drawText(getDayOfMonth(), centerX, centerY - (0.140625f * width), centerTextPaint);
            canvas.drawText(getDayOfWeek(), centerX + (0.109375f * width), centerY - (0.146875f * width), leftTextPaint);

            drawWeatherText();

            // The battery level is read from the sticky broadcast on every frame.
            canvas.drawText(getBatteryLevel(), centerX + (0.1875f * width), centerY + (0.025f * width), batteryPaint);

            String stepsText = steps + "";

            canvas.drawText(stepsText, centerX, centerY + (0.25625f * width), stepsPaint);
            canvas.drawText(getString(R.string.lbl_steps), centerX, centerY + (0.31875f * width), labelPaint);

            canvas.restore();


            // 4. Draw hands.
            Bitmap hourBitmap = hourHandBitmap.getBitmap();
            // Each hand bitmap is placed upright and then rotated about the centre. Its middle
            // sits on the centre line and its bottom edge half its width below the centre. A
            // 20×160 bitmap on a 320 face lands at x 160 - 10 = 150 and y 160 - 160 + 10 = 10.
            canvas.save();
            canvas.rotate(hoursRotation, centerX, centerY);
            canvas.drawBitmap(hourBitmap,
                    centerX - (hourBitmap.getWidth() / 2f),
                    centerY - hourBitmap.getHeight() + hourBitmap.getWidth() / 2f,
                    bitmapPaint);
            canvas.restore();

            Bitmap minuteBitmap = minuteHandBitmap.getBitmap();
            canvas.save();
            canvas.rotate(minutesRotation, centerX, centerY);
            canvas.drawBitmap(minuteBitmap,
                    centerX - (minuteBitmap.getWidth() / 2f),
                    centerY - minuteBitmap.getHeight() + minuteBitmap.getWidth() / 2f,
                    bitmapPaint);
            canvas.restore();

            // Ambient mode draws no seconds hand, only the centre dots. With burn-in protection
            // the accent dot is drawn first and the white dot is drawn over it.
            if (ambient) {
                if (burnInProtection) {
                    canvas.drawCircle(centerX, centerY, 0.0125f * width, accentPaint);
                }
                canvas.drawCircle(centerX, centerY, 0.0125f * width, whitePaint);
                // Fills the peek-card rectangle in ambient mode once a rectangle has been
                // reported.
                if (this.bounds != null) canvas.drawRect(this.bounds, accentPaint);
            } else {
                handRadius = 0.390625f * width;
                // Sine and negative cosine turn a clockwise-from-twelve angle into screen
                // coordinates, where y grows downward. At 15 s (90°), the line ends handRadius to
                // the right of centre.
                float secondsRotationRad = (float) Math.toRadians(secondsRotation);
                float secondsHandX = (float) Math.sin(secondsRotationRad) * handRadius;
                float secondsHandY = (float) -Math.cos(secondsRotationRad) * handRadius;
                canvas.drawLine(centerX, centerY, secondsHandX + centerX, secondsHandY + centerY, handPaint);
                // This pivot's radius is a fixed 5 pixels, not scaled with the width.
                canvas.drawCircle(centerX, centerY, 5, handPaint);
            }
            // Drawn last so that the centre dot sits over both hands: white in ambient mode,
            // accent in interactive.
            canvas.drawCircle(centerX, centerY, 0.009375f * width, ambient ? whitePaint : accentPaint);

            // In continuous sweep each frame requests the next one, which gives smooth motion
            // while the face is visible and interactive.
            if (continuousSweep && isVisible() && !isInAmbientMode()) {
                invalidate();
            }
        }

        @Override
        public void onPeekCardPositionUpdate(Rect bounds) {
            super.onPeekCardPositionUpdate(bounds);
            // Stored for onDraw, which fills this rectangle in ambient mode.
            this.bounds = bounds;
        }

        @Override
        public void onPropertiesChanged(Bundle bundle) {
            super.onPropertiesChanged(bundle);
            // Burn-in protection selects the burn-in bitmaps through update and adds the accent
            // dot in ambient mode.
            lowBitAmbient = bundle.getBoolean("low_bit_ambient", false);
            burnInProtection = bundle.getBoolean("burn_in_protection", false);
            // low-bit ambient handling is always enabled
            lowBitAmbient = true;
        }

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {

        }

        @Override
        public void onResult(DailyTotalResult dataPointResult) {
            // The in-flight flag is cleared first, so a later tick can query again even after a
            // failed read.
            stepsRequested = false;
            if (dataPointResult.getStatus().isSuccess()) {
                DataSet dataSet = dataPointResult.getTotal();
                // A successful but empty data set counts as zero steps; otherwise the step field
                // of the first data point is used. The new value shows on the next redraw.
                steps = (dataSet.isEmpty()) ? 0 : dataSet.getDataPoints().get(0).getValue(Field.FIELD_STEPS).asInt();
            }

        }

        /*
         * Data Layer
         */
        @Override
        public void onDataChanged(DataEventBuffer dataEvents) {
            // Only changed items on the path "/mmlredart" are applied. Deletions and items on
            // other paths are ignored.
            for (DataEvent event : dataEvents) {
                if (event.getType() == DataEvent.TYPE_CHANGED) {
                    DataItem item = event.getDataItem();
                    if (item.getUri().getPath().equals("/mmlredart")) {
                        DataMap dataMap = DataMapItem.fromDataItem(item).getDataMap();
                        applyConfigMap(dataMap);

                    }
                }
            }
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);
            // Anti-aliasing is switched off on entering ambient mode and back on when leaving it,
            // only when lowBitAmbient is set. scheduleTick then stops or restarts the per-second
            // loop to match.
            ambient = inAmbientMode;

            if (lowBitAmbient) {
                setAntiAliasing(!ambient);
            }
            invalidate();

            scheduleTick();
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();

            // Each system time tick also refreshes the step count, so it updates at most once per
            // tick.
            queryStepsData();
            invalidate();

        }

        @Override
        public void onConnected(Bundle connectionHint) {
            // The data listener is added before the configuration is loaded. The flag is reset so
            // that a read left pending from an earlier connection does not block the new query.
            Wearable.DataApi.addListener(apiClient, this);
            loadConfig();
            stepsRequested = false;
            subscribeSteps();
            queryStepsData();
        }

        @Override
        public void onApplyWindowInsets(WindowInsets insets) {
            super.onApplyWindowInsets(insets);
            // Decides which background onDraw uses.
            round = insets.isRound();
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // The paints must exist before setAntiAliasing, and the Time must exist before
            // onVisibilityChanged and onDraw use it.
            createPaints();
            createBitmaps();

            setAntiAliasing(true);
            time = new Time();

            setWatchFaceStyle(new WatchFaceStyle.Builder(MMLWatchFaceService.this)
                    .setCardPeekMode(1)
                    .build());

            stepsRequested = false;
        }

        @Override
        public void onDestroy() {
            // Removing the pending tick stops the handler from invalidating an engine that is
            // being destroyed.
            tickHandler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);

            // When the face is shown, the Time is reset to the default zone, because the receiver
            // was unregistered while the face was hidden, and the client connects so that
            // onConnected can continue. When it is hidden, the data listener is removed and the
            // client disconnects.
            if (visible) {
                registerTimeZoneReceiver();
                time.clear(TimeZone.getDefault().getID());
                time.setToNow();
                apiClient.connect();
            } else {
                unregisterTimeZoneReceiver();
                if ((apiClient != null) && (apiClient.isConnected())) {
                    Wearable.DataApi.removeListener(apiClient, this);
                    apiClient.disconnect();
                }
            }
            scheduleTick();
        }
    }
}
