/*
 * Defines shared integer codes: one request code for the GPS prompt, and codes for device
 * connection results, connection states and device-list updates. The disconnect code 0x36 sits
 * numerically between the on and try codes, though it is listed after them.
 */
package com.renvonia.bluetooth.data;

public class Constants {
    public static final int GPS_REQUEST_CODE = 0x10;

    public static final int DEVICE_CONN_SUCCESS_CODE = 0x30;
    public static final int DEVICE_CONN_FAILED_CODE = 0x31;
    public static final int DEVICE_CONN_TIMEOUT_CODE = 0x32;
    public static final int DEVICE_LIST_UPDATE_CODE = 0x33;
    public static final int DEVICE_SEARCHLIST_UPDATE_CODE = 0x34;
    public static final int DEVICE_CONN_ON_CODE = 0x35;
    public static final int DEVICE_CONN_TRY_CODE = 0x37;
    public static final int DEVICE_DISCON_CODE = 0x36;
}
