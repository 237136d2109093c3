/*
 * Requests a firmware version string by broadcast and waits for the reply. A caller registers for
 * the response action, optionally with a timeout, sends the request action, and calls
 * getFirmwareVersion to poll the shared mFirmwareVersion field that the receiver fills. It then
 * unregisters, which also clears the result. NFC replies supply vendor plus version, WLAN replies
 * supply one version extra, and a missing result becomes "N".
 */
package com.samsung.android.FactoryTestLauncher.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class FirmwareVersionReaderIntent {
    private String CLASS_NAME = FirmwareVersionReaderIntent.class.getSimpleName();
    private BroadcastReceiver mBroadcastReceiver;
    private Context mContext;
    /**
     * Volatile because the receiver writes it on the thread that delivers broadcasts, while
     * getFirmwareVersion may poll on another thread.
     */
    private volatile String mFirmwareVersion = null;
    private long mStartTime = -1;
    private long mTimeOut = -1;

    public static final String ACTION_REQUEST_NFC_FIRMWARE = "services.nfc.action.GET_FIRMWARE_VERSION";
    public static final String ACTION_RESPONSE_NFC_FIRMWARE = "services.nfc.action.GET_FIRMWARE_VERSION_RESPONSE";
    private static final String EXTRA_NFC_VENDOR = "vendor";
    private static final String EXTRA_NFC_VERSION = "version";
    public static final String ACTION_REQUEST_WIFI_FIRMWARE = "com.sec.android.app.wlantest.WIFI_VER_INFO";
    public static final String ACTION_RESPONSE_WIFI_FIRMWARE = "com.sec.android.app.wlantest.WIFI_VER_RESPONSE";
    private static final String EXTRA_WIFI_VERSION = "S_DATA";

    public FirmwareVersionReaderIntent(String tag, Context context) {
        CLASS_NAME = tag + FirmwareVersionReaderIntent.class.getSimpleName();
        mContext = context;
    }

    /**
     * Only this overload sets a timeout. With the one-argument form, getFirmwareVersion returns at
     * once.
     */
    public void registerReceiver(String action, long timeout) {
        mStartTime = System.currentTimeMillis();
        mTimeOut = timeout;
        registerReceiver(action);
    }

    public void registerReceiver(String action) {
        FTLUtil.log_d(CLASS_NAME, "registerReceiver action = " + action);
        // The receiver is built once and reused by later registrations until unRegisterReceiver
        // clears it.
        if(mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FTLUtil.log_d(CLASS_NAME, "onReceive = " + intent.getAction());

                if (ACTION_RESPONSE_NFC_FIRMWARE.equalsIgnoreCase(intent.getAction())) {
                    String vendor = intent.getStringExtra(EXTRA_NFC_VENDOR);
                    String version = intent.getStringExtra(EXTRA_NFC_VERSION);
                    FTLUtil.log_d(CLASS_NAME, "vendor = " + vendor, ", version = " + version);
                    mFirmwareVersion = vendor + version;
                } else if (ACTION_RESPONSE_WIFI_FIRMWARE.equalsIgnoreCase(intent.getAction())) {
                    String version = intent.getStringExtra(EXTRA_WIFI_VERSION);
                    FTLUtil.log_d(CLASS_NAME, ", version = " + version);
                    mFirmwareVersion = version;
                }

                // Any delivered broadcast ends the wait. A reply without the version extra, or a
                // different action, still leaves "N".
                if(mFirmwareVersion == null) {
                    mFirmwareVersion = "N";
                }
            }
            };
        }
        mContext.registerReceiver(mBroadcastReceiver, new IntentFilter(action));
    }

    public void unRegisterReceiver() {
        FTLUtil.log_d(CLASS_NAME, "unRegisterReceiver");
        if(mBroadcastReceiver == null) {
            FTLUtil.log_w(CLASS_NAME, "unRegisterReceiver = mBroadcastReceiver is null");
            return;
        }
        mContext.unregisterReceiver(mBroadcastReceiver);
        // Cleared so a later registerReceiver builds and registers a fresh receiver, and a later
        // request waits for its own reply.
        mBroadcastReceiver = null;
        mFirmwareVersion = null;
    }

    public void sendRequest(String action) {
        FTLUtil.log_d(CLASS_NAME, "sendRequest = " + action);
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        intent.putExtra("package", mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }

    public String getFirmwareVersion() {
        // The start is reset here, so the timeout runs from this call and the start-time test
        // below never fires. Only an unset timeout makes the method return immediately.
        mStartTime = System.currentTimeMillis();
        if(mStartTime == -1 || mTimeOut == -1) {
            FTLUtil.log_d(CLASS_NAME, "getFirmwareVersion not setted Time out return = " + mFirmwareVersion);
            return mFirmwareVersion;
        }
        // Polls every 100 ms through FTLUtil.Sleep, so a 1000 ms timeout allows about ten checks
        // before giving up.
        while (mFirmwareVersion == null) {
            if (System.currentTimeMillis() - mStartTime >= mTimeOut) {
                break;
            } else {
                FTLUtil.Sleep.sleep(100);
            }
        }

        // A null, empty or "null" result, in any letter case, is normalized to "N".
        if(mFirmwareVersion == null || mFirmwareVersion.isEmpty()
                || "null".equalsIgnoreCase(mFirmwareVersion)) {
            FTLUtil.log_d(CLASS_NAME, "FirmwareVersion is null or empty");
            mFirmwareVersion = "N";
        }
        return mFirmwareVersion;
    }
}
