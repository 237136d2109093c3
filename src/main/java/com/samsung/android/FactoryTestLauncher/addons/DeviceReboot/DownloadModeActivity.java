/*
 * Password-gates a reboot into download mode. Every resume opens a dialog, and a case-insensitive
 * match against Config.REBOOT_PASSWORD calls enterDownloadMode. A wrong entry, Cancel or a
 * cancelled dialog instead finishes the activity. No layout is set, so the dialog is the whole
 * interface.
 */
package com.samsung.android.FactoryTestLauncher.addons.DeviceReboot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.modules.ModulePower;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class DownloadModeActivity extends Activity {
    private final String CLASS_NAME = "DownloadModeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FTLUtil.log_i(CLASS_NAME, "onCreate", "onCreate");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        FTLUtil.log_i(CLASS_NAME, "onResume", "onResume");

        // The prompt is built on each resume, so leaving and returning asks for the password
        // again.
        showPopup();
    }
    
    public void showPopup() {
        FTLUtil.log_i(CLASS_NAME, "showPopup", "");
        
        final EditText passwd = new EditText(this);
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("DownloadMode");
        dialog.setMessage("Enter Password");
        dialog.setView(passwd);
        dialog.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputPassword = passwd.getText().toString();
                FTLUtil.log_i(CLASS_NAME, "showPopup", "pw entered");
                // Case is ignored here. A match leaves the activity open and goes straight to the
                // reboot request.
                if (Config.REBOOT_PASSWORD.equalsIgnoreCase(inputPassword)) {
                    enterDownloadMode();
                } else {
                    dialog.dismiss();
                    finish();
                }
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FTLUtil.log_i(CLASS_NAME, "showPopup", "cancel");
                dialog.dismiss();
                finish();
            }
        });
        // A back press cancels the dialog without a button callback; this listener finishes the
        // activity in that case.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });        
        dialog.show();        
    }
    
    public void enterDownloadMode() {
        FTLUtil.log_i(CLASS_NAME, "enterDownloadMode", "");
        // The reason string "download" is what separates this call from the null-reason reboot in
        // DeviceRebootActivity.
        ModulePower.instance(this).getPowerManager().reboot("download");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
