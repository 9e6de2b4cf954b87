/*
 * Checks LinedEditText's ruled lines by drawing the view into a Canvas that records horizontal
 * lines in the rule colour. At a size of 480 by 600, an empty view must draw as many rules as
 * whole line heights fit into 600 px. The first rule lies 25 px below the first line's baseline,
 * and each following rule one line height lower. With thirty lines of text the count follows the
 * text, giving thirty rules.
 */
package com.valsaro.callertunes.ui.common.linedEditText;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinedEditTextTest {

    @Test
    public void rulesFillTheViewAndGrowWithLongerText() {
        // The activity is fully set up, so the view gets a theme and a window to be attached to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinedEditText text = new LinedEditText(activity, Robolectric.buildAttributeSet().build());
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(text, new FrameLayout.LayoutParams(480, 600));
        activity.setContentView(frame);
        // An exact measure and layout at 480 by 600 give getLineHeight and getLineBounds real
        // values.
        layout(frame);

        List<Float> rules = draw(text);
        // This is integer division: for example, with a line height of 40, 600 / 40 = 15 rules.
        assertEquals(600 / text.getLineHeight(), rules.size());
        int baseline = text.getLineBounds(0, new Rect());
        assertEquals(baseline + 25, rules.get(0), 0);
        assertEquals(baseline + 25 + text.getLineHeight(), rules.get(1), 0);

        text.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15\n16\n17\n18\n19\n20\n21\n22\n23\n24\n25\n26\n27\n28\n29\n30");
        layout(frame);
        // The rule count now matches the thirty lines of text rather than the view height.
        assertEquals(30, draw(text).size());
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 600);
    }

    /** The y of each rule (a line in the rule colour) the view draws. */
    private static List<Float> draw(LinedEditText text) {
        final List<Float> rules = new ArrayList<>();
        text.draw(new Canvas(Bitmap.createBitmap(480, 600, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                // Only horizontal lines in the rule colour are recorded; the super call still
                // draws every line.
                if (paint.getColor() == Color.parseColor("#dee0ea") && startY == stopY) {
                    rules.add(startY);
                }
                super.drawLine(startX, startY, stopX, stopY, paint);
            }
        });
        return rules;
    }
}
