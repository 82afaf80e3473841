/*
 * Builds a screen listing the device's sensors: a bold device name and Android release at the top,
 * then one row per hardware and composite sensor, each placed in an available or an unavailable
 * list. onCreateView inflates the layout, stores the four target LinearLayouts and the icon
 * padding, then calls scanAndroidDevice. scanAndroidDevice walks two fixed-order Sensor arrays
 * and, for each slot, calls deviceFound or deviceNotFound. Both row builders read the shared
 * mActivity and padding fields and attach a button that opens showSensorDialog with the sensor's
 * name, HTML description and icon. The action bar menu either opens the host's drawer or shows a
 * fixed about dialog through the host activity.
 */
package com.torratro.sensordata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.torratro.R;

/**
 * Fragment that displays information about the available sensors on the device.
 */
public class myDeviceFragment extends Fragment {
    // Variables for obtaining layout for sensor info
    private LinearLayout sensorLayout;
    /**
     * Rows for composite sensors that exist on the device; scanAndroidDevice adds to it through
     * deviceFound.
     */
    private LinearLayout compSensorsLayout;
    /**
     * Rows for hardware sensors absent from the device, filled by deviceNotFound.
     */
    private LinearLayout sensorsUnavailableLayout;
    /**
     * Rows for composite sensors absent from the device, also filled by deviceNotFound.
     */
    private LinearLayout compSensorsUnavailableLayout;

    // Activity
    protected Activity mActivity;

    //Default padding
    private int padding;

    // Sensor names
    private static final String ACCEL_KEY = "Accelerometer";
    /**
     * Display names used as row text and as dialog title; each is tied to one fixed index of the
     * hardware sensor array in scanAndroidDevice.
     */
    private static final String TEMP_KEY = "Ambient Temperature";
    private static final String GYRO_KEY = "Gyroscope";
    private static final String LIGHT_KEY = "Ambient Light";
    private static final String MAG_KEY = "Magnetic Field";
    private static final String PRESS_KEY = "Atmospheric Pressure";
    private static final String PROX_KEY = "Proximity";
    private static final String HUMID_KEY = "Relative Humidity";
    private static final String HEARTRATE_KEY = "Heartrate";

    /**
     * Names for the composite sensor rows, matched in order to indexes 0 through 10 of the
     * composite array.
     */
    private static final String SIXDOF_KEY = "Six DOF";
    private static final String ROTVECT_KEY = "Rotation Vector";
    private static final String GAMEROTVECT_KEY = "Game Rotation Vector";
    private static final String GEOMAGROTVECT_KEY = "Geomagnetic Rotation Vector";
    private static final String GRAVITY_KEY = "Gravity";
    private static final String LINACCEL_KEY = "Linear Acceleration";
    private static final String ACCELUNCAL_KEY = "Accelerometer Uncalibrated";
    private static final String GYROUNCAL_KEY = "Gyroscope Uncalibrated";
    private static final String MAGUNCAL_KEY = "Magnetometer Uncalibrated";
    private static final String STEPCOUNT_KEY = "Step Counter";
    private static final String STEPDETECT_KEY = "Step Detector";

    //Override onAttach and onDetach to store Activity
    @Override
    public void onAttach(Context context) {
        // This is called when the Fragment is first attached to the Activity.
        super.onAttach(context);
        // Kept in a field because the row builders and the dialog need an Activity for inflation
        // and findViewById; it is only valid between onAttach and onDetach.
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no activity reference once detached; any method that uses
        // mActivity after this would throw a NullPointerException.
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.my_device, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected would not be called for this
        // fragment.
        setHasOptionsMenu(true);

        // Setup layouts for displaying device's sensors
        sensorLayout = rootView.findViewById(R.id.devices);
        // All four target layouts must be found before scanAndroidDevice runs, since deviceFound
        // and deviceNotFound add rows to them directly.
        compSensorsLayout = rootView.findViewById(R.id.compsensors_available);
        sensorsUnavailableLayout = rootView.findViewById(R.id.devices_unavailable);
        compSensorsUnavailableLayout = rootView.findViewById(R.id.compsensors_unavailable);

        // Obtain current device
        TextView deviceName = rootView.findViewById(R.id.myDeviceName);
        // getDeviceName returns a spanned builder, so the bold run survives in the TextView. The
        // padding read just after must also be set before the scan, because every row uses it for
        // its icon spacing.
        deviceName.setText(getDeviceName());

        // Set default padding for compound drawables
        padding = getResources().getDimensionPixelSize(R.dimen.default_padding);

        // Scan device for sensors
        scanAndroidDevice();

        return rootView;
    }

