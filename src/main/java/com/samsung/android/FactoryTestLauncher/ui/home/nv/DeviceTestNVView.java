/*
 * Shows the device-test indicator as two slices: one for NV 133, and one for NV 31 (plus NV 76 on
 * fold-type devices). Before each redraw it recomputes NV 133 itself. It writes 'P' only when
 * every NV in the factory test list reads 'P' or is exempt, so the circle then reads the freshly
 * written value.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.nv;

import android.view.View;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.FactoryContentResolver;
import com.samsung.android.FactoryTestLauncher.support.NVConstants;
import com.samsung.android.FactoryTestLauncher.support.Support;
import com.samsung.android.jomission_avoidance.NVAccessor;

import java.util.ArrayList;

public class DeviceTestNVView extends NVView {

    public DeviceTestNVView(View viewParent) {
        super(viewParent, R.id.home_nvchecker_15_btn, R.id.home_nvchecker_15_tv);
        CLASS_NAME = "DeviceTestNVView";
        initDCV();
    }

    @Override
    public void initDCV() {
        ArrayList<DividedNVData> mArrItems = new ArrayList<>();

        FTLUtil.log_d(CLASS_NAME, "initDCV", "15");
        mArrItems.add(new DividedNVData("DeviceTest15", "15", 133));

        FTLUtil.log_d(CLASS_NAME, "initDCV", "L");
        // On fold-type devices the L slice passes only when both NV 31 and NV 76 pass; otherwise
        // NV 31 alone decides it.
        if (Support.Feature.getSemFloatingFeatureBooleanValue("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD")) {
            mArrItems.add(new DividedNVData("DeviceTestLCiA", "L", 31, 76));
        } else {
            mArrItems.add(new DividedNVData("DeviceTestLCiA", "L", 31));
        }

        mDCVNVView.init(mArrItems);
    }

    /* Updates the "15" NV from the test NV list before redrawing */
    @Override
    protected void refreshView() {
        // This must run before super.refreshView(), which reads NV 133 through the circle.
        // Reversing the order would show the previous result.
        checkAllPass15();
        super.refreshView();
    }

    private void checkAllPass15() {
        String[] sNVs = FactoryContentResolver.FactoryTestMenu.getTestNVList();
        int[] nvs;
        boolean isAllPass15 = true;

        // A null or empty list leaves NV 133 untouched, so the indicator keeps whatever was stored
        // before.
        if ((sNVs == null) || (sNVs.length < 1)) {
            FTLUtil.log_i(CLASS_NAME, "checkAllPass15", "wrong nv list in 15");
            return;
        }

        nvs = new int[sNVs.length];
        for (int i = 0; i < nvs.length; i++) {
            // Null entries are skipped and count neither for nor against the result.
            if (sNVs[i] == null) {
                continue;
            }

            // The first two characters are dropped and the rest is parsed as hexadecimal, so
            // "0x85" gives 133. An entry that is not hex throws NumberFormatException out of
            // refreshView.
            nvs[i] = Integer.parseInt(sNVs[i].substring(2), 16);
            if (NVAccessor.getNV(nvs[i]) != 'P' && !isSkipNVWhenDetermineAllPass(nvs[i])) {
                isAllPass15 = false;
                FTLUtil.log_i(CLASS_NAME, "checkAllPass15", "nv is not pass : " + nvs[i]);
                // One failing NV settles the result, so the loop stops early.
                break;
            }
        }
        FTLUtil.log_i(CLASS_NAME, "checkAllPass15", "isAllPass15 : " + isAllPass15);
        if (isAllPass15) {
            NVAccessor.setNV("FTL", 133, (byte) 'P');
        } else {
            NVAccessor.setNV("FTL", 133, (byte) 'N');
        }
    }

    /**
     * Exempts an NV only when the dual integrated binary feature string is "true" in any case and
     * the module reports the matching hardware absent. That covers the four NFC-related NVs
     * without NFC, the MST NV without MST, and the DTV and DMB NVs without DTV. Every other NV is
     * checked normally.
     */
    private boolean isSkipNVWhenDetermineAllPass(int nv) {
        boolean skip = false;
        if ("true".equalsIgnoreCase(FactoryContentResolver.Feature.getString("SUPPORT_DUAL_INTEGRATED_BINARY"))) {
            switch (nv) {
                case NVConstants.NV_NFC_SELF_TEST:
                case NVConstants.NV_NFC_TEST:
                case NVConstants.NV_NFC_CARD_MODE:
                case NVConstants.NV_ID_CHECK:
                    if (!ModuleCommon.instance().isSupportNFC()) {
                        skip = true;
                        FTLUtil.log_i(CLASS_NAME, "isSkipNVWhenDetermineAllPass", "NFC NV : " + nv + " skip when checking all pass");
                    }
                    break;
                case NVConstants.NV_MST_TEST:
                    if (!ModuleCommon.instance().isSupportMST()) {
                        skip = true;
                        FTLUtil.log_i(CLASS_NAME, "isSkipNVWhenDetermineAllPass", "MST NV : " + nv + " skip when checking all pass");
                    }
                    break;
                case NVConstants.NV_DTV:
                case NVConstants.NV_DMB:
                    if (!ModuleCommon.instance().isSupportDTV()) {
                        skip = true;
                        FTLUtil.log_i(CLASS_NAME, "isSkipNVWhenDetermineAllPass", "DTV NV : " + nv + " skip when checking all pass");
                    }
                    break;
            }
        }
        return skip;
    }
}
