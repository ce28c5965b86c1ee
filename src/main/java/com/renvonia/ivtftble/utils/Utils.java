/*
 * Static helpers with no shared state: finding the Activity behind a Context, rescaling a value
 * linearly between two ranges, and formatting the current time by a Vars.DateFormat code.
 */
package com.renvonia.ivtftble.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.renvonia.ivtftble.data.Vars;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Unwraps ContextWrappers until an Activity is found; null when there is none.
     */
    public static Activity scanForActivity(Context context) {
        // The loop ends when the chain reaches a context that is not a wrapper, and the method
        // then returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Maps value linearly from inMin..inMax onto outMin..outMax, rounded to the nearest int.
     */
    public static int map(float value, float inMin, float inMax, float outMin, float outMax) {
        // Computed in double; e.g. value 5 taken from 0..10 onto 0..255 gives 127.5, which rounds
        // to 128. inMin must differ from inMax.
        return (int) Math.round((double) (value - inMin) * (outMax - outMin) / (inMax - inMin) + outMin);
    }

    public static long getCurrTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Current time formatted by Vars.DateFormat.
     */
    public static String getSysTime(int format) {
        // Each call builds its own SimpleDateFormat, which avoids sharing that non-thread-safe
        // class; Locale.US keeps the digits ASCII.
        String pattern;
        switch (format) {
            case Vars.DateFormat.slash_line:
                pattern = "yyyy/MM/dd HH:mm:ss";
                break;
            case Vars.DateFormat.none:
                pattern = "yyyyMMddHHmmss";
                break;
            case Vars.DateFormat.only_date:
                pattern = "yyyy-MM-dd";
                break;
            case Vars.DateFormat.only_time:
                pattern = "HH:mm:ss";
                break;
            // Any unknown code falls back to dashes and colons, e.g. "yyyy-MM-dd HH:mm:ss".
            default:
                pattern = "yyyy-MM-dd HH:mm:ss";
                break;
        }
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /**
     * Current time in a file-name safe form (yyyyMMddHHmmss).
     */
    public static String getSysTime() {
        return getSysTime(Vars.DateFormat.none);
    }
}
