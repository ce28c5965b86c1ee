/*
 * Draws the text itself line by line from the view's layout, widening the gaps between words so
 * each full line reaches the right padding. Until a layout exists, it falls back to normal
 * drawing.
 */
package com.renvonia.ivtftble.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView whose lines are justified: the spaces of every line but the last are stretched so the
 * line fills the width.
 */
public class JustifyTextView extends AppCompatTextView {

    public JustifyTextView(Context context) {
        super(context);
    }

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        String text = getText().toString();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
            float y = getPaddingTop() + layout.getLineBaseline(i);
            // The last line of the text or of a paragraph is drawn left-aligned, without
            // stretching.
            boolean last = i == layout.getLineCount() - 1 || line.endsWith("\n");
            // Trailing whitespace, including the newline, is dropped before splitting on single
            // spaces; split with -1 keeps empty pieces, so runs of spaces still count as gaps.
            String trimmed = line.replaceAll("\\s+$", "");
            String[] words = trimmed.split(" ", -1);
            if (last || words.length < 2) {
                canvas.drawText(trimmed, getPaddingLeft(), y, paint);
                continue;
            }
            // The free width is shared evenly between the gaps: for example, a width of 300 and
            // four words measuring 240 together give gaps of 20.
            float gap = (width - paint.measureText(trimmed.replace(" ", ""))) / (words.length - 1);
            float x = getPaddingLeft();
            for (String word : words) {
                canvas.drawText(word, x, y, paint);
                x += paint.measureText(word) + gap;
            }
        }
    }
}
