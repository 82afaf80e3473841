// A stand-in for Google Play services' GoogleSignInClient (same name and package), written for this project
// because play-services-auth is not served here; it has only the members the app calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {

	static final String ACCOUNT_TYPE = "com.google";
	/** Action of the sign-in intent; nothing on this machine answers it, the caller's result does. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context;
	}

	/**
	 * An intent naming the device's first Google account in AccountManager.KEY_ACCOUNT_NAME (no extra when
	 * the device has none). Given back as the activity result's data, it signs that account in.
	 */
	public Intent getSignInIntent() {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		GoogleSignIn.offered = accounts.length > 0 ? accounts[0] : null;
		Intent intent = new Intent(ACTION_SIGN_IN);
		if (GoogleSignIn.offered != null) {
			intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, GoogleSignIn.offered.name);
		}
		return intent;
	}
}
