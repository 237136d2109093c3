/*
 * Runs a service that keeps three overlay windows on screen: a small bottom view showing the
 * attached-device state, RID and CC pin; a full-screen card layer; and a cable popup. Kernel
 * uevent observers post their table index to handlers on the creating thread, and those handlers
 * read sysfs, update the text, may wake the LCD, and record JigHistory entries in an in-memory
 * list that is also broadcast entry by entry. A long press on the bottom view raises a card.
 * Dragging the card up far enough launches JigHistoryDialog with the whole list; otherwise the
 * card slides back and a FINISH_DIALOG broadcast, caught by this service's own receiver, brings
 * the bottom view back. onCreate must build the list and views before the first updateRIDUI and
 * updateCCUI calls, because both write to them.
 */
package com.samsung.android.FactoryTestLauncher.addons.JigHistory;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SemUEventObserver;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.entry.FTLBroadcastReceiver;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.modules.ModulePower;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JigHistoryService extends Service {
    public static final String CLASS_NAME = "JigHistoryService";
    /**
     * Subtracted from every raw touch Y, so the card's top edge sits 200 px above the finger while
     * it is dragged.
     */
    private static final int TOUCH_OFFSET = 200;
    /**
     * Height the card rises on a long press; the resting card top is mScreenHeight - CARD_MARGIN,
     * and dragging only moves the card while it stays above that line.
     */
    private static final int CARD_MARGIN = 300;
    /**
     * Upward drag in pixels, from the touch-down point, that must be exceeded on release to open
     * the history dialog.
     */
    private static final int SLIDE_DELTA = 500;
    /**
     * Used only as the initial capacity of jigHistory; addJigHistory appends without checking it.
     */
    private static final int LOG_SIZE = 1000;


    private Context mContext;
    private WindowManager mManager;
    private View mHiddenView;
    private View mCardView;
    private View mCablePopup;
    private LinearLayout mCardPopup;
    private Handler mLongClickHandler;
    /**
     * A single runnable, created on the first touch-down and reused, so removeCallbacks can cancel
     * exactly the pending check.
     */
    private CheckForLongPress mPendingCheckForLongPress;
    private int mTouchSlop;

    private TextView mTvConnectorRID;
    private TextView mTvConnectorCC;
    private TextView mCableDisable;
    private TextView mCableStatus;

    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Highest allowed card top, which centres the card vertically below the status bar; set in
     * initUI and used as the clamp during drags and as the target of the opening slide.
     */
    private int mPopupY;
    private float prevX = 0, prevY = 0, curX = 0, curY = 0;



    private ArrayList<JigHistory> jigHistory;
    /**
     * Last attached-device state and RID text that were recorded; updateRIDUI adds a history entry
     * only when either one changes.
     */
    private String curJig = "", curCCIC = "";

    /**
     * isVisible tracks whether the last RID update wanted the bottom view shown; isPopupOn is set
     * once the history dialog is launched and cleared by FINISH_DIALOG.
     */
    private boolean isVisible = false, isPopupOn = false;

    private TranslateAnimation translateAnimation = null;

    private boolean isLongClicked = false;

    /**
     * Starts as SMD and becomes SET through initAssemblyState or any non-MUIC RID uevent; no shown
     * code sets it back to SMD.
     */
    private int mnAssemblyState;

    private final int SMD = 1;
    private final int SET = 2;

    /**
     * Position of "attached_muic_cable" in CCIC_NOTI; RID messages with this index reread the rid
     * file instead of using the index as the RID.
     */
    private final int INDEX_MUIC = 15;

    public static final int WHAT_CABLE_TEST = 0;
    public static final int WHAT_CLEAR_DISABLE = 1;

    /**
     * Shares the value 0 with WHAT_CABLE_TEST, so both names refer to the same countdown message
     * in mHandler.
     */
    public static final int WHAT_SEND_DISABLE = WHAT_CABLE_TEST;

    /**
     * Each entry is used both as the uevent match string for its observer and as display and
     * history text, and its index becomes the handler message's what. Indices 8 to 14 open the
     * cable popup.
     */
    private final String CCIC_NOTI[] = {
            "RID_UNDEFINED",/*0*/
            "RID_000K",     /*1*/
            "RID_001K",     /*2*/
            "RID_255K",     /*3*/
            "RID_301K",     /*4*/
            "RID_523K",     /*5*/
            "RID_619K",     /*6*/
            "RID_OPEN",     /*7*/
            "ERR_STATE:1",  /*8*/
            "ERR_STATE:2",  /*9*/
            "ERR_STATE:3",  /*10*/
            "ERR_STATE:4",  /*11*/
            "ERR_STATE:5",  /*12*/
            "ERR_STATE:6",  /*13*/
            "ERR_STATE:7",  /*14*/
            "attached_muic_cable" /*15*/
    };

    /**
     * Indices into CC_NOTI that the CC handler and updateCCUI test against.
     */
    private final int INDEX_NO_DETERMINATION = 0;
    private final int INDEX_CC1_ACTIVE = 1;
    private final int INDEX_CC2_ACTIVE = 2;
    private final int INDEX_LCDON = 8;
    private final int INDEX_USB_ACTIVE = 9;

    /**
     * Uevent match strings for CC events, indexed the same way as the handler message's what; the
     * matching entry is logged and stored in the history.
     */
    private final String CC_NOTI[] = {
            "NO_DETERMINATION",
            "CC1_ACTIVE",
            "CC2_ACTIVE",
            "AUDIO_ACCESSORY",
            "DEBUG_ACCESSORY",
            "CCIC_ERROR",
            "DISABLED",
            "RFU",
            "LCD_ON",
            "NOCC_USB_ACTIVE"
    };


    /**
     * Restores the bottom view when a history dialog or the card's slide-back finishes, unless
     * attached_dev reads "No VPS" or the last RID update hid the view.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.samsung.android.FactoryTestLauncher.FINISH_DIALOG".equals(action)) {
                FTLUtil.log_i(CLASS_NAME, "onReceive", "FINISH_DIALOG");
                isPopupOn = false;

                String state = Support.Kernel.read("/sys/class/sec/switch/attached_dev", true);

                if (isVisible && !"No VPS".equals(state)) {
                    hideHiddenView(false);
                    FTLUtil.log_e(CLASS_NAME, "Hidden View", "mBroadcastReceiver, visible");
                }
            }
        }
    };

    /**
     * One observer per CCIC_NOTI entry, with the same index; filled in initUEventObserver and
     * stopped in onDestroy.
     */
    private CCICUEventObserver mRIDObserver[] = new CCICUEventObserver[CCIC_NOTI.length];

    private CCICUEventObserver mCCObserver[] = new CCICUEventObserver[CC_NOTI.length];

    /**
     * SemUEventObserver that remembers which table index it was created for, so one anonymous
     * subclass body can serve every table entry.
     */
    abstract class CCICUEventObserver extends SemUEventObserver {
        private int mnNotiNum;

        public CCICUEventObserver(int num){
            mnNotiNum = num;
        }

        public int getNotiNum() {
            return mnNotiNum;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        FTLUtil.log_d(CLASS_NAME, "onCreate");

        mContext = this;
        mnAssemblyState = SMD;

        registerReceiver();

        initAssemblyState();

        initUEventObserver();

        initUI();

        initLongPress();

        // Set initial status
        updateRIDUI(-1); // -1: no uevent, read the current RID
        // If the pin status file cannot be parsed, pin_status stays 0 (NO_DETERMINATION), so the
        // CC text is cleared and that value is recorded in the history.
        String cc_status = Support.Kernel.read("/sys/class/sec/ccic/cc_pin_status");
        int pin_status = 0;
        try {
            pin_status = Integer.parseInt(cc_status);
        } catch (Exception e) {
            FTLUtil.log_e(e);
        }
        updateCCUI(pin_status);
    }

    /**
     * Does nothing when the sec_atd tty property is "usb"; in that mode only onStartCommand
     * changes the view, and it sets the view to GONE.
     */
    public void hideHiddenView(boolean hide) {
        if ("usb".equalsIgnoreCase(Support.Properties.get("ro.boot.sec_atd.tty"))) {
            return;
        }
        FTLUtil.log_i(CLASS_NAME, "hideHiddenView", "hide : " + hide);
        mHiddenView.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FTLUtil.log_d(CLASS_NAME, "onStartCommand", "isVisible: " + isVisible);

        hideHiddenView(true);

        String visible = (intent != null ? intent.getStringExtra("visible") : null);

        if (visible != null) {
            FTLUtil.log_d(CLASS_NAME, "onStartCommand", "visible: " + visible);
            if (isVisible) {
                if (visible.equals("true")) {
                    FTLUtil.log_i(CLASS_NAME, "onStartCommand", "Visible");
                    hideHiddenView(false);
                } else if (visible.equals("false")) {
                    FTLUtil.log_i(CLASS_NAME, "onStartCommand", "Invisible");
                    hideHiddenView(true);
                }
            }
        } else {
            FTLUtil.log_i(CLASS_NAME, "onStartCommand", "intent is null");
            hideHiddenView(false);
        }

        if ("usb".equalsIgnoreCase(Support.Properties.get("ro.boot.sec_atd.tty"))) {
            FTLUtil.log_i(CLASS_NAME, "onStartCommand", "hide cause usb factory line");
            mHiddenView.setVisibility(View.GONE);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver();
        removeHiddenView();
        removeCardView();
        mManager.removeView(mCablePopup);
        for (int i = 0; i < CCIC_NOTI.length; i++) {
            mRIDObserver[i].stopObserving();
        }
        for (int i = 0; i < CC_NOTI.length; i++) {
            mCCObserver[i].stopObserving();
        }
    }

    public void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.FactoryTestLauncher.FINISH_DIALOG");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Nulling the receiver makes a second call skip unregistering, which would otherwise throw for
     * a receiver that is not registered.
     */
    public void unregisterReceiver() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
            FTLUtil.log_i(CLASS_NAME, "unregisterReceiver", null);
        }
    }

    /**
     * getRealSize includes the system bars, so the screen height covers the full panel. Example:
     * height 2400, card height 600 px, status bar 80 gives mPopupY = 1200 - 300 - 80 = 820; the
     * cast binds before the division, so the card half-height is truncated.
     */
    private void initUI() {
        mManager = ModuleCommon.instance(this).getWindowManager();

        Display display = mManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        mScreenWidth = size.x;
        mScreenHeight = size.y;
        FTLUtil.log_d(CLASS_NAME, "initUI", "mScreenWidth: " + mScreenWidth + " mScreenHeight: " + mScreenHeight);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        addHiddenView(inflater);
        addCardView(inflater);
        addCablePopup(inflater);

        mPopupY = mScreenHeight / 2 - (int) getResources().getDimension(R.dimen.popup_card_height) / 2
                - getStatusBarHeight();
        FTLUtil.log_d(CLASS_NAME, "initUI", "mPopupY = " + mPopupY);

        isVisible = true;
        // isVisible starts true and the list is created here, before onCreate's first updateRIDUI
        // and updateCCUI calls add to it.
        jigHistory = new ArrayList<>(LOG_SIZE);
    }

    private void initLongPress() {
        // Created on the service's thread, so the long-press runnable runs on the same thread as
        // the touch listener and can touch the views.
        mLongClickHandler = new Handler();
        ViewConfiguration configuration = ViewConfiguration.get(this);
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Not focusable and anchored to the bottom centre, so key input keeps going to the window
     * underneath while the view still receives touches.
     */
    private void addHiddenView(LayoutInflater inflater) {
        mHiddenView = inflater.inflate(R.layout.jig_history_service, null);
        mTvConnectorRID = mHiddenView.findViewById(R.id.jig_history_connector_rid);
        mTvConnectorCC = mHiddenView.findViewById(R.id.jig_history_connector_cc);
        mHiddenView.setOnTouchListener(hiddenViewTouchListener);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;

        mManager.addView(mHiddenView, params);
        mManager.updateViewLayout(mHiddenView, params);
    }

    private void removeHiddenView() {
        mManager.removeView(mHiddenView);
    }

    /**
     * Full-screen layer, allowed past the screen limits and hidden until a long press, so the card
     * can be placed and animated from below the bottom edge.
     */
    private void addCardView(LayoutInflater inflater) {
        mCardView = inflater.inflate(R.layout.jig_history_dialog, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        mCardPopup = mCardView.findViewById(R.id.history_layout);

        mCardView.setVisibility(View.GONE);
        mManager.addView(mCardView, params);

        mManager.updateViewLayout(mCardView, params);
    }

    /**
     * Translucent full-screen popup, hidden until a RID error uevent; the OK button closes it
     * early and resets the countdown text.
     */
    private void addCablePopup(LayoutInflater inflater) {
        mCablePopup = inflater.inflate(R.layout.cable_popup, null);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        mCablePopup.setAlpha(0.7f);
        mCablePopup.setVisibility(View.GONE);
        mCableDisable = mCablePopup.findViewById(R.id.text_cable_disable);
        mCableStatus = mCablePopup.findViewById(R.id.text_cable_status);

        Button okButton = mCablePopup.findViewById(R.id.cable_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCablePopup.setVisibility(View.GONE);
                // The queued countdown message is removed before the reset, so a pending tick
                // cannot decrement the counter again or close a later popup.
                mHandler.removeMessages(WHAT_SEND_DISABLE);
                mHandler.sendEmptyMessage(WHAT_CLEAR_DISABLE);

                if (isVisible && !FTLBroadcastReceiver.isHideService) {
                    hideHiddenView(false);
                    FTLUtil.log_e(CLASS_NAME, "Hidden View", "addCablePopup, visible");
                }
            }
        });

        ImageView imageView = mCablePopup.findViewById(R.id.disconnect_cable);
        imageView.setImageResource(R.drawable.disconnect_cable);

        mManager.addView(mCablePopup, params);
        mManager.updateViewLayout(mCablePopup, params);
    }

    private void removeCardView() {
        mManager.removeView(mCardView);
    }

    /**
     * Returns 0 on xlarge screen layouts or when the platform has no status_bar_height dimension;
     * otherwise returns that dimension in pixels.
     */
    public int getStatusBarHeight() {
        int result = 0;

        if ((getApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen",
                    "android");
            if (resourceId > 0) {
                result = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    /**
     * Reacts only while the launcher package's activity is on top, and always returns false, so
     * the event is never reported as consumed.
     */
    View.OnTouchListener hiddenViewTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            if (!FTLUtil.isActivityTop(JigHistoryService.this, "com.samsung.android.FactoryTestLauncher")) {
                return false;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "ACTION_DOWN");

                    // The Y offset is applied here and on every move, so prevY and curY are in the
                    // same shifted coordinates.
                    prevX = event.getRawX();
                    prevY = event.getRawY() - TOUCH_OFFSET;
                    // A release without a move compares against this gesture's start, not the last
                    // one's.
                    curY = prevY;

                    FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "prevX = "+prevX+" prevY = "+prevY);

                    // Parks the card just below the screen, where performLongClick's upward
                    // animation starts from.
                    mCardPopup.setY(mScreenHeight);
                    // Passing 0 schedules the check after the full system long-press timeout.
                    postCheckForLongClick(0);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "ACTION_MOVE");

                    curX = event.getRawX();
                    curY = event.getRawY() - TOUCH_OFFSET;

                    // Distances since touch-down; before the long press fires, moving past the
                    // touch slop on either axis cancels it.
                    int deltaX = (int) (prevX - curX);
                    int deltaY = (int) (prevY - curY);

                    if (!isLongClicked) {
                        if (Math.abs(deltaX) >= mTouchSlop || Math.abs(deltaY) >= mTouchSlop) {
                            // Abort long click
                            if (!isLongClicked) {
                                removeLongPressCallback();
                            }
                        }
                    } else {
                        // Move the view
                        FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "curX = "+curX+" curY = "+curY);
                        FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "CardPopup Y = "+mCardPopup.getY());

                        // The card top follows the finger between mPopupY and mScreenHeight -
                        // CARD_MARGIN. Example with mPopupY 820 and height 2400: curY 1500 moves
                        // it to 1500, curY 2200 leaves it where it is, and curY 500 clamps it to
                        // 820.
                        if (curY >= mPopupY) {
                            if (curY < (mScreenHeight - CARD_MARGIN)) {
                                mCardPopup.setY(curY);
                            }
                        } else {
                            mCardPopup.setY(mPopupY);
                        }

                    }
                    break;
                }

                // Without a long press, lifting cancels the pending check and shows the view
                // again. After a long press, an upward drag of more than SLIDE_DELTA opens
                // history; otherwise the card slides back down. curY holds the value from this
                // gesture's last ACTION_MOVE, or its ACTION_DOWN without one.
                case MotionEvent.ACTION_UP: {
                    FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "ACTION_UP");
                    if (!isLongClicked) {
                        removeLongPressCallback();

                        FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "prev - cur = " + (prevY - curY));

                        hideHiddenView(false);
                        FTLUtil.log_e(CLASS_NAME, "Hidden View", "hiddenViewTouchListener, visible");
                    } else if ((prevY - curY) > SLIDE_DELTA) {
                        // Slides the card from its current top to mPopupY. A view animation only
                        // shifts the drawing, and the dialog launch and hiding of both overlays
                        // happen when it ends.
                        translateAnimation = new TranslateAnimation(0, 0, 0, -(mCardPopup.getY() - mPopupY));
                        translateAnimation.setDuration(500);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                FTLUtil.log_d(CLASS_NAME, "onAnimationStart", "onAnimationStart");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                FTLUtil.log_d(CLASS_NAME, "onAnimationEnd", "onAnimationEnd");
                                historyPopup();
                                mCardView.setVisibility(View.GONE);

                                mHiddenView.setVisibility(View.GONE);
                                FTLUtil.log_e(CLASS_NAME, "Hidden View", "hiddenViewTouchListener, gone");
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                FTLUtil.log_d(CLASS_NAME, "onAnimationRepeat", "onAnimationRepeat");
                            }
                        });
                        mCardPopup.startAnimation(translateAnimation);
                        FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "mCardView last x: " + mCardView.getX() + " y: " + mCardView.getY());
                    } else {
                        FTLUtil.log_d(CLASS_NAME, "onAnimationStart", "getY: "+(mScreenHeight - mCardPopup.getY()));
                        // Slides the card back below the screen. When it ends, the FINISH_DIALOG
                        // broadcast reaches this service's own receiver, which decides whether the
                        // bottom view returns.
                        translateAnimation = new TranslateAnimation(0, 0, 0, (float)mScreenHeight - mCardPopup.getY());
                        translateAnimation.setDuration(500);

                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                FTLUtil.log_d(CLASS_NAME, "onAnimationStart", "onAnimationStart");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                FTLUtil.log_d(CLASS_NAME, "onAnimationEnd", "onAnimationEnd");
                                mCardView.setVisibility(View.GONE);

                                mContext.sendBroadcast(new Intent("com.samsung.android.FactoryTestLauncher.FINISH_DIALOG"));
                                FTLUtil.log_e(CLASS_NAME, "Hidden View", "onAnimationEnd, visible");
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                                FTLUtil.log_d(CLASS_NAME, "onAnimationRepeat", "onAnimationRepeat");
                            }
                        });
                        mCardPopup.startAnimation(translateAnimation);
                    }
                    break;
                }

                default:
                    break;
            }

            return false;
        }
    };

    /**
     * Sends the entire history list in a bundle. FLAG_UPDATE_CURRENT replaces the extras of a
     * matching existing PendingIntent, so each launch carries the current list. isPopupOn is set
     * even when sending is cancelled.
     */
    private void historyPopup() {
        Intent intent = new Intent(getApplicationContext(), JigHistoryDialog.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("history", jigHistory);

        intent.putExtra("bundle", bundle);
        FTLUtil.log_d(CLASS_NAME, "historyPopup", "jigHistory: " + jigHistory);

        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            FTLUtil.log_d(CLASS_NAME, "historyPopup", "before");
            pendingIntent.send();
            FTLUtil.log_d(CLASS_NAME, "historyPopup", "after");
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }

        isPopupOn = true;
    }

    /**
     * Hides the bottom view, shows the RID error text, and starts the close countdown with an
     * immediate tick.
     */
    private void cablePopup(String ccicSTR) {
        FTLUtil.log_d(CLASS_NAME, "CablePopup", "Open cable popup");

        if (isVisible) {
            mHiddenView.setVisibility(View.GONE);
            FTLUtil.log_e(CLASS_NAME, "Hidden View", "cablePopup, gone");
        }

        mCablePopup.setVisibility(View.VISIBLE);
        mCableStatus.setText(ccicSTR);
        mHandler.sendEmptyMessage(WHAT_SEND_DISABLE);

    }

    /**
     * muic_mode "1" selects SET, and any other value keeps the current state. A ccic state other
     * than "0", including a failed read that returns null, also selects SET.
     */
    public void initAssemblyState() {

        String muicMode = Support.Kernel.read("/sys/class/sec/switch/muic_mode", false);

        if (muicMode == null) {
            FTLUtil.log_e(CLASS_NAME, "initAssemblyState", "null");
        } else if ("0".equals(muicMode)) { // POGO
            FTLUtil.log_e(CLASS_NAME, "initAssemblyState", "pogo mode");
        } else if ("1".equals(muicMode)) {
            FTLUtil.log_e(CLASS_NAME, "initAssemblyState", "ccic mode");
            mnAssemblyState = SET;
        } else {
            FTLUtil.log_e(CLASS_NAME, "initAssemblyState", "unknown");
        }

        String ccicState = Support.Kernel.read("/sys/class/sec/ccic/state");

        if (!"0".equals(ccicState)) {// CCIC ATTACHED
            FTLUtil.log_e(CLASS_NAME, "initAssemblyState", "CCIC already attached, SET status");
            mnAssemblyState = SET;
        }

    }

    /**
     * A cmdNum of -1 or INDEX_MUIC takes the RID from the rid file; any other index is itself the
     * CCIC_NOTI entry. Without a C-type sub device the RID text stays empty.
     */
    private void updateRIDUI(int cmdNum) {
        String str_ccic = "", str_state = "";

        String state = Support.Kernel.read("/sys/class/sec/switch/attached_dev", true);

        //check Sub device is CTYPE
        boolean hasCType = ModuleCommon.instance(mContext).isDeviceCType();

        if (hasCType && (cmdNum == -1 || cmdNum == INDEX_MUIC)) {
            String rid = Support.Kernel.read("/sys/class/sec/ccic/rid", true);

            if (rid != null) {
                int num = Integer.parseInt(rid);
                str_ccic = CCIC_NOTI[num];
            }
        } else if (hasCType) {
            str_ccic = CCIC_NOTI[cmdNum];
        }

        // The view is hidden only when attached_dev is "No VPS" or "UNKNOWN" and the RID is
        // "RID_OPEN". Without a C-type device str_ccic is empty, so this branch always keeps the
        // view shown.
        if (!("No VPS".equals(state) || "UNKNOWN".equals(state)) || !("RID_OPEN".equals(str_ccic))) {
            if (hasCType) {
                str_state = state + " / " + str_ccic;
            } else {
                str_state = state;
            }
            if (!isVisible) {
                isVisible = true;
                // Marks the view as wanted but shows it only if the broadcast receiver's hide flag
                // is clear and no history dialog is open; otherwise FINISH_DIALOG or the cable
                // popup's OK shows it later.
                if (!FTLBroadcastReceiver.isHideService && !isPopupOn) {
                    hideHiddenView(false);
                    FTLUtil.log_e(CLASS_NAME, "updateRIDUI", "updateUI, visible");
                }
            }
        } else if (isVisible) {
            hideHiddenView(true);
            FTLUtil.log_e(CLASS_NAME, "Hidden View", "updateRIDUI, invisible");
            isVisible = false;
        }

        // Compared with the last recorded pair, which starts as empty strings, so the first call
        // normally records an entry; repeated identical readings neither add history nor rerun the
        // LCD check.
        if (!(curJig.equals(state) && curCCIC.equals(str_ccic))) {
            checkJigState(state, str_ccic);
            addJigHistory(new JigHistory(state, str_ccic, currentTime(), null));
        }

        curJig = state;
        curCCIC = str_ccic;

        mTvConnectorRID.setText(str_state);
    }

    /**
     * Only CC1 and CC2 produce text; every other index clears it. Each call records a history
     * entry, even when the same event repeats.
     */
    private void updateCCUI(int eventnum) {
        switch (eventnum) {
            case INDEX_CC1_ACTIVE:
                mTvConnectorCC.setText("(CC1)");
                break;
            case INDEX_CC2_ACTIVE:
                mTvConnectorCC.setText("(CC2)");
                break;
            default:
                mTvConnectorCC.setText("");
                break;
        }
        FTLUtil.log_d(CLASS_NAME, "updateCCUI", CC_NOTI[eventnum]);

        addJigHistory(new JigHistory(null, null, currentTime(), CC_NOTI[eventnum]));
    }

    /**
     * Each entry is both kept for the history dialog and broadcast alone as the "history" extra of
     * a JIG_HISTORY intent.
     */
    public void addJigHistory(JigHistory history) {
        jigHistory.add(history);

        Intent intent = new Intent("com.samsung.android.FactoryTestLauncher.JIG_HISTORY");
        intent.putExtra("history", history);
        sendBroadcast(intent);
    }

    /**
     * Runs only when the rid file exists. The LCD is woken for a RID_619K reading, or for "No VPS"
     * with ccic state "0" while the state is still SMD; the log line differs by assembly state.
     */
    private void checkJigState(String state, String CCICstate) {
        FTLUtil.log_d(CLASS_NAME, "checkJigState", "");

        if (Support.Kernel.isExistFile("/sys/class/sec/ccic/rid")) {
            boolean is619K = "RID_619K".equalsIgnoreCase(CCICstate);
            boolean isNOVPS = "No VPS".equalsIgnoreCase(state);

            String isAttach = Support.Kernel.read("/sys/class/sec/ccic/state");
            boolean isAttachCCIC = !("0".equals(isAttach));

            FTLUtil.log_d(CLASS_NAME, "checkJigState", "isAttachCCIC : " + isAttachCCIC);

            if (is619K || (isNOVPS && !isAttachCCIC && mnAssemblyState == SMD)) {
                if(mnAssemblyState == SMD) {
                    FTLUtil.log_i(CLASS_NAME, "checkJigState", FTLUtil.setMspSeqMessage(2, "checkJigState", "LCD On, PBA:JIG-"+state+", CCIC-"+isAttach));
                } else {
                    FTLUtil.log_i(CLASS_NAME, "checkJigState", FTLUtil.setMspSeqMessage(2, "checkJigState", "LCD On, SET:RID-"+CCICstate));
                }
                lcdOn();
            }
        }
    }

    /**
     * Formats the current wall-clock time in the default time zone, for example "2024/01/31
     * 13:05:09", with a new formatter on each call.
     */
    private String currentTime() {
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    /**
     * Each observer matches the uevent string at its own index and posts that index as the
     * message's what, delayed 10 ms for RID events and 100 ms for CC events, so handling happens
     * on the handlers' thread.
     */
    public void initUEventObserver() {
        for (int i = 0; i < CCIC_NOTI.length; i++) {
            mRIDObserver[i] = new CCICUEventObserver(i) {
                @Override
                public void onSemUEvent(SemUEventObserver.SemUEvent event) {
                    String switchState = event.get("SWITCH_STATE");
                    FTLUtil.log_i(CLASS_NAME, "onUEvent", FTLUtil.setMspSeqMessage(2, "onUEvent", "get ccic rid uevent : " + "" + CCIC_NOTI[getNotiNum()] + ", SWITCH_STATE : " + switchState));

                    mRIDUEventHandler.sendMessageDelayed(
                            mRIDUEventHandler.obtainMessage(getNotiNum()),
                            10);
                }
            };
            mRIDObserver[i].startObserving(CCIC_NOTI[i]);
        }
        for (int i = 0; i < CC_NOTI.length; i++) {
            mCCObserver[i] = new CCICUEventObserver(i) {
                @Override
                public void onSemUEvent(SemUEventObserver.SemUEvent event) {
                    FTLUtil.log_i(CLASS_NAME, "onUEvent", FTLUtil.setMspSeqMessage(2, "onUEvent", "get ccic cc uevent : " + "" + CC_NOTI[getNotiNum()]));
                    mCCUeventHandler.sendMessageDelayed(
                            mCCUeventHandler.obtainMessage(getNotiNum()),
                            100);
                }
            };

            mCCObserver[i].startObserving(CC_NOTI[i]);
        }
    }

    /**
     * Any RID index other than INDEX_MUIC switches the assembly state to SET. Indices 8 to 14 open
     * the cable popup. The UI and history update is skipped when the sec_atd tty property is
     * "usb".
     */
    private Handler mRIDUEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!CCIC_NOTI[INDEX_MUIC].equals(CCIC_NOTI[msg.what])) {
                FTLUtil.log_d(CLASS_NAME, "handleMessage", "uevent about ccic");
                mnAssemblyState = SET;
            }

            if (Support.Kernel.isExistFile("/sys/class/sec/switch/show_reg")) {
                FTLUtil.log_d(CLASS_NAME, "handleMessage", "Read PDIC Register : "+Support.Kernel.read("/sys/class/sec/switch/show_reg"));
            }

            if (msg.what > 7 && msg.what < INDEX_MUIC) {
                //cable popup
                cablePopup(CCIC_NOTI[msg.what]);
            }
            if (!"usb".equalsIgnoreCase(Support.Properties.get("ro.boot.sec_atd.tty"))) {
                updateRIDUI(msg.what);
            }
        }
    };

    /**
     * Only in the "usb" tty mode do CC1, CC2, LCD_ON and NOCC_USB_ACTIVE wake the LCD and switch
     * fac_usb_control from "Off_All" to "On_DEVICE". updateCCUI runs for every index in either
     * mode.
     */
    private Handler mCCUeventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ("usb".equalsIgnoreCase(Support.Properties.get("ro.boot.sec_atd.tty"))) {

                if(msg.what == INDEX_CC1_ACTIVE
                        || msg.what == INDEX_CC2_ACTIVE
                        || msg.what == INDEX_LCDON
                        || msg.what == INDEX_USB_ACTIVE) {
                    FTLUtil.log_d(CLASS_NAME,"handleMessage","lcd on after receive active or lcdon, event num : "+msg.what);
                    lcdOn();

                    String str = Support.Kernel.read("/sys/class/sec/typec_manager/fac_usb_control");
                    if("Off_All".equals(str)) {
                        Support.Kernel.write("/sys/class/sec/typec_manager/fac_usb_control","On_DEVICE");
                    }
                }

                Support.Kernel.read("/sys/class/android_usb/android0/state");
            }

            updateCCUI(msg.what);
        }
    };

    /**
     * Countdown shared by the cable popup. count starts at 5, and each tick above 1 decrements it
     * and reschedules in one second. Trace: ticks at 0, 1, 2 and 3 s show 4, 3, 2, 1, and the tick
     * at 4 s closes the popup and resets count to 5.
     */
    private Handler mHandler = new Handler() {
        int count = 5;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_SEND_DISABLE:
                    if (count == 1) {
                        count = 5;
                        mCableDisable.setText("Close popup after " + count + " seconds");

                        mCablePopup.setVisibility(View.GONE);

                        if (isVisible && !FTLBroadcastReceiver.isHideService) {
                            hideHiddenView(false);
                            FTLUtil.log_e(CLASS_NAME, "Hidden View", "handleMessage, visible");
                        }
                    } else {
                        count--;
                        mCableDisable.setText("Close popup after " + count + " seconds");
                        mHandler.sendEmptyMessageDelayed(WHAT_SEND_DISABLE, 1000);
                    }

                    break;
                // Resets the counter and text; the OK button removes the queued countdown first.
                case WHAT_CLEAR_DISABLE:
                    count = 5;
                    mCableDisable.setText("Close popup after " + count + " seconds");
                    break;
            }
        }
    };

    /**
     * The wake lock is taken before turning the LCD on and released right after.
     */
    private void lcdOn() {
        ModulePower power = ModulePower.instance(mContext);
        power.doWakeLock(true);
        power.lcdOn();
        power.doWakeLock(false);
    }

    /**
     * Runs on mLongClickHandler once the timeout passes without cancellation; performLongClick
     * always returns true, so the flag is always set and later moves drag the card.
     */
    class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            if (performLongClick()) {
                isLongClicked = true;
            }
        }
    }

    /**
     * Clears the flag from any earlier gesture before scheduling. The delay is the long-press
     * timeout minus the argument, so 0 waits the full timeout.
     */
    private void postCheckForLongClick(int mOriginalPressedState) {
        isLongClicked = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }

        mLongClickHandler.postDelayed(mPendingCheckForLongPress,
                ViewConfiguration.getLongPressTimeout() - mOriginalPressedState);
    }

    /**
     * Removing the callback only cancels a check still pending; once it has run, isLongClicked
     * stays set until the next touch-down.
     */
    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            mLongClickHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    /**
     * Shows the card layer, hides the bottom view and raises the card by CARD_MARGIN. At the end
     * the offset is replaced by a zero animation and the real Y is set, so the card stays raised;
     * for example, height 2400 leaves its top at 2100.
     */
    public boolean performLongClick() {
        mCardView.setVisibility(View.VISIBLE);
        hideHiddenView(true);
        FTLUtil.log_e(CLASS_NAME, "Hidden View", "performLongClick, invisible");

        // make animation for card view
        translateAnimation = new TranslateAnimation(0, 0, 0, -CARD_MARGIN);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                FTLUtil.log_d(CLASS_NAME, "onAnimationStart", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FTLUtil.log_d(CLASS_NAME, "onAnimationEnd", "onAnimationEnd");

                Animation resetAnimation = new TranslateAnimation(0, 0, 0, 0);
                resetAnimation.setDuration(1);
                mCardPopup.startAnimation(resetAnimation);
                mCardPopup.setY(mScreenHeight - CARD_MARGIN);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                FTLUtil.log_d(CLASS_NAME, "onAnimationRepeat", "onAnimationRepeat");
            }
        });
        mCardPopup.startAnimation(translateAnimation);

        return true;
    }
}
