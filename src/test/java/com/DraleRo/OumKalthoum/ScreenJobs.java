/*
 * Runs one shared Robolectric suite against whichever list screen a subclass passes in, together
 * with the other screens it names. Before each test a new harness opens that screen from the home
 * screen, and after it the harness is closed. Helpers pick rows, press buttons, choose menu and
 * context items, then settle the harness, which returns the intents it handled. Assertions then
 * read the playback service, the data sources the player received and the screen's views.
 * Subclasses can override the empty check hooks and the bar check, and can call checkAutoStart and
 * checkStreamInfoKeepsTitle with other screens of the group.
 */
package com.DraleRo.OumKalthoum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of a group of playlist screens, run through one screen of the group as the app joins
 * it: picked on the home screen, bound to the real playback and cache services, its playlist
 * loaded and expanded by its manager from http://localhost:8089/feed.xml. Each ScreensNTest names
 * its job screen and the screens of its group, each of which must start from the home screen,
 * list its tracks and play one.
 */
@RunWith(RobolectricTestRunner.class)
abstract class ScreenJobs<T extends ListActivity & View.OnClickListener> {
    /**
     * The feed puts this file on row 1 and the stream on row 2, and the assertions rely on those
     * positions when they pick rows by index.
     */
    static final String FILE = "http://localhost:8089/track.wav";
    static final String STREAM = "http://localhost:8089/stream";

    /**
     * The job screen class, opened before every test and reopened by reopen, and also the source
     * of the per-screen file name and action string.
     */
    private final Class<T> type;
    /**
     * The screens walked one by one by everyScreenStartsFromHomeListsItsTracksAndPlaysOne, each
     * with its own harness.
     */
    private final Class<?>[] screens;
    ScreenHarness h;
    private ActivityController<T> c;
    T screen;

    /**
     * The varargs allow a subclass to pass its job screen followed by any number of group screens,
     * or by none.
     */
    ScreenJobs(Class<T> type, Class<?>... screens) {
        this.type = type;
        this.screens = screens;
    }

    /**
     * JUnit runs this before each test, so no player, cache or list state carries over between
     * tests.
     */
    @Before
    public void openScreen() throws Exception {
        // The screen field comes from the controller, so later helpers that replace the controller
        // must also reassign the screen.
        h = new ScreenHarness();
        c = h.openFromHome(type);
        screen = c.get();
    }

    @After
    public void close() {
        // The null check is needed because everyScreenStartsFromHomeListsItsTracksAndPlaysOne
        // closes the shared harness and clears it.
        if (h != null) {
            h.close();
        }
    }

    /** Checks a group makes through its screen's own members, once a new screen has read the modes back. */
    void checkModesRead(PlayOrder order, RepeatMode repeat) {
    }

    /** Checks a group makes through its screen's own members, once the screen is rotated on the second track. */
    void checkRotated() {
    }

    /** The bar 3 s after a pick: its updater started with the track, so it shows the last whole second. */
    void checkBarAfterThreeSeconds(int progress) {
        // The bar is checked only from above, and the "0:02" label shows the elapsed time rounded
        // down to whole seconds.
        assertTrue(String.valueOf(progress), progress <= 3000);
        assertEquals("0:02", text(R.id.time_current));
    }

    /**
     * populateItems lays out the rows first, so that performItemClick and the adapter lookups have
     * rows to work on after any reload.
     */
    private ListView list() {
        ListView list = screen.getListView();
        shadowOf(list).populateItems();
        return list;
    }

    /**
     * The cast holds because the screen's adapter serves AudioItem rows, and it throws if the row
     * is out of range.
     */
    private AudioItem row(int row) {
        return (AudioItem) list().getAdapter().getItem(row);
    }

    /**
     * Settling after the click lets the binding, the play request and the view updates finish
     * before anything is asserted.
     */
    private void pick(int row) {
        shadowOf(list()).performItemClick(row);
        h.settle();
    }

