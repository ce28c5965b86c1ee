package com.renvonia.ivtftble.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * The versionName from the manifest, "" if the package cannot be looked up.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks only for basic package info, which includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
