/*
 * Stand-in for the TFT IV tester, a Bluetooth hardware device that this project cannot rebuild:
 * for tests and the start only. It is put in range through Robolectric's Bluetooth shadows,
 * serves the Nordic UART service over BLE (and, through ShadowTesterDevice, an SPP socket),
 * decodes the voltage frames the app writes, answers each write with a "##" line and each voltage
 * frame with a "VAL,<range>,<value>,<unit index>" line whose current comes from a simple n-type
 * transistor model of the voltages it holds, keeps sending that line while connected, and sends
 * version, SN and battery lines.
 */
package com.renvonia.ivtftble.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.renvonia.ivtftble.blecore.BleUUID;
import com.renvonia.ivtftble.data.Vars;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

public class TesterStandIn {
    public static final String ADDRESS = "20:16:0A:01:02:03";
    public static final String NAME = "IVTFT-Tester";
    public static final String VERSION = "2.0.1";
    public static final String SN = "TFT2026A0042";
    /** Threshold voltage (V), transconductance factor (A/V^2) and off-state leakage (A/V). */
    public static final double VTH = 1.0;
    public static final double K = 2e-5;
    public static final double LEAK = 1e-11;

    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Last voltages set: VG, VD, VS, VB. */
    private final float[] volts = new float[4];
    public static final int BATTERY = 87;
    private int writes;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private OutputStream sppOut;
    private volatile boolean streaming;

    /** Threshold shift (V) of the device under test, e.g. after bias stress; tests may set it. */
    public volatile double vthShift = 0;

    /** Drain current of the modelled transistor (source and bulk tied). */
    public static double current(double vg, double vd, double vs) {
        return current(vg, vd, vs, 0);
    }

    private static double current(double vg, double vd, double vs, double shift) {
        double vds = vd - vs;
        double vov = vg - vs - VTH - shift;
        if (vov <= 0 || vds == 0) {
            return LEAK * vds;
        }
        double v = Math.min(Math.abs(vds), vov);
        return Math.signum(vds) * K * (vov * v - v * v / 2) + LEAK * vds;
    }

    public synchronized double current() {
        return current(volts[Vars.VoltageType.VG], volts[Vars.VoltageType.VD], volts[Vars.VoltageType.VS], vthShift);
    }

    public synchronized float voltage(int channel) {
        return volts[channel];
    }

    /** The line the tester sends for a current: the value scaled into a unit of Vars.CurrentUnit. */
    public static String valueLine(double current) {
        int unit = Vars.CurrentUnit.UNIT_FA;
        while (unit < Vars.CurrentUnit.unitK.length - 1 && Math.abs(current) >= 1000 * Vars.CurrentUnit.unitK[unit]) {
            unit++;
        }
        if (current == 0) {
            unit = Vars.CurrentUnit.UNIT_ZERO;
        }
        double value = unit == 0 ? 0 : current / Vars.CurrentUnit.unitK[unit];
        return String.format(Locale.US, "VAL,%d,%.6f,%d", unit, value, unit);
    }

    // ------------------------------------------------------------------ BLE

    /** Makes the tester a scan result of the adapter's LE scanner and serves GATT connections to it. */
    public BluetoothDevice putInRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::serveGatt);
        // The result has no scan record, unlike a real advertisement, where the advertised data
        // comes with each result.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -48, 0L));
        return device;
    }

    private void serveGatt(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(BleUUID.uuid_str),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                UUID.fromString(BleUUID.characteristic_write_str),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(
                UUID.fromString(BleUUID.characteristic_notify_str),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);

        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        gatt = newGatt;
        notifyCharacteristic = notify;
        appCallback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                streaming = newState == BluetoothProfile.STATE_CONNECTED && streaming;
                appCallback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                appCallback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                // Notifications start: the tester introduces itself.
                sendLine("VER" + VERSION);
                sendLine("SN" + SN);
                sendLine("BAT," + BATTERY);
                appCallback.onDescriptorWrite(g, descriptor, status);
                stream();
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                appCallback.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                received(characteristic.getValue());
                appCallback.onCharacteristicWrite(g, characteristic, status);
            }
        });
        shadow.notifyConnection(ADDRESS);
    }

    /** The tester goes out of range: the link drops. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    /** Like the device, keeps sending the current it measures (and now and then its battery). */
    private void stream() {
        streaming = true;
        Thread thread = new Thread(() -> {
            while (streaming) {
                synchronized (this) {
                    if (!streaming) {
                        return;
                    }
                    sendLine(valueLine(current()));
                    if (++writes % 10 == 0) {
                        sendLine("BAT," + BATTERY);
                    }
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "tester-stream");
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void received(byte[] data) {
        sendLine("##");
        if (data.length == 20 && (data[0] & 0xff) == 0xF0 && (data[2] & 0xff) == 0xA1) {
            for (int i = 0; i < 4; i++) {
                int reg = ((data[5 + 3 * i] & 0xff) << 8) | (data[6 + 3 * i] & 0xff);
                // The inverse of BleDataManager.calcVoltage; bit i of byte 3 is set for a voltage >= 0.
                float real = (data[3] & (1 << i)) != 0 ? reg / 3276.8f : (reg - 32768) / 3276.8f - 10f;
                volts[i] = real * 3;
            }
            sendLine(valueLine(current()));
        }
    }

    /** Stops the lines it keeps sending; from now on it sends only what send() is given. */
    public void quiet() {
        streaming = false;
    }

    private void sendLine(String line) {
        send(line + "\n");
    }

    /** Sends text as it is, in one notification (or one SPP write): a line, part of one, or more. */
    public synchronized void send(String text) {
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        if (sppOut != null) {
            try {
                sppOut.write(value);
                sppOut.flush();
            } catch (IOException ignored) {
                // the app closed the socket
            }
            return;
        }
        notifyCharacteristic.setValue(value);
        // The app's callback runs at once, on the sending thread and under this object's lock,
        // unlike Android, which delivers GATT callbacks later on a binder thread.
        appCallback.onCharacteristicChanged(gatt, notifyCharacteristic, value);
    }

    // ------------------------------------------------------------------ classic SPP

    /** Announces a device during discovery, as the adapter would. */
    public static void discovered(Context context, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Serves one SPP socket: reads the 17-byte frames of BluetoothManager.sendVoltageData. */
    void serve(BluetoothSocket socket) {
        sppOut = shadowOf(socket).getInputStreamFeeder();
        final DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        Thread thread = new Thread(() -> {
            byte[] frame = new byte[17];
            try {
                while (true) {
                    in.readFully(frame);
                    receivedSpp(frame);
                }
            } catch (IOException ignored) {
                // socket closed
            }
            streaming = false;
        }, "tester-spp");
        thread.setDaemon(true);
        thread.start();
        stream();
    }

    private synchronized void receivedSpp(byte[] frame) {
        sendLine("##");
        for (int i = 0; i < 3; i++) {
            int hex = ((frame[5 + 3 * i] & 0xff) << 8) | (frame[6 + 3 * i] & 0xff);
            // The inverse of Utils.map(|v|, 0, 30.278, 0, 0xffff); bit i of byte 3 is set for v >= 0.
            float magnitude = hex * 30.278f / 0xffff;
            volts[i] = (frame[3] & (1 << i)) != 0 ? magnitude : -magnitude;
        }
        sendLine(valueLine(current()));
    }
}
