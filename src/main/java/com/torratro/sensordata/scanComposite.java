package com.torratro.sensordata;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

class scanComposite {
    /**
     * The array size must match the eleven index slots filled in getCompositeSensors.
     */
    private final int numSensors = 11;
    /**
     * The same array instance is returned on every call and refilled each time, so callers share
     * it.
     */
    private final Sensor[] deviceSensors = new Sensor[numSensors];
    private final Context mContext;

    /**
     * This class is used to obtain a quick list of which composites are available.
     * @param mContext The surrounding application context, used to read which sensors are available.
     */
    scanComposite(Context mContext) {
        this.mContext = mContext;
    }

    /**
     *
     * @return A Sensor array containing the default sensor of each type, or null if unavailable:
     * 0: POSE_6DOF
     * 1: ROTATION_VECTOR
     * 2: GAME_ROTATION_VECTOR
     * 3: GEOMAGNETIC_ROTATION_VECTOR
     * 4: GRAVITY
     * 5: LINEAR_ACCELERATION
     * 6: ACCELEROMETER_UNCALIBRATED
     * 7: GYROSCOPE_UNCALIBRATED
     * 8: MAGNETIC_FIELD_UNCALIBRATED
     * 9: STEP_COUNTER
     * 10: STEP_DETECTOR
     */
    Sensor[] getCompositeSensors() {

        //Use the SensorManager to determine which sensors are available on this particular device.
        SensorManager mSensorManager;
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            //The following lines check for the availability of that sensor type. By default, if the sensor is unavailable
            //on the host device, it is given a default value of null.

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) deviceSensors[0] = mSensorManager.getDefaultSensor(Sensor.TYPE_POSE_6DOF);
            else deviceSensors[0] = null;

            deviceSensors[1] = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) deviceSensors[2] = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            else deviceSensors[2] = null;

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) deviceSensors[3] = mSensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
            else deviceSensors[3] = null;

            deviceSensors[4] = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

            deviceSensors[5] = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) deviceSensors[6] = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED);
            else deviceSensors[6] = null;


            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) deviceSensors[7] = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
            else deviceSensors[7] = null;


            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) deviceSensors[8] = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
            else deviceSensors[8] = null;

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) deviceSensors[9] = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            else deviceSensors[9] = null;

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) deviceSensors[10] = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            else deviceSensors[10] = null;

        }
        else {
            // Without a SensorManager every slot is cleared, so a rescan never returns sensors
            // found earlier.
            for (int i = 0; i < numSensors; i++)
                deviceSensors[i] = null;
        }

        return deviceSensors;
    }
}
