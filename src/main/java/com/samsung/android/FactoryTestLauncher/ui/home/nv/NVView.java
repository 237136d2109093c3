/*
 * Base for one NV indicator, binding a circle view and a title label from the parent layout by ID.
 * Subclass constructors set CLASS_NAME and then call initDCV to fill the circle's items.
 * refreshView recomputes results and schedules a redraw, and resizeUI scales the widgets by the UI
 * ratio.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.nv;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

public abstract class NVView {
    protected String CLASS_NAME = "NVView";

    protected View mViewParent;
    protected DividedCircleView mDCVNVView;
    protected TextView mTvNVName;

    protected abstract void initDCV();

    public NVView(View viewParent, int btnID, int tvID) {
        mViewParent = viewParent;
        mDCVNVView = (DividedCircleView) mViewParent.findViewById(btnID);
        mTvNVName = (TextView) mViewParent.findViewById(tvID);
    }

    public void resizeUI() {
        Resources resourcesTmp = mViewParent.getResources();
        float ratio = Support.Feature.getFTLUIRatio();
        FTLUtil.log_i(CLASS_NAME, "resizeUI", "ratio is " + ratio);
        // A ratio of exactly 1.0 keeps the layout's sizes.
        if (ratio == 1.0f) {
            FTLUtil.log_i(CLASS_NAME, "resizeUI", "do nothing");
        } else {
            LinearLayout.LayoutParams mNVParam = (LinearLayout.LayoutParams) mDCVNVView.getLayoutParams();
            // Both sides use one dimension, keeping the circle square: 60 px at ratio 1.5 becomes
            // 90, with fractions truncated.
            mNVParam.width = (int) (resourcesTmp.getDimension(R.dimen.home_nvchecker_icon_size) * ratio);
            mNVParam.height = (int) (resourcesTmp.getDimension(R.dimen.home_nvchecker_icon_size) * ratio);
            mDCVNVView.setLayoutParams(mNVParam);
            mDCVNVView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resourcesTmp.getDimension(R.dimen.home_nvchecker_text_size) * ratio);
            mDCVNVView.setInnerTextRatio(ratio);
            // setInnerTextRatio only stores sizes, so this refresh applies the scaled inner text
            // size to the paint.
            refreshView();
            mTvNVName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resourcesTmp.getDimension(R.dimen.home_nvchecker_title_size) * ratio);
        }
    }

    protected void refreshView() {
        mDCVNVView.refreshTestResult();
        mDCVNVView.invalidate();
    }
}
