/*
 * Declares the one call views use to show an image named by a text source; ImagePainter implements
 * it over an in-memory cache.
 */
package com.valsaro.callertunes.domain.components.image_cache;

import android.widget.ImageView;

public interface IImagePainter {
    /**
     * Shows the image of source in view once loaded. source is an http(s) URL, a content or file
     * URI, "android.resource://<package>/<id>" or "tel:<number>" (that contact's photo). A view
     * painted again before the load ends shows only the later image.
     */
    void paint(ImageView view, String source);
}
