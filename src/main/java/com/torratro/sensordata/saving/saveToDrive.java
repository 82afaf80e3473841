/*
 * Uploads a recorded trial to the user's Google Drive as a tab-separated text file in a folder
 * named "SensorData", then returns a result to the screen that started it. onCreate shows a
 * progress dialog, starts Google sign-in and loads the trial from one of two shared holders. After
 * sign-in, handleSignInResult builds a Drive client, searchFolder finds the folder or hands off to
 * createFolder, and createFileInFolder uploads the text built by generateContent. The fields set
 * in onCreate are read later by these asynchronous callbacks, so onSaveInstanceState keeps them
 * when the screen is rebuilt. The success path and the failure listeners end in finishActivity,
 * which reports "Saved" or "Error" together with the caller's index.
 */
package com.torratro.sensordata.saving;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torratro.R;
import com.torratro.sensordata.DataHolder;
import com.torratro.sensordata.DataobjectHolder;
import com.torratro.sensordata.SensorData;
import com.torratro.sensordata.dataObject;
import com.torratro.sensordata.util.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class saveToDrive extends AppCompatActivity{

    private static final String TAG = "saveGaitToDrive";
    /**
     * Null until sign-in succeeds; searchFolder checks it before any Drive call, and createFolder
     * and createFileInFolder rely on it already being set.
     */
    private DriveServiceHelper mDriveServiceHelper;
    /**
     * Set in onCreate and used for both the folder lookup and the folder creation, so a new folder
     * gets the same name the next search looks for.
     */
    private String folderName;
    private String filename;
    private String fileHeader;
    private String phoneHeader;
    /**
     * Returned unchanged in the result Intent so the caller can tell which of its entries this
     * save belongs to; it is -1 when neither the extras nor the saved state hold it.
     */
    private int index;
    private AlertDialog progressDialog;
    /**
     * Only one of sensData and dataObj is loaded for a given save, depending on writeSens.
     */
    private ArrayList<SensorData> sensData;
    private dataObject dataObj;
    /**
     * True selects the SensorData list and false selects the dataObject. It stays null when no
     * extras arrive, and the guard at the end of onCreate then treats that as missing data.
     */
    private Boolean writeSens;

    /**
     * Compared against the sensor type of the first record in sensData; the match picks the column
     * layout for the whole file.
     */
    private static final String GPS_TYPE = "GPS";
    private static final String ANDROID_TYPE = "Android";

    /**
     * These keys are used for the incoming extras, the saved state and, for INDEX_KEY and
     * SAVE_RESULT, the result Intent, so they must match the keys the caller uses.
     */
    private static final String INDEX_KEY = "recycler_index";
    private static final String FILENAME_KEY = "FileName";
    private static final String FILEHEADER_KEY = "SensorType";
    private static final String PHONEDATA_KEY = "PhoneData";
    private static final String DATAFORMAT_KEY = "DataFormat";
    private static final String SAVE_RESULT = "saveResult";

    private static final int REQUEST_CODE_SIGN_IN = 1;

    @Override
    protected void onPause() {
        super.onPause();
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    // The dialog comes back whenever this screen does, until the save finishes.
    @Override
    protected void onResume() {
        super.onResume();
        if(progressDialog != null && !isFinishing()){
            progressDialog.show();
        }
    }

    // Keeps what onCreate reads back when the screen is rebuilt, as during sign-in.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FILENAME_KEY, filename);
        outState.putString(FILEHEADER_KEY, fileHeader);
        outState.putString(PHONEDATA_KEY, phoneHeader);
        outState.putInt(INDEX_KEY, index);
        // Only the format flag is saved, not the data itself; onCreate fetches the data again from
        // the holders. Saving null whenever writeSens is not false means a restore takes the
        // SensorData branch.
        outState.putString(DATAFORMAT_KEY, Boolean.FALSE.equals(writeSens) ? "dataObject" : null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is shown before sign-in starts, so the user sees progress during the whole
        // sign-in and upload chain. It is not cancelable; onPause dismisses it, onResume shows it
        // again, and finishActivity dismisses it for good.
        startPD();
        requestSignIn();
        // Set after requestSignIn, but the sign-in result only arrives later through
        // onActivityResult, so searchFolder still sees this value.
        folderName = "SensorData";

        if (savedInstanceState == null) {
            Log.i(TAG, "SavedState is null");
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                Log.e(TAG, "ERROR, no data sent to drive");
                finishActivity(true);
            } else {
                filename = extras.getString(FILENAME_KEY);
                fileHeader = extras.getString(FILEHEADER_KEY);
                phoneHeader = extras.getString(PHONEDATA_KEY);
                String dataFormat = extras.getString(DATAFORMAT_KEY);
                // A missing index defaults to -1, which finishActivity returns as is.
                index = extras.getInt(INDEX_KEY, -1);
                // Only the exact string "dataObject" selects the dataObject holder; a null or any
                // other value falls back to the SensorData list.
                if(dataFormat != null && dataFormat.equals("dataObject")) {
                    dataObj = DataobjectHolder.getInstance().getData();
                    writeSens = false;
                }else{
                    sensData = DataHolder.getInstance().getData();
                    writeSens = true;
                }
            }
        } else {
            // The rebuilt screen reads the same keys that onSaveInstanceState wrote, then pulls
            // the trial from the holders just as the first start does.
            Log.i(TAG, "SavedState is not null");
            filename = savedInstanceState.getString(FILENAME_KEY);
            fileHeader = savedInstanceState.getString(FILEHEADER_KEY);
            phoneHeader = savedInstanceState.getString(PHONEDATA_KEY);
            index = savedInstanceState.getInt(INDEX_KEY, -1);
            String dataFormat = savedInstanceState.getString(DATAFORMAT_KEY);
            if(dataFormat != null && dataFormat.equals("dataObject")) {
                dataObj = DataobjectHolder.getInstance().getData();
                writeSens = false;
            }else{
                sensData = DataHolder.getInstance().getData();
                writeSens = true;
            }
        }

        // For example, if writeSens is true but DataHolder returns null, the caller gets an
        // "Error" result. There is no return after this call, so the log line below still runs.
        if(writeSens == null || (writeSens ? sensData == null : dataObj == null)) {
            Log.i(TAG, "No trial data found to save");
            finishActivity(true);
        }
        Log.i(TAG, "Filename: " + filename);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                Log.e(TAG, "Resultcode: " + resultCode);
                Log.e(TAG, "Intent: " + data);
                // Only RESULT_OK with an Intent continues to the Drive steps; RESULT_CANCELED ends
                // with an error result.
                if(resultCode == RESULT_OK && data != null) {
                    // Handle the result when sign-in is successful.
                    handleSignInResult(data);
                } else if (resultCode == RESULT_CANCELED) {
                    // The user canceled the sign-in flow.
                    finishActivity(true);
                }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestSignIn() {
        Log.d(TAG, "Requesting sign-in");

        // The full DRIVE scope is requested here, and handleSignInResult asks for the same scope
        // on the credential, so the token it obtains matches what the user granted.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DriveScopes.DRIVE))
                .build();
        GoogleSignInClient client = GoogleSignIn.getClient(this, signInOptions);

        // The result of the sign-in Intent is handled in onActivityResult.
        startActivityForResult(client.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    private void handleSignInResult(Intent result) {
        // The Task is resolved from the sign-in Intent; its success listener builds the Drive
        // client and starts the folder search, and its failure listener returns an error result.
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(googleAccount -> {
                    Log.d(TAG, "Signed in as " + googleAccount.getEmail());

                    // Use the authenticated account to sign in to the Drive service.
                    GoogleAccountCredential credential =
                            GoogleAccountCredential.usingOAuth2(
                                    this, Collections.singleton(DriveScopes.DRIVE));
                    // Binds the credential to the signed-in account, so Drive requests are
                    // authorized as that user.
                    credential.setSelectedAccount(googleAccount.getAccount());
                    Drive.Builder driveBuilder =
                            new Drive.Builder(
                                    AndroidHttp.newCompatibleTransport(),
                                    new GsonFactory(),
                                    credential)
                                    .setApplicationName("Drive API Migration");
                    // An optional root URL from private preferences replaces the Drive API
                    // endpoint; when the key is absent, the builder keeps its default root.
                    String driveRootUrl = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE)
                            .getString(Constants.DRIVE_ROOT_URL, null);
                    if (driveRootUrl != null) driveBuilder.setRootUrl(driveRootUrl);
                    Drive googleDriveService = driveBuilder.build();

                    mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                    searchFolder();
                })
                .addOnFailureListener(exception -> {
                    Log.e(TAG, "Unable to sign in.", exception);
                    finishActivity(true);
                });
    }

    private void searchFolder() {
        if (mDriveServiceHelper != null) {
            // The returned folder is serialized with Gson and parsed back into a JsonObject, so
            // the code can test for an "id" field without relying on the result's type.
            mDriveServiceHelper.searchFolder(folderName)
                    .addOnSuccessListener(folder -> {
                        Gson gson = new Gson();
                        String jsonText = gson.toJson(folder);
                        Log.e(TAG, "onSuccess search folder: " + jsonText);
                        JsonObject folderJson = JsonParser.parseString(jsonText).getAsJsonObject();
                        Log.e(TAG, "FolderObj" + folderJson);

                        // An "id" field means the folder exists and the file goes into it. A
                        // result without one, as when nothing matched, leads to createFolder,
                        // which then uploads into the new folder.
                        if (folderJson.has("id")) {
                            Log.e(TAG, "Go to createFileInFolder");
                            createFileInFolder(folderJson.get("id").getAsString());
                        } else {
                            Log.e(TAG, "Go to createFolder");
                            createFolder();
                        }
                    })
                    .addOnFailureListener(exception ->{
                        Log.e(TAG, "onFailure search folder: " + exception.getLocalizedMessage());
                        finishActivity(true);
                    });
        }else{
            Log.e(TAG, "mDriveService is null");
            finishActivity(true);
        }
    }

    private void createFolder() {
        mDriveServiceHelper.createFolder(folderName, null)
                .addOnSuccessListener(folder -> {
                    Gson gson = new Gson();
                    String jsonText = gson.toJson(folder);
                    Log.d(TAG, "onSuccess Folder Create: " + jsonText);
                    JsonObject file = JsonParser.parseString(jsonText).getAsJsonObject();
                    // Unlike searchFolder, this reads "id" without a has check, so a created
                    // folder is expected to serialize with an id.
                    createFileInFolder(file.get("id").getAsString());
                })
                .addOnFailureListener(exception -> {
                    Log.e(TAG, "onFailure of Folder Create: " + exception.getLocalizedMessage());
                    finishActivity(true);
                });
    }

    private void createFileInFolder(String folderID){
        Log.i(TAG, "FolderID: " + folderID);
        // The full file text is built by generateContent on the calling thread before the upload
        // starts, so its size grows with the trial length.
        mDriveServiceHelper.createTextFile(filename,generateContent(),folderID)
                .addOnSuccessListener(file -> {
                    Gson gson = new Gson();
                    String jsonText = gson.toJson(file);
                    Log.d(TAG, "onSuccess File Creation: " + jsonText);
                    // Reaching this listener is the only route to a "Saved" result.
                    finishActivity(false);
                })
                .addOnFailureListener(exception -> {
                    Log.e(TAG, "onFailure File Creation: " + exception.getLocalizedMessage());
                    finishActivity(true);
                });
    }

    private String generateContent(){
        int i;
        // If the package lookup fails, the version stays empty and the citation line ends right
        // after the product citation text.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The header is the phone header, the sensor header, the product citation followed by the
        // version, and the creator citation, then a blank line and a column header row whose first
        // column is time or frequency.
        StringBuilder output = new StringBuilder();
        output.append(phoneHeader);
        output.append("\n");
        output.append(fileHeader);
        output.append("\n");
        output.append(getResources().getString(R.string.product_citation));
        output.append(version);
        output.append("\n");
        output.append(getResources().getString(R.string.creator_citation));

        // A filename containing "psd" makes the first column frequency in Hz instead of a Unix
        // time in milliseconds; the rows are written the same way either way.
        if(filename.contains("psd")){
            output.append("\n\nFrequency (Hz)");
        }else{
            output.append("\n\nUnix Time (ms since Jan 1, 1970)");
        }

        if(writeSens) {
            if(sensData.size()>0) {
                // The first record's type and size set the header and the row format for every
                // record, so later records are expected to match it.
                if (sensData.get(0).getSensorType().equals(ANDROID_TYPE)) {
                    // Each named size yields one fewer value column than its number, for example 4
                    // gives X, Y, Z; 5 a four-part quaternion; 6 that plus accuracy; 7 three axes
                    // plus three bias columns; 16 fifteen six-DOF columns. Any other size gives X
                    // only.
                    int length = sensData.get(0).getSize();
                    if (length == 4) {
                        output.append("\tX\tY\tZ\n");
                    } else if (length == 5) {
                        output.append("\tX*sin(\u03B8/2)\tY*sin(\u03B8/2)\tZ*sin(\u03B8/2)\tcos(\u03B8/2)\n");
                    } else if (length == 6) {
                        output.append("\tX*sin(\u03B8/2)\tY*sin(\u03B8/2)\tZ*sin(\u03B8/2)\tcos(\u03B8/2)\tAccuracy\n");
                    } else if (length == 7) {
                        output.append("\tX\tY\tZ\tBias/Drift X\tBias/Drift Y\tBias/Drift Z\n");
                    } else if (length == 16) {
                        output.append("\tX*sin(\u03B8/2)\tY*sin(\u03B8/2)\tZ*sin(\u03B8/2)\t" +
                                "cos(\u03B8/2)\tTranslation along x\tTranslation along y\tTranslation along z\t" +
                                "Delta quaternion rotation X*sin(\u03B8/2)\tDelta quaternion rotation Y*sin(\u03B8/2)\t" +
                                "Delta quaternion rotation Z*sin(\u03B8/2)\tDelta quaternion rotation cos(\u03B8/2)\t" +
                                "Delta translation along x\tDelta translation along y\tDelta translation along z\tSequence Number\n");
                    } else {
                        output.append("\tX\n");
                    }
                    // The same size check picks the matching SensorData formatter for each row, so
                    // the header and the rows use the same layout.
                    for (i = 0; i < sensData.size(); i++) {
                        if (length == 4) {
                            output.append(sensData.get(i).toString());
                        } else if (length == 5) {
                            output.append(sensData.get(i).toStringGRotVect());
                        } else if (length == 6) {
                            output.append(sensData.get(i).toStringRotVect());
                        } else if (length == 7) {
                            output.append(sensData.get(i).toStringUncalibrated());
                        } else if (length == 16) {
                            output.append(sensData.get(i).toStringSixDOF());
                        } else {
                            output.append(sensData.get(i).toStringX());
                        }
                        output.append("\n");
                    }
                } else if (sensData.get(0).getSensorType().equals(GPS_TYPE)) {
                    output.append("\tLatitude\tLongitude\tSpeed\n");
                    for (i = 0; i < sensData.size(); i++) {
                        output.append(sensData.get(i).toString());
                        output.append("\n");
                    }
                } else {
                    // For any other sensor type the header row ends after the first column with no
                    // value names. Each row is the timestamp followed by the values string with
                    // its first and last characters removed, split on ", ". For example, "[1, 2]"
                    // becomes the columns 1 and 2.
                    String valuesString;
                    String[] values;
                    output.append("\n");
                    for (i = 0; i < sensData.size(); i++) {
                        valuesString = sensData.get(i).getDeviceValuesString();
                        values = valuesString.substring(1, valuesString.length() - 1).split(", ");
                        output.append(sensData.get(i).getTimestamp());
                        for (String s : values) {
                            output.append("\t");
                            output.append(s);
                        }
                        output.append("\n");
                    }
                }
            }
        }else{
            // Which getters return null decides the layout. At most one of e1, e2, e3 and tz is
            // set, and each of them writes every E column it needs on its own.
            boolean xyz = false;
            boolean e1 = false;
            boolean e2 = false;
            boolean e3 = false;
            boolean tz = false;

            // With Y set and E1 null there are three axes; with E1 also null only X is written. E1
            // set with E2 null gives a quaternion; E2 set with E3 null adds accuracy. E3 set with
            // Tz set gives the six-DOF layout, and E3 set with Tz null gives axes plus bias.
            if (dataObj.getY() != null && dataObj.getE1() == null) {
                xyz = true;
                output.append("\tX\tY\tZ\n");
            } else if (dataObj.getE1() == null) {
                output.append("\tX\n");
            } else if (dataObj.getE2() == null) {
                xyz = true;
                e1 = true;
                output.append("\tX*sin(\u03B8/2)\tY*sin(\u03B8/2)\tZ*sin(\u03B8/2)\tcos(\u03B8/2)\n");
            } else if (dataObj.getE3() == null) {
                xyz = true;
                e2 = true;
                output.append("\tX*sin(\u03B8/2)\tY*sin(\u03B8/2)\tZ*sin(\u03B8/2)\tcos(\u03B8/2)\tAccuracy\n");
            } else if (dataObj.getTz() != null) {
                xyz = true;
                tz = true;
                output.append("\tX*sin(\u03B8/2)\tY*sin(\u03B8/2)\tZ*sin(\u03B8/2)\t" +
                        "cos(\u03B8/2)\tTranslation along x\tTranslation along y\tTranslation along z\t" +
                        "Delta quaternion rotation X*sin(\u03B8/2)\tDelta quaternion rotation Y*sin(\u03B8/2)\t" +
                        "Delta quaternion rotation Z*sin(\u03B8/2)\tDelta quaternion rotation cos(\u03B8/2)\t" +
                        "Delta translation along x\tDelta translation along y\tDelta translation along z\tSequence Number\n");
            } else {
                xyz = true;
                e3 = true;
                output.append("\tX\tY\tZ\tBias/Drift X\tBias/Drift Y\tBias/Drift Z\n");
            }

            // The row count comes from the X list, so Time and every other list read in this loop
            // must hold at least as many entries.
            for (i = 0; i < dataObj.getX().size(); i++) {
                output.append(dataObj.getTime().get(i).toString());
                output.append("\t");
                output.append(dataObj.getX().get(i).toString());
                if (xyz){
                    output.append("\t");
                    output.append(dataObj.getY().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getZ().get(i).toString());
                }
                if (e1){
                    output.append("\t");
                    output.append(dataObj.getE1().get(i).toString());
                }
                // E1 is written again here because e1 is false in this layout; it is the same for
                // e3 and tz below.
                if (e2){
                    output.append("\t");
                    output.append(dataObj.getE1().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getE2().get(i).toString());
                }
                if (e3){
                    output.append("\t");
                    output.append(dataObj.getE1().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getE2().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getE3().get(i).toString());
                }
                // The six-DOF order of E1, E2, E3, Tz, the four delta rotations, the three delta
                // translations and the sequence number must match the header written above.
                if (tz){
                    output.append("\t");
                    output.append(dataObj.getE1().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getE2().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getE3().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getTz().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getDrx().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getDry().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getDrz().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getDrw().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getDtx().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getDty().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getDtz().get(i).toString());
                    output.append("\t");
                    output.append(dataObj.getNum().get(i).toString());
                }
                output.append("\n");
            }
        }
        return output.toString();
    }

    private void startPD() {
        // Not cancelable, so the back key cannot close the dialog while the save is still running.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(false);
        View view = View.inflate(this, R.layout.progress_bar_layout,null);
        TextView TV = view.findViewById(R.id.dialog_textview);
        TV.setText(R.string.please_wait_saving);
        adb.setView(view);
        // Kept in a field so onPause, onResume and finishActivity all act on this one dialog.
        progressDialog = adb.create();
        progressDialog.show();
    }

    private void finishActivity(boolean error){
        // This can run before the dialog is showing, for example after onPause has hidden it, so
        // the isShowing check prevents a second dismiss.
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        Intent returnIntent = new Intent();
        if(error){
            returnIntent.putExtra(SAVE_RESULT,"Error");
        }
        else{
            returnIntent.putExtra(SAVE_RESULT,"Saved");
        }
        // The index is returned on both success and error, so the caller can update the right
        // entry either way.
        returnIntent.putExtra(INDEX_KEY, index);
        // RESULT_OK is set even for errors; the caller has to read the SAVE_RESULT string to tell
        // "Saved" from "Error".
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
