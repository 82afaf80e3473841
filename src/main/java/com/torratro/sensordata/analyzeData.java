/*
 * Loads one recording from a shared holder, charts it, and lets the user derive new charted rows
 * from it by trimming, power spectral density, spline resampling or Butterworth filtering. Each
 * row is one index across parallel lists that a RecyclerView adapter draws, and new rows go in at
 * index 0 of those lists before the adapter is notified. Four dialog fragments list the eligible
 * rows, map the spinner choice back to a row index, check the input and call back into the
 * activity. The raw channel count picks which lists each operation handles, and each row's
 * frequency entry (a rate, -1 for trimmed data, null for PSD) decides which dialogs offer it.
 */
package com.torratro.sensordata;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.torratro.R;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;

import org.jtransforms.fft.DoubleFFT_1D;


/**
 * Implements the click listener itself, so the four operation buttons share onClick, which tells
 * them apart by view id and opens the matching dialog fragment.
 */
public class analyzeData extends AppCompatActivity implements View.OnClickListener{

    private static final String TAG = "AnalyzeData";
    /**
     * Keys read from the OptionsPref preferences in onResume to fix the screen orientation;
     * landscape is checked before portrait.
     */
    private static final String PORTRAIT_KEY = "portrait";
    private static final String LANDSCAPE_KEY = "landscape";

    //    strings used to store values on fragment creation
    private static final String ORIG_SF_KEY = "OriginalSF";//    the original sampling frequency of data
    private static final String RESAMPLE_SF_KEY = "Resampled frequencies";//    an array of new sampling frequencies
    private static final String DATATYPE_KEY = "Type of data";//    what the new sampling frequency corresponds to (e.g. raw data, trimmed data, etc.
    /**
     * Only the trim dialog reads the list stored under this key, and onClick rebuilds that list
     * from mAllData just before each trim dialog opens.
     */
    private static final String DATASIZE_KEY = "Data size";//    the new data size after any operation performed on the data

    /**
     * Keys of the use counters that usageReport increments in OptionsPref: one count per filtered
     * row and one per resampled row added to the screen.
     */
    public static final String DATAFILTERED_KEY = "dataFiltered";
    public static final String DATAINTERPOLATED_KEY = "dataInterpolated";

    /**
     * Requested together with REQUEST_ACCOUNTS by verifyAccountsPermissions;
     * onRequestPermissionsResult only passes the answer on to the superclass.
     */
    private static final String[] PERMISSIONS_ACCOUNTS = {Manifest.permission.GET_ACCOUNTS};
    private static final int REQUEST_ACCOUNTS = 102;

//    ArrayList for the dialogs to get list of values to offer as options
    private final ArrayList<String> mName = new ArrayList<>();
    /**
     * mName and the other lists down to mType are parallel: index i in each one describes the same
     * row, and index 0 is the newest row. All of them except mDataSize go to the adapter, so an
     * insertion has to reach every one of them before notifyItemInserted, or the adapter reads
     * lists of unequal length.
     */
    private final ArrayList<String> mInfo = new ArrayList<>();
    private final ArrayList<ImageButton> mSaveButtons = new ArrayList<>();
    private final ArrayList<ImageButton> mDriveButtons = new ArrayList<>();
    private final ArrayList<ImageButton> mDeleteButtons = new ArrayList<>();
    private final ArrayList<LineChart> mCharts = new ArrayList<>();
    /**
     * Numeric data of each row. When the chosen entry is null, the button handlers fall back to
     * the last entry, which is where the raw row ends up because every later row is inserted at 0.
     */
    private final ArrayList<dataObject> mAllData = new ArrayList<>();
    /**
     * Sample count of each row. It is not given to the adapter and is refilled from mAllData in
     * onClick before the trim dialog opens, so it only needs to be right at that moment.
     */
    private final ArrayList<Integer> mDataSize = new ArrayList<>();
    /**
     * Per-row rate in Hz, which doubles as an eligibility marker: the raw rate, the new rate of a
     * resampled row, the rate passed to a filter, -1 for trimmed rows, and null for PSD rows. The
     * dialogs hide or show rows by these values, so changing a marker changes which operations a
     * row can take.
     */
    private final ArrayList<Float> mSF = new ArrayList<>();
    /**
     * Row labels shown in the dialogs' spinners; the chosen label is passed back as text, and
     * trimButtonPress looks for "PSD" in it to decide whether to shift the x axis.
     */
    private final ArrayList<String> mType = new ArrayList<>();

    /**
     * Raw recording as plain lists, built once in onCreate by parseData and stored as the first
     * row of mAllData.
     */
    private dataObject raw;
    /**
     * Chart form of the raw recording taken from DataHolder; its filename is stamped on every
     * derived row's dataObject.
     */
    private ChartObject rawData;
    private RecyclerView mRecyclerView;
    private analyzeRecycleAdapter mViewAdapter;

    /**
     * Channel count from the raw ChartObject, read once in onCreate. Only 4, 5, 6, 7 and 16 get
     * channels beyond the first; every other count, listed in a switch or not, is handled as time
     * plus one channel. Since every derived row is built with this same count, all rows share the
     * raw layout.
     */
    private int axes;
    /**
     * Raw rate in Hz, sample intervals over the last time; it becomes the raw row's mSF entry and
     * is handed to the resample dialog.
     */
    private Float rawSF;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Float maxEndTime;

        // The chart data arrives through the DataHolder singleton rather than the intent; null
        // means nothing was loaded, and the else branch at the end closes the activity.
        rawData = DataHolder.getInstance().getChartObject();
        setContentView(R.layout.analyze_data);
        Toolbar toolbar = findViewById(R.id.analyzeToolbar);
        // Making the toolbar the action bar is what lets onCreateOptionsMenu add the help item and
        // the home arrow reach onOptionsItemSelected.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
//        create buttons and click listeners
        Button trim = findViewById(R.id.button_trim);
        Button psd = findViewById(R.id.button_psd);
        Button resample = findViewById(R.id.button_resample);
        Button filter = findViewById(R.id.button_filter);

        // All four buttons route to onClick, which opens the matching dialog fragment; no
        // operation runs until that dialog's OK passes its checks.
        trim.setOnClickListener(this);
        psd.setOnClickListener(this);
        resample.setOnClickListener(this);
        filter.setOnClickListener(this);

        // Everything below needs the raw chart; without it the user gets a toast and the activity
        // finishes at once.
        if (rawData != null) {
            TextView filename = findViewById(R.id.filename);
            filename.setText(rawData.getFilename());
            Context context = getApplicationContext();
            Resources res = context.getResources();
            // SensorName uses the sensor name array to match the filename to an icon; a null
            // drawable simply leaves the filename without one.
            String[] pSensors = res.getStringArray(R.array.my_sensors);
            SensorName sensorNames = new SensorName(pSensors, getApplicationContext());
            Drawable d = sensorNames.getImgSrc(rawData.getFilename());
            if (d != null) {
                // Compares the drawable's class name as text, so only an exact BitmapDrawable
                // passes; a subclass or any other drawable type leaves the filename without an
                // icon.
                String myClass = d.getClass().toString().replace("class android.graphics.drawable.", "");
                if (myClass.equals("BitmapDrawable")){
                    BitmapDrawable bd = (BitmapDrawable) d;
                    Bitmap b = bd.getBitmap();
                    //scale icons to small size
                    int px = 24;
                    Bitmap resized = Bitmap.createScaledBitmap(b, px, px, true);
                    BitmapDrawable nd = new BitmapDrawable(getResources(), resized);
                    filename.setCompoundDrawablesWithIntrinsicBounds(nd,null,null,null);
                    filename.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.double_padding));
                }
            }
            // Must be set before parseData, which reads axes to decide which chart lists to copy
            // into the raw dataObject.
            axes = rawData.getSize();
