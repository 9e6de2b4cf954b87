/*
 * Contract for one service notice: id, title, body, image, an optional link and its date.
 */
package com.valsaro.callertunes.domain.model.notice;

import java.util.Date;

/**
 * A notice (or a banner) from the service.
 */
public interface INotice {
    String getId();
    String getTitle();
    String getContent();
    String getImageUrl();
    /** Page opened when the notice is tapped, or null. */
    String getLinkUrl();
    Date getDate();
}
