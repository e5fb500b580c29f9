/*
 * Every call looks up PlaylistModel by context and historyFileName through getInstance, so
 * changing the file name switches the model that all later calls use. The action view and the
 * sub-menu are rebuilt from that model on each request, and one shared ShareMenuItemClickListener
 * handles every pick.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.SubMenu;

/**
 * The share menu item's provider (android:actionProviderClass in the screens' options menu). Its
 * action view and its sub-menu offer the activities that handle the share intent, ranked by the
 * choices recorded in the history file; a pick starts the activity and is recorded there.
 */
public class ShareActionProvider extends ActionProvider {
    /** Asked before a pick starts its activity; true keeps it from starting. */
    interface OnShareTargetSelectedListener {
        boolean onShareTargetSelected();
    }

    /** How many targets the sub-menu lists before its "see all" entry. */
    private final int maxShownActivityCount = 4;
    /**
     * One instance serves every item on both menu levels.
     */
    private final ShareMenuItemClickListener menuItemClickListener = new ShareMenuItemClickListener(this, (byte) 0);
    final Context context;
    /**
     * Read on each call, so it must be set before the view or menu is built for another history
     * file to apply.
     */
    String historyFileName = "share_history.xml";
    OnShareTargetSelectedListener shareTargetListener;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        // A new view is made on every call, bound to the model for the current file name.
        ActivityChooserView view = new ActivityChooserView(context);
        view.setActivityChooserModel(PlaylistModel.getInstance(context, historyFileName));
        TypedValue value = new TypedValue();
        // Resolves the theme's share drawable attribute to a resource id, following references,
        // for the overflow button's icon.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, value, true);
        view.setExpandActivityOverflowButtonDrawable(context.getResources().getDrawable(value.resourceId));
        view.setProvider(this);
        return view;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // Cleared first, since the ranking may have changed.
        subMenu.clear();
        PlaylistModel dataModel = PlaylistModel.getInstance(context, historyFileName);
        PackageManager packageManager = context.getPackageManager();
        int expandedCount = dataModel.getActivityCount();
        // For example, 6 targets give 4 items plus a see-all sub-menu listing all 6, while 3
        // targets give 3 items and no see-all entry.
        int collapsedCount = Math.min(expandedCount, maxShownActivityCount);
        for (int i = 0; i < collapsedCount; i++) {
            ResolveInfo activity = dataModel.getActivity(i);
            // The id and the order both equal the index, so the items keep the model's ranking.
            subMenu.add(0, i, i, activity.loadLabel(packageManager)).setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(menuItemClickListener);
        }
        if (collapsedCount < expandedCount) {
            // The see-all entry takes id and order collapsedCount, which places it right after the
            // last target shown.
            SubMenu expanded = subMenu.addSubMenu(Menu.NONE, collapsedCount, collapsedCount,
                    context.getString(R.string.activity_chooser_view_see_all));
            // The expanded list starts again at index 0, so it repeats the targets already shown.
            for (int i = 0; i < expandedCount; i++) {
                ResolveInfo activity = dataModel.getActivity(i);
                expanded.add(0, i, i, activity.loadLabel(packageManager)).setIcon(activity.loadIcon(packageManager))
                        .setOnMenuItemClickListener(menuItemClickListener);
            }
        }
    }

    public void setShareHistoryFileName(String shareHistoryFile) {
        historyFileName = shareHistoryFile;
        // Each name change registers a new ShareProviderDelegate on the model for the new file.
        PlaylistModel.getInstance(context, historyFileName).setAvailability(new ShareProviderDelegate(this, (byte) 0));
    }

    public void setShareIntent(Intent shareIntent) {
        // The intent goes to the model for the current file name, so that name must be set first.
        PlaylistModel.getInstance(context, historyFileName).setIntent(shareIntent);
    }
}
