/*
 * Shows a settings tab of checkboxes, one for each standard, composite and device-specific sensor,
 * and keeps the user's recording choices in static fields, a static count and a private
 * preferences file. onCreateView loads the stored choices and binds the views. It then calls
 * setupComponents to tick the boxes and rebuild the count, setupSensors to grey out sensors the
 * device lacks and add rows for device-specific ones, and setupListeners to keep fields and count
 * in step with each click. Heart rate, step and GPS boxes first go through runtime permission
 * checks, whose answers arrive later in onRequestPermissionsResult. onStop writes everything back
 * through the static saveSettings, and the static checkSettings lets other code stop while nothing
 * is selected.
 */
package com.torratro.sensordata;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torratro.R;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * settingsSensorTab
 * <p>
 *     This class implements the Fragment for the settings on the devices and
 *     composite sensors.
 * </p>
 */

public class settingsSensorTab extends Fragment {
    private static final String TAG = "settingsSensorTab";

    /**
     * Preferences file that onCreateView and addSensorView read and saveSettings writes. All three
     * must use this one name, or stored choices are not found and read back as false.
     */
    private static final String PREFS_NAME = "OptionsPref";

    /**
     * Each key names one sensor choice in both the preferences file and the instance-state Bundle.
     * Changing a string orphans values stored under the old one, which then load as the false
     * default.
     */
    private static final String ACCEL_KEY = "Accelerometer";
    private static final String ACCELUNCAL_KEY = "Accelerometer Uncalibrated";
    private static final String TEMP_KEY = "Ambient Temperature";
    private static final String LIGHT_KEY = "Ambient Light";
    private static final String HUMID_KEY = "Relative Humidity";
    private static final String HEARTRATE_KEY = "Heartrate";
    private static final String PROX_KEY = "Proximity";
    private static final String MAG_KEY = "Magnetic Field";
    private static final String MAGUNCAL_KEY = "Magnetometer Uncalibrated";
    private static final String GYRO_KEY = "Gyroscope";
    private static final String GYROUNCAL_KEY = "Gyroscope Uncalibrated";
    private static final String PRESS_KEY = "Atmospheric Pressure";
    private static final String GPS_KEY = "GPS";
    private static final String SIXDOF_KEY = "Six DOF";
    private static final String GAMEROTVECT_KEY = "Game Rotation Vector";
    private static final String GEOMAGROTVECT_KEY = "Geomagnetic Rotation Vector";
    private static final String ROTVECT_KEY = "Rotation Vector";
    private static final String GRAVITY_KEY = "Gravity";
    private static final String LINACCEL_KEY = "Linear Acceleration";

    private static final String STEPCOUNT_KEY = "Step Counter";
    private static final String STEPDETECT_KEY = "Step Detector";
    /**
     * Stored in the preferences and the Bundle. onCreateView does not read it back from the
     * preferences, because setupComponents and addSensorView rebuild the count from the individual
     * choices.
     */
    private static final String NUMSENSOR_KEY = "Number of Sensors Recorded";
    /**
     * Prefix for the per-row device-specific keys. addSensorView reads DEVICESENSOR_KEY + " " + i,
     * which yields the same strings as the "Device Specific Sensors " + h literal that
     * saveSettings writes.
     */
    private static final String DEVICESENSOR_KEY = "Device Specific Sensors";

    /**
     * Request codes handed to requestPermissions. onRequestPermissionsResult tells the location
     * flow from the body-sensors flow only by these values, so they must stay distinct.
     */
    private static final int REQUEST_LOCATION = 105;
    private static final int REQUEST_BODY_SENSORS = 103;

    /**
     * Set in onAttach and cleared in onDetach. onCreateView, the setup methods and onStop all use
     * it and run only while the fragment is attached.
     */
    protected Activity mActivity;

    /**
     * Container to which addSensorView appends one inflated row per device-specific sensor.
     */
    private LinearLayout mSettingsSensorsTab;
    /**
     * Section that setupSensors makes visible only when at least one device-specific sensor is
     * found; otherwise it stays as the layout declares it.
     */
    private LinearLayout mDeviceSensorsLL;

    /**
     * Choice flags, one per checkbox. They are static so that the static saveSettings can write
     * them without a fragment instance, and so they outlive any single instance within the
     * process. Every listener, the permission callback and both restore paths update them.
     */
    private static boolean accelDevice = false;
    private static boolean tempDevice = false;
    private static boolean gyroDevice = false;
    private static boolean lightDevice = false;
    private static boolean magDevice = false;
    private static boolean pressDevice = false;
    private static boolean proxDevice = false;
    private static boolean humidDevice = false;
    private static boolean heartrateDevice = false;
    private static boolean gpsDevice = false;
    private static boolean sixDOF = false;
    private static boolean rotVect = false;
    private static boolean gameRotVect = false;
    private static boolean geomagRotVect = false;
    private static boolean grav = false;
    private static boolean linAccel = false;
    private static boolean accelUncal = false;
    private static boolean gyroUncal = false;
    private static boolean magUncal = false;

    /**
     * The step counter and step detector go through the same body-sensors permission flow as heart
     * rate and are told apart by bodySensorCB.
     */
    private static boolean stepCount = false;
    private static boolean stepDetect = false;

    private static int numSensors = 0;  // number of sensors currently selected for recording

    private static boolean[] deviceSensors;  // boolean arrays of the extra sensors found on the device
    private int bodySensorCB;  // class variable that identifies which checkbox was selected when selecting Body Sensors

    /**
     * Check boxes for devices and composite sensors
     */
    private CheckBox cbAccel;
    private CheckBox cbTemp;
    private CheckBox cbGyro;
    private CheckBox cbLight;
    private CheckBox cbMag;
    private CheckBox cbPress;
    private CheckBox cbProx;
    private CheckBox cbHumid;
    private CheckBox cbHeartrate;
    private CheckBox cbGPS;
    private CheckBox cbSixDOF;
    private CheckBox cbRotVect;
    private CheckBox cbGameRotVect;
    private CheckBox cbGeomagRotVect;
    private CheckBox cbGrav;
    private CheckBox cbAccelUncal;
    private CheckBox cbLinAccel;
    private CheckBox cbGyroUncal;
    private CheckBox cbMagUncal;
    private CheckBox cbStepCount;
    private CheckBox cbStepDetect;

