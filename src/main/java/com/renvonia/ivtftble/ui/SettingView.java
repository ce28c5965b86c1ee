/*
 * Shows a settings dialog anchored to the bottom of the screen for three measurement modes, and
 * copies values between its input fields and the configuration objects held on MyApplication.
 * showDialog first sets which sections are visible for myApplication.intentType. It then loads
 * that mode's config (idvgCfgData, idvdCfgData or itCfgData) into the fields, with range filters
 * and hints, and only then shows the dialog. Any dismissal, the save button included, runs
 * saveCfgData, which parses the current mode's fields back into the same config object and then
 * records digit counts through setStepDigit. In the Id-Vg and Id-Vd modes a custom voltage field
 * opens a small input dialog, and a non-empty custom entry disables the start, end and step fields
 * of the axis it replaces. Loading and saving each read intentType when they run, so the fields
 * are written into whichever mode is current at dismissal.
 */
package com.renvonia.ivtftble.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.renvonia.ivtftble.MyApplication;
import com.renvonia.ivtftble.R;
import com.renvonia.ivtftble.data.Vars;
import com.renvonia.ivtftble.interfaces.ISettingListener;
import com.renvonia.ivtftble.utils.DataTransform;
import com.renvonia.ivtftble.utils.InputFilterMinMax;

/**
 * Owns one Dialog and its view tree for its whole lifetime. The constructor builds and binds them
 * once, and later showDialog calls reuse them, so widget state such as visibility and enabled
 * flags carries over from one showing to the next.
 */
public class SettingView {
    private LinearLayout durLayout;

    /**
     * These views are assigned by ButterKnife.bind in the constructor from the inflated
     * dialog_setting layout. They are not private because ButterKnife's generated binder writes
     * the fields directly.
     */
    @BindView(R.id.scanmode_vd_row)
    TableRow scanmodeVdRow;
    @BindView(R.id.manualset_vd_row)
    TableRow manualsetVdRow;
    @BindView(R.id.scanmode_vg_row)
    TableRow scanmodeVgRow;
    @BindView(R.id.manualset_vg_row)
    TableRow manualsetVgRow;
    @BindView(R.id.edit_start_vd)
    EditText editStartVd;
    @BindView(R.id.edit_end_vd)
    EditText editEndVd;
    @BindView(R.id.edit_step_vd)
    EditText editStepVd;
    @BindView(R.id.edit_start_vg)
    EditText editStartVg;
    @BindView(R.id.edit_end_vg)
    EditText editEndVg;
    @BindView(R.id.edit_step_vg)
    EditText editStepVg;
    @BindView(R.id.vs_fix_edit)

    EditText vsFixEdit;
    @BindView(R.id.vg_fix_edit)
    EditText vgFixEdit;
    @BindView(R.id.vd_fix_edit)
    EditText vdFixEdit;
    @BindView(R.id.vb_fix_it_edit)
    EditText vbFixEdit;
    @BindView(R.id.vd_stress_edit)
    EditText vdStressEdit;
    @BindView(R.id.vg_stress_edit)
    EditText vgStressEdit;
    @BindView(R.id.vs_stress_edit)
    EditText vsStressEdit;
    @BindView(R.id.vb_stress_edit)
    EditText vbStressEdit;
    @BindView(R.id.time_await_edit)
    EditText timeAwaitEdit;
    @BindView(R.id.loop_count_edit)
    EditText loopCountEdit;
    @BindView(R.id.edit_measure_speed)
    EditText editMeasureSpeed;
    /**
     * Hidden by the constructor. Its checked state is still loaded and saved with each mode's log
     * flag, and clicks on it are reported through settingListener.logModeChange.
     */
    @BindView(R.id.cb_log)
    CheckBox cbLog;
    @BindView(R.id.cb_abs)
    CheckBox cbAbs;
    /**
     * Its click listener is attached separately in setViewListener and only dismisses the dialog;
     * the dismissal is what triggers the save.
     */
    @BindView(R.id.saveTV)
    ImageButton saveTV;
    @BindView(R.id.voltage_notify_tv)
    TextView voltageNotifyTv;
    @BindView(R.id.cb_repeat_vd)
    CheckBox cbRepeatVd;
    @BindView(R.id.cb_repeat_vg)
    CheckBox cbRepeatVg;
    /**
     * Works as a tap target. Clicking it opens showInputDialog with its current text, and the
     * input dialog's OK handler writes the new text back into it.
     */
    @BindView(R.id.edit_custom_vd)
    EditText editCustomVd;
    @BindView(R.id.edit_custom_vg)
    EditText editCustomVg;
    @BindView(R.id.vd_vb_fix_edit)
    EditText vdVbFixEdit;
    @BindView(R.id.vs_fix_it_edit)
    EditText vsFixItEdit;
    @BindView(R.id.param_setting_layout)
    LinearLayout paramSettingLayout;
    @BindView(R.id.stress_setting_layout)
    LinearLayout stressSettingLayout;
    @BindView(R.id.current_setting_layout)
    LinearLayout currentSettingLayout;
    @BindView(R.id.idvdg_voltage_layout)
    LinearLayout idvdgVoltageLayout;
    @BindView(R.id.it_voltage_layout)
    LinearLayout itVoltageLayout;
    @BindView(R.id.vd_layout)
    TableLayout vdLayout;
    private EditText mEditText;
    // dialog
    private Dialog mDialog;
    private View mView;
    private Unbinder unbinder;
    private Context mContext;
    /**
     * The shared application object that holds intentType and the three per-mode config objects,
     * which this view both reads and writes.
     */
    private MyApplication myApplication;
    //定义字体大小
    private int size = 12;
    /**
     * Hint for the voltage fields, matching the -25 to 25 bounds given to InputFilterMinMax for
     * those fields in initCfgData.
     */
    private String hint = "-25~25";
    /**
     * Matches the 0 to 1E07 bounds given to the wait-time field's filter.
     */
    private String hinttime ="0~10000000";
    /**
     * Matches the 0 to 20 bounds given to the loop-count field's filter.
     */
    private String hintcycles="0~20";
    /**
     * Receives log-mode changes from onClick; it is assigned from the constructor argument.
     */
    private ISettingListener settingListener = null;

