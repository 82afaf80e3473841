// A stand-in for Google Play services' GoogleSignIn (same name and package), written for this project
// because play-services-auth is not served here; it has only the members the app calls. It signs in the
// device's own Google account (the first of AccountManager's type "com.google"), with no real auth.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

	/** The account named by the last sign-in intent made; used when the result carries no account name. */
	static Account offered;
	private static GoogleSignInAccount last;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient(context.getApplicationContext());
	}

	/**
	 * The account named by the result's AccountManager.KEY_ACCOUNT_NAME extra (the sign-in intent itself
	 * carries it), else the one the sign-in intent offered; fails with SIGN_IN_REQUIRED when there is none.
	 */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
		Account account = name != null ? new Account(name, GoogleSignInClient.ACCOUNT_TYPE) : offered;
		if (account == null) {
			return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
		}
		last = new GoogleSignInAccount(account);
		return Tasks.forResult(last);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return last;
	}
}