//    saves the raw data in a dataObject
            raw = parseData(rawData);
            // An empty recording has neither an end time nor a rate, so it goes to the alert
            // branch instead of building the list.
            if (raw.getX().size() > 0) {
//                get the last entry.  The X value holds the maximum time point
                Entry tend = rawData.getX().get(rawData.getX().size() - 1);
                maxEndTime = tend.getX();
                // Intervals over end time. Example: 101 entries whose last x is 2.0 s give 100 /
                // 2.0 = 50 Hz. addToView recomputes the same value from rawData.
                rawSF = ((float) (rawData.getX().size() - 1) / maxEndTime);
                mRecyclerView = findViewById(R.id.analyzeView);
                // A fixed size tells the RecyclerView that inserting rows does not change its own
                // size, so it can skip re-measuring on each insertion.
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.addItemDecoration(new HideLastDecorator());
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
                mRecyclerView.setLayoutManager(mLayoutManager);
                // The adapter receives nine of the parallel lists in this order; mDataSize is kept
                // out of it.
                mViewAdapter = new analyzeRecycleAdapter(mName,
                        mInfo,
                        mSaveButtons,
                        mDriveButtons,
                        mDeleteButtons,
                        mCharts,
                        mAllData,
                        mSF,
                        mType
                );
                mRecyclerView.setAdapter(mViewAdapter);
                // Adds the raw row at index 0; each later row is also inserted at 0, pushing the
                // raw row toward the end of every list.
                addToView(rawData);
            } else {
                Log.i(TAG, "Unable to load data; data size = 0.");
                // Not cancelable, and OK finishes the activity, so the user cannot stay on an
                // analysis screen with no data.
                AlertDialog.Builder unableToOpen = new AlertDialog.Builder(this);
                unableToOpen.setTitle("Unable to load data!")
                        .setCancelable(false)
                        .setMessage("Sorry, the data selected could not be opened!")
                        .setPositiveButton("OK", (dialogInterface, i) -> finish())
                        .show();
            }

        } else {
            Toast.makeText(this, "Sorry, unable to read data from file.", Toast.LENGTH_LONG).show();
//            Error reading file - alert user and close activity
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so a change made on an options screen takes effect when the user
        // returns here.
        SharedPreferences prefPortrait = getSharedPreferences("OptionsPref", Context.MODE_PRIVATE);
        boolean landscape = prefPortrait.getBoolean(LANDSCAPE_KEY, false);
        boolean portrait = prefPortrait.getBoolean(PORTRAIT_KEY, true);
        // Landscape wins when both flags are set; with neither key stored, portrait defaults to
        // true and the screen is locked upright. Sensor rotation is used only when both are stored
        // as false.
        if (landscape) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        } else if (portrait) {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        } else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /**
     * Returns true only when GET_ACCOUNTS is already granted. Otherwise it starts a request,
     * showing a rationale dialog first when the system says one is due, and returns false at once,
     * before the user has answered.
     */
    public boolean verifyAccountsPermissions() {
        // Check if the accounts permission is already available.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            // Accounts permission has not been granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                Log.v(TAG, "Requesting permission");
                final Activity me = this;
                // Not cancelable, so the only way on is OK, which makes the permission request.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage(R.string.get_accounts_rationale)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, i) -> ActivityCompat.requestPermissions(me, PERMISSIONS_ACCOUNTS, REQUEST_ACCOUNTS))
                        .show();
            } else {
                // Accounts permission has not been granted yet. Request it directly.
                Log.v(TAG, "Requesting Permission Get Accounts");
                ActivityCompat.requestPermissions(this, PERMISSIONS_ACCOUNTS, REQUEST_ACCOUNTS);
            }
            return false;
        }

        // accounts permission has already been granted.
        Log.v(TAG, "Permission has been already granted.");
        return true;
    }


    /**
     * performs trim on every axis of the data
     * @param start smallest value on range trim
     * @param end largest value on trim
     * @return a subList of original time/amp data
     */
    private dataObject performTrim(dataObject data, Integer start, Integer end) {
        // Every channel is cut with the same start and end, so the trimmed channels keep the same
        // length as the trimmed time list.
        List<Float> sampleX = data.getX();
        List<Float> sampleY = data.getY();
        List<Float> sampleZ = data.getZ();
        List<Float> e1 = data.getE1();
        List<Float> e2 = data.getE2();
        List<Float> e3 = data.getE3();
        List<Float> time = data.getTime();

        // Needs a time list as long as the first channel, with at least two samples; otherwise the
        // user is told and null is returned, which trimButtonPress treats as no new row.
        if (time == null || sampleX == null || (time.size() != sampleX.size()) || (time.size() < 2)) {
            Toast.makeText(this, "There must be at least two control points and the arrays must be of equal length.", Toast.LENGTH_LONG).show();
            return null;
        } else {
            // A start beyond the list size would make subList throw, so it is refused here; an end
            // beyond the size is instead clamped inside trim_data.
            if (start != null && start > time.size()) {
                Toast.makeText(this, "Trim not performed. Min Value entered larger than data size.", Toast.LENGTH_LONG).show();
                return null;
            } else if (start == null && end > time.size()) {
                Toast.makeText(this, "Trim not performed. Max Value entered larger than data size.", Toast.LENGTH_LONG).show();
                return null;
            } else {
                // start and end are sample indexes, start inclusive and end exclusive. Example:
                // start 10 and end 20 keep samples 10 to 19, ten samples, from the time list and
                // every channel.
                List<Float> newTime = trim_data(time, start, end);
                List<Float> newX = trim_data(sampleX, start, end);
                // The channel count decides which lists are cut and which dataObject constructor
                // receives them, so the result keeps the input's layout.
                switch (axes) {
                    case 4:
                        List<Float> newY = trim_data(sampleY, start, end);
                        List<Float> newZ = trim_data(sampleZ, start, end);
                        return new dataObject(newTime, newX, newY, newZ);
                    case 5:
                        newY = trim_data(sampleY, start, end);
                        newZ = trim_data(sampleZ, start, end);
                        List<Float> e1Out = trim_data(e1, start, end);
                        return new dataObject(newTime, newX, newY, newZ, e1Out);
                    case 6:
                        newY = trim_data(sampleY, start, end);
                        newZ = trim_data(sampleZ, start, end);
                        e1Out = trim_data(e1, start, end);
                        List<Float> e2Out = trim_data(e2, start, end);
                        return new dataObject(newTime, newX, newY, newZ, e1Out, e2Out);
                    case 7:
                        newY = trim_data(sampleY, start, end);
                        newZ = trim_data(sampleZ, start, end);
                        e1Out = trim_data(e1, start, end);
                        e2Out = trim_data(e2, start, end);
                        List<Float> e3Out = trim_data(e3, start, end);
                        return new dataObject(newTime, newX, newY, newZ, e1Out, e2Out, e3Out);
                    // Sixteen lists in all: time, the six channels read through getX to getE3, and
                    // the nine read through getTz to getNum.
                    case 16:
                        newY = trim_data(sampleY, start, end);
                        newZ = trim_data(sampleZ, start, end);
                        e1Out = trim_data(e1, start, end);
                        e2Out = trim_data(e2, start, end);
                        e3Out = trim_data(e3, start, end);
                        List<Float> tz = trim_data(data.getTz(), start, end);
                        List<Float> delrx = trim_data(data.getDrx(), start, end);
                        List<Float> delry = trim_data(data.getDry(), start, end);
                        List<Float> delrz = trim_data(data.getDrz(), start, end);
                        List<Float> delrw = trim_data(data.getDrw(), start, end);
                        List<Float> deltx = trim_data(data.getDtx(), start, end);
                        List<Float> delty = trim_data(data.getDty(), start, end);
                        List<Float> deltz= trim_data(data.getDtz(), start, end);
                        List<Float> num = trim_data(data.getNum(), start, end);
                        return new dataObject(newTime,
                                newX,
                                newY,
                                newZ,
                                e1Out,
                                e2Out,
                                e3Out,
                                tz,
                                delrx,
                                delry,
                                delrz,
                                delrw,
                                deltx,
                                delty,
                                deltz,
                                num
                        );
                    // These counts, like any count not listed, keep only time and the first
                    // channel.
                    case 1:
                    case 2:
                    case 3:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    default:
                       return new dataObject(newTime, newX);
                }
            }
        }
    }



    /**
     * Cuts one list by index. end is clamped to the list size; a null start counts as 0 and a null
     * end as the size, and with both null the list itself is returned. Example: size 50, start 10,
     * end 80 gives subList(10, 50), 40 samples. Any other result is a subList view backed by the
     * input list.
     */
    private List<Float> trim_data(List<Float> samples, Integer start, Integer end) {
        if (end != null && end > samples.size()) {
            end = samples.size();
        }
        if (start == null) {
            if (end == null) {
                return samples;
            } else {
                return samples.subList(0, end);
            }
        } else {
            if (end == null) {
                return samples.subList(start, samples.size());
            } else {
                return samples.subList(start, end);
            }
        }
    }

    /**
     * Runs calc_psd on every channel the layout has and packs the results into a dataObject whose
     * time slot holds the first channel's frequency list and whose channel slots hold power
     * values. Every channel uses the same rate and band limits, so with equal lengths their bins
     * line up with that one frequency list.
     */
    private dataObject performPSD(dataObject psdData, Double minFreq, Double maxFreq) {
        psd outputFreq;
        // The rate comes from the dataObject itself, not from the row's mSF entry.
        double sampFreq = psdData.getSampFreq();
        List<Float> sampleX = psdData.getX();
        List<Float> sampleY = psdData.getY();
        List<Float> sampleZ = psdData.getZ();
        List<Float> e1 = psdData.getE1();
        List<Float> e2 = psdData.getE2();
        List<Float> e3 = psdData.getE3();
        List<Float> time = psdData.getTime();

        // Same guard as performTrim: at least two samples and a time list as long as the first
        // channel, or null after a toast.
        if (time == null || sampleX == null || (time.size() != sampleX.size()) || (time.size() < 2)) {
            Toast.makeText(this, "There must be at least two control points and the arrays must be of equal length.", Toast.LENGTH_LONG).show();
            return null;
        } else {
            // The first channel is transformed before the switch because every layout needs it and
            // its frequency list.
            outputFreq = calc_psd(sampleX, sampFreq, minFreq, maxFreq);
            switch (axes) {
                case 4:
                    psd outputY = calc_psd(sampleY, sampFreq, minFreq, maxFreq);
                    psd outputZ = calc_psd(sampleZ, sampFreq, minFreq, maxFreq);

                    // Each boxed array is copied into a new ArrayList, so the result is resizable
                    // rather than the fixed-size view Arrays.asList returns.
                    return new dataObject(
                            new ArrayList<>(Arrays.asList(outputFreq.getFreq())),
                            new ArrayList<>(Arrays.asList(outputFreq.getAmp())),
                            new ArrayList<>(Arrays.asList(outputY.getAmp())),
                            new ArrayList<>(Arrays.asList(outputZ.getAmp()))
                    );
                case 5:
                    outputY = calc_psd(sampleY, sampFreq, minFreq, maxFreq);
                    outputZ = calc_psd(sampleZ, sampFreq, minFreq, maxFreq);
                    psd e1Out = calc_psd(e1, sampFreq, minFreq, maxFreq);
                    return new dataObject(
                            new ArrayList<>(Arrays.asList(outputFreq.getFreq())),
                            new ArrayList<>(Arrays.asList(outputFreq.getAmp())),
                            new ArrayList<>(Arrays.asList(outputY.getAmp())),
                            new ArrayList<>(Arrays.asList(outputZ.getAmp())),
                            new ArrayList<>(Arrays.asList(e1Out.getAmp()))
                    );
                case 6:
                    outputY = calc_psd(sampleY, sampFreq, minFreq, maxFreq);
                    outputZ = calc_psd(sampleZ, sampFreq, minFreq, maxFreq);
                    e1Out = calc_psd(e1, sampFreq, minFreq, maxFreq);
                    psd e2Out = calc_psd(e2, sampFreq, minFreq, maxFreq);
                    return new dataObject(
                            new ArrayList<>(Arrays.asList(outputFreq.getFreq())),
                            new ArrayList<>(Arrays.asList(outputFreq.getAmp())),
                            new ArrayList<>(Arrays.asList(outputY.getAmp())),
                            new ArrayList<>(Arrays.asList(outputZ.getAmp())),
                            new ArrayList<>(Arrays.asList(e1Out.getAmp())),
                            new ArrayList<>(Arrays.asList(e2Out.getAmp()))
                    );
                case 7:
                    outputY = calc_psd(sampleY, sampFreq, minFreq, maxFreq);
                    outputZ = calc_psd(sampleZ, sampFreq, minFreq, maxFreq);
                    e1Out = calc_psd(e1, sampFreq, minFreq, maxFreq);
                    e2Out = calc_psd(e2, sampFreq, minFreq, maxFreq);
                    psd e3Out = calc_psd(e3, sampFreq, minFreq, maxFreq);
                    return new dataObject(
                            new ArrayList<>(Arrays.asList(outputFreq.getFreq())),
                            new ArrayList<>(Arrays.asList(outputFreq.getAmp())),
                            new ArrayList<>(Arrays.asList(outputY.getAmp())),
                            new ArrayList<>(Arrays.asList(outputZ.getAmp())),
                            new ArrayList<>(Arrays.asList(e1Out.getAmp())),
                            new ArrayList<>(Arrays.asList(e2Out.getAmp())),
                            new ArrayList<>(Arrays.asList(e3Out.getAmp()))
                    );
                case 16:
                    outputY = calc_psd(sampleY, sampFreq, minFreq, maxFreq);
                    outputZ = calc_psd(sampleZ, sampFreq, minFreq, maxFreq);
                    e1Out = calc_psd(e1, sampFreq, minFreq, maxFreq);
                    e2Out = calc_psd(e2, sampFreq, minFreq, maxFreq);
                    e3Out = calc_psd(e3, sampFreq, minFreq, maxFreq);
                    psd tz = calc_psd(psdData.getTz(), sampFreq, minFreq, maxFreq);
                    psd delrx = calc_psd(psdData.getDrx(), sampFreq, minFreq, maxFreq);
                    psd delry = calc_psd(psdData.getDry(), sampFreq, minFreq, maxFreq);
                    psd delrz = calc_psd(psdData.getDrz(), sampFreq, minFreq, maxFreq);
                    psd delrw = calc_psd(psdData.getDrw(), sampFreq, minFreq, maxFreq);
                    psd deltx= calc_psd(psdData.getDtx(), sampFreq, minFreq, maxFreq);
                    psd delty = calc_psd(psdData.getDty(), sampFreq, minFreq, maxFreq);
                    psd deltz = calc_psd(psdData.getDtz(), sampFreq, minFreq, maxFreq);
                    psd num = calc_psd(psdData.getNum(), sampFreq, minFreq, maxFreq);
                    return new dataObject(
                            new ArrayList<>(Arrays.asList(outputFreq.getFreq())),
                            new ArrayList<>(Arrays.asList(outputFreq.getAmp())),
                            new ArrayList<>(Arrays.asList(outputY.getAmp())),
                            new ArrayList<>(Arrays.asList(outputZ.getAmp())),
                            new ArrayList<>(Arrays.asList(e1Out.getAmp())),
                            new ArrayList<>(Arrays.asList(e2Out.getAmp())),
                            new ArrayList<>(Arrays.asList(e3Out.getAmp())),
                            new ArrayList<>(Arrays.asList(tz.getAmp())),
                            new ArrayList<>(Arrays.asList(delrx.getAmp())),
                            new ArrayList<>(Arrays.asList(delry.getAmp())),
                            new ArrayList<>(Arrays.asList(delrz.getAmp())),
                            new ArrayList<>(Arrays.asList(delrw.getAmp())),
                            new ArrayList<>(Arrays.asList(deltx.getAmp())),
                            new ArrayList<>(Arrays.asList(delty.getAmp())),
                            new ArrayList<>(Arrays.asList(deltz.getAmp())),
                            new ArrayList<>(Arrays.asList(num.getAmp()))
                    );
                // Any other channel count keeps only the frequency list and the first channel's
                // power.
                case 1:
                case 2:
                case 3:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                default:
                    return new dataObject(
                            new ArrayList<>(Arrays.asList(outputFreq.getFreq())),
                            new ArrayList<>(Arrays.asList(outputFreq.getAmp()))
                    );
            }
        }
    }

    /**
     * Computes a one-sided periodogram: a real FFT over the whole series with no window, power as
     * magnitude squared over fs·n per bin, doubled for bins whose negative-frequency mirror is
     * folded in. Bins run from 0 Hz in steps of fs/n and may then be cut to the requested band.
     */
    private psd calc_psd(List<Float> samples, double fs, Double minFreq, Double maxFreq) {
        // The Float samples become a Double list and then a primitive array, which DoubleFFT_1D
        // transforms in place.
        List<Double> data = helperMethods.convertArrayListToDouble(samples);
        int nfft;
        double[] inputData = helperMethods.convertDoubleArrayList(data);
        // The transform is planned for this exact length; JTransforms accepts lengths that are not
        // powers of two, so no padding is added.
        DoubleFFT_1D fftDo = new DoubleFFT_1D(inputData.length);
        // realForward overwrites inputData with the packed half spectrum: a[2k] and a[2k+1] hold
        // the real and imaginary parts of bin k, and a[1] holds a value the packing has no other
        // room for.
        fftDo.realForward(inputData);
        double[] fftHalf;
        // Even length: bins 0 to n/2. Example n = 8 gives nfft = 5; the loop fills bins 1 to 3
        // from a[2] to a[7], and bin 4, the Nyquist bin, comes from the real value kept in a[1].
        if (inputData.length % 2 == 0) {
            nfft = (int) ((inputData.length / 2.0) + 1);
            fftHalf = new double[nfft];
            // Bin 0 is real and has no mirror partner, so it is not doubled.
            fftHalf[0] = Math.pow(inputData[0], 2) * (1 / (fs * inputData.length));
            // For even n, a[1] holds the real Nyquist value, which is its own mirror and so is not
            // doubled either.
            fftHalf[fftHalf.length-1] = Math.pow(inputData[1], 2) * (1 / (fs * inputData.length));
            int k = 1;
            // Walks the real and imaginary pairs from bin 1; k always equals i / 2.
            for (int i=2; i<inputData.length; i=i+2) {
                // findNorm of the real and imaginary parts, squared, times 2 / (fs·n); the factor
                // 2 adds the power of the matching negative-frequency bin.
                fftHalf[k] = 2 * (1 / (fs * inputData.length)) * Math.pow(MathHelper.findNorm(inputData[i], inputData[i + 1]), 2);
                k++;
            }
        } else {
            // Odd length has no Nyquist bin: bins 0 to (n - 1) / 2. Example n = 7 gives nfft = 4;
            // the loop runs i = 2 and 4 for bins 1 and 2, and bin 3 is built from a[6] and a[1]
            // below.
            nfft = (inputData.length + 1)/2;
            fftHalf = new double[nfft];
            fftHalf[0] =  Math.pow(inputData[0], 2) * (1 / (fs * inputData.length));
            // The last bin's real part sits at a[n-1] and its imaginary part at a[1], per the
            // odd-length packing. It is not a Nyquist bin, so it has a mirror partner and is doubled.
            fftHalf[fftHalf.length-1] = 2 * Math.pow(MathHelper.findNorm(inputData[1],inputData[inputData.length-1]), 2) * (1 / (fs * inputData.length));
            int k = 1;
            // Stops before n - 1 because a[n - 1] is the real part of the last bin, paired with
            // a[1] above, not the start of another pair.
            for (int i=2; i<inputData.length-1; i=i+2) {
                fftHalf[k] = 2 * (1 / (fs * inputData.length)) * Math.pow(MathHelper.findNorm(inputData[i], inputData[i + 1]), 2);
                k++;
            }

        }
        // Frequency axis with bin i at i·fs/n; freqData[0] keeps Java's default 0. Example: fs =
        // 100 and n = 8 give 0, 12.5, 25, 37.5 and 50 Hz.
        double[] freqData = new double[fftHalf.length];
        double chartStep = fs/inputData.length;

        // Built by repeated addition, so later bins carry the rounding of every earlier step
        // rather than an exact product.
        for (int i=1; i<fftHalf.length; i++){
            freqData[i] = freqData[i-1]+chartStep;
        }

        // With either limit set, both arrays are cut by the same indexes, so frequencies and
        // powers stay paired. Example with the bins above: min 20 gives index 2 (25 > 20) and max
        // 40 gives index 4 (50 > 40), keeping 25 and 37.5 Hz.
        if (minFreq != null || maxFreq != null) {
            Integer minIdx = findIdx(freqData, minFreq);
            Integer maxIdx = findIdx(freqData, maxFreq);
            freqData = removeElementsFromArray(freqData, minIdx, maxIdx);
            fftHalf = removeElementsFromArray(fftHalf, minIdx, maxIdx);
        }
        // Frequencies and powers go back in Float form inside a psd, which performPSD reads
        // through getFreq and getAmp.
        return new psd(helperMethods.convertDoubleToFloat(freqData), helperMethods.convertDoubleToFloat(fftHalf));
    }

    /**
     * Returns the first index whose frequency is strictly above the limit, or null when the limit
     * is null or no bin exceeds it. So a bin exactly at the limit is dropped when used as a start
     * and kept when used as an end: with the bins above, min 25 starts at 37.5 and max 25 keeps
     * 25.
     */
    private Integer findIdx(double[] freqData, Double freqLimit) {
        if (freqLimit == null) {
            return null;
        }
        for (int i=0; i<freqData.length; i++){
            if(freqData[i] > freqLimit) {
                return i;
            }
        }
        return null;
    }

    /**
     * Keeps values from minIdx inclusive to maxIdx exclusive, a null index meaning that end of the
     * array; with both null the input array comes back unchanged.
     */
    private double[] removeElementsFromArray(double[] values, Integer minIdx, Integer maxIdx) {
        // Converted to a list first so subList can take the range, then turned back into a
        // primitive array.
        ArrayList<Double> valueList = helperMethods.convertDoubleArrayList(values);
        if (minIdx == null) {
            if (maxIdx == null) {
                return values;
            } else {
                return helperMethods.convertDoubleArrayList(valueList.subList(0, maxIdx));
            }
        } else {
            if (maxIdx == null) {
                return helperMethods.convertDoubleArrayList(valueList.subList(minIdx, valueList.size()));
            } else {
                return helperMethods.convertDoubleArrayList(valueList.subList(minIdx, maxIdx));
            }
        }

    }

    /**
     * dynamically creates timestamps for resampled data
     * new data size will vary based upon sampling frequency chosen
     */
    private dataObject interpolateData(dataObject interpData, Float newFreq) {
        // Example: first time 0, last time 2.0 s and newFreq 25 Hz give a 0.04 s step, and
        // round(2.0 / 0.04) + 1 = 51 new samples from 0 to about 2.0 s.
        Float timeStep = 1f / newFreq;
        Float remainingTime;
        Spline interpAmpX, interpAmpY, interpAmpZ, interpAmpE1, interpAmpE2, interpAmpE3;
        Float[] tint, sampleXint, sampleYint, sampleZint, sampleE1int, sampleE2int, sampleE3int;

        List<Float> sampleX = interpData.getX();
        List<Float> sampleY = interpData.getY();
        List<Float> sampleZ = interpData.getZ();
        List<Float> time = interpData.getTime();
        List<Float> e1 = interpData.getE1();
        List<Float> e2 = interpData.getE2();
        List<Float> e3 = interpData.getE3();
        // On this failure only the toast is shown, and control falls through to the final return
        // null.
        if (time == null || sampleX == null || time.size() != sampleX.size() || time.size() < 2) {
            Toast.makeText(this, "There must be at least two control points and the arrays must be of equal length.", Toast.LENGTH_LONG).show();
        } else {
            // The new grid starts at the first original time rather than at 0;
            // convertToChartObject later shifts it to 0.
            Float initialTime = time.get(0);
            remainingTime = time.get(time.size()-1);
            remainingTime = remainingTime-initialTime;
            float sizeResult = remainingTime / timeStep;
            // Rounding picks the nearer whole count, so the grid's last point can fall a little
            // before or after the last original time.
            int newSize = Math.round(sizeResult) + 1;
            // A span that gives a count of zero or less leaves nothing to sample, so the user is
            // told and null is returned.
            if (newSize <= 0) {
                Toast.makeText(this, "Sorry, unable to interpolate this dataset.", Toast.LENGTH_LONG).show();
                return null;
            } else {

                tint = new Float[newSize];
                sampleXint = new Float[newSize];
                tint[0] = initialTime;
                // One spline is built from all original samples of the first channel and evaluated
                // at every grid time, starting with the first.
                interpAmpX = Spline.createMonotoneCubicSpline(time, sampleX);
                sampleXint[0] = interpAmpX.interpolate(tint[0]);
                for (int i = 1; i < newSize; i++) {
                    // Each time is the previous one plus timeStep, so on long grids tint drifts
                    // from initialTime + i·timeStep by accumulated float rounding.
                    tint[i] = tint[i - 1] + timeStep;
                    sampleXint[i] = interpAmpX.interpolate(tint[i]);
                }
                // Arrays exist for every channel; the return branches below pass on only the ones
                // the layout fills.
                sampleYint = new Float[newSize];
                sampleZint = new Float[newSize];
                sampleE1int = new Float[newSize];
                sampleE2int = new Float[newSize];
                sampleE3int = new Float[newSize];
                // The checks are cumulative: 16 passes all of them, so its Y, Z and three E
                // channels are filled here before the 16-only block adds the rest.
                if (axes >= 4) {
                    interpAmpY = Spline.createMonotoneCubicSpline(time, sampleY);
                    interpAmpZ = Spline.createMonotoneCubicSpline(time, sampleZ);
                    // A null spline is treated as failed input, and the whole resample is dropped
                    // rather than returned with a missing channel.
                    if(interpAmpY == null || interpAmpZ == null) {
                        Toast.makeText(this, "There must be at least two control points and the arrays must be of equal length.", Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        for (int i = 0; i < newSize; i++) {
                            sampleYint[i] = interpAmpY.interpolate(tint[i]);
                            sampleZint[i] = interpAmpZ.interpolate(tint[i]);
                        }
                    }
                }
                if (axes >= 5) {
                    interpAmpE1 = Spline.createMonotoneCubicSpline(time, e1);
                    if(interpAmpE1 == null) {
                        Toast.makeText(this, "There must be at least two control points and the arrays must be of equal length.", Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        for (int i = 0; i < newSize; i++) {
                            sampleE1int[i] = interpAmpE1.interpolate(tint[i]);
                        }
                    }
                }
                if (axes >= 6) {
                    interpAmpE2 = Spline.createMonotoneCubicSpline(time, e2);
                    if(interpAmpE2 == null) {
                        Toast.makeText(this, "There must be at least two control points and the arrays must be of equal length.", Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        for (int i = 0; i < newSize; i++) {
                            sampleE2int[i] = interpAmpE2.interpolate(tint[i]);
                        }
                    }
                }
                if (axes >= 7) {
                    interpAmpE3 = Spline.createMonotoneCubicSpline(time, e3);
                    if(interpAmpE3 == null) {
                        Toast.makeText(this, "There must be at least two control points and the arrays must be of equal length.", Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        for (int i = 0; i < newSize; i++) {
                            sampleE3int[i] = interpAmpE3.interpolate(tint[i]);
                        }
                    }
                }
                // The return shape follows the layout; for example 5 channels give time, X, Y, Z
                // and E1 lists, each newSize long.
                if (axes == 4) {
                    return new dataObject(new ArrayList<>(Arrays.asList(tint)),
                            new ArrayList<>(Arrays.asList(sampleXint)),
                            new ArrayList<>(Arrays.asList(sampleYint)),
                            new ArrayList<>(Arrays.asList(sampleZint))
                    );
                } else if (axes == 5) {
                    return new dataObject(new ArrayList<>(Arrays.asList(tint)),
                            new ArrayList<>(Arrays.asList(sampleXint)),
                            new ArrayList<>(Arrays.asList(sampleYint)),
                            new ArrayList<>(Arrays.asList(sampleZint)),
                            new ArrayList<>(Arrays.asList(sampleE1int)));
                } else if (axes == 6) {
                    return new dataObject(new ArrayList<>(Arrays.asList(tint)),
                            new ArrayList<>(Arrays.asList(sampleXint)),
                            new ArrayList<>(Arrays.asList(sampleYint)),
                            new ArrayList<>(Arrays.asList(sampleZint)),
                            new ArrayList<>(Arrays.asList(sampleE1int)),
                            new ArrayList<>(Arrays.asList(sampleE2int))
                    );
                } else if (axes == 7) {
                    return new dataObject(new ArrayList<>(Arrays.asList(tint)),
                            new ArrayList<>(Arrays.asList(sampleXint)),
                            new ArrayList<>(Arrays.asList(sampleYint)),
                            new ArrayList<>(Arrays.asList(sampleZint)),
                            new ArrayList<>(Arrays.asList(sampleE1int)),
                            new ArrayList<>(Arrays.asList(sampleE2int)),
                            new ArrayList<>(Arrays.asList(sampleE3int))
                    );
                } else if (axes == 16) {
                //interpolate the additional channels of 16-axis data
                    List<Float> tz = interpData.getTz();
                    List<Float> delrx = interpData.getDrx();
                    List<Float> delry = interpData.getDry();
                    List<Float> delrz = interpData.getDrz();
                    List<Float> delrw = interpData.getDrw();
                    List<Float> deltx = interpData.getDtx();
                    List<Float> delty = interpData.getDty();
                    List<Float> deltz = interpData.getDtz();
                    List<Float> num = interpData.getNum();
                    Float[] tzint = new Float[newSize];
                    Float[] delrxint = new Float[newSize];
                    Float[] delryint = new Float[newSize];
                    Float[] delrzint = new Float[newSize];
                    Float[] delrwint = new Float[newSize];
                    Float[] deltxint = new Float[newSize];
                    Float[] deltyint = new Float[newSize];
                    Float[] deltzint = new Float[newSize];
                    Float[] numint = new Float[newSize];
                    // Every extra channel gets its own spline over the same original times; if any
                    // one of them is null, no 16-channel result is returned.
                    Spline interptz = Spline.createMonotoneCubicSpline(time, tz);
                    Spline interpdelrx = Spline.createMonotoneCubicSpline(time, delrx);
                    Spline interpdelry = Spline.createMonotoneCubicSpline(time, delry);
                    Spline interpdelrz = Spline.createMonotoneCubicSpline(time, delrz);
                    Spline interpdelrw = Spline.createMonotoneCubicSpline(time, delrw);
                    Spline interpdeltx = Spline.createMonotoneCubicSpline(time, deltx);
                    Spline interpdelty = Spline.createMonotoneCubicSpline(time, delty);
                    Spline interpdeltz = Spline.createMonotoneCubicSpline(time, deltz);
                    Spline interpnumz = Spline.createMonotoneCubicSpline(time, num);
                    if (interptz == null
                            || interpdelrx == null
                            || interpdelry == null
                            || interpdelrz == null
                            || interpdelrw == null
                            || interpdeltx == null
                            || interpdelty == null
                            || interpdeltz == null
                            || interpnumz == null
                    ) {
                        Toast.makeText(this, "There must be at least two control points and the arrays must be of equal length.", Toast.LENGTH_LONG).show();
                        return null;
                    } else {
                        for (int i = 0; i < newSize; i++) {
                            tzint[i] = interptz.interpolate(tint[i]);
                            delrxint[i] = interpdelrx.interpolate(tint[i]);
                            delryint[i] = interpdelry.interpolate(tint[i]);
                            delrzint[i] = interpdelrz.interpolate(tint[i]);
                            delrwint[i] = interpdelrw.interpolate(tint[i]);
                            deltxint[i] = interpdeltx.interpolate(tint[i]);
                            deltyint[i] = interpdelty.interpolate(tint[i]);
                            deltzint[i] = interpdeltz.interpolate(tint[i]);
                            numint[i] = interpnumz.interpolate(tint[i]);
                        }
                        return new dataObject(new ArrayList<>(Arrays.asList(tint)),
                                new ArrayList<>(Arrays.asList(sampleXint)),
                                new ArrayList<>(Arrays.asList(sampleYint)),
                                new ArrayList<>(Arrays.asList(sampleZint)),
                                new ArrayList<>(Arrays.asList(sampleE1int)),
                                new ArrayList<>(Arrays.asList(sampleE2int)),
                                new ArrayList<>(Arrays.asList(sampleE3int)),
                                new ArrayList<>(Arrays.asList(tzint)),
                                new ArrayList<>(Arrays.asList(delrxint)),
                                new ArrayList<>(Arrays.asList(delryint)),
                                new ArrayList<>(Arrays.asList(delrzint)),
                                new ArrayList<>(Arrays.asList(delrwint)),
                                new ArrayList<>(Arrays.asList(deltxint)),
                                new ArrayList<>(Arrays.asList(deltyint)),
                                new ArrayList<>(Arrays.asList(deltzint)),
                                new ArrayList<>(Arrays.asList(numint))
                        );
                    }
                } else {
                    // Any other count keeps only time and the first channel, resampled above.
                    return new dataObject(new ArrayList<>(Arrays.asList(tint)),
                            new ArrayList<>(Arrays.asList(sampleXint)));
                }
            }
        }
        // Reached only after the invalid-input toast near the top.
        return null;
    }

    /**
     * adds raw data to view
     */
    private void addToView(ChartObject data) {
        // set charts
        String myName = "Raw Data: ";
        Entry tend;
        Float maxEndTime;
        String tStp;
        String fSp;
        String myInfo;
        ImageButton save, drive, delete;

        // Builds the raw row's info text. Example: 501 entries ending at 10.0 s show "Record Time:
        // 10.0 sec", "Number of Samples: 501" and (501 - 1) / 10.0 = "50.0" Hz; the pattern keeps
        // one decimal, so 49.96 prints as 50.0.
        DecimalFormat df2 = new DecimalFormat("0.0");
        // Reads the rawData field rather than the data parameter; onCreate passes the same object,
        // so both describe the same recording.
        tend = rawData.getX().get(rawData.getX().size() - 1);
        maxEndTime = tend.getX();
        rawSF = (float) (rawData.getX().size() - 1) / maxEndTime;
        tStp = df2.format(maxEndTime);
        fSp = df2.format(rawSF);
        String dSize = String.valueOf(rawData.getX().size());

        myInfo = "Record Time: " + tStp + " sec" +
                "\nNumber of Samples: " + dSize +
                "\nSampling Frequency: " + fSp + " Hz";

        // The chart is filled by addData with the channel count in axes.
        LineChart charting = new LineChart(getApplicationContext());
        addData(charting, data);

        // The raw row gets the same three buttons as every other row, but hidden and disabled, so
        // none of them can be seen or pressed on this row.
        save = new ImageButton(this);
        drive = new ImageButton(this);
        delete = new ImageButton(this);
        save.setVisibility(View.INVISIBLE);
        save.setEnabled(false);
        drive.setVisibility(View.INVISIBLE);
        drive.setEnabled(false);
        delete.setVisibility(View.INVISIBLE);
        delete.setEnabled(false);
        // Each list gets its entry at 0 before notifyItemInserted(0), so the adapter never reads
        // lists of unequal length.
        mName.add(0, myName);
        mInfo.add(0, myInfo);
        mSaveButtons.add(0, save);
        mDriveButtons.add(0, drive);
        mDeleteButtons.add(0, delete);
        mCharts.add(0, charting);
        // Each stored dataObject carries the raw recording's filename; the derived rows copy it
        // from rawData as well.
        raw.setFilename(rawData.getFilename());
        mAllData.add(0, raw);
        mDataSize.add(0, raw.getX().size());
        mSF.add(0, rawSF);
        // This label is what the dialogs list for the raw row; the rate is printed as a plain
        // Float, so it may show many decimals.
        mType.add(0, "Raw Data at " + rawSF + "Hz");
        mViewAdapter.notifyItemInserted(0);
        mRecyclerView.scrollToPosition(0);
    }

    /**
     * Adds a trimmed row (trimOrPSD true) or a PSD row (false) at position. The flag also sets the
     * row's mSF marker, -1 for trimmed and null for PSD, which decides the row's later options:
     * PSD rows can only be trimmed, and trimmed rows can take every operation except another trim.
     */
    private void addToView(int position, ChartObject data, dataObject inputData, String inputString, boolean trimOrPSD) {
        String myName;
        String myInfo;

        if (trimOrPSD) {
            myName = "Trimmed Data";
        } else {
            myName = "Power Spectral Density: ";
        }
        myInfo = "Applied to: " +
                inputString;

        LineChart charting = new LineChart(getApplicationContext());
        addData(charting, data);
        mName.add(position, myName);
        mInfo.add(position, myInfo);
        mSaveButtons.add(position, new ImageButton(this));
        mDriveButtons.add(position, new ImageButton(this));
        mDeleteButtons.add(position, new ImageButton(this));
        mCharts.add(position, charting);
        // Every row carries the raw recording's filename, whatever row it was derived from.
        inputData.setFilename(rawData.getFilename());
        mAllData.add(position, inputData);
        mDataSize.add(position, inputData.getX().size());
        if (trimOrPSD) {
            mSF.add(position, -1f);
        } else {
            mSF.add(position, null);
        }
        // Both prefixes keep the source label inside the new one, so any row derived from a PSD
        // row still has "PSD" in its label, which trimButtonPress checks.
        if (trimOrPSD) {
            mType.add(position, "Trimmed " + inputString);
        } else {
            mType.add(position, "PSD of " + inputString);
        }
        mViewAdapter.notifyItemInserted(position);
        mRecyclerView.scrollToPosition(position);
    }

    /**
     * Adds a resampled row whose mSF entry is the new rate, so the row stays open to every
     * operation, and counts one resample through usageReport.
     */
    private void addToView(int position, ChartObject data, dataObject inputData, Float inputValue, String inputString) {
        String myName;
        String myInfo;
        myName = "Interpolated Data: ";
        // The sample count comes from the chart entries, one per resampled sample. Example:
        // "Number of Samples: 51" and "Sampling Frequency: 25.0 Hz".
        myInfo = "Applied to: " +
                inputString +
                "\nNumber of Samples: " +
                data.getX().size() +
                "\nSampling Frequency: " +
                inputValue +
                " Hz";

        LineChart charting = new LineChart(getApplicationContext());
        addData(charting, data);
        mName.add(position, myName);
        mInfo.add(position, myInfo);
        mSaveButtons.add(position, new ImageButton(this));
        mDriveButtons.add(position, new ImageButton(this));
        mDeleteButtons.add(position, new ImageButton(this));
        mCharts.add(position, charting);
        inputData.setFilename(rawData.getFilename());
        mAllData.add(position, inputData);
        mDataSize.add(position, inputData.getX().size());
        mSF.add(position, inputValue);
        mType.add(position, "Resampled at " + inputValue + " Hz");
        mViewAdapter.notifyItemInserted(position);
        mRecyclerView.scrollToPosition(position);
        usageReport(true, false);
    }


    /**
     * Adds a filtered row's name, info, buttons and chart at 0. mSF, mAllData, mDataSize and mType
     * must already hold their entry at 0, which filterButtonPress adds before calling; otherwise
     * the lists would be out of step when the adapter is notified.
     */
    private void addToView(String nameData, String info, ChartObject data) {
        LineChart charting = new LineChart(getApplicationContext());
        addData(charting, data);
        mName.add(0, nameData);
        mInfo.add(0, info);
        mSaveButtons.add(0, new ImageButton(this));
        mDriveButtons.add(0, new ImageButton(this));
        mDeleteButtons.add(0, new ImageButton(this));
        mCharts.add(0, charting);
        mViewAdapter.notifyItemInserted(0);
        mRecyclerView.scrollToPosition(0);
        usageReport(false, true);
    }

    /**
     * Turns a dataObject into per-channel chart entries, x from the time slot (frequencies for PSD
     * data) and y from each channel. With timeSubtract the first time is subtracted so the chart
     * starts at 0: times 3.0 and 3.5 become 0.0 and 0.5. time0 is passed on to the ChartObject for
     * 5, 6, 7 and 16 channels.
     */
    private ChartObject convertToChartObject(dataObject outputData, String resultTitle, boolean timeSubtract){
        float time0 = 0f;
        ArrayList<Entry> chartX = new ArrayList<>();
        ArrayList<Entry> chartY = new ArrayList<>();
        ArrayList<Entry> chartZ = new ArrayList<>();
        ArrayList<Entry> chartE1 = new ArrayList<>();
        ArrayList<Entry> chartE2 = new ArrayList<>();
        ArrayList<Entry> chartE3 = new ArrayList<>();
//        subtract out the initial time of non-zero recording start
        if (timeSubtract) {
            time0 = outputData.getTime().get(0);
        }
        if (outputData.getX() == null) {return null;}
        // One pass fills all the common channel lists; the third Entry argument stores the sample
        // index as the entry's data.
        for(int i=0;i<outputData.getX().size();i++) {
            float xTime = outputData.getTime().get(i)-time0;
            chartX.add(new Entry(xTime, outputData.getX().get(i), i));
            // The same cumulative checks as in interpolateData, so 16 channels also fill Y, Z and
            // E1 to E3 here.
            if (axes >= 4) {
                chartY.add(new Entry(xTime, outputData.getY().get(i), i));
                chartZ.add(new Entry(xTime, outputData.getZ().get(i), i));
            }
            if (axes >= 5) {
                chartE1.add(new Entry(xTime, outputData.getE1().get(i), i));
            }
            if (axes >= 6) {
                chartE2.add(new Entry(xTime, outputData.getE2().get(i), i));
            }
            if (axes >= 7) {
                chartE3.add(new Entry(xTime, outputData.getE3().get(i), i));
            }
        }
        if (axes == 4) {
            return new ChartObject(resultTitle,
                    chartX,
                    chartY,
                    chartZ
            );
        } else if (axes == 5) {
            return new ChartObject(resultTitle,
                    chartX,
                    chartY,
                    chartZ,
                    chartE1,
                    time0
            );
        } else if (axes == 6) {
            return new ChartObject(resultTitle,
                    chartX,
                    chartY,
                    chartZ,
                    chartE1,
                    chartE2,
                    time0
            );
        } else if (axes == 7) {
            return new ChartObject(resultTitle,
                    chartX,
                    chartY,
                    chartZ,
                    chartE1,
                    chartE2,
                    chartE3,
                    time0
            );
        } else if (axes ==16) {
//            additional channels of 16-axis data
            ArrayList<Entry> chartTz = new ArrayList<>();
            // The extra channels get a second loop over the same indexes with the same shifted
            // times.
            ArrayList<Entry> chartDrx = new ArrayList<>();
            ArrayList<Entry> chartDry = new ArrayList<>();
            ArrayList<Entry> chartDrz = new ArrayList<>();
            ArrayList<Entry> chartDrw = new ArrayList<>();
            ArrayList<Entry> chartDtx = new ArrayList<>();
            ArrayList<Entry> chartDty = new ArrayList<>();
            ArrayList<Entry> chartDtz = new ArrayList<>();
            ArrayList<Entry> chartNum = new ArrayList<>();
            for(int i=0;i<outputData.getX().size();i++) {
                float xTime = outputData.getTime().get(i)-time0;
                chartTz.add(new Entry(xTime, outputData.getTz().get(i), i));
                chartDrx.add(new Entry(xTime, outputData.getDrx().get(i), i));
                chartDry.add(new Entry(xTime, outputData.getDry().get(i), i));
                chartDrz.add(new Entry(xTime, outputData.getDrz().get(i), i));
                chartDrw.add(new Entry(xTime, outputData.getDrw().get(i), i));
                chartDtx.add(new Entry(xTime, outputData.getDtx().get(i), i));
                chartDty.add(new Entry(xTime, outputData.getDty().get(i), i));
                chartDtz.add(new Entry(xTime, outputData.getDtz().get(i), i));
                chartNum.add(new Entry(xTime, outputData.getNum().get(i), i));
            }
            return new ChartObject(resultTitle,
                    chartX,
                    chartY,
                    chartZ,
                    chartE1,
                    chartE2,
                    chartE3,
                    chartTz,
                    chartDrx,
                    chartDry,
                    chartDrz,
                    chartDrw,
                    chartDtx,
                    chartDty,
                    chartDtz,
                    chartNum,
                    time0
            );

        } else {
            return new ChartObject(resultTitle,
               chartX
            );
        }

    }

    /**
     * converts chart entries into a dataObject of time and value lists
     */
    private dataObject parseData(ChartObject toPlot) {
        // The first channel's entries give both the time list (their x) and the X values (their
        // y); the other channels give only y values, matched to those times by index.
        List<Entry> chartData = toPlot.getX();
        List<Float> time = new ArrayList<>();
        List<Float> sampleX = new ArrayList<>();
        for (Entry x : chartData) {
            time.add(x.getX());
            sampleX.add(x.getY());
        }
        List<Float> sampleY = new ArrayList<>();
        List<Float> sampleZ = new ArrayList<>();
        List<Float> e1 = new ArrayList<>();
        List<Float> e2 = new ArrayList<>();
        List<Float> e3 = new ArrayList<>();
        // Chart lists are read under different names per layout: 5 and 6 channels put getW in e1,
        // 6 also puts getAcc in e2, and 7 reads getE1 to getE3.
        if (axes >= 4) {
            for (Entry y : toPlot.getY()) {
                sampleY.add(y.getY());
            }
            for (Entry z : toPlot.getZ()) {
                sampleZ.add(z.getY());
            }
        }
        if (axes == 5 || axes == 6) {
            for (Entry w : toPlot.getW()) {
                e1.add(w.getY());
            }
        }
        if (axes == 6) {
            for (Entry acc : toPlot.getAcc()) {
                e2.add(acc.getY());
            }
        }
        if (axes == 7) {
            for (Entry e1item : toPlot.getE1()) {
                e1.add(e1item.getY());
            }
            for (Entry e2item : toPlot.getE2()) {
                e2.add(e2item.getY());
            }
            for (Entry e3item : toPlot.getE3()) {
                e3.add(e3item.getY());
            }
        }
        if (axes == 4) {
            return new dataObject(time, sampleX, sampleY, sampleZ);
        } else if (axes == 5) {
            return new dataObject(time, sampleX, sampleY, sampleZ, e1);
        } else if (axes == 6) {
            return new dataObject(time, sampleX, sampleY, sampleZ, e1, e2);
        } else if (axes == 7) {
            return new dataObject(time, sampleX, sampleY, sampleZ, e1, e2, e3);
        } else if (axes ==16) {
            List<Float> w = new ArrayList<>();
            List<Float> tx = new ArrayList<>();
            List<Float> ty = new ArrayList<>();
            List<Float> tz = new ArrayList<>();
            List<Float> delrx = new ArrayList<>();
            List<Float> delry = new ArrayList<>();
            List<Float> delrz = new ArrayList<>();
            List<Float> delrw = new ArrayList<>();
            List<Float> deltx = new ArrayList<>();
            List<Float> delty = new ArrayList<>();
            List<Float> deltz = new ArrayList<>();
            List<Float> numseq = new ArrayList<>();
            List<Entry> currW = toPlot.getW();
            List<Entry> currTx = toPlot.getTx();
            List<Entry> currTy = toPlot.getTy();
            List<Entry> currTz = toPlot.getTz();
            List<Entry> currDrx = toPlot.getDrx();
            List<Entry> currDry = toPlot.getDry();
            List<Entry> currDrz = toPlot.getDrz();
            List<Entry> currDrw = toPlot.getDrw();
            List<Entry> currDtx = toPlot.getDtx();
            List<Entry> currDty = toPlot.getDty();
            List<Entry> currDtz = toPlot.getDtz();
            List<Entry> currNum = toPlot.getNum();
            for (Entry x : currW) {
                w.add(x.getY());
            }
            for (Entry x : currTx) {
                tx.add(x.getY());
            }
            for (Entry x : currTy) {
                ty.add(x.getY());
            }
            for (Entry x : currTz) {
                tz.add(x.getY());
            }
            for (Entry x : currDrx) {
                delrx.add(x.getY());
            }
            for (Entry x : currDry) {
                delry.add(x.getY());
            }
            for (Entry x : currDrz) {
                delrz.add(x.getY());
            }
            for (Entry x : currDrw) {
                delrw.add(x.getY());
            }
            for (Entry x : currDtx) {
                deltx.add(x.getY());
            }
            for (Entry x : currDty) {
                delty.add(x.getY());
            }
            for (Entry x : currDtz) {
                deltz.add(x.getY());
            }
            for (Entry x : currNum) {
                numseq.add(x.getY());
            }
            return new dataObject(time, sampleX, sampleY, sampleZ, w, tx, ty, tz, delrx, delry, delrz, delrw, deltx, delty, deltz, numseq);
        } else {
            return new dataObject(time, sampleX);
        }
    }


    /**
     * converts raw data into chart data used by the graphing software
     */
    public void addData(LineChart chart, ChartObject newDataSet) {
        // Builds one LineDataSet per channel with a fixed colour index, puts them all in one
        // LineData, then styles the legend and axes; every set plots against the left axis and the
        // right one is disabled.
        ArrayList<ILineDataSet> sets = new ArrayList<>();
        ArrayList<Entry> sampleX = newDataSet.getX();
        String xLabel, yLabel, zLabel;
        if (axes == 5 || axes == 6 || axes == 16) {
//            quaternion data uses different labels
            xLabel = "x*sin(\u03b8/2)";
            yLabel = "y*sin(\u03b8/2)";
            zLabel = "z*sin(\u03b8/2)";
        } else {
            xLabel = "x";
            yLabel = "y";
            zLabel = "z";
        }
        // Colour index 0 always goes to the first channel; configSet maps indexes 0 to 14 to fixed
        // colours.
        LineDataSet set = configSet(sampleX, 0, xLabel);
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        sets.add(set);
        if (axes >= 4) {
            ArrayList<Entry> sampleY = newDataSet.getY();
            ArrayList<Entry> sampleZ = newDataSet.getZ();
            LineDataSet sety = configSet(sampleY, 1, yLabel);
            LineDataSet setz = configSet(sampleZ, 2, zLabel);

            sety.setAxisDependency(YAxis.AxisDependency.LEFT);
            setz.setAxisDependency(YAxis.AxisDependency.LEFT);
            sets.add(sety);
            sets.add(setz);
        }
        // For these layouts the W list is charted as cos(θ/2) with colour 3. 7 channels use
        // colours 3 to 5 for E1 to E3 and 16 channels use 4 to 14 for the rest, so no layout draws
        // two sets in one colour.
        if (axes == 5 || axes == 6 || axes == 16) {
            ArrayList<Entry> sampleE = newDataSet.getW();
            LineDataSet setE = configSet(sampleE, 3, "cos(\u03b8/2)");
            setE.setAxisDependency(YAxis.AxisDependency.LEFT);
            sets.add(setE);
        }
        if (axes == 6) {
            ArrayList<Entry> sampleAcc = newDataSet.getAcc();
            LineDataSet setAcc = configSet(sampleAcc, 4, "accuracy (rad)");
            setAcc.setAxisDependency(YAxis.AxisDependency.LEFT);
            sets.add(setAcc);
        }
        if (axes == 7) {
            ArrayList<Entry> sampleE1 = newDataSet.getE1();
            ArrayList<Entry> sampleE2 = newDataSet.getE2();
            ArrayList<Entry> sampleE3 = newDataSet.getE3();
            LineDataSet setE1 = configSet(sampleE1, 3, "bias/drift x ");
            LineDataSet setE2 = configSet(sampleE2, 4, "bias/drift y ");
            LineDataSet setE3 = configSet(sampleE3, 5, "bias/drift z ");

            setE1.setAxisDependency(YAxis.AxisDependency.LEFT);
            setE2.setAxisDependency(YAxis.AxisDependency.LEFT);
            setE3.setAxisDependency(YAxis.AxisDependency.LEFT);
            sets.add(setE1);
            sets.add(setE2);
            sets.add(setE3);
        }
        // Checks the ChartObject's own channel count rather than axes; the translation and delta
        // sets take colours 4 to 14.
        if (newDataSet.getSize() == 16) {
            ArrayList<Entry> trans_x = newDataSet.getTx();
            ArrayList<Entry> trans_y = newDataSet.getTy();
            ArrayList<Entry> trans_z = newDataSet.getTz();
            ArrayList<Entry> delta_rx = newDataSet.getDrx();
            ArrayList<Entry> delta_ry = newDataSet.getDry();
            ArrayList<Entry> delta_rz = newDataSet.getDrz();
            ArrayList<Entry> delta_rw = newDataSet.getDrw();
            ArrayList<Entry> delta_tx = newDataSet.getDtx();
            ArrayList<Entry> delta_ty = newDataSet.getDty();
            ArrayList<Entry> delta_tz = newDataSet.getDtz();
            ArrayList<Entry> sequence_num = newDataSet.getNum();
            LineDataSet set_trans_x = configSet(trans_x, 4, "Trans x ");
            LineDataSet set_trans_y = configSet(trans_y, 5, "Trans y ");
            LineDataSet set_trans_z = configSet(trans_z, 6, "Trans z ");
            LineDataSet set_delta_rx = configSet(delta_rx, 7, "Delta x*sin(\u03b8/2) ");
            LineDataSet set_delta_ry = configSet(delta_ry, 8, "Delta y*sin(\u03b8/2) ");
            LineDataSet set_delta_rz = configSet(delta_rz, 9, "Delta z*sin(\u03b8/2) ");
            LineDataSet set_delta_rw = configSet(delta_rw, 10, "Delta cos(\u03b8/2) ");
            LineDataSet set_delta_tx = configSet(delta_tx, 11, "Delta trans x ");
            LineDataSet set_delta_ty = configSet(delta_ty, 12, "Delta trans y ");
            LineDataSet set_delta_tz = configSet(delta_tz, 13, "Delta trans z ");
            LineDataSet set_sequence_num = configSet(sequence_num, 14, "Sequence Number ");
            sets.add(set_trans_x);
            sets.add(set_trans_y);
            sets.add(set_trans_z);
            sets.add(set_delta_rx);
            sets.add(set_delta_ry);
            sets.add(set_delta_rz);
            sets.add(set_delta_rw);
            sets.add(set_delta_tx);
            sets.add(set_delta_ty);
            sets.add(set_delta_tz);
            sets.add(set_sequence_num);
        }
        LineData data = new LineData(sets);
        // Values print with grouping and one decimal: 1234.56 becomes "1,234.6".
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat rawComma = new DecimalFormat("###,###,##0.0");
                return rawComma.format(value);
            }
        });
        chart.setData(data);
//    Legend Properties
        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextColor(Color.BLACK);
//    x-axis parameters
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        // Keeps the first and last x labels inside the chart instead of letting them be clipped at
        // the edges.
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawLabels(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                DecimalFormat rawComma = new DecimalFormat("###,###,##0.0");
                return rawComma.format(value);
            }
        });
