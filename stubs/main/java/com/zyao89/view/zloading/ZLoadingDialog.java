/* Stand-in for ZLoading's ZLoadingDialog: a dialog showing a title, a spinning progress bar in
 * the loading colour and a hint text, with the builder chain this project calls.
 * Written for this project from its callers. */
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView hintView;
    private int loadingColor = 0xFF000000;
    private float hintTextSize = 14;
    private int hintTextColor = 0xFF000000;
    private String hintText;
    private String titleText;
    private boolean canceledOnTouchOutside = true;
    private boolean cancelable = true;

    public ZLoadingDialog(Context context) {
        this.context = context;
    }

    // Only one kind of spinner is drawn, whatever the type.
    public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
        return this;
    }

    public ZLoadingDialog setLoadingColor(int color) {
        this.loadingColor = color;
        return this;
    }

    public ZLoadingDialog setHintTextSize(float size) {
        this.hintTextSize = size;
        return this;
    }

    public ZLoadingDialog setHintTextColor(int color) {
        this.hintTextColor = color;
        return this;
    }

    public ZLoadingDialog setHintText(String text) {
        this.hintText = text;
        return this;
    }

    public ZLoadingDialog setTitleText(String text) {
        this.titleText = text;
        return this;
    }

    public ZLoadingDialog setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    public ZLoadingDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    build();
                }
                apply();
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Shows the dialog again with the current settings (text changed since it was built).
     */
    public void update() {
        show();
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void cancel() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
    }

    private void build() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        layout.addView(titleView);
        layout.addView(progressBar);
        layout.addView(hintView);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
    }

    private void apply() {
        titleView.setText(titleText);
        titleView.setVisibility(TextUtils.isEmpty(titleText) ? View.GONE : View.VISIBLE);
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(loadingColor));
        hintView.setText(hintText);
        hintView.setTextColor(hintTextColor);
        hintView.setTextSize(hintTextSize);
        hintView.setVisibility(TextUtils.isEmpty(hintText) ? View.GONE : View.VISIBLE);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
