package com.torratro.sensordata;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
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
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torratro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * One of the main fragments that is swapped using FragmentManager. Displays a recycleview loaded
 * from saved files in the chosen save folder. Selecting a file within this recycleview should
 * load the content and display it on a chart. Each individual item is its own View.
 *
 * @see RecycleAdapter
 *
 */
public class loadFragment extends Fragment implements loadFragmentCallback {
    private static final String TAG = "loadFragment";

    //Persistent variables
    private static final String LAYOUT_KEY = "Layout";

    private RecyclerView mRecyclerView;
    private RecycleAdapter mViewAdapter;

    private ArrayList<String> mStrings;                     // Saved list of recordings
    private ArrayList<String> mStringsInfo;
    private ArrayList<DocumentFile> mFile;

    //Multipane variables
    private LineChart mChart;
    private TextView mTitle, mFileInfo;
    private FloatingActionButton mAnalyzeButton;

    protected Activity mActivity;

    public loadFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    /**
     * Inflates layout and opens Sensor Data folder using Google Scoped Storage.
     *
     * @return  child view of the loadfragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.load_fragment, container, false);
        setHasOptionsMenu(true);

        mFile = new ArrayList<>();
        mStrings = new ArrayList<>();
        mStringsInfo = new ArrayList<>();

        DocumentFile[] dataFiles = getFiles();
        TextView errorText = rootView.findViewById(R.id.load_fragment_error);

        // A null result means no save folder is chosen or the tree could not be opened. That case
        // shows the error text and leaves the list empty.
        if (dataFiles != null) {
            for (DocumentFile file : dataFiles) {
                // Only names containing ".txt" are listed. addToView puts each one at the front,
                // so the list ends in reverse of listFiles order.
                if (file.getName() != null && file.getName().contains(".txt")) addToView(file);
            }
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.load_fragment_error);
        }

        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mViewAdapter = new RecycleAdapter(mFile, mStrings, mStringsInfo, this);
        mRecyclerView.setAdapter(mViewAdapter);

        //Sets layout views if Multipane
        if (isMultipane()) {
            mChart = rootView.findViewById(R.id.load_linechart);
            mTitle = rootView.findViewById(R.id.tvTitle);
            mFileInfo = rootView.findViewById(R.id.tvFileinfo);
            mAnalyzeButton = rootView.findViewById(R.id.analyzeFAB);

            // This Handler takes the thread that runs onCreateView, so the post lands on the main
            // thread.
            Handler handler = new Handler();
            // The first row is clicked after a short delay because its view holder exists only
            // once the RecyclerView has laid out. If it is still null, nothing is selected.
            handler.postDelayed(() -> {
                if (mViewAdapter.getItemCount() > 0) {
                    if (mRecyclerView.findViewHolderForAdapterPosition(0) != null) {
                        RecyclerView.ViewHolder first =
                                mRecyclerView.findViewHolderForAdapterPosition(0);
                        Objects.requireNonNull(first);
                        first.itemView.performClick();
                    }
                }
            }, 10);
        }
        return rootView;
    }

    /**
     * Adds a file to the front of the lists, together with its name and its last modified
     * date as text.
     *
     * @param file  file to be parsed into a list
     */
    private void addToView(DocumentFile file) {
        String fileName = file.getName();
        String dateText = convertDate(file.lastModified());
        // The three lists are always inserted at the same index, so position n in each refers to
        // the same file. The adapter receives these same lists.
        mFile.add(0, file);
        mStrings.add(0, fileName);
        mStringsInfo.add(0, dateText);
    }

    /**
     * Gets a formatted date MMM d, yyyy 'at' hh:mm:ss a for each recording based on the date and
     * time they were last modified. DateFormat uses the default locale for the language formatting
     * type.
     *
     * @param time  time that the file was last modified.
     * @return  String time from a UNIX timestamp in milliseconds
     */
    private static String convertDate(double time) {
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy 'at' hh:mm:ss a", Locale.getDefault());
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.setTimeInMillis((long)time);
        return format.format(cal.getTime());
    }

