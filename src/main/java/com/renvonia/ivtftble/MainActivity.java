/*
 * Lets the user find and connect a tester over BLE, then opens a measurement or About screen. The
 * connect button either starts a scan, whose results fill a dialog list, or disconnects. Picking a
 * row stops the scan and hands the device to BleManager, with this activity as both the data and
 * the state listener. When the link comes up, data processing starts and the init and version-read
 * commands are sent; when it is lost, processing stops. Runtime permissions that are missing are
 * requested at creation.
 */
package com.renvonia.ivtftble;

import android.Manifest;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvonia.bluetooth.adapter.DeviceItemAdapter;
import com.renvonia.bluetooth.data.BlueToothDeviceInfo;
import com.renvonia.ivtftble.blecore.BleManager;
import com.renvonia.ivtftble.blecore.IBleInterface;
import com.renvonia.ivtftble.blecore.dataparser.BleDataManager;
import com.renvonia.ivtftble.data.Vars;
import com.renvonia.ivtftble.interfaces.IDeviceSearchListener;
import com.renvonia.ivtftble.ui.AboutActivity;
import com.renvonia.ivtftble.ui.ChartActivity;
import com.vise.baseble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher: connects the tester over BLE and opens the three measurement modes and About.
 */
public class MainActivity extends AppCompatActivity implements IBleInterface, IDeviceSearchListener,
        BleManager.IConnectListener {
    /**
     * These are checked one by one in onCreate, and only those not yet granted are requested.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private MyApplication myApplication;
    private TextView stateTv;
    private Button connectBtn;
    /**
     * Set only from connectState on the UI thread; it decides whether the button disconnects or
     * scans.
     */
    private boolean connected = false;
    /**
     * Kept in step with deviceInfos: both get one entry per device at the same index, so a dialog
     * row position picks the matching device here.
     */
    private final List<BluetoothLeDevice> leDevices = new ArrayList<>();
    private final List<BlueToothDeviceInfo> deviceInfos = new ArrayList<>();
    private DeviceItemAdapter deviceAdapter;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String addr = result.getDevice().getAddress();
            // An address already listed is skipped, because the scanner reports the same device
            // many times.
            for (BlueToothDeviceInfo info : deviceInfos) {
                if (info.getAddr().equals(addr)) {
                    return;
                }
            }
            BluetoothLeDevice device = new BluetoothLeDevice(result.getDevice());
            BlueToothDeviceInfo info = new BlueToothDeviceInfo();
            info.setName(device.getName());
            info.setAddr(addr);
            leDevices.add(device);
            deviceInfos.add(info);
            deviceAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        myApplication = (MyApplication) getApplicationContext();
        // BleDataManager is set up before any connection, since recvCall and connectState both use
        // it.
        BleDataManager.getInstance().init(new BleDataManager.Builder(this));
        deviceAdapter = new DeviceItemAdapter(this, deviceInfos);
        stateTv = findViewById(R.id.state_tv);
        connectBtn = findViewById(R.id.connect_btn);
        connectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (connected) {
                    BleManager.getInstance().disconnect();
                } else {
                    searchDevice();
                }
            }
        });
        setModeButton(R.id.idvg_btn, Vars.IntentType.IDVG);
        setModeButton(R.id.idvd_btn, Vars.IntentType.IDVD);
        setModeButton(R.id.it_btn, Vars.IntentType.IT);
        setModeButton(R.id.about_btn, Vars.IntentType.ABOUT);

        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, no request is made.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving this screen ends any running scan and asks the BLE link to drop.
        BleManager.getInstance().stopScan();
        BleManager.getInstance().disconnect();
    }

    private void setModeButton(int id, final int intentType) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the mode in the application object for the next screen; ABOUT opens
                // AboutActivity and any other mode opens ChartActivity.
                myApplication.intentType = intentType;
                Class<?> screen = intentType == Vars.IntentType.ABOUT ? AboutActivity.class : ChartActivity.class;
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    private void searchDevice() {
        // The previous results are emptied first, so the dialog lists only devices from this scan.
        leDevices.clear();
        deviceInfos.clear();
        deviceAdapter.notifyDataSetChanged();
        // startScan returns false when there is no adapter or Bluetooth is off; then only a toast
        // is shown and no dialog opens.
        if (!BleManager.getInstance().startScan(scanCallback)) {
            toastMsg(getString(R.string.ble_off));
            return;
        }
        // The row position 'which' indexes leDevices directly, relying on the two lists staying
        // parallel. Both the cancel button and dismissing the dialog stop the scan.
        new AlertDialog.Builder(this)
                .setTitle(R.string.device_list_title)
                .setAdapter(deviceAdapter, (dialog, which) -> deviceSelected(leDevices.get(which)))
                .setNegativeButton(R.string.NAL_cancel_btn, (dialog, which) -> deviceScanCancel())
                .setOnCancelListener(dialog -> deviceScanCancel())
                .show();
    }

    @Override
    public void deviceSelected(BluetoothLeDevice bluetoothLeDevice) {
        // Scanning stops before connecting, and the label shows the device name while the link is
        // set up.
        BleManager.getInstance().stopScan();
        stateTv.setText(getString(R.string.ble_connecting, bluetoothLeDevice.getName()));
        // This activity receives both the incoming bytes through recvCall and the up or lost state
        // through connectState.
        BleManager.getInstance().connect(bluetoothLeDevice, this, this);
    }

    @Override
    public void deviceScanCancel() {
        BleManager.getInstance().stopScan();
    }

    @Override
    public void recvCall(byte[] bytes) {
        // Bytes from the notify characteristic go straight to the parser.
        BleDataManager.getInstance().recvDataParse(bytes);
    }

    @Override
    public void toastMsg(final String msg) {
        // This can be called from BLE callback threads, so the toast is posted to the UI thread;
        // it uses the application context rather than this activity.
        runOnUiThread(() -> Toast.makeText(myApplication, msg, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void connectState(final boolean isConnected, final String name) {
        // The state arrives on a GATT callback thread, so the views and the connected flag are
        // changed only on the UI thread.
        runOnUiThread(() -> {
            connected = isConnected;
            if (isConnected) {
                // Receiving is started before the init and version-read commands are sent, so
                // replies that arrive straight away already have a processor.
                BleDataManager.getInstance().recvDataProcess();
                BleDataManager.getInstance().sendInitCmd();
                BleDataManager.getInstance().sendReadVersion();
                stateTv.setText(getString(R.string.ble_connected, name));
                connectBtn.setText(R.string.ble_disconnect);
            } else {
                // When the link is lost, processing stops and the button goes back to offering a
                // connection.
                BleDataManager.getInstance().stopDataProcess(false);
                stateTv.setText(R.string.ble_disconnected);
                connectBtn.setText(R.string.ble_connect);
            }
        });
    }
}
