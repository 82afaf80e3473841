package com.torratro.sensordata;

import java.util.Arrays;

/**
 * Implements Butterworth filter
 */
public class Butterworth {
    private double[] a; // denominator coefficients
    private double[] b; // numerator coefficients
    /**
     * Filter order as passed in. a and b get n + 1 entries for low/high-pass and 2n + 1 for band
     * filters.
     */
    private int n;

    /*
     * Create instance of a Butterworth filter for a given order with either a low-pass of high-pass of a given cutoff frequency.
     * Sampling rate needs to be known.
     */
    Butterworth(int order, double samplingRate, double cutoffFreq, boolean lowPass) {
        this.configure(order, samplingRate, cutoffFreq, lowPass);
    }

    /*
     * Create instance of a Butterworth filter for a given order with a band filter between 'low' and 'high' cutoff frequency.
     * Sampling rate needs to be known.
     */
    Butterworth(int order, double samplingRate, double lowCutoff, double highCutoff, boolean bandPass) {
        this.configure(order, samplingRate, lowCutoff, highCutoff, bandPass);
    }

    private void configure(int order, double samplingRate, double cutoffFreq, boolean lowPass) {
        this.n = order;
        // Example: 10 Hz at a 100 Hz sampling rate becomes 0.2. The formulas below expect values
        // between 0 and 1.
        cutoffFreq = cutoffFreq * 2 / samplingRate; // Normalize the frequency to Nyquist Frequency (Fs/2).
        double omega = computeScale(this.n, cutoffFreq, lowPass);
        double[] B = computeB(this.n, lowPass);
        // The gain is folded into the numerator, so the stored b already includes it.
        for (int i = 0; i < B.length; i++) {
            B[i] *= omega;
        }
        double[] A = computeA(this.n, cutoffFreq);
        setCoefficients(B, A);
    }

    /**
     * Band-pass when bandPass is true, band-stop otherwise. Both cutoffs are normalized like the
     * single-cutoff case.
     */
    private void configure(int order, double samplingRate, double lowCutoffFreq, double highCutoffFreq, boolean bandPass) {
        this.n = order;
        // Normalize the frequency to Nyquist Frequency (Fs/2).
        lowCutoffFreq = lowCutoffFreq * 2 / samplingRate;
        highCutoffFreq = highCutoffFreq * 2 / samplingRate;
        double omega = computeScale(this.n, lowCutoffFreq, highCutoffFreq, bandPass);
        double[] B = computeB(this.n, lowCutoffFreq, highCutoffFreq, bandPass);
        for (int i = 0; i < B.length; i++) {
            B[i] *= omega;
        }
        double[] A = computeA(this.n, lowCutoffFreq, highCutoffFreq, bandPass);
        setCoefficients(B, A);
    }

    /**
     * Stores the arrays as given, without copying. getA and getB return these same arrays.
     */
    private void setCoefficients(double[] B, double[] A) {
        b = B;
        a = A;
        normalize();
    }

    /*
     * This method normalizes the filter: the remaining a coefficients and all b coefficients are divided by a[0]
     */
    private void normalize() {
        //Check if it is already normalized?
        if (a[0] == 1.0) {
            return;
        }
        // Both computeA variants set a[0] to 1, so for filters built here the check above returns
        // early and these loops do not run.
        for (int i = 1; i < a.length; i++) {
            a[i] /= a[0];
        }
        for (int i = 0; i < b.length; i++) {
            b[i] /= a[0];
        }
    }

    /**
     * Coefficients of (z + 1)^n. Order must be at least 1, since b[1] is always written. Example n
     * = 4: 1, 4, 6, 4, 1. High-pass negates odd indices to 1, -4, 6, -4, 1.
     */
    private static double[] computeB(int n, boolean lowPass) {
        double[] b = new double[n + 1];
        b[0] = 1;
        b[1] = n;
        // Only the first half is computed and then mirrored. (n - i + 1) * b[i - 1] is divisible
        // by i. Example n = 4, i = 2: 3 * 4 / 2 = 6.
        for (int i = 2; i < n / 2 + 1; i++) {
            b[i] = (n - i + 1) * b[i - 1] / i;
            b[n - i] = b[i];
        }
        // For n = 1 this rewrites b[0] with the same value 1.
        b[n - 1] = n;
        b[n] = 1;
        // Compute binomial coefficients for the polynomial (z + 1)^n
        if (!lowPass) {
            // we need the polynomial (z - 1)^n
            for (int i = 1; i < n + 1; i += 2) {
                b[i] = -b[i]; // Changes signs of alternate coefficients which is same as negating
            }
        }
        return b;
    }

