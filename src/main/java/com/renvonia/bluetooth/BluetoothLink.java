/*
 * Wraps one Bluetooth Classic link for a subclass. It switches the adapter on, discovers nearby
 * devices into a list shown by a DeviceItemAdapter, opens an RFCOMM socket to a chosen entry, and
 * then reads and writes that socket. Discovery and link events arrive through a BroadcastReceiver,
 * while connecting runs on a ConnectThread that retries until a timeout. Both report by posting
 * messages to mStateHandler, which shows or hides the progress dialog and calls the
 * IBluetoothListener on its own thread. The setters must run before setBluetoothListener, which
 * builds the list, dialog and receiver from the context.
 */
package com.renvonia.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.renvonia.bluetooth.adapter.DeviceItemAdapter;
import com.renvonia.bluetooth.data.Constants;
import com.renvonia.bluetooth.data.BlueToothDeviceInfo;
import com.renvonia.bluetooth.interfaces.IBluetoothListener;
import com.renvonia.bluetooth.utils.Date;
import com.renvonia.bluetooth.utils.Permission;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

public abstract class BluetoothLink {
    //-------------常量--------------
    protected static final String TAG = "BluetoothLink";
    /**
     * Called from the receiver, the handler and searchBlueTooth without null checks, so it must be
     * set before discovery starts or any broadcast arrives.
     */
    protected IBluetoothListener bluetoothListener;
    private final String THREAD_FLAG = "BluetoothLink-Connect-Thread";

    //-------------变量---------------
    private BlueToothDeviceInfo deviceInfo;
    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, which is why the enable,
     * disable and search methods check it first.
     */
    private BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();//蓝牙对象
    private BluetoothDevice _device; //蓝牙设备
    private BluetoothSocket _socket; //连接蓝牙模块用的Socket
    private BluetoothListenerReceiver bTReceiver = null;//广播接收者
    private Context context;
    private Activity activity;

    /**
     * Discovered devices, one entry per address; connectDevice indexes it with selectID, and
     * bTdeviceAdapter displays it.
     */
    private ArrayList<BlueToothDeviceInfo> bTdeviceList;
    private DeviceItemAdapter bTdeviceAdapter;

    //用于进度显示
    private ZLoadingDialog connectDialog;

    //是否使能
    private boolean connect = false;
    /**
     * Set true once the adapter is on or an enable request starts; cleared by disableBlueTooth,
     * and by closeDevice when the adapter is off.
     */
    private boolean enable = false;

    //连接设备的IO流引用定义
    private OutputStream btOs;
    private InputStream btIs;

    /**
     * Created lazily in readDataLine over btIs; closeDevice nulls it so the next connection gets a
     * reader over its own stream.
     */
    private BufferedReader mbufferedReader = null;

    //连接设备线程
    private ConnectThread connectThread;
    //连接时间
    private long connectTimeout; //连接超时的时间
    /**
     * Stamped by connectDevice. ConnectThread keeps trying while Date.getCurrTimeMillis() minus
     * this stays below connectTimeout, so a timeout of 8000 and a start of 1000 allow attempts
     * until the clock reads 8999.
     */
    private long connectTimeStart; //超时时候的起始时间


