// A small stand-in for MPAndroidChart's Legend (same name and package), written for this project from
// the calls the app makes; it has only the members the app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** The row(s) of series labels under the plot, each after a mark in the series colour. */
public class Legend {
	public enum LegendForm { SQUARE, LINE }

	private LegendForm form = LegendForm.SQUARE;
	private int textColor = Color.BLACK;
	private float yOffset = 3f;

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	/** Distance in dp between the legend and the bottom edge of the chart. */
	public void setYOffset(float offset) {
		this.yOffset = offset;
	}

	public LegendForm getForm() {
		return form;
	}

	public int getTextColor() {
		return textColor;
	}

	public float getYOffset() {
		return yOffset;
	}
}
