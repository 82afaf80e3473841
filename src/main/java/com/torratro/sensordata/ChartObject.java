/*
 * Holds the series of chart points for one plotted recording, together with a file name, an
 * optional start time and a size code. Each constructor fills one fixed set of series and sets
 * size to one more than the number of series it received. For example, x, y and z give 4, and the
 * full pose set of fifteen series gives 16. Series not passed to the chosen constructor stay null,
 * and startTime stays 0.0 when it is left out. The lists are stored by reference, so the object
 * shares them with whoever built it.
 */
package com.torratro.sensordata;

import com.github.mikephil.charting.data.Entry;

import java.io.Serializable;
import java.util.ArrayList;

public class ChartObject implements Serializable {
	
	/**
	 * Final and set only by the constructor: 2, 4, 5, 6, 7 or 16 depending on which series were
	 * passed.
	 */
	private final int size;
	/**
	 * Left at 0.0 by the two constructors that take no startTime argument.
	 */
	private double startTime;
	private String filename;
	private ArrayList<Entry> x;
	private ArrayList<Entry> y;
	private ArrayList<Entry> z;
	private ArrayList<Entry> w;
	private ArrayList<Entry> acc;

	private ArrayList<Entry> e1;
	private ArrayList<Entry> e2;
	private ArrayList<Entry> e3;
	private ArrayList<Entry> tx;
	private ArrayList<Entry> ty;
	private ArrayList<Entry> tz;
	private ArrayList<Entry> drx;
	private ArrayList<Entry> dry;
	private ArrayList<Entry> drz;
	private ArrayList<Entry> drw;
	private ArrayList<Entry> dtx;
	private ArrayList<Entry> dty;
	private ArrayList<Entry> dtz;
	private ArrayList<Entry> num;
	
	/**
	 * Three series with a start time, giving size 4.
	 */
	ChartObject(String filename, ArrayList<Entry> x, ArrayList<Entry> y, ArrayList<Entry> z, double startTime) {
		this.filename = filename;
		this.x = x;
		this.y = y;
		this.z = z;
        size = 4;
        this.startTime = startTime;
	}

    /**
     * Same three series as above, but startTime keeps its default of 0.0.
     */
    ChartObject(String filename, ArrayList<Entry> x, ArrayList<Entry> y, ArrayList<Entry> z) {
        this.filename = filename;
        this.x = x;
        this.y = y;
        this.z = z;
        size = 4;
    }
    
    /**
     * A single series, giving size 2; y, z and all the others stay null.
     */
    ChartObject(String filename, ArrayList<Entry> x, double startTime) {
        this.filename = filename;
        this.x = x;
        size = 2;
        this.startTime = startTime;
    }

    ChartObject(String filename, ArrayList<Entry> x) {
        this.filename = filename;
        this.x = x;
        size = 2;
    }
    
	/**
	 * Adds w to the three axes, giving size 5.
	 */
	ChartObject(String filename, ArrayList<Entry> x, ArrayList<Entry> y, ArrayList<Entry> z, ArrayList<Entry> w, double startTime) {
		this.filename = filename;
		this.x = x;
		this.y = y;
		this.z = z;
		this.w = w;
		size = 5;
        this.startTime = startTime;
	}

	/**
	 * Adds acc after w, giving size 6.
	 */
	ChartObject(String filename, ArrayList<Entry> x, ArrayList<Entry> y, ArrayList<Entry> z, ArrayList<Entry> w, ArrayList<Entry> acc, double startTime) {
		this.filename = filename;
		this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
        this.acc = acc;
		size = 6;
        this.startTime = startTime;
	}

    /**
     * Uses e1 to e3 in place of w, so getW returns null here even though size is 7.
     */
    ChartObject(String filename, ArrayList<Entry> x, ArrayList<Entry> y, ArrayList<Entry> z, ArrayList<Entry> e1, ArrayList<Entry> e2, ArrayList<Entry> e3, double startTime) {
        this.filename = filename;
        this.x = x;
        this.y = y;
        this.z = z;
        this.e1 = e1;
        this.e2 = e2;
        this.e3 = e3;
        size = 7;
        this.startTime = startTime;
    }

	/**
	 * Fifteen series, giving size 16; acc and e1 to e3 stay null.
	 */
	ChartObject(String filename, ArrayList<Entry> x, ArrayList<Entry> y, ArrayList<Entry> z, ArrayList<Entry> w, ArrayList<Entry> tx, ArrayList<Entry> ty, ArrayList<Entry> tz, ArrayList<Entry> drx, ArrayList<Entry> dry, ArrayList<Entry> drz, ArrayList<Entry> drw, ArrayList<Entry> dtx, ArrayList<Entry> dty, ArrayList<Entry> dtz, ArrayList<Entry> num, double startTime) {
        this.filename = filename;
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
        size = 16;
        this.startTime = startTime;
    }

	public String getFilename() {
		return filename;
	}

	/**
	 * Getters return the stored lists themselves, so a caller's changes to a list show up in this
	 * object.
	 */
	public ArrayList<Entry> getX() {
		return x;
	}

	public ArrayList<Entry> getY() {
		return y;
	}

	public ArrayList<Entry> getZ() {
		return z;
	}

    ArrayList<Entry> getW() {
        return w;
    }

    ArrayList<Entry> getAcc() {
        return acc;
    }

    ArrayList<Entry> getE1() {
        return e1;
    }

    ArrayList<Entry> getE2() {
        return e2;
    }

    ArrayList<Entry> getE3() {
        return e3;
    }

    /**
     * Read this to tell which getters hold data; getters for series outside the chosen constructor
     * return null.
     */
    public int getSize() {
        return size;
    }

    public double getStartTime() {
        return startTime;
    }

    ArrayList<Entry> getTx() {
        return tx;
    }

    ArrayList<Entry> getTy() {
        return ty;
    }

    ArrayList<Entry> getTz() {
        return tz;
    }

    ArrayList<Entry> getDrx() {
        return drx;
    }

    ArrayList<Entry> getDry() {
        return dry;
    }

    ArrayList<Entry> getDrz() {
        return drz;
    }

    ArrayList<Entry> getDrw() {
        return drw;
    }

    ArrayList<Entry> getDtx() {
        return dtx;
    }

    ArrayList<Entry> getDty() {
        return dty;
    }

    ArrayList<Entry> getDtz() {
        return dtz;
    }

    ArrayList<Entry> getNum() {
        return num;
    }

    /**
     * The setters replace only the file name and the x, y, z lists; size is final, so swapping or
     * nulling a series never changes it.
     */
    public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setX(ArrayList<Entry> x) {
		this.x = x;
	}

	public void setY(ArrayList<Entry> y) {
		this.y = y;
	}

	public void setZ(ArrayList<Entry> z) {
		this.z = z;
	}
}
