/*
 * Opens a content or file URI through the ContentResolver kept by initialize and decodes the
 * stream into a Bitmap; initialize must run before load.
 */
package com.valsaro.callertunes.domain.components.image_cache.image_sources.uri;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads an image from a content or file URI.
 */
public class ImageSourceFromUri {
    private static ContentResolver sResolver;

    public static void initialize(Context context) {
        sResolver = context.getContentResolver();
    }

    public static Bitmap load(Uri uri) {
        try (InputStream in = sResolver.openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
