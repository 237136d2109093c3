/*
 * Builds a home screen that shows device-status indicators (SD card, physical SIMs, eSIM, pen,
 * battery) and a row of tiles that launch other apps by package and class name. onCreateView
 * inflates the layout, caches the root view and host activity in fields, builds the helper views,
 * attaches listeners and sets every indicator to a neutral "not inserted" default. onResume then
 * re-reads the hardware state through the ModuleDevice and ModuleCommunication singletons,
 * repaints each indicator over those defaults, and rescales the layout by the feature UI ratio.
 * Every public helper reads views through the cached root view, so none of them may run before
 * onCreateView has assigned it.
 */
package com.samsung.android.FactoryTestLauncher.ui.home;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommunication;
import com.samsung.android.FactoryTestLauncher.modules.ModuleDevice;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.SecretMode;
import com.samsung.android.FactoryTestLauncher.support.Support;
import com.samsung.android.FactoryTestLauncher.ui.Main;
import com.samsung.android.FactoryTestLauncher.ui.home.nv.NVCheckerView;
import com.samsung.android.FactoryTestLauncher.ui.home.shortcut.ShortcutView;

/**
 * Fragment for the factory launcher home screen; all indicator updates are synchronous view
 * changes, so they must run on the UI thread like the lifecycle callbacks that call them.
 */
