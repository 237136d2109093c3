/*
 * Runs a started service that launches a LogcatHelper thread and two real-time monitoring
 * services, then tears them down when the service is destroyed. onStartCommand creates the helper
 * once, starts it, sets a static flag that isRunningEFM exposes, and then starts the controller
 * and view services. onDestroy clears the flag, stops the helper's logcat process, unregisters the
 * helper's receiver and stops both services. onBind returns null, so the service can only be
 * started, not bound.
 */
package com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring.EFMRealTimeView.EFMRealTimeControllService;
import com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring.EFMRealTimeView.EFMRealTimeViewService;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class EFMService extends Service {

    public static final String CLASSNAME = "EFMService";

    private LogcatHelper mLogcatHelper;
    /**
     * Static so that isRunningEFM can be read without an instance: it is true from onStartCommand
     * until onDestroy.
     */
    private static boolean isRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        FTLUtil.log_i(CLASSNAME, "onBind");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FTLUtil.log_i(CLASSNAME, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mLogcatHelper == null) {
            mLogcatHelper = new LogcatHelper(EFMService.this);
        }
        mLogcatHelper.start();
        isRunning = true;
        startEFMRealTime();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        FTLUtil.log_i(CLASSNAME, "onDestroy");

        isRunning = false;
        // Clears the helper's loop flag and destroys its logcat process, so a read blocked in the
        // helper's thread can return.
        LogcatHelper.stopHelper();
        mLogcatHelper.unregisterReceiver();
        stopEFMRealTime();
        super.onDestroy();
    }

    public void startEFMRealTime() {
        Intent intentEFMController = new Intent(EFMService.this, EFMRealTimeControllService.class);
        startService(intentEFMController);

        Intent intentEFMView = new Intent(EFMService.this, EFMRealTimeViewService.class);
        startService(intentEFMView);
    }

    private void stopEFMRealTime() {
        Intent intentEFMController = new Intent(EFMService.this, EFMRealTimeControllService.class);
        stopService(intentEFMController);

        Intent intentEFMView = new Intent(EFMService.this, EFMRealTimeViewService.class);
        stopService(intentEFMView);
    }

    public static boolean isRunningEFM() {
        return isRunning;
    }
}
