/*
 * Holds the overridable hooks every ad network shares, with the roles a network can be picked for
 * recorded in its handler, loaded, fallbackHandler and isFallback fields. Each method here is a
 * default that does nothing or answers false or 0. A network overrides only the names its manager
 * calls and stays inert elsewhere.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the ad networks. AdManager asks a banner network to show itself in a container,
 * AdNetworkManager binds one into a placeholder it inflates, AdFallbackManager into an ad layout.
 * The networks name these roles differently and override the names below; the defaults have no
 * ad to show and report false or 0.
 */
public abstract class AdBase {
    /** The manager that picked this network for a banner. */
    ActivityViewHandler handler;
    /** Whether an ad was loaded since the network was picked. */
    boolean loaded;
    /** The manager that picked this network as a fallback. */
    ActivityViewHandler fallbackHandler;
    /** Whether the network was picked as a fallback. */
    boolean isFallback;

    /**
     * Lifecycle hooks with empty bodies; calling one on a network that does not override it has no
     * effect.
     */
    void onCreate(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    void onResume(Activity activity) {
    }

    /** Shows a banner in the container; false when none was shown. */
    public boolean show(Activity activity, ViewGroup container, SwipeDirection direction) {
        return false;
    }

    /**
     * Takes the same arguments as show with a SwipeDirection and has the same false default.
     */
    public boolean showOn(Activity activity, ViewGroup container, SwipeDirection direction) {
        return false;
    }

    public boolean attachTo(Activity activity, ViewGroup container, SwipeDirection direction) {
        return false;
    }

    /**
     * Overloads taking an AdContainer; here they always return false.
     */
    public boolean show(Activity activity, ViewGroup container, AdContainer ad) {
        return false;
    }

    public boolean showAd(Activity activity, ViewGroup container, AdContainer ad) {
        return false;
    }

    public boolean bindContainer(Activity activity, ViewGroup container, AdContainer ad) {
        return false;
    }

    /** The layout AdFallbackManager inflates for this network's ad. */
    protected int getAdLayout() {
        return 0;
    }

    /** Shows the ad in the view inflated from getAdLayout. */
    protected boolean showAd(Activity activity, View adView) {
        return false;
    }

    /** The layout AdNetworkManager inflates in place of its container. */
    protected int getPlaceholderId() {
        return 0;
    }

    /**
     * Returns 0 like the other layout getters, and 0 names no resource.
     */
    protected int getLayoutId() {
        return 0;
    }

    /** Binds the ad into the view inflated from getPlaceholderId. */
    protected boolean bindView(Activity activity, View adView) {
        return false;
    }

    /**
     * Further names for binding an inflated view, each false by default.
     */
    protected boolean attach(Activity activity, View adView) {
        return false;
    }

    protected boolean attachToView(Activity activity, View adView) {
        return false;
    }

    protected boolean handleView(Activity activity, View adView) {
        return false;
    }

    protected boolean canShowInView(Activity activity, View adView) {
        return false;
    }

    protected boolean isViewAvailable(Activity activity, View adView) {
        return false;
    }

    protected boolean isShownIn(Activity activity, View adView) {
        return false;
    }

    /**
     * Status queries default to false and sizes and priority to 0, so a network overriding none of
     * them reads as unavailable.
     */
    protected boolean isAvailable() {
        return false;
    }

    protected boolean isEnabled() {
        return false;
    }

    protected boolean isReady() {
        return false;
    }

    protected int getPriority() {
        return 0;
    }

    protected int getMinHeight() {
        return 0;
    }

    protected int getAdHeight() {
        return 0;
    }
}
