/*
 * Saves sensor readings held by the DataHolder singleton as a tab-separated text file in a folder
 * the user grants through the system document tree picker, then finishes with a result intent that
 * names the saved file or reports an error. onCreate reads the file name and header from the
 * intent or from saved state, then starts a worker thread. That thread reuses the folder URI kept
 * in shared preferences if its persisted read and write grant is still present; otherwise it posts
 * an instruction dialog whose button opens the picker. alterDocument writes the file and sets
 * fileSaved, while failures that end the attempt set fileError; both paths notify LOCK, on which
 * the worker waits before setting the result and finishing. Dialogs and toasts are posted to the
 * main looper because this work may run on the worker thread.
 */
package com.torratro.sensordata.saving;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriPermission;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.torratro.R;
import com.torratro.sensordata.DataHolder;
import com.torratro.sensordata.SensorData;
import com.torratro.sensordata.dataObject;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class saveToLocal extends AppCompatActivity {

    private static final String TAG = "saveToLocal";
    /**
     * Request code given to startActivityForResult by askPermission and checked in
     * onActivityResult to recognise the picker's reply.
     */
    private static final int RETURN_REQUEST_URI_PERMISSION = 201;

    private ContentResolver contentResolver;
    /**
     * Raw readings from DataHolder; when this is non-null, alterDocument writes them and ignores
     * analyzedData.
     */
    private ArrayList<SensorData> sensData;

    /**
     * Processed series from DataHolder, written only when sensData is null; it also decides
     * whether info is read from the intent.
     */
    private dataObject analyzedData;

    //Data from input File
    private String filename;
    /**
     * Sensor-type text from the intent, written as its own header line in the raw format.
     */
    private String fileHeader;


    //Data saved to this file
    private String FILE_SAVED;

    //Intent extra and preference keys
    private static final String FILENAME_KEY = "FileName";
    private static final String SENSORTYPE_KEY = "SensorType";
    private static final String INFO_KEY = "Info";
    /**
     * Trial description written under "Trial Information:" in the analyzed format; read only when
     * analyzedData is non-null.
     */
    private String info;
    /**
     * Sensor type strings compared with the first reading's getSensorType to choose the raw column
     * layout.
     */
    private static final String ANDROID_TYPE = "Android";
    private static final String GPS_TYPE = "GPS";
    /**
     * Preference key for the granted folder tree URI as a string; an empty string means no folder
     * is stored.
     */
    private static final String SAVE_FOLDER_URI_KEY = "save_folder_uri";
    /**
     * Result extras: SAVE_RESULT holds "Saved" or "Error", SAVE_FILE the saved document's display
     * name or an empty string.
     */
    private static final String SAVE_FILE = "savedFile";
    private static final String SAVE_RESULT = "saveResult";

    /**
     * Context used inside lambdas that are posted to the main looper.
     */
    private Activity mActivity;

    private SharedPreferences settings;
    /**
     * Folder URI read once in onCreate; releasePermissions clears the preference but leaves this
     * field unchanged.
     */
    private String folder_uri;

    /**
     * Completion flags polled by the worker thread in startProgress; one of them is set before
     * LOCK is notified so the wait loop can end.
     */
    boolean fileSaved = false;
    boolean fileError = false;
    /**
     * Monitor for the wait and notify hand-off between the worker thread and whichever thread ends
     * the save.
     */
    final Object LOCK = new Object();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        contentResolver = getContentResolver();
        mActivity = this;

        //get shared preferences (have we saved a folder before)
        String prefsName = "OptionsPref";
        // "OptionsPref" is the private preferences file that remembers the chosen folder across
        // launches.
        settings = getSharedPreferences(prefsName, MODE_PRIVATE);
        folder_uri = settings.getString(SAVE_FOLDER_URI_KEY, "");

        // A fresh launch reads the name and header from the intent, while a recreated activity
        // reads them from savedInstanceState; both take the data itself from DataHolder rather
        // than from a bundle.
        if (savedInstanceState == null) {
            Log.i(TAG, "SavedState is null");

            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // Without extras there is no file name, so the activity ends with an "Error"
                // result.
                finishError();
            }
            else {
                filename = extras.getString(FILENAME_KEY);
                fileHeader = extras.getString(SENSORTYPE_KEY);
                sensData = DataHolder.getInstance().getData();
                analyzedData = DataHolder.getInstance().getDataObject();
                if (analyzedData != null)
                    info = extras.getString(INFO_KEY);
            }
        }
        else {
            Log.i(TAG, "SavedState is not null");
            filename = savedInstanceState.getString(FILENAME_KEY);
            fileHeader = savedInstanceState.getString(SENSORTYPE_KEY);
            sensData = DataHolder.getInstance().getData();
            analyzedData = DataHolder.getInstance().getDataObject();
            if (analyzedData != null) {
                info = savedInstanceState.getString(INFO_KEY);
            }
        }

        // A null name ends with an error result; otherwise the save runs on a worker thread so
        // that the blocking wait in startProgress stays off the UI thread.
        if (filename == null) {
            finishError();
        }
        else {
            startProgress(); //launches thread to do processing
        }
    }

    //Launches Android file system to select a location to save the file (and create /Sensor Data/ as needed)
    private void openDocumentTree(){
        // Three outcomes: no stored URI, or a stored URI whose persisted read and write grant is
        // gone, both show the instruction dialog that leads to the picker; a URI with a live grant
        // goes straight to makeDocument without asking the user.
        if (folder_uri.equals("")) {
            Log.e(TAG, "uri not stored");
            showHelpDialog();
        }
        else if (arePermissionsGranted(folder_uri)){
            makeDocument(Uri.parse(folder_uri));

        }
        else {
            Log.e(TAG, "uri permission not stored");
            showHelpDialog();
        }
    }


    /**
     * Scans the persisted URI grants for an exact string match with folderURIString and returns
     * true only if that entry has both read and write access; an empty list, no match, or a match
     * missing either access gives false.
     */
    private boolean arePermissionsGranted(String folderURIString){
        boolean granted = false;
        List<UriPermission> permissionsList = contentResolver.getPersistedUriPermissions();
        for (int i = 0; i < permissionsList.size(); i++){
            if (permissionsList.get(i).getUri().toString().equals(folderURIString)){
                if (permissionsList.get(i).isWritePermission() && permissionsList.get(i).isReadPermission()){
                    granted = true;
                    Log.e(TAG, "permissions ok");
                    break;
                }
            }
        }
        return granted;
    }

    /**
     * Builds the instruction dialog on the main looper, since this can be called from the worker
     * thread; the content view serves only as the inflate parent for layout parameters, because
     * attachToRoot is false.
     */
    private void showHelpDialog() {
        ViewGroup vgroup = findViewById(android.R.id.content);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View dialogView = inflater.inflate(R.layout.dialog_save_local_instructions, vgroup, false);
            Button okButton = dialogView.findViewById(R.id.buttonOk);
            SliderLayout mSlider = dialogView.findViewById(R.id.slider);
            // LinkedHashMap keeps insertion order, so the slides appear in the order the five
            // steps are listed; each caption is also the map key, so captions must stay distinct
            // or a later step replaces an earlier one.
            LinkedHashMap<String, Integer> file_maps = new LinkedHashMap<String, Integer>();

            file_maps.put("Open Tree", R.drawable.save_instructions_0);
            file_maps.put("Browse to Device", R.drawable.save_instructions_1);
            file_maps.put("Select New Folder", R.drawable.save_instructions_2);
            file_maps.put("Create Sensor Data Folder", R.drawable.save_instructions_3);
            file_maps.put("Select Save Location", R.drawable.save_instructions_4);


            for (String name : file_maps.keySet()) {
                TextSliderView textSliderView = new TextSliderView(mActivity);
                textSliderView
                        .description(name)
                        .image(file_maps.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit);

                // Each slide carries its caption in a Bundle under the key "extra".
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra", name);

                mSlider.addSlider(textSliderView);
            }
            mSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setView(dialogView);
            AlertDialog alert = builder.create();
            // The dialog cannot be cancelled, so the only way out is the OK button, which launches
            // the picker; the worker thread keeps waiting on LOCK meanwhile.
            alert.setCancelable(false);
            alert.show();
            okButton.setOnClickListener(v -> {
                askPermission();
                alert.dismiss();
            });
        };
        mainHandler.post(runnable);

    }

    private void askPermission() {
        // The persistable flag lets onActivityResult keep the grant across restarts, and the
        // prefix flag extends the grant to URIs below the chosen tree, such as the file
        // makeDocument creates.
        Intent filePickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        filePickerIntent.addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        startActivityForResult(filePickerIntent, RETURN_REQUEST_URI_PERMISSION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        Log.e(TAG, "OnActivityResult. Request Code: " + requestCode + "; resultCode; " + resultCode);
        // Stays true unless an OK reply to the picker request arrives, so a cancelled picker
        // reaches closeFile, which sets fileError and wakes the worker.
        boolean errorReturningFileDescriptor = true;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode ==  RETURN_REQUEST_URI_PERMISSION && resultData != null) {
                Uri treeUri = resultData.getData();
                if (treeUri != null) {

                    Log.e(TAG, "got uri: " + treeUri.toString());
                    // The URI is decoded so that an encoded colon at the end becomes a literal ":"
                    // for the root test below.
                    String folderName = Uri.decode(treeUri.toString());

                    // A decoded tree URI ending in ":" has nothing after the volume id, so it is a
                    // volume root; this is refused with toast 2 and folder selection starts again
                    // without taking a grant.
                    if (folderName.endsWith(":")) {
                        showToast(2);
                        openDocumentTree();
                        return;
                    }

                    // Taking the persistable grant and storing the URI string lets later launches
                    // pass arePermissionsGranted and skip the dialog.
                    contentResolver.takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(SAVE_FOLDER_URI_KEY, treeUri.toString());
                    editor.apply();

                    // On this path makeDocument and the file write run on the main thread, whereas
                    // with a stored, still-granted URI they run on the worker thread.
                    makeDocument(treeUri);
                }
                errorReturningFileDescriptor = false;
            }
        }

        if (errorReturningFileDescriptor){
            closeFile();
        }
    }

    // creates the document, if needed
    private void makeDocument(Uri uri){
        // fromTreeUri can return null, and exists is false for a folder deleted after it was
        // granted; both cases clear the stored grant, show toast 1 and restart folder selection.
        DocumentFile documentsTree = DocumentFile.fromTreeUri(this, uri);
        if (documentsTree != null && documentsTree.exists()){
            // createFile can return null, which checkCanWrite treats as a write failure.
            DocumentFile userFile = documentsTree.createFile("*/txt", filename);
            checkCanWrite(userFile);
        }
        else {
            Log.e(TAG, "Directory not found or deleted.");
            releasePermissions(uri);
            showToast(1);
            // folder_uri still holds the old string, so this retry reaches showHelpDialog through
            // the permission check, since the grant was just released.
            openDocumentTree();
        }
    }

    private void checkCanWrite(DocumentFile userFile) {
        // A null file or one without write access shows toast 3 and ends the save through
        // closeFile, giving an error result.
        if (userFile != null && userFile.canWrite()){
            Log.e(TAG, "file.uri = ${file.uri.toString()}");
            alterDocument(userFile.getUri());
        }
        else {
            Log.e(TAG, "no file or cannot write");
            showToast(3);
            closeFile();
        }
    }

    /**
     * Maps an error code to a long toast on the main looper: 1 for a deleted folder, 2 for a
     * volume root, 3 for a write failure; any other code shows nothing.
     */
    private void showToast(int errorNumber){
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable runnable = () -> {
            switch (errorNumber){
                case 1:
                    Toast.makeText(mActivity, "Folder deleted, please choose another!", Toast.LENGTH_LONG).show();
                    break;
                case 2:
                    Toast.makeText(mActivity, "Cannot use root folder!", Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(mActivity, "Sorry, unable to write data to your device.", Toast.LENGTH_LONG).show();
                    break;
            }
        };
        mainHandler.post(runnable);
    }

    private void releasePermissions(Uri uri){
        // Drops the persisted grant and blanks the stored URI, so a later launch finds no folder
        // and shows the instruction dialog.
        contentResolver.releasePersistableUriPermission(uri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SAVE_FOLDER_URI_KEY, "");
        editor.apply();
    }


    /**
     * Reports failure as RESULT_OK with SAVE_RESULT "Error" and an empty SAVE_FILE, so the caller
     * must read the extras, not the result code, to tell success from failure.
     */
    private void finishError() {
        Intent intent = new Intent();

        intent.putExtra(SAVE_RESULT, "Error");
        intent.putExtra(SAVE_FILE, "");
        String lenMsg = "Unable to save file to /"+"Sensor Data"+"/.";
        showMessage(this, lenMsg, Toast.LENGTH_LONG);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    //Main loop to wait until we are done to return to calling program
    private void startProgress() {
        // The worker first drives folder selection, which either writes the file at once or hands
        // off to the dialog and picker on the UI thread, and then blocks on LOCK.
        Thread t = new Thread(() -> {
            openDocumentTree();
            synchronized(LOCK) {
                // The flags are rechecked after each wake-up, so a notify that sets neither flag
                // simply resumes the wait; an interrupt breaks out with both flags false, and the
                // result then carries no extras.
                while (!fileSaved & !fileError) {
                    try {
                        LOCK.wait();
                    } catch (InterruptedException e) {
                        Log.i(TAG, "Sleep Interrupted");
                        break;
                    }
                }
            }
            Intent intent = new Intent();
            // The two flags are tested separately; fileSaved is checked second, so if both were
            // set its "Saved" extras would overwrite "Error".
            if (fileError) {
                Log.i(TAG, "There was an error saving the file");
                intent.putExtra(SAVE_RESULT, "Error");
                intent.putExtra(SAVE_FILE, "");
            }

            if (fileSaved) {
                Log.i(TAG, "File was saved appropriately");
                intent.putExtra(SAVE_RESULT, "Saved");
                intent.putExtra(SAVE_FILE, FILE_SAVED);
            }
            // The result code is RESULT_OK in every outcome; SAVE_RESULT carries the actual
            // status.
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
        t.start();
    }

    /**
     * Writes one data set as tab-separated text to the document URI, records the document's
     * display name and sets fileSaved; an IOException instead shows a message and sets fileError.
     * In both cases LOCK is notified so the worker in startProgress can finish.
     */
    private void alterDocument(Uri uri) {
        Log.i(TAG, "Trying to save file");
        try {
            // Mode "w" opens the document for writing.
            ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(uri, "w");
            String versionName = "";

            // If the package lookup fails, versionName stays empty and the citation line is
            // written without a version.
            try { //pulls version name
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                versionName = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            if (pfd != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());

                Log.e(TAG, "FOS: " + fileOutputStream.toString());
                OutputStreamWriter osw = new OutputStreamWriter(fileOutputStream);
                BufferedWriter fw = new BufferedWriter(osw);

                // Raw readings take priority: analyzedData is written only when sensData is null.
                if (sensData != null) {
                    // Raw header: trial name, device model, a blank line, the sensor-type header,
                    // the two citation strings with the version appended to the first, then a
                    // blank line before the column labels.
                    fw.write("Trial:");
                    fw.write("\t");
                    fw.write(filename);
                    fw.newLine();
                    fw.write("Phone/Tablet Model:");
                    fw.write("\t");
                    fw.write(getDeviceName());

                    fw.newLine();
                    fw.newLine();
                    fw.write(fileHeader);
                    fw.newLine();
                    fw.write(getResources().getString(R.string.product_citation) + versionName);
                    fw.newLine();
                    fw.write(getResources().getString(R.string.creator_citation));
                    fw.newLine();
                    fw.newLine();

                    // A file name containing "psd" labels the first column as frequency; every
                    // other name labels it as Unix time in milliseconds.
                    if (filename.contains("psd"))
                        fw.write("Frequency (Hz)");
                    else
                        fw.write("Unix Time (ms since Jan 1, 1970)");

                    int i;
                    // Only the first reading decides the layout, so all readings are expected to
                    // share its type and size; an empty list writes just the first label with no
                    // line ending.
                    if (sensData.size() > 0) {
                        if (sensData.get(0).getSensorType().equals(ANDROID_TYPE)) {
                            // getSize picks both the column labels and the matching SensorData
                            // formatter; for example, size 5 gives X Y Z w via toStringGRotVect
                            // and size 6 adds accuracy via toStringRotVect, while sizes not listed
                            // fall back to plain X Y Z with toString.
                            switch (sensData.get(0).getSize()) {
                                case 2:

                                    fw.write("\tX");
                                    fw.newLine();
                                    for (i = 0; i < sensData.size(); i++) {
                                        fw.write(sensData.get(i).toStringX());
                                        fw.newLine();
                                    }
                                    break;
                                case 5:
                                    fw.write("\tX\tY\tZ\tw");
                                    fw.newLine();
                                    for (i = 0; i < sensData.size(); i++) {
                                        fw.write(sensData.get(i).toStringGRotVect());
                                        fw.newLine();
                                    }
                                    break;
                                case 6:

                                    fw.write("\tX\tY\tZ\tw\taccuracy");
                                    fw.newLine();
                                    for (i = 0; i < sensData.size(); i++) {
                                        fw.write(sensData.get(i).toStringRotVect());
                                        fw.newLine();
                                    }
                                    break;
                                // Size 16 gives fifteen value labels after the first column, each
                                // row produced by toStringSixDOF.
                                case 16:

                                    fw.write("\tX\tY\tZ\tw\ttx\tty\ttz\tdrx\tdry\tdrz\tdrw\tdtx\tdty\tdtz\tnum");
                                    fw.newLine();
                                    Log.e(TAG, "First data: " + sensData.get(0));
                                    for (i = 0; i < sensData.size(); i++) {
                                        fw.write(sensData.get(i).toStringSixDOF());
                                        fw.newLine();
                                    }
                                    break;
                                case 7:

                                    fw.write("\tX\tY\tZ\te1\te2\te3");
                                    fw.newLine();
                                    for (i = 0; i < sensData.size(); i++) {
                                        fw.write(sensData.get(i).toStringUncalibrated());
                                        fw.newLine();
                                    }
                                    break;
                                default:
                                    fw.write("\tX\tY\tZ");
                                    fw.newLine();
                                    for (i = 0; i < sensData.size(); i++) {
                                        fw.write(sensData.get(i).toString());
                                        fw.newLine();
                                    }
                                    break;
                            }
                        }
                        else if (sensData.get(0).getSensorType().equals(GPS_TYPE)) { //GPS
                            fw.write("\tLatitude\tLongitude\tSpeed");
                            fw.newLine();
                            for (i = 0; i < sensData.size(); i++) {
                                fw.write(sensData.get(i).toString());
                                fw.newLine();
                            }
                        }
                        else { //OTHER
                            // Types other than Android and GPS get no value labels; the label line
                            // ends right after the first column.
                            fw.newLine();
                            int j;
                            for (j = 0; j < sensData.size(); j++) {
                                String vals = sensData.get(j).getDeviceValuesString();
                                // Drops the first and last characters and splits on comma-space;
                                // for example "[1.5, 2.0]" with timestamp 1000 becomes the row
                                // "1000\t1.5\t2.0". The string is expected to be at least two
                                // characters long.
                                vals = vals.substring(1, vals.length() - 1);
                                String[] valsArray = vals.split(", ");
                                fw.write(Long.toString(sensData.get(j).getTimestamp()));
                                for (String val : valsArray) {
                                    fw.write("\t");
                                    fw.write(val);
                                }
                                fw.newLine();
                            }
                        }
                    }
                    // Closing the BufferedWriter flushes its buffer; without this call the last
                    // buffered rows would not reach the file.
                    fw.close();
                }
                else if (analyzedData != null) {
                    // Analyzed header: trial name, "Trial Information:" with info on the next
                    // line, then the citations and a blank line; no device model line is written
                    // here.
                    fw.write("Trial:");
                    fw.write("\t");
                    fw.write(filename);
                    fw.newLine();
                    fw.write("Trial Information:");
                    fw.newLine();
                    fw.write(info);
                    fw.newLine();
                    fw.write(getResources().getString(R.string.product_citation) + versionName);
                    fw.newLine();
                    fw.write(getResources().getString(R.string.creator_citation));
                    fw.newLine();
                    fw.newLine();

                    // The first label follows the same "psd" rule as the raw format, in shorter
                    // wording.
                    if (filename.contains("psd"))
                        fw.write("Frequency");
                    else
                        fw.write("Time");
                    fw.write("\t");

                    // The labels depend only on which optional series are null. X is a quaternion
                    // component when E1 exists and either E3 is absent (rotation vector) or Tz
                    // exists (six degrees of freedom); with E1 and E3 present but no Tz, X stays
                    // plain.
                    if((analyzedData.getE1() != null) && ((analyzedData.getE3() == null) || (analyzedData.getTz() != null))) { // full quaternion
                        fw.write("X*sin(θ/2)");
                    }
                    else {
                        fw.write("X");
                    }

                    // && binds tighter than ||, so this reads as (Y and no E1) or (E3 and no Tz),
                    // which gives plain Y and Z for three-axis series and for the bias/drift
                    // layout.
                    if ((analyzedData.getY() != null) && (analyzedData.getE1() == null) || (analyzedData.getE3() != null) && (analyzedData.getTz() == null)) { //Rotation vector, Accel, Gyro, etc
                        fw.write("\t");
                        fw.write("Y");
                        fw.write("\t");
                        fw.write("Z");
                    }
                    else if (analyzedData.getY() != null) { // an X-only series has no Y or Z column
                        fw.write("\t");
                        fw.write("Y*sin(θ/2)");
                        fw.write("\t");
                        fw.write("Z*sin(θ/2)");
                    }

                    // Example for a rotation vector with accuracy (E1 and E2 set, E3 and Tz null):
                    // labels Time, X*sin(θ/2), Y*sin(θ/2), Z*sin(θ/2), cos(θ/2), Accuracy, which
                    // match the row values time, X, Y, Z, E1, E2.
                    if (analyzedData.getE1() != null) { //rotvec, SixDOF
                        if (analyzedData.getE3() == null) {//only rotvec
                            fw.write("\t");
                            fw.write("cos(θ/2)");
                            if (analyzedData.getE2() != null) {
                                fw.write("\t");
                                fw.write("Accuracy");
                            }
                        }
                        else { //SixDOF or uncal
                            // In this layout E1, E2 and E3 fill the three Bias/Drift columns in
                            // the rows below.
                            if (analyzedData.getTz() == null) //uncal
                            {
                                fw.write("\t");
                                fw.write("Bias/Drift X");
                                fw.write("\t");
                                fw.write("Bias/Drift Y");
                                fw.write("\t");
                                fw.write("Bias/Drift Z");
                            }
                            else { //6DOF
                                // Twelve labels follow Z, matching the row values E1, E2, E3, Tz,
                                // the four Dr values, the three Dt values and Num, in that order.
                                fw.write("\tcos(θ/2)\tTranslation along x\tTranslation along y\tTranslation along z\tDelta quaternion rotation X*sin(θ/2)\tDelta quaternion rotation Y*sin(θ/2)\tDelta quaternion rotation Z*sin(θ/2)\tDelta quaternion rotation cos(θ/2)\tDelta translation along x\tDelta translation along y\tDelta translation along z\tSequence Number");
                            }
                        }
                    }


                    fw.newLine();


                    // The row count follows X's length; time and every non-null series must have
                    // at least as many entries, or get would throw.
                    if (analyzedData.getX().size() > 0) {

                        for (int i = 0; i < analyzedData.getX().size(); i++) {
                            fw.write(analyzedData.getTime().get(i).toString());
                            fw.write("\t");
                            fw.write(analyzedData.getX().get(i).toString());

                            // Each optional series is written only when non-null, in the same
                            // order as the labels above, so the columns stay aligned with the
                            // header.
                            if (analyzedData.getY() != null) {
                                fw.write("\t");
                                fw.write(analyzedData.getY().get(i).toString());
                                fw.write("\t");
                                fw.write(analyzedData.getZ().get(i).toString());
                            }

                            if (analyzedData.getE1() != null) {
                                fw.write("\t");
                                fw.write(analyzedData.getE1().get(i).toString());
                            }
                            if (analyzedData.getE2() != null) {
                                fw.write("\t");
                                fw.write(analyzedData.getE2().get(i).toString());
                            }
                            if (analyzedData.getE3() != null) {
                                fw.write("\t");
                                fw.write(analyzedData.getE3().get(i).toString());
                            }
                            // A non-null Tz is taken to mean that the Dr, Dt and Num series are
                            // present too; they are read without null checks.
                            if (analyzedData.getTz() != null) {
                                fw.write("\t");
                                fw.write(analyzedData.getTz().get(i).toString());
                                fw.write("\t");
                                fw.write(analyzedData.getDrx().get(i).toString());
                                fw.write("\t");
                                fw.write(analyzedData.getDry().get(i).toString());
                                fw.write("\t");
                                fw.write(analyzedData.getDrz().get(i).toString());
                                fw.write("\t");
                                fw.write(analyzedData.getDrw().get(i).toString());
                                fw.write("\t");
                                fw.write(analyzedData.getDtx().get(i).toString());
                                fw.write("\t");
                                fw.write(analyzedData.getDty().get(i).toString());
                                fw.write("\t");
                                fw.write(analyzedData.getDtz().get(i).toString());
                                fw.write("\t");
                                fw.write(analyzedData.getNum().get(i).toString());

                            }
                            fw.newLine();
                        }
                    }
                    fw.close();
                }
                // The writer does not own the descriptor, so it is closed here.
                pfd.close();
                // FILE_SAVED is the provider's display name for the created document, which
                // startProgress returns as SAVE_FILE.
                FILE_SAVED = queryName(contentResolver, uri);
                Log.e(TAG, "File: " + FILE_SAVED + " saved to disk");
                // fileSaved is set only after both closes succeed; an exception before this point
                // leaves it false, and the catch block sets fileError instead.
                fileSaved = true;
            }
            // Waking the worker under LOCK lets startProgress read the flags and return the
            // result.
            synchronized (LOCK) {
                LOCK.notifyAll();
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            // The message is shown through showMessage because this method can run on the worker
            // thread.
            String lenMsg = "Sorry. Unable to save file: " + filename +". Please ensure that you have enabled permissions. Restart app and try again.";
            showMessage(this, lenMsg, Toast.LENGTH_LONG);
            fileError = true;
            synchronized (LOCK) {
                LOCK.notifyAll();
            }
        }
    }

    /**
     * Reads the DISPLAY_NAME column of the first row from a query on the document URI; it expects
     * a non-null cursor with at least one row.
     */
    private String queryName(ContentResolver resolver, Uri uri) {
        Cursor returnCursor = resolver.query(uri, null, null, null, null);
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        returnCursor.moveToFirst();
        String name = returnCursor.getString(nameIndex);
        returnCursor.close();
        return name;
    }


    /**
     * Shows a toast on the UI thread, so the error paths can call it from the worker thread.
     */
    public void showMessage(final Activity context, final String msg, final int dur) {
        this.runOnUiThread(() -> Toast.makeText(context, msg, dur).show());
    }

    /**
     * If the model string starts with the manufacturer (a case-sensitive test), only the model is
     * capitalized; for example, manufacturer "maker" and model "maker x1" give "Maker X1".
     * Otherwise, manufacturer "maker" and model "z9 plus" give "Maker z9 plus", with the model
     * left unchanged.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases the first letter of each whitespace-separated word. A leading non-letter keeps
     * the flag set until a letter appears, so "9lives" becomes "9Lives"; a null or empty string is
     * returned as is.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * Ends a failed save by setting fileError and waking the worker, which then returns an "Error"
     * result and finishes; no stream is involved here.
     */
    private void closeFile() {
        Log.e(TAG, "closing file");
        fileError = true;
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }


}
