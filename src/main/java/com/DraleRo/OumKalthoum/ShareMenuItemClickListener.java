/*
 * Menu click handler that asks the PlaylistModel for the provider's context and history file to
 * build an intent for the clicked item's id, and starts that intent when one is returned.
 */
package com.DraleRo.OumKalthoum;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

final class ShareMenuItemClickListener implements MenuItem.OnMenuItemClickListener {

		private ShareMenuItemClickListener(final ShareActionProvider shareActionProvider) {
			provider = shareActionProvider;
		}

		/**
		 * The byte argument is ignored; it only gives access to the private constructor.
		 */
		ShareMenuItemClickListener(final ShareActionProvider shareActionProvider, final byte marker) {
			this(shareActionProvider);
		}

		final ShareActionProvider provider;

		@Override
		public final boolean onMenuItemClick(final MenuItem item) {
			final Intent intent = PlaylistModel.getInstance(provider.context, provider.historyFileName).chooseActivity(item.getItemId());
			if (intent != null) {
				provider.context.startActivity(intent);
			}
			// Reports the click as handled even when no intent was started.
			return true;
		}
	}