    /**
     * Builds a two-line label: the capitalized manufacturer and model in bold, then "Android" and
     * the release string in normal weight.
     */
    private static SpannableStringBuilder getDeviceName(){
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        String device;
        SpannableStringBuilder description;
        int boldRange;
        // Skips the manufacturer when the model already starts with it, so it is not repeated. For
        // manufacturer "abc" and model "abc one" the first line is "Abc One" and the bold run
        // covers 7 characters. The check ignores case, so a model "ABC one" takes this branch too.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            device = capitalize(model) + "\nAndroid " + Build.VERSION.RELEASE;
            boldRange = model.length();
        } else {
            // Here only the manufacturer is capitalized and the model is kept as reported. For
            // manufacturer "abc" and model "Z1" the first line is "Abc Z1", and the bold length is
            // 2 + 3 + 1 = 6, the 1 covering the space.
            device = capitalize(manufacturer)
                    + " " + model + "\nAndroid " + Build.VERSION.RELEASE;
            boldRange = model.length() + manufacturer.length() + 1;
        }

        // Device name in bold, Android version below it
        description = new SpannableStringBuilder(device);
        // Bolding stops at boldRange, which equals the first line's length because capitalize
        // keeps the string's length; the newline and the release line stay unstyled.
        description.setSpan(new StyleSpan(Typeface.BOLD), 0, boldRange, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return description;
    }

