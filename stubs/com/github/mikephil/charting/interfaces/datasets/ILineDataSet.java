// A small stand-in for MPAndroidChart's ILineDataSet (same name and package), written for this project
// from the calls the app makes; it has only what the app and this stand-in's LineChart use.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/** A line series as LineData and LineChart see it. */
public interface ILineDataSet {
	String getLabel();

	int getColor();

	int getCircleColor();

	float getLineWidth();

	float getCircleRadius();

	float getValueTextSize();

	int getEntryCount();

	Entry getEntryForIndex(int index);

	void addEntry(Entry e);
}
