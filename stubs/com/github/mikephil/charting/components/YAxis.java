// A small stand-in for MPAndroidChart's YAxis (same name and package), written for this project from
// the calls the app makes; it has only the members the app calls.
package com.github.mikephil.charting.components;

/** A y axis (the chart has a left and a right one). */
public class YAxis extends AxisBase {
	public enum AxisDependency { LEFT, RIGHT }
}
