/*
 * Runs Bluetooth measurement sequences on a pooled worker thread and reports the results to an
 * IModeListener. run() starts a TestTask that picks one of three procedures: IDVG or IDVD, where
 * voltageLineAdd fixes one bias and voltageScanLoop steps another through its range for each fixed
 * value, or IT, which holds fixed biases and samples readings over time until stopped. Each bias
 * is set through sendVoltageCmd, which waits for the parser's acknowledgement, and each reading
 * comes from readId. Apart from modeScanRange, which the worker calls directly, results go out as
 * line, data, end-of-line, text and completion messages, and the Handler callback passes them to
 * the listener on the Handler's thread. mRunFlag is shared between the threads: run() sets it,
 * stop() clears it, and the loops poll it to end early.
 */
package com.renvonia.ivtftble.bluetooth;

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
import java.util.concurrent.ExecutorService;

public class TestMode {

    private IModeListener modeListener;
    private Context mContext;
    private MyApplication myApplication;
    /**
     * Volatile because stop() writes it from the caller's thread while the worker polls it.
     */
    private volatile boolean mRunFlag;

    // gear index: 0 = VG, 1 = VD, 2 = VS
    private final String []cmdType = {"VG", "VD", "VS"};

    /**
     * Milliseconds sendVoltageCmd waits for one acknowledgement before giving up.
     */
    private final long mWaitT = 5000;
    /**
     * Pause in milliseconds after a voltage command has been acknowledged twice.
     */
    private final long cmdT = 20;

    /**
     * Number of readings IT mode collects before it picks its reference value.
     */
    private final int N = 3;
    /**
     * Counts points whose reading is at least ten times the previous one. run() resets it, and
     * callers may read or overwrite it.
     */
    private int reReadCount = 0;

    public boolean ismRunFlag() {
        return mRunFlag;
    }
    public int getReReadCount() {
        return reReadCount;
    }
    public void setReReadCount(int reReadCount) {
        this.reReadCount = reReadCount;
    }

    /**
     * The application context is cast to MyApplication, so any other Application class throws
     * ClassCastException here.
     */
    public TestMode(Context context, IModeListener modeListener) {
        this.modeListener = modeListener;
        mContext = context;
        myApplication = ((MyApplication)context.getApplicationContext());
    }


    /**
     * The counter reset and modeChange happen before the busy check, so a call during a run still
     * resets the counter and reports the new mode, while the running task keeps its own mode.
     */
    public void run(int mode){
        reReadCount = 0;
        modeListener.modeChange(mode);
        if(mRunFlag){
            Log.w(myApplication.getTAG(),"Test Task running ...");
            return;
        }
        mRunFlag = true;

        // The task goes to the shared pool at NORMAL priority. mRunFlag is already true, so a
        // second run() is refused until the task clears it.
        PriorityRunnable priorityRunnable = new PriorityRunnable(PriorityType.NORMAL,new TestTask(mode));
        ExecutorService executorService = LocalThreadPools.getInstance().getExecutorService();
        executorService.execute(priorityRunnable);

    }

    /**
     * Nothing is interrupted. The loops see the cleared flag at their next check, so a pending
     * readId sleep or an acknowledgement wait finishes first.
     */
    public void stop(){
        mRunFlag = false;
    }

    /**
     * Worker body. It clears mRunFlag and posts MODE_RUN_COMPLETE on both normal exit and
     * exception, so the listener hears of the end either way.
     */
    class TestTask implements Runnable{
        private int mode;
        public TestTask(int mode) {
            this.mode = mode;

        }

        @Override
        public void run() {
            // The switch only knows modes 0, 1 and 2. Any other value does no work but still
            // clears mRunFlag and posts MODE_RUN_COMPLETE.
            try {
                switch (mode){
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
                Log.w(myApplication.getTAG(),String.format("%s Exit!", Constants.THREAD_NAME_TEST_MODE));
                // The flag is cleared before the completion message is posted, so a run() issued
                // from modeComplete is accepted.
                mRunFlag = false;

                Message msg = handler.obtainMessage();
                msg.what = Constants.MODE_RUN_COMPLETE;
                msg.sendToTarget();
            }catch (Exception e){
                e.printStackTrace();
                mRunFlag = false;
                handler.sendEmptyMessage(Constants.MODE_RUN_COMPLETE);
            }
        }
    }





