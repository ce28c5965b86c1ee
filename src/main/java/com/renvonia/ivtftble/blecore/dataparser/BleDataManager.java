/*
 * Drives the app side of a BLE session: one shared instance, after init, owns a BleDataParser,
 * hands each received packet to an optional listener and to the parser, and exposes the parser's
 * latest current and battery values. It also encodes a four-channel voltage frame for BleManager
 * and runs two resend loops that stop when the parser reports an acknowledgement.
 * MyApplication.workRun gates the parser start and makes the readers return defaults while
 * stopped. init must come first, since the parser and application fields start null.
 */
package com.renvonia.ivtftble.blecore.dataparser;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.renvonia.ivtftble.LocalThreadPools;
import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.blecore.BleManager;
import com.renvonia.ivtftble.core.PriorityRunnable;
import com.renvonia.ivtftble.core.PriorityType;
import com.renvonia.ivtftble.data.Vars;
import com.renvonia.ivtftble.utils.DataTransform;
import com.renvonia.ivtftble.utils.Utils;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BleDataManager {
    /**
     * Cleared by stopDataProcess(true), so the next getInstance builds a fresh object that needs
     * init again.
     */
    private static volatile BleDataManager mInstance;

    private BleDataManager() {
    }

    private IBleDataListener bleDataListener;

    public void setBleDataListener(IBleDataListener l) {
        this.bleDataListener = l;
    }

    private Lock lock = new ReentrantLock();

    private MyApplication myApplication;

    protected BleDataParser dataParser;

    private String cmdStr = "";
    public String getCmdStr() {
        return cmdStr;
    }

    /**
     * Target voltage per channel, index 0 to 3; every frame encodes all four, so changing one
     * channel resends the others as stored.
     */
    private float[] voltageArray = new float[]{0, 0, 0, 0};

    public static BleDataManager getInstance() {
        if (mInstance == null) {
            mInstance = new BleDataManager();
        }
        return mInstance;
    }

    public static class Builder {
        // Required
        private Context context;
        private Activity activity;

        public Builder(Context context) {
            this.context = context;
            this.activity = Utils.scanForActivity(context);
        }
    }

    public void init(Builder builder) {
        this.myApplication = (MyApplication) builder.context.getApplicationContext();
        dataParser = new BleDataParser(this.myApplication);
    }

    /**
     * While workRun is set, a second call only logs; stopDataProcess clears the flag.
     */
    public void recvDataProcess() {
        if (!this.myApplication.workRun) {
            this.myApplication.workRun = true;
            dataParser.dataParseStart();
        } else {
            Log.e(this.myApplication.getTAG(), "Data Processing ...");
        }
    }

    /**
     * The listener sees the raw packet first; parsing happens later on the parser's worker thread.
     */
    public void recvDataParse(byte[] buff) {
        if (null != this.bleDataListener) {
            bleDataListener.recvData(buff);
        }
        dataParser.recvDataSet(buff);
    }

    /**
     * Returns null while stopped, otherwise the last parsed current as text, e.g. "1.5E-6" for
     * 0.0000015.
     */
    public String readData() {
        if (!this.myApplication.workRun) {
            return null;
        }
        return String.valueOf(dataParser.getCurrentData());
    }

    public int readBattery() {
        if (!this.myApplication.workRun) {
            return 0;
        }
        return dataParser.getBatteryData();
    }

    /**
     * 停止数据解析
     * 条件为true时候， 同时清除单例
     *
     * @param stop_thread
     */
    public void stopDataProcess(boolean stop_thread) {
        // Only flags are cleared; the worker exits at its next isRun check, and queued packets
        // stay in the parser.
        if (this.dataParser != null) {
            this.dataParser.dataParseStop();
        }
        if (this.myApplication != null) {
            this.myApplication.workRun = false;
        }

        if (!stop_thread) {
            return;
        }

        mInstance = null;
        Log.i(this.myApplication.getTAG(), "ble thread exit!");
    }

    /**
     * 命令：
     * 设置电压
     * 返回：无
     *
     * @param ch 通道 A B C D
     * @param value 电压
     */
    public void setVoltage(int ch, float value) {
        // Channels 4 and up are ignored, while a negative ch throws
        // ArrayIndexOutOfBoundsException.
        if (ch >= voltageArray.length) {
            return;
        }
        voltageArray[ch] = value;
        sendVoltageData();
    }

    public void resetVoltage() {
        Arrays.fill(voltageArray, 0);
    }

    public void sendReadVersion() {
        Runnable runnable = new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Clearing the flag first means only an acknowledgement that arrives after this
                // point ends the loop.
                dataParser.setSendFlag(false);
                resetVoltage();
                // --cnt > 0 allows at most 126 attempts, each an empty write then 100 ms, about
                // 12.6 s; the message below prints whether or not the flag was seen.
                int cnt = 127;
                while(--cnt > 0) {
                    BleManager.getInstance().bleWritePack(new byte[]{});
                    if (dataParser.isSendFlag()) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                System.out.println("Cmd send timeout! or ble disconnect");
            }
        });
        LocalThreadPools.getInstance().getExecutorService().execute(runnable);
    }

    /**
     * 工作初始化命令
     * 重复发送，直到收到应答
     */
    public void sendInitCmd() {
        Runnable runnable = new PriorityRunnable(PriorityType.HIGH, new Runnable() {
            @Override
            public void run() {
                dataParser.setSendFlag(false);
                resetVoltage();
                // Up to 126 rounds of empty write, 500 ms wait, full voltage frame, then 100 ms,
                // about 75.6 s; the flag is checked right after each voltage frame.
                int cnt = 127;
                while(--cnt > 0) {
                    BleManager.getInstance().bleWritePack(new byte[]{});
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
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
                System.out.println("Cmd send timeout! or ble disconnect");
            }
        });
        LocalThreadPools.getInstance().getExecutorService().execute(runnable);
    }

    private void sendVoltageData() {
        byte[] voltageBytes = new byte[12];
        byte vol_range_flag = 0x00;
        byte[] sendBuff = new byte[20];
        int idx_pos = 0;
        System.arraycopy(Vars.CmdVoltage.HEAD_SINGLE, 0, sendBuff, 0, Vars.CmdVoltage.HEAD_SINGLE.length);
        idx_pos += Vars.CmdVoltage.HEAD_SINGLE.length;
        for (int i=0; i<voltageArray.length; ++i) {
            byte[] byteArray = new byte[]{0x00, 0x00, 0x00};
            float voltage = voltageArray[i];
            // Bit i is set for a non-negative channel, so voltages {1, -2, 0, 3} give 0b1101 =
            // 0x0D.
            vol_range_flag |= (voltage < 0) ? 0x00 : (0x01<<i);
            // Clamping keeps registers between 0 and 27306 for positive input and from 38229
            // upward for negative input.
            voltage = Math.max(Math.min(voltage, 25.0f), -25.0f);
            int voltage_reg = calcVoltage(voltage);
            System.out.println(String.format("", voltage, voltage_reg));
            // Three bytes per channel: tag 0xD1 to 0xD4, then register high and low byte, so 6553
            // (0x1999) becomes 0x19, 0x99.
            byteArray[0] = (byte)(0xD1 + i);
            byteArray[1] = (byte)(voltage_reg >> 8);
            byteArray[2] = (byte)(voltage_reg & 0x00ff);
            System.arraycopy(byteArray, 0, voltageBytes, i * byteArray.length, byteArray.length);
        }
        System.arraycopy(voltageBytes, 0, sendBuff, idx_pos, voltageBytes.length);
        idx_pos += voltageBytes.length;

        byte[] range_cal = new byte[] {(byte)0xFF, Vars.CurrentFilter.cmd[0]};
        System.arraycopy(range_cal, 0, sendBuff, idx_pos, range_cal.length);
        idx_pos += range_cal.length;

        // sendBuff is fixed at 20 bytes, so HEAD_SINGLE and END together may take at most 6 bytes
        // or arraycopy throws.
        System.arraycopy(Vars.CmdVoltage.END, 0, sendBuff, idx_pos, Vars.CmdVoltage.END.length);
        // Written after every copy, so index 3 holds the sign flags, replacing any byte copied
        // there.
        sendBuff[3] = vol_range_flag;

        BleManager.getInstance().bleWritePack(sendBuff);
        cmdStr = DataTransform.bytesToHex(sendBuff);
    }

    /**
     * Positive input maps to voltage / 3 × 3276.8, e.g. 6 V gives 6553; negative input, e.g. -6 V,
     * gives -2 + 10 = 8, then 32768 + 26214.4, truncated to 58982.
     */
    private int calcVoltage(float voltage) {
        // 负电压加偏移后映射到 32768 以上的寄存器区间
        float real_voltage = voltage / 3;
        float range_offset = 0.0f;
        if (real_voltage < 0) {
            real_voltage += 10.0f;
            range_offset = 32768.0f;
        }
        return (int)(range_offset + real_voltage * 3276.8);
    }
}
