/*
 * Records the sensors chosen in settings, plus GPS, during a timed trial. It plots the samples
 * live and then hands each sensor's samples to a screen that saves them locally or to Drive. The
 * floating button cycles through record, stop and next. startRecording reads the settings,
 * sensorReferences builds one RecordModelView row per chosen sensor, and registerSensors attaches
 * listeners on a background HandlerThread. onSensorChanged and the GPS listener add SensorData to
 * per-sensor lists and chart points through addEntry. stopRecording unregisters the listeners and
 * adds the trial to usage totals in shared preferences. Saving runs one activity per row, chained
 * through onActivityResult by currentIndex.
 */
package com.torratro.sensordata;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torratro.R;
import com.torratro.sensordata.saving.saveToDrive;
import com.torratro.sensordata.saving.saveToLocal;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static android.hardware.Sensor.TYPE_ACCELEROMETER;
import static android.hardware.Sensor.TYPE_ACCELEROMETER_UNCALIBRATED;
import static android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE;
import static android.hardware.Sensor.TYPE_GAME_ROTATION_VECTOR;
import static android.hardware.Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR;
import static android.hardware.Sensor.TYPE_GRAVITY;
import static android.hardware.Sensor.TYPE_GYROSCOPE;
import static android.hardware.Sensor.TYPE_GYROSCOPE_UNCALIBRATED;
import static android.hardware.Sensor.TYPE_HEART_RATE;
import static android.hardware.Sensor.TYPE_LIGHT;
import static android.hardware.Sensor.TYPE_LINEAR_ACCELERATION;
import static android.hardware.Sensor.TYPE_MAGNETIC_FIELD;
import static android.hardware.Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED;
import static android.hardware.Sensor.TYPE_POSE_6DOF;
import static android.hardware.Sensor.TYPE_PRESSURE;
import static android.hardware.Sensor.TYPE_PROXIMITY;
import static android.hardware.Sensor.TYPE_RELATIVE_HUMIDITY;
import static android.hardware.Sensor.TYPE_ROTATION_VECTOR;
import static android.hardware.Sensor.TYPE_STEP_COUNTER;
import static android.hardware.Sensor.TYPE_STEP_DETECTOR;

/**
 * The fragment is its own SensorEventListener, so every registered sensor reports into
 * onSensorChanged. The three mode flags decide what a tap on the floating button does.
 */
public class recordFragment extends Fragment implements SensorEventListener
{
    private static final String TAG = "recordFragment";
    /**
     * Tag under which the activity's fragment manager holds this fragment. refreshFragment looks
     * the fragment up by this tag to detach and reattach it.
     */
    private static final String FragmentTag = "Record";

    /** Bundle Keys **/
    private static final String FILENAME_KEY = "FileName";
    /**
     * initializeOneSensor writes 1 under this key when it picks a sensor because none was
     * selected.
     */
    private static final String NUMSENSOR_KEY = "Number of Sensors Recorded";

    /** Overall Subject Information Keys **/
    private static final String SUBJID_KEY = "Subject ID";
    /**
     * onStop saves the trial number under this key and getSettings reads it back, defaulting to 1.
     */
    private static final String TRIALNUM_KEY = "Trial Num";
    /**
     * When true (the getSettings default), continueNext adds one to the trial number before the
     * next trial.
     */
    private static final String AUTOINC_KEY = "autoIncrement";

    /** Accelerometer Keys **/
    private static final String ACCEL_KEY = "Accelerometer";
    /**
     * Each sensor group below has a pair of usage keys. usageReport adds one to the recording
     * count and the trial's seconds to the time total under these keys, for every sensor that was
     * enabled at stop.
     */
    private static final String ACCEL_RECORDINGS_KEY = "accelRecordings";
    private static final String ACCEL_TIME_KEY = "accelTime";

    /** Ambient Temperature Keys **/
    private static final String TEMP_KEY = "Ambient Temperature";
    private static final String TEMP_RECORDINGS_KEY = "tempRecordings";
    private static final String TEMP_TIME_KEY = "tempTime";

    /** Gyroscope Keys **/
    private static final String GYRO_KEY = "Gyroscope";
    private static final String GYRO_RECORDINGS_KEY = "gyroRecordings";
    private static final String GYRO_TIME_KEY = "gyroTime";

    /** Light Keys **/
    private static final String LIGHT_KEY = "Ambient Light";
    private static final String LIGHT_RECORDINGS_KEY = "lightRecordings";
    private static final String LIGHT_TIME_KEY = "lightTime";

    /** Magnetic Field Keys **/
    private static final String MAG_KEY = "Magnetic Field";
    private static final String MAG_RECORDINGS_KEY = "magRecordings";
    private static final String MAG_TIME_KEY = "magTime";

    /** Atmospheric Pressure Keys **/
    private static final String PRESS_KEY = "Atmospheric Pressure";
    private static final String PRESS_RECORDINGS_KEY = "pressRecordings";
    private static final String PRESS_TIME_KEY = "pressTime";

    /** Proximity Keys **/
    private static final String PROX_KEY = "Proximity";
    private static final String PROX_RECORDINGS_KEY = "proxRecordings";
    private static final String PROX_TIME_KEY = "proxTime";

    /** Relative Humidity Keys **/
    private static final String HUMID_KEY = "Relative Humidity";
    private static final String HUMID_RECORDINGS_KEY =  "humidRecordings";
    private static final String HUMID_TIME_KEY = "humidTime";

    /** Heartrate Keys **/
    private static final String HEARTRATE_KEY = "Heartrate";
    private static final String HEARTRATE_RECORDINGS_KEY = "heartrateRecordings";
    private static final String HEARTRATE_TIME_KEY = "heartrateTime";

    /** GPS Keys **/
    private static final String GPS_KEY = "GPS";

    /** 6DOF Keys **/
    private static final String SIXDOF_KEY ="Six DOF";
    private static final String SIXDOF_RECORDINGS_KEY = "sixDOFRecordings";
    private static final String SIXDOF_TIME_KEY = "sixDOFTime";

    /** Rotation Vectors Keys **/
    private static final String ROTVECT_KEY = "Rotation Vector";
    private static final String ROTVECT_RECORDINGS_KEY = "rotvectRecordings";
    private static final String ROTVECT_TIME_KEY = "rotvectTime";

    /** Game Rotation Vectors Keys **/
    private static final String GAMEROTVECT_KEY = "Game Rotation Vector";
    private static final String GAMERV_RECORDINGS_KEY = "gameRVRecordings";
    private static final String GAMERV_TIME_KEY = "gameRVTime";

    /** Geomagnetic Rotation Vectors Keys **/
    private static final String GEOMAGROTVECT_KEY = "Geomagnetic Rotation Vector";
    private static final String GEOMAGRV_RECORDINGS_KEY = "geomagRVRecordings";
    private static final String GEOMAGRV_TIME_KEY = "geomagRVTime";

    /** Gravity Keys **/
    private static final String GRAVITY_KEY = "Gravity";
    private static final String GRAVITY_RECORDINGS_KEY = "gravRecordings";
    private static final String GRAVITY_TIME_KEY = "gravTime";

    /** Linear Acceleration Keys **/
    private static final String LINACCEL_KEY = "Linear Acceleration";
    private static final String LINACCEL_RECORDINGS_KEY = "linAccelRecordings";
    private static final String LINACCEL_TIME_KEY = "linAccelTime";

    /** Uncalibrated Accelerometer Keys **/
    private static final String ACCELUNCAL_KEY = "Accelerometer Uncalibrated";
    private static final String ACCELUN_RECORDINGS_KEY = "accelUnRecordings";
    private static final String ACCELUN_TIME_KEY = "accelUnTime";

    /** Uncalibrated Gyroscope Keys **/
    private static final String GYROUNCAL_KEY = "Gyroscope Uncalibrated";
    private static final String GYROUN_RECORDINGS_KEY = "gyroUnRecordings";
    private static final String GYROUN_TIME_KEY = "gyroUnTime";

    /** Uncalibrated Magnetometer Keys **/
    private static final String MAGUNCAL_KEY = "Magnetometer Uncalibrated";
    private static final String MAGUN_RECORDINGS_KEY = "magUnRecordings";
    private static final String MAGUN_TIME_KEY = "magUnTime";

    /** Step Counter Keys **/
    private static final String STEPCOUNT_KEY = "Step Counter";
    private static final String STEPCOUNT_RECORDINGS_KEY = "stepCountRecordings";
    private static final String STEPCOUNT_TIME_KEY = "stepCountTime";

    /** Step Detector Keys **/
    private static final String STEPDETECT_KEY = "Step Detector";
    private static final String STEPDET_RECORDINGS_KEY = "stepDetRecordings";
    private static final String STEPDET_TIME_KEY = "stepDetTime";

    /** Device Specific Keys **/
    private static final String DEVICESENSOR_KEY = "Device Specific Sensors";


    /** Sampling Frequency Key**/
    private static final String SAMPLING_KEY = "samplingFreq";

    /** Real Time Graph Key **/
    private static final String REALTIMEGRAPH_KEY = "realtimeGraph";

    /** Auto Run Record Keys **/
    private static final String RUNTIMEREC_KEY = "runtimeRecord";
    /**
     * Holds the auto-stop run time as a string. getSettings parses it with Long.parseLong only
     * when runRecord is set, and onSensorChanged treats it as seconds.
     */
    private static final String RUNTIME_KEY = "runTime";

    /** Saving Keys **/
    private static final String ANDROID_TYPE = "Android";
    /**
     * Marks SensorData built from device-specific sensors. addEntry uses it to pick the
     * string-parsing path, and setupChart uses it to build a 16-set chart.
     */
    private static final String DEVICE_TYPE = "Device";
    /**
     * Marks SensorData built from location fixes in addLocation.
     */
    private static final String GPS_TYPE = "GPS";
    /**
     * Totals over all sensors: the number of trials stopped and the seconds recorded, both kept by
     * usageReport.
     */
    private static final String NUMRECORDS_KEY = "numberRecords";
    private static final String TIMERECORDING_KEY = "timeRecords";
    /**
     * Extra sent only with Drive saves, always with the value "sensordata".
     */
    private static final String DATAFORMAT_KEY = "DataFormat";
    /* Saved Feedback */
    private static final String SAVEDLOCAL_KEY = "savedLocal";
    /**
     * Counters of finished saves. onActivityResult adds one to the matching counter for each save
     * activity that answers "Saved".
     */
    private static final String SAVEDDRIVE_KEY = "savedDrive";
    /** The extra in which the save screens answer "Saved" or "Error". */
    private static final String SAVE_RESULT = "saveResult";
    /**
     * Extra keys that carry the trial description and the sensor description to the save
     * activities.
     */
    private static final String PHONEDATA_KEY = "PhoneData";
    private static final String SENSORTYPE_KEY = "SensorType";


    /** Shared Preferences Key **/
    private static final String PREFS_NAME = "OptionsPref";

    /**
     * A separate preferences file read by loadPurchases. The flag under save_all unlocks both save
     * actions; save_local and save_drive each unlock one.
     */
    private static final String SAVE_PREFS = "SavePrefs";
    private static final String SKU_SAVEALL = "save_all";
    private static final String SKU_SAVELOCAL = "save_local";
    private static final String SKU_SAVEDRIVE = "save_drive";

    /**
     * Set in onAttach and cleared in onDetach. Sensor and location callbacks can run while it is
     * null, so they check it and fetch it again.
     */
    protected Activity mActivity;

    private SensorManager mSensorManager;
    /**
     * A new thread is started for each recording in registerSensors and quit in stopRecording.
     * Sensor callbacks run on it, so UI work from them goes through runOnUiThread.
     */
    private HandlerThread mSensorThread;
    private Handler mSensorHandler;
    /**
     * Filled by sensorReferences through getDefaultSensor just before registerSensors passes them
     * to the sensor manager.
     */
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
    /**
     * Compacted array holding only the device-specific sensors that are selected and available, in
     * the order their rows were built.
     */
    private Sensor[] mDeviceSensors;

    /**
     * Disabled while recording so the subject ID and trial number in the file names cannot change
     * mid-trial.
     */
    private EditText mSubjID, mTrialNum;
    private TextView mTimeElapsedStr, mTimeElapsed;
    private FloatingActionButton fab;
    /**
     * Information block that startRecording hides once recording begins.
     */
    private LinearLayout mRecordInfo;

    private RecyclerView mRecyclerView;
    private recordRecycleAdapter mViewAdapter;

    /**
     * Sensor names from resources, with fixed positions. sensorReferences uses position k for one
     * particular sensor (0 accelerometer through 20 GPS), and setupChart compares against the same
     * positions.
     */
    private String[] sensorNamesArray;
    /**
     * One row per recorded sensor, in the order sensorReferences adds them. The per-sensor index
     * fields point into it. onCreateView replaces it with an empty list, which is how a refreshed
     * view starts with no rows.
     */
    private ArrayList<RecordModelView> recordModelView;
    /**
     * In the button flow exactly one of these is true: record before a trial, stop while
     * recording, next after stopping. refreshFragment returns to record.
     */
    private boolean recordMode = true;
    private boolean stopMode = false;
    private boolean nextMode = false;
    /**
     * True between start and stop. While it is true, the home item does not open the drawer.
     */
    private boolean startRecord = false;
    /**
     * True after stop until refreshFragment. onPrepareOptionsMenu shows the save items only while
     * it is true.
     */
    private boolean stopRecord = false;

    /**
     * For the t-th selected device-specific sensor, mDeviceIndex[t] is its row position and
     * mDeviceType[t] its sensor type. onSensorChanged looks up the type to find t.
     */
    private int [] mDeviceIndex;
    private Integer[] mDeviceType;


    /**
     * Taken from preferences in getSettings and then overwritten from the text field in
     * startRecording. onStop saves it.
     */
    private String subjID;
    private int trialNum;
    private boolean autoInc, runRecord;
    private boolean realtimeGraph;

    /**
     * False for a fresh view, true after any start. clickNext warns about unsaved data only when
     * it is true.
     */
    private boolean dataCollected;

    /**
     * Boxed, so it stays null until the first start. stopRecording checks for null before it takes
     * the duration.
     */
    private Long startTime;
    /**
     * Elapsed milliseconds at the last adapter refresh from onSensorChanged. startRecording resets
     * it to 0.
     */
    private double lastUpdate;
    /**
     * Milliseconds while the timer runs. stopRecording overwrites it with seconds before
     * usageReport adds it to the totals.
     */
    private float totalTime;
    /**
     * A Handler with no arguments is bound to the looper of the thread that constructs the
     * fragment. The timer text is updated through it.
     */
    private final Handler timerHandler = new Handler();
    /**
     * Reposts itself every 100 ms until stopRecording or onPause removes it with removeCallbacks.
     */
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: 75,340 ms gives seconds 75, then minutes 1, seconds 15 and a remainder of
            // 340 ms, which is shown as "1:15.340".
            long millis = System.currentTimeMillis() - startTime;
            totalTime = millis;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            long millis2 = millis % 1000;

