package com.renvonia.ivtftble.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvonia.bluetooth.UuidType;
import com.renvonia.bluetooth.data.BlueToothDeviceInfo;
import com.renvonia.bluetooth.interfaces.IBluetoothListener;
import com.renvonia.ivtftble.MainActivity;
import com.renvonia.ivtftble.TestSupport;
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
    private final List<String> events = new ArrayList<>();
    private final List<VoltageScanData> points = new ArrayList<>();

    @After
    public void tearDown() {
        if (BluetoothManager.getInstance().dataParser != null) {
            BluetoothManager.getInstance().stopDataProcess();
        }
        TestSupport.stopAll();
    }

    @Test
    public void discoverConnectAndSweepOverSpp() {
        MainActivity activity = TestSupport.startLauncher();
        ShadowTesterDevice.tester = TestSupport.tester;
        BluetoothManager manager = BluetoothManager.getInstance();
        manager.init(new BluetoothManager.Builder(activity).setUUID(UuidType.HC05).setConnectTimeout(5000)
                .setListener(listener).setAddrFilter(TestSupport.app().deviceAddrFilter));

        manager.searchBlueTooth();
        TesterStandIn.discovered(activity, TesterStandIn.ADDRESS);
        TesterStandIn.discovered(activity, "11:22:33:44:55:66");
        TesterStandIn.discovered(activity, TesterStandIn.ADDRESS);
        TestSupport.idle();
        assertEquals(1, manager.getbTdeviceAdapter().getCount());
        assertEquals(TesterStandIn.ADDRESS, ((BlueToothDeviceInfo) manager.getbTdeviceAdapter().getItem(0)).getAddr());

        manager.connectDevice(0);
        TestSupport.waitFor(() -> events.contains("connSuccess " + TesterStandIn.ADDRESS), 10000);
        assertTrue(manager.isConnect());

        manager.revDataProcess();
        TestSupport.app().idvgCfgData.setVg_start(0);
        TestSupport.app().idvgCfgData.setVg_stop(2);
        TestSupport.app().idvgCfgData.setVg_step(1);
        TestSupport.app().idvgCfgData.setVd_custom_setting("1.5");
        TestSupport.app().idvgCfgData.setVd_dig(3);
        TestSupport.app().idvgCfgData.setMeasure_speed(100);
        new TestMode(activity, modeListener).run(0);
        TestSupport.waitFor(() -> events.contains("complete"), 30000);

        assertTrue(events.contains("line Vd=1.500V"));
        assertEquals(3, points.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i, points.get(i).getX(), 1e-4);
            double expected = TesterStandIn.current(i, 1.5, 0);
            assertEquals(expected, points.get(i).getY(), Math.abs(expected) * 5e-3);
        }
    }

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
        }

        public void onConn(BlueToothDeviceInfo info) {
        }

        public void request() {
        }

        public void slaveError() {
        }
    };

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
