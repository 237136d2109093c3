/*
 * Tests the Apps tab grid. Launcher apps are registered in the shadow package manager before
 * `Main` starts, and the tab lists fixed built-in tiles ahead of them. The tests check the order
 * of labels, which tiles put an LDU app first, the intents started on tap, and the Shell tile
 * added in super mode.
 */
package com.samsung.android.FactoryTestLauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemProperties;
import android.widget.GridView;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.addons.DeviceReboot.DeviceRebootActivity;
import com.samsung.android.FactoryTestLauncher.addons.Shell.ShellActivity;

import org.junit.Test;

public class AppsTest extends DeviceTest {
    private void addApp(String label) {
        // Spaces are removed and letters lowercased to form the package, so "A C T LDU" gives
        // "com.example.actldu".
        String name = label.replace(" ", "").toLowerCase();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example." + name;
        launcher.activityInfo.name = "com.example." + name + ".MainActivity";
        launcher.activityInfo.nonLocalizedLabel = label;
        launcher.activityInfo.applicationInfo = new ApplicationInfo();
        launcher.activityInfo.applicationInfo.packageName = "com.example." + name;
        // Registers the app for MAIN plus LAUNCHER, the query whose results the grid lists.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    /** The Apps tab with the launcher apps of these labels, after a tool app. */
    private GridView openApps(String mode, String... labels) {
        // "Tool" is always registered first, before the labels passed in.
        addApp("Tool");
        for (String label : labels) {
            addApp(label);
        }
        // The mode is set before `Main` launches so the grid is built for it.
        SystemProperties.set("sys.factory.gadgetmode", mode);
        Main main = Start.launch(Main.class, 80).get();
        click(main, R.id.button_apps);
        return main.findViewById(R.id.gv_main);
    }

    private static String label(GridView grid, int position) {
        // Builds each cell fresh from the adapter, with no recycled view, and reads its label.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv)).getText().toString();
    }

    private Intent tap(GridView grid, int position) {
        // Clicks with a null view and returns the activity that the click started.
        grid.performItemClick(null, position, position);
        return nextStarted();
    }

    @Test
    public void userModeGridStartsTheBuiltInTilesAndLauncherApps() {
        GridView grid = openApps("user");
        // In user mode five built-in tiles come first, so the first launcher app is at index 5.
        String[] labels = {"Reboot", "Download Mode", "Upload Mode", "FTL MyFiles", "SRS", "Tool"};
        assertEquals(labels.length, grid.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], label(grid, i));
        }

        assertEquals(DeviceRebootActivity.class.getName(), tap(grid, 0).getComponent().getClassName());
        Intent tool = tap(grid, 5);
        // Launcher apps are started with `ACTION_RUN`, not `ACTION_MAIN`.
        assertEquals(Intent.ACTION_RUN, tool.getAction());
        assertEquals("com.example.tool.MainActivity", tool.getComponent().getClassName());
    }

    @Test
    public void lduComesFirstAmongTheAppsAfterTheBuiltInTiles() {
        GridView grid = openApps("user", "A C T LDU", "A C T");
        // The LDU app moves ahead of "Tool" even though "Tool" was registered first; the other app
        // keeps its place after it.
        String[] labels = {"Reboot", "Download Mode", "Upload Mode", "FTL MyFiles", "SRS", "A C T LDU", "Tool", "A C T"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], label(grid, i));
        }
        assertEquals("com.example.actldu.MainActivity", tap(grid, 5).getComponent().getClassName());
    }

    @Test
    public void superModeAddsTheShell() {
        GridView grid = openApps("super");
        // In super mode "Shell" takes index 5, directly after the built-in tiles.
        assertEquals("Shell", label(grid, 5));
        assertEquals(ShellActivity.class.getName(), tap(grid, 5).getComponent().getClassName());
    }
}
