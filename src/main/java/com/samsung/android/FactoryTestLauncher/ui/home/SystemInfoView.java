/*
 * Drives the system information panel inside a view that the caller supplies. The constructor
 * wires a slide bar that opens MoreInfoView, resizeUI scales text by a device ratio,
 * changeSystemInfoColor switches the background by battery level, and setVersionInfo fills in the
 * text fields. Each value setter reads its value from ModuleCommon or from a sysfs node on the
 * calling thread and posts it as a message to mSysInfoHandler, whose handleMessage writes it into
 * the matching TextView. The handler is built with the no-argument constructor, so it runs on the
 * Looper of the thread that creates this object.
 */
package com.samsung.android.FactoryTestLauncher.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.modules.ModulePower;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.SlideBar;
import com.samsung.android.FactoryTestLauncher.support.Support;

public class SystemInfoView {
    private SlideBar mSbMoreInfo;

    private Activity mActivity;
    private View view;

    private static final String CLASS_NAME = "SystemInfoView";

    private final int SET_MODEL_NAME = 1;
    private final int SET_PDA_VER = 2;
    private final int SET_PHONE = 3;
    private final int SET_SMSN = 4;
    private final int SET_UN = 5;
    private final int SET_OCTA_CELL = 6;
    private final int SET_HW_SPEC = 7;

    /**
     * Listeners are attached during construction, so the slide bar responds as soon as the object
     * exists; the view must already contain every id looked up here and in the other methods.
     */
    public SystemInfoView(View view, Activity activity) {
        this.view = view;
        this.mActivity = activity;
        initSystemInfoView();
    }

