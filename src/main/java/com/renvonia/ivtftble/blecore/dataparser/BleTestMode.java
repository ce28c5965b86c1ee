/*
 * Runs one measurement job on an instrument reached over BLE. It sets voltages through
 * BleDataManager, polls current readings, wraps each point in a VoltageScanData and posts it to a
 * Handler that forwards to IModeListener. run() starts a TestTask on the shared thread pool, and
 * the volatile mRunFlag is the only stop signal between the caller and that worker. IDVG and IDVD
 * run nested sweeps, an outer fixed level times an inner swept range, then hold stress voltages,
 * repeating per loop_count, while IT holds fixed voltages and reads until stopped. For each sweep
 * curve the listener gets MODE_ADD_LINE, then its MODE_ADD_DATA points, then MODE_ADD_COMPLETE,
 * and every job ends with MODE_RUN_COMPLETE.
 */
package com.renvonia.ivtftble.blecore.dataparser;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.renvonia.ivtftble.LocalThreadPools;
import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.core.PriorityRunnable;
import com.renvonia.ivtftble.core.PriorityType;
import com.renvonia.ivtftble.data.Constants;
import com.renvonia.ivtftble.data.ModBusData;
import com.renvonia.ivtftble.data.Vars;
import com.renvonia.ivtftble.data.VoltageScanData;
import com.renvonia.ivtftble.interfaces.IModeListener;
import com.renvonia.ivtftble.utils.DataTransform;
import com.renvonia.ivtftble.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BleTestMode {
    private IModeListener modeListener;
    private Context mContext;
    private Handler handler;
    private MyApplication myApplication;
    private final String[] cmdType = new String[]{"VG", "VD", "VS", "VB"};
    /**
     * Written by the caller thread in run() and stop() and read by the worker in every polling
     * loop; volatile makes a stop visible to the worker without other locking.
     */
    private volatile boolean mRunFlag;
    /**
     * Milliseconds sendVoltageCmd polls for the instrument's acknowledgement before giving up on a
     * command.
     */
    private final long mWaitT = 5000;
    /**
     * Milliseconds of settling pause after each acknowledged voltage command; itModeMethod also
     * waits twice this (40 ms) before its label.
     */
    private final long cmdT = 20;
    /**
     * Number of readings gathered before the first point of a sweep or an IT run; the largest of
     * them becomes the baseline.
     */
    private final int N = 3;
    /**
     * Counts readings that are at least ten times the previous point; zeroed on each run() call
     * and readable through getReReadCount.
     */
    private int reReadCount = 0;
    /**
     * Curve number stamped on each point; reset at the start of an IDVG or IDVD job and advanced
     * once per finished sweep, so numbering continues across cycles.
     */
    private int lineIndex = 0;
    /**
     * Most recent parsed reading, returned by readId when a stop arrives while no data is
     * available.
     */
    private double lastData;
    private byte[] iread_cmd = ModBusData.getCmd((byte) -1, (byte) 3,
            ModBusData.ContentData.DATA_I_READ);

    public BleTestMode(Context context, IModeListener iModeListener) {
        this.modeListener = iModeListener;
        this.mContext = context;
        // The cast requires the application object to be MyApplication; its config objects
        // (idvgCfgData, idvdCfgData, itCfgData) and intentType are read throughout the run.
        myApplication = (MyApplication) context.getApplicationContext();
        // The Handler is built without an explicit Looper, so it binds to the Looper of the thread
        // that runs this constructor. Every callback below runs on that thread, not on the worker
        // thread. MODE_RUN_STRESS reports the stress phase start (dir=true) or end (dir=false).
        handler =new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Each message code reads its own bundle keys, matching the key names used by
                // handlerSendLabel, handlerSendData and handlerSendMsg.
                Bundle bundle = msg.getData();
                switch (msg.what) {
                    case Constants.MODE_ADD_LINE:
                        modeListener.addLine(bundle.getString("label"),
                                bundle.getString("param"), false, bundle.getBoolean("dirscan"));
                        break;
                    case Constants.MODE_ADD_DATA:
                        // Points carry the raw reading; any log scaling happens here on the
                        // handler thread, chosen by the app's current intentType rather than by
                        // the job's mode.
                        VoltageScanData v_vs = (VoltageScanData) bundle.getSerializable("scan");
                        if (v_vs == null) {
                            break;
                        }
                        double y = v_vs.getY();
                        boolean isLog = false;
                        if (myApplication.intentType == Vars.IntentType.IDVD) {
                            isLog = myApplication.idvdCfgData.isLog();
                        } else if (myApplication.intentType == Vars.IntentType.IDVG) {
                            isLog = myApplication.idvgCfgData.isLog();
                        } else if (myApplication.intentType == Vars.IntentType.IT) {
                            isLog = myApplication.itCfgData.isLog();
                        }
                        // With log on, Y becomes log10 of its magnitude, e.g. -2.5e-6 becomes
                        // about -5.6; a zero reading becomes negative infinity.
                        v_vs.setY(isLog ? Math.log10(Math.abs(y)) : y);
                        modeListener.addData(v_vs);
                        break;
                    case Constants.MODE_RUN_COMPLETE:
                        modeListener.modeComplete();
                        break;
                    case Constants.MODE_RUN_MSG:
                        modeListener.modeRunMsg(bundle.getString("msg"));
                        break;
                    case Constants.MODE_ADD_COMPLETE:
                        modeListener.addDataComplete(bundle.getInt("index"),
                                bundle.getBoolean("dir"));
                        break;
                    case Constants.MODE_CMD_MSG:
                        modeListener.modeCmdMsg(bundle.getString("msg"));
                        break;
                    case Constants.MODE_RUN_STRESS:
                        modeListener.modeStressJudge(bundle.getBoolean("dir"));
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well after this
                // callback.
                return false;
            }
        });
    }

    public boolean ismRunFlag() {
        return mRunFlag;
    }

    public int getReReadCount() {
        return reReadCount;
    }

    public void setReReadCount(int reReadCount) {
        this.reReadCount = reReadCount;
    }

    public void run(int intentType) {
        // The reset and modeChange happen before the busy check, so a call rejected because a task
        // is running still zeroes the count and notifies the listener.
        reReadCount = 0;

        modeListener.modeChange(intentType);

        // A second call while a task is active only logs a warning; mRunFlag is set here on the
        // calling thread so the worker sees true from its first check.
        if (mRunFlag) {
            Log.w(myApplication.getTAG(), "Test Task running ...");
            return;
        }
        mRunFlag = true;

        // The task is wrapped with NORMAL priority so the shared pool can order it against other
        // PriorityRunnable work.
        final PriorityRunnable task =
                new PriorityRunnable(PriorityType.NORMAL, new TestTask(intentType));

        LocalThreadPools.getInstance().getExecutorService().execute(task);
    }

    /**
     * Only clears the flag; the worker notices at its next check, so a voltage command wait,
     * settle sleep or stress hold already in progress runs to its end first.
     */
    public void stop() {
        mRunFlag = false;
    }

    /**
     * Worker body: dispatches on the intent type given to run(), then always clears mRunFlag and
     * posts MODE_RUN_COMPLETE; an unknown type does no measuring but still completes.
     */
    class TestTask implements Runnable {
        private int mode;

        public TestTask(int type) {
            this.mode = type;
        }

        @Override
        public void run() {
            try {
                // Each mode method blocks this pool thread until its job finishes or mRunFlag is
                // cleared.
                switch (mode) {
                    case Vars.IntentType.IDVG:
                        idvgModeMethod(mode);
                        break;
                    case Vars.IntentType.IDVD:
                        idvdModeMethod(mode);
                        break;
                    case Vars.IntentType.IT:
                        itModeMethod(mode);
                        break;
                }

                Log.w(myApplication.getTAG(), String.format("%s Exit!", Constants.THREAD_NAME_TEST_MODE));

                // The flag is cleared before MODE_RUN_COMPLETE is posted, so a run() triggered from
                // modeComplete can start a new task.
                mRunFlag = false;

                Message message = handler.obtainMessage();
                message.what = Constants.MODE_RUN_COMPLETE;
                message.sendToTarget();
            } catch (Exception e) {
                e.printStackTrace();
                mRunFlag = false;
                handler.sendEmptyMessage(Constants.MODE_RUN_COMPLETE);
            }
        }
    }

    /**
     * Sweeps one curve from vd to end_vd, returning 0 when the curve completes and -1 when speed
     * is not positive or the run is stopped. It matches voltageScanLoop except for the sign
     * applied to the configured step, which here is negated for a rising range and kept for a
     * falling one.
     */
    private int voltageReScanLoop(int type, float vd, float end_vd) throws InterruptedException {
        //一次扫描生成一条曲线

        List<Double> mListId = new ArrayList<Double>();
        double first_i_d = 0.0;
        long t_start = 0;
        int step_count = 1;
        boolean dir = true;
        float step = 0;
        int speed = 0;

        //读取扫描步长和每个点的测量间隔
        if (type == Vars.IntentType.IDVG) {
            step = myApplication.idvgCfgData.getVg_step();
            speed = myApplication.idvgCfgData.getMeasure_speed();
        } else {
            step = myApplication.idvdCfgData.getVd_step();
            speed = myApplication.idvdCfgData.getMeasure_speed();
        }

        if (speed <= 0) {
            return -1;
        }

        // modeScanRange always receives the lower bound first; dir records whether vd starts at or
        // below end_vd.
        if (vd <= end_vd) {

            step = -1 * step;

            modeListener.modeScanRange(vd, end_vd);
        } else {
            step = 1 * step;
            modeListener.modeScanRange(end_vd, vd);
            dir = false;
        }
        boolean isAbs = false;
        // Planned step count, rounded up; a 0.5 V span with step 0.2 gives ceil(2.5) = 3.
        float predict_pos_cnt = (float) Math.ceil(Math.abs(vd - end_vd) / Math.abs(step));
        float pos_cnt = predict_pos_cnt;
        float pos = 0;
        while (true) {
            float t_vg = 0;

            // Rounding to three decimals keeps accumulated float error out of the voltage sent and
            // the X value plotted.
            String vd_formate = String.format(Locale.US, "%.3f", vd);

            t_vg = Float.parseFloat(vd_formate);


            if (t_vg == 1.05f) {
                System.out.println(t_vg);
            }


            if (type == Vars.IntentType.IDVG) {
                sendVoltageCmd(Vars.VoltageType.VG, t_vg, cmdT);
            } else {
                sendVoltageCmd(Vars.VoltageType.VD, t_vg, cmdT);
            }

            double i_d = 0;
            double last_i_d = 0;
            // mListId is local to this call, so every sweep starts with a fresh baseline; each
            // reading is checked against mRunFlag first so a stop ends the sweep with -1.
            while (true) {
                if (!mRunFlag) {
                    return -1;
                }
                i_d = readId(speed);
                //是否需要取绝对值
                isAbs = type == Vars.IntentType.IDVG ? myApplication.idvgCfgData.isAbs() : myApplication.idvdCfgData.isAbs();
                if (isAbs) {
                    i_d = Math.abs(i_d);
                }

                if (mListId.size() < N) {//N=3
                    mListId.add(i_d);
                } else {
                    // At the first point readings 1 to 3 are only stored; reading 4 finds the list
                    // full, and the point takes the largest stored value, not reading 4, which is
                    // dropped. After that each reading is used directly.
                    if (step_count == 1) {
                        Collections.sort(mListId);
                        i_d = mListId.get(mListId.size() - 1);//取最大值
                        first_i_d = i_d;
                        t_start = Utils.getCurrTimeMillis();
                        System.out.println("first i_d: " + first_i_d);
                        step_count = 0;
                    }
                    // first_i_d holds the previous point's value after the first point. Only rises
                    // are counted: 1e-9 to 2e-8 gives 20 and counts, a fall to a tenth gives 0.1
                    // and does not; a previous value of 0 gives Infinity, which counts.
                    if (Math.abs(i_d / first_i_d) >= 10) {//与前一个点相差10倍以上时计入重读次数
                        reReadCount++;
                    }
                }
                if (step_count == 1) {
                    continue;//前三次读数只用于取初值
                }

                last_i_d = i_d;//这个是实时的数据值

                break;
            }

            // Seconds since the baseline was taken, so the first point of a sweep has T near 0.
            float timeStamp_last = (Utils.getCurrTimeMillis() - t_start) * 0.001f;

            VoltageScanData voltageScanData = new VoltageScanData();
            voltageScanData.setIndex(lineIndex);//这是第几条曲线
            voltageScanData.setX(t_vg);//X轴数据
            voltageScanData.setY(last_i_d);//Y轴数据
            voltageScanData.setR(0);
            voltageScanData.setT(timeStamp_last);
            voltageScanData.setDir(dir);
            voltageScanData.setPct(pos / predict_pos_cnt * 100);

            handlerSendData(voltageScanData);//主要就是更新ui

            // Stepping restarts from the rounded value, bounded by end_vd, so rounding error does
            // not build up over the sweep.
            vd = dir ? Math.min(t_vg, end_vd) : Math.max(t_vg, end_vd);
            pos++;
            vd += step;
            // The last step is clamped onto end_vd, so the end voltage is always measured even
            // when the range is not a whole number of steps.
            if (dir && vd > end_vd || !dir && vd < end_vd) {
                vd = end_vd;
            }

            // Post-decrement lets the loop emit one point more than the planned count, including
            // the clamped end point, before posting MODE_ADD_COMPLETE for this curve.
            if (!(pos_cnt-- > 0)) {
                Message message = handler.obtainMessage();
                message.what = Constants.MODE_ADD_COMPLETE;
                Bundle bundle = new Bundle();
                bundle.putInt("index", lineIndex);
                bundle.putBoolean("dir", dir);
                message.setData(bundle);
                message.sendToTarget();
                break;
            }

            //下一个点与本点比较
            first_i_d = last_i_d;
        }

        // Advanced only after a completed curve; a stopped sweep returns earlier and leaves the
        // index unchanged.
        lineIndex++;//曲线序号

        return 0;
    }

    /**
     * Sweeps one curve from vd toward end_vd with the configured step added in the direction of
     * end_vd; returns 0 after MODE_ADD_COMPLETE, or -1 if speed is not positive or the run is
     * stopped.
     */
    private int voltageScanLoop(int type, float vd, float end_vd) throws InterruptedException {
        //一次扫描生成一条曲线

        List<Double> mListId = new ArrayList<Double>();
        double first_i_d = 0.0;
        long t_start = 0;
        int step_count = 1;
        boolean dir = true;
        float step = 0;
        int speed = 0;

        //读取扫描步长和每个点的测量间隔
        if (type == Vars.IntentType.IDVG) {
            step = myApplication.idvgCfgData.getVg_step();
            speed = myApplication.idvgCfgData.getMeasure_speed();
        } else {
            step = myApplication.idvdCfgData.getVd_step();
            speed = myApplication.idvdCfgData.getMeasure_speed();
        }

        // A non-positive interval aborts the sweep before any command is sent, and the caller
        // treats it like a stop.
        if (speed <= 0) {
            return -1;
        }

        // Rising range adds the step, falling range subtracts it, so for a positive step the
        // voltage always moves toward end_vd.
        if (vd <= end_vd) {

            step = 1 * step;

            modeListener.modeScanRange(vd, end_vd);
        } else {
            step = -1 * step;
            modeListener.modeScanRange(end_vd, vd);
            dir = false;
        }
        boolean isAbs = false;
        // Example: vd 0, end_vd 0.25, step 0.1 gives ceil(2.5) = 3 planned steps.
        float predict_pos_cnt = (float) Math.ceil(Math.abs(vd - end_vd) / Math.abs(step));
        float pos_cnt = predict_pos_cnt;
        float pos = 0;
        while (true) {
            float t_vg = 0;

            // With the example above the values sent are 0.000, 0.100, 0.200 and then 0.250.
            String vd_formate = String.format(Locale.US, "%.3f", vd);

            t_vg = Float.parseFloat(vd_formate);


            if (t_vg == 1.05f) {
                System.out.println(t_vg);
            }


            if (type == Vars.IntentType.IDVG) {
                sendVoltageCmd(Vars.VoltageType.VG, t_vg, cmdT);
            } else {
                sendVoltageCmd(Vars.VoltageType.VD, t_vg, cmdT);
            }

            double i_d = 0;
            double last_i_d = 0;
            // Sends the voltage once per point, then reads until a usable value exists; only the
            // first point needs the extra baseline readings.
            while (true) {
                if (!mRunFlag) {
                    return -1;
                }
                i_d = readId(speed);
                //是否需要取绝对值
                isAbs = type == Vars.IntentType.IDVG ? myApplication.idvgCfgData.isAbs() : myApplication.idvdCfgData.isAbs();
                if (isAbs) {
                    i_d = Math.abs(i_d);
                }

                if (mListId.size() < N) {//N=3
                    mListId.add(i_d);
                } else {
                    // Sorting is ascending, so the baseline is the most positive reading, which
                    // equals the largest magnitude only when absolute values are taken.
                    if (step_count == 1) {
                        Collections.sort(mListId);
                        i_d = mListId.get(mListId.size() - 1);
                        first_i_d = i_d;
                        t_start = Utils.getCurrTimeMillis();
                        System.out.println("first i_d: " + first_i_d);
                        step_count = 0;
                    }
                    if (Math.abs(i_d / first_i_d) >= 10) {//与前一个点相差10倍以上时计入重读次数
                        reReadCount++;
                    }
                }
                if (step_count == 1) {
                    continue;//前三次读数只用于取初值
                }

                last_i_d = i_d;//这个是实时的数据值
                break;
            }

            // Elapsed time is measured after the reading, so it includes the command and measure
            // intervals of every earlier point.
            float timeStamp_last = (Utils.getCurrTimeMillis() - t_start) * 0.001f;

            VoltageScanData voltageScanData = new VoltageScanData();
            voltageScanData.setIndex(lineIndex);//这是第几条曲线
            voltageScanData.setX(t_vg);//X轴数据
            voltageScanData.setY(last_i_d);//Y轴数据
            voltageScanData.setR(0);
            voltageScanData.setT(timeStamp_last);
            voltageScanData.setDir(dir);
            // Progress in percent; with 3 planned steps the four points report 0, 33.3, 66.7 and
            // 100.
            voltageScanData.setPct(pos / predict_pos_cnt * 100);

            handlerSendData(voltageScanData);//主要就是更新ui

            // In the example the fourth step gives 0.3, which the clamp below pulls back to 0.25.
            vd = dir ? Math.min(t_vg, end_vd) : Math.max(t_vg, end_vd);
            pos++;
            vd += step;
            // The last step is clamped onto end_vd, so the end voltage is always measured even
            // when the range is not a whole number of steps.
            if (dir && vd > end_vd || !dir && vd < end_vd) {
                vd = end_vd;
            }

            // Trace for 3 planned steps: the test sees 3, 2, 1 and passes, then sees 0 after the
            // 0.25 point and ends the curve, giving four points.
            if (!(pos_cnt-- > 0)) {
                Message message = handler.obtainMessage();
                message.what = Constants.MODE_ADD_COMPLETE;
                Bundle bundle = new Bundle();
                bundle.putInt("index", lineIndex);
                bundle.putBoolean("dir", dir);
                message.setData(bundle);
                message.sendToTarget();
                break;
            }

            //下一个点与本点比较
            first_i_d = last_i_d;
        }

        // The next curve, whether a reverse pass or the next outer level, gets the next index.
        lineIndex++;//曲线序号

        return 0;
    }

    /**
     * Starts a new curve: posts its label and parameter string first, so the listener has a line
     * before any points, then sets the fixed outer voltage, VS and VB, and waits 200 ms before the
     * sweep starts.
     */
    private void voltageLineAdd(int type, float vd, float vs, float vb, boolean dir) throws InterruptedException {
        //这是添加数据表的地方   以及给仪器配置数据的地方
        String v_formate = null;
        // For IDVG the outer value is a drain level and is sent as VD; for IDVD it is a gate level
        // and is sent as VG. Each is formatted with its own digit count from the config.
        if (type == Vars.IntentType.IDVG) {
            v_formate = DataTransform.getDigitsNum(vd, myApplication.idvgCfgData.getVd_dig());
            handlerSendLabel(
                    String.format("%s=%sV", Vars.LabelType.label_vd, v_formate),
                    String.format("MODE=IDVG;VD=%s;VS=%s;VB=%s",
                            v_formate, vs, vb),
                    dir);
            // Command order is outer voltage, then VS, then VB; each call waits for
            // acknowledgement and then cmdT.
            sendVoltageCmd(Vars.VoltageType.VD, vd, cmdT);
        } else {
            v_formate = DataTransform.getDigitsNum(vd, myApplication.idvdCfgData.getVg_dig());
            handlerSendLabel(
                    String.format("%s=%sV", Vars.LabelType.label_vg, v_formate),
                    String.format("MODE=IDVD;VG=%s;VS=%s;VB=%s",
                            v_formate, vs, vb),
                    dir);
            sendVoltageCmd(Vars.VoltageType.VG, vd, cmdT);
        }

        System.out.println("v_formate__ " + v_formate);

        // VS and VB appear in the parameter string through Float.toString, while the outer value
        // uses the configured digits.
        sendVoltageCmd(Vars.VoltageType.VS, vs, cmdT);
        sendVoltageCmd(Vars.VoltageType.VB, vb, cmdT);
        // Extra settling after all four terminals are set; the sweep's own first command follows
        // this wait.
        Thread.sleep(200);

    }

    /**
     * For type 1 the variables swap roles: the "vd" values are the fixed Vg levels and the "vg"
     * values are the swept Vd range. The descending sweep uses voltageReScanLoop and the ascending
     * sweep uses voltageScanLoop. The method returns -1 when a sweep is stopped, otherwise 0.
     */
    private int IdvgIdvdMode(int type) throws InterruptedException {
        String vd_custom_setting;
        float vd_start;
        float vd_stop;
        float vd_step = 0;
        float vg_start;
        float vg_stop;
        float vs;
        float vb;
        boolean isVg_repeat;
        // Both modes fill the same locals, so the rest of the method serves both; the reverse-pass
        // flag comes from Vg_repeat for IDVG and Vd_repeat for IDVD.
        if (type == Vars.IntentType.IDVG) {
            vd_custom_setting = myApplication.idvgCfgData.getVd_custom_setting();
            vd_start = myApplication.idvgCfgData.getVd_start();
            vd_stop = myApplication.idvgCfgData.getVd_stop();
            vd_step = myApplication.idvgCfgData.getVd_step();
            vg_start = myApplication.idvgCfgData.getVg_start();
            vg_stop = myApplication.idvgCfgData.getVg_stop();
            vs = myApplication.idvgCfgData.getVs();
            vb = myApplication.idvgCfgData.getVb();
            isVg_repeat = myApplication.idvgCfgData.isVg_repeat();
        } else {
            vd_custom_setting = myApplication.idvdCfgData.getVg_custom_setting();
            vd_start = myApplication.idvdCfgData.getVg_start();
            vd_stop = myApplication.idvdCfgData.getVg_stop();
            vd_step = myApplication.idvdCfgData.getVg_step();
            vg_start = myApplication.idvdCfgData.getVd_start();
            vg_stop = myApplication.idvdCfgData.getVd_stop();
            vs = myApplication.idvdCfgData.getVs();
            vb = myApplication.idvdCfgData.getVb();
            isVg_repeat = myApplication.idvdCfgData.isVd_repeat();
        }

        if (TextUtils.isEmpty(vd_custom_setting)) {
            //没有自定义电压时按步长计算电压点的个数
            // Whole steps only, so no level goes past vd_stop; 0.001 absorbs float error.
            float predict_cnt = (float) Math.floor(Math.abs(vd_stop - vd_start) / Math.abs(vd_step) + 0.001);
            // Post-decrement gives cnt + 1 outer levels: start 0, stop 1, step 0.5 gives cnt 2 and
            // levels 0, 0.5 and 1.0.
            float cnt = predict_cnt;
            while (true) {

                // Rounded to three decimals like the sweep points, so the label and command use a
                // clean value.
                String vd_formate = String.format(Locale.US, "%.3f", vd_start);

                float vd = Float.parseFloat(vd_formate);

                // A falling inner range uses voltageReScanLoop for both passes and a rising one
                // uses voltageScanLoop; the reverse pass swaps the endpoints and gets the opposite
                // direction flag in its label.
                if (vg_start > vg_stop) {
                    voltageLineAdd(type, vd, vs, vb, vg_start <= vg_stop);
                    if (voltageReScanLoop(type, vg_start, vg_stop) < 0) return -1;
                    if (isVg_repeat) {
                        System.out.println("**********Reverse scan**********");
                        voltageLineAdd(type, vd, vs, vb, vg_stop <= vg_start);
                        if (voltageReScanLoop(type, vg_stop, vg_start) < 0) return -1;

                    }
                } else if (vg_start <= vg_stop) {
                    voltageLineAdd(type, vd, vs, vb, vg_start <= vg_stop);
                    if (voltageScanLoop(type, vg_start, vg_stop) < 0) return -1;
                    if (isVg_repeat) {
                        System.out.println("**********Reverse scan**********");
                        voltageLineAdd(type, vd, vs, vb, vg_stop <= vg_start);
                        if (voltageScanLoop(type, vg_stop, vg_start) < 0) return -1;

                    }
                }
                // The next level is built from the rounded value, so error does not accumulate
                // across levels.
                vd_start = vd + vd_step;
                // A stop inside any sweep returns -1 before this point, so only a full set of
                // levels reaches the count test.
                if (!(cnt-- > 0)) {
                    break;
                }
            }
        } else if (!"".equals(vd_custom_setting)) {
            // Tokens are split on single spaces; "0.5  1" yields an empty middle token, whose
            // NumberFormatException is printed and that level skipped while the rest still run.
            String[] str_v_array = vd_custom_setting.split(" ");
            for (String string : str_v_array) {
                try {
                    float vd = Float.parseFloat(string);
                    if (vg_start > vg_stop) {
                        voltageLineAdd(type, vd, vs, vb, vg_start <= vg_stop);
                        if (voltageReScanLoop(type, vg_start, vg_stop) < 0) return -1;
                        if (isVg_repeat) {
                            System.out.println("**********Reverse scan**********");
                            voltageLineAdd(type, vd, vs, vb, vg_stop <= vg_start);
                            if (voltageReScanLoop(type, vg_stop, vg_start) < 0) return -1;

                        }
                    } else if (vg_start <= vg_stop) {
                        voltageLineAdd(type, vd, vs, vb, vg_start <= vg_stop);
                        if (voltageScanLoop(type, vg_start, vg_stop) < 0) return -1;
                        if (isVg_repeat) {
                            System.out.println("**********Reverse scan**********");
                            voltageLineAdd(type, vd, vs, vb, vg_stop <= vg_start);
                            if (voltageScanLoop(type, vg_stop, vg_start) < 0) return -1;

                        }
                    }


                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Sends one terminal voltage and waits for the instrument's acknowledgement, then pauses wait
     * ms. The command goes out twice; a timeout on either send posts a message and returns at
     * once, skipping the second send and the pause, and the caller carries on regardless.
     */
    private void sendVoltageCmd(int type, float voltage, long wait) throws InterruptedException {
        int i = 2;

        while (i-- > 0) {
            // Clearing the flag before each send means only an acknowledgement that arrives after
            // this command ends the wait below.
            BleDataManager.getInstance().dataParser.setGearFlag(false);
            //设置电压
            BleDataManager.getInstance().setVoltage(type, voltage);

            //更新ui
            handlerSendMsg(Constants.MODE_CMD_MSG, BleDataManager.getInstance().getCmdStr());

            //初始化时间戳
            long attachT = Utils.getCurrTimeMillis();

            //轮询等待回调把isGearFlag置位，超时就直接退出
            while (!BleDataManager.getInstance().dataParser.isGearFlag()) {
                //如果时间过长
                if (Utils.getCurrTimeMillis() - attachT > mWaitT) {
                    // The poll loop spins without sleeping and does not check mRunFlag, so a stop
                    // during a pending command waits out up to mWaitT.
                    handlerSendMsg(Constants.MODE_RUN_MSG, "命令设置超时");
                    return;
                }
            }
        }

        // Reached only when both sends were acknowledged.
        Thread.sleep(wait);

    }

    /**
     * Waits one measure interval, then returns the next reading; an empty or null reading is
     * retried every interval, and a stop during retries returns lastData instead.
     */
    private double readId(float speed) throws InterruptedException {
        Thread.sleep((int) speed);

        String currentStr = BleDataManager.getInstance().readData();
        //读不到数据时重试，停止后返回上一次的值
        while (currentStr == null || "".equals(currentStr)) {
            // Without this check the retry loop would never end after a stop if the instrument
            // stops sending data.
            if (!mRunFlag) {
                return lastData;
            }
            Thread.sleep((int) speed);
            currentStr = BleDataManager.getInstance().readData();
        }
        // A non-numeric string throws NumberFormatException here, which ends the job through
        // TestTask's catch.
        return lastData = Double.parseDouble(currentStr);
    }

    /**
     * Runs the IDVG job: one full IdvgIdvdMode scan per cycle, then the stress voltages held for
     * time_await ms, repeated loop_count times.
     */
    void idvgModeMethod(int mode) throws InterruptedException {
        /// vd scan. polling each vd
        int count = myApplication.idvgCfgData.getLoop_count();
        // Reset once per job, not per cycle, so curve numbers keep growing over all cycles.
        lineIndex = 0;
        int flag_count = 0;
        // do-while runs at least one cycle: loop_count 3 gives three cycles, and 0 or a negative
        // count still gives one.
        do {
            flag_count++;
            handlerSendMsg(Constants.MODE_RUN_MSG, "IDVG Cycle " + flag_count);
            // A stopped or aborted scan leaves the loop at once, so no stress voltages are applied
            // for that cycle.
            if (IdvgIdvdMode(mode) < 0) {//执行数据扫描

                break;
            }

            // Stress voltages are applied in the order VD, VG, VS, VB, each acknowledged before
            // the next.
            sendVoltageCmd(Vars.VoltageType.VD, myApplication.idvgCfgData.getVd_stress(), cmdT);
            sendVoltageCmd(Vars.VoltageType.VG, myApplication.idvgCfgData.getVg_stress(), cmdT);
            sendVoltageCmd(Vars.VoltageType.VS, myApplication.idvgCfgData.getVs_stress(), cmdT);
            sendVoltageCmd(Vars.VoltageType.VB, myApplication.idvgCfgData.getVb_stress(), cmdT);
            //到这里就是说 需要初始化好stress的数值


            if ((myApplication.idvgCfgData.getVd_stress() != 0 || myApplication.idvgCfgData.getVg_stress() != 0 || myApplication.idvgCfgData.getVs_stress() != 0 || myApplication.idvgCfgData.getVb_stress() != 0) && myApplication.idvgCfgData.getTime_await() != 0) {
                // Stress start is announced only when some stress voltage is non-zero and the hold
                // time is non-zero.
                Message message = handler.obtainMessage();
                message.what = Constants.MODE_RUN_STRESS;
                Bundle bundle = new Bundle();
                bundle.putBoolean("dir", true);
                message.setData(bundle);
                message.sendToTarget();
            }
            // The hold always runs and is not cut short by stop(), even when every stress value is
            // zero.
            Thread.sleep(myApplication.idvgCfgData.getTime_await());
            // The end signal is posted every cycle, so the listener may get an end without a
            // matching start.
            Message message = handler.obtainMessage();
            message.what = Constants.MODE_RUN_STRESS;
            Bundle bundle = new Bundle();
            bundle.putBoolean("dir", false);
            message.setData(bundle);
            message.sendToTarget();

            // A stop during the hold is seen only here; forcing count to 0 makes the while test
            // fail and ends the job after this cycle.
            if (!mRunFlag) {
                count = 0;
            }
        } while (--count > 0);

        handlerSendMsg(Constants.MODE_RUN_MSG, "IDVG mode complete!");
    }

    /**
     * Each cycle performs the full scan, then applies the stress voltages for time_await ms. The
     * loop count is handled as in idvgModeMethod: at least one cycle; stopping during a sweep ends
     * the loop without the stress, and stopping during the stress ends it after that cycle.
     */
    void idvdModeMethod(int mode) throws InterruptedException {
        int count = myApplication.idvdCfgData.getLoop_count();
        // As in IDVG, the index restarts only at job start and continues through every cycle.
        lineIndex = 0;
        int flag_count = 0;
        do {
            flag_count++;
            handlerSendMsg(Constants.MODE_RUN_MSG, "IDVD Cycle " + flag_count);
            // Any -1 from the scan, from a stop or a non-positive measure interval, ends the job
            // at once without stress.
            if (IdvgIdvdMode(mode) < 0) {
                break;
            }
            // Stress values come from idvdCfgData; the order and announce rules are the same as in
            // idvgModeMethod.
            sendVoltageCmd(Vars.VoltageType.VD, myApplication.idvdCfgData.getVd_stress(), cmdT);
            sendVoltageCmd(Vars.VoltageType.VG, myApplication.idvdCfgData.getVg_stress(), cmdT);
            sendVoltageCmd(Vars.VoltageType.VS, myApplication.idvdCfgData.getVs_stress(), cmdT);
            sendVoltageCmd(Vars.VoltageType.VB, myApplication.idvdCfgData.getVb_stress(), cmdT);

            if ((myApplication.idvdCfgData.getVd_stress() != 0 || myApplication.idvdCfgData.getVg_stress() != 0 || myApplication.idvdCfgData.getVs_stress() != 0 || myApplication.idvdCfgData.getVb_stress() != 0) && myApplication.idvdCfgData.getTime_await() != 0) {
                Message message = handler.obtainMessage();
                message.what = Constants.MODE_RUN_STRESS;
                Bundle bundle = new Bundle();
                bundle.putBoolean("dir", true);
                message.setData(bundle);
                message.sendToTarget();
            }
            // The same unconditional hold as in IDVG; stop() is seen only after it ends.
            Thread.sleep(myApplication.idvdCfgData.getTime_await());
            Message message = handler.obtainMessage();
            message.what = Constants.MODE_RUN_STRESS;
            Bundle bundle = new Bundle();
            bundle.putBoolean("dir", false);
            message.setData(bundle);
            message.sendToTarget();

            if (!mRunFlag) {
                count = 0;
            }
        } while (--count > 0);

        handlerSendMsg(Constants.MODE_RUN_MSG, "IDVD mode complete!");
    }

    //it模式，，电压保持，耗时测试
    void itModeMethod(int it) throws InterruptedException {
        // Holds fixed voltages and streams current over time until stop() is called; the point
        // count is open-ended.
        float vg = myApplication.itCfgData.getVg_fixed();
        float vd = myApplication.itCfgData.getVd_fixed();
        float vs = myApplication.itCfgData.getVs();
        float vb = myApplication.itCfgData.getVb_fixed();
        float speed = myApplication.itCfgData.getMeasure_speed();
        // Here type is a baseline flag, 1 until the first three readings are reduced to a
        // baseline, not an intent type.
        int type = 1;
        double first_i_d = 0;
        List<Double> mListId = new ArrayList<Double>();
        long t_start = 0;
        System.out.println("It mode start!");
        System.out.println("vg_fixed = " + vg + "vd_fixed = " + vd + "vs_fixed = " + vs + "vb_fixed = " + vb + "measure_speed = " + speed);
        // Voltages are set in the order VD, VG, VS, VB, each acknowledged and followed by cmdT
        // before the next.
        sendVoltageCmd(Vars.VoltageType.VD, vd, cmdT);
        sendVoltageCmd(Vars.VoltageType.VG, vg, cmdT);
        sendVoltageCmd(Vars.VoltageType.VS, vs, cmdT);
        sendVoltageCmd(Vars.VoltageType.VB, vb, cmdT);

        // One extra settling wait of 2 × cmdT = 40 ms before the line is announced and reading
        // begins.
        Thread.sleep(cmdT * 2);
        // The single curve is always labeled as a forward scan; no MODE_ADD_COMPLETE is sent for
        // it, so the job ends only with the run messages.
        handlerSendLabel(
                String.format("%s=%sV; %s=%sV; %s=%sV", Vars.LabelType.label_vd, vd,
                        Vars.LabelType.label_vg, vg, Vars.LabelType.label_vb, vb),
                String.format("MODE=IT;VG=%s;VD=%s;VS=%s;VB=%s", vg, vd, vs, vb),
                true);

        mListId.clear();
        double i_d = 0;
        double last_i_d = 0;

        // The flag is checked once per reading, so a stop ends the stream after at most one more
        // measure interval.
        while (mRunFlag) {
            i_d = readId(speed);
            if (myApplication.itCfgData.isAbs()) {
                i_d = Math.abs(i_d);//保证数据过来的数据永远取绝对值
            }
            if (mListId.size() < N) {//N=3
                mListId.add(i_d);
            } else {
                // As in the sweeps, reading 4 is replaced by the largest of readings 1 to 3;
                // last_i_d is also set so the first ratio check yields 1 and is not counted.
                if (type == 1) {
                    Collections.sort(mListId);
                    i_d = mListId.get(mListId.size() - 1);//取前三个里面的最大值
                    first_i_d = i_d;
                    last_i_d = i_d;
                    t_start = Utils.getCurrTimeMillis();

                    System.out.println("first i_d: " + first_i_d);
                    type = 0;
                }
                // Compared with the previous emitted reading: 1e-9 followed by 1.5e-8 gives 15 and
                // counts.
                if (Math.abs(i_d / last_i_d) >= 10) {//与前一个点相差10倍以上时计入重读次数
                    reReadCount++;
                }
            }
            // A stop before the baseline exists returns without the completion message; TestTask
            // still posts MODE_RUN_COMPLETE.
            if (type == 1) {
                if (!mRunFlag) {
                    return;
                }
                continue;
            }
            // t_start is set when the baseline is taken, so the first point reports about 0 s.
            float timeStamp_last = (Utils.getCurrTimeMillis() - t_start) * 0.001f;


            VoltageScanData voltageScanData = new VoltageScanData();
            voltageScanData.setIndex(lineIndex);
            // X and T both hold elapsed seconds, giving a current-versus-time curve; the point
            // carries whatever lineIndex the field already holds, as this method neither resets
            // nor advances it.
            voltageScanData.setX(timeStamp_last);
            voltageScanData.setY(i_d);
            // R is computed by DataTransform.getValueRate from this reading and the fixed
            // baseline, so every point is related to the same starting value.
            voltageScanData.setR(DataTransform.getValueRate(i_d, (float) first_i_d, false));
            voltageScanData.setT(timeStamp_last);

            handlerSendData(voltageScanData);

            // Updated after posting, so the next ratio check compares consecutive readings.
            last_i_d = i_d;
        }
        // Reached when the loop sees a cleared flag after the baseline has been set.
        handlerSendMsg(Constants.MODE_RUN_MSG, "It mode complete!");
    }

    /**
     * Posts MODE_ADD_LINE; the param string gains a direction suffix, e.g.
     * "MODE=IT;VG=1.0;VD=2.0;VS=0.0;VB=0.0;Scan_Dir:+".
     */
    private void handlerSendLabel(String label, String param, boolean dirscan) {
        Message message = handler.obtainMessage();
        message.what = Constants.MODE_ADD_LINE;
        Bundle bundle1 = new Bundle();
        bundle1.putString("label", label);
        // The direction appears both in the text suffix and as the dirscan boolean passed to
        // addLine.
        bundle1.putString("param", String.format("%s;Scan_Dir:%s", param, dirscan ? "+" : "-"));
        bundle1.putBoolean("dirscan", dirscan);
        message.setData(bundle1);
        message.sendToTarget();
    }

    /**
     * Each point is a new object that the worker does not use again after posting; the handler
     * thread may rewrite its Y for log scale.
     */
    private void handlerSendData(VoltageScanData voltageScanData) {
        Message message = handler.obtainMessage();
        message.what = Constants.MODE_ADD_DATA;
        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("scan", voltageScanData);
        message.setData(bundle1);
        message.sendToTarget();
    }

    /**
     * Shared by status text (MODE_RUN_MSG) and command echoes (MODE_CMD_MSG); both read the text
     * under the same "msg" key.
     */
    private void handlerSendMsg(int handlerCode, String msg) {
        Message message = handler.obtainMessage();
        message.what = handlerCode;
        Bundle bundle1 = new Bundle();
        bundle1.putString("msg", msg);
        message.setData(bundle1);
        message.sendToTarget();

    }
}
