/*
 * Binds ChartLabelView's RecyclerView field by looking up the required recycleViewLabel id, using
 * the view itself as the root by default. unbind clears the field and throws if called a second
 * time.
 */
package com.renvonia.ivtftble.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renvonia.ivtftble.R;

public class ChartLabelView_ViewBinding implements Unbinder {
  private ChartLabelView target;

  public ChartLabelView_ViewBinding(ChartLabelView target) {
    this(target, target);
  }

  public ChartLabelView_ViewBinding(ChartLabelView target, View source) {
    this.target = target;

    target.labelRv = Utils.findRequiredViewAsType(source, R.id.recycleViewLabel, "field 'labelRv'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChartLabelView target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelRv = null;
  }
}
