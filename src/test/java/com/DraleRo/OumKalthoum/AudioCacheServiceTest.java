/*
 * Robolectric tests of AudioCacheService covering download into the cache, download errors,
 * missing external storage, saving and reloading the cache map, and deleting a cached file.
 * Robolectric only records started IntentServices, so runStartedServices drains and runs them by
 * hand. The media info provider records every data source a MediaPlayer is given, letting the
 * first test check which file was played. Each test gets a fresh TestServer, closed in tearDown.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the media info provider in setUp, one entry per data source set on any
     * MediaPlayer.
     */
    private final List<DataSource> sources = new ArrayList<>();
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Mounted storage is the default for every test; noExternalStorageRefusesTheDownload
        // overrides it before creating its service.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            // Every source reports a 1000 ms duration and no preparation delay, so playback can
            // start without real media.
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @After
    public void tearDown() {
        // Closed after each test, since setUp creates a new one every time.
        server.close();
    }

    private static AudioCacheService cacheOf(AudioService service) {
        // Reads the package-visible field directly, so tests use the service's own cache instance.
        return service.cacheService;
    }

    /** Runs the IntentServices (FileDownloader, AudioCacheSaver, AudioCacheLoader) the services started. */
    private void runStartedServices() {
        // The next intent is fetched after each run, so services started while handling one intent
        // are run in the same loop; intents for other services are taken off the queue without
        // running.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            if (name.equals(FileDownloader.class.getName())) {
                Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent();
            } else if (name.equals(AudioCacheSaver.class.getName())) {
                Robolectric.buildIntentService(AudioCacheSaver.class, intent).create().handleIntent();
            } else if (name.equals(AudioCacheLoader.class.getName())) {
                Robolectric.buildIntentService(AudioCacheLoader.class, intent).create().handleIntent();
            }
            // AudioServiceTest.idle is called after each intent, whichever service it named.
            AudioServiceTest.idle();
        }
    }

    @Test
    public void downloadsIntoTheCacheThenPlaysTheCachedCopy() {
        AudioService service = AudioServiceTest.bindAudioService(app);
        AudioCacheService cache = cacheOf(service);
        Playlist playlist = AudioServiceTest.playlist(RepeatMode.OFF,
                new String[] { AudioServiceTest.REMOTE }, new String[] { "file" });
        service.setPlaylist(playlist);

        // "download and play": the finished download starts the track from the cache
        assertTrue(cache.startDownload(AudioServiceTest.REMOTE, false, true));
        runStartedServices();

        File file = new File(cache.getFilePath(AudioServiceTest.REMOTE));
        assertEquals(4044, file.length());
        assertTrue(cache.getCacheItem(AudioServiceTest.REMOTE).isCached());
        assertEquals(CacheState.DOWNLOADED, cache.getCacheItem(AudioServiceTest.REMOTE).getState());
        assertTrue(service.isPlaying());
        assertFalse(service.isStreaming());
        // The last data source handed to the media player must be the cached file's path, not the
        // remote URI.
        assertEquals(DataSource.toDataSource(file.getPath()), sources.get(sources.size() - 1));
    }

    @Test
    public void downloadErrorMarksTheEntryAndReportsTheUri() {
        // A bare service, not bound through AudioService, so no playback follows the download.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        String uri = "http://localhost:8089/missing.wav";

        assertTrue(cache.startDownload(uri, false, false));
        runStartedServices();

        assertEquals(CacheState.ERROR, cache.getCacheItem(uri).getState());
        assertFalse(cache.getCacheItem(uri).isCached());
        assertFalse(new File(cache.getFilePath(uri)).exists());
        Intent error = null;
        // Keeps the last ERROR broadcast; if none was sent, error stays null and the asserts below
        // throw.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.DraleRo.OumKalthoum.AudioCache.broadcast.ERROR".equals(intent.getAction())) {
                error = intent;
            }
        }
        assertEquals(uri, error.getStringExtra("com.DraleRo.OumKalthoum.extra.FILE"));
        assertTrue(error.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE").contains("404"));
    }

    @Test
    public void noExternalStorageRefusesTheDownload() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();

        assertFalse(cache.startDownload(AudioServiceTest.REMOTE, false, false));
        // No IntentService may be queued when the download is refused.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void cacheMapIsSavedAndLoadedBack() {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        // Each switchCache is followed by runStartedServices so the saver and loader have finished
        // before the map is changed or read.
        cache.switchCache("Audio94035_cache.dat");
        runStartedServices();
        cache.setCached(AudioServiceTest.REMOTE, true);
        cache.setStatus(AudioServiceTest.REMOTE, CacheState.DOWNLOADED);
        // switching saves the current map under its own name, then loads the other file
        cache.switchCache("Audio94036_cache.dat");
        runStartedServices();
        // The entry set under the first file is absent after switching to the second.
        assertFalse(cache.hasItem(AudioServiceTest.REMOTE));

        cache.switchCache("Audio94035_cache.dat");
        runStartedServices();
        assertTrue(cache.getCacheItem(AudioServiceTest.REMOTE).isCached());
        assertEquals(CacheState.DOWNLOADED, cache.getStatus(AudioServiceTest.REMOTE));
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.startDownload(AudioServiceTest.REMOTE, false, false);
        runStartedServices();
        File file = new File(cache.getFilePath(AudioServiceTest.REMOTE));
        assertTrue(file.exists());

        Intent delete = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, app, AudioCacheService.class);
        delete.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", AudioServiceTest.REMOTE);
        // Runs AsyncTasks on the calling thread so the delete work has finished by the time
        // onStartCommand and idle return.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Delivered straight to onStartCommand with flags 0 and start id 1 instead of through
        // startService.
        cache.onStartCommand(delete, 0, 1);
        AudioServiceTest.idle();

        assertFalse(file.exists());
        assertFalse(cache.isCached(AudioServiceTest.REMOTE));
        // After deletion the entry stays, with state READY, rather than being removed.
        assertEquals(CacheState.READY, cache.getStatus(AudioServiceTest.REMOTE));
    }
}
