/*
 * Builds the calibration indicator's slice list from device capabilities and hands it to the
 * circle view. Each slice checks one NV: the 4G slice is always added, while the UWB and 5G slices
 * appear only when supported.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.nv;

import android.view.View;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommunication;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.util.ArrayList;

public class CalNVView extends NVView {

    public CalNVView(View viewParent) {
        super(viewParent, R.id.home_nvchecker_cal_btn, R.id.home_nvchecker_cal_tv);
        CLASS_NAME = "CalNVView";
        initDCV();
    }

    @Override
    public void initDCV() {
        FTLUtil.log_d(CLASS_NAME, "initDCV", "Cal");

        ArrayList<DividedNVData> mArrItems = new ArrayList<>();
        boolean isSupport5G = ModuleCommunication.instance().isSupport5G();

        // Insertion order is drawing order. The circle lays slices clockwise from the top, so a
        // device with both features shows UWB, then 5G, then 4G.
        if (Support.Feature.hasFeatureUWB(mViewParent.getContext())) {
            FTLUtil.log_d(CLASS_NAME, "initDCV", "UWB");
            mArrItems.add(new DividedNVData("CALUWB", "U", 344));
        }
        if (isSupport5G) {
            FTLUtil.log_d(CLASS_NAME, "initDCV", "5G");
            mArrItems.add(new DividedNVData("CAL5G", "5", 284));
        }
        FTLUtil.log_d(CLASS_NAME, "initDCV", "4G");
        mArrItems.add(new DividedNVData("CAL4G", "4", 7));

        mDCVNVView.init(mArrItems);
    }
}
