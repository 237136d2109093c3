/*
 * Robolectric tests for the local shell screen and for turning `ls -l` lines into `MyFile`
 * entries. The three helpers read the shell's row container. Its last child is the live prompt row
 * and the child before it holds the output of the latest command, so `lastOutput` is only
 * meaningful after a command has been entered. The first test types commands, then checks output,
 * prompt path, the history spinner and the process working directory. The second test builds
 * `MyFile` objects from whitespace-split listing lines and checks type, path, time, size and
 * permission flags.
 */
package com.samsung.android.FactoryTestLauncher.addons.Shell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.MyFile;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class ShellTest extends DeviceTest {
    /**
     * Fills the newest prompt and sends one Enter key-down, which is what submits the command; no
     * key-up is dispatched.
     */
    private static void type(ShellActivity shell, String command) {
        LinearLayout rows = shell.findViewById(R.id.ll_localshell_cmd);
        // Earlier prompts stay in the list above their output, so the live one is always the last
        // child.
        LinearLayout prompt = (LinearLayout) rows.getChildAt(rows.getChildCount() - 1);
        EditText input = prompt.findViewById(R.id.et_localshell_cmd_cmd);
        input.setText(command);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private static String lastOutput(ShellActivity shell) {
        LinearLayout rows = shell.findViewById(R.id.ll_localshell_cmd);
        // The latest command's output sits just before the new prompt, hence count minus 2; the
        // casts require a `HorizontalScrollView` wrapping one `TextView` there.
        View output = rows.getChildAt(rows.getChildCount() - 2);
        return ((TextView) ((HorizontalScrollView) output).getChildAt(0)).getText().toString();
    }

    private static String prompt(ShellActivity shell) {
        LinearLayout rows = shell.findViewById(R.id.ll_localshell_cmd);
        // Reads the path field of the live prompt, for example "system:/>" right after start.
        return ((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.et_localshell_cmd_path))
                .getText().toString();
    }

    @Test
    public void runsTypedCommandsFollowsCdAndKeepsTheHistory() throws Exception {
        // Creates a folder with one subfolder, "inside", so a listing of it has exactly one known
        // line, and records it in `made` with the other created paths.
        File folder = new File(FileUtils.EXTERNEL_STORAGE_DIRECTORY, "shell");
        new File(folder, "inside").mkdirs();
        made.add(folder);
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class).setup().get();
        assertEquals("system:/>", prompt(shell));

        // Two commands joined by a semicolon give one output block holding both lines.
        type(shell, "echo hello; echo there");
        assertEquals("hello\nthere\n", lastOutput(shell));
        type(shell, "cd " + folder.getPath());
        assertEquals("system:" + folder.getPath() + ">", prompt(shell));
        // The failing second listing adds nothing to the captured text, so only the existing
        // subfolder shows.
        type(shell, "ls; ls nothing-here");
        assertEquals("inside\n", lastOutput(shell));
        // Changing to a directory that does not exist leaves the prompt path unchanged.
        type(shell, "cd missing");
        assertEquals("system:" + folder.getPath() + ">", prompt(shell));
        // The cd button moves to the parent, and its "cd .." becomes the last history entry, at
        // index 5 of six.
        shell.findViewById(R.id.btn_localshell_cd).performClick();
        assertEquals("system:" + folder.getParent() + ">", prompt(shell));

        Spinner history = shell.findViewById(R.id.spn_localshell_prevcmd);
        assertEquals(6, history.getAdapter().getCount());
        assertEquals("cd ..", history.getAdapter().getItem(5));
        // The kept directory is the library's own: the process stays where it started.
        assertEquals(new File(System.getProperty("user.dir")).getCanonicalPath(),
                java.nio.file.Files.readSymbolicLink(java.nio.file.Paths.get("/proc/self/cwd")).toString());
    }

    @Test
    public void lsLinesParseIntoFilesAndTheirPermissions() {
        // Splitting on runs of spaces yields the listing fields. For this directory the size reads
        // "1", not the listed 4096.
        MyFile dir = new MyFile("drwxrwx--- 3 system system 4096 2026-12-17 10:20 log".split(" +"), "/data");
        assertEquals("TYPE_DIR", dir.getType());
        assertEquals("/data/log", dir.getPath());
        assertEquals("2026-12-17 10:20", dir.getTimeOfLastModification());
        assertEquals("1", dir.getSize());
        assertTrue(dir.hasReadPermission() && dir.hasWritePermission() && dir.hasExecutePermission());

        // The link target "../lib/tool" is resolved against "/system/xbin": going up gives
        // "/system", which yields "/system/lib/tool".
        MyFile link = new MyFile("lrwxrwxrwx 1 root root 11 2026-12-17 10:20 bin -> ../lib/tool".split(" +"), "/system/xbin");
        assertEquals("TYPE_LINK", link.getType());
        assertEquals("/system/lib/tool", link.getLinkPath());

        // A device line carries major and minor numbers as two fields ("10," and "3"), so the date
        // is one field later than usual; time and path must still come out right.
        MyFile device = new MyFile("crw-rw---- 1 system radio 10, 3 2026-12-17 10:20 smd0".split(" +"), "/dev");
        assertEquals("TYPE_DEFAULT", device.getType());
        assertEquals("/dev/smd0", device.getPath());
        assertEquals("2026-12-17 10:20", device.getTimeOfLastModification());

        // Neither the owner nor the group matches, and the "other" bits hold no read, so read is
        // denied.
        MyFile other = new MyFile("-rw-r----- 1 radio radio 12 2026-12-17 10:20 a.log".split(" +"), "/efs");
        assertFalse(other.hasReadPermission());
        // World-writable bits grant write. The uppercase ".LOG" still maps to `TYPE_TXT`, so the
        // extension match ignores case.
        MyFile everybody = new MyFile("-rw-rw-rw- 1 radio radio 12 2026-12-17 10:20 a.LOG".split(" +"), "/efs");
        assertTrue(everybody.hasWritePermission());
        assertEquals(FileUtils.TYPE_TXT, FileUtils.getFileType(everybody.getPath()));
        // Only the last extension counts ("b.tar.gz" gives `TYPE_GZ`), and a trailing dot means no
        // extension.
        assertEquals(FileUtils.TYPE_GZ, FileUtils.getFileType("/a/b.tar.gz"));
        assertEquals(FileUtils.TYPE_NO_EXTENSION, FileUtils.getFileType("/a/name."));

        // The shell's groups count: the last one, followed by its newline, too.
        String group = Shell.getInstance().shell("id -gn")[0].trim();
        // The owner is "nobody" and the group is the shell's own, so the group bits "rw-" decide:
        // read and write allowed, execute not.
        MyFile mine = new MyFile(("-rw-rw---- 1 nobody " + group + " 12 2026-12-17 10:20 x.bin").split(" +"), "/efs");
        assertArrayEquals(new boolean[] {true, true, false}, FileUtils.checkFilePermission(mine));
    }
}
