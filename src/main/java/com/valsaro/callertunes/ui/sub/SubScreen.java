/*
 * Wraps a screen's content in a container with the default title bar, then sets the bar's title
 * text and makes its back button act like the back key.
 */
package com.valsaro.callertunes.ui.sub;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsaro.callertunes.R;

/** The frame of the small help screens: the default title bar, whose back button goes back, over the content. */
final class SubScreen {

    private SubScreen() {
    }

    static void setContentView(final Activity activity, int titleRes, int layoutRes) {
        // Inflated without a parent; its root must be a ViewGroup for the cast and for the two
        // inflations below.
        ViewGroup viewGroup = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.layout_default_view, null);
        // The bar is attached before the content, so it is the container's first child.
        activity.getLayoutInflater().inflate(R.layout.layout_title_bar_default, viewGroup);
        activity.getLayoutInflater().inflate(layoutRes, viewGroup);
        activity.setContentView(viewGroup);
        ((TextView) activity.findViewById(R.id.tv_title_bar_title)).setText(titleRes);
        activity.findViewById(R.id.btn_title_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
    }
}
