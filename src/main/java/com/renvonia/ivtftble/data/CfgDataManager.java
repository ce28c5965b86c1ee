/*
 * Loads the tester's hardware version and serial number from private shared preferences and writes
 * them back on request. Each getInstance call builds a new object that reads the values stored at
 * that moment. Callers change the public fields and then call cfgWrite.
 */
package com.renvonia.ivtftble.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the tester's hardware version and serial number across starts.
 */
public class CfgDataManager {
    private static final String PREFS = "cfg_data";
    private static final String KEY_VERSION = "cfg_hardware_version";
    private static final String KEY_SN = "cfg_hardware_sn";

    public String cfg_hardware_version;
    public String cfg_hardware_sn;
    private final SharedPreferences preferences;

    private CfgDataManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Keys that were never stored read as empty strings.
        cfg_hardware_version = preferences.getString(KEY_VERSION, "");
        cfg_hardware_sn = preferences.getString(KEY_SN, "");
    }

    public static CfgDataManager getInstance(Context context) {
        return new CfgDataManager(context.getApplicationContext());
    }

    public void cfgWrite() {
        // apply saves in the background and reports no failure.
        preferences.edit()
                .putString(KEY_VERSION, cfg_hardware_version)
                .putString(KEY_SN, cfg_hardware_sn)
                .apply();
    }
}
