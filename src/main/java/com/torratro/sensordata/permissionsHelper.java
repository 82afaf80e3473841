package com.torratro.sensordata;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.torratro.R;

/**
 * Permission checks shared by the screens that save data: local storage and the accounts used for
 * Google Drive. Each returns true when the permission is already granted; otherwise it asks for it
 * (after a rationale dialog when the system says one is due) and returns false, and the user's
 * answer arrives in the activity's onRequestPermissionsResult.
 */
public class permissionsHelper {

	private static final String TAG = "permissionsHelper";

	// Same request codes as recordFragment
	private static final int REQUEST_EXTERNAL_STORAGE = 101;
	private static final int REQUEST_ACCOUNTS = 102;

	private static final String[] PERMISSIONS_STORAGE = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private static final String[] PERMISSIONS_ACCOUNTS = {
			Manifest.permission.GET_ACCOUNTS
	};

	/**
	 * @param activity - reference to the activity
	 * @return true if writing to external storage has been granted, false otherwise
	 */
	public static boolean verifyStoragePermissions(Activity activity) {
		return verify(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE, R.string.external_storage_rationale);
	}

	/**
	 * @param activity - reference to the activity
	 * @return true if getting the accounts (for Drive) has been granted, false otherwise
	 */
	public static boolean verifyAccountsPermissions(Activity activity) {
		return verify(activity, PERMISSIONS_ACCOUNTS, REQUEST_ACCOUNTS, R.string.get_accounts_rationale);
	}

	private static boolean verify(Activity activity, String[] permissions, int requestCode, int rationale) {
		if (ActivityCompat.checkSelfPermission(activity, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
			Log.v(TAG, "Permission has already been granted: " + permissions[0]);
			return true;
		}
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
			// The request is made only after OK in a dialog that cannot be cancelled.
			new AlertDialog.Builder(activity)
					.setTitle(R.string.permissions_title)
					.setMessage(rationale)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, (dialog, which) ->
							ActivityCompat.requestPermissions(activity, permissions, requestCode))
					.show();
			return false;
		}
		Log.v(TAG, "Requesting permission: " + permissions[0]);
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
		return false;
	}
}
