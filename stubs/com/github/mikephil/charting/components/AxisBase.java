// Part of a small stand-in for MPAndroidChart, written for this project: what its XAxis and YAxis
// share here (only the setters the app calls, and the getters LineChart draws from).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase {
	private int textColor = Color.BLACK;
	private boolean drawGridLines = true;
	private boolean drawLabels = true;
	private boolean enabled = true;
	private ValueFormatter valueFormatter = new ValueFormatter();

	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setDrawGridLines(boolean draw) {
		this.drawGridLines = draw;
	}

	public void setDrawLabels(boolean draw) {
		this.drawLabels = draw;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		this.valueFormatter = (formatter != null) ? formatter : new ValueFormatter();
	}

	public int getTextColor() {
		return textColor;
	}

	public boolean isDrawGridLinesEnabled() {
		return drawGridLines;
	}

	public boolean isDrawLabelsEnabled() {
		return drawLabels;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}
}
