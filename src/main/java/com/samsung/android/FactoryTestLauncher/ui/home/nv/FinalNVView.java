/*
 * Builds the final-test indicator's slices like the calibration indicator but with NVs 345, 285
 * and 11. The UWB and 5G slices appear only when supported, the 4G slice always, and the list goes
 * to the circle view.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.nv;

import android.view.View;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommunication;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.util.ArrayList;

public class FinalNVView extends NVView {

    public FinalNVView(View viewParent) {
        super(viewParent, R.id.home_nvchecker_final_btn, R.id.home_nvchecker_final_tv);
        CLASS_NAME = "FinalNVView";
        initDCV();
    }

    @Override
    public void initDCV() {
        FTLUtil.log_d(CLASS_NAME, "initDCV", "Final");

        ArrayList<DividedNVData> mArrItems = new ArrayList<>();
        // Queried afresh on each initDCV call, so a rebuild from NVCheckerView uses the current
        // answer.
        boolean isSupport5G = ModuleCommunication.instance().isSupport5G();
        if (Support.Feature.hasFeatureUWB(mViewParent.getContext())) {
            FTLUtil.log_d(CLASS_NAME, "initDCV", "UWB");
            mArrItems.add(new DividedNVData("FINALUWB", "U", 345));
        }
        if (isSupport5G) {
            FTLUtil.log_d(CLASS_NAME, "initDCV", "5G");
            mArrItems.add(new DividedNVData("FINAL5G", "5", 285));
        }
        FTLUtil.log_d(CLASS_NAME, "initDCV", "4G");
        mArrItems.add(new DividedNVData("FINAL4G", "4", 11));

        mDCVNVView.init(mArrItems);
    }
}
