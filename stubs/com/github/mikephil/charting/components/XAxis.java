// A small stand-in for MPAndroidChart's XAxis (same name and package), written for this project from
// the calls the app makes; it has only the members the app calls.
package com.github.mikephil.charting.components;

/** The x axis: labels above (TOP, the default) or below (BOTTOM) the plot. */
public class XAxis extends AxisBase {
	public enum XAxisPosition { TOP, BOTTOM }

	private XAxisPosition position = XAxisPosition.TOP;
	private boolean avoidFirstLastClipping;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}

	public XAxisPosition getPosition() {
		return position;
	}

	/** When on, the first and last labels are kept inside the plot's width. */
	public void setAvoidFirstLastClipping(boolean avoid) {
		this.avoidFirstLastClipping = avoid;
	}

	public boolean isAvoidFirstLastClippingEnabled() {
		return avoidFirstLastClipping;
	}
}
