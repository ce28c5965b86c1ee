/*
 * Settings object holding the SettingDataBase fields plus fixed vg and vd values, which default to
 * 0 until set.
 */
package com.renvonia.ivtftble.data;

import com.renvonia.ivtftble.base.SettingDataBase;

public class ItCfgData extends SettingDataBase {
    private float vg_fixed;
    private float vd_fixed;

    public float getVg_fixed() {
        return vg_fixed;
    }

    public void setVg_fixed(float vg_fixed) {
        this.vg_fixed = vg_fixed;
    }

    public float getVd_fixed() {
        return vd_fixed;
    }

    public void setVd_fixed(float vd_fixed) {
        this.vd_fixed = vd_fixed;
    }

    public ItCfgData() {
        super();
        // Runs after the base constructor, so 200 replaces whatever measure speed the base sets.
        this.setMeasure_speed(200);
    }
}
