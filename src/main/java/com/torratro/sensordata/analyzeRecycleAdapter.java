package com.torratro.sensordata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.torratro.R;
import com.torratro.sensordata.saving.saveToDrive;
import com.torratro.sensordata.saving.saveToLocal;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter for the analyze list. The nine lists passed to the constructor are parallel: index i in
 * each describes the same row, so they must always be kept the same length and changed together.
 */
public class analyzeRecycleAdapter extends RecyclerView.Adapter<analyzeRecycleAdapter.ViewHolder> {

  private static final String TAG = "analyzeRecyclerAdapter";

  private static final String PHONEDATA_KEY = "PhoneData";
  private static final String SENSORTYPE_KEY = "SensorType";
  private static final String FILENAME_KEY = "FileName";
  private static final String FOLDER_KEY = "Folder";
  private static final String INFO_KEY = "Info";
  private static final String DATAFORMAT_KEY = "DataFormat";

  private final ArrayList<String> mFilename;
  private final ArrayList<String> mFileinfo;
  private final ArrayList<ImageButton> mSaveButtons;
  private final ArrayList<ImageButton> mDriveButtons;
  private final ArrayList<ImageButton> mDeleteButtons;
  private final ArrayList<LineChart> mCharts;
  private final ArrayList<dataObject> mAllData;
  private final ArrayList<Float> mSF;
  private final ArrayList<String> mType;

  private static final String SAVE_PREFS = "SavePrefs";
  private static final String SKU_SAVEALL = "save_all";
  private static final String SKU_SAVELOCAL = "save_local";
  private static final String SKU_SAVEDRIVE = "save_drive";

  private boolean mSaveAll;
  private boolean mSaveLocal;
  private boolean mSaveDrive;

  //File where CSV files will be saved.
  private File docsFolder;

  private Context context;

  /**
   * The lists are kept by reference, not copied, so removals made here are seen by the caller and
   * changes made by the caller are seen here.
   */
  analyzeRecycleAdapter(ArrayList<String> filename, ArrayList<String> fileinfo, ArrayList<ImageButton> saveButton, ArrayList<ImageButton> driveButton, ArrayList<ImageButton> deleteButton, ArrayList<LineChart> chart, ArrayList<dataObject> alldata, ArrayList<Float> sf, ArrayList<String> type) {
    mFilename = filename;
    mFileinfo = fileinfo;
    mSaveButtons = saveButton;
    mDriveButtons = driveButton;
    mDeleteButtons = deleteButton;
    mCharts = chart;
    mAllData = alldata;
    mSF = sf;
    mType = type;
  }

  /**
   * Creates the view.
   * @param parent - parent of this view.
   * @param viewType - type of view.
   * @return - view.
   */
  @NonNull
  @Override
  public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

      // The context is taken from the parent and later cast to analyzeData in the Drive handler,
      // so the list must be hosted by that activity.
      context = parent.getContext();
      LayoutInflater inflater = LayoutInflater.from(context);
      View view = inflater.inflate(R.layout.analyze_view_item, parent, false);


      //Get path to save files
      docsFolder = new File(Environment.getExternalStorageDirectory() + "/SensorData/Analyzed");