    /**
     * Sweeps one bias from v_from_val to v_to_val, inclusive, in fixed steps and posts one point
     * per step; each next value is rounded to three decimals so float error cannot skip the last.
     * It returns -1 if the delay is not positive or the run is stopped, and 0 when the sweep
     * finishes.
     */
    private int voltageScanLoop(int mode,float v_from_val, float v_to_val) throws InterruptedException {
        // Readings taken at the first point before the reference value is chosen.
        final int READ_CNT = 3;
        List<Double> readList = new ArrayList<>();
        float v_d_val = v_from_val;

        // Called on the worker thread, and before the delay check, so the range is reported even
        // when the sweep returns -1 at once.
        modeListener.modeScanRange(v_from_val,v_to_val);

        float v_step;
        float  v_delay;
        if(Vars.IntentType.IDVG == mode){
            v_step = myApplication.idvgCfgData.getVg_step();
            v_delay = myApplication.idvgCfgData.getMeasure_speed();
        }else{
            v_step = myApplication.idvdCfgData.getVd_step();
            v_delay = myApplication.idvdCfgData.getMeasure_speed();
        }

        long t_start =0;


        // A -1 here makes IdvgIdvdMode return -1, which ends the whole loop of the mode.
        if(v_delay <= 0)
            return -1;

        boolean dirFlag ;

        // The configured step is used as a magnitude. Its sign comes from the sweep direction, so
        // a descending sweep may store its step as negative.
        if(v_from_val <= v_to_val){
            v_step = Math.abs(v_step);
            dirFlag = true;
        }else{
            v_step = -Math.abs(v_step);
            dirFlag = false;
        }

        float dlay_cnt_index= 0f;
        // Step count used for the progress percentage. Example: 0 to 1 V in 0.25 V steps gives
        // ceil(1/0.25) = 4, and the five points report 0, 25, 50, 75 and 100 percent.
        float dlay_cnt = (float) Math.ceil(Math.abs(v_from_val - v_to_val)/Math.abs(v_step));
        double i_d =0.0f;
        double i_d_1 = 0.0f;
        boolean firstFlag = true;

        while (true){
            if(dirFlag){
                if(v_d_val > v_to_val) break;
            }else{
                if(v_d_val < v_to_val)break;
            }
            if(Vars.IntentType.IDVG == mode){
                sendVoltageCmd(Vars.VoltageType.VG,v_d_val,cmdT);
            }else{
                sendVoltageCmd(Vars.VoltageType.VD,v_d_val,cmdT);
            }



            i_d_1 = i_d;
            // readList is never cleared during a sweep. The first point therefore takes four
            // reads, with the fourth replaced by the largest of the first three, and every later
            // point takes a single read.
            while(true){
                if(!mRunFlag)
                    return -1;
                // readId sleeps for the configured measure speed in milliseconds before each read.
                i_d = readId(v_delay);

                if(Vars.IntentType.IDVG == mode){
                    if (myApplication.idvgCfgData.isAbs()) {
                        i_d = Math.abs(i_d);
                    }
                }else {
                    if (myApplication.idvdCfgData.isAbs()) {
                        i_d = Math.abs(i_d);
                    }
                }

                if(readList.size() < READ_CNT){
                    readList.add(i_d);
                }else{
                    // the largest of the first readings is the reference value
                    if(firstFlag){
                        Collections.sort(readList);
                        i_d = readList.get(readList.size()-1);
                        i_d_1 = i_d;
                        t_start = Utils.getCurrTimeMillis();
                        firstFlag = false;
                        System.out.println("first i_d: "+ i_d);
                    }
                    // Compares each point with the previous one. For example, 2e-6 after 1e-7
                    // gives a ratio of 20 and is counted. A previous value of exactly 0 makes any
                    // nonzero ratio infinite, so it is counted, and 0/0 is NaN, which is not
                    // counted.
                    if(Math.abs(i_d/i_d_1) >= 10){
                        reReadCount ++;
                    }
                    break;
                }
            }

            long t_e = Utils.getCurrTimeMillis();

            VoltageScanData voltageScanData = new VoltageScanData();
            voltageScanData.setIndex(lineIndex);
            voltageScanData.setX(v_d_val);
            voltageScanData.setY(i_d);
            voltageScanData.setR(0);
            // Seconds since the reference reading at the first point of this sweep.
            voltageScanData.setT((t_e-t_start)*0.001f);
            voltageScanData.setDir(dirFlag);
            voltageScanData.setPct(dlay_cnt_index/dlay_cnt*100);
            handlerSendData(voltageScanData);

            if(dirFlag){
               v_d_val = Math.min(v_d_val,v_to_val);
            }else {
               v_d_val = Math.max(v_d_val,v_to_val);
            }
            // Rounding to three decimals absorbs float drift. A sum such as 0.30000001 becomes
            // round(300.00001)/1000 = 0.3.
            v_d_val = Math.round((v_d_val + v_step) * 1000f) / 1000f;
            dlay_cnt_index += 1;
            i_d_1 = i_d;

        }
        // MODE_ADD_COMPLETE marks the end of one sweep line. lineIndex is then advanced so the next
        // line's points get a new index.
        Message msg = handler.obtainMessage();
        msg.what = Constants.MODE_ADD_COMPLETE;
        Bundle bundle = new Bundle();
        bundle.putInt("index",lineIndex);
        bundle.putBoolean("dir",dirFlag);
        msg.setData(bundle);
        msg.sendToTarget();


        lineIndex++;
        return 0;
    }

