package com.valsaro.callertunes.ui.common.linedEditText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that draws a horizontal rule under each text row, filling the whole view height even
 * when there are few or no lines of text.
 */
public class LinedEditText extends AppCompatEditText {

    private Rect mRect;
    private Paint mPaint;

    // we need this constructor for LayoutInflater
    public LinedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRect = new Rect();
        mPaint = new Paint();

        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.parseColor("#dee0ea"));
    }

    public static float convertPixelsToDp(float px, Context context){
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rows that fit the view, raised to the text's line count so rules cover overflowing text.
        // E.g. height 600, line height 60 gives 10 rules; 14 text lines gives 14.
        int count = getHeight() / getLineHeight();

        if (getLineCount() > count)
            count = getLineCount();

        Rect r = mRect;
        Paint paint = mPaint;
        int baseline = getLineBounds(0, r);
        /*
         * Note that the first line is counted as line 0, so we  need to
         * draw the separating line first and then increment our iterator
         * to draw other lines.
         */
        for (int i = 0; i < count; i++) {
            canvas.drawLine(r.left, baseline + 25, r.right, baseline + 25, paint);
            baseline += getLineHeight(); //increasing y-coordinate of line which is with line number
        }
        // Rules are drawn before super so the text is painted over them.
        super.onDraw(canvas);
    }
}
