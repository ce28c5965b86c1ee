/*
 * Drives the settings sheet of ChartActivity under Robolectric. Each test starts the launcher,
 * opens a chart mode from it, presses the setting button and takes the newest dialog. It then
 * edits fields and presses the save text to dismiss the sheet. Saved values are read back from the
 * config objects held by MyApplication: idvgCfgData, idvdCfgData and itCfgData. The last test
 * checks the input filters of the fields by feeding them characters one at a time.
 */
package com.renvonia.ivtftble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renvonia.ivtftble.MainActivity;
import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingViewTest {
    /**
     * Runs after every test, so each test starts its own launcher through TestSupport.
     */
    @After
    public void tearDown() {
        TestSupport.stopAll();
    }

    /**
     * The mode behind modeButton must open a ChartActivity, or the cast fails. TestSupport.idle()
     * runs after the click so that the sheet it shows is the dialog ShadowDialog reports as the
     * latest.
     */
    private static Dialog openSheet(MainActivity launcher, int modeButton) {
        ChartActivity activity = (ChartActivity) TestSupport.open(launcher, modeButton);
        activity.findViewById(R.id.btn_setting).performClick();
        TestSupport.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static EditText field(Dialog sheet, int id) {
        return sheet.findViewById(id);
    }

    /**
     * Pressing saveTV stores the fields and closes the sheet. The assertion checks the sheet is
     * gone, so a save that leaves it open fails here rather than in the later value checks.
     */
    private static void close(Dialog sheet) {
        sheet.findViewById(R.id.saveTV).performClick();
        TestSupport.idle();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void eachModeSavesItsFieldsOnDismiss() {
        MainActivity launcher = TestSupport.startLauncher();
        MyApplication app = TestSupport.app();

        // In the idvg sheet the manual Vd row shows, while the scan-mode row and the log box stay
        // hidden; the speed field starts at 400.
        Dialog sheet = openSheet(launcher, R.id.idvg_btn);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.manualset_vd_row).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.scanmode_vd_row).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.cb_log).getVisibility());
        assertEquals("400", field(sheet, R.id.edit_measure_speed).getText().toString());
        field(sheet, R.id.edit_start_vg).setText("-2.5");
        field(sheet, R.id.edit_end_vg).setText("5");
        field(sheet, R.id.edit_step_vg).setText("0.25");
        field(sheet, R.id.vg_stress_edit).setText("10");
        field(sheet, R.id.time_await_edit).setText("1500");
        field(sheet, R.id.loop_count_edit).setText("3");
        // Typed as 50 but read back as 100 below, while 250 in the idvd sheet is kept as typed, so
        // this low speed is raised on save.
        field(sheet, R.id.edit_measure_speed).setText("50");
        ((CheckBox) sheet.findViewById(R.id.cb_abs)).setChecked(true);
        close(sheet);
        assertEquals(-2.5f, app.idvgCfgData.getVg_start(), 0);
        assertEquals(5f, app.idvgCfgData.getVg_stop(), 0);
        assertEquals(0.25f, app.idvgCfgData.getVg_step(), 0);
        // The digit count matches the two decimals of the step 0.25. In the idvd sheet below, a
        // step of 0.5 gives 1.
        assertEquals(2, app.idvgCfgData.getVg_dig());
        assertEquals(10f, app.idvgCfgData.getVg_stress(), 0);
        assertEquals(1500, app.idvgCfgData.getTime_await());
        assertEquals(3, app.idvgCfgData.getLoop_count());
        assertEquals(100, app.idvgCfgData.getMeasure_speed());
        assertTrue(app.idvgCfgData.isAbs());
        // No custom Vd list was entered, so the saved list is the empty string.
        assertEquals("", app.idvgCfgData.getVd_custom_setting());

        // The idvd sheet shows the scan-mode Vd row and hides param_setting_layout. Only end,
        // step, repeat and speed are changed, and the checks cover those.
        sheet = openSheet(launcher, R.id.idvd_btn);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.scanmode_vd_row).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.param_setting_layout).getVisibility());
        field(sheet, R.id.edit_end_vd).setText("12");
        field(sheet, R.id.edit_step_vd).setText("0.5");
        ((CheckBox) sheet.findViewById(R.id.cb_repeat_vd)).setChecked(true);
        field(sheet, R.id.edit_measure_speed).setText("250");
        close(sheet);
        assertEquals(12f, app.idvdCfgData.getVd_stop(), 0);
        assertTrue(app.idvdCfgData.isVd_repeat());
        assertEquals(1, app.idvdCfgData.getVd_dig());
        assertEquals(250, app.idvdCfgData.getMeasure_speed());

        sheet = openSheet(launcher, R.id.it_btn);
        assertEquals(View.GONE, sheet.findViewById(R.id.idvdg_voltage_layout).getVisibility());
        // The it mode hides idvdg_voltage_layout and starts the speed at 200, not 400 as in idvg;
        // only the fixed values are set here.
        assertEquals("200", field(sheet, R.id.edit_measure_speed).getText().toString());
        field(sheet, R.id.vg_fix_edit).setText("7.125");
        field(sheet, R.id.vd_fix_edit).setText("-3");
        field(sheet, R.id.vb_fix_it_edit).setText("1");
        close(sheet);
        // 7.125 comes back exactly, so this field keeps three decimals, whereas edit_start_vg cuts
        // 1.234 to 1.23 in the filter test.
        assertEquals(7.125f, app.itCfgData.getVg_fixed(), 0);
        assertEquals(-3f, app.itCfgData.getVd_fixed(), 0);
        assertEquals(1f, app.itCfgData.getVb_fixed(), 0);
    }

    @Test
    public void customListLocksTheRangeAndBlankFieldsSaveAsZero() {
        MainActivity launcher = TestSupport.startLauncher();
        MyApplication app = TestSupport.app();
        // A nonzero start Vd set before opening shows that a blank field saves as 0 rather than
        // keeping the old value.
        app.idvgCfgData.setVd_start(4);
        Dialog sheet = openSheet(launcher, R.id.idvg_btn);

        // Tapping the custom field opens a second dialog for input; its OK button copies the text
        // back into the field.
        sheet.findViewById(R.id.edit_custom_vd).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.sname)).setText("1 2.5 -3");
        input.findViewById(R.id.btn_ok).performClick();
        assertEquals("1 2.5 -3", field(sheet, R.id.edit_custom_vd).getText().toString());
        // While a custom list is present, the start, end and step Vd fields are disabled, but the
        // Vg fields stay editable.
        for (int id : new int[]{R.id.edit_start_vd, R.id.edit_end_vd, R.id.edit_step_vd}) {
            assertFalse(field(sheet, id).isEnabled());
        }
        assertTrue(field(sheet, R.id.edit_start_vg).isEnabled());

        // A blank field and a lone minus sign both save as 0, as does a blank loop count. The
        // custom list itself is saved unchanged.
        field(sheet, R.id.edit_start_vd).setText("");
        field(sheet, R.id.edit_end_vd).setText("-");
        field(sheet, R.id.loop_count_edit).setText("");
        close(sheet);
        assertEquals("1 2.5 -3", app.idvgCfgData.getVd_custom_setting());
        assertEquals(0f, app.idvgCfgData.getVd_start(), 0);
        assertEquals(0f, app.idvgCfgData.getVd_stop(), 0);
        assertEquals(0, app.idvgCfgData.getLoop_count());
    }

    /**
     * Clears the field, then appends one character at a time, so each insertion passes the field's
     * input filters on its own, as a keystroke would. It returns the text that survived.
     */
    private static String typed(EditText field, String text) {
        field.setText("");
        for (char c : text.toCharArray()) {
            field.getText().append(c);
        }
        return field.getText().toString();
    }

    @Test
    public void fieldFiltersKeepNumbersWithinRange() {
        Dialog sheet = openSheet(TestSupport.startLauncher(), R.id.idvg_btn);
        EditText voltage = field(sheet, R.id.edit_start_vg);
        assertEquals("-12.5", typed(voltage, "-12.5"));
        // A partial number such as -0. is accepted while typing.
        assertEquals("-0.", typed(voltage, "-0."));
        // Each character is judged against the text before it: 2 is kept, then 26 is refused, so
        // only the 6 is dropped.
        assertEquals("2", typed(voltage, "26"));
        assertEquals("1.23", typed(voltage, "1.234"));
        // Replacing all the text with -25.5 in one call is refused as a whole: the old text is
        // removed and nothing is inserted, leaving the field empty.
        voltage.setText("-25.5");
        assertEquals("", voltage.getText().toString());

        EditText loops = field(sheet, R.id.loop_count_edit);
        // The loop count takes whole numbers only, so the dot of 1.5 is dropped and 15 remains.
        // Typing 21 loses its 1, so the limit lies between 15 and 20.
        assertEquals("15", typed(loops, "1.5"));
        assertEquals("2", typed(loops, "21"));

        EditText custom = field(sheet, R.id.edit_custom_vd);
        custom.setText("0 1.5 -2");
        assertEquals("0 1.5 -2", custom.getText().toString());
        // In the custom list, a second space in a row is dropped.
        assertEquals("1 2", typed(custom, "1  2"));
        // A list holding 30 is refused as a whole when set in one call, leaving the field empty.
        custom.setText("1 30");
        assertEquals("", custom.getText().toString());
    }
}
