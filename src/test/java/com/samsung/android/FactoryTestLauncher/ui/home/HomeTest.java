package com.samsung.android.FactoryTestLauncher.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.ui.Main;
import com.samsung.android.jomission_avoidance.NVAccessor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubs.factory.FactoryProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    private Application app;
    private File made;

    @Before
    public void setUp() throws Exception {
        Start.newProcess();
        app = RuntimeEnvironment.getApplication();
        made = Start.setUpDevice(app);
    }

    @After
    public void tearDown() throws Exception {
        Start.removeMade(made);
    }

    private void row(String table, String... cells) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cells.length; i += 2) {
            values.put(cells[i], cells[i + 1]);
        }
        app.getContentResolver().insert(Uri.parse("content://" + FactoryProvider.AUTHORITY + "/" + table), values);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour drawn at (x, y) of the view, as fractions of its size. */
    private static int colorAt(View view, float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (view.getWidth() * x), (int) (view.getHeight() * y));
    }

    @Test
    public void nvTilesDrawPassOrSlicesAndRefreshOnNvInformation() throws Exception {
        Start.setNV(1, 'P');
        Start.setNV(133, 'P');
        Main main = Start.launch(Main.class, 80).get();
        View smd = main.findViewById(R.id.home_nvchecker_smd_btn);
        View fifteen = main.findViewById(R.id.home_nvchecker_15_btn);
        int pass = main.getColor(R.color.home_nvchecker_circle_pass_bg);

        assertEquals(pass, colorAt(smd, 0.5f, 0.2f));
        assertEquals(main.getColor(R.color.home_nvchecker_circle_green_bg), colorAt(fifteen, 0.75f, 0.2f));
        assertNotEquals(pass, colorAt(fifteen, 0.25f, 0.2f));

        Start.setNV(31, 'P');
        Start.setNV(1, 'N');
        broadcast(new Intent("com.sec.factory.CMD_NV_INFORMATION"));
        assertEquals(pass, colorAt(fifteen, 0.25f, 0.2f));
        assertNotEquals(pass, colorAt(smd, 0.5f, 0.2f));
    }

    @Test
    public void fifteenVerdictFollowsTheProviderListWithItsExemptions() throws Exception {
        row("FactoryTestMenu", "_enable", "true", "_tag_type", "item", "_nv", "0x07");
        row("FactoryTestMenu", "_enable", "false", "_tag_type", "item", "_nv", "0x10");
        row("FactoryTestMenuSub", "_enable", "true", "_tag_type", "item", "_nv", "0x91");
        Start.setNV(7, 'P');
        Start.setNV(133, 'P');
        Start.launch(Main.class, 80);
        assertEquals('N', NVAccessor.getNV(133));

        // NFC's NV 145 is exempt on a dual binary without NFC; NV 16 is disabled in the list.
        row("Feature", "_id", "SUPPORT_DUAL_INTEGRATED_BINARY", "_value", "true");
        broadcast(new Intent("com.sec.factory.CMD_NV_INFORMATION"));
        assertEquals('P', NVAccessor.getNV(133));

        Start.setNV(7, 'N');
        broadcast(new Intent("com.sec.factory.CMD_NV_INFORMATION"));
        assertEquals('N', NVAccessor.getNV(133));
    }

    @Test
    public void shortcutsShowEnabledFeaturesAndStartTheirTest() throws Exception {
        row("Feature", "_id", "SUPPORT_MAIN_NAD", "_value", "true");
        row("Feature", "_id", "SUPPORT_DRAM", "_value", "false");
        row("Feature", "_id", "SUPPORT_FINAL_MODE", "_value", "true");
        Start.setNV(29, 'F');
        Main main = Start.launch(Main.class, 80).get();

        Button first = main.findViewById(R.id.main_shortcut_1);
        Button second = main.findViewById(R.id.main_shortcut_2);
        assertEquals("MAIN\nNAD", first.getText().toString());
        assertEquals(main.getColor(R.color.home_bottom_sc_icon_fail), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals("FINAL\nMode", second.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.main_shortcut_3).getVisibility());

        second.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sec.factory.app.ui.UIFinalMode", started.getComponent().getClassName());
        assertEquals("FINAL\nMode", started.getStringExtra("testname"));
    }

    @Test
    public void systemInfoFollowsThePhoneAndTheBatteryLevel() {
        Main main = Start.launch(Main.class, 50).get();
        View info = main.findViewById(R.id.home_ll_systeminfo);
        assertEquals(main.getColor(R.color.default_bg), ((ColorDrawable) info.getBackground()).getColor());
        assertEquals("Unknown", ((TextView) main.findViewById(R.id.main_systeminfo_tv_phone)).getText().toString());

        SystemProperties.set("ril.sw_ver", "A515FXXU1");
        broadcast(new Intent("com.samsung.intent.action.SECPHONE_READY"));
        assertEquals("A515FXXU1", ((TextView) main.findViewById(R.id.main_systeminfo_tv_phone)).getText().toString());

        broadcast(Start.batteryChanged(49));
        assertEquals(main.getColor(R.color.home_info_lowbatt_bg), ((ColorDrawable) info.getBackground()).getColor());
    }
}
