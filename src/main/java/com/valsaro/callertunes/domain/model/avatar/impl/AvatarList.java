/*
 * Keeps avatar image URLs in a list of its own, filled once from the constructor's list and then
 * only read by index. clone builds a new AvatarList from the same URLs, so the copy owns a
 * separate list.
 */
package com.valsaro.callertunes.domain.model.avatar.impl;

import com.valsaro.callertunes.domain.model.avatar.IAvatarList;

import java.util.ArrayList;
import java.util.List;

public class AvatarList implements IAvatarList {
    private final List<String> mImageUrls = new ArrayList<String>();

    public AvatarList() {
    }

    public AvatarList(List<String> imageUrls) {
        mImageUrls.addAll(imageUrls);
    }

    @Override
    public int getAvatarCount() {
        return mImageUrls.size();
    }

    @Override
    public String getAvatarImageUrl(int index) {
        // An out-of-range index throws from ArrayList.get; there is no null fallback here.
        return mImageUrls.get(index);
    }

    @Override
    public IAvatarList clone() {
        return new AvatarList(mImageUrls);
    }
}
