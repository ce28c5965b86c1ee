/*
 * Callbacks for choosing a scanned BLE device or cancelling the scan.
 */
package com.renvonia.ivtftble.interfaces;

import com.vise.baseble.model.BluetoothLeDevice;

public interface IDeviceSearchListener {
    void deviceSelected(BluetoothLeDevice bluetoothLeDevice);
    void deviceScanCancel();
}
