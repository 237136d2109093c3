/*
 * Watches for attached_muic_cable uevents and, after each one, rereads the attached device from
 * sysfs. When the value changes and the rid node is absent, a value of No VPS turns the LCD on.
 * onCreate starts the observer and does one read, and onDestroy stops observing; the service does
 * not allow binding.
 */
package com.samsung.android.FactoryTestLauncher.addons.JigHistory;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SemUEventObserver;

import com.samsung.android.FactoryTestLauncher.modules.ModulePower;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

public class JigHistoryServiceForTypeB extends Service {
    public static final String CLASS_NAME = "JigHistoryServiceForTypeB";

    private Context mContext = null;

    /**
     * Last value read from attached_dev, compared on each update so that repeated events with the
     * same value do nothing.
     */
    private String curJig = "";

    private final String MUIC_NOTI = "attached_muic_cable"; // MUIC Notification

    private SemUEventObserver mCCICObserver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FTLUtil.log_d(CLASS_NAME, "onCreate");

        mContext = this;
        initUEventObserver();
        updateCCIC();
    }

    @Override
    public void onDestroy() {
        mCCICObserver.stopObserving();
        super.onDestroy();
    }

    public void initUEventObserver() {
        mCCICObserver = new SemUEventObserver() {
            @Override
            public void onSemUEvent(SemUEvent event) {
                FTLUtil.log_d(CLASS_NAME, "onUEvent", "get muic rid uevent");
                // Posts an empty message so that updateCCIC runs 100 ms later on the handler's
                // thread.
                mMUICUEventHandler.sendMessageDelayed(mMUICUEventHandler.obtainMessage(), 100);
            }
        };

        FTLUtil.log_d(CLASS_NAME, "initUEventObserver", "register uevent : " + MUIC_NOTI);
        mCCICObserver.startObserving(MUIC_NOTI);
    }

    /**
     * Built with no explicit looper, so it uses the looper of the thread that creates the service.
     */
    private Handler mMUICUEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateCCIC();
        }
    };

    private void updateCCIC() {
        String cur = Support.Kernel.read("/sys/class/sec/switch/attached_dev", true);

        if (!curJig.equals(cur)) {
            checkJigState(cur);
        }

        curJig = cur;
    }

    private void checkJigState(String jig) {
        FTLUtil.log_d(CLASS_NAME, "checkJigState", "");
        // Acts only on devices without the rid node, and the comparison ignores letter case.
        if (!Support.Kernel.isExistFile("/sys/class/sec/ccic/rid")) {
            if ("No VPS".equalsIgnoreCase(jig)) {
                ModulePower.instance(mContext).lcdOn();
            }
        }
    }
}
