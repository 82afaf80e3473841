// A small stand-in for MPAndroidChart's Entry (same name and package), written for this project from
// the calls the app makes; it has only the members the app calls.
package com.github.mikephil.charting.data;

/** One point of a line: x and y. */
public class Entry {
	private final float x;
	private final float y;

	public Entry(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** The object the app passes with a point is not used by this chart. */
	public Entry(float x, float y, Object data) {
		this(x, y);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
