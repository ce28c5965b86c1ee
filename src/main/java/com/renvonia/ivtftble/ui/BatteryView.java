/*
 * Draws a battery level indicator scaled to the view's size. setPower clamps the level to 0..100
 * and requests a redraw; onDraw then paints the outline, the cap and the fill for that level.
 */
package com.renvonia.ivtftble.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal battery icon: outline, cap on the right and a fill proportional to the level,
 * green above 20 %, red at 20 % or less.
 */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int power = 0;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPower(int power) {
        // Out-of-range levels are clamped: for example, 130 draws as 100 and -5 as 0.
        this.power = Math.max(0, Math.min(100, power));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The stroke is a tenth of the height but never below 2 px; the body takes 90% of the
        // width and the cap takes the rest.
        float stroke = Math.max(2f, h / 10f);
        float bodyRight = w - w / 10f;

        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, bodyRight - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bodyRight, h / 4, w, h * 3 / 4, paint);

        float inset = stroke * 1.5f;
        paint.setColor(power <= 20 ? Color.RED : Color.rgb(0x43, 0xA0, 0x47));
        // The fill width scales with the level inside an inset of 1.5 strokes; at 50 it spans half
        // of bodyRight minus both insets.
        canvas.drawRect(inset, inset, inset + (bodyRight - 2 * inset) * power / 100f, h - inset, paint);
    }
}
