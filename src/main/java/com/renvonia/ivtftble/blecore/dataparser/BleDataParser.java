/*
 * Turns the BLE byte stream into readings: recvDataSet queues packets, and one pool worker started
 * by dataParseStart joins them into newline-terminated UTF-8 lines and parses each by its leading
 * tag. VAL lines update the current value and gear flag, ## lines set the send flag that
 * BleDataManager's resend loops wait for, BAT lines set the battery level, and VER and SN lines
 * store the hardware version and serial in the app's config. The run, send and gear flags come
 * from BtDataBase; dataParseStop clears them, which ends the worker loop.
 */
package com.renvonia.ivtftble.blecore.dataparser;

import com.renvonia.ivtftble.LocalThreadPools;
import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.base.BtDataBase;
import com.renvonia.ivtftble.core.PriorityRunnable;
import com.renvonia.ivtftble.core.PriorityType;
import com.renvonia.ivtftble.data.Vars;
import com.vise.log.ViseLog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BleDataParser extends BtDataBase {

    private static final String TAG_DATA = "VAL";
    private static final String TAG_MSG = "MSG";
    private static final String TAG_ERR = "ERR";
    private static final String TAG_SHARP = "##";
    private static final String TAG_BAT = "BAT";
    private static final String TAG_VER = "VER";
    private static final String TAG_SWITCH = "SW";

    private static final String TAG_SN = "SN";
    private static final String NOT_SHARP_SUB_SYMBOL = "_";

    private MyApplication appData;


    /**
     * Written only by the worker thread and read from other threads through the getters, hence
     * volatile.
     */
    private volatile double currentData = 0.000f;
    private volatile int batteryData = 0;
    /**
     * Raw VAL readings equal to either value are skipped: currentData and the gear flag stay
     * unchanged.
     */
    private static int WAIT_FLAG_0 = 3333;
    private static int WAIT_FLAG_1 = 7777;

    /**
     * Filled from the BLE receive path and drained only by the worker, so a concurrent queue is
     * used.
     */
    private Queue<byte[]> recvQueue = new ConcurrentLinkedQueue<>();
    /**
     * Holds one unfinished line; a line over 4096 bytes makes arraycopy throw, and the handler
     * below drops it by resetting recvLen.
     */
    private byte[] recvBuff = new byte[4 * 1024];
    /**
     * Starts empty rather than null, so the first poll copies zero bytes; after that, null means
     * no leftover bytes.
     */
    private byte[] recvRemainBuff = new byte[0];
    private int recvLen = 0;

    public BleDataParser(MyApplication pData) {
        this.appData = pData;
    }

    public double getCurrentData() {
        return currentData;
    }

    public int getBatteryData() {
        return batteryData;
    }

    public void dataParseStart() {
        ViseLog.d("dataParseStart");
        // A second call while running returns without starting another worker.
        if (isRun()) {
            System.out.println("");
            return;
        }
        setRun(true);

        Runnable runnable = new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // 1.先保存部分数据
                // 2.判断截止符号\n
                // 3.起始数据不存在保存的数据
                // 4.再拼接保存的数据
                // 5.处理得到的数据
                while (isRun()) {
                    try {
                        if (recvQueue.size() > 0) {
                            int i = -1;
                            byte[] dt = recvQueue.poll();
                            if (null == dt) {
                                continue;
                            }
                            // Only the first 0x0A in a chunk ends a line; the bytes after it wait
                            // in recvRemainBuff until the next chunk is polled. Example: chunks
                            // "VAL,1,2" then "0,3\nBAT" give the line "VAL,1,20,3" and the
                            // leftover "BAT".
                            for (int j=0; j<dt.length; ++j) {
                                if (0x0A == dt[j]) {    //  end char
                                    i = j;
                                    break;
                                }
                            }
                            // the bytes left after the last line end come before this chunk
                            if (null != recvRemainBuff) {
                                ViseLog.d("recvRemainBuff");
                                System.arraycopy(recvRemainBuff, 0, recvBuff, recvLen, recvRemainBuff.length);
                                recvLen += recvRemainBuff.length;
                                recvRemainBuff = null;
                            }
                            if (i < 0) {       //  无完整数据包
                                System.arraycopy(dt, 0, recvBuff, recvLen, dt.length);
                                recvLen += dt.length;
                            } else {
                                // The 0x0A itself is not copied, so the parsed line excludes it.
                                System.arraycopy(dt, 0, recvBuff, recvLen, i);
                                recvLen += i;

                                byte[] out = new byte[recvLen];
                                System.arraycopy(recvBuff, 0, out, 0, recvLen);
                                String receData = new String(out, StandardCharsets.UTF_8);
                                ViseLog.d(receData);
                                parseData(receData);
                                // The reset and the leftover copy run only after parseData
                                // returns; if it throws, the handler resets recvLen and the bytes
                                // after the newline in this chunk are not kept.
                                recvLen = 0;
                                Arrays.fill(recvBuff, (byte) 0);
                                // 处理完一包数据后，让线程休息会
                                Thread.sleep(20);
                                // 判断是否还有剩余数据
                                if (i != dt.length - 1){
                                    recvRemainBuff = new byte[dt.length - (i + 1)];
                                    System.arraycopy(dt, i + 1, recvRemainBuff, 0, recvRemainBuff.length);
                                }
                            }
                        } else {
                            // Idle poll every 2 ms while the queue is empty.
                            Thread.sleep(2);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                        recvLen = 0;
                    }
                }
                System.out.println("");
            }
        });
        System.out.println("数据接收线程开启!");
        LocalThreadPools.getInstance().getExecutorService().execute(runnable);
    }

    /**
     * The worker stops at its next loop check; queued packets and any partial line stay until
     * dataQueueClear or the next start.
     */
    public void dataParseStop() {
        setRun(false);
        setSendFlag(false);
        setGearFlag(false);
    }

    public void dataQueueClear() {
        if (this.recvQueue.size() > 0) {
            this.recvQueue.clear();
        }
    }

    public void recvDataSet(byte[] buff) {
        recvQueue.offer(buff);
    }

    /**
     * Tags match by prefix; any exception here, such as a non-numeric field, propagates to the
     * worker loop, which drops the line.
     */
    private void parseData(String indata) throws Exception {
        if (indata.startsWith(TAG_VER)){
            configVerProcess(indata);
        }
        if (indata.startsWith(TAG_SN)) {
            configSnProcess(indata);
        }
        if (indata.startsWith(TAG_DATA)) {
            // Fields are tag, range, raw reading and unit index; "VAL,1,20,3" gives reading 20
            // scaled by unitK[3], and lines with fewer than four fields are ignored.
            String[] originData = indata.split(",");
            if (originData.length < 4) {
                return;
            }
            int range = Integer.parseInt(originData[1]);
            double ad_value = Double.parseDouble(originData[2]);
            double raw_data = calcCurrent(ad_value, Integer.parseInt(originData[3]));

            double display_data = absCheck(raw_data);

            // the wait values are raw readings, checked before unit scaling
            if (ad_value != WAIT_FLAG_0 && ad_value != WAIT_FLAG_1) {
                currentData = display_data;
            } else {
                return;
            }
            // The gear flag is set only after a non-wait reading has been stored.
            setGearFlag(true);
        } else if (indata.startsWith(TAG_SHARP)) {
            System.out.println("**********命令发送成功**********");
            // This flag ends the resend loops of sendInitCmd and sendReadVersion in
            // BleDataManager.
            setSendFlag(true);
        } else if (indata.startsWith(TAG_BAT)) {
            String[] s = indata.split(",");
            // "BAT,85" stores 85; a line without a comma throws and is dropped by the worker loop.
            batteryData = Integer.parseInt(s[1]);
        } else if (indata.startsWith(TAG_ERR)) {
        } else if (indata.startsWith(TAG_SWITCH)) {
        }

    }

    private double calcCurrent(double ad_value, int rangeIndex) {
        // A unit index outside unitK throws ArrayIndexOutOfBoundsException, which the worker loop
        // catches.
        return ad_value * Vars.CurrentUnit.unitK[rangeIndex];
    }

    /**
     * 解析版本
     * @param msg
     */
    private void configVerProcess(String msg) {
        // Element 1 is the text after the first tag, e.g. "VER1.2" gives "1.2"; a bare "VER"
        // leaves no element 1 and throws.
        String ver = msg.split(TAG_VER)[1];
        System.out.println("hardware ver: " +ver);
        appData.cfgDataManager.cfg_hardware_version = ver;
        appData.cfgDataManager.cfgWrite();
    }

    /**
     * 解析SN
     * @param msg
     */
    private void configSnProcess(String msg) {
        // Same split as the version; cfgWrite persists the serial at once.
        String sn = msg.split(TAG_SN)[1];
        System.out.println("hardware sn: " +sn);
        appData.cfgDataManager.cfg_hardware_sn = sn;
        appData.cfgDataManager.cfgWrite();
    }

    /**
     * Applies a quadratic correction chosen by the decade of the input, from 1e-9 up to 1e-3;
     * other values, including zero and negatives, return unchanged. E.g. 5e-4 gives -9.1902 ×
     * 2.5e-7 + 4.655e-4 + 4e-6 ≈ 4.672e-4.
     */
    private double adjustData(double original_data) {
        double final_data = 0.0;
        if (original_data >= 1e-4 && original_data < 1e-3) {
            final_data = -9.1902 * Math.pow(original_data, 2) + 0.931 * original_data + 4e-6;
        } else if (original_data >= 1e-5 && original_data < 1e-4) {
            final_data = -247.05 * Math.pow(original_data, 2) + 0.9839 * original_data + 8e-7;
        } else if (original_data >= 1e-6 && original_data < 1e-5) {
            final_data = -7469.4 * Math.pow(original_data, 2) + 1.1154 * original_data + 2e-7;
        } else if (original_data >= 1e-7 && original_data < 1e-6) {
            final_data = -139742 * Math.pow(original_data, 2) + 1.3587 * original_data + 2e-8;
        } else if (original_data >= 1e-8 && original_data < 1e-7) {
            final_data = -2E6 * Math.pow(original_data, 2) + 1.7536 * original_data + 2e-9;
        } else if (original_data >= 1e-9 && original_data < 1e-8) {
            final_data = -3E7 * Math.pow(original_data, 2) + 2.3065 * original_data - 1e-9;
        } else {
            return original_data;
        }
        return final_data;
    }

    /**
     * Returns its input unchanged, so the displayed current equals the scaled reading.
     */
    private double absCheck(double original_data) {
          return original_data;
    }
}
