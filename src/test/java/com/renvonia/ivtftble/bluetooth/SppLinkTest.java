/*
 * Drives BluetoothManager and TestMode under Robolectric against TestSupport.tester, with
 * ShadowTesterDevice routing the Bluetooth device to it. Every test first calls found, which sets
 * up the singleton manager and feeds it discovery broadcasts. Most tests then call connected,
 * which connects to list entry 0 and starts the receive loop. The two anonymous listeners write
 * callbacks into the shared events and points lists, and each wait in the tests polls those lists.
 * tearDown stops the data process only when a parser exists, then resets the shared test state
 * through TestSupport.stopAll.
 */
package com.renvonia.ivtftble.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;

import com.renvonia.bluetooth.UuidType;
import com.renvonia.bluetooth.data.BlueToothDeviceInfo;
import com.renvonia.bluetooth.interfaces.IBluetoothListener;
import com.renvonia.ivtftble.MainActivity;
import com.renvonia.ivtftble.TestSupport;
import com.renvonia.ivtftble.data.IdvgCfgData;
import com.renvonia.ivtftble.data.Vars;
import com.renvonia.ivtftble.data.VoltageScanData;
import com.renvonia.ivtftble.interfaces.IModeListener;
import com.renvonia.ivtftble.standin.ShadowTesterDevice;
import com.renvonia.ivtftble.standin.TesterStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTesterDevice.class)
public class SppLinkTest {
    /**
     * Callback log filled by both listeners; tests wait on exact strings such as "complete" and
     * "connSuccess <addr>", so the text built in the listeners must not change.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Every VoltageScanData passed to addData, in the order it arrived.
     */
    private final List<VoltageScanData> points = new ArrayList<>();

    @After
    public void tearDown() {
        // The guard skips stopDataProcess when no parser exists, as after a run that never reached
        // revDataProcess.
        if (BluetoothManager.getInstance().dataParser != null) {
            BluetoothManager.getInstance().stopDataProcess();
        }
        TestSupport.stopAll();
    }

    /**
     * Sets up the manager with the HC05 UUID, the given connect timeout, the shared listener and
     * the app's address filter. Three broadcasts then arrive: the tester's address twice and one
     * other address. The list must end with exactly one entry, the tester, so both the other
     * address and the repeat have to be left out.
     */
    private BluetoothManager found(MainActivity activity, long connectTimeout) {
        // Set before discovery so the shadowed device exchanges data with TestSupport.tester.
        ShadowTesterDevice.tester = TestSupport.tester;
        BluetoothManager manager = BluetoothManager.getInstance();
        manager.init(new BluetoothManager.Builder(activity).setUUID(UuidType.HC05).setConnectTimeout(connectTimeout)
                .setListener(listener).setAddrFilter(TestSupport.app().deviceAddrFilter));

        manager.searchBlueTooth();
        TesterStandIn.discovered(activity, TesterStandIn.ADDRESS);
        TesterStandIn.discovered(activity, "11:22:33:44:55:66");
        TesterStandIn.discovered(activity, TesterStandIn.ADDRESS);
        // Lets the main looper deliver the discovery broadcasts before the adapter is counted.
        TestSupport.idle();
        assertEquals(1, manager.getbTdeviceAdapter().getCount());
        assertEquals(TesterStandIn.ADDRESS, ((BlueToothDeviceInfo) manager.getbTdeviceAdapter().getItem(0)).getAddr());
        return manager;
    }

    /**
     * Connects to list position 0 with a 5 s timeout and waits up to 10 s for connSuccess carrying
     * the tester's address. revDataProcess is started only after isConnect holds.
     */
    private BluetoothManager connected(MainActivity activity) {
        BluetoothManager manager = found(activity, 5000);
        manager.connectDevice(0);
        TestSupport.waitFor(() -> events.contains("connSuccess " + TesterStandIn.ADDRESS), 10000);
        assertTrue(manager.isConnect());
        manager.revDataProcess();
        return manager;
    }

    @Test
    public void discoverConnectAndSweepOverSpp() {
        MainActivity activity = TestSupport.startLauncher();
        BluetoothManager manager = connected(activity);
        TestSupport.app().idvgCfgData.setVg_start(0);
        TestSupport.app().idvgCfgData.setVg_stop(1);
        TestSupport.app().idvgCfgData.setVg_step(0.1f);
        TestSupport.app().idvgCfgData.setVd_custom_setting("1.5");
        TestSupport.app().idvgCfgData.setVd_dig(3);
        TestSupport.app().idvgCfgData.setMeasure_speed(100);
        // run(0) starts the Id-Vg sweep configured just above: Vg 0 to 1 in steps of 0.1 at Vd
        // 1.5.
        new TestMode(activity, modeListener).run(0);
        TestSupport.waitFor(() -> events.contains("complete"), 30000);

        assertTrue(events.contains("line Vd=1.500V"));
        // 0 to 1 in steps of 0.1 gives 11 points with x = i/10 for i = 0..10. Each current must
        // lie within 0.5% of TesterStandIn.current at Vd 1.5.
        assertEquals(11, points.size());
        for (int i = 0; i < 11; i++) {
            assertEquals(i / 10f, points.get(i).getX(), 1e-4);
            double expected = TesterStandIn.current(i / 10f, 1.5, 0);
            assertEquals(expected, points.get(i).getY(), Math.abs(expected) * 5e-3);
        }
        // getPct of the final point must be 100.
        assertEquals(100, points.get(10).getPct(), 1e-3);

        // the top of the voltage range is sent as such
        manager.setVoltage(Vars.VoltageType.VD, 30.28f);
        // The request is 30.28, but the tester's Vd must settle within 1e-3 of 30.278.
        TestSupport.waitFor(() -> Math.abs(TestSupport.tester.voltage(Vars.VoltageType.VD) - 30.278f) < 1e-3, 5000);

        // a wait value is no reading
        TestSupport.tester.quiet();
        // The BAT line comes last, so once the battery reads 41 both VAL lines before it have been
        // handled. readData must then give 1.5e-9, meaning only one of the two VAL lines counted
        // as the reading.
        TestSupport.tester.send("VAL,3,1.5,3\nVAL,4,3333,4\nBAT,41\n");
        TestSupport.waitFor(() -> manager.readBattery() == 41, 5000);
        assertEquals(1.5e-9, Double.parseDouble(manager.readData()), 1e-15);

        // another device's link drops: the tester's stays
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE,
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66")));
        // The ACL_DISCONNECTED broadcast names 11:22:33:44:55:66, not the tester, so reConnect
        // must not fire.
        TestSupport.idle();
        assertFalse(events.contains("reConnect"));
    }