    /**
     * Order matters here. setContentView must run before ButterKnife.bind and setViewListener,
     * because both look up views inside the dialog's content, and cbLog can only be hidden after
     * bind has assigned it. The window is stretched to full width, wrapped in height, anchored at
     * the bottom and given the bottom_dialog animations.
     */
    public SettingView(Context mContext,ISettingListener listener) {
        this.mContext = mContext;
        mDialog = new Dialog(mContext, R.style.Theme_dialog);
        mView = View.inflate(mContext, R.layout.dialog_setting, null);
        mDialog.setContentView(mView);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.bottom_dialog);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // getApplicationContext is cast to MyApplication, so the app's application class must be
        // MyApplication or this line throws ClassCastException.
        myApplication = ((MyApplication) mContext.getApplicationContext());
        unbinder = ButterKnife.bind(this, mView);
        setViewListener();
        if (settingListener == null){
            settingListener = listener;
        }
        cbLog.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    /**
     * Both init steps run on every show, not just once, so the fields reflect the current config
     * and mode rather than what was typed last time. Calling this while the dialog is already
     * showing does nothing, so edits in progress are not overwritten.
     */
    public void showDialog() {
        if (mDialog != null && !mDialog.isShowing()) {
            initDisplay();
            initCfgData();
            mDialog.show();
        }
    }

    /**
     * Dismissing fires the OnDismissListener set in setViewListener, so this also saves. It does
     * nothing when the dialog is already hidden.
     */
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * ButterKnife's unbind clears the bound view fields. After this call no method that touches a
     * widget may run, including showDialog and the save done by the dismiss listener.
     */
    public void destoryView(){
        unbinder.unbind();
    }