    //UUID
    private String uuid;
    //过滤设备
    private String addrFilter;
    //选择ID
    private int selectID;
    //蓝牙连接状态处理
    private Handler mStateHandler = new Handler(new Handler.Callback() {
        // The Handler is bound to the Looper of the thread that constructs this object, so
        // messages from ConnectThread or the receiver become dialog changes and listener calls on
        // that thread.
        @Override
        public boolean handleMessage(Message msg) {
            // Null only when a message has no object; every code sent in this class carries the
            // shared deviceInfo.
            BlueToothDeviceInfo deviceInfo = null;
            if(msg.obj != null) {
                deviceInfo = (BlueToothDeviceInfo)msg.obj;
            }

            // Any other code is ignored; ON and TRY show the dialog, and the other three dismiss
            // it.
            switch (msg.what) {
                case Constants.DEVICE_CONN_ON_CODE: //正在连接
                    connectDialog.show();
                    bluetoothListener.onConn(deviceInfo);
                    break;

                case Constants.DEVICE_CONN_SUCCESS_CODE: //连接成功
                    connectDialog.dismiss();
                    bluetoothListener.connSuccess(deviceInfo);
                    break;

                case Constants.DEVICE_CONN_FAILED_CODE: //连接失败
                    connectDialog.dismiss();
                    bluetoothListener.connFailed(deviceInfo);
                    break;

                case Constants.DEVICE_CONN_TIMEOUT_CODE: //连接超时
                    connectDialog.dismiss();
                    bluetoothListener.connectTimeout(deviceInfo);
                    break;

                case Constants.DEVICE_CONN_TRY_CODE: //重新连接
                    connectDialog.show();
                    bluetoothListener.reConnect(deviceInfo);
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which the base
            // class leaves empty.
            return false;
        }
    });

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }
    protected void setContext(Context context) {
        this.context = context;
    }
    /**
     * Must be a well-formed UUID string such as UuidType.HC05, because ConnectThread parses it
     * with UUID.fromString on every attempt.
     */
    protected void setUuid(String uuid) {
        this.uuid = uuid;
    }
    /**
     * Same units as Date.getCurrTimeMillis; zero or less means ConnectThread never attempts a
     * connection and reports a timeout at once.
     */
    protected void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Null or empty turns filtering off; otherwise the ACTION_FOUND case checks each address
     * against it.
     */
    protected void setAddrFilter(String addrFilter) {
        this.addrFilter = addrFilter;
    }

    /**
     * Acts as the initialiser, so context must already be set: the adapter, dialog, colour and
     * hint text all read it. Objects are only created when null, but registerReceiver runs on
     * every call.
     */
    protected void setBluetoothListener(IBluetoothListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;

        if(bTdeviceList == null)
            bTdeviceList = new ArrayList<>();
        if(bTdeviceAdapter == null)
            bTdeviceAdapter = new DeviceItemAdapter(context, bTdeviceList);
        if(connectDialog == null){
            connectDialog = new ZLoadingDialog(context);
            int dlgColor = ContextCompat.getColor(context, R.color.colorPrimary);
            connectDialog.setLoadingBuilder(Z_TYPE.DOUBLE_CIRCLE)//设置类型
                    .setLoadingColor(dlgColor)//颜色
                    .setHintTextSize(14)//设置字体大小
                    .setHintTextColor(dlgColor)
                    .setHintText(context.getResources().getString(R.string.NAL_device_connecting))
                    .setCanceledOnTouchOutside(false);
        }
        // ConnectThread, the receiver and the handler all share this one instance, so it is
        // created once and only its fields change afterwards.
        if(deviceInfo == null)
            deviceInfo = new BlueToothDeviceInfo();

        registerReceiver();
    }
    public BlueToothDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
    public DeviceItemAdapter getbTdeviceAdapter() {
        return bTdeviceAdapter;
    }
    public boolean isEnable() {
        return enable;
    }
    public boolean isConnect() {
        return connect;
    }

    /**
     * No request is made when the adapter is already on. Otherwise the flag holds what
     * BluetoothAdapter.enable returned, which only signals that switching on began; the receiver's
     * STATE_ON case then sets it and starts a search.
     */
    public boolean enableBlueTooth() {
        if (null != mBtAdapter && !mBtAdapter.isEnabled())
            enable = mBtAdapter.enable();
        else
            enable = true;
        return enable;
    }

    /**
     * Clears the flag first and returns whether disabling started; the receiver's STATE_OFF case
     * then closes any link.
     */
    public boolean disableBlueTooth() {
        if(null != mBtAdapter) {
            enable = false;
            return mBtAdapter.disable();
        }
        return true;
    }

