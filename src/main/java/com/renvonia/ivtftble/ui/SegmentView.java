/*
 * Builds a horizontal row of two equal-width TextView segments in init, which both constructors
 * call, and starts with position 0 selected. select repaints every segment on each call, so
 * exactly one shows the filled style. A tap repaints through select first and then passes the
 * tapped view and its index to the listener, if one is set. Segment text comes only from
 * setSegmentText, so segments start blank.
 */
package com.renvonia.ivtftble.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvonia.ivtftble.R;

/**
 * Two-segment switch. The selected segment is filled with colorPrimary and has white text; a tap
 * selects a segment and reports its position.
 */
public class SegmentView extends LinearLayout {
    /**
     * Receives the tapped TextView and its index, 0 or 1.
     */
    public interface onSegmentViewClickListener {
        void onSegmentViewClick(View view, int position);
    }

    /**
     * Holds two entries. select rounds the left corners for index 0 and the right corners for
     * every other index, so a third segment would also get right-rounded corners.
     */
    private final TextView[] segments = new TextView[2];
    private onSegmentViewClickListener listener;
    /**
     * colorPrimary, resolved once in init and reused for the fill, the stroke and the unselected
     * text.
     */
    private int primary;

    public SegmentView(Context context) {
        super(context);
        init();
    }

    public SegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        primary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        for (int i = 0; i < segments.length; i++) {
            // The listener captures this copy of the loop index, because i itself keeps changing
            // after the listener is made.
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(13);
            tv.setSingleLine(true);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (listener != null) {
                        listener.onSegmentViewClick(v, position);
                    }
                }
            });
            segments[i] = tv;
            // Width 0 with weight 1 gives each segment half of the row.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The initial selection calls select directly, so the listener is not told about it.
        select(0);
    }

    private void select(int position) {
        // A 6dp corner radius in pixels, e.g. 12 px at density 2.
        float r = 6 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < segments.length; i++) {
            boolean selected = i == position;
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(selected ? primary : Color.WHITE);
            // A 1dp stroke rounded to whole pixels, e.g. 3 px at density 2.625.
            bg.setStroke(Math.round(getResources().getDisplayMetrics().density), primary);
            // Round only the outer corners: left of the first segment, right of the last.
            bg.setCornerRadii(i == 0 ? new float[]{r, r, 0, 0, 0, 0, r, r} : new float[]{0, 0, r, r, r, r, 0, 0});
            segments[i].setBackground(bg);
            segments[i].setTextColor(selected ? Color.WHITE : primary);
        }
    }

    /**
     * position must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public void setSegmentText(CharSequence text, int position) {
        segments[position].setText(text);
    }

    public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
        this.listener = listener;
    }
}
