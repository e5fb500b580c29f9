/*
 * Finds every manifest service whose name ends in _PlaylistManager and runs its EXPAND, SAVE and
 * LOAD intents synchronously, then checks the broadcasts, the STATUS held in that manager's shared
 * preferences and the playlist in its static field. Each manager is reached only through
 * reflection: its number is cut from the class name, and its static playlist setter and getter are
 * found by signature, so one loop covers all of them. Broadcast checks count back from the newest
 * broadcast, so they still hold as broadcasts pile up across the loop.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Every playlist manager registered in the manifest, driven through its own intents: EXPAND (with
 * SAVE_AFTER_EXPANDING), SAVE and LOAD, and the statuses and broadcasts each reports.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix shared by every manager's extras: FILENAME, SAVE_AFTER_EXPANDING, STATUS and the four
     * array ids ending in _RES_ID.
     */
    private static final String EXTRA = "com.DraleRo.OumKalthoum.PlaylistManager.extra.";

    private Application app;
    private TestServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh server for each test, paired with close() in tearDown.
        server = new TestServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void expandsFromTheArraysSavesAndLoadsBackFresh() throws Exception {
        List<Class<?>> managers = managers();
        // Pins the manifest: adding or removing a manager without changing 71 fails here.
        assertEquals(71, managers.size());
        for (Class<?> manager : managers) {
            String n = number(manager);
            // Starts from an empty shell so that EXPAND adds the tracks while keeping the shell's
            // repeat mode and owner, which the later asserts check.
            setPlaylist(manager, shell(n));

            Intent expand = intent(manager, "EXPAND").putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
            for (String array : new String[] {"FILES", "TITLES", "DESCRIPTIONS", "TRACK_TYPES"}) {
                // Array resource names are AudioN_track_files, _titles, _descriptions and _types;
                // TRACK_TYPES is the only extra whose suffix is not its own lower-cased name.
                String name = "Audio" + n + "_track_" + (array.equals("TRACK_TYPES") ? "types" : array.toLowerCase());
                // getIdentifier gives 0 for a missing array, and that 0 is what the manager would
                // receive.
                expand.putExtra(EXTRA + array + "_RES_ID", app.getResources().getIdentifier(name, "array", app.getPackageName()));
            }
            run(manager, expand);
            // With SAVE_AFTER_EXPANDING, EXPANDED is sent and then SAVED, so SAVED is the newest
            // broadcast and EXPANDED the one before it.
            assertEquals(manager.getSimpleName(), "PLAYLIST_EXPANDED", broadcast(1));
            assertEquals(manager.getSimpleName(), "PLAYLIST_SAVED", broadcast(0));
            assertEquals(PlaylistStatus.SAVED, status(n));
            Playlist expanded = getPlaylist(manager);
            assertTracks(manager, expanded);
            assertEquals(RepeatMode.ONE_TRACK, expanded.getRepeatMode());
            assertEquals("Owner" + n, expanded.getOwner());

            // The held playlist is cleared first, so the playlist found after LOAD can only have
            // been set by LOAD.
            setPlaylist(manager, null);
            run(manager, intent(manager, "LOAD"));
            assertEquals(manager.getSimpleName(), "PLAYLIST_LOADED", broadcast(0));
            assertEquals(PlaylistStatus.FRESH, status(n));
            Playlist loaded = getPlaylist(manager);
            assertTracks(manager, loaded);
            // isSamePlaylist ties the loaded playlist to the expanded one, and the repeat mode
            // also survives the save.
            assertTrue(loaded.isSamePlaylist(expanded));
            assertEquals(RepeatMode.ONE_TRACK, loaded.getRepeatMode());
        }
    }

    @Test
    public void reportsAMissingOrStaleFileAsNotLoaded() throws Exception {
        for (Class<?> manager : managers()) {
            String n = number(manager);
            // No file has been written yet under this manager's filename, so LOAD reports
            // NOT_FOUND and leaves the playlist null.
            setPlaylist(manager, null);
            run(manager, intent(manager, "LOAD"));
            assertEquals(manager.getSimpleName(), "PLAYLIST_NOT_LOADED", broadcast(0));
            assertEquals(manager.getSimpleName(), PlaylistStatus.NOT_FOUND, status(n));
            assertNull(getPlaylist(manager));

            setPlaylist(manager, shell(n));
            run(manager, intent(manager, "SAVE"));
            assertEquals(manager.getSimpleName(), "PLAYLIST_SAVED", broadcast(0));
            setPlaylist(manager, null);
            // 25 hours is one hour past the one-day age limit, so a file that is otherwise valid
            // reads as STALE.
            backdate("Audio" + n + "_playlist.json", 25 * 60 * 60 * 1000L);
            run(manager, intent(manager, "LOAD"));
            assertEquals(manager.getSimpleName(), "PLAYLIST_NOT_LOADED", broadcast(0));
            assertEquals(manager.getSimpleName(), PlaylistStatus.STALE, status(n));
            assertNull(getPlaylist(manager));
        }
    }

    @Test
    public void reportsAFileThatIsNotAPlaylistAsALoadError() throws Exception {
        for (Class<?> manager : managers()) {
            String n = number(manager);
            setPlaylist(manager, null);
            // Non-JSON under the manager's filename makes parsing fail, which must show as
            // ERROR_LOADING both in the broadcast's STATUS extra and in the preferences.
            OutputStream out = app.openFileOutput("Audio" + n + "_playlist.json", Context.MODE_PRIVATE);
            out.write("not a playlist".getBytes("UTF-8"));
            out.close();
            run(manager, intent(manager, "LOAD"));
            assertEquals(manager.getSimpleName(), "PLAYLIST_NOT_LOADED", broadcast(0));
            assertEquals(manager.getSimpleName(), "ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
            assertEquals(manager.getSimpleName(), PlaylistStatus.ERROR_LOADING, status(n));
        }
    }

    @Test
    public void reportsAFeedThatCannotBeReadAsAnExpandError() throws Exception {
        // Every request for the feed path gets 404 with an empty body, so an expansion that reads
        // it must end in an ERROR broadcast and ERROR_EXPANDING status.
        server.serve("/feed.xml", 404, "");
        for (Class<?> manager : managers()) {
            String n = number(manager);
            setPlaylist(manager, shell(n));
            Intent expand = intent(manager, "EXPAND");
            // Every manager gets the same 94036 arrays instead of its own.
            expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio94036_track_files);
            expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio94036_track_titles);
            expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio94036_track_descriptions);
            expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio94036_track_types);
            run(manager, expand);
            assertEquals(manager.getSimpleName(), "ERROR", broadcast(0));
            assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
            assertEquals(PlaylistStatus.ERROR_EXPANDING, status(n));
        }
    }

    /** Makes the saved file older by `millis`, beyond the default maximum age of a day. */
    private void backdate(String filename, long millis) throws Exception {
        // Reads the whole file as JSON, subtracts millis from its timestamp field and writes it
        // back; MODE_PRIVATE replaces the file instead of appending. A missing file or a missing
        // timestamp throws.
        InputStream in = app.openFileInput(filename);
        JSONObject json = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        in.close();
        json.put("timestamp", json.getLong("timestamp") - millis);
        OutputStream out = app.openFileOutput(filename, Context.MODE_PRIVATE);
        out.write(json.toString().getBytes("UTF-8"));
        out.close();
    }

    /** The four shipped tracks, the feed replaced by its one item, resolved against the feed url. */
    private static void assertTracks(Class<?> manager, Playlist playlist) {
        assertNotNull(manager.getSimpleName(), playlist);
        assertEquals(4, playlist.size());
        String[] uris = {"tone.wav", "http://localhost:8089/track.wav", "http://localhost:8089/stream",
                "http://localhost:8089/track2.wav"};
        // getSource returns each item's TrackType; the feed's item counts as a FILE.
        TrackType[] types = {TrackType.ASSET, TrackType.FILE, TrackType.STREAM, TrackType.FILE};
        for (int i = 0; i < 4; i++) {
            assertEquals(uris[i], playlist.getItem(i).getUri());
            assertEquals(types[i], playlist.getItem(i).getSource());
        }
        // The title and description come from the feed, so index 3 shows that the replacement
        // happened.
        assertEquals("Track 5", playlist.getItem(3).getTitle());
        assertEquals("A file from the feed", playlist.getItem(3).getDescription());
    }

    /** The playlist a screen hands its manager before EXPAND: no tracks yet. */
    private Playlist shell(String n) {
        // SEQUENTIAL order, ONE_TRACK repeat and an owner derived from n; the expand and load
        // tests check that the last two survive.
        return new PlaylistExpander(app).setId("Audio" + n + "/playlist_527128_499528_" + n)
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL)
                .setRepeatMode(RepeatMode.ONE_TRACK).setOwner("Owner" + n).build();
    }

    private List<Class<?>> managers() throws Exception {
        List<Class<?>> managers = new ArrayList<Class<?>>();
        // GET_SERVICES fills services from the manifest, so only declared managers are tested,
        // each loaded by its full class name.
        for (ServiceInfo service : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            if (service.name.endsWith("_PlaylistManager")) {
                managers.add(Class.forName(service.name));
            }
        }
        return managers;
    }

    private static String number(Class<?> manager) {
        // Characters 5 to 9 of the simple name: for AudioNNNNN_PlaylistManager these are the five
        // after Audio; a name shorter than ten characters throws StringIndexOutOfBoundsException.
        return manager.getSimpleName().substring(5, 10);
    }

    private Intent intent(Class<?> manager, String action) {
        String n = number(manager);
        // The action embeds the manager's number, so each intent carries only that manager's
        // actions; FILENAME is the same AudioN_playlist.json that backdate and the load-error test
        // touch.
        return new Intent("com.DraleRo.OumKalthoum.Audio" + n + ".PlaylistManager.action." + action, null, app, manager)
                .putExtra(EXTRA + "FILENAME", "Audio" + n + "_playlist.json");
    }

    @SuppressWarnings("unchecked")
    private static void run(Class<?> manager, Intent intent) {
        // handleIntent calls onHandleIntent on the test thread, so broadcasts and preferences are
        // written before run returns.
        Robolectric.buildIntentService((Class<IntentService>) manager, intent).create().handleIntent();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws if no broadcast has been sent yet.
        return sent.get(sent.size() - 1);
    }

    /** The action name of the broadcast sent `back` places before the last one. */
    private String broadcast(int back) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // back 0 is the newest; only the last dot-separated part of the action is kept, so an
        // action ending in .PLAYLIST_SAVED gives PLAYLIST_SAVED.
        String action = sent.get(sent.size() - 1 - back).getAction();
        return action.substring(action.lastIndexOf('.') + 1);
    }

    private PlaylistStatus status(String n) {
        // A missing STATUS falls back to UNKNOWN; valueOf throws for any name that is not a
        // PlaylistStatus constant.
        return PlaylistStatus.valueOf(app.getSharedPreferences("com.DraleRo.OumKalthoum.Audio" + n + ".PlaylistManager",
                Context.MODE_PRIVATE).getString("STATUS", "UNKNOWN"));
    }

    /** The manager's static setter: its names differ from manager to manager. */
    private static void setPlaylist(Class<?> manager, Playlist playlist) throws Exception {
        // Takes the first static, one-parameter Playlist method among the declared ones;
        // setAccessible lets a private setter be called.
        for (Method method : manager.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0] == Playlist.class) {
                method.setAccessible(true);
                method.invoke(null, playlist);
                return;
            }
        }
        throw new AssertionError("no playlist setter in " + manager);
    }

    private static Playlist getPlaylist(Class<?> manager) throws Exception {
        // Same lookup for the getter: a static method with no parameters that returns Playlist.
        for (Method method : manager.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0
                    && method.getReturnType() == Playlist.class) {
                method.setAccessible(true);
                return (Playlist) method.invoke(null);
            }
        }
        throw new AssertionError("no playlist getter in " + manager);
    }
}
