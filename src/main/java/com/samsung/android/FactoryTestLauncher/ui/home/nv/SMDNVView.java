/*
 * Configures the SMD indicator with one slice, labeled S, that passes when NV 1 reads the pass
 * value, so the circle shows a whole P or N.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.nv;

import android.view.View;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.ArrayList;

public class SMDNVView extends NVView {

    public SMDNVView(View viewParent) {
        super(viewParent, R.id.home_nvchecker_smd_btn, R.id.home_nvchecker_smd_tv);
        CLASS_NAME = "SMDNVView";
        initDCV();
    }

    @Override
    protected void initDCV() {
        ArrayList<DividedNVData> mArrItems = new ArrayList<DividedNVData>();

        FTLUtil.log_d(CLASS_NAME, "initDCV", "SMD");
        mArrItems.add(new DividedNVData("SMD", "S", 1));

        mDCVNVView.init(mArrItems);
    }
}
