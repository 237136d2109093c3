/*
 * Full-screen progress display for a wireless dump transfer. While in the foreground it listens
 * for BR_PATH broadcasts whose extras update the file name, file count, size in MB, speed and
 * final status, and it closes itself five seconds after a passing or stopped finish. Pressing
 * volume-down twice within a second broadcasts a stop request on BR_SERVICE_PATH and closes the
 * screen after two seconds.
 */
package com.samsung.android.FactoryTestLauncher.addons.WirelessDump;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class AlertDialogActivity extends Activity {

    private static final String CLASS_NAME = "AlertDialogActivity";

    private ProgressBar progressBar;
    
    private TextView currTransmitFileText;
    private TextView totalSizeText;
    private TextView currRatioText;
    private TextView currSendSpeed;
    
    /**
     * Outgoing action carrying the "stop" extra; the receiver below listens only on BR_PATH.
     */
    private static final String BR_SERVICE_PATH = "com.samsung.android.wirelessdumpservice.BR_SERVICE";
    private static final String BR_PATH = "com.samsung.android.wirelessdumpservice.BR";

    /**
     * max is the total size in whole MB, and count and fileNumber drive the "sent / total" file
     * ratio.
     */
    private int max;
    private int count;
    private int fileNumber;
    
    private View decorView;
    private int uiOption;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	FTLUtil.log_d(CLASS_NAME, "onCreate");

        super.onCreate(savedInstanceState);

        // Must come before the decor view is fetched and the content set; on older releases
        // fetching the decor view already installs the content, and Android then rejects window
        // feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        decorView = getWindow().getDecorView();
        uiOption = getWindow().getDecorView().getSystemUiVisibility();
        
        // Flags accumulate by release level, so from KitKat on the navigation and status bars are
        // both hidden in sticky immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        decorView.setSystemUiVisibility(uiOption);

        setContentView(R.layout.alertdialog);
        
        progressBar = (ProgressBar) findViewById(R.id.fileProgressBar);
        currTransmitFileText = (TextView) findViewById(R.id.currTransmitFileText);
        totalSizeText = (TextView) findViewById(R.id.totalSizeText);
        currRatioText = (TextView) findViewById(R.id.currRatioText);
        currSendSpeed = (TextView) findViewById(R.id.WiDS_send_speed);
    }

    /**
     * Time of the last press that opened a new window; it starts at 0, so the first press only
     * records the time.
     */
    private long volDownKeyPressedTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

            // A second press within 1000 ms of the recorded one triggers the stop, and a later
            // press opens a new window instead: presses at 5000 and 5800 ms stop, presses at 5000
            // and 6200 ms do not.
            if (System.currentTimeMillis() > volDownKeyPressedTime + 1000) {
                volDownKeyPressedTime = System.currentTimeMillis();
            } else {
                FTLUtil.log_d(CLASS_NAME, "onKeyDown", "volume key down 2 times -> Stop");
                                
                Intent intent = new Intent(BR_SERVICE_PATH).putExtra("stop", 1);
                sendBroadcast(intent);
                currTransmitFileText.setText("STOP SERVICE");

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                    }
                }, 2000);
            }
        }

        // Returning true for every key consumes it, so no key, back included, reaches the
        // activity's default handling.
        return true;
    }

    BroadcastReceiver BR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Each intent is handled for the first extra found in this order, with -1 or null
            // meaning absent, so any later extra in the same intent is ignored.
            if (intent.getStringExtra("SET_TEXT") != null) {
                FTLUtil.log_d(CLASS_NAME, "onReceive", "CONNECT_AP");
                currTransmitFileText.setText(intent.getStringExtra("SET_TEXT"));
            } else if (intent.getIntExtra("SET_FILE_NUMBER", -1) != -1) {
            	FTLUtil.log_d(CLASS_NAME, "onReceive", "SET_FILE_NUMBER");
                fileNumber = intent.getIntExtra("SET_FILE_NUMBER", -1);
                count = 0;
                currRatioText.setText("0 / " + fileNumber);
            } else if (intent.getLongExtra("SET_PROGRESSBAR_MAX", -1) != -1) {
                // Bytes become whole MB by integer division: 5,000,000 bytes gives 4, so the bar
                // and the text count truncated megabytes.
                max = (int) (intent.getLongExtra("SET_PROGRESSBAR_MAX", -1) / (1024 * 1024));
                FTLUtil.log_d(CLASS_NAME, "onReceive", "SET_PROGRESSBAR_MAX" + max);
                progressBar.setMax(max);
                totalSizeText.setText("0 / " + max + " MB");
                progressBar.setVisibility(View.VISIBLE);
            }else if (intent.getLongExtra("SET_PROGRESS", -1) != -1) {
            	int progress = (int) (intent.getLongExtra("SET_PROGRESS", -1) / (1024 * 1024));
                progressBar.setProgress(progress);
                totalSizeText.setText(progress + " / " + max + " MB");
            } else if (intent.getIntExtra("SET_COUNT", -1) != -1) {
                // Each SET_COUNT broadcast adds one whatever its value; SET_FILE_NUMBER resets the
                // count to 0.
                count++;
                currRatioText.setText(count + " / " + fileNumber);
            } else if (intent.getStringExtra("SET_CURRENT_FILE_NAME") != null) {
                currTransmitFileText.setText(intent.getStringExtra("SET_CURRENT_FILE_NAME"));
            } else if (intent.getStringExtra("FINISH") != null) {
            	FTLUtil.log_d(CLASS_NAME, "onReceive", "FINISH");
            	String message = intent.getStringExtra("FINISH");
            	currTransmitFileText.setText(message);
                
                FTLUtil.log_d(CLASS_NAME, "onReceive", message);
                // Only "PASS" and "SERVICE STOP" close the screen, after 5 s; any other finish
                // message stays shown.
                if("PASS".equals(message) || "SERVICE STOP".equals(message)){
	                new Handler().postDelayed(new Runnable() {
	                    public void run() {	                    	
	                        finish();
	                    }
	                }, 5000);
                }
            }else if (intent.getLongExtra("SET_SPEED", -1) != -1) {
            	long speed = intent.getLongExtra("SET_SPEED", -1);
            	// The speed is taken as KB/s: 2048 shows "2 MB/s", while 1024 itself still shows
            	// "1024 KB/s", and MB values are truncated.
            	if (speed > 1024) {
            		currSendSpeed.setText(speed/1024 + " MB/s");
            	} else
            		currSendSpeed.setText(speed + " KB/s");
            }
        }
    };

    @Override
    protected void onResume() {
    	FTLUtil.log_d(CLASS_NAME, "onResume");
        super.onResume();
        
        // Registered on resume and removed on pause, so broadcasts sent while the screen is hidden
        // are missed and not replayed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BR_PATH);
        registerReceiver(BR, filter);
    }

    @Override
    protected void onPause() {
    	FTLUtil.log_d(CLASS_NAME, "onPause");
        super.onPause();
        
        unregisterReceiver(BR);
    }


    @Override
    protected void onDestroy() {
    	FTLUtil.log_d(CLASS_NAME, "onDestroy");

        super.onDestroy();
    }
}
