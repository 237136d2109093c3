package com.samsung.android.FactoryTestLauncher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.samsung.android.FactoryTestLauncher.R;
import com.samsung.android.FactoryTestLauncher.Start;
import com.samsung.android.FactoryTestLauncher.ui.home.Home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void opensOnItsHomeTab() {
        Main main = Start.launch(Main.class, 80).get();

        assertTrue(main.getFragmentManager().findFragmentById(R.id.fragment_place) instanceof Home);
        assertEquals(main.getColor(R.color.main_tab_select),
                ((Button) main.findViewById(R.id.button_home)).getCurrentTextColor());
    }
}
