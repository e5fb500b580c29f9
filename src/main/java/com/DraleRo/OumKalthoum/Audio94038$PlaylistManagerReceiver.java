/*
 * Applies playlist manager results to the owning screen. For LOADED and EXPANDED broadcasts the
 * playlist is taken from Audio94038_PlaylistManager's static current playlist, given the shuffle
 * and repeat modes stored in preferences, synced to the audio service and shown in the list; a
 * loaded list is also saved again. NOT_LOADED starts an expansion instead, and an ERROR with
 * status ERROR_EXPANDING hides the refresh spinner. The intents carry no playlist, so the
 * manager's current playlist is what each branch reads.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio94038$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Audio94038 activity;

    public Audio94038$PlaylistManagerReceiver(Audio94038 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action))
        {
            boolean thisList = false;
            // thisList is decided against the playlist shown before the swap. It is true when the
            // service has no playlist or holds that same list, so the service is handed the new
            // list only when it was not serving a different one.
            if (activity.audioService != null)
            {
                final Playlist audioServicePlaylist = activity.audioService.getPlaylist();
                if (audioServicePlaylist == null
                        || audioServicePlaylist.isSamePlaylist(activity.playlist))
                {
                    thisList = true;
                }
            }
            else
            {
                thisList = false;
            }

            // The stored modes are applied to the incoming list, so the user's choices replace
            // whatever modes the loaded playlist carried.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlaylistMode();
            final Playlist loadedPlaylist = Audio94038_PlaylistManager
                    .getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                activity.savePlaylist();
                if (thisList)
                {

                    // audioService is non-null here, since thisList can only become true inside
                    // the non-null check above.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // A service already paused on this list gets the progress ticker started, matching
                // the Paused case of the audio service receiver.
                if (activity.audioService != null && activity.isPlayingPlaylist())
                {
                    final PlayerState playerState = activity.audioService.getState();
                    if (playerState == PlayerState.Paused)
                    {
                        if (activity.progressTimer != null)
                        {
                            activity.progressTimer.start();
                        }
                    }
                }
            }
        }
        else if ("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action))
        {
            // No usable saved list, so expandPlaylist asks the manager to rebuild it; the expanded
            // result is handled by the PLAYLIST_EXPANDED branch below.
            activity.expandPlaylist();
        }
        else if ("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action))
        {
            // Same check as the LOADED branch; thisList keeps its initial false while the service
            // is unbound.
            boolean thisList = false;
            if (activity.audioService != null)
            {
                final Playlist audioServicePlaylist = activity.audioService.getPlaylist();
                if (audioServicePlaylist == null
                        || audioServicePlaylist.isSamePlaylist(activity.playlist))
                {
                    thisList = true;
                }
            }

            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getPlaylistMode();
            final Playlist expandedPlaylist = Audio94038_PlaylistManager
                    .getCurrentPlaylist();
            if (expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (thisList)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager holds no playlist.
            activity.hideRefreshProgress();
        }
        else if ("com.DraleRo.OumKalthoum.Audio94038.PlaylistManager.broadcast.ERROR"
                .equals(action))
        {
            final String strStatus = intent
                    .getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (strStatus != null)
            {
                // STATUS must name a PlaylistStatus constant, or valueOf throws
                // IllegalArgumentException. Statuses other than ERROR_EXPANDING leave the screen
                // unchanged.
                final PlaylistStatus status = PlaylistStatus.valueOf(strStatus);
                switch (status)
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

}
