package com.renvonia.ivtftble.data;

/**
 * Look of one chart line: its colour and whether its points are drawn as circles.
 */
public class LineDataStruct {
    /**
     * ChartView.addChartLine reads these once. Changing them afterwards does not change a line
     * that already exists.
     */
    private int color;
    private boolean draw_circle;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isDraw_circle() {
        return draw_circle;
    }

    public void setDraw_circle(boolean draw_circle) {
        this.draw_circle = draw_circle;
    }
}
