/*
 * Tests the popup that long-pressing HOME on `Main` opens. It installs dump files, a tray counter
 * node and build properties, then checks the device details the popup shows. It also checks which
 * tools its buttons start, and that the wireless dump button is hidden outside tester mode.
 */
package com.samsung.android.FactoryTestLauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.addons.EasyFactorytestMonitoring.EFMService;
import com.samsung.android.FactoryTestLauncher.addons.WirelessDump.WirelessDump;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class HomeKeyDialogTest extends DeviceTest {
    private HomeKeyDialog longPressHome(Main main) {
        // Calls the long-press handler directly, idles, and takes the newest dialog, which must be
        // a `HomeKeyDialog`.
        main.onKeyLongPress(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        idle();
        return (HomeKeyDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(HomeKeyDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void popupShowsTheDeviceAndStartsTheTesterTools() throws Exception {
        // Four dump files give "Dump Count : 4". "Dumpstate : 2" counts both "dumpstate_" and
        // "dumpState_", so that match ignores case.
        for (String dump : new String[] {"15TEST_0101", "native_0102", "dumpstate_0103", "dumpState_0104"}) {
            Start.install(new File("/data/log/" + dump), new byte[0], made);
        }
        Start.setNode("/sys/class/sec/sdcard/cd_cnt", "17", made);
        SystemProperties.set("ro.factory.build_id", "QB111");
        // The model id "QB222QB" is shown as " 222", with the letters around the number dropped.
        SystemProperties.set("ril.model_id", "QB222QB");
        SystemProperties.set("sys.factory.gadgetmode", "tester");
        Main main = Start.launch(Main.class, 80).get();

        HomeKeyDialog popup = longPressHome(main);
        assertEquals("FTL Version : 2.3.31", text(popup, R.id.ftl_version));
        assertEquals(" QB111", text(popup, R.id.tv_popup_apqbid));
        assertEquals(" 222", text(popup, R.id.tv_popup_cpqbid));
        assertEquals("Dump Count : 4", text(popup, R.id.ftl_dumpcount));
        assertEquals("Dumpstate : 2", text(popup, R.id.dump_dumpstate));
        assertEquals("TRAY Count : 17", text(popup, R.id.tray_count));

        shadowOf(app).clearStartedServices();
        // EFM starts `EFMService`, starts no activity and dismisses the popup.
        popup.findViewById(R.id.efm).performClick();
        assertEquals(EFMService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(nextStarted());
        assertEquals(false, popup.isShowing());

        // Each tool click dismisses the popup, so a new long press is needed for the next button.
        longPressHome(main).findViewById(R.id.wids).performClick();
        assertEquals(WirelessDump.class.getName(), nextStarted().getComponent().getClassName());

        SystemProperties.set("sys.factory.gadgetmode", "user");
        popup = longPressHome(main);
        // In user mode the wireless dump button is gone, while the NV history button still starts
        // its activity.
        assertEquals(View.GONE, popup.findViewById(R.id.wids).getVisibility());
        popup.findViewById(R.id.nv_hist).performClick();
        assertEquals("com.sec.factory.app.ui.UIFactoryHistory", nextStarted().getComponent().getClassName());
    }
}
