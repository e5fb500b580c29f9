/*
 * Replaces a view inside its parent with a newly inflated layout at the same child index and
 * returns the new view. It returns null when the view, the inflater or the parent is missing.
 */
package com.DraleRo.OumKalthoum;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
    public static View replaceView(View view, int layoutId) {
        if (view == null) {
            return null;
        }
        LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return null;
        }
        ViewGroup parent = (ViewGroup)view.getParent();
        if (parent == null) {
            return null;
        }
        int index = parent.indexOfChild(view);
        parent.removeView(view);
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // view, so the addView at the saved index adds it once, in the old view's position.
        View result = inflater.inflate(layoutId, parent, false);
        parent.addView(result, index);
        return result;
    }
}
