/* Stand-in for MPAndroidChart's LineChart: a View that draws its data sets as lines within the axis
   ranges, shows a marker at a tapped point and saves itself as a PNG; written for this project from
   its callers. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Unlike MPAndroidChart's LineChart, this view draws no legend and no description text.
 */
public class LineChart extends View {
    private static final int TICKS = 5;

    private final AxisBase xAxis = new AxisBase();
    private final AxisBase yAxis = new AxisBase();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private LineData data;
    private MarkerView marker;
    private String yTitle = "";
    private Highlight highlighted;
    private Entry highlightedEntry;
    // plot area in pixels, set by plotArea()
    private float left, top, right, bottom;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = context.getResources().getDisplayMetrics().density;
    }

    public void setData(LineData data) {
        this.data = data;
        highlighted = null;
        highlightedEntry = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public AxisBase getXAxis() {
        return xAxis;
    }

    public AxisBase getAxisLeft() {
        return yAxis;
    }

    public void setYTitle(String title) {
        yTitle = title;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public MarkerView getMarker() {
        return marker;
    }

    /** The point the last tap selected, or null. */
    public Highlight getHighlighted() {
        return highlighted;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawChart(canvas, getWidth(), getHeight());
    }

    private void plotArea(int w, int h) {
        left = 72 * dp;
        top = 16 * dp;
        right = w - 16 * dp;
        bottom = h - 28 * dp;
    }

    private void drawChart(Canvas canvas, int w, int h) {
        plotArea(w, h);
        canvas.drawColor(Color.WHITE);

        // axes, grid ticks and their labels
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(10 * dp);
        for (int i = 0; i <= TICKS; i++) {
            float xv = xAxis.getAxisMinimum() + (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * i / TICKS;
            float yv = yAxis.getAxisMinimum() + (yAxis.getAxisMaximum() - yAxis.getAxisMinimum()) * i / TICKS;
            float px = toPx(xv, xAxis, left, right);
            float py = toPx(yv, yAxis, bottom, top);
            canvas.drawLine(px, bottom, px, bottom + 4 * dp, paint);
            canvas.drawLine(left - 4 * dp, py, left, py, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label(xv), px, bottom + 16 * dp, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(label(yv), left - 6 * dp, py + 4 * dp, paint);
        }
        // Y title, turned to read upwards along the left edge
        canvas.save();
        canvas.rotate(-90, 12 * dp, (top + bottom) / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(yTitle, 12 * dp, (top + bottom) / 2, paint);
        canvas.restore();

        if (data == null) {
            return;
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            LineDataSet set = data.getDataSetByIndex(s);
            if (!set.isVisible()) {
                continue;
            }
            paint.setColor(set.getColor());
            Path path = new Path();
            boolean penDown = false;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (!isFinite(e)) {
                    penDown = false; // a gap in the line
                    continue;
                }
                float px = toPx(e.getX(), xAxis, left, right);
                float py = toPx(e.getY(), yAxis, bottom, top);
                if (penDown) {
                    path.lineTo(px, py);
                } else {
                    path.moveTo(px, py);
                    penDown = true;
                }
                if (set.isDrawCirclesEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(px, py, 2.5f * dp, paint);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * dp);
            canvas.drawPath(path, paint);
        }
        canvas.restore();

        if (marker != null && highlighted != null
                && highlighted.getDataSetIndex() < data.getDataSetCount()
                && data.getDataSetByIndex(highlighted.getDataSetIndex()).isVisible()) {
            marker.draw(canvas, toPx(highlightedEntry.getX(), xAxis, left, right),
                    toPx(highlightedEntry.getY(), yAxis, bottom, top));
        }
    }

    /** A tap selects the nearest visible point and shows the marker there. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is acted on and every event is consumed, so there is no dragging or pinch
        // zooming as in MPAndroidChart.
        if (event.getAction() == MotionEvent.ACTION_UP && data != null) {
            plotArea(getWidth(), getHeight());
            highlighted = null;
            highlightedEntry = null;
            float best = Float.MAX_VALUE;
            for (int s = 0; s < data.getDataSetCount(); s++) {
                LineDataSet set = data.getDataSetByIndex(s);
                if (!set.isVisible()) {
                    continue;
                }
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    if (!isFinite(e)) {
                        continue;
                    }
                    float dx = toPx(e.getX(), xAxis, left, right) - event.getX();
                    float dy = toPx(e.getY(), yAxis, bottom, top) - event.getY();
                    float d = dx * dx + dy * dy;
                    if (d < best) {
                        best = d;
                        highlightedEntry = e;
                        highlighted = new Highlight(e.getX(), e.getY(), s);
                    }
                }
            }
            if (highlighted != null && marker != null) {
                marker.refreshContent(highlightedEntry, highlighted);
            }
            invalidate();
        }
        return true;
    }

    /**
     * Writes the chart as a PNG to external storage + pathOnSD + "/" + title + ".png". A chart
     * that is not laid out (e.g. GONE) is drawn at its parent's size, or 800x480.
     */
    public boolean saveToPath(String title, String pathOnSD) {
        int w = getWidth();
        int h = getHeight();
        if ((w == 0 || h == 0) && getParent() instanceof View) {
            w = ((View) getParent()).getWidth();
            h = ((View) getParent()).getHeight();
        }
        if (w == 0 || h == 0) {
            w = 800;
            h = 480;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawChart(new Canvas(bitmap), w, h);
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + pathOnSD);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, title + ".png"))) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    private static float toPx(float v, AxisBase axis, float from, float to) {
        // Axis ranges come only from setAxisMinimum and setAxisMaximum, both 0 until set, and a
        // zero range is drawn as width 1. MPAndroidChart instead fits any axis whose limits are
        // not set to the data.
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        if (range == 0) {
            range = 1;
        }
        return from + (v - axis.getAxisMinimum()) / range * (to - from);
    }

    private static boolean isFinite(Entry e) {
        return !Float.isNaN(e.getY()) && !Float.isInfinite(e.getY());
    }

    private static String label(float v) {
        return String.format(Locale.US, "%.3g", v);
    }
}