public class Home extends Fragment {
    private static final String CLASS_NAME = "Home";
    /**
     * Created lazily by initSecretMode, and only when Config.isGadgetModeEnable() is true;
     * otherwise it stays null.
     */
    private SecretMode secretMode;
    private NVCheckerView mNVCheckerView;
    private SystemInfoView mSystemInfoView;
    private ShortcutView mShortcutView;
    private Vibrator mVibrator;
    /**
     * Set to true at the end of onCreateView and never reset here, so by the time onResume
     * forwards it to ShortcutView.installShortcut it is true.
     */
    private boolean mIsCreateView = false;
    /**
     * Battery-level threshold for the tile icon in updateIcon: a level strictly above 78 selects
     * the "noenter" drawable, and 78 or below selects the normal one.
     */
    private static final int BATTERY_15_NOENTER = 78;
    /**
     * One shared click listener that dispatches on view id: the five NV-checker rows each feed a
     * fixed character ('1' to '5') into checkSecretMode, and the five app tiles each start an
     * external activity by explicit package and class through FTLUtil.startActivityWithDvfs.
     */
    private View.OnClickListener ButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case (R.id.home_nvchecker_smd_layout):
                    FTLUtil.log_i(CLASS_NAME, "onClick", "SMD");
                    checkSecretMode('1');
                    break;
                case (R.id.home_nvchecker_cal_layout):
                    FTLUtil.log_i(CLASS_NAME, "onClick", "CAL");
                    checkSecretMode('2');
                    break;
                case (R.id.home_nvchecker_final_layout):
                    FTLUtil.log_i(CLASS_NAME, "onClick", "FINAL");
                    checkSecretMode('3');
                    break;
                case (R.id.home_nvchecker_imei_layout):
                    FTLUtil.log_i(CLASS_NAME, "onClick", "IMEI");
                    checkSecretMode('4');
                    break;
                case (R.id.home_nvchecker_15_layout):
                    FTLUtil.log_i(CLASS_NAME, "onClick", "15");
                    checkSecretMode('5');
                    break;
                case (R.id.home_apps_hw_ll):
                    FTLUtil.log_i(CLASS_NAME, "onClick", FTLUtil.setMspSeqMessage(0, "onClick", "HMT"));
                    FTLUtil.startActivityWithDvfs(getActivity(), "com.sec.android.app.hwmoduletest", "com.sec.android.app.hwmoduletest.HwModuleTest");
                    break;
                case (R.id.home_apps_cn_ll):
                    FTLUtil.log_i(CLASS_NAME, "onClick", FTLUtil.setMspSeqMessage(0, "onClick", "CN"));
                    FTLUtil.startActivityWithDvfs(getActivity(), "com.sec.android.label", "com.sec.android.label.CNLabel");
                    break;
                case (R.id.home_apps_15_ll):
                    FTLUtil.log_i(CLASS_NAME, "onClick", FTLUtil.setMspSeqMessage(0, "onClick", "FactoryApp"));
                    FTLUtil.startActivityWithDvfs(getActivity(), "com.sec.factory", "com.sec.factory.app.factorytest.FactoryTestMain");
                    break;
                case (R.id.home_apps_fail_ll):
                    FTLUtil.log_i(CLASS_NAME, "onClick", FTLUtil.setMspSeqMessage(0, "onClick", "FAIL"));
                    FTLUtil.startActivityWithDvfs(getActivity(), "com.sec.android.app.factorykeystring", "com.sec.android.app.status.FailHistRead");
                    break;
                case (R.id.home_apps_ime_ll):
                    FTLUtil.log_i(CLASS_NAME, "onClick", FTLUtil.setMspSeqMessage(0, "onClick", "IME"));
                    FTLUtil.startActivityWithDvfs(getActivity(), "com.sec.android.app.factorymode", "com.sec.android.app.factorymode.FactoryCTRL");
                    break;
            }
        }
    };
    /**
     * Shared press feedback for the app tiles and the shortcut view: on touch-down it vibrates for
     * 50 ms and tints the background, and the tint is removed on release or cancel.
     */
    private View.OnTouchListener ButtonOnTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent event) {
            // 0x77FFFFFF is ARGB with alpha 0x77, so SRC_ATOP paints a partly transparent white
            // layer over the background's own pixels only; invalidate forces the redraw.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                FTLUtil.log_i(CLASS_NAME, "onTouch", "Action Down!!!");
                mVibrator.vibrate(50);
                view.getBackground().setColorFilter(0x77FFFFFF, PorterDuff.Mode.SRC_ATOP);
                view.invalidate();
            }
            if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    FTLUtil.log_i(CLASS_NAME, "onTouch", "Action Up!!!");
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    FTLUtil.log_i(CLASS_NAME, "onTouch", "Action Cancel!!!");
                }
                // On ACTION_MOVE the tint is cleared only once the view reports it is no longer
                // pressed, so a drag off the tile removes the highlight while a finger still on
                // the tile keeps it.
                if ((event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) || (!view.isPressed())) {
                    view.getBackground().clearColorFilter();
                    view.invalidate();
                }
            }
            // Returning false leaves the event unconsumed, so the view's own handling still runs
            // and the click and long-click listeners still fire after this feedback.
            return false;
        }
    };
    /**
     * Only the IME tile registers this listener, so in practice the switch has one live case,
     * which opens the popup through the static Main.callPopup.
     */
    private View.OnLongClickListener ButtonOnLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            FTLUtil.log_i(CLASS_NAME, "onLongClick", "ButtonOnLongClickListener");

            switch (view.getId()) {
                case (R.id.home_apps_ime_ll):
                    Main.callPopup();
                    break;
            }

            // Returning true consumes the long press, so releasing the finger delivers no click to
            // ButtonOnClickListener.
            return true;
        }
    };

    /**
     * Root of the inflated layout; every findViewById in this class goes through it, so it is null
     * until onCreateView runs.
     */
    private View view = null;
    private Activity activity = null;

    /**
     * Returns null until initHomeView has run inside onCreateView.
     */
    public SystemInfoView getSystemInfoView() {
        return mSystemInfoView;
    }

    /**
     * Refresh order matters: initSDAndSimLayout first resets the SD and SIM indicators to their
     * "not inserted" defaults, and then getSDcardstate and refreshSimCard paint the live state
     * over them. Any case those two leave untouched, such as a card reported as INSERT but not
     * mounted, therefore shows the default instead of a stale earlier state.
     */
    @Override
    public void onResume() {
        super.onResume();

        FTLUtil.log_i(CLASS_NAME, "onResume", FTLUtil.setMspSeqMessage(0, "onResume", ""));

        mNVCheckerView.refreshView();
        initSDAndSimLayout();
        getSDcardstate();
        refreshSimCard();
        updateBatt();

        installShortcuts();
        // Runs on every resume. It is safe to repeat because each size is recomputed from the
        // resource dimension times the ratio, never from the current size, so the scaling does not
        // compound.
        resizeHomeView();
        // The pen indicator is repainted even when initSpenLayout has hidden its row; the row
        // simply stays GONE.
        refreshSpenLayout(ModuleDevice.instance().isEpenInserted());
    }

    @Override
    public void onPause() {
        super.onPause();

        FTLUtil.log_i(CLASS_NAME, "onPause", "");
    }

    /**
     * Steps are ordered by dependency: the view and activity are cached first because the helper
     * constructors in initHomeView take them, setVersionInfo needs the SystemInfoView that
     * initHomeView creates, and SecretMode is built last, once the view hierarchy is complete.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        FTLUtil.log_i(CLASS_NAME, "onCreateView", FTLUtil.setMspSeqMessage(0, "onCreateView", ""));
        view = inflater.inflate(R.layout.home, container, false);
        activity = getActivity();
        // The vibrator is fetched here, so the touch listener must not fire before onCreateView;
        // because the listeners are attached in this same method, that order holds.
        mVibrator = ModuleDevice.instance().getVibrator();
        initHomeView();
        createButtonListener();
        initSDAndSimLayout();
        initSpenLayout();
        mSystemInfoView.setVersionInfo();

        initSecretMode();

        // Flag set only after every init step has succeeded; installShortcuts passes it on to
        // ShortcutView.
        mIsCreateView = true;

        return this.view;
    }

    /**
     * Swaps the tile icon by battery level against BATTERY_15_NOENTER: level 79 gives the noenter
     * drawable, level 78 gives the normal one. A level of -1 from updateBatt also selects the
     * normal drawable.
     */
    public void updateIcon(int level) {
        if (level > BATTERY_15_NOENTER) {
            ((ImageView) view.findViewById(R.id.home_apps_15_iv))
                    .setBackgroundResource(R.drawable.home_apps_icon_15_noenter);
            FTLUtil.log_i(CLASS_NAME, "updateIcon", "Battery is too high");
        } else {
            ((ImageView) view.findViewById(R.id.home_apps_15_iv))
                    .setBackgroundResource(R.drawable.home_apps_icon_15);
        }
    }

    /**
     * Creates the three helper views over the same root view. ShortcutView receives the shared
     * touch listener, so its buttons get the same vibration and tint as the app tiles.
     */
    public void initHomeView() {
        FTLUtil.log_i(CLASS_NAME, "initHomeView", "");
        mSystemInfoView = new SystemInfoView(view, activity);
        mNVCheckerView = new NVCheckerView(view);
        mShortcutView = new ShortcutView(view, activity, ButtonOnTouchListener);

    }

    /**
     * Accessor for the NV checker helper; null before onCreateView.
     */
    public NVCheckerView getFunctionTestNV() {
        return mNVCheckerView;
    }

    /**
     * Scales the indicator icons, text sizes and several layout heights by
     * Support.Feature.getFTLUIRatio(). Each target size is the resource dimension times the ratio,
     * cast to int, which truncates: a 40 px icon at ratio 1.5 becomes 60 px, and at ratio 1.33 it
     * becomes (int)53.2 = 53 px.
     */
    public void resizeHomeView() {
        FTLUtil.log_i(CLASS_NAME, "resizeHomeView", "");
        Resources mRes = this.view.getResources();
        float ratio = Support.Feature.getFTLUIRatio();

        FTLUtil.log_i(CLASS_NAME, "resizeHomeView", "ratio is " + Float.toString(ratio));

        // The ratio is compared for exact equality, so only exactly 1.0f skips the work; any other
        // value, even one very close to 1, rescales everything.
        if (ratio == 1.0f) {
            FTLUtil.log_i(CLASS_NAME, "resizeHomeView", "do nothing");
        } else {
            mNVCheckerView.resizeUI();
            mSystemInfoView.resizeUI();

            Button mNVSdBtn = (Button) this.view.findViewById(R.id.home_nvchecker_sd_btn);
            Button mNVSimBtn = (Button) this.view.findViewById(R.id.home_nvchecker_sim_btn);
            Button mNVESimBtn = (Button) this.view.findViewById(R.id.home_nvchecker_esim_btn);
            Button mNVPenBtn = (Button) this.view.findViewById(R.id.home_nvchecker_pen_btn);

            TextView mNVSdTextView = (TextView) this.view.findViewById(R.id.home_nvchecker_sd_tv);
            TextView mNVSimTextView = (TextView) this.view.findViewById(R.id.home_nvchecker_sim_tv);
            TextView mNVESimTextView = (TextView) this.view.findViewById(R.id.home_nvchecker_esim_tv);
            TextView mNVPenTextView = (TextView) this.view.findViewById(R.id.home_nvchecker_pen_tv);

            // This params object is taken from the SD button and then assigned to all four
            // indicator buttons, so afterwards they share a single LayoutParams instance and any
            // later change to it affects all four.
            LinearLayout.LayoutParams nvchecker_icon_params = (LinearLayout.LayoutParams) mNVSdBtn
                    .getLayoutParams();
            nvchecker_icon_params.width = (int) (mRes
                    .getDimension(R.dimen.home_nvchecker_icon_size) * ratio);
            nvchecker_icon_params.height = (int) (mRes
                    .getDimension(R.dimen.home_nvchecker_icon_size) * ratio);

            mNVSdBtn.setLayoutParams(nvchecker_icon_params);
            mNVSimBtn.setLayoutParams(nvchecker_icon_params);
            mNVESimBtn.setLayoutParams(nvchecker_icon_params);
            mNVPenBtn.setLayoutParams(nvchecker_icon_params);

            // COMPLEX_UNIT_PX is used because getDimension already returns pixels; passing SP
            // would scale the text a second time by the font scale.
            mNVSdTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes.getDimension(R.dimen.home_nvchecker_title_size) * ratio);
            mNVSimTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes.getDimension(R.dimen.home_nvchecker_title_size) * ratio);
            mNVESimTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes.getDimension(R.dimen.home_nvchecker_title_size) * ratio);
            mNVPenTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes.getDimension(R.dimen.home_nvchecker_title_size) * ratio);

            LinearLayout mNVCheckerLayout = (LinearLayout) this.view.findViewById(R.id.home_ll_nvchecker);
            RelativeLayout.LayoutParams nvchecker_layout_params = (RelativeLayout.LayoutParams) mNVCheckerLayout.getLayoutParams();
            nvchecker_layout_params.height = (int) (mRes
                    .getDimension(R.dimen.home_nvchecker_layout_height) * ratio);

            mNVCheckerLayout.setLayoutParams(nvchecker_layout_params);

            LinearLayout mSCLayout = (LinearLayout) this.view.findViewById(R.id.home_ll_shortcut);
            LinearLayout.LayoutParams sc_layout_params = (LinearLayout.LayoutParams) mSCLayout.getLayoutParams();
            sc_layout_params.height = (int) (mRes
                    .getDimension(R.dimen.home_bottom_sclayout_height) * ratio);

            mSCLayout.setLayoutParams(sc_layout_params);

            LinearLayout mTopSCLayout = (LinearLayout) this.view.findViewById(R.id.main_ll_topshortcut);
            LinearLayout.LayoutParams sct_layout_params = (LinearLayout.LayoutParams) mTopSCLayout.getLayoutParams();
            sct_layout_params.height = (int) (mRes
                    .getDimension(R.dimen.home_bottom_sc_icon_height) * ratio);

            mTopSCLayout.setLayoutParams(sct_layout_params);

            LinearLayout mBottomSCLayout = (LinearLayout) this.view.findViewById(R.id.main_ll_bottomshortcut);
            LinearLayout.LayoutParams scb_layout_params = (LinearLayout.LayoutParams) mBottomSCLayout.getLayoutParams();
            scb_layout_params.height = (int) (mRes
                    .getDimension(R.dimen.home_bottom_sc_icon_height) * ratio);

            mBottomSCLayout.setLayoutParams(scb_layout_params);

            // Only the text size of the eight shortcut buttons is scaled here; their icon sizes
            // are not changed by this method.
            Button[] mFtlImageButtons = {
                    (Button) this.view.findViewById(R.id.main_shortcut_1),
                    (Button) this.view.findViewById(R.id.main_shortcut_2),
                    (Button) this.view.findViewById(R.id.main_shortcut_3),
                    (Button) this.view.findViewById(R.id.main_shortcut_4),
                    (Button) this.view.findViewById(R.id.main_shortcut_5),
                    (Button) this.view.findViewById(R.id.main_shortcut_6),
                    (Button) this.view.findViewById(R.id.main_shortcut_7),
                    (Button) this.view.findViewById(R.id.main_shortcut_8)

            };

            for (int i = 0; i < mFtlImageButtons.length; i++) {
                mFtlImageButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes
                        .getDimension(R.dimen.home_bottom_sc_text_size) * ratio);
            }

            ImageView[] mImageViews = {
                    (ImageView) this.view.findViewById(R.id.home_apps_15_iv),
                    (ImageView) this.view.findViewById(R.id.home_apps_hw_iv),
                    (ImageView) this.view.findViewById(R.id.home_apps_ime_iv),
                    (ImageView) this.view.findViewById(R.id.home_apps_cn_iv),
                    (ImageView) this.view.findViewById(R.id.home_apps_fail_iv),
            };

            // As with the indicator buttons, one params object read from the first icon is shared
            // by all five tile icons.
            LinearLayout.LayoutParams image_params = (LinearLayout.LayoutParams) mImageViews[0]
                    .getLayoutParams();
            image_params.width = (int) (mRes
                    .getDimension(R.dimen.home_bottom_apps_icon_size) * ratio);
            image_params.height = (int) (mRes
                    .getDimension(R.dimen.home_bottom_apps_icon_size) * ratio);

            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[i].setLayoutParams(image_params);
            }

            TextView[] mTextViews = {
                    (TextView) this.view.findViewById(R.id.home_apps_15_tv),
                    (TextView) this.view.findViewById(R.id.home_apps_hw_tv),
                    (TextView) this.view.findViewById(R.id.home_apps_ime_tv),
                    (TextView) this.view.findViewById(R.id.home_apps_cn_tv),
                    (TextView) this.view.findViewById(R.id.home_apps_fail_tv)
            };

            for (int i = 0; i < mTextViews.length; i++) {
                mTextViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes
                        .getDimension(R.dimen.home_bottom_apps_text_size) * ratio);
            }
            TextView mNoticeTextView = (TextView) this.view
                    .findViewById(R.id.home_info_legalnotice_tv);
            mNoticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRes.getDimension(R.dimen.home_legalnotice_text_size)
                    * ratio);

        }
    }

    /**
     * Passing a null receiver to registerReceiver registers nothing. It only returns the last
     * sticky ACTION_BATTERY_CHANGED intent, which gives a one-time battery reading.
     */
    public void updateBatt() {
        Intent batteryStatus = getActivity().registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        // No sticky battery intent means nothing to show, so the color and icon are left as they
        // are.
        if (batteryStatus == null) {
            return;
        }
        // The default -1 is used when the extra is absent, and it is passed through unchanged to
        // both the system-info color and the tile icon.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        getSystemInfoView().changeSystemInfoColor(level);

        updateIcon(level);
    }

    /**
     * Tiles receive touch feedback and clicks, only the IME tile also gets a long-click handler,
     * and the NV-checker rows receive clicks only, with no tint or vibration.
     */
    public void createButtonListener() {
        LinearLayout mBtn15Layout = (LinearLayout) this.view.findViewById(R.id.home_apps_15_ll);
        mBtn15Layout.setOnTouchListener(ButtonOnTouchListener);
        mBtn15Layout.setOnClickListener(ButtonOnClickListener);
        // playSoundEffect plays the click sound immediately when called, here during setup; it
        // does not attach a sound to later taps.
        mBtn15Layout.playSoundEffect(SoundEffectConstants.CLICK);

        LinearLayout mHWLayout = (LinearLayout) this.view.findViewById(R.id.home_apps_hw_ll);
        mHWLayout.setOnTouchListener(ButtonOnTouchListener);
        mHWLayout.setOnClickListener(ButtonOnClickListener);
        mHWLayout.playSoundEffect(SoundEffectConstants.CLICK);

        LinearLayout mImeLayout = (LinearLayout) this.view.findViewById(R.id.home_apps_ime_ll);
        mImeLayout.setOnTouchListener(ButtonOnTouchListener);
        mImeLayout.setOnClickListener(ButtonOnClickListener);
        mImeLayout.setOnLongClickListener(ButtonOnLongClickListener);
        mImeLayout.playSoundEffect(SoundEffectConstants.CLICK);

        LinearLayout mCNLayout = (LinearLayout) this.view.findViewById(R.id.home_apps_cn_ll);
        mCNLayout.setOnTouchListener(ButtonOnTouchListener);
        mCNLayout.setOnClickListener(ButtonOnClickListener);
        mCNLayout.playSoundEffect(SoundEffectConstants.CLICK);

        LinearLayout mFailLayout = (LinearLayout) this.view.findViewById(R.id.home_apps_fail_ll);
        mFailLayout.setOnTouchListener(ButtonOnTouchListener);
        mFailLayout.setOnClickListener(ButtonOnClickListener);
        mFailLayout.playSoundEffect(SoundEffectConstants.CLICK);

        ((LinearLayout) this.view.findViewById(R.id.home_nvchecker_smd_layout))
                .setOnClickListener(ButtonOnClickListener);
        ((LinearLayout) this.view.findViewById(R.id.home_nvchecker_cal_layout))
                .setOnClickListener(ButtonOnClickListener);
        ((LinearLayout) this.view.findViewById(R.id.home_nvchecker_final_layout))
                .setOnClickListener(ButtonOnClickListener);
        ((LinearLayout) this.view.findViewById(R.id.home_nvchecker_imei_layout))
                .setOnClickListener(ButtonOnClickListener);
        ((LinearLayout) this.view.findViewById(R.id.home_nvchecker_15_layout))
                .setOnClickListener(ButtonOnClickListener);

        FTLUtil.log_i(CLASS_NAME, "createButtonListener", "");
    }

    /**
     * Re-reads the NV checker state outside onResume, for callers that hold this fragment.
     */
    public void refreshNVView() {
        FTLUtil.log_i(CLASS_NAME, "refreshNVView", "");
        mNVCheckerView.refreshView();
    }

    /**
     * Idempotent: a second call keeps the existing SecretMode instead of replacing it, so any
     * input it has collected so far is kept. When gadget mode is off, nothing is created.
     */
    public void initSecretMode() {
        if (!Config.isGadgetModeEnable()) {
            FTLUtil.log_i(CLASS_NAME, "SecretMode is false");
        } else {
            if (secretMode == null) {
                secretMode = new SecretMode(this.view, this.activity);
                FTLUtil.log_i(CLASS_NAME, "SecretMode is started");
            } else {
                FTLUtil.log_i(CLASS_NAME, "Already exist SecretMode");
            }
        }
    }

    /**
     * Forwards one character per NV-row tap to SecretMode. It checks the same Config flag as
     * initSecretMode, so it relies on that method having created the instance while the flag was
     * on.
     */
    public void checkSecretMode(char one) {
        if (Config.isGadgetModeEnable()) {
            secretMode.checkSecretCode(one);
        }
    }

    /**
     * Maps the external-memory status string to the SD indicator. NOTRAY and REMOVE both show the
     * not-inserted icon, INSERT shows the pass icon only when storage 1 reports mounted, and any
     * other value, including null, hides the SD row. Comparisons run on the literal with
     * equalsIgnoreCase, so "insert" matches the same as "INSERT", and a null status falls to the
     * last branch without throwing.
     */
    public void getSDcardstate() {
        String mStatus = ModuleDevice.instance().getStatusOfExternalMemory();
        Button mSdBtn = (Button) this.view.findViewById(R.id.home_nvchecker_sd_btn);
        TextView mSdTv = (TextView) this.view.findViewById(R.id.home_nvchecker_sd_tv);
        int mIdColor = 0;

        if ("NOTRAY".equalsIgnoreCase(mStatus)) {
            mSdBtn.setBackgroundResource(R.drawable.home_nvchecker_sd_notinsert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            mSdTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "getSDcardstate", FTLUtil.setMspSeqMessage(0, "getSDcardstate", "NOTRAY"));
        } else if ("INSERT".equalsIgnoreCase(mStatus)) {
            if (ModuleDevice.instance().isMountedStorage(1)) {
                mSdBtn.setBackgroundResource(R.drawable.home_nvchecker_sd_insert);
                mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_pass_text);
                mSdTv.setTextColor(mIdColor);
                FTLUtil.log_i(CLASS_NAME, "getSDcardstate", FTLUtil.setMspSeqMessage(0, "getSDcardstate", "INSERT"));
            } else {
                FTLUtil.log_i(CLASS_NAME, "getSDcardstate", FTLUtil.setMspSeqMessage(0, "getSDcardstate", "INSERT, but EXTERNEL_STORAGE is not mounted"));
            }
        } else if ("REMOVE".equalsIgnoreCase(mStatus)) {
            mSdBtn.setBackgroundResource(R.drawable.home_nvchecker_sd_notinsert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            mSdTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "getSDcardstate", FTLUtil.setMspSeqMessage(0, "getSDcardstate", "REMOVE"));
        } else {
            ((LinearLayout) this.view.findViewById(R.id.main_nvchecker_sdlayout)).setVisibility(View.GONE);
            FTLUtil.log_i(CLASS_NAME, "getSDcardstate", FTLUtil.setMspSeqMessage(0, "getSDcardstate", "Not Support"));
        }
    }

    /**
     * Chooses which SIM indicators to paint. With two slots and no eSIM, both physical states go
     * to refreshSIM12; with fewer or more slots, the single-slot state goes to refreshSingleSIM.
     * With an eSIM present, the embedded slot switch decides: -1 shows physical SIM 1 plus eSIM
     * readiness at index 1, while 1 or 2 checks whether that slot (index 0 or 1) is switched to
     * the eSIM and sets the direction label to right if it is, left if it is not. Any other switch
     * value paints nothing and keeps the defaults.
     */
    public void refreshSimCard() {
        if (ModuleCommunication.instance().getSimSlotCount() == 2 ) {
            // Index 0 is the state of the first slot and index 1 the second, matching how each
            // branch below reads them.
            boolean[] mStatus = ModuleCommunication.instance().getDSState();

            if(ModuleCommunication.instance().isESIMExist()) {
                if(ModuleCommunication.instance().getEmbeddedSimSlotswitch() == -1) { //only real SIM1 exist
                    FTLUtil.log_i(CLASS_NAME, "refreshSimCard", FTLUtil.setMspSeqMessage(0, "refreshSimCard", "only RSIM1 : " + mStatus[0] +",ESIM : " + mStatus[1]));
                    refreshSingleSIM(mStatus[0]);
                    refreshESIM(ModuleCommunication.instance().isEsimReady(1));
                } else {
                    TextView mDirectionTV = (TextView) this.view.findViewById(R.id.main_nvchecker_simswitching_direction);
                    if(ModuleCommunication.instance().getEmbeddedSimSlotswitch() == 1) {
                        // Slot 1 on the eSIM: the eSIM indicator takes its readiness from index 0,
                        // and the SIM indicator shows only physical SIM 2 from mStatus[1].
                        if(ModuleCommunication.instance().isSimSwitchedToESim(0)) {
                            FTLUtil.log_i(CLASS_NAME, "refreshSimCard", FTLUtil.setMspSeqMessage(0, "refreshSimCard", "ESIM : " + mStatus[0] +",RSIM2 : " + mStatus[1]));
                            refreshESIM(ModuleCommunication.instance().isEsimReady(0));
                            refreshSIM2inSIM12(mStatus[1]);
                            mDirectionTV.setText(R.string.home_nvchecker_dir_right);
                        } else {
                            FTLUtil.log_i(CLASS_NAME, "refreshSimCard", FTLUtil.setMspSeqMessage(0, "refreshSimCard", "RSIM1 : " + mStatus[0] +",RSIM2 : " + mStatus[1]));
                            // Both slots are on physical cards here, so the eSIM indicator is
                            // forced to not inserted.
                            refreshSIM12(mStatus);
                            refreshESIM(false);
                            mDirectionTV.setText(R.string.home_nvchecker_dir_left);
                        }
                    } else if (ModuleCommunication.instance().getEmbeddedSimSlotswitch() == 2) {
                        if(ModuleCommunication.instance().isSimSwitchedToESim(1)) {
                            FTLUtil.log_i(CLASS_NAME, "refreshSimCard", FTLUtil.setMspSeqMessage(0, "refreshSimCard", "RSIM1 : " + mStatus[0] +",ESIM : " + mStatus[1]));
                            refreshSIM1inSIM12(mStatus[0]);
                            refreshESIM(ModuleCommunication.instance().isEsimReady(1));
                            mDirectionTV.setText(R.string.home_nvchecker_dir_right);
                        } else {
                            FTLUtil.log_i(CLASS_NAME, "refreshSimCard", FTLUtil.setMspSeqMessage(0, "refreshSimCard", "RSIM1 : " + mStatus[0] +",RSIM2 : " + mStatus[1]));
                            refreshSIM12(mStatus);
                            refreshESIM(false);
                            mDirectionTV.setText(R.string.home_nvchecker_dir_left);
                        }
                    }
                }
            } else {
                FTLUtil.log_i(CLASS_NAME, "refreshSimCard", FTLUtil.setMspSeqMessage(0, "refreshSimCard", "RSIM1 : " + mStatus[0] +",RSIM2 : " + mStatus[1]));
                refreshSIM12(mStatus);
            }
        } else {
            boolean mSimStatus = ModuleCommunication.instance().getSSState();
            FTLUtil.log_i(CLASS_NAME, "refreshSimCard", FTLUtil.setMspSeqMessage(0, "refreshSimCard", "only RSIM1 : " + mSimStatus));
            refreshSingleSIM(mSimStatus);
        }

    }

    /**
     * Single-slot indicator: the pass color when inserted, the other color when not.
     */
    public void refreshSingleSIM(boolean aStatus) {
        Button mSimBtn = (Button) this.view.findViewById(R.id.home_nvchecker_sim_btn);
        TextView mSimTv = (TextView) this.view.findViewById(R.id.home_nvchecker_sim_tv);
        int mIdColor = 0;

        if (aStatus) {
                mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_sim_insert);
                mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_pass_text);
                mSimTv.setTextColor(mIdColor);
                FTLUtil.log_i(CLASS_NAME, "refreshSingleSIM:SIM(SS) Insert");
            } else {
                mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_sim_notinsert);
                mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
                mSimTv.setTextColor(mIdColor);
                FTLUtil.log_i(CLASS_NAME, "refreshSingleSIM:SIM(SS) Not Insert");
            }
    }


    /**
     * Used when slot 2 is on the eSIM. Both branches keep the other color, so a lone SIM 1 is
     * never shown as a pass; only refreshSIM12 with both cards present, or refreshSingleSIM, uses
     * the pass color.
     */
    public void refreshSIM1inSIM12(boolean aStatus) {
        boolean mStatus = aStatus;
        Button mSimBtn = (Button) this.view.findViewById(R.id.home_nvchecker_sim_btn);
        TextView mSimTv = (TextView) this.view.findViewById(R.id.home_nvchecker_sim_tv);
        int mIdColor = 0;

        if (mStatus) {
            mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_only_sim1_insert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            mSimTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "refreshSIM1inSIM12:SIM1 insert");
        } else {
            mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_sim12_notinsert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            mSimTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "refreshSIM1inSIM12:SIM1 not insert");
        }
    }
    /**
     * Counterpart used when slot 1 is on the eSIM; as above, the text keeps the other color
     * whether or not SIM 2 is present.
     */
    public void refreshSIM2inSIM12(boolean aStatus) {
        boolean mStatus = aStatus;
        Button mSimBtn = (Button) this.view.findViewById(R.id.home_nvchecker_sim_btn);
        TextView mSimTv = (TextView) this.view.findViewById(R.id.home_nvchecker_sim_tv);
        int mIdColor = 0;

        if (mStatus) {
            mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_only_sim2_insert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            mSimTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "refreshSIM2inSIM12:SIM2 insert");
        } else {
            mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_sim12_notinsert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            mSimTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "refreshSIM2inSIM12:SIM2 not insert");
        }
    }


    /**
     * Requires an array of at least two entries. Only true/true gives the both-inserted icon with
     * the pass color; true/false and false/true pick the matching single-slot icon, and
     * false/false shows none, all three in the other color.
     */
    public void refreshSIM12(boolean[] aStatus) {
        boolean[] mStatus = aStatus;
        Button mSimBtn = (Button) this.view.findViewById(R.id.home_nvchecker_sim_btn);
        TextView mSimTv = (TextView) this.view.findViewById(R.id.home_nvchecker_sim_tv);
        int mIdColor = 0;

        if (mStatus[0] && mStatus[1]) {
            mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_both_sim12_insert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_pass_text);
            mSimTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "refreshSIM12:SIM 1,2 insert");
        } else if (mStatus[0] && !mStatus[1]) {
            mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_only_sim1_insert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            mSimTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "refreshSIM12: SIM 1 Insert, SIM 2 not insert");
        } else if (!mStatus[0] && mStatus[1]) {
            mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_only_sim2_insert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            mSimTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "refreshSIM12:SIM 1 not Insert, SIM 2 insert");
        } else {
            mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_sim12_notinsert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            mSimTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "refreshSIM12:SIM(DS) Not insert");
        }
    }

    /**
     * Paints the separate eSIM indicator; callers pass a readiness flag, or false when the eSIM is
     * not the active choice.
     */
    public void refreshESIM(boolean aStatus) {
        boolean mStatus = aStatus;
        Button mEsimBtn = (Button) this.view.findViewById(R.id.home_nvchecker_esim_btn);
        TextView mEsimTv = (TextView) this.view.findViewById(R.id.home_nvchecker_esim_tv);
        int mIdColor = 0;

        if (mStatus) {
            mEsimBtn.setBackgroundResource(R.drawable.home_nvchecker_esim_insert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_pass_text);
            mEsimTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "refreshESIM:E-SIM insert");
        } else {
            mEsimBtn.setBackgroundResource(R.drawable.home_nvchecker_esim_notinsert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            mEsimTv.setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "refreshESIM:E-SIM not insert");
        }
    }

    /**
     * Sets the default visibility and neutral colors before any live state is read. The SD row
     * stays visible only for the three known status strings and is hidden otherwise. Wi-Fi or LDU
     * models hide the SIM row, the eSIM row and the direction label. Single-slot devices hide the
     * eSIM row and the label. Dual-slot devices with an eSIM keep the eSIM row and hide the label
     * only when the switch is -1, and dual-slot devices without an eSIM hide both. Nothing here
     * sets a hidden row back to VISIBLE, so once hidden a row stays hidden across later resumes.
     */
    public void initSDAndSimLayout() {
        int mIdColor = 0;
        String mStatus = ModuleDevice.instance().getStatusOfExternalMemory();

        // A null status fails all three comparisons, so it hides the SD row.
        if ("NOTRAY".equalsIgnoreCase(mStatus)
                || "INSERT".equalsIgnoreCase(mStatus)
                || "REMOVE".equalsIgnoreCase(mStatus)) {
            ((Button) this.view.findViewById(R.id.home_nvchecker_sd_btn))
                    .setBackgroundResource(R.drawable.home_nvchecker_sd_notinsert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            ((TextView) this.view.findViewById(R.id.home_nvchecker_sd_tv))
                    .setTextColor(mIdColor);
            FTLUtil.log_i(CLASS_NAME, "initSDAndSimLayout", FTLUtil.setMspSeqMessage(0, "initSDAndSimLayout", "SD layout status : " + mStatus));
        } else {
            ((LinearLayout) this.view.findViewById(R.id.main_nvchecker_sdlayout))
                    .setVisibility(View.GONE);
            FTLUtil.log_i(CLASS_NAME, "initSDAndSimLayout", FTLUtil.setMspSeqMessage(0, "initSDAndSimLayout", "remove SD layout, status : " + mStatus));
        }

        LinearLayout mEsimLayout = (LinearLayout) this.view.findViewById(R.id.main_nvchecker_esimlayout);
        TextView mDirectionTV = (TextView) this.view.findViewById(R.id.main_nvchecker_simswitching_direction);
        Button mSimBtn = (Button) this.view.findViewById(R.id.home_nvchecker_sim_btn);
        TextView mSimTv = (TextView) this.view.findViewById(R.id.home_nvchecker_sim_tv);
        if(ModuleCommunication.instance().isWifiorLDUModel()) {
            FTLUtil.log_i(CLASS_NAME, "initSDAndSimLayout", FTLUtil.setMspSeqMessage(0, "initSDAndSimLayout", "remove SIM layout, WiFi or LDU Model"));
            ((LinearLayout) this.view.findViewById(R.id.main_nvchecker_simlayout))
                    .setVisibility(View.GONE);
            mEsimLayout.setVisibility(View.GONE);
            mDirectionTV.setVisibility(View.GONE);
        } else {
            if(ModuleCommunication.instance().getSimSlotCount() == 1) {
                mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_sim_notinsert);
                mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
                mSimTv.setTextColor(mIdColor);
                mEsimLayout.setVisibility(View.GONE);
                mDirectionTV.setVisibility(View.GONE);
            } else {
                if(ModuleCommunication.instance().isESIMExist()) {
                    // A switch of -1 is the same case in which refreshSimCard shows a single
                    // physical SIM plus the eSIM, so the single-SIM icon is used and the direction
                    // label is hidden.
                    if(ModuleCommunication.instance().getEmbeddedSimSlotswitch() == -1) {
                        mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_sim_notinsert);
                        mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
                        mSimTv.setTextColor(mIdColor);
                        mDirectionTV.setVisibility(View.GONE);
                    } else {
                        mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_sim12_notinsert);
                        mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
                        mSimTv.setTextColor(mIdColor);
                    }
                } else {
                    mSimBtn.setBackgroundResource(R.drawable.home_nvchecker_sim12_notinsert);
                    mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
                    mSimTv.setTextColor(mIdColor);
                    mEsimLayout.setVisibility(View.GONE);
                    mDirectionTV.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Paints the pen indicator from the insertion flag supplied by onResume. When the pen is
     * inserted, it also writes "8" to a sysfs node of the pen driver through Support.Kernel.write
     * on every such refresh, and removal writes nothing.
     */
    public void refreshSpenLayout(boolean aStatus) {
        FTLUtil.log_i( CLASS_NAME, "refreshSpenLayout", FTLUtil.setMspSeqMessage( 0, "refreshSpenLayout", "insert : " + aStatus));

        boolean mStatus = aStatus;
        int mIdColor = 0;

        Button SpenBtn = (Button)this.view.findViewById(R.id.home_nvchecker_pen_btn);
        TextView SpenTv = (TextView)this.view.findViewById(R.id.home_nvchecker_pen_tv);

        if(mStatus) {
            SpenBtn.setBackgroundResource(R.drawable.home_nvchecker_pen_insert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_pass_text);
            SpenTv.setTextColor(mIdColor);
            Support.Kernel.write("/sys/class/sec/sec_epen/epen_ble_charging_mode", "8");

        } else {
            SpenBtn.setBackgroundResource(R.drawable.home_nvchecker_pen_notinsert);
            mIdColor = this.view.getResources().getColor(R.color.home_nvchecker_other_text);
            SpenTv.setTextColor(mIdColor);
        }
    }

    /**
     * Shows the pen row only when the floating-feature string is exactly "internal"
     * (case-sensitive); "none" and any other value hide it. The button is reset to the
     * not-inserted drawable first, so the row never shows a stale pen state before
     * refreshSpenLayout runs.
     */
    public void initSpenLayout() {
        String mPenType = Support.Feature.getSemFloatingFeatureStringValue("SEC_FLOATING_FEATURE_FACTORY_SUPPORT_FTL_SPEN_TYPE");
        LinearLayout mSpenLayout = (LinearLayout)view.findViewById(R.id.main_nvchecker_spenlayout);
        Button SpenBtn = (Button)this.view.findViewById(R.id.home_nvchecker_pen_btn);
        SpenBtn.setBackgroundResource(R.drawable.home_nvchecker_pen_notinsert);

        if (mPenType.equals("internal")) {
            mSpenLayout.setVisibility(View.VISIBLE);
            FTLUtil.log_i(CLASS_NAME, "initSpenLayout", FTLUtil.setMspSeqMessage( 0, "initSpenLayout", "Spen - Support Internal"));
            FTLUtil.log_i(CLASS_NAME, "initSpenLayout", "Spen - Support Internal");
        } else if(mPenType.equals("none")) {
            mSpenLayout.setVisibility(View.GONE);
            FTLUtil.log_i(CLASS_NAME, "initSpenLayout", FTLUtil.setMspSeqMessage( 0, "initSpenLayout", "remove Spen layout, Not Support"));
        } else {
            mSpenLayout.setVisibility(View.GONE);
            FTLUtil.log_i(CLASS_NAME, "initSpenLayout", FTLUtil.setMspSeqMessage( 0, "initSpenLayout", "remove Spen layout, Can't Detect Spen Status"));
        }
    }

    /**
     * Delegates to ShortcutView, passing whether onCreateView has finished.
     */
    public void installShortcuts() {
        mShortcutView.installShortcut(mIsCreateView);
    }
}
