/*
 * Decodes one of the app's own resources into a Bitmap through the Resources kept by initialize,
 * which must run before load; undecodable resources give null.
 */
package com.valsaro.callertunes.domain.components.image_cache.image_sources.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a bitmap resource of the app.
 */
public class ImageSourceFromResource {
    private static Resources sResources;

    public static void initialize(Context context) {
        sResources = context.getResources();
    }

    public static Bitmap load(int resId) {
        return BitmapFactory.decodeResource(sResources, resId);
    }
}
