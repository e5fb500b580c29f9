package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The playlist screens of issue 8. Every screen starts from the home screen, lists its tracks and
 * plays one; the jobs go through Audio95418, the screen's own views, menus and context menu, the
 * real services and the test server.
 */
@RunWith(RobolectricTestRunner.class)
public class Screens8Test {
    private static final Class<?>[] SCREENS = {
        Audio95417.class, Audio95418.class, Audio95420.class, Audio95421.class, Audio95422.class, Audio95423.class,
        Audio95428.class, Audio95472.class, Audio95474.class, Audio95477.class, Audio95479.class, Audio95481.class,
    };
    private static final String TRACK = "http://localhost:8089/track.wav";

    @Before
    public void storageIsMounted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(android.R.id.list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void play(ScreenHarness h, Activity a, int position) {
        shadowOf(list(a)).performItemClick(position);
        h.settle();
    }

    private static void click(ScreenHarness h, Audio95418 a, int id) {
        a.onClick(a.findViewById(id));
        h.settle();
    }

    private static void menu(ScreenHarness h, Activity a, int id) {
        shadowOf(a).clickMenuItem(id);
        h.settle();
    }

    private static void context(ScreenHarness h, Activity a, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        a.onContextItemSelected(item);
        h.settle();
    }

    private static DataSource lastPlayed(ScreenHarness h) {
        return h.played.get(h.played.size() - 1);
    }

    private static int indicator(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Intent nextStarted(ScreenHarness h, Class<?> service) {
        for (Intent i = shadowOf(h.app).getNextStartedService(); i != null; i = shadowOf(h.app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + service.getSimpleName() + " started");
    }

    @Test
    public void eachScreenStartsFromHomeListsItsTracksAndPlaysOne() throws Exception {
        for (Class<?> screen : SCREENS) {
            try (ScreenHarness h = new ScreenHarness()) {
                @SuppressWarnings("unchecked")
                ActivityController<? extends Activity> c = h.openFromHome((Class<? extends Activity>) screen);
                Activity a = c.get();
                assertEquals(screen.getSimpleName(), 4, list(a).getAdapter().getCount());
                play(h, a, 1);
                assertEquals(screen.getSimpleName(), DataSource.toDataSource(TRACK), lastPlayed(h));
                assertTrue(screen.getSimpleName(), h.audioService.isPlaying());
                c.pause().stop().destroy();
            }
        }
    }

    @Test
    public void showsItsPlaylistLoadedAndExpandedFromTheFeedAndRefreshExpandsAgain() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            // Nothing saved yet: LOAD finds no file, EXPAND replaces the feed entry with its item.
            assertEquals(4, list(a).getAdapter().getCount());
            assertEquals("Track 5", ((AudioItem) list(a).getAdapter().getItem(3)).getTitle());
            assertTrue(new File(a.getFilesDir(), "Audio95418_playlist.json").exists());

            shadowOf(a).clickMenuItem(R.id.refresh);
            List<Intent> handled = h.settle();
            assertEquals("com.DraleRo.OumKalthoum.Audio95418.PlaylistManager.action.EXPAND", handled.get(0).getAction());
            assertEquals(4, list(a).getAdapter().getCount());
        }
    }

    @Test
    public void playsAPickedTrackAndShowsItsTitleTimeAndProgress() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            play(h, a, 1);
            assertEquals(DataSource.toDataSource(TRACK), lastPlayed(h));
            assertTrue(text(a, R.id.track_title), text(a, R.id.track_title).contains("Track 2"));

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
            assertEquals(60000, bar.getMax());
            assertTrue("progress " + bar.getProgress(), bar.getProgress() >= 2000);
            assertEquals(TimeFormatter.format(bar.getProgress()), text(a, R.id.time_current));
            assertEquals("1:00", text(a, R.id.time_total));
        }
    }

    @Test
    public void pausesResumesStepsAndStops() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            play(h, a, 1);
            click(h, a, R.id.pause);
            assertTrue(h.audioService.isPaused());
            click(h, a, R.id.play);
            assertTrue(h.audioService.isPlaying());
            click(h, a, R.id.next);
            assertEquals("Track 3", h.audioService.getCurrentItem().getTitle());
            click(h, a, R.id.prev);
            assertEquals("Track 2", h.audioService.getCurrentItem().getTitle());
            menu(h, a, R.id.stop);
            assertTrue(h.audioService.isStopped());
        }
    }

    @Test
    public void seeksWithTheBar() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            play(h, a, 1);
            SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
            h.settle();
            assertTrue("position " + h.audioService.getPosition(), h.audioService.getPosition() >= 30000);
            assertEquals("0:30", text(a, R.id.time_current));
        }
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreShownAndKept() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            ActivityController<Audio95418> c = h.openFromHome(Audio95418.class);
            Audio95418 a = c.get();
            play(h, a, 1);
            menu(h, a, R.id.shuffle_mode_on);
            assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(a, R.id.indicator_shuffle));
            assertEquals(PlayOrder.SHUFFLE, h.audioService.getPlayOrder());
            menu(h, a, R.id.repeat_mode_single);
            assertEquals(R.drawable.ic_indicator_repeat_one, indicator(a, R.id.indicator_repeat));
            assertEquals(RepeatMode.ONE_TRACK, h.audioService.getRepeatMode());
            menu(h, a, R.id.repeat_mode_all);
            assertEquals(R.drawable.ic_indicator_repeat_all, indicator(a, R.id.indicator_repeat));
            assertEquals(RepeatMode.ALL_TRACKS, h.audioService.getRepeatMode());

            c.pause().stop().destroy();
            Audio95418 b = h.openFromHome(Audio95418.class).get();
            assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(b, R.id.indicator_shuffle));
            assertEquals(R.drawable.ic_indicator_repeat_all, indicator(b, R.id.indicator_repeat));
            menu(h, b, R.id.shuffle_mode_off);
            assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(b, R.id.indicator_shuffle));
            assertEquals(PlayOrder.SEQUENTIAL, h.audioService.getPlayOrder());
            menu(h, b, R.id.repeat_mode_off);
            assertEquals(R.drawable.ic_indicator_repeat_off, indicator(b, R.id.indicator_repeat));
            assertEquals(RepeatMode.OFF, h.audioService.getRepeatMode());
        }
    }

    @Test
    public void showsTrackInfoOfAFileAndOfALiveStream() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            ActivityController<Audio95418> c = h.openFromHome(Audio95418.class);
            context(h, c.get(), 6, 0);
            assertEquals("Track 1", dialogText(R.id.title_text));
            c.pause().stop().destroy();

            // Robolectric prepares a managed dialog only when it is created, so a new screen
            // shows the stream's.
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            context(h, a, 6, 2);
            assertTrue(dialogText(R.id.title_text), dialogText(R.id.title_text).startsWith("Track 3"));
            assertTrue(dialogText(R.id.shoutcast_text), dialogText(R.id.shoutcast_text).contains("128"));
        }
    }

    @Test
    public void setsATrackAsRingtoneNotificationAndAlarm() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            context(h, a, 1, 0);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));
            context(h, a, 2, 0);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_NOTIFICATION));
            context(h, a, 3, 0);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM));
        }
    }

    @Test
    public void refusesALiveStreamAsASoundAndAnySoundWithoutStorage() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            context(h, a, 2, 2);
            assertEquals(a.getString(R.string.unable_to_set_live_stream, a.getString(R.string.notification_sound)),
                    ShadowToast.getTextOfLatestToast());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
            context(h, a, 3, 0);
            assertEquals(a.getString(R.string.unable_to_set_no_external_storage, a.getString(R.string.alarm_sound)),
                    ShadowToast.getTextOfLatestToast());
            assertNull(RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_ALARM));
        }
    }

    @Test
    public void sharesATrack() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            context(h, a, 4, 1);
            Intent sent = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("Track 2"));
        }
    }

    @Test
    public void downloadsATrackDeletesItAndPlaysItFromTheCache() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            context(h, a, 12, 1);
            assertTrue(h.cacheService.isCached(TRACK));
            String path = h.cacheService.getFilePath(TRACK);
            assertTrue(new File(path).exists());
            context(h, a, 19, 1);
            assertFalse(h.cacheService.isCached(TRACK));
            assertFalse(new File(path).exists());

            context(h, a, 12, 1);
            play(h, a, 1);
            assertEquals(DataSource.toDataSource(h.cacheService.getFilePath(TRACK)), lastPlayed(h));
        }
    }

    @Test
    public void cancelsADownload() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            RoboMenuItem item = new RoboMenuItem(1);
            item.setGroupId(12);
            a.onContextItemSelected(item);
            nextStarted(h, FileDownloader.class);
            // what the downloader's DOWNLOADING broadcast does once it runs
            h.cacheService.setStatus(TRACK, CacheState.DOWNLOADING);
            item.setGroupId(13);
            a.onContextItemSelected(item);
            Intent cancel = nextStarted(h, FileDownloader.class);
            assertEquals("com.DraleRo.OumKalthoum.FileDownloader.action.CANCEL", cancel.getAction());
            assertEquals(TRACK, cancel.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI"));
        }
    }

    @Test
    public void showsTheAboutDialog() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            menu(h, a, R.id.about);
            assertEquals("Version 1.0", dialogText(R.id.app_version));
        }
    }

    @Test
    public void theUpArrowGoesBackHome() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Audio95418 a = h.openFromHome(Audio95418.class).get();
            shadowOf(a).clickMenuItem(android.R.id.home);
            Intent home = shadowOf(a).getNextStartedActivity();
            assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
        }
    }

    @Test
    public void rotationKeepsTheListAndTheTrack() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            ActivityController<Audio95418> c = h.openFromHome(Audio95418.class);
            play(h, c.get(), 1);
            c.recreate();
            h.settle();
            Audio95418 a = c.get();
            assertEquals(4, list(a).getAdapter().getCount());
            assertTrue(h.audioService.isPlaying());
            assertEquals("Track 2", h.audioService.getCurrentItem().getTitle());
            assertTrue(text(a, R.id.track_title), text(a, R.id.track_title).contains("Track 2"));
        }
    }
}