    return new ViewHolder(view);
  }

  /**
   * Returns text drawable in place of image.
   * @param filename - filename, its prefix is used to pick letter and color.
   * @return - Text drawable representing the file
   */
  private TextDrawable getDrawable(String filename) {
    //Image is a single letter chosen by the kind of data.
    TextDrawable drawable = TextDrawable.builder().buildRect("F", Color.rgb(27, 158, 119));
    // Only the prefix is tested, and the first match wins. Names with none of these prefixes, such
    // as "Filtered...", keep the default "F" tile.
    if (filename.startsWith("Raw")) {
      drawable = TextDrawable.builder().buildRect("R", Color.rgb(217, 95, 2));
    } else if (filename.startsWith("Interp")) {
      drawable = TextDrawable.builder().buildRect("I", Color.rgb(117, 112, 179));
    } else if (filename.startsWith("Power")) {
      drawable = TextDrawable.builder().buildRect("P", Color.rgb(245, 235, 100));
    }else if (filename.startsWith("Trim")) {
        drawable = TextDrawable.builder().buildRect("T", Color.rgb(45, 235, 200));
    }

    return drawable;
  }

  /**
   * Binds view.
   * @param holder - holder for viewers.
   * @param position - position in holder.
   */
  @SuppressLint("SetTextI18n")
  @Override
  public void onBindViewHolder(ViewHolder holder, final int position) {

    TextDrawable image = getDrawable(mFilename.get(position));

    //Set image and text label.
    holder.mImage.setImageDrawable(image);
    holder.mTextView_Title.setText(mFilename.get(position));
    holder.mTextView_Info.setText(mFileinfo.get(position));


    //If a filename exists, get the units for the information.
    String sensorType = mAllData.get(holder.getBindingAdapterPosition()).getFilename();
    Log.e(TAG, "sensorType: " + sensorType);
    if (mAllData.get(position).getFilename() != null){
        //Check to see if it is PSD data and change text from Units/sq.rt.Hz to Unit/Hz
        if (mType.get(position).contains("PSD")) {
            holder.mYlabel.setText("Amplitude/Hz");
        } else {
            String units = getUnits(sensorType);
            holder.mYlabel.setText(Html.fromHtml(units));
        }
    }
    //Check to see if it is PSD data and change x-axis text; a reused view gets time back.
    if (mType.get(position).contains("PSD")) {
        holder.mXlabel.setText(R.string.xlabelfreq);
    } else {
        holder.mXlabel.setText(R.string.xlabel_time);
    }
    holder.mDelete.setOnClickListener(view -> {
      Log.e(TAG, "Delete clicked: "+holder.getBindingAdapterPosition());
      // Each remove re-reads the binding position. If it becomes NO_POSITION part way through, the
      // parallel lists can end up out of step.
      mFilename.remove(holder.getBindingAdapterPosition());
      mFileinfo.remove(holder.getBindingAdapterPosition());
      mDeleteButtons.remove(holder.getBindingAdapterPosition());
      mSaveButtons.remove(holder.getBindingAdapterPosition());
      mDriveButtons.remove(holder.getBindingAdapterPosition());
      mCharts.remove(holder.getBindingAdapterPosition());
      mAllData.remove(holder.getBindingAdapterPosition());
      mSF.remove(holder.getBindingAdapterPosition());
      mType.remove(holder.getBindingAdapterPosition());

      // Must come after the removals so the count matches the new list sizes. The position is
      // read first, because the holder has none once its removal is notified.
      int removed = holder.getBindingAdapterPosition();
      notifyItemRemoved(removed);
      // Rows after the removed one are rebound so their captured positions are refreshed.
      notifyItemRangeChanged(removed, mFilename.size() - removed);
    });

    //Alert user to purchase ability to save as CSV, or if they purchased local storage abilities
    //allow them to save.
    holder.mSave.setOnClickListener(view -> {

        //Load purchases
        loadPurchases();

        //Check if the user purchased save app as CSV to local storage.
        if (mSaveAll || mSaveLocal) {
            boolean success = true;
            if (!docsFolder.exists()) {
                Log.i(TAG, "No external file folder.  Creating folder.");
                success = docsFolder.mkdirs();
            }
            // A folder that already exists leaves success true. Only a failed mkdirs or unmounted
            // storage switches to the cache dir.
            if (!success || !isExternalStorageWritable()) {
                docsFolder = context.getExternalCacheDir();
                Log.i(TAG, "Attempting to save to: " + docsFolder);
                showMessage("Unable to save to /SensorData/.  Note that this file will be saved to: " + docsFolder);
            } else {
                Log.i(TAG, "Writing to external storage");
            }

            String trialFileName = mAllData.get(holder.getBindingAdapterPosition()).getFilename();
            Log.i(TAG, "mFilename: " + mFilename.get(holder.getBindingAdapterPosition()));
            Log.i(TAG, "Filename: " + trialFileName);

            // When the name has no "_t", indexOf gives -1 and the StringBuilder insert below
            // throws.
            int insertPos = trialFileName.indexOf("_t");

            // The tag is placed just before "_t". For example "acc_t3" becomes "acc_filtered_t3".
            // "Trim" rows get no tag.
            if (mFilename.get(holder.getBindingAdapterPosition()).startsWith("Filtered")) {
                trialFileName = new StringBuilder(trialFileName).insert(insertPos, "_filtered").toString();
            } else if (mFilename.get(holder.getBindingAdapterPosition()).startsWith("Interpolated")) {
                trialFileName = new StringBuilder(trialFileName).insert(insertPos, "_interpolated").toString();
            }else if (mFilename.get(holder.getBindingAdapterPosition()).startsWith("Power")) {
                trialFileName = new StringBuilder(trialFileName).insert(insertPos, "_psd").toString();
            }

            //Save files to CSV
            Intent intent = new Intent(context.getApplicationContext(), saveToLocal.class);
            intent.putExtra(PHONEDATA_KEY, helperMethods.getTrialInfo(trialFileName));
            intent.putExtra(SENSORTYPE_KEY, "Sensor Information\n" + mType.get(holder.getBindingAdapterPosition()));
            intent.putExtra(FILENAME_KEY, trialFileName);
            intent.putExtra(FOLDER_KEY, docsFolder.toString());
            intent.putExtra(INFO_KEY, mFileinfo.get(holder.getBindingAdapterPosition()));

          // The data object goes through this singleton rather than the intent. saveToLocal has to
          // read it from there, and writes a recorded list first, so the last recording is dropped.
          DataHolder holderBinder = DataHolder.getInstance();
            holderBinder.setData(null);
            holderBinder.setDataObject(mAllData.get(holder.getBindingAdapterPosition()));

          context.startActivity(intent);
        } else {
            //Load in app purchase activity.
            Intent intent = new Intent(context.getApplicationContext(), PurchaseActivity.class);
            context.startActivity(intent);
        }
    });

    //Drive button creates an intent which calls saveToDrive.java
    holder.mDrive.setOnClickListener(view -> {

      //Load purchases
      loadPurchases();

      //Check if the user purchased saving to Google Drive.
      if (mSaveAll || mSaveDrive) {

          //Check user permissions, returns if they are not permitted.
          analyzeData analyzeObj = (analyzeData) context;
          // The permission check may be asynchronous, so the user has to press the button again
          // once access is granted.
          if (!analyzeObj.verifyAccountsPermissions()) {
              return;
          }

          String trialFileName = mAllData.get(holder.getBindingAdapterPosition()).getFilename();

          //Add _filtered to indicate if data is filtered or not.
          int insertPos = trialFileName.indexOf("_t");
          if (mFilename.get(holder.getBindingAdapterPosition()).startsWith("Filtered")) {
              trialFileName = new StringBuilder(trialFileName).insert(insertPos, "_filtered").toString();
          } else if (mFilename.get(holder.getBindingAdapterPosition()).startsWith("Interpolated")) {
              trialFileName = new StringBuilder(trialFileName).insert(insertPos, "_interpolated").toString();
          } else if (mFilename.get(holder.getBindingAdapterPosition()).startsWith("Power")) {
              trialFileName = new StringBuilder(trialFileName).insert(insertPos, "_psd").toString();
          }

          //Check if the device is online.
          if (!isDeviceOnline()) {
              showMessage("No network connection available.");
          } else {
              //Send filename and data to saveToDrive.java to upload to Google Drive.
              //data sent as intent.
              dataObject tempData = mAllData.get(holder.getBindingAdapterPosition());
              // Uses a different singleton from the local save path. saveToDrive reads its data
              // from DataobjectHolder.
              DataobjectHolder holderBinder = DataobjectHolder.getInstance();
              holderBinder.setData(tempData);

              Intent intent = new Intent(context.getApplicationContext(), saveToDrive.class);
              intent.putExtra(PHONEDATA_KEY, "Trial:\t" + trialFileName);
              //Pass the data format as a string over to the next page.
              intent.putExtra(DATAFORMAT_KEY, "dataObject");

              intent.putExtra(SENSORTYPE_KEY, "Trial Information\n" + mFileinfo.get(holder.getBindingAdapterPosition()) + "\n");
              intent.putExtra(FILENAME_KEY, trialFileName);

              context.startActivity(intent);
          }
      } else {
          //Load in app purchase activity.
          Intent intent = new Intent(context.getApplicationContext(), PurchaseActivity.class);
          context.startActivity(intent);
      }

    });

    //Show graphs of saved trials.
    holder.mShowGraphs.setOnClickListener(view -> {
      if (holder.mLLCharts.getVisibility() == View.GONE){
        holder.mLLCharts.setVisibility(View.VISIBLE);
        holder.mShowGraphTV.setText(context.getString(R.string.drop_down_title_hide));
        holder.mShowGraphIV.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_arrow_drop_down_primary_24dp));
      }else {
        holder.mLLCharts.setVisibility(View.GONE);
        holder.mShowGraphTV.setText(context.getString(R.string.drop_down_title));
        holder.mShowGraphIV.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_arrow_drop_down_right_primary_24dp));
      }

    });

    //Hide all buttons for raw data.
    if (mType.get(position).startsWith("Raw Data")) {
      holder.mDelete.setVisibility(View.INVISIBLE);
      holder.mSave.setVisibility(View.INVISIBLE);
      holder.mDrive.setVisibility(View.INVISIBLE);
    } else {
        holder.mDelete.setVisibility(View.VISIBLE);
        holder.mSave.setVisibility(View.VISIBLE);
        holder.mDrive.setVisibility(View.VISIBLE);
    }

    //Get line chart data.
    LineData data = mCharts.get(position).getLineData();
    //Set data in line chart.
    holder.mLineChart.setData(data);

    //Create description
    Description description = new Description();
    description.setText("");
    holder.mLineChart.setDescription(description);

    holder.mLineChart.setHighlightPerTapEnabled(true);
    holder.mLineChart.setTouchEnabled(true);
    holder.mLineChart.setDragEnabled(true);
    holder.mLineChart.setScaleEnabled(true);
    holder.mLineChart.setNoDataText("");
    //Move legend down
    holder.mLineChart.getLegend().setYOffset(20f);

    //Configure x-axis
    XAxis xAxis = holder.mLineChart.getXAxis();
    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

    // At most 20 x units are shown at once, and the rest is reached by dragging. This must be
    // called after setData to take effect.
    holder.mLineChart.setVisibleXRangeMaximum(20f);

    xAxis.setValueFormatter(new ValueFormatter() {
      @Override
      public String getFormattedValue(float value) {
        // One decimal with grouping. For example 12345.67 is shown as "12,345.7".
        DecimalFormat df = new DecimalFormat("###,###,##0.0");
        return df.format(value);
      }
    });
  }

  //Return the number of elements in the recycler view.
  @Override
  public int getItemCount() {
    return mFilename.size();
  }

  static class ViewHolder extends RecyclerView.ViewHolder {

    ImageView mImage;
    TextView mTextView_Title;
    TextView mTextView_Info;
    ImageButton mSave;
    ImageButton mDrive;
    ImageButton mDelete;
    LineChart mLineChart;
    TextView mYlabel; TextView mXlabel;
    LinearLayout mLLCharts;

    LinearLayout mShowGraphs;
    TextView mShowGraphTV;
    ImageView mShowGraphIV;

    ViewHolder(View itemView) {
      super(itemView);
      
      //Image
      mImage = itemView.findViewById(R.id.analyze_image_view);
      mTextView_Title = itemView.findViewById(R.id.analyze_filename);
      mTextView_Info = itemView.findViewById(R.id.analyze_fileInfo);

      mSave = itemView.findViewById(R.id.analyze_saveButton);
      mDrive = itemView.findViewById(R.id.analyze_driveButton);
      mDelete = itemView.findViewById(R.id.analyze_deleteButton);

      mLineChart = itemView.findViewById(R.id.analyze_recycler_chart);

      mYlabel = itemView.findViewById(R.id.analyze_ylabel);
      mXlabel = itemView.findViewById(R.id.analyze_xlabel);

      mLLCharts = itemView.findViewById(R.id.analyze_chart_view);

      //Show graphs button.
      mShowGraphs = itemView.findViewById(R.id.show_graph_button);
      mShowGraphTV = itemView.findViewById(R.id.item_textview_drop_down);
      mShowGraphIV = itemView.findViewById(R.id.item_drop_down_image);

    }
  }


  /**
   * Returns the units based on Sensor Type given
   * @param senType - String containing the sensor type, used to determine units.
   * @return - String containing units.
   */
  private String getUnits(String senType) {
      String units = "";
      if (senType.toLowerCase().contains("accel") || senType.toLowerCase().contains("gravity")) {
          // Returned as HTML and rendered with Html.fromHtml to show the superscript 2.
          units = "m/s<sup><small>2</small></sup>";
      } else if (senType.toLowerCase().contains("mag")) {
          units = "uT";
      } else if (senType.toLowerCase().contains("humid")) {
          units = "%";
      } else if (senType.toLowerCase().contains("gyro")) {
          units = "rad/sec";
      } else if (senType.toLowerCase().contains("light")) {
          units = "lux";
      } else if (senType.toLowerCase().contains("prox")) {
          units = "cm";
      } else if (senType.toLowerCase().contains("press")) {
          units = "hPa";
      } else if (senType.toLowerCase().contains("temp")) {
          units = "C";
      } else if (senType.toLowerCase().contains("gps")) {
          units = "deg and m/s";
      }
      return units;
  }

  /**
   * checks if the device is online or not.
   * @return - returns true or false
   */
  private boolean isDeviceOnline() {
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean isOnline = false;
    if (connMgr == null) {
      return false;
    }
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnected()) {
      isOnline = true;
    }
    return isOnline;
  }

  //Loads purchase information.
  private void loadPurchases() {
      // Missing keys default to false, so nothing counts as purchased until it has been recorded.
      SharedPreferences sharedPreferences = context.getSharedPreferences(SAVE_PREFS, Context.MODE_PRIVATE);
      mSaveAll = sharedPreferences.getBoolean(SKU_SAVEALL, false);
      mSaveLocal = sharedPreferences.getBoolean(SKU_SAVELOCAL, false);
      mSaveDrive = sharedPreferences.getBoolean(SKU_SAVEDRIVE, false);
  }

  /* Checks if external storage is available for read and write */
  private boolean isExternalStorageWritable() {
      String state = Environment.getExternalStorageState();
      return Environment.MEDIA_MOUNTED.equals(state);
  }

  private void showMessage(String msg) {
      Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
  }
}
