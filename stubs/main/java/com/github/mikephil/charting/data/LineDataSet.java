/* Stand-in for MPAndroidChart's LineDataSet: a list of entries drawn as one line, with colour,
   circle flag and visibility; written for this project from its callers. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    private final List<Entry> values;
    /**
     * Black by default in this stub, whereas MPAndroidChart starts a data set in light blue.
     */
    private int color = Color.BLACK;
    private boolean drawCircles = true;
    private boolean visible = true;

    /** The list is kept, not copied: entries added to it later belong to the set. */
    public LineDataSet(List<Entry> values) {
        this.values = values;
    }

    public int getEntryCount() {
        return values.size();
    }

    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
