/*
 * Builds one AudioService and one AudioCacheService, routes the application's binds to their
 * binders, and then drives everything through settle(), which alternates idling the main looper
 * with delivering started-service intents until neither has work left. A test opens a screen with
 * openFromHome, acts on it, calls settle() again and inspects played and the returned intents;
 * close() shuts the server. The media provider and the AsyncTask executor are set statically in
 * the constructor, so a second harness in the same test would replace the first one's provider.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs playlist screens the way the app joins them under Robolectric: the screen is picked on the
 * home screen, binds the real AudioService (which binds the real AudioCacheService), and every
 * service it starts (its playlist manager, the playback and cache services, FileDownloader,
 * SetRingtoneService) is handed its intent by settle(). TestServer serves http://localhost:8089/;
 * every data source plays for a minute; AsyncTasks run at once and post their results.
 */
final class ScreenHarness implements AutoCloseable {
    final Application app = RuntimeEnvironment.getApplication();
    final TestServer server;
    final AudioCacheService cacheService;
    final AudioService audioService;
    /** The data sources the player was handed, in order */
    final List<DataSource> played = new ArrayList<>();

    ScreenHarness() throws IOException {
        // 60000 ms per source means a track ends only when a test moves the clock on by a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = new TestServer();
        cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
        // AudioService and the screens bind the cache service with this intent; other binds get AudioService's binder
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
            new ComponentName(app, AudioCacheService.class), cacheService.onBind(null));
        Intent start = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, app, AudioService.class);
        // AudioService is created only after the cache binding is registered, because its create()
        // binds the cache; its own binder then answers every other bind.
        AudioService service = Robolectric.buildService(AudioService.class, start).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(start));
        audioService = service;
        // Delivers anything create() started before a test gets the harness.
        settle();
    }

    /** Picks the screen on the home screen and starts the activity the pick launched. */
    <T extends Activity> ActivityController<T> openFromHome(Class<T> screen) {
        Dashboard home = Robolectric.setupActivity(Dashboard.class);
        List<String> screens = Arrays.asList(home.getResources().getStringArray(R.array.dashboard_screens));
        // The screen must appear by simple name in dashboard_screens, or position is -1 and the
        // assertion fails.
        int position = screens.indexOf(screen.getSimpleName());
        assertTrue(screen.getSimpleName() + " is on the home screen", position >= 0);
        ListView list = home.getListView();
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        Intent launched = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), launched.getComponent().getClassName());
        // The screen is built from the intent that was actually launched, so it gets the extras
        // and flags the home screen sent; setup() runs it through to resumed.
        ActivityController<T> controller = Robolectric.buildActivity(screen, launched).setup();
        settle();
        return controller;
    }

    /**
     * Runs the main looper and hands each started service its intent, until nothing is left.
     * Returns the intents handed on, in order.
     */
    List<Intent> settle() {
        List<Intent> handled = new ArrayList<>();
        while (true) {
            // Idling runs posted work, which may start more services, so the loop ends only when
            // an idle leaves no started intent behind.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return handled;
            }
            handled.add(intent);
            String name = intent.getComponent().getClassName();
            // The two long-lived instances from the constructor get onStartCommand; any other
            // component is treated as an IntentService and a new instance is built for each
            // intent.
            if (name.equals(AudioService.class.getName())) {
                audioService.onStartCommand(intent, 0, 1);
            } else if (name.equals(AudioCacheService.class.getName())) {
                // a bind intent carries no action; only started ones are commands
                if (intent.getAction() != null) {
                    cacheService.onStartCommand(intent, 0, 1);
                }
            } else {
                runIntentService(name, intent);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void runIntentService(String name, Intent intent) {
        try {
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(name);
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        } catch (ClassNotFoundException e) {
            // A class name that cannot be found fails the test with the cause attached.
            throw new AssertionError(e);
        }
    }

    @Override
    public void close() {
        server.close();
    }
}
