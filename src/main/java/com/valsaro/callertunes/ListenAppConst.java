/*
 * Groups the app's shared constants into nested abstract holders: millisecond timings, display
 * sizes and permission request codes. Being abstract, neither the outer class nor the holders can
 * be instantiated.
 */
package com.valsaro.callertunes;

import com.valsaro.callertunes.foundation.unit.IUnit;
import com.valsaro.callertunes.foundation.unit.Unit;

public abstract class ListenAppConst {
    public static final int PEOPLE = 1;

    public abstract static class Time {
        /**
         * Timings are in milliseconds, so _30_SECONDS equals 30 × SECONDS, which is 30 × 1000 =
         * 30000.
         */
        public static final int SECONDS = 1000;
        public static final int _1_SECONDS = 1000;
        public static final int _2_SECONDS = 2000;
        public static final int _3_SECONDS = 3000;
        public static final int _5_SECONDS = 5000;
        public static final int _30_SECONDS = 30000;
        public static final int _500_MILLI_SECONDS = 500;
        /**
         * Unlike the other Time entries, this holds 7, a count and not milliseconds.
         */
        public static final int WEEKS = 7;
    }
    public abstract static class Size {
        /**
         * Each size is built once, when the class loads, through the Unit factories: dp for
         * dimensions and sp for text sizes.
         */
        public static final IUnit _60_DP = Unit.defineDP(60);
        public static final IUnit _70_DP = Unit.defineDP(70);
        public static final IUnit _80_DP = Unit.defineDP(80);
        public static final IUnit _100_DP = Unit.defineDP(100);
        public static final IUnit _35_SP = Unit.defineSP(35);
        public static final IUnit _15_SP = Unit.defineSP(15);
    }

    public abstract static class permissions {
        /**
         * The codes run consecutively from 1101 to 1111 and are all distinct, so a permission
         * result can be matched to the request that asked for it.
         */
        public static final int REQ_CODE_PERMISSION_AUTO_SMS = 1101;
        public static final int REQ_CODE_PERMISSION_CALL_POPUP = 1102;
        public static final int REQ_CODE_PERMISSION_DRIVE = 1103;
        public static final int REQ_CODE_PERMISSION_FOR_GALLERY = 1104;
        public static final int REQ_CODE_PERMISSION_LTP = 1105;
        public static final int REQ_CODE_PERMISSION_CALENDAR = 1106;
        public static final int REQ_CODE_PERMISSION_LOCATION = 1107;
        public static final int REQ_CODE_PERMISSION_CONTACTS = 1108;
        public static final int REQ_CODE_PERMISSION_PHONE = 1109;
        public static final int REQ_CODE_PERMISSION_REC = 1110;
        public static final int REQ_CODE_PERMISSION_TTS = 1111;
    }
}
