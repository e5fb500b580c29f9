/*
 * Checks that ThemeHelper turns the home menu item into a cleared-top restart of Dashboard.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ThemeHelperTest {
    /** The up arrow (android.R.id.home, as ActionBarSherlock hands it on) returns to the home screen. */
    @Test
    public void upArrowReturnsToTheHomeScreen() {
        Dashboard activity = Robolectric.setupActivity(Dashboard.class);

        // RoboMenuItem only carries the id; wrapping it in MenuItemWrapper gives handleOptionsItem
        // the Sherlock item type, and true means the item was handled.
        assertTrue(ThemeHelper.handleOptionsItem(activity, new MenuItemWrapper(new RoboMenuItem(android.R.id.home))));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        // Masks out the CLEAR_TOP bit, so other flags on the intent do not affect the check.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
