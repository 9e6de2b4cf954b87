/*
 * Holds decoded bitmaps in an LruCache whose limit and item sizes are both counted in bytes.
 */
package com.valsaro.callertunes.domain.components.image_cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded images held in memory, up to an eighth of the app's memory class, the least recently
 * used dropped first.
 */
public class ImageCache {
    private final LruCache<String, Bitmap> mBitmaps;

    public ImageCache(Context context) {
        int memoryClassMb = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        // Memory class is in megabytes: 192 gives 192 * 1024 * 1024 / 8 = 25165824 bytes.
        mBitmaps = new LruCache<String, Bitmap>(memoryClassMb * 1024 * 1024 / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // LruCache's default size of 1 per item would turn the byte limit into an item
                // count.
                return bitmap.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        return mBitmaps.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        mBitmaps.put(key, bitmap);
    }
}
