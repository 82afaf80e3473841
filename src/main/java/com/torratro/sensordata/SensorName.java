/*
 * Picks an icon drawable for a sensor's display name by searching, without regard to case, for the
 * known names supplied by the caller. The constructor stores the name array and a Context.
 * getImgSrc walks the array in order and loads the drawable tied to the first matching index
 * through the Context's resources. It returns null when nothing usable matches.
 */
package com.torratro.sensordata;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.torratro.R;

class SensorName {
    /**
     * The position of each entry decides its icon, so inserting or reordering entries shifts the
     * icon of every entry after it.
     */
    private final String[] sensorNames;
    /**
     * Used only to reach resources each time getImgSrc loads a drawable.
     */
    private final Context mContext;

    /**
     * The array's order must line up with the case indexes in getImgSrc.
     */
    SensorName(String[] sensorNames, Context context) {
        this.sensorNames = sensorNames;
        this.mContext = context;
    }

    // Returns the icon for the first known name contained in the given one; the switch cases follow the order of sensorNames.
    Drawable getImgSrc(String sensorName) {

        for (int i = 0; i < sensorNames.length; i++) {
            // Lowercasing both sides makes "BMI160 ACCELEROMETER" match an entry "accelerometer".
            // Because contains is used and the lowest index wins, a short name placed early can
            // capture a longer one: with "gyroscope" at 2 and "gyroscope uncalibrated" at 16,
            // "Gyroscope Uncalibrated" matches 2 and gets the plain gyroscope icon. A null
            // sensorName throws NullPointerException.
            if (sensorName.toLowerCase().contains(sensorNames[i].toLowerCase())) {
                // Indexes above 19 (GPS) have no case, so a match there falls through and the loop keeps
                // searching later names.
                switch (i) {
                    // A null theme means the drawable is loaded without theme attributes applied.
                    case 0:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.accelerometer, null);
                    case 1:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.thermometer, null);
                    case 2:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.gyroscope, null);
                    case 3:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.light, null);
                    case 4:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.magnetometer, null);
                    case 5:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.pressure, null);
                    case 6:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.proximity, null);
                    case 7:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.humidity, null);
                    case 8:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_favorite_border_black_24dp, null);
                    case 9:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.sixdof, null);
                    case 10:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.rotvect, null);
                    case 11:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.game_rotvect, null);
                    case 12:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.geomag_rotvect, null);
                    case 13:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.gravity, null);
                    case 14:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.lin_accel, null);
                    case 15:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.accel_uncal, null);
                    case 16:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.gyroscope_uncal, null);
                    case 17:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.magnetometer_uncal, null);
                    case 18:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.step_count, null);
                    case 19:
                        return ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.step_detect, null);
                }
            }
        }
        // Reached when no entry is contained in the name, or when the only matches sit at indexes
        // without a case. Callers must handle a null icon.
        return null;
    }
}
