/*
 * Runs a small draggable overlay window holding a toggle button and a scroll area, and relays its
 * touches to the full-screen log overlay in EFMRealTimeViewService. In init the service registers
 * for SEND_SCROLL_MESSENGER, which carries the view service's scroll Messenger, and then builds
 * and adds the window. onCreate then broadcasts this service's own Messenger under
 * SEND_MESSENGER_CONTROL. The toggle shows or hides the scroll area and sends ONOFF messages.
 * Touches on the scroll area are forwarded as SCROLL messages. Dragging the toggle moves the whole
 * window instead of clicking it.
 */
package com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring.EFMRealTimeView;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class EFMRealTimeControllService extends Service {

    private final String CLASS_NAME = "EFMRealTimeViewService";

    private View mView;

    private WindowManager.LayoutParams mParams;
    private WindowManager mManager;
    private ToggleButton tgbtnOnOff;
    private TextView m_TvScroll;
    private ScrollView m_ViewEfmRealTimeScroller;
    private RelativeLayout m_LayoutEFMRealTimeBG;

    /**
     * Message codes sent to the scroll messenger; the view service's scroll handler compares
     * against the same values 5, 3, 7 and 9, and any mismatch makes its switch ignore the message.
     */
    private final int ONOFF=5;
    private final int SCROLL=3;
    private final int ON=7;
    private final int OFF=9;

    /**
     * Filled only by mScrollBroadcastReceiver, so it stays null until the view service broadcasts
     * its scroll messenger while this receiver is registered.
     */
    private Messenger mScrollMessenger;
    private static final String SEND_SCROLL_MESSENGER = "SEND_SCROLL_MESSENGER";
    private static final String SEND_MESSENGER_CONTROL = "SEND_MESSENGER_CONTROL";

    /**
     * Every incoming message, whatever its what, adds one newline to m_TvScroll and keeps the
     * scroll view pinned to the bottom.
     */
    private Messenger mMessengerForEFMRealtimeControl = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            m_TvScroll.append("\n");
            if(m_TvScroll.getLineCount()>0) {
                // getLineTop(lineCount) is the bottom of the last line, so this is how far the
                // text overflows the view; with 900 px of text in a 300 px view, line is 600,
                // which exceeds 300 and scrolls down, while 500 px of text gives 200 and does not.
                int line = m_TvScroll.getLayout().getLineTop(m_TvScroll.getLineCount()) - m_TvScroll.getHeight();
                if (line > m_TvScroll.getHeight()) {
                    m_ViewEfmRealTimeScroller.fullScroll(View.FOCUS_DOWN);
                }
            }
        }
    });
    /**
     * Stores the Messenger carried in the MESSENGER extra, replacing any earlier one, so later
     * sends go to the newest view service.
     */
    private BroadcastReceiver mScrollBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SEND_SCROLL_MESSENGER)) {
                FTLUtil.log_i(CLASS_NAME, "receive SEND_SCROLL_MESSENGER");
                mScrollMessenger = (Messenger) intent.getExtras().get("MESSENGER");
            }
        }
    };

    /**
     * Raw screen coordinates of the last ACTION_DOWN on the toggle; ACTION_MOVE and ACTION_UP
     * compare against them to tell a drag from a click.
     */
    private float downX,downY;

    @Override
    public IBinder onBind(Intent arg0) {
        // not supported
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and reset keep a second onDestroy from removing the window twice.
        if (mView != null) {
            ModuleCommon.instance(this).getWindowManager().removeView(mView);
            mView = null;
        }
        if(mScrollBroadcastReceiver != null)
            unregisterReceiver(mScrollBroadcastReceiver);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        FTLUtil.log_i(CLASS_NAME, "onCreate", CLASS_NAME+" onCreate");
        init();
        // Runs after init, so the handler's m_TvScroll is already set when a reply can arrive.
        sendMessengerUsingBroadcast();
    }

    public void sendMessengerUsingBroadcast(){
        Intent intent = new Intent(SEND_MESSENGER_CONTROL);
        // Limiting the broadcast to this app's own package keeps the Messenger from reaching
        // receivers in other apps.
        intent.setPackage(getPackageName());
        intent.putExtra("MESSENGER",mMessengerForEFMRealtimeControl);
        sendBroadcast(intent);
    }

    public void init(){
        // Registered before the window is built, so a scroll messenger broadcast during setup is
        // not lost.
        registerReceiver(mScrollBroadcastReceiver,new IntentFilter(SEND_SCROLL_MESSENGER));

        LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflate.inflate(R.layout.efmrealtime_controller, null);

        // A wrap-content window that never takes key focus, anchored top-left, so the x and y set
        // while dragging are measured from the screen's top-left corner.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.LEFT | Gravity.TOP;

        mManager = ModuleCommon.instance(this).getWindowManager();
        mManager.addView(mView, mParams);
        updateView();
        m_LayoutEFMRealTimeBG = (RelativeLayout)mView.findViewById(R.id.efmrealtimecontroller_bglayout);
        m_ViewEfmRealTimeScroller= (ScrollView)mView.findViewById(R.id.efmrealtimecontroller_scrollview);
        // Starts hidden; if no scroll messenger has arrived yet, the ONOFF send throws, and the
        // catch only prints the trace, so the view still hides.
        hideEFMRealTimeScroller();
        m_ViewEfmRealTimeScroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if(mScrollMessenger!=null) {
                        Message msg = Message.obtain();
                        msg.what = SCROLL;
                        msg.obj = event;
                        mScrollMessenger.send(msg);
                        FTLUtil.log_i(CLASS_NAME, "handleMessage", "scroll dispatch?");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false lets the local scroll view handle the event as well as the
                // remote one.
                return false;
            }
        });
        tgbtnOnOff = (ToggleButton) mView.findViewById(R.id.efmrealtimecontroller_togglebtn);
        tgbtnOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle has already flipped its checked state before onClick runs, so
                // isChecked gives the new state.
                if(((ToggleButton)v).isChecked())
                    showEFMRealTimeScroller();
                else
                    hideEFMRealTimeScroller();
            }
        });
        tgbtnOnOff.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float x = event.getRawX();
                float y = event.getRawY();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        FTLUtil.log_i(CLASS_NAME, "tgbtn ACTION_DOWN x : " + x + " y : " + y);
                        downX = x;
                        downY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move counts as a drag only past half the button's size; for a 100x60
                        // button that means more than 50 px sideways or 30 px vertically from the
                        // down point.
                        if(Math.abs(downX-x) > v.getWidth()/(double)2 || Math.abs(downY-y) > v.getHeight()/(double)2){

                            WindowManager.LayoutParams params = (WindowManager.LayoutParams) m_LayoutEFMRealTimeBG.getLayoutParams();

                            // Places the window so the finger sits at the button's horizontal
                            // centre, one button height below the window top; a 100x60 button at
                            // raw (400, 500) gives x 350 and y 440.
                            params.x = (int)x - (v.getWidth() / 2);
                            params.y = (int)y - (v.getHeight());

                            m_LayoutEFMRealTimeBG.setLayoutParams(params);
                            mManager.updateViewLayout(mView,params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(Math.abs(downX-x) > v.getWidth()/(double)2 || Math.abs(downY-y) > v.getHeight()/(double)2){
                            FTLUtil.log_i(CLASS_NAME,"tgbtn UP - non click");
                        }else {
                            FTLUtil.log_i(CLASS_NAME,"tgbtn UP - click");
                            // Calling performClick here lets a touch that stays within the
                            // threshold still reach the click listener.
                            v.performClick();
                        }
                        break;
                }
                // Consuming every event stops the toggle's own click handling, so only the
                // performClick above toggles it.
                return true;
            }
        });
        m_TvScroll = (TextView) mView.findViewById(R.id.efmrealtimecontroller_scrolltv);
    }

    public void showEFMRealTimeScroller(){
        if(m_ViewEfmRealTimeScroller!=null) {
            FTLUtil.log_i(CLASS_NAME, "show EfmRealTimeScroller");
            m_ViewEfmRealTimeScroller.setVisibility(View.VISIBLE);
            // Relayouts the window so its wrap-content size follows the newly shown scroll area.
            updateView();

            try {

                Message msg = Message.obtain();
                msg.what=ONOFF;
                msg.arg1 = ON;
                // Tells the view service to show its log text as well.
                mScrollMessenger.send(msg);

                FTLUtil.log_i(CLASS_NAME, "showEFMRealTimeScroller", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    public void hideEFMRealTimeScroller(){
        if(m_ViewEfmRealTimeScroller!=null) {
            FTLUtil.log_i(CLASS_NAME, "hide EfmRealTimeScroller");
            m_ViewEfmRealTimeScroller.setVisibility(View.GONE);
            updateView();

            try {
                Message msg = Message.obtain();
                msg.what=ONOFF;
                msg.arg1 = OFF;

                // Tells the view service to hide its log text as well.
                mScrollMessenger.send(msg);
                FTLUtil.log_i(CLASS_NAME, "hideEFMRealTimeScroller", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void updateView() {
        // Reapplies the stored mParams; a window moved by dragging keeps its position because that
        // path writes into the same params object.
        mManager.updateViewLayout(mView, mParams);
    }

}
