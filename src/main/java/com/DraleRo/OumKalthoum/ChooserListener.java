/*
 * Handles clicks, long clicks, list item clicks and popup dismissal for an ActivityChooserView.
 * Clicks are accepted only on h or f and long clicks only on h; any other view throws
 * IllegalArgumentException. A long click on h sets o, so later item clicks record a choice instead
 * of launching one, and a click on f clears o again. The byte constructor argument is ignored and
 * just forwards to the private constructor.
 */
package com.DraleRo.OumKalthoum;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;

final class ChooserListener implements android.view.View.OnClickListener, android.view.View.OnLongClickListener, android.widget.AdapterView.OnItemClickListener, android.widget.PopupWindow.OnDismissListener {

    final ActivityChooserView chooser;

    private ChooserListener(ActivityChooserView activitychooserview) {
        chooser = activitychooserview;

    }

    ChooserListener(ActivityChooserView activitychooserview, byte b) {
        this(activitychooserview);
    }

    public final void onClick(View view) {
        if (view == chooser.h) {
            chooser.b();
            // The default activity's index is looked up and launched through s only when
            // chooseActivity returns a non-null intent.
            ResolveInfo resolveinfo = chooser.b.getDefaultActivity();
            int i = chooser.b.getDataModel().findActivityIndex(resolveinfo);
            Intent intent = chooser.b.getDataModel().chooseActivity(i);
            if (intent != null) {
                chooser.s.startActivity(intent);
            }
        } else {
            if (view == chooser.f) {
                // Clearing o makes item clicks launch activities again, before access$2500 is
                // called with p.
                chooser.o = false;
                ActivityChooserView.access$2500(chooser, chooser.p);
                return;
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * n is notified if set, and the action provider is told its sub-UI is no longer visible.
     */
    public final void onDismiss() {
        if (chooser.n != null)
            chooser.n.onDismiss();
        if (chooser.actionProvider != null)
            chooser.actionProvider.subUiVisibilityChanged(false);
    }

    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        // View type 0 is an activity row, type 1 calls access$2500 with Integer.MAX_VALUE, and any
        // other type throws.
        switch (((ActivityChooserAdapter)adapterview.getAdapter()).getItemViewType(i)) {
        case 0:
            chooser.b();
            // With o set, position 0 is never recorded; only positions above it go to
            // recordChoice.
            if (chooser.o) {
                if (i > 0)
                    chooser.b.getDataModel().recordChoice(i);
            } else {
                // When isShowDefaultItem is false, the list position is one less than the activity
                // index, so tapping row 0 chooses activity 1.
                if (!chooser.b.isShowDefaultItem())
                    i++;
                Intent intent = chooser.b.getDataModel().chooseActivity(i);
                if (intent != null) {
                    chooser.s.startActivity(intent);
                }
            }
            break;
        case 1:
            ActivityChooserView.access$2500(chooser, 0x7fffffff);
            break;
        default:
            throw new IllegalArgumentException();
        }
    }

    public final boolean onLongClick(View view) {
        if (view == chooser.h) {
            // When b is empty the long click does nothing, yet it still returns true and consumes
            // the event.
            if (chooser.b.getCount() > 0) {
                chooser.o = true;
                ActivityChooserView.access$2500(chooser, chooser.p);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return true;
    }

}
