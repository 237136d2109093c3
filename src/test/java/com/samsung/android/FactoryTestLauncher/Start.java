package com.samsung.android.FactoryTestLauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.os.IBinder;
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
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.addons.ScreenRecord.ScreenRecordServiceManager;
import com.samsung.android.FactoryTestLauncher.support.Support;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import stubs.factory.FactoryProvider;
import stubs.media.MediaProvider;
import stubs.phone.SecPhoneService;
import stubs.screenrecord.ScreenRecorderService;

/**
 * The start: the host's part only, as a device's launcher and am start do. It creates the
 * activity named by -Dstart.activity (ui.Main by default) with its launch intent, sends the sticky
 * battery broadcast that a device always holds (-Dstart.battery, 80 by default) after create and
 * before resume, lets the main looper go idle, saves the window as a PNG (-Dstart.out) and prints
 * the text of each visible view. Before that it does what a device has: the device properties
 * (ro.build.date, and the key=value lines of -Dstart.props), the test NV file (with the nv=value
 * pairs of -Dstart.nv, such as 1=P,7=N), the kernel nodes (the path=value lines of -Dstart.sysfs),
 * the settings XML (-Dstart.settings, the one that ships with the app by default, or none) and
 * the factory app's provider (with the rows of -Dstart.rows, see FactoryProvider.loadRows).
 * -Dstart.tap taps views by their id names, in order, before the window is saved; an activity of
 * the app that a tap starts becomes the window. The text of the app's other windows (overlays) is
 * printed after the window's. As the system does, it runs the services that the app starts. It
 * removes the files that it made.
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
        for (String[] prop : pairs(System.getProperty("start.props"))) {
            SystemProperties.set(prop[0], prop[1]);
        }
        String settings = System.getProperty("start.settings", SETTINGS.getPath());
        List<File> made = setUpDevice(context, "none".equals(settings) ? null : new File(settings));
        try {
            installLogcat(made);
            for (String nv : System.getProperty("start.nv", "").split(",")) {
                if (nv.contains("=")) {
                    setNV(Integer.parseInt(nv.substring(0, nv.indexOf('='))), nv.charAt(nv.length() - 1));
                }
            }
            for (String[] node : pairs(System.getProperty("start.sysfs"))) {
                setNode(node[0], node[1], made);
            }
            String rows = System.getProperty("start.rows");
            if (rows != null) {
                FactoryProvider.loadRows(context.getContentResolver(), Paths.get(rows));
            }

            Activity activity = launch(Class.forName(name).asSubclass(Activity.class),
                    Integer.getInteger("start.battery", 80)).get();
            runServices(context);
            for (String id : System.getProperty("start.tap", "").split(",")) {
                if (!id.isEmpty()) {
                    activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))
                            .performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    Intent started = shadowOf(activity).getNextStartedActivity();
                    if (started != null && started.getComponent() != null
                            && context.getPackageName().equals(started.getComponent().getPackageName())) {
                        activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                                .asSubclass(Activity.class), started).setup().visible().get();
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    runServices(context);
                }
            }

            View root = activity.getWindow().getDecorView().getRootView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String out = System.getProperty("start.out", "target/start.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("[start] " + activity.getClass().getName() + " saved to " + out);
            printTexts(root);
            for (View window : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(WindowManager.class))).getViews()) {
                if (window != root) {
                    printTexts(window);
                }
            }
        } finally {
            removeMade(made);
        }
    }

    /** The key=value lines of a file (none for null), each split at its first '='. */
    private static List<String[]> pairs(String file) throws Exception {
        List<String[]> pairs = new ArrayList<>();
        if (file != null) {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (line.contains("=")) {
                    pairs.add(new String[] {line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1)});
                }
            }
        }
        return pairs;
    }

    /** The app's running services, by class name, and the last start id given. */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

    /**
     * The system's part for the app's services: each service of the app's package that the app
     * started is created (once) and given its start command, and each that it stopped is destroyed,
     * until none is pending. A running service's binder answers binds by its component, as on a
     * device.
     */
    private static void runServices(Context context) throws Exception {
        Intent intent;
        do {
            while ((intent = shadowOf((Application) context).getNextStartedService()) != null) {
                ComponentName component = intent.getComponent();
                if (component == null || !context.getPackageName().equals(component.getPackageName())) {
                    continue;
                }
                ServiceController<? extends Service> service = running.get(component.getClassName());
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(component.getClassName())
                            .asSubclass(Service.class), intent).create();
                    running.put(component.getClassName(), service);
                    System.out.println("[service] " + component.getClassName());
                    IBinder binder = service.get().onBind(intent);
                    if (binder != null) {
                        answerBinds(context, component, binder);
                    }
                }
                service.withIntent(intent).startCommand(0, ++startId);
                shadowOf(Looper.getMainLooper()).idle();
            }
            while ((intent = shadowOf((Application) context).getNextStoppedService()) != null) {
                if (intent.getComponent() != null && running.containsKey(intent.getComponent().getClassName())) {
                    running.remove(intent.getComponent().getClassName()).destroy();
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        } while (shadowOf((Application) context).peekNextStartedService() != null);
    }

    /** A bind to this component, by an intent that names it, reaches this binder, as on a device. */
    private static void answerBinds(Context context, ComponentName component, IBinder binder) {
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(component), component, binder);
    }

    /** The settings XML that ships with the app, and where a device keeps it. */
    public static final File SETTINGS = new File("../src/main/factory/factory_ftl.xml");
    public static final File DEVICE_SETTINGS = new File("/system/factory/factory_ftl.xml");

    /**
     * Sets up what a device has before the launcher starts: ro.build.date, the media store, the
     * screen recorder and phone services, the factory app's provider and its readiness answer, the
     * test NV file with every item 'N', and the settings XML (the given file, or none for null).
     * Returns what it made, so that the caller removes it.
     */
    public static List<File> setUpDevice(Context context, File settings) throws Exception {
        if (SystemProperties.get("ro.build.date").isEmpty()) {
            SystemProperties.set("ro.build.date", "Thu Dec 17 12:00:00 UTC 2026");
        }
        Robolectric.setupContentProvider(FactoryProvider.class, FactoryProvider.AUTHORITY);
        Robolectric.setupContentProvider(MediaProvider.class, MediaProvider.AUTHORITY);
        answerBinds(context, ScreenRecordServiceManager.RECORDER,
                Robolectric.buildService(ScreenRecorderService.class).create().get().onBind(new Intent()));
        for (String phone : new String[] {"com.sec.phone.SecPhoneService", "com.sec.phone.SecPhoneService2"}) {
            answerBinds(context, new ComponentName("com.sec.phone", phone),
                    Robolectric.buildService(SecPhoneService.class).create().get().onBind(new Intent()));
        }
        context.registerReceiver(new FactoryProvider.ReadyReceiver(),
                new IntentFilter(FactoryProvider.ACTION_READY_REQUEST), Context.RECEIVER_EXPORTED);
        List<File> made = new ArrayList<>();
        byte[] items = new byte[512];
        Arrays.fill(items, (byte) 'N');
        new File(Support.Kernel.TEST_NV).delete();
        install(new File(Support.Kernel.TEST_NV), items, made);
        if (settings != null) {
            install(DEVICE_SETTINGS, Files.readAllBytes(settings.toPath()), made);
        }
        return made;
    }

    /** Writes a device file, and its folders, where the device has none; adds what it made. */
    public static void install(File file, byte[] content, List<File> made) throws Exception {
        if (file.exists()) {
            return;
        }
        File top = file;
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        made.add(top);
    }

    /**
     * Writes a kernel node as a device's kernel shows it (the value and a newline); adds what it
     * made. Only under stubs/sysfs/bin/java, where a tmpfs of this process covers the host's sysfs.
     */
    public static void setNode(String path, String value, List<File> made) throws Exception {
        String top = "/" + Paths.get(path).subpath(0, 2);
        if (Files.readAllLines(Paths.get("/proc/self/mounts")).stream().noneMatch(m -> m.startsWith("sysfs " + top + " tmpfs "))) {
            throw new IllegalStateException(top + " is the host's sysfs: run under stubs/sysfs/bin/java");
        }
        File node = new File(path);
        if (node.exists()) {
            Files.write(node.toPath(), (value + "\n").getBytes());
        } else {
            install(node, (value + "\n").getBytes(), made);
        }
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        java.lang.reflect.Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Installs the logcat stand-in where a device has logcat; never a shell there. */
    public static void installLogcat(List<File> made) throws Exception {
        File logcat = new File("/system/bin/logcat");
        install(logcat, Files.readAllBytes(Paths.get("../stubs/bin/logcat")), made);
        logcat.setExecutable(true);
    }

    /** Removes what setUpDevice or install made. */
    public static void removeMade(List<File> made) throws Exception {
        for (File top : made) {
            if (!top.exists()) {
                continue;
            }
            try (Stream<Path> paths = Files.walk(top.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * Clears the app's singletons, and the uevent observers, as a new process has them:
     * Robolectric keeps static fields between the tests of one run, and a singleton would keep an
     * earlier test's activity.
     */
    public static void newProcess() throws Exception {
        String app = "com.samsung.android.FactoryTestLauncher.";
        String[][] fields = {
            {"modules.ModuleCommon", "mInstance"}, {"modules.ModuleDevice", "mModuleDevice"},
            {"modules.ModulePower", "mInstance"}, {"modules.ModuleCommunication", "mInstance"},
            {"support.DvfsUtil", "mDvfsUtil"}, {"support.DvfsUtil", "mContext"},
            {"support.XMLDataStorage", "mInstance"}, {"support.MoreInfoDataManager", "mInstance"},
            {"support.FactoryContentResolver", "mContext"}, {"addons.Addons", "mAddons"},
            {"addons.ScreenRecord.ScreenRecordServiceManager", "sInstance"},
            {"entry.FTLBroadcastReceiver", "strFactoryMode"}, {"entry.FTLBroadcastReceiver", "strFlogIndex"}};
        for (String[] field : fields) {
            setStatic(app + field[0], field[1], null);
        }
        String efm = app + "addons.EasyFactorytestMonitoring.LogFileSave";
        setStatic(efm, "createResult", false);
        setStatic(efm, "presentFileName", null);
        setStatic(efm, "index", 1);
        setStatic(efm, "baseDir", android.os.Environment.getExternalStorageDirectory().getAbsolutePath());
        com.samsung.android.FactoryTestLauncher.support.FactoryContentResolver.mIsAvailable = false;
        com.samsung.android.FactoryTestLauncher.entry.FTLBroadcastReceiver.isHideService = false;
        com.samsung.android.FactoryTestLauncher.entry.FTLBroadcastObserver.getInstance().deleteObservers();
        com.samsung.android.FactoryTestLauncher.addons.ScreenRecord.ScreenRecordObserver.getInstance().deleteObservers();
        com.samsung.android.FactoryTestLauncher.addons.Shell.Shell.getInstance().cd("/");
        java.lang.reflect.Field uevents = android.os.SemUEventObserver.class.getDeclaredField("sMatches");
        uevents.setAccessible(true);
        ((List<?>) uevents.get(null)).clear();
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