    /**
     * Without location services on, a prompt to open settings replaces the search. Otherwise any
     * running search is cancelled, the selection and list are reset, and results arrive later as
     * ACTION_FOUND broadcasts.
     */
    public void searchBlueTooth() {
        if (null == mBtAdapter) {
            return;
        }

        if(!Permission.isLocServiceEnable(context)) {
            gpsDialogShow();
            return;
        }
        stopSearchBlueTooth();
        selectID = 0;
        initDeviceInfo();
        mBtAdapter.startDiscovery();
        bluetoothListener.onDiscovery();
        Log.w(TAG, "startDiscovery...");
    }
    public void stopSearchBlueTooth() {
        if (null == mBtAdapter) {
            return;
        }

        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        Log.w(TAG, "stopDiscovery...");
    }


    /**
     * Passing true forgets the device and clears connect, so no reconnect follows; passing false
     * keeps both so the receiver can reconnect to the same entry. In both cases all socket, stream
     * and reader references and connectThread are dropped, so connectDevice will start a fresh
     * thread.
     */
    public void closeDevice(boolean status) {
        try {
            if (status) {
                initDeviceInfo();
                connect = false;
            }

            // Only a connected socket is closed; a socket whose connect failed is simply dropped
            // by the finally block.
            if ((_socket != null) && (_socket.isConnected()))
                _socket.close();
        } catch (IOException e) {
        } finally {
            connectDialog.dismiss();
            _socket = null;
            btOs = null;
            btIs = null;
            mbufferedReader = null;
            connectThread = null;
            if (!mBtAdapter.isEnabled())
                enable = false;
            dataLineRead = "";
        }
    }

