/* Stand-in for MPAndroidChart's CandleEntry: only the type ChartMarkerView tests for; written for this project from its callers. */
package com.github.mikephil.charting.data;

/**
 * MPAndroidChart's CandleEntry takes shadow high, low, open and close, not a single y.
 */
public class CandleEntry extends Entry {
    public CandleEntry(float x, float y) {
        super(x, y);
    }
}
