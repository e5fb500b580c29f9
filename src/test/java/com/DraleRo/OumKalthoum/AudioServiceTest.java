/*
 * Drives AudioService through the start intents a screen sends, and checks its playback state, the
 * data sources handed to the shadow media player and the state broadcasts it emits. setUp binds
 * the service with AudioCacheService already bound, makes every source one second long so that
 * idling the main looper for a second ends a track, and records each STATE_CHANGED broadcast in
 * order. The static helpers build a playlist, send an action intent and drain the looper, and they
 * take the service as an argument.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    static final String FOLDER = "Audio94035/playlist_527128_499528_94035";
    static final String REMOTE = "http://localhost:8089/track.wav";

    private final Application app = RuntimeEnvironment.getApplication();
    /** The sources the player was asked to play, in order; each plays for one second. */
    private final List<DataSource> sources = new ArrayList<>();
    /**
     * Each STATE_CHANGED broadcast's state extra, in order of arrival; the last assertion compares
     * the whole sequence, so any extra or missing transition fails the test.
     */
    private final List<String> states = new ArrayList<>();
    private AudioService service;

    @Before
    public void setUp() {
        // Registered before the service is built so that every source is recorded; the 1000 ms
        // duration is what lets idleFor(one second) finish a track and trigger its completion.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        service = bindAudioService(app);
        IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
        // An intent category missing from the filter makes the match fail, so adding
        // CATEGORY_DEFAULT lets broadcasts that carry it arrive.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add(intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE"));
            }
        }, filter);
    }

    /** AudioService as a screen gets it: through its ServiceBinder, with AudioCacheService bound to it. */
    static AudioService bindAudioService(Application app) {
        // The cache service is created and its binder registered first, so when AudioService binds
        // it during create() the bind resolves to this instance.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        Intent bind = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, app, AudioService.class);
        // The cast shows that getService() hands back the AudioService instance itself, so tests
        // call it directly as well as through intents.
        AudioService service = (AudioService) ((ServiceBinder) Robolectric.buildService(AudioService.class, bind).create().get().onBind(bind)).getService();
        // Runs whatever create() and the binds posted to the main looper before the service is
        // returned.
        idle();
        return service;
    }

    /**
     * Titles are 1-based (Track 1, Track 2, ...) and are also passed as descriptions; types is
     * read alongside files, so it needs at least as many entries.
     */
    static Playlist playlist(RepeatMode repeat, String[] files, String[] types) {
        String[] titles = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            titles[i] = "Track " + (i + 1);
        }
        return new PlaylistExpander(RuntimeEnvironment.getApplication()).setId(FOLDER)
                .addTracks(files, titles, titles, types).setRepeatMode(repeat).build();
    }

    /**
     * A negative index leaves TRACK_INDEX out, as pause and stop need; after onStartCommand the
     * looper is drained so that preparing and the state broadcasts finish before the caller
     * asserts.
     */
    static void send(AudioService service, String action, int index) {
        Intent intent = new Intent(action, null, service, AudioService.class);
        if (index >= 0) {
            intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsPausesStopsAndAdvances() {
        // Track 0 is an asset and track 1 a remote file, so the test sees the switch from local to
        // streamed playback.
        Playlist playlist = playlist(RepeatMode.OFF, new String[] { "tone.wav", REMOTE }, new String[] { "asset", "file" });
        service.setPlaylist(playlist);
        service.refresh();

        send(service, service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        assertEquals("Track 1", service.getNowPlayingText());
        assertFalse(service.isStreaming());
        send(service, service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        assertEquals(PlayerState.Paused, playlist.getPlayerState());
        // Playing again after the pause resumes and emits a second Playing.
        send(service, service.getPlayAction(), 0);
        assertTrue(service.isPlaying());

        // the asset ends: the remote track follows, streamed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The one-second idle lets the 1000 ms asset complete; with OFF and a next track present,
        // the service moves to index 1 and prepares again, which gives the second Preparing.
        assertEquals(1, playlist.getCurrentIndex());
        assertTrue(service.isPlaying());
        assertTrue(service.isStreaming());
        // Index 1 is the remote track only if resuming after the pause handed over no new source.
        assertEquals(DataSource.toDataSource(REMOTE), sources.get(1));

        send(service, service.getStopAction(), -1);
        assertTrue(service.isStopped());
        // Preparing and Playing for the asset, Paused, Playing on resume, Preparing and Playing
        // for the remote track, then Stopped.
        assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing", "Preparing", "Playing", "Stopped"), states);
    }

    @Test
    public void lastTrackStopsOrWrapsByRepeatMode() {
        String[] files = { REMOTE, "http://localhost:8089/track2.wav" };
        String[] types = { "file", "file" };
        Playlist playlist = playlist(RepeatMode.OFF, files, types);
        service.setPlaylist(playlist);
        // Play starts at index 1, the last of the two remote tracks.
        send(service, service.getPlayAction(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With OFF, completing the last track stops playback instead of wrapping.
        assertTrue(service.isStopped());

        playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service, service.getPlayAction(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ALL_TRACKS makes the last track's completion wrap to index 0.
        assertTrue(service.isPlaying());
        assertEquals(0, playlist.getCurrentIndex());

        playlist.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK is set while index 0 plays, so its completion replays the same track: the
        // index stays 0 and the newest source is again the first remote file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(service.isPlaying());
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(DataSource.toDataSource(REMOTE), sources.get(sources.size() - 1));
    }
}
