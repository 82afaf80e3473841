/*
 * Filters one channel of float samples in two ways: a sliding median (medfilt1) and zero-phase IIR
 * filtering (filtfilt) with numerator b and denominator a. filtfilt runs the difference equation
 * forward, reverses the output and runs it again, then restores time order, so the phase shifts of
 * the two passes cancel. With padding, it first extends the signal by reflecting it about each end
 * point, starts each pass from steady-state conditions scaled by the first sample that pass sees,
 * and trims the padding afterwards. Each intermediate result is wrapped in a new FilterData
 * because the filter methods read the data and size fields of the object they are called on.
 */
package com.torratro.sensordata;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FilterData implements Serializable {

    private static final String TAG = "FilterData";
    private final List<Float> data;
    /**
     * Sample count fixed at construction; every loop runs to this value rather than to
     * data.size().
     */
    int size;

    FilterData(List<Float> data) {
        this.data = data;
        this.size = data.size();
    }

    /**
     * Returns one median per sample, padding with zeros past either end so edge windows still hold
     * windowSize values; e.g. window 3 on [5, 1, 4] takes medians of [0, 5, 1], [5, 1, 4] and [1,
     * 4, 0], giving [1, 4, 1]. Data much shorter than the window makes the subList calls throw
     * IndexOutOfBoundsException.
     */
    ArrayList<Float> medfilt1(int windowSize) {
        ArrayList<Float> tempF = new ArrayList<>();
        // An even window takes windowSize/2 samples before i and windowSize/2 - 1 after it, so it
        // sits one sample early, and its median averages the two middle values.
        if(windowSize % 2 == 0){ // If window size is even
            for(int i = 0; i < size; i++) {
                if (i < windowSize / 2) { // Window at start of data
                    List<Float> tempArray = new ArrayList<Float>(data.subList(0, i+(windowSize/2)));
                    for(int j = 0; j < (windowSize/2)-i; j++){
                        tempArray.add(0, (float) 0);
                    }
                    tempF.add(getMedian(tempArray));
                }
                else if(((size-i-1)) < windowSize / 2){ // Window at end of data
                    List<Float> tempArray = new ArrayList<Float>(data.subList(i - (windowSize / 2), size));
                    int addAfter = windowSize - tempArray.size();
                    for (int j = 0; j < addAfter; j++) {
                        tempArray.add((float) 0);
                    }
                    tempF.add(getMedian(tempArray));
                } else {
                    List<Float> tempArray = new ArrayList<Float>(data.subList(i-(windowSize/2), i+(windowSize/2)));
                    tempF.add(getMedian(tempArray));
                }
            }
        }
        else { // If window size is odd
            for (int i = 0; i < size; i++) {
                if (i < (windowSize - 1) / 2) { // Window at start of data
                    List<Float> tempArray = new ArrayList<Float>(data.subList(0, i + 1 + ((windowSize - 1) / 2)));
                    int addBefore = windowSize - tempArray.size();
                    for (int j = 0; j < addBefore; j++) {
                        tempArray.add(0, (float) 0);
                    }
                    tempF.add(getMedian(tempArray));
                } else if (((size - i - 1)) < (windowSize - 1) / 2) { // Window at end of data
                    List<Float> tempArray = new ArrayList<Float>(data.subList(i - ((windowSize - 1) / 2), size));
                    int addAfter = windowSize - tempArray.size();
                    for (int j = 0; j < addAfter; j++) {
                        tempArray.add((float) 0);
                    }
                    tempF.add(getMedian(tempArray));
                } else {
                    List<Float> tempArray = new ArrayList<Float>(data.subList(i - ((windowSize - 1) / 2), i + 1 + ((windowSize - 1) / 2)));
                    tempF.add(getMedian(tempArray));
                }
            }
        }
        return tempF;
    }

    /**
     * Even-sized lists average the two middle values, e.g. [1, 2, 3, 4] gives 2.5; the callers
     * pass fresh copies, so the source data keeps its order.
     */
    private Float getMedian(List<Float> data){ // Sorts the given list in place
        Collections.sort(data);
        float returnValue;
        if(data.size() % 2 == 0){
            returnValue = (data.get(data.size() / 2 - 1) + data.get(data.size() / 2)) / 2;
        }
        else returnValue = data.get(data.size()/2);
        return returnValue;
    }

    /**
     * Computes y[n] = sum of b[i]*x[n-i] minus the sum of a[i]*y[n-i] for i from 1, starting from
     * an all-zero history; xv and yv are shift registers whose last slot holds the current step.
     * a[0] is never read, so the coefficients must already be scaled to a[0] = 1, and a needs at
     * least b.length entries.
     */
    private ArrayList<Float> filter(double[] b, double[] a){
        int abSize = b.length;
        double[] xv = new double[abSize];
        double[] yv = new double[abSize];
        ArrayList<Float> returnArray = new ArrayList<>();
        for (int j = 0; j < size; j++) {
            for (int i = 0; i < abSize - 1; i++) {
                xv[i] = xv[i + 1];
                yv[i] = yv[i + 1];
            }
            xv[abSize-1] = data.get(j);
            yv[abSize-1] = 0;
            for (int i = 0; i < abSize; i++) {
                yv[abSize-1] += b[i] * xv[abSize - i - 1];
            }
            for (int i = 1; i < abSize; i++) {
                yv[abSize-1] -= a[i] * yv[abSize - i - 1];
            }
            returnArray.add((float) yv[abSize-1]);
        }
        return returnArray;
    }

    /**
     * Transposed form: each output is b[0]*x plus the first state, then each state is rebuilt from
     * the next one. The states start at zi times the first sample instead of at zero, and the last
     * slot is never written in the loop, so it keeps the 0 that calcZi leaves there.
     */
    private ArrayList<Float> filter(double[] b, double[] a, double[] zi){ // zi -> initial conditions
        double[] z = arrayMult(zi, data.get(0));
        int M = b.length;
        ArrayList<Float> returnData = new ArrayList<>();
        for(int i = 0; i < size; i++){
            double x = data.get(i);
            double y = x * b[0] + z[0];
            returnData.add((float) y);
            for(int ii = 1; ii < M; ii++){
                z[ii-1] = x * b[ii] + z[ii] - a[ii] * y;
            }
        }
        return returnData;
    }

    ArrayList<Float> filtfilt(double[] b, double[] a, boolean enablePadding){
        ArrayList<Float> returnData;
        if(enablePadding) {
            int ntaps = b.length;
            // The pad length is three times the filter order and at least 1; e.g. b with 5 taps
            // gives padlen 12.
            int padlen = Math.max(1, (ntaps - 1) * 3);
            double[] zi = calcZi(b, a, padlen, ntaps);  // Compute initial conditions 'zi'
            // calcZi returns null when the data is not longer than padlen, and the caller then
            // gets null instead of a list.
            if (zi == null) {
                Log.v(TAG, "zi is null");
                return null;
            }

            ArrayList<Float> paddedArray = getSingleChannel(padlen);
            FilterData tempObj = new FilterData(paddedArray);
            returnData = tempObj.filter(b, a, zi); // Perform initial filter to remove transient behavior
            // Reversing makes the second pass run backwards in time.
            Collections.reverse(returnData); // Reverse the data
            tempObj = new FilterData(returnData); // Data has to be encapsulated into new object, to work
            returnData = tempObj.filter(b, a, zi); // Improve filtering by doubling the process
            // getCentral reverses back to time order before dropping padlen values from each end.
            returnData = getCentral(returnData, padlen); // Remove padded values
        }
        else{ // Without padding
            returnData = filter(b,a);
            Collections.reverse(returnData);
            FilterData tempObj = new FilterData(returnData); // Data has to be encapsulated into new object, to work
            returnData = tempObj.filter(b,a); // Improve filtering by doubling the process
            // Reverses once more so the output is back in time order.
            Collections.reverse(returnData);
        }
        return returnData;
    }

    /**
     * Reflects the signal about its end points: each added value is 2*edge - neighbour, so [1, 2,
     * 4] with padlen 1 becomes [0, 1, 2, 4, 6]. This needs size > padlen, which calcZi has already
     * checked.
     */
    private ArrayList<Float> getSingleChannel(int padlen){ // Member data is single dimensional, thus not needed as 2D array
        ArrayList<Float> tempArray = new ArrayList<>(data);
        float firstVal = tempArray.get(0);
        for(int i = 1; i < padlen+1; i++){
            tempArray.add(0, firstVal*2-data.get(i));
        }
        // Walks back from the second-to-last sample, so the added tail mirrors the samples before
        // the end.
        for (int i = size-2; i > size-padlen-2; i--) {
            tempArray.add(data.get(size-1)*2-data.get(i));
        }
        return tempArray;
    }

    private ArrayList<Float> getCentral(ArrayList<Float> input, int padlen){
        Collections.reverse(input);
        ArrayList<Float> returnArray = new ArrayList<>();
        for(int i = padlen; i < input.size()-padlen; i++){
            returnArray.add(input.get(i));
        }
        return returnArray;
    }

    // Steady-state initial conditions of the filter
    @SuppressWarnings("SameParameterValue")
    private double[] calcZi(double[] b, double[] a, int padlen, int ntaps){
        if (size <= padlen) {
            Log.e(TAG, "Input data too short.");
            return null;
        }

        int matrixEdge = ntaps - 1;
        double[][] rhs = new double[matrixEdge][matrixEdge];
        rhs[0][0] = 1 + a[1];
        for(int i = 1; i < matrixEdge; i++){
            rhs[i][0] = a[i+1];
        }
        for(int i = 1; i < matrixEdge; i++){
            for(int ii = i-1; ii < i+1; ii++){
                if(ii == i-1){
                    rhs[ii][i] = -1;
                } else{
                    rhs[ii][i] = 1;
                }
            }
        }

        double[] rhs2 = new double[matrixEdge];
        for(int i = 0; i < rhs2.length; i++){
            rhs2[i] = b[i+1] - b[0]*a[i+1];
        }
        double[] zi = new double[ntaps];
        for(int i = 0; i < matrixEdge; i++){
            if(i == 0){
                // E.g. b = [0.5, 0.5] and a = [1, -0.5] give rhs2 = [0.75], a column sum of 0.5
                // and zi[0] = 1.5, so a constant input of 1 starts at output 0.5 + 1.5 = 2, its
                // steady value.
                zi[i] = computeSum(rhs2)/computeSum(rhs, 1, 0);
            }
            else if(i == 1){
                zi[i] = rhs[0][0]*zi[0] - rhs2[0];
            }
            else{
                zi[i] = rhs[i-1][0]*zi[0] + zi[i-1] - rhs2[i-1];
            }

        }
        return zi;
    }

    private double computeSum(double[] data){
        double returnValue = 0;
        for (double temp: data) {
            returnValue += temp;
        }
        return returnValue;
    }

    private double[] arrayMult(double[] data, double multiplier){
        double[] array = new double[data.length];
        for(int i = 0; i < data.length; i++){
            array[i] = data[i]*multiplier;
        }
        return array;
    }

    /**
     * Mode 2 sums row index; mode 1 sums column index over as many rows as that row has entries,
     * which is the whole column for a square matrix; any other mode returns 0.
     */
    private double computeSum(double[][] data, int mode, int index){
        double returnValue = 0;
        if (mode == 2) {
            for (double temp: data[index]) {
                returnValue += temp;
            }
        }
        else if(mode == 1) {
            for (int i = 0; i < data[index].length; i++) {
                returnValue += data[i][index];
            }
        }
        return returnValue;
    }

}
