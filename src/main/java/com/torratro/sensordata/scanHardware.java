package com.torratro.sensordata;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.util.Log;

/**
 * Reports hardware availability as fixed indices: 0 is WiFi, 1 is battery, 2 is camera, 3 is
 * location.
 */
public class scanHardware {
    private static final String TAG = "scanHardware";

    int numSensors = 4;
    //0: WiFi, 1: Battery, 2: Camera, 3: Location
    private final boolean[] deviceHardware = new boolean[numSensors];
    private final Context mContext;

    public scanHardware(Context mContext) {
        this.mContext = mContext;
    }

    public boolean[] getActiveHardware() {
        // The values logged here are from before this scan, so they start out all false.
        for (int i = 0; i < deviceHardware.length; i++)
            Log.i(TAG, "Hardware " + String.valueOf(i) + ": " + String.valueOf(deviceHardware[i]));


        // Entries are only ever set to true, never reset, so a feature stays reported as present
        // once it has been found.
        PackageManager packageManager = mContext.getPackageManager();

        //Check to see if current device supports WiFi
        if(packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI))
            deviceHardware[0] = true;

        //Battery is always marked as available
        BatteryManager batteryManager = (BatteryManager) mContext.getSystemService(Context.BATTERY_SERVICE);
        deviceHardware[1] = true;

        //Check to see if current device has either front- or rear-facing camera
        if(packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            deviceHardware[2] = true;

        //For now, all devices have location service set
        deviceHardware[3] = true;

        return deviceHardware;
    }
}
