/*
 * Process-wide singleton holding one dataObject: one component sets it here and another reads it
 * back; it starts as null.
 */
package com.torratro.sensordata;

public class DataobjectHolder
{

    private static final DataobjectHolder ourInstance = new DataobjectHolder();
    private dataObject data;


    public static DataobjectHolder getInstance() {
        return ourInstance;
    }
    public dataObject getData(){
        return data;
    }
    public void setData(dataObject data){
        this.data = data;
    }

    private DataobjectHolder() {
    }
}
