/*
 * Draws one 90-degree arc per frame and turns it a little each time, so onDraw itself drives the
 * animation by asking for the next frame. The wheel keeps spinning only while it is VISIBLE; a
 * later invalidate, such as the one from setBarColor, starts it again.
 */
package com.selmezo.ressourcen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate progress indicator: an arc that keeps turning while the view is drawn.
 */
public class ProgressWheel extends View {

    private static final int ARC_LENGTH = 90;
    /**
     * At 8 degrees every 16 ms, the arc makes a full turn in 45 frames, about 0.72 s, when drawing
     * adds no extra time.
     */
    private static final int STEP = 8;
    private static final int FRAME_DELAY = 16;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float angle = 0;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        barPaint.setColor(Color.WHITE);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the bounds, so they are inset by half its width.
        float inset = barPaint.getStrokeWidth() / 2;
        // Finds the largest square that fits inside the padding, centred in the free space: a 100
        // by 60 view without padding gives size 60, left 20 and top 0.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        bounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(bounds, angle, ARC_LENGTH, false, barPaint);

        // Wraps to stay below 360; for example, 352 + 8 gives 0.
        angle = (angle + STEP) % 360;
        // Only a visible wheel asks for the next frame.
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
