/*
 * Turns the text lines arriving over a BluetoothLink into readings that callers poll.
 * dataParseStart runs a background loop that reads one line at a time, trims and upper-cases it,
 * and passes it to parseData. parseData picks a branch by line prefix. A "VAL" line updates
 * currentData and sets the gear flag. A "##" line sets the send flag. A "BAT" line updates
 * batteryData. The loop ends when the link disconnects or dataParseStop clears the run flag.
 */
package com.renvonia.ivtftble.bluetooth;

import android.text.TextUtils;

import com.renvonia.bluetooth.BluetoothLink;
import com.renvonia.ivtftble.LocalThreadPools;
import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.base.BtDataBase;
import com.renvonia.ivtftble.core.PriorityRunnable;
import com.renvonia.ivtftble.core.PriorityType;
import com.renvonia.ivtftble.data.Vars;

public class BluetoothDataParser extends BtDataBase {
    private static final String TAG_VER = "VER";
    private static final String TAG_DATA = "VAL";
    private static final String TAG_ERR = "ERR";
    private static final String TAG_MSG = "MSG";
    private static final String TAG_SHARP = "##";
    private static final String NOT_SHARP_SUB_SYMBOL = "_";
    private static final String TAG_SWITCH = "SW";
    private static final String TAG_BAT = "BAT";


    /**
     * Raw readings equal to either of these values, before unit scaling, are dropped and never
     * become currentData.
     */
    private static int WAIT_FLAG_0 = 3333;
    private static int WAIT_FLAG_1 = 7777;


    /**
     * Written by the parser thread and read by other threads through the getters, hence volatile;
     * stays 0 until the first accepted VAL line.
     */
    private volatile double currentData = 0;
    private volatile int batteryData = 0;
    private MyApplication appData;
    private BluetoothLink mLink;
    private String receivedLine;


    public BluetoothDataParser(MyApplication appData, BluetoothLink mLink) {
        this.appData = appData;
        this.mLink = mLink;
    }

    public double getCurrentData() {
        return currentData;
    }


    public int getBatteryData(){
        return this.batteryData;
    }


    /**
     * 启动数据解析线程
     */
    public void dataParseStart() {
        // The run flag is checked first so a second call while the loop is alive starts no second
        // reader thread.
        if (isRun()) {
            System.out.println("数据接收中...");
            return;
        }
        setRun(true);

        PriorityRunnable runnable = new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Any exception from reading or parsing a line, such as a non-numeric field or a
                // missing field, is caught below and printed, so one bad line does not end the
                // loop.
                while (isRun()) {
                    try {
                        // A lost connection ends the loop but leaves the run flag set, so a later
                        // dataParseStart returns early until dataParseStop clears it.
                        if (!mLink.isConnect()) {
                            break;
                        }
                        receivedLine = mLink.readDataLine();
                        if (TextUtils.isEmpty(receivedLine)) {
                            // Empty or null reads wait 1 ms before retrying, so the loop does not
                            // spin at full speed.
                            Thread.sleep(1);
                            continue;
                        }
                        // Upper-casing here lets the prefix checks in parseData match tags in
                        // either case.
                        receivedLine = receivedLine.trim().toUpperCase();
                        parseData(receivedLine);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("数据接收线程关闭!");
            }
        });

        System.out.println("数据接收线程开启!");
        LocalThreadPools.getInstance().getExecutorService().execute(runnable);
    }

    public void dataParseStop() {
        setRun(false);
        setSendFlag(false);
        setGearFlag(false);
    }

    private void parseData(String line) throws Exception {
        if (line.startsWith(TAG_VER)) {
            //configVer process
            configVerProcess(line);
        }

        if (line.startsWith(TAG_DATA)) {
            String[] dataArray = line.split(",");
            // Lines with fewer than four comma fields are dropped.
            if (dataArray.length < 4) return;

            // Fields are read as VAL,info,value,unitIndex; info is parsed, so a non-integer
            // throws, but its value is not used afterwards.
            int info = Integer.parseInt(dataArray[1]);
            double data = Double.parseDouble(dataArray[2]);
            int flag = Integer.parseInt(dataArray[3]);

            if (data == WAIT_FLAG_0 || data == WAIT_FLAG_1) {
                return;
            }

            // The fourth field indexes Vars.CurrentUnit.unitK; an index outside that table throws
            // and the reading is dropped.
            data = calcCurrent(data, flag);

            data = absCheck(data);

            currentData = data;
            // Set only after currentData has been updated, so a reader that sees the flag also
            // sees the new value.
            setGearFlag(true);

        } else if (line.startsWith(TAG_SHARP)) {
            //命令发送成功
            System.out.println("**********命令发送成功**********");
            // sendInitCmd in BluetoothManager polls this flag to learn that the device
            // acknowledged a command.
            setSendFlag(true);
        } else if (line.startsWith(TAG_BAT)) {
            String[] dataArray = line.split(",");
            // Takes the second comma field, so "BAT,87" stores 87; a BAT line with no comma throws
            // and is dropped by the loop's catch.
            this.batteryData = Integer.parseInt(dataArray[1]);
        } else if (line.startsWith(TAG_ERR)) {
        } else if (line.startsWith(TAG_SWITCH)) {
        }
    }


    private double calcCurrent(double currentData, int unit) {
        return currentData * Vars.CurrentUnit.unitK[unit];
    }


    private void configVerProcess(String line) {
        // Splits on underscore, so "VER_H2" prints "H2"; the version is only printed and not
        // stored.
        String[] vers = line.split(NOT_SHARP_SUB_SYMBOL);
        String hardVer = vers[1];
        System.out.println("hardware ver: " + hardVer);
    }


    private double adjustData(double data) {

        if (data >= 0.0001 && data < 0.001) {
            data = -9.1902 * Math.pow(data, 2) + 0.931 * data + 0.000004;

        } else if (data >= 0.00001 && data < 0.0001) {
            data = -247.05 * Math.pow(data, 2) + 0.9839 * data + 0.0000008;
        } else if (data >= 0.000001 && data < 0.00001) {
            data = -7469.4 * Math.pow(data, 2) + 1.1154 * data + 0.0000002;
        } else if (data >= 0.0000001 && data < 0.000001) {
            data = -139742 * Math.pow(data, 2) + 1.3587 * data + 0.00000002;
        } else if (data >= 0.00000001 && data < 0.0000001) {
            data = -2000000 * Math.pow(data, 2) + 1.7536 * data + 0.000000002;
        } else if (data >= 0.000000001 && data < 0.00000001) {
            data = -30000000 * Math.pow(data, 2) + 2.3065 * data - 0.000000001;
        }

        return data;
    }


    private double absCheck(double currentData) {
        return currentData;
    }
}