    /**
     * Six actions are registered; the receiver acts on state changes, discovery end, ACL
     * disconnects and found devices.
     */
    protected IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); //蓝牙开关模式
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//蓝牙断开
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); //蓝牙连接
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        return filter;
    }

    /**
     * One receiver instance is reused, so unRegBtReceiver unregisters the same object.
     */
    private void registerReceiver() {
        Log.w(TAG, "Register bluetooth receiver...");
        if (bTReceiver == null) {
            bTReceiver = new BluetoothListenerReceiver();
        }
        context.registerReceiver(bTReceiver, makeFilter());
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this needs a prior registration.
     */
    public void unRegBtReceiver() {
        if (context != null) {
            context.unregisterReceiver(bTReceiver);
        }
    }

    /**
     * selectID must index bTdeviceList when the list is non-empty; with an empty list deviceInfo
     * keeps its current values. A new thread starts only when none exists, and the timeout window
     * restarts either way.
     */
    public void connectDevice(int selectID) {
        this.selectID = selectID;
        if(bTdeviceList.size() > 0){
            deviceInfo.setName(bTdeviceList.get(selectID).getName());
            deviceInfo.setAddr(bTdeviceList.get(selectID).getAddr());
        }

        connectTimeStart = Date.getCurrTimeMillis();
        sendHandlerMsg(Constants.DEVICE_CONN_ON_CODE, deviceInfo);
        if (connectThread == null) {
            connectThread = new ConnectThread();
            connectThread.start();
        }
    }

    /**
     * Non-blocking: returns null when there is no stream or nothing is buffered; otherwise one
     * read sized by available(), so 12 waiting bytes give a 12-byte array.
     */
    public byte[] readDataBuff() throws IOException {
        if (btIs == null) return null;
        byte[] tmp = null;
        if (btIs.available() > 0) {
            byte[] readBuffer = new byte[btIs.available()];
            btIs.read(readBuffer);
            tmp = readBuffer;
        }
        return tmp;
    }

    /**
     * Discards only the bytes available right now; bytes that arrive later are kept.
     */
    protected void skipDataBuffer() throws IOException {
        if (btIs == null) return;
        btIs.skip(btIs.available());
    }

    private String dataLineRead;
    /**
     * Returns null only when there is no stream and an empty string when the reader is not ready.
     * Otherwise it returns the next line trimmed and upper-cased, so " ok " becomes "OK". The
     * result is also kept in dataLineRead, which closeDevice resets to empty.
     */
    public String readDataLine() throws IOException {
        if (btIs == null) return null;
        if (mbufferedReader == null) {
            mbufferedReader = new BufferedReader(new InputStreamReader(btIs));
        }

        String tmp = null;
        if (mbufferedReader.ready()) {
            tmp = mbufferedReader.readLine();
            if (!"".equals(tmp))
                tmp = tmp.trim().toUpperCase();
            dataLineRead = tmp;
        } else {
            dataLineRead = "";
        }
        return dataLineRead;
    }

    /**
     * Encodes the text as GBK before writing. Without a socket and output stream it does nothing,
     * and failures are logged rather than thrown.
     */
    public void senDataStr(String msg) {
        try {
            if ((_socket != null) && (btOs != null)) {
                btOs.write(msg.getBytes("GBK"));
                btOs.flush();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Works like senDataStr but writes the bytes unchanged.
     */
    public void sendDataBytes(byte[] bytes) {
        try {
            if ((_socket != null) && (btOs != null)) {
                btOs.write(bytes);
                btOs.flush();
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    //========================================私有方法========================================
    private void gpsDialogShow() {
        // Needs activity from setActivity, because the settings screen is opened through
        // startActivityForResult.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.permission_gps_tittle)
                .setMessage(R.string.NAL_permission_gps_msg)
                .setNegativeButton(R.string.NAL_cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.NAL_setting_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The request code comes back through the Activity's onActivityResult.
                        activity.startActivityForResult(intent, Constants.GPS_REQUEST_CODE);
                    }
                }).setCancelable(false)
                .show();
        // AlertDialog gives out its buttons only after show(), so styling happens here;
        // setAllCaps(false) keeps the labels' own case.
        Button btnOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button btnNo = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnOk.setAllCaps(false);
        btnNo.setAllCaps(false);
    }

    /**
     * The list is cleared on the thread of mStateHandler, the one that fills it, as the connect
     * thread calls this too.
     */
    private void initDeviceInfo() {
        // The name and address are cleared at once on the calling thread, so ConnectThread sees an
        // empty address on its next check.
        deviceInfo.setName("");
        deviceInfo.setAddr("");
        if (bTdeviceList != null) {
            mStateHandler.post(new Runnable() {
                @Override
                public void run() {
                    bTdeviceList.clear();
                    bTdeviceAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Every state change goes through here, so it is handled on mStateHandler's thread rather than
     * the caller's.
     */
    private void sendHandlerMsg(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        mStateHandler.sendMessage(msg);
    }

    protected abstract void revDataProcess();
    protected abstract void stopDataProcess();
    protected abstract void parseRevData(String dataLine);

    //========================================扩展类========================================
    public class BluetoothListenerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // requireNonNull throws for an intent without an action; registered actions with no
            // case here are ignored.
            switch (Objects.requireNonNull(intent.getAction())) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default of 0 matches none of the four states, so an intent without the
                    // extra does nothing.
                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.w(TAG, "onReceive---------蓝牙正在关闭中");
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Log.w(TAG, "onReceive---------蓝牙已经关闭");
                            // Adapter off ends the link for good: connect is cleared, so later
                            // disconnect broadcasts do not reconnect.
                            closeDevice(true);
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.w(TAG, "onReceive---------蓝牙正在打开中");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Log.w(TAG, "onReceive---------蓝牙已经打开");
                            enable = true;
                            // Turning the adapter on from anywhere starts a fresh search
                            // automatically.
                            searchBlueTooth();
                            break;
                    }
                    break;

                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Log.w(TAG, "onReceive---------搜索结束!");
                    bluetoothListener.overDiscovery();
                    break;

                // A drop of the connected device leads to reconnecting to the same list entry. The
                // connect flag stays true because closeDevice(false) is used. Other devices' drops
                // are ignored while connected.
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    Log.w(TAG, "onReceive---------连接丢失!");
                    BluetoothDevice lostDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (connect && lostDevice != null && !lostDevice.getAddress().equals(deviceInfo.getAddr()))
                        break;
                    if(connect){
                        closeDevice(false);
                        // TRY is queued before connectDevice queues ON, so the listener sees
                        // reConnect and then onConn.
                        sendHandlerMsg(Constants.DEVICE_CONN_TRY_CODE, deviceInfo);
                        connectDevice(selectID);
                    }
                    else{
                        bluetoothListener.disConn();
                    }
                    break;

                case BluetoothDevice.ACTION_FOUND:
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Only the first two characters of the address are tested, as a substring of
                    // the whole filter, so a filter of "00AB" lets through addresses starting with
                    // "00", "0A" or "AB".
                    if(!TextUtils.isEmpty(addrFilter)){ //过滤设备
                        String filterStr = addrFilter;
                        String deviceAddr = device.getAddress().substring(0,2);
                        if(!filterStr.contains(deviceAddr))
                            break;
                    }

                    // This new local object shadows the shared deviceInfo field, so list entries
                    // stay separate from the one ConnectThread uses.
                    BlueToothDeviceInfo deviceInfo = new BlueToothDeviceInfo();
                    deviceInfo.setName(device.getName());
                    deviceInfo.setAddr(device.getAddress());

                    // Discovery can report a device more than once; comparing addresses keeps one
                    // entry per address.
                    boolean isNew = true;
                    for (BlueToothDeviceInfo btdf : bTdeviceList) {
                        if (btdf.getAddr().equals(deviceInfo.getAddr())) {
                            isNew = false;
                            break;
                        }
                    }

                    if (isNew) {
                        bTdeviceList.add(deviceInfo);
                        bTdeviceAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    //连接设备子线程
    class ConnectThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Each pass re-reads deviceInfo, so connectDevice can point a running thread at
            // another address, and an emptied address ends the loop.
            while (Date.getCurrTimeMillis() - connectTimeStart < connectTimeout) {
                String btDeviceAddr = deviceInfo.getAddr();
                String btDeviceName = deviceInfo.getName();

                if("".equals(btDeviceAddr)) {
                    break;
                }

                _device = mBtAdapter.getRemoteDevice(btDeviceAddr);
                try {
                    Log.w(TAG, "Try to connect device: " + btDeviceAddr);
                    // The socket and its streams are stored in fields, so the read and send
                    // methods work only after connect() returns; connect() blocks until the link
                    // opens or throws IOException.
                    _socket = _device.createInsecureRfcommSocketToServiceRecord(UUID.fromString(uuid));
                    _socket.connect();
                    btIs = _socket.getInputStream(); //获取蓝牙模块IO流
                    btOs = _socket.getOutputStream(); //获取蓝牙模块IO流
                    connect = true;
                    deviceInfo.setName(btDeviceName);
                    deviceInfo.setAddr(btDeviceAddr);
                    connectDialog.dismiss();
                    sendHandlerMsg(Constants.DEVICE_CONN_SUCCESS_CODE, deviceInfo);
                    // connectThread stays set after success, so connectDevice starts no new thread
                    // until closeDevice runs.
                    return;
                } catch (IOException e) {
                    // While connect is still true, as during a reconnect, each failure is reported
                    // and retried. On a first attempt, closeDevice(true) clears the address, so
                    // the next loop pass exits.
                    if (connect) {
                        sendHandlerMsg(Constants.DEVICE_CONN_FAILED_CODE, deviceInfo);
                    } else {
                        closeDevice(true);
                    }
                }
            }
            // Reached only on timeout or a cleared address, and always reports the timeout with the
            // now-empty deviceInfo.
            initDeviceInfo();
            closeDevice(true);
            sendHandlerMsg(Constants.DEVICE_CONN_TIMEOUT_CODE, deviceInfo);
        }
    }
}
