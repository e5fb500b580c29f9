/*
 * Shows two buttons inflated from a layout and a popup list built lazily over the adapter b. While
 * the view is attached, k is registered on the data model. updateAppearance, reached through
 * access$2800, then enables the expand button and shows or hides the default button. A popup opens
 * through access$2500 into showPopupUnchecked. That method requires a data model, sets the footer
 * and row limit, and registers the layout listener. Each onLayout re-shows an open popup, and b()
 * closes it and drops the listener.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action view: a button for the default share target and an expand button
 * that opens a popup list of the targets in PlaylistModel, ranked by its history. Its helpers
 * (ActivityChooserAdapter, ChooserListener, ChooserDataObserver(2), ChooserLayoutListener) read
 * the short-named fields below.
 */
class ActivityChooserView extends ViewGroup {
    /** Whether list rows can show the activated state (API 11 and up). */
    static final boolean t = Build.VERSION.SDK_INT >= 11;

    /** The popup list's adapter over the data model. */
    final ActivityChooserAdapter b;
    /** Passes the data model's changes on to the adapter; registered while attached. */
    final DataSetObserver k = new ChooserDataObserver(this);
    /** The expand button, which opens the popup. */
    final View f;
    /** The default target's button. */
    final View h;
    /**
     * Kept only to reach the package manager that loads the default target's icon in
     * updateAppearance.
     */
    final Context s;
    /** The provider told when the popup shows or hides. */
    ActionProvider actionProvider;
    PopupWindow.OnDismissListener n;
    /** Whether the popup was opened to pick a new default (long press on h). */
    boolean o;
    /** How many targets the popup lists before its "see all" row. */
    int p = 4;

    /**
     * One listener object handles the default button's click and long click, the expand button's
     * click, and the popup's item clicks and dismissal.
     */
    private final ChooserListener callbacks;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ChooserLayoutListener(this);
    private final ViewGroup content;
    /**
     * The layout's own background, saved so updateAppearance can put it back after clearing it
     * while the default button is hidden.
     */
    private final Drawable contentBackground;
    private final ImageView expandImage;
    private final ImageView defaultImage;
    private final int popupMaxWidth;
    /**
     * Created on first use by getPopup; isShowingPopup goes through getPopup, so even a query
     * builds it.
     */
    private IcsListPopupWindow popup;

    ActivityChooserView(Context context) {
        super(context);
        s = context;
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        callbacks = new ChooserListener(this, (byte) 0);
        content = (ViewGroup) findViewById(R.id.abs__activity_chooser_view_content);
        contentBackground = content.getBackground();
        h = findViewById(R.id.abs__default_activity_button);
        h.setOnClickListener(callbacks);
        h.setOnLongClickListener(callbacks);
        defaultImage = (ImageView) h.findViewById(R.id.abs__image);
        f = findViewById(R.id.abs__expand_activities_button);
        f.setOnClickListener(callbacks);
        expandImage = (ImageView) f.findViewById(R.id.abs__image);
        b = new ActivityChooserAdapter(this, (byte) 0);
        b.registerDataSetObserver(new ChooserDataObserver2(this));
        Resources resources = context.getResources();
        // The cap on the popup's content width is the larger of half the screen width and the
        // dialog width dimension, so a 720 px wide screen allows at least 360.
        popupMaxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
                resources.getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
    }

    void setActivityChooserModel(PlaylistModel dataModel) {
        b.setDataModel(dataModel);
    }