    /**
     * Gets a list of all the recordings that have been recorded using Google's Scoped Storage.
     * The files are retrieved from the Sensor Data folder the user chose to save to.
     *
     * @return DocumentFile[] files within the Sensor Data folder
     */
    private DocumentFile[] getFiles() {
        // mActivity is set in onAttach, so this runs only while the fragment is attached.
        SharedPreferences prefs =
                mActivity.getSharedPreferences("OptionsPref", Context.MODE_PRIVATE);
        // An empty string is the default for an unset preference and means no folder has been
        // chosen.
        String folder_uri = prefs.getString("save_folder_uri", "");
        Log.e(TAG, "folder_uri: " + folder_uri);
        // The stored value is a tree Uri from the document picker, so fromTreeUri is used rather
        // than a file path.
        if (!folder_uri.equals("")) {
            DocumentFile folder = DocumentFile.fromTreeUri(mActivity, Uri.parse(folder_uri));
            if (folder != null) {
                return folder.listFiles();
            }
        }
        return null;
    }

    /**
     * Reads the selected recording, displays it on the chart together with its record time,
     * number of samples and sampling frequency, and lets the analyze button open it.
     *
     * @param file  a recording that will be opened and converted into values that will be used by
     *              the chart to graph the values.
     */
    @Override
    public void onMethodCallback(DocumentFile file) {
        ChartObject chartObject = readDataFromFile(file);
        // A file with a header but no sample rows is left unshown, like one that could not be read.
        if (chartObject != null && chartObject.getX().size() > 0) {
            addData(mChart, chartObject);
            mTitle.setText(chartObject.getFilename());

            DecimalFormat df = new DecimalFormat("0.0");
            float fSampleFreq, fEndTime;
            int numSamples = chartObject.getX().size();
            // The chart x value is the time since the first sample in seconds, so the last entry
            // gives the record length. The check above makes numSamples at least 1.
            fEndTime = chartObject.getX().get(numSamples - 1).getX();
            // Sample rate is (samples − 1) intervals over the last timestamp in seconds, so 101
            // samples ending at 2 s give 100 / 2 = 50 Hz. One sample whose time is 0 divides by
            // zero and gives an infinite or NaN frequency.
            fSampleFreq = (numSamples - 1) / (chartObject.getX().get(numSamples - 1).getX());
            String recordLength = df.format(fEndTime) + " sec";
            String sampleFreq = df.format(fSampleFreq);


            String infoText = "Record Time: " + recordLength
                    + "\nNumber of Samples: " + numSamples
                    + "\nSampling Frequency: " + sampleFreq + " Hz";
            mFileInfo.setText(infoText);

            mAnalyzeButton.setOnClickListener((v) -> {
                Intent intent = new Intent(getActivity(), analyzeData.class);
                // The object reaches analyzeData through the DataHolder singleton rather than the
                // Intent, which avoids putting a large sample list in extras.
                DataHolder.getInstance().setChartObject(chartObject);
                startActivity(intent);
                Log.i(TAG, "Analyze button clicked for position : "
                        + chartObject.getFilename());
            });
        }
    }

