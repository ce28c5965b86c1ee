/*
 * Application subclass that, at process start, configures ViseLog output to Logcat at verbose
 * level and initialises the BLE manager, the configuration data manager and the thread pool, all
 * with this application instance. It also holds app-wide public state read and written by other
 * code: initial chart axis ranges, log-scale bounds, number formats and three measurement
 * configuration objects.
 */
package com.renvonia.ivtftble;

import android.util.Log;

import com.renvonia.ivtftble.base.ApplaicationBase;
import com.renvonia.ivtftble.blecore.BleManager;
import com.renvonia.ivtftble.data.CfgDataManager;
import com.renvonia.ivtftble.data.IdvdCfgData;
import com.renvonia.ivtftble.data.IdvgCfgData;
import com.renvonia.ivtftble.data.ItCfgData;
import com.vise.log.ViseLog;
import com.vise.log.inner.LogcatTree;

import java.text.DecimalFormat;

public class MyApplication extends ApplaicationBase {
    public CfgDataManager cfgDataManager;
    public boolean workRun = false;
    public int intentType = 0;
    /**
     * df shows one decimal place with at least one integer digit, so 3.14159 becomes 3.1 and .25
     * becomes 0.2 under HALF_EVEN rounding. df4 always shows four decimals, so 0.5 becomes 0.5000.
     */
    public DecimalFormat df = new DecimalFormat("#0.0");
    public DecimalFormat df4 = new DecimalFormat("0.0000");
    public final int initXMaximum = 10;
    public final int initXMinimum = 0;
    public final int initYMaximum = 10;
    public final int initYMinimum = 0;
    /**
     * Each Num field is the base-10 exponent of the matching limit: 0.01 is 10^-2 and 1e-15 is
     * 10^-15.
     */
    public float logYMax = 0.01f;
    public float logYMin = 1e-15f;
    public float logYMaxNum = -2f;
    public float logYMinNum = -15f;
    public double yymax = -Float.MAX_VALUE;
    public double yymin = -Float.MAX_VALUE;
    public boolean isScaleLog = false;
    public final IdvgCfgData idvgCfgData = new IdvgCfgData();
    public final IdvdCfgData idvdCfgData = new IdvdCfgData();
    public final ItCfgData itCfgData = new ItCfgData();
    public final String deviceAddrFilter = "20,98";
    public final String saveDir = "/RenvoNia/TFT_IV/";

    public CfgDataManager getCfgDataManager() {
        return cfgDataManager;
    }

    public void setCfgDataManager(CfgDataManager cfgDataManager) {
        this.cfgDataManager = cfgDataManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ViseLog.getLogConfig()
                .configAllowLog(true)//是否输出日志
                .configShowBorders(true)//是否排版显示
                .configTagPrefix("ViseLog")// 设置标签前缀
                .configFormatTag("%d{HH:mm:ss:SSS} %t %c{-5}")//日志标签格式
                .configLevel(Log.VERBOSE);//日志输出 verbose模式
        ViseLog.plant(new LogcatTree());
        BleManager.getInstance().init(this);//初始化
        setCfgDataManager(CfgDataManager.getInstance(this));
        LocalThreadPools.getInstance().init(this);
    }

    public String getTAG() {
        return "com.renvonia.app";
    }
}
