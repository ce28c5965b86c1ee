/*
 * Holds three fixed 128-bit UUID strings, named for a service and its write and notify
 * characteristics.
 */
package com.renvonia.ivtftble.blecore;

public @interface BleUUID {
    static public final String uuid_str                   = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    static public final String characteristic_write_str   = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    static public final String characteristic_notify_str  = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
}