    /**
     * Line number stamped on every point. The IDVG and IDVD methods reset it at the start of a
     * run, voltageScanLoop advances it after each sweep, and IT mode uses whatever value it holds.
     */
    private int lineIndex = 0;

    /**
     * Starts a new line. It posts the label first, then sets the fixed bias (VD for IDVG, VG for
     * IDVD) and VS, and then waits 200 ms before the sweep begins.
     */
    private void voltageLineAdd(int mode,float v_d_val,float v_s_val,boolean dir) throws InterruptedException {
        String digitsNum;
        if(Vars.IntentType.IDVG == mode){


            digitsNum = DataTransform.getDigitsNum(v_d_val, myApplication.idvgCfgData.getVd_dig());
            String label = String.format("%s=%sV",Vars.LabelType.label_vd,digitsNum);
            // Only the fixed bias is formatted with the configured digits. VS goes into the
            // parameter string as its raw float text.
            String param = String.format("MODE=IDVG;VD=%s;VS=%s",digitsNum,v_s_val);
            handlerSendLabel(label,param,dir);
            sendVoltageCmd(Vars.VoltageType.VD,v_d_val,cmdT);
        }else{

            digitsNum = DataTransform.getDigitsNum(v_d_val, myApplication.idvdCfgData.getVg_dig());
            String label = String.format("%s=%sV",Vars.LabelType.label_vg,digitsNum);
            String param = String.format("MODE=IDVD;VG=%s;VS=%s",digitsNum,v_s_val);
            handlerSendLabel(label,param,dir);

            sendVoltageCmd(Vars.VoltageType.VG,v_d_val,cmdT);
        }
        System.out.println("v_formate__ "+digitsNum);
        sendVoltageCmd(Vars.VoltageType.VS,v_s_val,cmdT);
        Thread.sleep(200);
    }