//    y-axis parameters
        YAxis yAxis = chart.getAxisLeft();
        yAxis.setTextColor(Color.BLACK);
        yAxis.setDrawGridLines(false);
        yAxis.setDrawLabels(true);
        YAxis yAxis2 = chart.getAxisRight();
        // Only the left axis shows labels, matching the left dependency given to every set.
        yAxis2.setEnabled(false);
//    chart parameters
        chart.notifyDataSetChanged(); // let the chart know it's data has changed
        chart.invalidate(); // refresh
    }

    /**
     * a set color setup for line plots
     */
    private LineDataSet configSet(ArrayList<Entry> sampleAmp, int colorIndex, String legend) {
        // The legend text becomes this set's entry in the chart legend.
        LineDataSet mSet = new LineDataSet(sampleAmp, legend);
        int lineColor, setGray;
        // Light gray is used for the highlight lines drawn at a touched point.
        setGray = Color.rgb(190, 190, 190);
        // Indexes 0 to 14 have their own colours; any other index falls back to the colour of
        // index 0.
        switch (colorIndex) {
            case 0:
                lineColor = Color.rgb(102, 194, 165);
                break;
            case 2:
                lineColor = Color.rgb(141, 160, 203);
                break;
            case 1:
                lineColor =  Color.rgb(252, 141, 98);
                break;
            case 3:
                lineColor = Color.rgb(231, 138, 195);
                break;
            case 4:
                lineColor = Color.rgb(166, 216, 84);
                break;
            case 5:
                lineColor = Color.rgb(255, 217, 47);
                break;
            case 6:
                lineColor = Color.rgb(228, 26, 28);
                break;
            case 7:
                lineColor = Color.rgb(55, 126, 184);
                break;
            case 8:
                lineColor = Color.rgb(77, 175, 74);
                break;
            case 9:
                lineColor = Color.rgb(152, 78, 163);
                break;
            case 10:
                lineColor = Color.rgb(255, 127, 0);
                break;
            case 11:
                lineColor = Color.rgb(255, 255, 51);
                break;
            case 12:
                lineColor = Color.rgb(166, 86, 40);
                break;
            case 13:
                lineColor = Color.rgb(247, 129, 191);
                break;
            case 14:
                lineColor = Color.rgb(153, 153, 153);
                break;
            default:
                lineColor = Color.rgb(102, 194, 165);
                break;
        }
        mSet.setLineWidth(4f);
        mSet.setCircleRadius(2.5f);
        mSet.setColor(lineColor);
        mSet.setCircleColor(lineColor);
        mSet.setHighLightColor(setGray);
        mSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // A value text size of 0 keeps the numbers beside each point from taking visible space,
        // although addData sets a formatter for them.
        mSet.setValueTextSize(0f);
        return mSet;
    }

    /**
     * Trims the row at position, a row index worked out by the dialog, labels the result with the
     * source row's label and the range, and adds it at the top. A null result from performTrim
     * means the user has already been told and nothing is added.
     */
    private void trimButtonPress(int position, String dataType, Integer trimStart, Integer trimEnd) {
        dataObject workingData;
        dataObject output;
        ChartObject outputData;
        String info;
        workingData = mAllData.get(position);
        // A null entry falls back to the last row, where the raw data ends up.
        if (workingData == null) {
            workingData = mAllData.get(mAllData.size()-1);
        }
        output = performTrim(workingData, trimStart, trimEnd);
        if (output != null) {
            boolean errorTrim = false;
            info = dataType;
            if (trimStart!= null) {
                if (trimEnd != null) {
                    // Example: start 10 and end 20 on "Raw Data at 50.0Hz" add a second line
                    // "Trimmed from: 10", the R.string.dash text, then "20".
                    info = info + "\nTrimmed from: " + trimStart + " " + getString(R.string.dash) + " " + trimEnd;
                } else {
                    info = info + "\nTrimmed from: " + trimStart;
                }
            } else if (trimEnd != null) {
                info = info + "\nTrimmed from: " + 0 + " " + getString(R.string.dash) + trimEnd;
            } else {
                errorTrim = true;
            }

            // PSD data keeps frequency in the time slot; shifting it to start at 0 would move
            // every bin, so only time data is shifted.
            if (info.contains("PSD")) {
                outputData = convertToChartObject(output, "trimData", false);
            } else {
                outputData = convertToChartObject(output, "trimData", true);
            }
            if (outputData == null) {
                errorTrim = true;
            }
            if (!errorTrim) {
                addToView(0, outputData, output, info, true);
            } else {
                Toast.makeText(this, "Error performing trim on data. Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Transforms the row at position and adds the PSD row, its info giving the source label and
     * the chosen band. A null limit leaves that end of the band open, and the text then shows 0 or
     * a Nyquist phrase in its place.
     */
    private void psdButtonPress(int position, String inputString, Double minFreq, Double maxFreq) {
        dataObject workingData;
        dataObject output;
        String info;
        ChartObject outputData;
        workingData = mAllData.get(position);
        if (workingData == null) {
            workingData = mAllData.get(mAllData.size()-1);
        }
        output = performPSD(workingData, minFreq, maxFreq);
        if (output != null) {
            boolean errorPSD = false;
            if (minFreq != null) {
                if (maxFreq != null) {
                    info = inputString + "\nRange: " + minFreq + " " + getString(R.string.dash) + " " + maxFreq + " Hz";
                } else {
                    info = inputString + "\nRange: " + minFreq + " " + getString(R.string.dash) + " Nyquist Freq / 2 Hz";
                }
            } else if (maxFreq != null) {
                info = inputString + "\nRange: " + 0 + " " + getString(R.string.dash) + maxFreq + " Hz";
            } else {
                info = inputString + "\nRange: " + 0 + " " + getString(R.string.dash) + " Nyquist Freq / 2 Hz";
            }
            // Not shifted, so the x axis starts at the lowest bin kept.
            outputData = convertToChartObject(output, "psdData", false);
            if (outputData == null) {
                errorPSD = true;
            }
            if (!errorPSD) {
                addToView(0, outputData, output, info, false);
            } else {
                Toast.makeText(this, "Error performing PSD on data. Please try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    //    resamples the chosen data at the new sampling frequency
    private void interpButtonPress(Float newSF, int position, String inputString) {
        dataObject workingData;
        ChartObject outputChart;
        dataObject output;
        workingData = mAllData.get(position);
        if (workingData == null) {
            workingData = mAllData.get(mAllData.size()-1);
        }
        // Null means interpolateData has already shown its error, so nothing more is done.
        output = interpolateData(workingData, newSF);
        if (output != null) {
            // Shifted to start at 0, since the new grid starts at the source's first time.
            outputChart = convertToChartObject(output, "interpolatedData", true);
            if (outputChart == null) {
                Toast.makeText(this, "Error performing interpolation on data. Please try again.", Toast.LENGTH_LONG).show();
            } else {
                addToView(0, outputChart, output, newSF, inputString);
            }
        }
    }

    /**
     * Runs FilterData.filtfilt with the same b and a on every channel the layout has and returns a
     * dataObject in that layout, with the input's time list as its time.
     */
    private dataObject createFilter(dataObject input, double[] b, double[] a) {
        dataObject filterOutput;
        List<Float> iirX = input.getX();
        // The first channel is filtered before the branches because every layout has it.
        FilterData zeroPhaseX = new FilterData(iirX);
        ArrayList<Float> filteredSignalX = zeroPhaseX.filtfilt(b, a, true);
        if (axes == 4) {
            List<Float> iirY = input.getY();
            List<Float> iirZ = input.getZ();
//    Forward backward filtering
            FilterData zeroPhaseY = new FilterData(iirY);
            FilterData zeroPhaseZ = new FilterData(iirZ);
            ArrayList<Float> filteredSignalY = zeroPhaseY.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalZ = zeroPhaseZ.filtfilt(b, a, true);

            filterOutput = new dataObject(input.getTime(),
                    filteredSignalX,
                    filteredSignalY,
                    filteredSignalZ
            );
        } else if (axes == 5) {
            List<Float> iirY = input.getY();
            List<Float> iirZ = input.getZ();
            List<Float> iirE1 = input.getE1();
//    Forward backward filtering
            FilterData zeroPhaseY = new FilterData(iirY);
            FilterData zeroPhaseZ = new FilterData(iirZ);
            FilterData zeroPhaseE1 = new FilterData(iirE1);
            ArrayList<Float> filteredSignalY = zeroPhaseY.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalZ = zeroPhaseZ.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalE1 = zeroPhaseE1.filtfilt(b, a, true);

            filterOutput = new dataObject(input.getTime(),
                    filteredSignalX,
                    filteredSignalY,
                    filteredSignalZ,
                    filteredSignalE1
            );
        } else if (axes == 6) {
            List<Float> iirY = input.getY();
            List<Float> iirZ = input.getZ();
            List<Float> iirE1 = input.getE1();
            List<Float> iirE2 = input.getE2();
//    Forward backward filtering
            FilterData zeroPhaseY = new FilterData(iirY);
            FilterData zeroPhaseZ = new FilterData(iirZ);
            FilterData zeroPhaseE1 = new FilterData(iirE1);
            FilterData zeroPhaseE2 = new FilterData(iirE2);
            ArrayList<Float> filteredSignalY = zeroPhaseY.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalZ = zeroPhaseZ.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalE1 = zeroPhaseE1.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalE2 = zeroPhaseE2.filtfilt(b, a, true);

            filterOutput = new dataObject(input.getTime(),
                    filteredSignalX,
                    filteredSignalY,
                    filteredSignalZ,
                    filteredSignalE1,
                    filteredSignalE2
            );
        } else if (axes == 7) {
            List<Float> iirY = input.getY();
            List<Float> iirZ = input.getZ();
            List<Float> iirE1 = input.getE1();
            List<Float> iirE2 = input.getE2();
            List<Float> iirE3 = input.getE3();
//    Forward backward filtering
            FilterData zeroPhaseY = new FilterData(iirY);
            FilterData zeroPhaseZ = new FilterData(iirZ);
            FilterData zeroPhaseE1 = new FilterData(iirE1);
            FilterData zeroPhaseE2 = new FilterData(iirE2);
            FilterData zeroPhaseE3 = new FilterData(iirE3);
            ArrayList<Float> filteredSignalY = zeroPhaseY.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalZ = zeroPhaseZ.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalE1 = zeroPhaseE1.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalE2 = zeroPhaseE2.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalE3 = zeroPhaseE3.filtfilt(b, a, true);

            filterOutput = new dataObject(input.getTime(),
                    filteredSignalX,
                    filteredSignalY,
                    filteredSignalZ,
                    filteredSignalE1,
                    filteredSignalE2,
                    filteredSignalE3
            );
        } else if (axes == 16) {
            List<Float> iirY = input.getY();
            List<Float> iirZ = input.getZ();
            List<Float> iirE1 = input.getE1();
            List<Float> iirE2 = input.getE2();
            List<Float> iirE3 = input.getE3();
            List<Float> iirTz = input.getTz();
            List<Float> iirDelrx = input.getDrx();
            List<Float> iirDelry = input.getDry();
            List<Float> iirDelrz = input.getDrz();
            List<Float> iirDelrw= input.getDrw();
            List<Float> iirDeltx= input.getDtx();
            List<Float> iirDelty= input.getDty();
            List<Float> iirDeltz= input.getDtz();
            List<Float> iirNum = input.getNum();
//    Forward backward filtering
            FilterData zeroPhaseY = new FilterData(iirY);
            FilterData zeroPhaseZ = new FilterData(iirZ);
            FilterData zeroPhaseE1 = new FilterData(iirE1);
            FilterData zeroPhaseE2 = new FilterData(iirE2);
            FilterData zeroPhaseE3 = new FilterData(iirE3);
            FilterData zeroPhaseTz = new FilterData(iirTz);
            FilterData zeroPhaseDelRx = new FilterData(iirDelrx);
            FilterData zeroPhaseDelRy = new FilterData(iirDelry);
            FilterData zeroPhaseDelRz = new FilterData(iirDelrz);
            FilterData zeroPhaseDelRw = new FilterData(iirDelrw);
            FilterData zeroPhaseDelTx = new FilterData(iirDeltx);
            FilterData zeroPhaseDelTy = new FilterData(iirDelty);
            FilterData zeroPhaseDelTz = new FilterData(iirDeltz);
            FilterData zeroPhaseNum = new FilterData(iirNum);
            ArrayList<Float> filteredSignalY = zeroPhaseY.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalZ = zeroPhaseZ.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalE1 = zeroPhaseE1.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalE2 = zeroPhaseE2.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalE3 = zeroPhaseE3.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalTz = zeroPhaseTz.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalDelRx = zeroPhaseDelRx.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalDelRy = zeroPhaseDelRy.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalDelRz = zeroPhaseDelRz.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalDelRw = zeroPhaseDelRw.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalDelTx = zeroPhaseDelTx.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalDelTy = zeroPhaseDelTy.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalDelTz = zeroPhaseDelTz.filtfilt(b, a, true);
            ArrayList<Float> filteredSignalNum = zeroPhaseNum.filtfilt(b, a, true);

            filterOutput = new dataObject(input.getTime(),
                    filteredSignalX,
                    filteredSignalY,
                    filteredSignalZ,
                    filteredSignalE1,
                    filteredSignalE2,
                    filteredSignalE3,
                    filteredSignalTz,
                    filteredSignalDelRx,
                    filteredSignalDelRy,
                    filteredSignalDelRz,
                    filteredSignalDelRw,
                    filteredSignalDelTx,
                    filteredSignalDelTy,
                    filteredSignalDelTz,
                    filteredSignalNum
            );
        } else {
            filterOutput = new dataObject(input.getTime(),
                    filteredSignalX
            );
        }
        return filterOutput;
    }

    /**
     * Low- or high-pass Butterworth filtering of the row at position. freqSamp is the sampling
     * rate of the chosen row as listed in the dialog, or the -1 marker of a trimmed row, whose
     * rate then comes from its data.
     */
    private void filterButtonPress(int filterOrder, double freqSamp, double freqCutoff, boolean isLowPass, String appliedTo, int position) {
//        perform filtering with dataArray to be filtered chosen
        Butterworth myFilter;
        dataObject workingData;
        dataObject filterOutput;
        ChartObject plotData;
        workingData = mAllData.get(position);
        if (workingData == null) {
            workingData = mAllData.get(mAllData.size()-1);
        }
        // A negative freqSamp, the -1 marker of a trimmed row, is replaced by the rate the
        // dataObject reports; Butterworth gets the order, that rate, the cutoff and the low-pass
        // flag.
        myFilter = new Butterworth(filterOrder, freqSamp < 0 ? workingData.getSampFreq() : freqSamp, freqCutoff, isLowPass);

        // The names cross over: getA goes into iirCoef and is passed as createFilter's a, getB
        // into iirCoef2 and is passed as b, matching createFilter's (b, a) order.
        double[] iirCoef = myFilter.getA();
        double[] iirCoef2 = myFilter.getB();
        filterOutput = createFilter(workingData, iirCoef2, iirCoef);
        // createFilter builds a dataObject on every branch, so filterOutput is never null here.
        filterOutput.setFilename(rawData.getFilename());

        plotData = convertToChartObject(filterOutput, "filteredData", true);
        if (plotData == null) {
            Toast.makeText(this, "Error performing filter on data. Please try again.", Toast.LENGTH_LONG).show();
        } else {
            String nameData = "Filtered Data: ";
            // mSF, mAllData, mDataSize and mType get their entries here; addToView(String, ...)
            // fills the rest and notifies the adapter. freqSamp is stored as given, so a row
            // filtered from a trimmed row keeps the -1 marker and stays out of the trim dialog
            // while the other dialogs still offer it.
            mSF.add(0, (float) freqSamp);
            mAllData.add(0, filterOutput);
            mDataSize.add(0, filterOutput.getX().size());
            String niceTitle, whichFilter;
            if (isLowPass) {
                niceTitle = "Low Pass Filtered at " + freqCutoff + " Hz";
                whichFilter = "low pass";
                mType.add(0, niceTitle);
            } else {
                niceTitle = "High Pass Filtered at " + freqCutoff + " Hz";
                whichFilter = "high pass";
                mType.add(0, niceTitle);
            }
            String info = "Applied to: " + appliedTo;
            info = info + "\nFilter Type: " + whichFilter;
            info = info + "\nFilter Order: " + filterOrder;
            // Example info: "Applied to: Raw Data at 50.0Hz", "Filter Type: low pass", "Filter
            // Order: 4", "Cutoff Frequency: 5.0".
            info = info + "\nCutoff Frequency: " + freqCutoff;

            addToView(nameData, info, plotData);
        }
    }

    /**
     * Two-cutoff version: isBandPass true builds a band-pass filter between freqCutoff1 and
     * freqCutoff2, false a band-stop one; the steps and the list updates are the same as in the
     * single-cutoff version.
     */
    private void filterButtonPress(int filterOrder, double freqSamp, double freqCutoff1, double freqCutoff2, boolean isBandPass, String appliedTo, int position) {
//        perform filtering with dataArray to be filtered chosen
        Butterworth myFilter;
        dataObject workingData;
        dataObject filterOutput;
        ChartObject plotData;
        workingData = mAllData.get(position);
        if (workingData == null) {
            workingData = mAllData.get(mAllData.size()-1);
        }
        // Same rate fallback as the single-cutoff version; this Butterworth constructor takes both
        // cutoffs and the band flag.
        myFilter = new Butterworth(filterOrder, freqSamp < 0 ? workingData.getSampFreq() : freqSamp, freqCutoff1, freqCutoff2, isBandPass);

        double[] iirCoef = myFilter.getA();
        double[] iirCoef2 = myFilter.getB();
        filterOutput = createFilter(workingData, iirCoef2, iirCoef);
        filterOutput.setFilename(rawData.getFilename());

        plotData = convertToChartObject(filterOutput, "filteredData", true);
        if (plotData == null) {
            Toast.makeText(this, "Error performing filter on data. Please try again.", Toast.LENGTH_LONG).show();
        } else {
            String nameData = "Butterworth Filter: ";
            mSF.add(0, (float) freqSamp);
            mAllData.add(0, filterOutput);
            mDataSize.add(0, filterOutput.getX().size());
            String niceTitle, whichFilter;
            if (isBandPass) {
                niceTitle = "Bandpass Filtered at " + freqCutoff1 + " and " + freqCutoff2 + " Hz";
                whichFilter = "band pass";
                mType.add(0, niceTitle);

            } else {
                niceTitle = "Stopband Filtered at " + freqCutoff1 + " and " + freqCutoff2 + " Hz";
                whichFilter = "stop band";
                mType.add(0, niceTitle);
            }
            String info = "Applied to: " + appliedTo;
            info = info + "\nFilter Type: " + whichFilter;
            info = info + "\nFilter Order: " + filterOrder;
            info = info + "\nCutoff Frequency 1: " + freqCutoff1;
            info = info + "\nCutoff Frequency 2: " + freqCutoff2;

            addToView(nameData, info, plotData);
        }
    }

    /**
     * Returning true shows the items from analyze_action_bar in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.analyze_action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_about opens the help dialog and the home arrow enabled in onCreate finishes this
        // activity; other items go to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_about:
                showVariableDialog();
                return true;
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @Nonnull String[] permissions, @Nonnull int[] grantResults) {
        // The accounts request's result is not acted on here beyond the superclass call.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Opens the dialog for the pressed button. Each dialog receives mSF and mType and builds its
     * list of eligible rows from them; the trim dialog also gets row sizes and the resample dialog
     * the raw rate. Every dialog is non-cancelable, so it closes only through its own buttons.
     */
    @Override
    public void onClick(View v) {
        Bundle args;
        if (v.getId() == R.id.button_trim) {
            DialogFragment dialog = trimDialogFragment.newInstance();
            args = new Bundle();
            // The list is passed by reference inside the Bundle. As long as the Bundle is not
            // parcelled, the dialog sees the live list. The adapter deletes rows without
            // mDataSize, so the sizes are taken again from the rows that remain.
            args.putSerializable(RESAMPLE_SF_KEY, mSF);
            mDataSize.clear();
            for (dataObject row : mAllData) mDataSize.add(row.getX().size());
            args.putSerializable(DATASIZE_KEY, mDataSize);
            args.putStringArrayList(DATATYPE_KEY, mType);
            dialog.setArguments(args);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "Alert");
        } else if (v.getId() == R.id.button_psd) {
            DialogFragment dialog = psdDialogFragment.newInstance();
            args = new Bundle();
            args.putSerializable(RESAMPLE_SF_KEY, mSF);
            args.putStringArrayList(DATATYPE_KEY, mType);
            dialog.setArguments(args);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "Alert");
        } else if (v.getId() == R.id.button_resample) {
            DialogFragment dialog = interpDialogFragment.newInstance();
            args = new Bundle();
            args.putFloat(ORIG_SF_KEY, rawSF);//passes original recording sampling frequency.
            args.putSerializable(RESAMPLE_SF_KEY, mSF);
            args.putStringArrayList(DATATYPE_KEY, mType);
            dialog.setArguments(args);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "Alert");
        } else if (v.getId() == R.id.button_filter) {
            DialogFragment dialog = filterDialogFragment.newInstance();
            args = new Bundle();
            args.putSerializable(RESAMPLE_SF_KEY, mSF);//passes the sampling frequency of each data set.
            args.putStringArrayList(DATATYPE_KEY, mType);
            dialog.setArguments(args);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "Alert");
        }
    }

    /**
     * Dialog for picking a row and a sample index range to trim. It offers rows whose mSF is null
     * (PSD) or a rate, leaves out rows marked -1, and shows the chosen row's sample count.
     */
    public static class trimDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener{

        /**
         * Sizes of the offered rows in spinner order, so dataChoice indexes it directly.
         */
        ArrayList<Integer> dataChoiceSize;
        TextView mTVdatasize;

        static trimDialogFragment newInstance() {
            return new trimDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Clears the dialog's dismiss message before its view is destroyed, so no stored dismiss
         * message is sent for it afterwards.
         */
        @Override
        public void onDestroyView() {
            if (getDialog() != null) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        /**
         * Spinner position of the chosen row, counted in display order, which is the reverse of
         * row order.
         */
        int dataChoice;

        @Override
        public void onItemSelected(AdapterView <?> parent, View v, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            int viewSelect = parent.getId();
            if (viewSelect == R.id.trim_spinnerChoice) {
                dataChoice = position;
                // Keeps the size line in step with the selection through the data_size format
                // string.
                mTVdatasize.setText(getString(R.string.data_size, dataChoiceSize.get(position)));
            }
        }

        @Override
        public void onNothingSelected(AdapterView <?> parent) {
        }

        @Nonnull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            EditText minValue, maxValue;
            ArrayList<Float> resampleVals;
            ArrayList<String> typeofData;
            ArrayList<String> dataChoiceSource;
            ArrayList<Integer> dataSizes;
            int tableDataNum;
//            array to hold disabled names
            ArrayList<Boolean> disabledData;
            // A missing list or lists of unequal length leave every choice list empty.
            resampleVals = (ArrayList<Float>) getArguments().getSerializable(RESAMPLE_SF_KEY);
            typeofData =  getArguments().getStringArrayList(DATATYPE_KEY);
            dataSizes = getArguments().getIntegerArrayList(DATASIZE_KEY);

            dataChoiceSource = new ArrayList<>();
            disabledData = new ArrayList<>();
            dataChoiceSize = new ArrayList<>();
            if ((resampleVals != null) && (typeofData != null) && (dataSizes != null)) {
                // Walks rows from index 0, the newest, and inserts each eligible one at 0, so the
                // spinner lists eligible rows oldest first; disabledData keeps one flag per row in
                // row order for mapping back.
                if (typeofData.size() == resampleVals.size()) {
                    for (int i = 0; i < resampleVals.size(); i++) {
                        if (resampleVals.get(i) == null) {
                            dataChoiceSource.add(0, typeofData.get(i));
                            dataChoiceSize.add(0, dataSizes.get(i));
                            disabledData.add(false);
                        } else {
                            float sampFreq;
                            sampFreq = resampleVals.get(i);
                            // -1 marks a trimmed row, which this dialog does not offer.
                            if (sampFreq != -1) {
                                dataChoiceSource.add(0, typeofData.get(i));
                                dataChoiceSize.add(0, dataSizes.get(i));
                                disabledData.add(false);
                            } else {
                                disabledData.add(true);
                            }
                        }
                    }
                }

            }
            tableDataNum = dataChoiceSource.size();
            LayoutInflater inflater = getLayoutInflater();
            View v1;
            if (getActivity() != null) {
                v1 = inflater.inflate(R.layout.trim_dialog_layout, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            } else {
                v1 = inflater.inflate(R.layout.trim_dialog_layout, null);
            }

            Spinner dataSpinner = v1.findViewById(R.id.trim_spinnerChoice);
            minValue = v1.findViewById(R.id.trim_minValue);
            maxValue = v1.findViewById(R.id.trim_maxValue);
            EditTextInputMask minValMask = new EditTextInputMask(minValue, 11, false);
            EditTextInputMask maxValMask = new EditTextInputMask(maxValue, 11, false);
            final Button okButton = v1.findViewById(R.id.trim_ok);
            final Button cancelButton = v1.findViewById(R.id.trim_cancel);
            mTVdatasize = v1.findViewById(R.id.tv_data_size);
            // Shows the first offered row's size before any selection event arrives.
            mTVdatasize.setText(getString(R.string.data_size, dataChoiceSize.get(0)));

            ArrayAdapter<String> adapterChoice = new ArrayAdapter<>(requireActivity(),
                    android.R.layout.simple_spinner_item, dataChoiceSource);
            adapterChoice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dataSpinner.setAdapter(adapterChoice);
            dataSpinner.setOnItemSelectedListener(this);
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setView(v1)
                    .create();
            // Effectively final copies so the lambdas below can use them.
            int finalTableDataNum = tableDataNum;
            ArrayList<String> dataChoiceSource2 = dataChoiceSource;
            ArrayList<Boolean> disabledData2 = disabledData;
            // Buttons are wired in the show listener, once the dialog exists; OK dismisses only
            // when the input passes, otherwise the error stays on the field.
            dialog.setOnShowListener(dialogInterface ->{
                cancelButton.setOnClickListener(view -> dialog.dismiss());
                okButton.setOnClickListener(view -> {
                    int position;
                    Integer trimMax = null;
                    Integer trimMin = null;
                    boolean fillinOK = true;
                    int dataIt = 0;
                    int dataNum = 0;
                    // Maps the spinner position back to a row index: the target is the number of
                    // enabled rows that come before it in row order. Example: flags [false, true,
                    // false, false] with three rows offered; choice 0 seeks two earlier enabled
                    // rows, counts rows 0 and 2, and picks row 3, the oldest.
                    for (int i=0; i<disabledData2.size(); i++) {
                        if (dataNum == (finalTableDataNum - 1 - dataChoice)) {
//                            entries are displayed in reverse order
                            if (!disabledData2.get(i)) {
                                dataIt = i;
                                break;
                            }
                        } else {
                            if (!disabledData2.get(i)) {
                                dataNum++;
                            }
                        }

                    }
                    position = dataIt;
                    String minString = minValue.getText().toString();
                    String maxString = maxValue.getText().toString();
                    if (TextUtils.isEmpty(minString)) {
                        minValue.setError("Please enter a value");
                        fillinOK = false;
                    }else if (TextUtils.isEmpty(maxString)) {
                        maxValue.setError("Please enter a value");
                        fillinOK = false;
                    } else {
                        // BigInteger compares the digits before any int parse, so a number too
                        // large for int is refused by the size check instead of making parseInt
                        // throw.
                        BigInteger minBig = new BigInteger(String.valueOf(minString));
                        BigInteger maxBig = new BigInteger(String.valueOf(maxString));
                        if (minBig.compareTo(BigInteger.valueOf(dataChoiceSize.get(dataChoice))) > 0){
                            minValue.setError("Please enter value smaller than data size.");
                            fillinOK = false;
                        } else if (maxBig.compareTo(BigInteger.valueOf(dataChoiceSize.get(dataChoice))) > 0){
                            maxValue.setError("Please enter value smaller than data size.");
                            fillinOK = false;
                        } else {
                            trimMin = Integer.parseInt(minString);
                            trimMax = Integer.parseInt(maxString);
                            // Max must exceed min, so the trimmed range holds at least one sample.
                            if (trimMax <= trimMin) {
                                maxValue.setError("Max Value must be larger than Min Value");
                                fillinOK = false;
                            }
                        }
                    }
                    // The nested fragment may call the activity's private method because both
                    // belong to analyzeData; the cast needs this activity as host, and the chosen
                    // row's label goes along as the info text.
                    if (fillinOK) {
                        ((analyzeData)requireActivity()).trimButtonPress(position, dataChoiceSource2.get(dataChoice), trimMin, trimMax);
                        dialog.dismiss();
                    }
                });
            });
//            if empty value is entered from dialog box entry, trim is not performed
            return dialog;
        }
    }

    /**
     * Dialog for the PSD band: offers rows with a non-null mSF, which leaves out PSD rows, and
     * takes an optional minimum and maximum frequency.
     */
    public static class psdDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener{

        static psdDialogFragment newInstance() {
            return new psdDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            if (getDialog() != null) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        int dataChoice;

        @Override
        public void onItemSelected(AdapterView <?> parent, View v, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            int viewSelect = parent.getId();
            if (viewSelect == R.id.psd_spinnerChoice) {
                dataChoice = position;
            }
        }

        @Override
        public void onNothingSelected(AdapterView <?> parent) {
        }

        @Nonnull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            EditText minFreq, maxFreq;
            ArrayList<Float> resampleVals;
            ArrayList<String> typeofData;
            ArrayList<String> dataChoiceSource;
            int tableDataNum;
//            array to hold disabled names
            ArrayList<Boolean> disabledData;
            resampleVals = (ArrayList<Float>) getArguments().getSerializable(RESAMPLE_SF_KEY);
            typeofData =  getArguments().getStringArrayList(DATATYPE_KEY);

            dataChoiceSource = new ArrayList<>();
            disabledData = new ArrayList<>();
            if ((resampleVals != null) && (typeofData != null)) {
                if (typeofData.size() == resampleVals.size()) {
                    for (int i = 0; i < resampleVals.size(); i++) {
                        // Only PSD rows have a null rate; they are disabled here.
                        if (resampleVals.get(i) != null) {
                            dataChoiceSource.add(0, typeofData.get(i));
                            disabledData.add(false);
                        } else {
                            disabledData.add(true);
                        }
                    }
                }
            }
            tableDataNum = dataChoiceSource.size();
            LayoutInflater inflater = getLayoutInflater();
            View v1;
            if (getActivity() != null) {
                v1 = inflater.inflate(R.layout.psd_dialog_layout, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            } else {
                v1 = inflater.inflate(R.layout.psd_dialog_layout, null);
            }

            Spinner dataSpinner = v1.findViewById(R.id.psd_spinnerChoice);
            minFreq = v1.findViewById(R.id.psd_minHz);
            maxFreq = v1.findViewById(R.id.psd_maxHz);
            EditTextInputMask minValMask = new EditTextInputMask(minFreq, 5, true);
            EditTextInputMask maxValMask = new EditTextInputMask(maxFreq, 5, true);
            final Button okButton = v1.findViewById(R.id.psd_ok);
            final Button cancelButton = v1.findViewById(R.id.psd_cancel);
            ArrayAdapter<String> adapterChoice = new ArrayAdapter<>(requireActivity(),
                    android.R.layout.simple_spinner_item, dataChoiceSource);
            adapterChoice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dataSpinner.setAdapter(adapterChoice);
            dataSpinner.setOnItemSelectedListener(this);
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setView(v1)
                    .create();
            int finalTableDataNum = tableDataNum;
            ArrayList<String> dataChoiceSource2 = dataChoiceSource;
            ArrayList<Boolean> disabledData2 = disabledData;
            dialog.setOnShowListener(dialogInterface ->{
                cancelButton.setOnClickListener(view -> dialog.dismiss());
                okButton.setOnClickListener(view -> {
                    int position;
                    Double sampleMax = null;
                    Double sampleMin = null;
                    boolean fillinOK = true;
                    int dataIt = 0;
                    int dataNum = 0;
                    for (int i=0; i<disabledData2.size(); i++) {
                        if (dataNum == (finalTableDataNum - 1 - dataChoice)) {
//                            entries are displayed in reverse order
                            if (!disabledData2.get(i)) {
                                dataIt = i;
                                break;
                            }
                        } else {
                            if (!disabledData2.get(i)) {
                                dataNum++;
                            }
                        }

                    }
                    position = dataIt;
                    String minString = minFreq.getText().toString();
                    String maxString = maxFreq.getText().toString();
                    // Empty fields stay null and leave that side of the band open.
                    if (!TextUtils.isEmpty(minString)) {
                        sampleMin = Double.parseDouble(minString);
                    }
                    if (!TextUtils.isEmpty(maxString)) {
                        sampleMax = Double.parseDouble(maxString);
                    }
                    // Only when both limits are given is their order checked.
                    if (sampleMin!=null && sampleMax!=null) {
                        if (sampleMax<=sampleMin) {
                            maxFreq.setError("Max Freq must be larger than min Hz");
                            fillinOK = false;
                        }
                    }
                    if (fillinOK) {
                        ((analyzeData)requireActivity()).psdButtonPress(position, dataChoiceSource2.get(dataChoice), sampleMin, sampleMax);
                        dialog.dismiss();
                    }
                });
            });
            return dialog;
        }
    }

    /**
     * Dialog for resampling: offers rows with a non-null mSF and takes the new rate in Hz.
     */
    public static class interpDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener {

        static interpDialogFragment newInstance() {
            return new interpDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            if (getDialog() != null) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        int dataChoice;

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            int viewSelect = parent.getId();
            if (viewSelect==R.id.spinnerChoice) {
                dataChoice = position;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Nonnull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ArrayList<Float> resampleVals;
            ArrayList<String> typeofData;
            ArrayList<String> dataChoiceSource;
            int tableDataNum;
//            array to hold disabled names
            ArrayList<Boolean> disabledData;

            resampleVals = (ArrayList<Float>) getArguments().getSerializable(RESAMPLE_SF_KEY);
            typeofData =  getArguments().getStringArrayList(DATATYPE_KEY);

            dataChoiceSource = new ArrayList<>();
            disabledData = new ArrayList<>();
            if ((resampleVals != null) && (typeofData != null)) {
                if (typeofData.size() == resampleVals.size()) {
                    for (int i = 0; i < resampleVals.size(); i++) {
                        if (resampleVals.get(i) != null) {
                            dataChoiceSource.add(0, typeofData.get(i));
                            disabledData.add(false);
                        } else {
                            disabledData.add(true);
                        }
                    }
                }
            }
            tableDataNum = dataChoiceSource.size();
            LayoutInflater layoutInflater = getLayoutInflater();
            EditText resampleFreq;
            View v1;
            if (getActivity() != null) {
                v1 = layoutInflater.inflate(R.layout.resample_dialog_layout, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            } else {
                v1 = layoutInflater.inflate(R.layout.resample_dialog_layout, null);
            }
            resampleFreq = v1.findViewById(R.id.resample_ET);
            EditTextInputMask resampleMaskI = new EditTextInputMask(resampleFreq, 5, true);
            final Spinner dataChoiceSpinner = v1.findViewById(R.id.spinnerChoice);
            final Button okButton = v1.findViewById(R.id.resample_ok);
            final Button cancelButton = v1.findViewById(R.id.resample_cancel);

            ArrayAdapter<String> adapterChoice = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, dataChoiceSource);
            adapterChoice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dataChoiceSpinner.setAdapter(adapterChoice);
            dataChoiceSpinner.setOnItemSelectedListener(this);

            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setView(v1)
                    .create();
            int finalTableDataNum = tableDataNum;
            ArrayList<String> dataChoiceSource2 = dataChoiceSource;
            ArrayList<Boolean> disabledData2 = disabledData;
            dialog.setOnShowListener(dialogInterface ->{
                cancelButton.setOnClickListener(view -> dialog.dismiss());
                okButton.setOnClickListener(view -> {
                    int position;
                    int dataIt = 0;
                    String freqVal = resampleFreq.getText().toString();
                    int dataNum = 0;
                    for (int i=0; i<disabledData2.size(); i++) {
                        if (dataNum == (finalTableDataNum - 1 - dataChoice)) {
//                            entries are displayed in reverse order
                            if (!disabledData2.get(i)) {
                                dataIt = i;
                                break;
                            }
                        } else {
                            if (!disabledData2.get(i)) {
                                dataNum++;
                            }
                        }
                    }
                    position = dataIt;
                    // Only an empty field is refused; any other text is parsed with Float.valueOf
                    // and passed on with the chosen row and its label.
                    if (TextUtils.isEmpty(freqVal)) {
                        resampleFreq.setError("Please enter a new sampling frequency");
                    } else {
                        ((analyzeData)requireActivity()).interpButtonPress(Float.valueOf(freqVal), position, dataChoiceSource2.get(dataChoice));
                        dialog.dismiss();
                    }
                });
            });
            return dialog;
        }


    }

    /**
     * Dialog for Butterworth filters: offers rows with a non-null mSF together with their rate,
     * and takes the filter type, the order and one or two cutoffs.
     */
    public static class filterDialogFragment extends DialogFragment implements AdapterView.OnItemSelectedListener{
        static filterDialogFragment newInstance() {
            return new filterDialogFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            if (getDialog() != null) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        /**
         * filterType is the position in R.array.filter_types: 0 and 1 call the single-cutoff
         * filter (0 as low pass), 2 and 3 the two-cutoff one (2 as band pass).
         */
        int dataChoice, filterType;

        /**
         * Fields rather than locals because onItemSelected enables or disables the second cutoff.
         */
        EditText mFiltCO1;
        EditText mFiltCO2;

        @Override
        public void onItemSelected(AdapterView <?> parent, View v, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            int viewSelect = parent.getId();
            if (viewSelect == R.id.spinnerDataChoice) {
                dataChoice = position;
            } else if (viewSelect == R.id.spinnerFilterType) {
                filterType = position;
                // The second cutoff is editable only for types 2 and 3.
                mFiltCO2.setEnabled(filterType != 0 && filterType != 1);
            }
        }

        @Override
        public void onNothingSelected(AdapterView <?> parent) {

        }

        @Nonnull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
//            temp storage
            ArrayList<Float> resampleVals;
            ArrayList<String> typeofData;
            ArrayList<String> dataChoiceSource;
            // Rates in the same reversed order as the labels, so dataChoice picks both; a trimmed
            // row gives -1, which filterButtonPress replaces with the data's own rate.
            ArrayList<Double> sampFreqChoice;
            int tableDataNum;
            //            array to hold disabled names
            ArrayList<Boolean> disabledData;
            resampleVals = (ArrayList<Float>) getArguments().getSerializable(RESAMPLE_SF_KEY);//mSF
            typeofData =  getArguments().getStringArrayList(DATATYPE_KEY);//mType

            dataChoiceSource = new ArrayList<>();
            sampFreqChoice = new ArrayList<>();
            disabledData = new ArrayList<>();
            if ((resampleVals != null) && (typeofData != null)) {
                if (typeofData.size() == resampleVals.size()) {
                    for (int i = 0; i < resampleVals.size(); i++) {
                        if (resampleVals.get(i) != null) {
                            dataChoiceSource.add(0, typeofData.get(i));
                            sampFreqChoice.add(0, resampleVals.get(i).doubleValue());
                            disabledData.add(false);
                        } else {
                            disabledData.add(true);
                        }
                    }
                }
            }

            tableDataNum = dataChoiceSource.size();
            //        filterType and filter order dialog pop up
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View v1;
            if (getActivity() != null) {
                v1 = inflater.inflate(R.layout.filter_dialog_layout, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            } else {
                v1 = inflater.inflate(R.layout.filter_dialog_layout, null);
            }

//            available filter types
            final Spinner filterChoiceSpinner = v1.findViewById(R.id.spinnerFilterType);
            final Spinner dataChoiceSpinner = v1.findViewById(R.id.spinnerDataChoice);
            EditText filterOrder = v1.findViewById(R.id.order_ET);
            EditTextInputMask filterOrderMaskI = new EditTextInputMask(filterOrder, 5, false);

            final Button okButton = v1.findViewById(R.id.filter_ok);
            final Button cancelButton = v1.findViewById(R.id.filter_cancel);
            mFiltCO1 = v1.findViewById(R.id.freqCo_1_ET);
            mFiltCO2 = v1.findViewById(R.id.freqCo_2_ET);

            EditTextInputMask mFiltCO1Mask = new EditTextInputMask(mFiltCO1, 5, true);
            EditTextInputMask mFiltCO2Mask = new EditTextInputMask(mFiltCO2, 5, true);

            ArrayAdapter<String> adapterChoice = new ArrayAdapter<>(requireActivity(),
                    android.R.layout.simple_spinner_item, dataChoiceSource);
            adapterChoice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dataChoiceSpinner.setAdapter(adapterChoice);
            // Both listeners are set after mFiltCO2 is found, since a selection on the type
            // spinner touches it.
            dataChoiceSpinner.setOnItemSelectedListener(this);
            ArrayAdapter<CharSequence> adapterType = ArrayAdapter.createFromResource(requireActivity(),
                    R.array.filter_types, android.R.layout.simple_spinner_item);
            adapterType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            filterChoiceSpinner.setAdapter(adapterType);
            filterChoiceSpinner.setOnItemSelectedListener(this);
            android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setView(v1)
                    .create();
            int finalTableDataNum = tableDataNum;
            ArrayList<String> dataChoiceSource2 = dataChoiceSource;
            ArrayList<Double> sampFreqChoice2 = sampFreqChoice;
            ArrayList<Boolean> disabledData2 = disabledData;

            dialog.setOnShowListener(dialogInterface -> {
                cancelButton.setOnClickListener(view -> dialog.dismiss());
                okButton.setOnClickListener(view -> {
                    boolean fillinOK = true;
                    boolean lowpass = false;
                    int position;
                    String filterOrderT = filterOrder.getText().toString();
                    String filtCutoff1T = mFiltCO1.getText().toString();
                    String filtCutoff2T = mFiltCO2.getText().toString();
                    // Order is checked first, then cutoff 1, stopping at the first problem; the
                    // second-cutoff check runs on its own, so two errors can show at once.
                    if (TextUtils.isEmpty(filterOrderT)) {
                        filterOrder.setError("A filter order value is required.");
                        fillinOK = false;
                    } else if (Double.parseDouble(filterOrderT)==0) {
                        filterOrder.setError("Filter order cannot be 0.");
                        fillinOK = false;
                    } else if (TextUtils.isEmpty(filtCutoff1T)) {
                        mFiltCO1.setError("A cutoff frequency value is required.");
                        fillinOK = false;
                    }
                    // Types 2 and 3 also need the second cutoff.
                    if (TextUtils.isEmpty(filtCutoff2T) && (filterType == 2 || filterType == 3)) {
                        mFiltCO2.setError("A second cutoff frequency value is required.");
                        fillinOK = false;
                    }
                    int dataIt = 0;
                    int dataNum = 0;
                    // Same spinner-to-row mapping as in the other dialogs.
                    for (int i=0; i<disabledData2.size(); i++) {
                        if (dataNum == (finalTableDataNum - 1 - dataChoice)) {
                            if (!disabledData2.get(i)) {
                                dataIt = i;
                                break;
                            }
                        } else {
                            if (!disabledData2.get(i)) {
                                dataNum++;
                            }
                        }

                    }
                    position = dataIt;

                    if (fillinOK) {
                        if (filterType == 2) {
                            ((analyzeData)requireActivity()).filterButtonPress(Integer.parseInt(filterOrderT), sampFreqChoice2.get(dataChoice), Double.parseDouble(filtCutoff1T), Double.parseDouble(filtCutoff2T), true, dataChoiceSource2.get(dataChoice), position);
                        } else if (filterType == 3) {
                            ((analyzeData)requireActivity()).filterButtonPress(Integer.parseInt(filterOrderT), sampFreqChoice2.get(dataChoice), Double.parseDouble(filtCutoff1T), Double.parseDouble(filtCutoff2T), false, dataChoiceSource2.get(dataChoice), position);
                        } else {
                            // Type 1 leaves lowpass false, which gives a high-pass filter.
                            if (filterType==0){
                                lowpass = true;
                            }
                            ((analyzeData)requireActivity()).filterButtonPress(Integer.parseInt(filterOrderT), sampFreqChoice2.get(dataChoice), Double.parseDouble(filtCutoff1T), lowpass, dataChoiceSource2.get(dataChoice), position);
                        }
                        dialog.dismiss();
                    }
                });
            });

            return dialog;
        }
    }

    /**
     * Shows the help text in a custom layout; LinkMovementMethod makes the links in analyze_help
     * clickable, and the layout's own OK button dismisses the dialog.
     */
    public void showVariableDialog() {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.sensor_dialog, viewGroup, false);
        ImageView imageView = dialogView.findViewById(R.id.dialog_imageview);
        imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_timeline_white_24dp));
        TextView titleView = dialogView.findViewById(R.id.dialog_title);
        titleView.setText(getString(R.string.analyze_help_title));
        TextView detailView = dialogView.findViewById(R.id.dialog_details);
        detailView.setText(getString(R.string.analyze_help));
        detailView.setMovementMethod(LinkMovementMethod.getInstance());
        Button okButton = dialogView.findViewById(R.id.buttonOk);
//        launches and shows a custom help layout
        android.app.AlertDialog.Builder help = new android.app.AlertDialog.Builder(this);
        help.setView(dialogView);
        android.app.AlertDialog helpDialog = help.create();
        okButton.setOnClickListener(view -> helpDialog.dismiss());

        helpDialog.show();
    }

    /**
     * Adds one to a use counter in OptionsPref; the filtered flag is checked first, so each call
     * counts at most one kind. apply queues the write in the background.
     */
    private void usageReport(boolean dataInterpolated, boolean dataFiltered){
        SharedPreferences sharedPref = getSharedPreferences("OptionsPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (dataFiltered) {
            // A missing counter starts from 0, so the first use stores 1.
            int oldCount = sharedPref.getInt(DATAFILTERED_KEY, 0);
            editor.putInt(DATAFILTERED_KEY, ++oldCount);
        } else if (dataInterpolated) {
            int oldCount = sharedPref.getInt(DATAINTERPOLATED_KEY, 0);
            editor.putInt(DATAINTERPOLATED_KEY, ++oldCount);
        }
        editor.apply();
    }

}