            mTimeElapsed.setText(String.format(Locale.getDefault(), "%d:%02d.%03d", minutes, seconds, millis2));

            // Rescheduling at the end keeps the display ticking roughly every 100 ms for as long
            // as the callback stays posted.
            timerHandler.postDelayed(this, 100);
        }
    };

    /**
     * Auto-stop length in seconds. onSensorChanged compares it, times 1000, against elapsed
     * milliseconds.
     */
    private long recordTime;

    // Sensor Booleans
    private boolean accelDev, tempDev, gyroDev, lightDev, magDev, pressDev, proxDev, humidDev, heartrateDev,
            gpsDev, sixDOFDev, rotVectDev, gameRVDev, geomagRVDev, gravDev, linAccelDev, accelUnDev, gyroUnDev,
            magUnDev, stepCountDev, stepDetDev;
    /**
     * Selection flags in the same order as the list returned by
     * scanDevicePrivateBase.getActiveSensors. checkDevicesSensors clears the flag of any entry the
     * sensor manager cannot supply.
     */
    private boolean[] deviceSensors;
    /**
     * Number of stored device-specific flags, read from the " size" key. Zero skips all
     * device-specific handling.
     */
    private int numDeviceSensors;

    // Array Lists for saving
    private ArrayList<SensorData> accelData, tempData, gyroData, lightData, magData, pressData,
            proxData, humidData, heartrateData, sixDOFData, rotVectData, gameRVData, geomagRVData, gravData,
            linAccelData, accelUnData, gyroUnData, magUnData, stepCountData, stepDetectData;
    /**
     * Created only in sensorReferences when GPS is enabled. addLocation appends to it.
     */
    private ArrayList<SensorData> gpsData;

    /**
     * One list per selected device-specific sensor, in t order, so mDeviceData.get(t) belongs to
     * mDeviceType[t].
     */
    private ArrayList<ArrayList<SensorData>> mDeviceData;

    // Keep track of number of sensors and sensor names
    private int numSensor;
    /**
     * Parallel to recordModelView. The same index gives a row's display name in the unsaved-data
     * dialog and in the empty-data toasts.
     */
    private ArrayList<String> sensorNames;

    // Index of the various recordings
    private int accelIndex, tempIndex, gyroIndex, lightIndex, magIndex, pressIndex, proxIndex, humidIndex,
            heartrateIndex, gpsIndex, sixDOFIndex, rotVectIndex, gameRVIndex, geomagRVIndex, gravIndex,
            linAccelIndex, accelUnIndex, gyroUnIndex, magUnIndex, stepCountIndex, stepDetIndex;

    // Timing information
    private int freqChoice;

    /**
     * Row whose save activity is currently open. onActivityResult moves it forward to continue the
     * save chain.
     */
    private int currentIndex;

    // LocationManager
    private LocationManager locationManager;

    // Purchases
    private boolean mSaveAll;
    /**
     * Loaded from SAVE_PREFS by loadPurchases each time a save menu item is chosen.
     */
    private boolean mSaveLocal;
    private boolean mSaveDrive;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the recorded lists, the mode flags and the sensor thread
        // across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so that callbacks on the sensor thread can reach the activity without calling
        // getActivity each time.
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.record_fragment, container, false);
        setHasOptionsMenu(true);

        // Needs mActivity, which onAttach has already set. It fills subjID and trialNum, which the
        // text fields use below.
        getSettings();
        // A subject ID that is already saved means the keyboard need not pop up when the view
        // opens.
        if (!subjID.isEmpty())
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Create a new SensorData directory on the external storage if one does not exist already
        File mFile = new File(Environment.getExternalStorageDirectory() + "/SensorData");
        // The folder is created only if it is missing and the storage state is MEDIA_MOUNTED. A
        // failed mkdir is only logged.
        if (!mFile.exists()) {
            if (isExternalStorageWritable(mFile)) {
                Log.i(TAG, "No external file folder.  Creating folder.");
                boolean status = mFile.mkdir();
                Log.i(TAG, "Folder created: " + status);
            }
        }
        Log.i(TAG, "Storage Location: " + mFile);

        mSubjID = rootView.findViewById(R.id.enterID);
        mTrialNum = rootView.findViewById(R.id.enterTrialNum);
        mSubjID.setText(subjID);
        mTrialNum.setText(String.format(Locale.getDefault(), "%d", trialNum));

        mTimeElapsedStr = rootView.findViewById(R.id.timeElapsedStr);
        mTimeElapsed = rootView.findViewById(R.id.timeElapsed);

        // A fresh list per view in record mode, so the reattach in refreshFragment starts with no
        // rows. A view rebuilt during or after a trial, as on rotation, keeps that trial's rows.
        if (recordMode)
            recordModelView = new ArrayList<>();
        mRecyclerView = rootView.findViewById(R.id.record_recyclerView);
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mViewAdapter = new recordRecycleAdapter(recordModelView);
        mRecyclerView.setAdapter(mViewAdapter);


        mRecordInfo = rootView.findViewById(R.id.LL_information);
        mSensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        sensorNamesArray = rootView.getResources().getStringArray(R.array.my_sensors); // Used to reference what sensors are valid for the program

        // Reset here when the rebuilt view has not recorded anything yet.
        if (recordMode)
            dataCollected = false;

        fab = rootView.findViewById(R.id.fab);
        // The button runs whichever step the mode flags name. When no flag is true, a tap does
        // nothing.
        fab.setOnClickListener(view -> {

            if (recordMode)
                startRecording();
            else if (stopMode)
                stopRecording();
            else if (nextMode)
                clickNext();

        });


        return rootView;
    }


    /**
     * startRecording()
     * On button click, start recording data.  Also,
     * register sensor listeners/references and clear prior data.
     */
    private void startRecording() {
        // Each early return leaves the modes untouched, so the user can correct the input and
        // press the button again.
        Log.e(TAG, "Here in StartRecording");

        // Settings are read again because sensors or options may have changed in the settings
        // screen since the view was built.
        getSettings();

        // Check to see if userID and trial number are filled in
        subjID   = mSubjID.getText().toString();
        String trialNumber = mTrialNum.getText().toString();
        if (TextUtils.isEmpty(subjID)) {
            mSubjID.setError("User ID is required.");
            return;
        } else if (TextUtils.isEmpty(trialNumber)) {
            mTrialNum.setError("A valid trial number is required.");
            return;
        } // Trial Num needs to be an integer, not a big integer
        else if ( (new BigInteger(trialNumber)).compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0) {
            mTrialNum.setError("Maximimum integer value is: "+ Integer.MAX_VALUE);
            return;
        }

        Log.e(TAG, "GPSDev: " + gpsDev);
        // isLocationEnabled shows a dialog pointing to location settings. Recording waits for the
        // user to press start again.
        if (gpsDev && !isLocationEnabled()) {
            Log.e(TAG, "Need to enable location");
            return;
        }

        // lock drawer
        ((SensorDataMain)mActivity).lockDrawer();

        // Hide information
        mRecordInfo.setVisibility(View.GONE);

        // Set before sensorReferences and registerSensors, so the first callbacks already have a
        // valid start time for their elapsed-time math.
        startTime = System.currentTimeMillis();

        // Clear old data
        sensorReferences();

        // Switch to stop mode
        recordMode = false;
        stopMode = true;
        fab.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_stop_white_24dp));
        mTimeElapsedStr.setVisibility(View.VISIBLE);
        // A delay of 0 runs the first tick as soon as the handler's looper reaches it.
        timerHandler.postDelayed(timerRunnable, 0);

        // Keep screen on
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Log Trial Number
        // number may have changed after previous trial (if autoincrement is on).
        trialNum = Integer.parseInt(trialNumber);
        // Register listeners for the sensors
        registerSensors();

        // Runs after sensorReferences so that the rows it just created are the ones switched to
        // live graphs.
        if (realtimeGraph) {
            for (RecordModelView rmv : recordModelView) {
                rmv.setRealTimeGraph(true);
                rmv.setExpanded(true);
            }
        }
        // Without this reset, lastUpdate from the previous trial would hold back the adapter
        // refreshes in onSensorChanged.
        lastUpdate = 0;

        mSubjID.setEnabled(false);
        mTrialNum.setEnabled(false);

        startRecord = true;
        dataCollected = true;
        stopRecord = false;
    }

    /**
     * stopRecording()
     * Stop recording data and unregister the sensors.
     */
    private void stopRecording() {

        // Switching to next mode first means the button now runs clickNext, even though the
        // cleanup below is still running.
        stopMode = false;
        nextMode = true;
        // Unlock drawer
        ((SensorDataMain)mActivity).unlockDrawer();

        fab.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_skip_next_white_24dp));
        // Allow the screen to turn off again
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Remove location listener updates
        if (gpsDev) {
            // The GPS listener was registered in registerGPS. It is removed separately because
            // unregisterListener below only covers sensors.
            if (locationManager != null)
                locationManager.removeUpdates(locationListenerGPS);
        }

        // Rows leave record mode and keep their graphs, so the finished trace stays visible for
        // review.
        for (RecordModelView rmv : recordModelView) {
            rmv.setRecordMode(false);
            rmv.setRealTimeGraph(true);
        }


        mViewAdapter.notifyDataSetChanged();

        // Determine the total amount of time recorded
        Long endTime = System.currentTimeMillis();
        // startTime may be null
        if (startTime == null) {
            totalTime = 0;
        } else {
            totalTime = (endTime - startTime)/1000f;
        }

        // End timer
        timerHandler.removeCallbacks(timerRunnable);

        // Store Shared Prefs reporting total amount of time recorded
        usageReport();

        // Unregister sensor listeners and close threads
        mSensorManager.unregisterListener(this);

        if (mSensorThread != null) {
            // quitSafely lets messages already queued on the sensor thread be processed before the
            // looper stops.
            mSensorThread.quitSafely();
        }

        // Stop Recording
        startRecord = false;
        stopRecord = true;


        // Refresh options menu
        mActivity.invalidateOptionsMenu();
    }

    private void showMessage(@NonNull final String message, int length) {
        Toast.makeText(mActivity, message, length).show();
    }

    /**
     * Shared styling for every chart: black text, no grid lines, a legend drawn as lines, and both
     * y axes on.
     */
    private void setChartConfig(@NonNull LineChart chart) {

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.BLACK);


        XAxis xl = chart.getXAxis();
        xl.setTextColor(Color.BLACK);
        xl.setDrawGridLines(false);
        xl.setAvoidFirstLastClipping(true);
        xl.setDrawLabels(true);


        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setTextColor(Color.BLACK);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawLabels(true);


        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setTextColor(Color.BLACK);
        rightAxis.setEnabled(true);


        // getXAxis returns the same axis as xl above. This call moves its labels below the plot.
        XAxis axisB = chart.getXAxis();
        axisB.setPosition(XAxis.XAxisPosition.BOTTOM);
    }



    /**
     * Builds one line series with a fixed palette colour for data-set index i. Indexes 0 to 14
     * each have a colour; any other index falls to default and keeps colour 0.
     */
    private LineDataSet configSet(ArrayList<Entry> yValues, int i, String description) {
        LineDataSet set;

        int color = 0;
        int colorHighligh = 0;
        set = new LineDataSet(yValues, description);
        set.setLineWidth(4f);
        set.setCircleRadius(2.5f);

        switch (i) {
            case 0:
                color = Color.rgb(102,194,165);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 1:
                color = Color.rgb(252,141,98);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 2:
                color = Color.rgb(141,160,203);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 3:
                color = Color.rgb(231,138,195);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 4:
                color = Color.rgb(166,216,84 );
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 5:
                color = Color.rgb(255,217,47 );
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 6:
                color = Color.rgb(228,26,28);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 7:
                color = Color.rgb(55,126,184);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 8:
                color = Color.rgb(77,175,74);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 9:
                color = Color.rgb(152,78,163);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 10:
                color = Color.rgb(255,127,0);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 11:
                color = Color.rgb(255,255,51);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 12:
                color = Color.rgb(166,86,40);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 13:
                color = Color.rgb(247,129,191);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            case 14:
                color = Color.rgb(153,153,153);
                colorHighligh = Color.rgb(190, 190, 190);
                break;
            default:
                break;
        }

        // The circle colour matches the line colour so that the point markers blend with the line.
        set.setColor(color);
        set.setCircleColor(color);
        set.setHighLightColor(colorHighligh);
        set.setValueTextSize(0);

        return set;
    }


    /**
     * addEntry()
     * Adds a new data point to the chart.
     *
     * @param chart - LineChart to add new data point to
     * @param timeElapse - current time in seconds (from start of recording)
     * @param sensorData - sensor data that holds recently changed data
     */
    private void addEntry(LineChart chart, double timeElapse, SensorData sensorData) {

        // The rows draw chart data on the UI thread, so points from the sensor thread are added
        // there too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            timerHandler.post(() -> addEntry(chart, timeElapse, sensorData));
            return;
        }

        // A null chart means the row has no chart, so the sample is kept in the data lists but not
        // plotted.
        if (chart != null) {

            try {

                float maxTimeElapse;

                // Charts built by setupChart already have their data sets. Points are added to
                // those sets by index.
                LineData data = chart.getData();

                if (data != null) {
                    float timeMax = data.getXMax();
                    // The loop that follows steps x in 0.001 s increments until it is past the
                    // chart's largest x, so points stay in strictly increasing order. Example:
                    // timeElapse 1.2 against xMax 1.2 gives about 1.201.
                    maxTimeElapse = (float) timeElapse;
                    // Move the new point past the last x value of the chart
                    for (; maxTimeElapse <= timeMax; maxTimeElapse += 0.001f);


                    // Data set 0 must exist before anything is added. A chart with no sets takes
                    // no points.
                    ILineDataSet set = data.getDataSetByIndex(0);
                    if (set == null) return;

                    double xValue, yValue, zValue, wValue, accuracy, value0, value1, value2, value3,
                            value4, value5, value6, value7, value8, value9, value10;

                    // Device-specific values arrive as one string and are parsed here. Value w
                    // goes to data set w, which fits the 16-set chart that setupChart builds for
                    // DEVICE_TYPE.
                    if (sensorData.getSensorType().equals(DEVICE_TYPE)) {
                        String vals = sensorData.getDeviceValuesString();
                        // The parsing drops the first and last characters and splits on ", ".
                        // Example: "[1.0, 2.5]" becomes "1.0, 2.5", then 1.0 goes to set 0 and 2.5
                        // to set 1.
                        String newVals = vals.substring(1, vals.length() - 1);
                        String[] deviceValues = newVals.split(", ");


                        for (int w = 0; w < deviceValues.length; w++) {
                            float value_w = Float.parseFloat(deviceValues[w]);
                            data.addEntry(new Entry(maxTimeElapse, value_w), w);
                        }
                    } else {
                        // For built-in sensors, x always goes to set 0. The size reported by
                        // SensorData decides which higher set indexes also receive points.
                        xValue = sensorData.getX();
                        data.addEntry(new Entry(maxTimeElapse, (float) xValue), 0);  //xValue

                        // A size of 4 or more also fills sets 1 and 2, the y and z series of the
                        // multi-axis charts.
                        if (sensorData.getSize() >= 4) {
                            yValue = sensorData.getY();
                            zValue = sensorData.getZ();

                            data.addEntry(new Entry(maxTimeElapse, (float) yValue), 1);  //yValue
                            data.addEntry(new Entry(maxTimeElapse, (float) zValue), 2);  //zValue
                        }


                        // Size 16 fills sets 3 to 14, the twelve series after x, y and z that
                        // chartDataSetsMultiAxes builds for type 15.
                        if (sensorData.getSize() == 16) {
                            wValue = sensorData.getW();
                            value0 = sensorData.getTx();
                            value1 = sensorData.getTy();
                            value2 = sensorData.getTz();
                            value3 = sensorData.getDrx();
                            value4 = sensorData.getDry();
                            value5 = sensorData.getDrz();
                            value6 = sensorData.getDrw();
                            value7 = sensorData.getDtx();
                            value8 = sensorData.getDty();
                            value9 = sensorData.getDtz();
                            value10 = sensorData.getNum();
                            data.addEntry(new Entry(maxTimeElapse, (float) wValue), 3);  //wValue
                            data.addEntry(new Entry(maxTimeElapse, (float) value0), 4);  //value0
                            data.addEntry(new Entry(maxTimeElapse, (float) value1), 5);  //value1
                            data.addEntry(new Entry(maxTimeElapse, (float) value2), 6);  //value2
                            data.addEntry(new Entry(maxTimeElapse, (float) value3), 7);  //value3
                            data.addEntry(new Entry(maxTimeElapse, (float) value4), 8);  //value4
                            data.addEntry(new Entry(maxTimeElapse, (float) value5), 9);  //value5
                            data.addEntry(new Entry(maxTimeElapse, (float) value6), 10);  //value6
                            data.addEntry(new Entry(maxTimeElapse, (float) value7), 11);  //value7
                            data.addEntry(new Entry(maxTimeElapse, (float) value8), 12);  //value8
                            data.addEntry(new Entry(maxTimeElapse, (float) value9), 13);  //value9
                            data.addEntry(new Entry(maxTimeElapse, (float) value10), 14);  //value10
                        } else if (sensorData.getSize() == 7) {
                            value0 = sensorData.getE1();
                            value1 = sensorData.getE2();
                            value2 = sensorData.getE3();
                            data.addEntry(new Entry(maxTimeElapse, (float) value0), 3);  //value0
                            data.addEntry(new Entry(maxTimeElapse, (float) value1), 4);  //value1
                            data.addEntry(new Entry(maxTimeElapse, (float) value2), 5);  //value2
                        } else if (sensorData.getSize() == 6) {
                            wValue = sensorData.getW();
                            accuracy = sensorData.getAccuracy();
                            data.addEntry(new Entry(maxTimeElapse, (float) wValue), 3);  //wValue
                            data.addEntry(new Entry(maxTimeElapse, (float) accuracy), 4);  //accuracy
                        } else if (sensorData.getSize() == 5) {
                            wValue = sensorData.getW();
                            data.addEntry(new Entry(maxTimeElapse, (float) wValue), 3);  //wValue
                        }
                    }
                }
            } catch (NegativeArraySizeException e) {
                Log.e(TAG, "Negative Array Size Exception");
            }
        }

    }


    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

        // Wall-clock time is stored with every sample and also sets its x position relative to
        // startTime.
        Long currTime = System.currentTimeMillis();
        double timeElapsed = currTime - startTime;


        // The list is refreshed at most once every 250 ms. Example: a refresh at 260 ms sets
        // lastUpdate to 260, and the next one comes only after 510 ms.
        int timeCompare = 250;

        if ((timeElapsed) > (lastUpdate + timeCompare)){
            lastUpdate = timeElapsed;

            // When the fragment is detached, that refresh is skipped. Only the activity reference
            // is fetched again for later events.
            if (mActivity == null)
                mActivity = getActivity();
            else
                mActivity.runOnUiThread(() -> {
                    // Skipping while the RecyclerView is computing its layout avoids calling
                    // notify during a layout pass. The next throttled tick refreshes instead.
                    if (!mRecyclerView.isComputingLayout())
                          mViewAdapter.notifyDataSetChanged();
                });
            }



        // Chart x values are in seconds, for example 2,500 ms becomes 2.5.
        double timeElapse = (timeElapsed)/1000;

        switch (sensorEvent.sensor.getType()) {
            case TYPE_ACCELEROMETER:
                // Three-axis sensors store values[0..2]. The chart update is guarded by a check
                // that the sensor's row index is inside the row list.
                SensorData accelSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], ANDROID_TYPE);

                accelData.add(accelSensorData);
                if (accelIndex < recordModelView.size())
                    addEntry(recordModelView.get(accelIndex).getmChart(), timeElapse, accelSensorData);
                break;

            case TYPE_AMBIENT_TEMPERATURE:
                SensorData tempSensorData =  new SensorData(currTime, sensorEvent.values[0], ANDROID_TYPE);
                tempData.add(tempSensorData);
                if (tempIndex < recordModelView.size())
                    addEntry(recordModelView.get(tempIndex).getmChart(), timeElapse, tempSensorData);
                break;

            case TYPE_GYROSCOPE:
                SensorData gyroSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], ANDROID_TYPE);
                gyroData.add(gyroSensorData);
                if (gyroIndex < recordModelView.size())
                    addEntry(recordModelView.get(gyroIndex).getmChart(), timeElapse, gyroSensorData);
                break;

            case TYPE_LIGHT:
                SensorData lightSensorData =  new SensorData(currTime, sensorEvent.values[0], ANDROID_TYPE);
                lightData.add(lightSensorData);
                if (lightIndex < recordModelView.size())
                    addEntry(recordModelView.get(lightIndex).getmChart(), timeElapse, lightSensorData);
                break;

            case TYPE_MAGNETIC_FIELD:
                SensorData magSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], ANDROID_TYPE);
                magData.add(magSensorData);
                if (magIndex < recordModelView.size())
                 addEntry(recordModelView.get(magIndex).getmChart(), timeElapse, magSensorData);
                break;


            case TYPE_PRESSURE:
                SensorData pressSensorData =  new SensorData(currTime, sensorEvent.values[0], ANDROID_TYPE);
                pressData.add(pressSensorData);
                if (pressIndex < recordModelView.size())
                    addEntry(recordModelView.get(pressIndex).getmChart(), timeElapse, pressSensorData);
                break;

            case TYPE_PROXIMITY:
                SensorData proxSensorData =  new SensorData(currTime, sensorEvent.values[0], ANDROID_TYPE);
                proxData.add(proxSensorData);
                if (proxIndex < recordModelView.size())
                    addEntry(recordModelView.get(proxIndex).getmChart(), timeElapse, proxSensorData);
                break;

            case TYPE_RELATIVE_HUMIDITY:
                SensorData humidSensorData =  new SensorData(currTime, sensorEvent.values[0], ANDROID_TYPE);
                humidData.add(humidSensorData);
                if (humidIndex < recordModelView.size())
                    addEntry(recordModelView.get(humidIndex).getmChart(), timeElapse, humidSensorData);
                break;

            // Every value of a heart-rate event is logged, but only values[0] is stored.
            case TYPE_HEART_RATE:

                for (int rr = 0; rr < sensorEvent.values.length; rr++)
                    Log.i(TAG, "value " + rr + ": " + sensorEvent.values[rr]);


                SensorData heartrateSensorData = new SensorData(currTime, sensorEvent.values[0], ANDROID_TYPE);
                heartrateData.add(heartrateSensorData);
                if (heartrateIndex < recordModelView.size())
                    addEntry(recordModelView.get(heartrateIndex).getmChart(), timeElapse, heartrateSensorData);
                break;

            case TYPE_POSE_6DOF:
                // Pose events carry 15 values, which are passed in order into a SensorData plotted
                // on a 15-set chart.
                SensorData sixDOFSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3],
                        sensorEvent.values[4], sensorEvent.values[5], sensorEvent.values[6],
                        sensorEvent.values[7], sensorEvent.values[8], sensorEvent.values[9],
                        sensorEvent.values[10], sensorEvent.values[11], sensorEvent.values[12],
                        sensorEvent.values[13], sensorEvent.values[14], ANDROID_TYPE);
                sixDOFData.add(sixDOFSensorData);
                if (sixDOFIndex < recordModelView.size())
                    addEntry(recordModelView.get(sixDOFIndex).getmChart(), timeElapse, sixDOFSensorData);
                break;

            case TYPE_ROTATION_VECTOR:
                // Rotation vector events keep five values: x, y and z sin terms, the cos term and
                // the accuracy estimate.
                SensorData rotvectSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3],
                        sensorEvent.values[4], ANDROID_TYPE);
                rotVectData.add(rotvectSensorData);
                if (rotVectIndex < recordModelView.size())
                    addEntry(recordModelView.get(rotVectIndex).getmChart(), timeElapse, rotvectSensorData);
                break;

            case TYPE_GAME_ROTATION_VECTOR:
                SensorData gameRVSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3],
                        ANDROID_TYPE);
                gameRVData.add(gameRVSensorData);
                if (gameRVIndex < recordModelView.size())
                    addEntry(recordModelView.get(gameRVIndex).getmChart(), timeElapse, gameRVSensorData);
                break;

            case TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                SensorData geomagRVSensorData = new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3],
                        ANDROID_TYPE);
                // For this sensor, the sample is stored only when its row index is inside the row
                // list, so the stored list and the chart stay in step.
                if (geomagRVIndex < recordModelView.size()) {
                    geomagRVData.add(geomagRVSensorData);
                    addEntry(recordModelView.get(geomagRVIndex).getmChart(), timeElapse, geomagRVSensorData);
                }
                break;

            case TYPE_GRAVITY:
                SensorData gravSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], ANDROID_TYPE);
                gravData.add(gravSensorData);
                if (gravIndex < recordModelView.size())
                    addEntry(recordModelView.get(gravIndex).getmChart(), timeElapse, gravSensorData);
                break;

            case TYPE_LINEAR_ACCELERATION:
                SensorData linAccelSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], ANDROID_TYPE);
                linAccelData.add(linAccelSensorData);
                if (linAccelIndex < recordModelView.size())
                    addEntry(recordModelView.get(linAccelIndex).getmChart(), timeElapse, linAccelSensorData);
                break;

            case TYPE_ACCELEROMETER_UNCALIBRATED:
                SensorData accelUnSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3],
                        sensorEvent.values[4], sensorEvent.values[5], ANDROID_TYPE);
                accelUnData.add(accelUnSensorData);
                if (accelUnIndex < recordModelView.size())
                    addEntry(recordModelView.get(accelUnIndex).getmChart(), timeElapse, accelUnSensorData);
                break;

            case TYPE_GYROSCOPE_UNCALIBRATED:
                SensorData gyroUnSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3],
                        sensorEvent.values[4], sensorEvent.values[5], ANDROID_TYPE);
                gyroUnData.add(gyroUnSensorData);
                if (gyroUnIndex < recordModelView.size())
                    addEntry(recordModelView.get(gyroUnIndex).getmChart(), timeElapse, gyroUnSensorData);
                break;

            case TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                SensorData magUnSensorData =  new SensorData(currTime, sensorEvent.values[0],
                        sensorEvent.values[1], sensorEvent.values[2], sensorEvent.values[3],
                        sensorEvent.values[4], sensorEvent.values[5], ANDROID_TYPE);
                magUnData.add(magUnSensorData);
                if (magUnIndex < recordModelView.size())
                    addEntry(recordModelView.get(magUnIndex).getmChart(), timeElapse, magUnSensorData);
                break;

            case TYPE_STEP_COUNTER:
                SensorData stepCountSensorData =  new SensorData(currTime, sensorEvent.values[0], ANDROID_TYPE);
                stepCountData.add(stepCountSensorData);
                if (stepCountIndex < recordModelView.size())
                    addEntry(recordModelView.get(stepCountIndex).getmChart(), timeElapse, stepCountSensorData);
                break;

            case TYPE_STEP_DETECTOR:
                SensorData stepDetSensorData =  new SensorData(currTime, sensorEvent.values[0], ANDROID_TYPE);
                stepDetectData.add(stepDetSensorData);
                if (stepDetIndex < recordModelView.size())
                    addEntry(recordModelView.get(stepDetIndex).getmChart(), timeElapse, stepDetSensorData);
                break;

            default:
                // Any type not listed above is treated as device-specific, and only when at least
                // one device-specific sensor is selected.
                if (getSelectedDeviceSensors(deviceSensors) > 0) {
                    Integer sensorType = sensorEvent.sensor.getType();

                    if (Arrays.asList(mDeviceType).contains(sensorType)) {
                        // The event type is looked up among the selected types. Example:
                        // mDeviceType {A, B} and an event of type B gives key 1, so the sample
                        // goes to mDeviceData.get(1) and row mDeviceIndex[1].
                        int key = Arrays.asList(mDeviceType).indexOf(sensorType);
                        SensorData deviceData = new SensorData(currTime, sensorEvent.values, DEVICE_TYPE);

                        if (key < mDeviceData.size())
                            mDeviceData.get(key).add(deviceData);

                        if (mDeviceIndex[key] < recordModelView.size())
                            addEntry(recordModelView.get(mDeviceIndex[key]).getmChart(), timeElapse, deviceData);

                    }
                } else
                     Log.v(TAG, "Unknown Sensor Event Change Detected");
                break;

        }

        // End Recording if recording time exceeds run time
        if (runRecord) {
            // Example: recordTime 5 stops the recording on the first event arriving more than
            // 5,000 ms after startTime.
            if ((currTime - startTime) > (recordTime*1000)) {
                // The stop is sent to the UI thread, which owns the views it changes. With no
                // activity, as while the screen is rebuilt, it goes through timerHandler and runs
                // after the new activity is attached.
                // Each sample past the run time posts a stop. Only one that still finds stop mode
                // stops the trial, so it is counted once.
                Runnable stop = () -> {
                    if (!stopMode)
                        return;
                    stopRecording();
                    stopMode = false;
                    nextMode = true;
                };
                if (mActivity == null)
                    timerHandler.post(stop);
                else
                    new Thread() {
                            @Override
                            public void run() {
                            mActivity.runOnUiThread(stop);
                            }
                    }.start();
            }
        }
    }

    // Store the number of recordings and the recorded time per sensor
    private void usageReport() {

        // A detached fragment has no preferences to write, so the usage totals for this trial are
        // not recorded.
        if (mActivity == null)
            return;

        SharedPreferences mSP = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor mEdit = mSP.edit();

        // Overall Records and Time
        int numberRecords = mSP.getInt(NUMRECORDS_KEY, 0);
        // Example: stored totals of 3 records and 12.5 s, plus a 4.0 s trial, become 4 and 16.5.
        float timeRecords = mSP.getFloat(TIMERECORDING_KEY, 0);
        Log.i(TAG, "Number of Records: " + numberRecords + "; Time Rec: " + timeRecords);
        mEdit.putInt(NUMRECORDS_KEY, numberRecords + 1);
        mEdit.putFloat(TIMERECORDING_KEY, timeRecords + totalTime);
        Log.i(TAG, "New Time Rec: " + (timeRecords + totalTime));


        // Accelerometer
        if (accelDev) {
            // The same read, add one, add seconds pattern repeats for every sensor whose flag is
            // set. Sensors that were off keep their counts.
            int numberAccel = mSP.getInt(ACCEL_RECORDINGS_KEY, 0);
            float timeAccel = mSP.getFloat(ACCEL_TIME_KEY, 0);
            mEdit.putInt(ACCEL_RECORDINGS_KEY, numberAccel + 1);
            mEdit.putFloat(ACCEL_TIME_KEY, timeAccel + totalTime);
        }

        // Ambient Temperature
        if (tempDev) {
            int numberTemp = mSP.getInt(TEMP_RECORDINGS_KEY, 0);
            float timeTemp = mSP.getFloat(TEMP_TIME_KEY, 0);
            mEdit.putInt(TEMP_RECORDINGS_KEY, numberTemp + 1);
            mEdit.putFloat(TEMP_TIME_KEY, timeTemp + totalTime);
        }

        // Gyroscope
        if (gyroDev) {
            int numberGyro = mSP.getInt(GYRO_RECORDINGS_KEY, 0);
            float timeGyro = mSP.getFloat(GYRO_TIME_KEY, 0);
            mEdit.putInt(GYRO_RECORDINGS_KEY, numberGyro + 1);
            mEdit.putFloat(GYRO_TIME_KEY, timeGyro + totalTime);
        }

        // Light
        if (lightDev) {
            int numberLight = mSP.getInt(LIGHT_RECORDINGS_KEY, 0);
            float timeLight = mSP.getFloat(LIGHT_TIME_KEY, 0);
            mEdit.putInt(LIGHT_RECORDINGS_KEY, numberLight + 1);
            mEdit.putFloat(LIGHT_TIME_KEY, timeLight + totalTime);
        }

        // Magnetic Field
        if (magDev) {
            int numberMag = mSP.getInt(MAG_RECORDINGS_KEY, 0);
            float timeMag = mSP.getFloat(MAG_TIME_KEY, 0);
            mEdit.putInt(MAG_RECORDINGS_KEY, numberMag + 1);
            mEdit.putFloat(MAG_TIME_KEY, timeMag + totalTime);
        }

        // Atmospheric Pressure
        if (pressDev) {
            int numberPress = mSP.getInt(PRESS_RECORDINGS_KEY, 0);
            float timePress = mSP.getFloat(PRESS_TIME_KEY, 0);
            mEdit.putInt(PRESS_RECORDINGS_KEY, numberPress + 1);
            mEdit.putFloat(PRESS_TIME_KEY, timePress + totalTime);
        }

        // Proximity
        if (proxDev) {
            int numberProx = mSP.getInt(PROX_RECORDINGS_KEY, 0);
            float timeProx = mSP.getFloat(PROX_TIME_KEY, 0);
            mEdit.putInt(PROX_RECORDINGS_KEY, numberProx + 1);
            mEdit.putFloat(PROX_TIME_KEY, timeProx + totalTime);

        }

        // Relative Humidity
        if (humidDev) {
            int numberHumid = mSP.getInt(HUMID_RECORDINGS_KEY, 0);
            float timeHumid = mSP.getFloat(HUMID_TIME_KEY, 0);
            mEdit.putInt(HUMID_RECORDINGS_KEY, numberHumid + 1);
            mEdit.putFloat(HUMID_TIME_KEY, timeHumid + totalTime);
        }

        // Heartrate
        if (heartrateDev) {
            int numberHeartrate = mSP.getInt(HEARTRATE_RECORDINGS_KEY, 0);
            float timeHeartrate = mSP.getFloat(HEARTRATE_TIME_KEY, 0);
            mEdit.putInt(HEARTRATE_RECORDINGS_KEY, numberHeartrate + 1);
            mEdit.putFloat(HEARTRATE_TIME_KEY, timeHeartrate + totalTime);
        }

        // 6DOF
        if (sixDOFDev) {
            int numberSixDOF = mSP.getInt(SIXDOF_RECORDINGS_KEY, 0);
            float timeSixDOF = mSP.getFloat(SIXDOF_TIME_KEY, 0);
            mEdit.putInt(SIXDOF_RECORDINGS_KEY, numberSixDOF + 1);
            mEdit.putFloat(SIXDOF_TIME_KEY, timeSixDOF + totalTime);
        }

        // Rotation Vector
        if (rotVectDev) {
            int numberRotVect = mSP.getInt(ROTVECT_RECORDINGS_KEY, 0);
            float timeRotVect = mSP.getFloat(ROTVECT_TIME_KEY, 0);
            mEdit.putInt(ROTVECT_RECORDINGS_KEY, numberRotVect + 1);
            mEdit.putFloat(ROTVECT_TIME_KEY, timeRotVect + totalTime);
        }

        // Game Rotation Vector
        if (gameRVDev) {
            int numberGameRV = mSP.getInt(GAMERV_RECORDINGS_KEY, 0);
            float timeGameRV = mSP.getFloat(GAMERV_TIME_KEY, 0);
            mEdit.putInt(GAMERV_RECORDINGS_KEY, numberGameRV + 1);
            mEdit.putFloat(GAMERV_TIME_KEY, timeGameRV + totalTime);
        }

        // Geomagnetic Rotation Vector
        if (geomagRVDev) {
            int numberGeomagRV = mSP.getInt(GEOMAGRV_RECORDINGS_KEY, 0);
            float timeGeomagRV = mSP.getFloat(GEOMAGRV_TIME_KEY, 0);
            mEdit.putInt(GEOMAGRV_RECORDINGS_KEY, numberGeomagRV + 1);
            mEdit.putFloat(GEOMAGRV_TIME_KEY, timeGeomagRV + totalTime);
        }

        // Gravity
        if (gravDev) {
            int numberGrav = mSP.getInt(GRAVITY_RECORDINGS_KEY, 0);
            float timeGrav = mSP.getFloat(GRAVITY_TIME_KEY, 0);
            mEdit.putInt(GRAVITY_RECORDINGS_KEY, numberGrav + 1);
            mEdit.putFloat(GRAVITY_TIME_KEY, timeGrav + totalTime);
        }

        // Linear Acceleration
        if (linAccelDev) {
            int numberLinAccel = mSP.getInt(LINACCEL_RECORDINGS_KEY, 0);
            float timeLinAccel = mSP.getFloat(LINACCEL_TIME_KEY, 0);
            mEdit.putInt(LINACCEL_RECORDINGS_KEY, numberLinAccel + 1);
            mEdit.putFloat(LINACCEL_TIME_KEY, timeLinAccel + totalTime);
        }

        // Uncalibrated Accelerometer
        if (accelUnDev) {
            int numberAccelUn = mSP.getInt(ACCELUN_RECORDINGS_KEY, 0);
            float timeAccelUn = mSP.getFloat(ACCELUN_TIME_KEY, 0);
            mEdit.putInt(ACCELUN_RECORDINGS_KEY, numberAccelUn + 1);
            mEdit.putFloat(ACCELUN_TIME_KEY, timeAccelUn + totalTime);
        }

        // Uncalibrated Gyroscope
        if (gyroUnDev) {
            int numberGyroUn = mSP.getInt(GYROUN_RECORDINGS_KEY, 0);
            float timeGyroUn = mSP.getFloat(GYROUN_TIME_KEY, 0);
            mEdit.putInt(GYROUN_RECORDINGS_KEY, numberGyroUn + 1);
            mEdit.putFloat(GYROUN_TIME_KEY, timeGyroUn + totalTime);
        }

        // Uncalibrated Magnetometer
        if (magUnDev) {
            int numberMagUn = mSP.getInt(MAGUN_RECORDINGS_KEY, 0);
            float timeMagUn = mSP.getFloat(MAGUN_TIME_KEY, 0);
            mEdit.putInt(MAGUN_RECORDINGS_KEY, numberMagUn + 1);
            mEdit.putFloat(MAGUN_TIME_KEY, timeMagUn + totalTime);
        }

        // Step Count
        if (stepCountDev) {
            int numberStepCount = mSP.getInt(STEPCOUNT_RECORDINGS_KEY, 0);
            float timeStepCount = mSP.getFloat(STEPCOUNT_TIME_KEY, 0);
            mEdit.putInt(STEPCOUNT_RECORDINGS_KEY, numberStepCount + 1);
            mEdit.putFloat(STEPCOUNT_TIME_KEY, timeStepCount + totalTime);
        }

        // Step Detect
        if (stepDetDev) {
            int numberStepDet = mSP.getInt(STEPDET_RECORDINGS_KEY, 0);
            float timeStepDet = mSP.getFloat(STEPDET_TIME_KEY, 0);
            mEdit.putInt(STEPDET_RECORDINGS_KEY, numberStepDet + 1);
            mEdit.putFloat(STEPDET_TIME_KEY, timeStepDet + totalTime);
        }

        // apply writes the edits in the background, so stopRecording is not blocked by disk I/O.
        mEdit.apply();
    }

    /**
     * Relies on sensorReferences having run first, because the Sensor fields and the compacted
     * device array are filled there.
     */
    private void registerSensors() {

        // Using a separate background thread for sensors
        mSensorThread = new HandlerThread("Sensor Thread", Process.THREAD_PRIORITY_BACKGROUND);
        // The thread must be started before getLooper can return its looper for the Handler that
        // delivers callbacks.
        mSensorThread.start();
        mSensorHandler = new Handler(mSensorThread.getLooper());

        // Each enabled sensor is registered at the same rate, chosen in settings.
        if (accelDev)
            registerSensorListener(this, mAccel, freqChoice);

        if (tempDev)
            registerSensorListener(this, mTemp, freqChoice);

        if (gyroDev)
            registerSensorListener(this, mGyro, freqChoice);

        if (lightDev)
            registerSensorListener(this, mLight, freqChoice);

        if (magDev)
            registerSensorListener(this, mMag, freqChoice);

        if (pressDev)
            registerSensorListener(this, mPress, freqChoice);

        if (proxDev)
            registerSensorListener(this, mProx, freqChoice);

        if (humidDev)
            registerSensorListener(this, mHumid, freqChoice);

        if (heartrateDev)
            registerSensorListener(this, mHeartrate, freqChoice);

        if (sixDOFDev)
            registerSensorListener(this, mSixDOF, freqChoice);

        if (rotVectDev)
            registerSensorListener(this, mRotVect, freqChoice);

        if (gameRVDev)
            registerSensorListener(this, mGameRV, freqChoice);

        if (geomagRVDev)
            registerSensorListener(this, mGeomagRV, freqChoice);

        if (gravDev)
            registerSensorListener(this, mGrav, freqChoice);

        if (linAccelDev)
            registerSensorListener(this, mLinAccel, freqChoice);

        if (accelUnDev)
            registerSensorListener(this, mAccelUn, freqChoice);

        if (gyroUnDev)
            registerSensorListener(this, mGyroUn, freqChoice);

        if (magUnDev)
            registerSensorListener(this, mMagUn, freqChoice);

        if (stepCountDev)
            registerSensorListener(this, mStepCount, freqChoice);

        if (stepDetDev)
            registerSensorListener(this, mStepDet, freqChoice);

        // aa is only advanced for true flags, so it walks the compacted mDeviceSensors array.
        // Example: flags {false, true, true} register mDeviceSensors[0] and [1].
        if (numDeviceSensors > 0) {
            int aa = -1;
            for (boolean b : deviceSensors) {
                if (b)
                    registerSensorListener(this, mDeviceSensors[++aa], freqChoice);
            }
        }
    }

    /**
     * All registrations pass mSensorHandler, so events arrive on the sensor thread rather than the
     * main thread.
     */
    private void registerSensorListener(SensorEventListener listener, Sensor mSensor, int freqChoice) {


        // Settings values 0 to 3 map to NORMAL, UI, GAME and FASTEST. Any other value registers
        // nothing.
        switch (freqChoice) {
            // Slowest
            case 0:
                mSensorManager.registerListener(listener, mSensor, SensorManager.SENSOR_DELAY_NORMAL, mSensorHandler);
                break;

            case 1:
                mSensorManager.registerListener(listener, mSensor, SensorManager.SENSOR_DELAY_UI, mSensorHandler);
                break;

            case 2:
                mSensorManager.registerListener(listener, mSensor, SensorManager.SENSOR_DELAY_GAME, mSensorHandler);

                break;
            // Fastest
            case 3:
                mSensorManager.registerListener(listener, mSensor, SensorManager.SENSOR_DELAY_FASTEST, mSensorHandler);
                break;
        }

    }

    // Request GPS location updates
    private void registerGPS() {

        locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);

        // Either location permission lets the request go ahead. Without a looper argument, updates
        // arrive on the calling thread's looper; this method is called from sensorReferences,
        // which startRecording runs from the button click.
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mActivity, "Location Permission has not been Provided", Toast.LENGTH_LONG).show();
        } else if (locationManager == null) {
            Toast.makeText(mActivity, "GPS Location Provider not found.", Toast.LENGTH_LONG).show();
        } else {

            // Request location updates
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGPS);

        }

    }

    /**
     * Runs for each GPS fix. It stores latitude, longitude and speed under GPS_TYPE and plots them
     * on the three-set GPS chart.
     */
    private void addLocation(Location location) {
        double lat=location.getLatitude();
        double lng=location.getLongitude();
        double speed = location.getSpeed();

        Long currTime = System.currentTimeMillis();
        // Elapsed time is computed the same way as for sensors, so GPS points share the sensors'
        // time axis.
        double timeElapsed = (currTime - startTime);
        double timeElapse = (timeElapsed)/1000;

        SensorData gpsSensorData =  new SensorData(currTime, lat, lng, speed, GPS_TYPE);
        gpsData.add(gpsSensorData);
        if (gpsIndex < recordModelView.size())
            addEntry(recordModelView.get(gpsIndex).getmChart(), timeElapse, gpsSensorData);

        // With GPS as the only row, no sensor events trigger the throttled refresh in
        // onSensorChanged, so each fix refreshes the list itself.
        if (numSensor == 1) {
            if (mActivity == null)
            mActivity = getActivity();
            else
                mActivity.runOnUiThread(() -> {
                    if (!mRecyclerView.isComputingLayout())
                        mViewAdapter.notifyDataSetChanged();
                });
        }
    }

    /**
     * Only new fixes matter here. Status and provider changes are ignored.
     */
    LocationListener locationListenerGPS=new LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location location) {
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


    /**
     * isLocationEnabled()
     * Determine if the user's location is currently enabled
     * If not, have the user enable
     * If enabled return true
     *
     * @return - true if the location is enabled, false otherwise
     */
    private boolean isLocationEnabled() {
        // Also stores the manager in the field, which stopRecording later uses to remove updates.
        locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;

        // Returns false even while the dialog is open. The caller aborts, and the user must press
        // start again after changing the setting.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Show user information
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
            alertDialog.setTitle("Enable Location");
            alertDialog.setMessage("Your locations setting is not enabled. Please enable it in settings menu.");
            alertDialog.setPositiveButton("Location Settings", (dialog, which) -> {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            });
            alertDialog.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            AlertDialog alert = alertDialog.create();
            alert.show();
            return false;
        }
        else
            return true;
    }


    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable(File mFile) {
        // Checks the state of the volume that holds the given path rather than the default
        // external storage.
        String state = Environment.getExternalStorageState(mFile);
        Log.d(TAG, "External Storage State: " + state);
        return Environment.MEDIA_MOUNTED.equals(state);
    }


    /** Permission Request Code **/
    private static final int REQUEST_EXTERNAL_STORAGE = 101;
    /**
     * Request codes that bring permission answers back to onRequestPermissionsResult, which then
     * repeats the save that was blocked.
     */
    private static final int REQUEST_ACCOUNTS = 102;

    /* Storage Permissions variables
     * Storage permission in order to be able to write a file onto the SDCard */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /** Permission Requests to Store Drive data **/
    private static final String[] PERMISSIONS_ACCOUNTS = {
            Manifest.permission.GET_ACCOUNTS
    };

    /**
     * verifyStoragePermissions()
     * Checks if the request to save to external storage can be honored.
     * This method will prompt the user if the application does not have permission.
     * This function is called when a user requests to store the SensorData on the SD Card.
     *
     * @param activity - reference to the activity
     * @return- true if the access to external storage has been granted, false otherwise
     */
    private boolean verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only an already granted permission lets the caller save at once. Every other path
        // returns false and leaves the save to onRequestPermissionsResult.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission has already been granted.");
            return true;
        } else {

            // Explain to the user why the permission is needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.v(TAG, "Requesting permission");
                // With rationale needed, the request is made only after OK in a dialog that cannot
                // be cancelled.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.permissions_title)
                        .setMessage(R.string.external_storage_rationale)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE))
                        .show();
                return false;
            }
            Log.v(TAG, "Requesting permission");
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            return false;
        }
    }


    /**
     * verifyAccountsPermissions()
     * Check if the request to save to Google Drive can be honored.
     * This will prompt the user if the application does not have permission.
     * This function is called when the user requests the data saved to Google Drive.
     *
     * @param activity - reference to the activity
     * @return- true if the access to retrieve accounts has been granted, false otherwise
     */
    private boolean verifyAccountsPermissions(Activity activity) {
        // Check if we have permission to get accounts
        int getAccountsPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.GET_ACCOUNTS);

        if (getAccountsPermission == PackageManager.PERMISSION_GRANTED) {
            Log.v(TAG, "Permission has been already granted.");
            return true;
        }
        // Explain to the user the permission is necessary to get account for drive
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.GET_ACCOUNTS)) {
            Log.v(TAG, "Requesting permission");

            // Same flow as the storage check: explain first if the system asks for it, then
            // request, and report false until granted.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.permissions_title)
                    .setMessage(R.string.get_accounts_rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        requestPermissions(PERMISSIONS_ACCOUNTS, REQUEST_ACCOUNTS);
                    })
                    .show();
            return false;
        }
        Log.v(TAG, "Requesting Permission Get Accounts");
        requestPermissions(PERMISSIONS_ACCOUNTS, REQUEST_ACCOUNTS);
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @Nonnull String[] permissions,
                                           @Nonnull int[] grantResults) {

        // A grant repeats the blocked action, local save or Drive save. A denial is only logged.
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.v(TAG, "Permission External Storage Granted.");
                    clickSave();
                } else {
                    Log.v(TAG, "Permission External Storage Denied.");
                }
                break;

            case REQUEST_ACCOUNTS:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Log.v(TAG, "Permission Get Accounts Granted.");
                    clickDrive();
                } else {
                    Log.v(TAG, "Permission Get Accounts Denied.");
                }
                break;
            default:
                break;
        }
    }


    /**
     * getSettings()
     * Load the saved settings from the shared preferences.
     * If no sensor has been selected, one available sensor is selected.
     */
    private void getSettings() {

        // Load saved settings
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        // Freq Choice
        freqChoice = settings.getInt(SAMPLING_KEY, 2);

        // Auto Increment
        autoInc = settings.getBoolean(AUTOINC_KEY, true);

        // Defaults: rate choice 2 (GAME delay), auto-increment on, live graph off, auto-stop off.
        realtimeGraph = settings.getBoolean(REALTIMEGRAPH_KEY, false);


        // Auto Run Record
        runRecord = settings.getBoolean(RUNTIMEREC_KEY, false);
        String recordTimeString = settings.getString(RUNTIME_KEY, "5.0f");

        // Settings for recording
        accelDev = settings.getBoolean(ACCEL_KEY, false);
        Log.e(TAG, "Accel: " + accelDev);
        tempDev  = settings.getBoolean(TEMP_KEY, false);
        gyroDev  = settings.getBoolean(GYRO_KEY, false);
        Log.e(TAG, "Gyro: " + gyroDev);
        lightDev = settings.getBoolean(LIGHT_KEY, false);
        Log.e(TAG, "Light: " + lightDev);
        magDev   = settings.getBoolean(MAG_KEY, false);
        Log.e(TAG, "Mag: " + magDev);
        pressDev = settings.getBoolean(PRESS_KEY, false);
        Log.e(TAG, "Pressure: " + pressDev);
        proxDev  = settings.getBoolean(PROX_KEY, false);
        humidDev = settings.getBoolean(HUMID_KEY, false);
        heartrateDev = settings.getBoolean(HEARTRATE_KEY, false);
        gpsDev   = settings.getBoolean(GPS_KEY, false);
        sixDOFDev  = settings.getBoolean(SIXDOF_KEY, false);
        rotVectDev = settings.getBoolean(ROTVECT_KEY, false);
        gameRVDev  = settings.getBoolean(GAMEROTVECT_KEY, false);
        geomagRVDev  = settings.getBoolean(GEOMAGROTVECT_KEY, false);
        gravDev  = settings.getBoolean(GRAVITY_KEY, false);
        linAccelDev  = settings.getBoolean(LINACCEL_KEY, false);
        accelUnDev = settings.getBoolean(ACCELUNCAL_KEY, false);
        gyroUnDev = settings.getBoolean(GYROUNCAL_KEY, false);
        magUnDev  = settings.getBoolean(MAGUNCAL_KEY, false);
        stepCountDev = settings.getBoolean(STEPCOUNT_KEY, false);
        stepDetDev = settings.getBoolean(STEPDETECT_KEY, false);

        // Device-specific flags are stored as "Device Specific Sensors size" plus one boolean per
        // position, such as "Device Specific Sensors 0".
        numDeviceSensors = settings.getInt(DEVICESENSOR_KEY + " size", 0);
        Log.e(TAG, "Device Sensors: " + numDeviceSensors);

        // Stays true when there are no device-specific flags at all, so only the built-in flags
        // decide below.
        boolean allFalse = true;
        if (numDeviceSensors > 0) {
            deviceSensors = new boolean[numDeviceSensors];
            for (int h = 0; h < numDeviceSensors; h++) {
                deviceSensors[h] = settings.getBoolean(DEVICESENSOR_KEY + " " + h, false);
            }
            allFalse = areAllFalse(deviceSensors);
        }

        // When no built-in sensor, no GPS and no device-specific sensor is on, one available
        // sensor is switched on so that a trial can record something.
        if (!(accelDev || tempDev || gyroDev || lightDev || magDev || pressDev ||
            proxDev || humidDev || heartrateDev || gpsDev || sixDOFDev || rotVectDev ||
            gameRVDev || geomagRVDev || gravDev || linAccelDev || accelUnDev || gyroUnDev ||
            magUnDev || stepCountDev || stepDetDev) && allFalse) {
            // No sensor has been selected, select one of the sensors available on the device
            Log.e(TAG, "Initializing one sensor");
            initializeOneSensor();
        }

        // Get subject id and trial information
        subjID     = settings.getString(SUBJID_KEY, "test");
        // Read after the sensor check. startRecording then replaces subjID with the text field's
        // contents.
        trialNum   = settings.getInt(TRIALNUM_KEY, 1);

        // Parsed only when auto-stop is on, so the stored string is not read otherwise.
        if (runRecord) {
            recordTime = Long.parseLong(recordTimeString);
        }

    }

    /** Determine if all sensors are false **/
    private static boolean areAllFalse(boolean[] array)
    {
        // An empty array counts as all false.
        for (boolean b : array) if (b) return false;
        return true;
    }

    /**
     * Counts the true entries. An empty array gives 0.
     */
    private int getSelectedDeviceSensors(boolean[] sensors) {
        int n = 0;
        for (boolean b : sensors) {
            if (b) {
                n++;
            }
        }
        return n;
    }

    /**
     * Changes the passed array in place and returns the same array. Position a matches
     * deviceSensors.get(a), and a type with no default sensor is switched off with a toast.
     */
    private boolean[] checkDevicesSensors(ArrayList<Sensor> deviceSensors, boolean[] selectedSensors) {

        for (int a = 0; a < selectedSensors.length; a++) {
            if (selectedSensors[a]) {
                int type = deviceSensors.get(a).getType();
                if (mSensorManager.getDefaultSensor(type) == null) {
                    selectedSensors[a] = false;
                    showMessage("Unable to record from device specific sensor." , Toast.LENGTH_SHORT);
                    Log.v(TAG, "Unable to record from device specific sensor.");
                }
            }
        }
        return selectedSensors;
    }

    private void initializeOneSensor() {

        // Position p in the returned array decides which sensor flag is set, following the switch
        // below.
        scanDevice sensorAll = new scanDevice(mActivity.getApplicationContext());
        Sensor[] allSensors = sensorAll.getActiveSensors();

        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        boolean sensorSelected = false;
        sensorLoop:
        for (int p = 0; p < allSensors.length; p++) {

            // Only the first non-null entry among positions 0 to 8 sets a flag and ends the loop.
            // The flag is set both in memory and in preferences.
            if (allSensors[p] != null) {
                // Set boolean to true for the first available sensor
                switch(p) {
                    case 0:
                        accelDev = true;
                        editor.putBoolean(ACCEL_KEY, true);
                        editor.putInt(NUMSENSOR_KEY, 1);
                        sensorSelected = true;
                        break sensorLoop;
                    case 1:
                        tempDev = true;
                        editor.putBoolean(TEMP_KEY, true);
                        editor.putInt(NUMSENSOR_KEY, 1);
                        sensorSelected = true;
                        break sensorLoop;
                    case 2:
                        gyroDev = true;
                        editor.putBoolean(GYRO_KEY, true);
                        editor.putInt(NUMSENSOR_KEY, 1);
                        sensorSelected = true;
                        break sensorLoop;
                    case 3:
                        lightDev = true;
                        editor.putBoolean(LIGHT_KEY, true);
                        editor.putInt(NUMSENSOR_KEY, 1);
                        sensorSelected = true;
                        break sensorLoop;
                    case 4:
                        magDev = true;
                        editor.putBoolean(MAG_KEY, true);
                        editor.putInt(NUMSENSOR_KEY, 1);
                        sensorSelected = true;
                        break sensorLoop;
                    case 5:
                        pressDev = true;
                        editor.putBoolean(PRESS_KEY, true);
                        editor.putInt(NUMSENSOR_KEY, 1);
                        sensorSelected = true;
                        break sensorLoop;
                    case 6:
                        proxDev = true;
                        editor.putBoolean(PROX_KEY, true);
                        editor.putInt(NUMSENSOR_KEY, 1);
                        sensorSelected = true;
                        break sensorLoop;
                    case 7:
                        humidDev = true;
                        editor.putBoolean(HUMID_KEY, true);
                        editor.putInt(NUMSENSOR_KEY, 1);
                        sensorSelected = true;
                        break sensorLoop;
                    case 8:
                        heartrateDev = true;
                        editor.putBoolean(HEARTRATE_KEY, true);
                        editor.putInt(NUMSENSOR_KEY, 1);
                        sensorSelected = true;
                        break sensorLoop;
                    // A non-null entry beyond position 8 marks the search successful without
                    // setting any flag, and the loop goes on.
                    default:
                        sensorSelected = true;
                        break;
                }
            }
        }

        // The dialog appears only when every entry is null, meaning no usable sensor was found.
        if (!sensorSelected) {
            DialogFragment newFragment = noSensorsDialogFragment.newInstance();
            newFragment.setCancelable(false);
            newFragment.show(getParentFragmentManager(), "Information");
        }
        // Applied even when nothing was chosen. In that case the editor holds no changes.
        editor.apply();
    }

    /**
     * Informational dialog shown when no sensor can be picked. It is a static nested class so that
     * the fragment manager can recreate it.
     */
    public static class noSensorsDialogFragment extends DialogFragment {

        static noSensorsDialogFragment newInstance() {
            return new noSensorsDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained so that the dialog survives configuration changes along with its host.
            setRetainInstance(true);

        }

        @Override
        public void onDestroyView() {
            // Clearing the dismiss message keeps the retained dialog from being dismissed when its
            // view is torn down during recreation.
            if (getDialog() != null && getRetainInstance())
                getDialog().setDismissMessage(null);
            super.onDestroyView();
        }

        @Nonnull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A single OK button, with cancel turned off, so the message must be acknowledged.
            return new AlertDialog.Builder(getContext())
                    .setTitle("No Sensors Available")
                    .setMessage("Sorry, we are unable to detect any sensors on this device.\n" +
                            "Unfortunately, this means we are unable to record any data.")
                    .setCancelable(false)
                    .setPositiveButton("OK", (dialog, id) -> dialog.dismiss())
                    .create();
        }
    }

    /**
     * Re-read on every save request, so a purchase made in PurchaseActivity applies the next time
     * save is chosen.
     */
    private void loadPurchases() {
        SharedPreferences savePreferences = mActivity.getSharedPreferences(SAVE_PREFS, 0);
        mSaveAll = savePreferences.getBoolean(SKU_SAVEALL, false);
        mSaveLocal = savePreferences.getBoolean(SKU_SAVELOCAL, false);
        mSaveDrive = savePreferences.getBoolean(SKU_SAVEDRIVE, false);

        Log.d(TAG, "Save all: " + mSaveAll + "; mSaveLocal: " + mSaveLocal + "; mSaveDrive: " + mSaveDrive);
    }

    /**
     * setupChart()
     * Set up chart for display.
     * @param description - name of the sensor
     * @return - LineChart with data set initialized
     */
    private LineChart setupChart(String description) {

        // Each recording row gets its own chart. The description text is emptied below so that no
        // caption is drawn.
        LineChart chart = new LineChart(mActivity);
        // Set Description
        Description mDescription = new Description();
        mDescription.setText("");
        chart.setDescription(mDescription);

        // Chart shape by name position: 0, 2, 4, 13 and 14 get three axes; 11 and 12 get four; 10
        // gets five; 15 to 17 get six; 9 gets fifteen; 20 gets the GPS chart; the rest get a
        // single series. Device sensors get sixteen.
        if (description.equals(DEVICE_TYPE))
            chartDataSetsMultiAxes(chart, 16);
        else if (description.equals(sensorNamesArray[0]) || description.equals(sensorNamesArray[2]) ||
                description.equals(sensorNamesArray[4]) || description.equals(sensorNamesArray[13])  ||  description.equals(sensorNamesArray[14]))
            chartDataSetsMultiAxes(chart, 3);
        else if (description.equals(sensorNamesArray[11]) || description.equals(sensorNamesArray[12]))
            chartDataSetsMultiAxes(chart, 4);
        else if (description.equals(sensorNamesArray[10]))
            chartDataSetsMultiAxes(chart, 5);
        else if (description.equals(sensorNamesArray[15]) || description.equals(sensorNamesArray[16])
                || description.equals(sensorNamesArray[17])) {
            chartDataSetsMultiAxes(chart, 6);
        } else if (description.equals(sensorNamesArray[9]))
            chartDataSetsMultiAxes(chart, 15);
        else if (description.equals(sensorNamesArray[20]))
            chartDataSetGPS(chart);
        else
            chartDatasets(chart);

        return chart;
    }

    /**
     * Three series on the left axis, in the order latitude, longitude, speed, matching sets 0 to 2
     * in addEntry.
     */
    private void chartDataSetGPS(LineChart mChart) {


        ArrayList<Entry> yValsLat = new ArrayList<>();
        ArrayList<Entry> yValsLong = new ArrayList<>();
        ArrayList<Entry> yValsSpeed = new ArrayList<>();

        LineDataSet setLat;
        LineDataSet setLong;
        LineDataSet setSpeed;

        setLat= configSet(yValsLat, 0, "Lat");
        setLong = configSet(yValsLong, 1, "Long");
        setSpeed = configSet(yValsSpeed, 2, "Speed");

        setLat.setAxisDependency(YAxis.AxisDependency.LEFT);
        setLong.setAxisDependency(YAxis.AxisDependency.LEFT);
        setSpeed.setAxisDependency(YAxis.AxisDependency.LEFT);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(setLat);
        dataSets.add(setLong);
        dataSets.add(setSpeed);

        LineData data = new LineData(dataSets);
        mChart.setData(data);
        setChartConfig(mChart);
        mChart.invalidate();
    }

    /**
     * Single-series chart for one-value sensors, filled through set 0 by addEntry.
     */
    private void chartDatasets(LineChart mChart) {
        ArrayList<Entry> yVals = new ArrayList<>();


        LineDataSet set0;
        set0= configSet(yVals, 0, "x");
        set0.setAxisDependency(YAxis.AxisDependency.LEFT);


        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set0);


        LineData data = new LineData(dataSets);
        mChart.setData(data);
        setChartConfig(mChart);


        // Make sure to call this afterwards!!!
        mChart.invalidate();
    }


    /**
     * Builds the number of series given by numDataSets: 3 gives x, y, z; 4 adds cos; 5 adds cos and
     * Accuracy; 6 adds three drift/bias series; 15 gives 15 pose series; 16 gives v1 to v16.
     */
    private void chartDataSetsMultiAxes(LineChart mChart, int numDataSets) {
        String labelX, labelY, labelZ;
        ArrayList<Entry> yValsX = new ArrayList<>();
        ArrayList<Entry> yValsY = new ArrayList<>();
        ArrayList<Entry> yValsZ = new ArrayList<>();
        ArrayList<Entry> yValsW = new ArrayList<>();
        ArrayList<Entry> yValsAccuracy = new ArrayList<>();
        ArrayList<Entry> yValsTx = new ArrayList<>();
        ArrayList<Entry> yValsTy = new ArrayList<>();
        ArrayList<Entry> yValsTz = new ArrayList<>();
        ArrayList<Entry> yValsDrx = new ArrayList<>();
        ArrayList<Entry> yValsDry = new ArrayList<>();
        ArrayList<Entry> yValsDrz = new ArrayList<>();
        ArrayList<Entry> yValsDrw = new ArrayList<>();
        ArrayList<Entry> yValsDtx = new ArrayList<>();
        ArrayList<Entry> yValsDty = new ArrayList<>();
        ArrayList<Entry> yValsDtz = new ArrayList<>();
        ArrayList<Entry> yValsNum = new ArrayList<>();

        LineDataSet setX, setY, setZ, setW, setAccuracy, setTx, setTy, setTz, setDrx, setDry, setDrz, setDrw,
                setDtx, setDty, setDtz, setNum;

        // Counts 4, 5 and 15 are quaternion-style, so their first three series are labelled as
        // sin(θ/2) terms.
        if (numDataSets == 3 || numDataSets == 6 || numDataSets == 16) {
            labelX = "x";
            labelY = "y";
            labelZ = "z";
        } else {
            labelX = "x*sin(\u03b8/2)";
            labelY = "y*sin(\u03b8/2)";
            labelZ = "z*sin(\u03b8/2)";
        }

        setX = configSet(yValsX, 0, labelX);
        setY = configSet(yValsY,1, labelY);
        setZ = configSet(yValsZ, 2, labelZ);

        setX.setAxisDependency(YAxis.AxisDependency.LEFT);
        setY.setAxisDependency(YAxis.AxisDependency.LEFT);
        setZ.setAxisDependency(YAxis.AxisDependency.LEFT);

        if (numDataSets == 4 || numDataSets == 5) {
            setW= configSet(yValsW, 3, "cos(\u03b8/2)");
            setW.setAxisDependency(YAxis.AxisDependency.LEFT);
        } else {
            setW = null;
        }

        if (numDataSets == 5) {
            setAccuracy = configSet(yValsAccuracy, 4, "Accuracy");
            setAccuracy.setAxisDependency(YAxis.AxisDependency.LEFT);
        } else {
            setAccuracy = null;
        }

        // Count 6 reuses the W, Accuracy and Tx slots for the three drift/bias series at indexes 3
        // to 5.
        if (numDataSets == 6) {
            setW= configSet(yValsW, 3, "Drift/Bias x");
            setAccuracy = configSet(yValsAccuracy, 4, "Drift/Bias y");
            setTx = configSet(yValsTx, 5, "Drift/Bias z");
            setW.setAxisDependency(YAxis.AxisDependency.LEFT);
            setAccuracy.setAxisDependency(YAxis.AxisDependency.LEFT);
            setTx.setAxisDependency(YAxis.AxisDependency.LEFT);
        } else {
            setTx = null;
        }

        if (numDataSets == 15) {
            setW= configSet(yValsW, 3, "cos(\u03b8/2)");
            setAccuracy = configSet(yValsAccuracy, 4, "Translation along x");
            setTx = configSet(yValsTx, 5, "Translation along y");
            setTy = configSet(yValsTy, 6, "Translation along z");
            setTz = configSet(yValsTz, 7, "Delta quaternion rotation X*sin(\u03b8/2)");
            setDrx = configSet(yValsDrx, 8, "Delta quaternion rotation Y*sin(\u03b8/2)");
            setDry = configSet(yValsDry, 9, "Delta quaternion rotation Z*sin(\u03b8/2)");
            setDrz = configSet(yValsDrz, 10, "Delta quaternion rotation cos(\u03b8/2)");
            setDrw = configSet(yValsDrw, 11, "Delta translation along x");
            setDtx = configSet(yValsDtx, 12, "Delta translation along y");
            setDty = configSet(yValsDty, 13, "Delta translation along z");
            setDtz = configSet(yValsDtz, 14, "Sequence number");
        } else {
            setTy = null;
            setTz = null;
            setDrx = null;
            setDry = null;
            setDrz = null;
            setDrw = null;
            setDtx = null;
            setDty = null;
            setDtz = null;
        }

        // Index 15 is outside configSet's palette, so the v16 series keeps colour 0.
        if (numDataSets == 16) {
            setW = configSet(yValsW, 3, "v4");
            setAccuracy = configSet(yValsAccuracy, 4, "v5");
            setTx = configSet(yValsTx, 5, "v6");
            setTy = configSet(yValsTy, 6, "v7");
            setTz = configSet(yValsTz, 7, "v8");
            setDrx = configSet(yValsDrx, 8, "v9");
            setDry = configSet(yValsDry, 9, "v10");
            setDrz = configSet(yValsDrz, 10, "v11");
            setDrw = configSet(yValsDrw, 11, "v12");
            setDtx = configSet(yValsDtx, 12, "v13");
            setDty = configSet(yValsDty, 13, "v14");
            setDtz = configSet(yValsDtz, 14, "v15");
            setNum = configSet(yValsNum, 15, "v16");
        } else {
            setNum = null;
        }

        // The slots are added in the fixed order x, y, z, W, Accuracy, Tx, and so on, so that a
        // series' position equals the set index addEntry writes to.
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(setX);
        dataSets.add(setY);
        dataSets.add(setZ);
        if (numDataSets >= 4)
            dataSets.add(setW);
        if (numDataSets >= 5)
            dataSets.add(setAccuracy);
        if (numDataSets >= 6)
            dataSets.add(setTx);
        if (numDataSets == 15 || numDataSets == 16) {
            dataSets.add(setTy);
            dataSets.add(setTz);
            dataSets.add(setDrx);
            dataSets.add(setDry);
            dataSets.add(setDrz);
            dataSets.add(setDrw);
            dataSets.add(setDtx);
            dataSets.add(setDty);
            dataSets.add(setDtz);
        }
        if (numDataSets == 16)
            dataSets.add(setNum);

        LineData data = new LineData(dataSets);
        mChart.setData(data);
        setChartConfig(mChart);
    }




    /** Keep track of all the sensors
     **/
    private void sensorReferences() {

        // Initialize number of sensors
        numSensor = 0;
        // Initialize all sensors data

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

        // Empty here and filled inside the device-specific block, one list per selected device
        // sensor.
        mDeviceData = new ArrayList<>();

        sensorNames = new ArrayList<>();


            // Each block gets the default sensor, takes the next free row index, and adds a name
            // and a row at that index. The block order sets the row order.
            if (accelDev) {
                mAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                accelIndex = numSensor;
                sensorNames.add(accelIndex, sensorNamesArray[0]);
                // File names follow subject_sensor_tTrial.txt. Example: subject "S1" and trial
                // text "3" give "S1_" plus the sensor name plus "_t3.txt".
                recordModelView.add(accelIndex, new RecordModelView(subjID + "_" + sensorNamesArray[0] +
                            "_t" + mTrialNum.getText().toString() + ".txt",
                            ACCEL_KEY, ContextCompat.getDrawable(mActivity, R.drawable.accelerometer),
                            setupChart(sensorNamesArray[0]),
                            helperMethods.getSensorInfo(mAccel, "m/s\u00B2"), "m/s\u00B2", accelData));
                numSensor++;
            }

            if (tempDev) {
                mTemp = mSensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                tempIndex = numSensor;
                sensorNames.add(tempIndex, sensorNamesArray[1]);
                recordModelView.add(tempIndex, new RecordModelView(subjID + "_" + sensorNamesArray[1] +
                            "_t" + mTrialNum.getText().toString() + ".txt",
                            TEMP_KEY, ContextCompat.getDrawable(mActivity, R.drawable.thermometer),
                            setupChart(sensorNamesArray[1]),
                            helperMethods.getSensorInfo(mTemp, "\u2103"), "\u2103", tempData));
                numSensor++;
            }

            if (gyroDev) {
                mGyro = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                gyroIndex = numSensor;
                sensorNames.add(gyroIndex, sensorNamesArray[2]);
                recordModelView.add(gyroIndex, new RecordModelView(subjID + "_" + sensorNamesArray[2] +
                            "_t" +  mTrialNum.getText().toString() + ".txt",
                            GYRO_KEY, ContextCompat.getDrawable(mActivity, R.drawable.gyroscope),
                            setupChart(sensorNamesArray[2]), helperMethods.getSensorInfo(mGyro, "rad/sec"),
                            "rad/sec", gyroData));
                numSensor++;
            }

            if (lightDev) {
                mLight = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                lightIndex = numSensor;
                sensorNames.add(lightIndex, sensorNamesArray[3]);
                recordModelView.add(lightIndex,
                        new RecordModelView(subjID  + "_" + sensorNamesArray[3] +
                                "_t" +  mTrialNum.getText().toString() + ".txt", LIGHT_KEY,
                        ContextCompat.getDrawable(mActivity, R.drawable.light),
                        setupChart(sensorNamesArray[3]), helperMethods.getSensorInfo(mLight, "lux"),
                        "lux", lightData));
                numSensor++;
            }


            if (magDev) {
                mMag = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                magIndex = numSensor;
                sensorNames.add(magIndex, sensorNamesArray[4]);
                recordModelView.add(magIndex,
                        new RecordModelView(subjID  + "_" + sensorNamesArray[4] +
                                "_t" +  mTrialNum.getText().toString() + ".txt", MAG_KEY,
                        ContextCompat.getDrawable(mActivity, R.drawable.magnetometer),
                        setupChart(sensorNamesArray[4]), helperMethods.getSensorInfo(mMag, "uT"),
                        "uT", magData));
                numSensor++;
            }

            if (pressDev) {
                mPress = mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                pressIndex = numSensor;
                sensorNames.add(pressIndex, sensorNamesArray[5]);
                recordModelView.add(pressIndex,
                        new RecordModelView(subjID  + "_" + sensorNamesArray[5] +
                                "_t" +  mTrialNum.getText().toString() + ".txt", PRESS_KEY,
                        ContextCompat.getDrawable(mActivity, R.drawable.pressure),
                        setupChart(sensorNamesArray[5]), helperMethods.getSensorInfo(mPress, "hPa"),
                        "hPa", pressData));
                numSensor++;
            }

            if (proxDev) {
                mProx = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                proxIndex = numSensor;
                sensorNames.add(proxIndex, sensorNamesArray[6]);
                recordModelView.add(proxIndex,
                        new RecordModelView(subjID  + "_" + sensorNamesArray[6] +
                                "_t" +  mTrialNum.getText().toString() + ".txt", PROX_KEY,
                        ContextCompat.getDrawable(mActivity, R.drawable.proximity),
                        setupChart(sensorNamesArray[6]), helperMethods.getSensorInfo(mProx, "cm"),
                        "cm", proxData));
                numSensor++;
            }

            if (humidDev) {
                mHumid = mSensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                humidIndex = numSensor;
                sensorNames.add(humidIndex, sensorNamesArray[7]);
                recordModelView.add(humidIndex,
                        new RecordModelView(subjID  + "_" + sensorNamesArray[7] +
                                "_t" +  mTrialNum.getText().toString() + ".txt", HUMID_KEY,
                        ContextCompat.getDrawable(mActivity, R.drawable.humidity),
                        setupChart(sensorNamesArray[7]), helperMethods.getSensorInfo(mHumid, "%"),
                        "%", humidData));
                numSensor++;
            }

            if (heartrateDev) {
                mHeartrate = mSensorManager.getDefaultSensor(Sensor.TYPE_HEART_RATE);
                heartrateIndex = numSensor;
                sensorNames.add(heartrateIndex, sensorNamesArray[8]);
                recordModelView.add(heartrateIndex,
                        new RecordModelView(subjID  + "_" + sensorNamesArray[8] +
                                "_t" +  mTrialNum.getText().toString() + ".txt", HEARTRATE_KEY,
                        ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite_border_black_24dp),
                        setupChart(sensorNamesArray[8]), helperMethods.getSensorInfo(mHeartrate, " "),
                        " ", heartrateData));
                numSensor++;
            }


            // Location updates are requested here, as the rows are built, rather than in
            // registerSensors.
            if (gpsDev) {

                gpsData = new ArrayList<>();
                registerGPS();
                gpsIndex = numSensor;
                sensorNames.add(gpsIndex, sensorNamesArray[20]);
                recordModelView.add(gpsIndex,
                        new RecordModelView(subjID  + "_" + sensorNamesArray[20] +
                                "_t" +  mTrialNum.getText().toString() + ".txt", GPS_KEY,
                        ContextCompat.getDrawable(mActivity, R.drawable.ic_baseline_gps_fixed_24),
                        setupChart(sensorNamesArray[20]), helperMethods.getSensorInfo(locationManager),
                        "deg", gpsData));
                numSensor++;
            }

            if (sixDOFDev) {
                // Six DOF is API 24 and above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    // Runs only on API 24 and above. On older systems no row or name is added.
                    mSixDOF = mSensorManager.getDefaultSensor(Sensor.TYPE_POSE_6DOF);
                    sixDOFIndex = numSensor;
                    sensorNames.add(sixDOFIndex, sensorNamesArray[9]);
                    recordModelView.add(sixDOFIndex, new RecordModelView(subjID + "_" + sensorNamesArray[9] +
                                "_t" + mTrialNum.getText().toString() + ".txt", SIXDOF_KEY,
                                ContextCompat.getDrawable(mActivity, R.drawable.sixdof), setupChart(sensorNamesArray[9]),
                            helperMethods.getSensorInfo(mSixDOF, " "), " ", sixDOFData));
                    numSensor++;
                }
            }

            if (rotVectDev) {
                mRotVect = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                rotVectIndex = numSensor;
                sensorNames.add(rotVectIndex, sensorNamesArray[10]);
                recordModelView.add(rotVectIndex, new RecordModelView(subjID + "_" + sensorNamesArray[10] +
                            "_t" + mTrialNum.getText().toString() + ".txt", ROTVECT_KEY,
                            ContextCompat.getDrawable(mActivity, R.drawable.rotvect), setupChart(sensorNamesArray[10]),
                        helperMethods.getSensorInfo(mRotVect, " "), " ", rotVectData));
                numSensor++;
            }

            if (gameRVDev) {
                mGameRV = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
                gameRVIndex = numSensor;
                sensorNames.add(gameRVIndex, sensorNamesArray[11]);
                recordModelView.add(gameRVIndex, new RecordModelView(subjID + "_" + sensorNamesArray[11] +
                            "_t" + mTrialNum.getText().toString() + ".txt", GAMEROTVECT_KEY,
                            ContextCompat.getDrawable(mActivity, R.drawable.game_rotvect), setupChart(sensorNamesArray[11]),
                        helperMethods.getSensorInfo(mGameRV, " "), " ", gameRVData));
                numSensor++;
            }

            if (geomagRVDev) {
                mGeomagRV = mSensorManager.getDefaultSensor(Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR);
                geomagRVIndex = numSensor;
                sensorNames.add(geomagRVIndex, sensorNamesArray[12]);
                recordModelView.add(geomagRVIndex, new RecordModelView(subjID + "_" + sensorNamesArray[12] +
                            "_t" + mTrialNum.getText().toString() + ".txt", GEOMAGROTVECT_KEY,
                            ContextCompat.getDrawable(mActivity, R.drawable.geomag_rotvect), setupChart(sensorNamesArray[12]),
                        helperMethods.getSensorInfo(mGeomagRV, " "), " ", geomagRVData));
                numSensor++;
            }

            if (gravDev) {
                mGrav = mSensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
                gravIndex = numSensor;
                sensorNames.add(gravIndex, sensorNamesArray[13]);
                recordModelView.add(gravIndex, new RecordModelView(subjID + "_" + sensorNamesArray[13] +
                            "_t" + mTrialNum.getText().toString() + ".txt", GRAVITY_KEY,
                            ContextCompat.getDrawable(mActivity, R.drawable.gravity), setupChart(sensorNamesArray[13]),
                        helperMethods.getSensorInfo(mGrav, "m/s\u00B2"), "m/s\u00B2", gravData));
                numSensor++;
            }

            if (linAccelDev) {
                mLinAccel = mSensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                linAccelIndex = numSensor;
                sensorNames.add(linAccelIndex, sensorNamesArray[14]);
                recordModelView.add(linAccelIndex, new RecordModelView(subjID + "_" + sensorNamesArray[14] +
                            "_t" + mTrialNum.getText().toString() + ".txt", LINACCEL_KEY,
                            ContextCompat.getDrawable(mActivity, R.drawable.lin_accel), setupChart(sensorNamesArray[14]),
                        helperMethods.getSensorInfo(mLinAccel, "m/s\u00B2"), "m/s\u00B2", linAccelData));
                numSensor++;
            }

            // Accelerometer Uncalibrated is API 26 and above
            if (accelUnDev && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Uncalibrated accelerometer rows are added only on API 26 and above.
                mAccelUn = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER_UNCALIBRATED);
                accelUnIndex = numSensor;
                sensorNames.add(accelUnIndex, sensorNamesArray[15]);
                recordModelView.add(accelUnIndex, new RecordModelView(subjID + "_" + sensorNamesArray[15] +
                            "_t" + mTrialNum.getText().toString() + ".txt", ACCELUNCAL_KEY,
                            ContextCompat.getDrawable(mActivity, R.drawable.accel_uncal), setupChart(sensorNamesArray[15]),
                        helperMethods.getSensorInfo(mAccelUn, "m/s\u00B2"), "m/s\u00B2", accelUnData));
                numSensor++;
            }

            if (gyroUnDev) {
                mGyroUn = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
                gyroUnIndex = numSensor;
                sensorNames.add(gyroUnIndex, sensorNamesArray[16]);
                recordModelView.add(gyroUnIndex, new RecordModelView(subjID + "_" + sensorNamesArray[16] +
                            "_t" + mTrialNum.getText().toString() + ".txt", GYROUNCAL_KEY,
                            ContextCompat.getDrawable(mActivity, R.drawable.gyroscope_uncal), setupChart(sensorNamesArray[16]),
                        helperMethods.getSensorInfo(mGyroUn, "rad/sec"), "rad/sec", gyroUnData));
                numSensor++;
            }

            if (magUnDev) {
                mMagUn = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED);
                magUnIndex = numSensor;
                sensorNames.add(magUnIndex, sensorNamesArray[17]);
                recordModelView.add(magUnIndex, new RecordModelView(subjID + "_" + sensorNamesArray[17] +
                            "_t" + mTrialNum.getText().toString() + ".txt", MAGUNCAL_KEY,
                            ContextCompat.getDrawable(mActivity, R.drawable.magnetometer_uncal), setupChart(sensorNamesArray[17]),
                        helperMethods.getSensorInfo(mMagUn, "uT"), "uT", magUnData));
                numSensor++;
            }

            if (stepCountDev) {
                mStepCount = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                stepCountIndex = numSensor;
                sensorNames.add(stepCountIndex, sensorNamesArray[18]);
                recordModelView.add(stepCountIndex, new RecordModelView(subjID + "_" + sensorNamesArray[18] +
                            "_t" + mTrialNum.getText().toString() + ".txt", STEPCOUNT_KEY,
                            ContextCompat.getDrawable(mActivity, R.drawable.step_count), setupChart(sensorNamesArray[18]),
                        helperMethods.getSensorInfo(mStepCount, " "), " ", stepCountData));
                numSensor++;
            }

            if (stepDetDev) {
                mStepDet = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
                stepDetIndex = numSensor;
                sensorNames.add(stepDetIndex, sensorNamesArray[19]);
                recordModelView.add(stepDetIndex, new RecordModelView(subjID + "_" + sensorNamesArray[19] +
                            "_t" + mTrialNum.getText().toString() + ".txt", STEPDETECT_KEY,
                            ContextCompat.getDrawable(mActivity, R.drawable.step_detect), setupChart(sensorNamesArray[19]),
                        helperMethods.getSensorInfo(mStepDet, " "), " ", stepDetectData));
                numSensor++;
            }

            if (numDeviceSensors > 0) {


                // Rebuilds the list of the device's own sensors so that flag position r can be
                // matched to a Sensor.
                scanDevicePrivateBase mDevice = new scanDevicePrivateBase(mActivity.getApplicationContext());
                ArrayList<Sensor> deviceSensors = mDevice.getActiveSensors();

                // Unavailable entries are switched off before counting, so n and the compacted
                // arrays cover only sensors that can be registered.
                this.deviceSensors = checkDevicesSensors(deviceSensors, this.deviceSensors);

                int n = getSelectedDeviceSensors(this.deviceSensors);
                Log.i(TAG, "Found Device Specific Sensors. n = " + n);

                if (n > 0) {

                    mDeviceSensors = new Sensor[n];
                    mDeviceIndex = new int[n];
                    mDeviceType = new Integer[n];


                    ArrayList<SensorData> deviceData;

                    // t counts selected entries only. Example: flags {true, false, true} fill t 0
                    // from r 0 and t 1 from r 2, on consecutive rows.
                    int t = 0;
                    for (int r = 0; r < this.deviceSensors.length; r++) {
                        if (this.deviceSensors[r]) {
                            mDeviceType[t] = deviceSensors.get(r).getType();
                            mDeviceSensors[t] = mSensorManager.getDefaultSensor(mDeviceType[t]);
                            mDeviceIndex[t] = numSensor;

                            deviceData = new ArrayList<>();
                            mDeviceData.add(deviceData);

                            // Device rows use the sensor's own name for display and the file name.
                            // They have no icon.
                            sensorNames.add(mDeviceIndex[t], deviceSensors.get(r).getName());
                            recordModelView.add(mDeviceIndex[t],
                                    new RecordModelView(subjID + "_" + deviceSensors.get(r).getName() +
                                            "_t" + mTrialNum.getText().toString() + ".txt", deviceSensors.get(r).getName(),
                                    null, setupChart(DEVICE_TYPE),
                                    helperMethods.getSensorInfo(mDeviceSensors[t], " "), " ", deviceData));
                            t++;
                            numSensor++;
                        }
                    }
                }
            }
            Log.e(TAG, "Num Sensors: " + numSensor);

    }

    /**
     * Resets to record mode, then detaches and reattaches this fragment, so onCreateView rebuilds
     * the view with an empty row list and fresh settings.
     */
    private void refreshFragment() {
        stopRecord = false;
        recordMode = true;
        stopMode = false;
        nextMode = false;

        // The menu is invalidated so that onPrepareOptionsMenu hides the save items now that
        // stopRecord is false.
        mActivity.invalidateOptionsMenu();

        FragmentManager fm = ((SensorDataMain)mActivity).getSupportFragmentManager();
        Fragment currFrag = fm.findFragmentByTag(FragmentTag);

        FragmentTransaction ft = fm.beginTransaction();
        if (currFrag != null) {
            ft.detach(currFrag);
            ft.commitNowAllowingStateLoss();
        }
        if (currFrag != null) {
            ft = fm.beginTransaction();
            ft.attach(currFrag);
            ft.commitAllowingStateLoss();
        }
    }

    private void clickNext() {

        // A row counts as saved if it was saved either locally or to Drive.
        int oSize = recordModelView.size();
        boolean[] allSaved = new boolean[oSize];

        for (int q = 0; q < recordModelView.size(); q++)
            allSaved[q] = recordModelView.get(q).isLocalSaved() || recordModelView.get(q).isDriveSaved();

        // Skip to next if no data
        if (oSize < 1) {
            // A trial with no rows has nothing to lose, so the next step runs without asking.
            continueNext();
        } else {

            // Determine if data has been saved, if not prompt the user to see what data has been
            // saved and which data still needs storing
            if (isAnyFalse(allSaved) && dataCollected) {
                // The dialog lists the unsaved rows and runs continueNext only if the user chooses
                // to go on.
                showDataNotSavedDialog(mActivity, allSaved);
            } else {
                continueNext();
            }
        }
    }

    /**
     * An empty array has no false entry, so the result is false.
     */
    private static boolean isAnyFalse(boolean[] array) {
        for (boolean b : array) if (!b) return true;
        return false;
    }

    private void continueNext() {

        // Cleared first. refreshFragment then switches the button back to record mode.
        nextMode = false;

        if (autoInc) {
            String tempNum = mTrialNum.getText().toString();
            if (!tempNum.isEmpty()) {
                // Example: field text "7" becomes "8", and trialNum also goes up by one, so onStop
                // saves the new value.
                int trialNumber = Integer.parseInt(tempNum);
                trialNumber++;
                mTrialNum.setText(String.format(Locale.getDefault(), "%d", trialNumber));
                trialNum++;
            }
        }

        refreshFragment();
    }

    public void  showDataNotSavedDialog(@NonNull Activity activity, boolean[] allSaved) {


        // Setup
        ViewGroup viewGroup = activity.findViewById(android.R.id.content);

        // Inflate the layout for the dialog
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_data_not_saved, viewGroup, false);

        // Add buttons
        Button mContinue = dialogView.findViewById(R.id.buttonYes);
        Button mDecline = dialogView.findViewById(R.id.buttonNo);

        // Build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);

        // Set custom elements
        TextView textView = dialogView.findViewById(R.id.dialog_details);

        // List of sensors that have not been saved
        StringBuilder mSensors = new StringBuilder();
        mSensors.append("The following sensors have not been saved: \n\n");


        // allSaved is indexed in step with sensorNames, since both follow the order of
        // recordModelView.
        if (sensorNames != null && allSaved != null) {
            for (int c = 0; c < sensorNames.size(); c++) {
                if (!allSaved[c]) {
                    mSensors.append("\u2022 ");
                    // The first letter is upper-cased for display. Example: "abc" is listed as
                    // "Abc".
                    mSensors.append(sensorNames.get(c).substring(0,1).toUpperCase());
                    mSensors.append(sensorNames.get(c).substring(1));
                    mSensors.append("\n");
                }
            }
        }

        // Attach text to text view
        textView.setText(mSensors);

        // Create the AlertDialog and present it
        android.app.AlertDialog dialog = builder.create();

        // Add a listener to buttons
        mDecline.setOnClickListener(view -> dialog.dismiss());
        // Continue closes the dialog and moves on, and the unsaved data is dropped when the view
        // is rebuilt.
        mContinue.setOnClickListener(v -> {
            // Continue without saving
            dialog.dismiss();
            continueNext();
        });

        dialog.show();

    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the on-screen timer stops here. The sensors stay registered until stopRecording.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer is restarted only when a recording is running, that is, when stop mode is
        // active.
        if (!recordMode)
            if (stopMode)
                timerHandler.postDelayed(timerRunnable, 0);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves the subject ID and trial number so that getSettings can put them back into the
        // fields next time.
        SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // Record Subject information
        editor.putString(SUBJID_KEY, subjID);
        editor.putInt(TRIALNUM_KEY, trialNum);

        editor.apply();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "Here in onDestroy");
        // A trial still running when the screen closes releases its sensors, thread and GPS.
        if (stopMode) {
            stopMode = false;
            mSensorManager.unregisterListener(this);
            mSensorThread.quitSafely();
            if (locationManager != null)
                locationManager.removeUpdates(locationListenerGPS);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.record_action_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // If stop record has been pressed show icons
        MenuItem mSave = menu.findItem(R.id.action_save);
        MenuItem mSaveDrive = menu.findItem(R.id.action_drive);
        // After a stop, each save item is shown only while at least one row is still unsaved for
        // that destination.
        if (stopRecord) {
            boolean[] mLocal = new boolean[recordModelView.size()];
            boolean[] mDrive = new boolean[recordModelView.size()];
            for (int g = 0; g < recordModelView.size(); g++) {
                mLocal[g] = recordModelView.get(g).isLocalSaved();
                mDrive[g] = recordModelView.get(g).isDriveSaved();
            }
            mSave.setVisible(isAnyFalse(mLocal));
            mSaveDrive.setVisible(isAnyFalse(mDrive));

        } else  {
            mSave.setVisible(false);
            mSaveDrive.setVisible(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // If sensor menu is being accessed
            case android.R.id.home:
                // The drawer can open only when no recording is running.
                if (!startRecord)
                    ((SensorDataMain)mActivity).openDrawer();
                return true;

            case R.id.action_save:
                // Saving is allowed only with the local or save-all purchase flag. Otherwise
                // PurchaseActivity is opened instead.
                loadPurchases();
                // Check for authorized access to save local files
                if (mSaveLocal || mSaveAll) {
                    // Saving starts at once only if the permission is already granted. Otherwise
                    // onRequestPermissionsResult starts it after a grant.
                    if (verifyStoragePermissions(mActivity)) {
                        clickSave();
                    }
                } else {
                    // Send to purchase screen
                    Intent intent = new Intent(mActivity, PurchaseActivity.class);
                    startActivity(intent);
                }
                return true;

            case R.id.action_drive:
                loadPurchases();
                // Drive saving is allowed only with the Drive or save-all flag. The account
                // permission is checked the same way as storage.
                if (mSaveDrive || mSaveAll) {
                    if (verifyAccountsPermissions(mActivity)) {
                        clickDrive();
                        mActivity.invalidateOptionsMenu();
                    }
                } else {
                    // Send to purchase screen
                    Intent intent = new Intent(mActivity, PurchaseActivity.class);
                    startActivity(intent);
                }
                return true;

            case R.id.action_help:
                ((SensorDataMain)mActivity).showVariableDialog("Recording Data", getString(R.string.record_help),
                        R.drawable.ic_fiber_manual_record_white_24dp);
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * Starts saving the first recording that has not been saved locally yet.
     * The remaining recordings are saved one by one in onActivityResult().
     */
    private void clickSave() {

        // Opens a save activity for the first row not yet saved locally. Each RESULT_OK in
        // onActivityResult then moves on to the next row.
        for (int k = 0; k < recordModelView.size(); k++) {
            RecordModelView tempModelView = recordModelView.get(k);

            if (tempModelView.isLocalSaved()) continue;

            currentIndex = k;

            // The sample list goes through the shared DataHolder instance. Only the trial
            // description, the sensor description and the file name travel as extras.
            DataHolder data = DataHolder.getInstance();
            data.setData(tempModelView.getmData());
            Intent saveData = new Intent(mActivity, saveToLocal.class);
            saveData.putExtra(PHONEDATA_KEY, helperMethods.getTrialInfo(tempModelView.getmFilename()));
            saveData.putExtra(SENSORTYPE_KEY, "Sensor Information\n" + tempModelView.getmSensorinfo());
            saveData.putExtra(FILENAME_KEY, tempModelView.getmFilename());
            startActivityForResult(saveData, RETURN_SAVE_LOCAL);

            // The row is marked saved as soon as its save activity is launched, before any result
            // comes back; onActivityResult clears the mark if the save does not finish.
            tempModelView.setLocalSaved(true);

            break;
        }
    }




    /**
     * Request codes that let onActivityResult tell local save results from Drive save results.
     */
    private static final int RETURN_SAVE_LOCAL = 131;
    private static final int RETURN_SAVE_DRIVE = 121;


    /**
     * clickDrive()
     * Store user data onto google drive.
     * Starts with the first recording that has not been saved to the drive yet.
     */
    private void clickDrive() {
        // Only attempt if network is enabled
        if (helperMethods.isDeviceOnline(mActivity)) {
            // Same chain as clickSave, but it is tried only when the device is online and it also
            // sends the data-format extra.
            for (int k = 0; k < recordModelView.size(); k++) {
                RecordModelView tempModelView = recordModelView.get(k);

                if (tempModelView.isDriveSaved()) continue;

                currentIndex = k;

                DataHolder data = DataHolder.getInstance();
                data.setData(tempModelView.getmData());
                Intent saveDrive = new Intent(mActivity, saveToDrive.class);
                saveDrive.putExtra(PHONEDATA_KEY, helperMethods.getTrialInfo(tempModelView.getmFilename()));
                saveDrive.putExtra(DATAFORMAT_KEY, "sensordata");
                saveDrive.putExtra(SENSORTYPE_KEY, "Sensor Information\n" + tempModelView.getmSensorinfo());
                saveDrive.putExtra(FILENAME_KEY, tempModelView.getmFilename());
                startActivityForResult(saveDrive, RETURN_SAVE_DRIVE);

                tempModelView.setDriveSaved(true);
                break;
            }
        } else
            showMessage("No network connection available.", Toast.LENGTH_LONG);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "In RecordFragmentOnActivity");
        Log.e(TAG, "RequestCode: " + requestCode + " ResultCode: " + resultCode);
        switch(requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK)
                    refreshFragment();
                break;
            case RETURN_SAVE_DRIVE:
                // Save results to Shared Preferences. The save screens answer RESULT_OK on failure
                // too, so the result extra tells a finished save.
                if (resultCode == Activity.RESULT_OK && data != null && "Saved".equals(data.getStringExtra(SAVE_RESULT))) {

                    // Each successful Drive save adds one to a running count in the options
                    // preferences.
                    SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    int numSavedDrive = settings.getInt(SAVEDDRIVE_KEY, 0);
                    editor.putInt(SAVEDDRIVE_KEY, numSavedDrive+1);
                    editor.apply();

                    boolean continueS = true;
                    boolean changed = false;
                    while(continueS) {
                        // Example with 3 rows: after row 1 returns, currentIndex becomes 2 and row
                        // 2 is launched. After row 2 returns, index 3 is past the end, so the
                        // chain ends and the UI is refreshed.
                        if (++currentIndex < recordModelView.size()) {
                            RecordModelView currModelView = recordModelView.get(currentIndex);

                            // Rows with no samples are skipped with a toast. The loop goes on to
                            // the next index.
                            if (currModelView.getmData().size() == 0) {
                                showMessage("No data recorded for " + sensorNames.get(currentIndex) + ". File not saved.", Toast.LENGTH_SHORT);
                                continueS = true;
                                continue;
                            }

                            // Rows already saved are passed over without a launch. The loop tries
                            // the next index.
                            if (!currModelView.isDriveSaved()) {

                                DataHolder dataDrive = DataHolder.getInstance();
                                dataDrive.setData(currModelView.getmData());
                                Intent saveDrive = new Intent(mActivity, saveToDrive.class);
                                saveDrive.putExtra(PHONEDATA_KEY, helperMethods.getTrialInfo(currModelView.getmFilename()));
                                saveDrive.putExtra(DATAFORMAT_KEY, "sensordata");
                                saveDrive.putExtra(SENSORTYPE_KEY, "Sensor Information\n" + currModelView.getmSensorinfo());
                                saveDrive.putExtra(FILENAME_KEY, currModelView.getmFilename());
                                startActivityForResult(saveDrive, RETURN_SAVE_DRIVE);

                                currModelView.setDriveSaved(true);
                                continueS = false;
                            }
                        } else {
                            // Reaching the end of the rows is the only way changed is set, so the
                            // list and the menu refresh once the whole chain is done.
                            continueS = false;
                            changed = true;
                        }
                    }

                    if (changed) {
                        mViewAdapter.notifyDataSetChanged();
                        mActivity.invalidateOptionsMenu();
                    }
                } else {
                    // A cancelled or failed save leaves the row unsaved, so the warning on next
                    // still counts it.
                    recordModelView.get(currentIndex).setDriveSaved(false);
                }
                break;

            case RETURN_SAVE_LOCAL:
                // A result other than a finished save leaves currentIndex unchanged and launches
                // nothing more, which ends the chain.
                if (resultCode == Activity.RESULT_OK && data != null && "Saved".equals(data.getStringExtra(SAVE_RESULT))) {

                    SharedPreferences settings = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    int numSavedLocal = settings.getInt(SAVEDLOCAL_KEY, 0);
                    editor.putInt(SAVEDLOCAL_KEY, numSavedLocal+1);
                    editor.apply();

                    boolean continueS = true;
                    boolean changed = false;
                    while(continueS) {
                        // Same walk as the Drive case, but it checks and sets the local-saved flag
                        // and starts saveToLocal.
                        if (++currentIndex < recordModelView.size()) {
                            RecordModelView currModelView = recordModelView.get(currentIndex);

                            if (currModelView.getmData().size() == 0) {
                                showMessage("No data recorded for " + sensorNames.get(currentIndex) + ". File not saved.", Toast.LENGTH_SHORT);
                                continueS = true;
                                continue;
                            }

                            if (!currModelView.isLocalSaved()) {

                                DataHolder dataLocal = DataHolder.getInstance();
                                dataLocal.setData(currModelView.getmData());
                                Intent saveLocal = new Intent(mActivity, saveToLocal.class);
                                saveLocal.putExtra(PHONEDATA_KEY, helperMethods.getTrialInfo(currModelView.getmFilename()));
                                saveLocal.putExtra(SENSORTYPE_KEY, "Sensor Information\n" + currModelView.getmSensorinfo());
                                saveLocal.putExtra(FILENAME_KEY, currModelView.getmFilename());
                                startActivityForResult(saveLocal, RETURN_SAVE_LOCAL);

                                currModelView.setLocalSaved(true);
                                continueS = false;
                            }
                        } else {
                            continueS = false;
                            changed = true;
                        }
                    }

                    if (changed) {
                        mViewAdapter.notifyDataSetChanged();
                        mActivity.invalidateOptionsMenu();
                    }
                } else {
                    recordModelView.get(currentIndex).setLocalSaved(false);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Marks the row at index as saved to Drive and redraws the list. The index must be inside
     * recordModelView.
     */
    public void setModelSave(int index) {
        recordModelView.get(index).setDriveSaved(true);
        mViewAdapter.notifyDataSetChanged();
    }

    /**
     * Required by SensorEventListener. Accuracy changes are ignored, and only the values in
     * onSensorChanged are recorded.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
