package com.torratro.sensordata;

/**
 * Result of a power spectral density: the frequency axis and the power at each frequency, both of
 * the same length (see analyzeData.calc_psd).
 */
public class psd {

	private final Float[] freq;
	private final Float[] amp;

	public psd(Float[] freq, Float[] amp) {
		this.freq = freq;
		this.amp = amp;
	}

	public Float[] getFreq() {
		return freq;
	}

	public Float[] getAmp() {
		return amp;
	}
}