    public void initSystemInfoView() {
        FTLUtil.log_i(CLASS_NAME, "initSystemInfoView", "init component and btnListener");

        mSbMoreInfo = (SlideBar) view.findViewById(R.id.home_info_moreinfo_sb);
        mSbMoreInfo.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // opens the detail screen only when slid far enough
                int prog = seekBar.getProgress();
                // Releasing at 80 or more opens MoreInfoView; for example, 85 opens it, while 50
                // only logs Cancel.
                if (prog >= 80) {
                    FTLUtil.log_i(CLASS_NAME, "onStopTrackingTouch", "More Info");
                    Intent intent = new Intent(mActivity, MoreInfoView.class);
                    mActivity.startActivity(intent);
                } else {
                    FTLUtil.log_i(CLASS_NAME, "onStopTrackingTouch", "Cancel");
                }
                // Reset in both branches so the bar goes back to the start after every release.
                seekBar.setProgress(0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        mSbMoreInfo.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Also resets the bar on finger up; returning false leaves the event unconsumed,
                // so the slide bar still handles the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mSbMoreInfo.setProgress(0);
                    FTLUtil.log_i(CLASS_NAME, "setOnTouchListener", "Cancel");
                }
                return false;
            }

        });
    }

    public void resizeUI() {
        FTLUtil.log_i(CLASS_NAME, "resizeUI", "");
        Resources res = view.getResources();

        // The ratio multiplies every text size below; for example, a 30px dimension with ratio 1.5
        // becomes 45px.
        float ratio = Support.Feature.getFTLUIRatio();

        FTLUtil.log_i(CLASS_NAME, "resizeUI", "ratio is " + ratio);

        // A ratio of exactly 1 means the dimension resources are used unchanged, so no size is
        // touched.
        if (ratio == 1) {
            FTLUtil.log_i(CLASS_NAME, "resizeUI", "do nothing");
            return;
        }

        (((TextView) view.findViewById(R.id.main_systeminfo_tv_model)))
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.home_info_modelname_text_size) * ratio);
        // All six title labels share one title size, and sizes are set in PX units because
        // getDimension already returns pixels, so density is not applied twice.
        TextView[] mTvNames = { (TextView) view.findViewById(R.id.main_systeminfo_tv_hw_spec_title),
                (TextView) view.findViewById(R.id.main_systeminfo_tv_pdatitle),
                (TextView) view.findViewById(R.id.main_systeminfo_tv_phonetitle),
                (TextView) view.findViewById(R.id.main_systeminfo_tv_smsn_title),
                (TextView) view.findViewById(R.id.main_systeminfo_tv_untitle),
                (TextView) view.findViewById(R.id.main_systeminfo_tv_octatitle) };

        for (int i = 0; i < mTvNames.length; i++) {
            mTvNames[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.home_info_title_size) * ratio);
        }

        // The six value fields share one content size and are listed in the same order as their
        // titles above.
        TextView tv_contents[] = { (TextView) view.findViewById(R.id.main_systeminfo_tv_hw_spec),
                (TextView) view.findViewById(R.id.main_systeminfo_tv_pda),
                (TextView) view.findViewById(R.id.main_systeminfo_tv_phone),
                (TextView) view.findViewById(R.id.main_systeminfo_tv_smsn),
                (TextView) view.findViewById(R.id.main_systeminfo_tv_un),
                (TextView) view.findViewById(R.id.main_systeminfo_tv_octa)

        };

        for (int i = 0; i < tv_contents.length; i++) {
            tv_contents[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.home_info_content_size) * ratio);
        }

        TextView tv_slide = (TextView) view.findViewById(R.id.home_info_moreinfo_tv);
        tv_slide.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.home_info_slide_info_text_size) * ratio);
    }

    public void changeSystemInfoColor(int level) {

        LinearLayout mSystemInfo = (LinearLayout) view.findViewById(R.id.home_ll_systeminfo);

        // A level below BATT_LOW_STANDARD gets the low-battery background; a level equal to it
        // counts as normal.
        if (level < ModulePower.BATT_LOW_STANDARD) {
            FTLUtil.log_i(CLASS_NAME, "changeSystemInfoColor", "BATT_LOW");
            mSystemInfo.setBackgroundResource(R.color.home_info_lowbatt_bg);
        } else {
            FTLUtil.log_i(CLASS_NAME, "changeSystemInfoColor", "BATT_NORMAL");
            mSystemInfo.setBackgroundResource(R.color.default_bg);
        }
    }

    /**
     * Each call reads its value right away on the calling thread, but the text changes only when
     * mSysInfoHandler processes the message on its own Looper thread.
     */
    public void setVersionInfo() {
        FTLUtil.log_d(CLASS_NAME, "setVersionInfo", "");
        setPDAVer();
        setUN();
        setPhone();
        setSMSN();
        setModelName();
        setOctaCell();
        setHwSpec();
    }

    private void setPDAVer() {
        mSysInfoHandler.sendMessage(mSysInfoHandler.obtainMessage(SET_PDA_VER, ModuleCommon.instance().getPDAVer()));
    }

    private void setUN() {
        mSysInfoHandler
                .sendMessage(mSysInfoHandler.obtainMessage(SET_UN, ModuleCommon.instance().readUniqueNumber()));
    }

    private void setModelName() {
        mSysInfoHandler
                .sendMessage(mSysInfoHandler.obtainMessage(SET_MODEL_NAME, ModuleCommon.instance().getModelName()));
    }

    public void setPhone() {
        mSysInfoHandler
                .sendMessage(mSysInfoHandler.obtainMessage(SET_PHONE, ModuleCommon.instance().getPhoneVersion()));
    }

    /**
     * The SMSN and the hardware version share one field; for example, S and V are shown as "S /
     * V".
     */
    public void setSMSN() {
        mSysInfoHandler.sendMessage(mSysInfoHandler.obtainMessage(SET_SMSN,
                ModuleCommon.instance().getSMSN() + " / " + ModuleCommon.instance().getHWVersion()));
    }

    /**
     * Reads the panel's cell id straight from sysfs rather than through ModuleCommon.
     */
    private void setOctaCell() {
        mSysInfoHandler
                .sendMessage(mSysInfoHandler.obtainMessage(SET_OCTA_CELL, Support.Kernel.read("/sys/class/lcd/panel/cell_id")));
    }

    public void setHwSpec() {
        mSysInfoHandler.sendMessage(mSysInfoHandler.obtainMessage(SET_HW_SPEC, ModuleCommon.instance().getHwSpecName()));
    }

    private Handler mSysInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every sender in this class passes a String as obj, which is what makes this cast
            // hold.
            String data = (String) msg.obj;
            FTLUtil.log_d(CLASS_NAME, "SysInfoHandler", "what : " + msg.what + ", data : " + data);
            // A what value outside 1 to 7 matches no case and is ignored.
            switch (msg.what) {
            case SET_MODEL_NAME:
                (((TextView) view.findViewById(R.id.main_systeminfo_tv_model))).setText(data);
                break;
            case SET_PDA_VER:
                (((TextView) view.findViewById(R.id.main_systeminfo_tv_pda))).setText(data);
                break;
            case SET_PHONE:
                (((TextView) view.findViewById(R.id.main_systeminfo_tv_phone))).setText(data);
                break;
            case SET_SMSN:
                (((TextView) view.findViewById(R.id.main_systeminfo_tv_smsn))).setText(data);
                break;
            case SET_UN:
                (((TextView) view.findViewById(R.id.main_systeminfo_tv_un))).setText(data);
                break;
            case SET_OCTA_CELL:
                (((TextView) view.findViewById(R.id.main_systeminfo_tv_octa))).setText(data);
                break;
            case SET_HW_SPEC:
                (((TextView) view.findViewById(R.id.main_systeminfo_tv_hw_spec))).setText(data);
            }
        }
    };
}
