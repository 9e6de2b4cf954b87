/*
 * Gives one shared view of the user's flag. It keeps no state of its own: each call reads or
 * writes IS_ALLOWED_TO_SHOW_RBT_INFO in the ListenAppConfig preferences.
 */
package com.valsaro.callertunes.domain.model.user.impl;

import com.valsaro.callertunes.ListenAppConfig;
import com.valsaro.callertunes.domain.model.user.IUser;

/**
 * The settings are kept in preferences, so every instance sees the same values.
 */
public class User implements IUser {
    private static final User sInstance = new User();

    public static IUser getInstance() {
        return sInstance;
    }

    @Override
    public boolean isAllowedToShowRbtInfo() {
        // Reads false until setAllowToShowRbtInfo has stored a value.
        return ListenAppConfig.Preference.IS_ALLOWED_TO_SHOW_RBT_INFO.getValue(false);
    }

    @Override
    public void setAllowToShowRbtInfo(boolean allow) {
        ListenAppConfig.Preference.IS_ALLOWED_TO_SHOW_RBT_INFO.setValue(allow);
    }
}