    /**
     * Returns 2n + 1 coefficients. Band-pass gives (z^2 - 1)^n with zeros at odd indices, and
     * band-stop gives (1 + r z + z^2)^n. Example n = 1 band-pass: 1, 0, -1.
     */
    private static double[] computeB(int n, double fcl, double fcu, boolean bandPass) {
        double[] b;
        if (bandPass) {
            // Calculate binomial coefficients for the polynomial (z - 1)^n
            double[] c = computeB(n, false);
            b = new double[n * 2 + 1];
            // Spread them over the even powers
            for (int i = 0; i < n; i++) {
                b[i * 2] = c[i];
                b[i * 2 + 1] = 0;
            }
            b[n * 2] = c[n];
        } else {
            // Calculate coefficients of the polynomial (1 + r*z + z^2)^n
            double r = -2 * Math.cos(Math.PI * (fcl + fcu) / 2) / Math.cos(Math.PI * (fcu - fcl) / 2);
            b = new double[n * 2 + 1];
            b[0] = 1;
            b[1] = r;
            b[2] = 1;
            // Each pass multiplies in one more quadratic factor. Updates run from the top index
            // down, so lower coefficients are still those of the previous pass when read.
            for (int i = 1; i < n; i++) {
                b[i * 2 + 2] += b[i * 2];
                for (int j = i * 2; j > 1; j--) {
                    b[j + 1] += r * b[j] + b[j - 1];
                }
                b[2] += r * b[1] + 1;
                b[1] += r;
            }
        }
        return b;
    }

    /**
     * Returns n + 1 coefficients with a[0] = 1. d holds one complex value per pole as (real,
     * imaginary) pairs, and only the real parts of the expanded product are kept.
     */
    private static double[] computeA(int n, double cutoffFreq) {

        double[] d = new double[n * 2];
        double alpha = Math.PI * cutoffFreq;
        double gamma = Math.sin(alpha);
        double beta = Math.cos(alpha);

        for (int i = 0; i < n; i++) {
            // Calculate the Laplace plane positions
            double theta_k = (i * 2 + 1) * Math.PI / (n * 2);
            double delta_k = Math.sin(theta_k);
            double epsilon_k = Math.cos(theta_k);
            double c = 1 + delta_k * gamma;
            d[i * 2] = -beta / c;
            d[i * 2 + 1] = -gamma * epsilon_k / c;
        }
        // Calculate denominator coefficients
        double[] A = binomialMult(d);
        // Extract coefficients
        double[] a = new double[n + 1];
        a[0] = 1;
        a[1] = A[0];
        // For n = 1 the product has a single complex coefficient, so only a[1] is filled.
        if (A.length > 2) {
            a[2] = A[2];
            for (int i = 3; i < n + 1; i++) {
                a[i] = A[(i - 1) * 2];
            }
        }
        return a;

    }

    /**
     * Returns 2n + 1 coefficients with A1[0] = 1. bandPass flips the sign of the imaginary parts
     * of both quadratic-factor terms.
     */
    private static double[] computeA(int n, double fcl, double fcu, boolean bandPass) {
        double r = Math.cos(Math.PI * (fcl + fcu) / 2);
        double theta = Math.PI * (fcu - fcl) / 2;
        double st = Math.sin(theta);
        double ct = Math.cos(theta);
        double s2 = 2 * st * ct; // sin(2 * theta)
        double c2 = 2 * ct * ct - 1; // cos(2 * theta)

        double[] d1 = new double[n * 2];
        double[] d2 = new double[n * 2];
        for (int i = 0; i < n; i++) {
            // Calculate the Laplace plane positions
            double theta_k = (i * 2 + 1) * Math.PI / (n * 2);
            double delta_k = Math.sin(theta_k);
            double epsilon_k = Math.cos(theta_k);
            double c = s2 * delta_k + 1;
            d1[i * 2] = c2 / c;
            d1[i * 2 + 1] = (bandPass ? 1 : -1) * s2 * epsilon_k / c;
            d2[i * 2] = -2 * r * (ct + delta_k * st) / c;
            d2[i * 2 + 1] = (bandPass ? -2 : 2) * r * st * epsilon_k / c;
        }
        // Calculate denominator coefficients
        double[] A = trinomialMult(d2, d1);
        // Extract coefficients
        double[] A1 = new double[n * 2 + 1];
        A1[0] = 1;
        A1[1] = A[0];
        A1[2] = A[2];
        // Real parts only: coefficient i sits at A[2 * (i - 1)]. Example n = 1: A1 = 1, A[0],
        // A[2].
        for (int i = 3; i < n * 2 + 1; i++) {
            A1[i] = A[i * 2 - 2];
        }
        return A1;
    }

    /*
     * compute the gain factor applied to the numerator coefficients
     */
    private static double computeScale(int n, double omega, boolean lowPass) {
        double gamma = Math.PI * omega; // gamma = pi * (prewarped) cutoff frequency
        double a = Math.sin(gamma);
        double t = Math.PI / (2 * n);
        double prod = 1;

        // Compute product terms for the scaling
        for (int k = 0; k < n / 2; k++) {
            prod *= 1 + a * Math.sin((2 * k + 1) * t); // Scaling coefficient
        }

        // For lowpass the term uses the sine, for highpass the cosine
        double prod_high = lowPass ? Math.sin(gamma / 2) : Math.cos(gamma / 2);
        if (n % 2 == 1) {
            // if odd filter order, then another term which is not one of the conjugate pair
            prod *= (lowPass ? Math.cos(gamma / 2) : Math.sin(gamma / 2)) + prod_high;
        }
        return Math.pow(prod_high, n) / prod;
    }

