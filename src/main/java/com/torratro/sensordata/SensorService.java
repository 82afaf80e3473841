package com.torratro.sensordata;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.torratro.R;

import java.util.ArrayList;

public class SensorService extends Service implements SensorEventListener {

    //Used to debug
    private static final String TAG = "SensorService";

    //Constants for data transfer
    private static final String DEVICE_TYPE = "Device";
    private static final String ANDROID_TYPE = "Android";
    private static final String GPS_TYPE = "GPS";
    private static final String ACCEL_KEY = "Accelerometer";
    private static final String TEMP_KEY = "Ambient Temperature";
    private static final String GYRO_KEY = "Gyroscope";
    private static final String LIGHT_KEY = "Ambient Light";
    private static final String MAG_KEY = "Magnetic Field";
    private static final String PRESS_KEY = "Atmospheric Pressure";
    private static final String PROX_KEY = "Proximity";
    private static final String HUMID_KEY = "Relative Humidity";
    private static final String HEARTRATE_KEY = "Heartrate";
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
    private static final String SUBJID_KEY = "Subject ID";
    private static final String TRIALNUM_KEY = "Trial Num";
    private static final String SAMPLING_KEY = "samplingFreq";
    private static final String GPS_KEY = "GPS";

    private ArrayList<SensorData> accelData;
    private ArrayList<SensorData> tempData;
    private ArrayList<SensorData> gyroData;
    private ArrayList<SensorData> lightData;
    private ArrayList<SensorData> magData;
    private ArrayList<SensorData> pressData;
    private ArrayList<SensorData> proxData;
    private ArrayList<SensorData> humidData;
    private ArrayList<SensorData> heartrateData;
    private ArrayList<SensorData> sixDOFData;
    private ArrayList<SensorData> rotVectData;
    private ArrayList<SensorData> gameRVData;
    private ArrayList<SensorData> geomagRVData;
    private ArrayList<SensorData> gravData;
    private ArrayList<SensorData> linAccelData;
    private ArrayList<SensorData> accelUnData;
    private ArrayList<SensorData> gyroUnData;
    private ArrayList<SensorData> magUnData;
    private ArrayList<SensorData> stepCountData;
    private ArrayList<SensorData> stepDetectData;
    private ArrayList<SensorData> gpsData;
    private LocationManager locationManager;

    // Used for which sensor and number of them
    private int numSensor;
    private int currentIndex;
    private boolean accelDev;
    private boolean tempDev;
    private boolean gyroDev;
    private boolean lightDev;
    private boolean magDev;
    private boolean pressDev;
    private boolean proxDev;
    private boolean humidDev;
    private boolean heartrateDev;
    private boolean sixDOFDev;
    private boolean rotVectDev;
    private boolean gameRVDev;
    private boolean geomagRVDev;
    private boolean gravDev;
    private boolean linAccelDev;
    private boolean accelUnDev;
    private boolean gyroUnDev;
    private boolean magUnDev;
    private boolean stepCountDev;
    private boolean stepDetDev;
    private boolean gpsDev;

    private int accelIndex;
    private int tempIndex;
    private int gyroIndex;
    private int lightIndex;
    private int magIndex;
    private int pressIndex;
    private int proxIndex;
    private int humidIndex;
    private int heartrateIndex;
    private int sixDOFIndex;
    private int rotVectIndex;
    private int gameRVIndex;
    private int geomagRVIndex;
    private int gravIndex;
    private int linAccelIndex;
    private int accelUnIndex;
    private int gyroUnIndex;
    private int magUnIndex;
    private int stepCountIndex;
    private int stepDetIndex;
    private int gpsIndex;

    private String subjID;
    private int trialNum;
    private int freqChoice;
    private Long startTime;

    private SensorManager mSensorManager;
    private Sensor mAccel;
    private Sensor mTemp;
    private Sensor mGyro;
    private Sensor mLight;
    private Sensor mMag;
    private Sensor mPress;
    private Sensor mProx;
    private Sensor mHumid;
    private Sensor mHeartrate;
    private Sensor mSixDOF;
    private Sensor mRotVect;
    private Sensor mGameRV;
    private Sensor mGeomagRV;
    private Sensor mGrav;
    private Sensor mLinAccel;
    private Sensor mAccelUn;
    private Sensor mGyroUn;
    private Sensor mMagUn;
    private Sensor mStepCount;
    private Sensor mStepDet;
    private ArrayList<String> sensorNames;
    private String[] sensorNamesArray;

