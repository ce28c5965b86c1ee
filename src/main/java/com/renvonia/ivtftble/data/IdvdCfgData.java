/*
 * Settings object holding the SettingDataBase fields plus one vg_custom_setting string, which
 * stays null until it is set.
 */
package com.renvonia.ivtftble.data;

import com.renvonia.ivtftble.base.SettingDataBase;

public class IdvdCfgData extends SettingDataBase {
    private String vg_custom_setting;

    public String getVg_custom_setting() {
        return vg_custom_setting;
    }

    public void setVg_custom_setting(String vg_custom_setting) {
        this.vg_custom_setting = vg_custom_setting;
    }
}