    private static double computeScale(int n, double fcl, double fcu, boolean bandPass) {
        // Band-pass needs distinct cutoffs: equal ones give ohm = 0, and 1 / ohm is then infinite.
        double ohm = Math.tan(Math.PI * (fcu - fcl) / 2);
        if (bandPass) {
            ohm = 1 / ohm;
        }
        // Accumulate the complex product of the terms (ohm + sin(theta_k)) - j * cos(theta_k)
        double im = 0;
        double re = 1;
        for (int k = 0; k < n; k++) {
            double theta_k = (2 * k + 1) * Math.PI / (2 * n);
            double real_k = Math.sin(theta_k) + ohm;
            double imag_k = Math.cos(theta_k);
            // Complex multiply using three real products. im must be updated before re, since it
            // reads the previous re.
            double ac = re * real_k;
            double bd = -im * imag_k;
            im = (re + im) * (real_k - imag_k) - ac - bd;
            re = ac - bd;
        }
        // Only the real part of the product is used.
        return 1 / re;
    }

    /**
     * Expands the product of (x + c_k) for N complex values stored as (re, im) pairs. The result
     * holds N complex coefficients, starting just below an implied leading 1 that is not stored.
     */
    static private double[] binomialMult(double c[]) {
        int N = c.length / 2;
        double[] p = new double[N * 2];
        for (int i = 0; i < N; i++) {
            // update the coeff recursively
            for (int j = i; j > 0; j--) {
                p[j * 2] = p[j * 2] + (c[i * 2] * p[(j - 1) * 2] - c[i * 2 + 1] * p[(j - 1) * 2 + 1]);
                p[j * 2 + 1] = p[j * 2 + 1] + c[i * 2] * p[(j - 1) * 2 + 1] + c[i * 2 + 1] * p[(j - 1) * 2];
            }
            p[0] += c[i * 2];
            p[1] += c[i * 2 + 1];
        }
        return p;
    }

    /**
     * Expands the product of (x^2 + c_k x + d_k) for N complex pairs. The result holds 2N complex
     * coefficients (4N doubles) below an implied leading 1.
     */
    static private double[] trinomialMult(double c[], double d[]) {
        int N = c.length / 2;
        double[] p;
        p = new double[N * 4];
        p[0] = c[0];
        p[1] = c[1];
        p[2] = d[0];
        p[3] = d[1];
        for (int i1 = 1; i1 < N; i1++) {
            // Each pass adds a new highest coefficient, still zero here, so it becomes d times the
            // previous highest.
            p[2 * (2 * i1 + 1)] += (d[i1 * 2] * p[2 * (2 * i1 - 1)] - d[i1 * 2 + 1] * p[2 * (2 * i1 - 1) + 1]);       // highest coefficient
            p[2 * (2 * i1 + 1) + 1] += d[i1 * 2] * p[2 * (2 * i1 - 1) + 1] + d[i1 * 2 + 1] * p[2 * (2 * i1 - 1)];
            for (int i2 = 2 * i1; i2 > 1; i2--) {
                p[2 * i2] += c[i1 * 2] * p[2 * (i2 - 1)] - c[i1 * 2 + 1] * p[2 * (i2 - 1) + 1]
                        + d[i1 * 2] * p[2 * (i2 - 2)] - d[i1 * 2 + 1] * p[2 * (i2 - 2) + 1];       // i2-th coefficient
                p[2 * i2 + 1] += c[i1 * 2] * p[2 * (i2 - 1) + 1] + c[i1 * 2 + 1] * p[2 * (i2 - 1)]
                        + d[i1 * 2] * p[2 * (i2 - 2) + 1] + d[i1 * 2 + 1] * p[2 * (i2 - 2)];
            }
            p[2] += c[i1 * 2] * p[0] - c[i1 * 2 + 1] * p[1] + d[i1 * 2];       // first coefficient
            p[3] += c[i1 * 2] * p[1] + c[i1 * 2 + 1] * p[0] + d[i1 * 2 + 1];
            p[0] += c[i1 * 2];
            p[1] += c[i1 * 2 + 1];
        }
        return p;
    }

    /**
     * Returns the internal array, so changes made by the caller change this filter.
     */
    public double[] getA() {
        return a;
    }

    double[] getB() {
        return b;
    }

    @Override
    public String toString() {
        return "Butterworth filter n = " + n + " b = " + Arrays.toString(b) + " a = " + Arrays.toString(a);
    }
}
