/*
 * A marker popup for the charts that shows the highlighted entry's y value, formatted by
 * DataTransform.getDigitNum with 5. In log mode it first converts the value back from log10. It
 * places itself centered above the touched point.
 */
package com.renvonia.ivtftble.ui;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.utils.DataTransform;

public class ChartMarkerView extends MarkerView {
    private final TextView mTvContent;
    private MyApplication myApplication;
    /**
     * When true, stored y values are base-10 exponents; for example, a y of 2 is shown as 100.
     */
    private boolean mislog = false;
    public ChartMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);
        myApplication = (MyApplication) context.getApplicationContext();
        mTvContent = findViewById(R.id.tvContent);
    }

    public void setMislog(boolean mislog) {
        this.mislog = mislog;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Candle entries leave the previous text in place.
        if (e instanceof CandleEntry) {

        } else {
            float yVal = e.getY();
            if (mislog)
                yVal = (float) Math.pow(10.0, e.getY());
            mTvContent.setText(DataTransform.getDigitNum(yVal,5));
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts left by half the width and up by the full height, so a 200 by 80 marker sits with
        // its bottom center on the point.
        return new MPPointF(-(getWidth() * 0.5f), -getHeight());
    }

}
