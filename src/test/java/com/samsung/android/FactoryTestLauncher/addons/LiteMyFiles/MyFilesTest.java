/*
 * Drives the file browser through Robolectric against a real directory tree on disk. Before each
 * test, makeFiles builds folders, text, media and binary files, gzip and zip archives, a dangling
 * symbolic link and an unreadable folder, using chmod to decide which of them others may write;
 * after each test the root is removed. Each test reaches the browser from the main screen's app
 * grid, then taps and long-presses list rows by name. It checks the results through the list
 * adapter, toasts, started intents and the bytes left on disk. Rows are found by display name, so
 * every name passed to the helpers must match the adapter text exactly.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.FileUtils;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.FileEditActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.ImageViewerActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.TxtViewerActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.VideoViewerActivity;
import com.samsung.android.FactoryTestLauncher.ui.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class MyFilesTest extends DeviceTest {
    private File root;

    /** Files as the factory leaves them: others may read, and write where the test says. */
    static File make(File file, String content, boolean writable) throws Exception {
        if (content == null) {
            file.mkdirs();
        } else {
            Files.write(file.toPath(), content.getBytes());
        }
        Runtime.getRuntime().exec(new String[] {"chmod", writable ? "777" : "755", file.getPath()}).waitFor();
        return file;
    }

    @Before
    public void makeFiles() throws Exception {
        root = make(new File(FileUtils.EXTERNEL_STORAGE_DIRECTORY), null, true);
        // The logs folder must exist before logs/app.log, because Files.write creates no parent
        // folders.
        make(new File(root, "logs"), null, true);
        make(new File(root, "logs/app.log"), "started\n", true);
        make(new File(root, "notes.txt"), "first\nsecond\n", true);
        make(new File(root, "photo.png"), "", false);
        make(new File(root, "clip.mp4"), "", false);
        make(new File(root, "data.bin"), "1234", true);
        make(new File(root, "plain.dat"), "5678", false);
        // The browser is expected to unpack this on a tap into dump.txt beside it, holding
        // "dumped\n".
        try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(root, "dump.txt.gz")))) {
            gz.write("dumped\n".getBytes());
        }
        // The first entry is a bare directory entry, and only docs/a.txt gets bytes. Tapping the
        // archive should produce pack/docs/a.txt with "packed\n".
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
            zip.putNextEntry(new ZipEntry("docs/"));
            zip.putNextEntry(new ZipEntry("docs/a.txt"));
            zip.write("packed\n".getBytes());
        }
        // The name has a space, so the tests also cover names that split into two words.
        make(new File(root, "Batch C"), null, true);
        make(new File(root, "Batch C/inside.txt"), "", true);
        // The link target is never created, so the link dangles, and the list shows it as "gone ->
        // <root>/missing".
        Files.createSymbolicLink(new File(root, "gone").toPath(), new File(root, "missing").toPath());
        make(new File(root, "locked"), null, false);
        // This runs after make because make has just set 755. With mode 000 nobody may read or
        // enter the folder, and a tap on it must show "no permission to open".
        Runtime.getRuntime().exec(new String[] {"chmod", "000", new File(root, "locked").getPath()}).waitFor();
    }

    @After
    public void removeFiles() throws Exception {
        Start.removeMade(java.util.Collections.singletonList(root));
    }

    /**
     * Starts Main, opens the apps grid and clicks item 3, which is expected to start the browser.
     * The intent it started is then used to build and set up the MyFilesActivity under test.
     */
    private MyFilesActivity open() {
        Main main = Start.launch(Main.class, 80).get();
        click(main, R.id.button_apps);
        GridView grid = main.findViewById(R.id.gv_main);
        grid.performItemClick(null, 3, 3);
        return Robolectric.buildActivity(MyFilesActivity.class, nextStarted()).setup().get();
    }

    /**
     * Returns the file names in adapter order, so assertions on whole lists also check the sort
     * order.
     */
    private static List<String> names(MyFilesActivity files) {
        ListView list = files.findViewById(R.id.myfileslistview_lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((MyFile) list.getAdapter().getItem(i)).getFileName());
        }
        return names;
    }

    /**
     * The name must be in the list, or indexOf gives -1 as the position. idle lets posted work,
     * such as a refresh after a folder change, finish before the caller reads the list.
     */
    private static void tap(MyFilesActivity files, String name) {
        ListView list = files.findViewById(R.id.myfileslistview_lv);
        int position = names(files).indexOf(name);
        list.performItemClick(null, position, position);
        idle();
    }

    /**
     * Calls the long-click listener directly and then picks item choice in the menu dialog that
     * opens. In these tests choice 0 starts a copy, 1 deletes and 2 renames, as the assertions
     * after each call show.
     */
    private static void longPress(MyFilesActivity files, String name, int choice) {
        ListView list = files.findViewById(R.id.myfileslistview_lv);
        int position = names(files).indexOf(name);
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        idle();
    }

    @Test
    public void browsesFoldersAndLeavesOnASecondBackAtTheRoot() {
        MyFilesActivity files = open();
        assertEquals(root.getPath(), ((TextView) files.findViewById(R.id.myfiles_path_indicator_tv)).getText().toString());
        assertTrue(names(files).containsAll(java.util.Arrays.asList("logs", "notes.txt", "data.bin", "locked")));

        tap(files, "locked");
        // Resetting lets the dangling-link check fail if it shows no toast of its own, instead of
        // passing on this one.
        assertEquals("no permission to open", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tap(files, "gone -> " + root + "/missing");
        assertEquals("no permission to open", ShadowToast.getTextOfLatestToast());
        tap(files, "Batch C");
        assertEquals(java.util.Collections.singletonList("inside.txt"), names(files));
        files.onBackPressed();
        idle();
        tap(files, "logs");
        assertEquals(java.util.Collections.singletonList("app.log"), names(files));
        assertEquals(root.getPath() + "/logs", ((TextView) files.findViewById(R.id.myfiles_path_indicator_tv)).getText().toString());

        files.onBackPressed();
        idle();
        assertTrue(names(files).contains("notes.txt"));
        // At the root the first back only warns with backbtn_twice and keeps the activity alive,
        // and the second back finishes it.
        files.onBackPressed();
        assertEquals(files.getString(R.string.backbtn_twice), ShadowToast.getTextOfLatestToast());
        assertFalse(files.isFinishing());
        files.onBackPressed();
        assertTrue(files.isFinishing());
    }

    @Test
    public void copiesDeletesRenamesAndCreatesFiles() throws Exception {
        MyFilesActivity files = open();
        // A copy shows the modify bar and leaves the file in place until a target folder is chosen
        // and the bar's button is pressed.
        longPress(files, "notes.txt", 0);
        assertEquals(View.VISIBLE, files.findViewById(R.id.ll_myfiles_modify).getVisibility());
        tap(files, "logs");
        click(files, R.id.btn_myfiles_modify);
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(new File(root, "logs/notes.txt").toPath())));
        // The pasted copy keeps the source bytes and name, the bar hides again, and the folder
        // lists app.log before notes.txt.
        assertEquals(java.util.Arrays.asList("app.log", "notes.txt"), names(files));
        assertEquals(View.GONE, files.findViewById(R.id.ll_myfiles_modify).getVisibility());

        longPress(files, "app.log", 1);
        assertEquals("Delete success", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Collections.singletonList("notes.txt"), names(files));

        // The copy has the default mode, so others may not write it.
        longPress(files, "notes.txt", 2);
        assertEquals("can't rename\n(no write permission)", ShadowToast.getTextOfLatestToast());

        files.onBackPressed();
        idle();
        // data.bin was made with 777, so the rename is allowed here, unlike the copy above.
        longPress(files, "data.bin", 2);
        input("renamed.bin");
        assertTrue(names(files).contains("renamed.bin"));
        assertFalse(names(files).contains("data.bin"));

        // Only getTitle is overridden, so the activity is expected to choose the action by the
        // item's title text.
        files.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem() {
            @Override
            public CharSequence getTitle() {
                return "Add new folder";
            }
        });
        idle();
        input("made");
        assertTrue(new File(root, "made").isDirectory());
        assertTrue(names(files).contains("made"));
    }

    @Test
    public void opensEachFileByItsType() throws Exception {
        MyFilesActivity files = open();
        // Each pair is a file name and the viewer class its tap should start. FILE_PATH must carry
        // the full path under root.
        String[][] viewers = {{"notes.txt", TxtViewerActivity.class.getName()},
                {"photo.png", ImageViewerActivity.class.getName()},
                {"clip.mp4", VideoViewerActivity.class.getName()},
                {"data.bin", FileEditActivity.class.getName()}};
        for (String[] viewer : viewers) {
            tap(files, viewer[0]);
            Intent started = nextStarted();
            assertEquals(viewer[1], started.getComponent().getClassName());
            assertEquals(new File(root, viewer[0]).getPath(), started.getStringExtra("FILE_PATH"));
        }
        tap(files, "data.bin");
        // data.bin is 777 and plain.dat is 755. Each default is the opposite of the expected
        // value, so a missing extra fails the check.
        assertTrue(nextStarted().getBooleanExtra("WRITE_PERMISSION", false));
        tap(files, "plain.dat");
        assertFalse(nextStarted().getBooleanExtra("WRITE_PERMISSION", true));

        tap(files, "dump.txt.gz");
        assertEquals("dumped\n", new String(Files.readAllBytes(new File(root, "dump.txt").toPath())));
        assertTrue(names(files).contains("dump.txt"));
        tap(files, "pack.zip");
        assertEquals("packed\n", new String(Files.readAllBytes(new File(root, "pack/docs/a.txt").toPath())));
    }

    @Test
    public void superModeOpensTheRootAndTheSdButtonFollowsTheCard() throws Exception {
        // The card status node and the super mode property are set before open, so the activity
        // sees both when it is created.
        Start.setNode("/sys/class/sec/sdcard/status", "INSERT", made);
        android.os.SystemProperties.set("sys.factory.gadgetmode", "super");
        MyFilesActivity files = open();
        assertEquals(View.VISIBLE, files.findViewById(R.id.btn_myfiles_path_root).getVisibility());
        click(files, R.id.btn_myfiles_path_root);
        // In super mode the root button moves the list to "/", where tmp is expected to be
        // present. The internal storage button then returns to root.
        assertEquals("/", ((TextView) files.findViewById(R.id.myfiles_path_indicator_tv)).getText().toString());
        assertTrue(names(files).contains("tmp"));
        click(files, R.id.btn_myfiles_path_internal_storage);
        assertTrue(names(files).contains("notes.txt"));

        assertEquals(View.VISIBLE, files.findViewById(R.id.btn_myfiles_path_sdcard).getVisibility());
        // The unmount broadcast alone must hide the sdcard button, with no reopening of the
        // screen.
        broadcast(new Intent("com.sec.factory.action.ACTION_EXTERNAL_STORAGE_UNMOUNTED"));
        assertEquals(View.GONE, files.findViewById(R.id.btn_myfiles_path_sdcard).getVisibility());
    }
}
