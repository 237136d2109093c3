/*
 * Watches connector uevents and sysfs readings to keep a jig history view up to date. onCreate
 * registers a FINISH_DIALOG receiver, starts one FTLJigUEventObserver per
 * CCIC_NOTI_FOR_FACTORYUSB1 value and builds the JigHistoryView. Each uevent posts its value's
 * ordinal to mRIDUEventHandler, which then calls updateADCState. updateADCState reads the rid_adc
 * and ccic cable files, shows or hides the hidden view, records a history entry when either
 * reading changes and sets the connector text. Start intents carrying a "visible" extra toggle the
 * view, and onDestroy undoes the setup.
 */
package com.samsung.android.FactoryTestLauncher.addons.JigHistory.FactoryUSB1;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SemUEventObserver;
import android.view.View;

import com.samsung.android.FactoryTestLauncher.addons.JigHistory.FTLJigUEventObserver;
import com.samsung.android.FactoryTestLauncher.addons.JigHistory.JigEventManager.CCIC_NOTI_FOR_FACTORYUSB1;
import com.samsung.android.FactoryTestLauncher.addons.JigHistory.JigHistory;
import com.samsung.android.FactoryTestLauncher.addons.JigHistory.JigHistoryView;
import com.samsung.android.FactoryTestLauncher.entry.FTLBroadcastReceiver;
import com.samsung.android.FactoryTestLauncher.modules.ModulePower;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

public class JigHistoryServiceForFactoryUSB1 extends Service {
    private static final String CLASS_NAME = "JigHistoryServiceForFactoryUSB1";
    /**
     * On FINISH_DIALOG, clears the popup flag and shows the hidden view again unless rid_adc reads
     * OPEN; unlike showHiddenView, it checks neither isHideService nor the current visibility.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.samsung.android.FactoryTestLauncher.FINISH_DIALOG".equals(intent.getAction())) {
                FTLUtil.log_i(CLASS_NAME, "onReceive", "FINISH_DIALOG");
                mJigHistoryView.setPopupShown(false);
                if (!"OPEN".equalsIgnoreCase(Support.Kernel.read("/sys/class/sec/rid_adc/rid_adc", true))) {
                    mJigHistoryView.setVisibilityOfHiddenView(View.VISIBLE);
                    FTLUtil.log_e(CLASS_NAME, "Hidden View", "mBroadcastReceiver, visible");
                }
            }
        }
    };
    private Context mContext;
    private JigHistoryView mJigHistoryView;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the service; msg.what is an ordinal into CCIC_NOTI_FOR_FACTORYUSB1.values(),
     * set by the observers below.
     */
    private Handler mRIDUEventHandler = new Handler() {
        public void handleMessage(Message msg) {
            updateADCState(CCIC_NOTI_FOR_FACTORYUSB1.values()[msg.what].getValue());
        }
    };
    /**
     * One slot per enum value, indexed by the same ordinals; filled by initUEventObserver and
     * stopped in onDestroy.
     */
    private FTLJigUEventObserver[] mRIDObserver = new FTLJigUEventObserver[CCIC_NOTI_FOR_FACTORYUSB1.values().length];
    /**
     * Last readings seen by updateADCState; they start empty, so the first non-empty reading
     * already counts as a change and is recorded.
     */
    private String strPrevADC = "";
    private String strPrevCableType = "";

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        FTLUtil.log_d(CLASS_NAME, "onCreate");
        this.mContext = this;
        registerReceiver();
        initUEventObserver();
        // The view is built after the observers start; uevent work reaches it only through
        // mRIDUEventHandler, whose messages cannot run until onCreate returns on the same main
        // thread.
        this.mJigHistoryView = new JigHistoryView(this);
        // Takes a first reading with an empty rid, so the view is filled without waiting for a
        // uevent.
        updateADCState("");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        String visible;
        FTLUtil.log_d(CLASS_NAME, "onStartCommand");
        // Hide first. Only a missing extra or "true" shows the view again; any other value leaves
        // it hidden.
        this.mJigHistoryView.setVisibilityOfHiddenView(View.INVISIBLE);
        if (intent != null) {
            visible = intent.getStringExtra("visible");
        } else {
            visible = null;
        }
        if (visible == null) {
            FTLUtil.log_i(CLASS_NAME, "onStartCommand", "intent is null");
            this.mJigHistoryView.setVisibilityOfHiddenView(View.VISIBLE);
            return super.onStartCommand(intent, flags, startId);
        }
        FTLUtil.log_d(CLASS_NAME, "onStartCommand", "visible: " + visible);
        if (visible.equals("true")) {
            FTLUtil.log_i(CLASS_NAME, "onStartCommand", "Visible");
            this.mJigHistoryView.setVisibilityOfHiddenView(View.VISIBLE);
            // Re-reads state after showing; if rid_adc reads OPEN, updateADCState hides the view
            // again at once.
            updateADCState("");
        } else if (visible.equals("false")) {
            FTLUtil.log_i(CLASS_NAME, "onStartCommand", "Invisible");
            this.mJigHistoryView.setVisibilityOfHiddenView(View.INVISIBLE);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver nulls the receiver field, so a repeated call does nothing.
        unregisterReceiver();
        this.mJigHistoryView.removeHiddenView();
        this.mJigHistoryView.removeCardView();
        for (FTLJigUEventObserver observer : this.mRIDObserver) {
            observer.stopObserving();
        }
    }

