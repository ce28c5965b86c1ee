/*
 * Exercises ChartActivity's measurement modes end to end through the UI against
 * TestSupport.tester. It covers Id-Vg, Id-Vd and I-t sweeps, stopping a run, tearing down the
 * screen, input checks and the temporary CSV. openMode connects the launcher and opens a mode
 * screen by its button id. Each run is configured either through the settings sheet or directly on
 * the app's config objects before btn_start is pressed, and the mode's completion toast marks the
 * end of the run. tempCsv, openMode and waitForLine are package-visible, and SaveShareTest reuses
 * them.
 */
package com.renvonia.ivtftble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.renvonia.ivtftble.MainActivity;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.TestSupport;
import com.renvonia.ivtftble.data.TempCsvData;
import com.renvonia.ivtftble.data.Vars;
import com.renvonia.ivtftble.standin.TesterStandIn;
import com.renvonia.ivtftble.utils.DataTransform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    /**
     * Path of the temporary CSV under external storage; SaveShareTest also checks it.
     */
    static File tempCsv() {
        return new File(Environment.getExternalStorageDirectory(), "RenvoNia/TFT_IV/temp.csv");
    }

    @After
    public void tearDown() {
        TestSupport.stopAll();
    }

    /**
     * Starts a connected launcher and returns the ChartActivity that the given button opens.
     */
    static ChartActivity openMode(int buttonId) {
        MainActivity launcher = TestSupport.startConnected();
        return (ChartActivity) TestSupport.open(launcher, buttonId);
    }

    static void type(Dialog sheet, int id, String text) {
        ((EditText) sheet.findViewById(id)).setText(text);
    }

    /** Asserts that line `index` holds the tester's currents at these x values, Vd (or Vg) fixed. */
    static void assertLine(LineChart chart, int index, float[] xs, float fixed, boolean idvg) {
        // Each entry's x must match to 1e-4 and its y must lie within 0.5% of the expected
        // current. For Id-Vg, x is Vg and fixed is Vd. For Id-Vd the arguments to current swap, so
        // fixed is Vg and x is Vd.
        LineDataSet set = chart.getData().getDataSetByIndex(index);
        assertEquals(xs.length, set.getEntryCount());
        for (int i = 0; i < xs.length; i++) {
            Entry e = set.getEntryForIndex(i);
            assertEquals(xs[i], e.getX(), 1e-4);
            double expected = idvg ? TesterStandIn.current(xs[i], fixed, 0) : TesterStandIn.current(fixed, xs[i], 0);
            assertEquals(expected, e.getY(), Math.abs(expected) * 5e-3);
        }
    }

    @Test
    public void idvgRunFromSettingsDrawsForwardAndReverseLinesPerVdLevel() throws Exception {
        ChartActivity activity = openMode(R.id.idvg_btn);
        // The sheet sets Vg 0 to 3 step 1 with the repeat box checked, and Vd 1 to 2.5 step 1.
        // That gives Vd levels 1 and 2 only, since 2.5 is not reached by steps of 1.
        activity.findViewById(R.id.btn_setting).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        type(sheet, R.id.edit_start_vg, "0");
        type(sheet, R.id.edit_end_vg, "3");
        type(sheet, R.id.edit_step_vg, "1");
        ((CheckBox) sheet.findViewById(R.id.cb_repeat_vg)).setChecked(true);
        type(sheet, R.id.edit_start_vd, "1");
        type(sheet, R.id.edit_end_vd, "2.5");
        type(sheet, R.id.edit_step_vd, "1");
        type(sheet, R.id.edit_measure_speed, "100");
        sheet.findViewById(R.id.saveTV).performClick();
        // Lets the sheet's save reach the config before the run starts.
        TestSupport.idle();

        activity.findViewById(R.id.btn_start).performClick();
        TestSupport.waitForToast("IDVG mode complete!", 60000);

        // Vd=1 forward and reverse, then Vd=2 forward and reverse; reverse lines sorted by x again
        float[] vg = {0, 1, 2, 3};
        for (LineChart chart : new LineChart[]{activity.chartMpLinear, activity.chartMpLog}) {
            // Both the linear and the log chart must hold four lines: two Vd levels times two
            // directions.
            assertEquals(4, chart.getData().getDataSetCount());
        }
        for (int line = 0; line < 4; line++) {
            assertLine(activity.chartMpLinear, line, vg, line < 2 ? 1 : 2, true);
            Entry log = activity.chartMpLog.getData().getDataSetByIndex(line).getEntryForIndex(3);
            assertEquals(Math.log10(TesterStandIn.current(3, line < 2 ? 1 : 2, 0)), log.getY(), 1e-2);
        }
        // currentTv must show the y of entry 0 of the last line, formatted to 5 digits by
        // DataTransform.getDigitNum. Entry 0 is Vg 0, the final point of the Vd 2 reverse sweep
        // once sorted by x.
        float last = activity.chartMpLinear.getData().getDataSetByIndex(3).getEntryForIndex(0).getY();
        assertEquals(String.format("I: %s (A)", DataTransform.getDigitNum(last, 5)),
                activity.currentTv.getText().toString());

        // the temporary CSV holds a title and header per line and a row per point
        String csv = new String(Files.readAllBytes(tempCsv().toPath()), StandardCharsets.UTF_8);
        // Each line block starts with a MODE title and a column header. Built from the Vd range,
        // the VD field has three decimals here.
        assertTrue(csv.contains("MODE=IDVG;VD=1.000;VS=0.0;VB=0.0;Scan_Dir:+\nTime (s),I (A),Voltage (V)\n"));
        // Splits after the Vd 2 forward title. rows[0] is the header, so rows[4] is the fourth
        // data row, Vg 3, whose voltage field is "3".
        String[] rows = csv.split("MODE=IDVG;VD=2.000;VS=0.0;VB=0.0;Scan_Dir:\\+\n")[1].split("\n");
        String[] top = rows[4].split(",");
        assertEquals("3", top[2]);
        assertEquals(TesterStandIn.current(3, 2, 0), Double.parseDouble(top[1]), 1e-7);
        // The current column is written in scientific notation with four decimals.
        assertTrue(top[1], top[1].matches("\\d\\.\\d{4}E-\\d+"));
        // Data rows end in a single-digit voltage, while titles and headers don't match the
        // pattern. 2 levels x 2 directions x 4 points = 16 rows.
        int count = 0;
        for (String row : csv.split("\n")) {
            count += row.matches("[\\d.]+,[\\d.E-]+,\\d") ? 1 : 0;
        }
        assertEquals(16, count);

        // legend: a tap hides that line on both charts, a second tap shows it again
        TestSupport.idle();
        // Legend position 1 is the Vd 1 reverse line, labelled with a trailing minus.
        View label = activity.chartLabelView.labelRv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Vd=1.000V -", ((TextView) label.findViewById(R.id.data_tv)).getText().toString());
        label.findViewById(R.id.label_btn).performClick();
        assertFalse(activity.chartMpLinear.getData().getDataSetByIndex(1).isVisible());
        assertFalse(activity.chartMpLog.getData().getDataSetByIndex(1).isVisible());
        assertTrue(activity.chartMpLog.getData().getDataSetByIndex(0).isVisible());
        label.findViewById(R.id.label_btn).performClick();
        assertTrue(activity.chartMpLinear.getData().getDataSetByIndex(1).isVisible());

        // Log tab, then a tap on the log chart marks the nearest point with its current
        ((android.view.ViewGroup) activity.findViewById(R.id.segmentV)).getChildAt(1).performClick();
        TestSupport.idle();
        assertEquals(View.GONE, activity.chartMpLinear.getVisibility());
        assertEquals(View.VISIBLE, activity.chartMpLog.getVisibility());
        LineChart log = activity.chartMpLog;
        long now = SystemClock.uptimeMillis();
        // A down/up pair at the chart's top-right corner must highlight the point at Vg 3. The
        // marker text must equal 10 to the power of the highlighted log value, to within 1e-9.
        log.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, log.getWidth() - 1, 1, 0));
        log.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, log.getWidth() - 1, 1, 0));
        assertNotNull(log.getHighlighted());
        assertEquals(3f, log.getHighlighted().getX(), 1e-4);
        String shown = ((TextView) log.getMarker().findViewById(R.id.tvContent)).getText().toString();
        assertEquals(Math.pow(10, log.getHighlighted().getY()), Double.parseDouble(shown), 1e-9);

        // clear empties both charts, the legend and the temporary file
        activity.findViewById(R.id.btn_clear).performClick();
        TestSupport.idle();
        assertEquals(0, activity.chartMpLinear.getData().getDataSetCount());
        assertEquals(0, activity.chartMpLog.getData().getDataSetCount());
        assertEquals(0, activity.chartLabelView.labelRv.getAdapter().getItemCount());
        assertFalse(tempCsv().exists());
    }

    @Test
    public void idvdRunSweepsVdForEachCustomVgLevel() {
        ChartActivity activity = openMode(R.id.idvd_btn);
        // Vd 0 to 2 step 1 for each Vg in the custom list "2 3", giving two lines of three points
        // each.
        com.renvonia.ivtftble.data.IdvdCfgData cfg = TestSupport.app().idvdCfgData;
        cfg.setVd_start(0);
        cfg.setVd_stop(2);
        cfg.setVd_step(1);
        cfg.setVg_custom_setting("2 3");
        cfg.setMeasure_speed(100);
        // a phone set to German writes 0,5 for 0.5
        Locale locale = Locale.getDefault();
        // The default locale is German only for the run and is restored in finally even if the
        // wait fails. The lines must still carry the expected values.
        Locale.setDefault(Locale.GERMANY);
        try {
            activity.findViewById(R.id.btn_start).performClick();
            TestSupport.waitForToast("IDVD mode complete!", 60000);
        } finally {
            Locale.setDefault(locale);
        }

        assertEquals(2, activity.chartMpLinear.getData().getDataSetCount());
        assertLine(activity.chartMpLinear, 0, new float[]{0, 1, 2}, 2, false);
        assertLine(activity.chartMpLinear, 1, new float[]{0, 1, 2}, 3, false);
    }

    @Test
    public void stoppingASweepSkipsTheStress() {
        ChartActivity activity = openMode(R.id.idvg_btn);
        com.renvonia.ivtftble.data.IdvgCfgData cfg = TestSupport.app().idvgCfgData;
        // Vg up to 10 step 1 at Vd 1, with Vd_stress 5 and two loops. A second press of btn_start
        // after the first point stops the run.
        cfg.setVg_stop(10);
        cfg.setVg_step(1);
        cfg.setVd_custom_setting("1");
        cfg.setMeasure_speed(100);
        cfg.setVd_stress(5);
        cfg.setLoop_count(2);
        activity.findViewById(R.id.btn_start).performClick();
        LineDataSet line = waitForLine(activity);
        TestSupport.waitFor(() -> line.getEntryCount() >= 1, 20000);
        activity.findViewById(R.id.btn_start).performClick();
        TestSupport.waitForToast("IDVG mode complete!", 20000);
        // After the stop, Vd is still 1, the sweep value, so the stress of 5 was not applied.
        assertEquals(1f, TestSupport.tester.voltage(Vars.VoltageType.VD), 1e-3);
    }

    @Test
    public void destroyingTheScreenMidRunEndsTheRun() {
        MainActivity launcher = TestSupport.startConnected();
        launcher.findViewById(R.id.it_btn).performClick();
        // Built through a controller from the launcher's next started intent, so the screen can be
        // paused, stopped and destroyed in order.
        ActivityController<ChartActivity> controller =
                Robolectric.buildActivity(ChartActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
        TestSupport.app().itCfgData.setVd_fixed(1);
        TestSupport.app().itCfgData.setMeasure_speed(100);
        controller.get().findViewById(R.id.btn_start).performClick();
        LineDataSet line = waitForLine(controller.get());
        TestSupport.waitFor(() -> line.getEntryCount() >= 1, 20000);
        // Destroying the screen after the first point must still produce the I-t completion toast.
        controller.pause().stop().destroy();
        TestSupport.waitForToast("It mode complete!", 20000);
    }

    @Test
    public void aTitleAddedBeforeTheFirstWriteReachesTheTempFile() throws Exception {
        // The title is added before saveTempStart and the first saveTempCsv. The file must end
        // with that title followed by the I-t header, whose third column is ΔI/I0 (%).
        TempCsvData csv = TempCsvData.getInstance(TestSupport.startLauncher());
        csv.addCsvTitle("MODE=IT");
        csv.saveTempStart();
        csv.saveTempCsv();
        String text = new String(Files.readAllBytes(tempCsv().toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.endsWith("\nMODE=IT\nTime (s),I (A),\u0394I/I0 (%)\n"));
    }

    @Test
    public void itRunReportsTheChangeOfCurrentOverTime() {
        ChartActivity activity = openMode(R.id.it_btn);
        // I-t at Vg 3 and Vd 1; the first reading must lie within 0.5% of the tester's current.
        TestSupport.app().itCfgData.setVg_fixed(3);
        TestSupport.app().itCfgData.setVd_fixed(1);
        TestSupport.app().itCfgData.setMeasure_speed(100);
        // The ΔI/I0 label is visible on the I-t screen before any run.
        assertEquals(View.VISIBLE, activity.rateCurrentTv.getVisibility());
        activity.findViewById(R.id.btn_start).performClick();
        LineDataSet line = waitForLine(activity);
        TestSupport.waitFor(() -> line.getEntryCount() >= 2, 20000);
        double i0 = TesterStandIn.current(3, 1, 0);
        assertEquals(i0, line.getEntryForIndex(0).getY(), i0 * 5e-3);

        // bias stress shifts the threshold: the current drops and ΔI/I0 reports it
        TestSupport.tester.vthShift = 0.5;
        // Five more points are awaited after vthShift is set, so the change reaches the readings
        // before btn_start stops the run.
        int count = line.getEntryCount();
        TestSupport.waitFor(() -> line.getEntryCount() >= count + 5, 20000);
        activity.findViewById(R.id.btn_start).performClick();
        TestSupport.waitForToast("It mode complete!", 20000);
        float lastX = line.getEntryForIndex(line.getEntryCount() - 1).getX();
        assertTrue(lastX > line.getEntryForIndex(0).getX());
        // Expected rate is (last − i0) / i0 × 100, where i0 is the model current, not the first
        // reading. The label's number sits between the 7-character "ΔI/I0: " prefix and one
        // trailing character, and must agree to within 0.1.
        double rate = (line.getEntryForIndex(line.getEntryCount() - 1).getY() - i0) / i0 * 100;
        String text = activity.rateCurrentTv.getText().toString();
        assertTrue(text, text.startsWith("ΔI/I0: -"));
        assertEquals(rate, Double.parseDouble(text.substring(7, text.length() - 1)), 0.1);
    }

    static LineDataSet waitForLine(ChartActivity activity) {
        // Polls until the linear chart has exactly one line and returns it; callers then poll this
        // set's entry count.
        TestSupport.waitFor(() -> activity.chartMpLinear.getData().getDataSetCount() == 1, 20000);
        return activity.chartMpLinear.getData().getDataSetByIndex(0);
    }

    @Test
    public void startRefusesZeroOrWrongSignStepsAndBackTwiceLeaves() {
        ChartActivity activity = openMode(R.id.idvg_btn);
        // The untouched Id-Vg config is refused with a zero-step toast.
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals("ERROR:Step:0 is invalid", ShadowToast.getTextOfLatestToast());
        TestSupport.idle();

        // a zero Vd step with no custom Vd list is refused as well
        TestSupport.app().idvgCfgData.setVg_stop(3);
        TestSupport.app().idvgCfgData.setVg_step(1);
        activity.findViewById(R.id.btn_start).performClick();
        // Vg now has step 1, but Vd has step 0 and no custom list, so it is refused again. The
        // toast count of 2 confirms this is a new toast.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("ERROR:Step:0 is invalid", ShadowToast.getTextOfLatestToast());
        TestSupport.idle();

        TestSupport.app().idvgCfgData.setVg_stop(3);
        // A step of -1 toward a stop of 3 is refused with a sign error. No line is drawn, and the
        // start button keeps its play icon.
        TestSupport.app().idvgCfgData.setVg_step(-1);
        TestSupport.app().idvgCfgData.setVd_custom_setting("1");
        activity.findViewById(R.id.btn_start).performClick();
        assertEquals("ERROR:step>0 required", ShadowToast.getTextOfLatestToast());
        TestSupport.idle();
        assertEquals(0, activity.chartMpLinear.getData().getDataSetCount());
        assertEquals(R.drawable.icon_play, shadowOf(activity.btnStart.getDrawable()).getCreatedFromResId());

        // The first back press only shows the exit hint; a second press after idling finishes the
        // screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.exit_text), ShadowToast.getTextOfLatestToast());
        TestSupport.idle();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftoverTempFileIsOfferedThenSavedOrDeleted() throws Exception {
        // A leftover temp.csv present before a mode screen opens brings up a dialog showing its
        // path.
        tempCsv().getParentFile().mkdirs();
        Files.write(tempCsv().toPath(), "old run\n".getBytes(StandardCharsets.UTF_8));
        MainActivity launcher = TestSupport.startConnected();
        TestSupport.open(launcher, R.id.idvg_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Path: " + tempCsv().getPath(), ((TextView) dialog.findViewById(R.id.path_tv)).getText().toString());
        // Save asks for a name. Naming it "kept" must leave the old content in kept.csv beside it
        // and remove temp.csv.
        dialog.findViewById(R.id.save_btn).performClick();
        android.app.AlertDialog name = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.sname)).setText("kept");
        name.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        File kept = new File(tempCsv().getParentFile(), "kept.csv");
        assertEquals("old run\n", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        assertFalse(tempCsv().exists());

        Files.write(tempCsv().toPath(), "old run\n".getBytes(StandardCharsets.UTF_8));
        TestSupport.open(launcher, R.id.idvg_btn);
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Delete removes the leftover file and closes the dialog.
        dialog.findViewById(R.id.delete_btn).performClick();
        assertFalse(tempCsv().exists());
        assertFalse(dialog.isShowing());
    }
}
