/*
 * Holds the app's custom permission names as string constants, each prefixed with the app package.
 */
package com.valsaro.callertunes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valsaro.callertunes.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.valsaro.callertunes.permission.MAPS_RECEIVE";
    }
}
