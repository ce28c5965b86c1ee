/*
 * End-to-end Robolectric test of the BLE link against TestSupport.tester. It connects through the
 * launcher, then checks the start-up exchange, a voltage setting and the current read back, how
 * split and malformed lines are handled, and the cleanup after a disconnect. The assertions read
 * state kept by the BleDataManager singleton and the application, so stopAll in tearDown clears
 * that state for the tests that follow.
 */
package com.renvonia.ivtftble.blecore.dataparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renvonia.ivtftble.MainActivity;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.TestSupport;
import com.renvonia.ivtftble.data.CfgDataManager;
import com.renvonia.ivtftble.data.Vars;
import com.renvonia.ivtftble.standin.TesterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {
    @After
    public void tearDown() {
        TestSupport.stopAll();
    }

    @Test
    public void connectFromLauncherExchangesDataUntilDisconnect() {
        MainActivity launcher = TestSupport.startConnected();
        BleDataManager manager = BleDataManager.getInstance();
        // workRun on the application is true once the connect flow has finished.
        assertTrue(TestSupport.app().workRun);
        assertEquals("Connected: " + TesterStandIn.NAME,
                ((TextView) launcher.findViewById(R.id.state_tv)).getText().toString());

        // the init command is acknowledged, and the tester's version and SN are kept across starts
        TestSupport.waitFor(() -> manager.dataParser.isSendFlag(), 5000);
        TestSupport.waitFor(() -> TesterStandIn.SN.equals(TestSupport.app().cfgDataManager.cfg_hardware_sn), 5000);
        assertEquals(TesterStandIn.VERSION, TestSupport.app().cfgDataManager.cfg_hardware_version);
        assertEquals(TesterStandIn.SN, CfgDataManager.getInstance(TestSupport.app()).cfg_hardware_sn);
        assertEquals(TesterStandIn.BATTERY, manager.readBattery());

        // a voltage frame comes back as the current the tester computes for it
        manager.setVoltage(Vars.VoltageType.VD, 2.5f);
        manager.setVoltage(Vars.VoltageType.VG, -4f);
        // A tolerance of 0.002 allows for rounding between the value set and the value the tester
        // received.
        assertEquals(2.5f, TestSupport.tester.voltage(Vars.VoltageType.VD), 0.002);
        assertEquals(-4f, TestSupport.tester.voltage(Vars.VoltageType.VG), 0.002);
        manager.setVoltage(Vars.VoltageType.VG, 3f);
        // The tester's own formula gives the expected current for VG 3, VD 2.5 and a third
        // argument of 0.
        double expected = TesterStandIn.current(3, 2.5, 0);
        // A relative match within 0.1%; e.g. an expected 2e-6 accepts readings within 2e-9 of it.
        TestSupport.waitFor(() -> Math.abs(Double.parseDouble(manager.readData()) - expected) < expected * 1e-3, 5000);

        // a line may come split over notifications; a short line and a wait value are dropped
        TestSupport.tester.quiet();
        // "VAL,3,1.5" plus ",3\n" join into one line, and "BAT,4" plus "2\n" into BAT,42, so a
        // battery reading of 42 shows both lines were rebuilt across notifications.
        TestSupport.tester.send("VAL,3,1.5");
        TestSupport.tester.send(",3\nBAT,4");
        TestSupport.tester.send("2\n");
        TestSupport.waitFor(() -> manager.readBattery() == 42, 5000);
        // The rebuilt VAL line must read back as 1.5e-9.
        assertEquals(1.5e-9, Double.parseDouble(manager.readData()), 1e-15);
        TestSupport.tester.send("VAL,4,3333,4\n");
        TestSupport.tester.send("VAL,3\n");
        TestSupport.tester.send("BAT,41\n");
        // BAT,41 is sent last, so once the battery reads 41 the two lines before it have been
        // handled, and the reading must still be the earlier 1.5e-9.
        TestSupport.waitFor(() -> manager.readBattery() == 41, 5000);
        assertEquals(1.5e-9, Double.parseDouble(manager.readData()), 1e-15);

        TestSupport.tester.disconnect();
        // Runs the disconnect work queued on the main looper before the stopped state is checked.
        TestSupport.idle();
        assertFalse(TestSupport.app().workRun);
        assertFalse(manager.dataParser.isRun());
        assertNull(manager.readData());
        assertEquals("Not connected", ((TextView) launcher.findViewById(R.id.state_tv)).getText().toString());
    }
}
