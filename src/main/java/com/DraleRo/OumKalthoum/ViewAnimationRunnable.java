/*
 * Starts an animation on a view when run, holding the view only weakly so that a pending runnable
 * does not keep it alive. Nothing happens if the view has been collected or the animation is null.
 */
package com.DraleRo.OumKalthoum;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class ViewAnimationRunnable implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public ViewAnimationRunnable(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    public final void run() {
        View view = (View) this.viewRef.get();
        Animation anim = this.animation;
        if (view != null && anim != null) {
            // Only GONE views are skipped, so an INVISIBLE view still gets the animation started.
            if (view.getVisibility() != View.GONE) {
                view.startAnimation(anim);
            }
        }
    }
}
