package com.renvonia.ivtftble.blecore;

public class BleConstants {

    static public final int SEND_LEN_MAX = 244;
    static public final int SEND_LEN_MIN = 20;

    static public final int CODE_BLE_RECV = 0x01;
    static public final int CODE_GPS_REQUEST = 0x02;
    static public final int CODE_BLE_SEND = 0x03;


    /*
    * 是否过滤设备；
    * 是则为true， 指定过滤字符串filter_str方式搜索设备
    * 否则为false， 全部搜索显示蓝牙设备
    * */
    static final public boolean FILTER_DEVICE = false;

    /*
    * FILTER_DEVICE = true 时候， 需要提供此处的字符串
    * 提供设备的全名
    * 示例： "ivtft"
    * */
    static final public String FILTER_STR = "";
}
