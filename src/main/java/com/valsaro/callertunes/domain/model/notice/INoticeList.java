/*
 * Countable list of notices with bounds-checked access by index.
 */
package com.valsaro.callertunes.domain.model.notice;

public interface INoticeList {
    int getNoticeCount();
    /** null when index is out of range. */
    INotice getNotice(int index);
}