    void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        expandImage.setImageDrawable(drawable);
    }

    void setProvider(ActionProvider provider) {
        actionProvider = provider;
    }

    /** Shows the popup with at most maxActivityCount targets, plus "see all" when there are more. */
    static void access$2500(ActivityChooserView view, int maxActivityCount) {
        view.showPopupUnchecked(maxActivityCount);
    }

    /** Refreshes the buttons after the adapter's data changed. */
    static void access$2800(ActivityChooserView view) {
        view.updateAppearance();
    }

    private void showPopupUnchecked(int maxActivityCount) {
        if (b.getDataModel() == null) {
            throw new IllegalStateException("No data model. Did you call #setDataModel?");
        }
        // Removed again by b() and on detach; it is added on every call, including the re-shows
        // made from onLayout.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        boolean defaultShown = h.getVisibility() == VISIBLE;
        int activityCount = b.getActivityCount();
        // When the default button shows, the default target counts as one extra allowed row. With
        // a limit of 4 and the default shown, 6 targets exceed 5, so the footer is on and the
        // limit becomes 3; 5 targets keep a limit of 4 with no footer. Integer.MAX_VALUE always
        // turns the footer off.
        if (maxActivityCount != Integer.MAX_VALUE && activityCount > maxActivityCount + (defaultShown ? 1 : 0)) {
            b.setShowFooter(true);
            // One slot of the limit goes to the footer row.
            b.setMaxActivityCount(maxActivityCount - 1);
        } else {
            b.setShowFooter(false);
            b.setMaxActivityCount(maxActivityCount);
        }
        IcsListPopupWindow popupWindow = getPopup();
        // When the popup is already up, as on a relayout, only the footer and limit above change;
        // the default item state, width and provider notice are set once per opening.
        if (!popupWindow.isShowing()) {
            // The first argument is true when the popup was opened to choose a new default or the
            // default button is hidden; the second then passes whether that button shows.
            if (o || !defaultShown) {
                b.setDefaultItemState(true, defaultShown);
            } else {
                b.setDefaultItemState(false, false);
            }
            popupWindow.setContentWidth(Math.min(b.measureMaxItemWidth(), popupMaxWidth));
            popupWindow.show();
            if (actionProvider != null) {
                actionProvider.subUiVisibilityChanged(true);
            }
        }
    }

    /** Dismisses the popup. */
    boolean b() {
        // Does nothing when no popup shows, and the result is true in every case.
        if (isShowingPopup()) {
            getPopup().dismiss();
            ViewTreeObserver observer = getViewTreeObserver();
            // Removing a listener from an observer that is no longer alive throws
            // IllegalStateException.
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
        return true;
    }

    boolean isShowingPopup() {
        return getPopup().isShowing();
    }

    IcsListPopupWindow getPopup() {
        if (popup == null) {
            // Built once, anchored to this view, with the shared callbacks for item clicks and
            // dismissal; later calls return the same window.
            popup = new IcsListPopupWindow(getContext());
            popup.setAdapter(b);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(callbacks);
            popup.setOnDismissListener(callbacks);
        }
        return popup;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        PlaylistModel dataModel = b.getDataModel();
        if (dataModel != null) {
            // Only a model set before attachment is registered here; onDetachedFromWindow
            // unregisters the same k.
            dataModel.registerObserver(k);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        PlaylistModel dataModel = b.getDataModel();
        if (dataModel != null) {
            dataModel.unregisterObserver(k);
        }
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without the default button the view is as tall as the bar, like a plain action button.
        if (h.getVisibility() != VISIBLE) {
            // AT_MOST 48 px, say, becomes EXACTLY 48 px, so the content is forced to the full
            // height it was offered.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(content.getMeasuredWidth(), content.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        content.layout(0, 0, right - left, bottom - top);
        // Every layout pass re-applies the current limit so an open popup follows size changes;
        // when nothing is open, b() has no effect.
        if (isShowingPopup()) {
            showPopupUnchecked(b.getMaxActivityCount());
        } else {
            b();
        }
    }

    private void updateAppearance() {
        // The expand button follows the adapter's row count, while the default button below
        // follows getActivityCount.
        f.setEnabled(b.getCount() > 0);
        if (b.getActivityCount() > 0) {
            h.setVisibility(VISIBLE);
            defaultImage.setImageDrawable(b.getDefaultActivity().loadIcon(s.getPackageManager()));
        } else {
            h.setVisibility(GONE);
        }
        // Without the default button, the background and padding are cleared so the expand button
        // stands alone.
        if (h.getVisibility() == VISIBLE) {
            content.setBackgroundDrawable(contentBackground);
        } else {
            content.setBackgroundDrawable(null);
            content.setPadding(0, 0, 0, 0);
        }
    }
}
