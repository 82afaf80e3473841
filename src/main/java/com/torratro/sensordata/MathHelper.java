package com.torratro.sensordata;

import java.util.ArrayList;
import java.util.List;

public class MathHelper{
    //double Function tools
    public static int calcSum(int[] exprs) {
        // Sum in int arithmetic, so large totals wrap around on overflow.
        int sum = 0;
        for (int i : exprs) {
            sum += i;
        }
        return sum;
    }

    /**
     * Creates an array of increasing double values.
     * @param size array size
     * @return array of 0, 1, ..., size - 1
     */
    public static double[] createIncreasingArray(int size) {
        double[] tempArray = new double[size];
        for (int i = 0; i < size; i++) {
            tempArray[i] = i;
        }
        return tempArray;
    }

    /**
     * Running trapezoid integral with fixed spacing deltaX. The result has one value per input and
     * starts at 0: deltaX 2 with y = 1, 3 gives 0, 4. An empty y still returns a single 0.
     */
    public static ArrayList<Float> cumTrapz(double deltaX, final List<Float> y) {
        ArrayList<Float> retArray = new ArrayList<>();
        retArray.add(0.0f);
        for (int i = 1; i < y.size(); i++) {
            // The float cast applies to deltaX alone, so the area is computed in float precision.
            float deltaArea = (float) deltaX*(y.get(i - 1) + y.get(i)) / 2.0f;
            retArray.add(retArray.get(i-1) + deltaArea);
        }

        return retArray;
    }

    //array
    public static ArrayList<Float> cumTrapz(double deltaX, double[] y) {
        ArrayList<Float> retArray = new ArrayList<>();
        retArray.add(0.0f);
        for (int i = 1; i < y.length; i++) {
            float deltaArea = (float) deltaX*((float) y[i - 1] + (float) y[i]) / 2.0f;
            retArray.add(retArray.get(i-1) + deltaArea);
        }

        return retArray;
    }

    /**
     * Total area is the last cumulative value; an empty input gives 0.
     */
    public static double trapz(double deltaX, final List<Float> y) {
        ArrayList<Float> array = cumTrapz(deltaX, y);
        return array.get(array.size() - 1);
    }

    //array
    public static double trapz(double deltaX, double[] y) {
        ArrayList<Float> array = cumTrapz(deltaX, y);
        return array.get(array.size() - 1);
    }

    /**
     * Throws on an empty array because the scan starts from the first element.
     */
    private static double findMin(double[] a){
        double minValue = a[0];
        for(int i=1;i<a.length;i++){
            if(a[i] < minValue){
                minValue = a[i];
            }
        }
        return minValue;
    }

    private static double findMax(double[] a){
        double maxValue = a[0];
        for(int i=1;i<a.length;i++){
            if(a[i] > maxValue){
                maxValue = a[i];
            }
        }
        return maxValue;
    }


    /**
     * Max minus min, so it is never negative; an empty array throws.
     */
    public static double findRange(double[] a) {
        return findMax(a) - findMin(a);
    }

    /**
     * Float values are widened to double for the comparison and the result.
     */
    private static double findMin(final ArrayList<Float> a){
        double minValue = a.get(0);
        for(int i=1;i<a.size();i++){
            if(a.get(i) < minValue){
                minValue = a.get(i);
            }
        }
        return minValue;
    }

    private static double findMax(final ArrayList<Float> a){
        double maxValue = a.get(0);
        for(int i=1;i<a.size();i++){
            if(a.get(i) > maxValue){
                maxValue = a.get(i);
            }
        }
        return maxValue;
    }

    /**
     * Find range of a list of values
     */
    public static double findRange(final ArrayList<Float> a) {
        return findMax(a) - findMin(a);
    }

    /**
     * returns norm -- sqrt(x^2 + y^2)
     * @param x first component
     * @param y second component
     * @return double norm
     */
    public static double findNorm(double x, double y) {
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }


    /**
     * returns distance between x1,y1 and x2,y2 --  sqrt((x2 - x1)^2 + (y2 - y1)^2)
     * @param x1 first point x
     * @param y1 first point y
     * @param x2 second point x
     * @param y2 second point y
     * @return double distance
     */
    public static double findDistance(Float x1,Float y1, Float x2, Float y2) {
        // Arguments are boxed Floats, so a null one throws when it is unboxed.
        return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }



    public static double[] addScalarToArray(final double[] array, double scalar) {
        double[] retArray = new double[array.length];
        for (int i = 0; i < array.length; i++) {
            retArray[i] = array[i] + scalar;
        }

        return retArray;
    }

    /**
     * Find percentage of true values in a boolean array
     * @param array boolean values
     * @return double percent true values in the array
     */
    public static double calcPercentTrue(boolean[] array) {
        double sum = 0.0;
        for (boolean val : array) {
            if (val) {
                sum = sum + 1.0;
            }
        }
        // Percent from 0 to 100: 1 true out of 4 gives 25. An empty array gives NaN.
        return sum / array.length * 100;
    }


}
