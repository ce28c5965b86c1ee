/*
 * Connects a SettingView to the views inside a source view at construction and clears those links
 * again in unbind. The constructor looks up each id in source, checks the view's type and stores
 * it in a SettingView field. Ids that also map to onClick are kept in this class's own fields and
 * get a debounced listener that forwards the clicked view to target.onClick. unbind nulls the same
 * fields, detaches those listeners, and is allowed only once per binding.
 */
package com.renvonia.ivtftble.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvonia.ivtftble.R;

/**
 * Binds SettingView's annotated fields to the views of its dialog layout, and its onClick handler
 * to the two custom-list fields and the log checkbox. Written by hand; ButterKnife finds it by name.
 */
public class SettingView_ViewBinding implements Unbinder {
    /**
     * The bound SettingView. unbind sets it to null and uses that null to reject a second call.
     */
    private SettingView target;

    /**
     * The three views that carry a listener. They are kept here so unbind can remove the listeners
     * after the target's own fields are already null.
     */
    private View viewEditCustomVd;
    private View viewEditCustomVg;
    private View viewCbLog;

    /**
     * Every lookup is required: a missing id makes Utils.findRequiredView throw, and the quoted
     * description names the field in the message, so the layout passed as source must contain all
     * these ids.
     */
    public SettingView_ViewBinding(final SettingView target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType finds and casts in one step, so a view of the wrong class fails
        // here at binding time rather than later inside SettingView.
        target.scanmodeVdRow = Utils.findRequiredViewAsType(source, R.id.scanmode_vd_row, "field 'scanmodeVdRow'", TableRow.class);
        target.manualsetVdRow = Utils.findRequiredViewAsType(source, R.id.manualset_vd_row, "field 'manualsetVdRow'", TableRow.class);
        target.scanmodeVgRow = Utils.findRequiredViewAsType(source, R.id.scanmode_vg_row, "field 'scanmodeVgRow'", TableRow.class);
        target.manualsetVgRow = Utils.findRequiredViewAsType(source, R.id.manualset_vg_row, "field 'manualsetVgRow'", TableRow.class);
        target.editStartVd = Utils.findRequiredViewAsType(source, R.id.edit_start_vd, "field 'editStartVd'", EditText.class);
        target.editEndVd = Utils.findRequiredViewAsType(source, R.id.edit_end_vd, "field 'editEndVd'", EditText.class);
        target.editStepVd = Utils.findRequiredViewAsType(source, R.id.edit_step_vd, "field 'editStepVd'", EditText.class);
        target.editStartVg = Utils.findRequiredViewAsType(source, R.id.edit_start_vg, "field 'editStartVg'", EditText.class);
        target.editEndVg = Utils.findRequiredViewAsType(source, R.id.edit_end_vg, "field 'editEndVg'", EditText.class);
        target.editStepVg = Utils.findRequiredViewAsType(source, R.id.edit_step_vg, "field 'editStepVg'", EditText.class);
        target.vsFixEdit = Utils.findRequiredViewAsType(source, R.id.vs_fix_edit, "field 'vsFixEdit'", EditText.class);
        target.vgFixEdit = Utils.findRequiredViewAsType(source, R.id.vg_fix_edit, "field 'vgFixEdit'", EditText.class);
        target.vdFixEdit = Utils.findRequiredViewAsType(source, R.id.vd_fix_edit, "field 'vdFixEdit'", EditText.class);
        target.vbFixEdit = Utils.findRequiredViewAsType(source, R.id.vb_fix_it_edit, "field 'vbFixEdit'", EditText.class);
        target.vdStressEdit = Utils.findRequiredViewAsType(source, R.id.vd_stress_edit, "field 'vdStressEdit'", EditText.class);
        target.vgStressEdit = Utils.findRequiredViewAsType(source, R.id.vg_stress_edit, "field 'vgStressEdit'", EditText.class);
        target.vsStressEdit = Utils.findRequiredViewAsType(source, R.id.vs_stress_edit, "field 'vsStressEdit'", EditText.class);
        target.vbStressEdit = Utils.findRequiredViewAsType(source, R.id.vb_stress_edit, "field 'vbStressEdit'", EditText.class);
        target.timeAwaitEdit = Utils.findRequiredViewAsType(source, R.id.time_await_edit, "field 'timeAwaitEdit'", EditText.class);
        target.loopCountEdit = Utils.findRequiredViewAsType(source, R.id.loop_count_edit, "field 'loopCountEdit'", EditText.class);
        target.editMeasureSpeed = Utils.findRequiredViewAsType(source, R.id.edit_measure_speed, "field 'editMeasureSpeed'", EditText.class);
        // For views that also take a click, the lookup and the cast are split so the plain View
        // can be kept and given a listener. The description then names both the field and the
        // method.
        view = Utils.findRequiredView(source, R.id.cb_log, "field 'cbLog' and method 'onClick'");
        target.cbLog = Utils.castView(view, R.id.cb_log, "field 'cbLog'", CheckBox.class);
        // Kept so unbind can reach this view without going through target.cbLog, which it has
        // already nulled by then.
        viewCbLog = view;
        // DebouncingOnClickListener drops repeat clicks until its posted re-enable has run, so a
        // quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed on unchanged, so one SettingView.onClick serves the
                // log checkbox and both custom-list fields and must tell them apart by that view.
                target.onClick(p0);
            }
        });
        target.cbAbs = Utils.findRequiredViewAsType(source, R.id.cb_abs, "field 'cbAbs'", CheckBox.class);
        target.saveTV = Utils.findRequiredViewAsType(source, R.id.saveTV, "field 'saveTV'", ImageButton.class);
        target.voltageNotifyTv = Utils.findRequiredViewAsType(source, R.id.voltage_notify_tv, "field 'voltageNotifyTv'", TextView.class);
        target.cbRepeatVd = Utils.findRequiredViewAsType(source, R.id.cb_repeat_vd, "field 'cbRepeatVd'", CheckBox.class);
        target.cbRepeatVg = Utils.findRequiredViewAsType(source, R.id.cb_repeat_vg, "field 'cbRepeatVg'", CheckBox.class);
        // The Vd custom-list EditText takes a click as well as typed text, and uses the same split
        // find-and-cast pattern as cbLog.
        view = Utils.findRequiredView(source, R.id.edit_custom_vd, "field 'editCustomVd' and method 'onClick'");
        target.editCustomVd = Utils.castView(view, R.id.edit_custom_vd, "field 'editCustomVd'", EditText.class);
        viewEditCustomVd = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The Vg custom-list field is bound the same way as the Vd one, with its own kept view and
        // listener.
        view = Utils.findRequiredView(source, R.id.edit_custom_vg, "field 'editCustomVg' and method 'onClick'");
        target.editCustomVg = Utils.castView(view, R.id.edit_custom_vg, "field 'editCustomVg'", EditText.class);
        viewEditCustomVg = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.vdVbFixEdit = Utils.findRequiredViewAsType(source, R.id.vd_vb_fix_edit, "field 'vdVbFixEdit'", EditText.class);
        target.vsFixItEdit = Utils.findRequiredViewAsType(source, R.id.vs_fix_it_edit, "field 'vsFixItEdit'", EditText.class);
        // The container layouts are looked up independently of each other, so their order here
        // does not matter.
        target.paramSettingLayout = Utils.findRequiredViewAsType(source, R.id.param_setting_layout, "field 'paramSettingLayout'", LinearLayout.class);
        target.stressSettingLayout = Utils.findRequiredViewAsType(source, R.id.stress_setting_layout, "field 'stressSettingLayout'", LinearLayout.class);
        target.currentSettingLayout = Utils.findRequiredViewAsType(source, R.id.current_setting_layout, "field 'currentSettingLayout'", LinearLayout.class);
        target.idvdgVoltageLayout = Utils.findRequiredViewAsType(source, R.id.idvdg_voltage_layout, "field 'idvdgVoltageLayout'", LinearLayout.class);
        target.itVoltageLayout = Utils.findRequiredViewAsType(source, R.id.it_voltage_layout, "field 'itVoltageLayout'", LinearLayout.class);
        target.vdLayout = Utils.findRequiredViewAsType(source, R.id.vd_layout, "field 'vdLayout'", TableLayout.class);
    }

    /**
     * Clears every field the constructor set, then removes the three listeners through the kept
     * views.
     */
    @Override
    public void unbind() {
        SettingView target = this.target;
        // A second call throws instead of clearing fields on an object that is no longer bound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so the binding no longer refers to the SettingView even if a
        // later step throws.
        this.target = null;

        // From here on, SettingView sees null in every bound field, so none of its code that reads
        // these fields should run after unbind.
        target.scanmodeVdRow = null;
        target.manualsetVdRow = null;
        target.scanmodeVgRow = null;
        target.manualsetVgRow = null;
        target.editStartVd = null;
        target.editEndVd = null;
        target.editStepVd = null;
        target.editStartVg = null;
        target.editEndVg = null;
        target.editStepVg = null;
        target.vsFixEdit = null;
        target.vgFixEdit = null;
        target.vdFixEdit = null;
        target.vbFixEdit = null;
        target.vdStressEdit = null;
        target.vgStressEdit = null;
        target.vsStressEdit = null;
        target.vbStressEdit = null;
        target.timeAwaitEdit = null;
        target.loopCountEdit = null;
        target.editMeasureSpeed = null;
        target.cbLog = null;
        target.cbAbs = null;
        target.saveTV = null;
        target.voltageNotifyTv = null;
        target.cbRepeatVd = null;
        target.cbRepeatVg = null;
        target.editCustomVd = null;
        target.editCustomVg = null;
        target.vdVbFixEdit = null;
        target.vsFixItEdit = null;
        target.paramSettingLayout = null;
        target.stressSettingLayout = null;
        target.currentSettingLayout = null;
        target.idvdgVoltageLayout = null;
        target.itVoltageLayout = null;
        target.vdLayout = null;

        // Detaches the click listeners so the views stop holding a reference to the target.
        viewEditCustomVd.setOnClickListener(null);
        // Nulled right after detaching, so the binding keeps no reference to the view.
        viewEditCustomVd = null;
        viewEditCustomVg.setOnClickListener(null);
        viewEditCustomVg = null;
        viewCbLog.setOnClickListener(null);
        viewCbLog = null;
    }
}
