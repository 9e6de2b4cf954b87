/*
 * Holds trace event names as strings: Source entries are marked "from" and Type entries "to",
 * matching addEventTraceLog's fromSource and toCard parameters.
 */
package com.valsaro.callertunes.domain.components.api;

public class TraceEvent {
    // from
    public static class Source {
        public static String People = "People";
        public static String GetMoreCredit = "GetMoreCredit";
        public static String Account = "Account";
        public static String Purchase = "Purchase";
    }

    // to
    public static class Type {
        public static String UpgradeStandard = "UpgradeStandard";
        public static String UpgradePremium = "UpgradePremium";
        public static String GetMoreCredit = "GetMoreCredit";
    }
}
