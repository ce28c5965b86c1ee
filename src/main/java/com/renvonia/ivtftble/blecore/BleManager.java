/*
 * Runs the BLE link to the tester through the platform Bluetooth API. A scan reports devices to
 * the caller's callback, and connect opens GATT. The GATT callback chain then discovers services,
 * enables notifications through the configuration descriptor, records the write characteristic,
 * requests a larger MTU and reports the link as up. Incoming notifications go to the IBleInterface
 * given at connect. bleWritePack sends data in chunks with one write outstanding at a time,
 * guarded by a one-permit semaphore. A non-null write characteristic is what marks the link as
 * connected.
 */
package com.renvonia.ivtftble.blecore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.vise.baseble.model.BluetoothLeDevice;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The BLE link to the tester on Android's own API: scan, connect, notifications on the notify
 * characteristic, writes to the write characteristic in pieces of at most SEND_LEN_* bytes.
 */
public class BleManager {
    /**
     * This is the standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the peripheral send notifications.
     */
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static volatile BleManager mInstance;

    /**
     * Told when the link is ready (notifications on) or lost.
     */
    public interface IConnectListener {
        void connectState(boolean connected, String name);
    }

    private Context context;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Chunk size for writes: it starts at the minimum and is raised only after a successful MTU
     * change.
     */
    private int sendLen = BleConstants.SEND_LEN_MIN;
    /**
     * The single permit is held while a characteristic write is in flight. It is released by
     * onCharacteristicWrite, by a refused write call or on disconnect.
     */
    private final Semaphore writeSemaphore = new Semaphore(1);
    private ScanCallback scanCallback;
    private IBleInterface bleInterface;
    private IConnectListener connectListener;

    private BleManager() {
    }

    public static BleManager getInstance() {
        if (mInstance == null) {
            mInstance = new BleManager();
        }
        return mInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so this singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    private BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter and Bluetooth being off both give null: startScan turns that into
        // false, and stopScan does nothing.
        if (adapter == null || !adapter.isEnabled()) {
            return null;
        }
        return adapter.getBluetoothLeScanner();
    }

    /**
     * Returns false when Bluetooth is off.
     */
    public boolean startScan(ScanCallback callback) {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return false;
        }
        // Any earlier scan is stopped first, because stopScan needs the old callback to cancel it.
        stopScan();
        scanCallback = callback;
        List<ScanFilter> filters = null;
        // With FILTER_DEVICE set, only devices advertising the name FILTER_STR are reported; with
        // null filters every device is reported.
        if (BleConstants.FILTER_DEVICE) {
            filters = Collections.singletonList(new ScanFilter.Builder().setDeviceName(BleConstants.FILTER_STR).build());
        }
        scanner.startScan(filters, new ScanSettings.Builder().build(), callback);
        return true;
    }

    public void stopScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        scanCallback = null;
    }

    public void connect(BluetoothLeDevice device, IBleInterface bleInterface, IConnectListener connectListener) {
        this.bleInterface = bleInterface;
        this.connectListener = connectListener;
        // Any existing link is dropped before the new one opens; autoConnect false makes a direct
        // connection attempt.
        disconnect();
        gatt = device.getDevice().connectGatt(context, false, gattCallback);
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * The link counts as connected only once notifications were set up and the write
     * characteristic found, not merely when GATT connects.
     */
    public boolean isConnected() {
        return writeCharacteristic != null;
    }

    /**
     * Writes one packet, split into pieces of at most sendLen bytes; an empty packet is written as
     * one empty piece. Each piece waits for the previous write to complete.
     */
    public synchronized void bleWritePack(byte[] data) {
        // Example: with sendLen 20, a 45-byte packet goes out as pieces of 20, 20 and 5 bytes; pos
        // runs 0, 20, 40 and the loop ends at 60.
        int pos = 0;
        do {
            // Both fields are read into locals on each round, so a disconnect on the GATT thread
            // in the middle of a packet ends the loop.
            BluetoothGattCharacteristic characteristic = writeCharacteristic;
            BluetoothGatt bluetoothGatt = gatt;
            if (characteristic == null || bluetoothGatt == null) {
                return;
            }
            try {
                // A lost write callback must not block the link for good.
                writeSemaphore.tryAcquire(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            // The last piece is cut at data.length, so it can be shorter than sendLen.
            characteristic.setValue(Arrays.copyOfRange(data, pos, Math.min(data.length, pos + sendLen)));
            // A refused write produces no callback, so the permit is returned here; that piece is
            // not retried.
            if (!bluetoothGatt.writeCharacteristic(characteristic)) {
                writeSemaphore.release();
            }
            pos += sendLen;
        } while (pos < data.length);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Keeps the handle from the callback; the chain continues in onServicesDiscovered.
                BleManager.this.gatt = gatt;
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The link counts as having been up only if notifications were set up; otherwise
                // the attempt is reported as a failed connection.
                boolean wasConnected = writeCharacteristic != null;
                writeCharacteristic = null;
                // Draining and then releasing leaves exactly one permit, so the next link starts
                // with no write held.
                writeSemaphore.drainPermits();
                writeSemaphore.release();
                gatt.close();
                // The field is cleared only if it still refers to this handle, so a newer
                // connection is kept.
                if (BleManager.this.gatt == gatt) {
                    BleManager.this.gatt = null;
                }
                if (wasConnected) {
                    connectListener.connectState(false, gatt.getDevice().getName());
                } else {
                    bleInterface.toastMsg("Connection failed");
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Both characteristics must exist in the tester service. If either is missing, the
            // link is dropped, which ends in the failed-connection branch because
            // writeCharacteristic was never set.
            BluetoothGattService service = gatt.getService(UUID.fromString(BleUUID.uuid_str));
            BluetoothGattCharacteristic notify = service == null ? null
                    : service.getCharacteristic(UUID.fromString(BleUUID.characteristic_notify_str));
            BluetoothGattCharacteristic write = service == null ? null
                    : service.getCharacteristic(UUID.fromString(BleUUID.characteristic_write_str));
            if (notify == null || write == null) {
                bleInterface.toastMsg("Not a tester: service not found");
                gatt.disconnect();
                return;
            }
            gatt.setCharacteristicNotification(notify, true);
            // setCharacteristicNotification only enables notifications locally; writing the
            // descriptor tells the device to send them.
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCC_DESCRIPTOR);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Runs when the descriptor write completes. It looks up the write characteristic
            // through the same service, and setting it marks the link connected.
            writeCharacteristic = descriptor.getCharacteristic().getService()
                    .getCharacteristic(UUID.fromString(BleUUID.characteristic_write_str));
            // Asks for SEND_LEN_MAX payload bytes plus 3 for the ATT header; writes use
            // SEND_LEN_MIN pieces until onMtuChanged answers.
            gatt.requestMtu(BleConstants.SEND_LEN_MAX + 3);
            connectListener.connectState(true, gatt.getDevice().getName());
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The usable payload is the MTU minus 3, clamped to SEND_LEN_MIN..SEND_LEN_MAX;
                // for example, a granted MTU of 185 gives 182 when that lies within the limits.
                sendLen = Math.max(BleConstants.SEND_LEN_MIN, Math.min(mtu - 3, BleConstants.SEND_LEN_MAX));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Frees the permit for the next piece of bleWritePack, whatever the status.
            writeSemaphore.release();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Runs on the GATT thread, passing the notified bytes to the interface given at
            // connect.
            bleInterface.recvCall(characteristic.getValue());
        }
    };
}
