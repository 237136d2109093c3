/*
 * Asks for a password on every resume and reboots the device when the entry matches
 * Config.REBOOT_PASSWORD. onCreate loads the layout and its text view, onResume opens the dialog,
 * and enterReboot asks the power manager from ModulePower for a reboot and then updates the text.
 * A wrong entry, the Cancel button or a cancelled dialog each finish the activity without
 * rebooting.
 */
package com.samsung.android.FactoryTestLauncher.addons.DeviceReboot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModulePower;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class DeviceRebootActivity extends Activity {
    private final String CLASS_NAME = "DeviceRebootActivity";
    TextView mTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devicereboot_layout);
        // enterReboot writes to this view after it requests the reboot, so the view must be found
        // before the dialog can call that method.
        mTextView = (TextView)findViewById(R.id.tvText);
        FTLUtil.log_i(CLASS_NAME, "onCreate", "onCreate");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        FTLUtil.log_i(CLASS_NAME, "onResume", "onResume");
        // Because the popup is built here and not in onCreate, leaving the activity and coming
        // back shows a new prompt.
        showPopup();    
    }
    
    public void showPopup() {
        
        FTLUtil.log_i(CLASS_NAME, "showPopup", "");
        
        // A new field is made for each popup, so every dialog starts with an empty entry.
        final EditText passwd = new EditText(this);
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("DevieReboot");
        dialog.setMessage("Enter Password");
        dialog.setView(passwd);
        dialog.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputPassword = passwd.getText().toString();
                FTLUtil.log_i(CLASS_NAME, "showPopup", "pw entered");
                // Case is ignored, so "Msp" also matches. On a match the activity is not finished.
                if (Config.REBOOT_PASSWORD.equalsIgnoreCase(inputPassword)) {
                    enterReboot();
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
        // A back press cancels the dialog without any button callback, so this listener is what
        // finishes the activity in that case.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });        
        dialog.show();        
    }
    
    public void enterReboot() {
        FTLUtil.log_i(CLASS_NAME, "enterReboot", "");
        // A null reason is passed to the reboot call. The text below is set only after that call
        // returns.
        ModulePower.instance(this).getPowerManager().reboot(null);
        mTextView.setText("Device reboot.");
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
