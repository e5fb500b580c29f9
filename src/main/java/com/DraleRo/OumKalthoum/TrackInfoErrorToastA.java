/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message. As a Runnable
 * it can be posted to the UI thread, which is where Toast must be shown.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

// Referenced classes of package com.DraleRo.OumKalthoum:
//            Audio95412

final class TrackInfoErrorToastA
    implements Runnable
{

    final Audio95412 owner;

    TrackInfoErrorToastA(Audio95412 audio95412)
    {
        owner = audio95412;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
