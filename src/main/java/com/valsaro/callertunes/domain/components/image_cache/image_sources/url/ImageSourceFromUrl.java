/*
 * Serves a URL's image from ImageFileCache when present, otherwise downloads it with a blocking
 * OkHttp call, decodes the body and stores the decoded bitmap back into the file cache.
 */
package com.valsaro.callertunes.domain.components.image_cache.image_sources.url;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Loads an image from a URL through ImageFileCache. Blocks: call it off the main thread.
 */
public class ImageSourceFromUrl {
    private static OkHttpClient sClient;

    public static void initialize(Context context) {
        sClient = new OkHttpClient();
    }

    /**
     * Null when the download fails or is not an image.
     */
    public static Bitmap load(String url) {
        Bitmap bitmap = ImageFileCache.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            // A malformed URL makes Request.Builder throw IllegalArgumentException, which is
            // caught below and gives null.
            Response response = sClient.newCall(new Request.Builder().url(url).build()).execute();
            try {
                bitmap = response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            } finally {
                // The body is closed even when decoding fails, which releases the connection.
                response.body().close();
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        // Only a decoded image is cached, so a failed download is tried again on the next call.
        if (bitmap != null) {
            ImageFileCache.put(url, bitmap);
        }
        return bitmap;
    }
}
