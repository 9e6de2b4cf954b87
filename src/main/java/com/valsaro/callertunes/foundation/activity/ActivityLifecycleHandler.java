/*
 * Counts started activities to tell when the whole app enters or leaves the foreground, and
 * reports those edges to one LifecycleListener.
 */
package com.valsaro.callertunes.foundation.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Turns activity callbacks into application events: started and then resumed when the first
 * activity comes up after the app was in the background; paused and then stopped when the last
 * visible activity stops. Moving between the app's own screens gives no event.
 */
public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    public interface LifecycleListener {
        void onApplicationResumed();

        void onApplicationPaused();

        void onApplicationStarted();

        void onApplicationStopped();
    }

    private final LifecycleListener mListener;
    /**
     * Number of activities between onStart and onStop; 0 means no screen of the app is visible.
     */
    private int mStarted;
    /**
     * Set on the start that takes the count from 0 to 1, so the next resume, and only that one,
     * reports onApplicationResumed.
     */
    private boolean mResumePending;

    public ActivityLifecycleHandler(LifecycleListener listener) {
        mListener = listener;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // E.g. opening screen B over A: B starts (count 1 to 2, no event), B resumes (nothing
        // pending), then A stops (2 to 1, no event).
        if (mStarted++ == 0) {
            mResumePending = true;
            mListener.onApplicationStarted();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mResumePending) {
            mResumePending = false;
            mListener.onApplicationResumed();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The > 0 check keeps the count from going negative when a stop arrives for an activity
        // whose start was never counted.
        if (mStarted > 0 && --mStarted == 0) {
            mListener.onApplicationPaused();
            mListener.onApplicationStopped();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