    /**
     * A null read from either sysfs file counts as empty. Example: cable "C", ADC "A" and raw "R"
     * give the text "C / A (R)"; with ADC "OPEN" the text starts empty, so raw "R" gives " (R)",
     * and a missing raw file leaves "". rid is "" from onCreate and onStartCommand, or the
     * uevent's enum value when called from the handler.
     */
    private void updateADCState(String rid) {
        String strCableType;
        String strADC = Support.Kernel.read("/sys/class/sec/rid_adc/rid_adc", true);
        String cableType = Support.Kernel.read("/sys/class/sec/ccic/cable", true);
        if (cableType == null) {
            strCableType = "";
        } else {
            strCableType = cableType;
        }
        if (strADC == null) {
            strADC = "";
        }
        FTLUtil.log_i(CLASS_NAME, "updateADCState", "RID : " + rid + ", CableType : " + strCableType + ", ADC : " + strADC);
        String strNotifyADC = "";
        if ("OPEN".equalsIgnoreCase(strADC)) {
            hideHiddenView();
        } else {
            strNotifyADC = strCableType + " / " + strADC;
            showHiddenView();
        }
        // The jig check and the history entry run only when the cable type or the ADC changes, so
        // repeated uevents with the same readings add nothing.
        if (!this.strPrevCableType.equals(strCableType) || !this.strPrevADC.equals(strADC)) {
            checkJigState(rid);
            this.mJigHistoryView.addJigHistory(new JigHistory(strCableType, strADC, FTLUtil.getCurrentTime(), null));
        }
        this.strPrevCableType = strCableType;
        this.strPrevADC = strADC;
        String rawADC = Support.Kernel.read("/sys/class/sec/rid_adc/raw_rid_adc", true);
        if (rawADC != null) {
            strNotifyADC = strNotifyADC + " (" + rawADC + ")";
            FTLUtil.log_i(CLASS_NAME, "updateADCState", strNotifyADC + " with raw val");
        }
        this.mJigHistoryView.setConnectorRID(strNotifyADC);
    }

    /**
     * Turns the screen on when rid matches RID_OPEN or RID_523K, holding the wake lock only around
     * lcdOn.
     */
    public void checkJigState(String rid) {
        if (CCIC_NOTI_FOR_FACTORYUSB1.RID_OPEN.getValue().equals(rid) || CCIC_NOTI_FOR_FACTORYUSB1.RID_523K.getValue().equals(rid)) {
            FTLUtil.log_d(CLASS_NAME, "checkJigState", "lcdon");
            ModulePower modulePower = ModulePower.instance(this.mContext);
            modulePower.doWakeLock(true);
            modulePower.lcdOn();
            modulePower.doWakeLock(false);
        }
    }

    public void showHiddenView() {
        // Shows the view only when it is not already visible, the isHideService flag is clear and
        // no popup is up.
        if (!this.mJigHistoryView.isVisibleHiddenView() && !FTLBroadcastReceiver.isHideService && !this.mJigHistoryView.isPopupShown()) {
            this.mJigHistoryView.setVisibilityOfHiddenView(View.VISIBLE);
            FTLUtil.log_e(CLASS_NAME, "showHiddenView", "updateUI, visible");
        }
    }

    public void hideHiddenView() {
        if (this.mJigHistoryView.isVisibleHiddenView()) {
            this.mJigHistoryView.setVisibilityOfHiddenView(View.INVISIBLE);
            FTLUtil.log_e(CLASS_NAME, "hideHiddenView", "updateRIDUI, invisible");
        }
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.android.FactoryTestLauncher.FINISH_DIALOG");
        registerReceiver(this.mBroadcastReceiver, filter);
    }

    public void unregisterReceiver() {
        if (this.mBroadcastReceiver != null) {
            unregisterReceiver(this.mBroadcastReceiver);
            this.mBroadcastReceiver = null;
            FTLUtil.log_i(CLASS_NAME, "unregisterReceiver", null);
        }
    }

    public void initUEventObserver() {
        int i = 0;
        int notiNum = CCIC_NOTI_FOR_FACTORYUSB1.values().length;
        FTLUtil.log_d(CLASS_NAME, "initUEventObserver", "");
        while (true) {
            int index = i;
            if (index < notiNum) {
                // Each observer forwards its uevent index to the handler, which updates the ADC state
                this.mRIDObserver[index] = new FTLJigUEventObserver(index) {
                    public void onSemUEvent(SemUEventObserver.SemUEvent event) {
                        String switch_state = event.get("SWITCH_STATE");
                        FTLUtil.log_d(CLASS_NAME, "onUEvent", "get ccic rid uevent : " + CCIC_NOTI_FOR_FACTORYUSB1.values()[getNotiNum()] + ", SWITCH_STATE : " + switch_state);
                        // Each uevent posts its own message after 10 ms; nothing merges them, so a
                        // burst of events gives one updateADCState call per event.
                        mRIDUEventHandler.sendMessageDelayed(mRIDUEventHandler.obtainMessage(getNotiNum()), 10);
                    }
                };
                FTLUtil.log_d(CLASS_NAME, "initUEventObserver", "register uevent : " + CCIC_NOTI_FOR_FACTORYUSB1.values()[index]);
                // Registered with the enum's value string, the same string the handler later
                // passes to updateADCState as rid.
                this.mRIDObserver[index].startObserving(CCIC_NOTI_FOR_FACTORYUSB1.values()[index].getValue());
                i = index + 1;
            } else {
                return;
            }
        }
    }
}
