/*
 * Shows a single button that, when pressed, writes the fixed string "nadc,20" to a sysfs node
 * under sec_nad through Support.Kernel.write and then asks ModulePower to reboot the device. The
 * write comes before the reboot call so that it is issued before the device restarts, and the
 * screen has no other behaviour.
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

public class NAD5_20times extends Activity{
    
    private Button mBtnNAD5_20times;
    private final String CLASS_NAME = "NAD5_20times";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nad5_20times);
        FTLUtil.log_i(CLASS_NAME,"onCreate","onCreate");
        mBtnNAD5_20times = (Button) findViewById(R.id.nad5_20times_btn);
        mBtnNAD5_20times.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                Support.Kernel.write("/sys/class/sec/sec_nad/nadc_fac_result", "nadc,20");
                // reboot the device
                ModulePower.instance(null).reboot((byte)0);
            }
        });
    }
}