    /**
     * Determines if the device is a tablet based on the size / the orientation of the device.
     *
     * @return  true if the device is large in landscape mode or extra large
     *          false otherwise
     */
    @Override
    public boolean isMultipane() {
        // A large screen is multipane only in landscape. An xlarge screen is always multipane.
        // Small, normal and undefined sizes never are.
        if ((mActivity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE) { //large device
            // Orientations other than portrait or landscape fall through to the final false.
            switch (mActivity.getResources().getConfiguration().orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    Log.i(TAG, "Large Screen in Portrait mode");
                    return false;
                case Configuration.ORIENTATION_LANDSCAPE:
                    Log.i(TAG, "Large Screen in Landscape mode");
                    return true;
            }
        } else if ((mActivity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL) { //normal device
            Log.i(TAG, "Normal screen");
            return false;
        } else if ((mActivity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL) { //small device
            Log.i(TAG, "Small screen");
            return false;
        } else if ((mActivity.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_XLARGE) { //XLarge device
            Log.i(TAG, "XLarge screen");
            return true;
        }
        Log.i(TAG, "Device doesn't fit into screen size category");
        return false;
    }

    /**
     * Reads a tab separated recording. Header lines come first up to the "Time" line, followed
     * by one sample per line; the number of columns decides which kind of chart object is built.
     */
    private ChartObject readDataFromFile(DocumentFile file) {
        Uri selectedUri = file.getUri();
        ArrayList<Entry> xValues = new ArrayList<>();
        ArrayList<Entry> yValues = new ArrayList<>();
        ArrayList<Entry> zValues = new ArrayList<>();
        ArrayList<Entry> labelHS = new ArrayList<>();
        ArrayList<Entry> labelTO = new ArrayList<>();
        ArrayList<Entry> labelNCS = new ArrayList<>();
        ArrayList<Entry> labelNCC = new ArrayList<>();
        ArrayList<Entry> labelMST = new ArrayList<>();
        ArrayList<Entry> labelTST = new ArrayList<>();
        ArrayList<Entry> labelFLS = new ArrayList<>();
        ArrayList<Entry> labelSW = new ArrayList<>();
        ArrayList<Entry> labelSS = new ArrayList<>();
        ArrayList<Entry> labelST = new ArrayList<>();
        ArrayList<Entry> labelHA = new ArrayList<>();
        ArrayList<Entry> labelDS = new ArrayList<>();
        boolean hasAccelerometerXYZ = false;
        boolean bHasLabelHS = false;
        boolean bHasLabelTO = false;
        boolean bHasLabelNCS = false;
        boolean bHasLabelNCC = false;
        boolean bHasLabelMST = false;
        boolean bHasLabelTST = false;
        boolean bHasLabelFLS = false;
        boolean bHasLabelDS = false;

        double startTime = 0;
        String trialName = "";
        boolean isTimeMillis = false;

        ContentResolver resolver = mActivity.getContentResolver();
        InputStream in;
        try {
            in = resolver.openInputStream(selectedUri);
        } catch (IOException e) {
            Toast.makeText(mActivity, "Error loading file.", Toast.LENGTH_LONG).show();
            Log.e(TAG, "IOException Error.");
            return null;
        }

        int i = 0;

        // This resource block closes the reader; the explicit close below runs after it.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Objects.requireNonNull(in)))){
            String line;
            boolean isHeader = false;

            while ((line = reader.readLine()) != null) {
                String[] data = line.split("\t");
                if (isHeader) {
                    float value, time = 0;
                    // The first sample fixes startTime and keeps time 0. Every later sample is
                    // measured from it, and i counts only the data rows.
                    if (i != 0 && !data[0].isEmpty()) {
                        if (isTimeMillis) {
                            // With "ms since Jan 1" in the header, stamps are epoch milliseconds
                            // and are offset from the first one, then divided by 1000. Otherwise
                            // they are used as offsets in their own unit. The offset is taken in
                            // double before the cast because epoch-sized values lose their low
                            // digits in a float.
                            time = (float) (Double.parseDouble(data[0]) - startTime) / 1000;
                        } else {
                            time = (float) (Double.parseDouble(data[0]) - startTime);
                        }
                        // Timestamps must strictly increase for the chart. A sample that repeats
                        // or goes back in time is pushed 0.001 past the previous one, so equal
                        // stamps 10, 10, 10 become 10, 10.001, 10.002.
                        if (time <= xValues.get(xValues.size() - 1).getX()) {
                            time = xValues.get(xValues.size() - 1).getX() + .001F;
                        }
                    } else if (xValues.size() == 0 || data[0].isEmpty()){
                        // Rows are read only after the "Time" line. A blank first cell is skipped,
                        // before or after the first sample, because parsing it would throw. Such a
                        // row neither sets startTime nor advances i.
                        if (data[0].isEmpty()) {
                            Log.e(TAG, "Skipping a row with no data; data size = " + xValues.size() + ".");
                            continue;
                        }
                        startTime = Double.parseDouble(data[0]);
                    }
                    // Column 1 is always the first series. A cell that is not a number, or a missing
                    // column, stops the load with the same message as a read error.
                    value = Float.parseFloat(data[1]);
                    xValues.add(new Entry(time, value, i));

                    // Column count decides the layout: 4 gives x, y and z; 5, 6 and 7 add HS, then
                    // TO, then NCS; 16 fills every label list. Any other width stores only the
                    // first series.
                    if(data.length == 4){
                        hasAccelerometerXYZ = true;
                        value = Float.parseFloat(data[2]);
                        yValues.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[3]);
                        zValues.add(new Entry(time, value, i));
                    }else if(data.length == 5) {
                        value = Float.parseFloat(data[2]);
                        yValues.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[3]);
                        zValues.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[4]);
                        labelHS.add(new Entry(time, value, i));
                        bHasLabelHS = true;
                    }else if(data.length == 6){
                        value = Float.parseFloat(data[2]);
                        yValues.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[3]);
                        zValues.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[4]);
                        labelHS.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[5]);
                        labelTO.add(new Entry(time, value, i));
                        bHasLabelTO = true;
                    }else if(data.length == 7 ){
                        value = Float.parseFloat(data[2]);
                        yValues.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[3]);
                        zValues.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[4]);
                        labelHS.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[5]);
                        labelTO.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[6]);
                        labelNCS.add(new Entry(time, value, i));
                        bHasLabelNCS = true;
                    }else if(data.length == 16){
                        value = Float.parseFloat(data[2]);
                        yValues.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[3]);
                        zValues.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[4]);
                        labelHS.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[5]);
                        labelTO.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[6]);
                        labelNCS.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[7]);
                        labelNCC.add(new Entry(time, value, i));
                        bHasLabelNCC = true;

                        value = Float.parseFloat(data[8]);
                        labelMST.add(new Entry(time, value, i));
                        bHasLabelMST = true;

                        value = Float.parseFloat(data[9]);
                        labelTST.add(new Entry(time, value, i));
                        bHasLabelTST = true;

                        value = Float.parseFloat(data[10]);
                        labelFLS.add(new Entry(time, value, i));
                        bHasLabelFLS = true;

                        value = Float.parseFloat(data[11]);
                        labelSW.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[12]);
                        labelSS.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[13]);
                        labelST.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[14]);
                        labelHA.add(new Entry(time, value, i));

                        value = Float.parseFloat(data[15]);
                        labelDS.add(new Entry(time, value, i));
                        bHasLabelDS = true;
                    }
                    i++;
                }
                else if (line.contains("Trial:")){
                    // The trial name is the last '/' part of the second tab field, so "a/b/run1"
                    // gives "run1". A line with no second field keeps the empty name.
                    if (data.length > 1) {
                        String[] filenameParts = data[1].split("/");
                        trialName = filenameParts[filenameParts.length - 1];
                    }

                } else if (line.contains("Time")){
                    isHeader = true;
                    if (line.contains("ms since Jan 1")) isTimeMillis = true;
                }



            }
        } catch (IOException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
            Toast.makeText(mActivity, "Error loading file.", Toast.LENGTH_LONG).show();
            Log.e(TAG, "IOException Error.");
            return null;
        }
        try {
            in.close();
        } catch (IOException e) {
            Toast.makeText(mActivity, "Error loading file.", Toast.LENGTH_LONG).show();
            Log.e(TAG, "IOException Error.");
            return null;
        }

        Log.e(TAG, "Starttime:" +startTime);
        // The first matching flag wins. These checks must go from the narrowest layout to the
        // widest, in step with the column counts set while reading, or a wider file would get a
        // smaller object.
        if (hasAccelerometerXYZ) {
            return new ChartObject(trialName, xValues, yValues, zValues, startTime);
        }else if(bHasLabelHS){
            return new ChartObject(trialName, xValues, yValues, zValues, labelHS, startTime);
        }else if(bHasLabelTO){
            return new ChartObject(trialName, xValues, yValues, zValues, labelHS, labelTO, startTime);
        }else if(bHasLabelNCS) {
            return new ChartObject(trialName, xValues, yValues, zValues, labelHS, labelTO, labelNCS, startTime);
        } else if(bHasLabelNCC && bHasLabelMST && bHasLabelTST && bHasLabelFLS && bHasLabelDS) {
            return new ChartObject(trialName, xValues, yValues, zValues, labelHS, labelTO, labelNCS, labelNCC, labelMST,
                    labelTST, labelFLS, labelSW, labelSS, labelST, labelHA, labelDS, startTime);
        }
        // With no known multi-column layout, only the first series is kept.
        return new ChartObject(trialName, xValues, startTime);
    }

    //==============================================================================================
    // Main Chart Methods
    //==============================================================================================

    /**
     * Uses chart to display the data to the screen. The legend & axes properties are updated and
     * the data is invalidated to create the new line(s) to display.
     *
     * @param chart         chart the data is displayed on
     * @param chartObject   recording holding the axis data
     */
    private void addData(LineChart chart, ChartObject chartObject) {
        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        LineDataSet xValues;
        LineDataSet yValues;
        LineDataSet zValues;

        //Default axis data
        xValues = configSet(chartObject.getX(), 0,"x-axis");
        xValues.setAxisDependency(YAxis.AxisDependency.LEFT);

        dataSets.add(xValues);

        // y and z are drawn only when the object reports size 4. Other layouts show just the first
        // series.
        if (chartObject.getSize() == 4) {
            ArrayList<Entry> yList = chartObject.getY();
            ArrayList<Entry> zList = chartObject.getZ();
            yValues = configSet(yList, 1,"y-axis");
            zValues = configSet(zList, 2,"z-axis");
            yValues.setAxisDependency(YAxis.AxisDependency.LEFT);
            zValues.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSets.add(yValues);
            dataSets.add(zValues);
        }

        chart.setData(new LineData(dataSets));

        //Legend
        Legend chartLegend = chart.getLegend();
        chartLegend.setForm(Legend.LegendForm.LINE);
        chartLegend.setTextColor(Color.BLACK);

        //X Axis properties
        XAxis xAxis = chart.getXAxis();
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawGridLines(false);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawLabels(true);
        // The x labels are ms offsets shown with one decimal and grouping, so 12345.6 becomes
        // "12,345.6".
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                String timeFormat = "###,###,##0.0";
                return new DecimalFormat(timeFormat).format(value);
            }
        });

        // Y Axis legend
        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setTextColor(Color.BLACK);
        axisLeft.setDrawGridLines(false);
        axisLeft.setDrawLabels(true);

        YAxis axisRight = chart.getAxisRight();
        axisRight.setEnabled(true);
        chart.notifyDataSetChanged();

        // Setting xaxis position
        Description description = new Description();
        description.setText("");
        chart.setDescription(description);
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        chart.invalidate();
    }

    /**
     * Custom configuration of the line dataset.
     *
     * @param values    list of the axis data
     * @param choice    axis for the configurations
     * @param axisName  name of the axis to be set within the dataset
     * @return  set of data with the configurations applied
     */
    private LineDataSet configSet(ArrayList<Entry> values, int choice, String axisName) {
        LineDataSet dataSet = new LineDataSet(values, axisName);
        dataSet.setLineWidth(4f);
        dataSet.setCircleRadius(2.5F);

        int color = 0, highlight = 0;

        // Choices 0 to 2 pick the x, y and z colours. Any other value leaves the colour 0, which
        // is fully transparent.
        switch (choice) {
            case 0:
                color = Color.rgb(102, 194, 165);
                highlight = Color.rgb(190, 190, 190);
                break;
            case 1:
                color =  Color.rgb(252, 141, 98);
                highlight = Color.rgb(190, 190, 190);
                break;
            case 2:
                color =  Color.rgb(141, 160, 203);
                highlight = Color.rgb(190, 190, 190);
                break;
            default:
                break;
        }
        dataSet.setColor(color);
        dataSet.setCircleColor(color);
        dataSet.setHighLightColor(highlight);
        dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        // Text size 0 hides the value labels on each point.
        dataSet.setValueTextSize(0f);

        return dataSet;
    }

    //==============================================================================================
    // Menu Bar Methods
    //==============================================================================================

    /**
     * Saves the layout so the position of the list can be kept when the screen is rotated.
     *
     * @param outState  copy of the information that's been saved. In this case the current
     *                  linear view and the children of that layout view.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This assumes onCreateView has run. Saving state before the view exists would find no
        // RecyclerView.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        Objects.requireNonNull(layoutManager);
        Parcelable listState = layoutManager.onSaveInstanceState();
        outState.putParcelable(LAYOUT_KEY, listState);
    }

    /**
     * Restores the layout after a device is rotated.
     * @param savedInstanceState    layout saved containing the linear layout view and its children
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the scroll position saved under LAYOUT_KEY. It runs after onCreateView has
            // set the layout manager.
            Parcelable listState = savedInstanceState.getParcelable(LAYOUT_KEY);
            RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
            Objects.requireNonNull(layoutManager);
            layoutManager.onRestoreInstanceState(listState);
        }
    }

    /**
     * Loads the action bar layout.
     *
     * @param menu      menu that takes care of the menu items within the menu
     * @param inflater  object that helps with making the menuBar
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.load_action_bar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Essential navigation for the menu bar
     *
     * @param item  one item from the menubar
     * @return  true if item is successful otherwise, false
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Both casts assume the host activity is SensorDataMain; any other host throws
            // ClassCastException.
            case android.R.id.home:
                ((SensorDataMain) mActivity).openDrawer();
                return true;
            case R.id.action_loadHelp:
                ((SensorDataMain)mActivity).showVariableDialog("Analyzing Data", "" +
                        "Select the file you would like to analyze further.\n\n" +
                        "All files in the \\Sensor Data folder will " +
                        "be shown here. ", R.drawable.ic_timeline_white_24dp);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
