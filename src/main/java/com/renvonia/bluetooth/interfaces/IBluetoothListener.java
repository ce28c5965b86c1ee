/*
 * Callback for Bluetooth events. Connection success, failure, timeout, reconnect and in-progress
 * events carry the device info. Discovery, disconnect, request and slave-error events carry no
 * argument.
 */
package com.renvonia.bluetooth.interfaces;

import com.renvonia.bluetooth.data.BlueToothDeviceInfo;

public interface IBluetoothListener {
    void connSuccess(BlueToothDeviceInfo blueToothDeviceInfo);

    void connFailed(BlueToothDeviceInfo blueToothDeviceInfo);

    void connectTimeout(BlueToothDeviceInfo blueToothDeviceInfo);

    void onDiscovery();

    void overDiscovery();

    void disConn();
    void reConnect(BlueToothDeviceInfo blueToothDeviceInfo);

    void onConn(BlueToothDeviceInfo blueToothDeviceInfo);
    void request();
    void slaveError();
}
