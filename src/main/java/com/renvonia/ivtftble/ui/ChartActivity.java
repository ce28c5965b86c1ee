/*
 * Drives one BLE measurement screen. The Start button checks the sweep settings of the mode in
 * MyApplication.intentType, clears the charts and the temporary CSV, and starts BleTestMode. Its
 * callbacks add a label and chart lines for each curve, then plot each point and append it to the
 * CSV. Label toggles, the settings dialog and a segment control act on the two charts through
 * their own listeners. Save writes chart images and the CSV to external storage and opens a share
 * view. Leaving stops the test, detaches the BLE listener and deletes the temporary CSV.
 */
package com.renvonia.ivtftble.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.bean.ChartLabelBean;
import com.renvonia.ivtftble.blecore.dataparser.BleDataManager;
import com.renvonia.ivtftble.blecore.dataparser.BleTestMode;
import com.renvonia.ivtftble.blecore.dataparser.IBleDataListener;
import com.renvonia.ivtftble.data.Constants;
import com.renvonia.ivtftble.data.LineDataStruct;
import com.renvonia.ivtftble.data.TempCsvData;
import com.renvonia.ivtftble.data.Vars;
import com.renvonia.ivtftble.data.VoltageScanData;
import com.renvonia.ivtftble.interfaces.IChartLabelListener;
import com.renvonia.ivtftble.interfaces.IModeListener;
import com.renvonia.ivtftble.interfaces.ISettingListener;
import com.renvonia.ivtftble.utils.DataTransform;
import com.renvonia.ivtftble.utils.DisplayUtils;
import com.renvonia.ivtftble.utils.FileUtil;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.ArrayList;
import java.util.List;

