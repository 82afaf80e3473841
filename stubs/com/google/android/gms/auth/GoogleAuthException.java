// A stand-in for Google Play services' GoogleAuthException (same name and package), written for this project
// because play-services-auth-base is not served here; GoogleAccountCredential catches it.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
