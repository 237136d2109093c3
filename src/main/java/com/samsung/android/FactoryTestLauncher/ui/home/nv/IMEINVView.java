/*
 * Configures the IMEI indicator with one slice, labeled I, that passes when NV 16 reads the pass
 * value, so the circle shows a whole P or N.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.nv;

import android.view.View;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.ArrayList;

public class IMEINVView extends NVView {

    public IMEINVView(View viewParent) {
        super(viewParent, R.id.home_nvchecker_imei_btn, R.id.home_nvchecker_imei_tv);
        CLASS_NAME = "IMEINVView";
        initDCV();
    }

    @Override
    protected void initDCV() {
        ArrayList<DividedNVData> mArrItems = new ArrayList<DividedNVData>();

        FTLUtil.log_d(CLASS_NAME, "initDCV", "IMEI");
        mArrItems.add(new DividedNVData("IMEI","I", 16));

        mDCVNVView.init(mArrItems);
    }
}
