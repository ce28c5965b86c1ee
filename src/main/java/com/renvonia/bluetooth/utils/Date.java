/*
 * Static helpers that return the current time as compact text or as epoch milliseconds.
 */
package com.renvonia.bluetooth.utils;

import java.text.SimpleDateFormat;

public class Date {
    /**
     * 获取系统当前时间
     */
    public static String getSysTime(){
        // Ten digits for month, day, hour, minute and second, with no year or milliseconds. A new
        // formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat   formatter= new  SimpleDateFormat ( "MMddHHmmss");
        return formatter.format(new java.util.Date(System.currentTimeMillis()));
    }
    public static long getCurrTimeMillis(){
        return System.currentTimeMillis();
    }
}
