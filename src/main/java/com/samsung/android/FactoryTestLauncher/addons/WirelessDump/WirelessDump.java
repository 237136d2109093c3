/*
 * Control screen for WirelessDumpService: once the typed IPv4 address passes checkIpType, a start
 * button launches the service with that address, the end button stops it, and destroying the
 * screen stops it too.
 */
package com.samsung.android.FactoryTestLauncher.addons.WirelessDump;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.support.FTLUtil;

public class WirelessDump extends Activity{	
	
	private static final String CLASS_NAME = "WirelessDump";
	private Button service_start, service_start_one, service_end;
	private EditText ipInput;
	
	@Override
	protected void onDestroy() {
		// Any destruction of this screen, not only the end button, stops the service.
		Intent service = new Intent(getApplicationContext(), WirelessDumpService.class);
		stopService(service);
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FTLUtil.log_d(CLASS_NAME, "onCreate");
		setContentView(R.layout.wireless_dump);

		ipInput = (EditText) findViewById(R.id.wids_ip_input);
		
		service_start = (Button) findViewById(R.id.wireless_dump_service_start);
		service_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ip = ipInput.getText().toString();
				// A failed check only shows a toast, and no intent is sent.
				if (checkIpType(ip) == false){
					Toast.makeText(getApplicationContext(), "wrong ip address", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent service = new Intent(getApplicationContext(), WirelessDumpService.class);
				// Only this button sends EXECUTE_INFINITELY; the other start button sends no mode extra.
				service.putExtra("mode", WirelessDumpService.EXECUTE_INFINITELY);
				service.putExtra("ip", ip);
				startService(service);
			}
		});
		// The EXECUTE_INFINITELY start button is hidden, so users only see the single-run button.
		service_start.setVisibility(View.GONE);
		
		service_start_one = (Button) findViewById(R.id.wireless_dump_service_start_one);
		service_start_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ip = ipInput.getText().toString();
				if (checkIpType(ip) == false) {
					Toast.makeText(getApplicationContext(), "wrong ip address", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent service = new Intent(getApplicationContext(), WirelessDumpService.class);
				service.putExtra("ip", ip);
				startService(service);
			}
		});
		
		service_end = (Button) findViewById(R.id.wireless_dump_service_end);
		service_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stops the same explicit component whether or not a dump is running.
				Intent service = new Intent(getApplicationContext(), WirelessDumpService.class);
				stopService(service);
			}
		});
	}
	
	private boolean checkIpType(String str) {  
	    String num = "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])";  
	    return str.matches(num + "\\." + num + "\\." + num + "\\." + num);  
	}  
	
}
