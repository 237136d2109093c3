/*
 * Tests how the app reacts to system and lab broadcasts, with `Main` launched first in each test.
 * It covers monitoring start and stop showing or hiding a running `JigHistoryService`, and error
 * reports appended to a log file tagged with the current flex log. It also covers USB connect
 * re-registering flex log files in the media provider, and the NFC firmware version being
 * requested and then stored. Results are read from started services, sent broadcasts, files, the
 * content resolver and `ModuleCommon`.
 */
package com.samsung.android.FactoryTestLauncher.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.os.SystemProperties;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.addons.JigHistory.JigHistoryService;
import com.samsung.android.FactoryTestLauncher.modules.ModuleCommon;
import com.samsung.android.FactoryTestLauncher.ui.Main;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

public class FTLBroadcastReceiverTest extends DeviceTest {
    @Test
    public void monitoringHidesAndShowsTheRunningJigStrip() {
        SystemProperties.set("ro.boot.sec_atd.tty", "usb");
        Start.launch(Main.class, 80);
        ActivityManager.RunningServiceInfo jig = new ActivityManager.RunningServiceInfo();
        jig.service = new ComponentName(app, JigHistoryService.class);
        // The activity manager is made to report `JigHistoryService` as running. Started services
        // are cleared so the next one seen comes from the broadcast.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(jig));
        shadowOf(app).clearStartedServices();

        broadcast(new Intent("com.samsung.android.aircommandmanager.STOP_MONITORING"));
        // The first stop starts the jig service with "visible" set to "false".
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(JigHistoryService.class.getName(), stop.getComponent().getClassName());
        assertEquals("false", stop.getStringExtra("visible"));
        broadcast(new Intent("com.samsung.android.aircommandmanager.STOP_MONITORING"));
        // A second stop in a row starts nothing, so a repeated stop is ignored.
        assertEquals(null, shadowOf(app).getNextStartedService());

        broadcast(new Intent("com.samsung.android.aircommandmanager.START_MONITORING"));
        // Start then sends "visible" as "true" again.
        assertEquals("true", shadowOf(app).getNextStartedService().getStringExtra("visible"));
    }

    @Test
    public void abcErrorsAreAppendedWithTheFlexLogIndex() throws Exception {
        // Only the part of the key before the underscore, "FT1", appears in each entry.
        SystemProperties.set("persist.sys.factory.fls.rdmkey", "FT1_20261217");
        SystemProperties.set("persist.sys.fl.foldername", "FL01");
        Start.install(new File("/sdcard/log/FL01/FlexLog_0003@0102.gz"), new byte[0], made);
        File log = new File("/data/ABC_Log.txt");
        Start.install(new File("/data/.made"), new byte[0], made);
        Start.launch(Main.class, 80);

        // Underscores in module and error become hyphens ("CAM_REAR" gives "CAM-REAR"). FAC_FAIL
        // "1" gives "(FAIL)" and "0" gives "(PASS)". Entries are joined by ";" with none at the
        // end.
        broadcast(new Intent("com.sec.lab.ABC_ERROR").putExtra("MODULE", "CAM_REAR")
                .putExtra("ERROR", "OPEN_FAIL").putExtra("FAC_FAIL", "1"));
        broadcast(new Intent("com.sec.lab.ABC_ERROR").putExtra("MODULE", "TSP")
                .putExtra("ERROR", "NO_IC").putExtra("FAC_FAIL", "0"));
        assertEquals("CAM-REAR_OPEN-FAIL(FAIL)_FT1_gzFlexLog_0003;TSP_NO-IC(PASS)_FT1_gzFlexLog_0003",
                new String(Files.readAllBytes(log.toPath())));
    }

    @Test
    public void usbConnectRegistersTheFlexLogFilesAgain() throws Exception {
        SystemProperties.set("persist.sys.fl.foldername", "FL02");
        File file = new File("/storage/emulated/0/log/FL02/FlexLog_0004/main.log");
        Start.install(file, "log".getBytes(), made);
        Start.launch(Main.class, 80);
        Uri files = Uri.parse("content://media/external/file");
        ContentValues stale = new ContentValues();
        stale.put("_data", file.getPath());
        // The stale row is the first insert, so it gets `_id` 1.
        app.getContentResolver().insert(files, stale);

        broadcast(new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true));
        try (Cursor rows = app.getContentResolver().query(files, null, "_data=?", new String[] {file.getPath()}, null)) {
            // After the USB connect there is still one row for the path, now with `_id` 2. The old
            // row is replaced by a fresh insert, not duplicated.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(2, rows.getLong(rows.getColumnIndex("_id")));
        }
    }

    @Test
    public void nfcReadyAsksTheFirmwareVersionAndItsAnswerIsKept() {
        Start.launch(Main.class, 80);
        // The ready broadcast makes the app ask for the firmware version, naming its own package
        // as the reply target.
        broadcast(new Intent("com.sec.android.nfc.AUTH_READY"));
        Intent ask = lastBroadcast();
        assertEquals("services.nfc.action.GET_FIRMWARE_VERSION", ask.getAction());
        assertEquals(app.getPackageName(), ask.getStringExtra("package"));

        broadcast(new Intent("services.nfc.action.GET_FIRMWARE_VERSION_RESPONSE")
                .putExtra("vendor", "NXP").putExtra("version", "11.2"));
        assertEquals("NXP11.2", ModuleCommon.instance().getNFCVer());
        assertTrue(FTLBroadcastObserver.getInstance().countObservers() > 0);
    }
}
