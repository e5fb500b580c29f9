/*
 * Receives playlist-manager broadcasts and moves the playlist they announce into the activity.
 * LOADED and EXPANDED read that playlist from the manager's static getCurrentPlaylist rather than
 * from the intent. They apply the preference modes, sync it with the service, and refresh the list
 * and indicators. LOADED also saves it again and restarts the blink for a paused player.
 * NOT_LOADED starts an expansion whose result later arrives as EXPANDED, SAVED is ignored, and
 * ERROR matters only when expansion failed.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists that the manager loads or expands, and starts expansion when loading fails.
 */
public class Audio95502$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio95502 activity;

    public Audio95502$PlaylistManagerReceiver(Audio95502 audio)
    {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // flag says whether the service should be handed the new playlist directly. It starts
        // true, and each branch clears it when the service is unbound or already holds an
        // unrelated playlist.
        boolean flag = true;
        String s = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            // flag is computed before activity.playlist is replaced. It is true when the service
            // is bound and holds either no playlist or the activity's previous one.
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                flag = false;
            // The modes come from preferences, because a loaded playlist may carry different ones.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlayOrder playorder = activity.getShuffleMode();
            // The broadcast carries no playlist. It is read from the manager's static slot, and a
            // null there leaves the activity's playlist, list and indicators unchanged.
            Playlist playlist = Audio95502_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlayOrder(playorder);
                // activity.playlist already points at the new playlist here. So inside
                // syncServicePlaylist, the isIdenticalTo check compares the service's playlist
                // with the new one.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // A loaded playlist is saved again, in addition to being shown.
                activity.savePlaylist();
                // When flag is still true, audioService is non-null, because a null service
                // cleared flag above.
                if (flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                // The bar is enabled only if the service now holds a playlist that isSamePlaylist
                // with the new one.
                activity.refreshSeekBar();
                if (activity.audioService != null && activity.canSeek() && activity.audioService.getState() == PlayerState.Paused)
                    activity.startTimeBlink();
            }
        } else
        if ("com.DraleRo.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            // When there is nothing to load, the playlist is rebuilt from resources.
            activity.expandPlaylist();
        } else
        if ("com.DraleRo.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            if (activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
                flag = false;
            RepeatMode repeatmode1 = activity.getRepeatMode();
            PlayOrder playorder1 = activity.getShuffleMode();
            // Same steps as PLAYLIST_LOADED, except that no save is requested and the seek bar and
            // blink are not refreshed.
            Playlist playlist2 = Audio95502_PlaylistManager.getCurrentPlaylist();
            if (playlist2 != null)
            {
                activity.playlist = playlist2;
                activity.playlist.setRepeatMode(repeatmode1);
                activity.playlist.setPlayOrder(playorder1);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                if (flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back.
            activity.hideProgressIndicator();
        } else
        if (!"com.DraleRo.OumKalthoum.Audio95502.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s) && "com.DraleRo.OumKalthoum.Audio95502.PlaylistManager.broadcast.ERROR".equals(s))
        {
            // The status extra is an enum name. A missing extra skips the switch entirely.
            String s1 = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (s1 != null)
            {
                // valueOf throws on an unknown status. Only ERROR_EXPANDING hides the spinner.
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(s1);
                switch (playliststatus)
                {
                case ERROR_EXPANDING:
                    activity.hideProgressIndicator();
                    break;

                default:
                    break;
                }
            }
        }
    }
}