    /**
     * ImageViews for the sensor icons
     */
    private ImageView ivAccel;
    private ImageView ivTemp;
    private ImageView ivGyro;
    private ImageView ivLight;
    private ImageView ivMag;
    private ImageView ivPress;
    private ImageView ivProx;
    private ImageView ivHumid;
    private ImageView ivHeartrate;
    private ImageView ivSixDOF;
    private ImageView ivRotVect;
    private ImageView ivGameRotVect;
    private ImageView ivGeomagRotVect;
    private ImageView ivGrav;
    private ImageView ivAccelUncal;
    private ImageView ivLinAccel;
    private ImageView ivGyroUncal;
    private ImageView ivMagUncal;
    private ImageView ivStepCount;
    private ImageView ivStepDetect;

    /**
     * TextViews for the sensors
     */
    private TextView tvAccel;
    private TextView tvTemp;
    private TextView tvGyro;
    private TextView tvLight;
    private TextView tvMag;
    private TextView tvPress;
    private TextView tvProx;
    private TextView tvHumid;
    private TextView tvHeartrate;
    private TextView tvSixDOF;
    private TextView tvRotVect;
    private TextView tvGameRotVect;
    private TextView tvGeomagRotVect;
    private TextView tvGrav;
    private TextView tvLinAccel;
    private TextView tvAccelUncal;
    private TextView tvGyroUncal;
    private TextView tvMagUncal;
    private TextView tvStepCount;
    private TextView tvStepDetect;

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);

        // Cached because onCreateView, the setup methods and onStop all need the host activity.
        mActivity = getActivity();
    }

    @Override
    public void onDetach()  {
        super.onDetach();

        // Dropped so that the fragment keeps no reference to its host after detaching.
        mActivity = null;
    }
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.settings_sensor_tab, container, false);

        /**
         * recover saved values of device sensors selected in settings sensor tab
         */
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A key that has never been written, for example on first launch, gives the false default,
        // so every box starts unticked.
        accelDevice = settings.getBoolean(ACCEL_KEY, false);
        tempDevice = settings.getBoolean(TEMP_KEY, false);
        gyroDevice = settings.getBoolean(GYRO_KEY, false);
        lightDevice = settings.getBoolean(LIGHT_KEY, false);
        magDevice = settings.getBoolean(MAG_KEY, false);
        pressDevice = settings.getBoolean(PRESS_KEY, false);
        proxDevice = settings.getBoolean(PROX_KEY, false);
        humidDevice = settings.getBoolean(HUMID_KEY, false);
        heartrateDevice = settings.getBoolean(HEARTRATE_KEY, false);
        gpsDevice = settings.getBoolean(GPS_KEY, false);
        sixDOF = settings.getBoolean(SIXDOF_KEY, false);
        rotVect = settings.getBoolean(ROTVECT_KEY, false);
        gameRotVect = settings.getBoolean(GAMEROTVECT_KEY, false);
        geomagRotVect = settings.getBoolean(GEOMAGROTVECT_KEY, false);
        grav = settings.getBoolean(GRAVITY_KEY, false);
        linAccel = settings.getBoolean(LINACCEL_KEY, false);
        accelUncal = settings.getBoolean(ACCELUNCAL_KEY, false);
        gyroUncal = settings.getBoolean(GYROUNCAL_KEY, false);
        magUncal = settings.getBoolean(MAGUNCAL_KEY, false);
        stepCount = settings.getBoolean(STEPCOUNT_KEY, false);
        stepDetect = settings.getBoolean(STEPDETECT_KEY, false);

        /**
         * LinearLayout for the devices and composite sensors
         */
        mSettingsSensorsTab = view.findViewById(R.id.settings_sensors_devices);

        // Linear layout for the device sensors at the bottom
        mDeviceSensorsLL = view.findViewById(R.id.device_sensors_LL);

        // Tell Android to hide the keyboard when moving away from the settingsTab
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        /**
         * Check boxes for the sensors in the devices
         */
        cbAccel = view.findViewById(R.id.cbAccelOptions);
        cbTemp = view.findViewById(R.id.cbTempOptions);
        cbGyro = view.findViewById(R.id.cbGyroOptions);
        cbLight = view.findViewById(R.id.cbLightOptions);
        cbMag = view.findViewById(R.id.cbMagOptions);
        cbPress = view.findViewById(R.id.cbPressOptions);
        cbProx = view.findViewById(R.id.cbProxOptions);
        cbHumid = view.findViewById(R.id.cbHumidOptions);
        cbHeartrate = view.findViewById(R.id.cbHeartrateOptions);
        cbGPS = view.findViewById(R.id.cbGPSOptions);

        /**
         * Check boxes for the sensors in the Composite Sensors
         */
        cbSixDOF = view.findViewById(R.id.cb6DOFOptions);
        cbRotVect = view.findViewById(R.id.cbRotVectOptions);
        cbGameRotVect = view.findViewById(R.id.cbGameRotVectOptions);
        cbGeomagRotVect = view.findViewById(R.id.cbGeomagRotVectOptions);
        cbGrav = view.findViewById(R.id.cbGravOptions);
        cbAccelUncal = view.findViewById(R.id.cbAccelUncalOptions);
        cbLinAccel = view.findViewById(R.id.cbLinAccelOptions);
        cbGyroUncal = view.findViewById(R.id.cbGyroUncalOptions);
        cbMagUncal = view.findViewById(R.id.cbMagUncalOptions);
        cbStepCount = view.findViewById(R.id.cbStepCountOptions);
        cbStepDetect = view.findViewById(R.id.cbStepDetectOptions);

        /**
         * TextViews for the names of the sensors in the devices
         */
        tvAccel = view.findViewById(R.id.tvAccelOptions);
        tvTemp = view.findViewById(R.id.tvTempOptions);
        tvGyro = view.findViewById(R.id.tvGyroOptions);
        tvLight = view.findViewById(R.id.tvLightOptions);
        tvMag = view.findViewById(R.id.tvMagOptions);
        tvPress = view.findViewById(R.id.tvPressOptions);
        tvProx = view.findViewById(R.id.tvProxOptions);
        tvHumid = view.findViewById(R.id.tvHumidOptions);
        tvHeartrate = view.findViewById(R.id.tvHeartrateOptions);

        /**
         * TextViews for the names of the sensors in the Composite Sensors
         */
        tvSixDOF = view.findViewById(R.id.tv6DOFOptions);
        tvRotVect = view.findViewById(R.id.tvRotVectOptions);
        tvGameRotVect = view.findViewById(R.id.tvGameRotVectOptions);
        tvGeomagRotVect = view.findViewById(R.id.tvGeomagRotVectOptions);
        tvGrav = view.findViewById(R.id.tvGravOptions);
        tvLinAccel = view.findViewById(R.id.tvLinAccelOptions);
        tvAccelUncal = view.findViewById(R.id.tvAccelUncalOptions);
        tvGyroUncal = view.findViewById(R.id.tvGyroUncalOptions);
        tvMagUncal = view.findViewById(R.id.tvMagUncalOptions);
        tvStepCount = view.findViewById(R.id.tvStepCountOptions);
        tvStepDetect = view.findViewById(R.id.tvStepDetectOptions);

        /**
         * ImageView for the icons of the sensors in the devices
         */
        ivAccel = view.findViewById(R.id.ivAccel);
        ivTemp = view.findViewById(R.id.ivTemp);
        ivGyro = view.findViewById(R.id.ivGyro);
        ivLight = view.findViewById(R.id.ivLight);
        ivMag = view.findViewById(R.id.ivMag);
        ivPress = view.findViewById(R.id.ivPress);
        ivProx = view.findViewById(R.id.ivProx);
        ivHumid = view.findViewById(R.id.ivHumid);
        ivHeartrate = view.findViewById(R.id.ivHeartrate);

        /**
         * ImageView for the icons of the sensors in the Composite Sensors
         */
        ivSixDOF = view.findViewById(R.id.iv6DOF);
        ivRotVect = view.findViewById(R.id.ivRotVect);
        ivGameRotVect = view.findViewById(R.id.ivGameRotVect);
        ivGeomagRotVect = view.findViewById(R.id.ivGeomagRotVect);
        ivGrav = view.findViewById(R.id.ivGrav);
        ivLinAccel = view.findViewById(R.id.ivLinAccel);
        ivAccelUncal = view.findViewById(R.id.ivAccelUncal);
        ivGyroUncal = view.findViewById(R.id.ivGyroUncal);
        ivMagUncal = view.findViewById(R.id.ivMagUncal);
        ivStepCount = view.findViewById(R.id.ivStepCount);
        ivStepDetect = view.findViewById(R.id.ivStepDetect);

        /**
         * Check which sensors are available on the device and setup
         */
        setupComponents();
        setupSensors();
        setupListeners();

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        Log.i(TAG, "in onStop");

        // Choices are persisted each time the tab stops. mActivity is still set here because
        // onDetach comes after onStop.
        saveSettings(mActivity);

    }

    /**
     * saveSettings
     * <p>
     *     Method that saves up the settings every time onStop is called when leaving the
     *     settingsSensorTab. It also loops through the settings extra sensors boolean array
     *     deviceSensors.
     * </p>
     * @param activity reference to the activity.
     * @return (boolean) true once saved.
     */
    static boolean saveSettings(Activity activity){
        // Always returns true once apply() has queued the write. apply() updates the in-memory
        // preferences at once and writes to disk in the background, so the result does not report
        // whether the disk write succeeded.
        boolean status = false;
        SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(ACCEL_KEY, accelDevice);
        editor.putBoolean(TEMP_KEY, tempDevice);
        editor.putBoolean(GYRO_KEY, gyroDevice);
        editor.putBoolean(LIGHT_KEY, lightDevice);
        editor.putBoolean(MAG_KEY, magDevice);
        editor.putBoolean(PRESS_KEY, pressDevice);
        editor.putBoolean(PROX_KEY, proxDevice);
        editor.putBoolean(HUMID_KEY, humidDevice);
        editor.putBoolean(HEARTRATE_KEY, heartrateDevice);
        editor.putBoolean(GPS_KEY, gpsDevice);
        editor.putBoolean(SIXDOF_KEY, sixDOF);
        editor.putBoolean(ROTVECT_KEY, rotVect);
        editor.putBoolean(GAMEROTVECT_KEY, gameRotVect);
        editor.putBoolean(GEOMAGROTVECT_KEY, geomagRotVect);
        editor.putBoolean(GRAVITY_KEY, grav);
        editor.putBoolean(LINACCEL_KEY, linAccel);
        editor.putBoolean(ACCELUNCAL_KEY, accelUncal);
        editor.putBoolean(GYROUNCAL_KEY, gyroUncal);
        editor.putBoolean(MAGUNCAL_KEY, magUncal);
        editor.putBoolean(STEPCOUNT_KEY, stepCount);
        editor.putBoolean(STEPDETECT_KEY, stepDetect);

        // deviceSensors stays null until device specific sensors have been found
        if (deviceSensors != null) {
            // The array length is saved next to the per-index flags. For example, three
            // device-specific sensors give the size 3 and the keys ending in 0, 1 and 2, in the
            // same order addSensorView read them.
            editor.putInt("Device Specific Sensors size", deviceSensors.length);

            for(int h = 0; h < settingsSensorTab.deviceSensors.length; h++)
                editor.putBoolean("Device Specific Sensors " + h, settingsSensorTab.deviceSensors[h]);
        }

        // The count goes into the same file, so code elsewhere can read how many sensors were
        // selected without rebuilding the count.
        editor.putInt(NUMSENSOR_KEY, numSensors);

        editor.apply();

        status = true;

        return status;
    }

    /**
     * checkSettings
     * <p>
     *     Method that checks that the settings have at least one sensor selected for
     *     recording, else issues an alert dialog informing the user.
     * </p>
     * @param activity reference to the fragment activity.
     *
     * @return (boolean) true if there's at least 1 sensor.
     */
    static boolean checkSettings(FragmentActivity activity){
        // Stays false when nothing is selected, so the caller can refuse to go on.
        boolean status = false;

        // Require the user to have at least 1 sensor selected
        Log.i(TAG, "Num Sensors: " + numSensors);
        // Only a count of exactly zero shows the dialog. Any other value returns true without
        // showing anything.
        if(numSensors == 0) {
            // The dialog is shown through the activity's fragment manager under the tag "Alert".
            // Making the fragment non-cancelable means back presses and outside taps cannot close
            // it, so only its OK button can.
            DialogFragment newFragment = noSensorsAlertDialogFragment.newInstance();
            newFragment.setCancelable(false);

            newFragment.show(activity.getSupportFragmentManager(), "Alert");
        }
        else
            status = true;

        return status;
    }

    /**
     * noSensorsAlertDialogFragment
     * <p>
     *     Class that creates the dialog box when no sensors are selected.
     * </p>
     */
    public static class noSensorsAlertDialogFragment extends DialogFragment {
        /**
         * Takes no arguments, because the title and message are fixed in onCreateDialog.
         */
        static noSensorsAlertDialogFragment newInstance() {
            return new noSensorsAlertDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the dialog fragment alive across configuration changes
            // such as rotation instead of recreating it.
            setRetainInstance(true);
        }

        @Override
        public void onDestroyView() {
            // A retained DialogFragment's dialog would otherwise be dismissed when its view is
            // torn down during a configuration change. Clearing the dismiss message first keeps it
            // showing after the view is rebuilt.
            if (getDialog() != null && getRetainInstance()) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        @Override
        @Nonnull
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Built on the host activity as its context. The OK button only dismisses, so the user
            // has to go back and tick at least one box.
            return new AlertDialog.Builder(getActivity())
                    .setTitle("No Sensors Selected")
                    .setMessage("Please select one or more sensors.")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, whichButton) -> dialog.dismiss())
                    .create();
        }
    }

    /**
     * onSaveInstanceState
     * <p>
     *     Method that stores the sensor selections in the bundle so they can be
     *     restored in onViewStateRestored.
     * </p>
     * @param sis Bundle object.
     */
    @Override
    public void onSaveInstanceState(Bundle sis) {
        super.onSaveInstanceState(sis);

        // Every standard and composite choice and the count go into the Bundle under the same keys
        // as the preferences. addSensorView restores the device-specific rows from the preferences
        // file instead.
        sis.putBoolean(ACCEL_KEY, accelDevice);
        sis.putBoolean(TEMP_KEY, tempDevice);
        sis.putBoolean(GYRO_KEY, gyroDevice);
        sis.putBoolean(LIGHT_KEY, lightDevice);
        sis.putBoolean(MAG_KEY, magDevice);
        sis.putBoolean(PRESS_KEY, pressDevice);
        sis.putBoolean(PROX_KEY, proxDevice);
        sis.putBoolean(HUMID_KEY, humidDevice);
        sis.putBoolean(HEARTRATE_KEY, heartrateDevice);
        sis.putBoolean(GPS_KEY, gpsDevice);
        sis.putBoolean(SIXDOF_KEY, sixDOF);
        sis.putBoolean(ROTVECT_KEY, rotVect);
        sis.putBoolean(GAMEROTVECT_KEY, gameRotVect);
        sis.putBoolean(GEOMAGROTVECT_KEY, geomagRotVect);
        sis.putBoolean(GRAVITY_KEY, grav);
        sis.putBoolean(LINACCEL_KEY, linAccel);
        sis.putBoolean(ACCELUNCAL_KEY, accelUncal);
        sis.putBoolean(GYROUNCAL_KEY, gyroUncal);
        sis.putBoolean(MAGUNCAL_KEY, magUncal);
        sis.putBoolean(STEPCOUNT_KEY, stepCount);
        sis.putBoolean(STEPDETECT_KEY, stepDetect);
        sis.putInt(NUMSENSOR_KEY, numSensors);
    }

    /**
     * onViewStateRestored
     * <p>
     *     Method that calls and restores the settings set in onSaveInstanceState
     * </p>
     * @param savedInstanceState Bundle object.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A null Bundle means there is no saved state, and the fields keep the values onCreateView
        // loaded. For absent keys, getBoolean and getInt return false and 0.
        if (savedInstanceState != null) {
            accelDevice = savedInstanceState.getBoolean(ACCEL_KEY);
            tempDevice = savedInstanceState.getBoolean(TEMP_KEY);
            gyroDevice = savedInstanceState.getBoolean(GYRO_KEY);
            lightDevice = savedInstanceState.getBoolean(LIGHT_KEY);
            magDevice = savedInstanceState.getBoolean(MAG_KEY);
            pressDevice = savedInstanceState.getBoolean(PRESS_KEY);
            proxDevice = savedInstanceState.getBoolean(PROX_KEY);
            humidDevice = savedInstanceState.getBoolean(HUMID_KEY);
            heartrateDevice = savedInstanceState.getBoolean(HEARTRATE_KEY);
            gpsDevice = savedInstanceState.getBoolean(GPS_KEY);
            numSensors = savedInstanceState.getInt(NUMSENSOR_KEY);
            sixDOF = savedInstanceState.getBoolean(SIXDOF_KEY);
            rotVect = savedInstanceState.getBoolean(ROTVECT_KEY);
            gameRotVect = savedInstanceState.getBoolean(GAMEROTVECT_KEY);
            geomagRotVect = savedInstanceState.getBoolean(GEOMAGROTVECT_KEY);
            grav = savedInstanceState.getBoolean(GRAVITY_KEY);
            linAccel = savedInstanceState.getBoolean(LINACCEL_KEY);
            accelUncal = savedInstanceState.getBoolean(ACCELUNCAL_KEY);
            gyroUncal = savedInstanceState.getBoolean(GYROUNCAL_KEY);
            magUncal = savedInstanceState.getBoolean(MAGUNCAL_KEY);
            stepCount = savedInstanceState.getBoolean(STEPCOUNT_KEY);
            stepDetect = savedInstanceState.getBoolean(STEPDETECT_KEY);
        }
    }

    /**
     * Mirrors each stored flag onto its checkbox and rebuilds numSensors from scratch, so the
     * count matches what the boxes show. For example, with only accelerometer and gyroscope stored
     * as true, the count ends at 2 before addSensorView adds any device-specific choices.
     */
    private void setupComponents() {

        // Set up the checkboxes for the sensors in the devices
        numSensors = 0;

        // setChecked only changes the display and does not fire the OnClickListeners (which are
        // installed later anyway), so the count is built here by hand through getBoolToInt.
        cbAccel.setChecked(accelDevice);
        numSensors = getBoolToInt(accelDevice, numSensors);
        cbTemp.setChecked(tempDevice);
        numSensors = getBoolToInt(tempDevice, numSensors);
        cbGyro.setChecked(gyroDevice);
        numSensors = getBoolToInt(gyroDevice, numSensors);
        cbLight.setChecked(lightDevice);
        numSensors = getBoolToInt(lightDevice, numSensors);
        cbMag.setChecked(magDevice);
        numSensors = getBoolToInt(magDevice, numSensors);
        cbPress.setChecked(pressDevice);
        numSensors = getBoolToInt(pressDevice, numSensors);
        cbProx.setChecked(proxDevice);
        numSensors = getBoolToInt(proxDevice, numSensors);
        cbHumid.setChecked(humidDevice);
        numSensors = getBoolToInt(humidDevice, numSensors);
        cbHeartrate.setChecked(heartrateDevice);
        numSensors = getBoolToInt(heartrateDevice, numSensors);
        cbGPS.setChecked(gpsDevice);
        numSensors = getBoolToInt(gpsDevice, numSensors);

        // Set up the checkboxes for the sensors in the Composite Sensors
        cbSixDOF.setChecked(sixDOF);
        numSensors = getBoolToInt(sixDOF, numSensors);
        cbRotVect.setChecked(rotVect);
        numSensors = getBoolToInt(rotVect, numSensors);
        cbGameRotVect.setChecked(gameRotVect);
        numSensors = getBoolToInt(gameRotVect, numSensors);
        cbGeomagRotVect.setChecked(geomagRotVect);
        numSensors = getBoolToInt(geomagRotVect, numSensors);
        cbGrav.setChecked(grav);
        numSensors = getBoolToInt(grav, numSensors);
        cbLinAccel.setChecked(linAccel);
        numSensors = getBoolToInt(linAccel, numSensors);
        cbAccelUncal.setChecked(accelUncal);
        numSensors = getBoolToInt(accelUncal, numSensors);
        cbGyroUncal.setChecked(gyroUncal);
        numSensors = getBoolToInt(gyroUncal, numSensors);
        cbMagUncal.setChecked(magUncal);
        numSensors = getBoolToInt(magUncal, numSensors);
        cbStepCount.setChecked(stepCount);
        numSensors = getBoolToInt(stepCount, numSensors);
        cbStepDetect.setChecked(stepDetect);
        numSensors = getBoolToInt(stepDetect, numSensors);
    }

    /**
     * Greys out rows for sensors the device lacks, then adds rows for extra device-specific
     * sensors. A greyed-out checkbox cannot be clicked, so its choice and count stay at whatever
     * setupComponents set.
     */
    private void setupSensors() {
        /*
         * Examine and setup the states of the different device sensors
         */
        scanDevice scSensors = new scanDevice(mActivity.getApplicationContext());
        Sensor[] activeSensors = scSensors.getActiveSensors();

        for (int i = 0; i < activeSensors.length; i++) {
            if (activeSensors[i] == null) {
                switch (i) {
                    case 0:
                        tvAccel.setEnabled(false);
                        cbAccel.setEnabled(false);
                        ivAccel.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.accelerometer_disabled));
                        break;
                    case 1:
                        tvTemp.setEnabled(false);
                        cbTemp.setEnabled(false);
                        ivTemp.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.thermometer_disabled));
                        break;
                    case 2:
                        tvGyro.setEnabled(false);
                        cbGyro.setEnabled(false);
                        ivGyro.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.gyroscope_disabled));
                        break;
                    case 3:
                        tvLight.setEnabled(false);
                        cbLight.setEnabled(false);
                        ivLight.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.light_disabled));
                        break;
                    case 4:
                        tvMag.setEnabled(false);
                        cbMag.setEnabled(false);
                        ivMag.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.magnetometer_disabled));
                        break;
                    case 5:
                        tvPress.setEnabled(false);
                        cbPress.setEnabled(false);
                        ivPress.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.pressure_disabled));
                        break;
                    case 6:
                        tvProx.setEnabled(false);
                        cbProx.setEnabled(false);
                        ivProx.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.proximity_disabled));
                        break;
                    case 7:
                        tvHumid.setEnabled(false);
                        cbHumid.setEnabled(false);
                        ivHumid.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.humidity_disabled));
                        break;
                    case 8:
                        tvHeartrate.setEnabled(false);
                        cbHeartrate.setEnabled(false);
                        ivHeartrate.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.heartrate_disabled));
                        break;
                }   // end class switch
            }   // end conditional
        }   // end loop

        /**
         * Examine and set up the states of the Composite sensors
         */
        scanComposite scComposite = new scanComposite(mActivity.getApplicationContext());
        Sensor[] compositeSensors = scComposite.getCompositeSensors();

        for (int i = 0; i < compositeSensors.length; i ++) {
            if (compositeSensors[i] == null) {
                switch (i) {
                    case 0:
                        tvSixDOF.setEnabled(false);
                        cbSixDOF.setEnabled(false);
                        ivSixDOF.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.sixdof_disabled));
                        break;
                    case 1:
                        tvRotVect.setEnabled(false);
                        cbRotVect.setEnabled(false);
                        ivRotVect.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.rotvect_disabled));
                        break;
                    case 2:
                        tvGameRotVect.setEnabled(false);
                        cbGameRotVect.setEnabled(false);
                        ivGameRotVect.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.game_rotvect_disabled));
                        break;
                    case 3:
                        tvGeomagRotVect.setEnabled(false);
                        cbGeomagRotVect.setEnabled(false);
                        ivGeomagRotVect.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.geomag_rotvect_disabled));
                        break;
                    case 4:
                        tvGrav.setEnabled(false);
                        cbGrav.setEnabled(false);
                        ivGrav.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.gravity_disabled));
                        break;
                    case 5:
                        tvLinAccel.setEnabled(false);
                        cbLinAccel.setEnabled(false);
                        ivLinAccel.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.lin_accel_disabled));
                        break;
                    case 6:
                        tvAccelUncal.setEnabled(false);
                        cbAccelUncal.setEnabled(false);
                        ivAccelUncal.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.accel_uncal_disabled));
                        break;
                    case 7:
                        tvGyroUncal.setEnabled(false);
                        cbGyroUncal.setEnabled(false);
                        ivGyroUncal.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.gyroscope_uncal_disabled));
                        break;
                    case 8:
                        tvMagUncal.setEnabled(false);
                        cbMagUncal.setEnabled(false);
                        ivMagUncal.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.magnetometer_uncal_disabled));
                        break;
                    case 9:
                        tvStepCount.setEnabled(false);
                        cbStepCount.setEnabled(false);
                        ivStepCount.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.step_count_disabled));
                        break;
                    case 10:
                        tvStepDetect.setEnabled(false);
                        cbStepDetect.setEnabled(false);
                        ivStepDetect.setImageDrawable (ContextCompat.getDrawable(mActivity, R.drawable.step_detect_disabled));
                        break;
                }   // end class switch
            }   // end conditional
        }   // end for loop

        // Check if there's any device specific sensors on the device

        scanDevicePrivateBase spsSensors = new scanDevicePrivateBase(mActivity.getApplicationContext());
        ArrayList <Sensor> sensorList = spsSensors.getActiveSensors();

        if(!sensorList.isEmpty()) {
            for (Sensor sensor : sensorList ) {
                Log.i(TAG, sensor.getName());
                Log.i(TAG, "  Type: " + sensor.getType());
                // Sensor.getStringType exists only from API level 20 (KITKAT_WATCH), so older
                // devices skip that log line.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
                    Log.i(TAG, "  " + sensor.getStringType());
                Log.i(TAG, "  Vendor: " + sensor.getVendor());
            }

            // Rows are added before the section is shown, so it never appears empty.
            addSensorView(sensorList);
            // Make the Device Sensor LinearLayout visible
            mDeviceSensorsLL.setVisibility(View.VISIBLE);
        }   // end conditional
    }   // end setupSensors()

    /**
     * addSensorView
     * <p>
     *     Method that adds a table with the extra device specific sensors found on the device.
     * </p>
     * @param sensorList ArrayList object that contains all the extra device sensors.
     */
    private void addSensorView(ArrayList <Sensor> sensorList) {

        // Builds one row per sensor in list order and fills deviceSensors with the matching stored
        // choices. Row i, the array slot i and the preference key ending in i all refer to the
        // same sensor, which holds only while the list comes back in the same order each time.
        int numPrivateSensors = sensorList.size();

        // Each row starts from its stored choice and counts in numSensors, as the standard sensors
        // do in setupComponents.
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reallocated on every call, so the array length always matches the current list and no
        // stale slots remain from an earlier view.
        deviceSensors = new boolean[numPrivateSensors];

        for (int i=0; i<numPrivateSensors; i++) {

            // The content view is passed only to supply layout parameters. attachToRoot is false,
            // so the row is attached solely by the addView call below.
            ViewGroup vg = mActivity.findViewById(android.R.id.content);
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View view = inflater.inflate(R.layout.sensor_list, vg, false);
            LinearLayout ll = view.findViewById(R.id.sensor_LL);
            mSettingsSensorsTab.addView(ll);

            TextView sensorName = ll.findViewById(R.id.tvSensor);
            sensorName.setText(sensorList.get(i).getName());
            sensorName.setTextColor(ContextCompat.getColor(mActivity, R.color.black));

            CheckBox sensorCB = ll.findViewById(R.id.cbSensor);
            // A missing key reads as false. The stored choice ticks the box and, through
            // getBoolToInt, raises numSensors by one when true.
            deviceSensors[i] = settings.getBoolean(DEVICESENSOR_KEY + " " + i, false);
            sensorCB.setChecked(deviceSensors[i]);
            numSensors = getBoolToInt(deviceSensors[i], numSensors);

            // Copied into an effectively final local so that each lambda keeps its own row index.
            int index = i;
            // The click has already toggled the box, so isChecked is the new state. The count
            // moves by one and the array slot is updated to match, which saveSettings then
            // persists.
            sensorCB.setOnClickListener(v -> {
                if (sensorCB.isChecked())
                    numSensors ++;
                else
                    numSensors --;

                deviceSensors[index] = sensorCB.isChecked();
            });
        }
    }

    /**
     * Installs one click listener per standard and composite box. Each reads isChecked after the
     * click has toggled it, stores it in the matching flag, and moves numSensors by one. For
     * example, a count of 2 becomes 3 when Gyro is ticked and returns to 2 when it is unticked.
     * The heart rate, GPS and step boxes first ask for a runtime permission.
     */
    private void setupListeners() {

        /**
         * Select and setup the sensors for the devices and the Composite Sensors
         */
        cbAccel.setOnClickListener(view -> {
            accelDevice = cbAccel.isChecked();
            if (accelDevice)
                numSensors++;
            else
                numSensors--;
        });
        cbTemp.setOnClickListener(view -> {
            tempDevice = cbTemp.isChecked();
            if (tempDevice)
                numSensors++;
            else
                numSensors--;
        });
        cbGyro.setOnClickListener(view -> {
            gyroDevice = cbGyro.isChecked();
            if (gyroDevice)
                numSensors++;
            else
                numSensors--;
        });
        cbLight.setOnClickListener(view -> {
            lightDevice = cbLight.isChecked();
            if (lightDevice)
                numSensors++;
            else
                numSensors--;
        });
        cbMag.setOnClickListener(view -> {
            magDevice = cbMag.isChecked();
            if (magDevice)
                numSensors++;
            else
                numSensors--;
        });
        cbPress.setOnClickListener(view -> {
            pressDevice = cbPress.isChecked();
            if (pressDevice)
                numSensors++;
            else
                numSensors--;
        });
        cbProx.setOnClickListener(view -> {
            proxDevice = cbProx.isChecked();
            if (proxDevice)
                numSensors++;
            else
                numSensors--;
        });
        cbHumid.setOnClickListener(view -> {
            humidDevice = cbHumid.isChecked();
            if (humidDevice)
                numSensors++;
            else
                numSensors--;
        });
        cbHeartrate.setOnClickListener(view -> {
            // Records which body-sensor box started the request before asking, because
            // onRequestPermissionsResult has only this field to tell which box to tick when the
            // answer arrives.
            bodySensorCB = 1;
            // Check the body sensors permission
            if (verifyBodySensorPermissions(getActivity())) {
                heartrateDevice = cbHeartrate.isChecked();
                if (heartrateDevice)
                    numSensors++;
                else
                    numSensors--;
            }
            else {
                Log.v(TAG, "Permission Body Sensors  Denied.");
                // Clearing the box undoes the tick the click made. heartrateDevice is checked
                // before being reset, so the count drops only if the box had been counted.
                cbHeartrate.setChecked(false);
                // A box that was counted as chosen leaves the count as it is cleared.
                if (heartrateDevice)
                    numSensors--;
                heartrateDevice = false;
            }
        });
        // Same pattern as heart rate, but with location permission. REQUEST_LOCATION alone tells
        // the result callback that this box asked, so no selector field is needed.
        cbGPS.setOnClickListener(view -> {
            // Check the location permission
            if (verifyLocationPermissions(getActivity())) {
                gpsDevice = cbGPS.isChecked();
                if (gpsDevice)
                    numSensors++;
                else
                    numSensors--;
            }
            else {
                cbGPS.setChecked(false);
                if (gpsDevice)
                    numSensors--;
                gpsDevice = false;
            }
        });
        cbSixDOF.setOnClickListener(view -> {
            sixDOF = cbSixDOF.isChecked();
            if (sixDOF)
                numSensors++;
            else
                numSensors--;
        });
        cbRotVect.setOnClickListener(view -> {
            rotVect = cbRotVect.isChecked();
            if (rotVect)
                numSensors++;
            else
                numSensors--;
        });
        cbGameRotVect.setOnClickListener(view -> {
            gameRotVect = cbGameRotVect.isChecked();
            if (gameRotVect)
                numSensors++;
            else
                numSensors--;
        });
        cbGeomagRotVect.setOnClickListener(view -> {
            geomagRotVect = cbGeomagRotVect.isChecked();
            if (geomagRotVect)
                numSensors++;
            else
                numSensors--;
        });
        cbGrav.setOnClickListener(view -> {
            grav = cbGrav.isChecked();
            if (grav)
                numSensors++;
            else
                numSensors--;
        });
        cbLinAccel.setOnClickListener(view -> {
            linAccel = cbLinAccel.isChecked();
            if (linAccel)
                numSensors++;
            else
                numSensors--;
        });
        cbAccelUncal.setOnClickListener(view -> {
            accelUncal = cbAccelUncal.isChecked();
            if (accelUncal)
                numSensors++;
            else
                numSensors--;
        });
        cbGyroUncal.setOnClickListener(view -> {
            gyroUncal = cbGyroUncal.isChecked();
            if (gyroUncal)
                numSensors++;
            else
                numSensors--;
        });
        cbMagUncal.setOnClickListener(view -> {
            magUncal = cbMagUncal.isChecked();
            if (magUncal)
                numSensors++;
            else
                numSensors--;
        });


        /*
         * Body Sensors
         */

        cbStepCount.setOnClickListener(view -> {
            // Marks the step counter as the box waiting on the body-sensors permission.
            bodySensorCB = 2;
            // Check the body sensors permission
            if (verifyBodySensorPermissions(getActivity())) {
                stepCount = cbStepCount.isChecked();
                if (stepCount)
                    numSensors++;
                else
                    numSensors--;
            }
            else {
                Log.v(TAG, "Permission Body Sensors Denied.");
                cbStepCount.setChecked(false);
                stepCount = false;
            }
        });
        cbStepDetect.setOnClickListener(view -> {
            // Marks the step detector as the box waiting on the body-sensors permission.
            bodySensorCB = 3;
            // Check the body sensors permission
            if (verifyBodySensorPermissions(getActivity())) {
                stepDetect = cbStepDetect.isChecked();
                if (stepDetect)
                    numSensors++;
                else
                    numSensors--;
            }
            else {
                Log.v(TAG, "Permission Body Sensors Denied.");
                cbStepDetect.setChecked(false);
                stepDetect = false;
            }
        });
    }

    /**
     * verifyBodySensorPermissions
     * <p>
     *     Method that completes checking permission Activity for Body Sensors
     * </p>
     * @param activity reference to the Activity
     * @return (boolean) true if permission has been granted or false if denied.
     */
    private boolean verifyBodySensorPermissions(Activity activity) {
        // Returns true at once when access is already granted or runtime permissions do not apply.
        // Otherwise it starts a request and returns false, and the user's answer arrives later in
        // onRequestPermissionsResult rather than as this method's result.
        boolean permission_Status = true;

        // Runtime permission prompts exist from API level 23 (M). Below that, permissions are
        // granted at install time, so the else branch reports true.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // Check if Body Sensors permissions has been granted
            String[] PERMISSIONS_BODY = {Manifest.permission.BODY_SENSORS};

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.BODY_SENSORS) != PackageManager.PERMISSION_GRANTED) {
                // Permission to body sensors has not been granted

                // Provide additional rationale to the user. This could happen if the user has previously
                // denied the permission
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BODY_SENSORS)) {
                    // After the user sees the explanation, try again to request the permission
                    Log.v(TAG, "Requesting permission");

                    // When the system says a rationale should be shown, typically after an earlier
                    // denial, the request is made only after the user presses OK. The dialog
                    // cannot be cancelled, so OK is the only way out.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.permissions_title)
                            .setMessage(R.string.body_sensors_rationale)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                    // The fragment's own requestPermissions is used, so the answer
                                    // is delivered to this fragment's onRequestPermissionsResult
                                    // rather than only to the activity.
                                    requestPermissions(PERMISSIONS_BODY, REQUEST_BODY_SENSORS);
                            })
                            .show();
                    // Returns false even though the dialog is still open, so the caller clears the
                    // box until the result arrives.
                    permission_Status = false;
                } else {
                    // Permission has no been granted
                    Log.v(TAG, "Requesting permission");
                    // No rationale is needed, so the request goes straight to the system prompt,
                    // and false is reported while it is pending.
                    requestPermissions(PERMISSIONS_BODY, REQUEST_BODY_SENSORS);
                    permission_Status = false;
                }
            }
            else {
                // Permission has been granted.
                Log.v(TAG, "Permission has already been granted.");
            }
        }
        else {
            Log.v(TAG, "Permission has been already granted.");
            permission_Status = true;
        }

        return permission_Status;
    }

    /**
     * verifyLocationPermissions
     * <p>
     *     Method that verifies location permissions.
     * </p>
     * @param activity reference to the Activity
     * @return (boolean) true if permission has been granted or false if denied.
     */
    private boolean verifyLocationPermissions(Activity activity) {
        // Same flow as verifyBodySensorPermissions, but it requires both fine and coarse location.
        // If either is missing, both are requested together under REQUEST_LOCATION.
        boolean permission_Status = true;

        // Request permission to Location only if Android is Marshmallow or above
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // Check if Location permissions has been granted
            String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

            int permissionGPS = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            int permissionWiFi = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permissionGPS != PackageManager.PERMISSION_GRANTED || permissionWiFi != PackageManager.PERMISSION_GRANTED) {
                // Permission to Location has not been granted

                // Provide additional rationale to the user. This could happen if the user has previously
                // denied the permission

                if(ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {

                    // After the user sees the explanation, try again to request the permission
                    Log.v(TAG, "Requesting permission");

                    // The rationale is shown if the system asks for it on either of the two
                    // location permissions.
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.permissions_title)
                            .setMessage(R.string.location_rationale)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                                // Permission has no been granted
                                requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
                            })
                            .show();
                    permission_Status = false;
                } else {
                    // Permission has no been granted
                    Log.v(TAG, "Requesting permission");
                    requestPermissions(PERMISSIONS_LOCATION, REQUEST_LOCATION);
                    permission_Status = false;
                }
            }
            else {
                // Permission has been granted.
                Log.v(TAG, "Permission has already been granted.");
            }
        }
        else {
            Log.v(TAG, "Permission has been already granted.");
            permission_Status = true;
        }

        return permission_Status;
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, @Nonnull String[] permissions, @Nonnull int[] grantResults) {

        // The body-sensors answer applies to whichever box bodySensorCB last recorded.
        if (requestCode == REQUEST_BODY_SENSORS) {
            // An empty grantResults array means the request was cancelled, and it takes the same
            // path as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission request for body sensors was granted
                Log.v(TAG, "Permission Body Sensors granted.");

                // For example, tapping Step Counter without access sets bodySensorCB to 2 and
                // clears the box. If access is then granted, this branch ticks cbStepCount, sets
                // stepCount to true and raises the count by one.
                if (bodySensorCB == 1) {
                    cbHeartrate.setChecked(true);
                    heartrateDevice = true;
                    numSensors ++;
                }
                else if (bodySensorCB == 2) {
                    cbStepCount.setChecked(true);
                    stepCount = true;
                    numSensors ++;
                }
                else if (bodySensorCB == 3) {
                    cbStepDetect.setChecked(true);
                    stepDetect = true;
                    numSensors ++;
                }
            }
            else {
                // Permission request was denied.
                Log.v(TAG, "Permission Body Sensors  Denied.");

                if (bodySensorCB == 1) {
                    cbHeartrate.setChecked(false);
                    heartrateDevice = false;
                }
                else if (bodySensorCB == 2) {
                    cbStepCount.setChecked(false);
                    stepCount = false;
                }
                else if (bodySensorCB == 3) {
                    cbStepDetect.setChecked(false);
                    stepDetect = false;
                }
            }
        }

        // Only grantResults[0] is read, which is fine location because it comes first in the
        // requested array. A grant ticks the GPS box and counts it.
        if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission request for Location was granted
                cbGPS.setChecked(true);
                gpsDevice = true;
                numSensors ++;
            }
            else
                cbGPS.setChecked(false);    // Permission request was denied.
        }

        // If the request is cancelled, the result arrays are empty.
    }

    /**
     * Only calls super. All setup happens in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * getBoolToInt
     * <p>
     *     Method that adds 1 to the number of sensors when the given state is true.
     * </p>
     * @param dev reference to the boolean
     * @param nSensor number of sensors added
     * @return (int) nSensor, plus 1 if dev is true
     */
    private int getBoolToInt (boolean dev, int nSensor){
        // For example, getBoolToInt(true, 3) returns 4 and getBoolToInt(false, 3) returns 3.
        // Callers assign the result back to numSensors, so the count grows by one per selected
        // flag.
        if (dev)
            nSensor ++;

        return nSensor;
    }
}   // end settingsSensorTab
