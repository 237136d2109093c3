/*
 * Gives the factory tests a single shared object for power tasks. It reads the charging state from
 * the sticky battery broadcast, remembers a battery level that callers set, wakes the screen,
 * switches a full wake lock on and off, and schedules reboots into a chosen mode. doWakeLock(true)
 * creates the lock lazily and acquires it once, and doWakeLock(false) releases it and drops it, so
 * the next true builds a new one. reboot posts a message to the main looper, with the mode as its
 * what and the PowerManager as its obj, which runs one second later.
 */
package com.samsung.android.FactoryTestLauncher.modules;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class ModulePower {

    public static String CLASS_NAME = "ModulePower";
    private static ModulePower mInstance = null;
    private Context mContext = null;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Starts at 0, and this class only stores it through setPrevBattLevel for callers to read
     * back.
     */
    private int mnPrevBattLevel;
    private PowerManager mPowerManager;

    /*
    Battery level regarded as low.
    */
    public final static int BATT_LOW_STANDARD = 50;

    /**
     * These values become Message.what in reboot, and handleMessage maps them to the "normal",
     * "download" and "wdownload" reboot reasons.
     */
    public static final byte REBOOT_MODE_NOMAL = 0;
    public static final byte REBOOT_MODE_DOWNLOAD = 1;
    public static final byte REBOOT_MODE_WIFI_DOWNLOAD = 2;

    /*private constructor */
    private ModulePower(Context context) {
        FTLUtil.log_i(CLASS_NAME, "ModulePower", "Create ModulePower");
        mContext = context;
        mnPrevBattLevel = 0;
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * The first call decides the context; later contexts are ignored.
     */
    static public ModulePower instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModulePower(context);
        }
        return mInstance;
    }

    public PowerManager getPowerManager() {
        return mPowerManager;
    }

    public boolean isCharging() {
        boolean ret = false;
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing and just returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent batteryStatus = mContext.registerReceiver(null, ifilter);

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        // A full battery also counts as charging, and a missing status extra (-1) gives false.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
            status == BatteryManager.BATTERY_STATUS_FULL) {
            ret = true;
        }

        FTLUtil.log_d(CLASS_NAME, "isCharging", ret+"");
        // The plug type is only logged and does not affect the result.
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        switch(chargePlug) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                FTLUtil.log_d(CLASS_NAME, "isCharging", "plugged ac");
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                FTLUtil.log_d(CLASS_NAME, "isCharging", "plugged usb");
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                FTLUtil.log_d(CLASS_NAME, "isCharging", "plugged wireless");
                break;
        }
        return ret;
    }

    public void setPrevBattLevel(int lv) {
        mnPrevBattLevel = lv;
    }

    public int getPrevBattLevel() {
        return mnPrevBattLevel;
    }

    public void lcdOn() {
        FTLUtil.log_i(CLASS_NAME, "lcdOn", "");
        mPowerManager.semWakeUp(SystemClock.uptimeMillis(), 0);
    }

    public void doWakeLock(boolean isWake) {
        FTLUtil.log_i(CLASS_NAME, "doWakeLock", "wake=" + isWake);
        if (isWake) {
            // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is
            // acquired, and ON_AFTER_RELEASE keeps it on briefly after release. The isHeld check
            // stops repeated calls from stacking acquisitions.
            if (mWakeLock == null)
                mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, CLASS_NAME);

            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
                FTLUtil.log_i(CLASS_NAME, "doWakeLock", "FULL WAKELOCK ON");
            }
        } else {
            if (mWakeLock != null) {
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                    FTLUtil.log_i(CLASS_NAME, "doWakeLock", "FULL WAKELOCK OFF");
                }
                // The lock is dropped even when it was not held, so the next doWakeLock(true)
                // creates a fresh one.
                mWakeLock = null;
            }
        }
    }

    public void reboot(byte mode) {
        FTLUtil.log_i(CLASS_NAME, "reboot", "mode=" + mode);
        // The handler is tied to the main looper, so the reboot call runs on the main thread.
        Handler h = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == ModulePower.REBOOT_MODE_NOMAL) {
                    ((PowerManager) msg.obj).reboot("normal");
                } else if (msg.what == ModulePower.REBOOT_MODE_DOWNLOAD) {
                    ((PowerManager) msg.obj).reboot("download");
                } else if (msg.what == ModulePower.REBOOT_MODE_WIFI_DOWNLOAD) {
                    ((PowerManager) msg.obj).reboot("wdownload");
                }
            }
        };

        // The reboot runs after 1000 ms. A mode outside 0 to 2 still delivers the message, but no
        // branch matches, so nothing reboots.
        h.sendMessageDelayed(h.obtainMessage(mode, mPowerManager), 1000);
    }

}
