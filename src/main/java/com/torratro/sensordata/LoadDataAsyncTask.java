/*
 * Loads a tab-separated sensor recording picked as a DocumentFile and opens it in the analyzeData
 * screen. AsyncTask runs the steps in order. onPreExecute shows a progress dialog on the UI
 * thread. doInBackground parses the file into a ChartObject. onPostExecute dismisses the dialog,
 * stores the result in the DataHolder singleton and starts the activity. The parser skips
 * everything up to a line containing "Time" and turns each later row into chart entries. The row
 * width chooses how many series the ChartObject gets.
 */
package com.torratro.sensordata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.github.mikephil.charting.data.Entry;
import com.torratro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Takes DocumentFile input and reports no progress and no result value; the parsed data travels to
 * onPostExecute through the rawdata field instead.
 */
public class LoadDataAsyncTask extends AsyncTask<DocumentFile, Void, Void> {
    private static final String TAG = "LoadDataAsyncTask";

    /**
     * Held weakly so the task does not keep the Context alive; onPreExecute assumes it has not been
     * cleared yet, and onPostExecute checks first.
     */
    private final WeakReference<Context> context;
    /**
     * Created and shown in onPreExecute; onPostExecute dismisses it, but only when the Context is
     * still usable.
     */
    private AlertDialog loadActivityProgressDialog;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute; AsyncTask runs
     * these two in that order. It stays null when reading fails.
     */
    private ChartObject rawdata;

    LoadDataAsyncTask(Context context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        // Create alert dialog
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context.get());
        // Cancelling the dialog only hides it: the load keeps running and onPostExecute still
        // starts the analysis screen.
        dialogBuilder.setCancelable(true);

        // Inflate layout
        View dialogView = View.inflate(context.get(), R.layout.progress_bar_layout, null);

        // Set text in the layout
        TextView textView = dialogView.findViewById(R.id.dialog_textview);
        textView.setText(R.string.please_wait_loading);

        // Set image in the layout
        ImageView imageView = dialogView.findViewById(R.id.dialog_imageview);
        Drawable d = context.get().getDrawable(R.drawable.ic_timeline_white_24dp);
        imageView.setImageDrawable(d);

        dialogBuilder.setView(dialogView);

        // Create the dialog
        loadActivityProgressDialog = dialogBuilder.create();

