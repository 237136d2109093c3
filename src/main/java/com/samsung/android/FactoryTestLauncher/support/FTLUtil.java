/*
 * Shared static helpers for logging, window setup and launching. Every log_* overload writes to
 * Android Log under the shared TAG, taking its text from getLogMessage, and the other helpers
 * report through those overloads. The window helpers key off whether the device has a hardware
 * back key and treat its absence as an on-screen navigation bar. The launch helpers build or
 * forward an intent and hand it to the DvfsUtil singleton, whose first creation fixes the context
 * used for every later launch.
 */
package com.samsung.android.FactoryTestLauncher.support;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * <b>Package:</b> com.samsung.android.FactoryTestLauncher.support<br>
 * <b>File:</b> FTLUtil.java<br>
 * <b>Behavior:</b> <b> - Utility classes</b>
 * <p> - Commonly used functions are specified.(re use of source code)
 * <p> - Function name, parameter declaration have been made keeping the readability in mind.
 *
 */

public class FTLUtil {
    private static final String CLASS_NAME = FTLUtil.class.getSimpleName();

    // verbose
    private static final int LOG_LEVEL_V = 0;
    // Debug
    private static final int LOG_LEVEL_D = 1;
    // Information
    private static final int LOG_LEVEL_I = 2;
    // Warning
    private static final int LOG_LEVEL_W = 3;
    // error
    private static final int LOG_LEVEL_E = 4;

    // fatal
    private static final int LOG_LEVEL_F = 5;

    /**
     * Public and not final, so any code can change the tag used by every later log call.
     */
    public static String TAG = "FactoryTestLauncher";
    /**
     * Values for the seq argument of setMspSeqMessage. SEQ_SHORTCUT has no case there, so like
     * SEQ_NONE it yields an empty prefix.
     */
    public static final int SEQ_NONE = 0;
    public static final int SEQ_FTL = 1;
    public static final int SEQ_JHIST = 2;
    public static final int SEQ_SHORTCUT = 3;

    /**
     * Each overload pairs a Log priority with its level constant. The level reaches getLogMessage
     * but does not change the text it builds.
     */
    public static void log_d(String tag, String method) {
        Log.d(TAG, getLogMessage(tag, method, null, LOG_LEVEL_D));
    }

    public static void log_d(String tag, String method, String string) {
        Log.d(TAG, getLogMessage(tag, method, string, LOG_LEVEL_D));
    }

    public static void log_e(String tag, String method) {
        Log.e(TAG, getLogMessage(tag, method, null, LOG_LEVEL_E));
    }

    public static void log_e(String tag, String method, String string) {
        Log.e(TAG, getLogMessage(tag, method, string, LOG_LEVEL_E));
    }

    public static void log_i(String tag, String method) {
        Log.i(TAG, getLogMessage(tag, method, null, LOG_LEVEL_I));
    }

    public static void log_i(String tag, String method, String string) {
        Log.i(TAG, getLogMessage(tag, method, string, LOG_LEVEL_I));
    }

    public static void log_v(String tag, String method) {
        Log.v(TAG, getLogMessage(tag, method, null, LOG_LEVEL_V));
    }

    public static void log_v(String tag, String method, String string) {
        Log.v(TAG, getLogMessage(tag, method, string, LOG_LEVEL_V));
    }

    public static void log_w(String tag, String method) {
        Log.w(TAG, getLogMessage(tag, method, null, LOG_LEVEL_W));
    }

    public static void log_w(String tag, String method, String string) {
        Log.w(TAG, getLogMessage(tag, method, string, LOG_LEVEL_W));
    }

    public static void log_wtf(String tag, String method) {
        Log.wtf(TAG, getLogMessage(tag, method, null, LOG_LEVEL_F));
    }

    public static void log_wtf(String tag, String method, String string) {
        Log.wtf(TAG, getLogMessage(tag, method, string, LOG_LEVEL_F));
    }

    /**
     * Null or empty parts become a single space, and the calling thread id is inserted. For
     * example, tag "Main", method "onCreate", no string and thread 1234 give
     * "[Main$onCreate](1234)  ", where the final space stands for the missing string.
     */
    private static String getLogMessage(String tag, String method, String string, int Level) {
        String log_tag = ((tag == null) || (tag.equals(""))) ? " " : tag;
        String log_method = ((method == null) || (method.equals(""))) ? " " : method;
        String log_string = ((string == null) || (string.equals(""))) ? " " : string;
        String log_message = "[" + log_tag + "$" + log_method + "](" + Process.myTid() + ") " + log_string;
        return log_message;
    }

