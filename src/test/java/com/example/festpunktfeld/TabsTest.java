/*
 * Checks that the tab bar switches the view pager's pages, that the selected tab survives
 * recreating the activity, and that afterwards a marker tap still fills the point tab.
 */
package com.example.festpunktfeld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TabsTest extends AppTestBase {

    @Test
    public void tabsSwitchPagesAndTheSelectedTabAndThePointTabSurviveRecreation() {
        // The controller is kept because only it can recreate the activity later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Punkt", tabs.getTabAt(0).getText().toString());
        assertEquals("Messungen", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        idle();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());

        // recreate returns a new activity, which must restore tab 1 as the selected tab.
        activity = controller.recreate().get();
        idle();
        assertEquals(1, ((TabLayout) activity.findViewById(R.id.tab_layout)).getSelectedTabPosition());

        // The tap goes to the map as it stands after recreation and must still reach the point
        // tab.
        MainActivity.mMap.tapMarker(marker("7001"));
        idle();
        assertTrue(((TextView) activity.findViewById(R.id.punkt_info)).getText().toString().startsWith("Punkt: 7001"));
    }
}
