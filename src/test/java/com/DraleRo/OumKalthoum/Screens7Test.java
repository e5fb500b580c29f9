package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of the second screen group, through Audio94049, and every screen of the group started
 * from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Screens7Test {
    private static final String REMOTE = "http://localhost:8089/track.wav";

    private ScreenHarness h;
    private ActivityController<Audio94049> controller;
    private Audio94049 screen;

    @Before
    public void openScreen() throws Exception {
        h = new ScreenHarness();
        controller = h.openFromHome(Audio94049.class);
        screen = controller.get();
    }

    @After
    public void close() {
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

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        screen.onClick(screen.findViewById(id));
        h.settle();
    }

    /** The context-menu item of the given group for a row, as onCreateContextMenu numbers it. */
    private void contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        h.settle();
    }

    private List<Intent> menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        return h.settle();
    }

    private void play(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        h.settle();
    }

    private TextView infoText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (TextView) dialog.findViewById(id);
    }

    @Test
    public void showsItsPlaylistLoadedThroughItsManagerAndRefreshExpandsItAgain() {
        // the feed entry was replaced by the feed's one item
        assertEquals(4, list().getAdapter().getCount());
        AudioItem fromFeed = (AudioItem) list().getAdapter().getItem(3);
        assertEquals("Track 5", fromFeed.getTitle());
        assertEquals("http://localhost:8089/track2.wav", fromFeed.getUri());

        List<Intent> handled = menu(R.id.refresh);
        assertEquals("com.DraleRo.OumKalthoum.Audio94049.PlaylistManager.action.EXPAND", handled.get(0).getAction());
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Track 5", ((AudioItem) list().getAdapter().getItem(3)).getTitle());
    }

    @Test
    public void playsAPickedTrackAndShowsItsTitleTimeAndProgress() {
        pick(1);

        assertTrue(h.audioService.isPlaying());
        assertEquals("Track 2", h.audioService.getCurrentItem().getTitle());
        assertEquals(DataSource.toDataSource(REMOTE), h.played.get(h.played.size() - 1));
        assertTrue(text(R.id.track_title).contains("Track 2"));
        assertEquals("1:00", text(R.id.time_total));

        play(5);
        // the bar moves once a second
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(60000, bar.getMax());
        assertTrue(bar.getProgress() >= 4000);
        assertEquals(TimeFormatter.format(bar.getProgress()), text(R.id.time_current));
    }

    @Test
    public void pausesResumesStopsAndSkipsForwardAndBack() {
        pick(1);

        click(R.id.pause);
        assertTrue(h.audioService.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertTrue(h.audioService.isPlaying());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        click(R.id.next);
        assertEquals("Track 3", h.audioService.getCurrentItem().getTitle());
        click(R.id.prev);
        assertEquals("Track 2", h.audioService.getCurrentItem().getTitle());

        menu(R.id.stop);
        assertTrue(h.audioService.isStopped());
    }

    @Test
    public void seeksWithTheBar() {
        pick(1);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);

        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        h.settle();

        assertEquals(30000, h.audioService.getPosition());
        assertEquals("0:30", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreShownAndKept() {
        pick(1);

        menu(R.id.shuffle_mode_on);
        menu(R.id.repeat_mode_single);
        assertEquals(PlayOrder.SHUFFLE, h.audioService.getPlaylist().getPlayOrder());
        assertEquals(RepeatMode.ONE_TRACK, h.audioService.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((android.widget.ImageView)
            screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_indicator_repeat_one, shadowOf(((android.widget.ImageView)
            screen.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());

        menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, h.audioService.getRepeatMode());
        menu(R.id.shuffle_mode_off);
        menu(R.id.repeat_mode_off);
        menu(R.id.shuffle_mode_on);

        // kept: a new screen reads them back
        controller.pause().stop().destroy();
        controller = h.openFromHome(Audio94049.class);
        screen = controller.get();
        assertEquals(PlayOrder.SHUFFLE, screen.getShuffleMode());
        assertEquals(RepeatMode.OFF, screen.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((android.widget.ImageView)
            screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsTrackInfoForAFileAndForALiveStream() {
        ShadowMediaMetadataRetriever.addMetadata(REMOTE, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An artist");
        ShadowMediaMetadataRetriever.addMetadata(REMOTE, MediaMetadataRetriever.METADATA_KEY_YEAR, "1964");

        contextItem(6, 1);
        assertEquals("Track 2", infoText(R.id.title_text).getText().toString());
        assertEquals("An artist", infoText(R.id.artist_text).getText().toString());
        assertEquals("1964", infoText(R.id.year_text).getText().toString());
        assertEquals("A remote file", infoText(R.id.description_text).getText().toString());
        // Robolectric prepares a managed dialog only when it creates it
        screen.removeDialog(2);

        contextItem(6, 2);
        assertTrue(infoText(R.id.title_text).getText().toString().endsWith("Track 3 now"));
        String status = infoText(R.id.shoutcast_text).getText().toString();
        assertTrue(status, status.startsWith(screen.getString(R.string.metadata_status_online)));
        assertTrue(status, status.contains("128"));
    }

    @Test
    public void setsATrackAsRingtoneNotificationSoundAndAlarm() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        contextItem(1, 0);
        contextItem(2, 0);
        contextItem(3, 0);

        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_NOTIFICATION));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void sharesTheTrack() {
        contextItem(4, 1);

        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(screen.getString(R.string.listening_to, "Track 2 " + REMOTE),
            share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void downloadsATrackCancelsDeletesAndPlaysItFromTheCache() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // download without playing (12), then play it: the cached file is played
        contextItem(12, 1);
        assertTrue(h.cacheService.isCached(REMOTE));
        contextItem(15, 1);
        assertEquals(DataSource.toDataSource(h.cacheService.getFilePath(REMOTE)), h.played.get(h.played.size() - 1));

        // delete it from the cache
        contextItem(19, 1);
        assertFalse(h.cacheService.isCached(REMOTE));

        // cancelling a running download (11, then 13) stops the downloader
        RoboMenuItem download = new RoboMenuItem(1);
        download.setGroupId(11);
        screen.onContextItemSelected(download);
        Intent started = shadowOf(h.app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), started.getComponent().getClassName());
        // what the downloader broadcasts first once it runs
        h.app.sendBroadcast(new Intent("com.DraleRo.OumKalthoum.FileDownloader.broadcast.DOWNLOADING")
            .addCategory(Intent.CATEGORY_DEFAULT).putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", REMOTE)
            .putExtra("com.DraleRo.OumKalthoum.extra.TO_PATH", started.getStringExtra("com.DraleRo.OumKalthoum.extra.TO_PATH")));
        shadowOf(Looper.getMainLooper()).idle();
        RoboMenuItem cancel = new RoboMenuItem(1);
        cancel.setGroupId(13);
        screen.onContextItemSelected(cancel);
        Intent stop = shadowOf(h.app).getNextStartedService();
        assertEquals("com.DraleRo.OumKalthoum.FileDownloader.action.CANCEL", stop.getAction());
        assertEquals(REMOTE, stop.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI"));
    }

    @Test
    public void showsTheAboutDialog() {
        menu(R.id.about);

        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(shadowOf(about).getTitle().toString().contains(screen.getString(R.string.app_name)));
    }

    @Test
    public void theUpArrowGoesBackHome() {
        menu(android.R.id.home);

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void rotationKeepsTheListAndTheTrack() {
        pick(1);

        controller.recreate();
        h.settle();
        screen = controller.get();

        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Track 2", h.audioService.getCurrentItem().getTitle());
        assertTrue(h.audioService.isPlaying());
        assertTrue(text(R.id.track_title).contains("Track 2"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenStartsFromHomeListsItsTracksAndPlaysOne() throws Exception {
        h.close();
        Class<?>[] screens = {
            Audio94049.class, Audio94051.class, Audio94052.class, Audio94053.class, Audio94054.class,
            Audio94056.class, Audio94057.class, Audio94058.class, Audio94060.class, Audio95413.class,
            Audio95414.class, Audio95416.class,
        };
        for (Class<?> cls : screens) {
            h = new ScreenHarness();
            ActivityController<Activity> c = h.openFromHome((Class<Activity>) cls);
            ListView list = (ListView) c.get().findViewById(android.R.id.list);
            shadowOf(list).populateItems();
            assertEquals(cls.getSimpleName(), 4, list.getAdapter().getCount());
            assertEquals(cls.getSimpleName(), "Track 5", ((AudioItem) list.getAdapter().getItem(3)).getTitle());

            shadowOf(list).performItemClick(1);
            h.settle();
            assertTrue(cls.getSimpleName(), h.audioService.isPlaying());
            assertEquals(cls.getSimpleName(), "Track 2", h.audioService.getCurrentItem().getTitle());
            assertTrue(cls.getSimpleName(), ((TextView) c.get().findViewById(R.id.track_title)).getText().toString().contains("Track 2"));
            c.pause().stop().destroy();
            h.close();
        }
        h = new ScreenHarness();
    }
}
