/*
 * Holds one sensor recording for display. The file name, sensor name and info, unit, icon, chart
 * and data points are fixed at construction, and five view-state flags can change later. A new
 * instance starts in record mode with the other four flags off.
 */
package com.torratro.sensordata;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.LineChart;

import java.io.Serializable;
import java.util.ArrayList;

public class RecordModelView implements Serializable {
    private final String mFilename;
    private final String mSensorName;
    private final String mSensorinfo;
    private final String mUnit;
    private final LineChart mChart;
    /**
     * The list reference given to the constructor is kept and returned as is by getmData, so
     * changes made through either reference show in both.
     */
    private final ArrayList<SensorData> mData;
    private final Drawable mDrawable;
    /**
     * View state changed only through the setters below; only recordMode starts true.
     */
    private boolean expanded, recordMode, driveSaved, localSaved, realTimeGraph;

    public RecordModelView(String filename, String sensorName, Drawable drawable, LineChart chart,
                           String sensorInfo, String unit, ArrayList<SensorData> data) {
        this.mFilename = filename;
        this.mSensorName = sensorName;
        this.mDrawable = drawable;
        this.mChart = chart;
        this.mSensorinfo = sensorInfo;
        this.mUnit = unit;
        this.mData = data;

        this.expanded = false;
        this.recordMode = true;
        this.driveSaved = false;
        this.localSaved = false;
        this.realTimeGraph = false;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setRecordMode(boolean recordMode) {
        this.recordMode = recordMode;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isRecordMode() {
        return recordMode;
    }

    public void setLocalSaved(boolean localSaved) {
        this.localSaved = localSaved;
    }

    public boolean isLocalSaved() {
        return localSaved;
    }

    public void setDriveSaved(boolean driveSaved) {
        this.driveSaved = driveSaved;
    }

    public boolean isDriveSaved() {
        return driveSaved;
    }

    /**
     * Only stores the flag; nothing in this class redraws or updates the chart.
     */
    public void setRealTimeGraph(boolean realTimeGraph) {
        this.realTimeGraph = realTimeGraph;
    }

    public boolean isRealTimeGraph() {
        return realTimeGraph;
    }

    public String getmFilename() {
        return mFilename;
    }

    public String getmSensorName() {
        return mSensorName;
    }

    public Drawable getmDrawable() {
        return mDrawable;
    }

    public LineChart getmChart() {
        return mChart;
    }

    public String getmSensorinfo() {
        return mSensorinfo;
    }

    public String getmUnit() {
        return mUnit;
    }

    public ArrayList<SensorData> getmData() {
        return mData;
    }
}
