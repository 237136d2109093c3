package com.samsung.android.FactoryTestLauncher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

/**
 * A test on a device as the start sets it up: a new process, the device files and the factory
 * app's provider, with the shipped settings XML. What the test made is removed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {
    protected Application app;
    protected List<File> made;

    @Before
    public void setUpDevice() throws Exception {
        Start.newProcess();
        app = RuntimeEnvironment.getApplication();
        made = Start.setUpDevice(app, Start.SETTINGS);
    }

    @After
    public void removeMade() throws Exception {
        Start.removeMade(made);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next service started of this class; the ones of other classes before it are skipped. */
    protected Intent nextStartedService(Class<?> type) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !type.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    /** The overlay window that holds the view with this id. */
    protected View overlay(int id) {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (view.findViewById(id) != null) {
                return view;
            }
        }
        return null;
    }

    protected static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the latest alert dialog's text field and presses its positive button. */
    protected static void input(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
