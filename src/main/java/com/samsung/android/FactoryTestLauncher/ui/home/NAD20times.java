/*
 * Shows a single button that, when pressed, writes the fixed string "nad_acat,20,1" to a kernel
 * sysfs node through Support.Kernel.write and then asks ModulePower to reboot the device. The
 * write is issued before the reboot call so that it is made before the device restarts, and the
 * screen does nothing else.
 */
package com.samsung.android.FactoryTestLauncher.ui.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.modules.ModulePower;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;
import com.samsung.android.FactoryTestLauncher.support.Support;

public class NAD20times extends Activity{
    
    private Button mBtnNAD20times;
    private final String CLASS_NAME = "Nad20times";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nad20times);
        FTLUtil.log_i(CLASS_NAME,"onCreate","onCreate");
        mBtnNAD20times = (Button) findViewById(R.id.nad20times_btn);
        mBtnNAD20times.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Support.Kernel.write("/sys/class/sec/sec_nad/nad_acat", "nad_acat,20,1");
                // reboot the device
                ModulePower.instance(null).reboot((byte)0);
            }
        });
    }
}
