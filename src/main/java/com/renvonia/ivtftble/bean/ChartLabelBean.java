package com.renvonia.ivtftble.bean;

/**
 * One legend entry: the line colour and its label text.
 */
public class ChartLabelBean {
    /**
     * A plain holder. color stays 0 and txt stays null until they are set.
     */
    private int color;
    private String txt;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
