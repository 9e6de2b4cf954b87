/*
 * Each draw call tags the view, hands the decode to a shared two-thread pool, and posts the bitmap
 * back to the view's thread, where the tag is compared again before painting. Only the last URL
 * bound to a view can paint it.
 */
package com.valsaro.callertunes.domain.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.valsaro.callertunes.domain.components.image_cache.image_sources.uri.ImageSourceFromUri;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.url.ImageSourceFromUrl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a model object's image (http(s) URL through the image file cache, or a content URI) off
 * the main thread into a view. The view is tagged with the URL, so a recycled row never shows the
 * image of an earlier bind.
 */
public class AlbumImage {
    /**
     * Shared by all calls; at most two images decode at once, and the rest wait in the pool's
     * queue.
     */
    private static final ExecutorService sLoader = Executors.newFixedThreadPool(2);

    public static void draw(final ImageView imageView, final String url, final boolean background) {
        if (imageView == null) {
            return;
        }

        // The tag is set before the empty check, so binding an empty or null URL still stops an
        // earlier pending load from painting this view.
        imageView.setTag(url);
        if (url == null || url.length() == 0) {
            return;
        }

        sLoader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed load leaves the view as it was, even if it still shows an earlier
                // image.
                if (bitmap == null) {
                    return;
                }

                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may have been rebound by now, so the captured url must still
                        // match its tag.
                        if (!url.equals(imageView.getTag())) {
                            return;
                        }

                        if (background) {
                            imageView.setBackground(new BitmapDrawable(imageView.getResources(), bitmap));
                        } else {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        // The http prefix covers https too; anything else is parsed as a URI.
        return url.startsWith("http") ? ImageSourceFromUrl.load(url) : ImageSourceFromUri.load(Uri.parse(url));
    }
}
