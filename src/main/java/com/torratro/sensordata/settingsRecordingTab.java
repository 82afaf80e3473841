/*
 * Edits and stores the recording options: the sampling-rate spinner position, timestamp
 * auto-increment, live graphing, continuous versus fixed-length recording with its run time in
 * seconds, screen orientation and a Drive reset flag. onCreateView loads each value from the
 * OptionsPref file into static fields, setupComponents copies them into the widgets, and click
 * listeners write changes back into those statics. Because the values and the run-time EditText
 * are static, the host fragment can call checkSettings and saveSettings without an instance.
 * onStop also saves, and onSaveInstanceState with onViewStateRestored carries the same values
 * across re-creation. onResume greys out the Drive reset controls unless one of two flags in the
 * SavePrefs file is true.
 */
package com.torratro.sensordata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torratro.R;

import java.math.BigInteger;

/**
 * Also serves as the spinner's selection listener, receiving sampling-rate picks in
 * onItemSelected.
 */
public class settingsRecordingTab extends Fragment implements AdapterView.OnItemSelectedListener {
    private static final String PREFS_NAME = "OptionsPref";
    private static final String SAMPLING_KEY = "samplingFreq";
    private static final String AUTOINC_KEY = "autoIncrement";
    private static final String RESETDRIVE_KEY = "resetDrive";
    private static final String REALTIMEGRAPH_KEY = "realtimeGraph";
    private static final String CONTREC_KEY = "continuousRecord";
    private static final String RUNTIMEREC_KEY = "runtimeRecord";
    private static final String RUNTIME_KEY = "runTime";
    private static final String LANDSCAPE_KEY = "landscape";
    private static final String PORTRAIT_KEY = "portrait";
    /**
     * Name of a second preference file, read in setupResetDrive.
     */
    public static final String SAVE_PREFS = "SavePrefs";
    /**
     * Keys in SAVE_PREFS; if either is true, the Drive reset controls stay enabled.
     */
    private static final String SKU_SAVEALL = "save_all";
    private static final String SKU_SAVEDRIVE = "save_drive";
    static final String SKU_ANALYZE = "analyze";
    static final String SKU_SAVELOCAL = "save_local";

    protected Activity mActivity; // update with onAttach() and onDetach()
    // Sensor frequency selection
    private Spinner sampFreq;

    /**
     * Holds the spinner position rather than a rate; the default 2 selects the third entry.
     */
    private static int freqChoice;  // integer to set sensor delay
    private static boolean autoInc; // boolean if time stamp is set to increment
    private static boolean realtimeGraph; // boolean for real time graphing
    private static boolean continuousRecord;    // boolean for continuous recording
    private static boolean runRecord;   // boolean for run time recording
    /**
     * Run length in seconds as typed, or "" when nothing is stored; it is copied from the edit box
     * only when checkSettings runs with run-time recording on.
     */
    private static String runTime;
    /**
     * Static so the static checkSettings can read the box and set an error on it; it refers to the
     * box from the most recently created view.
     */
    private static EditText textRunTime;
    private CheckBox cbAutoIncrement, cbRealtimeGraph, cbContRecord, cbRuntimeRecord, cbPortrait, cbLandscape;
    private CheckBox cbResetDrive;
    private TextView runTimeString, secText, tvResetDrive;
    private static boolean landscapeMode; // boolean for landscape mode
    private static boolean portraitMode;   // boolean for portrait mode
    private static boolean resetDrive;  // boolean for resetting drive save for all users
    /**
     * mSaveAll and mSaveDrive are loaded in setupResetDrive from SAVE_PREFS.
     */
    private boolean mSaveAll, mSaveDrive, mAnalyze, mSaveLocal;
    private ImageView ivResetDrive;

