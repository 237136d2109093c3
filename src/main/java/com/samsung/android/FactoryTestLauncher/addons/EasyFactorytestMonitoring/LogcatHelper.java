/*
 * A thread that runs logcat for two tags, reads its output line by line, and for each line
 * LogFilter accepts, saves it to the log file and forwards a trimmed copy to two real-time
 * services. Those services send their Messengers in SEND_MESSENGER_CONTROL and SEND_MESSENGER_VIEW
 * broadcasts, which the receiver registered at the start of run stores. Messages go out only after
 * both Messengers have arrived. The static running flag and process are shared with the static
 * stopHelper, which ends the loop, and the owner calls unregisterReceiver after run has
 * registered.
 */
package com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class LogcatHelper extends Thread {
    private static final String CLASSNAME = "LogcatHelper";
    /**
     * Milliseconds to pause after the reader reaches end of stream, before the loop checks its
     * condition again.
     */
    private static final int INTERVAL = 100;

    private BroadcastReceiver mBroadcastReceiver;
    private static final String SEND_MESSENGER_CONTROL = "SEND_MESSENGER_CONTROL";
    private static final String SEND_MESSENGER_VIEW = "SEND_MESSENGER_VIEW";

    private Messenger mMessengerForEFMRealtimeControl;
    private Messenger mMessengerForEFMRealtimeView;
    private final int MSG_SEND = 1;

    private Context mContext;
    private String line;
    /**
     * Volatile so that a write by stopHelper from another thread is seen by the read loop.
     */
    private static volatile boolean isRunning = true;

    private BufferedReader reader = null;
    /**
     * Static so that stopHelper can reach it without an instance; only the most recently started
     * process is tracked.
     */
    private static Process process = null;

    /**
     * Number of following lines still to log after an AT command line; set to 3 in run.
     */
    private int remainingNumber;

    public LogcatHelper(Context ctx) {
        mContext = ctx;
        mBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {

                if (intent.getAction().equals(SEND_MESSENGER_CONTROL)) {
                    FTLUtil.log_i(CLASSNAME, "receive SEND_MESSENGER_CONTROL");
                    // Stores the Messenger that the broadcast carries in its "MESSENGER" extra.
                    mMessengerForEFMRealtimeControl = (Messenger) intent.getExtras().get("MESSENGER");
                } else if (intent.getAction().equals(SEND_MESSENGER_VIEW)) {
                    FTLUtil.log_i(CLASSNAME, "receive SEND_MESSENGER_VIEW");
                    mMessengerForEFMRealtimeView = (Messenger) intent.getExtras().get("MESSENGER");
                }
            }
        };
    }

    public void sendMsgToEFMRealtime(String msg) {
        // Until both Messengers are known, lines are not forwarded, though run has already saved
        // them to the file.
        if (mMessengerForEFMRealtimeControl != null && mMessengerForEFMRealtimeView != null) {
            try {
                Message caseMsg = Message.obtain();
                // The control service gets only a what=MSG_SEND signal with no payload, while the
                // view service also gets the trimmed text in obj; separate try blocks keep a
                // failed send to one from skipping the other.
                caseMsg.what = MSG_SEND;
                mMessengerForEFMRealtimeControl.send(caseMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                Message viewMsg = Message.obtain();
                viewMsg.what = MSG_SEND;
                viewMsg.obj = msg;
                mMessengerForEFMRealtimeView.send(viewMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        super.run();

        // registerReceiver also sets isRunning back to true, which undoes any stopHelper call made
        // before this thread ran.
        registerReceiver();

        runLogcatProcess();
        // Without a logcat process there is nothing to read.
        while(isRunning && process != null) {
            try {
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // readLine blocks until logcat writes a line, and returns null when the stream
                // ends, for example after the process is destroyed.
                while((line = reader.readLine()) != null ) {
                    // lines following an AT command are only logged, not filtered
                    if (remainingNumber > 0) {
                        FTLUtil.log_i(CLASSNAME, "run", line);
                        remainingNumber--;
                    } else {
                        if (LogFilter.isMatched(line)) {
                            // Only a line with the bracketed marker sets the count, so the next
                            // three lines are logged but neither saved nor forwarded.
                            if (line.contains("[AtParser$runCmd: ]")) remainingNumber = 3;
                            LogFileSave.logSave(line);
                            sendMsgToEFMRealtime(LogFilter.modifyLog(line));
                        }
                    }
                }

                Thread.sleep(INTERVAL);
            } catch (IOException e) {
                // The stream failed, or was closed below once logcat's output ended: nothing more
                // can be read from it.
                FTLUtil.log_e(CLASSNAME, "run", "IOException: " + e.getMessage());
                break;
            } catch (InterruptedException e) {
                FTLUtil.log_e(CLASSNAME, "run", "InterruptedException: " + e.getMessage());
            } finally {
                try {
                    reader.close();
                } catch (IOException e) {
                    FTLUtil.log_e(CLASSNAME, "run", "IOException: " + e.getMessage());
                }
            }
        }
        FTLUtil.log_e(CLASSNAME, "run", "mBroadcastReceiver");

    }

    private void runLogcatProcess() {
        // -s silences every tag except FactoryTestApp and AT_Distributor at verbose level, and
        // threadtime puts date, time, pid and tid before each message.
        String cmd = "/system/bin/logcat -b main -v threadtime -s FactoryTestApp:V AT_Distributor:V";
        FTLUtil.log_i(CLASSNAME, "runLogcatProcess", "start Logcat Process");

        try {
            // If exec fails, process stays null, and run skips its read loop entirely.
            process = Runtime.getRuntime().exec(cmd);
        } catch (IOException e) {
            FTLUtil.log_e(CLASSNAME, "runLogcatProcess", "IOException: " + e.getMessage());
        }
    }

    /**
     * Destroying the process ends its output stream, so a readLine blocked in run can return.
     */
    public static void stopHelper() {
        isRunning = false;
        if (process != null) {
            process.destroy();
        }
    }

    private void registerReceiver() {
        FTLUtil.log_i(CLASSNAME, "registerReceiver", "registerReceiver!!!!!");
        isRunning = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SEND_MESSENGER_CONTROL);
        intentFilter.addAction(SEND_MESSENGER_VIEW);
        // On API 33 and later the receiver is registered as not exported, so only broadcasts from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    public void unregisterReceiver() {
        // Calling this before run has registered the receiver makes unregisterReceiver throw
        // IllegalArgumentException.
        mContext.unregisterReceiver(mBroadcastReceiver);
    }
}
