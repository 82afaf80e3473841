/*
 * Holds one recording as parallel Float lists of time and channel values, plus a filename that is
 * set separately from construction. Each constructor fills `time` and `x` and then more channels
 * as it takes more arguments. Channels it does not take stay null. `getSampFreq` and
 * `getTrialDuration` derive timing from the `time` list alone.
 */
package com.torratro.sensordata;

import java.io.Serializable;
import java.util.List;

public class dataObject implements Serializable {

    /**
     * `time` and `x` are the only final fields because every constructor sets them; any other
     * channel may be null, so a caller must check before using it.
     */
    private final List<Float> time;
    private final List<Float> x;

    private List<Float> y;

    private List<Float> z;

    private List<Float> e1;

    private List<Float> e2;

    private List<Float> e3;

    private List<Float> tz;

    private List<Float> drx;

    private List<Float> dry;

    private List<Float> drz;

    private List<Float> drw;

    private List<Float> dtx;

    private List<Float> dty;

    private List<Float> dtz;

    private List<Float> num;

    /**
     * No constructor sets this, so it stays null until `setFilename` is called; the adapter tests
     * for that null before choosing axis units.
     */
    private String filename;

    /**
     * Lists are kept by reference, so any later change the caller makes to them shows through the
     * getters here.
     */
    dataObject(List<Float> t, List<Float> x) {
        this.time = t;
        this.x = x;
    }

    dataObject(List<Float> t, List<Float> x, List<Float> y, List<Float> z) {
        this.time = t;
        this.x = x;
        this.y = y;
        this.z = z;
    }


    dataObject(List<Float> t, List<Float> x, List<Float> y, List<Float> z, List<Float> e1) {
        this.time = t;
        this.x = x;
        this.y = y;
        this.z = z;
        this.e1 = e1;
    }

    dataObject(List<Float> t, List<Float> x, List<Float> y, List<Float> z, List<Float> e1, List<Float> e2) {
        this.time = t;
        this.x = x;
        this.y = y;
        this.z = z;
        this.e1 = e1;
        this.e2 = e2;
    }

    dataObject(List<Float> t, List<Float> x, List<Float> y, List<Float> z, List<Float> e1, List<Float> e2, List<Float> e3) {
        this.time = t;
        this.x = x;
        this.y = y;
        this.z = z;
        this.e1 = e1;
        this.e2 = e2;
        this.e3 = e3;
    }

    /**
     * All sixteen parameters are `List<Float>`, so passing two in the wrong order still compiles
     * and silently puts data in the wrong channel.
     */
    dataObject(List<Float> t, List<Float> x, List<Float> y, List<Float> z, List<Float> e1, List<Float> e2, List<Float> e3, List<Float> tz, List<Float> drx, List<Float> dry, List<Float> drz, List<Float> drw, List<Float> dtx, List<Float> dty, List<Float> dtz, List<Float> num) {
        this.time = t;
        this.x = x;
        this.y = y;
        this.z = z;
        this.e1 = e1;
        this.e2 = e2;
        this.e3 = e3;
        this.tz = tz;
        this.drx = drx;
        this.dry = dry;
        this.drz = drz;
        this.drw = drw;
        this.dtx = dtx;
        this.dty = dty;
        this.dtz = dtz;
        this.num = num;
    }

    /**
     * Each getter returns the stored list itself, so a caller that edits it changes this object's
     * data.
     */
    public List<Float> getTime() {
        return this.time;
    }

    public List<Float> getX() {
        return this.x;
    }

    public List<Float> getY() {
        return this.y;
    }

    public List<Float> getZ() {
        return this.z;
    }

    public List<Float> getE1() {
        return this.e1;
    }

    public List<Float> getE2() {
        return this.e2;
    }

    public List<Float> getE3() {
        return this.e3;
    }

    public List<Float> getTz() {
        return this.tz;
    }

    public List<Float> getDrx() {
        return this.drx;
    }

    public List<Float> getDry() {
        return this.dry;
    }

    public List<Float> getDrz() {
        return this.drz;
    }

    public List<Float> getDrw() {
        return this.drw;
    }

    public List<Float> getDtx() {
        return this.dtx;
    }

    public List<Float> getDty() {
        return this.dty;
    }

    public List<Float> getDtz() {
        return this.dtz;
    }

    public List<Float> getNum() {
        return this.num;
    }

    public void setFilename(String filename){
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Gets the sampling frequency of the data stored in the object.
     * @return - sampling frequency data was collected at.
     */
    public double getSampFreq() {

        // Intervals between samples divided by the span from first to last time. For example 101
        // samples over 0 to 10 s gives 10. A single sample gives 0 / 0, which is NaN.
        double trialLength = time.size() - 1;
        // If the first and last times are equal while there are two or more samples, this divides
        // a positive count by zero and returns Infinity.
        double trialTime = getTrialDuration();
        return trialLength / trialTime;
    }

    /**
     * Gets the duration of the trial that generated this object.
     * @return double (s) length of trial.
     */
    public double getTrialDuration() {
        // Only the first and last entries are read, so times are taken to be ascending; for
        // example times from 2.0 to 12.5 give 10.5. An empty `time` list makes `get(-1)` throw
        // `IndexOutOfBoundsException`.
        return time.get(time.size() - 1) - time.get(0);
    }
}
