/*
 * Runs a jig history overlay: a small bottom-anchored touch strip showing connector values, plus a
 * full-screen card layer that stays hidden until a long press on the strip. Touches count only
 * while the FactoryTestLauncher activity is on top. A long press slides the card up, and the card
 * then follows the finger. On release, a drag far enough upward moves the card to mid-screen and
 * launches JigHistoryDialog with the collected history; otherwise the card slides back down and a
 * FINISH_DIALOG broadcast is sent. The constructor creates its Handler on the calling thread's
 * Looper, so long-press checks run on that thread.
 */
package com.samsung.android.FactoryTestLauncher.addons.JigHistory;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.ArrayList;

public class JigHistoryView implements View.OnTouchListener {
    private final String CLASS_NAME = JigHistoryView.class.getSimpleName();

    /**
     * Entries in the order added; MAX_LOG_SIZE is only the initial capacity, since addJigHistory
     * appends without trimming.
     */
    private ArrayList<JigHistory> mArrJigHistory;
    private Context mContext = null;
    private View mViewCard;
    private TranslateAnimation mTranslateAnimation;
    private View mViewHidden;
    private View mViewCablePopup;
    private TextView mTvConnectorRID;
    private TextView mTvConnectorCC;
    private LinearLayout mLLCardPopup;

    /**
     * Card top that centres the card on screen, measured below the status bar; computed once in
     * init.
     */
    private int mnPopupY;

    /**
     * Subtracted from every raw Y so the tracked position sits 200 px above the finger.
     */
    private static final int TOUCH_OFFSET = 200;

    /**
     * Distance the card rises on a long press, and the band at the bottom of the screen where
     * dragging no longer moves the card.
     */
    private static final int CARD_MARGIN = 300;

    private int mnScreenWidth;
    private int mnScreenHeight;

    private Handler mLongClickHandler;
    private int mnTouchSlop;
    /**
     * Created once and reposted on each ACTION_DOWN, so removeCallbacks can find it by identity.
     */
    private CheckForLongPress mPendingCheckForLongPress;

    /**
     * Set true by showHistoryPopup; callers can reset it with setPopupShown.
     */
    private boolean mIsPopupOn = false;

    /**
     * Used both as the upward drag distance in pixels that opens the history and as each
     * animation's duration in milliseconds.
     */
    private static final int SLIDE_DELTA = 500;

    /**
     * Prev values hold the gesture start and Cur values the latest move, both already shifted by
     * TOUCH_OFFSET.
     */
    private float mfPrevX = 0;
    private float mfPrevY = 0;
    private float mfCurX = 0;
    private float mfCurY = 0;

    /**
     * Becomes true only when the long-press runnable has run; postCheckForLongClick clears it at
     * each ACTION_DOWN.
     */
    private boolean isLongClicked = false;

    public JigHistoryView(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        Display display = ModuleCommon.instance(mContext).getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        // getRealSize gives the full display size including system decorations, which matches the
        // full-screen card window.
        display.getRealSize(outPoint);

        mnScreenWidth = outPoint.x;
        mnScreenHeight = outPoint.y;

        mArrJigHistory = new ArrayList<>(JigEventManager.MAX_LOG_SIZE);

        // Example: screen height 2000, card height 600 and status bar 50 give 1000 - 300 - 50 =
        // 650.
        mnPopupY = (mnScreenHeight/2) - ((int)mContext.getResources().getDimension(R.dimen.popup_card_height)/2) - FTLUtil.getStatusBarHeight(mContext);
        FTLUtil.log_d(CLASS_NAME, "init", "PopupY = " + mnPopupY);
        // onTouch needs the card layout and the long-press handler, so all three steps must finish
        // before touches can be handled.
        addHiddenView();
        addCardView();
        initLongPress();
    }

    private void addHiddenView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewHidden = inflater.inflate(R.layout.jig_history_service, null);
        mTvConnectorRID = (TextView) mViewHidden.findViewById(R.id.jig_history_connector_rid);
        mTvConnectorCC = (TextView) mViewHidden.findViewById(R.id.jig_history_connector_cc);
        mViewHidden.setOnTouchListener(this);

        // Wrap-content strip that is not focusable, so key input keeps going to the window below
        // it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.BOTTOM;

