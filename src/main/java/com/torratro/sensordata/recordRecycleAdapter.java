/*
 * Shows one row per RecordModelView in a RecyclerView and runs that row's save actions.
 * onCreateViewHolder inflates record_view_item and keeps the parent's context, and ViewHolder.bind
 * fills the row: title and icon, an HTML summary of the sample rate and latest values built by
 * getCurrentData, and the chart when expanded. Each save click first checks a permission through
 * permissionsHelper, then reloads the purchase flags with loadPurchases, and then starts
 * saveToLocal, saveToDrive or PurchaseActivity. The samples go to the saving activity through the
 * DataHolder singleton, and the other details go as intent extras. The click handlers cast the
 * captured context to SensorDataMain, so the RecyclerView must live in that activity.
 */
package com.torratro.sensordata;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.torratro.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class recordRecycleAdapter extends RecyclerView.Adapter<recordRecycleAdapter.ViewHolder> {
    private static final String TAG = "recordRecyclerAdapter";
    /**
     * The caller's list is kept by reference, not copied, so changes the caller makes to it show
     * up here once a notify call rebinds the rows.
     */
    private final ArrayList<RecordModelView> recordModelView;

    recordRecycleAdapter(ArrayList<RecordModelView> models) {
        recordModelView = models;
    }

    /**
     * Stays null until the first onCreateViewHolder call, so isDeviceOnline, loadPurchases,
     * showMessage and the click handlers only work after a row has been created.
     */
    private Context context;
    //Purchase flags stored in the shared preferences
    private static final String SKU_SAVEALL = "save_all", SAVE_PREFS = "SavePrefs";
    private static final String SKU_SAVELOCAL = "save_local";
    private static final String SKU_SAVEDRIVE = "save_drive";

    /**
     * Cached purchase flags that only loadPurchases sets, so they must be reloaded right before
     * each check or they can be out of date.
     */
    private boolean mSaveAll = false, mSaveLocal = false, mSaveDrive = false;

    //Request code for returning from saveToDrive
    private static final int RETURN_SAVE_DRIVE_RECYCLER = 1211;
    /**
     * Intent extra keys shared by both save paths; INDEX_KEY and DATAFORMAT_KEY are only sent on
     * the Drive path.
     */
    private static final String PHONEDATA_KEY = "PhoneData";
    private static final String DATAFORMAT_KEY = "DataFormat";
    private static final String SENSORTYPE_KEY = "SensorType";
    private static final String FILENAME_KEY = "FileName";
    private static final String INDEX_KEY = "recycler_index";
    //The type of sensor, which is based on the data type
    private static final String DEVICE_TYPE = "Device", GPS_TYPE = "GPS", ANDROID_TYPE = "Android";


    /**
     * Check to see if device currently has internet access
     * @return true is dealing with an active network access, false otherwise
     */
    private boolean isDeviceOnline() {
        // Stays false when there is no ConnectivityManager or no active network, so either case
        // counts as offline.
        boolean deviceOnline = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(connectivityManager == null){
            return deviceOnline;
        }

        // getActiveNetworkInfo returns null when there is no default network, which the null check
        // below handles.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if(activeNetwork != null){
            deviceOnline = activeNetwork.isConnected();
        }
        return deviceOnline;
    }

    /**
     * Implement the view that contains the individual pieces of objects
     * Calls the ViewHolder class which sets up the individual elements of the viewer
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every call overwrites the shared context field with the parent's context, and the click
        // handlers and helper methods use it.
        context = parent.getContext();

        // attachToRoot is false because RecyclerView attaches the item view itself, and attaching
        // it here would add it to the parent twice.
        View view = LayoutInflater.from(context).inflate(
                R.layout.record_view_item,
                parent,
                false);

        return new ViewHolder(view);
    }

    /**
     * Binds the data to the view holder's view to be presented
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click lambdas below capture this model and the position parameter as they were when
        // the row was bound.
        RecordModelView recordModel = recordModelView.get(holder.getBindingAdapterPosition());

        holder.bind(recordModel, context);

        holder.mSave.setOnClickListener(view -> {
            // When the check returns false nothing else happens on this click, and the purchase
            // flags are not even read.
            if (permissionsHelper.verifyStoragePermissions((SensorDataMain) context)) {
                // Flags are reloaded on each click, so a purchase made since the last click is
                // seen without rebuilding the adapter.
                loadPurchases();
                if (mSaveAll || mSaveLocal) {
                    Intent saveToLocal = new Intent(context.getApplicationContext(), com.torratro.sensordata.saving.saveToLocal.class);
                    //put the phone and trial information into locale
                    saveToLocal.putExtra(PHONEDATA_KEY, helperMethods.getTrialInfo(recordModel.getmFilename()));
                    // The sensor description gets a fixed heading line before it.
                    saveToLocal.putExtra(SENSORTYPE_KEY, "Sensor Information\n" + recordModel.getmSensorinfo());
                    saveToLocal.putExtra(FILENAME_KEY, recordModel.getmFilename());
                    // The sample list goes through the DataHolder singleton instead of the intent,
                    // and the later Drive click also writes to it.
                    DataHolder.getInstance().setData(recordModel.getmData());

                    context.startActivity(saveToLocal);

                    // The row is marked saved once the activity is started, not when saving
                    // finishes; the rebind then makes mSave INVISIBLE through bind.
                    recordModel.setLocalSaved(true);
                    notifyItemChanged(holder.getBindingAdapterPosition());
                }
                else {
                    //User doesn't currently have the permission, so we'll send him to the Purchase Activity.
                    Intent purchaseSave = new Intent(context.getApplicationContext(), com.torratro.sensordata.PurchaseActivity.class);
                    // Neither the save_all nor the save_local flag is set in SavePrefs, so the
                    // purchase screen opens instead.
                    context.startActivity(purchaseSave);
                }
            }
        });

        holder.mDrive.setOnClickListener(view -> {
            // Drive saving uses the accounts permission check, not the storage check used by local
            // saving.
            if (permissionsHelper.verifyAccountsPermissions((SensorDataMain) context)) {
                loadPurchases();
                if (mSaveAll || mSaveDrive) {
                    // An offline device only gets a short toast, and no activity is started.
                    if (!isDeviceOnline())
                        showMessage();
                    else {
                        Log.e(TAG, "Saving to Drive");
                        DataHolder.getInstance().setData(recordModel.getmData());
                        Intent saveToDrive = new Intent(context.getApplicationContext(),
                                com.torratro.sensordata.saving.saveToDrive.class);
                        saveToDrive.putExtra(PHONEDATA_KEY, helperMethods.getTrialInfo(recordModel.getmFilename()));
                        saveToDrive.putExtra(DATAFORMAT_KEY, "sensordata");
                        // Unlike the local path, the sensor info here ends with an extra newline.
                        saveToDrive.putExtra(SENSORTYPE_KEY, "Sensor Information\n" + recordModel.getmSensorinfo() + "" +
                                "\n");
                        saveToDrive.putExtra(FILENAME_KEY, recordModel.getmFilename());
                        // The row position from bind time is sent, so the result can point back at
                        // a row.
                        saveToDrive.putExtra(INDEX_KEY, position);

                        // startActivityForResult needs an Activity, so the context must really be
                        // SensorDataMain; the result comes back to it with request code 1211.
                        SensorDataMain sensorDataMain = (SensorDataMain) context;
                        sensorDataMain.startActivityForResult(saveToDrive, RETURN_SAVE_DRIVE_RECYCLER);

                    }
                } else {
                    //User doesn't currently have the permission, so we'll send him to the Purchase Activity.
                    Intent purchaseSave = new Intent(context.getApplicationContext(), com.torratro.sensordata.PurchaseActivity.class);
                    context.startActivity(purchaseSave);
                }
            }
        });

        //Toggles the graph section of the item
        holder.mShowGraphs.setOnClickListener(view -> {
            // Flipping the flag and then rebinding the row makes bind show or hide mLLCharts and
            // switch the arrow and label.
            recordModel.setExpanded(!recordModel.isExpanded());
            notifyItemChanged(position);
        });
    }

    /**
     * Returns the amount of objects in the viewer
     */
    @Override
    public int getItemCount() {
        // Only counts the rows; the list itself is owned by the caller.
        return recordModelView.size();
    }

    /**
     * Used to build the HTML text showing the sample frequency and latest values of a sensor
     * @param sensorData The SensorData object that to get data from
     * @param count Number of samples collected
     * @param unitString Unit string of the accompanying data
     * @param initialTime Timestamp of the first sample
     * @return The string including all the relevant data of the given sensor
     */
    private static String getCurrentData(SensorData sensorData, int count, String unitString, Long initialTime) {
        // One decimal place, so 12.34 is shown as "12.3".
        DecimalFormat returnFormat = new DecimalFormat("0.0");
        // A null sample returns null, and bind then leaves the info text unchanged.
        if (sensorData == null)
            return null;
        // Time from the first to the latest sample; the frequency below multiplies by 1000, so the
        // timestamps are treated as milliseconds.
        long timeDiff = sensorData.getTimestamp() - initialTime;
        String separator = "&ensp;";
        String line_break = "<br/>";

        // For example, count 50 over timeDiff 2000 gives 50*1000/2000 = 25.0 Hz; a lone sample or
        // a non-increasing timestamp gives timeDiff <= 0, which shows 0.0 instead of dividing by
        // zero.
        double frequency = (timeDiff > 0) ? ( (double) count * 1000 / (double) timeDiff) : 0.0;
        String returnString = "Freq: " + returnFormat.format(frequency) + "Hz";
        returnString += line_break;

        // A sensor type matching none of the cases returns only the frequency line.
        switch (sensorData.getSensorType()) {
            case DEVICE_TYPE:
                // Plain assignment here replaces the frequency line, so device sensors show only
                // their own value string.
                returnString = sensorData.getDeviceValuesString();
                break;
            case ANDROID_TYPE:
                // Game Rotation Vector: {x*sin(θ/2), y*sin(θ/2), z*sin(θ/2), cos(θ/2)}
                // Rotation Vector: {x*sin(θ/2), y*sin(θ/2), z*sin(θ/2), cos(θ/2)}
                //                  {x*sin(θ/2), y*sin(θ/2), z*sin(θ/2), cos(θ/2), accuracy} (radians)
                // Accelerometer: {x, y, z} (m/s^2)
                // Uncalibrated Geomagnetic Field: x, y, z (micro-Tesla)
                // Gyrocope: {x, y, z} (radians/s)
                // Pose 6DOF:  {x*sin(θ/2), y*sin(θ/2), z*sin(θ/2), cos(θ/2)
                //              Translation along x, Translation along y, Translation along z,
                //              Delta rotation x*sin(θ/2), Delta rotation y*sin(θ/2), Delta rotation z*sin(θ/2), Delta rotation cos(θ/2)
                //              Delta translation along x, Delta translation along y, Delta translation along z,
                //              Sequence number
                // Uncalibrated Gyroscope: {x, y, z (rad/s} drift estimates xd, yd, zd (rad/s)
                if (sensorData.getSize() == 2) {
                    // Size 2 shows one unlabeled x value with its unit.
                    returnString += ("" + returnFormat.format(sensorData.getX()) + unitString);

                } else if (sensorData.getSize() == 16) {
                    // Size 16 lists the pose fields, each followed by the "&ensp;" separator
                    // except the last, and fromHtml later renders that separator as a space.
                    returnString += ("x*sin(θ/2)" + ": " + returnFormat.format(sensorData.getX()) + unitString + separator);
                    returnString += ("y*sin(θ/2)" + ": " + returnFormat.format(sensorData.getY()) + unitString + separator);
                    returnString += ("z*sin(θ/2)" + ": " + returnFormat.format(sensorData.getZ()) + unitString + separator);
                    returnString += ("cos(θ/2)" + ": " + returnFormat.format(sensorData.getW()) + unitString + separator);
                    returnString += ("Translation along x" + ": " + returnFormat.format(sensorData.getTx()) + unitString + separator);
                    returnString += ("Translation along y" + ": " + returnFormat.format(sensorData.getTy()) + unitString + separator);
                    returnString += ("Translation along z" + ": " + returnFormat.format(sensorData.getTz()) + unitString + separator);
                    returnString += ("Delta rotation x*sin(θ/2)" + ": " + returnFormat.format(sensorData.getDrx()) + unitString + separator);
                    returnString += ("Delta rotation y*sin(θ/2)" + ": " + returnFormat.format(sensorData.getDry()) + unitString + separator);
                    returnString += ("Delta rotation z*sin(θ/2)" + ": " + returnFormat.format(sensorData.getDrz()) + unitString + separator);
                    returnString += ("Delta rotation cos(θ/2)" + ": " + returnFormat.format(sensorData.getDrw()) + unitString + separator);
                    returnString += ("Delta translation along x" + ": " + returnFormat.format(sensorData.getDtx()) + unitString + separator);
                    returnString += ("Delta translation along y" + ": " + returnFormat.format(sensorData.getDty()) + unitString + separator);
                    returnString += ("Delta translation along z" + ": " + returnFormat.format(sensorData.getDtz()) + unitString + separator);
                    // The sequence number also gets one decimal place and the sensor's unit
                    // string.
                    returnString += ("Sequence number" + ": " + returnFormat.format(sensorData.getNum()) + unitString);

                } else if (sensorData.getSize() == 7) {
                    // Size 7 lists x, y, z and then the three drift estimates read from getE1 to
                    // getE3.
                    returnString += ("x" + ": " + returnFormat.format(sensorData.getX()) + unitString + separator);
                    returnString += ("y" + ": " + returnFormat.format(sensorData.getY()) + unitString + separator);
                    returnString += ("z" + ": " + returnFormat.format(sensorData.getZ()) + unitString + separator);
                    returnString += ("drift x" + ": " + returnFormat.format(sensorData.getE1()) + unitString + separator);
                    returnString += ("drift y" + ": " + returnFormat.format(sensorData.getE2()) + unitString + separator);
                    returnString += ("drift z" + ": " + returnFormat.format(sensorData.getE3()) + unitString);

                } else if (sensorData.getSize() == 6) {
                    // Size 6 lists the four quaternion parts and then accuracy, which gets a fixed
                    // "rad" suffix instead of unitString.
                    returnString += ("x*sin(θ/2)" + ": " + returnFormat.format(sensorData.getX()) + unitString + separator);
                    returnString += ("y*sin(θ/2)" + ": " + returnFormat.format(sensorData.getY()) + unitString + separator);
                    returnString += ("z*sin(θ/2)" + ": " + returnFormat.format(sensorData.getZ()) + unitString + separator);
                    returnString += ("cos(θ/2)" + ": " + returnFormat.format(sensorData.getW()) + unitString + separator);
                    returnString += ("accuracy" + ": " + returnFormat.format(sensorData.getAccuracy()) + "rad");

                } else if (sensorData.getSize() == 5) {
                    // Size 5 lists only the four quaternion parts.
                    returnString += ("x*sin(θ/2)" + ": " + returnFormat.format(sensorData.getX()) + unitString + separator);
                    returnString += ("y*sin(θ/2)" + ": " + returnFormat.format(sensorData.getY()) + unitString + separator);
                    returnString += ("z*sin(θ/2)" + ": " + returnFormat.format(sensorData.getZ()) + unitString + separator);
                    returnString += ("cos(θ/2)" + ": " + returnFormat.format(sensorData.getW()) + unitString);

                } else {
                    // Any other size, for example 3 or 4, falls back to plain x, y and z.
                    returnString += ("x" + ": " + returnFormat.format(sensorData.getX()) + unitString + separator);
                    returnString += ("y" + ": " + returnFormat.format(sensorData.getY()) + unitString + separator);
                    returnString += ("z" + ": " + returnFormat.format(sensorData.getZ()) + unitString);

                }
                break;
            case GPS_TYPE:
                // Latitude and longitude are rounded to one decimal like the other values, and
                // speed gets a fixed "m/s" unit.
                returnString += ("Latitude" + ": " + returnFormat.format(sensorData.getX()) + unitString + separator);
                returnString += ("Longitude" + ": " + returnFormat.format(sensorData.getY()) + unitString + separator);
                returnString += ("Speed" + ": " + returnFormat.format(sensorData.getZ()) + "m/s");
                break;
        }

        return returnString;

    }

    /**
     * Creates the necessary elements of an object in recyclerView
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder in the constructor and reused each time the holder
         * is rebound.
         */
        TextView mTextView_Title, mTextView_Info, mXlabel, mYlabel;
        ImageButton mSave, mDrive, mAnalyze;
        LineChart mLineChart;
        TextView mShowGraphTV;
        ImageView mShowGraphIV;
        LinearLayout mLLCharts;
        LinearLayout mShowGraphs;

        /**
         * Runs once per inflated row, so the findViewById lookups are not repeated on every bind.
         */
        ViewHolder(View itemView) {
            super(itemView);

            mTextView_Title = itemView.findViewById(R.id.record_sensor_title);
            mTextView_Info = itemView.findViewById(R.id.record_sensor_info);
            mSave = itemView.findViewById(R.id.record_saveButton);
            mDrive = itemView.findViewById(R.id.record_driveButton);
            mAnalyze = itemView.findViewById(R.id.record_analyzeButton);
            mLineChart = itemView.findViewById(R.id.record_linechart);

            mYlabel = itemView.findViewById(R.id.record_ylabel);
            mXlabel = itemView.findViewById(R.id.record_xlabel);
            mLLCharts = itemView.findViewById(R.id.record_chart_view);
            mShowGraphs = itemView.findViewById(R.id.record_show_graph_button);

            mShowGraphTV = itemView.findViewById(R.id.record_item_textview_drop_down);
            mShowGraphIV = itemView.findViewById(R.id.record_item_drop_down_image);

        }

        /**
         * Used to actually have the model view associated with the view holder
         * @param recordModel Model view of the object
         * @param context The context of the application
         */
        private void bind(RecordModelView recordModel, Context context) {
            // All the display choices below depend only on these model flags, so a rebind alone
            // updates the row.
            boolean expanded = recordModel.isExpanded(), isRecord = recordModel.isRecordMode(),
                    localSaved = recordModel.isLocalSaved(), driveSaved = recordModel.isDriveSaved(),
                    realTime = recordModel.isRealTimeGraph();

            // The graph toggle is only offered for real-time graph items.
            mShowGraphs.setVisibility((realTime) ? View.VISIBLE : View.GONE);
            // Record mode hides both save buttons completely.
            mSave.setVisibility((isRecord) ? View.GONE : View.VISIBLE);
            mDrive.setVisibility((isRecord) ? View.GONE : View.VISIBLE);

            if (!isRecord) {
                // Outside record mode, a saved target's button becomes INVISIBLE rather than GONE,
                // so it keeps its space and the other button does not move.
                mSave.setVisibility(localSaved ? View.INVISIBLE : View.VISIBLE);
                mDrive.setVisibility(driveSaved ? View.INVISIBLE : View.VISIBLE);
            }

            mLLCharts.setVisibility((expanded) ? View.VISIBLE : View.GONE);
            if (expanded) {
                mShowGraphTV.setText(context.getString(R.string.drop_down_title_hide));
                mShowGraphIV.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down_primary_24dp));
                // The data comes from the model's chart object, so this row's chart shows the same
                // LineData instance.
                LineChart chart = recordModel.getmChart();
                if (chart != null) {
                    try {
                        LineData lineData = chart.getLineData();

                        // A chart with no x value above 0 is not drawn, and the holder's chart
                        // keeps whatever it had before.
                        if (lineData.getXMax() > 0) {

                            try {
                                // An OutOfMemoryError while setting data is logged and shown as a
                                // toast, and the axis and gesture setup below still runs.
                                mLineChart.setData(lineData);
                            } catch (OutOfMemoryError e) {
                                Log.e("recordRecyclerAdapter", "Out of Memory: " + e);
                                Toast.makeText(context, "Out of Memory, not updating plots.", Toast.LENGTH_LONG).show();
                            }

                            Description description = new Description();
                            description.setText("");
                            mLineChart.setDescription(description);
                            mLineChart.setHighlightPerTapEnabled(true);
                            mLineChart.setTouchEnabled(true);
                            mLineChart.setDragEnabled(true);
                            mLineChart.setScaleEnabled(true);
                            mLineChart.setNoDataText("");
                            mLineChart.getLegend().setYOffset(20);

                            XAxis xAxis = mLineChart.getXAxis();
                            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

                            try {
                                // The view is limited to 10 x units and scrolled to the last x
                                // value, so the newest samples are in view.
                                mLineChart.setVisibleXRangeMaximum(10);
                                mLineChart.moveViewTo(lineData.getXMax(), 0f, YAxis.AxisDependency.RIGHT);
                            } catch (NegativeArraySizeException e) {
                                Log.e("recordRecyclerAdapter", "Negative Array Exception");
                            }

                            // The pattern groups thousands and keeps one decimal, so 12345.67 is
                            // shown as "12,345.7".
                            xAxis.setValueFormatter(new ValueFormatter() {
                                @Override
                                public String getFormattedValue(float value) {
                                    DecimalFormat returnFormat = new DecimalFormat("###,###,##0.0");
                                    return returnFormat.format(value);
                                }
                            });


                        }
                    } catch (NegativeArraySizeException e) {
                        // NegativeArraySizeException from reading or plotting the chart is only
                        // logged, and the row is shown without a plot.
                        Log.e("recordRecyclerAdapter", "Unable to plot data.");
                    }
                }

            } else {
                // When collapsed only the label and arrow change, and mLLCharts was already set to
                // GONE above.
                mShowGraphTV.setText(context.getString(R.string.drop_down_title));
                mShowGraphIV.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.ic_arrow_drop_down_right_primary_24dp));
            }

            mTextView_Title.setText(recordModel.getmSensorName());

            // The class name is compared as text, so only an exact BitmapDrawable is scaled; other
            // drawables, subclasses included, leave the title without an icon.
            if (recordModel.getmDrawable() != null && recordModel.getmDrawable().getClass().toString().replace("class android.graphics.drawable.", "").equals("BitmapDrawable")) {
                //Need to scale the image accordingly
                Bitmap b = ((BitmapDrawable) recordModel.getmDrawable()).getBitmap();
                // The bitmap is scaled to 24x24 pixels with filtering before it is placed left of
                // the title.
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(b, 24, 24, true));

                mTextView_Title.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
            }

            ArrayList<SensorData> mData = recordModel.getmData();
            // With no samples the summary is skipped, and the GPS check below may show a waiting
            // message instead.
            if (mData.size() > 0) {

                // Passes the latest sample, the sample count and the first sample's timestamp, so
                // the frequency covers the whole recording.
                String TVtext = getCurrentData(mData.get(mData.size() - 1),
                        mData.size(), recordModel.getmUnit(), mData.get(0).getTimestamp());

                if (TVtext != null) {
                    // API 24 and later need the flags overload; older versions use the
                    // one-argument fromHtml.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                        mTextView_Info.setText(Html.fromHtml(TVtext, Html.FROM_HTML_MODE_LEGACY));
                    else
                        mTextView_Info.setText(Html.fromHtml(TVtext));
                }
            }

            // The name comparison ignores case, so "gps" also matches; the waiting text shows only
            // while no sample has arrived.
            if (recordModel.getmSensorName().equalsIgnoreCase(GPS_TYPE) && mData.size() == 0)
                mTextView_Info.setText(R.string.wait_for_gps);

            //This is to set the correct unit if it happens to change between the initial multiple choice settings and
            //the first few seconds of collected data
            mYlabel.setText(recordModel.getmUnit());

        }
    }

    /**
     * Used to confirm that the user did indeed buy the data options
     */
    private void loadPurchases() {
        // Reads the SavePrefs file, and any missing key counts as not purchased.
        SharedPreferences saveSharedPreferences = context.getSharedPreferences(SAVE_PREFS, Context.MODE_PRIVATE);
        mSaveAll = saveSharedPreferences.getBoolean(SKU_SAVEALL, false);

        mSaveLocal = saveSharedPreferences.getBoolean(SKU_SAVELOCAL, false);

        mSaveDrive = saveSharedPreferences.getBoolean(SKU_SAVEDRIVE, false);
    }

    /**
     * Used to show the Toast message, indicating there's no Internet connection.
     */
    private void showMessage() {
        // Uses the shared context, so it only works after a row has been created.
        Toast.makeText(context, "No network connection available.", Toast.LENGTH_SHORT).show();
    }


}
