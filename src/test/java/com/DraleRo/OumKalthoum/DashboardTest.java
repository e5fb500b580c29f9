/*
 * Opens the home screen, checks the label of its first entry, and checks that picking it starts
 * that screen with FLAG_ACTIVITY_CLEAR_TOP and leaves no interstitial expiration stored.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The home screen lists its screens by their manifest labels; a pick goes through
     * ActivityLauncher and AdManager's interstitial flow, where the stand-in network shows no ad,
     * and starts the picked screen.
     */
    @Test
    public void pickStartsTheScreenThroughTheAdFlow() {
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);
        // Entries are simple class names that begin with Audio; the row label replaces that
        // prefix, so an entry AudioN shows as Playlist N.
        String first = dashboard.getResources().getStringArray(R.array.dashboard_screens)[0];
        ListView list = dashboard.getListView();
        // populateItems creates the rows so that the click at position 0 has a view to hit.
        shadowOf(list).populateItems();
        assertEquals("Playlist " + first.substring("Audio".length()), list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);

        Intent started = shadowOf(dashboard).getNextStartedActivity();
        // The started class is the package name joined to the array entry, so every entry must be
        // the simple name of an activity in that package.
        assertEquals(dashboard.getPackageName() + "." + first, started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A shown interstitial sets the time before the next one may show.
        assertFalse(dashboard.getSharedPreferences("com.DraleRo.OumKalthoum.interstitial", Context.MODE_PRIVATE)
                .contains("interstitialAdExpiration"));
    }
}
