/*
 * Holds the name and address shown for one scanned device; the scan uses the address to skip
 * repeats.
 */
package com.renvonia.bluetooth.data;

/**
 * Name and address of a found device.
 */
public class BlueToothDeviceInfo {
    private String name;
    private String addr;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
