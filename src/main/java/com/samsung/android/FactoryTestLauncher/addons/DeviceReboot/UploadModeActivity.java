/*
 * Password-gates a delayed shell command that writes to /proc/sysrq-trigger. Each resume opens a
 * dialog, and a case-insensitive match against Config.REBOOT_PASSWORD calls enterUploadMode. That
 * method starts a background thread which waits three seconds and then runs the command through
 * DoShellCmd. A wrong entry, Cancel or a cancelled dialog finishes the activity instead.
 */
package com.samsung.android.FactoryTestLauncher.addons.DeviceReboot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

import java.io.IOException;

public class UploadModeActivity extends Activity {
    private final String CLASS_NAME = "UploadModeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FTLUtil.log_i(CLASS_NAME, "onCreate", "onCreate");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        FTLUtil.log_i(CLASS_NAME, "onResume", "onResume");

        // The prompt is rebuilt on every resume, so returning to the activity asks for the
        // password again.
        showPopup();
    }
    
    public void showPopup() {
        FTLUtil.log_i(CLASS_NAME, "showPopup", "");
        
        final EditText passwd = new EditText(this);
        
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("UploadMode");
        dialog.setMessage("Enter Password");
        dialog.setView(passwd);
        dialog.setPositiveButton("Enter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String inputPassword = passwd.getText().toString();
                FTLUtil.log_i(CLASS_NAME, "showPopup", "pw entered");
                // Case is ignored. On a match the activity stays open while the upload thread
                // runs.
                if (Config.REBOOT_PASSWORD.equalsIgnoreCase(inputPassword)) {
                    enterUploadMode();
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
        // A back press cancels without any button callback, so this listener finishes the
        // activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.show();        
    }

    public void enterUploadMode() {
        FTLUtil.log_i(CLASS_NAME, "enterUploadMode", "");
        // The work runs on its own thread because it sleeps and then blocks in waitFor. This lets
        // the click handler return at once.
        new Thread(new ExecuteUpload()).start();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    class ExecuteUpload implements Runnable {
        @Override
        public void run() {
            try {
                // The thread waits 3000 ms, which is 3 seconds, before the command runs. An
                // interrupt during the wait skips the command and only prints the stack trace.
                Thread.currentThread().sleep(3000);
                // Force a kernel crash through sysrq so the device drops into upload mode
                DoShellCmd("echo c > /proc/sysrq-trigger");
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    };
    
    /**
     * Runs cmd through /system/bin/sh -c, so shell syntax such as the redirect in the caller
     * works, and blocks until the process exits. It returns 1 once the process ends, and -1 if
     * starting it fails, is denied, or the wait is interrupted. The process's own exit code is not
     * read.
     */
    int DoShellCmd(String cmd) {
        FTLUtil.log_d(CLASS_NAME, "DoShellCmd", ("cmd = " + cmd));
        String[] cmdlist = { "/system/bin/sh", "-c", cmd };
        try {
            Process process;
            FTLUtil.log_d(CLASS_NAME, "DoShellCmd", "exec command");
            process = Runtime.getRuntime().exec(cmdlist);
            process.waitFor();
            FTLUtil.log_d(CLASS_NAME, "DoShellCmd", "exec done");
        } catch (IOException ie) {
            FTLUtil.log_e(CLASS_NAME, "DoShellCmd", "DoShellCmd - IOException" + ie);
            return -1;
        } catch (SecurityException sce) {
            FTLUtil.log_e(CLASS_NAME, "DoShellCmd", "SecurityException" + sce);
            return -1;
        } catch (InterruptedException ce) {
            FTLUtil.log_e(CLASS_NAME, "DoShellCmd", "InterruptedException" + ce);
            return -1;
        }
        FTLUtil.log_d(CLASS_NAME, "DoShellCmd", "DoShellCmd done");
        return 1;
    }
}
