/*
 * Applies the playlist manager service's results to the list screen. A loaded or expanded playlist
 * replaces the screen's, takes the stored repeat and shuffle settings, and is handed to the audio
 * service so that the playing track stays selected when the service already plays a playlist with
 * the same identity; the list and indicators are then refreshed. A missing saved file triggers an
 * expand from resources, and a finished expand or an expand error hides the refresh spinner. Only
 * the load branch saves the playlist again and syncs the seek bar and pause blinking.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio95417PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * The list screen whose playlist and views are updated.
     */
    final Audio95417 audio;
    
    public Audio95417PlaylistManagerReceiver(final Audio95417 audio) {
        super();
        this.audio = audio;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Captured before the playlist is replaced: true when the service has no playlist or
            // holds one matching the screen's old playlist, in which case it is handed the new one
            // further down.
            final boolean b = this.audio.audioService != null && (this.audio.audioService.getPlaylist() == null || this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist));
            final RepeatMode repeatMode = this.audio.getRepeatMode();
            final PlayOrder playlistMode = this.audio.getPlaylistMode();
            final Playlist currentPlaylist = Audio95417_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                // The stored preferences override whatever modes the file carried.
                this.audio.playlist = currentPlaylist;
                this.audio.playlist.setRepeatMode(repeatMode);
                this.audio.playlist.setPlayOrder(playlistMode);
                // Hands the loaded playlist to the service, keeping its current track where possible.
                syncLoadedPlaylist: {
                    if (this.audio.audioService != null && currentPlaylist != null) {
                        final Playlist playlist = this.audio.audioService.getPlaylist();
                        if (playlist != null) {
                            Playlist.checkState();
                            // An identical service playlist only needs the player state copied. A
                            // playlist with another identity leaves the block, so the service
                            // keeps its own list.
                            if (!playlist.isIdenticalTo(this.audio.playlist)) {
                                if (!playlist.isSamePlaylist(currentPlaylist)) {
                                    break syncLoadedPlaylist;
                                }
                                // The old index is kept when it still points at the item the
                                // service is playing; otherwise the item is looked up in the new
                                // list, first as an item, then by uri. If the playing item moved
                                // from index 3 to 4, the search finds 4. An index of -1 or one out
                                // of range leaves the new list's index unchanged.
                                int indexOf = playlist.getCurrentIndex();
                                if (indexOf == -1 || !AudioItem.isSame(playlist.getItem(indexOf), this.audio.audioService.getCurrentItem())) {
                                    final AudioItem currentItem = this.audio.audioService.getCurrentItem();
                                    if (currentItem != null) {
                                        indexOf = currentPlaylist.indexOf(currentItem);
                                        if (indexOf == -1) {
                                            indexOf = currentPlaylist.indexOfUri(currentItem.getUri());
                                        }
                                    }
                                    else {
                                        indexOf = -1;
                                    }
                                }
                                if (currentPlaylist.isValidIndex(indexOf)) {
                                    currentPlaylist.setCurrentIndex(indexOf);
                                }
                            }
                            // Copies the service's state, so the new playlist reports the same
                            // player state as the service.
                            currentPlaylist.setPlayerState(this.audio.audioService.getState());
                        }
                        this.audio.audioService.setPlaylist(currentPlaylist);
                        this.audio.audioService.refresh();
                    }
                }
                this.audio.bindListView(this.audio.getListView());
                this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
                this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
                // Writes the loaded playlist back through the manager, which answers with
                // PLAYLIST_SAVED.
                this.audio.savePlaylist();
                // Hands the new playlist to the service when the check made before the swap said
                // it should follow this screen.
                if (b) {
                    this.audio.audioService.setPlaylist(this.audio.playlist);
                    this.audio.audioService.refresh();
                }
                final Audio95417 audio = this.audio;
                this.audio.refreshSeekBar();
                // A paused session of this playlist restarts the time-label blinking that the
                // audio receiver's Paused case would start.
                if (this.audio.audioService != null && this.audio.isPlaybackActive() && this.audio.audioService.getState() == PlayerState.Paused && this.audio.progressTimer != null) {
                    this.audio.progressTimer.start();
                }
            }
        }
        else if ("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved file: the playlist is built from resources instead, and its result
            // comes back as PLAYLIST_EXPANDED.
            this.audio.expandPlaylist();
        }
        else if ("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same check as for a load, taken before the playlist is replaced.
            final boolean b2 = this.audio.audioService != null && (this.audio.audioService.getPlaylist() == null || this.audio.audioService.getPlaylist().isSamePlaylist(this.audio.playlist));
            final RepeatMode repeatMode2 = this.audio.getRepeatMode();
            final PlayOrder playlistMode2 = this.audio.getPlaylistMode();
            final Playlist currentPlaylist2 = Audio95417_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist2 != null) {
                this.audio.playlist = currentPlaylist2;
                this.audio.playlist.setRepeatMode(repeatMode2);
                this.audio.playlist.setPlayOrder(playlistMode2);
                // Hands the expanded playlist to the service, keeping its current track where possible.
                syncExpandedPlaylist: {
                    if (this.audio.audioService != null && currentPlaylist2 != null) {
                        final Playlist playlist2 = this.audio.audioService.getPlaylist();
                        if (playlist2 != null) {
                            Playlist.checkState();
                            if (!playlist2.isIdenticalTo(this.audio.playlist)) {
                                if (!playlist2.isSamePlaylist(currentPlaylist2)) {
                                    break syncExpandedPlaylist;
                                }
                                int indexOf2 = playlist2.getCurrentIndex();
                                if (indexOf2 == -1 || !AudioItem.isSame(playlist2.getItem(indexOf2), this.audio.audioService.getCurrentItem())) {
                                    final AudioItem currentItem2 = this.audio.audioService.getCurrentItem();
                                    if (currentItem2 != null) {
                                        indexOf2 = currentPlaylist2.indexOf(currentItem2);
                                        if (indexOf2 == -1) {
                                            indexOf2 = currentPlaylist2.indexOfUri(currentItem2.getUri());
                                        }
                                    }
                                    else {
                                        indexOf2 = -1;
                                    }
                                }
                                if (currentPlaylist2.isValidIndex(indexOf2)) {
                                    currentPlaylist2.setCurrentIndex(indexOf2);
                                }
                            }
                            currentPlaylist2.setPlayerState(this.audio.audioService.getState());
                        }
                        this.audio.audioService.setPlaylist(currentPlaylist2);
                        this.audio.audioService.refresh();
                    }
                }
                this.audio.bindListView(this.audio.getListView());
                this.audio.updateShuffleIndicator(this.audio.getPlaylistMode());
                this.audio.updateRepeatIndicator(this.audio.getRepeatMode());
                if (b2) {
                    this.audio.audioService.setPlaylist(this.audio.playlist);
                    this.audio.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist was produced.
            this.audio.hideRefreshProgress();
        }
        else if ("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {}
        else if ("com.DraleRo.OumKalthoum.Audio95417.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
            if (stringExtra != null) {
                // STATUS must name a PlaylistStatus constant; only ERROR_EXPANDING changes the
                // screen, by hiding the spinner that expandPlaylist started.
                switch (PlaylistStatus.valueOf(stringExtra)) {
                    case ERROR_EXPANDING: {
                        this.audio.hideRefreshProgress();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}
