package com.renvonia.ivtftble.data;

import java.io.Serializable;

/**
 * One measured point: line index, x (voltage or time), y (current), r (ΔI/I0 in %), t (seconds),
 * sweep direction (true = forward; the I-t run never sets it) and sweep progress in %.
 */
public class VoltageScanData implements Serializable {
    private int index;
    private float x;
    private double y;
    private double r;
    private float t;
    /**
     * Defaults to true, so points from runs that never set it count as forward.
     */
    private boolean dir = true;
    private float pct;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getR() {
        return r;
    }

    public void setR(double r) {
        this.r = r;
    }

    public float getT() {
        return t;
    }

    public void setT(float t) {
        this.t = t;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public float getPct() {
        return pct;
    }

    public void setPct(float pct) {
        this.pct = pct;
    }
}
