/*
 * Tests the Functions tab in each gadget mode. `openFunctions` launches `Main` and only then sets
 * the mode before clicking the tab, so the mode is read on the click, not at launch. `tapRow`
 * clicks a list row with a view built from the adapter, then idles so posted work shows up. Tester
 * rows are checked through NV values, kernel nodes, counter files, toasts and started activities.
 */
package com.samsung.android.FactoryTestLauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemProperties;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.support.Support;
import com.samsung.android.FactoryTestLauncher.ui.home.NAD20times;
import com.samsung.android.jomission_avoidance.NVAccessor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class FunctionsTest extends DeviceTest {
    private Main openFunctions(String mode) {
        Main main = Start.launch(Main.class, 80).get();
        SystemProperties.set("sys.factory.gadgetmode", mode);
        // The tab reads the mode set just before this click.
        click(main, R.id.button_functions);
        return main;
    }

    private static void tapRow(Main main, int position) {
        ListView list = main.findViewById(R.id.listView1);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs posted main-thread work so toasts and started intents are visible to the asserts.
        idle();
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void superModeShowsTheMenusWithoutTester() {
        Main main = openFunctions("super");
        // Super mode shows four menu buttons; none of them is a tester menu.
        assertEquals("Version", text(main, R.id.btnFirst));
        assertEquals("Sensor", text(main, R.id.btnSecond));
        assertEquals("TSPTSK", text(main, R.id.btnThird));
        assertEquals("ETC", text(main, R.id.btnFourth));

        click(main, R.id.btnThird);
        assertEquals("TSP test", text(main, R.id.tvTitle));
        // The first TSP row starts the TSP activity with "mode" "1" and "panel" "main".
        tapRow(main, 0);
        Intent started = nextStarted();
        assertEquals("com.sec.factory.app.ui.UITspTest", started.getComponent().getClassName());
        assertEquals("1", started.getStringExtra("mode"));
        assertEquals("main", started.getStringExtra("panel"));
    }

    @Test
    public void versionItemsSendTheirKeystringOrStartTheirActivity() {
        Main main = openFunctions("user");
        // User mode goes straight to the version list; its first row is numbered "1." and shows a
        // key string.
        assertEquals("1.", text(main, R.id.tvNumber));
        assertEquals("*#1234#", text(main, R.id.tvKeyString));

        tapRow(main, 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent code = sent.get(sent.size() - 1);
        assertEquals("android.provider.Telephony.SECRET_CODE", code.getAction());
        assertEquals("android_secret_code://1234", code.getDataString());

        tapRow(main, 1);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertEquals("com.sec.factory.app.ui.UIFactoryHistory", started.getComponent().getClassName());
    }

    @Test
    public void testerItemsResetTheNvsAndStartTheNadTest() throws Exception {
        // NV 1 starts as 'N' and NV 500 as 'P'; the reset row swaps them, as the asserts after it
        // show.
        Start.setNV(1, 'N');
        Start.setNV(500, 'P');
        // Connection pins, panel detect states and wireless TX nodes are set up before the tester
        // menu opens.
        Start.setNode("/sys/class/sec/sec_detect_conn/available_pins", "CAM_CONNECT/TSP_CONNECT", made);
        Start.setNode("/sys/class/lcd/panel/conn_det", "0", made);
        Start.setNode("/sys/class/lcd/panel1/conn_det", "-1", made);
        File octa = new File("/efs/FactoryApp/cable_detect_count_octa");
        File camera = new File("/efs/FactoryApp/cable_detect_count_camera");
        // The counters start non-zero so the reset to "0" can be seen.
        Start.install(octa, "3".getBytes(), made);
        Start.install(camera, "7".getBytes(), made);
        Start.setNode("/sys/class/power_supply/battery/wc_tx_en", "0", made);
        Start.setNode("/sys/class/power_supply/battery/wc_tx_vout", "0", made);
        Main main = openFunctions("tester");

        tapRow(main, 0);
        // The NV reset runs off the main thread. This polls up to 100 × 50 ms for NV 500 to reach
        // 'N', then waits and idles so the finishing toast is posted.
        for (int i = 0; i < 100 && NVAccessor.getNV(500) != 'N'; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        idle();
        assertEquals('P', NVAccessor.getNV(1));
        assertEquals('N', NVAccessor.getNV(500));
        assertEquals("Reset finished!", ShadowToast.getTextOfLatestToast());

        // The second row writes "0" into the octa and camera counters and creates no counter file
        // for the third name.
        tapRow(main, 1);
        assertEquals("Reset finished!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", new String(Files.readAllBytes(octa.toPath())));
        assertEquals("0", new String(Files.readAllBytes(camera.toPath())));
        assertFalse(new File("/efs/FactoryApp/cable_detect_count_subub").exists());
        // The third row toggles wireless TX. The first tap writes "1" to enable and "5" to vout;
        // the second writes "0" to enable.
        tapRow(main, 2);
        assertEquals("Wireless Charging TX : Enable", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Support.Kernel.read("/sys/class/power_supply/battery/wc_tx_en"));
        assertEquals("5", Support.Kernel.read("/sys/class/power_supply/battery/wc_tx_vout"));
        tapRow(main, 2);
        assertEquals("Wireless Charging TX : Disable", ShadowToast.getTextOfLatestToast());
        assertEquals("0", Support.Kernel.read("/sys/class/power_supply/battery/wc_tx_en"));
        tapRow(main, 3);
        assertEquals(NAD20times.class.getName(), nextStarted().getComponent().getClassName());
    }
}
