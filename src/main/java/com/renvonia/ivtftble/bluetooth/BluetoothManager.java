/*
 * Single shared Bluetooth link that owns a BluetoothDataParser and drives a three-channel voltage
 * device. init copies Builder settings into the link and creates the parser, so it must run before
 * any other call. revDataProcess starts parsing once, guarded by the application's workRun flag.
 * readData and readBattery return the parser's latest values only while that flag is set.
 * setVoltage and sendInitCmd build and send 17-byte voltage commands. sendInitCmd uses the
 * parser's send flag as the acknowledgement. stopDataProcess tears everything down and drops the
 * singleton, so the next getInstance returns a fresh, uninitialised object.
 */
package com.renvonia.ivtftble.bluetooth;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renvonia.bluetooth.BluetoothLink;
import com.renvonia.bluetooth.interfaces.IBluetoothDataListener;
import com.renvonia.bluetooth.interfaces.IBluetoothListener;
import com.renvonia.ivtftble.LocalThreadPools;
import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.core.PriorityRunnable;
import com.renvonia.ivtftble.core.PriorityType;
import com.renvonia.ivtftble.data.Vars;
import com.renvonia.ivtftble.utils.Utils;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BluetoothManager extends BluetoothLink {
    private static volatile BluetoothManager mInstance;

    private MyApplication myApplication;
    protected BluetoothDataParser dataParser;
    private Lock lock = new ReentrantLock();
    /**
     * One voltage per channel; the index i becomes the channel marker 0xD1+i in the command.
     */
    private float[] voltageArray = {0.0f, 0.0f, 0.0f};
    private static IBluetoothDataListener iBluetoothDataListener;

    private BluetoothManager() {
    }

    public static BluetoothManager getInstance() {
        if (mInstance == null) {
            mInstance = new BluetoothManager();
        }
        return mInstance;
    }

    public void init(Builder builder) {
        setActivity(builder.activity);
        setContext(builder.context);
        setUuid(builder.uuid);
        setConnectTimeout(builder.connectTimeout);
        setBluetoothListener(builder.listener);
        setAddrFilter(builder.addrFilter);
        // The parser is created here, so calling revDataProcess, readData or stopDataProcess
        // before init fails on a null field.
        myApplication = (MyApplication) builder.context.getApplicationContext();
        dataParser = new BluetoothDataParser(myApplication, this);
    }


    /**
     * 数据解析
     */
    @Override
    public void revDataProcess() {
        if (myApplication.workRun) {
            Log.e(myApplication.getTAG(), "Data Processing ...");
            return;
        }

        // The flag is set before the parser starts so that a repeated call returns early;
        // stopDataProcess is what clears it.
        myApplication.workRun = true;

        // Discarding bytes already buffered keeps stale lines from being parsed as current
        // readings.
        skipData();

        dataParser.dataParseStart();
    }

    public void skipData() {
        try {
            skipDataBuffer();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseRevData(String revString) {
    }


    public String readData() {
        if (!myApplication.workRun) {
            return null;
        }
        // Before any reading has arrived this returns "0.0", the parser's initial value.
        return String.valueOf(dataParser.getCurrentData());
    }

    public int readBattery() {
        if (!myApplication.workRun) {
            return 0;
        }
        return dataParser.getBatteryData();
    }

    @Override
    public void stopDataProcess() {
        Log.i(myApplication.getTAG(), "bluetooth work exit!");

        dataParser.dataParseStop();

        if (iBluetoothDataListener != null) {
            iBluetoothDataListener = null;
        }

        // Closing the device happens after the parser is stopped, so the reader loop exits through
        // its run flag or on the disconnect check.
        closeDevice(true);

        myApplication.workRun = false;

        // After this the next getInstance builds a new object whose init must be called again.
        mInstance = null;
    }


    public void setVoltage(int channelIndex, float voltage) {
        // A channel index of 3 or more is ignored and nothing is sent.
        if (channelIndex >= voltageArray.length) {
            return;
        }
        voltageArray[channelIndex] = voltage;
        sendVoltageData();
    }

    public void resetVoltage() {
        Arrays.fill(voltageArray, 0f);
    }

    public void sendInitCmd() {
        PriorityRunnable runnable = new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Clearing the flag first keeps an acknowledgement left over from an earlier
                // command from ending the loop at once.
                dataParser.setSendFlag(false);

                resetVoltage();

                byte count = 127;
                // Pre-decrementing from 127 allows at most 126 sends 100 ms apart, about 12.6 s in
                // total; an acknowledgement on any send breaks with count still above 0, so the
                // timeout message prints only when all tries run out.
                while (--count > 0) {
                    sendVoltageData();
                    if (dataParser.isSendFlag()) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (count <= 0) {
                    System.out.println("Cmd send timeout!");
                }

            }
        });

        LocalThreadPools.getInstance().getExecutorService().execute(runnable);
    }

    /**
     * 发送电压指令
     */
    private void sendVoltageData() {
        // Fixed length: the header, 9 channel bytes, 2 filter bytes and the END bytes are copied
        // into these 17 bytes.
        byte[] cmdBytes = new byte[17];
        int head = Vars.CmdVoltage.HEAD_SINGLE.length;
        System.arraycopy(Vars.CmdVoltage.HEAD_SINGLE, 0, cmdBytes, 0, head);
        int middle = 3 * 3;
        byte middleArray[] = new byte[middle];
        byte isPositive = 0;
        for (int i = 0; i < 3; i++) {
            byte[] singleVoltage = new byte[3];
            float voltage = voltageArray[i];
            int positiveFlag = voltage < 0 ? 0 : 1;
            // Bit i is set when channel i is zero or positive; for voltages {1.0, -2.0, 0} this
            // gives binary 101, which is 5.
            isPositive |= (positiveFlag << i);
            voltage = Math.abs(voltage);
            // The magnitude is clamped to 0 to 30.278 before mapping 0 to 30.278 onto 0 to 0xffff.
            // Each channel is sent as a marker 0xD1+i and then a big-endian 16-bit value.
            voltage = Math.max(Math.min(voltage, 30.278f), 0);
            int hex = Utils.map(voltage, 0, 30.278f, 0, 0xffff);
            singleVoltage[0] = (byte) (0xD1 + i);
            // The high byte comes first: a mapped value of 0x1234 is sent as 0x12 then 0x34.
            singleVoltage[1] = (byte) (hex >> 8);
            singleVoltage[2] = (byte) (hex & 0x00ff);
            System.arraycopy(singleVoltage, 0, middleArray, i * 3, singleVoltage.length);
        }
        System.arraycopy(middleArray, 0, cmdBytes, head, middle);
        // 0xff and the first byte of Vars.CurrentFilter.cmd follow the channel bytes.
        System.arraycopy(new byte[]{(byte) 0xff, Vars.CurrentFilter.cmd[0]}, 0, cmdBytes, head + middle, 2);
        System.arraycopy(Vars.CmdVoltage.END, 0, cmdBytes, head + middle + 2, Vars.CmdVoltage.END.length);
        // The sign bits are written to index 3 after all copies, overwriting whatever byte was
        // copied there.
        cmdBytes[3] = isPositive;
        sendDataBytes(cmdBytes);
    }


    public static class Builder {
        private String uuid;
        private long connectTimeout;
        private IBluetoothListener listener;
        private String addrFilter;

        private Context context;
        private Activity activity;

        /**
         * The Activity is resolved once from the given context and later handed to setActivity in
         * init.
         */
        public Builder(Context context) {
            this.context = context;
            this.activity = Utils.scanForActivity(context);
        }

        /**
         * Settings left unset stay null, or 0 for the timeout, and init passes them on unchanged.
         */
        public Builder setUUID(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder setConnectTimeout(long connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder setListener(IBluetoothListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setAddrFilter(String addrFilter) {
            this.addrFilter = addrFilter;
            return this;
        }
    }


}
