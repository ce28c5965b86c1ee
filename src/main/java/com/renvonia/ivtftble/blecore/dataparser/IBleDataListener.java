package com.renvonia.ivtftble.blecore.dataparser;

/**
 * Callback for raw bytes received over Bluetooth; data holds the received payload.
 */
public interface IBleDataListener {

    /**
     * 接收蓝牙数据的回调方法
     *
     * @param data 接收到的字节型数据
     */
    void recvData(byte[] data);

}
