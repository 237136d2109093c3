/*
 * Tests the main screen: the home tab it opens on, tab changes with back and HOME in each mode,
 * state after recreation, mode switching by tapping codes on the NV tiles, and the order in which
 * XML settings files are applied. `shown` idles the main looper so pending fragment transactions
 * are committed before the current fragment is read.
 */
package com.samsung.android.FactoryTestLauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Config;
import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.support.XMLDataStorage;
import com.samsung.android.FactoryTestLauncher.ui.home.Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;


public class MainTest extends DeviceTest {
    private static Fragment shown(Main main) {
        // Idling commits any pending fragment transaction, so the fragment read next is the one on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentById(R.id.fragment_place);
    }

    @Test
    public void opensOnItsHomeTabInUserMode() {
        Main main = Start.launch(Main.class, 80).get();

        assertTrue(shown(main) instanceof Home);
        // Launching with no mode set leaves the mode at "user".
        assertEquals("user", SystemProperties.get("sys.factory.gadgetmode"));
        assertEquals(main.getColor(R.color.main_tab_select),
                ((Button) main.findViewById(R.id.button_home)).getCurrentTextColor());
    }

    @Test
    public void tabsBackAndHomeKeyFollowTheMode() {
        Main main = Start.launch(Main.class, 80).get();
        click(main, R.id.button_apps);
        assertTrue(shown(main) instanceof Apps);
        assertEquals(main.getColor(R.color.main_tab_default),
                ((Button) main.findViewById(R.id.button_home)).getCurrentTextColor());
        // Back from a tab returns to the home tab.
        main.onBackPressed();
        assertTrue(shown(main) instanceof Home);

        click(main, R.id.button_functions);
        assertTrue(shown(main) instanceof FunctionsList);
        // In user mode the Functions button opens the version list directly.
        assertEquals("Version info", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
        main.onBackPressed();
        assertTrue(shown(main) instanceof Home);

        SystemProperties.set("sys.factory.gadgetmode", "tester");
        click(main, R.id.button_functions);
        assertTrue(shown(main) instanceof FunctionsList);
        // Tester mode shows a list of five rows instead of the menu.
        assertEquals(5, ((ListView) main.findViewById(R.id.listView1)).getAdapter().getCount());

        SystemProperties.set("sys.factory.gadgetmode", "super");
        click(main, R.id.button_functions);
        assertTrue(shown(main) instanceof Functions);
        click(main, R.id.btnFirst);
        assertTrue(shown(main) instanceof FunctionsList);
        main.onBackPressed();
        // Back from a list opened from the super menu returns to the menu, not to home.
        assertTrue(shown(main) instanceof Functions);

        // A HOME key-down plus key-up from any tab goes back to the home tab.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME));
        assertTrue(shown(main) instanceof Home);
    }

    @Test
    public void aRecreatedMainOpensOnANewHomeTabAlone() {
        SystemProperties.set("sys.factory.gadgetmode", "super");
        org.robolectric.android.controller.ActivityController<Main> controller = Start.launch(Main.class, 80);
        click(controller.get(), R.id.button_functions);
        assertTrue(shown(controller.get()) instanceof Functions);

        // After recreation only the new home fragment exists; the earlier Functions fragment is
        // not restored beside it.
        controller.recreate();
        assertTrue(shown(controller.get()) instanceof Home);
        assertEquals(1, controller.get().getFragmentManager().getFragments().size());
    }

    private static void tapCode(Main main, String digits) {
        int[] tiles = {R.id.home_nvchecker_smd_layout, R.id.home_nvchecker_cal_layout,
                R.id.home_nvchecker_final_layout, R.id.home_nvchecker_imei_layout, R.id.home_nvchecker_15_layout};
        for (char digit : digits.toCharArray()) {
            // Digit '1' maps to index 0, so only digits 1 to 5 are valid here.
            click(main, tiles[digit - '1']);
        }
    }

    @Test
    public void secretCodesOnTheNvTilesSetTheMode() {
        Main main = Start.launch(Main.class, 80).get();
        // Tapping the tiles in the order 1, 2, 3, 4, 5 switches to super mode and shows a toast.
        tapCode(main, "12345");
        assertEquals("super", SystemProperties.get("sys.factory.gadgetmode"));
        assertEquals("super Mode Enabled", ShadowToast.getTextOfLatestToast());

        // A wrong digit clears the typed code, so the next five taps start afresh.
        tapCode(main, "1215");
        tapCode(main, "12321");
        // "12321" sets tester mode.
        assertEquals("tester", SystemProperties.get("sys.factory.gadgetmode"));

        // The taps "1232" and then "1" make "12321" split over two calls, and the mode is still
        // tester afterwards.
        tapCode(main, "1232");
        tapCode(main, "1");
        assertEquals("tester", SystemProperties.get("sys.factory.gadgetmode"));

        // "13531" opens the file browser activity instead of changing the mode.
        tapCode(main, "13531");
        assertEquals("com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.MyFilesActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sdcardSettingsComeBeforeTheSystemOnes() throws Exception {
        // With no sdcard file, parsing enables the file browser.
        XMLDataStorage.instance().parseXML();
        assertTrue(Config.isMyFilesEnable());
        Start.newProcess();
        // The sdcard file declares `id` as an ID attribute and turns the file browser off and
        // gadget mode on.
        Start.install(new File("/sdcard/factory_ftl_default.xml"), ("<!DOCTYPE FTL [<!ATTLIST Feature id ID #REQUIRED>]>"
                + "<FTL><Feature id=\"LiteMyFiles\" value=\"false\" /><Feature id=\"GadgetMode\" value=\"true\" /></FTL>")
                .getBytes(), made);
        XMLDataStorage.instance().parseXML();
        // After the parse the sdcard values win over the system ones.
        assertFalse(Config.isMyFilesEnable());
        assertTrue(Config.isGadgetModeEnable());
    }
}
