/*
 * Notice list filled once from the constructor's list, or left empty by the no-argument
 * constructor. The entries are copied into a list of its own.
 */
package com.valsaro.callertunes.domain.model.notice.impl;

import com.valsaro.callertunes.domain.model.notice.INotice;
import com.valsaro.callertunes.domain.model.notice.INoticeList;

import java.util.ArrayList;
import java.util.List;

public class NoticeList implements INoticeList {
    private final List<INotice> mNotices = new ArrayList<INotice>();

    public NoticeList() {
    }

    public NoticeList(List<INotice> notices) {
        mNotices.addAll(notices);
    }

    @Override
    public int getNoticeCount() {
        return mNotices.size();
    }

    @Override
    public INotice getNotice(int index) {
        // Out-of-range indexes give null; getNotice(0) on an empty list returns null.
        return index >= 0 && index < mNotices.size() ? mNotices.get(index) : null;
    }
}
