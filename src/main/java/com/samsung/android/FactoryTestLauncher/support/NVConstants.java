/*
 * Named integer ids gathered in one place. The class holds only constants and has no behavior.
 * Declaration order does not follow value order, and all nineteen int values are distinct.
 */
package com.samsung.android.FactoryTestLauncher.support;

public class NVConstants {

    private static final String CLASS_NAME = NVConstants.class.getSimpleName();

    public static final int NV_SMD = 1;
    public static final int NV_CAL_4G = 7;
    public static final int NV_FINAL_4G = 11;
    public static final int NV_IMEI = 16;
    public static final int NV_DMB = 28;
    public static final int NV_NFC_TEST = 30;
    public static final int NV_LCiA = 31;
    public static final int TEST_MAIN_NAD = 29;

    public static final int NV_ID_CHECK = 82;
    public static final int NV_DTV = 311;

    public static final int NV_NFC_CARD_MODE = 117;
    public static final int NV_NFC_SELF_TEST = 145;

    /**
     * The 5G and UWB CAL/FINAL pairs use consecutive ids, while the 4G pair (7 and 11) does not.
     */
    public static final int NV_CAL_5G = 284;
    public static final int NV_FINAL_5G = 285;

    public static final int NV_CAL_UWB = 344;
    public static final int NV_FINAL_UWB = 345;

    public static final int NV_MST_TEST = 109;
    public static final int NV_PRE_LCiA = 76; // Pre- LCIA

    public static final int NV_15 = 133;
}
