package com.torratro.sensordata;

import java.util.List;

class Spline {
    /**
     * Stores the caller's lists as given. Changing them later changes the spline, while mM stays
     * as computed.
     */
    private final List<Float> mX;
    private final List<Float> mY;
    private final float[] mM;

    private Spline(final List<Float> x, final List<Float> y, final float[] m) {
        this.mX = x;
        this.mY = y;
        this.mM = m;
    }


    /**
     * Creates a monotone cubic spline from a given set of control points.
     * <p/>
     * The spline is guaranteed to pass through each control point exactly. Moreover, assuming the
     * control points are monotonic (Y is non-decreasing or non-increasing) then the interpolated
     * values will also be monotonic.
     * <p/>
     * This function uses the Fritsch-Carlson method for computing the spline parameters.
     *
     * @param xs The X component of the data points to interpolate.
     * @param ys The Y component of the data points to interpolate.
     * @return The Spline, or null if there are not equal number of X and Y values or
     *         if there are fewer than two datapoints.
     */
    static Spline createMonotoneCubicSpline(List<Float> xs, List<Float> ys) {
        if (xs == null || ys == null || xs.size() != ys.size() || xs.size() < 2) {
            return null;
        }

        // Get slopes between consecutive points
        final int n = xs.size();
        float[] secants = new float[n - 1];
        float[] m = new float[n];
        for (int i = 0; i < n - 1; i++) {
            float dx = xs.get(i + 1) - xs.get(i);
            // A non-increasing x step uses a width of 1 to avoid dividing by zero. The secant then
            // equals the y difference.
            if (dx <= 0) {
                dx = 1;
            }
            secants[i] = (ys.get(i + 1) - ys.get(i)) / dx;
        }
        // Get degree-1 coefficients
        m[0] = secants[0];
        for (int i = 1; i < n - 1; i++) {
            m[i] = (secants[i - 1] + secants[i]) * 0.5f;
        }
        m[n - 1] = secants[n - 2];

        // Adjust degree-one coefficients to ensure monotonicity.
        for (int i = 0; i < n - 1; i++) {
            // A flat segment forces zero tangents at both ends, so the curve stays flat there.
            if (secants[i] == 0) {
                m[i] = 0;
                m[i + 1] = 0;
            } else {
                float a = m[i] / secants[i];
                float b = m[i + 1] / secants[i];
                float h = (float) Math.hypot(a, b);
                // If (a, b) lies outside the circle of radius 3, both tangents are scaled back
                // onto it. Example: a = b = 9 gives h ≈ 12.73 and t ≈ 0.236, so both become about
                // 2.12 times the secant.
                if (h > 3) {
                    float t = 3f / h;
                    m[i] = t * a * secants[i];
                    m[i + 1] = t * b * secants[i];
                }
            }
        }
        return new Spline(xs, ys, m);
    }

    float interpolate(float x) {
        // Find the right place in the table by looking for the current X value.
        int n = mX.size();

        if (Float.isNaN(x)) {
            return x;
        }

        // x outside the knot range returns the end y values, with no extrapolation.
        if (x <= mX.get(0)) {
            return mY.get(0);
        }
        if (x >= mX.get(n - 1)) {
            return mY.get(n - 1);
        }

        // Linear scan from the first knot that stops with mX(i) <= x < mX(i + 1).
        int i = 0;
        while (x >= mX.get(i + 1)) {
            i += 1;
            if (x == mX.get(i)) {
                return mY.get(i);
            }
        }

        // Perform cubic Hermite spline interpolation.
        float h = mX.get(i + 1) - mX.get(i);
        float t = (x - mX.get(i)) / h;
        // Hermite form: t = 0 yields y(i) and t = 1 yields y(i + 1).
        return (mY.get(i) * (1 + 2 * t) + h * mM[i] * t) * (1 - t) * (1 - t)
                + (mY.get(i + 1) * (3 - 2 * t) + h * mM[i + 1] * (t - 1)) * t * t;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        int n = mX.size();
        str.append("[");
        for (int i = 0; i < n; i++) {
            if (i != 0) {
                str.append(", ");
            }
            str.append("(").append(mX.get(i)).append(", ").append(mY.get(i)).append(": ").append(mM[i]).append(")");
        }
        str.append("]");
        return str.toString();
    }
}