    /**
     * Runs one set of lines: one sweep per value of the second bias, plus a reverse sweep when
     * repeat is enabled. It returns -1 when a sweep is stopped, otherwise 0.
     */
    private int IdvgIdvdMode(int mode) throws InterruptedException {
        // For IDVG the fixed bias is VD and the swept bias is VG. For IDVD the roles are reversed.
        // Each fixed value yields one forward line and, with repeat enabled, one reverse line.
        String customParam = "";
        float v_custom_from_val = 0.0f;
        float v_custom_end_val = 0.0f;
        float v_custom_step = 0.0f;

        float v_d_from_val = 0.0f;
        float v_d_end_val = 0.0f;
        float v_s_val = 0.0f;
        boolean v_d_rptFlag = false;


        if(Vars.IntentType.IDVG == mode){
            customParam = myApplication.idvgCfgData.getVd_custom_setting();
            v_custom_from_val = myApplication.idvgCfgData.getVd_start();
            v_custom_end_val = myApplication.idvgCfgData.getVd_stop();
            v_custom_step = myApplication.idvgCfgData.getVd_step();

            v_d_from_val = myApplication.idvgCfgData.getVg_start();
            v_d_end_val = myApplication.idvgCfgData.getVg_stop();
            v_s_val = myApplication.idvgCfgData.getVs();
            v_d_rptFlag = myApplication.idvgCfgData.isVg_repeat();
        }else{

            customParam = myApplication.idvdCfgData.getVg_custom_setting();

            v_custom_from_val = myApplication.idvdCfgData.getVg_start();
            v_custom_end_val = myApplication.idvdCfgData.getVg_stop();
            v_custom_step = myApplication.idvdCfgData.getVg_step();

            v_d_from_val = myApplication.idvdCfgData.getVd_start();
            v_d_end_val = myApplication.idvdCfgData.getVd_stop();
            v_s_val = myApplication.idvdCfgData.getVs();
            v_d_rptFlag = myApplication.idvdCfgData.isVd_repeat();
        }


        // With no custom list, the fixed values run from start to stop in steps of the configured
        // size. Example: start 0, stop 2, step 1 gives lines at 0, 1 and 2.
        if (TextUtils.isEmpty(customParam)) {
            float v_d_val = v_custom_from_val;
            boolean dirFlag;
            while (true) {
                // Only ascending fixed values are handled. A start above the stop produces no
                // lines and returns 0.
                if (v_d_val > v_custom_end_val) break;

                dirFlag = v_d_from_val <= v_d_end_val;
                voltageLineAdd(mode, v_d_val, v_s_val, dirFlag);
                int re = voltageScanLoop(mode, v_d_from_val, v_d_end_val);
                if (re < 0) return -1;

                if (v_d_rptFlag) {
                    System.out.println("**********Reverse scan**********");

                    // The reverse sweep reuses the same fixed value and gets its own label line
                    // and line index.
                    dirFlag = v_d_end_val <= v_d_from_val;
                    voltageLineAdd(mode, v_d_val, v_s_val, dirFlag);
                    if (voltageScanLoop(mode, v_d_end_val, v_d_from_val)<0) return -1;
                }
                v_d_val = Math.round((v_d_val + v_custom_step) * 1000f) / 1000f;
            }
        } else {

            // The custom list is split on single spaces. "0 1.5 3" gives three fixed values, while
            // "0  1" also yields an empty token that fails to parse and is skipped.
            String[] custom = customParam.split(" ");


            for (String str : custom) {
                try{
                    float f_d_val = Float.parseFloat(str);
                    boolean dirFlag = v_d_from_val <= v_d_end_val;
                    voltageLineAdd(mode,f_d_val, v_s_val,dirFlag);

                    if (voltageScanLoop(mode, v_d_from_val, v_d_end_val)<0) return -1;

                    if (v_d_rptFlag) {
                        System.out.println("**********Reverse scan**********");
                        dirFlag = v_d_end_val <= v_d_from_val;
                        voltageLineAdd(mode, f_d_val, v_s_val, dirFlag);
                        if (voltageScanLoop(mode, v_d_end_val, v_d_from_val) < 0) return -1;
                    }

                }catch (NumberFormatException e){
                    e.printStackTrace();
                }

            }
        }
        return 0;
    }

