/*
 * Builds the home list once in onCreate by resolving each screen name to a component in the app's
 * package and reading its manifest label through PackageManager. The screens and labels arrays run
 * parallel to the adapter's positions, so a click at position i launches screens[i] under
 * labels[i].
 */
package com.DraleRo.OumKalthoum;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The home screen. It lists the playlist screens named in R.array.dashboard_screens by their
 * manifest labels, and opens the one picked through ActivityLauncher. The screens' up arrow
 * returns here.
 */
public class Dashboard extends SherlockListActivity {
    /** The class names of the listed screens, relative to the package */
    private String[] screens;
    /** The labels shown for them */
    private String[] labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screens = getResources().getStringArray(R.array.dashboard_screens);
        labels = new String[screens.length];
        PackageManager packageManager = getPackageManager();
        for (int i = 0; i < screens.length; i++) {
            try {
                // The component name is the app's package name, a dot and the entry; for example,
                // the entry Audio94051 becomes <package>.Audio94051.
                labels[i] = packageManager.getActivityInfo(new ComponentName(this, getPackageName() + "." + screens[i]), 0)
                        .loadLabel(packageManager).toString();
            } catch (PackageManager.NameNotFoundException notDeclared) {
                // An entry missing from the manifest is still listed, under its raw class name.
                labels[i] = screens[i];
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // The position indexes both arrays, which keep the adapter's order.
        ActivityLauncher.launchByName(this, screens[position], labels[position]);
    }
}
