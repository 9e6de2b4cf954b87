/*
 * Animates by redrawing itself on every frame while enabled. setEnabled both switches the state
 * and invalidates the view, which starts or stops the frame loop in onDraw.
 */
package com.valsaro.callertunes.foundation.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * "Now playing" indicator: while enabled it draws three bouncing bars; disabled, it draws nothing.
 */
public class IndicatorView extends View {
    private static final int BARS = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.rgb(0x00, 0x96, 0x88));
        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean playing) {
        super.setEnabled(playing);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isEnabled()) {
            return;
        }
        // Three bars, with gaps as wide as the bars, split the width into five equal parts; e.g. a
        // width of 50 gives bars at 0-10, 20-30 and 40-50.
        float barWidth = getWidth() / (BARS * 2f - 1);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            // Each bar swings between a quarter and the full height, out of phase with the others.
            double phase = now / 150.0 + i * 2.0;
            float height = getHeight() * (0.625f + 0.375f * (float) Math.sin(phase));
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() - height, left + barWidth, getHeight(), mPaint);
        }
        // Asks for another frame; once the view is disabled, onDraw returns before this line and
        // the loop stops.
        postInvalidateOnAnimation();
    }
}
