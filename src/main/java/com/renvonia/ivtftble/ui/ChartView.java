package com.renvonia.ivtftble.ui;

import android.content.Context;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.data.ChartDataStruct;
import com.renvonia.ivtftble.data.LineDataStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Drives one LineChart: its lines, their points and the axis ranges. The log chart gets log10(|I|)
 * values and keeps the fixed log range unless a point falls outside; the linear chart fits its Y
 * axis to the data.
 */
public class ChartView {
    private final LineChart chart;
    private final MyApplication myApplication;
    private final ChartMarkerView markerView;
    /**
     * mChartValue and mChartYval are index-aligned with the datasets in lineData. addChartLine,
     * clearChart and exit change all of them together.
     */
    private final ChartDataStruct chartData = new ChartDataStruct();
    private LineData lineData;
    private boolean isLog = false;

    public ChartView(LineChart chart, Context context) {
        this.chart = chart;
        myApplication = (MyApplication) context.getApplicationContext();
        chartData.mChartValue = new ArrayList<>();
        // The ranges are read by updateYAxis on every point, so the list tolerates reads while
        // lines are added.
        chartData.mChartYval = new CopyOnWriteArrayList<>();
        markerView = new ChartMarkerView(context, R.layout.custom_marker_view);
        chart.setMarker(markerView);
        clearChart();
    }

    public void setLog(boolean log) {
        isLog = log;
        markerView.setMislog(log);
    }

    public void setmYTitle(String title) {
        chart.setYTitle(title);
    }

    /** Applies the Y scale of this chart's mode. */
    public void setScaleMode() {
        if (isLog) {
            // Log mode sets the application flag. This method never clears it.
            myApplication.isScaleLog = true;
        }
        updateYAxis();
        chart.invalidate();
    }

    // Called from the test task's thread, hence postInvalidate.
    public void setXmin(float xmin) {
        chart.getXAxis().setAxisMinimum(xmin);
        chart.postInvalidate();
    }

    public void setXmax(float xmax) {
        chart.getXAxis().setAxisMaximum(xmax);
        chart.postInvalidate();
    }

    /** Appends a line; lines are indexed 0, 1, 2... in the order added. */
    public void addChartLine(LineDataStruct line, boolean isIdvd) {
        CopyOnWriteArrayList<Entry> values = new CopyOnWriteArrayList<>();
        ChartDataStruct.ChartYvalRange range = new ChartDataStruct.ChartYvalRange();
        // The range starts inverted. A line with no finite points widens nothing, and updateYAxis
        // uses it to spot the no-data state.
        range.Xmin = range.Ymin = Float.MAX_VALUE;
        range.Xmax = range.Ymax = -Float.MAX_VALUE;
        chartData.mChartValue.add(values);
        chartData.mChartYval.add(range);

        LineDataSet set = new LineDataSet(values);
        set.setColor(line.getColor());
        set.setDrawCircles(line.isDraw_circle());
        lineData.addDataSet(set);
        chart.invalidate();
    }

    /** Adds (x, y) to line index. A non-finite y (log of a zero current) is kept but not drawn. */
    public void addChartData(int index, float x, double y, boolean dir) {
        float fy = (float) y;
        // The point goes into the list that backs the line's dataset, so no extra call is needed
        // to add it to the chart.
        chartData.mChartValue.get(index).add(new Entry(x, fy));
        ChartDataStruct.ChartYvalRange range = chartData.mChartYval.get(index);
        range.Xmin = Math.min(range.Xmin, x);
        range.Xmax = Math.max(range.Xmax, x);
        // log10 of a zero current gives -Infinity. It is left out of the range so the axis stays
        // finite.
        if (!Float.isNaN(fy) && !Float.isInfinite(fy)) {
            range.Ymin = Math.min(range.Ymin, fy);
            range.Ymax = Math.max(range.Ymax, fy);
        }
        AxisBase xAxis = chart.getXAxis();
        // The X axis only grows to take in new points. It never shrinks back here.
        if (x < xAxis.getAxisMinimum()) {
            xAxis.setAxisMinimum(x);
        }
        if (x > xAxis.getAxisMaximum()) {
            xAxis.setAxisMaximum(x);
        }
        updateYAxis();
        chart.invalidate();
    }

    /** A reverse sweep adds points in falling x: put the line back in ascending x order. */
    public void updateChartReverseValues(int index) {
        // The list backs the dataset, so sorting it reorders the drawn line in place.
        Collections.sort(chartData.mChartValue.get(index), new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return Float.compare(a.getX(), b.getX());
            }
        });
        chart.invalidate();
    }

    public void setLineEnabled(int index, boolean enabled) {
        lineData.getDataSetByIndex(index).setVisible(enabled);
        chart.invalidate();
    }

    /** Removes all lines and points and resets the axes. */
    public void clearChart() {
        chartData.mChartValue.clear();
        chartData.mChartYval.clear();
        lineData = new LineData();
        chart.setData(lineData);
        // The axes go back to the initial ranges set on the application.
        chart.getXAxis().setAxisMinimum(myApplication.initXMinimum);
        chart.getXAxis().setAxisMaximum(myApplication.initXMaximum);
        updateYAxis();
        chart.invalidate();
    }

    public void exit() {
        chartData.mChartValue.clear();
        chartData.mChartYval.clear();
        chart.setData(null);
    }

    public void saveChartImg(String name, String subDir) {
        chart.saveToPath(name, subDir);
    }

    /**
     * Log: logYMinNum..logYMaxNum, widened to whole decades around points outside it. Linear:
     * the data's min..max with a 5% margin, or the initial range while there is no data.
     */
    private void updateYAxis() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (ChartDataStruct.ChartYvalRange range : chartData.mChartYval) {
            min = Math.min(min, range.Ymin);
            max = Math.max(max, range.Ymax);
        }
        AxisBase yAxis = chart.getAxisLeft();
        if (isLog) {
            // With no data, min and max stay at ±Float.MAX_VALUE and the fixed log range is kept.
            // A point at -9.3 lowers the minimum to -10 if logYMinNum is above that.
            yAxis.setAxisMinimum(Math.min(myApplication.logYMinNum, (float) Math.floor(min)));
            yAxis.setAxisMaximum(Math.max(myApplication.logYMaxNum, (float) Math.ceil(max)));
        } else if (min > max) {
            yAxis.setAxisMinimum(myApplication.initYMinimum);
            yAxis.setAxisMaximum(myApplication.initYMaximum);
        } else {
            float margin = (max - min) * 0.05f;
            if (margin == 0) {
                // A flat line gets ±5 % of its value: at 5 the axis runs 4.75..5.25. At 0 it runs
                // -1..1. Data from 2 to 4 gets 1.9..4.1.
                margin = max == 0 ? 1 : Math.abs(max) * 0.05f;
            }
            yAxis.setAxisMinimum(min - margin);
            yAxis.setAxisMaximum(max + margin);
        }
    }
}
