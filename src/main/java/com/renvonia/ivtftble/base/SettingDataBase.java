/*
 * Mutable settings bean with a getter and setter for each field and no validation. vd and vg each
 * have start, stop, step, a repeat flag and a digit count. vs and vb are plain values. vd, vg, vs
 * and vb each also have a stress value. Further fields hold a loop count, a wait time, the measure
 * speed, abs and log flags, and vb_fixed.
 */
package com.renvonia.ivtftble.base;

public class SettingDataBase {
    /**
     * Setters store whatever they get. For example, start 0, stop 5 and step -1, or a step of 0,
     * is kept unchanged, so callers must check sweep consistency themselves.
     */
    private float vd_start;
    private float vd_stop;
    private float vd_step;
    private boolean vd_repeat;
    private float vg_start;
    private float vg_stop;
    private float vg_step;
    private boolean vg_repeat;
    private float vs;
    private float vb;


    /**
     * Digit counts are ints defaulting to 0 until set.
     */
    private int vd_dig;
    private int vg_dig;
    private float vd_stress;

    public float getVd_start() {
        return vd_start;
    }

    public void setVd_start(float vd_start) {
        this.vd_start = vd_start;
    }

    public float getVd_stop() {
        return vd_stop;
    }

    public void setVd_stop(float vd_stop) {
        this.vd_stop = vd_stop;
    }

    public float getVd_step() {
        return vd_step;
    }

    public void setVd_step(float vd_step) {
        this.vd_step = vd_step;
    }

    public boolean isVd_repeat() {
        return vd_repeat;
    }

    public void setVd_repeat(boolean vd_repeat) {
        this.vd_repeat = vd_repeat;
    }

    public float getVg_start() {
        return vg_start;
    }

    public void setVg_start(float vg_start) {
        this.vg_start = vg_start;
    }

    public float getVg_stop() {
        return vg_stop;
    }

    public void setVg_stop(float vg_stop) {
        this.vg_stop = vg_stop;
    }

    public float getVg_step() {
        return vg_step;
    }

    public void setVg_step(float vg_step) {
        this.vg_step = vg_step;
    }

    public boolean isVg_repeat() {
        return vg_repeat;
    }

    public void setVg_repeat(boolean vg_repeat) {
        this.vg_repeat = vg_repeat;
    }

    public float getVs() {
        return vs;
    }

    public void setVs(float vs) {
        this.vs = vs;
    }

    public int getVd_dig() {
        return vd_dig;
    }

    public void setVd_dig(int vd_dig) {
        this.vd_dig = vd_dig;
    }

    public int getVg_dig() {
        return vg_dig;
    }

    public void setVg_dig(int vg_dig) {
        this.vg_dig = vg_dig;
    }

    public float getVb() {
        return vb;
    }

    public void setVb(float vb) {
        this.vb = vb;
    }

    public float getVd_stress() {
        return vd_stress;
    }

    public void setVd_stress(float vd_stress) {
        this.vd_stress = vd_stress;
    }

    public float getVg_stress() {
        return vg_stress;
    }

    public void setVg_stress(float vg_stress) {
        this.vg_stress = vg_stress;
    }

    public float getVs_stress() {
        return vs_stress;
    }

    public void setVs_stress(float vs_stress) {
        this.vs_stress = vs_stress;
    }

    /**
     * These fields are declared after their accessors. Field order in Java does not affect them,
     * and both default to 0.
     */
    private float vg_stress;
    private float vs_stress;

    public int getLoop_count() {
        return loop_count;
    }

    public void setLoop_count(int loop_count) {
        this.loop_count = loop_count;
    }

    public int getTime_await() {
        return time_await;
    }

    public void setTime_await(int time_await) {
        this.time_await = time_await;
    }

    /**
     * loop_count defaults to 0, and a negative count is accepted by its setter.
     */
    private int loop_count;

    public float getVb_stress() {
        return vb_stress;
    }

    public void setVb_stress(float vb_stress) {
        this.vb_stress = vb_stress;
    }

    private float vb_stress;
    private int time_await;
    /**
     * The only field with a non-zero default is 400. Every other numeric field starts at 0, and
     * every boolean starts at false.
     */
    private int measure_speed = 400;

    public int getMeasure_speed() {
        return measure_speed;
    }

    public void setMeasure_speed(int measure_speed) {
        this.measure_speed = measure_speed;
    }

    /**
     * Both flags start false explicitly, which matches the Java default.
     */
    private boolean abs=false;
    private boolean log=false;

    public boolean isAbs() {
        return abs;
    }

    public void setAbs(boolean abs) {
        this.abs = abs;
    }

    public boolean isLog() {
        return log;
    }

    public void setLog(boolean log) {
        this.log = log;
    }

    /**
     * Separate from vb and vb_stress, with its own accessors. No code links the three values.
     */
    private float vb_fixed;

    public float getVb_fixed() {
        return vb_fixed;
    }

    public void setVb_fixed(float vb_fixed) {
        this.vb_fixed = vb_fixed;
    }
}
