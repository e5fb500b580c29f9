/*
 * When the wait dialog is cancelled, cancels the owner's running task with interruption allowed,
 * clears the pending item and the task, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

@SuppressWarnings("WeakerAccess")
final class CancelTaskDialogListener2 implements DialogInterface.OnCancelListener
{
	final Audio94043 owner;
	CancelTaskDialogListener2(final Audio94043 owner){
		this.owner = owner;
	}

	@Override
	public final void onCancel(final DialogInterface dialogInterface)
	{
		// With no task running, nothing happens, including the removal of dialog 3.
		if (owner.currentTask != null)
		{
			owner.currentTask.cancel(true);
			Audio94043.clearPendingItem(owner);
			Audio94043.clearCurrentTask(owner);
			owner.removeDialog(3);
		}
	}
	
}
