/* Stand-in for MPAndroidChart's LineData: the data sets of one chart; written for this project from its callers. */
package com.github.mikephil.charting.data;

import java.util.concurrent.CopyOnWriteArrayList;

public class LineData {
    private final CopyOnWriteArrayList<LineDataSet> dataSets = new CopyOnWriteArrayList<>();

    public void addDataSet(LineDataSet set) {
        dataSets.add(set);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public LineDataSet getDataSetByIndex(int index) {
        return dataSets.get(index);
    }
}
