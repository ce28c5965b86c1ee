/* Stand-in for MPAndroidChart's axis: the value range one chart axis shows; written for this project from its callers. */
package com.github.mikephil.charting.components;

/**
 * Unset limits stay 0 in this stub, whereas MPAndroidChart computes them from the data unless they
 * are set.
 */
public class AxisBase {
    private volatile float min;
    private volatile float max;

    public void setAxisMinimum(float min) {
        this.min = min;
    }

    public void setAxisMaximum(float max) {
        this.max = max;
    }

    public float getAxisMinimum() {
        return min;
    }

    public float getAxisMaximum() {
        return max;
    }
}
