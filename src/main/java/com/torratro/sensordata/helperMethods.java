package com.torratro.sensordata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless static utilities shared by the sensor data screens.
 */
public class helperMethods {

  /**
   * Returns the user-visible name of the current device.
   * @return String containing device name.
   */
  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // Stops the maker name from appearing twice when the model already starts with it.
    if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
      return capitalize(model);
    } else {
      return capitalize(manufacturer) + " " + model;
    }
  }

  //Utility method to capitalize the first letter of each word.
  private static String capitalize(String s) {
    if (TextUtils.isEmpty(s)) {
      return s;
    }
    char[] arr = s.toCharArray();
    boolean capitalizeNext = true;

    StringBuilder phrase = new StringBuilder();
    for (char c : arr) {
      // Only the first letter after whitespace is upper-cased. For example "lg  v30" becomes "Lg
      // V30". Leading digits do not clear the flag.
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
   * Gets information for each individual sensor, this is the name, maximum range and resolution.
   *
   * @return sensor information
   */
  public static String getSensorInfo(Sensor sensor, String units) {

    //Set up initial string.
    String result = "";

    if (sensor == null) {
      return result;
    }

    // Combine all sensor information into a single string.
    result = result.concat("Name:\t" + sensor.getVendor() + " " + sensor.getName() + "\n");
    // The units are joined with no space, so callers should include any separator they want in
    // units.
    result = result.concat("Maximum Range:\t" + sensor.getMaximumRange() + units + "\n");
    result = result.concat("Resolution:\t" + sensor.getResolution() + units + "\n");
    return result;
  }
  
  /**
   * Collects the location providers and, where available, the GNSS hardware information.
   *
   * @param mLocationManager - location manager to query.
   * @return location sensor information.
   */
  @SuppressLint("MissingPermission")
  public static String getSensorInfo(LocationManager mLocationManager) {

    //Set up initial string.
    String result = "";

    //Get all available providers.
    List<String> sensors = mLocationManager.getAllProviders();

    // Combine all provider information into a single string.
    result = result.concat("GPS\n");
    for (String sensor : sensors) {
      result = result.concat("Provider: " + sensor + "\n");
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      // These two calls need API 28. No newline is added between or after them.
      result = result.concat("GNSS Model: " + mLocationManager.getGnssHardwareModelName());
      result = result.concat("GNSS Year: " + mLocationManager.getGnssYearOfHardware());
    }

    return result;
  }

  /**
   * Gets user phone information to be included on the CSV file.
   * Information currently includes the device name
   *
   * @param trialName (String): The name of the saved trial
   * @return (String): phone information collected
   */
  public static String getTrialInfo(String trialName) {
    StringBuilder result = new StringBuilder();
    // The trial name is not checked, and a null is written out as "null".
    result.append("Trial:\t").append(trialName).append("\n");
    result.append("Phone/Tablet Model:\t").append(helperMethods.getDeviceName());
    return result.toString();
  }

  /**
   * Converts a list of Double objects to double primitives.
   *
   * @param a (List<Double>): A list of double objects.
   * @return (double[]): A double array.
   */
  public static double[] convertDoubleArrayList(List<Double> a) {

    //Create a new double array with length of the List objects.
    double[] returnVal = new double[a.size()];

    //Iterate over all items in List (a).
    for (int i = 0; i < returnVal.length; i++){

      //Convert item to double.
      returnVal[i] = a.get(i);
    }
    return returnVal;
  }

  /**
   * Converts a list of Double objects to double primitives.
   *
   * @param a (ArrayList<Double>): A list of double objects.
   * @return (double[]): A double array.
   */
  public static double[] convertDoubleArrayList(ArrayList<Double> a) {

    //Create a new double array with length of the List objects.
    double[] returnVal = new double[a.size()];

    //Iterate over all items in List (a).
    for (int i = 0; i < returnVal.length; i++){

      //Convert item to double.
      returnVal[i] = a.get(i);
    }
    return returnVal;
  }

  /**
   * Converts double array to a list.
   *
   * @param a (double[]): A double array to be inserted into a list.
   * @return (ArrayList<Double>): A list of double objects.
   */
  public static ArrayList<Double> convertDoubleArrayList(double[] a) {

    //Create a new list of double objects.
    ArrayList<Double> returnVal = new ArrayList<>();

    for (double v : a) {
      returnVal.add(v);
    }
    return returnVal;
  }

  /**
   * Converts a list of Float objects to list of double objects.
   *
   * @param a (List<Float>): list of Float objects.
   * @return (ArrayList<Double>): list of double objects.
   */
  public static ArrayList<Double> convertArrayListToDouble(List<Float> a) {

    ArrayList<Double> returnVal = new ArrayList<>();

    //Iterate over all items in List (a).
    for (float v : a) {
      // Float to double widening is exact, though it may show float rounding digits.
      returnVal.add((double) v);
    }
    return returnVal;
  }

  /**
   * Converts a double array to an array of Float objects.
   *
   * @param a (double[]): A double array.
   * @return (Float[]): An array of Float objects.
   */
  public static Float[] convertDoubleToFloat(double[] a) {

    //Create a new Float array with length of the double array.
    Float[] returnVal = new Float[a.length];

    //Iterate over all items in array (a).
    for (int i = 0; i < returnVal.length; i++){
      //Convert item to Float.
      returnVal[i] = (float) a[i];
    }

    //Return Float array.
    return returnVal;
  }

  /**
   * checks if the device is online or not.
   *
   * @param activity: Activity that method is called from.
   * @return - returns true or false
   */
  public static boolean isDeviceOnline(Activity activity) {
    ConnectivityManager connMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean isOnline = false;
    if (connMgr == null) {
      return false;
    }
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnected()) {
      isOnline = true;
    }
    return isOnline;
  }

}
