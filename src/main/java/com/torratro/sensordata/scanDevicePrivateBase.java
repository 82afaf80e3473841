package com.torratro.sensordata;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists vendor-specific sensors, whose type numbers are at or above the private base.
 */
class scanDevicePrivateBase {
    /**
     * The list is never cleared, so calling getActiveSensors twice on the same instance adds every
     * sensor a second time.
     */
    private final ArrayList<Sensor> deviceSensors = new ArrayList<>();
    private final Context mContext;

    /**
     * This class is used to obtain a list of the device-specific sensors
     * @param mContext The surrounding application context, used to read which sensors are available
     */
    scanDevicePrivateBase(Context mContext) {
        this.mContext = mContext;
    }


    /**
     *
     * @return A list of all sensors on the device whose type is at or above
     * the Android private base (0x10000)
     */
    ArrayList<Sensor> getActiveSensors() {

        // Before API level N the method returns an empty list.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //Use the SensorManager to determine which sensors are available on this particular device.
            SensorManager mSensorManager;
            mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null) {
                List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);

                for (Sensor sens : sensors) {
                    // Type values from 0x10000 up are reserved for device makers' private sensor
                    // types.
                    if (sens.getType() >= 0x10000)
                        deviceSensors.add(sens);
                }

            }
        }


        return deviceSensors;
    }
}
