/*
 * Static helpers shared by the screens: the theme id comes from the application info, the action
 * bar's home area is set from two flags, and the common options-menu items are dispatched.
 * applyTheme and applyActionBarTheme have empty bodies, so calling them changes nothing.
 * getActionBar returns a bar only for SherlockListActivity screens and null for any other
 * Activity, so callers must check for null before using it.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' theme and action-bar helpers, and the items every options menu has: the up arrow
 * and "about". The app has one theme, the manifest's AppTheme, which the screens and their bars
 * wear from the start.
 */
final class ThemeHelper {
    /** The screens' theme: the application theme of the manifest. */
    static int getThemeId(Context context) {
        // The id is the application-level theme resource, so every context of the app yields the
        // same value.
        return context.getApplicationInfo().theme;
    }

    /** Sets the bar's home area: the logo in place of the icon, and the up arrow. */
    static void setupActionBar(ActionBar bar, boolean useLogo, boolean homeAsUp) {
        bar.setDisplayUseLogoEnabled(useLogo);
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** Applies the theme to the screen and its bar; the one theme is in place from the start. */
    static void applyTheme(Activity activity, ActionBar bar, int themeId) {
    }

    /** Brings the bar in line with the theme on start; with one theme there is nothing to change. */
    static void applyActionBarTheme(ActionBar bar, int themeId) {
    }

    /** The name "Listening to" shows when no track is playing: the app's name. */
    static String getAppTitle(Activity activity, int themeId) {
        return activity.getString(R.string.app_name);
    }

    /** The screen's action bar, or null when it has none. */
    static Object getActionBar(Activity activity) {
        // Returns Object, so callers must cast; an Activity that is not a SherlockListActivity
        // yields null even if it has a bar.
        return activity instanceof SherlockListActivity ? ((SherlockListActivity) activity).getSupportActionBar() : null;
    }

    /**
     * Handles the items every screen's options menu has: the up arrow returns to the home screen,
     * "about" shows the about dialog. False for any other item.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            // android.R.id.home is the id the action bar gives its home (up) button.
            case android.R.id.home:
                Intent home = new Intent(activity, Dashboard.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing Dashboard in the task to the top and
                // finishes the screens above it, instead of stacking a second Dashboard.
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(home);
                return true;
            case R.id.about:
                AboutDialogBuilder.buildAboutDialog(activity).show();
                return true;
            // Returning false lets the caller handle the item itself.
            default:
                return false;
        }
    }
}
