/*
 * Settings object holding the SettingDataBase fields plus one vd_custom_setting string, which
 * stays null until it is set.
 */
package com.renvonia.ivtftble.data;

import com.renvonia.ivtftble.base.SettingDataBase;

public class IdvgCfgData extends SettingDataBase {
    private String vd_custom_setting;

    public String getVd_custom_setting() {
        return vd_custom_setting;
    }

    public void setVd_custom_setting(String vd_custom_setting) {
        this.vd_custom_setting = vd_custom_setting;
    }
}
