/*
 * Interface for a countable set of avatar image URLs, read by index and copyable.
 */
package com.valsaro.callertunes.domain.model.avatar;

/**
 * Pictures a user can give a caller who has no contact photo.
 */
public interface IAvatarList {
    int getAvatarCount();
    String getAvatarImageUrl(int index);
    IAvatarList clone();
}
