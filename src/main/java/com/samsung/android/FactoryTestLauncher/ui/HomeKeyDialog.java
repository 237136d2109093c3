/*
 * Dialog that shows build details: the launcher version string, the tray interrupt count, and AP
 * and CP build IDs. It also shows counts of dump files in /data/log, and has buttons that open a
 * history screen and a dump screen. In tester mode it adds a wireless dump screen and a start/stop
 * switch for EFMService. onCreate looks up every view first, because setViewStatus and detectFiles
 * hide or fill those views, and setViewStatus must set trayCount before its text is written.
 * Clicks close the dialog and start an explicit ACTION_MAIN intent, except the EFM button, which
 * toggles the service instead.
 */
package com.samsung.android.FactoryTestLauncher.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring.EFMService;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

import java.io.File;

public class HomeKeyDialog extends Dialog implements View.OnClickListener {

    private static final String STRING_VERSION = "FTL Version : ";
    private static final String STRING_TXT_TRAY_COUNT = "TRAY Count : ";
    private static final String STRING_DUMP_COUNT = "Dump Count : ";
    private static final String STRING_DUMP_15 = "15 : ";
    private static final String STRING_DUMP_NATIVE = "Native : ";
    private static final String STRING_DUMP_DUMPSATE = "Dumpstate : ";

    public HomeKeyDialog(Context context){
        super(context);
        mContext = context;
        mModuleCommon = ModuleCommon.instance(context);
    }
    /**
     * Field initializers run before the constructor body, so the constructor's assignment replaces
     * this null rather than the other way round.
     */
    private Context mContext = null;
    private Button NvHistBtn;
    private Button DumpBtn;
    private Button WiDSBtn;
    private Button EFMBtn;
    private String mVersion = "2.3.31";
    private TextView txtFtlVersion;
    private TextView txtDumpCount;
    private TextView txtTrayCount;
    /**
     * Three slots in the order 15TEST, native, dumpstate, matching the counts detectFiles writes
     * into them.
     */
    private TextView[] txtDumpList;
    private String trayCount = "";

    private ModuleCommon mModuleCommon;
    private TextView mTvAPQBID;
    private TextView mTvCPQBID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup);

        FTLUtil.setRemoveSystemUI(getWindow());

        NvHistBtn = (Button)findViewById(R.id.nv_hist);
        DumpBtn = (Button)findViewById(R.id.dump);
        WiDSBtn = (Button)findViewById(R.id.wids);
        EFMBtn = (Button)findViewById(R.id.efm);

        txtFtlVersion = (TextView)findViewById(R.id.ftl_version);
        txtDumpCount = (TextView)findViewById(R.id.ftl_dumpcount);

        txtDumpList = new TextView[3];
        txtTrayCount = (TextView)findViewById(R.id.tray_count);
        mTvAPQBID = (TextView)findViewById(R.id.tv_popup_apqbid);
        mTvCPQBID = (TextView)findViewById(R.id.tv_popup_cpqbid);

        for (int i = 0; i < txtDumpList.length; i++) {
            if (i == 0) {
                txtDumpList[i] = (TextView)findViewById(R.id.dump_15);
            }
            else if (i == 1) {
                txtDumpList[i] = (TextView)findViewById(R.id.dump_native);
            }
            else if (i == 2) {
                txtDumpList[i] = (TextView)findViewById(R.id.dump_dumpstate);
            }
        }

        setViewStatus();
        detectFiles();

        String cpQBID = Support.Properties.get("ril.model_id");
        // Removes every "QB" in the modem model id, so "QB77" is shown as "77".
        cpQBID = cpQBID.replaceAll("QB", "");

        txtFtlVersion.setText(STRING_VERSION + mVersion);
        txtTrayCount.setText(STRING_TXT_TRAY_COUNT + trayCount);
        mTvAPQBID.setText(" " + Support.Properties.get("ro.factory.build_id"));
        mTvCPQBID.setText(" " + cpQBID);

        NvHistBtn.setOnClickListener(this);
        DumpBtn.setOnClickListener(this);

        // WiDS is wired and shown only in tester mode, and EFM needs tester mode plus EFM enabled.
        // Otherwise each keeps its layout visibility and has no click listener.
        if(Config.isTesterMode()) {
            WiDSBtn.setOnClickListener(this);
            WiDSBtn.setVisibility(View.VISIBLE);
        }

        if(Config.isEFMEnable() && Config.isTesterMode()) {
            EFMBtn.setOnClickListener(this);
            EFMBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setViewStatus() {
        trayCount = mModuleCommon.getTrayInterruptCount();
        // An empty tray count hides its line; onCreate still sets the text, but it is not shown.
        if("".equalsIgnoreCase(trayCount)){
            txtTrayCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v){
        Intent intent = new Intent(Intent.ACTION_MAIN);

        switch (v.getId()) {
            case R.id.nv_hist:
                intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.UIFactoryHistory");
                break;

            case R.id.dump:
                intent.setClassName("com.sec.android.app.servicemodeapp","com.sec.android.app.servicemodeapp.SysDump");
                break;

            case R.id.efm:
                // Starts or stops the service depending on whether it is running, then returns so
                // no activity is launched for this button.
                if(EFMService.isRunningEFM()) {
                    Intent serviceIntent = new Intent(mContext, EFMService.class);
                    mContext.stopService(serviceIntent);
                } else {
                    Intent serviceIntent = new Intent(mContext, EFMService.class);
                    mContext.startService(serviceIntent);
                }
                dismiss();
                return;

            case  R.id.wids:
                intent.setClassName("com.samsung.android.FactoryTestLauncher",
                        "com.samsung.android.FactoryTestLauncher.addons.WirelessDump.WirelessDump");
                break;

            default:
                break;
        }
        // Dismisses before launching the selected screen, which belongs to another package or a
        // separate activity.
        dismiss();
        mContext.startActivity(intent);
    }

    /**
     * Counts entries in /data/log by name. A name can match several patterns and is then counted
     * in each, so "native_15TEST" adds to both the native and 15 counts. listFiles returns null
     * when the folder cannot be read, which leaves every count at zero.
     */
    private void detectFiles() {
        int total_count = 0;
        int native_count = 0;
        int count15_count = 0;
        int dumpstate_count = 0;

        File[] listFiles = null;
        File log_data = new File("/data/log");
        listFiles = log_data.listFiles();

        if (listFiles != null && listFiles.length > 0) {
            for (File f : listFiles) {
                if (f.getName().contains("dumpstate") || f.getName().contains("dumpState")) {
                    dumpstate_count++;
                }
                if (f.getName().contains("15TEST")) {
                    count15_count++;
                }
                if (f.getName().contains("native")) {
                    native_count++;
                }
            }
        }

        total_count = native_count + count15_count + dumpstate_count;

        // With any dump present, the total shows in red and the three per-kind lines are filled.
        // With none, all four lines are hidden.
        if (total_count > 0) {
            txtDumpCount.setText(STRING_DUMP_COUNT + String.valueOf(total_count));
            txtDumpCount.setTextColor(mContext.getResources().getColor(android.R.color.holo_red_light));

            txtDumpList[0].setText(STRING_DUMP_15 + String.valueOf(count15_count));
            txtDumpList[1].setText(STRING_DUMP_NATIVE + String.valueOf(native_count));
            txtDumpList[2].setText(STRING_DUMP_DUMPSATE + String.valueOf(dumpstate_count));
        }
        else {
            txtDumpCount.setVisibility(View.GONE);
            for (int i = 0; i < txtDumpList.length; i++) {
                txtDumpList[i].setVisibility(View.GONE);
            }
        }
    }
}
