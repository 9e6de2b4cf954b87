/*
 * Maps each URL to a file named by the MD5 of the URL under cacheDir/images, so contains, get and
 * put agree on the path without any index. put writes PNG data to a side file and renames it into
 * place, so get only decodes complete files.
 */
package com.valsaro.callertunes.domain.components.image_cache.image_sources.url;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image files downloaded from URLs, kept in the app's cache directory, one file per URL.
 */
public class ImageFileCache {
    private static File sDirectory;

    public static void initialize(Context context) {
        sDirectory = new File(context.getCacheDir(), "images");
        sDirectory.mkdirs();
    }

    public static boolean contains(String url) {
        return fileOf(url).exists();
    }

    /**
     * Null when the URL is not cached or its file does not decode.
     */
    public static Bitmap get(String url) {
        File file = fileOf(url);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void put(String url, Bitmap bitmap) {
        File file = fileOf(url);
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            // PNG is lossless, so the quality argument 100 has no effect and the stored copy keeps
            // the decoded pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return;
        }
        temp.renameTo(file);
    }

    private static File fileOf(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the digest as unsigned, and %032x pads with leading
            // zeros, so every name is exactly 32 hex digits even when the digest starts with zero
            // bytes.
            return new File(sDirectory, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
