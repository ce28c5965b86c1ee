/*
 * Holds three volatile flags (run, send, gear), so a write on one thread is seen by reads on
 * others. Each accessor is a single read or write, with no compound check-and-set.
 */
package com.renvonia.ivtftble.base;

public class BtDataBase {
    private volatile boolean run;
    private volatile boolean sendFlag;
    private volatile boolean gearFlag;

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    public boolean isSendFlag() {
        return sendFlag;
    }

    public void setSendFlag(boolean sendFlag) {
        this.sendFlag = sendFlag;
    }

    public boolean isGearFlag() {
        return gearFlag;
    }

    public void setGearFlag(boolean gearFlag) {
        this.gearFlag = gearFlag;
    }
}
