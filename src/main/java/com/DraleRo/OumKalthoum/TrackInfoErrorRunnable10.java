/*
 * Closes wait dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

@SuppressWarnings("WeakerAccess")
final class TrackInfoErrorRunnable10 implements Runnable
{
	final Audio94043 owner;
	TrackInfoErrorRunnable10(final Audio94043 owner){
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
