/*
 * Callback that receives untyped data messages, which receivers must cast.
 */
package com.renvonia.bluetooth.interfaces;

public interface IBluetoothDataListener {
    void updateData(Object msg);
}
