// A small stand-in for MPAndroidChart's LineData (same name and package), written for this project
// from the calls the app makes; it has only the members the app calls and what LineChart draws from.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * The series of one chart and the x/y bounds of all their entries. The bounds follow addEntry and
 * are recomputed by notifyDataChanged; with no entries they are all 0.
 */
public class LineData {
	private final List<ILineDataSet> dataSets;
	private ValueFormatter valueFormatter;
	private boolean hasEntries;
	private float xMin, xMax, yMin, yMax;

	public LineData(List<ILineDataSet> dataSets) {
		this.dataSets = (dataSets != null) ? dataSets : new ArrayList<>();
		notifyDataChanged();
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	/** The set at index, or null when there is none. */
	public ILineDataSet getDataSetByIndex(int index) {
		return (index >= 0 && index < dataSets.size()) ? dataSets.get(index) : null;
	}

	/** Adds e to the set at dataSetIndex; an index with no set takes nothing. */
	public void addEntry(Entry e, int dataSetIndex) {
		ILineDataSet set = getDataSetByIndex(dataSetIndex);
		if (set == null || e == null) return;
		set.addEntry(e);
		include(e);
	}

	public void notifyDataChanged() {
		hasEntries = false;
		xMin = xMax = yMin = yMax = 0f;
		for (ILineDataSet set : dataSets) {
			if (set == null) continue;
			for (int i = 0; i < set.getEntryCount(); i++)
				include(set.getEntryForIndex(i));
		}
	}

	private void include(Entry e) {
		if (!hasEntries) {
			xMin = xMax = e.getX();
			yMin = yMax = e.getY();
			hasEntries = true;
			return;
		}
		xMin = Math.min(xMin, e.getX());
		xMax = Math.max(xMax, e.getX());
		yMin = Math.min(yMin, e.getY());
		yMax = Math.max(yMax, e.getY());
	}

	public float getXMin() {
		return xMin;
	}

	public float getXMax() {
		return xMax;
	}

	public float getYMin() {
		return yMin;
	}

	public float getYMax() {
		return yMax;
	}

	/** Formatter for the value labels drawn at each point (when a set's value text size is above 0). */
	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}
}
