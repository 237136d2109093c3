/*
 * Custom button that paints NV results as a filled circle. A single item gets a full circle with P
 * or N, and all passing items give a pass-colored circle with P. Otherwise it draws equal pie
 * slices, green where passing and grey where not, each labeled with its item text. init must
 * supply the list before the first draw, and refreshTestResult caches the all-pass flag and the
 * label size that onDraw uses.
 */
package com.samsung.android.FactoryTestLauncher.ui.home.nv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.util.ArrayList;

public class DividedCircleView extends Button {
    private final String CLASS_NAME = "DividedCircleView";
    private ArrayList<DividedNVData> mArrItems;

    private Paint mCirclePaint;
    private Paint mPaintTxt;

    private int COLOR_ALL_PASS = Color.BLUE;
    private int COLOR_PARTIAL_PASS = Color.GREEN;
    private final int COLOR_NONE = 0xFFAAAAAA;
    /**
     * Set by refreshTestResult and read by onDraw only in the multi-item case, so it is stale
     * until refreshTestResult runs.
     */
    private boolean mIsAllPass = false;

    /**
     * Distance from the vertical centre of "P" down to its baseline at the current text size;
     * adding it to a centre y centres the glyph.
     */
    private float mfExactY = 0;
    private float mfInnerTextSize = 0;
    private float mfInnerSmallTextSize = 0;

    public DividedCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        FTLUtil.log_d(CLASS_NAME, "constructor", "");

        COLOR_ALL_PASS = context.getColor(R.color.home_nvchecker_circle_pass_bg);
        COLOR_PARTIAL_PASS = context.getColor(R.color.home_nvchecker_circle_green_bg);
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setDither(true);
        mCirclePaint.setStyle(Paint.Style.FILL);

        mPaintTxt = new Paint();
        mPaintTxt.setColor(Color.WHITE);
        // The ratio must be set first, since both inner sizes are still zero until
        // setInnerTextRatio fills them.
        setInnerTextRatio(1.0f);
        setInnerTextSize(mPaintTxt, mfInnerTextSize);
        mPaintTxt.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        mPaintTxt.setAntiAlias(true);
        mPaintTxt.setTextAlign(Paint.Align.CENTER);
    }

    public void setInnerTextRatio(float fRatio) {
        FTLUtil.log_d(CLASS_NAME, "setInnerTextRatio", String.valueOf(fRatio));
        // Only stores the two sizes; the paint picks one up in the next refreshTestResult.
        mfInnerTextSize = getTextSizeInPx(R.dimen.home_nvchecker_text_size) * fRatio;
        mfInnerSmallTextSize = getTextSizeInPx(R.dimen.home_nvchecker_small_text_size) * fRatio;
    }
    
    private void setInnerTextSize(Paint pName, float fSize) {
        FTLUtil.log_d(CLASS_NAME, "setInnerTextSize", "");
        pName.setTextSize(fSize);
        // The baseline offset depends on text size, so it is recomputed whenever the size changes.
        initExactY();
    }

    public void initExactY() {
        Rect boundsRect = new Rect();
        mPaintTxt.getTextBounds("P", 0, 1, boundsRect);
        // The glyph's centre lies above the baseline, so exactCenterY is negative and its
        // magnitude is the offset needed.
        mfExactY = Math.abs(boundsRect.exactCenterY());
    }

    public void init(ArrayList<DividedNVData> arrItems) {
        FTLUtil.log_d(CLASS_NAME, "init", "");
        mArrItems = arrItems;
    }

    private float getTextSizeInPx(int resId) {
        // getDimension already returns pixels, and applyDimension with COMPLEX_UNIT_PX returns its
        // value unchanged.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(resId), getResources().getDisplayMetrics());
    }
    
    public void refreshTestResult() {
        mIsAllPass = true;
        
        for (int i = 0; i < mArrItems.size(); i++) {
            if(!mArrItems.get(i).getTestResult())
                mIsAllPass = false;
        }
        
        // One item or an all-pass state shows a single big letter; several slice labels use the
        // smaller size.
        if (mIsAllPass || (mArrItems.size() == 1))
            setInnerTextSize(mPaintTxt, mfInnerTextSize);
        else
            setInnerTextSize(mPaintTxt, mfInnerSmallTextSize);
    }
    
    private float getMedianAngle(float startAngle, float sweepAngle) {
        return (startAngle + sweepAngle / 2) * (float) Math.PI / 180;
    }

    private int getArcColor(boolean bResult) {
        if (bResult)
            return COLOR_PARTIAL_PASS;
        else
            return COLOR_NONE;
    }

    private void drawDividedArc(Canvas canvas, RectF size, float startAngle, float sweepAngle, boolean bResult) {
        drawDividedArc(canvas, size, startAngle, sweepAngle, getArcColor(bResult));
    }

    private void drawDividedArc(Canvas canvas, RectF size, float startAngle, float sweepAngle, int color) {
        mCirclePaint.setColor(color);
        canvas.drawArc(size, startAngle, sweepAngle, true, mCirclePaint);
    }

    private void drawDividedText(Canvas canvas, String strText, float x, float y, Paint paint) {
        canvas.drawText(strText, x, y, paint);
    }
    
    /**
     * Wraps past 360, e.g. start 270 plus 120 gives 30.
     */
    private float getStartPointOfNextSlice(Float startAngle, float fAngle) {
        return (startAngle + fAngle) % 360;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF size = new RectF(0, 0, getWidth(), getHeight());
        float center_x = (size.left + size.right) / 2;
        float center_y = (size.top + size.bottom) / 2;
        float radius = (size.right - size.left) / 2;
        if(mArrItems.size() == 1) {
            if(mArrItems.get(0).getTestResult()) {
                drawDividedArc(canvas, size, 0, 360, COLOR_ALL_PASS);
                drawDividedText(canvas, "P", center_x, center_y + mfExactY, mPaintTxt);
            } else {
                drawDividedArc(canvas, size, 0, 360, COLOR_NONE);
                drawDividedText(canvas, "N", center_x, center_y + mfExactY, mPaintTxt);
            }
        } else {
            // Canvas angles run clockwise from 3 o'clock, so 270 starts the first slice at 12
            // o'clock.
            Float startAngle = 270f;
            if(mIsAllPass) {
                drawDividedArc(canvas, size, 0, 360, COLOR_ALL_PASS);
                drawDividedText(canvas, "P", center_x, center_y + mfExactY, mPaintTxt);
            } else {
                // Integer division gives three items 120 degrees each. Each arc is drawn one
                // degree short, leaving a gap between slices.
                float sweepAngle = 360 / mArrItems.size();
                for(int i = 0 ; i < mArrItems.size() ; i++) {
                    drawDividedArc(canvas, size, startAngle, sweepAngle - 1, mArrItems.get(i).getTestResult());
                    float fMedianAngle = getMedianAngle(startAngle, sweepAngle);
                    // Labels sit at 40% of the radius along the slice's middle angle. For the
                    // first of three slices that is 270 + 60 = 330 degrees, up and right of
                    // centre.
                    drawDividedText(canvas, mArrItems.get(i).getText(), (float)(center_x + Math.cos(fMedianAngle) * radius * 0.4f), (float)(center_y + radius * Math.sin(fMedianAngle) * 0.4f + mfExactY), mPaintTxt);
                    startAngle = getStartPointOfNextSlice(startAngle, sweepAngle);
                }
            }
        }
    }
}
