/*
 * Registers and approves a device, then opens the registration screen anew. It checks that a
 * verified device gets the three home tabs, each with its title, its icon bitmap and its own
 * screen when selected.
 */
package com.ixroria.esco.checkinout;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /** Job 4: a verified device opens the home tabs; each tab has its title and icon and shows its screen. */
    @Test
    public void verifiedDeviceShowsTimeLogLeaveFilingAndStatusTabsWithIcons() {
        AppRun.register("2003", "ORIX-3915-WE", true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.waitForToast("Device Successfully Verified.");
        // Checks the last tab's icon as well as the tab count, so the loop below starts only once
        // that tab also has its icon.
        AppRun.waitFor("three tabs", () -> main.findViewById(R.id.tabs) != null
                && ((TabLayout) main.findViewById(R.id.tabs)).getTabCount() == 3
                && ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).getIcon() != null);
        TabLayout tabs = main.findViewById(R.id.tabs);
        String[] titles = {"TIME LOG", "LEAVE FILING", "STATUS"};
        int[] icons = {R.drawable.tab0, R.drawable.tab1, R.drawable.tab2};
        int[] screens = {R.id.btnTimein, R.id.btnSubmitLeave, R.id.statusCalendar};
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            assertEquals(titles[i], tab.getText().toString());
            Bitmap shown = ((BitmapDrawable) tab.getIcon()).getBitmap();
            // Compares bitmaps rather than drawables, since the tab's icon and a drawable freshly
            // loaded from the resource are different objects with the same pixels.
            assertTrue(titles[i], shown.sameAs(((BitmapDrawable) ContextCompat.getDrawable(main, icons[i])).getBitmap()));
            tab.select();
            int screen = screens[i];
            // Finding this view by id shows the tab's page has been created: the time-in button,
            // the leave submit button or the status calendar.
            AppRun.waitFor(titles[i] + "'s screen", () -> main.findViewById(screen) != null);
            assertEquals(i, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        }
    }
}
