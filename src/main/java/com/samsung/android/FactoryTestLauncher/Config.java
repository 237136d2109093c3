/*
 * Reads and writes the factory gadget mode, held as a string in the system property
 * sys.factory.gadgetmode, and reports three feature flags read through Support.Feature. The mode
 * checks re-read the property on every call and cache nothing, so a value written by setConfigMode
 * is seen by the next query. Each method logs the value it read or wrote.
 */
package com.samsung.android.FactoryTestLauncher;

import android.content.Context;
import android.widget.Toast;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

public class Config {
    private static final String CLASS_NAME   = "Config";

    /**
     * These are the three values the is...Mode checks compare against; any other property value,
     * including an unset one, makes all three checks return false.
     */
    public static final String SUPER  = "super";
    public static final String TESTER = "tester";
    public static final String USER   = "user";

    /**
     * The reboot, download and upload mode activities compare the typed text to this value with
     * equalsIgnoreCase, so "msp" passes as well.
     */
    public static final String REBOOT_PASSWORD = "MSP";

    public static String getConfigMode() {
        String mode = Support.Properties.get("sys.factory.gadgetmode", false);
        FTLUtil.log_i(CLASS_NAME, "getConfigMode", mode);

        return mode;
    }

    /**
     * The mode is written without being checked against SUPER, TESTER or USER. A null context
     * still sets the property and only skips the toast.
     */
    public static void setConfigMode(String mode, Context context) {
        FTLUtil.log_i(CLASS_NAME, "setConfigMode", mode);
        Support.Properties.set("sys.factory.gadgetmode", mode);
        if(context != null)
            Toast.makeText(context, mode + " Mode Enabled", Toast.LENGTH_SHORT).show();
    }

    public static boolean isSuperMode() {
        String mode = Support.Properties.get("sys.factory.gadgetmode", false);
        FTLUtil.log_i(CLASS_NAME, "isSuperMode", mode);
        // Calling equals on the constant means a null property value gives false instead of
        // throwing.
        if(!SUPER.equals(mode)) {
            return false;
        }

        return true;
    }

    public static boolean isTesterMode() {
        String mode = Support.Properties.get("sys.factory.gadgetmode", false);
        FTLUtil.log_i(CLASS_NAME, "isTesterMode", mode);
        if(!TESTER.equals(mode)) {
            return false;
        }

        return true;
    }

    public static boolean isUserMode() {
        String mode = Support.Properties.get("sys.factory.gadgetmode", false);
        FTLUtil.log_i(CLASS_NAME, "isUserMode", mode);
        if(!USER.equals(mode)) {
            return false;
        }

        return true;
    }

    public static boolean isEFMEnable() {
        boolean isEFMEnable = Support.Feature.getBoolean("EasyFactorytestMonitoring");
        FTLUtil.log_i(CLASS_NAME, "isEFMEnable", isEFMEnable +"");
        return isEFMEnable;
    }

    public static boolean isMyFilesEnable() {
        boolean isMyfilesEnable = Support.Feature.getBoolean("LiteMyFiles");
        FTLUtil.log_i(CLASS_NAME, "isMyFilesEnable", isMyfilesEnable + "");

        return isMyfilesEnable;
    }

    public static boolean isGadgetModeEnable() {
        boolean isGadgetEnable = Support.Feature.getBoolean("GadgetMode");
        FTLUtil.log_i(CLASS_NAME, "isGadgetModeEnable", isGadgetEnable + "");
        return isGadgetEnable;
    }
}
