/*
 * A VideoView whose measured size comes from setSize rather than from the layout's measure specs.
 * setSize stores a width and height, and uses the default display's pixel size when both are 0.
 * onMeasure then reports the smaller value as width and the larger as height. setSize must run
 * before layout: until then both fields are 0 and the view measures 0 by 0.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.VideoView;

import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

/**
 * ビデオ再生ビュー<br>
 * 表示サイズの指定機能を追加
 */
public class MyVideoView extends VideoView {
    private final String CLASS_NAME = "MyVideoView";

    /**
     * Kept only for the display lookup in setSize.
     */
    private Context mContext;

    private int mnWidth;
    private int mnHeight;

    /**
     * コンストラクタ
     * 
     * @param context 上位Context
     */
    public MyVideoView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * コンストラクタ<br>
     * 表示位置用引数サイズAttributeSetの追加
     * 
     * @param context 上位Context
     * @param attrs 表示位置用引数サイズAttributeSet
     */
    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 表示サイズの設定<br>
     * 表示サイズをセットする（幅・高さが共に0の場合は画面サイズ）
     * 
     * @param width 幅
     * @param height 高さ
     */
    public void setSize(int width, int height) {
        FTLUtil.log_i(CLASS_NAME, "setSize", "width : " + width + ", height : " + height);
        // The display size is used only when both are 0, so setSize(0, 500) stores 0 and 500 as
        // given.
        if (width == 0 && height == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ModuleCommon.instance(mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            mnWidth = metrics.widthPixels;
            mnHeight = metrics.heightPixels;
        } else {
            mnWidth = width;
            mnHeight = height;
        }
    }
    /**
     * （オーバライド）<br>
     * サイズ計測
     * 
     * @param widthMeasureSpec 幅
     * @param heightMeasureSpec 高さ
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This forces portrait proportions: setSize(1920, 1080) measures 1080 wide and 1920 high,
        // and equal values pass through unchanged.
        if (mnWidth < mnHeight) {
            setMeasuredDimension(mnWidth, mnHeight);
        } else {
            setMeasuredDimension(mnHeight, mnWidth);
        }
        FTLUtil.log_i(CLASS_NAME, "onMeasure", "change width : " + MeasureSpec.getSize(widthMeasureSpec) + ", height : " + MeasureSpec.getSize(heightMeasureSpec));
    }
}
