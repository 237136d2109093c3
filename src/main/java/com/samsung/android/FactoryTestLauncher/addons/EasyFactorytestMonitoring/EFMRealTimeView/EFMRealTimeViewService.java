/*
 * Shows a full-screen, non-interactive overlay whose text view collects log lines sent by other
 * components. onCreate adds the window, hides the text, and broadcasts two Messengers: one for
 * appending log text and one that EFMRealTimeControllService uses for ONOFF and SCROLL. A
 * runtime-registered broadcast, ACTION_EFMREALTIMEVIEW_ONOFF, can also show or hide the text. All
 * handlers are created on the main thread, so they may touch the views directly.
 */
package com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring.EFMRealTimeView;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class EFMRealTimeViewService extends Service {

    private final String CLASS_NAME = "EFMRealTimeViewService";

    private View mView;

    private WindowManager.LayoutParams mParams;
    private WindowManager mManager;
    private TextView tvLog;
    private ScrollView scrollView;
    /**
     * Only messages with what == 1 are handled: msg.obj is appended as text plus a newline, and
     * any other code is dropped.
     */
    private Messenger mMessengerForEFMRealtimeView  = new Messenger(new Handler(){
        private final int MSG_SEND = 1;
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_SEND) {
                tvLog.append(msg.obj + "\n");
                if(tvLog.getLineCount()>0) {
                    // The overflow is the text height minus the view height; only when it is
                    // larger than the view height does the text view scroll its contents by that
                    // amount, e.g. 900 px of text in 300 px scrolls to 600.
                    int line = tvLog.getLayout().getLineTop(tvLog.getLineCount()) - tvLog.getHeight();
                    if (line > tvLog.getHeight()) {
                        tvLog.scrollTo(0, line);
                    }
                }
            }
        }
    });
    /**
     * Receives the controller's messages; the ONOFF, SCROLL, ON and OFF values match the
     * controller's constants, and an ONOFF message with any other arg1 changes nothing.
     */
    private Messenger mScrollMessenger = new Messenger(new Handler(){
        private final int ONOFF=5;
        private final int SCROLL=3;
        private final int ON=7;
        private final int OFF=9;
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case ONOFF:
                    FTLUtil.log_i(CLASS_NAME,"handleMessage","ONOFF "+msg.arg1);
                    if(msg.arg1==ON){
                        tvLog.setVisibility(View.VISIBLE);
                    }else if(msg.arg1==OFF){
                        tvLog.setVisibility(View.GONE);
                    }
                    break;
                case SCROLL:

                    if(msg.obj!=null&&scrollView!=null) {
                        FTLUtil.log_i(CLASS_NAME,"handleMessage","scroll dispatch?!");
                        MotionEvent event = (MotionEvent)msg.obj;
                        // Replays the MotionEvent that the controller captured on the overlay's
                        // scroll view, so a drag in the small window scrolls the log.
                        scrollView.dispatchTouchEvent(event);
                        FTLUtil.log_i(CLASS_NAME,"handleMessage","scroll dispatch!");
                    }
                    break;
            }
        }
    });

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // These on and off values differ from the Messenger codes 7 and 9; this broadcast uses 1
        // and 0.
        private final int ON = 1;
        private final int OFF = 0;
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ACTION_EFMREALTIMEVIEW_ONOFF")) {
                // When the extra is missing, the default of 0 equals OFF, so the log is hidden.
                int onOff = intent.getIntExtra("ONOFF", 0);
                if (onOff == ON) {
                    FTLUtil.log_i(CLASS_NAME, "show EfmRealTimeView");
                    tvLog.setVisibility(View.VISIBLE);
                } else if (onOff == OFF) {
                    FTLUtil.log_i(CLASS_NAME, "hide EfmRealTimeView");
                    tvLog.setVisibility(View.GONE);
                }
                // Relayouts the window after every ONOFF broadcast, even when the value matched
                // neither case.
                mManager.updateViewLayout(mView, mParams);
            }
        }
    };


    @Override
    public IBinder onBind(Intent arg0) {
        // not supported
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        FTLUtil.log_i(CLASS_NAME, CLASS_NAME+" onCreate");

        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflate.inflate(R.layout.efmrealtime_view, null);

        // Covers the whole screen as a system overlay that takes no input itself, so touches pass
        // through to the apps below.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        mManager = ModuleCommon.instance(this).getWindowManager();
        mManager.addView(mView, mParams);

        tvLog = (TextView) mView.findViewById(R.id.efmrealtimeview_tvlog);
        // Hidden until an ONOFF message or broadcast turns it on.
        tvLog.setVisibility(View.GONE);
        tvLog.setTextColor(Color.DKGRAY);
        scrollView = (ScrollView) mView.findViewById(R.id.efmrealtimeview_scrollview);

        // The views are looked up before the Messengers are broadcast, so their handlers find
        // tvLog and scrollView set.
        sendMessengerUsingBroadcast();
        registerReceiver(broadcastReceiver, new IntentFilter("ACTION_EFMREALTIMEVIEW_ONOFF"), Context.RECEIVER_EXPORTED);
    }

    /**
     * Plain broadcasts reach only receivers registered at that moment, so the controller gets the
     * scroll messenger only if it is already running.
     */
    public void sendMessengerUsingBroadcast(){
        Intent intent = new Intent(SEND_MESSENGER_VIEW);
        intent.setPackage(getPackageName());
        intent.putExtra("MESSENGER",mMessengerForEFMRealtimeView);
        sendBroadcast(intent);
        FTLUtil.log_i(CLASS_NAME,"sendMessengerUsingBroadcast","send!");


        Intent intent2 = new Intent(SEND_SCROLL_MESSENGER);
        intent2.setPackage(getPackageName());
        intent2.putExtra("MESSENGER",mScrollMessenger);
        sendBroadcast(intent2);
    }

    private static final String SEND_MESSENGER_VIEW = "SEND_MESSENGER_VIEW";
    private static final String SEND_SCROLL_MESSENGER = "SEND_SCROLL_MESSENGER";
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        if (mView != null) {
            ModuleCommon.instance(this).getWindowManager().removeView(mView);
            mView = null;
        }
    }
}
