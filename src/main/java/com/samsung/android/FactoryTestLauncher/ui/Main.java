/*
 * Runs a factory-test launcher screen: one activity with three tab buttons above a single fragment
 * slot, which it swaps among the Apps, Home, Functions and FunctionsList fragments. onCreate
 * registers itself as an observer of the FTLBroadcastObserver singleton and registers an
 * FTLBroadcastReceiver for many system and vendor actions; update() gets each notification's data
 * as an Intent and mostly refreshes parts of the Home fragment. onCreate also sets up the module
 * singletons, builds the tab fragments, and starts addons and one jig-history service chosen by a
 * sysfs file and the device type. The tab fragments, the context and the Home-key dialog live in
 * static fields, so getHomeFragment and callPopup depend on onCreate having run. Home and
 * app-switch keys are handled here: a short Home press returns to the Home tab and a long press
 * shows a dialog.
 */
package com.samsung.android.FactoryTestLauncher.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.os.storage.StorageVolume;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.Addons;
import com.samsung.android.FactoryTestLauncher.addons.JigHistory.FactoryUSB1.JigHistoryServiceForFactoryUSB1;
import com.samsung.android.FactoryTestLauncher.addons.JigHistory.JigHistoryService;
import com.samsung.android.FactoryTestLauncher.addons.JigHistory.JigHistoryServiceForTypeB;
import com.samsung.android.FactoryTestLauncher.entry.FTLBroadcastObserver;
import com.samsung.android.FactoryTestLauncher.entry.FTLBroadcastReceiver;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommunication;
import com.samsung.android.FactoryTestLauncher.modules.ModuleDevice;
import com.samsung.android.FactoryTestLauncher.modules.ModulePower;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.FactoryContentResolver;
import com.samsung.android.FactoryTestLauncher.support.MoreInfoDataManager;
import com.samsung.android.FactoryTestLauncher.support.Support;
import com.samsung.android.FactoryTestLauncher.support.XMLDataStorage;
import com.samsung.android.FactoryTestLauncher.ui.home.Home;

import java.util.Observable;
import java.util.Observer;

public class Main extends Activity implements Observer {
    private static final String CLASS_NAME = "Main";

    public static boolean isShowAllFunction = false;

    /**
     * Indices into TabFragment. Only the first three also index TabButtons and TabView;
     * FunctionsList has no button of its own.
     */
    private static final int ITEM_APPS = 0;
    private static final int ITEM_HOME = 1;
    private static final int ITEM_FUNCTIONS = 2;
    private static final int ITEM_FUNCTIONLIST = 3;
    /**
     * Static and rebuilt by each onCreate, so it always holds the fragments of the newest Main
     * instance.
     */
    private static Fragment[] TabFragment;

    private Button TabButtons[] = null;
    private View TabView[] = null;

    /**
     * Set in onCreate. The static callPopup uses it to build its dialog, so the dialog attaches to
     * whichever Main was created last.
     */
    private static Context mContext;

    private FTLBroadcastReceiver mFTLBroadcastReceiver;
    /**
     * The fragment last put in the slot by addFragment or changeFragment. restartFragment detaches
     * and reattaches this one.
     */
    private Fragment mCurFragment;

    private BatteryBarView mBatteryBarView;
    private Addons mAddons;

    /**
     * At most one Home-key dialog is kept: callPopup dismisses a showing one before replacing it.
     */
    private static HomeKeyDialog HomePopup;

    /**
     * Handed to Functions when it is constructed; a selected name opens FunctionsList with that
     * name as its selected item.
     */
    private Functions.FunctionSelectListener mFunctionSelectListener = new Functions.FunctionSelectListener() {
        @Override
        public void onSelected(String selectedName) {
            showFunctionsList(selectedName);
        }
    };

