package com.samsung.android.FactoryTestLauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.support.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.RuntimeEnvironment;
import stubs.factory.FactoryProvider;

/**
 * The start: the host's part only, as a device's launcher and am start do. It creates the
 * activity named by -Dstart.activity (ui.Main by default) with its launch intent, sends the sticky
 * battery broadcast that a device always holds (-Dstart.battery, 80 by default) after create and
 * before resume, lets the main looper go idle, saves the window as a PNG (-Dstart.out) and prints
 * the text of each visible view. Before that it does what a device has: the device properties
 * (ro.build.date, and the key=value lines of -Dstart.props), the test NV file (with the nv=value
 * pairs of -Dstart.nv, such as 1=P,7=N) and the factory app's provider (with the rows of
 * -Dstart.rows, see FactoryProvider.loadRows). It removes the NV file if it made it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "ui.Main");
        if (!name.contains(".") || name.startsWith("ui.") || name.startsWith("addons.")) {
            name = "com.samsung.android.FactoryTestLauncher." + name;
        }
        Context context = RuntimeEnvironment.getApplication();
        String props = System.getProperty("start.props");
        if (props != null) {
            for (String line : Files.readAllLines(Paths.get(props))) {
                if (line.contains("=")) {
                    SystemProperties.set(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
                }
            }
        }
        File nvFile = setUpDevice(context);
        for (String nv : System.getProperty("start.nv", "").split(",")) {
            if (nv.contains("=")) {
                setNV(Integer.parseInt(nv.substring(0, nv.indexOf('='))), nv.charAt(nv.length() - 1));
            }
        }
        String rows = System.getProperty("start.rows");
        if (rows != null) {
            FactoryProvider.loadRows(context.getContentResolver(), Paths.get(rows));
        }

        Activity activity = launch(Class.forName(name).asSubclass(Activity.class),
                Integer.getInteger("start.battery", 80)).get();

        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String out = System.getProperty("start.out", "target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[start] " + name + " saved to " + out);
        printTexts(root);
        removeMade(nvFile);
    }

    /**
     * Sets up what a device has before the launcher starts: ro.build.date, the factory app's
     * provider and its readiness answer, and the test NV file with every item 'N'. Returns the
     * topmost folder or file that it made for the NV file, or null, so that the caller removes it.
     */
    public static File setUpDevice(Context context) throws Exception {
        if (SystemProperties.get("ro.build.date").isEmpty()) {
            SystemProperties.set("ro.build.date", "Thu Dec 17 12:00:00 UTC 2026");
        }
        Robolectric.setupContentProvider(FactoryProvider.class, FactoryProvider.AUTHORITY);
        context.registerReceiver(new FactoryProvider.ReadyReceiver(),
                new IntentFilter(FactoryProvider.ACTION_READY_REQUEST), Context.RECEIVER_EXPORTED);
        File nvFile = new File(Support.Kernel.TEST_NV);
        if (nvFile.exists()) {
            return null;
        }
        File made = makeFolder(nvFile.getParentFile());
        byte[] items = new byte[512];
        java.util.Arrays.fill(items, (byte) 'N');
        Files.write(nvFile.toPath(), items);
        return made == null ? nvFile : made;
    }

    /**
     * Clears the app's singletons as a new process has them: Robolectric keeps static fields
     * between the tests of one run, and a singleton would keep an earlier test's activity.
     */
    public static void newProcess() throws Exception {
        String app = "com.samsung.android.FactoryTestLauncher.";
        String[][] fields = {
            {"modules.ModuleCommon", "mInstance"}, {"modules.ModuleDevice", "mModuleDevice"},
            {"modules.ModulePower", "mInstance"}, {"modules.ModuleCommunication", "mInstance"},
            {"support.DvfsUtil", "mDvfsUtil"}, {"support.DvfsUtil", "mContext"},
            {"support.XMLDataStorage", "mInstance"}, {"support.MoreInfoDataManager", "mInstance"},
            {"support.FactoryContentResolver", "mContext"}, {"addons.Addons", "mAddons"},
            {"addons.ScreenRecord.ScreenRecordServiceManager", "sInstance"}};
        for (String[] field : fields) {
            java.lang.reflect.Field f = Class.forName(app + field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        com.samsung.android.FactoryTestLauncher.support.FactoryContentResolver.mIsAvailable = false;
        com.samsung.android.FactoryTestLauncher.entry.FTLBroadcastObserver.getInstance().deleteObservers();
    }

    /** Makes a folder as a device has it; returns the topmost folder that it made, or null. */
    public static File makeFolder(File folder) {
        File made = null;
        for (File f = folder; !f.exists(); f = f.getParentFile()) {
            made = f;
        }
        folder.mkdirs();
        return made;
    }

    /** Removes what setUpDevice or makeFolder made. */
    public static void removeMade(File made) throws Exception {
        if (made != null) {
            try (java.util.stream.Stream<java.nio.file.Path> paths = Files.walk(made.toPath())) {
                paths.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
        }
    }

    /** Sets one item of the test NV file, as the factory tests on a device do. */
    public static void setNV(int nv, char value) throws Exception {
        try (RandomAccessFile file = new RandomAccessFile(Support.Kernel.TEST_NV, "rw")) {
            file.seek(nv);
            file.write(value);
        }
    }

    /**
     * Creates the activity with its launch intent, sends the sticky battery broadcast at the given
     * level after create and before resume, and lets the main looper go idle.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass, int battery) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.samsung.android.FactoryTestLauncher", activityClass.getName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        controller.get().sendStickyBroadcast(batteryChanged(battery));
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static Intent batteryChanged(int level) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            System.out.println("[view] " + id + " : " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
