// A small stand-in for MPAndroidChart's Description (same name and package), written for this project
// from the calls the app makes; it has only the members the app calls.
package com.github.mikephil.charting.components;

/** Text drawn at the bottom right of the plot; empty draws nothing. */
public class Description {
	private String text = "";

	public void setText(String text) {
		this.text = (text != null) ? text : "";
	}

	public String getText() {
		return text;
	}
}
