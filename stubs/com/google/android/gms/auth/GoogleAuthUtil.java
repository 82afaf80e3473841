// A stand-in for Google Play services' GoogleAuthUtil (same name and package), written for this project
// because play-services-auth-base is not served here; it has only the members google-api-client-android's
// GoogleAccountCredential calls. The token is made for the account; there is no real auth.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("No account selected");
		}
		return "stand-in-token." + accountName;
	}

	public static void clearToken(Context context, String token) {
	}
}