    /**
     * Sets one bias. Each attempt clears the parser's gear flag, sends the voltage and spins until
     * the flag turns true. Both attempts must be acknowledged before the pending data is skipped
     * and the delay applied.
     */
    private void sendVoltageCmd(int gearFlag,float setV,long delay) throws InterruptedException {
        int repeat = 2;
        while (repeat-- > 0) {

            // 丢包验证
            BluetoothManager.getInstance().dataParser.setGearFlag(false);
            BluetoothManager.getInstance().setVoltage(gearFlag,setV);
            long t_start = Utils.getCurrTimeMillis();
            while (!BluetoothManager.getInstance().dataParser.isGearFlag()){
                // A timeout returns at once, skipping both the data skip and the delay. No error
                // is raised, and this wait does not check mRunFlag.
                if((Utils.getCurrTimeMillis()-t_start)>mWaitT)
                    return;
            }
        }
        BluetoothManager.getInstance().skipData();//丢弃数据
        Thread.sleep(delay);

    }

    /**
     * Kept across runs of this instance, so a stopped run can return a value from an earlier run.
     */
    private double lastData;
    /**
     * Sleeps for delay ms, then reads one value. An empty read repeats the whole wait and read
     * until data arrives or the run is stopped. When stopped, it returns the last good value,
     * which is 0 before any read.
     */
    private double readId(float delay) throws InterruptedException {
        while (true) {
            Thread.sleep((int)delay);
            String data = BluetoothManager.getInstance().readData();
            if(data !=null && !"".equals(data)){
                // A non-numeric reply throws NumberFormatException, which ends the whole run
                // through TestTask's catch.
                lastData = Double.parseDouble(data);
                return lastData;
            }else {
                if(!mRunFlag)
                    return lastData;
            }
        }

    }

    /**
     * Repeats the IDVG set of lines loop_count times. Example: 3 gives three passes, while 0 or a
     * negative value still gives one pass, because the count is checked only after a pass.
     */
    void idvgModeMethod(int mode) throws InterruptedException {
        int loopCount,loopCnt;
        loopCount = myApplication.idvgCfgData.getLoop_count();
        lineIndex = 0;
        loopCnt = 0;
        while (true){
            loopCnt ++;
            handlerSendMsg(Constants.MODE_RUN_MSG,"IDVG Loop "+loopCnt);
            // A stopped sweep skips the stress step, but the completion text is still posted.
            if (IdvgIdvdMode(mode)<0) break;
            // After each pass, including the last, the stress biases are applied in the order VD,
            // VG, VS, and the task waits time_await milliseconds.
            sendVoltageCmd(Vars.VoltageType.VD, myApplication.idvgCfgData.getVd_stress(), cmdT);
            sendVoltageCmd(Vars.VoltageType.VG, myApplication.idvgCfgData.getVg_stress(), cmdT);
            sendVoltageCmd(Vars.VoltageType.VS, myApplication.idvgCfgData.getVs_stress(), cmdT);
            Thread.sleep(myApplication.idvgCfgData.getTime_await());
            loopCount--;
            if(loopCount>0)continue;
            break;
        }
        handlerSendMsg(Constants.MODE_RUN_MSG,"IDVG mode complete!");
    }