    @Test
    public void runsApplyTheirOwnStressAndEndWhenStoppedOrTheLinkCloses() {
        MainActivity activity = TestSupport.startLauncher();
        BluetoothManager manager = connected(activity);
        com.renvonia.ivtftble.data.IdvdCfgData idvd = TestSupport.app().idvdCfgData;
        idvd.setVd_stop(1);
        idvd.setVd_step(1);
        idvd.setVg_custom_setting("2");
        idvd.setMeasure_speed(100);
        idvd.setVg_stress(4);
        TestMode mode = new TestMode(activity, modeListener);
        mode.run(1);
        TestSupport.waitFor(() -> events.contains("complete"), 30000);
        // Id-Vd run at Vg 2 with Vg_stress 4. After completion the tester's Vg must be 4, the
        // stress value, not the sweep's 2.
        assertEquals(4f, TestSupport.tester.voltage(Vars.VoltageType.VG), 1e-3);

        // a descending sweep with its step stored negative; stopped in the first loop of two, it
        // ends without the stress
        IdvgCfgData idvg = TestSupport.app().idvgCfgData;
        idvg.setVg_start(10);
        idvg.setVg_step(-1);
        idvg.setVd_custom_setting("1.5");
        idvg.setMeasure_speed(100);
        idvg.setVd_stress(5);
        idvg.setLoop_count(2);
        events.clear();
        points.clear();
        mode.run(0);
        TestSupport.waitFor(() -> points.size() >= 2, 30000);
        // With start 10 and step -1, the second point must be at x 9, so the negative step is
        // applied as a descent.
        assertEquals(9, points.get(1).getX(), 1e-4);
        // Stopped after two points of the first of two loops. Vd must stay at the sweep value 1.5,
        // not the stress value 5.
        mode.stop();
        TestSupport.waitFor(() -> events.contains("complete"), 30000);
        assertEquals(1.5f, TestSupport.tester.voltage(Vars.VoltageType.VD), 1e-3);

        // the link closing mid-run ends the run too
        events.clear();
        points.clear();
        // The same TestMode is reused, so run can be called again after an earlier run has
        // completed.
        mode.run(0);
        TestSupport.waitFor(() -> points.size() >= 1, 30000);
        // Closing the data process mid-run must still fire modeComplete and leave ismRunFlag
        // false.
        manager.stopDataProcess();
        TestSupport.waitFor(() -> events.contains("complete"), 30000);
        assertFalse(mode.ismRunFlag());
    }

    @Test
    public void aConnectTimeoutEmptiesTheDeviceListOnTheMainThread() {
        // Found with a connect timeout of 0; the test expects the connect to time out. The
        // observer records the thread of each adapter notification.
        BluetoothManager manager = found(TestSupport.startLauncher(), 0);
        List<Thread> threads = new ArrayList<>();
        manager.getbTdeviceAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                threads.add(Thread.currentThread());
            }
        });
        manager.connectDevice(0);
        TestSupport.waitFor(() -> events.contains("timeout"), 10000);
        assertEquals(0, manager.getbTdeviceAdapter().getCount());
        // The adapter must have been notified at least once, and every notification must come on
        // the main looper's thread.
        assertFalse(threads.isEmpty());
        for (Thread thread : threads) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }

    /**
     * Only connSuccess, connFailed, connectTimeout and reConnect are recorded; the other callbacks
     * are left empty.
     */
    private final IBluetoothListener listener = new IBluetoothListener() {
        public void connSuccess(BlueToothDeviceInfo info) {
            events.add("connSuccess " + info.getAddr());
        }

        public void connFailed(BlueToothDeviceInfo info) {
            events.add("connFailed");
        }

        public void connectTimeout(BlueToothDeviceInfo info) {
            events.add("timeout");
        }

        public void onDiscovery() {
        }

        public void overDiscovery() {
        }

        public void disConn() {
        }

        public void reConnect(BlueToothDeviceInfo info) {
            events.add("reConnect");
        }

        public void onConn(BlueToothDeviceInfo info) {
        }

        public void request() {
        }

        public void slaveError() {
        }
    };

    /**
     * Records modeComplete, each addData point, and addLine's init text as "line <init>"; the
     * other callbacks are ignored.
     */
    private final IModeListener modeListener = new IModeListener() {
        public void modeChange(int positionIndex) {
        }

        public void modeRunMsg(String msg) {
        }

        public void modeStressJudge(boolean isPass) {
        }

        public void modeCmdMsg(String msg) {
        }

        public void modeComplete() {
            events.add("complete");
        }

        public void modeScanRange(float from, float range) {
        }

        public void addData(VoltageScanData scanData) {
            points.add(scanData);
        }

        public void addDataComplete(int type, boolean isIllegalityData) {
        }

        public void addLine(String init, String value, boolean isHeadTitle, boolean isColor) {
            events.add("line " + init);
        }
    };
}
