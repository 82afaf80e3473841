// A small stand-in for MPAndroidChart's ValueFormatter (same name and package), written for this
// project from the calls the app makes; it has only the member the app overrides.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Turns an axis or point value into its label; the app overrides getFormattedValue. */
public class ValueFormatter {
	public String getFormattedValue(float value) {
		return new DecimalFormat("0.##").format(value);
	}
}