    /**
     * <br><b>Prototype:</b> public static void log_e(Exception e, boolean isST)</br>
     * <br><b>Behavior:</b> <b>Exception, Error log print</b>.</br>
     *
     * @param e (Exception Error)
     * @param isST Error stack trace print boolean (true:print, false:not print)
     * @return none
     */

    public static void log_e(Exception e, boolean isST) {
        // Writes at warning priority: one line with the exception's toString, then one line per
        // stack frame when isST is true.
        StackTraceElement[] stackTrace = e.getStackTrace();

        Log.w(TAG, "WARNNING: " + e.toString());
        if (isST) {
            for (int i = 0; i < stackTrace.length; i++) {
                Log.w(TAG, "WARNNING:     " + stackTrace[i]);
            }
        }
    }

    /**
     * <br><b>Prototype:</b> public static void log_e(Exception e)</br>
     * <br><b>Behavior:</b> <b>Exception, Error log print</b>.</br>
     *
     * @param e (Exception Error)
     * @return none
     */

    public static void log_e(Exception e) {
        // This overload always includes the stack trace.
        log_e(e, true);
    }

    /**
     * <br><b>Prototype:</b> public static void log_e(Error e, boolean isST)</br>
     * <br><b>Behavior:</b> <b>Exception, Error log print</b>.</br>
     *
     * @param e (Error Error)
     * @param isST Error stack trace print boolean (true:print, false:not print)
     * @return none
     */

    public static void log_e(Error e, boolean isST) {
        // Gives the same output as the Exception overload, for Error instances that overload
        // cannot accept.
        StackTraceElement[] stackTrace = e.getStackTrace();

        Log.w(TAG, "WARNNING: " + e.toString());
        if (isST) {
            for (int i = 0; i < stackTrace.length; i++) {
                Log.w(TAG, "WARNNING:     " + stackTrace[i]);
            }
        }
    }

    /**
     * <br><b>Prototype:</b> public static void log_e(Error e)</br>
     * <br><b>Behavior:</b> <b>Exception, Error log print</b>.</br>
     *
     * @param e (Error Error)
     * @return none
     */

    public static void log_e(Error e) {
        log_e(e, true);
    }

    /**
     * <br><b>Prototype:</b> public static String setMspSeqMessage(int seq, String id, String message)</br>
     * <br><b>Behavior:</b> <b>Creating a string for message output to MSP</b>.</br>
     *
     * @param seq, id, message
     *
     * @return String (MSP log message)
     */

    public static String setMspSeqMessage(int seq, String id, String message) {
        // For example, seq SEQ_FTL, id "A1" and a null message give "[FTL_SEQ][FTL:A1][]". Any seq
        // without a case keeps the empty prefix.
        String prefix = "";

        switch(seq) {
            case SEQ_NONE:
                break;
            case SEQ_FTL:
                prefix = "FTL:";
                break;
            case SEQ_JHIST:
                prefix = "JHIST:";
                break;
        }

        // Null has to become an empty string here, because StringBuilder.append(String) would
        // otherwise write the text null.
        String strId = ((id == null) || (id.equals(""))) ? "" : id;
        String strMessage = ((message == null) || (message.equals(""))) ? "" : message;

        StringBuilder sb = new StringBuilder();
        sb.append("[FTL_SEQ]");
        sb.append("[");
        sb.append(prefix);
        sb.append(strId);
        sb.append("]");
        sb.append("[");
        sb.append(strMessage);
        sb.append("]");
        return sb.toString();
    }

    public static void setRemoveSystemUI(Window window) {

        // Only devices without a hardware back key get the flags, the same test that
        // isNavigationBarEnabled uses.
        final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        FTLUtil.log_i(CLASS_NAME, "setRemoveSystemUI", "hasBackKey : " +hasBackKey);

        if (hasBackKey == false) {
            window.getDecorView().setSystemUiVisibility(0x00000B02);

            View decorView = window.getDecorView();
            // Whenever the hide-navigation bit is cleared, for example after the user swipes the
            // bar in, the listener reapplies the same flags so the bar is hidden again.
            decorView.setOnSystemUiVisibilityChangeListener
                    (new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {

                            if((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0)
                            {
                                decorView.setSystemUiVisibility(0x00000B02);
                            }
                        }
                    });
        }
    }

    /**
     * <br><b>Prototype:</b> public static String getCurrentTime()</br>
     * <br><b>Behavior:</b> <b>Get the current time</b>.</br>
     *
     * @param No Parameter
     * @return current time
     */
    public static String getCurrentTime() {
        // Formats in the default time zone with a 24-hour clock. A new SimpleDateFormat per call
        // avoids sharing that class, which is not thread-safe.
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return format.format(date);
    }

