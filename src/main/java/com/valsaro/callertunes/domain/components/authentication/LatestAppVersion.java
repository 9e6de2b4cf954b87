/*
 * An immutable value holding the newest release's version code, name and force-update flag, all
 * fixed at construction.
 */
package com.valsaro.callertunes.domain.components.authentication;

/**
 * The newest release of the app the service knows of.
 */
public class LatestAppVersion {
    private final int mVersionCode;
    private final String mVersionName;
    private final boolean mForceUpdate;

    /**
     * The arguments are stored without any check.
     */
    public LatestAppVersion(int versionCode, String versionName, boolean forceUpdate) {
        mVersionCode = versionCode;
        mVersionName = versionName;
        mForceUpdate = forceUpdate;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    /** Older versions must update before use. */
    public boolean isForceUpdate() {
        return mForceUpdate;
    }
}
