/*
 * Holds chart points as a list of thread-safe Entry lists, plus a list of ChartYvalRange x and y
 * min/max bounds. All fields are public and start null.
 */
package com.renvonia.ivtftble.data;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChartDataStruct {
    public ArrayList<CopyOnWriteArrayList<Entry>> mChartValue;
    public CopyOnWriteArrayList<ChartYvalRange> mChartYval;

    public static class ChartYvalRange {
        public float Ymin;
        public float Xmin;
        public float Ymax;
        public float Xmax;
    }
}