    /**
     * Uppercases the first letter of each whitespace-separated word and leaves every other
     * character unchanged; null or empty input is returned as is.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // capitalizeNext stays true across non-letters, so the first letter after whitespace
            // is raised even when digits or symbols come first: "4g phone" becomes "4G Phone".
            // "x-ray" becomes "X-ray", since a hyphen does not reset the flag.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Fills the four lists from two fixed-order Sensor arrays. Each slot pairs an index with a
     * name, a unit and an icon. A non-null entry becomes an available row with its properties, and
     * a null one becomes an unavailable row with the disabled icon. mActivity must be set, which
     * holds when this is called from onCreateView.
     */
    private void scanAndroidDevice(){
        // Get descriptions for sensors
        String accelDesc;
        String tempDesc;
        String gyroDesc;
        String lightDesc;
        String magDesc;
        String pressureDesc;
        String proximityDesc;
        String humidityDesc;
        String heartrateDesc;

        // Create object of scanDevice class to check availability of sensors
        scanDevice selectedDevice = new scanDevice(mActivity.getApplicationContext());

        // Get active sensors.
        Sensor[] sensorList = selectedDevice.getActiveSensors();

        // Get sensor definitions
        accelDesc = getString(R.string.accelerometer_desc);

        // Index 0 is read as the accelerometer. The indexes here must match the order in which
        // getActiveSensors fills its array, and that array needs at least nine entries.
        if(sensorList[0] != null){
            // Sensor exists on device
            deviceFound(sensorList[0], ACCEL_KEY, "m/s<sup>2</sup>", accelDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.accelerometer, null), sensorLayout);
        } else {
            deviceNotFound(ACCEL_KEY, accelDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.accelerometer_disabled, null), sensorsUnavailableLayout);
        }

        // Temperature
        tempDesc = getString(R.string.temperature_desc);

        // Units are HTML fragments because deviceFound passes them through Html.fromHtml; "&deg;C"
        // renders as a degree sign and "<sup>2</sup>" as a superscript.
        if(sensorList[1] != null){
            // Sensor exists on device
            deviceFound(sensorList[1], TEMP_KEY, "&deg;C", tempDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.thermometer, null), sensorLayout);
        }else{
            deviceNotFound(TEMP_KEY, tempDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.thermometer_disabled, null), sensorsUnavailableLayout);
        }

        //Gyroscope
        gyroDesc = getString(R.string.gyroscope_desc);

        if(sensorList[2] != null){
            // Sensor exists on device
            deviceFound(sensorList[2], GYRO_KEY, "rad/sec", gyroDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.gyroscope, null), sensorLayout);
        }else{
            deviceNotFound(GYRO_KEY, gyroDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.gyroscope_disabled, null), sensorsUnavailableLayout);
        }

        //Light
        lightDesc = getString(R.string.light_desc);

        if(sensorList[3] != null){
            // Sensor exists on device
            deviceFound(sensorList[3], LIGHT_KEY, "lux", lightDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.light, null), sensorLayout);
        }else{
            deviceNotFound(LIGHT_KEY, lightDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.light_disabled, null), sensorsUnavailableLayout);
        }

        //Magnetic Field
        magDesc = getString(R.string.mag_desc);

        if(sensorList[4] != null){
            // Sensor exists on device
            deviceFound(sensorList[4], MAG_KEY, "uT", magDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.magnetometer, null), sensorLayout);
        }else{
            deviceNotFound(MAG_KEY, magDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.magnetometer_disabled, null), sensorsUnavailableLayout);
        }

        //Pressure
        pressureDesc = getString(R.string.pressure_desc);

        if(sensorList[5] != null){
            // Sensor exists on device
            deviceFound(sensorList[5], PRESS_KEY, "hPa", pressureDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.pressure, null), sensorLayout);
        }else{
            deviceNotFound(PRESS_KEY, pressureDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.pressure_disabled, null), sensorsUnavailableLayout);
        }

        //Proximity
        proximityDesc = getString(R.string.proximity_desc);

        if(sensorList[6] != null){
            // Sensor exists on device
            deviceFound(sensorList[6], PROX_KEY, "cm", proximityDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.proximity, null), sensorLayout);
        }else{
            deviceNotFound(PROX_KEY, proximityDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.proximity_disabled, null), sensorsUnavailableLayout);
        }

        //Humidity
        humidityDesc = getString(R.string.humidity_desc);

        if(sensorList[7] != null){
            // Sensor exists on device
            deviceFound(sensorList[7], HUMID_KEY, "%", humidityDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.humidity, null), sensorLayout);
        }else{
            deviceNotFound(HUMID_KEY, humidityDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.humidity_disabled, null), sensorsUnavailableLayout);
        }

        //Heartrate
        heartrateDesc = getString(R.string.heartrate_desc);

        // Index 8 is the last hardware slot read from sensorList.
        if(sensorList[8] != null){
            // Sensor exists on device
            deviceFound(sensorList[8], HEARTRATE_KEY, "bpm", heartrateDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_favorite_border_black_24dp, null), sensorLayout);
        }else{
            deviceNotFound(HEARTRATE_KEY, heartrateDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.heartrate_disabled, null), sensorsUnavailableLayout);
        }


        // Composite Sensors
        // Create object of scanComposite class to check availability of sensors
        scanComposite selectedCompositeDevice = new scanComposite(mActivity.getApplicationContext());

        // Get composite sensors.
        Sensor[] compositeSensorList = selectedCompositeDevice.getCompositeSensors();

        String sixDOFDesc, rotVectDesc, gameRotVectDesc, geomagRotVectDesc;
        String gravityDesc, linAccelDesc, gyroUnCalDesc, accelUnCalDesc, magUnCalDesc;
        String stepCountDesc, stepDetectDesc;

        //Six Degrees of Freedom
        sixDOFDesc = getString(R.string.sixDOF_desc);

        // Composite slots run from index 0 to 10, so getCompositeSensors must return at least
        // eleven entries in this order; these rows go to the composite lists, not the hardware
        // ones.
        if(compositeSensorList[0] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[0], SIXDOF_KEY, "m & rad", sixDOFDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.sixdof, null), compSensorsLayout);
        }else{
            deviceNotFound(SIXDOF_KEY, sixDOFDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.sixdof_disabled, null), compSensorsUnavailableLayout);
        }

        //Rotation Vector
        rotVectDesc = getString(R.string.rotVect_desc);

        // A single space is passed as the unit for sensors that have none, so the range and
        // resolution lines show the number followed by a space.
        if(compositeSensorList[1] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[1], ROTVECT_KEY, " ", rotVectDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.rotvect, null), compSensorsLayout);
        }else{
            deviceNotFound(ROTVECT_KEY, rotVectDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.rotvect_disabled, null), compSensorsUnavailableLayout);
        }

        //Game Rotation Vector
        gameRotVectDesc = getString(R.string.gameRV_desc);

        if(compositeSensorList[2] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[2], GAMEROTVECT_KEY, " ", gameRotVectDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.game_rotvect, null), compSensorsLayout);
        }else{
            deviceNotFound(GAMEROTVECT_KEY, gameRotVectDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.game_rotvect_disabled, null), compSensorsUnavailableLayout);
        }

        //Geomagnetic Rotation Vector
        geomagRotVectDesc = getString(R.string.geomagRV_desc);

        if(compositeSensorList[3] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[3], GEOMAGROTVECT_KEY, " ", geomagRotVectDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.geomag_rotvect, null), compSensorsLayout);
        }else{
            deviceNotFound(GEOMAGROTVECT_KEY, geomagRotVectDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.geomag_rotvect_disabled, null), compSensorsUnavailableLayout);
        }

        //Gravity
        gravityDesc = getString(R.string.gravity_desc);

        if(compositeSensorList[4] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[4], GRAVITY_KEY, "m/s<sup>2</sup>", gravityDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.gravity, null), compSensorsLayout);
        }else{
            deviceNotFound(GRAVITY_KEY, gravityDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.gravity_disabled, null), compSensorsUnavailableLayout);
        }

        //Linear Acceleration
        linAccelDesc = getString(R.string.linacc_desc);

        if(compositeSensorList[5] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[5], LINACCEL_KEY, "m/s<sup>2</sup>", linAccelDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.lin_accel, null), compSensorsLayout);
        }else{
            deviceNotFound(LINACCEL_KEY, linAccelDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.lin_accel_disabled, null), compSensorsUnavailableLayout);
        }

        //Accelerometer Uncalibrated
        accelUnCalDesc = getString(R.string.accelUn_desc);

        if(compositeSensorList[6] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[6], ACCELUNCAL_KEY, "m/s<sup>2</sup>", accelUnCalDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.accel_uncal, null), compSensorsLayout);
        }else{
            deviceNotFound(ACCELUNCAL_KEY, accelUnCalDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.accel_uncal_disabled, null), compSensorsUnavailableLayout);
        }

        //Gyroscope Uncalibrated
        gyroUnCalDesc = getString(R.string.gyroUn_desc);

        if(compositeSensorList[7] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[7], GYROUNCAL_KEY, "rad/sec", gyroUnCalDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.gyroscope_uncal, null), compSensorsLayout);
        }else{
            deviceNotFound(GYROUNCAL_KEY, gyroUnCalDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.gyroscope_uncal_disabled, null), compSensorsUnavailableLayout);
        }

        //Magnetometer Uncalibrated
        magUnCalDesc = getString(R.string.magUn_desc);

        if(compositeSensorList[8] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[8], MAGUNCAL_KEY, "uT", magUnCalDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.magnetometer_uncal, null), compSensorsLayout);
        }else{
            deviceNotFound(MAGUNCAL_KEY, magUnCalDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.magnetometer_uncal_disabled, null), compSensorsUnavailableLayout);
        }

        //Step Count
        stepCountDesc = getString(R.string.stepCount_desc);

        if(compositeSensorList[9] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[9], STEPCOUNT_KEY, " ", stepCountDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.step_count, null), compSensorsLayout);
        }else{
            deviceNotFound(STEPCOUNT_KEY, stepCountDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.step_count_disabled, null), compSensorsUnavailableLayout);
        }

        //Step Detect
        stepDetectDesc = getString(R.string.stepDetect_desc);

        if(compositeSensorList[10] != null){
            // Sensor exists on device
            deviceFound(compositeSensorList[10], STEPDETECT_KEY, " ", stepDetectDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.step_detect, null), compSensorsLayout);
        }else{
            deviceNotFound(STEPDETECT_KEY, stepDetectDesc, ResourcesCompat.getDrawable(getResources(), R.drawable.step_detect_disabled, null), compSensorsUnavailableLayout);
        }
    }

    /**
     * Shows a modal dialog with the sensor name, its description rendered as HTML, and the icon;
     * both row types open it from their more-information button.
     */
    private void showSensorDialog(String title, String details, Drawable drawable) {
        // Construct dialog via xml
        ViewGroup viewGroup = mActivity.findViewById(android.R.id.content);
        // The content view is passed only so the inflated root gets layout parameters;
        // attachToRoot is false and the dialog takes the view instead.
        View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.sensor_dialog, viewGroup, false);

        // Setup title, message and image
        TextView dialogTitle = dialogView.findViewById(R.id.dialog_title);
        dialogTitle.setText(title);
        TextView dialogMessage = dialogView.findViewById(R.id.dialog_details);
        dialogMessage.setText(Html.fromHtml(details));
        // LinkMovementMethod makes any links in the HTML description clickable inside the dialog.
        dialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
        ImageView dialogImg = dialogView.findViewById(R.id.dialog_imageview);

        // Show drawable as background of the image view
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            // setBackground is only available from API level 16
            dialogImg.setBackground(drawable);
        }

        // Builds dialog
        Button okButton;
        AlertDialog.Builder builder= new AlertDialog.Builder(mActivity);
        builder.setView(dialogView);
        // The dialog is created before the button is wired so the listener can capture it; the
        // layout's own OK button takes the place of builder buttons.
        final AlertDialog dialog = builder.create();

        // Setup OK button
        okButton = dialogView.findViewById(R.id.buttonOk);

        // Set onClick listener to close dialog
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Show dialog
        dialog.show();
    }

    /**
     * Adds one row for an existing sensor to the given layout, with its name, a scaled icon, and
     * vendor, name, range, resolution and power lines. For the last parameter the caller passes
     * either sensorLayout or compSensorsLayout.
     */
    private void deviceFound(Sensor sensor, String name, String unit, String deviceInformation, Drawable icon, LinearLayout targetLayout){
        ViewGroup viewGroup = mActivity.findViewById(android.R.id.content);
        String properties;

        // Setup view for a found sensor
        View rowView = LayoutInflater.from(mActivity).inflate(R.layout.sensor_view, viewGroup, false);

        TextView sensorType = rowView.findViewById(R.id.sensor_type);
        TextView sensorParameters = rowView.findViewById(R.id.sensor_parameters);
        ImageButton sensorMoreInfo = rowView.findViewById(R.id.sensor_more_information);

        // The dialog receives the original unscaled icon, not the 24-pixel copy made below.
        sensorMoreInfo.setOnClickListener(v -> showSensorDialog(name, deviceInformation, icon));

        // Set sensor type
        sensorType.setText(name);
        sensorType.setCompoundDrawablePadding(padding);
        // The type is compared as a class-name string, so only an exact BitmapDrawable matches;
        // subclasses and other drawable types, such as vectors, get no compound drawable at all.
        if(icon != null) {
            // Class name of the drawable
            String iconClassName = icon.getClass().toString().replace("class android.graphics.drawable.", "");

            // Only bitmaps are resized
            if (iconClassName.equals("BitmapDrawable")){

                // Resize icon to 24 by 24 px
                int width = 24;
                // These are raw pixels, not density-independent units, so the drawn icon is
                // physically smaller on denser screens.
                int height = 24;
                Bitmap iconBitmap = ((BitmapDrawable) icon).getBitmap();

                // Resize
                iconBitmap = Bitmap.createScaledBitmap(iconBitmap, width, height, true);
                // The row shows this scaled copy while the dialog keeps the drawable that was
                // passed in.
                Drawable scaledIcon = new BitmapDrawable(getResources(), iconBitmap);

                // Set icon
                sensorType.setCompoundDrawablesWithIntrinsicBounds(scaledIcon,null,null,null);
            }
        }

        // Set sensor info
        properties =    "Name: " + sensor.getVendor() + " " + sensor.getName() + "<br/>" +
                        "Maximum Range: " + sensor.getMaximumRange() + unit + "<br/>" +
                        "Resolution: " + sensor.getResolution() + unit + "<br/>" +
                        "Power Consumption: " + sensor.getPower() + "mA" + "<br/>";
        // Units are appended with no space, so a range of 19.6 with "m/s<sup>2</sup>" renders as
        // "19.6m/s²" after HTML parsing, and power always gets "mA". The two-argument fromHtml is
        // used on API 24 and above, the one-argument form otherwise.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Available in api level 24
            sensorParameters.setText(Html.fromHtml(properties, Html.FROM_HTML_MODE_LEGACY));
        } else {
            sensorParameters.setText(Html.fromHtml(properties));
        }

        // Add to layout
        targetLayout.addView(rowView);
    }

    /**
     * Adds a row for a missing sensor with only the name and the disabled icon; there are no
     * property lines because there is no Sensor object. Icon sizing follows the same
     * BitmapDrawable-only rule as deviceFound.
     */
    private void deviceNotFound(String name, String deviceInformation, Drawable icon, LinearLayout targetLayout){
        // Setup view for a sensor that was not found
        ViewGroup viewGroup = mActivity.findViewById(android.R.id.content);
        View rowView = LayoutInflater.from(mActivity).inflate(R.layout.sensor_notfound_view, viewGroup, false);

        // Get text view for adding sensor type and the more information button
        TextView sensorType = rowView.findViewById(R.id.sensor_notfound_type);
        ImageButton sensorMoreInfo = rowView.findViewById(R.id.sensor_notfound_more_information);

        // When more information button pressed show dialog
        sensorMoreInfo.setOnClickListener(v -> showSensorDialog(name, deviceInformation, icon));

        // The padding only takes effect once a compound drawable is attached below.
        sensorType.setCompoundDrawablePadding(padding);
        if(icon != null){
            // Class name of the drawable
            String iconClassName = icon.getClass().toString().replace("class android.graphics.drawable.", "");

            // Only bitmaps are resized
            if (iconClassName.equals("BitmapDrawable")){

                // Resize icon to 24 by 24 px
                int width = 24;
                int height = 24;
                Bitmap iconBitmap = ((BitmapDrawable) icon).getBitmap();

                // Resize
                iconBitmap = Bitmap.createScaledBitmap(iconBitmap, width, height, true);
                Drawable scaledIcon = new BitmapDrawable(getResources(), iconBitmap);

                // Set icon
                sensorType.setCompoundDrawablesWithIntrinsicBounds(scaledIcon,null,null,null);
            }
        }

        // Set sensor type
        sensorType.setText(name);

        // Add to appropriate layout
        targetLayout.addView(rowView);
    }

    /**
     * Inflates the action-bar items; this runs because onCreateView enabled the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Identifies options menu
        inflater.inflate(R.menu.device_action_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Fixed text and icon for the about dialog, which is shown through the host's
        // showVariableDialog.
        String title = "Your Device";
        String message = "Here you can see sensors present on your device.\n\nAdditional information for each sensor can be obtained by selecting a sensor.";
        @DrawableRes int icon = R.drawable.ic_baseline_phone_android_white_24;

        switch (item.getItemId()) {
            // The home item opens the navigation drawer. Both handled cases cast mActivity to
            // SensorDataMain, so the fragment must be attached to that activity or the call fails.
            case android.R.id.home:
                ((SensorDataMain) mActivity).openDrawer();
                return true;
            case R.id.action_about:
                // Open dialog
                ((SensorDataMain) mActivity).showVariableDialog(title, message, icon);
                return true;
        }

        // Other items fall through to the base class, so the activity or other fragments can
        // handle them.
        return super.onOptionsItemSelected(item);
    }
}
