package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of the playlist screens of issue 6, through Audio94036 as the app joins it: picked on
 * the home screen, bound to the real playback and cache services, its playlist loaded and expanded
 * by its manager from http://localhost:8089/feed.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class Screens6Test {
    private static final String FILE = "http://localhost:8089/track.wav";
    private static final String STREAM = "http://localhost:8089/stream";

    private ScreenHarness h;
    private ActivityController<Audio94036> c;
    private Audio94036 screen;

    @Before
    public void setUp() throws Exception {
        h = new ScreenHarness();
        c = h.openFromHome(Audio94036.class);
        screen = c.get();
    }

    @After
    public void tearDown() {
        h.close();
    }

    private ListView list() {
        ListView list = screen.getListView();
        shadowOf(list).populateItems();
        return list;
    }

    private void pick(int row) {
        shadowOf(list()).performItemClick(row);
        h.settle();
    }

    private void click(int id) {
        screen.onClick(screen.findViewById(id));
        h.settle();
    }

    /** Picks the context-menu item of this group on the row, as onCreateContextMenu offers it (or builds it). */
    private List<Intent> contextItem(int row, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, row, row));
        MenuItem item = null;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                item = menu.getItem(i);
            }
        }
        if (item == null) {
            item = menu.add(group, row, 0, "");
        }
        screen.onContextItemSelected(item);
        return h.settle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private DataSource lastPlayed() {
        return h.played.get(h.played.size() - 1);
    }

    @Test
    public void showsItsPlaylistExpandedByItsManagerAndRefreshExpandsAgain() {
        ListView list = list();
        assertEquals(4, list.getAdapter().getCount());
        // the feed entry is replaced by its enclosure
        assertEquals("Track 5", ((AudioItem) list.getAdapter().getItem(3)).getTitle());

        shadowOf(screen).clickMenuItem(R.id.refresh);
        List<Intent> handled = h.settle();

        assertTrue(handled.get(0).getAction().endsWith("Audio94036.PlaylistManager.action.EXPAND"));
        assertEquals(4, list().getAdapter().getCount());
    }

    @Test
    public void playsAPickedTrackAndShowsItsTitleTimeAndProgress() {
        pick(1);

        assertEquals(DataSource.toDataSource(FILE), lastPlayed());
        assertTrue(h.audioService.isPlaying());
        assertEquals("Track 2", text(R.id.track_title));
        assertEquals("1:00", text(R.id.time_total));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(60000, bar.getMax());
        // the bar moves once a second
        assertTrue(bar.getProgress() >= 4000);
        assertEquals(TimeFormatter.format(bar.getProgress()), text(R.id.time_current));
    }

    @Test
    public void pauseResumeStopNextAndPrevious() {
        pick(1);
        click(R.id.pause);
        assertTrue(h.audioService.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // a paused track's elapsed time blinks
        View time = screen.findViewById(R.id.time_current);
        int shown = time.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(shown, time.getVisibility());

        int played = h.played.size();
        click(R.id.play);
        assertTrue(h.audioService.isPlaying());
        assertEquals("resumed, not started again", played, h.played.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());

        click(R.id.next);
        assertEquals(DataSource.toDataSource(STREAM), lastPlayed());
        click(R.id.prev);
        assertEquals(DataSource.toDataSource(FILE), lastPlayed());

        shadowOf(screen).clickMenuItem(R.id.stop);
        h.settle();
        assertTrue(h.audioService.isStopped());
    }

    @Test
    public void seeksWithTheBar() {
        pick(1);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);

        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        h.settle();

        assertTrue(h.audioService.getPosition() >= 30000);
        assertEquals("0:30", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreShownAndKept() {
        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_on);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        h.settle();
        ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
        ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(shuffle.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        shadowOf(screen).clickMenuItem(R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        // kept: a new screen shows the saved modes, and the playlist plays by them
        c.pause().stop().destroy();
        c = h.openFromHome(Audio94036.class);
        screen = c.get();
        pick(1);
        assertEquals(PlayOrder.SHUFFLE, h.audioService.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, h.audioService.getRepeatMode());
        repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
        assertEquals(R.drawable.ic_indicator_repeat_all, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, h.audioService.getPlayOrder());
        assertEquals(RepeatMode.OFF, h.audioService.getRepeatMode());
    }

    @Test
    public void trackInfoShowsAFilesTagsAndAStreamsServerStatus() {
        ShadowMediaMetadataRetriever.addMetadata(FILE, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An artist");
        contextItem(1, 6);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Track 2", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("An artist", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        info.cancel();
        // Robolectric prepares a dialog only when it creates it; Android prepares it on every show
        screen.removeDialog(2);

        contextItem(2, 6);
        info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().endsWith("Track 3 now"));
        assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString()
                .startsWith(screen.getString(R.string.metadata_status_online)));
    }

    @Test
    public void setsATrackAsRingtoneNotificationOrAlarm() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        contextItem(0, 1);
        contextItem(0, 2);
        contextItem(0, 3);

        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void sharesTheTrack() {
        contextItem(1, 4);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Track 2"));

        pick(0);
        shadowOf(screen).clickMenuItem(R.id.share);
        share = shadowOf(screen).getNextStartedActivity();
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Track 1"));
    }

    @Test
    public void downloadsCancelsDeletesAndPlaysFromTheCache() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        contextItem(1, 12);
        assertTrue(h.cacheService.isCached(FILE));
        String path = h.cacheService.getFilePath(FILE);
        assertTrue(new File(path).exists());

        pick(1);
        assertEquals(DataSource.toDataSource(path), lastPlayed());
        assertFalse(h.audioService.isStreaming());

        contextItem(1, 19);
        assertFalse(h.cacheService.isCached(FILE));
        assertFalse(new File(path).exists());

        // a download in progress is cancelled: the downloader is told to stop it
        h.cacheService.setStatus(FILE, CacheState.DOWNLOADING);
        Intent cancel = contextItem(1, 13).get(0);
        assertEquals("com.DraleRo.OumKalthoum.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(FILE, cancel.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI"));
    }

    @Test
    public void showsTheAboutDialog() {
        shadowOf(screen).clickMenuItem(R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertNotNull(about);
        assertTrue(about.isShowing());
    }

    @Test
    public void upArrowGoesBackHome() {
        shadowOf(screen).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void rotationKeepsTheListAndTheTrack() {
        pick(1);
        c.recreate();
        screen = c.get();
        h.settle();

        assertEquals(4, list().getAdapter().getCount());
        assertEquals(DataSource.toDataSource(FILE), lastPlayed());
        assertTrue(h.audioService.isPlaying());
        assertEquals(1, screen.playlist.getCurrentIndex());
        assertEquals("Track 2", text(R.id.track_title));
    }

    private static final Class<?>[] SCREENS = {Audio94035.class, Audio94036.class, Audio94038.class, Audio94040.class,
            Audio94041.class, Audio94042.class, Audio94043.class, Audio94044.class, Audio94045.class, Audio94046.class,
            Audio94047.class, Audio94048.class};

    /** Each screen of issue 6 starts from the home screen, lists its expanded playlist and plays a picked track. */
    @Test
    public void everyScreenStartsListsAndPlays() throws Exception {
        h.close();
        for (Class<?> type : SCREENS) {
            try (ScreenHarness each = new ScreenHarness()) {
                @SuppressWarnings("unchecked")
                ActivityController<Activity> other = each.openFromHome((Class<Activity>) type);
                ListView list = ((ListActivity) other.get()).getListView();
                shadowOf(list).populateItems();
                assertEquals(type.getSimpleName(), 4, list.getAdapter().getCount());
                assertEquals(type.getSimpleName(), "Track 5", ((AudioItem) list.getAdapter().getItem(3)).getTitle());

                shadowOf(list).performItemClick(1);
                each.settle();
                assertEquals(type.getSimpleName(), DataSource.toDataSource(FILE), each.played.get(each.played.size() - 1));
                assertTrue(type.getSimpleName(), each.audioService.isPlaying());
                other.pause().stop().destroy();
            }
        }
        h = new ScreenHarness();
    }
}
