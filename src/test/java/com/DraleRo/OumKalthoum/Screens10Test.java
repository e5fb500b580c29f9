package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of the first group of written screens, through Audio94037 (built from its helpers in
 * the shape of Audio94036), and the start of every screen of the group from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Screens10Test {
    private static final String FILE = "http://localhost:8089/track.wav";
    private static final String STREAM = "http://localhost:8089/stream";
    private static final Class<? extends Activity> SCREEN = Audio94037.class;

    /** Picks row on the screen's list, as a tap does, and lets the services act on it. */
    private static void tap(ScreenHarness h, Activity screen, int row) {
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(row);
        h.settle();
    }

    /** The long-press menu's item of the given group for row. */
    private static void contextItem(Activity screen, int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        ((View.OnClickListener) screen).onClick(screen.findViewById(id));
    }

    private static int drawableOf(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void seconds(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    @Test
    public void showsThePlaylistLoadedAndExpandedFromTheFeedAndRefreshExpandsAgain() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            ActivityController<? extends Activity> c = h.openFromHome(SCREEN);
            Activity screen = c.get();
            ListAdapter rows = ((ListActivity) screen).getListAdapter();
            assertEquals(4, rows.getCount());
            assertEquals("Track 1", ((AudioItem) rows.getItem(0)).getTitle());
            // the feed entry is replaced by the feed's enclosure
            assertEquals("Track 5", ((AudioItem) rows.getItem(3)).getTitle());
            assertEquals("http://localhost:8089/track2.wav", ((AudioItem) rows.getItem(3)).getUri());

            shadowOf(screen).clickMenuItem(R.id.refresh);
            List<Intent> handled = h.settle();
            assertEquals("com.DraleRo.OumKalthoum." + SCREEN.getSimpleName() + ".PlaylistManager.action.EXPAND", handled.get(0).getAction());
            assertEquals(4, ((ListActivity) screen).getListAdapter().getCount());
            assertEquals("Track 5", ((AudioItem) ((ListActivity) screen).getListAdapter().getItem(3)).getTitle());
        }
    }

    @Test
    public void playsAPickedTrackAndShowsItsTitleTimeAndProgress() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Activity screen = h.openFromHome(SCREEN).get();
            tap(h, screen, 1);
            assertEquals(DataSource.toDataSource(FILE), h.played.get(h.played.size() - 1));
            assertTrue(h.audioService.isPlaying());
            assertTrue(text(screen, R.id.track_title).contains("Track 2"));
            assertEquals("1:00", text(screen, R.id.time_total));

            seconds(3);
            // the bar and the elapsed time follow the player once a second
            int progress = ((SeekBar) screen.findViewById(R.id.seekbar)).getProgress();
            assertTrue(String.valueOf(progress), progress >= 2000 && progress <= 3000);
            assertEquals("0:02", text(screen, R.id.time_current));
        }
    }

    @Test
    public void pauseResumeStopNextAndPrevious() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Activity screen = h.openFromHome(SCREEN).get();
            tap(h, screen, 1);

            click(screen, R.id.pause);
            h.settle();
            assertTrue(h.audioService.isPaused());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());

            click(screen, R.id.play);
            h.settle();
            assertTrue(h.audioService.isPlaying());
            assertEquals(FILE, h.audioService.getCurrentItem().getUri());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

            click(screen, R.id.next);
            h.settle();
            assertEquals(STREAM, h.audioService.getCurrentItem().getUri());

            click(screen, R.id.prev);
            h.settle();
            assertEquals(FILE, h.audioService.getCurrentItem().getUri());

            shadowOf(screen).clickMenuItem(R.id.stop);
            h.settle();
            assertTrue(h.audioService.isStopped());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        }
    }

    @Test
    public void seeksWithTheBar() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Activity screen = h.openFromHome(SCREEN).get();
            tap(h, screen, 1);
            SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);

            shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(30000, h.audioService.getPosition());
            assertEquals("0:30", text(screen, R.id.time_current));
        }
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreShownAndKept() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            ActivityController<? extends Activity> c = h.openFromHome(SCREEN);
            Activity screen = c.get();

            shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
            assertEquals(PlayOrder.SHUFFLE, h.audioService.getPlaylist().getPlayOrder());
            assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf(screen, R.id.indicator_shuffle));
            shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
            assertEquals(RepeatMode.ONE_TRACK, h.audioService.getRepeatMode());
            assertEquals(R.drawable.ic_indicator_repeat_one, drawableOf(screen, R.id.indicator_repeat));
            shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
            assertEquals(RepeatMode.ALL_TRACKS, h.audioService.getRepeatMode());
            assertEquals(R.drawable.ic_indicator_repeat_all, drawableOf(screen, R.id.indicator_repeat));

            // kept: a new instance of the screen reads the modes back
            c.pause().stop().destroy();
            Activity again = h.openFromHome(SCREEN).get();
            assertEquals(PlayOrder.SHUFFLE, h.audioService.getPlaylist().getPlayOrder());
            assertEquals(RepeatMode.ALL_TRACKS, h.audioService.getPlaylist().getRepeatMode());
            assertEquals(R.drawable.ic_indicator_repeat_all, drawableOf(again, R.id.indicator_repeat));

            shadowOf(again).clickMenuItem(R.id.shuffle_mode_off);
            shadowOf(again).clickMenuItem(R.id.repeat_mode_off);
            assertEquals(PlayOrder.SEQUENTIAL, h.audioService.getPlaylist().getPlayOrder());
            assertEquals(RepeatMode.OFF, h.audioService.getRepeatMode());
            assertEquals(R.drawable.ic_indicator_shuffle_off, drawableOf(again, R.id.indicator_shuffle));
            assertEquals(R.drawable.ic_indicator_repeat_off, drawableOf(again, R.id.indicator_repeat));
        }
    }

    @Test
    public void trackInfoShowsAFilesTagsAndAStreamsServerStatus() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            ShadowMediaMetadataRetriever.addMetadata(FILE, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
            ShadowMediaMetadataRetriever.addMetadata(FILE, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
            ActivityController<? extends Activity> c = h.openFromHome(SCREEN);
            Activity screen = c.get();

            contextItem(screen, 6, 1);
            h.settle();
            Dialog info = ShadowDialog.getLatestDialog();
            assertTrue(info.isShowing());
            assertEquals("Track 2", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
            assertEquals("The Artist", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
            assertEquals("The Album", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
            ((AlertDialog) info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(info.isShowing());

            // Robolectric prepares a managed dialog only when it creates it, so the stream's info
            // is asked for on a new instance of the screen.
            c.pause().stop().destroy();
            screen = h.openFromHome(SCREEN).get();
            contextItem(screen, 6, 2);
            h.settle();
            info = ShadowDialog.getLatestDialog();
            assertTrue(info.isShowing());
            assertEquals("Track 3\n\nTrack 3 now", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
            String status = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
            assertTrue(status, status.startsWith("Stream is online"));
            assertTrue(status, status.contains("Bitrate: 128 kbps"));
        }
    }

    @Test
    public void setsATrackAsRingtoneNotificationSoundAndAlarm() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Activity screen = h.openFromHome(SCREEN).get();
            int[][] groups = {{1, RingtoneManager.TYPE_RINGTONE}, {2, RingtoneManager.TYPE_NOTIFICATION}, {3, RingtoneManager.TYPE_ALARM}};
            for (int[] g : groups) {
                contextItem(screen, g[0], 0);
                List<Intent> handled = h.settle();
                assertEquals(SetRingtoneService.class.getName(), handled.get(0).getComponent().getClassName());
                assertEquals(g[1], handled.get(0).getIntExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", -1));
                assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, g[1]));
            }
        }
    }

    @Test
    public void sharesTheTrack() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Activity screen = h.openFromHome(SCREEN).get();
            tap(h, screen, 1);

            shadowOf(screen).clickMenuItem(R.id.share);
            Intent share = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Track 2"));

            contextItem(screen, 4, 0);
            share = shadowOf(screen).getNextStartedActivity();
            assertEquals("Listening to: Track 1", share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void downloadsCancelsDeletesAndPlaysFromTheCache() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Activity screen = h.openFromHome(SCREEN).get();

            // download with play: the cached copy is what the player gets
            contextItem(screen, 11, 1);
            h.settle();
            assertTrue(h.cacheService.isCached(FILE));
            String path = h.cacheService.getFilePath(FILE);
            assertTrue(new File(path).exists());
            assertEquals(DataSource.toDataSource(path), h.played.get(h.played.size() - 1));

            // delete it from the cache
            contextItem(screen, 19, 1);
            h.settle();
            assertFalse(h.cacheService.isCached(FILE));
            assertFalse(new File(path).exists());

            // cancel a download while the downloader works on it
            contextItem(screen, 12, 1);
            shadowOf(Looper.getMainLooper()).idle();
            Intent download = shadowOf(h.app).getNextStartedService();
            assertEquals(FileDownloader.class.getName(), download.getComponent().getClassName());
            h.cacheService.setStatus(FILE, CacheState.DOWNLOADING);
            contextItem(screen, 13, 1);
            Intent cancel = shadowOf(h.app).getNextStartedService();
            assertEquals("com.DraleRo.OumKalthoum.FileDownloader.action.CANCEL", cancel.getAction());
            assertEquals(FILE, cancel.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI"));
        }
    }

    @Test
    public void aboutDialogAndUpArrowHome() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            Activity screen = h.openFromHome(SCREEN).get();

            shadowOf(screen).clickMenuItem(R.id.about);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());

            shadowOf(screen).clickMenuItem(android.R.id.home);
            Intent home = shadowOf(screen).getNextStartedActivity();
            assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void rotationKeepsTheListAndTheTrack() throws Exception {
        try (ScreenHarness h = new ScreenHarness()) {
            ActivityController<? extends Activity> c = h.openFromHome(SCREEN);
            tap(h, c.get(), 1);

            c.recreate();
            h.settle();
            Activity rotated = c.get();
            assertEquals(4, ((ListActivity) rotated).getListAdapter().getCount());
            assertTrue(h.audioService.isPlaying());
            assertEquals(FILE, h.audioService.getCurrentItem().getUri());
            assertTrue(text(rotated, R.id.track_title).contains("Track 2"));
        }
    }

    @Test
    public void everyScreenStartsFromHomeListsItsTracksAndPlaysOne() throws Exception {
        Class<?>[] screens = {Audio94037.class, Audio94050.class, Audio94055.class, Audio95412.class, Audio95415.class,
                Audio95419.class, Audio95424.class, Audio95475.class, Audio95476.class, Audio95480.class};
        for (Class<?> cls : screens) {
            try (ScreenHarness h = new ScreenHarness()) {
                @SuppressWarnings("unchecked")
                Activity screen = h.openFromHome((Class<Activity>) cls).get();
                ListAdapter rows = ((android.app.ListActivity) screen).getListAdapter();
                assertEquals(cls.getSimpleName(), 4, rows.getCount());
                assertEquals(cls.getSimpleName(), "Track 5", ((AudioItem) rows.getItem(3)).getTitle());
                tap(h, screen, 1);
                assertTrue(cls.getSimpleName(), h.audioService.isPlaying());
                assertEquals(cls.getSimpleName(), DataSource.toDataSource(FILE), h.played.get(h.played.size() - 1));
            }
        }
    }
}