        // Show the dialog
        loadActivityProgressDialog.show();
    }

    @Override
    protected Void doInBackground(DocumentFile... selectedFiles) {
        // Only the first of the given files is read; any others are ignored.
        Log.e(TAG, "File: " + selectedFiles[0].getName());

        try {
            // readTextFromUri catches read errors itself and returns null, so a failed read leaves
            // rawdata null.
            rawdata = readTextFromUri(selectedFiles[0].getUri());
        } catch (IOException io) {
            Log.e(TAG, "Error reading file: " + io.getLocalizedMessage());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The screen that started the load may have been closed or rebuilt meanwhile; its dialog
        // went with it and there is nothing left to open the data from.
        if (context.get() == null || (context.get() instanceof Activity && ((Activity) context.get()).isDestroyed()))
            return;
        // Dismiss the dialog box
        loadActivityProgressDialog.dismiss();

        // Load the plot
        Intent intent = new Intent(context.get(), analyzeData.class);
        // The data is stored before startActivity, so it is already in the holder when the new
        // screen is launched.
        DataHolder.getInstance().setChartObject(rawdata);
        context.get().startActivity(intent);
    }

    /**
     * Every row before the first line containing "Time" is header: a "Trial:" line supplies the
     * trial name, and the "Time" line marks where the data starts. After that, column 0 is a
     * timestamp and columns 1 and up are values. All series share the same x value, which is the
     * seconds elapsed since the first data row.
     */
    private ChartObject readTextFromUri(Uri uri)  throws IOException {
        // Reads the tab-separated data from the file

        float time = 0.0f;
        // Stays empty when the header has no "Trial:" line with a second field.
        String trialName = "";
        String[] fields, pathParts;

        // Declare the plot arrays
        ArrayList<Entry> points = new ArrayList<>();
        ArrayList<Entry> points1 = new ArrayList<>();
        ArrayList<Entry> points2 = new ArrayList<>();
        ArrayList<Entry> points3 = new ArrayList<>();
        ArrayList<Entry> points4 = new ArrayList<>();
        ArrayList<Entry> points5 = new ArrayList<>();
        ArrayList<Entry> points6 = new ArrayList<>();
        ArrayList<Entry> points7 = new ArrayList<>();

        ArrayList<Entry> points8 = new ArrayList<>();
        ArrayList<Entry> points9 = new ArrayList<>();
        ArrayList<Entry> points10 = new ArrayList<>();
        ArrayList<Entry> points11 = new ArrayList<>();
        ArrayList<Entry> points12 = new ArrayList<>();
        ArrayList<Entry> points13 = new ArrayList<>();
        ArrayList<Entry> points14 = new ArrayList<>();

        // Raw timestamp of the first data row, in the file's own units (milliseconds when millis
        // is set). It is passed to ChartObject together with the relative times.
        double initialTime = 0;
        boolean header = false;
        boolean millis = false; // Are the timestamps in milliseconds since Jan 1
        // These flags are never reset, so each one records whether any row had that width. The
        // check order at the end decides which one wins.
        boolean case4 = false;
        boolean case5 = false;
        boolean case6 = false;
        boolean case7 = false;
        boolean fullData = false;

        ContentResolver contentResolver = context.get().getContentResolver();

        try (
                InputStream file = contentResolver.openInputStream(uri);
                BufferedReader csvReader = new BufferedReader(new InputStreamReader(Objects.requireNonNull(file)))
        ) {
            String row;

            // Counts only parsed data rows, not header or blank ones. It is stored as each Entry's
            // attached data, so entries from the same row share one index.
            int numberOfRows = 0; // Index stored with each data point

            while ((row = csvReader.readLine()) != null) {
                // String.split drops trailing empty strings, so a row ending in tabs gets fewer
                // fields. For example, "1\t2\t\t" yields 2 fields, not 4.
                fields = row.split("\t");

                if (!header) {
                    // Before the header: read the trial name and look for the header line
                    if (row.contains("Trial:")) {
                        if (fields.length > 1) {
                            // Keeps only the last path segment. For example, "Trial:\tlogs/run7"
                            // gives the name "run7".
                            pathParts = fields[1].split("/");
                            trialName = pathParts[pathParts.length - 1];
                        }
                    } else if (row.contains("Time")) {
                        // The "Trial:" test comes first, so a trial line that happens to contain
                        // "Time" is not taken as the header.
                        header = true;
                        if (row.contains("ms since Jan 1")) { // If the tstamps are in millisec since jan 01
                            millis = true;
                        }
                    }
                    // The header line itself is skipped too, so data parsing starts with the next
                    // row.
                    continue;
                }

                // Start reading the data file after the file header is encountered. A blank row,
                // such as one at the end of the file, holds no sample and is skipped.
                if (fields[0].isEmpty()) {
                    Log.e(TAG, "Skipping a row with no data; data size = " + points.size() + ".");
                    continue;
                }

                // Create the arrays
                Entry point, point1, point2, point3, point4, point5, point6, point7,
                        point8, point9, point10, point11, point12, point13, point14;

                // The first data row defines time zero. Every later time is measured from its
                // timestamp.
                if (points.size() == 0) {
                    time = 0.0f;
                    initialTime = Double.parseDouble(fields[0]);
                } else {
                    if (millis) { // Convert millisec to sec
                        // For example, with a first timestamp of 1000 ms and a row at 1500 ms,
                        // time = 500 / 1000 = 0.5 s.
                        time = (float) (Double.parseDouble(fields[0]) - initialTime) / 1000f;
                    } else {
                        time = (float) (Double.parseDouble(fields[0]) - initialTime);
                    }
                    // Check that current time is greater than the previous time
                    if (time <= points.get(points.size() - 1).getX()) {
                        time = points.get(points.size() - 1).getX() + 0.001f;
                    }
                }

                // Read in 1D array
                point = new Entry(time, Float.parseFloat(fields[1]), numberOfRows);
                // Every data row adds to the first series, whatever its width. Widths other than
                // 4–7 or 16 add only this series.
                points.add(point);

                // The width counts the time column. Four fields mean three value series (points to
                // points2), and sixteen mean all fifteen.
                if (fields.length == 4) {
                    case4 = true;

                    point1 = new Entry(time, Float.parseFloat(fields[2]), numberOfRows);
                    points1.add(point1);

                    point2 = new Entry(time, Float.parseFloat(fields[3]), numberOfRows);
                    points2.add(point2);

                } else if (fields.length == 5) {
                    case5 = true;

                    point1 = new Entry(time, Float.parseFloat(fields[2]), numberOfRows);
                    points1.add(point1);

                    point2 = new Entry(time, Float.parseFloat(fields[3]), numberOfRows);
                    points2.add(point2);

                    point3 = new Entry(time, Float.parseFloat(fields[4]), numberOfRows);
                    points3.add(point3);

                } else if (fields.length == 6) {
                    case6 = true;

                    point1 = new Entry(time, Float.parseFloat(fields[2]), numberOfRows);
                    points1.add(point1);

                    point2 = new Entry(time, Float.parseFloat(fields[3]), numberOfRows);
                    points2.add(point2);

                    point3 = new Entry(time, Float.parseFloat(fields[4]), numberOfRows);
                    points3.add(point3);

                    point4 = new Entry(time, Float.parseFloat(fields[5]), numberOfRows);
                    points4.add(point4);

                } else if (fields.length == 7) {
                    case7 = true;

                    point1 = new Entry(time, Float.parseFloat(fields[2]), numberOfRows);
                    points1.add(point1);

                    point2 = new Entry(time, Float.parseFloat(fields[3]), numberOfRows);
                    points2.add(point2);

                    point3 = new Entry(time, Float.parseFloat(fields[4]), numberOfRows);
                    points3.add(point3);

                    point4 = new Entry(time, Float.parseFloat(fields[5]), numberOfRows);
                    points4.add(point4);

                    point5 = new Entry(time, Float.parseFloat(fields[6]), numberOfRows);
                    points5.add(point5);

                } else if (fields.length == 16) {
                    // Read in all 15 data columns
                    point1 = new Entry(time, Float.parseFloat(fields[2]), numberOfRows);
                    points1.add(point1);

                    point2 = new Entry(time, Float.parseFloat(fields[3]), numberOfRows);
                    points2.add(point2);

                    point3 = new Entry(time, Float.parseFloat(fields[4]), numberOfRows);
                    points3.add(point3);

                    point4 = new Entry(time, Float.parseFloat(fields[5]), numberOfRows);
                    points4.add(point4);

                    point5 = new Entry(time, Float.parseFloat(fields[6]), numberOfRows);
                    points5.add(point5);

                    point6 = new Entry(time, Float.parseFloat(fields[7]), numberOfRows);
                    points6.add(point6);

                    point7 = new Entry(time, Float.parseFloat(fields[8]), numberOfRows);
                    points7.add(point7);

                    point8 = new Entry(time, Float.parseFloat(fields[9]), numberOfRows);
                    points8.add(point8);

                    point9 = new Entry(time, Float.parseFloat(fields[10]), numberOfRows);
                    points9.add(point9);

                    point10 = new Entry(time, Float.parseFloat(fields[11]), numberOfRows);
                    points10.add(point10);

                    point11 = new Entry(time, Float.parseFloat(fields[12]), numberOfRows);
                    points11.add(point11);

                    point12 = new Entry(time, Float.parseFloat(fields[13]), numberOfRows);
                    points12.add(point12);

                    point13 = new Entry(time, Float.parseFloat(fields[14]), numberOfRows);
                    points13.add(point13);

                    point14 = new Entry(time, Float.parseFloat(fields[15]), numberOfRows);
                    points14.add(point14);

                    // Set after all fifteen entries are added, like the case flags above.
                    fullData = true;
                }
                // Incremented after the row's entries are created, so the first data row gets
                // index 0.
                numberOfRows++;
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException Error.");
            // A failure while opening, reading or closing the stream discards everything parsed so
            // far and returns null.
            return null;
        }

        // The narrowest width seen wins. A file with both 4-field and 16-field rows returns three
        // series, not fifteen. Longer series are still filled, but they are not passed on.
        if (case4) {
            return new ChartObject(trialName, points, points1, points2, initialTime);
        } else if (case5) {
            return new ChartObject(trialName, points, points1, points2, points3, initialTime);
        } else if (case6) {
            return new ChartObject(trialName, points, points1, points2, points3, points4, initialTime);
        } else if (case7) {
            return new ChartObject(trialName, points, points1, points2, points3, points4, points5, initialTime);
        } else if (fullData) {
            return new ChartObject(trialName, points, points1, points2, points3, points4, points5, points6, points7, points8,
                    points9, points10, points11, points12, points13, points14, initialTime);
        } else {
            // Reached when no row matched one of the multi-series widths, so only the first value
            // column is charted.
            return new ChartObject(trialName, points, initialTime);
        }

    } // end readTextFromUri

}
