/*
 * The fields are public and start at Java's defaults of 0 and false, so an option left untouched
 * preloads nothing for that list.
 */
package com.valsaro.callertunes.domain.components.initializer.impl;

/**
 * How many images of each cached list to download ahead: a threshold, read as a percentage of
 * the list's size when its flag says so, else as a count.
 */
public class PreloadOptions {
    public float peopleImageCacheThreshold;
    public boolean peopleImageCacheThresholdIsPercentage;
    public float topMusicImageCacheThreshold;
    public boolean topMusicImageCacheThresholdIsPercentage;
    public float newMusicImageCacheThreshold;
    public boolean newMusicImageCacheThresholdIsPercentage;
    public float freeStatusImageCacheThreshold;
    public boolean freeStatusImageCacheThresholdIsPercentage;
    public float bannerImageCacheThreshold;
    public boolean bannerImageCacheThresholdIsPercentage;
    public float avatarImageCacheThreshold;
    public boolean avatarImageCacheThresholdIsPercentage;
    public float purchasedRbtImageCacheThreshold;
    public boolean purchasedRbtImageCacheThresholdIsPercentage;

    /**
     * The number of images to preload out of size.
     */
    static int countOf(int size, float threshold, boolean isPercentage) {
        // Percentage mode rounds up, count mode truncates, and the result is clamped to 0..size.
        // Example: size 7 at 30 percent gives ceil(2.1) = 3; a count threshold of 2.9 gives 2; a
        // count threshold of 50 gives 7.
        int count = isPercentage ? (int) Math.ceil(size * threshold / 100f) : (int) threshold;
        return Math.max(0, Math.min(size, count));
    }
}
