/*
 * Draws a switch from the CompoundButton checked state. setChecked forces a redraw, and a click's
 * toggle goes through setChecked, so taps redraw too. The default size is 48 by 28 dp.
 */
package com.BELRALIA.common.view.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-state switch: a rounded track (green on, gray off) with a round white thumb. Checked state,
 * listener and click toggling come from CompoundButton.
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without this, touches would not reach performClick, whose toggle flips the state.
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default unless the parent fixes or caps the size; at density 2
        // that is 96 by 56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // r = h/2 makes the track ends semicircles. At h = 56: r = 28, gap = 4 and the thumb
        // radius is 24, centred at x = 28 when off and at w - 28 when on.
        float w = getWidth(), h = getHeight(), r = h / 2f, gap = h / 14f;
        mRect.set(0, 0, w, h);
        mPaint.setColor(isChecked() ? Color.rgb(0x4C, 0xD9, 0x64) : Color.rgb(0xCC, 0xCC, 0xCC));
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(isChecked() ? w - r : r, r, r - gap, mPaint);
    }
}
