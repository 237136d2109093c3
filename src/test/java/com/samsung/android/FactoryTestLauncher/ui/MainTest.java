package com.samsung.android.FactoryTestLauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.ui.home.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void opensOnItsHomeTab() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
        Main main = controller.get();
        main.sendStickyBroadcast(Start.batteryChanged(80));
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof Home);
        assertEquals(main.getColor(R.color.main_tab_select),
                ((Button) main.findViewById(R.id.button_home)).getCurrentTextColor());
    }
}
