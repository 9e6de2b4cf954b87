/*
 * A single flag, read and set through these two methods, decides whether the tone info may be
 * shown.
 */
package com.valsaro.callertunes.domain.model.user;

/**
 * The device user's own settings.
 */
public interface IUser {
    /** Whether the incoming-call popup may show the tone the caller hears. */
    boolean isAllowedToShowRbtInfo();
    void setAllowToShowRbtInfo(boolean allow);
}
