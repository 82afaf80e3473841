// A small stand-in for MPAndroidChart's LineDataSet (same name and package), written for this project
// from the calls the app makes; it has only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * One labelled series. It keeps the list it is given (entries added later go into that list) and
 * the look the app sets: colours, line width, circle radius (dp) and value text size (dp, 0 = none).
 */
public class LineDataSet implements ILineDataSet {
	private final List<Entry> entries;
	private final String label;
	private int color = Color.DKGRAY;
	private int circleColor = Color.DKGRAY;
	private float lineWidth = 1f;
	private float circleRadius = 3f;
	private float valueTextSize = 9f;

	public LineDataSet(List<Entry> entries, String label) {
		this.entries = (entries != null) ? entries : new ArrayList<>();
		this.label = label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setCircleColor(int color) {
		this.circleColor = color;
	}

	/** This stand-in draws no highlight. */
	public void setHighLightColor(int color) {
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	public void setCircleRadius(float radius) {
		this.circleRadius = radius;
	}

	public void setValueTextSize(float size) {
		this.valueTextSize = size;
	}

	/** Every series is drawn against the one y range of the chart. */
	public void setAxisDependency(YAxis.AxisDependency dependency) {
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public int getColor() {
		return color;
	}

	@Override
	public int getCircleColor() {
		return circleColor;
	}

	@Override
	public float getLineWidth() {
		return lineWidth;
	}

	@Override
	public float getCircleRadius() {
		return circleRadius;
	}

	@Override
	public float getValueTextSize() {
		return valueTextSize;
	}

	@Override
	public int getEntryCount() {
		return entries.size();
	}

	@Override
	public Entry getEntryForIndex(int index) {
		return entries.get(index);
	}

	@Override
	public void addEntry(Entry e) {
		entries.add(e);
	}
}
