package com.torratro.sensordata;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One timestamped sample. Fields not passed to the chosen constructor stay 0.0, and the toString
 * variants print zeros for them.
 */
public class SensorData implements Serializable {
    /**
     * Boxed, so it may be null. The toString methods then print "null" in the first column.
     */
    private final Long timestamp;
    /**
     * Which of these carry data depends on the constructor used. See size.
     */
    private double x, y, z, w, e1, e2, e3;
    private double accuracy;
    // used for 6DOF pose samples
    private double tx, ty, tz;
    // used for 6DOF pose samples
    private double drx, dry, drz, drw;
    private double dtx, dty, dtz;
    private double num;
    // string form of the raw value array
    private String deviceValuesString;
    /**
     * The typed constructors count the timestamp: three components give 4 and fifteen give 16. The
     * float-array constructor uses values.length alone.
     */
    private final int size;
    private final String sensorType;

    /**
     * Constructor for Single sample with x,y,z components.
     */
    public SensorData(Long timestamp, final double x, final double y, final double z, final String typeName) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = 4;
        this.sensorType = typeName;
    }

    /**
     * Constructor for single sample with a single component.
     */
    public SensorData(Long timestamp, final double x, final String typeString) {
        this.timestamp = timestamp;
        this.x = x;
        this.size = 2;
        this.sensorType = typeString;
    }

    /**
     * Constructor for Single sample with x, y, z, w components.
     */
    public SensorData(Long timestamp, final double x, final double y, final double z, final double w, final String typeString) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.size = 5;
        this.sensorType = typeString;
    }

    /**
     * Constructor for single sample with x, y, z, e1, e2, e3 components.
     */
    public SensorData(Long timestamp, final double x, final double y, final double z, final double e1, final double e2, final double e3, final String typeString) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
        this.e1 = e1;
        this.e2 = e2;
        this.e3 = e3;
        this.size = 7;
        this.sensorType = typeString;
    }

    /**
     * Constructor for single sample with x, y, z, w and accuracy components.
     */
    public SensorData(Long timestamp, final double x, final double y, final double z, final double w, final double accuracy, final String typeString) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.accuracy = accuracy;
        this.size = 6;
        this.sensorType = typeString;
    }

    /**
     * Constructor for single sample with x, y, z, w, tx, ty, tz, drx, dry, drz, drw, dtx, dty, dtz, num components.
     */
    public SensorData(Long timestamp, final double x, final double y, final double z, final double w,
                      final double tx, final double ty, final double tz,
                      final double drx, final double dry, final double drz, final double drw,
                      final double dtx, final double dty, final double dtz,
                      final double num,
                      final String typeString) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        this.drx = drx;
        this.dry = dry;
        this.drz = drz;
        this.drw = drw;
        this.dtx = dtx;
        this.dty = dty;
        this.dtz = dtz;
        this.num = num;
        this.size = 16;
        this.sensorType = typeString;
    }

    /**
     * Constructor for single sample with specified number of components.
     */
    public SensorData(Long timestamp, final float values[], final String typeString) {
        // Keeps only the text form of the values, so x, y and z stay 0.0. A null array fails at
        // values.length.
        this.timestamp = timestamp;
        this.deviceValuesString = Arrays.toString(values);
        this.size = values.length;
        this.sensorType = typeString;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public double getX() {
        return x;
    }

    public void setX(final double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(final double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(final double z) {
        this.z = z;
    }

    double getW() {
        return w;
    }

    double getAccuracy() {
        return accuracy;
    }

    double getE1() {
        return e1;
    }

    double getE2() {
        return e2;
    }

    double getE3() {
        return e3;
    }

    public int getSize() {
        return size;
    }

    double getTx() {
        return tx;
    }

    double getTy() {
        return ty;
    }

    double getTz() {
        return tz;
    }

    double getDrx() {
        return drx;
    }

    double getDry() {
        return dry;
    }

    double getDrz() {
        return drz;
    }

    double getDrw() {
        return drw;
    }

    double getDtx() {
        return dtx;
    }

    double getDty() {
        return dty;
    }

    double getDtz() {
        return dtz;
    }

    double getNum() {
        return num;
    }

    public String getDeviceValuesString() {
        return deviceValuesString;
    }

    public String getSensorType() {
        return sensorType;
    }

    /***
     * Converting data into a tab-separated string.
     */
    @Override
    public String toString() {
        // Always writes four columns, whatever the size. Pick the variant that matches the
        // constructor used.
        final StringBuilder sField = new StringBuilder();
        sField.append(timestamp).append("\t").append(x).append("\t").append(y).append("\t").append(z);
        return sField.toString();
    }

    /***
     * Converting data of single-value sensors.
     */
    public String toStringX() {
        final StringBuilder sField = new StringBuilder();
        sField.append(timestamp).append("\t").append(x);
        return sField.toString();
    }

    /***
     * Converting data of certain based on type of sensor data used for RotationVector.
     */
    public String toStringRotVect() {
        // Columns are timestamp, x, y, z, w and accuracy, matching the constructor that takes
        // accuracy.
        final StringBuilder sField = new StringBuilder();
        sField.append(timestamp).append("\t").append(x).append("\t").append(y).append("\t").append(z).append("\t").append(w).append("\t").append(accuracy);
        return sField.toString();
    }

    /***
     * Converting data of certain based on type of sensor data used for Game RotationVector.
     */
    public String toStringGRotVect() {
        final StringBuilder sField = new StringBuilder();
        sField.append(timestamp).append("\t").append(x).append("\t").append(y).append("\t").append(z).append("\t").append(w);
        return sField.toString();
    }

    /***
     * Converting data of uncalibrated sensors.
     */
    public String toStringUncalibrated() {
        final StringBuilder sField = new StringBuilder();
        sField.append(timestamp).append("\t").append(x).append("\t").append(y).append("\t").append(z).append("\t").append(e1).append("\t").append(e2).append("\t").append(e3);
        return sField.toString();
    }

    /***
     * Converting data of 6DOF pose samples.
     */
    public String toStringSixDOF() {
        // Sixteen tab-separated columns in constructor argument order, timestamp first.
        final StringBuilder sField = new StringBuilder();
        sField.append(timestamp)
                .append("\t").append(x)
                .append("\t").append(y)
                .append("\t").append(z)
                .append("\t").append(w)
                .append("\t").append(tx)
                .append("\t").append(ty)
                .append("\t").append(tz)
                .append("\t").append(drx)
                .append("\t").append(dry)
                .append("\t").append(drz)
                .append("\t").append(drw)
                .append("\t").append(dtx)
                .append("\t").append(dty)
                .append("\t").append(dtz)
                .append("\t").append(num);
        return sField.toString();
    }
}
