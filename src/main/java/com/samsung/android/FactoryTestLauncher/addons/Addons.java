/*
 * Starts the add-on services through a lazily created singleton: instance builds the object from
 * the first context it receives, and start launches the FTLClient service and binds the screen
 * record service through its manager.
 */
package com.samsung.android.FactoryTestLauncher.addons;

import android.content.Context;
import android.content.Intent;

import com.samsung.android.FactoryTestLauncher.addons.FTLClient.FTLClient;
import com.samsung.android.FactoryTestLauncher.addons.ScreenRecord.ScreenRecordServiceManager;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

public class Addons {
    public static final String CLASS_NAME = "Addons";
    public static Addons mAddons = null;
    private Context mContext;

    /**
     * Later calls ignore their context argument and return the object built on the first call,
     * even when that first context was null.
     */
    public static Addons instance(Context context) {
        if(mAddons == null) {
            mAddons = new Addons(context);
        }
        return mAddons;
    }
    
    private Addons(Context context) {
        mContext = context;
    }
    
    /**
     * Does nothing without a context. FTLClient starts unless the FLS value is FlexibleLogPlus;
     * the screen record service is bound whatever the property holds.
     */
    public void start() {
        if(mContext == null) {
            return;
        }

        String flsValue = Support.Properties.get("persist.sys.fls.ver", false);
        FTLUtil.log_i(CLASS_NAME, "start", "FLS Ver : " + flsValue);

        // The match ignores case, and a null property value does not match, so an unset property
        // leads to starting the service.
        if("FlexibleLogPlus".equalsIgnoreCase(flsValue)) {
            FTLUtil.log_i(CLASS_NAME, "start", "Temporary deactivation FTLClient");
        } else {
            mContext.startService(new Intent(mContext, FTLClient.class));
        }

        ScreenRecordServiceManager.getInstance(mContext).bindScreenRecordService();
    }
}
