package com.renvonia.ivtftble.blecore;

public @interface BleUUID {
    static public final String uuid_str                   = "";
    static public final String characteristic_write_str   = "";
    static public final String characteristic_notify_str  = "";
}
