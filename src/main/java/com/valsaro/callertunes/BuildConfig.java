package com.valsaro.callertunes;

import java.util.Date;

/**
 * Build facts shown on the help screen. Written by hand (Maven has no generated BuildConfig):
 * set BUILD_TIME to the build's date when making a release.
 */
public final class BuildConfig {
    /** 2026-12-15 00:00 UTC. */
    public static final Date BUILD_TIME = new Date(1797292800000L);
}