    public static int getStatusBarHeight(Context context)
    {
        int result = 0;
        // getIdentifier returns 0 when the platform dimension is missing, and in that case 0 is
        // returned.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        FTLUtil.log_i(CLASS_NAME, "getStatusBarHeight", "height : " +result);

        return result;
    }

    /**
     * Takes the height from the display cutout when there is one: a safe top of 80 and a safe
     * bottom of 0 give 80, and a top of 80 with a bottom of 30 gives 50. Null insets give 0, and a
     * missing cutout falls back to the resource-based overload.
     */
    public static int getStatusBarHeight(WindowInsets insets, Context context)
    {
        int result;
        DisplayCutout displayCutout;
        if (insets == null) {
            result = 0;
            FTLUtil.log_i(CLASS_NAME, "getStatusBarHeight", "insets null");
        } else {
            displayCutout = insets.getDisplayCutout();
            if(displayCutout == null) {
                FTLUtil.log_i(CLASS_NAME, "getStatusBarHeight", "displaycutout null");
                result = getStatusBarHeight(context);
            } else {
                result = Math.abs(displayCutout.getSafeInsetTop() - displayCutout.getSafeInsetBottom());
            }
            FTLUtil.log_i(CLASS_NAME, "getStatusBarHeight", "over p os, height : " +result);
        }

        return result;
    }

    /**
     * Assumes an on-screen navigation bar exactly when KeyCharacterMap reports no back key.
     */
    public static boolean isNavigationBarEnabled()
    {
        boolean result;

        final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (hasBackKey == true) {
            result = false;
            FTLUtil.log_i(CLASS_NAME, "isNavigationBarEnabled", "Navigation Bar is disabled");
        } else {
            result = true;
            FTLUtil.log_i(CLASS_NAME, "isNavigationBarEnabled", "Navigation Bar is enabled");
        }

        return result;
    }

    /**
     * Scans running processes for one with foreground importance whose process name equals
     * testapp, and stops at the first match. A process whose name differs from the package, such
     * as one with a ":remote" suffix, does not match. A null testapp throws NullPointerException
     * at equals once a foreground process is reached.
     */
    public static boolean isActivityTop(Context context, String testapp)
    {
        boolean result = false;
        ActivityManager am = ModuleCommon.instance(context).getActivityManager();

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        while(iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            if(info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                String pkgname = info.processName;
                if(testapp.equals(pkgname)) {
                    result = true;
                    FTLUtil.log_d(CLASS_NAME, "isActivityTop", "packageName = " + pkgname);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Blocks the caller by running a timed Object.wait on a worker thread and joining that thread.
     * Nothing notifies _lock, so the wait lasts the full timeout unless the worker is interrupted.
     */
    public static class Sleep implements Runnable {
        final Object _lock = new Object();
        private long _timeout = 1000;

        /**
         * The constructor is private, so instances come only from sleep(), and the 1000 ms
         * initializer is always overwritten.
         */
        private Sleep(long timeout) {
            _timeout = timeout;
        }

        @Override
        public void run() {
            synchronized (_lock) {
                try {
                    _lock.wait(_timeout);
                } catch (InterruptedException e) {
                    log_e(e);
                }
            }
        }

        /**
         * If the calling thread is interrupted during join, the exception is logged and the method
         * returns while the worker keeps waiting.
         */
        public static void sleep(long timeout) {
            log_d(CLASS_NAME, "sleep start", "timeout: " + timeout);
            Thread thread = new Thread(new Sleep(timeout));
            try {
                thread.start();
                thread.join();
            } catch (InterruptedException e) {
                log_e(e);
            }
            log_d(CLASS_NAME, "sleep end", "timeout: " + timeout);
        }
    }

    /**
     * The given context takes effect only if this is the first DvfsUtil.getInstance call.
     * Otherwise the context stored at that first call launches the intent.
     */
    public static void startActivityWithDvfs(Context context, Intent intent) {
        FTLUtil.log_i(CLASS_NAME, "startActivityWithDvfs", "with intent");
        DvfsUtil dvfsUtil = DvfsUtil.getInstance(context);
        // This calls the static method through the instance. The getInstance call above is what
        // guarantees that its context and booster are set.
        dvfsUtil.startActivityWithDvfs(intent);
    }

    public static void startActivityWithDvfs(Context context, String package_name, String activity_name) {
        FTLUtil.log_i(CLASS_NAME, "startActivityWithDvfs", package_name + " " + activity_name);
        Intent intent = new Intent();
        intent.setClassName(package_name, activity_name);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity. CLEAR_TOP with
        // SINGLE_TOP reuses an existing instance of that activity and clears the ones above it,
        // instead of creating another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        DvfsUtil dvfsUtil = DvfsUtil.getInstance(context);
        dvfsUtil.startActivityWithDvfs(intent);
    }
}
