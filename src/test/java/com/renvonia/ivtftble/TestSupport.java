/*
 * Static helpers that tests chain together. startLauncher prepares the Robolectric environment and
 * creates MainActivity, startConnected adds the connect flow on top of it, and open launches a
 * menu screen from the launcher's intent. Every startLauncher replaces the tester in the static
 * field, and tests read it directly. The wait helpers advance the paused main looper while worker
 * threads run in real time, and stopAll should run after each test.
 */
package com.renvonia.ivtftble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.renvonia.ivtftble.blecore.BleManager;
import com.renvonia.ivtftble.blecore.dataparser.BleDataManager;
import com.renvonia.ivtftble.standin.TesterStandIn;
import com.renvonia.ivtftble.ui.ChartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as a user would: permissions granted, Bluetooth on, the tester stand-in in range. */
public final class TestSupport {
    /**
     * Set by startLauncher; null until the first start.
     */
    public static TesterStandIn tester;

    private TestSupport() {
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    public static MainActivity startLauncher() {
        // The permissions are granted up front, so requests for them succeed without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Bluetooth is switched on before MainActivity is created.
        BluetoothAdapter.getDefaultAdapter().enable();
        // A fresh tester for each start, put in range before the activity is set up.
        tester = new TesterStandIn();
        tester.putInRange();
        // setup drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Launcher, then Connect, then the tester picked from the device list. */
    public static MainActivity startConnected() {
        MainActivity launcher = startLauncher();
        launcher.findViewById(R.id.connect_btn).performClick();
        // Runs the queued main-looper work, so the device-list dialog exists before it is read.
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 0 is the first listed device; only this start's tester was put in range.
        list.performItemClick(null, 0, 0);
        idle();
        return launcher;
    }

    /** Chooses a menu entry and starts the screen the launcher asked for. */
    public static Activity open(MainActivity launcher, int buttonId) {
        launcher.findViewById(buttonId).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        // Any component other than ChartActivity is built as AboutActivity, so this helper fits
        // only the launcher's menu buttons.
        Class<? extends Activity> screen = intent.getComponent().getClassName().equals(ChartActivity.class.getName())
                ? ChartActivity.class : com.renvonia.ivtftble.ui.AboutActivity.class;
        // The started intent is passed on, so the screen sees the extras the launcher set.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void idle() {
        // Runs every task due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the worker threads go on, running the main looper and its clock alongside. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // The deadline is taken from the real clock; e.g. a 5000 ms timeout becomes 5,000,000,000
        // ns.
        long end = System.nanoTime() + timeoutMs * 1_000_000;
        while (!condition.getAsBoolean()) {
            // Fails the test once the deadline passes with the condition still false.
            assertTrue("timed out", System.nanoTime() < end);
            // Moves the looper clock 20 ms so delayed posts fire, while the real sleep below lets
            // the worker threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than retrying.
                throw new AssertionError(e);
            }
        }
        // A final idle runs any work posted between the last check and the condition becoming
        // true.
        idle();
    }

    public static void waitForToast(String text, long timeoutMs) {
        // Only the most recent toast is compared, so a matching toast that is followed by another
        // one is missed.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), timeoutMs);
    }

    /** Ends what a test left running on the shared pool. */
    public static void stopAll() {
        // Data processing stops first, then the link drops, then idle runs what these calls posted
        // to the main looper.
        BleDataManager.getInstance().stopDataProcess(false);
        BleManager.getInstance().disconnect();
        idle();
    }
}
