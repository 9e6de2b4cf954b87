/*
 * Keeps one registry of live activities for the whole process. The base activity classes add
 * themselves in onCreate and remove themselves in onDestroy, and closeAll finishes whatever is
 * registered.
 */
package com.valsaro.callertunes.foundation.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The app's open activities (BaseActivity and BaseFragmentActivity add themselves), so all can be closed at once. */
public class Activities {
    private static final Activities sInstance = new Activities();

    private final List<Activity> mActivities = new ArrayList<>();

    public static Activities instance() {
        return sInstance;
    }

    void add(Activity activity) {
        mActivities.add(activity);
    }

    void remove(Activity activity) {
        mActivities.remove(activity);
    }

    /** Finishes every open activity. */
    public void closeAll() {
        // Iterates over a copy, so changes to the list during the loop don't break it; after
        // clear, later remove calls find nothing.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }
}
