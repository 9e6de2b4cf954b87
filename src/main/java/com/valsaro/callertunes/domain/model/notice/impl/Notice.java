/*
 * Immutable notice record: all six values are set once by the constructor and returned unchanged
 * by the getters. The Date is stored and returned as given, not copied, so a caller that mutates
 * that Date object changes this notice's date.
 */
package com.valsaro.callertunes.domain.model.notice.impl;

import com.valsaro.callertunes.domain.model.notice.INotice;

import java.util.Date;

public class Notice implements INotice {
    private final String mId;
    private final String mTitle;
    private final String mContent;
    private final String mImageUrl;
    private final String mLinkUrl;
    private final Date mDate;

    public Notice(String id, String title, String content, String imageUrl, String linkUrl, Date date) {
        mId = id;
        mTitle = title;
        mContent = content;
        mImageUrl = imageUrl;
        mLinkUrl = linkUrl;
        mDate = date;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getContent() {
        return mContent;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public String getLinkUrl() {
        return mLinkUrl;
    }

    @Override
    public Date getDate() {
        return mDate;
    }
}