public class ChartActivity extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();

    //LineChart
    @BindView(R.id.charLabels)
    ChartLabelView chartLabelView;
    /**
     * Only one of the two charts is visible at a time, and menuSegItemSwitch toggles between them;
     * data is still added to both.
     */
    @BindView(R.id.chartMpLinear)
    com.github.mikephil.charting.charts.LineChart chartMpLinear;
    @BindView(R.id.chartMpLog)
    com.github.mikephil.charting.charts.LineChart chartMpLog;
    @BindView(R.id.current_tv)
    TextView currentTv;
    @BindView(R.id.rate_current_tv)
    TextView rateCurrentTv;
    //botton
    @BindView(R.id.btn_back)
    ImageButton btnBack;
    @BindView(R.id.btn_start)
    ImageButton btnStart;
    @BindView(R.id.btn_clear)
    ImageButton btnClear;
    @BindView(R.id.btn_save)
    ImageButton btnSave;
    @BindView(R.id.btn_setting)
    ImageButton btnSetting;
    @BindView(R.id.cmd_tv)
    TextView cmdTv;

    @BindView(R.id.rereadcount_tv)
    TextView rereadcountTv;

    @BindView(R.id.chart_group)
    LinearLayout chartGroup;

    //接收数据
    private ListView recvLv;
    /**
     * Package-private together with recvList, so RecvDataRunnable can append decoded text and
     * refresh the list.
     */
    ArrayAdapter<String> recvAdapter;
    List<String> recvList = new ArrayList<>();

    /**
     * Set to the application context in onCreate and cast to MyApplication there, which supplies
     * intentType, the sweep configs and the df formatter.
     */
    private Context mContext;
    /**
     * Obtained from TempCsvData.getInstance; onDestroy only drops this reference and does not
     * delete the file.
     */
    private TempCsvData tempCsvData;
    private MyApplication myApplication;
    private BleTestMode testMode;
    private ChartView linearChartView;
    private ChartView logChartView;
    /**
     * reverseScanDialog shows reverse-sweep progress as a percentage; stressloading is shown and
     * cancelled as BleTestMode reports the stressed state.
     */
    private ZLoadingDialog reverseScanDialog,stressloading;
    private SettingView settingView;

    private Unbinder unbinder;

    private BatteryView batteryView;
    private TextView batteryPctTV;
    private Handler batteryHandler = new Handler();
    /**
     * Polls the battery level once a second; the runnable reposts itself first, so it keeps
     * running until exitRun() or onDestroy removes it from batteryHandler.
     */
    private Runnable batteryRunnable = new Runnable() {
        @Override
        public void run() {
            batteryHandler.postDelayed(this, 1000);
            batteryView.setPower(BleDataManager.getInstance().readBattery());
        }
    };
    /**
     * Registered with BleDataManager in onCreate and replaced with null in exitRun and onDestroy,
     * so no BLE callback reaches this screen after it exits.
     */
    private IBleDataListener bleDataListener = new IBleDataListener() {
        @Override
        public void recvData(byte[] data) {
        }
    };

    /**
     * 数据回调
     */
    private IModeListener iModeListener = new IModeListener() {
        @Override
        public void modeChange(int mode) {

        }

        @Override
        public void modeComplete() {
            // The bound views are null after unbind in onDestroy, so a completion that arrives
            // later stops here.
            if(null==btnStart){
                return;
            }
            btnStart.setImageResource(R.drawable.icon_play);
        }

        @Override
        public void modeStressJudge(boolean isStressed) {
            if(isStressed){
                stressloading.show();
            }else {
                stressloading.cancel();
            }
        }


        @Override
        public void modeRunMsg(String msg) {
            DisplayUtils.showMsg(mContext,msg);
        }

        @Override
        public void modeCmdMsg(String msg) {
        }

        /**
         * 添加新曲线
         * @param name 曲线名称
         * @param isIdvd 是否为IDvd输入
         */
        @Override
        public void addLine(String name, String title, boolean isIdvd,boolean isDir) {
            // One random color is used for the label and for the chart lines, so a legend entry
            // matches its curve.
            if(chartLabelView==null){
                return;
            }
            //随机获取颜色
            int color = chartLabelView.getRandomColor();
            // Outside IT mode each curve is a forward (isDir true) or reverse sweep. A reverse
            // curve resets the progress hint to "0 %", and a forward one dismisses the dialog. The
            // label gets " +" or " -", so a curve named L1 becomes "L1 -" when reversed.
            if(myApplication.intentType!=Vars.IntentType.IT){
                if(!isDir){
                    reverseScanDialog.setHintText("0 %");
                    reverseScanDialog.update();
                }else {
                    reverseScanDialog.dismiss();
                }
                name+=isDir?" +":" -";
                System.out.println(name);
            }

            //LineLabel
            ChartLabelBean chartLabelBean = new ChartLabelBean();
            chartLabelBean.setColor(color);
            chartLabelBean.setTxt(name);
            chartLabelView.add(chartLabelBean);

            //LineChart
            LineDataStruct lineStructBean = new LineDataStruct();
            // The same LineDataStruct instance is passed to the linear chart and, where it
            // applies, to the log chart.
            lineStructBean.setColor(color);
            lineStructBean.setDraw_circle(true);
            linearChartView.addChartLine(lineStructBean,isIdvd);

            // Each new curve adds its column title to the temporary CSV, and the file is rewritten
            // straight away.
            tempCsvData.addCsvTitle(title);
            tempCsvData.saveTempCsv();
            // Log-chart lines are added only in IDVG, IDVD and IT modes.
            if(myApplication.intentType==Vars.IntentType.IDVG||myApplication.intentType==Vars.IntentType.IDVD
                        ||myApplication.intentType==Vars.IntentType.IT){
                logChartView.addChartLine(lineStructBean,isIdvd);
            }
        }
        @Override
        public void addData(VoltageScanData data) {
            // Points still queued when the screen is destroyed arrive after the views are unbound.
            if(currentTv==null){
                return;
            }
            //逆向扫描，更新百分比
            if(!data.isDir()){
                // The hint shows getPct() formatted by myApplication.df, followed by " %".
                reverseScanDialog.setHintText(String.format("%s %%",myApplication.df.format(data.getPct())));
                reverseScanDialog.update();
            }
            //更新表格
            linearChartView.addChartData(data.getIndex(),data.getX(),data.getY(),data.isDir() );
            if(myApplication.intentType==Vars.IntentType.IDVG||myApplication.intentType==Vars.IntentType.IDVD
                    ||myApplication.intentType==Vars.IntentType.IT){
                // The log chart plots log10 of the magnitude of y, so the sign is dropped. For
                // example, y = -1e-6 plots at -6, and y = 0 gives negative infinity.
                double log10y = Math.log10(Math.abs(data.getY()));
                System.out.println("y: "+data.getY()+", logy: "+log10y);
                logChartView.addChartData(data.getIndex(),data.getX(),log10y,data.isDir());
                //保存文件
                tempCsvData.addCsvData(data.getT(),data.getY(),data.getX(),data.getR());
                tempCsvData.saveTempCsv();
            }
            else {
                // Both branches write the same CSV row in the order t, y, x, r and rewrite the
                // temporary file after every point.
                tempCsvData.addCsvData(data.getT(),data.getY(),data.getX(),data.getR());
                tempCsvData.saveTempCsv();
            }
            //更新当前电流
            currentTv.setText(String.format("I: %s (A)",DataTransform.getDigitNum((float)data.getY(),5)));
            if(myApplication.intentType == Vars.IntentType.IT){
                // In IT mode r is shown as a percentage with three decimals; for example, r =
                // 1.23456 shows "ΔI/I0: 1.235%".
                rateCurrentTv.setText(String.format("ΔI/I0: %.3f%%",data.getR()));
            }
        }

        @Override
        public void addDataComplete(int index,boolean isDir){
            // Only the end of a reverse sweep does any work: the dialog closes, and both charts
            // update the stored values of curve index.
            if(!isDir){
                //逆向扫描关闭
                reverseScanDialog.dismiss();
                //更新存储中正向扫描数据
                linearChartView.updateChartReverseValues(index);
                logChartView.updateChartReverseValues(index);
            }
        }
        @Override
        public void modeScanRange(float start, float end) {

            // Both charts get the same x range, so switching segments keeps the axis.
            linearChartView.setXmin(start);
            logChartView.setXmin(start);
            linearChartView.setXmax(end);
            logChartView.setXmax(end);
        }
    };
    /**
     * ChartLabel的点击事件监听器
     */
    private IChartLabelListener iChartLabelListener = new IChartLabelListener() {
        @Override
        public void displayChange(int position, boolean checkd) {
            // position is the label's index, and it is applied to both charts alike.
            linearChartView.setLineEnabled(position,checkd);
            logChartView.setLineEnabled(position,checkd);
        }
    };

    /**
     * 设置界面事件回调
     */
    private ISettingListener iSettingListener = new ISettingListener() {

        @Override
        public void logModeChange(boolean islog) {
            // Any running test is stopped and all data cleared before the title changes.
            stopAndClear();
            // Only the linear chart's Y title changes. The title arrays are indexed by intentType,
            // and [0] takes the first entry.
            if(islog){
                linearChartView.setmYTitle(Vars.TitleStr.log_title[myApplication.intentType][0]);
            }else {
                linearChartView.setmYTitle(Vars.TitleStr.linear_title[myApplication.intentType][0]);
            }
        }
    };


    /**
     * Stops battery polling, closes the settings view, stops the test and both charts, deletes the
     * temporary CSV, detaches the BLE listener and finishes the activity.
     */
    private void exitRun() {
        batteryHandler.removeCallbacks(batteryRunnable);
        settingView.destoryView();
        testMode.stop();
        linearChartView.exit();
        logChartView.exit();
        if(tempCsvData!=null){
            tempCsvData.deleteTempCsv();
        }

        BleDataManager.getInstance().setBleDataListener(null);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is shown, so the display does not time out during
        // a sweep.
        setContentView(R.layout.activity_chart);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = this.getApplicationContext();
        myApplication = (MyApplication) mContext;
        // Must run before any @BindView field is used, because the lines below touch cmdTv,
        // rereadcountTv, the charts and chartLabelView.
        unbinder = ButterKnife.bind(this);
        settingView = new SettingView(ChartActivity.this, iSettingListener);
        batteryView = this.findViewById(R.id.horizontalBattery);
        batteryPctTV = this.findViewById(R.id.batteryPct);

        // The received-data list is wired to recvList but stays hidden.
        recvAdapter=new ArrayAdapter<String>(this , android.R.layout .simple_spinner_item, recvList);
        recvLv = this.findViewById(R.id.recv_lv);
        recvLv.setAdapter(recvAdapter);
        recvLv.setVisibility(View.GONE);

        cmdTv.setVisibility(View.GONE);
        BleDataManager.getInstance().setBleDataListener(bleDataListener);
        rereadcountTv.setVisibility(View.GONE);

        //逆向扫描等待对话框
        reverseScanDialog = new ZLoadingDialog(this);
        // Neither touch nor back cancels this dialog, so it closes only through dismiss() in
        // addLine or addDataComplete.
        reverseScanDialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
                .setLoadingColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                .setHintTextSize(12f)
                .setHintTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                .setHintText("0 %")
                .setTitleText("Reverse Scanning")
                .setCanceledOnTouchOutside(false)
                .setCancelable(false);
        //压力测试的等待对话框
        stressloading = new ZLoadingDialog(this);
        // Shown and cancelled by modeStressJudge.
        stressloading.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)
                .setLoadingColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                .setHintTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                .setHintText("Stressing...")
                .setHintTextSize(13.67f)
                .setCanceledOnTouchOutside(false);
        //构建临时的CSV文件
        tempCsvData = TempCsvData.getInstance(this);
        //绘制表格
        linearChartView = new ChartView(chartMpLinear,mContext);
        logChartView = new ChartView(chartMpLog,mContext);
        // Only the log chart is put into log and scale mode. Its Y title is set once here from
        // log_title for the current intentType.
        logChartView.setLog(true);
        logChartView.setmYTitle(Vars.TitleStr.log_title[myApplication.intentType][0]);
        logChartView.setScaleMode();
        // testMode
        testMode = new BleTestMode(mContext,iModeListener);
        //添加label监听器
        chartLabelView.setLabelListener(iChartLabelListener);

        segmentView = findViewById(R.id.segmentV);
        // segmentView must be found before initTabListener labels its two segments.
        initTabListener();
        // IDVG and IDVD turn CSV auto-step on and hide the ΔI/I0 readout, while IT shows the
        // readout and turns auto-step off. Other types leave both unchanged.
        switch (myApplication.intentType){
            case Vars.IntentType.IDVG:
            case Vars.IntentType.IDVD:{
                rateCurrentTv.setVisibility(View.GONE);
                tempCsvData.setAutoStep(true);
                break;
            }
            case Vars.IntentType.IT:{
                rateCurrentTv.setVisibility(View.VISIBLE);
                tempCsvData.setAutoStep(false);
                break;
            }
        }
        // The first battery read comes one second after creation, and the runnable reposts itself
        // from then on.
        batteryHandler.postDelayed(batteryRunnable, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen destroyed without exitRun (rotation, the system) must not leave these running.
        batteryHandler.removeCallbacks(batteryRunnable);
        testMode.stop();
        BleDataManager.getInstance().setBleDataListener(null);
        // With the reference dropped, exitRun and clear skip deleting the CSV if they run
        // afterwards.
        tempCsvData=null;
        chartLabelView.close();
        // After unbind the bound views are null, which is what the null checks in the mode
        // callbacks test for.
        unbinder.unbind();
    }

    @OnClick({R.id.btn_back, R.id.btn_start, R.id.btn_clear, R.id.btn_save, R.id.btn_setting})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                onAppExit();
                break;
            case R.id.btn_start:
                System.out.println(testMode.ismRunFlag());
                // Start and Stop share one button: with no test running this branch starts one,
                // otherwise the else branch stops it.
                if(!testMode.ismRunFlag()){
                    // A new run clears the previous curves and temporary CSV, then begins a fresh
                    // temporary file before the settings are checked.
                    clear();
                    tempCsvData.saveTempStart();
                    tempCsvData.saveTempCsv();
                    // The reread counter is reset and its text set, even though its TextView is
                    // hidden in onCreate.
                    testMode.setReReadCount(0);
                    rereadcountTv.setText(String.format("ReReadcount: %s",testMode.getReReadCount()));

                    switch (myApplication.intentType){
                        case Vars.IntentType.IDVG:{
                            // adjustZero returns the literal "0" for any zero value, including
                            // -0.0f, and String.valueOf otherwise. This identity check therefore
                            // matches only a zero step: 0.0f gives "0", while 0.5f gives "0.5". On
                            // failure the button icon is reset and the run does not start.
                            if(this.adjustZero(myApplication.idvgCfgData.getVg_step())=="0"){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:Step:0 is invalid", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            // A second sweep with a zero step is allowed only when a custom value
                            // list is set for it.
                            if(this.adjustZero(myApplication.idvgCfgData.getVg_step())!="0" &&
                                    TextUtils.isEmpty(myApplication.idvgCfgData.getVd_custom_setting())&&
                                    this.adjustZero(myApplication.idvgCfgData.getVd_step())=="0"){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:Step:0 is invalid", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            //判断步进正负性
                            if(myApplication.idvgCfgData.getVg_stop()<myApplication.idvgCfgData.getVg_start()&&myApplication.idvgCfgData.getVg_step()>=0){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:step<0 required", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            // Together with the check above, each sweep must step toward its stop
                            // value. Start 0, stop -5, step 0.5 fails the check above, and start
                            // 0, stop 5, step -0.5 fails this one. Equal start and stop passes
                            // both.
                            if(myApplication.idvgCfgData.getVg_stop()>myApplication.idvgCfgData.getVg_start()&&myApplication.idvgCfgData.getVg_step()<0){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:step>0 required", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            // The same sign rule is applied to the Vd sweep.
                            if(myApplication.idvgCfgData.getVd_stop()<myApplication.idvgCfgData.getVd_start()&&myApplication.idvgCfgData.getVd_step()>=0){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:step<0 required", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            if(myApplication.idvgCfgData.getVd_stop()>myApplication.idvgCfgData.getVd_start()&&myApplication.idvgCfgData.getVd_step()<0){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:step>0 required", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            break;
                        }
                        case Vars.IntentType.IDVD:{
                            // IDVD applies the same rules with the roles swapped: Vd is the main
                            // sweep, and Vg may have a zero step only when its custom value list
                            // is set.
                            if(this.adjustZero(myApplication.idvdCfgData.getVd_step())=="0"){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:Step:0 is invalid", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            if(this.adjustZero(myApplication.idvdCfgData.getVd_step())!="0"&&
                                    this.adjustZero(myApplication.idvdCfgData.getVg_step())=="0"&&TextUtils.isEmpty(myApplication.idvdCfgData.getVg_custom_setting())){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:Step:0 is invalid", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            //判断步进正负性
                            if(myApplication.idvdCfgData.getVd_stop()<myApplication.idvdCfgData.getVd_start()&&myApplication.idvdCfgData.getVd_step()>=0){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:step<0 required", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            if(myApplication.idvdCfgData.getVd_stop()>myApplication.idvdCfgData.getVd_start()&&myApplication.idvdCfgData.getVd_step()<0){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:step>0 required", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            if(myApplication.idvdCfgData.getVg_stop()<myApplication.idvdCfgData.getVg_start()&&myApplication.idvdCfgData.getVg_step()>=0){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:step<0 required", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            if(myApplication.idvdCfgData.getVg_stop()>myApplication.idvdCfgData.getVg_start()&&myApplication.idvdCfgData.getVg_step()<0){
                                Toast.makeText(myApplication.getApplicationContext(), "ERROR:step>0 required", Toast.LENGTH_SHORT).show();
                                btnStart.setImageResource(R.drawable.icon_play);
                                return;
                            }
                            break;
                        }
                    }
                    // Reached only when every check for the mode passes; intent types other than
                    // IDVG and IDVD start without checks.
                    testMode.run(myApplication.intentType);
                    btnStart.setImageResource(R.drawable.icon_stop1);
                }else {
                    testMode.stop();
                    btnStart.setImageResource(R.drawable.icon_play);
                 }
                break;
            case R.id.btn_clear:
                stopAndClear();
                break;
            case R.id.btn_save:
                Save();
                break;
            case R.id.btn_setting:
                settingView.showDialog();
                break;
        }
    }

    private String adjustZero(float value){
        if(value==0){
            return "0";
        }
        return String .valueOf(value);
    }
    //----------------------------------------------------------------------------------------------
    //按键重写
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the double-press exit; other keys return false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onAppExit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows it.
     */
    private long firstClick = 0;
    //退出方法的调用
    private boolean onAppExit() {
        //点击的时间间隔
        long secondClick = System.currentTimeMillis();
        // Exit needs two presses within 2000 ms. A press at 10,000 ms shows the toast, and one at
        // 11,500 ms exits. One at 12,500 ms would only show the toast again and restart the
        // window.
        if (secondClick - firstClick >2000) {
            firstClick = System.currentTimeMillis();
            Toast.makeText(mContext, getResources().getString(R.string.exit_text), Toast.LENGTH_LONG).show();
            return false;
        } else {
            exitRun();
            this.finish();
            return true;
        }
    }
    //----------------------------------------------------------------------------------------------
    private void onReback() {
        exitRun();
        this.finish();
    }
    /**
     * Resets the charts, the labels and the current readouts, and deletes the temporary CSV; it
     * does not stop a running test.
     */
    private void clear() {
        cmdTv.setText("");
        linearChartView.clearChart();
        logChartView.clearChart();
        chartLabelView.clear();
        currentTv.setText("I: 0.0 (A)");
        if(myApplication.intentType == Vars.IntentType.IT){
            rateCurrentTv.setText("ΔI/I0: 0%");
        }
        if(tempCsvData!=null){
            tempCsvData.deleteTempCsv();
        }
    }

    /**
     * Stops the test, waits 200 ms on the calling thread, then clears. If the wait is interrupted,
     * clear() is skipped and the stack trace is printed.
     */
    private void stopAndClear() {
        testMode.stop();
        try {
            Thread.sleep(200);
            clear();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    private SegmentView segmentView;

    private void initTabListener() {
        segmentView.setSegmentText("Linear/Y-scale", 0);
        segmentView.setSegmentText("Log/Y-scale", 1);


        segmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
            @Override
            public void onSegmentViewClick(View view, int position) {
                menuSegItemSwitch(position);
            }
        });
    }

    /**
     * Segment 0 shows only the linear chart and segment 1 only the log chart; any other position
     * changes nothing.
     */
    private void menuSegItemSwitch(int position) {
        switch (position) {
            case 0:{
                chartMpLinear.setVisibility(View.VISIBLE);
                chartMpLog.setVisibility(View.GONE);
                break;
            }
            case 1:{
                chartMpLinear.setVisibility(View.GONE);
                chartMpLog.setVisibility(View.VISIBLE);
                break;
            }

        }
    }

    private void Save() {

        // Any running test is stopped and the Start icon reset before the name dialog opens.
        testMode.stop();
        btnStart.setImageResource(R.drawable.icon_play);

        View DialogView = LayoutInflater.from(this).inflate(R.layout.item_input_sname,null);
        final AlertDialog saveDialog = new AlertDialog.Builder(this).setView(DialogView).show();
        saveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ImageView closeView = DialogView.findViewById(R.id.btn_close);
        ImageButton okButton = DialogView.findViewById(R.id.btn_ok);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText sname = DialogView.findViewById(R.id.sname);
                String inputSname = sname.getText().toString();
                // An empty name leaves the dialog open and saves nothing.
                if(TextUtils.isEmpty(inputSname)){
                    return;
                }
                try{
                    // Saving needs mounted external storage; otherwise a failure toast is shown
                    // and the dialog still closes.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        //路径
                        String path = Environment.getExternalStorageDirectory().getPath() + "/AcmeLab/TFT_IV/";
                        FileUtil.checkDir(path);
                        // The image calls take the folder relative to external storage, while the
                        // CSV below uses the full path.
                        linearChartView.saveChartImg(inputSname + "_linear", "/AcmeLab/TFT_IV/");
                        if (myApplication.intentType == Vars.IntentType.IDVD||
                                myApplication.intentType == Vars.IntentType.IDVG||
                                myApplication.intentType == Vars.IntentType.IT) {
                            // A failed log image is only printed, so the CSV save and the share
                            // view still run.
                            try{
                                logChartView.saveChartImg(inputSname + "_log", "/AcmeLab/TFT_IV/");
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // The temporary CSV is written under the chosen name, and the share view
                        // then lists every file in that folder.
                        tempCsvData.saveTrueFile(path + inputSname + ".csv");
                        //  - 分享
                        shareLocalFile(path, inputSname);
                    } else {
                        Toast.makeText(mContext, getString(R.string.adataview_save_fail), Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    // Any failure while saving shows the same toast as unmounted storage, and the
                    // dialog is still dismissed below.
                    e.printStackTrace();
                    Toast.makeText(mContext, getString(R.string.adataview_save_fail), Toast.LENGTH_LONG).show();
                }
                saveDialog.dismiss();
            }
        });
    }

    /**
     * Kept after show() so onActivityResult can reach the temporary zip path once sharing returns.
     */
    private ShareFileView shareFileView;

    private void shareLocalFile(String path, String sname) {

        shareFileView = new ShareFileView(ChartActivity.this, path, sname, FileUtil.getFilesAllName(path));
        shareFileView.show();
    }

    //----------------------------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // SHARE_FILE_CODE is the return from sharing. The temporary zip made by ShareFileView
            // is deleted then.
            case Constants.SHARE_FILE_CODE:
                if(shareFileView!=null){
                    FileUtil.deleteSingleFile(shareFileView.getmUnZipFilePath());
                }
                break;
            default:
                break;
        }
    }
    //----------------------------------------------------------------------------------------------


}
