// A stand-in for Google Play services' GoogleSignInAccount (same name and package), written for this project
// because play-services-auth is not served here; it has only the members the app calls.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {

	private final Account account;

	GoogleSignInAccount(Account account) {
		this.account = account;
	}

	public String getEmail() {
		return account.name;
	}

	public Account getAccount() {
		return account;
	}
}
