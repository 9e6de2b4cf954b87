/*
 * Serves a cached bitmap at once. Otherwise it clears the view, loads on a three-thread pool,
 * caches the result and posts it to the main thread. The view's tag records the last source asked
 * for and gates the final update.
 */
package com.valsaro.callertunes.domain.components.image_cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.valsaro.callertunes.domain.components.image_cache.image_sources.contact.ImageSourceFromContact;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.resource.ImageSourceFromResource;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.uri.ImageSourceFromUri;
import com.valsaro.callertunes.domain.components.image_cache.image_sources.url.ImageSourceFromUrl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images on worker threads from the source their scheme names, keeps them in an
 * ImageCache and sets them on the main thread.
 */
public class ImagePainter implements IImagePainter {
    private final ImageCache mCache;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private ImagePainter(Context context) {
        mCache = new ImageCache(context);
    }

    public static IImagePainter create(Context context) {
        return new ImagePainter(context);
    }

    @Override
    public void paint(final ImageView view, final String source) {
        // Tagging first makes any earlier load still in flight for this view see a different tag
        // and skip its update.
        view.setTag(source);
        Bitmap cached = mCache.get(source);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        // Cleared so the previous image does not linger while the new one loads.
        view.setImageDrawable(null);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(source);
                // A failed load caches nothing and leaves the view empty, so the next paint of
                // this source tries again.
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so a later paint of this source is served
                // at once.
                mCache.put(source, bitmap);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (source.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap load(String source) {
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            return ImageSourceFromUrl.load(source);
        }
        if ("tel".equals(scheme)) {
            // The number is the part after the scheme, e.g. "tel:12345" yields "12345".
            return ImageSourceFromContact.load(uri.getSchemeSpecificPart());
        }
        if ("android.resource".equals(scheme)) {
            try {
                // The id is the last path segment, e.g. .../42 gives 42; a non-numeric or missing
                // segment makes parseInt throw and yields null.
                return ImageSourceFromResource.load(Integer.parseInt(uri.getLastPathSegment()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Every other scheme, content and file included, goes to the URI loader.
        return ImageSourceFromUri.load(uri);
    }
}
