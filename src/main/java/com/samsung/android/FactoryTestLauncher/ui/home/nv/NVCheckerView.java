/*
 * Owns the five home-screen NV indicators and forwards initialization, resizing and refresh to
 * each in a fixed order. It also refreshes all of them when an intent's AT command sets or reads
 * test NVs.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.nv;

import android.content.Intent;
import android.view.View;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class NVCheckerView {
    private final String CLASS_NAME = "NVCheckerView";

    private View mViewParent;
    private NVView[] NVViews;

    public NVCheckerView(View viewParent) {
        mViewParent = viewParent;
        NVViews = new NVView[5];
        NVViews[0] = new SMDNVView(mViewParent);
        NVViews[1] = new CalNVView(mViewParent);
        NVViews[2] = new FinalNVView(mViewParent);
        NVViews[3] = new IMEINVView(mViewParent);
        NVViews[4] = new DeviceTestNVView(mViewParent);
    }

    /**
     * Each indicator already built its list in its constructor; this rebuilds every list,
     * re-reading feature support.
     */
    public void initDCV() {
        FTLUtil.log_i(CLASS_NAME, "initDCV", "");
        for (int i = 0; i < NVViews.length; i++) {
            NVViews[i].initDCV();
        }
    }

    public void resizeUI() {
        for (int i = 0; i < NVViews.length; i++) {
            NVViews[i].resizeUI();
        }
    }

    public void refreshView() {
        for (int i = 0; i < NVViews.length; i++) {
            NVViews[i].refreshView();
        }
    }

    public void handleATCmd(Intent intent){
        String sCmd = intent.getStringExtra("command");
        if(sCmd == null)
            return;

        FTLUtil.log_i(CLASS_NAME, "handleATCmd", "cmd : " + sCmd);
        String[] aCommand = sCmd.split("=");
        // The command must contain exactly one '=', so "AT+SETTESTNV=1" refreshes while a bare
        // "AT+GETTESTNV" does not. Name matching ignores case.
        if (aCommand != null && aCommand.length == 2 && ("AT+SETTESTNV".equalsIgnoreCase(aCommand[0]) || "AT+GETTESTNV".equalsIgnoreCase(aCommand[0])))
            refreshView();
    }
}
