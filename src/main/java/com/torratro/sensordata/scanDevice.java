package com.torratro.sensordata;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Scans for the nine core sensor types and returns them at fixed indices.
 */
class scanDevice {
    private final int numSensors = 9;
    /**
     * One shared array is returned; when SensorManager is missing it is returned unchanged,
     * holding nulls on a first call or stale entries from earlier calls.
     */
    private final Sensor[] deviceSensors = new Sensor[numSensors];
    private final Context mContext;

    /**
     * This class is used to obtain a quick list of which core sensors are available
     * @param mContext The surrounding application context, used to read which sensors are available
     */
    scanDevice(Context mContext) {
        this.mContext = mContext;
    }

    /**
     *
     * @return A Sensor array containing the default sensor of each type, or null if unavailable:
     * 0: Accelerometer
     * 1: Ambient Temperature
     * 2: Gyroscope
     * 3: Light
     * 4: Magnetic Field
     * 5: Pressure
     * 6: Proximity
     * 7: Relative Humidity
     * 8: Heart Rate
     */
    Sensor[] getActiveSensors() {

        //Use the SensorManager to determine which sensors are available on this particular device.
        SensorManager mSensorManager;
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            // Index positions are part of the contract with callers; reordering these lines
            // changes what each index means.
            deviceSensors[0] = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            deviceSensors[1] = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
            deviceSensors[2] = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            deviceSensors[3] = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            deviceSensors[4] = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            deviceSensors[5] = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            deviceSensors[6] = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            deviceSensors[7] = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
            deviceSensors[8] = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
        }

        return deviceSensors;
    }
}
