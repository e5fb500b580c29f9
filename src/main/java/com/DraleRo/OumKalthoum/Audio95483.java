/*
 * Shows one playlist in a list and turns taps, buttons and menu choices into start intents for
 * AudioService, AudioCacheService, SetRingtoneService and Audio95483_PlaylistManager, reading
 * results back through the bound services and the broadcast receivers. The playlist comes straight
 * from resource arrays in onCreate or, when expandable, from the manager, which receives it
 * through the static setCurrentPlaylist handoff before each SAVE or EXPAND intent. Shuffle and
 * repeat modes live in a named preferences file and are pushed to both the local playlist and the
 * service's playlist. The list scroll position is written to activity preferences on pause and
 * before a refresh, and read back when the adapter is bound. Track info requests pass through two
 * managed dialogs, and their pending item and results are kept in the instance-state bundle so a
 * rotation can resume them.
 */
package com.DraleRo.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Activity that shows one fixed playlist. It controls AudioService by sending it start intents and
 * binds to it to read its state. It also reacts to broadcasts from the audio service,
 * SetRingtoneService and Audio95483_PlaylistManager. Receivers and the service binding exist only
 * between onStart and onStop.
 */
public class Audio95483 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Ids for showDialog, switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int WAITING_FOR_TRACK_INFO_DIALOG = 3;
	/**
	 * Keys of the instance-state bundle. onSaveInstanceState writes them all and onCreate reads
	 * them back, except SAVED_LIST_STATE, which onRestoreInstanceState reads so onResume can apply
	 * it to the list view.
	 */
	private static final String SAVED_TRACK_INFO = "ShowingTrackInfo";
	private static final String SAVED_7DELIVERS_TRACK = "GettingTrackInfo";
	private static final String SAVED_7DELIVERS_HTML = "LastBad7Html";
	private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String SAVED_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String SAVED_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String SAVED_NEED_REFRESHACTION = "NeedRefreshAction";
	private static final String SAVED_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String SAVED_LIST_STATE = "listState";
	private static final String SAVED_STATUS_TEXT = "StatusText";
	/**
	 * Keys in the activity's private preferences, written by savePlaybackState; bindListAdapter
	 * reads back only the list index and top, each defaulting to 0.
	 */
	private static final String PREFS_LIST_INDEX = "listIndex";
	private static final String PREFS_LIST_TOP = "listTop";
	private static final String PREFS_PLAYER_STATE = "playerState";
	private static final String PREFS_CURRENT_TRACK = "currentTrack";
	/**
	 * Named preferences file holding the shuffle and repeat modes as enum names, read by
	 * getShuffleMode and getRepeatMode and written by applyShuffleMode and applyRepeatMode.
	 */
	private static final String AUDIO_PREFS_NAME = "com.DraleRo.OumKalthoum.AudioActivity";
	private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * File name sent to the playlist manager with every load, save and expand request.
	 */
	private static final String PLAYLIST_FILENAME  = "Audio95483_playlist.json";
	/**
	 * Used as the playlist id when building a playlist, and as the asset folder for track info
	 * when no playlist exists.
	 */
	private static final String PLAYLIST_HREF      = "Audio95483/playlist_527128_499528_95483";
	/**
	 * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000. onCreate and onRestart pass it to
	 * loadPlaylist; onCreate passes 0 instead while track info is shown or pending.
	 */
	private static final int TRACK_MIN_TIME = 1000 * 60 * 60 * 24;
	static boolean autoPlayEnabled = true;
	/**
	 * Static, so one helper is shared by every instance; onCreate asks it whether the action bar
	 * shows home-as-up.
	 */
	private static HomeAsUpHelper actionBarHelper = new HomeAsUpHelper();
	
	Playlist playlist;
	SeekBar seekBar;
	String statusText;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Guards the refilling of the track info dialog in onPrepareDialog. It is kept in the bundle,
	 * and when set, onCreate loads the playlist with age 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Texts shown by the track info dialog, filled by setTrackInfo and kept in the bundle;
	 * onPrepareDialog hides each section whose text is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDetail;
	/**
	 * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState and reset to 0
	 * for a new track.
	 */
	int trackInfoScrollY;
	/**
	 * URI of a live stream whose metadata request last failed; volatile, so a write on any thread
	 * is seen by the others. hasNewBadHtml compares against it to skip a repeat request.
	 */
	volatile String lastBadHtml;
	/**
	 * Added to adapter positions to turn them into playlist indices in clicks and context menus.
	 */
	private int listOffset;
	/**
	 * Set when the progress indicator was requested before refreshMenuItem existed;
	 * onCreateOptionsMenu then shows it. Kept in the bundle.
	 */
	private boolean progressRunning;
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps the refresh item; onCreate sets it from playlistExpandable,
	 * or restores it from the bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * List view state from the bundle, applied once in onResume and then cleared, so a later
	 * resume does not jump back to it.
	 */
	private Parcelable listState;
	/**
	 * True only on a fresh create; bindListAdapter uses it once to start track 0, so a recreated
	 * activity does not restart playback.
	 */
	boolean needsInitialSync;
	AudioService audioService;
	private Audio95483$AudioServiceReceiver audioServiceReceiver;
	private Audio95483$SetRingtoneReceiver ringtoneReceiver;
	private Audio95483$PlaylistManagerReceiver playlistReceiver;
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * Together with serviceBound, keeps onStart from binding to AudioService a second time while a
	 * bind is pending or live.
	 */
	private boolean serviceBindRequested;
	boolean serviceBound;
	/**
	 * When non-null, cache actions call it directly; otherwise they send start intents to
	 * AudioCacheService.
	 */
	AudioCacheService cacheService;
	boolean cacheBound;
	/**
	 * Feature switches, all true from the constructor; they decide which context menu entries are
	 * added and which are acted on.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareMenuEnabled;
	boolean updatePending;
	/**
	 * Screen rotation recorded in onCreate; -1 until then.
	 */
	private int displayRotation;
	/**
	 * -1 until onCreate resolves it through ThemeHelper; also supplies the app title used in share
	 * texts.
	 */
	private int themeId;
	/**
	 * Playback mode re-read from PodcastPreferences at each onStart.
	 */
	private PlaybackMode streamMode;
	private Toast toast;
	private CacheStatusTask metadataTask;
	/**
	 * Track info task in flight, kept so onDestroy can cancel it.
	 */
	TrackInfoTask loadingTask;
	PlaylistLoadTask pendingTask;
	/**
	 * Track whose info the waiting dialog should load; kept in the bundle so a rotation during
	 * loading restarts the request.
	 */
	AudioItem pendingItem;
	/**
	 * Created in the constructor, so runnables posted to it run on the thread that built the
	 * activity.
	 */
	private final Handler handler;
	private ServiceConnection audioConnection;
	private ServiceConnection playlistConnection;
	/**
	 * Ticker wrapping the blink runnable, started and stopped by startBlinking and stopBlinking.
	 */
	ProgressTicker positionUpdater;
	/**
	 * Posted on the seek bar one second ahead while the service plays, so the bar keeps advancing.
	 */
	Runnable progressUpdater;
	
	public Audio95483() {
		super();
		themeId = -1;
		streamMode = PlaybackMode.STREAM;
		toast = null;
		serviceBound = false;
		serviceBindRequested = false;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareMenuEnabled = true;
		updatePending = false;
		handler = new Handler();
		displayRotation = -1;
		// These objects are made once and hold this activity. unbindService must receive the same
		// ServiceConnection that was given to bindService, so the connections live in fields
		// rather than being built per call.
		audioConnection = new Audio95483ServiceConnection(this);
		playlistConnection = new Audio95483CacheConnection(this);
		positionUpdater = new ProgressTicker(new Audio95483BlinkRunnable(this));
		progressUpdater = new AudioProgressUpdater(this);
	}
	
	/**
	 * Formats a track with R.string.listening_to, using a title built from its title, album,
	 * artist and year, plus the URI when showsUri is true. For a null track, or one with neither
	 * title nor URI, an empty title is formatted.
	 */
	private String buildDisplayTitle(AudioItem track)
	{
		String title = "";
		if (track != null) {
			String trackTitle = track.getTitle();
			if ((trackTitle != null) && (trackTitle.length() > 0)) {
				title = trackTitle;
				String trackAlbum = track.getAlbum();
				boolean hasAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
				String trackArtist = track.getArtist();
				boolean hasArtist = (trackArtist != null) && (trackArtist.length() > 0);
				String trackYear = track.getYear();
				boolean hasYear = (trackYear != null) && (trackYear.length() > 0);
				// Parentheses appear only when album, artist or year is present, and the present
				// parts are joined by commas in that order. Title A, artist B and year 1960 give A
				// (B, 1960); year alone gives A (1960).
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += trackAlbum;
						if (hasArtist) {
							title += ", " + trackArtist;
						}
						if (hasYear) {
							title += ", " + trackYear;
						}
					}
					else if (hasArtist) {
						title += trackArtist;
						if (hasYear) {
							title += ", " + trackYear;
						}
					}
					else if (hasYear) {
						title += trackYear;
					}
					title += ")";
				}
				if (track.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += track.getUri();
				}
			}
			else {
				// Without a title the URI stands alone; the showsUri check is not applied in this
				// branch.
				String fileName = track.getUri();
				if ((fileName != null) && (fileName.length() > 0)) {
					title = track.getUri();
				}
			}
		}
		return getString(R.string.listening_to, title);
	}
	    
	/**
	 * Asks SetRingtoneService to use a playlist track as the sound of ringtoneType, which is 1, 2
	 * or 4 as in getSoundTypeName, matching RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and
	 * TYPE_ALARM. External storage must be mounted, the index valid and the item not a live
	 * stream. Each refusal shows a toast. The receiver registered in onStart listens for the
	 * service's RINGTONE_SET and ERROR broadcasts.
	 */
	private void setAsSound(int trackNumber, int ringtoneType)
    {
    	String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	if (playlist != null) {
	    		AudioItem selectedItem = null;
	    		if (playlist.isValidIndex(trackNumber)) {
	    			selectedItem = playlist.getItem(trackNumber);
	    		}
	    		if (selectedItem != null) {
	    			if (selectedItem.getSource().isLiveStream()) {
	    				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
	    					Toast.LENGTH_LONG).show();
	    			}
	    			else if (!hasTelephony() && (ringtoneType == 1)) {
	    				// Type 1, the ringtone, is refused on devices without a phone radio.
	    				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
	    					Toast.LENGTH_LONG).show();
	    			}
	    			else {
	    				Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
	    				setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", selectedItem);
	    				setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	    				setRingtoneIntent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	    				startService(setRingtoneIntent);
	    			}
	    		}
	    		else {
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item,
	    				Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
	    }
	    else {
	    	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
	    		Toast.LENGTH_LONG).show();
	    }
    }
	
	/**
	 * Runs asynchronously. The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, handled by Audio95483$PlaylistManagerReceiver. minTrackTime is sent as the
	 * MAX_AGE_MILLISECS extra.
	 */
	private void loadPlaylist(long minTrackTime)
	{
		Intent mgrIntent = new Intent("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.action.LOAD", null, this,
			Audio95483_PlaylistManager.class);
		mgrIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		mgrIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", minTrackTime);
		startService(mgrIntent);
	}
	
	/**
	 * Attaches the playlist to the list: creates the adapter on first use, and after that only
	 * swaps the adapter's playlist. The scroll position saved by savePlaybackState is then
	 * restored, starting at row 0 with offset 0 when nothing was saved.
	 */
	void bindListAdapter(ListView list)
	{
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter =
					new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95483);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(PREFS_LIST_INDEX, 0);
				int listTop = prefs.getInt(PREFS_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Runs once per fresh create. Track 0 starts when the service is idle, or when it is
			// stopped while holding another playlist; any other state leaves playback alone. If
			// the playlist or the service is still missing, the flag stays set, so a later call
			// tries again.
			if (needsInitialSync && (playlist != null) && (audioService != null)) {
				boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !isCurrent)) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}
	
	/**
	 * Fills the dialog texts for forTrack, which must not be null. Metadata other than the shared
	 * empty instance (compared by reference) adds its song title under the track title after two
	 * line breaks, and builds a status block of online or offline, current and unique listeners,
	 * peak, max and bitrate, one per line. Artist, album and year are always cleared, so
	 * onPrepareDialog hides those rows.
	 */
	void setTrackInfo(AudioItem forTrack, TrackMetadata metadata)
	{
		if ((metadata != null) && (metadata != TrackMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = forTrack.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = forTrack.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate,
					Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = forTrack.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDetail = forTrack.getDescription();
	}
	
	/**
	 * Called when a metadata load finishes. loadingTask and pendingItem are cleared first so
	 * onSaveInstanceState does not save a request that has already completed. The dialog update
	 * itself is posted to the handler.
	 */
	void loadTrackInfo(AudioItem forTrack, TrackMetadata metadata)
	{
		loadingTask = null;
		pendingItem = null;
		if (handler != null) {
			// The runnable carries the track and metadata, and posting defers the dialog update to
			// a later message on the handler's thread.
			handler.post(new Audio95483TrackInfoRunnable(this, forTrack, metadata));
		}
	}
	
	/**
	 * SEQUENTIAL, and any value other than SHUFFLE, show the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder shuffleMode)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
        	switch (shuffleMode) {
        		case SEQUENTIAL:
        			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        			break;
        		case SHUFFLE:
        			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        			break;
        		default:
        			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        			break;
        	}
        }
	}
	
	/**
	 * Applies the order to the local playlist, then to the service's playlist, persists it, and
	 * shows message only when it is non-empty; menu callers pass null for no toast. The service's
	 * playlist is reshuffled only when there is no local playlist or its order differs from the
	 * local one, so a service sharing the freshly shuffled order keeps it.
	 */
	private void applyShuffleMode(PlayOrder shuffleMode, String message)
	{
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				// Stored as the enum name so getShuffleMode can read it back with valueOf.
				prefsEditor.putString(PREFS_PLAYLIST_MODE, shuffleMode.name());
				prefsEditor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicator != null) {
        	switch (repeatMode) {
				case OFF:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
	    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	    			break;
				case ALL_TRACKS:
	    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	    			break;
	    		default:
	    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    			break;
        	}
        }
	}
	
	/**
	 * Sets the mode on the service first, then on the local playlist, then persists it; either
	 * holder may be missing and is then skipped.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
   		if (playlist != null) {
   			playlist.setRepeatMode(repeatMode);
   		}
   		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREFS_REPEAT_MODE, repeatMode.name());
				prefsEditor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}
	
	/**
	 * isEnabled lets a caller force the stopped look; otherwise playing follows isServicePlaying.
	 * Once both views are found, play and pause always get opposite visibility.
	 */
	void updatePlayPauseButtons(boolean isEnabled)
	{
		boolean isPlaying = isEnabled && isServicePlaying();
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (isPlaying) {
        		playButton.setVisibility(View.GONE);
        	}
        	else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (isPlaying) {
        		pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
	}
	
	/**
	 * True when the cache service is bound and a cached file for uri exists at the path it
	 * reports; false for a null or empty uri.
	 */
	boolean isNewTrack(String uri)
	{
		return (cacheService != null) && (uri != null) && (uri.length() > 0) &&
			new File(cacheService.getFilePath(uri)).exists();
	}
	
	String formatTime(int ms)
	{
		return TimeFormatter.format(ms);
	}
	
	/**
	 * Drops the finished or cancelled track info request.
	 */
	void resetLoadingFlags()
	{
		loadingTask = null;
	}
	
	void clearPendingLoad()
	{
		pendingItem = null;
	}
	
	/**
	 * The track info dialog opens at its top for a new track.
	 */
	void refreshTrackInfoView()
	{
		trackInfoScrollY = 0;
	}
	
	/**
	 * True for a non-null id that differs from the last failed one; with no failure recorded, any
	 * non-null id counts as new.
	 */
	boolean hasNewBadHtml(String idText)
	{
		return ((idText != null) && !idText.equals(lastBadHtml));
	}
	
	/**
	 * Makes position current in the local playlist, hands the playlist to the service with
	 * autoplay off, and sends a play intent carrying the index. The list adapter must already be
	 * set, because the item is read from it.
	 */
	void playTrack(int position)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem track = (AudioItem)getListAdapter().getItem(position);
		if ((track != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    	startIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", position);
	    	startService(startIntent);
			// Clearing the cached title view makes the next lookup find it again, and
			// refreshSeekBar sets the title from the service only while this field is null.
			trackTitleView = null;
			// When not yet bound, binds with the same start intent; otherwise the seek bar is
			// refreshed at once.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
			}
			else {
				refreshSeekBar();
			}
		}
	}
	
	/**
	 * Hands a freshly loaded playlist to the service while keeping its place. When the service
	 * holds a different, non-identical copy of the same playlist, its current track is located in
	 * the loaded one and its player state is copied over. A service holding an unrelated playlist
	 * is left untouched, and a service with no playlist simply takes the loaded one.
	 */
	void syncServicePlaylist(Playlist loadedPlaylist)
	{
		if ((audioService != null) && (loadedPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					// The service's index is reused as is when it still points at the service's
					// current item. Otherwise the item is looked up in the loaded playlist by
					// item, then by URI. A service index of -1 with the current item at index 4 of
					// the loaded list gives 4, while a miss leaves -1, which isValidIndex rejects,
					// so the loaded index is kept.
					int position = servicePlaylist.getCurrentIndex();
					if ((position == -1) ||
						!AudioItem.isSame(servicePlaylist.getItem(position), audioService.getCurrentItem())) {
						//Look up the service's current track in the loaded playlist, by item first and then by URI
						AudioItem serviceItem = audioService.getCurrentItem();
						if (serviceItem != null) {
							position = loadedPlaylist.indexOf(serviceItem);
							if (position == -1) {
								position = loadedPlaylist.indexOfUri(serviceItem.getUri());
							}
						}
						else {
							position = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(position)) {
						loadedPlaylist.setCurrentIndex(position);
					}
				}
				loadedPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(loadedPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * One Toast is created lazily and reused, so each message updates it instead of creating
	 * another.
	 */
	private void showToast(String message)
    {
    	if ((message != null) && (message.length() > 0)) {
    		if (toast == null) {
    			//Create the Toast object only when needed
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
    			toast.setText(message);
    			toast.show();
    		}
    	}
    }
	
	/**
	 * Maps 1, 2 and 4 to their display names; any other type throws IllegalArgumentException,
	 * which setAsSound can only reach on its toast paths.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		String typeName = "";
		switch (ringtoneType) {
			case 1:
				typeName = getString(R.string.ringtone);
				break;
			case 2:
				typeName = getString(R.string.notification_sound);
				break;
			case 4:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
	private void setTimeTotal(String timeText)
	{
		if (timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeText);
		}
	}
	
	final void setCurrentTime(String timeText)
	{
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}
	
	/**
	 * Starts an asynchronous expand. A playlist with id, order, repeat mode and owner but no
	 * tracks goes to the manager, and the intent names the resource arrays of files, titles,
	 * descriptions and types and asks for a save afterwards. The progress indicator stays up until
	 * it is hidden, for example in onStop. If the playlist cannot be built, a toast is shown and
	 * the current playlist is bound again.
	 */
	final void expandPlaylist()
	{
		Intent mgrIntent = new Intent("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio95483_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandedPlaylist =
			expander.setId(PLAYLIST_HREF).setSource(PlaylistSource.AUTOMATIC).
				setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (expandedPlaylist != null) {
			// The static handoff is made before startService, so the playlist is in place when the
			// intent is sent.
			Audio95483_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			mgrIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio95483_track_files);
			mgrIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio95483_track_titles);
			mgrIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio95483_track_descriptions);
			mgrIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio95483_track_types);
			mgrIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			mgrIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(mgrIntent);
			showProgressIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * Also keeps the text in statusText, which is saved in the bundle and shown again by onCreate.
	 */
	final void setTrackTitle(String trackTitle)
	{
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * Reads the stored mode, defaulting to OFF. valueOf never returns null, so the fallbacks to
	 * the playlist, the service and OFF run only when no preferences object is returned; an
	 * unknown stored name throws IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(PREFS_REPEAT_MODE,
				RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				}
				else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode, for the play order, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = PlayOrder.valueOf(
				prefs.getString(PREFS_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			}
			else {
				if (audioService != null) {
					shuffleMode = audioService.getPlayOrder();
				}
				else {
					shuffleMode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Records the first visible row and the pixel top of its view, which is negative when partly
	 * scrolled off. Row 7 with 12 px hidden is saved as 7 and -12, and setSelectionFromTop(7, -12)
	 * puts it back; an empty list saves top 0. Player state and current index are added only when
	 * a playlist exists, and commit writes synchronously.
	 */
	private void savePlaybackState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop;
		View firstView = getListView().getChildAt(0);
		if (firstView == null) {
			listTop = 0;
		}
		else {
			listTop = firstView.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt(PREFS_LIST_INDEX, listIndex);
				edit.putInt(PREFS_LIST_TOP, listTop);
				if (playlist != null) {
					edit.putString(PREFS_PLAYER_STATE, playlist.getPlayerState().name());
					edit.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * True whenever the service holds this playlist, whatever its play state; the seek bar, the
	 * prev and next buttons and the play and pause buttons all depend on it.
	 */
	final boolean isServicePlaying()
	{
		return (audioService != null) && (playlist != null) &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	void stopBlinking()
	{
		if ((positionUpdater != null) && (timeCurrentView != null)) {
			positionUpdater.stop();
			// The time is forced visible so that stopping mid-blink does not leave it hidden.
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as no
	 * phone.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager =
			(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return (telephonyManager == null) ||
			(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Share text, in order of preference: the service's now-playing text, unless it equals the
	 * no_track string, followed by the current URI when shown; otherwise the local current track
	 * through buildDisplayTitle; otherwise the app title for the theme. The result is a plain-text
	 * ACTION_SEND intent.
	 */
	private Intent createShareIntent()
	{
		Intent shareIntent = null;
		String currentPlayback = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && 
				(trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
				currentPlayback = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentTrack = audioService.getCurrentItem();
			if ((currentTrack != null) && currentTrack.showsUri()) {
				if (currentPlayback.length() > 0) {
					currentPlayback += " ";
				}
				currentPlayback += currentTrack.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			currentPlayback = buildDisplayTitle(playlist.getCurrentItem());
		}
		if (currentPlayback.length() == 0) {
			currentPlayback = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeId));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, currentPlayback);
	    return shareIntent;
	}

	/**
	 * Without the refresh item the request is deferred in progressRunning, and onCreateOptionsMenu
	 * calls back here once the item exists.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRunning = false;
		}
		else {
			//The refresh item isn't available yet, so turn on the progress indicator when it is
			progressRunning = true;
		}
	}
	
	void resetSeekBar()
	{
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Clearing progressRunning also drops any deferred request.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRunning = false;
	}
	
	/**
	 * Looks the seek bar up again on each call. The bar is enabled only while the service holds
	 * this playlist. With a track loaded, max and total come from the duration, a position of -1
	 * shows 0:00, and a fresh change listener is set. Otherwise the bar is disabled and left as it
	 * is.
	 */
	final void refreshSeekBar()
	{
		seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
        	Playlist servicePlaylist = null;
    		if (audioService != null) {
    			servicePlaylist = audioService.getPlaylist();
    		}
	        if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(servicePlaylist)) {
	        	seekBar.setEnabled(true);
		        if (audioService.hasTrack()) {
		        	seekBar.setMax(audioService.getDuration());
		        	if (trackTitleView == null) {
		        		setTrackTitle(audioService.getNowPlayingText());
		        	}
		        	int trackPosition = audioService.getPosition();
		        	if (trackPosition != -1) {
		        		seekBar.setProgress(trackPosition);
		        		setCurrentTime(TimeFormatter.format(trackPosition));
		        	}
		        	else {
		        		seekBar.setProgress(0);
		        		setCurrentTime("0:00");
		        	}
		        	int trackLength = audioService.getDuration();
		        	if (trackLength != -1) {
		        		setTimeTotal(TimeFormatter.format(trackLength));	
		        	}
		        	else {
		        		setTimeTotal("0:00");
		        	}
		        	if (audioService.isPlaying()) {
		        		// While playing, schedules progressUpdater one second (1000 ms) later to
		        		// keep the bar moving.
		        		seekBar.postDelayed(progressUpdater, 1000);
		        	}
		        }
		        else {
		        	seekBar.setProgress(0);
		        }
		        seekBar.setOnSeekBarChangeListener(new Audio95483SeekBarListener(this));
		        // The service's isPlaying is passed as isEnabled, so the play button shows
		        // whenever the service is not playing.
		        updatePlayPauseButtons(audioService.isPlaying());
	        }
	        else {
	        	seekBar.setEnabled(false);
	        }
        }
	}
	
	/**
	 * Hands the current playlist to the manager through the static setter before the SAVE intent;
	 * the receiver listens for PLAYLIST_SAVED and ERROR.
	 */
	final void savePlaylist()
	{    		
		Intent mgrIntent = new Intent("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.action.SAVE", null, this,
			Audio95483_PlaylistManager.class);
		mgrIntent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio95483_PlaylistManager.setCurrentPlaylist(playlist);
		startService(mgrIntent);			
	}
	
	void startBlinking()
	{
		if (positionUpdater != null) {
			positionUpdater.start();
		}
	}
	
	/**
	 * Both indicators follow the stored modes, not the playlist's own.
	 */
	void updateIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	/**
	 * Play, pause and stop act only once the service is connected. Play first hands the service
	 * the local playlist and sends the current index, or 0 when there is no playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
						Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
						playIntent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX",
							((playlist != null) ? playlist.getCurrentIndex() : 0));
						playIntent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
						startService(playIntent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case R.id.prev:
					if (isServicePlaying()) {	    	
				    	startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
					}
					else {
						// When the service does not hold this playlist, prev and next only move
						// the local cursor and redraw the list; nothing plays.
						if (playlist != null) {
							playlist.moveToPrevious();
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
						    if (adapter != null) {
						    	adapter.notifyDataSetChanged();
						    }
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
		    		break;
				case R.id.next:
					if (isServicePlaying()) {
				    	startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
					}
					else {
						if (playlist != null) {
							playlist.moveToNext(TrackChangeReason.MANUAL);
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
						    if (adapter != null) {
						    	adapter.notifyDataSetChanged();
						    }
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
		    		break;
				case R.id.indicator_shuffle_box:
					//If sequential, toggle to shuffled; otherwise toggle to sequential
					if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
						applyShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					}
					else {
						applyShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					//off -> one
					//one -> all
					//all -> off
					RepeatMode repeatMode = getRepeatMode();
					switch (repeatMode) {
						case OFF:
							applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
			    			applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
			    			break;
						case ALL_TRACKS:
			    			applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
			    			break;
			    		default:
			    			break;
					}
					break;
				default:
					break;
			}
		}		
	}
	
	/**
	 * The item id is the adapter position stored when the menu was built, and listOffset is added
	 * back here; the group id picks the action. An unknown group, or id -1, falls through to the
	 * superclass.
	 */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
    	boolean handled = false;
    	
    	int selectedRow = item.getItemId();
    	if (selectedRow != -1) {
    		handled = true;
    		int selectedPosition = listOffset + selectedRow;
    		switch (item.getGroupId()) {
	    		case 1:
	    			if (ringtoneEnabled) {
	    				setAsSound(selectedPosition, 1);
	    			}
	    			break;
	    		case 2:
	    			if (notificationEnabled) { 
	    				setAsSound(selectedPosition, 2);
	    			}
	    			break;
	    		// The alarm entry is group 3 but sound type 4.
	    		case 3:
	    			if (alarmEnabled) {
	    				setAsSound(selectedPosition, 4);
	    			}
	    			break;
	    		case 4:
	    			if (shareEnabled) {
	    				Intent shareIntent = null;
	    				if (playlist != null) {
	     					AudioItem selectedItem = playlist.getItem(selectedPosition);
	    					if (selectedItem != null) {
								String actionText = buildDisplayTitle(selectedItem);
				    			if (actionText.length() == 0) {
				    				actionText = getString(R.string.listening_to,
										ThemeHelper.getAppTitle(this, themeId));
				    		    }
		    			    	shareIntent = new Intent(Intent.ACTION_SEND);
		    			    	shareIntent.setType("text/plain");
		    				    shareIntent.putExtra(Intent.EXTRA_TEXT, actionText);
	    					}
	    					else {
	    						Toast.makeText(this, R.string.error_could_not_get_selected_item,
		    	    				Toast.LENGTH_LONG).show();
	    					}
	    				}
	    				else {
		    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    				}
	    		    	if (shareIntent != null) {
		    		    	startActivity(shareIntent);
	    		    	}
	    			}
    		        break;
	    		case 6:
	    			if (playlist != null) {
	     				AudioItem selectedItem = playlist.getItem(selectedPosition);
    					if (selectedItem != null) {
    						selectedItem.getSource().isLiveStream();
			    			// pendingItem must be set before showDialog, because onPrepareDialog
			    			// reads it.
			    			pendingItem = selectedItem;
			    			//The dialog's preparation starts loading the track info
			    			showDialog(WAITING_FOR_TRACK_INFO_DIALOG);
	    				}
	    			}
	    			break;
	    		// Groups 11 and 12 download a cacheable, non-live track, with autoplay on and off
	    		// respectively; a bound cache service is called directly, otherwise a DOWNLOAD
	    		// intent is sent.
	    		case 11:
	    			if (playlist != null) {
	     				AudioItem selectedItem = playlist.getItem(selectedPosition);
    					if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
    						if (cacheService != null) {
    							cacheService.startDownload(selectedItem.getUri(), false, true);
    						}
    						else {
    							Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, 
    								getApplicationContext(), AudioCacheService.class);
	    						cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
	    			    		cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
	    						startService(cacheIntent);
    						}
	    				}
	    			}
	    			break;
    			case 12:
	    			if (playlist != null) {
	     				AudioItem selectedItem = playlist.getItem(selectedPosition);
    					if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
    						if (cacheService != null) {
    							cacheService.startDownload(selectedItem.getUri(), false, false);
    						}
    						else {
    							Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
    								getApplicationContext(), AudioCacheService.class);
	    						cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
	    			    		cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
	    						startService(cacheIntent);
    						}
	    				}
	    			}
	    			break;
    			case 13:
    				// Cancelling needs the bound cache service; without it nothing happens.
    				if ((playlist != null) && (cacheService != null)) {
	     				AudioItem selectedItem = playlist.getItem(selectedPosition);
    					if (selectedItem != null) {
    						cacheService.cancelDownload(selectedItem.getUri());
	    				}
    				}
	    			break;
    			case 14:
    				playTrack(selectedPosition);
	    			break;
    			case 15:
    				playTrack(selectedPosition);
	    			break;
    			// Groups 16 and 17 pause or stop only when the chosen row is this playlist's
    			// current track in the service; autoplay is switched off first.
    			case 16:
	    			if (audioService != null) {
						boolean queued = false;
						Playlist servicePlaylist = audioService.getPlaylist();
						if (playlist != null) {
							queued = playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(selectedPosition);
						}
						if (queued) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
	    			}
    				break;
    			case 17:
	    			if (audioService != null) {
						boolean queued = false;
						Playlist servicePlaylist = audioService.getPlaylist();
						if (playlist != null) {
							queued = playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(selectedPosition);
						}
						if (queued) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
	    			}
				break;
    			case 18:
	    			// Rewinds the chosen track. When it is current in the service it seeks to 0
	    			// and also zeroes its cached progress; otherwise only the cached progress is
	    			// zeroed, which needs the cache service. The list is redrawn only when
	    			// something was reset.
	    			if ((audioService != null) && (playlist != null)) {
						boolean queued = false;
						boolean reset = false;
						Playlist servicePlaylist = audioService.getPlaylist();
						if (playlist != null) {
							queued = playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(selectedPosition);
						}
						if (queued) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(selectedPosition), 0);
							}
							reset = true;
						}
						else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(selectedPosition), 0);
								reset = true;
							}
						}
						if (reset) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
						    if (adapter != null) {
						    	adapter.notifyDataSetChanged();
						    }
						}
	    			}
				break;
    			case 19:
    				// Deletes the cached file, directly or through a DELETE intent.
    				if (playlist != null) {
    					AudioItem selectedItem = playlist.getItem(selectedPosition);
	    				if (selectedItem != null) {
				    		if (cacheService != null) {
				    			cacheService.deleteCache(selectedItem.getUri());
				    		}
				    		else {
					    		Intent cacheIntent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
					    			getApplicationContext(), AudioCacheService.class);
					    		cacheIntent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", selectedItem.getUri());
					    		startService(cacheIntent);
				    		}
				    	}
    				}
				break;
	    		default:
				handled = false;
				break;
    		}
    	}
    	if (!handled) {
    		handled = super.onContextItemSelected(item);
    	}
    	return handled;
    }

	/**
	 * Inflates the controls, wires the listeners, restores the bundle and then obtains a playlist.
	 * It is built straight from the resource arrays when not expandable, or requested from the
	 * manager asynchronously when expandable. If the manager is already loading or expanding, no
	 * load is started here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub musicContainer = (ViewStub)findViewById(R.id.music_controls);
		if (musicContainer != null) {
			musicContainer.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			musicContainer.setInflatedId(-1);
			View musicControls = musicContainer.inflate();
			if (musicControls == null) {
				musicContainer.setVisibility(View.GONE);
			}
			else {
				TextView textView = (TextView)musicControls.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						// A color the parser rejects leaves the default text color.
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						//Leave TextView color unchanged
					}
				}
			}
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleView = findViewById(R.id.indicator_shuffle_box);
		if (shuffleView != null) {
			shuffleView.setOnClickListener(this);
		}
		View repeatView = findViewById(R.id.indicator_repeat_box);
		if (repeatView != null) {
			repeatView.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), 
				R.drawable.audio95483_background_image);
		}
		boolean syncLoadingList = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SAVED_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(SAVED_7DELIVERS_HTML);
			String msg = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = (AudioItem)savedInstanceState.getParcelable(SAVED_7DELIVERS_TRACK);
			// A pending track info request in the bundle sets syncLoadingList, which, like
			// showingTrackInfo, makes the playlist load with age 0.
			if (pendingItem != null) {
				syncLoadingList = true;
			}
			trackInfoTitle = savedInstanceState.getString(SAVED_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(SAVED_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(SAVED_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(SAVED_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(SAVED_TRACK_INFO_SHOUTCAST);
			trackInfoDetail = savedInstanceState.getString(SAVED_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(SAVED_TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(SAVED_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressRunning = savedInstanceState.getBoolean(SAVED_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(SAVED_NEED_REFRESHACTION);
			playlistExpandable = savedInstanceState.getBoolean(SAVED_PLAYLIST_IS_EXPANDABLE);
		}
		needsInitialSync = (savedInstanceState == null);
		if (!Audio95483_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio95483_track_types, R.array.Audio95483_track_files);
			// When expandable, the refresh action is enabled and the saved playlist is loaded;
			// minTrackTime drops from one day to 0 while track info is shown or pending.
			if (playlistExpandable) {
				needRefreshAction = true;
				long minTrackTime = TRACK_MIN_TIME;
				if (showingTrackInfo || syncLoadingList) {
					minTrackTime = 0;
				}
				loadPlaylist(minTrackTime);
			}
			else {
				// A non-expandable playlist is built synchronously from the four resource arrays
				// and bound at once.
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist =
					expander.setId(PLAYLIST_HREF).
					setTracks(this, R.array.Audio95483_track_files, R.array.Audio95483_track_titles,
						R.array.Audio95483_track_descriptions, R.array.Audio95483_track_types).
					setSource(PlaylistSource.AUTOMATIC).
					setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				bindListAdapter(listView);
			}
		}
		else {
			// While the manager is busy, only a fresh create recomputes the flags and a recreated
			// activity keeps the restored ones; an expand in progress shows the progress
			// indicator.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio95483_track_types, R.array.Audio95483_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio95483_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);
		Display display =
			((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Menu items use the adapter position as their id and the action as their group: 6 for track
	 * info (only for a non-null item), 1 for ringtone (only with telephony), 2 for notification, 3
	 * for alarm and 4 for share. Nothing is added for an invalid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu (menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo listInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = listInfo.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, listInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, listInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, listInfo.position, 0, 
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, listInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, listInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Managed dialogs are built once per id, and onPrepareDialog refills them before every
	 * showing. The track info view is kept in trackInfoView for onPrepareDialog and for saving its
	 * scroll, and cancelling either dialog goes to its own listener.
	 */
	@Override
    protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		int bodyResId;
		
		switch (id) {
			case ABOUT_DIALOG:
				dialog = AboutDialogBuilder.buildAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new DismissClickListener(this)).
					setOnCancelListener(new LoadCancelListener(this)).
					create();
				break;
			case WAITING_FOR_TRACK_INFO_DIALOG:
				bodyResId = R.string.getting_track_info;
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(bodyResId));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new TrackLoadCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
    	return dialog;
    }
	
	/**
	 * The share intent is fixed when the menu is built. The refresh item is kept only when
	 * needRefreshAction is set, and a deferred progress request is applied to it here.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
    	if (shareMenuEnabled) {
        	MenuItem actionItem = menu.findItem(R.id.share);
        	if (actionItem != null) {
        		ShareActionProvider actionProvider = (ShareActionProvider)actionItem.getActionProvider();
    			if (actionProvider != null) {
    				actionProvider.setShareHistoryFileName("share_history.xml");
    				actionProvider.setShareIntent(createShareIntent());
    			}
    		}
    	}
    	else {
    		menu.removeItem(R.id.share);
    	}
    	//Add other menu items
    	inflater.inflate(R.menu.default_options_menu, menu);
    	if (needRefreshAction) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (progressRunning) {
    			showProgressIndicator();
    		}
    	}
    	else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	return super.onCreateOptionsMenu(menu);
    }
    
	/**
	 * Cancels a track info task with interruption and drops the service and pending item; clearing
	 * the background image's drawables releases their references to the view.
	 */
	@Override
	protected void onDestroy()
	{
		AdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		if (loadingTask != null) {
    		loadingTask.cancel(true);
    		loadingTask = null;
    	}
		pendingItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			//Release drawables' references to this
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Adds listOffset and starts the tapped track; negative positions are ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int selectionPosition = listOffset + position;
		if (selectionPosition >= 0) {
			playTrack(selectionPosition);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Refresh saves the scroll state first, so bindListAdapter can restore it when the list is
	 * bound again. The shuffle items leave handled false, so they also reach ThemeHelper and the
	 * superclass. The repeat items act only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
        switch (item.getItemId()) {
	        case R.id.stop:
	        	if (audioService != null) {
	        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		    	}
		    	handled = true;
	        	break;
	        case R.id.refresh:
	        	savePlaybackState();
	        	expandPlaylist();
	        	handled = true;
        	    break;
        	case R.id.share:
	    		startActivity(createShareIntent());
			    handled = true;
				break;
        	case R.id.shuffle_mode_on:
    			applyShuffleMode(PlayOrder.SHUFFLE, null);
    			break;
        	case R.id.shuffle_mode_off:
    			applyShuffleMode(PlayOrder.SEQUENTIAL, null);
    			break;
        	case R.id.repeat_mode_off:
        		if (playlist != null) {
        			applyRepeatMode(RepeatMode.OFF, null);
	    			handled = true;
        		}
	    		break;
        	case R.id.repeat_mode_single:
        		if (playlist != null) {
	    			applyRepeatMode(RepeatMode.ONE_TRACK, null);
	    			handled = true;
        		}
	    		break;
        	case R.id.repeat_mode_all:
        		if (playlist != null) {
	    			applyRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			handled = true;
        		}
	    		break;
        	case R.id.goto_current_track:
        		if (playlist != null) {
        			AudioService audioService = this.audioService;
	    		}
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        		handled = true;
        		break;
	    }
	    if (!handled) {
	    	handled = ThemeHelper.handleOptionsItem(this, item);
	    	if (!handled) {
	    		handled = super.onOptionsItemSelected(item);
	    	}
	    }
	    return handled;
	}

	@Override
	protected void onPause() {
		AdManager.onActivityPaused(this);
		super.onPause();
		// Scroll and playback state are written on every pause, so the preferences hold them even
		// if the activity does not return.
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * Before each showing, the info dialog fills its title, falling back to track_has_no_title,
	 * and shows artist, album, year, stream status and description, each with its heading and
	 * rule, only when its text is non-empty. The waiting dialog starts the metadata request for
	 * pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							textView.setText(trackInfoTitle);
						}
						else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDetail != null) && (trackInfoDetail.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDetail);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted so it runs after the new text has been laid
								// out.
								scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
							}
						}
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if (id == WAITING_FOR_TRACK_INFO_DIALOG) {
			// A live stream is fetched by URI unless that URI already failed, in which case the
			// empty metadata is delivered at once. Other items use an extract task on an asset
			// descriptor, or a load task on the URI.
			AudioItem lastItem = pendingItem;
			if (lastItem != null) {
				if (lastItem.getSource().isLiveStream()) {
					//Only request the stream's metadata again if it differs from the last bad response
					if (hasNewBadHtml(lastItem.getUri())) {
						//Save reference to pendingItem so that screen rotation doesn't invalidate it
						pendingItem = lastItem;
						TrackErrorListener trackListener = new TrackErrorListener(this, lastItem);
						MetadataTask2 loader = new MetadataTask2(trackListener);
						loadingTask = loader;
						loader.execute(lastItem.getUri());
					}
					else {
						loadTrackInfo(lastItem, TrackMetadata.empty());
					}
				}
				else {
					pendingItem = lastItem;
					TrackInfoCallback3 trackListener = new TrackInfoCallback3(this, lastItem);
					if (lastItem.isAsset()) {
						MetadataExtractTask loader = new MetadataExtractTask(trackListener);
						loadingTask = loader;
						try {
							String fileName = lastItem.getUri();
							// The asset path is folder/uri: folder X and a.mp3 give X/a.mp3, while
							// a null or empty folder leaves the bare URI.
							String audioFolder = (playlist != null) ? playlist.getFolder() : PLAYLIST_HREF;
							if ((audioFolder != null) && !"".equals(audioFolder)) {
								fileName = audioFolder + "/" + fileName;
							}
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(fileName);
							loader.execute(assetFileDescriptor);
						} catch (IOException e) {
							e.printStackTrace();
							// The request state is cleared before posting, as in loadTrackInfo.
							loadingTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackStartRunnable2(this, lastItem));
							}
						}
					}
					else {
						MetadataLoadTask loader = new MetadataLoadTask(trackListener);
						loadingTask = loader;
						loader.execute(lastItem.getUri());
					}
				}
			}
			else {
				// With no pending item, for example a dialog reshown without its request, a
				// failure runnable is posted.
				if (handler != null) {
					handler.post(new TrackInfoFailureRunnable(this));
				}
			}
		}	        	
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Each time the menu is shown, checks the submenu items that match the stored modes; an
		// unknown repeat mode checks off.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubmenu = shuffleMenu.getSubMenu();
			if (shuffleSubmenu != null) {
				int menuResId =	(getShuffleMode() == PlayOrder.SEQUENTIAL) ?
	        		R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleItem = shuffleSubmenu.findItem(menuResId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubmenu = repeatMenu.getSubMenu();
			if (repeatSubmenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuResId;
				switch (repeatMode) {
					case OFF:
						menuResId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
		    			menuResId = R.id.repeat_mode_single;
		    			break;
					case ALL_TRACKS:
		    			menuResId = R.id.repeat_mode_all;
		    			break;
		    		default:
		    			menuResId = R.id.repeat_mode_off;
		    			break;
				}
				MenuItem repeatItem = repeatSubmenu.findItem(menuResId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
	    return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// When the activity comes back from stopped, an expandable list is re-expanded if the
		// manager reports EXPANDED, or reloaded with one-day age if it reports SAVED; other
		// statuses do nothing.
		if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio95483_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(TRACK_MIN_TIME);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume, which runs after this method.
		listState = savedInstanceState.getParcelable(SAVED_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null)
        {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
        }
		AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(SAVED_LIST_STATE, listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable(SAVED_7DELIVERS_TRACK, pendingItem);
		}
		savedInstanceState.putString(SAVED_7DELIVERS_HTML, lastBadHtml);
		savedInstanceState.putBoolean(SAVED_TRACK_INFO, showingTrackInfo);
		// The info dialog's scroll is read from its live view only while it is showing; otherwise
		// no scroll value is written.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt(SAVED_TRACK_INFO_SCROLLY, trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString(SAVED_TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(SAVED_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(SAVED_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(SAVED_TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(SAVED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(SAVED_TRACK_INFO_DESCRIPTION, trackInfoDetail);
		savedInstanceState.putBoolean(SAVED_START_PROGRESS_WHEN_ACTION_READY, progressRunning);
		savedInstanceState.putBoolean(SAVED_NEED_REFRESHACTION, needRefreshAction);
		savedInstanceState.putBoolean(SAVED_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(SAVED_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the cache service on every start, since onStop unbinds it on every stop. AudioService
	 * is bound with a START intent only when it is neither bound nor pending. Receivers are
	 * created and registered only when null, and onStop unregisters and nulls them, so each start
	 * registers each receiver exactly once.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		streamMode = PodcastPreferences.getPlaybackMode(this);			
    	if (!serviceBound && !serviceBindRequested) {
        	serviceBindRequested = true;		
    		Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
    		intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
        	bindService(intent, audioConnection, BIND_AUTO_CREATE);
    	}
    	//Register a receiver for this activity instance
    	if (audioServiceReceiver == null) {
    		IntentFilter audioServiceFilter =
    			new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
    		audioServiceFilter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		audioServiceFilter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
    		audioServiceFilter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
    		audioServiceFilter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
    		audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Audio95483$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, audioServiceFilter);
    		}
    	}
    	if (ringtoneReceiver == null) {
    		IntentFilter ringtoneFilter =
    			new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
    		ringtoneFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
    		ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		ringtoneReceiver = new Audio95483$SetRingtoneReceiver(this);
    		if (ringtoneReceiver != null) {
    			registerReceiver(ringtoneReceiver, ringtoneFilter);
    		}
    	}
    	if (playlistReceiver == null) {
    		IntentFilter playlistFilter =
    			new IntentFilter("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_LOADED");
    		playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
    		playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_SAVED");
    		playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
    		playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio95483.PlaylistManager.broadcast.ERROR");
    		playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistReceiver = new Audio95483$PlaylistManagerReceiver(this);
    		if (playlistReceiver != null) {
    			registerReceiver(playlistReceiver, playlistFilter);
    		}
    	}
    	// If the service is not connected yet, this disables the bar until a later refresh.
    	refreshSeekBar();
	}

	/**
	 * Undoes onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, cancels the cache status task, unbinds the audio service only if connected, and
	 * unregisters the receivers. Cached views are cleared so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unbindService(playlistConnection);
		if (playlistExpandable && !Audio95483_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
    		metadataTask.cancel(true);
    		metadataTask = null;
    	}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
