/*
 * Runs the viewer activities directly from intents that carry FILE_PATH, without the browser. It
 * covers text paging, search and the move-page dialog, saving in the file editor, listing,
 * filtering and setting in the property viewer, and loading in the image and video viewers. Native
 * graphics mode lets Bitmap.compress write a real PNG that the image viewer decodes at its true
 * size. Test files go under the same external storage folder through MyFilesTest.make, and that
 * folder is added to made.
 */
package com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemProperties;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.samsung.android.FactoryTestLauncher.DeviceTest;
import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.FileUtils;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.utils.ZoomableImageView;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.FileEditActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.ImageViewerActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.PropertyViewerActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.TxtViewerActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.veiwer.VideoViewerActivity;
import com.samsung.android.FactoryTestLauncher.addons.LiteMyFiles.view.MovePageDialog;
import com.samsung.android.FactoryTestLauncher.addons.Shell.Shell;
import com.samsung.android.FactoryTestLauncher.ui.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewersTest extends DeviceTest {
    /**
     * Creates the storage folder if needed and registers it in made. It then writes the file with
     * mode 777.
     */
    private File file(String name, String content) throws Exception {
        File root = new File(FileUtils.EXTERNEL_STORAGE_DIRECTORY);
        root.mkdirs();
        made.add(root);
        return MyFilesTest.make(new File(root, name), content, true);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void textViewerPagesSearchesAndMovesToAPage() throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = 1; i <= 300; i++) {
            lines.append("line ").append(i).append('\n');
        }
        File log = file("long.log", lines.toString());
        TxtViewerActivity viewer = Robolectric.buildActivity(TxtViewerActivity.class,
                new Intent().putExtra("FILE_PATH", log.getPath())).setup().visible().get();
        idle();
        int pages = Integer.parseInt(text(viewer, R.id.lastpage_tv_txtviewer));
        assertTrue(pages > 2);
        assertTrue(text(viewer, R.id.textviewer_tv).startsWith("line 1\n"));

        click(viewer, R.id.goright_txtviewer_btn);
        assertEquals("2", text(viewer, R.id.curpage_tv_txtviewer));
        click(viewer, R.id.goleft_txtviewer_btn);
        // The second left press comes on page 1 and must leave the page at 1, which checks the
        // lower bound.
        click(viewer, R.id.goleft_txtviewer_btn);
        assertEquals("1", text(viewer, R.id.curpage_tv_txtviewer));

        ((EditText) viewer.findViewById(R.id.search_et_txtviewer)).setText("line 300");
        click(viewer, R.id.search_btn_txtviewer);
        assertEquals(String.valueOf(pages), text(viewer, R.id.curpage_tv_txtviewer));
        Spanned shown = (Spanned) ((TextView) viewer.findViewById(R.id.textviewer_tv)).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), ForegroundColorSpan.class).length);
        // Searching again for the same keyword finds no further match after the last one and shows
        // the not-found toast.
        click(viewer, R.id.search_btn_txtviewer);
        assertEquals("It couldn't be found", ShadowToast.getTextOfLatestToast());
        ((EditText) viewer.findViewById(R.id.search_et_txtviewer)).setText("");
        click(viewer, R.id.search_btn_txtviewer);
        assertEquals("Please enter a keyword", ShadowToast.getTextOfLatestToast());

        click(viewer, R.id.curpage_tv_txtviewer);
        MovePageDialog dialog = (MovePageDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.movepage_curpage_et)).setText("2");
        dialog.findViewById(R.id.movepage_priv_btn).performClick();
        dialog.findViewById(R.id.movepage_move_btn).performClick();
        assertEquals("1", text(viewer, R.id.curpage_tv_txtviewer));
        assertTrue(text(viewer, R.id.textviewer_tv).startsWith("line 1\n"));

        // A path with no file behind it still opens, as one page with empty text.
        TxtViewerActivity missing = Robolectric.buildActivity(TxtViewerActivity.class,
                new Intent().putExtra("FILE_PATH", log.getParent() + "/missing.log")).setup().visible().get();
        idle();
        assertEquals("1", text(missing, R.id.lastpage_tv_txtviewer));
        assertEquals("", text(missing, R.id.textviewer_tv));
    }

    @Test
    public void fileEditorSavesWhatWasTyped() throws Exception {
        File data = file("cal.dat", "old\n");
        FileEditActivity editor = Robolectric.buildActivity(FileEditActivity.class, new Intent()
                .putExtra("FILE_PATH", data.getPath()).putExtra("WRITE_PERMISSION", true)).setup().get();
        EditText content = editor.findViewById(R.id.et_myfiles_fileeditviewer_content);
        assertEquals("old\n", content.getText().toString());

        // The text holds a backslash, double quotes, $HOME, backticks and an apostrophe, all of
        // which a shell would rewrite. The assertion requires them on disk byte for byte.
        String typed = "a\\tb \"$HOME\" `id` it's\n2nd line\n";
        content.setText(typed);
        click(editor, R.id.btn_myfiles_fileeditviewer_save);
        // Save asks for confirmation first, and the file is written only after the positive button
        // is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(typed, new String(Files.readAllBytes(data.toPath())));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    @Test
    public void propertyViewerListsFiltersAndSetsInSuperMode() {
        // Two test properties are set through the shell. The filter below must keep the ro one and
        // drop the persist one.
        Shell.getInstance().shell("setprop ro.test.viewer one");
        Shell.getInstance().shell("setprop persist.test.viewer two");
        Start.launch(Main.class, 80);
        PropertyViewerActivity viewer = Robolectric.buildActivity(PropertyViewerActivity.class).setup().get();
        ListView list = viewer.findViewById(R.id.lv_myfiles_propertyviewer_listview);
        int all = list.getAdapter().getCount();
        assertTrue(all >= 2);

        ((SearchView) viewer.findViewById(R.id.sv_myflies_propertyviewer_search)).setQuery("ro.test", true);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // Outside super mode a row tap refuses to set the property and shows this toast.
        assertEquals("don't have permission to set prop\n(only can eng)", ShadowToast.getTextOfLatestToast());

        SystemProperties.set("sys.factory.gadgetmode", "super");
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_myflies_setpropdialog_input)).setText("three and four");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The value with spaces must be stored whole. getprop returns it with a trailing newline
        // as the single output line.
        assertEquals(Collections.singletonList("three and four\n"), java.util.Arrays.asList(Shell.getInstance().shell("getprop ro.test.viewer")));
    }

    @Test
    public void imageAndVideoViewersShowTheirFile() throws Exception {
        File png = file("shot.png", "");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            // A 40 by 30 bitmap saved as PNG. The viewer's drawable must report width 40.
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageViewerActivity image = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent().putExtra("FILE_PATH", png.getPath())).setup().get();
        assertEquals(40, ((ZoomableImageView) image.findViewById(R.id.image_iv)).getDrawable().getIntrinsicWidth());

        Start.launch(Main.class, 80);
        File mp4 = file("rec.mp4", "");
        VideoViewerActivity video = Robolectric.buildActivity(VideoViewerActivity.class,
                new Intent().putExtra("FILE_PATH", mp4.getPath())).setup().get();
        // The empty mp4 is enough here, because the check only reads the path given to the
        // VideoView.
        assertEquals(mp4.getPath(), shadowOf((android.widget.VideoView) video.findViewById(R.id.video_view)).getVideoPath());
    }
}
