package com.torratro.sensordata.util;

/**
 * Holds only static string keys; final so it cannot be subclassed.
 */
public final class Constants {

    /**
     * String literals used to store and retrieve data from preferences
     */
    public static final String PREFS_NAME = "OptionsPref";
    /**
     * Keys are stored in PREFS_NAME; renaming one loses previously saved values.
     */
    public static final String PORTRAIT_KEY = "portrait";
    public static final String LANDSCAPE_KEY = "landscape";

    /**
     * String literal used as the key for the save folder URI.
     */
    public static final String SAVE_FOLDER_URI_KEY = "save_folder_uri";

    /**
     * Key of a Drive root URL that saveToDrive's Drive client uses in place of Google's (a local stand-in
     * server); unset, the client keeps the library's default.
     */
    public static final String DRIVE_ROOT_URL = "driveRootUrl";
}
