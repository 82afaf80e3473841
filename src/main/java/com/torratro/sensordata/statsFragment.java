/*
 * Shows recording statistics read from the private "OptionsPref" shared preferences: six overall
 * counters at the top, then one row per sensor slot reported by scanDevice and scanComposite.
 * onCreateView inflates the layout and fills the six fixed TextViews. It then calls addSensorInfo
 * and addCompositeSensorInfo, which walk their sensor arrays and pass each non-null slot's text
 * and icon to addTV. addTV builds a TextView at run time and appends it to the LinearLayout it is
 * given. The host Activity is cached in mActivity between onAttach and onDetach, and preference
 * reads and the drawer call go through it, so those methods rely on the fragment being attached.
 */
package com.torratro.sensordata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.torratro.R;

import javax.annotation.Nullable;

public class statsFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window. onCreateView,
     * the two add methods and the home button handler all dereference it, so they must only run
     * while the fragment is attached.
     */
    protected Activity mActivity;

    /**
     * Filled at run time by addSensorInfo and addCompositeSensorInfo. Both fields are looked up
     * again from each freshly inflated view, so rows added during an earlier onCreateView never
     * pile up in the new one.
     */
    private LinearLayout sensorStatsLL;
    private LinearLayout compSensorStatsLL;

    // SharedPreference variables
    private static final String PREFS_NAME = "OptionsPref";
    /**
     * Keys for the overall totals shown at the top. A missing key reads as 0 through the defaults
     * passed in onCreateView.
     */
    private static final String NUMRECORDS_KEY = "numberRecords";
    private static final String TIMERECORDING_KEY = "timeRecords";
    private static final String SAVEDLOCAL_KEY = "savedLocal";
    private static final String SAVEDDRIVE_KEY = "savedDrive";
    private static final String DATAFILTERED_KEY = "dataFiltered";
    private static final String DATAINTERPOLATED_KEY = "dataInterpolated";

    /**
     * Each sensor has a pair of keys: a recording count read with getInt and a time read with
     * getFloat. The value stored under each key must have that type, because SharedPreferences
     * throws ClassCastException when a key holds a different type.
     */
    private static final String ACCEL_RECORDINGS_KEY = "accelRecordings";
    private static final String ACCEL_TIME_KEY = "accelTime";
    private static final String TEMP_RECORDINGS_KEY = "tempRecordings";
    private static final String TEMP_TIME_KEY = "tempTime";
    private static final String GYRO_RECORDINGS_KEY = "gyroRecordings";
    private static final String GYRO_TIME_KEY = "gyroTime";
    private static final String LIGHT_RECORDINGS_KEY = "lightRecordings";
    private static final String LIGHT_TIME_KEY = "lightTime";
    private static final String MAG_RECORDINGS_KEY = "magRecordings";
    private static final String MAG_TIME_KEY = "magTime";
    private static final String PRESS_RECORDINGS_KEY = "pressRecordings";
    private static final String PRESS_TIME_KEY = "pressTime";
    private static final String PROX_RECORDINGS_KEY = "proxRecordings";
    private static final String PROX_TIME_KEY = "proxTime";
    private static final String HUMID_RECORDINGS_KEY = "humidRecordings";
    private static final String HUMID_TIME_KEY = "humidTime";
    private static final String HEARTRATE_RECORDINGS_KEY = "heartrateRecordings";
    private static final String HEARTRATE_TIME_KEY = "heartrateTime";

    /**
     * Key pairs for the composite sensors, used by addCompositeSensorInfo. Their declaration order
     * here has no effect; only the switch index decides which pair is read.
     */
    private static final String ROTVECT_RECORDINGS_KEY = "rotvectRecordings";
    private static final String ROTVECT_TIME_KEY = "rotvectTime";
    private static final String GAMERV_RECORDINGS_KEY = "gameRVRecordings";
    private static final String GAMERV_TIME_KEY = "gameRVTime";
    private static final String GEOMAGRV_RECORDINGS_KEY = "geomagRVRecordings";
    private static final String GEOMAGRV_TIME_KEY = "geomagRVTime";
    private static final String SIXDOF_RECORDINGS_KEY = "sixDOFRecordings";
    private static final String SIXDOF_TIME_KEY = "sixDOFTime";
    private static final String GRAVITY_RECORDINGS_KEY = "gravRecordings";
    private static final String GRAVITY_TIME_KEY = "gravTime";
    private static final String LINACCEL_RECORDINGS_KEY = "linAccelRecordings";
    private static final String LINACCEL_TIME_KEY = "linAccelTime";
    private static final String ACCELUN_RECORDINGS_KEY = "accelUnRecordings";
    private static final String ACCELUN_TIME_KEY = "accelUnTime";
    private static final String GYROUN_RECORDINGS_KEY = "gyroUnRecordings";
    private static final String GYROUN_TIME_KEY = "gyroUnTime";
    private static final String MAGUN_RECORDINGS_KEY = "magUnRecordings";
    private static final String MAGUN_TIME_KEY = "magUnTime";
    private static final String STEPCOUNT_RECORDINGS_KEY = "stepCountRecordings";
    private static final String STEPCOUNT_TIME_KEY = "stepCountTime";
    private static final String STEPDET_RECORDINGS_KEY = "stepDetRecordings";
    private static final String STEPDET_TIME_KEY = "stepDetTime";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so later callbacks can open preferences and reach the host; onOptionsItemSelected
        // later casts this same reference to SensorDataMain.
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding a detached Activity. Any use of
        // mActivity after this point would hit null.
        mActivity = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        final View statsFragmentView = inflater.inflate(R.layout.stats_fragment,
                container,
                false);

        // Without this flag the fragment does not receive onOptionsItemSelected, so the home
        // button would not open the drawer.
        setHasOptionsMenu(true);

        // The file is opened by name in private mode. A missing file or key just yields the
        // defaults below, so a fresh install shows zeros everywhere.
        SharedPreferences settings = mActivity.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);

        int numberOfRecords = settings.getInt(
                NUMRECORDS_KEY,
                0);

        // The float goes into the format string as-is. How many decimals appear depends on the
        // format in R.string.time_recording.
        float timeRecording = settings.getFloat(
                TIMERECORDING_KEY,
                0);

        int savedLocal = settings.getInt(
                SAVEDLOCAL_KEY,
                0);

        int savedDrive = settings.getInt(
                SAVEDDRIVE_KEY,
                0);

        int dataFiltered = settings.getInt(
                DATAFILTERED_KEY,
                0);

        int dataInterpolated = settings.getInt(
                DATAINTERPOLATED_KEY,
                0);

        // These are looked up before addSensorInfo and addCompositeSensorInfo run at the end of
        // this method. Calling those methods earlier would pass null containers to addTV.
        sensorStatsLL = statsFragmentView.findViewById(R.id.sensor_stats_LL);
        compSensorStatsLL = statsFragmentView.findViewById(R.id.comp_sensor_stats_LL);

        final TextView numRecords = statsFragmentView.findViewById(R.id.tvNumRecords);
        final TextView timeRecord = statsFragmentView.findViewById(R.id.tvTimeRecording);
        final TextView savedLoc = statsFragmentView.findViewById(R.id.tvSavedLocally);
        final TextView savedGoogle = statsFragmentView.findViewById(R.id.tvSavedToDrive);
        final TextView dataFilt = statsFragmentView.findViewById(R.id.tvDataFiltered);
        final TextView dataInterp = statsFragmentView.findViewById(R.id.tvDataInterpolated);

        // use deprecated method if running on pre API 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Each resource is first formatted with getString and then parsed as HTML, so the
            // string can carry markup around the inserted number. The two branches differ only in
            // which fromHtml overload they call.
            numRecords.setText(Html.fromHtml(
                    getString(R.string.number_records,numberOfRecords),
                    Html.FROM_HTML_MODE_LEGACY));

            timeRecord.setText(Html.fromHtml(
                    getString(R.string.time_recording,timeRecording),
                    Html.FROM_HTML_MODE_LEGACY));

            savedLoc.setText(Html.fromHtml(
                    getString(R.string.saved_local, savedLocal),
                    Html.FROM_HTML_MODE_LEGACY));

            savedGoogle.setText(Html.fromHtml(
                    getString(R.string.saved_drive, savedDrive),
                    Html.FROM_HTML_MODE_LEGACY));

            dataFilt.setText(Html.fromHtml(
                    getString(R.string.data_filtered, dataFiltered),
                    Html.FROM_HTML_MODE_LEGACY));

            dataInterp.setText(Html.fromHtml(
                    getString(R.string.data_interpolated, dataInterpolated),
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            // The single-argument fromHtml is the form available below API 24, so the same six
            // rows still render there.
            numRecords.setText(Html.fromHtml(
                    getString(R.string.number_records,numberOfRecords)));

            timeRecord.setText(Html.fromHtml(
                    getString(R.string.time_recording,timeRecording)));

            savedLoc.setText(Html.fromHtml(
                    getString(R.string.saved_local, savedLocal)));

            savedGoogle.setText(Html.fromHtml(
                    getString(R.string.saved_drive, savedDrive)));

            dataFilt.setText(Html.fromHtml(
                    getString(R.string.data_filtered, dataFiltered)));

            dataInterp.setText(Html.fromHtml(
                    getString(R.string.data_interpolated, dataInterpolated)));
        }

        // The rows go to two separate containers, so swapping these two calls would not change
        // what either container shows.
        addSensorInfo();
        addCompositeSensorInfo();

        return statsFragmentView;
    }

    /**
     * Adds one row to sensorStatsLL for each non-null slot of the array from getActiveSensors. The
     * slot index alone picks the preference keys, the string and the icon: 0 is the accelerometer
     * and 8 is heart rate, so that array's order must match this switch. For example, if only slot
     * 2 is non-null and gyroRecordings holds 5 while gyroTime holds 12.5, one row is added. It is
     * formatted from R.string.gyro_recording with 5 and 12.5 and carries the gyroscope icon.
     */
    private void addSensorInfo() {
        String textDesc;
        Drawable textDrawable = null;
        int numberOfRecordings;
        float time;

        // A scanDevice is built on each call, from the application context rather than the
        // Activity.
        scanDevice sDevice = new scanDevice(mActivity.getApplicationContext());
        Sensor[] dsSensors = sDevice.getActiveSensors();

        SharedPreferences settings = mActivity.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);

        for (int sensorCounter = 0; sensorCounter < dsSensors.length; sensorCounter++) {
            // A null slot adds no row at all, so that sensor is simply left out of the list.
            if (dsSensors[sensorCounter] != null) {
                switch (sensorCounter) {
                    case 0: //accel sensor
                        // Absent keys default to 0 recordings and 0.0 time, so a slot with nothing
                        // stored still gets a row showing zeros.
                        numberOfRecordings = settings.getInt(ACCEL_RECORDINGS_KEY, 0);
                        time = settings.getFloat(ACCEL_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.accel_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.accelerometer,
                                null);
                        break;
                    case 1: //temp sensor
                        numberOfRecordings = settings.getInt(TEMP_RECORDINGS_KEY, 0);
                        time = settings.getFloat(TEMP_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.temp_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.thermometer,
                                null);
                        break;
                    case 2: //gyro sensor
                        numberOfRecordings = settings.getInt(GYRO_RECORDINGS_KEY, 0);
                        time = settings.getFloat(GYRO_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.gyro_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.gyroscope,
                                null);
                        break;
                    case 3: //light sensor
                        numberOfRecordings = settings.getInt(LIGHT_RECORDINGS_KEY, 0);
                        time = settings.getFloat(LIGHT_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.light_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.light,
                                null);
                        break;
                    case 4: //mag sensor
                        numberOfRecordings = settings.getInt(MAG_RECORDINGS_KEY, 0);
                        time = settings.getFloat(MAG_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.mag_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.magnetometer,
                                null);
                        break;
                    case 5: //press sensor
                        numberOfRecordings = settings.getInt(PRESS_RECORDINGS_KEY, 0);
                        time = settings.getFloat(PRESS_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.press_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.pressure,
                                null);
                        break;
                    case 6: //prox sensor
                        numberOfRecordings = settings.getInt(PROX_RECORDINGS_KEY, 0);
                        time = settings.getFloat(PROX_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.prox_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.proximity,
                                null);
                        break;
                    case 7: //humid sensor
                        numberOfRecordings = settings.getInt(HUMID_RECORDINGS_KEY, 0);
                        time = settings.getFloat(HUMID_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.humid_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.humidity,
                                null);
                        break;
                    case 8: //heartrate sensor
                        numberOfRecordings = settings.getInt(HEARTRATE_RECORDINGS_KEY, 0);
                        time = settings.getFloat(HEARTRATE_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.heartrate_recording,
                                numberOfRecordings,
                                time);
                        // addTV draws an icon only when the loaded Drawable is exactly a
                        // BitmapDrawable. Whether this row shows an icon therefore depends on the
                        // resource type behind this id.
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.ic_favorite_border_black_24dp,
                                null);
                        break;
                    // Any index above 8 still adds a row, with empty text and no icon, because
                    // addTV is called after the switch for every non-null slot.
                    default:
                        textDesc = "";
                        textDrawable = null;
                        break;
                }
                // This runs once per non-null slot, so rows appear in ascending slot order.
                addTV(textDesc, textDrawable, sensorStatsLL);
            }
        }

    }

    /**
     * Mirrors addSensorInfo for the array from getCompositeSensors, but writes into
     * compSensorStatsLL and reads the composite key pairs. As in addSensorInfo, a null slot adds
     * nothing and missing keys read as zero.
     */
    private void addCompositeSensorInfo() {
        String textDesc;
        Drawable textDrawable = null;
        int numberOfRecordings;
        float time;

        // Built from the application context, in the same way as the scanDevice above.
        scanComposite cSensor = new scanComposite(mActivity.getApplicationContext());
        Sensor[] dsComSensors = cSensor.getCompositeSensors();

        SharedPreferences settings = mActivity.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);

        for (int sensorCounter = 0; sensorCounter < dsComSensors.length; sensorCounter++) {
            if (dsComSensors[sensorCounter] != null) {
                // The same index-to-case coupling applies to the array from getCompositeSensors: 0
                // six-dof through 10 step detect. Both arrays must keep that order.
                switch (sensorCounter) {
                    case 0: //6dof sensor
                        // Slot 0 reads the six-DOF pair even though the rotation-vector keys are
                        // declared first; only this index mapping matters.
                        numberOfRecordings = settings.getInt(SIXDOF_RECORDINGS_KEY, 0);
                        time = settings.getFloat(SIXDOF_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.sixdof_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.sixdof,
                                null);
                        break;
                    case 1: //rvsensor
                        numberOfRecordings = settings.getInt(ROTVECT_RECORDINGS_KEY, 0);
                        time = settings.getFloat(ROTVECT_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.rotvect_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.rotvect,
                                null);
                        break;
                    case 2: //game rv sensor
                        numberOfRecordings = settings.getInt(GAMERV_RECORDINGS_KEY, 0);
                        time = settings.getFloat(GAMERV_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.gamerotvect_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.game_rotvect,
                                null);
                        break;
                    case 3: //geomagrv sensor
                        numberOfRecordings = settings.getInt(GEOMAGRV_RECORDINGS_KEY, 0);
                        time = settings.getFloat(GEOMAGRV_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.geomagrotvect_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.geomag_rotvect,
                                null);
                        break;
                    case 4: //gravity sensor
                        numberOfRecordings = settings.getInt(GRAVITY_RECORDINGS_KEY, 0);
                        time = settings.getFloat(GRAVITY_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.gravity_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.gravity,
                                null);
                        break;
                    case 5: //linear accel sensor
                        numberOfRecordings = settings.getInt(LINACCEL_RECORDINGS_KEY, 0);
                        time = settings.getFloat(LINACCEL_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.linaccel_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.lin_accel,
                                null);
                        break;
                    case 6: //accel uncal sensor
                        numberOfRecordings = settings.getInt(ACCELUN_RECORDINGS_KEY, 0);
                        time = settings.getFloat(ACCELUN_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.acceluncal_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.accel_uncal,
                                null);
                        break;
                    case 7: //gyro uncal sensor
                        numberOfRecordings = settings.getInt(GYROUN_RECORDINGS_KEY, 0);
                        time = settings.getFloat(GYROUN_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.gyrouncal_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.gyroscope_uncal,
                                null);
                        break;
                    case 8: //mag uncal sensor
                        numberOfRecordings = settings.getInt(MAGUN_RECORDINGS_KEY, 0);
                        time = settings.getFloat(MAGUN_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.maguncal_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.magnetometer_uncal,
                                null);
                        break;
                    case 9: //step count sensor
                        numberOfRecordings = settings.getInt(STEPCOUNT_RECORDINGS_KEY, 0);
                        time = settings.getFloat(STEPCOUNT_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.stepcount_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.step_count,
                                null);
                        break;
                    case 10: //step det sensor
                        numberOfRecordings = settings.getInt(STEPDET_RECORDINGS_KEY, 0);
                        time = settings.getFloat(STEPDET_TIME_KEY, 0.0f);
                        textDesc = getString(R.string.stepdetect_recording,
                                numberOfRecordings,
                                time);
                        textDrawable = ResourcesCompat.getDrawable(getResources(),
                                R.drawable.step_detect,
                                null);
                        break;
                    // Any index above 10 adds an empty, icon-less row, as in addSensorInfo.
                    default:
                        textDesc = "";
                        textDrawable = null;
                        break;
                }
                // Every composite row lands in the same container, in slot order from 0 up.
                addTV(textDesc, textDrawable, compSensorStatsLL);
            }
        }

    }

    /**
     * Builds one wrap-content TextView row from HTML text and an optional leading icon, then
     * appends it to compLL. The padding and the icon gap both come from R.dimen.default_padding,
     * in pixels.
     */
    private void addTV (String textMessage, Drawable textDrawable, LinearLayout compLL) {
        int space = getResources().getDimensionPixelSize(R.dimen.default_padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // This uses getActivity() rather than mActivity. Both refer to the host while the fragment
        // is attached, which is when onCreateView reaches this method.
        TextView sensorTV = new TextView(getActivity());
        sensorTV.setLayoutParams(params);
        sensorTV.setPadding(space,space,space,space);

        // Sets the gap between icon and text. It has no visible effect on rows that end up without
        // an icon.
        sensorTV.setCompoundDrawablePadding(space);
        // The runtime class name is compared as text. toString() gives "class
        // android.graphics.drawable.BitmapDrawable", the prefix is stripped, and only the exact
        // word BitmapDrawable passes. Any other Drawable type, subclasses included, leaves the row
        // without an icon. Passing this check also guarantees the cast below succeeds.
        if (textDrawable != null && textDrawable.getClass().toString().
                replace("class android.graphics.drawable.","").equals("BitmapDrawable")) {
            Bitmap iconBitmap = ((BitmapDrawable) textDrawable).getBitmap();

            // The bitmap is rescaled to 24 by 24 pixels with filtering, whatever its source size,
            // so every icon bitmap ends up the same size.
            Drawable iconDraw = new BitmapDrawable(getResources(),
                    Bitmap.createScaledBitmap(iconBitmap, 24, 24, true));
            // WithIntrinsicBounds sizes the icon from the drawable itself, so no setBounds call is
            // needed. The first argument places the icon before the text.
            sensorTV.setCompoundDrawablesWithIntrinsicBounds(iconDraw,null,null,null);
        }
        // This is the same API 24 split as in onCreateView. An empty textMessage from a switch
        // default parses to empty text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sensorTV.setText(Html.fromHtml(
                    textMessage,
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            sensorTV.setText(Html.fromHtml(
                    textMessage));
        }
        // getDimension already returns pixels for the current display, so the size is set in PX
        // units to avoid scaling it a second time.
        sensorTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.font_size));
        // Each row is appended at the end, so rows keep the order in which the callers add them.
        compLL.addView(sensorTV);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button opens the navigation drawer through the host. The cast requires the host
        // to be a SensorDataMain and throws ClassCastException otherwise.
        if (id == android.R.id.home) {
            ((SensorDataMain)mActivity).openDrawer();
            // Returning true marks the event as handled, so the superclass never sees the home
            // press.
            return true;
        }
        // Every other item falls through to the default Fragment handling.
        return super.onOptionsItemSelected(item);
    }


}
