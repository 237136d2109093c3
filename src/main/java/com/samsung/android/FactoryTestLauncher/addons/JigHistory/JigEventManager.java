/*
 * Collects fixed notification strings for jig events: two private name tables, a public log size
 * limit and a public enum pairing each constant with its string.
 */
package com.samsung.android.FactoryTestLauncher.addons.JigHistory;

public abstract class JigEventManager {
    public static final int MAX_LOG_SIZE = 1000;

    private final String[] CCIC_NOTI = {
        "RID_UNDEFINED",
        "RID_000K",
        "RID_001K",
        "RID_255K",
        "RID_301K",
        "RID_523K",
        "RID_619K",
        "RID_OPEN",
        "ERR_STATE:1",
        "ERR_STATE:2",
        "ERR_STATE:3",
        "ERR_STATE:4",
        "ERR_STATE:5",
        "ERR_STATE:6",
        "ERR_STATE:7",
        "attached_muic_cable"
    };

    private final String[] CC_NOTI = {
            "NO_DETERMINATION",
            "CC1_ACTIVE",
            "CC2_ACTIVE",
            "AUDIO_ACCESSORY",
            "DEBUG_ACCESSORY",
            "CCIC_ERROR",
            "DISABLED",
            "RFU"
    };

    /**
     * Unlike CCIC_NOTI, this list includes RID_056K and has no ERR_STATE entries;
     * ATTACHED_MUIC_CABLE maps to the same string that JigHistoryServiceForTypeB observes.
     */
    public enum CCIC_NOTI_FOR_FACTORYUSB1 {
        RID_UNDEFINED("RID_UNDEFINED"),
        RID_000K("RID_000K"),
        RID_001K("RID_001K"),
        RID_056K("RID_056K"),
        RID_255K("RID_255K"),
        RID_301K("RID_301K"),
        RID_523K("RID_523K"),
        RID_619K("RID_619K"),
        RID_OPEN("RID_OPEN"),
        ATTACHED_MUIC_CABLE("attached_muic_cable");

        private String mStrValue = "";
        /**
         * Each constant's string is fixed here and returned unchanged by getValue.
         */
        private CCIC_NOTI_FOR_FACTORYUSB1(String strVal) {
            mStrValue = strVal;
        }

        public String getValue() {return mStrValue;}
    }
}
