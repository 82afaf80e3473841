/*
 * Holds one shared instance storing a SensorData list, a dataObject and a ChartObject, so one part
 * of the program can set them and another read them through getInstance. Getters return the stored
 * reference itself; each field stays null until its setter runs.
 */
package com.torratro.sensordata;

import java.util.ArrayList;

/**
 * dataHolder class
 * Saves the Accelerometer dataList into a dataList object
 * passes data between activitis
 */
public class DataHolder {

    private ArrayList<SensorData> data;
    private com.torratro.sensordata.dataObject dataObject;
    /**
     * Built once at class initialization; the private constructor keeps it the only instance.
     */
    private static final DataHolder ourInstance = new DataHolder();
    private ChartObject chartObject;

    public static DataHolder getInstance() {
        return ourInstance;
    }

    public ArrayList<SensorData> getData() {
        return data;
    }

    public void setData(ArrayList<SensorData> data) {
        this.data = data;
    }

    public void setDataObject(com.torratro.sensordata.dataObject dataObject) {
        this.dataObject = dataObject;
    }

    public com.torratro.sensordata.dataObject getDataObject() {
        return dataObject;
    }

    public void setChartObject(ChartObject chartObject) {
        this.chartObject = chartObject;
    }

    public ChartObject getChartObject() {
        return chartObject;
    }

    private DataHolder() {
    }
}