    /**
     * ButterKnife routes clicks on these three ids here. Each custom branch passes the field's
     * current text, so the input dialog opens pre-filled with it.
     */
    @OnClick({R.id.edit_custom_vd, R.id.edit_custom_vg, R.id.cb_log})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_log:
                // Reports the new checked state at click time; the stored log flag itself changes
                // only when saveCfgData runs.
                settingListener.logModeChange(cbLog.isChecked());
                break;
            case R.id.edit_custom_vd:
                showInputDialog(editCustomVd.getText().toString());
                break;
            case R.id.edit_custom_vg:
                showInputDialog(editCustomVg.getText().toString());
                break;
        }
    }

    /**
     * The save button does not save directly; it only dismisses. Saving happens in the dismiss
     * listener, which Android also calls when the dialog is cancelled, so back-press and every
     * other dismissal path commit the fields the same way.
     */
    private void setViewListener() {
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                saveCfgData();
            }
        });
        mDialog.findViewById(R.id.saveTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    /**
     * Sets section visibility by mode. Visibility is only set, never reset to a default first, so
     * each case changes just the views it names and the others keep what the layout or an earlier
     * call left. The IT case leaves the four scan and manual rows untouched, and an unrecognised
     * mode changes nothing.
     */
    private void initDisplay() {
        switch (myApplication.intentType) {
            // Id-Vg: the Vd axis shows its manual-set row and the Vg axis its scan-mode row.
            case Vars.IntentType.IDVG:
                idvdgVoltageLayout.setVisibility(View.VISIBLE);
                itVoltageLayout.setVisibility(View.GONE);
                manualsetVdRow.setVisibility(View.VISIBLE);
                scanmodeVdRow.setVisibility(View.GONE);
                manualsetVgRow.setVisibility(View.GONE);
                scanmodeVgRow.setVisibility(View.VISIBLE);
                voltageNotifyTv.setVisibility(View.VISIBLE);
                break;
            // Id-Vd swaps the two rows: Vd shows its scan-mode row and Vg its manual-set row. The
            // parameter section is hidden.
            case Vars.IntentType.IDVD:
                paramSettingLayout.setVisibility(View.GONE);
                itVoltageLayout.setVisibility(View.GONE);
                manualsetVdRow.setVisibility(View.GONE);
                scanmodeVdRow.setVisibility(View.VISIBLE);
                manualsetVgRow.setVisibility(View.VISIBLE);
                scanmodeVgRow.setVisibility(View.GONE);
                voltageNotifyTv.setVisibility(View.VISIBLE);
                break;
            // IT shows only its own voltage layout and hides the Id-Vg/Id-Vd voltage, parameter
            // and stress sections and the voltage notice.
            case Vars.IntentType.IT:
                idvdgVoltageLayout.setVisibility(View.GONE);
                itVoltageLayout.setVisibility(View.VISIBLE);
                paramSettingLayout.setVisibility(View.GONE);
                stressSettingLayout.setVisibility(View.GONE);
                voltageNotifyTv.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Returns a new SpannableString with one AbsoluteSizeSpan covering its whole length, from 0 to
     * length. Because the dip flag is true, size is read as dp, so setHint(12, "-25~25") yields
     * that hint drawn at 12dp. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from picking
     * up the span.
     */
    public SpannableString setHint(int size, String hinted) {
        //新建一个可以添加属性的文本对象
        SpannableString ss = new SpannableString(hinted);
        //新建一个属性对象,设置文字的大小
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(size, true);
        //附加属性到文本
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Loads the current mode's config into the fields. setFilters replaces the whole filter array,
     * so repeated showings do not stack filters. Float voltages go through adjustZero, integer
     * fields through String.valueOf, and custom lists are set as plain strings. The filters are
     * installed before each setText.
     */
    private void initCfgData() {
        switch (myApplication.intentType) {
            case Vars.IntentType.IDVG:
                // Every Id-Vg voltage field gets the same -25 to 25 filter and the same 12dp
                // "-25~25" hint.
                editStartVd.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editStartVd.setHint(new SpannableString(setHint(size, hint)));
                editStartVd.setText(adjustZero(myApplication.idvgCfgData.getVd_start()));
                editEndVd.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editEndVd.setHint(new SpannableString(setHint(size, hint)));
                editEndVd.setText(adjustZero(myApplication.idvgCfgData.getVd_stop()));
                editStepVd.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editStepVd.setHint(new SpannableString(setHint(size, hint)));
                editStepVd.setText(adjustZero(myApplication.idvgCfgData.getVd_step()));
                editCustomVd.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editCustomVd.setHint(new SpannableString(setHint(size, hint)));
                // The custom list is a string, so it skips adjustZero. A non-empty stored list
                // disables the Vd start, end and step fields, because the list takes the place of
                // that sweep. An empty list leaves the enabled state as it was; re-enabling
                // happens in the input dialog's OK handler.
                editCustomVd.setText(myApplication.idvgCfgData.getVd_custom_setting());
                if (!TextUtils.isEmpty(editCustomVd.getText().toString())) {
                    setInputEditState(false);
                }
                editStartVg.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editStartVg.setHint(new SpannableString(setHint(size, hint)));
                editStartVg.setText(adjustZero(myApplication.idvgCfgData.getVg_start()));
                editEndVg.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editEndVg.setHint(new SpannableString(setHint(size, hint)));
                editEndVg.setText(adjustZero(myApplication.idvgCfgData.getVg_stop()));
                editStepVg.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editStepVg.setHint(new SpannableString(setHint(size, hint)));
                editStepVg.setText(adjustZero(myApplication.idvgCfgData.getVg_step()));
                cbRepeatVg.setChecked(myApplication.idvgCfgData.isVg_repeat());
                vsFixEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vsFixEdit.setHint(new SpannableString(setHint(size, hint)));
                vsFixEdit.setText(adjustZero(myApplication.idvgCfgData.getVs()));
                vdVbFixEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vdVbFixEdit.setHint(new SpannableString(setHint(size, hint)));
                vdVbFixEdit.setText(adjustZero(myApplication.idvgCfgData.getVb()));
                vdStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vdStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vdStressEdit.setText(adjustZero(myApplication.idvgCfgData.getVd_stress()));
                vgStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vgStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vgStressEdit.setText(adjustZero(myApplication.idvgCfgData.getVg_stress()));
                vsStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vsStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vsStressEdit.setText(adjustZero(myApplication.idvgCfgData.getVs_stress()));
                vbStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vbStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vbStressEdit.setText(adjustZero(myApplication.idvgCfgData.getVb_stress()));
                // Wait time, loop count and speed are whole numbers: they are shown with
                // String.valueOf and parsed back with Integer.parseInt in saveCfgData. The speed
                // filter is given 0 to 10000 while its hint reads 100~10000; the lower bound is
                // applied on save, where any value under 100 becomes 100.
                timeAwaitEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 1E07F, 1)});
                timeAwaitEdit.setHint(new SpannableString(setHint(size,hinttime)));
                timeAwaitEdit.setText(String.valueOf(myApplication.idvgCfgData.getTime_await()));
                loopCountEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 20.0F, 1)});
                loopCountEdit.setHint(new SpannableString(setHint(size,hintcycles)));
                loopCountEdit.setText(String.valueOf(myApplication.idvgCfgData.getLoop_count()));
                editMeasureSpeed.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 10000.0F, 1)});
                editMeasureSpeed.setHint(new SpannableString(setHint(size,"100~10000")));
                editMeasureSpeed.setText(String.valueOf(myApplication.idvgCfgData.getMeasure_speed()));

                // cbLog is hidden but still loaded here, so a save writes the stored log flag back
                // as it was.
                cbAbs.setChecked(myApplication.idvgCfgData.isAbs());
                cbLog.setChecked(myApplication.idvgCfgData.isLog());
                break;
            // Id-Vd fills the same widgets as Id-Vg but from idvdCfgData, with the repeat checkbox
            // on the Vd axis and the custom list on the Vg axis.
            case Vars.IntentType.IDVD:
                editStartVd.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editStartVd.setHint(new SpannableString(setHint(size, hint)));
                editStartVd.setText(adjustZero(myApplication.idvdCfgData.getVd_start()));
                editEndVd.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editEndVd.setHint(new SpannableString(setHint(size, hint)));
                editEndVd.setText(adjustZero(myApplication.idvdCfgData.getVd_stop()));
                editStepVd.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editStepVd.setHint(new SpannableString(setHint(size, hint)));
                editStepVd.setText(adjustZero(myApplication.idvdCfgData.getVd_step()));
                cbRepeatVd.setChecked(myApplication.idvdCfgData.isVd_repeat());
                editStartVg.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editStartVg.setHint(new SpannableString(setHint(size, hint)));
                editStartVg.setText(adjustZero(myApplication.idvdCfgData.getVg_start()));
                editEndVg.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editEndVg.setHint(new SpannableString(setHint(size, hint)));
                editEndVg.setText(adjustZero(myApplication.idvdCfgData.getVg_stop()));
                editStepVg.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editStepVg.setHint(new SpannableString(setHint(size, hint)));
                editStepVg.setText(adjustZero(myApplication.idvdCfgData.getVg_step()));
                editCustomVg.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                editCustomVg.setHint(new SpannableString(setHint(size, hint)));
                editCustomVg.setText(myApplication.idvdCfgData.getVg_custom_setting());
                // This mirrors the Id-Vg case, but for Id-Vd the custom list replaces the Vg sweep,
                // so the Vg start, stop and step fields are the ones disabled.
                if (!TextUtils.isEmpty(editCustomVg.getText().toString())) {
                    setInputEditState(false);
                }
                vsFixEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vsFixEdit.setHint(new SpannableString(setHint(size, hint)));
                vsFixEdit.setText(adjustZero(myApplication.idvdCfgData.getVs()));
                vdVbFixEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vdVbFixEdit.setHint(new SpannableString(setHint(size, hint)));
                vdVbFixEdit.setText(adjustZero(myApplication.idvdCfgData.getVb()));
                vdStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vdStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vdStressEdit.setText(adjustZero(myApplication.idvdCfgData.getVd_stress()));
                vgStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vgStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vgStressEdit.setText(adjustZero(myApplication.idvdCfgData.getVg_stress()));
                vsStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vsStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vsStressEdit.setText(adjustZero(myApplication.idvdCfgData.getVs_stress()));
                vbStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vbStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vbStressEdit.setText(adjustZero(myApplication.idvdCfgData.getVb_stress()));
                timeAwaitEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 1E07F, 1)});
                timeAwaitEdit.setHint(new SpannableString(setHint(size,hinttime)));
                timeAwaitEdit.setText(String.valueOf(myApplication.idvdCfgData.getTime_await()));
                loopCountEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 20.0F, 1)});
                loopCountEdit.setHint(new SpannableString(setHint(size,hintcycles)));
                loopCountEdit.setText(String.valueOf(myApplication.idvdCfgData.getLoop_count()));
                editMeasureSpeed.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 10000.0F, 1)});
                editMeasureSpeed.setHint(new SpannableString(setHint(size,"100~10000")));
                editMeasureSpeed.setText(String.valueOf(myApplication.idvdCfgData.getMeasure_speed()));

                cbAbs.setChecked(myApplication.idvdCfgData.isAbs());
                cbLog.setChecked(myApplication.idvdCfgData.isLog());
                break;
            // IT uses its own fixed-voltage fields (vdFixEdit, vgFixEdit, vsFixItEdit, vbFixEdit)
            // instead of the sweep fields and has no custom list or repeat flag. It shares the
            // stress, wait, loop, speed and checkbox widgets with the other modes.
            case Vars.IntentType.IT:
                vdFixEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vdFixEdit.setHint(new SpannableString(setHint(size, hint)));
                vdFixEdit.setText(adjustZero(myApplication.itCfgData.getVd_fixed()));
                vgFixEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 4)});
                vgFixEdit.setHint(new SpannableString(setHint(size, hint)));
                vgFixEdit.setText(adjustZero(myApplication.itCfgData.getVg_fixed()));
                vsFixItEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 4)});
                vsFixItEdit.setHint(new SpannableString(setHint(size, hint)));
                vsFixItEdit.setText(adjustZero(myApplication.itCfgData.getVs()));
                vbFixEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vbFixEdit.setHint(new SpannableString(setHint(size, hint)));
                vbFixEdit.setText(adjustZero(myApplication.itCfgData.getVb_fixed()));
                vdStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vdStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vdStressEdit.setText(adjustZero(myApplication.itCfgData.getVd_stress()));
                vgStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vgStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vgStressEdit.setText(adjustZero(myApplication.itCfgData.getVg_stress()));
                vsStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vsStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vsStressEdit.setText(adjustZero(myApplication.itCfgData.getVs_stress()));
                vbStressEdit.setFilters(new InputFilter[]{new InputFilterMinMax(-25.0F, 25.0F, 3)});
                vbStressEdit.setHint(new SpannableString(setHint(size, hint)));
                vbStressEdit.setText(adjustZero(myApplication.itCfgData.getVb_stress()));
                timeAwaitEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 1E07F, 1)});
                timeAwaitEdit.setHint(new SpannableString(setHint(size,hinttime)));
                timeAwaitEdit.setText(String.valueOf(myApplication.itCfgData.getTime_await()));
                loopCountEdit.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 20.0F, 1)});
                loopCountEdit.setHint(new SpannableString(setHint(size,hintcycles)));
                loopCountEdit.setText(String.valueOf(myApplication.itCfgData.getLoop_count()));
                editMeasureSpeed.setFilters(new InputFilter[]{new InputFilterMinMax(0.0F, 10000.0F, 1)});
                editMeasureSpeed.setHint(new SpannableString(setHint(size,"100~10000")));
                editMeasureSpeed.setText(String.valueOf(myApplication.itCfgData.getMeasure_speed()));

                cbAbs.setChecked(myApplication.itCfgData.isAbs());
                cbLog.setChecked(myApplication.itCfgData.isLog());

                break;
        }
    }
    /**
     * Writes every field of the current mode back into that mode's config object in MyApplication.
     * Each text passes through DataTransform.checkInputString before Float.parseFloat or
     * Integer.parseInt, so what gets parsed is that helper's output. If a parse throws
     * NumberFormatException, the exception leaves the dismiss listener and the fields after it are
     * not saved. After the switch, setStepDigit derives digit counts from the same fields.
     */
    private void saveCfgData() {
        switch (myApplication.intentType) {
            case Vars.IntentType.IDVG:
                myApplication.idvgCfgData.setVd_start(Float.parseFloat(DataTransform.checkInputString(editStartVd.getText().toString())));
                myApplication.idvgCfgData.setVd_stop(Float.parseFloat(DataTransform.checkInputString(editEndVd.getText().toString())));
                myApplication.idvgCfgData.setVd_step(Float.parseFloat(DataTransform.checkInputString(editStepVd.getText().toString())));
                myApplication.idvgCfgData.setVg_start(Float.parseFloat(DataTransform.checkInputString(editStartVg.getText().toString())));
                myApplication.idvgCfgData.setVg_stop(Float.parseFloat(DataTransform.checkInputString(editEndVg.getText().toString())));
                myApplication.idvgCfgData.setVg_step(Float.parseFloat(DataTransform.checkInputString(editStepVg.getText().toString())));
                myApplication.idvgCfgData.setVg_repeat(cbRepeatVg.isChecked());
                myApplication.idvgCfgData.setVs(Float.parseFloat(DataTransform.checkInputString(vsFixEdit.getText().toString())));
                myApplication.idvgCfgData.setVb(Float.parseFloat(DataTransform.checkInputString(vdVbFixEdit.getText().toString())));
                myApplication.idvgCfgData.setVd_stress(Float.parseFloat(DataTransform.checkInputString(vdStressEdit.getText().toString())));
                myApplication.idvgCfgData.setVg_stress(Float.parseFloat(DataTransform.checkInputString(vgStressEdit.getText().toString())));
                myApplication.idvgCfgData.setVs_stress(Float.parseFloat(DataTransform.checkInputString(vsStressEdit.getText().toString())));
                myApplication.idvgCfgData.setVb_stress(Float.parseFloat(DataTransform.checkInputString(vbStressEdit.getText().toString())));
                myApplication.idvgCfgData.setTime_await(Integer.parseInt(DataTransform.checkInputString(timeAwaitEdit.getText().toString())));
                myApplication.idvgCfgData.setLoop_count(Integer.parseInt(DataTransform.checkInputString(loopCountEdit.getText().toString())));
                // Speed has a floor of 100: a typed "50" parses to 50, which is below 100, so 100
                // is stored, while "2500" is stored as 2500. The text is parsed twice, once for
                // the test and once for the value.
                if(Integer.parseInt(DataTransform.checkInputString(editMeasureSpeed.getText().toString()))<100){
                    myApplication.idvgCfgData.setMeasure_speed(100);
                }
                else{
                    myApplication.idvgCfgData.setMeasure_speed(Integer.parseInt(DataTransform.checkInputString(editMeasureSpeed.getText().toString())));
                }
                myApplication.idvgCfgData.setAbs(cbAbs.isChecked());
                myApplication.idvgCfgData.setLog(cbLog.isChecked());
                // The custom Vd list is saved as the raw text, with blank stored as an empty
                // string. initCfgData does not disable the Vd sweep fields for an empty string.
                String vdCustomSetting = editCustomVd.getText().toString();
                if (TextUtils.isEmpty(vdCustomSetting)) {
                    vdCustomSetting = "";
                }
                myApplication.idvgCfgData.setVd_custom_setting(vdCustomSetting);
                break;
            case Vars.IntentType.IDVD:
                myApplication.idvdCfgData.setVd_start(Float.parseFloat(DataTransform.checkInputString(editStartVd.getText().toString())));
                myApplication.idvdCfgData.setVd_stop(Float.parseFloat(DataTransform.checkInputString(editEndVd.getText().toString())));
                myApplication.idvdCfgData.setVd_step(Float.parseFloat(DataTransform.checkInputString(editStepVd.getText().toString())));
                // Id-Vd stores the repeat flag on the Vd axis, matching the checkbox that
                // initCfgData loads, and below it saves the Vg custom list instead of the Vd one.
                myApplication.idvdCfgData.setVd_repeat(cbRepeatVd.isChecked());
                myApplication.idvdCfgData.setVg_start(Float.parseFloat(DataTransform.checkInputString(editStartVg.getText().toString())));
                myApplication.idvdCfgData.setVg_stop(Float.parseFloat(DataTransform.checkInputString(editEndVg.getText().toString())));
                myApplication.idvdCfgData.setVg_step(Float.parseFloat(DataTransform.checkInputString(editStepVg.getText().toString())));

                myApplication.idvdCfgData.setVs(Float.parseFloat(DataTransform.checkInputString(vsFixEdit.getText().toString())));
                myApplication.idvdCfgData.setVb(Float.parseFloat(DataTransform.checkInputString(vdVbFixEdit.getText().toString())));
                myApplication.idvdCfgData.setVd_stress(Float.parseFloat(DataTransform.checkInputString(vdStressEdit.getText().toString())));
                myApplication.idvdCfgData.setVg_stress(Float.parseFloat(DataTransform.checkInputString(vgStressEdit.getText().toString())));
                myApplication.idvdCfgData.setVs_stress(Float.parseFloat(DataTransform.checkInputString(vsStressEdit.getText().toString())));
                myApplication.idvdCfgData.setVb_stress(Float.parseFloat(DataTransform.checkInputString(vbStressEdit.getText().toString())));
                myApplication.idvdCfgData.setTime_await(Integer.parseInt(DataTransform.checkInputString(timeAwaitEdit.getText().toString())));
                myApplication.idvdCfgData.setLoop_count(Integer.parseInt(DataTransform.checkInputString(loopCountEdit.getText().toString())));
                if(Integer.parseInt(DataTransform.checkInputString(editMeasureSpeed.getText().toString()))<100){
                    myApplication.idvdCfgData.setMeasure_speed(100);
                }
                else{
                    myApplication.idvdCfgData.setMeasure_speed(Integer.parseInt(DataTransform.checkInputString(editMeasureSpeed.getText().toString())));
                }
                myApplication.idvdCfgData.setAbs(cbAbs.isChecked());
                myApplication.idvdCfgData.setLog(cbLog.isChecked());

                String vgCustomSetting = editCustomVg.getText().toString();
                if (TextUtils.isEmpty(vgCustomSetting)) {
                    vgCustomSetting = "";
                }
                myApplication.idvdCfgData.setVg_custom_setting(vgCustomSetting);
                break;
            // IT saves its fixed voltages from the IT-only fields and has no custom list.
            // setStepDigit below has no IT case, so digit counts are left alone for this mode.
            case Vars.IntentType.IT:
                myApplication.itCfgData.setVd_fixed(Float.parseFloat(DataTransform.checkInputString(vdFixEdit.getText().toString())));
                myApplication.itCfgData.setVg_fixed(Float.parseFloat(DataTransform.checkInputString(vgFixEdit.getText().toString())));
                myApplication.itCfgData.setVs(Float.parseFloat(DataTransform.checkInputString(vsFixItEdit.getText().toString())));
                myApplication.itCfgData.setVb_fixed(Float.parseFloat(DataTransform.checkInputString(vbFixEdit.getText().toString())));
                myApplication.itCfgData.setVd_stress(Float.parseFloat(DataTransform.checkInputString(vdStressEdit.getText().toString())));
                myApplication.itCfgData.setVg_stress(Float.parseFloat(DataTransform.checkInputString(vgStressEdit.getText().toString())));
                myApplication.itCfgData.setVs_stress(Float.parseFloat(DataTransform.checkInputString(vsStressEdit.getText().toString())));
                myApplication.itCfgData.setVb_stress(Float.parseFloat(DataTransform.checkInputString(vbStressEdit.getText().toString())));
                myApplication.itCfgData.setTime_await(Integer.parseInt(DataTransform.checkInputString(timeAwaitEdit.getText().toString())));
                myApplication.itCfgData.setLoop_count(Integer.parseInt(DataTransform.checkInputString(loopCountEdit.getText().toString())));
                if(Integer.parseInt(DataTransform.checkInputString(editMeasureSpeed.getText().toString()))<100){
                    myApplication.itCfgData.setMeasure_speed(100);
                }
                else{
                    myApplication.itCfgData.setMeasure_speed(Integer.parseInt(DataTransform.checkInputString(editMeasureSpeed.getText().toString())));
                }
                myApplication.itCfgData.setAbs(cbAbs.isChecked());
                myApplication.itCfgData.setLog(cbLog.isChecked());
                break;
        }
        // Runs after the mode's values are stored and reads the same edit texts, so the digit
        // counts follow what was just saved.
        setStepDigit(myApplication.intentType);
    }

    /**
     * Returns "0" for zero instead of String.valueOf's "0.0". Because -0.0f == 0 is true, negative
     * zero also shows as "0". Other values keep Float's formatting: for example 1.5f gives "1.5"
     * and -2.0f gives "-2.0".
     */
    private String adjustZero(float str) {
        if (str == 0) {
            return "0";
        }
        return String.valueOf(str);
    }


    /**
     * 自定义对话框实现
     */
    private void showInputDialog(String str) {
        //自定义对话框布局
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_handset_view, null);
        // Pre-fills the input with the custom text passed in; when that text is empty, the field
        // keeps the layout's own content.
        EditText sname = itemView.findViewById(R.id.sname);
        if (!TextUtils.isEmpty(str)) {
            sname.setText(str);
        }
        //创建对话框,设置布局
        AlertDialog ad = new AlertDialog.Builder(mContext)
                .setView(itemView)
                .show();
        //去掉对话框布局的黑边
        ad.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Close discards the typed text and only OK writes it back. Neither button touches the
        // config: the text reaches idvgCfgData or idvdCfgData only when the settings dialog is
        // dismissed and saveCfgData runs.
        ImageView closeButton = itemView.findViewById(R.id.btn_close);
        ImageButton okButton = itemView.findViewById(R.id.btn_ok);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ad.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取输入框的内容
                String customStr = sname.getText().toString();
                // An empty entry re-enables the sweep fields a list had replaced, and a non-empty
                // one disables them; entering a list in Id-Vg, for example, greys out Vd start,
                // end and step. In IT mode the switch below writes nothing and setInputEditState
                // changes nothing.
                if (TextUtils.isEmpty(customStr)) {
                    setInputEditState(true);
                } else {
                    setInputEditState(false);
                }
                switch (myApplication.intentType) {
                    case Vars.IntentType.IDVG:
                        editCustomVd.setText(customStr);
                        break;
                    case Vars.IntentType.IDVD:
                        editCustomVg.setText(customStr);
                        break;
                }
                ad.dismiss();
            }
        });

    }

    /**
     * Enables or disables the start, end and step fields of the axis that a custom list replaces:
     * Vd in Id-Vg, Vg in Id-Vd. IT has no custom list, so it falls through with no change.
     */
    private void setInputEditState(boolean isEnabled) {
        switch (myApplication.intentType) {
            case Vars.IntentType.IDVG:
                editStartVd.setEnabled(isEnabled);
                editStepVd.setEnabled(isEnabled);
                editEndVd.setEnabled(isEnabled);
                break;
            case Vars.IntentType.IDVD:
                editStartVg.setEnabled(isEnabled);
                editStepVg.setEnabled(isEnabled);
                editEndVg.setEnabled(isEnabled);
                break;
        }
    }

    /**
     * Records digit counts on the current mode's config. In Id-Vg, Vd_dig is fixed at 3 and Vg_dig
     * is DataTransform.getDigOfNumber applied to the Vg step text. Id-Vd does the reverse, fixing
     * Vg_dig at 3 and taking Vd_dig from the Vd step text. Any other mode, IT included, falls
     * through with no change.
     */
    private void setStepDigit(int intentType) {
        int m = 0;
        switch (intentType) {
            case Vars.IntentType.IDVG:
                m = Math.max(m, DataTransform.getDigOfNumber(editStartVd.getText().toString()));
                m = Math.max(m, DataTransform.getDigOfNumber(editEndVd.getText().toString()));
                m = Math.max(m, DataTransform.getDigOfNumber(editStepVd.getText().toString()));
                myApplication.idvgCfgData.setVd_dig(3);
                myApplication.idvgCfgData.setVg_dig(DataTransform.getDigOfNumber(editStepVg.getText().toString()));
                break;
            case Vars.IntentType.IDVD:

                m = Math.max(m, DataTransform.getDigOfNumber(editStartVg.getText().toString()));
                m = Math.max(m, DataTransform.getDigOfNumber(editEndVg.getText().toString()));
                m = Math.max(m, DataTransform.getDigOfNumber(editStepVg.getText().toString()));
                myApplication.idvdCfgData.setVg_dig(3);
                myApplication.idvdCfgData.setVd_dig(DataTransform.getDigOfNumber(editStepVd.getText().toString()));
                break;



        }
    }
}
