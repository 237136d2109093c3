/*
 * Wraps a SemDvfsManager booster created under the name "APP_LAUNCH" so that each activity start
 * first asks for a boost for the target package. getInstance builds the single instance once, and
 * its constructor fills the static booster and context that the static startActivityWithDvfs
 * reads. getInstance must therefore run before any launch, and contexts passed to later
 * getInstance calls are ignored.
 */
package com.samsung.android.FactoryTestLauncher.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.os.SemDvfsManager;

public class DvfsUtil {
    final static String CLASS_NAME = DvfsUtil.class.getSimpleName();

    private static SemDvfsManager mAppLauncherBooster;
    private static Context mContext;
    private static DvfsUtil mDvfsUtil;

    // For the apk launching
    public static DvfsUtil getInstance(Context context) {
        if(mDvfsUtil == null)
            mDvfsUtil = new DvfsUtil(context);
        return mDvfsUtil;
    }

    private DvfsUtil(Context context) {
        if((mContext != context) || (mAppLauncherBooster == null)) {
            mAppLauncherBooster = SemDvfsManager.createInstance(context.getApplicationContext(), "APP_LAUNCH", 21);
            mContext = context;
        }
    }

    /**
     * Returns false when there is no booster or acquire throws. For example, an intent with no
     * component makes getComponent() null, and the exception that follows is caught here. The only
     * caller ignores the result.
     */
    private static boolean acquireAppLaunch(Intent intent) {

        if(mAppLauncherBooster != null) {
            try{
                mAppLauncherBooster.acquire(intent.getComponent().getPackageName());
            }
            catch(Exception e) {
                FTLUtil.log_e(CLASS_NAME, "acquireAppLaunch","appLauncherBooster is failed");
                e.printStackTrace();
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * A failed boost never stops the launch. Only ActivityNotFoundException is caught, so other
     * exceptions from startActivity reach the caller.
     */
    public static void startActivityWithDvfs(Intent intent)
    {
        try {
            acquireAppLaunch(intent);
            mContext.startActivity(intent);
            FTLUtil.log_i(CLASS_NAME, "startActivityWithDvfs", "");

        } catch (ActivityNotFoundException e) {
            FTLUtil.log_e(e);
        }
    }
}
