/*
 * Contract for a handler that is given an activity and its view, then later releases them.
 */
package com.DraleRo.OumKalthoum;

import android.app.Activity;
import android.view.View;

public interface ActivityViewHandler {
    void attach(Activity activity, View view);

    void release();
}
