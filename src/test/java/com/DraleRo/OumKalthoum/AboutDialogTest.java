/*
 * Robolectric test that builds a Dashboard, inflates its default options menu into a MenuBuilder
 * and passes the about item to ThemeHelper.handleOptionsItem, then inspects the latest
 * AlertDialog.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
    /** The default options menu's "about" item shows the app's name and the manifest's version. */
    @Test
    public void aboutItemShowsTheAppsNameAndVersion() {
        Dashboard activity = Robolectric.setupActivity(Dashboard.class);
        MenuBuilder menu = new MenuBuilder(activity);
        activity.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);

        // handleOptionsItem must return true, meaning the item was consumed, before the dialog is
        // checked.
        assertTrue(ThemeHelper.handleOptionsItem(activity, menu.findItem(R.id.about)));

        // getLatestDialog gives the most recent dialog Robolectric saw; the title and the
        // R.id.app_version text are compared with fixed strings, so renaming the app or changing
        // the manifest version breaks this test.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About Audio Playlists", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }
}
