/*
 * Wires the about screen's views to the activity's fields and handlers. Each required view is
 * looked up by id under a root view, cast to its field type and stored on the activity. The value
 * views and the back button also get listeners that forward to the activity's handlers. unbind
 * reverses this exactly once, clearing the fields and listeners; the activity calls it from
 * onDestroy.
 */
package com.renvonia.ivtftble.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renvonia.ivtftble.R;

public class AboutActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private AboutActivity target;

    /**
     * Views that carry listeners are kept here so unbind can detach them.
     */
    private View view7f0800e0;
    private View view7f08005d;
    private View view7f08015d;
    private View view7f080064;

    public AboutActivity_ViewBinding(AboutActivity target) {
        // Without an explicit root, views are searched in the activity window's decor view, so the
        // layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    public AboutActivity_ViewBinding(final AboutActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is missing from the layout; the description text names
        // the field and method in that error.
        view = Utils.findRequiredView(source, R.id.appVersionTv, "field 'mAppVersionTv' and method 'onLongClick'");
        // castView fails with an error if the found view is not a TextView.
        target.mAppVersionTv = Utils.castView(view, R.id.appVersionTv, "field 'mAppVersionTv'", TextView.class);
        view7f08005d = view;
        // Each long click is handed to the activity's onLongClick, whose boolean return decides
        // whether the event counts as consumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.hdVersionTv, "field 'mHardwareVersionTv' and method 'onLongClick'");
        target.mHardwareVersionTv = Utils.castView(view, R.id.hdVersionTv, "field 'mHardwareVersionTv'", TextView.class);
        view7f0800e0 = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.snCodeTv, "field 'mSnCodeTv' and method 'onLongClick'");
        target.mSnCodeTv = Utils.castView(view, R.id.snCodeTv, "field 'mSnCodeTv'", TextView.class);
        view7f08015d = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onLongClick(p0);
            }
        });


        // The phone and email views only need fields, so they get no listeners here.
        target.mEmailInfoTv = Utils.findRequiredViewAsType(source, R.id.emailInfoTV, "field 'mEmailInfoTv'", JustifyTextView.class);

        view = Utils.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'onClick'");
        target.backBtn = Utils.castView(view, R.id.back_btn, "field 'backBtn'", ImageButton.class);
        view7f080064 = view;
        // The debouncing listener drops clicks that follow too quickly on one another.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        target.appVerTittleTv = Utils.findRequiredViewAsType(source, R.id.appVerTittle, "field 'appVerTittleTv'", TextView.class);
        target.hardwareTittleTv = Utils.findRequiredViewAsType(source, R.id.hardwareTittle, "field 'hardwareTittleTv'", TextView.class);
        target.snCodeTittleTv = Utils.findRequiredViewAsType(source, R.id.snCodeTittle, "field 'snCodeTittleTv'", TextView.class);
        target.mPhoneInfoTv = Utils.findRequiredViewAsType(source, R.id.phoneInfoTV, "field 'mPhoneInfoTv'", JustifyTextView.class);
    }

    @Override
    public void unbind() {
        AboutActivity target = this.target;
        // A second call throws instead of passing silently, because target is cleared on the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Listeners are detached and view references dropped so the views no longer point back at
        // the activity after it is destroyed.
        view7f0800e0.setOnLongClickListener(null);
        view7f0800e0 = null;

        target.mAppVersionTv = null;
        target.mHardwareVersionTv = null;
        target.mSnCodeTv = null;
        target.mEmailInfoTv = null;

        target.backBtn = null;
        target.appVerTittleTv = null;
        target.hardwareTittleTv = null;
        target.snCodeTittleTv = null;
        target.mPhoneInfoTv = null;

        view7f08005d.setOnLongClickListener(null);
        view7f08005d = null;

        view7f08015d.setOnLongClickListener(null);
        view7f08015d = null;

        view7f080064.setOnClickListener(null);
        view7f080064 = null;
    }
}
