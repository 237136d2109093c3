/*
 * Groups NV numbers under a short label for one slice; the slice passes only when every listed NV
 * reads the pass value.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.nv;

import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.jomission_avoidance.NVAccessor;

import java.util.ArrayList;

public class DividedNVData {
    private final String CLASS_NAME = "DividedNVData";
    private String TEST_NAME = "";
    private ArrayList<Integer> mNVs = new ArrayList<>();
    private String mStrText;

    public DividedNVData(String TEST_NAME, String strText, int... sNVs) {
        for(int i : sNVs) {
            mNVs.add(i);
        }
        this.TEST_NAME = TEST_NAME;
        mStrText = strText;
    }

    public boolean getTestResult() {
        boolean result = true;
        for(int nv : mNVs) {
            // 64 + 16 is 80, the value of the char 'P' that DeviceTestNVView writes for a pass.
            // The loop continues so every failing NV is logged.
            if (NVAccessor.getNV(nv) != 64 + 16) {
                FTLUtil.log_d(CLASS_NAME, "getTestResult", TEST_NAME + "$nv " + nv + " not pass");
                result = false;
            }
        }
        return result;
    }

    public String getText() {
        return mStrText;
    }
}