    private HandlerThread mSensorThread;
    private Handler mSensorHandler;

    public void setStartTime(Long startingTime) {
        startTime = startingTime;
    }

    public void onCreate() {
        super.onCreate();
        // onCreate reads the settings and starts collection straight away, so no Intent extras are
        // needed to begin sampling.
        Toast.makeText(this, "Service Created", Toast.LENGTH_LONG).show();
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensorNamesArray = getResources().getStringArray(R.array.my_sensors);
        getSettings();
    }

    /** A method uses to get in the configuration of the sensors and data from shared
     * preferences.
     *
     */
    private void getSettings(){
        // A value of 2 selects SENSOR_DELAY_GAME in registerSensorListener.
        int default_value = 2;
        SharedPreferences settings;
        settings = getSharedPreferences("OptionsPref", MODE_PRIVATE);
        // The preference keys must match those written under "OptionsPref" elsewhere. A missing
        // key means the sensor is off, the trial number is 1 and the subject is "test".
        freqChoice = settings.getInt(SAMPLING_KEY, default_value);
        accelDev = settings.getBoolean(ACCEL_KEY, false);
        tempDev = settings.getBoolean(TEMP_KEY, false);
        gyroDev = settings.getBoolean(GYRO_KEY, false);
        lightDev=settings.getBoolean(LIGHT_KEY, false);
        magDev=settings.getBoolean(MAG_KEY, false);
        pressDev=settings.getBoolean(PRESS_KEY, false);
        proxDev=settings.getBoolean(PROX_KEY, false);
        humidDev=settings.getBoolean(HUMID_KEY, false);
        heartrateDev=settings.getBoolean(HEARTRATE_KEY, false);
        gpsDev=settings.getBoolean(GPS_KEY, false);
        sixDOFDev=settings.getBoolean(SIXDOF_KEY, false);
        rotVectDev=settings.getBoolean(ROTVECT_KEY, false);
        gameRVDev=settings.getBoolean(GAMEROTVECT_KEY, false);
        geomagRVDev=settings.getBoolean(GEOMAGROTVECT_KEY, false);
        gravDev=settings.getBoolean(GRAVITY_KEY, false);
        linAccelDev=settings.getBoolean(LINACCEL_KEY, false);
        accelUnDev=settings.getBoolean(ACCELUNCAL_KEY, false);
        gyroUnDev=settings.getBoolean(GYROUNCAL_KEY, false);
        magUnDev=settings.getBoolean(MAGUNCAL_KEY, false);
        stepCountDev=settings.getBoolean(STEPCOUNT_KEY, false);
        stepDetDev=settings.getBoolean(STEPDETECT_KEY, false);
        subjID = settings.getString(SUBJID_KEY,"test");
        trialNum = settings.getInt(TRIALNUM_KEY,1);
        // Order matters here. sensorReferences must run first, because it creates the data lists
        // and looks up the Sensor objects that registerSensors then registers.
        sensorReferences();
        registerSensors();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        //The sample time is taken from the system clock
        Long curTime = System.currentTimeMillis();

        switch (event.sensor.getType()) {
            case Sensor.TYPE_STEP_COUNTER:
                // The step counter reports the running total of steps in values[0], stored as a
                // double.
                Double steps = (double) event.values[0];
                SensorData stepData = new SensorData(curTime,steps,ANDROID_TYPE);
                stepCountData.add(stepData);
                break;

            case Sensor.TYPE_STEP_DETECTOR:
                // For the step detector, values[0] is the event's value rather than a clock time;
                // the arrival time is stored separately in curTime.
                Double stepValue = (double)event.values[0];
                SensorData sensDetect = new SensorData(curTime,stepValue,ANDROID_TYPE);
                stepDetectData.add(sensDetect);
                break;

            // All Sensors with a 3 output direction must be handled the same way
            case Sensor.TYPE_ACCELEROMETER:
            case Sensor.TYPE_MAGNETIC_FIELD:
            case Sensor.TYPE_GYROSCOPE:
                // x, y, and z values are the indexes 0 to 2
                Double x = (double) event.values[0];
                Double y = (double) event.values[1];
                Double z = (double) event.values[2];
                SensorData sensData = new SensorData(curTime,x,y,z,ANDROID_TYPE);
                // New Data entered into ArrayList
                if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
                    accelData.add(sensData);
                }
                else if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD){
                    magData.add(sensData);
                }
                else{
                    gyroData.add(sensData);
                }
                break;
            case Sensor.TYPE_ACCELEROMETER_UNCALIBRATED:
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                // The variable names say "mag", but this block serves all three uncalibrated
                // sensors. Indexes 0 to 2 are the raw axes and 3 to 5 are the bias estimates for
                // the same axes.
                Double magX = (double)event.values[0];
                Double magY = (double)event.values[1];
                Double magZ = (double)event.values[2];
                Double magBiasX = (double)event.values[3];
                Double magBiasY = (double)event.values[4];
                Double magBiasZ = (double)event.values[5];
                SensorData magNoCalData = new SensorData(curTime,magX,magY,magZ,
                        magBiasX, magBiasY, magBiasZ, ANDROID_TYPE);
                // New Data entered into ArrayList
                if (event.sensor.getType()==Sensor.TYPE_GYROSCOPE_UNCALIBRATED){
                    gyroUnData.add(magNoCalData);
                }
                else if(event.sensor.getType()==Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED){
                    magUnData.add(magNoCalData);
                }
                else{
                    accelUnData.add(magNoCalData);
                }
                break;
            case Sensor.TYPE_GRAVITY:
            case Sensor.TYPE_LINEAR_ACCELERATION:
                Double gravX = (double) event.values[0];
                Double gravY = (double) event.values[1];
                Double gravZ = (double) event.values[2];
                SensorData gravData1 = new SensorData(curTime,gravX,gravY,gravZ,ANDROID_TYPE);
                // New Data entered into ArrayList
                if (event.sensor.getType()==Sensor.TYPE_GRAVITY){
                    gravData.add(gravData1);
                }
                else{
                    linAccelData.add(gravData1);
                }
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                // x, y, and z values are the indexes 0 to 2
                x = (double) event.values[0];
                y = (double) event.values[1];
                z = (double) event.values[2];
                Double wR = (double) event.values[3];
                // Event.values[4] is "Estimated Heading Accuracy"
                Double headingAcc = (double) event.values[4];
                SensorData rotData = new SensorData(curTime,x,y,z,wR,headingAcc,ANDROID_TYPE);
                // New Data entered into ArrayList
                rotVectData.add(rotData);
                break;
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
            case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                // x, y, and z values are the indexes 0 to 2
                x = (double) event.values[0];
                y = (double) event.values[1];
                z = (double) event.values[2];
                wR = (double) event.values[3];
                SensorData sensData1 = new SensorData(curTime,x,y,z,wR,ANDROID_TYPE);
                // New Data entered into ArrayList
                if(event.sensor.getType()==Sensor.TYPE_GAME_ROTATION_VECTOR){
                    gameRVData.add(sensData1);
                }
                else{
                    geomagRVData.add(sensData1);
                }
                break;
            case Sensor.TYPE_PROXIMITY:
            case Sensor.TYPE_PRESSURE:
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
            case Sensor.TYPE_LIGHT:
            case Sensor.TYPE_RELATIVE_HUMIDITY:
            case Sensor.TYPE_HEART_RATE:
                //These have only one output and no direction. Semi-Constant readings
                // Not all phones have a proximity sensor/doesn't have a use-able reading
                x = (double) event.values[0];
                SensorData cData = new SensorData(curTime, x, ANDROID_TYPE);
                // New Data entered into ArrayList depending on type
                int type = event.sensor.getType();
                // A type listed above but missing here would be read and then dropped without notice.
                switch (type){
                    case Sensor.TYPE_PROXIMITY:
                        proxData.add(cData);
                        break;
                    case Sensor.TYPE_RELATIVE_HUMIDITY:
                        humidData.add(cData);
                        break;
                    case Sensor.TYPE_AMBIENT_TEMPERATURE:
                        tempData.add(cData);
                        break;
                    case Sensor.TYPE_HEART_RATE:
                        heartrateData.add(cData);
                        break;
                    case Sensor.TYPE_LIGHT:
                        lightData.add(cData);
                        break;
                    case Sensor.TYPE_PRESSURE:
                        pressData.add(cData);
                        break;
                }
                break;
            case Sensor.TYPE_POSE_6DOF:
                // The pose sensor delivers fifteen values, indexes 0 to 14. All of them are passed
                // on in order, so the SensorData constructor must accept them in this same order.
                x = (double) event.values[0];
                y = (double) event.values[1];
                z = (double) event.values[2];
                wR = (double) event.values[3];
                Double x2 = (double) event.values[4];
                Double y2 = (double) event.values[5];
                Double z2 = (double) event.values[6];
                Double wR2 = (double) event.values[7];
                Double x3 = (double) event.values[8];
                Double y3 = (double) event.values[9];
                Double z3 = (double) event.values[10];
                Double wR3 = (double) event.values[11];
                Double wRNet = (double) event.values[12];
                Double val13 = (double) event.values[13];
                Double val14 = (double) event.values[14];
                SensorData multiRotData = new SensorData(curTime,x,y,z,wR,x2,y2,z2,wR2,x3,y3,z3,wR3,wRNet,
                        val13,val14,ANDROID_TYPE);
                // New Data entered into ArrayList
                sixDOFData.add(multiRotData);
                break;
            default:
                Log.v(TAG, "Unknown Sensor Event Change Detected");
                break;
        }

    }

    /** A method that initializes all necessary variables required to obtain sensor readings
     *of the added sensors.
     *
     */
    private void sensorReferences() {
        // All necessary sensor references and lists are initialized
        numSensor = 0;
        accelData = new ArrayList<>();
        tempData = new ArrayList<>();
        gyroData = new ArrayList<>();
        lightData = new ArrayList<>();
        magData = new ArrayList<>();
        pressData = new ArrayList<>();
        proxData = new ArrayList<>();
        humidData = new ArrayList<>();
        heartrateData = new ArrayList<>();
        sixDOFData = new ArrayList<>();
        rotVectData = new ArrayList<>();
        gameRVData = new ArrayList<>();
        geomagRVData = new ArrayList<>();
        gravData = new ArrayList<>();
        linAccelData = new ArrayList<>();
        accelUnData = new ArrayList<>();
        gyroUnData = new ArrayList<>();
        magUnData = new ArrayList<>();
        stepCountData = new ArrayList<>();
        stepDetectData = new ArrayList<>();
        sensorNames = new ArrayList<>();
        if (accelDev) {
            // Indicates that there is an original sensor
            mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Increase number and add sensor name
            accelIndex = numSensor;
            // Each enabled sensor takes the next free slot, so indexes are dense and follow the
            // order of these checks. Adding names at that index is the same as appending, because
            // numSensor always equals sensorNames.size() until the uncalibrated and step sensors
            // below are reached.
            sensorNames.add(accelIndex, sensorNamesArray[0]);
            numSensor++;
        }
        if (tempDev) {
            // Indicates that there is an original sensor
            mTemp = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
            // Increase number and add sensor name
            tempIndex = numSensor;
            sensorNames.add(tempIndex, sensorNamesArray[1]);
            numSensor++;
        }
        if (gyroDev) {
            // Indicates that there is an original sensor
            mGyro = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            // Increase number and add sensor name
            gyroIndex = numSensor;
            sensorNames.add(gyroIndex, sensorNamesArray[2]);
            numSensor++;
        }
        if (lightDev) {
            // Indicates that there is an original sensor
            mLight = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            // Increase number and add sensor name
            lightIndex = numSensor;
            sensorNames.add(lightIndex, sensorNamesArray[3]);
            numSensor++;
        }
        if (magDev) {
            // Indicates that there is an original sensor
            mMag = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            // Increase number and add sensor name
            magIndex = numSensor;
            sensorNames.add(magIndex, sensorNamesArray[4]);
            numSensor++;
        }
        if (pressDev) {
            // Indicates that there is an original sensor
            mPress = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
            // Increase number and add sensor name
            pressIndex = numSensor;
            sensorNames.add(pressIndex, sensorNamesArray[5]);
            numSensor++;
        }
        if (proxDev) {
            // Indicates that there is an original sensor
            mProx = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // Increase number and add sensor name
            proxIndex = numSensor;
            sensorNames.add(proxIndex, sensorNamesArray[6]);
            numSensor++;
        }
        if (humidDev) {
            // Indicates that there is an original sensor
            mHumid = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
            // Increase number and add sensor name
            humidIndex = numSensor;
            sensorNames.add(humidIndex, sensorNamesArray[7]);
            numSensor++;
        }
        if (heartrateDev) {
            // Indicates that there is an original sensor
            mHeartrate = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
            // Increase number and add sensor name
            heartrateIndex = numSensor;
            sensorNames.add(heartrateIndex, sensorNamesArray[8]);
            numSensor++;
        }
        if (gpsDev) {
            // Indicates that there is an non-original sensor
            // Register for location updates, then increase number and add sensor name
            gpsData = new ArrayList<>();
            registerGPS();
            gpsIndex = numSensor;
            // GPS uses entry 20 of the names array, while the slots in between belong to the
            // sensors checked later. Reordering the array in resources would mislabel these
            // entries.
            sensorNames.add(gpsIndex, sensorNamesArray[20]);
            numSensor++;
        }
        // TYPE_POSE_6DOF only exists from API level N. On older devices this sensor gets no slot
        // or name, and mSixDOF stays null.
        if (sixDOFDev
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Indicates that there is an non-original sensor
            // Increase number and add sensor name
            mSixDOF = mSensorManager.getDefaultSensor(Sensor.TYPE_POSE_6DOF);
            sixDOFIndex = numSensor;
            sensorNames.add(sixDOFIndex, sensorNamesArray[9]);
            numSensor++;
        }
        if (rotVectDev) {
            // Indicates that there is an original sensor
            mRotVect = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            // Increase number and add sensor name
            rotVectIndex = numSensor;
            sensorNames.add(rotVectIndex, sensorNamesArray[10]);
            numSensor++;
        }
        if (gameRVDev) {
            // Indicates that there is an original sensor
            mGameRV = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            // Increase number and add sensor name
            gameRVIndex = numSensor;
            sensorNames.add(gameRVIndex, sensorNamesArray[11]);
            numSensor++;
        }
        if (geomagRVDev) {
            // Indicates that there is an original sensor
            mGeomagRV = mSensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
            // Increase number and add sensor name
            geomagRVIndex = numSensor;
            sensorNames.add(geomagRVIndex, sensorNamesArray[12]);
            numSensor++;
        }
        if (gravDev) {
            // Indicates that there is an original sensor
            mGrav = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            // Increase number and add sensor name
            gravIndex = numSensor;
            sensorNames.add(gravIndex, sensorNamesArray[13]);
            numSensor++;
        }
        if (linAccelDev) {
            // Indicates that there is an original sensor
            mLinAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            // Increase number and add sensor name
            linAccelIndex = numSensor;
            sensorNames.add(linAccelIndex, sensorNamesArray[14]);
            numSensor++;
        }
        // The uncalibrated accelerometer type needs API level O. Below that this block is skipped
        // and mAccelUn stays unset.
        if (accelUnDev && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Indicates that there is an original sensor
            mAccelUn = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED);
            // Increase number, no sensor name is added
            accelUnIndex = numSensor;
            numSensor++;
        }
        if (gyroUnDev) {
            // Indicates that there is an original sensor
            mGyroUn = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
            // Increase number, no sensor name is added
            gyroUnIndex = numSensor;
            numSensor++;
        }
        if (magUnDev) {
            // Indicates that there is an original sensor
            mMagUn = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
            // Increase number, no sensor name is added
            magUnIndex = numSensor;
            numSensor++;
        }
        if (stepCountDev){
            // All notes from the Linear Acceleration Sensor Apply Here
            mStepCount = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            stepCountIndex = numSensor;
            numSensor++;
        }
        if (stepDetDev){
            // All notes from the Linear Acceleration Sensor Apply Here
            mStepDet = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
            stepDetIndex = numSensor;
            numSensor++;
        }
    }

    /** A method that registers the sensors used for data collection.
     *
     */
    private void registerSensors() {
        //The thread must be set up prior to registering the sensor, since its handler receives the events
        mSensorThread = new HandlerThread("Sensor Thread", Thread.MAX_PRIORITY);
        mSensorThread.start();
        // getLooper blocks until the started thread has prepared its looper, so the handler is
        // valid right away.
        mSensorHandler = new Handler(mSensorThread.getLooper());
        if (accelDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mAccel, freqChoice);
        }
        if (tempDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mTemp, freqChoice);
        }
        if (gyroDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mGyro, freqChoice);
        }
        if (lightDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mLight, freqChoice);
        }
        if (magDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mMag, freqChoice);
        }
        if (pressDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mPress, freqChoice);
        }
        if (proxDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mProx, freqChoice);
        }
        if (humidDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mHumid, freqChoice);
        }
        if (heartrateDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mHeartrate, freqChoice);
        }
        if (sixDOFDev) {
            // Indicates that there is an non-original sensor
            registerSensorListener(this, mSixDOF, freqChoice);
        }
        if (rotVectDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mRotVect, freqChoice);
        }
        if (gameRVDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mGameRV, freqChoice);
        }
        if (geomagRVDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mGeomagRV, freqChoice);
        }
        if (gravDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mGrav, freqChoice);
        }
        if (linAccelDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mLinAccel, freqChoice);
        }
        if (accelUnDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mAccelUn, freqChoice);
        }
        if (gyroUnDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mGyroUn, freqChoice);
        }
        if (magUnDev) {
            // Indicates that there is an original sensor
            registerSensorListener(this, mMagUn, freqChoice);
        }
        if (stepCountDev){
            registerSensorListener(this, mStepCount, freqChoice);
        }
        if (stepDetDev){
            registerSensorListener(this, mStepDet, freqChoice);
        }
    }

    /** A method used to register the listeners for the sensor after the sensor was loaded onto the
     * application.
     *
     * @param listen Used to indicate the listener to be used
     * @param inputSensor Indicates the sensor to be registered
     * @param frequency Used to set the sampling rate of the sensor to be registered
     */
    private void registerSensorListener(SensorEventListener listen,Sensor inputSensor, int frequency){
        // The stored choice ranges from 0 (slowest) to 3 (fastest). Any other value falls to the
        // default branch, so no sensor gets registered and no data arrives, with no error shown.
        switch (frequency){
            case 0:
                // Option for the slowest frequency choice
                mSensorManager.registerListener(listen,inputSensor,SensorManager.SENSOR_DELAY_NORMAL, mSensorHandler);
                break;
            case 1:
                // Option for the UI frequency choice
                mSensorManager.registerListener(listen,inputSensor,SensorManager.SENSOR_DELAY_UI, mSensorHandler);
                break;
            case 2:
                // Option for the game frequency choice
                mSensorManager.registerListener(listen,inputSensor,SensorManager.SENSOR_DELAY_GAME, mSensorHandler);
                break;
            case 3:
                // Option for fastest possible frequency choice
                mSensorManager.registerListener(listen,inputSensor,SensorManager.SENSOR_DELAY_FASTEST, mSensorHandler);
                break;
            default:
                break;
        }
    }

    /** A method used to obtain the GPS coordinates from the device and register them. Toast messages
     * are used to indicate whether a GPS signal was identified.
     *
     */
    private void registerGPS(){
        //Initialize the location manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        //Ensure permission is given and if not leave the method
        if((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!=
                PackageManager.PERMISSION_GRANTED)&&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!=
                        PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "Location Permission has not been Provided", Toast.LENGTH_LONG).show();
            return;
        }
        //Check if the location manager was properly instantiated
        if (locationManager == null){
            Toast.makeText(this, "GPS Location Provider not found.", Toast.LENGTH_LONG).show();
        }
        else {
            //Request GPS updates with no minimum time or distance between them
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGPS);
        }
    }

    /** A method used to store a location point from the GPS signal.
     *
     * @param location A value used to indicate the location of the device.
     */
    private void addLocation(Location location) {
        // Latitude and longitude are in degrees and speed is in metres per second, as Location
        // reports them. The timestamp is the wall clock, matching the sensor samples.
        Double lat=location.getLatitude();
        Double longitude=location.getLongitude();
        Double speed=(double) location.getSpeed();
        Long curTime = System.currentTimeMillis();
        SensorData newLoc = new SensorData(curTime,lat,longitude, speed,GPS_TYPE);
        gpsData.add(newLoc);
    }

    /** A listener for the GPS signal.
     *
     */
    LocationListener locationListenerGPS=new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            addLocation(location);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    };

    public void onDestroy() {
        super.onDestroy();
        Toast.makeText(this, "Service Stopped", Toast.LENGTH_LONG).show();
        // This unregisters this listener from every sensor it was registered for, then stops GPS
        // updates and the handler thread.
        mSensorManager.unregisterListener(this);
        if (locationManager != null)
            locationManager.removeUpdates(locationListenerGPS);
        if (mSensorThread != null)
            mSensorThread.quitSafely();
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    /**
     * This service does not support binding; returning null means clients can only start it.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }
}