    /**
     * onClick is called directly with the found view, which the T bound allows, so no touch events
     * or layout are needed.
     */
    private void click(int id) {
        screen.onClick(screen.findViewById(id));
        h.settle();
    }

    /**
     * This returns the intents handled while settling, so a caller can check which service action
     * a menu item sent.
     */
    private List<Intent> menu(int id) {
        shadowOf(screen).clickMenuItem(id);
        return h.settle();
    }

    /**
     * The old activity is paused, stopped and destroyed before a new one opens from home, so the
     * new one has to read the saved modes and playlist again.
     */
    private void reopen() {
        c.pause().stop().destroy();
        c = h.openFromHome(type);
        screen = c.get();
    }

    /** Picks the context-menu item of this group on the row, as onCreateContextMenu offers it (or numbers it). */
    private void select(int row, int group) {
        select(screen, row, group);
    }

    /**
     * The menu is built the same way the framework builds it, with no target view and with the row
     * as both position and id, so the screen's handler sees the same menu info it would get from a
     * long press.
     */
    private static void select(ListActivity screen, int row, int group) {
        ListView list = screen.getListView();
        shadowOf(list).populateItems();
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, row, row));
        MenuItem item = null;
        // If several items share the group, the last one wins. For group 6 on row 1, the item the
        // screen added for group 6 is the one selected.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                item = menu.getItem(i);
            }
        }
        if (item == null) {
            item = menu.add(group, row, 0, "");
        }
        screen.onContextItemSelected(item);
    }

    /**
     * This is the same as select but settles afterward, so the intents the item caused can be
     * returned.
     */
    List<Intent> contextItem(int row, int group) {
        select(row, group);
        return h.settle();
    }

    /**
     * This throws if the view is missing or is not a TextView, which itself points to a layout
     * mismatch.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * This returns the resource id the drawable was inflated from, so it can be compared with
     * R.drawable constants.
     */
    private int indicator(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The latest dialog must be showing before its text is read, so a dismissed or never-shown
     * dialog fails here and not with a stale read.
     */
    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * This throws if nothing has been played. Tests that clear the list first therefore also show
     * that a new play happened.
     */
    private DataSource lastPlayed() {
        return h.played.get(h.played.size() - 1);
    }

    @Test
    public void showsItsPlaylistLoadedAndExpandedFromTheFeedAndRefreshExpandsAgain() {
        // nothing saved yet: LOAD finds no file, EXPAND replaces the feed entry with the feed's enclosure
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Track 1", row(0).getTitle());
        assertEquals("Track 5", row(3).getTitle());
        assertEquals("http://localhost:8089/track2.wav", row(3).getUri());
        // The saved playlist file name is built from the screen class's simple name, so each
        // screen keeps its own file.
        assertTrue(new File(screen.getFilesDir(), type.getSimpleName() + "_playlist.json").exists());

        List<Intent> handled = menu(R.id.refresh);
        // The first intent handled after Refresh must be the manager's EXPAND action, whose name
        // is also built from the screen class name.
        assertEquals("com.DraleRo.OumKalthoum." + type.getSimpleName() + ".PlaylistManager.action.EXPAND", handled.get(0).getAction());
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("Track 5", row(3).getTitle());
    }

    /**
     * Row 1 is the remote file, so the player must get its URI as a data source and the total time
     * must read 1:00, which is the 60000 ms checked below.
     */
    @Test
    public void playsAPickedTrackAndShowsItsTitleTimeAndProgress() {
        pick(1);

        assertEquals(DataSource.toDataSource(FILE), lastPlayed());
        assertTrue(h.audioService.isPlaying());
        assertEquals("Track 2", h.audioService.getCurrentItem().getTitle());
        assertEquals("Track 2", text(R.id.track_title));
        assertEquals("1:00", text(R.id.time_total));

        // Advancing the main looper clock by 3 s runs the ticks that update the bar, posted about
        // once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the bar and the elapsed time follow the player once a second
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(60000, bar.getMax());
        // At least 2000 ms: the updater starts with the track, so after 3 s it has ticked at least
        // twice.
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 2000);
        assertEquals(TimeFormatter.format(bar.getProgress()), text(R.id.time_current));
        checkBarAfterThreeSeconds(bar.getProgress());
    }

    @Test
    public void pausesResumesStopsAndSkipsForwardAndBack() {
        pick(1);
        click(R.id.pause);
        assertTrue(h.audioService.isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        // a paused track's elapsed time blinks
        View time = screen.findViewById(R.id.time_current);
        int shown = time.getVisibility();
        // After 500 ms the blink has toggled the elapsed time's visibility once, so it must differ
        // from what was shown before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNotEquals(shown, time.getVisibility());

        // The play count is saved so that resuming can be told apart from restarting: a restart
        // would add a new data source.
        int played = h.played.size();
        click(R.id.play);
        assertTrue(h.audioService.isPlaying());
        assertEquals("resumed, not started again", played, h.played.size());
        assertEquals(FILE, h.audioService.getCurrentItem().getUri());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        // After a resume the blink stops, so the time is visible again after the same 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());

        // Next moves from row 1 to the stream on row 2, and Prev moves back. Each move sends a new
        // data source to the player.
        click(R.id.next);
        assertEquals("Track 3", h.audioService.getCurrentItem().getTitle());
        assertEquals(STREAM, h.audioService.getCurrentItem().getUri());
        assertEquals(DataSource.toDataSource(STREAM), lastPlayed());
        click(R.id.prev);
        assertEquals("Track 2", h.audioService.getCurrentItem().getTitle());
        assertEquals(FILE, h.audioService.getCurrentItem().getUri());
        assertEquals(DataSource.toDataSource(FILE), lastPlayed());

        menu(R.id.stop);
        assertTrue(h.audioService.isStopped());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void seeksWithTheBar() {
        pick(1);
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar);

        // The listener is called with fromUser set to true, as a drag would. 30000 ms is half of
        // the 60000 ms maximum, so the label reads 0:30.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        h.settle();

        assertEquals(30000, h.audioService.getPosition());
        assertEquals("0:30", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatFromTheMenuAreShownAndKept() {
        // Shuffle is checked on the service's playlist and repeat on the service itself. Each
        // choice must also change its indicator drawable.
        menu(R.id.shuffle_mode_on);
        assertEquals(PlayOrder.SHUFFLE, h.audioService.getPlaylist().getPlayOrder());
        assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
        menu(R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, h.audioService.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_one, indicator(R.id.indicator_repeat));
        menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, h.audioService.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));

        // kept: a new screen shows the saved modes, and the playlist plays by them
        reopen();
        // After reopening, both modes are read from the playlist the service holds, and a new pick
        // must play by them.
        assertEquals(PlayOrder.SHUFFLE, h.audioService.getPlaylist().getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, h.audioService.getPlaylist().getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, indicator(R.id.indicator_repeat));
        checkModesRead(PlayOrder.SHUFFLE, RepeatMode.ALL_TRACKS);
        pick(1);
        assertEquals(PlayOrder.SHUFFLE, h.audioService.getPlayOrder());
        assertEquals(RepeatMode.ALL_TRACKS, h.audioService.getRepeatMode());

        // Turning shuffle off must reach both the service and its playlist, or a reopened screen
        // would show shuffle on again.
        menu(R.id.shuffle_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, h.audioService.getPlayOrder());
        assertEquals(PlayOrder.SEQUENTIAL, h.audioService.getPlaylist().getPlayOrder());
        assertEquals(R.drawable.ic_indicator_shuffle_off, indicator(R.id.indicator_shuffle));
        menu(R.id.repeat_mode_off);
        assertEquals(RepeatMode.OFF, h.audioService.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_repeat_off, indicator(R.id.indicator_repeat));

        // Shuffle is turned back on and repeat left off, so the next reopen checks a mixed pair
        // and not just the defaults.
        menu(R.id.shuffle_mode_on);
        reopen();
        assertEquals(R.drawable.ic_indicator_shuffle_on, indicator(R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_off, indicator(R.id.indicator_repeat));
        checkModesRead(PlayOrder.SHUFFLE, RepeatMode.OFF);
    }

    @Test
    public void showsTrackInfoOfAFileAndOfALiveStream() {
        // Tags are registered for the file URI only. The stream's info comes from the served
        // status page, not from these tags.
        ShadowMediaMetadataRetriever.addMetadata(FILE, MediaMetadataRetriever.METADATA_KEY_ARTIST, "An artist");
        ShadowMediaMetadataRetriever.addMetadata(FILE, MediaMetadataRetriever.METADATA_KEY_ALBUM, "An album");
        ShadowMediaMetadataRetriever.addMetadata(FILE, MediaMetadataRetriever.METADATA_KEY_YEAR, "1964");

        // Group 6 opens the info dialog, here for row 1, the file.
        contextItem(1, 6);
        assertEquals("Track 2", dialogText(R.id.title_text));
        assertEquals("An artist", dialogText(R.id.artist_text));
        assertEquals("An album", dialogText(R.id.album_text));
        assertEquals("1964", dialogText(R.id.year_text));
        assertEquals("A remote file", dialogText(R.id.description_text));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button closes the dialog once the looper has run the dismissal.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isShowing());

        // Robolectric prepares a managed dialog only when it creates it, so the stream's info is
        // asked for on a new screen
        reopen();
        // Row 2 is the stream. Its title line joins the track title and the now-playing title with
        // a blank line.
        contextItem(2, 6);
        assertEquals("Track 3\n\nTrack 3 now", dialogText(R.id.title_text));
        String status = dialogText(R.id.shoutcast_text);
        assertTrue(status, status.startsWith(screen.getString(R.string.metadata_status_online)));
        assertTrue(status, status.contains("Bitrate: 128 kbps"));
        // 7.html: 12 listeners, 9 of them unique, of at most 100
        assertTrue(status, status.contains(screen.getString(R.string.metadata_current_listeners, 12, 9)));
    }

    @Test
    public void rotationWhileGettingAnAssetsInfoGetsItAgain() {
        // the tag fetch never ends, so its progress dialog still shows when the screen turns
        List<Runnable> fetches = new ArrayList<>();
        // Background work is queued into the list and never run, so the tag fetch stays pending
        // and its progress dialog stays up.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        select(0, 6);
        shadowOf(Looper.getMainLooper()).idle();
        // Dialog id 3 is the progress dialog the screen shows while the fetch runs.
        Dialog progress = shadowOf(screen).getDialogById(3);
        assertTrue(progress.isShowing());
        assertEquals(1, fetches.size());

        // Robolectric keeps shown dialogs to itself: the state gets the dialog as Activity saves it
        Bundle state = new Bundle();
        // State is saved before stop and destroy, in the same order a rotation would save it.
        c.pause().saveInstanceState(state).stop().destroy();
        Bundle dialogs = new Bundle();
        // These are the keys under which Activity saves and restores its managed dialogs: the list
        // of ids, one bundle per dialog, and the outer bundle holding them.
        dialogs.putIntArray("android:savedDialogIds", new int[] {3});
        dialogs.putBundle("android:dialog_3", progress.onSaveInstanceState());
        state.putBundle("android:savedDialogs", dialogs);
        // Clearing here means the count below sees only a fetch started by the recreated screen.
        fetches.clear();
        // the restored dialog is prepared before the manager has loaded the playlist again
        c = Robolectric.buildActivity(type, screen.getIntent()).setup(state);
        screen = c.get();
        assertEquals(1, fetches.size());
    }

    @Test
    public void setsATrackAsRingtoneNotificationSoundAndAlarm() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each pair is a context group and the ringtone type it must send to SetRingtoneService.
        // The default URI for that type must then be set.
        int[][] groups = {{1, RingtoneManager.TYPE_RINGTONE}, {2, RingtoneManager.TYPE_NOTIFICATION}, {3, RingtoneManager.TYPE_ALARM}};
        for (int[] g : groups) {
            List<Intent> handled = contextItem(0, g[0]);
            assertEquals(SetRingtoneService.class.getName(), handled.get(0).getComponent().getClassName());
            assertEquals(g[1], handled.get(0).getIntExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", -1));
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(screen, g[1]));
        }
    }

    @Test
    public void sharesTheTrack() {
        contextItem(1, 4);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Row 1's shared text holds its title and URI, while row 0's holds only the title.
        assertEquals(screen.getString(R.string.listening_to, "Track 2 " + FILE), share.getStringExtra(Intent.EXTRA_TEXT));
        contextItem(0, 4);
        share = shadowOf(screen).getNextStartedActivity();
        assertEquals(screen.getString(R.string.listening_to, "Track 1"), share.getStringExtra(Intent.EXTRA_TEXT));

        // With a track playing, the options menu's Share sends text that names the current track.
        pick(1);
        menu(R.id.share);
        share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Track 2"));
    }

    @Test
    public void downloadsATrackDeletesItAndPlaysItFromTheCache() {
        // External storage is reported as mounted for the cache actions in this test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // download without playing (12): a picked track that is cached plays from the cache
        contextItem(1, 12);
        assertTrue(h.cacheService.isCached(FILE));
        String path = h.cacheService.getFilePath(FILE);
        assertTrue(new File(path).exists());
        pick(1);
        // Once the file is cached, picking the row makes the player get the cached path and not
        // stream the URL.
        assertEquals(DataSource.toDataSource(path), lastPlayed());
        assertFalse(h.audioService.isStreaming());
        // play from the cache (15)
        h.played.clear();
        contextItem(1, 15);
        assertEquals(DataSource.toDataSource(path), lastPlayed());

        // delete it from the cache (19)
        contextItem(1, 19);
        assertFalse(h.cacheService.isCached(FILE));
        assertFalse(new File(path).exists());

        // download and play (11): the cached copy is what the player gets
        h.played.clear();
        // After the delete, group 11 downloads again and the player gets the new cached path.
        contextItem(1, 11);
        assertTrue(h.cacheService.isCached(FILE));
        path = h.cacheService.getFilePath(FILE);
        assertTrue(new File(path).exists());
        assertEquals(DataSource.toDataSource(path), lastPlayed());
    }

    @Test
    public void cancelsADownload() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        select(1, 12);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes intents as it reads them, so the later call returns the
        // cancel request and not this download.
        Intent download = shadowOf(h.app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), download.getComponent().getClassName());
        // what the downloader broadcasts first once it runs
        h.app.sendBroadcast(new Intent("com.DraleRo.OumKalthoum.FileDownloader.broadcast.DOWNLOADING")
            .addCategory(Intent.CATEGORY_DEFAULT).putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", FILE)
            .putExtra("com.DraleRo.OumKalthoum.extra.TO_PATH", download.getStringExtra("com.DraleRo.OumKalthoum.extra.TO_PATH")));
        shadowOf(Looper.getMainLooper()).idle();

        // Group 13 on the same row must send CANCEL to the downloader, with the same source URI.
        select(1, 13);
        Intent cancel = shadowOf(h.app).getNextStartedService();
        assertEquals("com.DraleRo.OumKalthoum.FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(FILE, cancel.getStringExtra("com.DraleRo.OumKalthoum.extra.FROM_URI"));
    }

    @Test
    public void showsTheAboutDialog() {
        menu(R.id.about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertTrue(shadowOf(about).getTitle().toString().contains(screen.getString(R.string.app_name)));
        assertEquals("Version 1.0", dialogText(R.id.app_version));
    }

    @Test
    public void theUpArrowGoesBackHome() {
        // android.R.id.home is the action bar's up arrow, and the home intent must carry the
        // CLEAR_TOP bit.
        menu(android.R.id.home);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void rotationKeepsTheListAndTheTrack() {
        pick(1);
        // recreate rebuilds the activity the way a configuration change does, so the screen field
        // must be taken again from the controller.
        c.recreate();
        screen = c.get();
        h.settle();

        assertEquals(4, list().getAdapter().getCount());
        assertEquals(DataSource.toDataSource(FILE), lastPlayed());
        assertTrue(h.audioService.isPlaying());
        assertEquals("Track 2", h.audioService.getCurrentItem().getTitle());
        assertEquals(FILE, h.audioService.getCurrentItem().getUri());
        assertEquals("Track 2", text(R.id.track_title));
        checkRotated();
    }

    /**
     * Each screen opened over another screen's stopped list starts its own first track; opened
     * again over its own stopped list, it leaves the player stopped.
     */
    @SuppressWarnings("unchecked")
    void checkAutoStart(Class<?>... starters) {
        // For each starter, a track is played and then stopped here, so the other screen opens
        // over a stopped list that is not its own.
        for (Class<?> each : starters) {
            String name = each.getSimpleName();
            pick(1);
            menu(R.id.stop);
            ActivityController<Activity> other = h.openFromHome((Class<Activity>) each);
            assertTrue(name, h.audioService.isPlaying());
            assertEquals(name, "Track 1", h.audioService.getCurrentItem().getTitle());

            // Stopping from the other screen makes the stopped list its own, so reopening it must
            // not start playback.
            shadowOf(other.get()).clickMenuItem(R.id.stop);
            h.settle();
            // The other screen is destroyed before it is reopened, so only one instance of it is
            // bound at a time.
            other.pause().stop().destroy();
            other = h.openFromHome((Class<Activity>) each);
            assertTrue(name, h.audioService.isStopped());
            other.pause().stop().destroy();
        }
    }

    /** A stream's info, asked for on each screen while its second track plays, leaves that track's title shown. */
    @SuppressWarnings("unchecked")
    void checkStreamInfoKeepsTitle(Class<?>... others) {
        for (Class<?> each : others) {
            String name = each.getSimpleName();
            ActivityController<Activity> other = h.openFromHome((Class<Activity>) each);
            // The other screens are not of type T, so rows are laid out and clicked here, and the
            // static select is used below.
            ListView list = ((ListActivity) other.get()).getListView();
            shadowOf(list).populateItems();
            shadowOf(list).performItemClick(1);
            h.settle();
            select((ListActivity) other.get(), 2, 6);
            h.settle();
            assertEquals(name, "Track 3\n\nTrack 3 now", dialogText(R.id.title_text));
            assertEquals(name, "Track 2", ((TextView) other.get().findViewById(R.id.track_title)).getText().toString());
            other.pause().stop().destroy();
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void everyScreenStartsFromHomeListsItsTracksAndPlaysOne() throws Exception {
        // The shared harness is closed and cleared, which also makes close() skip it later. Each
        // screen then gets a new harness that try-with-resources closes.
        h.close();
        h = null;
        for (Class<?> each : screens) {
            String name = each.getSimpleName();
            try (ScreenHarness harness = new ScreenHarness()) {
                ActivityController<Activity> other = harness.openFromHome((Class<Activity>) each);
                ListView list = ((ListActivity) other.get()).getListView();
                shadowOf(list).populateItems();
                assertEquals(name, 4, list.getAdapter().getCount());
                assertEquals(name, "Track 5", ((AudioItem) list.getAdapter().getItem(3)).getTitle());

                shadowOf(list).performItemClick(1);
                harness.settle();
                assertEquals(name, DataSource.toDataSource(FILE), harness.played.get(harness.played.size() - 1));
                assertTrue(name, harness.audioService.isPlaying());
                assertEquals(name, "Track 2", harness.audioService.getCurrentItem().getTitle());
                assertEquals(name, "Track 2", ((TextView) other.get().findViewById(R.id.track_title)).getText().toString());
                other.pause().stop().destroy();

                // back on the screen while its track plays: the track plays on
                int played = harness.played.size();
                other = harness.openFromHome((Class<Activity>) each);
                assertEquals(name, played, harness.played.size());
                assertEquals(name, "Track 2", harness.audioService.getCurrentItem().getTitle());
                other.pause().stop().destroy();
            }
        }
    }
}
