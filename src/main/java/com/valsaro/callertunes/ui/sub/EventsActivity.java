/*
 * Reuses the notice screen with only its title resource changed.
 */
package com.valsaro.callertunes.ui.sub;

import com.valsaro.callertunes.R;

/**
 * The notices under the events title.
 */
public class EventsActivity extends NoticeActivity {

    @Override
    protected int getTitleRes() {
        return R.string.help_events_title;
    }
}