    /**
     * Same loop as idvgModeMethod, driven by the IDVD configuration.
     */
    void idvdModeMethod(int mode) throws InterruptedException {
        int loopCount,loopCnt;
        loopCount = myApplication.idvdCfgData.getLoop_count();
        lineIndex = 0;
        loopCnt = 0;
        while (true){
            loopCnt ++;
            handlerSendMsg(Constants.MODE_RUN_MSG,"IDVD Loop "+loopCnt);
            if(IdvgIdvdMode(mode)<0) break;

            sendVoltageCmd(Vars.VoltageType.VD, myApplication.idvdCfgData.getVd_stress(), cmdT);
            sendVoltageCmd(Vars.VoltageType.VG, myApplication.idvdCfgData.getVg_stress(), cmdT);
            sendVoltageCmd(Vars.VoltageType.VS, myApplication.idvdCfgData.getVs_stress(), cmdT);
            Thread.sleep(myApplication.idvdCfgData.getTime_await());
            loopCount--;
            if(loopCount>0)continue;
            break;
        }
        handlerSendMsg(Constants.MODE_RUN_MSG,"IDVD mode complete!");
    }


    /**
     * Holds fixed biases and posts one point per reading until stop() is called. Each point
     * carries the elapsed seconds as both X and T, plus a rate computed from the reference
     * reading. This mode posts no end-of-line message.
     */
    void itModeMethod(int mode) throws InterruptedException {
        float vg_fixed = myApplication.itCfgData.getVg_fixed();
        float vd_fixed = myApplication.itCfgData.getVd_fixed();
        float vs = myApplication.itCfgData.getVs();
        float measure_speed = myApplication.itCfgData.getMeasure_speed();
        List<Double> readList = new ArrayList<>();
        System.out.println("It mode start!");


        System.out.println("vg_fixed = " +vg_fixed + "vd_fixed = " + vd_fixed + "vs_fixed = " +vs + "measure_speed = "+measure_speed);

        // Biases are set in the order VD, VG, VS. A timed-out command does not stop the sequence.
        sendVoltageCmd(Vars.VoltageType.VD, vd_fixed, cmdT);
        sendVoltageCmd(Vars.VoltageType.VG, vg_fixed, cmdT);
        sendVoltageCmd(Vars.VoltageType.VS, vs, cmdT);

        String label = String.format("%s=%sV; %s=%sV",Vars.LabelType.label_vd,vd_fixed,
                Vars.LabelType.label_vg,vg_fixed);
        String param = String.format("MODE=IT;VG=%s;VD=%s;VS=%s",vg_fixed,vd_fixed,vs);

        Thread.sleep(40);
        // The label is posted after a 40 ms settle, with direction fixed to "+".
        handlerSendLabel(label,param,true);
        readList.clear();
        double i_d = 0;
        double i_d_1 = 0;
        long t_start =0;
        boolean firstFlag = true;
        float log_i_d_1 = 0;
        // Only stop() ends this loop. If the flag clears while the first readings are still being
        // collected, the method returns from the inner loop and the completion text is not posted.
        while (true){
            if (!mRunFlag) break;

            i_d_1 = i_d;

            while (true){
                if (!mRunFlag)
                    return;
                i_d = readId(measure_speed);
                if (myApplication.itCfgData.isAbs()) {
                    i_d = Math.abs(i_d);
                }

                if(readList.size() < N){
                    readList.add(i_d);
                }else {
                    // As in voltageScanLoop, the fourth read is replaced by the largest of the
                    // first three, and the clock starts here.
                    if(firstFlag){
                        Collections.sort(readList);
                        i_d = readList.get(readList.size()-1);
                        i_d_1 = i_d;
                        // Unlike i_d_1, which follows the previous point, log_i_d_1 keeps the
                        // reference reading for the whole run and is the base passed to
                        // getValueRate.
                        log_i_d_1 = (float)i_d;

                        t_start = Utils.getCurrTimeMillis();
                        firstFlag = false;
                        System.out.println("first i_d: "+ i_d);
                    }
                    if(Math.abs(i_d/i_d_1) >= 10){
                        reReadCount ++;
                    }
                    break;
                }
            }

            if(!firstFlag){
                long t_e = Utils.getCurrTimeMillis();
                // Elapsed milliseconds converted to seconds. For example, 1500 ms becomes 1.5.
                float x = (t_e-t_start)*0.001f;
                VoltageScanData voltageScanData = new VoltageScanData();
                voltageScanData.setIndex(lineIndex);
                voltageScanData.setX(x);
                voltageScanData.setY(i_d);

                voltageScanData.setR(DataTransform.getValueRate(i_d, log_i_d_1,false));
                voltageScanData.setT(x);
                handlerSendData(voltageScanData);
                i_d_1 = i_d;
            }

        }
        handlerSendMsg(Constants.MODE_RUN_MSG,"It mode complete!");
    }

