/*
 * Declares image download, answering with a Bitmap.
 */
package com.valsaro.callertunes.domain.components.api;

import android.graphics.Bitmap;

public interface IListenApiImage {
    // oapi
    void getImage (String url, IListenApiListener<Bitmap> listener);
}