    // On attach lifecycle hook to obtain current activity
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    // On detach lifecycle hook to clear current activity
    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.settings_recording_tab, container, false);

        // Accessing the saved preferences
        SharedPreferences pref = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Getting keys from shared preferences if they exist instantiating defaults otherwise
        freqChoice = pref.getInt(SAMPLING_KEY, 2);
        autoInc = pref.getBoolean(AUTOINC_KEY, true);
        resetDrive = pref.getBoolean(RESETDRIVE_KEY, false);
        realtimeGraph =  pref.getBoolean(REALTIMEGRAPH_KEY, false);
        continuousRecord =  pref.getBoolean(CONTREC_KEY, true);
        runRecord = pref.getBoolean(RUNTIMEREC_KEY, false);
        runTime = pref.getString(RUNTIME_KEY, "");  // defaulting string to empty
        landscapeMode =  pref.getBoolean(LANDSCAPE_KEY, false);
        portraitMode =  pref.getBoolean(PORTRAIT_KEY, true);
        // Keeps the soft keyboard hidden when the window gains focus, so the run-time box does not
        // open it by itself.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        cbAutoIncrement = view.findViewById(R.id.checkboxIncrement);
        cbResetDrive = view.findViewById(R.id.cbResetAccount);
        cbRealtimeGraph = view.findViewById(R.id.checkboxRealtimeGraph);
        cbContRecord = view.findViewById(R.id.checkboxContinuous);
        cbRuntimeRecord = view.findViewById(R.id.checkboxRuntime);
        cbLandscape = view.findViewById(R.id.checkboxLandscape);
        cbPortrait = view.findViewById(R.id.checkboxPortrait);
        sampFreq = view.findViewById(R.id.spinnerSampling);
        runTimeString = view.findViewById(R.id.runTimeString);
        textRunTime = view.findViewById(R.id.textRunTime);
        secText = view.findViewById(R.id.secText);
        tvResetDrive = view.findViewById(R.id.tvResetAccount);
        ivResetDrive = view.findViewById(R.id.ivResetDrive);

        // Create an ArrayAdapter using the array list from strings.xml and a spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mActivity,
                R.array.sampling_frequencies, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        sampFreq.setAdapter(adapter);
        sampFreq.setOnItemSelectedListener(this);


        // Both need the widgets bound and the statics loaded above, since they dereference the
        // view fields.
        setupComponents();
        setupListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the Drive reset controls follow the current SAVE_PREFS flags.
        setupResetDrive();
    }

    // When activity is no longer visible, settings are saved within shared preferences
    @Override
    public void onStop() {
        super.onStop();
        // Stores the statics each time the tab stops, separately from the host's
        // validate-then-save path.
        saveSettings(mActivity);
    }

    // Saving all settings to shared preferences
    static boolean saveSettings(Activity activity) {
        SharedPreferences pref = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Adding keys and values to editor
        editor.putInt(SAMPLING_KEY, freqChoice);
        editor.putBoolean(AUTOINC_KEY, autoInc);
        editor.putBoolean(RESETDRIVE_KEY, resetDrive);
        editor.putBoolean(REALTIMEGRAPH_KEY, realtimeGraph);
        editor.putString(RUNTIME_KEY, runTime);
        // An empty run time cannot drive fixed-length recording, so the mode falls back to
        // continuous before both flags are written; e.g. runRecord true with runTime "" stores
        // runRecord false and continuousRecord true, and the statics change too.
        if(runTime.isEmpty() && runRecord) {
            runRecord = false;
            continuousRecord = true;
        }
        editor.putBoolean(CONTREC_KEY, continuousRecord);
        editor.putBoolean(RUNTIMEREC_KEY, runRecord);
        editor.putBoolean(PORTRAIT_KEY, portraitMode);
        editor.putBoolean(LANDSCAPE_KEY, landscapeMode);
        // apply queues the disk write and returns at once, so no write failure reaches the return
        // value.
        editor.apply(); // commits all of the settings

        return true;
    }

    // Stores the position of the selected sampling frequency
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        parent.getItemAtPosition(pos);
        // The position itself is stored, so reordering the sampling_frequencies array changes what
        // stored values mean.
        freqChoice = pos;
    }

    // returns true if text box is filled properly for run time recording option otherwise false
    static boolean checkSettings(){
        if (runRecord) {
            runTime = textRunTime.getText().toString();
            if (TextUtils.isEmpty(runTime)) {
                textRunTime.setError("Enter number of seconds to record.");
                return false;
            } else if ((new BigInteger(runTime)).compareTo(BigInteger.valueOf(86400)) > 0) {
                textRunTime.setError("Please enter less than 86400 seconds or the length of one day.");
                return false;
            } else if (Integer.parseInt(runTime) < 1) {
                textRunTime.setError("Please enter value greater than 0.");
                return false;
            }
        }
        // Clears any earlier error once the input passes or when run-time recording is off.
        textRunTime.setError(null);
        return true;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle onSaveState) {
        super.onSaveInstanceState(onSaveState);
        // The preference keys double as bundle keys, so onViewStateRestored reads back the same
        // names.
        onSaveState.putInt(SAMPLING_KEY, freqChoice);
        onSaveState.putBoolean(AUTOINC_KEY, autoInc);
        onSaveState.putBoolean(RESETDRIVE_KEY, resetDrive);
        onSaveState.putBoolean(REALTIMEGRAPH_KEY, realtimeGraph);
        onSaveState.putBoolean(CONTREC_KEY, continuousRecord);
        onSaveState.putBoolean(RUNTIMEREC_KEY, runRecord);
        onSaveState.putString(RUNTIME_KEY, runTime);
        onSaveState.putBoolean(LANDSCAPE_KEY, landscapeMode);
        onSaveState.putBoolean(PORTRAIT_KEY, portraitMode);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, so these values replace the ones just loaded from preferences;
        // missing keys come back as 0, false or null.
        if (savedInstanceState != null){
            freqChoice = savedInstanceState.getInt(SAMPLING_KEY);
            autoInc = savedInstanceState.getBoolean(AUTOINC_KEY);
            resetDrive = savedInstanceState.getBoolean(RESETDRIVE_KEY);
            realtimeGraph = savedInstanceState.getBoolean(REALTIMEGRAPH_KEY);
            continuousRecord = savedInstanceState.getBoolean(CONTREC_KEY);
            runRecord = savedInstanceState.getBoolean(RUNTIMEREC_KEY);
            runTime = savedInstanceState.getString(RUNTIME_KEY);
            portraitMode = savedInstanceState.getBoolean(PORTRAIT_KEY);
            landscapeMode = savedInstanceState.getBoolean(LANDSCAPE_KEY);
            // Re-applies the enabled state of the run-time row to match the restored mode.
            if(runRecord) {
                runTimeString.setEnabled(true);
                textRunTime.setEnabled(true);
                secText.setEnabled(true);
            } else {
                runTimeString.setEnabled(false);
                textRunTime.setEnabled(false);
                secText.setEnabled(false);
            }
        }
    }

    private void setupComponents() {
        // Depending on the keys value the checkboxes are filled in appropriately
        cbAutoIncrement.setChecked(autoInc);

        cbResetDrive.setChecked(resetDrive);

        cbRealtimeGraph.setChecked(realtimeGraph);

        cbContRecord.setChecked(continuousRecord);
        textRunTime.setText(runTime);

        // Continuous recording disables the run-time row, and the run-time check below re-enables
        // it, so if both flags were true the row ends up enabled.
        if(cbContRecord.isChecked()) {
            runTimeString.setEnabled(false);
            textRunTime.setEnabled(false);
            secText.setEnabled(false);
        }
        cbRuntimeRecord.setChecked(runRecord);
        if(cbRuntimeRecord.isChecked()) {
            runTimeString.setEnabled(true);
            textRunTime.setEnabled(true);
            secText.setEnabled(true);
        }
        cbLandscape.setChecked(landscapeMode);

        cbPortrait.setChecked(portraitMode);
        // Landscape takes priority over portrait; with both off, the orientation follows the
        // device sensor.
        if (landscapeMode) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   // sets the orientation to landscape if selected
        } else if (portraitMode) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    // sets the orientation to portrait if selected
        } else {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);  // else sets orientation to sensor
        }

        // Sets the selection for the frequency list
        sampFreq.setSelection(freqChoice);
    }

    private void setupListeners() {
        // This checks the box for the auto increment if the checkbox is selected or not
        cbAutoIncrement.setOnClickListener((View v) -> autoInc = cbAutoIncrement.isChecked());

        // This checks the box for resetting the drive saved preferences
        cbResetDrive.setOnClickListener((View v) -> resetDrive = cbResetDrive.isChecked());

        cbRealtimeGraph.setOnClickListener((View v) -> realtimeGraph = cbRealtimeGraph.isChecked());

        // This checks the box for continuous recording, when off a run time can be entered
        cbContRecord.setOnClickListener((View v) -> {
            // Continuous and run-time recording are kept exclusive: unchecking one checks the
            // other, and the run-time row is enabled or disabled to match.
            continuousRecord = cbContRecord.isChecked();
            runRecord = !continuousRecord;
            if(cbContRecord.isChecked()) {
                cbRuntimeRecord.setChecked(false);
                runTimeString.setEnabled(false);
                textRunTime.setEnabled(false);
                secText.setEnabled(false);
            } else {
                cbRuntimeRecord.setChecked(true);
                runTimeString.setEnabled(true);
                textRunTime.setEnabled(true);
                secText.setEnabled(true);
            }
        });

        // This checks the box for run time recording, when on a run time can be entered
        cbRuntimeRecord.setOnClickListener((View v) -> {
        // Mirror of the continuous-recording listener with the roles swapped.
        runRecord = cbRuntimeRecord.isChecked();
        continuousRecord = !runRecord;
        if(cbRuntimeRecord.isChecked()) {
            cbContRecord.setChecked(false);
            runTimeString.setEnabled(true);
            textRunTime.setEnabled(true);
            secText.setEnabled(true);
        } else {
            cbContRecord.setChecked(true);
            runTimeString.setEnabled(false);
            textRunTime.setEnabled(false);
            secText.setEnabled(false);
        }
        });

        // Portrait and landscape are exclusive and one is always left checked, so the sensor
        // orientation in setupComponents is reached only through stored values with both off; each
        // change is applied to the activity at once.
        cbPortrait.setOnClickListener((View v) -> {
        portraitMode = cbPortrait.isChecked();
        if(cbPortrait.isChecked()) {
            landscapeMode = false;
            cbLandscape.setChecked(false);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            portraitMode = false;
            cbPortrait.setChecked(false);
            landscapeMode = true;
            cbLandscape.setChecked(true);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        });

        // Same rule as the portrait listener, with unchecking landscape forcing portrait.
        cbLandscape.setOnClickListener((View v) -> {
        landscapeMode = cbLandscape.isChecked();
        if(cbLandscape.isChecked()) {
            portraitMode = false;
            cbPortrait.setChecked(false);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            landscapeMode = false;
            cbLandscape.setChecked(false);
            portraitMode = true;
            cbPortrait.setChecked(true);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        });
    }

    private void setupResetDrive() {
        // Accessing the saved preferences
        SharedPreferences pref = mActivity.getSharedPreferences(SAVE_PREFS, Context.MODE_PRIVATE);

        mSaveAll = pref.getBoolean(SKU_SAVEALL, false);
        mSaveDrive = pref.getBoolean(SKU_SAVEDRIVE, false);

        // With neither flag set, the label, checkbox and icon are greyed out.
        if (!mSaveAll  && !mSaveDrive) {
            tvResetDrive.setEnabled(false);
            cbResetDrive.setEnabled(false);
            ivResetDrive.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.refresh_disabled));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }
}
