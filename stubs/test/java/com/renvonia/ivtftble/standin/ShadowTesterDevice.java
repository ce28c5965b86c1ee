/*
 * Stand-in part of the tester (tests only): a Robolectric shadow of BluetoothDevice whose insecure
 * RFCOMM socket is served by the tester stand-in, as the real device's SPP port would be.
 */
package com.renvonia.ivtftble.standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowTesterDevice extends ShadowBluetoothDevice {
    /** The tester that answers on the next socket. */
    public static TesterStandIn tester;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        // Ignores uuid; Android looks up that service record.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        tester.serve(socket);
        return socket;
    }
}
