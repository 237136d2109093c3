/*
 * Robolectric tests of the home screen activity Main and the screens it opens, built on the
 * harness inherited from DeviceTest and on Start. Each test first seeds state: NV values, sysfs
 * nodes, system properties, provider rows or shadow system services. It then launches Main at a
 * given battery level and checks drawn pixels, texts, colours, started intents, dialogs and
 * written files. State set before launch is read at start-up. Later changes show only after the
 * broadcast that makes Main refresh, so each test changes state first and broadcasts second.
 */
package com.samsung.android.FactoryTestLauncher.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.os.SystemProperties;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.modules.ModuleDevice;
import com.samsung.android.FactoryTestLauncher.support.SlideBar;
import com.samsung.android.FactoryTestLauncher.ui.HomeKeyDialog;
import com.samsung.android.FactoryTestLauncher.ui.Main;
import com.samsung.android.jomission_avoidance.NVAccessor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.file.Files;

import stubs.factory.FactoryProvider;

/**
 * Native graphics make view.draw paint real pixels into a bitmap; colorAt depends on this for its
 * colour checks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest extends DeviceTest {
    /**
     * Cells alternate column and value, so an odd count throws on cells[i + 1]. For example,
     * row("Feature", "_id", "X", "_value", "true") inserts {_id=X, _value=true} into the provider
     * table named by the URI's last segment.
     */
    private void row(String table, String... cells) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < cells.length; i += 2) {
            values.put(cells[i], cells[i + 1]);
        }
        app.getContentResolver().insert(Uri.parse("content://" + FactoryProvider.AUTHORITY + "/" + table), values);
    }

    /** The colour drawn at (x, y) of the view, as fractions of its size. */
    private static int colorAt(View view, float x, float y) {
        // The bitmap takes the view's laid-out size, so the view must already be measured; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Fractions are scaled and truncated: on a view 200 pixels wide, x = 0.75 reads column
        // 150. A fraction of 1 would fall outside the bitmap.
        return bitmap.getPixel((int) (view.getWidth() * x), (int) (view.getHeight() * y));
    }

    @Test
    public void nvTilesDrawPassOrSlicesAndRefreshOnNvInformation() throws Exception {
        // Both NVs are set before launch, so the first draw already reflects them: the SMD tile is
        // all pass colour, while the 15 tile is green on its right and not pass on its left.
        Start.setNV(1, 'P');
        Start.setNV(133, 'P');
        Main main = Start.launch(Main.class, 80).get();
        View smd = main.findViewById(R.id.home_nvchecker_smd_btn);
        View fifteen = main.findViewById(R.id.home_nvchecker_15_btn);
        int pass = main.getColor(R.color.home_nvchecker_circle_pass_bg);

        assertEquals(pass, colorAt(smd, 0.5f, 0.2f));
        assertEquals(main.getColor(R.color.home_nvchecker_circle_green_bg), colorAt(fifteen, 0.75f, 0.2f));
        assertNotEquals(pass, colorAt(fifteen, 0.25f, 0.2f));

        // Setting NVs after launch changes nothing on screen until CMD_NV_INFORMATION makes Main
        // redraw its tiles.
        Start.setNV(31, 'P');
        Start.setNV(1, 'N');
        broadcast(new Intent("com.sec.factory.CMD_NV_INFORMATION"));
        assertEquals(pass, colorAt(fifteen, 0.25f, 0.2f));
        assertNotEquals(pass, colorAt(smd, 0.5f, 0.2f));
    }

    @Test
    public void fifteenVerdictFollowsTheProviderListWithItsExemptions() throws Exception {
        // Each _nv value is a hex NV number: 0x07 is NV 7 and 0x91 is NV 145, split across the
        // main and sub menu tables.
        row("FactoryTestMenu", "_enable", "true", "_tag_type", "item", "_nv", "0x07");
        row("FactoryTestMenu", "_enable", "false", "_tag_type", "item", "_nv", "0x10");
        row("FactoryTestMenuSub", "_enable", "true", "_tag_type", "item", "_nv", "0x91");
        Start.setNV(7, 'P');
        Start.setNV(133, 'P');
        Start.launch(Main.class, 80);
        // NV 133 was set to 'P', yet launch rewrites it to 'N'; it holds the verdict derived from
        // the listed items.
        assertEquals('N', NVAccessor.getNV(133));

        // NFC's NV 145 is exempt on a dual binary without NFC; NV 16 is disabled in the list.
        row("Feature", "_id", "SUPPORT_DUAL_INTEGRATED_BINARY", "_value", "true");
        broadcast(new Intent("com.sec.factory.CMD_NV_INFORMATION"));
        assertEquals('P', NVAccessor.getNV(133));

        // A failing enabled item turns the verdict back to 'N', even with the exemption still in
        // place.
        Start.setNV(7, 'N');
        broadcast(new Intent("com.sec.factory.CMD_NV_INFORMATION"));
        assertEquals('N', NVAccessor.getNV(133));
    }

    @Test
    public void shortcutsShowEnabledFeaturesAndStartTheirTest() throws Exception {
        // DRAM is false, so only two shortcuts get filled and the third stays GONE.
        row("Feature", "_id", "SUPPORT_MAIN_NAD", "_value", "true");
        row("Feature", "_id", "SUPPORT_DRAM", "_value", "false");
        row("Feature", "_id", "SUPPORT_FINAL_MODE", "_value", "true");
        // With NV 29 at 'F', the first shortcut is expected in the fail colour.
        Start.setNV(29, 'F');
        Main main = Start.launch(Main.class, 80).get();

        Button first = main.findViewById(R.id.main_shortcut_1);
        Button second = main.findViewById(R.id.main_shortcut_2);
        assertEquals("MAIN\nNAD", first.getText().toString());
        assertEquals(main.getColor(R.color.home_bottom_sc_icon_fail), ((ColorDrawable) first.getBackground()).getColor());
        assertEquals("FINAL\nMode", second.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.main_shortcut_3).getVisibility());

        // Clicking the shortcut starts its test activity and passes the button's own label as the
        // testname extra.
        second.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sec.factory.app.ui.UIFinalMode", started.getComponent().getClassName());
        assertEquals("FINAL\nMode", started.getStringExtra("testname"));
    }

    @Test
    public void systemInfoFollowsThePhoneAndTheBatteryLevel() throws Exception {
        // The node holds lowercase text; the screen shows it uppercased.
        Start.setNode("/sys/class/sec/ufs/un", "kh4c1234", made);
        Start.setNode("/sys/class/lcd/panel/cell_id", "A1B2C3", made);
        // Launching at battery 50 keeps the default background, while 49 later switches it to the
        // low-battery colour.
        Main main = Start.launch(Main.class, 50).get();
        assertEquals("KH4C1234", ((TextView) main.findViewById(R.id.main_systeminfo_tv_un)).getText().toString());
        assertEquals("A1B2C3", ((TextView) main.findViewById(R.id.main_systeminfo_tv_octa)).getText().toString());
        View info = main.findViewById(R.id.home_ll_systeminfo);
        assertEquals(main.getColor(R.color.default_bg), ((ColorDrawable) info.getBackground()).getColor());
        // The phone version shows "Unknown" until SECPHONE_READY prompts a read of ril.sw_ver.
        assertEquals("Unknown", ((TextView) main.findViewById(R.id.main_systeminfo_tv_phone)).getText().toString());

        SystemProperties.set("ril.sw_ver", "A515FXXU1");
        broadcast(new Intent("com.samsung.intent.action.SECPHONE_READY"));
        assertEquals("A515FXXU1", ((TextView) main.findViewById(R.id.main_systeminfo_tv_phone)).getText().toString());

        broadcast(Start.batteryChanged(49));
        assertEquals(main.getColor(R.color.home_info_lowbatt_bg), ((ColorDrawable) info.getBackground()).getColor());
    }

    /**
     * Both event times are 0 and y is the vertical centre. The event is recycled after dispatch,
     * so it must not be kept.
     */
    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void moreInfoOpensPastEightyAndDeviceInfoIsSaved() throws Exception {
        SystemProperties.set("ro.build.date", "Thu Dec  3 12:00:00 UTC 2026");
        Main main = Start.launch(Main.class, 80).get();
        SlideBar bar = main.findViewById(R.id.home_info_moreinfo_sb);
        // The thumb bounds are relative to the track, so adding the left padding gives the x where
        // a drag must begin to grab it.
        float thumb = bar.getThumb().getBounds().exactCenterX() + bar.getPaddingLeft();
        touch(bar, MotionEvent.ACTION_DOWN, thumb);
        // Releasing at 60% of the width starts nothing and snaps the bar back to 0.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() * 0.6f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(0, bar.getProgress());

        touch(bar, MotionEvent.ACTION_DOWN, thumb);
        // Dragging to the track's end, its width less the right padding, is what opens
        // MoreInfoView.
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() - bar.getPaddingRight());
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - bar.getPaddingRight());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreInfoView.class.getName(), started.getComponent().getClassName());

        // These files are set up after the intent is captured but before the activity is built, so
        // its rows read them on creation.
        Start.install(new File("/data/misc/conn/.wifiver.info"), "WLAN CNSS-PR-4-0-00839\n".getBytes(), made);
        Start.setNode("/sys/class/sec/tsp/cmd_status", "OK", made);
        Start.setNode("/sys/class/sec/tsp/cmd_result", "get_fw_ver_ic:SE123456", made);
        Start.setNode("/sys/block/mmcblk0/device/fwdate", "0x20261217", made);
        Start.setNode("/sys/block/mmcblk0/size", "30000000", made);
        Start.setNode("/sys/class/camera/rear/rear_camfw", "FW1_", made);
        MoreInfoView moreInfo = Robolectric.buildActivity(MoreInfoView.class, started).setup().get();
        ListView list = moreInfo.findViewById(R.id.home_moreinfo_lv);
        // The list is expected to hold 28 rows.
        assertEquals(28, list.getAdapter().getCount());
        // The version line "WLAN CNSS-PR-4-0-00839" is shown as "QC4-0-00839".
        assertEquals("QC4-0-00839", moreInfoResult(list, "WiFi"));
        assertEquals("SE123456", moreInfoResult(list, "TSP1"));
        // F/W Ver shows the last four digits of the fwdate node's value.
        assertEquals("Type : EMMC\nF/W Ver : 1217\nSize : 16GB", moreInfoResult(list, "ROM"));
        // The trailing underscore of the node's "FW1_" is dropped.
        assertEquals("FW1", moreInfoResult(list, "Rear CAM FW"));

        File deviceInfo = new File("/mnt/sdcard/log/deviceinfo.txt");
        // The file starts empty so the loop below can tell when the writer has finished.
        Start.install(deviceInfo, new byte[0], made);
        broadcast(new Intent("com.sec.factory.UPDATE_DEVICE_INFO"));
        // The broadcast's writing finishes on another thread, so this polls up to 100 times 50 ms,
        // about 5 seconds, for content.
        for (int i = 0; i < 100 && deviceInfo.length() == 0; i++) {
            Thread.sleep(50);
        }
        String text = new String(Files.readAllBytes(deviceInfo.toPath()));
        assertTrue(text.startsWith("#HW\n"));
        // The TSP1 entry repeats the firmware value on both sides of '|'.
        assertTrue(text.contains("#TSP1\nSE123456|SE123456\n"));
        // The build date property is rewritten as year.Month.day / time.
        assertTrue(text.contains("build date : 2026.Dec.3 / 12:00:00"));
    }

    /** The first result of More info's row with this title, from the row's layout. */
    private static String moreInfoResult(ListView list, String title) {
        // The adapter's view types 0 to 2 index this array, and each kind prefixes the ids of its
        // row layout; any higher type would throw.
        String[] kinds = {"bold_nothing", "bold1", "bold2"};
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates a fresh row for each position, so rows never
            // share views.
            View row = list.getAdapter().getView(i, null, list);
            String kind = "home_moreinfo_item_" + kinds[list.getAdapter().getItemViewType(i)];
            if (title.equals(text(row, kind + "_title_tv"))) {
                return text(row, kind + "_content_result1_tv");
            }
        }
        // Null means no row has this title.
        return null;
    }

    private static String text(View row, String id) {
        // Ids are resolved by name at run time, because each row kind uses its own set of ids.
        return ((TextView) row.findViewById(row.getResources().getIdentifier(id, "id", row.getContext().getPackageName()))).getText().toString();
    }

    private static int textColor(Main main, int id) {
        // getCurrentTextColor gives the colour for the view's current state, which is what each
        // row sets to show pass or other.
        return ((TextView) main.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void simEsimAndPenRowsFollowTheirState() throws Exception {
        // The pen is reported inserted, there are two SIM slots, eSIM is supported and the pen
        // type is internal.
        Start.setNode("/sys/class/sec/sec_epen/epen_insert", "1", made);
        SystemProperties.set("ro.multisim.simslotcount", "2");
        SystemProperties.set("SEC_FLOATING_FEATURE_COMMON_SUPPORT_EMBEDDED_SIM", "true");
        SystemProperties.set("SEC_FLOATING_FEATURE_FACTORY_SUPPORT_FTL_SPEN_TYPE", "internal");
        ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // With slot 0 ready and slot 1 absent, the SIM row shows the pass colour.
        telephony.setSimState(0, TelephonyManager.SIM_STATE_READY);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        Main main = Start.launch(Main.class, 80).get();
        int pass = main.getColor(R.color.home_nvchecker_pass_text);
        int other = main.getColor(R.color.home_nvchecker_other_text);

        assertEquals(View.GONE, main.findViewById(R.id.main_nvchecker_sdlayout).getVisibility());
        assertEquals(pass, textColor(main, R.id.home_nvchecker_sim_tv));
        assertTrue(main.findViewById(R.id.main_nvchecker_esimlayout).isShown());
        assertEquals(other, textColor(main, R.id.home_nvchecker_esim_tv));
        assertEquals(pass, textColor(main, R.id.home_nvchecker_pen_tv));

        // With no slot ready, the SIM row turns to the other colour after SIM_STATE_CHANGED.
        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        broadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        assertEquals(other, textColor(main, R.id.home_nvchecker_sim_tv));

        // A pen-removed broadcast keeps the pen row visible but in the other colour.
        broadcast(new Intent("com.samsung.pen.INSERT").putExtra("penInsert", false));
        assertTrue(main.findViewById(R.id.main_nvchecker_spenlayout).isShown());
        assertEquals(other, textColor(main, R.id.home_nvchecker_pen_tv));
    }

    @Test
    public void appTilesStartTheirFactoryAppAndImeLongPressOpensThePopup() {
        Main main = Start.launch(Main.class, 80).get();
        main.findViewById(R.id.home_apps_hw_ll).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.sec.android.app.hwmoduletest", started.getComponent().getPackageName());
        assertEquals("com.sec.android.app.hwmoduletest.HwModuleTest", started.getComponent().getClassName());
        // The factory app is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        main.findViewById(R.id.home_apps_fail_ll).performClick();
        assertEquals("com.sec.android.app.status.FailHistRead",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        View ime = main.findViewById(R.id.home_apps_ime_ll);
        touch(ime, MotionEvent.ACTION_DOWN, ime.getWidth() / 2f);
        // Holding for the long-press timeout lets the long-press callback fire before ACTION_UP
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout()));
        touch(ime, MotionEvent.ACTION_UP, ime.getWidth() / 2f);
        // Idling runs whatever was posted, such as the dialog's show, before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HomeKeyDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A long press only opens the dialog; it starts no activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void nadTwentyTimesRebootsAfterItsCommand() throws Exception {
        Start.setNode("/sys/class/sec/sec_nad/nad_acat", "NOT_TESTED", made);
        Start.launch(Main.class, 80);
        // NAD20times is built after Main has been launched.
        NAD20times nad = Robolectric.buildActivity(NAD20times.class).setup().get();
        nad.findViewById(R.id.nad20times_btn).performClick();
        ShadowPowerManager power = shadowOf(app.getSystemService(PowerManager.class));
        // The click does not reboot at once; the reboot waits on the main looper.
        assertTrue(power.getRebootReasons().isEmpty());
        // Advancing the clock one second runs the delayed step, which writes the node and reboots
        // with reason "normal".
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(java.util.Collections.singletonList("normal"), power.getRebootReasons());
        assertEquals("nad_acat,20,1", new String(Files.readAllBytes(new File("/sys/class/sec/sec_nad/nad_acat").toPath())));
    }

    @Test
    public void storageVolumesAreSortedBySubsystemAndTheSdRowFollowsTheCard() throws Exception {
        // Three volumes are added: a mounted primary emulated volume, a mounted removable SD card
        // and an unmounted removable USB drive.
        ShadowStorageManager storage = shadowOf(app.getSystemService(android.os.storage.StorageManager.class));
        storage.addStorageVolume(new StorageVolumeBuilder("emulated;0", new File("/storage/emulated/0"), "Internal",
                android.os.UserHandle.SYSTEM, "mounted").setIsEmulated(true).setIsPrimary(true).build());
        storage.addStorageVolume(new StorageVolumeBuilder("public:179,1", new File("/storage/1A2B-3C4D"), "SD card",
                android.os.UserHandle.SYSTEM, "mounted").setIsRemovable(true).build());
        storage.addStorageVolume(new StorageVolumeBuilder("public:8,1", new File("/storage/5E6F-7A8B"), "USB",
                android.os.UserHandle.SYSTEM, "unmounted").setIsRemovable(true).build());
        // The SD row follows this status node: INSERT gives pass, and REMOVE with
        // VOLUME_STATE_CHANGED gives other.
        Start.setNode("/sys/class/sec/sdcard/status", "INSERT", made);
        Main main = Start.launch(Main.class, 80).get();
        assertEquals(main.getColor(R.color.home_nvchecker_pass_text), textColor(main, R.id.home_nvchecker_sd_tv));
        Start.setNode("/sys/class/sec/sdcard/status", "REMOVE", made);
        broadcast(new Intent("android.os.storage.action.VOLUME_STATE_CHANGED"));
        assertEquals(main.getColor(R.color.home_nvchecker_other_text), textColor(main, R.id.home_nvchecker_sd_tv));

        // Indices 0 and 1 report mounted, while index 2 returns null from setStorageVolumeState.
        assertTrue(ModuleDevice.instance().isMountedStorage(0));
        assertTrue(ModuleDevice.instance().isMountedStorage(1));
        assertEquals(null, ModuleDevice.instance().setStorageVolumeState(2));
        // A mounted SD card is scanned by its path, through the device's framework members.
        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/1A2B-3C4D")));
        // Once the card is gone, it is not reported mounted.
        storage.resetStorageVolumeList();
        // Once the shadow volume list is cleared, index 1 no longer reports mounted.
        assertFalse(ModuleDevice.instance().isMountedStorage(1));
    }
}
