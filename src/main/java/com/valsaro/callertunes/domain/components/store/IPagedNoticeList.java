package com.valsaro.callertunes.domain.components.store;

import com.valsaro.callertunes.domain.model.notice.INoticeList;

/**
 * One page of the service's notices (IListenApiStore.getNoticeList(pageIndex, pageSize, ...)).
 */
public interface IPagedNoticeList extends INoticeList {
}