    /**
     * Dispatches on the intent's action. Actions in the filter with no branch here, such as the
     * air-command, USB-state or dump actions, are only logged. The data argument must be an
     * Intent, or the cast throws.
     */
    @Override
    public void update(Observable observable, Object data) {
        Intent intent = (Intent) data;
        String action = intent.getAction();

        FTLUtil.log_i(CLASS_NAME, "update", action);

        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            FTLUtil.log_i(CLASS_NAME, "update", FTLUtil.setMspSeqMessage(0, "update", "BOOT_COMPLETED"));
            // Either check may pop up an alert dialog before the Home views refresh below.
            checkPDICVersion();
            checkEFSMount();

            getHomeFragment().getSDcardstate();
            getHomeFragment().refreshSimCard();
            getHomeFragment().getSystemInfoView().setVersionInfo();
            // Runs after the SD card, SIM and version views have been refreshed.
            MoreInfoDataManager.getInstance(this).saveAsTextFile();
        } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Multiplying by 100f first keeps the fraction before the int cast. Example: level 45
            // with scale 50 gives 100f*45/50 = 90.0, stored as 90. A missing scale counts as 100.
            int level = (int)(100f * intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) /
                    intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));

            // The stored level is updated before redrawing, and redraws happen only when the
            // percentage changed. The power connect and disconnect branches reuse this stored
            // value.
            boolean stateChanged = (ModulePower.instance(mContext).getPrevBattLevel() != level);

            if (stateChanged) {
                ModulePower.instance(mContext).setPrevBattLevel(level);

                getHomeFragment().getSystemInfoView().changeSystemInfoColor(level);
                mBatteryBarView.updateBatteryLevel(level, ModulePower.instance(this).isCharging());
                getHomeFragment().updateIcon(level);
            }

            // Logged for every battery intent, including ones with an unchanged level.
            FTLUtil.log_i(CLASS_NAME,"update", "Battery Changed! level: " + level);
        } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            FTLUtil.log_i(CLASS_NAME, "update", FTLUtil.setMspSeqMessage(0, "update", Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            getWindow().closeAllPanels();
        } else if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            // Power intents carry no level, so the last stored percentage is reused. The charging
            // flag comes from the action itself rather than from ModulePower.
            int level = ModulePower.instance(mContext).getPrevBattLevel();
            getHomeFragment().getSystemInfoView().changeSystemInfoColor(level);
            mBatteryBarView.updateBatteryLevel(level, true);
        } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
            int level = ModulePower.instance(mContext).getPrevBattLevel();
            getHomeFragment().getSystemInfoView().changeSystemInfoColor(level);
            mBatteryBarView.updateBatteryLevel(level, false);
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED) ||
                action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {

            // Only a mount rescans media. It takes the second entry of the storage volume list,
            // and any failure, such as a list with fewer than two volumes, is caught and printed,
            // so the SD state refresh below still runs.
            if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                try {
                    StorageVolume vol = ModuleDevice.instance(mContext).getStorogeVolumes().get(1);
                    String path = vol.semGetPath();
                    ModuleDevice.instance(this).refreshMediaScanner(path);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getHomeFragment().getSDcardstate();
        } else if (action.equals("android.os.storage.action.VOLUME_STATE_CHANGED")) {
            getHomeFragment().getSDcardstate();
        } else if (action.equals("services.nfc.action.GET_FIRMWARE_VERSION_RESPONSE")) {
            String nfc_vendor = intent.getStringExtra("vendor");
            String nfc_version = intent.getStringExtra("version");
            // If either extra is absent, Java string concatenation inserts the text "null" in its
            // place.
            String nfc_ver = nfc_vendor + nfc_version;

            FTLUtil.log_i(CLASS_NAME, "update", FTLUtil.setMspSeqMessage(0, "update",
                    "services.nfc.action.GET_FIRMWARE_VERSION_RESPONSE, ver : " + nfc_ver));

            ModuleCommon.instance(mContext).setNFCVer(nfc_ver);
        } else if (action.equals("com.sec.factory.RECEIVED_FROM_RIL")) {
            FTLUtil.log_i(CLASS_NAME, "update", FTLUtil.setMspSeqMessage(0, "update", "com.sec.factory.RECEIVED_FROM_RIL"));
        } else if (action.equals("com.sec.factory.CMD_NV_INFORMATION")) {
            FTLUtil.log_i(CLASS_NAME, "update", FTLUtil.setMspSeqMessage(0, "update", "com.sec.factory.CMD_NV_INFORMATION"));
            getHomeFragment().getFunctionTestNV().refreshView();
        } else if (action.equals("com.samsung.intent.action.SECPHONE_READY")) {
            FTLUtil.log_i(CLASS_NAME, "update", FTLUtil.setMspSeqMessage(0, "update", "com.samsung.intent.action.SECPHONE_READY"));

            getHomeFragment().getSystemInfoView().setPhone();
            getHomeFragment().getSystemInfoView().setSMSN();
            getHomeFragment().getSystemInfoView().setHwSpec();
            getHomeFragment().getFunctionTestNV().initDCV();
        } else if (action.equals("android.intent.action.SIM_STATE_CHANGED")) {
            FTLUtil.log_i(CLASS_NAME, "update", FTLUtil.setMspSeqMessage(0, "update", "android.intent.action.SIM_STATE_CHANGED"));
            getHomeFragment().refreshSimCard();

            // Any value other than -1 schedules a second SIM refresh 5000 ms later on a Handler
            // bound to the calling thread's looper.
            boolean enableSimSlotSwitch = (ModuleCommunication.instance().getEmbeddedSimSlotswitch() != -1);

            if (enableSimSlotSwitch) {
                FTLUtil.log_i(CLASS_NAME, "update", "check again after 5sec");
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHomeFragment().refreshSimCard();
                    }
                }, 5000);
            }
        } else if (action.equals("com.samsung.pen.INSERT")) {
            boolean penInserted = intent.getBooleanExtra("penInsert", false);
            getHomeFragment().refreshSpenLayout(penInserted);
        } else if (action.equals("com.samsung.flipfolder.OPEN")){
            boolean flipfolderStatus = intent.getBooleanExtra("flipOpen", false);

            FTLUtil.log_i(CLASS_NAME, "update", FTLUtil.setMspSeqMessage(0, "update", "com.samsung.flipfolder.OPEN, folder status : " + flipfolderStatus));
            // The folder state is only logged. The current fragment is detached and reattached so
            // its view is rebuilt.
            restartFragment();
        } else if (action.equals("com.android.samsungtest.DB_CREATE")){
            FTLUtil.log_i(CLASS_NAME, "update", FTLUtil.setMspSeqMessage(0, "update", "com.android.samsungtest.DB_CREATE"));
            // The static flag is set first, ahead of the Home refreshes and the shortcut install
            // that follow.
            FactoryContentResolver.mIsAvailable = true;
            getHomeFragment().refreshNVView();
            getHomeFragment().resizeHomeView();
            getHomeFragment().installShortcuts();
        }
    }

    /**
     * The cast holds because initializeTab puts a Home at ITEM_HOME. The call fails if TabFragment
     * has not been built yet.
     */
    public Home getHomeFragment() {
        return (Home) TabFragment[ITEM_HOME];
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState){
        // The launcher version is written into the creation log message.
        FTLUtil.log_i(CLASS_NAME, "onCreate", FTLUtil.setMspSeqMessage(0, "onCreate", "ver : 2.3.31"));
        // No saved fragment is restored: the tabs' fragments are made anew below, Functions with
        // its listener, and none can be made without one.
        super.onCreate(null);
        setContentView(R.layout.main);

        // The observer and receiver are set up before the module singletons and tab fragments.
        // update() needs TabFragment and mBatteryBarView, which are assigned later in this method.
        registerFTLReceiver();

        mContext = this;

        // Creates each module singleton with this activity as context before any view or broadcast
        // code asks for it.
        ModuleCommon.instance(mContext);
        ModuleDevice.instance(mContext);
        ModulePower.instance(mContext);
        ModuleCommunication.instance(mContext);

        // The parse runs once per process: the singleton's flag keeps later activity creations
        // from parsing again.
        if (!XMLDataStorage.instance().wasCompletedParsing()) {
            XMLDataStorage.instance().parseXML();
        }

        FactoryContentResolver.mContext = mContext;

        // An unset mode becomes "user". That decides what the Functions tab opens in
        // selectTabMenu.
        if ("Unknown".equals(Config.getConfigMode())) {
            Config.setConfigMode("user", null);
        }

        // Created before the first battery broadcast or onResume can call updateBatteryLevel.
        mBatteryBarView = new BatteryBarView(this);

        // The fragments must exist before addFragment places the Home fragment in the slot.
        initializeTab();
        addFragment();

        // Requests blocking of the HOME and APP_SWITCH keys for this component. The onKeyDown,
        // onKeyUp and onKeyLongPress handlers below handle those key codes when they arrive here.
        ModuleCommon.instance(mContext).SystemKeyEventBlock(KeyEvent.KEYCODE_HOME, true, getComponentName());
        ModuleCommon.instance(mContext).SystemKeyEventBlock(KeyEvent.KEYCODE_APP_SWITCH, true, getComponentName());

        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            // Clearing the light-status-bar flag turns off the dark status bar icons.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        startAddons();
        startJigHistoryService();

        // Sets a height from resources first. The insets listener installed next replaces it on
        // Android P and later, once insets, including any display cutout, are applied.
        setStatusBarHeight(FTLUtil.getStatusBarHeight(this));
        setStatusBarHeightForCutOut();

        // Colors the Home tab and replaces the slot's Home fragment with itself, without
        // vibration.
        selectTabMenu(TabButtons[ITEM_HOME], false);

        requestFactoryProviderReady();

        printDeviceResInfo();
    }

    /**
     * One receiver object is registered with two filters. The media actions need a "file" data
     * scheme to match, and a filter with a scheme would reject the data-less intents in the main
     * filter, so they are kept apart.
     */
    private void registerFTLReceiver() {
        FTLUtil.log_i(CLASS_NAME, "registerFTLReceiver", "");

        FTLBroadcastObserver.getInstance().addObserver(this);

        mFTLBroadcastReceiver = new FTLBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.android.aircommandmanager.STOP_MONITORING");
        intentFilter.addAction("com.samsung.android.aircommandmanager.START_MONITORING");
        intentFilter.addAction("com.sec.lab.ABC_ERROR");
        intentFilter.addAction("android.hardware.usb.action.USB_STATE");
        intentFilter.addAction("com.sec.android.nfc.AUTH_READY");
        intentFilter.addAction("com.android.samsungtest.REQUEST_SCR_RECORD_TURN_ONOFF");
        intentFilter.addAction("com.android.samsungtest.REQUEST_SCR_RECORD_SET_QUALITY");
        intentFilter.addAction("com.android.samsungtest.REQUEST_SCR_RECORD_GET_QUALITY");
        intentFilter.addAction("com.android.samsungtest.REQUEST_SCR_RECORD_ERASE_ALL");
        intentFilter.addAction("com.sec.factory.app.ui.DumpStart");
        intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction("android.os.storage.action.VOLUME_STATE_CHANGED");
        intentFilter.addAction("services.nfc.action.GET_FIRMWARE_VERSION");
        intentFilter.addAction("services.nfc.action.GET_FIRMWARE_VERSION_RESPONSE");
        intentFilter.addAction("com.sec.factory.RECEIVED_FROM_RIL");
        intentFilter.addAction("com.sec.factory.CMD_NV_INFORMATION");
        intentFilter.addAction("com.samsung.intent.action.SECPHONE_READY");
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        intentFilter.addAction("com.samsung.pen.INSERT");
        intentFilter.addAction("com.samsung.flipfolder.OPEN");
        intentFilter.addAction("com.android.samsungtest.DB_CREATE");
        intentFilter.addAction("com.sec.factory.UPDATE_DEVICE_INFO");

        final IntentFilter mediaIntentFilter = new IntentFilter();
        mediaIntentFilter.addDataScheme("file");
        mediaIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);

        registerReceiver(mFTLBroadcastReceiver, intentFilter);
        registerReceiver(mFTLBroadcastReceiver, mediaIntentFilter);
    }

    private void unregisterFTLReceiver() {
        FTLUtil.log_i(CLASS_NAME, "unregisterFTLReceiver", "");

        if (mFTLBroadcastReceiver != null) {
            FTLUtil.log_i(CLASS_NAME, "unregisterFTLReceiver", "unregister");
            // One unregisterReceiver call removes both registrations made with this receiver
            // object.
            unregisterReceiver(mFTLBroadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        FTLUtil.log_i(CLASS_NAME, "onResume", FTLUtil.setMspSeqMessage(0, "onResume", ""));
        super.onResume();

        // Hides the system UI again each time the activity resumes.
        FTLUtil.setRemoveSystemUI(getWindow());

        // BatteryBar
        mBatteryBarView.updateBatteryLevel(ModulePower.instance(mContext).getPrevBattLevel(),
                ModulePower.instance(this).isCharging());

        // START_MONITORING is also in this activity's own filter, so the receiver gets it as well.
        // update() only logs it.
        sendBroadcast(new Intent("com.samsung.android.aircommandmanager.START_MONITORING"));
    }

    /**
     * Targets the com.sec.factory package explicitly and names this package in the "sender" extra.
     */
    public void requestFactoryProviderReady(){
        Intent intent = new Intent();
        intent.setAction("com.sec.factory.REQUEST_FACTORY_PROVIDER_READY");
        intent.setPackage("com.sec.factory");
        intent.putExtra("sender", getPackageName());
        sendBroadcast(intent);
        FTLUtil.log_i(CLASS_NAME, "requestFactoryProviderReady", "");
    }

    @Override
    protected void onPause() {
        FTLUtil.log_i(CLASS_NAME, "onPause", FTLUtil.setMspSeqMessage(0, "onPause", ""));
        super.onPause();
    }

    @Override
    public void onDestroy() {
        FTLUtil.log_i(CLASS_NAME, "onDestroy", FTLUtil.setMspSeqMessage(0, "onDestroy", ""));
        // The observer is removed before unregistering, so the long-lived singleton stops
        // referencing this destroyed activity.
        FTLBroadcastObserver.getInstance().deleteObserver(this);
        unregisterFTLReceiver();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        FTLUtil.log_i(CLASS_NAME, "onWindowFocusChanged", "");
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the system UI hiding whenever focus changes, since the bars may come back
        // while focus is elsewhere.
        FTLUtil.setRemoveSystemUI(getWindow());
    }

    /**
     * Picks exactly one service. If the rid_adc sysfs file exists, it starts the FactoryUSB1
     * variant. Otherwise a C-type device gets JigHistoryService and any other device gets the
     * TypeB variant. The first two get "visible" as the string "true", not a boolean; TypeB gets
     * no extra.
     */
    private void startJigHistoryService() {
        FTLUtil.log_i(CLASS_NAME, "startJigHistoryService", "");
        boolean mIsFactoryUSB1 = Support.Kernel.isExistFile("/sys/class/sec/rid_adc/rid_adc");
        if (mIsFactoryUSB1) {
            Intent intentForFactoryUsb1 = new Intent(this, JigHistoryServiceForFactoryUSB1.class);
            intentForFactoryUsb1.putExtra("visible", "true");
            startService(intentForFactoryUsb1);
        } else {
            boolean mIsUrsaMiniFakeDevice = ModuleCommon.instance(mContext).isDeviceCType();
            if (mIsUrsaMiniFakeDevice) {
                Intent intentForTypeC = new Intent(this, JigHistoryService.class);
                intentForTypeC.putExtra("visible", "true");
                startService(intentForTypeC);
            } else {
                Intent intentForTypeB = new Intent(this, JigHistoryServiceForTypeB.class);
                startService(intentForTypeB);
            }
        }
    }

    private void setStatusBarHeightForCutOut() {
        FTLUtil.log_i(CLASS_NAME, "setStatusBarHeightForCutOut", "");

        // Before Android P the listener leaves the height from onCreate alone. The insets are
        // returned unconsumed, so other views still receive them.
        findViewById(R.id.view_status_bar).setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                FTLUtil.log_i(CLASS_NAME, "onApplyWindowInsets", "");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setStatusBarHeight(FTLUtil.getStatusBarHeight(insets, Main.this));
                }
                return insets;
            }
        });
    }

    /**
     * Resizes the status bar spacer only when the navigation bar is enabled; otherwise the
     * layout's height stays.
     */
    private void setStatusBarHeight(int height) {
        if (FTLUtil.isNavigationBarEnabled()) {
            View view = findViewById(R.id.view_status_bar);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = height;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds four fragments but only three buttons and views. FunctionsList is reached only
     * through showFunctionsList. The array order must match the ITEM_ constants, since every
     * lookup goes by those indices.
     */
    private void initializeTab() {
        TabFragment = new Fragment[]{
                new Apps(),
                new Home(),
                new Functions(mFunctionSelectListener),
                new FunctionsList()
        };

        TabButtons = new Button[]{
                (Button) findViewById(R.id.button_apps),
                (Button) findViewById(R.id.button_home),
                (Button) findViewById(R.id.button_functions),
        };

        TabView = new View[]{
                findViewById(R.id.view_apps),
                findViewById(R.id.view_home),
                findViewById(R.id.view_function),
        };
    }

    /**
     * Uses add rather than replace because the slot is still empty. commitAllowingStateLoss
     * schedules the change, so the fragment appears after onCreate returns.
     */
    private void addFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.add(R.id.fragment_place, TabFragment[ITEM_HOME]);
        mCurFragment = TabFragment[ITEM_HOME];
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Compares each tab button to the view by identity. The match gets the select color and the
     * rest get the default color, with each button found by its id through the ITEM_ indices. A
     * view that is not a tab button resets all three to default.
     */
    private void changeTabButtonIcon(View view) {
        for(Button button : TabButtons) {
            if (button == view) {
                switch (button.getId()) {
                case R.id.button_apps:
                    TabButtons[ITEM_APPS].setTextColor(getResources().getColor(R.color.main_tab_select));
                    TabView[ITEM_APPS].setBackgroundResource(R.color.main_tab_select);
                    break;
                case R.id.button_functions:
                    TabButtons[ITEM_FUNCTIONS].setTextColor(getResources().getColor(R.color.main_tab_select));
                    TabView[ITEM_FUNCTIONS].setBackgroundResource(R.color.main_tab_select);
                    break;
                case R.id.button_home:
                    TabButtons[ITEM_HOME].setTextColor(getResources().getColor(R.color.main_tab_select));
                    TabView[ITEM_HOME].setBackgroundResource(R.color.main_tab_select);
                    break;
                default:
                    break;
                }
            } else {
                switch(button.getId()) {
                case R.id.button_apps:
                    TabButtons[ITEM_APPS].setTextColor(getResources().getColor(R.color.main_tab_default));
                    TabView[ITEM_APPS].setBackgroundResource(R.color.main_tab_default);
                    break;
                case R.id.button_functions:
                    TabButtons[ITEM_FUNCTIONS].setTextColor(getResources().getColor(R.color.main_tab_default));
                    TabView[ITEM_FUNCTIONS].setBackgroundResource(R.color.main_tab_default);
                    break;
                case R.id.button_home:
                    TabButtons[ITEM_HOME].setTextColor(getResources().getColor(R.color.main_tab_default));
                    TabView[ITEM_HOME].setBackgroundResource(R.color.main_tab_default);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Public one-argument form with the View-callback signature; it always vibrates.
     */
    public void selectTabMenu(View view) {
        selectTabMenu(view, true);
    }

    /**
     * The Functions button opens different screens by mode: super shows the Functions grid, tester
     * shows the list on "Tester", and user shows the list on "Version". If none of these modes is
     * set, the slot is left unchanged but the tab colors still update.
     */
    private void selectTabMenu(View view, boolean vibrate) {
        if (vibrate) {
            Vibrator vibrator = ModuleDevice.instance(this).getVibrator();
            // A 50 ms buzz confirms a tab press. Programmatic selections pass false to skip it.
            vibrator.vibrate(50);
        }

        if (view == TabButtons[ITEM_FUNCTIONS]) {
            if (Config.isSuperMode()) {
                FTLUtil.log_i(CLASS_NAME, "selectTabMenu", FTLUtil.setMspSeqMessage(0, "selectTabMenu", "Func"));
                changeFragment(TabFragment[ITEM_FUNCTIONS]);
            } else if (Config.isTesterMode()) {
                FTLUtil.log_i(CLASS_NAME, "selectTabMenu", FTLUtil.setMspSeqMessage(0, "selectTabMenu", "Tester"));
                showFunctionsList("Tester");
            } else if (Config.isUserMode()) {
                FTLUtil.log_i(CLASS_NAME, "selectTabMenu", FTLUtil.setMspSeqMessage(0, "selectTabMenu", "Version"));
                showFunctionsList("Version");
            }
        } else if (view == TabButtons[ITEM_APPS]) {
            FTLUtil.log_i(CLASS_NAME, "selectTabMenu", FTLUtil.setMspSeqMessage(0, "selectTabMenu", "APPS"));
            changeFragment(TabFragment[ITEM_APPS]);
        } else if (view == TabButtons[ITEM_HOME]) {
            FTLUtil.log_i(CLASS_NAME, "selectTabMenu", FTLUtil.setMspSeqMessage(0, "selectTabMenu", "HOME"));
            changeFragment(TabFragment[ITEM_HOME]);
        } else {
            FTLUtil.log_i(CLASS_NAME, "selectTabMenu", FTLUtil.setMspSeqMessage(0, "selectTabMenu", "Unknown Tab"));
        }
        changeTabButtonIcon(view);
    }

    @Override
    public void onBackPressed() {
        if (TabFragment[ITEM_APPS].isVisible() || TabFragment[ITEM_FUNCTIONS].isVisible()) {
            selectTabMenu(TabButtons[ITEM_HOME]);
        } else if (TabFragment[ITEM_FUNCTIONLIST].isVisible()) {
            FTLUtil.log_i(CLASS_NAME, "onBackPressed", "FunctionsList.isVisible And remove");
            // Compares the raw mode string, while selectTabMenu uses Config.isSuperMode.
            if ("super".equals(Config.getConfigMode())) {
                selectTabMenu(TabButtons[ITEM_FUNCTIONS]);
            } else {
                selectTabMenu(TabButtons[ITEM_HOME]);
            }
        }
    }

    private void showFunctionsList(String mode) {
        FTLUtil.log_i(CLASS_NAME, "showFunctionsList", "select " + mode);
        ((FunctionsList) TabFragment[ITEM_FUNCTIONLIST]).setSelectedItem(mode);
        changeFragment(TabFragment[ITEM_FUNCTIONLIST]);
    }

    /**
     * replace removes whatever occupies the slot. mCurFragment changes at once, although the
     * transaction runs later. commitAllowingStateLoss lets broadcast-driven changes commit even
     * after the activity state has been saved.
     */
    private void changeFragment(Fragment fragment) {
        FTLUtil.log_i(CLASS_NAME, "changeFragment", "");
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_place, fragment);
        mCurFragment = fragment;
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Detaching and then attaching the same instance 100 ms later makes it rebuild its view. The
     * runnable reads mCurFragment when it runs, so a changeFragment inside that window makes it
     * attach the new fragment instead.
     */
    private void restartFragment() {
        FTLUtil.log_i(CLASS_NAME, "restartFragment", "det");
        FragmentTransaction detachTransaction = getFragmentManager().beginTransaction();
        detachTransaction.detach(mCurFragment);
        detachTransaction.commitAllowingStateLoss();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FTLUtil.log_i(CLASS_NAME, "restartFragment", "att");
                FragmentTransaction attachTransaction = getFragmentManager().beginTransaction();
                attachTransaction.attach(mCurFragment);
                attachTransaction.commitAllowingStateLoss();
            }
        }, 100);
    }

    @Override
    public void onNewIntent(Intent intent) {
        FTLUtil.log_i(CLASS_NAME, "onNewIntent", "");
        super.onNewIntent(intent);

        final String action = intent.getAction();
        // A new ACTION_MAIN intent closes panels and returns to the Home tab without vibration.
        // Other actions are ignored.
        if (Intent.ACTION_MAIN.equals(action)) {
            getWindow().closeAllPanels();

            selectTabMenu(TabButtons[ITEM_HOME], false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FTLUtil.log_i(CLASS_NAME, "onConfigurationChanged", "");

        // Only display device types 0 and 5 are passed on. setCurrentDisplay reports whether the
        // type differs from the stored one, and only a change restarts the fragment.
        if (newConfig.semDisplayDeviceType == 0 ||
                newConfig.semDisplayDeviceType == 5) {
            FTLUtil.log_i(CLASS_NAME, "onConfigurationChanged",
                    "DisplayDeviceType : " + newConfig.semDisplayDeviceType);

            boolean displayChanged = ModuleDevice.instance(this).setCurrentDisplay(newConfig.semDisplayDeviceType);

            if (displayChanged) {
                restartFragment();
            } else {
                FTLUtil.log_i(CLASS_NAME, "onConfigurationChanged", "DisplayDeviceType is not changed");
            }
        } else {
            FTLUtil.log_i(CLASS_NAME, "onConfigurationChanged", "can't know display device type");
        }

        // The superclass is notified last, after any restart has been scheduled.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracking the Home down event lets the framework report a long press to onKeyLongPress.
        // Both keys are consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                event.startTracking();
                return true;
            case KeyEvent.KEYCODE_APP_SWITCH:
                FTLUtil.log_i(CLASS_NAME, "onKeyDown", "KEYCODE_APP_SWITCH");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // A Home release not flagged as a long press closes panels and returns to Home without
            // vibration.
            if (!event.isLongPress()) {
                getWindow().closeAllPanels();
                selectTabMenu(TabButtons[ITEM_HOME], false);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // A long Home press shows the Home-key dialog.
            callPopup();
        }
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * Only the first element of the returned array is checked. A case-insensitive match with "00
     * 00 00 00" raises the warning dialog, which has a close button and no action.
     */
    public void checkPDICVersion() {
        String pdic_version[] = ModuleCommon.instance(mContext).getPDICVersion();
        boolean warning = "00 00 00 00".equalsIgnoreCase(pdic_version[0]);

        if(warning) {
            AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
            alt_bld.setTitle("PD IC F/W Check");
            alt_bld.setMessage("PD IC Version Warning");
            alt_bld.setNeutralButton("close", null);
            alt_bld.show();
        }
    }

    /**
     * Keeps the Addons singleton in a field and starts it once per onCreate.
     */
    public void startAddons() {
        mAddons = Addons.instance(this);
        mAddons.start();
    }

    /**
     * Logs the metrics and names the density and screen-size buckets; nothing else reads these
     * values.
     */
    public void printDeviceResInfo() {
        DisplayMetrics dm = ModuleCommon.instance(mContext).getDisplayMetrics(mContext);

        FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", dm.widthPixels + " " + dm.heightPixels +
                " " + dm.xdpi + " " + dm.ydpi + "  " +
                dm.density + " " + dm.densityDpi + " " + dm.scaledDensity);

        switch(dm.densityDpi){
            case DisplayMetrics.DENSITY_LOW:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "DENSITY_LOW");
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "DENSITY_MEDIUM");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "DENSITY_HIGH");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "DENSITY_XHIGH");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "DENSITY_XXHIGH");
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "DENSITY_XXXHIGH");
                break;
            default:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "unknown density " + dm.densityDpi);
                break;
        }

        // The mask keeps only the size bits of screenLayout, so the cases below compare against
        // the size constants alone.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch(screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "SCREENLAYOUT_SIZE_SMALL");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "SCREENLAYOUT_SIZE_NORMAL");
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "SCREENLAYOUT_SIZE_LARGE");
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "SCREENLAYOUT_SIZE_XLARGE");
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "SCREENLAYOUT_SIZE_UNDEFINED");
                break;
            default:
                FTLUtil.log_i(CLASS_NAME, "printDeviceResInfo", "unknown size" + screenSize);
                break;
        }
    }

    /**
     * Static so it can be called without a Main reference. The window animation is set before show
     * so it applies when the dialog first appears.
     */
    public static void callPopup()
    {
        if (HomePopup != null && HomePopup.isShowing())
            HomePopup.dismiss();

        HomePopup = new HomeKeyDialog(mContext);

        HomePopup.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        HomePopup.show();
    }

    public void checkEFSMount() {
        FTLUtil.log_i(CLASS_NAME, "checkEFSMount", "");
        // Runs only on Android P and later; earlier versions skip the check silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            FTLUtil.log_i(CLASS_NAME, "checkEFSMount", "OS Version : P");

            if (!ModuleDevice.instance(mContext).isEFSMount()) {
                FTLUtil.log_i(CLASS_NAME, "checkEFSMount", "sec_efs unmounted");

                AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
                alt_bld.setTitle("EFS Mount Check");
                alt_bld.setMessage("EFS Unmounted");
                AlertDialog alert = alt_bld.show();

                // The message view exists only after the dialog has been shown, so the centered,
                // red, size-40 styling is applied after show.
                TextView messageText = (TextView)alert.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                messageText.setTextColor(Color.parseColor("#FF0000"));
                messageText.setTextSize(40);
                alert.show();
            }
        }
    }
}
