package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * A pick on the home screen goes through ActivityLauncher and AdManager's interstitial flow,
     * where the stand-in network shows no ad, and starts the named screen. No playlist screen is
     * in the build yet, so the launch names the home screen itself.
     */
    @Test
    public void launchGoesThroughTheAdFlowAndStartsTheScreen() {
        Dashboard dashboard = Robolectric.setupActivity(Dashboard.class);

        ActivityLauncher.launchByName(dashboard, "Dashboard", "Home");

        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // A shown interstitial sets the time before the next one may show.
        assertFalse(dashboard.getSharedPreferences("com.DraleRo.OumKalthoum.interstitial", Context.MODE_PRIVATE)
                .contains("interstitialAdExpiration"));
    }
}