    /**
     * Appends the direction to the parameter string. Example: "MODE=IT;VG=1.0;VD=2.0;VS=0.0"
     * becomes "...;Scan_Dir:+".
     */
    private void handlerSendLabel(String label, String param, boolean dirScan){
        Message msg = handler.obtainMessage();
        msg.what = Constants.MODE_ADD_LINE;
        Bundle bundle = new Bundle();
        bundle.putString("label",label);
        bundle.putString("param",String.format("%s;Scan_Dir:%s",param,(dirScan ? "+" : "-")));
        bundle.putBoolean("dirscan",dirScan);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Wraps one point for delivery on the Handler's thread.
     */
    private void handlerSendData(VoltageScanData voltageScanData){
        Message msg = handler.obtainMessage();
        msg.what = Constants.MODE_ADD_DATA;
        Bundle bundle = new Bundle();
        bundle.putSerializable("scan",voltageScanData);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Sends a text message, such as a loop counter or a completion note, that the callback
     * forwards to modeRunMsg.
     */
    private void handlerSendMsg(int what,String strMsg){
        Message msg = handler.obtainMessage();
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putString("msg",strMsg);
        msg.setData(bundle);
        msg.sendToTarget();
    }



    private byte []iread_cmd = ModBusData.getCmd((byte) -1, (byte) 3, ModBusData.ContentData.DATA_I_READ);
    /**
     * Built with the constructing thread's Looper, so TestMode must be created on a thread that
     * has one, and every listener call below runs on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
           Bundle bundle = msg.getData();
            double i_d;
            boolean dirScan;
            switch (msg.what){
                case Constants.MODE_ADD_LINE:
                    String label = bundle.getString("label");
                    String param = bundle.getString("param");
                    dirScan = bundle.getBoolean("dirscan");
                    // The fixed false argument is passed through unchanged.
                    modeListener.addLine(label,param,false,dirScan);
                    break;
                case Constants.MODE_ADD_DATA:
                    VoltageScanData voltageScanData = (VoltageScanData) bundle.getSerializable("scan");
                    if(null == voltageScanData)
                        return false;
                    i_d = voltageScanData.getY();

                    // The log choice follows the application's current intentType, not the mode of
                    // the running task. Example: with log enabled, -0.001 becomes log10(0.001) =
                    // -3, and 0 becomes negative infinity.
                    if(myApplication.intentType == Vars.IntentType.IDVD){
                        if(myApplication.idvdCfgData.isLog())
                            i_d = Math.log10(Math.abs(i_d));
                    } else if (myApplication.intentType == Vars.IntentType.IDVG) {
                        if (myApplication.idvgCfgData.isLog())
                            i_d = Math.log10(Math.abs(i_d));
                    } else if (myApplication.intentType == Vars.IntentType.IT) {
                        if (myApplication.itCfgData.isLog())
                            i_d = Math.log10(Math.abs(i_d));
                    }
                    voltageScanData.setY(i_d);

                    modeListener.addData(voltageScanData);
                    break;
                case Constants.MODE_ADD_COMPLETE:
                    int index = bundle.getInt("index");
                    dirScan = bundle.getBoolean("dir");
                    modeListener.addDataComplete(index,dirScan);
                    break;
                case Constants.MODE_RUN_MSG:
                    String strMsg = bundle.getString("msg");
                    modeListener.modeRunMsg(strMsg);
                    break;
                case Constants.MODE_RUN_COMPLETE:
                    modeListener.modeComplete();
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, and for a plain
            // Handler that does nothing.
            return false;
        }
    });



}