        WindowManager windowManager = ModuleCommon.instance(mContext).getWindowManager();
        windowManager.addView(mViewHidden, params);
        windowManager.updateViewLayout(mViewHidden, params);
    }

    public void removeHiddenView() {
        WindowManager windowManager = ModuleCommon.instance(mContext).getWindowManager();
        windowManager.removeView(mViewHidden);
    }

    private void addCardView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mViewCard = inflater.inflate(R.layout.jig_history_dialog, null);

        // Full-screen overlay that may extend past the screen edges so the card can be parked
        // below the bottom.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        mLLCardPopup = (LinearLayout) mViewCard.findViewById(R.id.history_layout);

        // Starts hidden; performLongClick shows it and both release animations hide it again.
        mViewCard.setVisibility(View.GONE);

        WindowManager windowManager = ModuleCommon.instance(mContext).getWindowManager();
        windowManager.addView(mViewCard, params);
        windowManager.updateViewLayout(mViewCard, params);
    }

    public void removeCardView() {
        WindowManager windowManager = ModuleCommon.instance(mContext).getWindowManager();
        windowManager.removeView(mViewCard);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false here leaves the touch unconsumed and starts no gesture tracking.
        if (!FTLUtil.isActivityTop(mContext, "com.samsung.android.FactoryTestLauncher")) {
            return false;
        }

        int touchEvent = event.getAction();

        switch (touchEvent) {
            case MotionEvent.ACTION_DOWN:
                FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "ACTION_DOWN");
                mfPrevX = event.getRawX();
                mfPrevY = event.getRawY() - TOUCH_OFFSET;
                // A release without a move compares against this gesture's start, not the last
                // one's.
                mfCurY = mfPrevY;

                FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "PrevX = " + mfPrevX + " PrevY = " + mfPrevY);

                // Each gesture starts with the card parked just off the bottom edge, which is
                // where the long-press slide begins.
                mLLCardPopup.setY(mnScreenHeight);
                postCheckForLongClick(0);
                break;

            case MotionEvent.ACTION_MOVE:
                FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "ACTION_MOVE");

                mfCurX = event.getRawX();
                mfCurY = event.getRawY() - TOUCH_OFFSET;

                // Distances from the gesture start, compared with the system touch slop to tell a
                // drag from a press.
                int deltaX = Math.abs((int) (mfPrevX - mfCurX));
                int deltaY = Math.abs((int) (mfPrevY - mfCurY));

                if (!isLongClicked) {
                    // Moving beyond the touch slop cancels the pending long press
                    if (deltaX >= mnTouchSlop || deltaY >= mnTouchSlop) {
                        removeLongPressCallback();
                    }
                } else {
                    FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "mfCurX = " + mfCurX + " mfCurY = " + mfCurY);
                    FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "CardPopup Y = " + mLLCardPopup.getY());

                    // Clamps the card top at mnPopupY. Example with height 2000 and mnPopupY 650:
                    // Cur 500 sets 650, Cur 1200 sets 1200, and Cur 1800 leaves the card where it
                    // was, because 1800 is not below 2000 - 300.
                    if (mfCurY < mnPopupY) {
                        mLLCardPopup.setY(mnPopupY);
                    } else {
                        if (mfCurY < mnScreenHeight - CARD_MARGIN) {
                            mLLCardPopup.setY(mfCurY);
                        }
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
                FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "ACTION_UP");

                // Release before the long press fired: the pending check is cancelled and the
                // strip is made visible.
                if (!isLongClicked) {
                    removeLongPressCallback();

                    FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "prev - cur = " + (mfPrevY - mfCurY));

                    setVisibilityOfHiddenView(View.VISIBLE);
                    FTLUtil.log_e(CLASS_NAME, "Hidden View", "hiddenViewTouchListener, visible");
                } else if (mfPrevY - mfCurY > SLIDE_DELTA) {
                    // A TranslateAnimation only shifts the drawing, so the offset is computed from
                    // the card's real Y to end visually at mnPopupY. Example: Y 900 and mnPopupY
                    // 650 give -250.
                    mTranslateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                            -(mLLCardPopup.getY() - mnPopupY));
                    mTranslateAnimation.setDuration(SLIDE_DELTA);

                    mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            FTLUtil.log_d(CLASS_NAME, "onAnimationStart", "onAnimationStart");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            FTLUtil.log_d(CLASS_NAME, "onAnimationEnd", "onAnimationEnd");

                            // The dialog activity is launched first, then the card layer and the
                            // strip are both removed from view.
                            showHistoryPopup(mArrJigHistory);
                            mViewCard.setVisibility(View.GONE);

                            setVisibilityOfHiddenView(View.GONE);
                            FTLUtil.log_e(CLASS_NAME, "Hidden View", "hiddenViewTouchListener, gone");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            FTLUtil.log_d(CLASS_NAME, "onAnimationRepeat", "onAnimationRepeat");
                        }
                    });

                    mLLCardPopup.startAnimation(mTranslateAnimation);

                    FTLUtil.log_d(CLASS_NAME, "hiddenViewTouchListener", "mCardView last x: " + mViewCard.getX() + " y: " + mViewCard.getY());
                } else {
                    FTLUtil.log_d(CLASS_NAME, "onAnimationStart", "getY: " + (mnScreenHeight - mLLCardPopup.getY()));

                    // Slides the card down by the remaining gap to the screen bottom, then hides
                    // the card layer and broadcasts FINISH_DIALOG; the strip keeps the INVISIBLE
                    // state set by performLongClick.
                    mTranslateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                            mnScreenHeight - mLLCardPopup.getY());
                    mTranslateAnimation.setDuration(SLIDE_DELTA);

                    mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            FTLUtil.log_d(CLASS_NAME, "onAnimationStart", "onAnimationStart");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            FTLUtil.log_d(CLASS_NAME, "onAnimationEnd", "onAnimationEnd");

                            mViewCard.setVisibility(View.GONE);
                            Intent intent = new Intent ("com.samsung.android.FactoryTestLauncher.FINISH_DIALOG");
                            mContext.sendBroadcast(intent);

                            FTLUtil.log_e(CLASS_NAME, "Hidden View", "onAnimationEnd, visible");
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            FTLUtil.log_d(CLASS_NAME, "onAnimationRepeat", "onAnimationRepeat");
                        }
                    });

                    mLLCardPopup.startAnimation(mTranslateAnimation);
                }
                break;
        }
        // Always false, including after a long press or slide, so the event is never consumed
        // here.
        return false;
    }

    private void initLongPress () {

        mLongClickHandler = new Handler();
        mnTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
    }

    /**
     * The delay is the system long-press timeout minus delayOffset; the only caller passes 0.
     */
    private void postCheckForLongClick(int delayOffset) {
        isLongClicked = false;

        if (mPendingCheckForLongPress == null) {
            mPendingCheckForLongPress = new CheckForLongPress();
        }
        mLongClickHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - delayOffset);
    }

    /**
     * Cancels only the pending run; it does not clear isLongClicked.
     */
    private void removeLongPressCallback() {
        if (mPendingCheckForLongPress != null) {
            mLongClickHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    /**
     * Shows the card layer, hides the strip and animates the card up by CARD_MARGIN from its
     * parked position at the screen bottom.
     */
    private boolean performLongClick() {
        mViewCard.setVisibility(View.VISIBLE);

        setVisibilityOfHiddenView(View.INVISIBLE);
        FTLUtil.log_e(CLASS_NAME, "Hidden View", "performLongClick, invisible");

        mTranslateAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
                - CARD_MARGIN);
        mTranslateAnimation.setDuration(SLIDE_DELTA);

        mTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                FTLUtil.log_d(CLASS_NAME, "onAnimationStart", "onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FTLUtil.log_d(CLASS_NAME, "onAnimationEnd", "onAnimationEnd");
                // The finished slide would snap back, so a 1 ms zero-distance animation replaces
                // it and setY commits the real top to mnScreenHeight - CARD_MARGIN, where the
                // slide visually ended. Later drags then start from that position.
                TranslateAnimation resetAnimation = new TranslateAnimation(0, 0, 0, 0);
                resetAnimation.setDuration(1);
                mLLCardPopup.startAnimation(resetAnimation);
                mLLCardPopup.setY(mnScreenHeight - CARD_MARGIN);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                FTLUtil.log_d(CLASS_NAME, "onAnimationRepeat", "onAnimationRepeat");
            }
        });

        mLLCardPopup.startAnimation(mTranslateAnimation);
        return true;
    }

    /**
     * Every entry is kept for the dialog and also broadcast on its own under the "history" extra,
     * which requires JigHistory to be Parcelable.
     */
    public void addJigHistory(JigHistory jigHistory) {
        FTLUtil.log_d(CLASS_NAME, "addJigHistory", "");

        mArrJigHistory.add(jigHistory);

        Intent intent = new Intent("com.samsung.android.FactoryTestLauncher.JIG_HISTORY");
        intent.putExtra("history", jigHistory);
        mContext.sendBroadcast(intent);
    }

    public void showHistoryPopup(ArrayList<JigHistory> jigHistory) {
        Intent intent = new Intent(mContext, JigHistoryDialog.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("history", jigHistory);
        intent.putExtra("bundle", bundle);
        FTLUtil.log_d(CLASS_NAME, "showHistoryPopup", "jigHistory: " + jigHistory);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // replaces its extras with the latest list.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            FTLUtil.log_d(CLASS_NAME, "showHistoryPopup", "before");
            pendingIntent.send();
            FTLUtil.log_d(CLASS_NAME, "showHistoryPopup", "after");
        } catch (PendingIntent.CanceledException cancelException) {
            cancelException.printStackTrace();
        }
        setPopupShown(true);
    }

    public void setPopupShown(boolean isShown) {
        mIsPopupOn = isShown;
    }

    public boolean isPopupShown() {
        return mIsPopupOn;
    }

    public void setConnectorRID(String value) {
        mTvConnectorRID.setText(value);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void setVisibilityOfHiddenView(int visibilityValue) {
        mViewHidden.setVisibility(visibilityValue);
    }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    public boolean isVisibleHiddenView() {
        return mViewHidden.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs on mLongClickHandler once the long-press timeout passes without a
     * removeLongPressCallback call. performLongClick always returns true, so each run marks the
     * gesture as long-clicked.
     */
    class CheckForLongPress implements Runnable {
        @Override
        public void run() {
            if (performLongClick()) {
                isLongClicked = true;
            }
        }
    }
}
