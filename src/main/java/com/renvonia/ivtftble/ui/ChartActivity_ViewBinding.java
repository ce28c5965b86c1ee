/*
 * Connects the chart screen's views to a ChartActivity. The constructor looks up each required
 * view by id in the source hierarchy and stores it in an activity field. It also gives each of the
 * five buttons a debouncing click listener that forwards every click to the activity's single
 * onClick handler. The button views are also kept here so unbind can later detach those listeners.
 * Only one unbind call is allowed; after it the activity's view fields are null and the buttons no
 * longer forward clicks.
 */
package com.renvonia.ivtftble.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;
import com.renvonia.ivtftble.R;

public class ChartActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled in. unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private ChartActivity target;

  /**
   * The button views are held only so that unbind can remove the listeners set on them.
   */
  private View startView;

  private View clearView;

  private View settingView;

  private View saveView;

  private View backView;

  public ChartActivity_ViewBinding(ChartActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public ChartActivity_ViewBinding(final ChartActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method that depend on this id, for the error
    // raised when the view is absent.
    view = Utils.findRequiredView(source, R.id.btn_start, "field 'btnStart' and method 'onClick'");
    target.btnStart = Utils.castView(view, R.id.btn_start, "field 'btnStart'", ImageButton.class);
    startView = view;
    // The debouncing listener drops clicks that arrive too close together. All five buttons share
    // one onClick, so the activity must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clear, "field 'btnClear' and method 'onClick'");
    target.btnClear = Utils.castView(view, R.id.btn_clear, "field 'btnClear'", ImageButton.class);
    clearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_setting, "field 'btnSetting' and method 'onClick'");
    target.btnSetting = Utils.castView(view, R.id.btn_setting, "field 'btnSetting'", ImageButton.class);
    settingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onClick'");
    target.btnSave = Utils.castView(view, R.id.btn_save, "field 'btnSave'", ImageButton.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
    target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", ImageButton.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These views are only assigned and get no listener, so unbind has nothing to detach for them.
    target.chartLabelView = Utils.findRequiredViewAsType(source, R.id.charLabels, "field 'chartLabelView'", ChartLabelView.class);
    target.currentTv = Utils.findRequiredViewAsType(source, R.id.current_tv, "field 'currentTv'", TextView.class);
    target.chartMpLinear = Utils.findRequiredViewAsType(source, R.id.chartMpLinear, "field 'chartMpLinear'", LineChart.class);
    target.chartMpLog = Utils.findRequiredViewAsType(source, R.id.chartMpLog, "field 'chartMpLog'", LineChart.class);
    target.rateCurrentTv = Utils.findRequiredViewAsType(source, R.id.rate_current_tv, "field 'rateCurrentTv'", TextView.class);
    target.rereadcountTv = Utils.findRequiredViewAsType(source, R.id.rereadcount_tv, "field 'rereadcountTv'", TextView.class);
    target.chartGroup = Utils.findRequiredViewAsType(source, R.id.chart_group, "field 'chartGroup'", LinearLayout.class);
    target.cmdTv = Utils.findRequiredViewAsType(source, R.id.cmd_tv, "field 'cmdTv'", TextView.class);
  }

  @Override
  public void unbind() {
    ChartActivity target = this.target;
    // A second call throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnStart = null;
    target.btnClear = null;
    target.btnSetting = null;
    target.btnSave = null;
    target.btnBack = null;
    target.chartLabelView = null;
    target.currentTv = null;
    target.chartMpLinear = null;
    target.chartMpLog = null;
    target.rateCurrentTv = null;
    target.rereadcountTv = null;
    target.chartGroup = null;
    target.cmdTv = null;

    // Clearing the listeners stops the button views from holding a reference back to the activity
    // through the anonymous listeners.
    startView.setOnClickListener(null);
    startView = null;
    clearView.setOnClickListener(null);
    clearView = null;
    settingView.setOnClickListener(null);
    settingView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
