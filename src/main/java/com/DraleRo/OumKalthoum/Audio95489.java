/*
 * Runs a music list screen that shows a playlist of tracks and drives a separately running audio
 * service and audio cache service. The screen talks to those services through start intents and
 * bound connections. The playlist either comes straight from resource arrays or, when it can be
 * expanded, from a playlist manager service that loads, expands and saves a JSON file and reports
 * back by broadcast. onStart binds both services and registers three broadcast receivers, and
 * onStop undoes every one of these steps. Playback state, now-playing text and seek position
 * arrive as broadcasts and update the seek bar, the time labels, the play and pause buttons and
 * the list rows. Shuffle and repeat choices are kept in shared preferences, so they carry over
 * when the playlist object is replaced.
 */
package com.DraleRo.OumKalthoum;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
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
 * The list activity is its own click listener for the transport buttons and the shuffle and repeat
 * boxes, and it owns the playlist the list adapter shows.
 */
public class Audio95489 extends SherlockListActivity implements View.OnClickListener {

	static boolean autoPlayEnabled = true;

	private PlaylistManagerReceiver playlistReceiver;

	private AudioServiceReceiver audioReceiver;
	int themeStyle = -1;
	private PlaybackMode streamType = PlaybackMode.STREAM;

	private Toast toast = null;
	SeekBar seekBar;
	/**
	 * Set to false in onStop. playTrack binds only while this is false, and onStart binds only
	 * while both this and bindRequested are false.
	 */
	boolean serviceBound = false;
	boolean cacheServiceBound;
	/**
	 * Marks that a bind to the audio service has been sent but not yet completed, so that onStart
	 * does not send a second bind. onStop clears it together with serviceBound.
	 */
	private boolean bindRequested = false;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries in the context menu and
	 * their handlers. The share-menu flag decides whether the action-bar share item is kept.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	private boolean shareMenuEnabled = true;
	TrackInfoTask trackInfoTask;
	/**
	 * Holds the stream URI that track info was last fetched for. isDifferentHtml compares against
	 * it, and it is kept across recreation under the "LastBad7Html" key.
	 */
	volatile String lastHtml;
	/**
	 * Holds the item whose track info is being fetched. It is saved under "GettingTrackInfo" so
	 * that a recreated activity knows a fetch was under way, and showTrackInfo clears it when the
	 * fetch finishes.
	 */
	AudioItem pendingItem;
	PlaylistLoadTask refreshTask;
	/**
	 * When true, the playlist goes through the playlist manager: it is loaded or expanded in
	 * onCreate and onRestart, and saved in onStop.
	 */
	private boolean playlistExpandable;
	private Audio95489CacheRefreshTask loadTask;
	/**
	 * Records that the refresh spinner was asked for before the options menu existed.
	 * onCreateOptionsMenu replays the request once refreshItem is known.
	 */
	private boolean progressPending;

	/**
	 * Decides whether the refresh action stays in the options menu. It also survives recreation
	 * through the saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * True only when the activity starts without saved state. The first updateListAdapter call
	 * that finds the service bound may then start track 0 and clears the flag.
	 */
	boolean initialLoad;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Holds the ListView scroll state taken from the saved bundle. onResume applies it once and
	 * then sets it back to null.
	 */
	private Parcelable listState;
	private boolean retainingConfig;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
    String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Stores the scroll offset of the track info dialog. It is captured in onSaveInstanceState
	 * only while the dialog is showing.
	 */
	int trackInfoScrollY;
	Playlist playlist;
	/**
	 * Added to every adapter position to get a playlist index, both in the click handlers and in
	 * the context menu.
	 */
	private int listOffset;
	private ImageView backgroundView;
	private View trackInfoView;
	/**
	 * Holds the last text passed to setTrackTitle, even when the title view was not found. The
	 * receivers compare it with the no_track string before clearing the title.
	 */
	String statusText;
	boolean debugMode = false;
  private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	AudioCacheService cacheService;
	AudioService audioService;
  boolean pendingRefresh;

	/**
	 * Static, so every instance of this activity shares one helper. It decides whether the action
	 * bar home button acts as "up".
	 */
	private static HomeAsUpHelper helper = new HomeAsUpHelper();

	/**
	 * Points to the refresh menu item only while the refresh action is kept. Otherwise it is null,
	 * and showProgress then only records progressPending.
	 */
	private MenuItem refreshItem;

	/**
	 * Created while the activity is constructed on the main thread, so the runnables posted from
	 * the metadata fetch paths run on the UI thread.
	 */
	private final Handler handler = new Handler();

	private ImageButton playButton;

	private ImageButton pauseButton;
	/**
	 * Holds the display rotation read in onCreate; -1 means it has not been read yet.
	 */
	private int rotation = -1;

	/**
	 * These connections are bound in onStart (and also in playTrack for audio) and unbound in
	 * onStop, so each bind is paired with one unbind per visible period.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection22(this);
	private ServiceConnection playlistConnection = new CacheServiceConnection22(this);

	/**
	 * Started in the Paused state to make the current time blink, and stopped by showCurrentTime
	 * when playback resumes or stops.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable22(this));
	/**
	 * Posted on the seek bar one second after each updateSeekBar call made while the service is
	 * playing.
	 */
	Runnable seekRunnable = new ProgressUpdateRunnable22(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

  /**
   * Builds the "listening to" text for an item. A title with artist "A" and year "1960" but no
   * album gives "Song (A, 1960)". When the item shows its URI, the URI is appended after a space.
   * An item with no title falls back to its URI, and a null item gives an empty detail string. The
   * result always goes through the listening_to format string.
   */
  private String describeItem(AudioItem item) {
    String message = "";
    if (item != null) {
			String name = item.getTitle();
			if (name != null && name.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				String nameDetailsV = null;
				String artistAlbumYearV = null;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The opening parenthesis is added only when at least one of artist, album or year
				// is present. Otherwise the bare title is used below.
				if (hasArtist || hasAlbum || hasYear) {
			    nameDetailsV = name + " (";
				}
				artistAlbumYearV = "";
				// The details are joined with ", " in the fixed order artist, album, year,
				// skipping any that are missing. Album alone with year "1960" gives "Album, 1960".
				if (hasArtist) {
				  artistAlbumYearV += artist;
				  if (hasAlbum) {
				    artistAlbumYearV += ", " + album;
				  }
				  if (hasYear) {
				    artistAlbumYearV += ", " + year;
				  }
				} else if (hasAlbum) {
				  artistAlbumYearV += album;
				  if (hasYear) {
				    artistAlbumYearV += ", " + year;
				  }
				} else if (hasYear) {
				  artistAlbumYearV += year;
				}
				if (nameDetailsV == null) {
					nameDetailsV = name;
				} else {
				  nameDetailsV += artistAlbumYearV;
          nameDetailsV += ")";
				}
				message = nameDetailsV;
				// The URI is added after the title text, with a separating space when that text is
				// not empty.
				if (item.showsUri()) {
					if (message.length() > 0) {
						message += " ";
					}
					message += "" + item.getUri();
				}
			} else {
			  String url = item.getUri();
			  if (url == null || url.length() <= 0) {
  				message = "";
			  } else {
  				message = item.getUri();
  			}
			}
		} else {
			message = "";
		}
		return getString(R.string.listening_to, message);
	}

	/**
	 * Asks SetRingtoneService to install a playlist track as a system sound, and reports every
	 * refusal with a toast. External storage must be mounted, a playlist must exist, the index
	 * must be valid, and the track must not be a live stream. The outcome comes back as a
	 * RINGTONE_SET or ERROR broadcast to SetRingtoneReceiver.
	 */
	private void setAsSound(int position, int soundType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
				if (item != null) {
				  if (item.getSource().isLiveStream()) {
					  String soundName = getSoundTypeName(soundType);
					  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundName), Toast.LENGTH_LONG).show();
					} else {
	          Intent intent = new Intent(this, SetRingtoneService.class);
	          boolean isPhone = hasTelephony();
	          // Only the ringtone type needs a telephony radio. Notification and alarm sounds are
	          // sent on any device.
	          if (isPhone || soundType != RingtoneManager.TYPE_RINGTONE) {
              intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
  	          intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
  	          intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", soundType);
  	          this.startService(intent);
            } else {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
				  }
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String soundName = getSoundTypeName(soundType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing the age limit
	 * from the caller: 0 or 24 hours (86,400,000 ms). The answer arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and the not-loaded case leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeInMsec) {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.action.LOAD", null, Audio95489.this, Audio95489_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95489_playlist.json");
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMsec);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and on later calls only swaps in the current
	 * playlist. It then restores the scroll position that saveListState stored in this activity's
	 * private preferences.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
		  if (getListAdapter() == null) {
		    setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio95489));
		  } else {
		    PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		    if (adapter != null) {
          adapter.setPlaylist(playlist);
		    }
		  }
		  SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		  if (preferences != null) {
  			// The index and pixel offset are the first visible row and its top edge, so the list
  			// returns to the exact place it was left.
  			int listIndex = preferences.getInt("listIndex", 0);
  			int listTop = preferences.getInt("listTop", 0);
  			getListView().setSelectionFromTop(listIndex, listTop);
  		}
			// If the service is not bound yet, initialLoad stays true, and a later call such as
			// the PLAYLIST_LOADED handler gets the chance to start playback.
			if (initialLoad && playlist != null && audioService != null) {
        boolean ourPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Playback starts at track 0 only if the service is idle, or is paused on a
				// different playlist. A playlist that is already playing, or paused on this same
				// list, is left alone.
				if (audioService.isIdle() || (audioService.isPaused() && !ourPlaylist)) {
				  playTrack(0);
				}
				initialLoad = false;
			}
		}
  }

	// Fills the track info fields from the item and, for live streams, the Shoutcast status.
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Metadata is compared by reference with the shared empty instance. Both null and empty
		// metadata give a bare title and no Shoutcast section.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A song title from the stream is placed under the item title after a blank line, so
			// both lines show in the dialog.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The Shoutcast text is five lines: online or offline status (any non-zero status
			// counts as online), current and unique listeners, peak listeners, maximum listeners
			// and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// These fields are cleared on every call, so onPrepareDialog hides the artist, album and
		// year sections for items filled in here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Runs when a metadata fetch finishes. The task and pending item are cleared first, so a
	 * recreated activity does not restart the fetch. The dialog update is then posted to the
	 * main-thread handler, because the callback may come from outside the UI thread.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackLoadedRunnableAlt(this, item, metadata));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the "shuffle off" icon.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (order) {
				case SEQUENTIAL:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the play order to both the activity's playlist and the service's playlist. It saves
	 * the order as PLAYLIST_MODE, which is where getShuffleMode reads it from.
	 */
	private void setShuffleMode(PlayOrder mode, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist svcPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (svcPlaylist != null) {
		  svcPlaylist.setPlayOrder(mode);
		  // The service playlist is shuffled again only when its order does not already match the
		  // activity's playlist. This keeps the two orders from drifting apart when they hold the
		  // same tracks.
		  if (mode == PlayOrder.SHUFFLE) {
		    boolean playlistsMatch = (playlist != null) ? svcPlaylist.hasSameOrder(playlist) : false;
		    if (!playlistsMatch) {
		      svcPlaylist.shuffle();
		    }
		  }
		}
		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		// The menu callers pass null and get no toast. The shuffle box click passes a message to
		// confirm the change.
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (mode) {
				case OFF:
					repeatView
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatView
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatView
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatView
							.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the service and on the playlist, updates the icon and saves the mode
	 * as REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Pause shows only when playback is running and the
	 * service is playing this activity's playlist. The buttons are looked up lazily because the
	 * controls come from a ViewStub.
	 */
	private void updatePlayPauseButtons(boolean playing) {
	  boolean showPause = playing && isPlayingPlaylist();
	  if (playButton == null) {
	    playButton = (ImageButton)findViewById(R.id.play);
	  }
	  if (playButton != null) {
      if (showPause) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
	  }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
  	}
    if (pauseButton != null) {
      if (showPause) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
	}

	// True if the cache service holds a downloaded file for this url.
	boolean isCached(String url) {
		// getFilePath is called only after the null and empty checks, so a missing URL never
		// reaches the cache service.
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getFilePath(url)).exists();
	}

	/**
	 * A null URL counts as "not different", which makes the dialog show the item with empty
	 * metadata instead of starting a fetch.
	 */
	private boolean isDifferentHtml(String url) {
    boolean different = url != null ? !url.equals(lastHtml) : false;
	  return different;
	}

	/**
	 * Needs the list adapter to be set, because the item is read from it. The service is given
	 * this playlist with auto-play off and a play intent for the index.
	 */
	private void playTrack(int index) {
    if (playlist != null) {
      playlist.setCurrentIndex(index);
    }
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
	      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
        startService(intent);
        // Clearing the cached title view makes the next updateSeekBar call re-read the now-playing
        // text into the title.
        trackTitleView = null;
				// When the service is not yet bound, it is bound with the play intent, and the
				// seek bar is refreshed later once the connection is made.
				if (!serviceBound) {
  				bindRequested = true;
				  bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
	        updateSeekBar();
				}
			}
		}
	}

	// Moves the service's current track and player state over to the given playlist.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// A service with no playlist simply receives the new one. The index mapping below is
		// skipped when the service already holds this very playlist object.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				Playlist.checkState();
				if (!oldPlaylist.isIdenticalTo(playlist)) {
					// A different playlist with other content is left in the service, and the
					// method returns without handing the new one over.
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's old index is kept when it still points at the item the service
					// is playing. Otherwise the item is looked up in the new list, first by
					// identity and then by URI, with -1 when neither lookup finds it.
					int globalIndex = oldPlaylist.getCurrentIndex();
					if (globalIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(globalIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							globalIndex = newPlaylist.indexOf(audioItem);
							if (globalIndex == -1) {
								globalIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							globalIndex = -1;
						}
					}
					// If no valid index is found, the new playlist keeps its own current index,
					// and only the player state is copied onto it.
					if (newPlaylist.isValidIndex(globalIndex)) {
						newPlaylist.setCurrentIndex(globalIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

  /**
   * Reuses one Toast and only replaces its text, so quick successive messages replace each other
   * instead of queueing. Empty messages are ignored.
   */
  private void showToast(String message) {
		if (message != null && message.length() > 0) {
  		if (toast == null) {
	  		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
  		}
			if (toast != null) {
  			toast.setText(message);
  			toast.show();
			}
		}
	}

	/**
	 * Gives the display name used in the refusal toasts. Every caller passes one of the three
	 * RingtoneManager types, and any other value throws.
	 */
	private String getSoundTypeName(int soundType) {
		String sound = "";
		switch (soundType) {
			case RingtoneManager.TYPE_RINGTONE:
				sound = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				sound = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				sound = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return sound;
	}

	private void setTotalTime(String text) {
	  if (totalTimeView == null) {
	    totalTimeView = (TextView)findViewById(R.id.time_total);
	  }
	  if (totalTimeView != null) {
      totalTimeView.setText(text);
	  }
	}

	final void setCurrentTime(String text) {
	  if (currentTimeView == null) {
	    currentTimeView = (TextView)findViewById(R.id.time_current);
	  }
	  if (currentTimeView != null) {
      currentTimeView.setText(text);
	  }
	}

	/**
	 * Sends the playlist manager a playlist shell with id, play order, repeat mode and owner
	 * through its static setter. Unlike onCreate, no tracks are set here: the resource array ids
	 * travel in the intent, and the manager is asked to save after expanding. The refresh spinner
	 * then stays up until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist() {
    Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio95489_PlaylistManager.class);
    Playlist expandedPlaylist = (new PlaylistExpander(this))
        .setId("Audio95489/playlist_527128_499528_95489")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(this.getClass().getName())
        .build();
    // When the builder returns nothing, the list is redrawn with whatever playlist the activity
    // already has.
    if (expandedPlaylist != null) {
      Audio95489_PlaylistManager.setPlaylist(expandedPlaylist);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID", R.array.Audio95489_track_files);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio95489_track_titles);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio95489_track_descriptions);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio95489_track_types);
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95489_playlist.json");
      intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
	}

	final void setTrackTitle(String text) {
    // statusText is recorded before the view lookup, so it is saved and restored even while the
    // controls are not inflated.
    statusText = text;
	  if (trackTitleView == null) {
  	  trackTitleView = (TextView)findViewById(R.id.track_title);
	  }
	  if (trackTitleView != null) {
      trackTitleView.setText(text);
	  }
	}

	/**
	 * The stored name falls back to OFF, so the playlist or service fallback below is reached only
	 * when there are no preferences. An unknown stored name makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
  		repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Works like getRepeatMode. The stored PLAYLIST_MODE name falls back to SEQUENTIAL, and an
	 * unknown name makes valueOf throw.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		SharedPreferences preferences = getSharedPreferences("com.DraleRo.OumKalthoum.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
  		playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

  /**
   * Records the first visible row and its top offset in this activity's private preferences, which
   * updateListAdapter reads back. It also stores the playlist's player state name and current
   * index.
   */
  private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();
    View currentView = getListView().getChildAt(0);
    int listTop = (currentView == null) ? 0 : currentView.getTop();
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null) {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);
    		if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
    		}
        editor.commit();
      }
    }
  }

  /**
   * True only when the service is bound and its playlist counts as the same playlist as the
   * activity's. Several handlers use this to decide whether to act.
   */
  final boolean isPlayingPlaylist() {
    return audioService != null ? (playlist != null ? (playlist.isSamePlaylist(audioService.getPlaylist())) : false) : false;
  }

	void showCurrentTime() {
		// Does nothing until currentTimeView has been found, which setCurrentTime does on
		// its first call.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * When no TelephonyManager is available, the device is treated as a phone, so the ringtone
	 * entry stays enabled.
	 */
	private boolean hasTelephony() {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    return telephonyManager == null ? true : telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Chooses the share text in order of preference. First comes the service's now-playing text,
	 * unless it is the no_track string, followed by the URI when the item shows it. Next comes the
	 * description of the playlist's current item. Last comes the app title.
	 */
	private Intent createShareIntent() {
    String message = "";
    if (audioService != null && audioService.hasTrack()) {
      String name = audioService.getNowPlayingText();
      if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
        message = getString(R.string.listening_to, name);
      }
      AudioItem currentItem = audioService.getCurrentItem();
      if (currentItem != null && currentItem.showsUri()) {
        if (message.length() > 0) {
          message += " ";
        }
        message += currentItem.getUri();
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      message = describeItem(playlist.getCurrentItem());
	  }
    if (message.length() == 0) {
      message = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeStyle));
    }
	  Intent shareIntent = new Intent(Intent.ACTION_SEND);
	  shareIntent.setType("text/plain");
	  shareIntent.putExtra(Intent.EXTRA_TEXT, message);
	  return shareIntent;
	}

	/**
	 * Swaps the refresh item's icon for a spinner. Before the menu exists, the request is stored
	 * in progressPending and replayed by onCreateOptionsMenu.
	 */
	private void showProgress() {
	  if (refreshItem != null) {
  	  refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
  	  progressPending = false;
	  } else {
  	  progressPending = true;
	  }
	}

	/**
	 * Sets the seek bar to 0 and the current time to "0:00". Used when playback stops.
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	final void hideProgress() {
	  if (refreshItem != null) {
  	  refreshItem.setActionView(null);
	  }
	  progressPending = false;
	}

	/**
	 * Looks the seek bar up again on every call, because onStop drops the reference. The bar is
	 * enabled only while the service is playing this playlist. Its maximum is the track duration,
	 * and a position or duration of -1 shows as "0:00".
	 */
	final void updateSeekBar() {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      boolean playingPlaylist = audioService != null ? isPlayingPlaylist() : false;
      if (audioService != null && playingPlaylist) {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTime(TimeFormatter.format(duration));
          } else {
            setTotalTime("0:00");
          }
          // While playback runs, seekRunnable is posted again after 1000 ms, so the bar keeps
          // advancing without a broadcast for each step.
          if (audioService.isPlaying()) {
            seekBar.postDelayed(seekRunnable, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // A new seek listener is attached on each call, and the play and pause buttons are synced
        // with the service's current playing state.
        seekBar.setOnSeekBarChangeListener(new PlayerSeekListener2(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
	}

  /**
   * Hands the playlist to the manager through its static setter before starting the SAVE intent,
   * so the service finds it when the intent arrives.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.action.SAVE", null, this, Audio95489_PlaylistManager.class);
    intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", "Audio95489_playlist.json");
    Audio95489_PlaylistManager.setPlaylist(playlist);
    startService(intent);
	}

	void blinkCurrentTime() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	public void onBackPressed() {
	  AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

	/**
	 * Sends play, pause and stop to the audio service as start intents. Play first hands over this
	 * playlist and starts from its current index, or index 0 when there is no playlist.
	 */
	@Override
	public void onClick(View v) {
	  if (v != null) {
	    switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
	          Intent intent = new Intent(audioService.getPlayAction(), null, Audio95489.this, audioService.getClass());
						intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
						startService(intent);
					}
					break;
				case R.id.pause:
					if (audioService != null) {
  					Intent intent2 = new Intent(audioService.getPauseAction(), null, Audio95489.this, audioService.getClass());
  					startService(intent2);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
  					Intent intent3 = new Intent(audioService.getStopAction(), null, Audio95489.this, audioService.getClass());
						startService(intent3);
					}
					break;
				case R.id.prev:
					// When the service is playing this playlist, prev and next go to the service.
					// Otherwise only the local cursor moves and the list is redrawn, and nothing
					// starts playing.
					if (isPlayingPlaylist()) {
  					Intent intent = new Intent(audioService.getPrevAction(), null, Audio95489.this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
  					playlist.moveToPrevious();
    				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
    				if (listAdapter != null) {
    				  listAdapter.notifyDataSetChanged();
    				}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isPlayingPlaylist()) {
  					Intent intent = new Intent(audioService.getNextAction(), null, Audio95489.this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
  					playlist.moveToNext(TrackChangeReason.MANUAL);
    				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
    				if (listAdapter != null) {
    				  listAdapter.notifyDataSetChanged();
    				}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.indicator_shuffle_box:
					// The shuffle box switches between the two orders. The repeat box cycles OFF,
					// then ONE_TRACK, then ALL_TRACKS, and back to OFF.
					if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
						setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
					} else {
						setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					RepeatMode repeatMode = getRepeatMode();
					switch (repeatMode) {
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
							break;
					}
					break;
	    }
		}
  }

	/**
	 * The menu item id holds the adapter position of the row that was long-pressed, and the group
	 * id holds the action, as set in onCreateContextMenu. Every handled group returns true, even
	 * when its feature flag is off, so the selection counts as consumed.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean flag = false;
		int contextPosition = item.getItemId();
		if (contextPosition != -1) {
			int trackPosition = listOffset + contextPosition;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsSound(trackPosition, RingtoneManager.TYPE_RINGTONE);
					}
					flag = true;
					break;
				case 2:
					if (notificationEnabled) {
						setAsSound(trackPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					flag = true;
					break;
				case 3:
					if (alarmEnabled) {
						setAsSound(trackPosition, RingtoneManager.TYPE_ALARM);
					}
					flag = true;
					break;
				case 4:
					Intent intent = null;
					if (shareEnabled) {
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(trackPosition);
							if (audioItem != null) {
							  String message = describeItem(audioItem);
                if (message.length() == 0) {
                  message = getString(R.string.listening_to, ThemeHelper.getAppTitle(this, themeStyle));
                }
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, message);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					if (intent != null) {
						startActivity(intent);
					}
					flag = true;
					break;
				// Stores the item as pending and opens dialog 3. onPrepareDialog then starts the
				// metadata fetch for it.
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackPosition);
						if (audioItem != null) {
						  audioItem.getSource().isLiveStream();
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					flag = true;
					break;
				// Groups 11 and 12 download a cacheable, non-live track, with and without
				// auto-play. They use the bound cache service when it is present and otherwise
				// send a DOWNLOAD intent.
				case 11:
    			if (playlist != null) {
      			AudioItem audioItem2 = playlist.getItem(trackPosition);
            if (audioItem2 != null && audioItem2.isCacheable() && !audioItem2.getSource().isLiveStream()) {
              if (cacheService != null) {
                cacheService.startDownload(audioItem2.getUri(), false, true);
              } else {
                Intent intent2 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent2.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem2.getUri());
                intent2.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
                startService(intent2);
              }
      		  	}
    			}
					flag = true;
	          break;
				case 12:
    			if (playlist != null) {
      			AudioItem audioItem2 = playlist.getItem(trackPosition);
            if (audioItem2 != null && audioItem2.isCacheable() && !audioItem2.getSource().isLiveStream()) {
              if (cacheService != null) {
                cacheService.startDownload(audioItem2.getUri(), false, false);
              } else {
                Intent intent2 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent2.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem2.getUri());
                intent2.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
                startService(intent2);
              }
      		  	}
    			}
					flag = true;
          break;
				// Cancelling needs the bound cache service; without it, nothing happens.
				case 13:
          if (playlist != null && cacheService != null) {
            AudioItem audioItem2 = playlist.getItem(trackPosition);
            if (audioItem2 != null) {
              cacheService.cancelDownload(audioItem2.getUri());
            }
          }
					flag = true;
          break;
				case 14:
	        playTrack(trackPosition);
					flag = true;
					break;
				case 15:
					playTrack(trackPosition);
					flag = true;
					break;
				// Pause acts only when the long-pressed row is the current track of the playlist
				// the service is playing. Stop below uses the same check.
				case 16: // Pause
				  boolean playingNow = false;
				  if (audioService != null && playlist != null) {
            playingNow = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPosition);
          }
          if (audioService != null && playlist != null && playingNow) {
			      audioService.refresh();
	          audioService.setAutoPlay(false);
	          Intent intent2 = new Intent(audioService.getPauseAction(), null, Audio95489.this, audioService.getClass());
            startService(intent2);
				  }
					flag = true;
				  break;
				case 17: // Stop
	        playingNow = false;
				  if (audioService != null && playlist != null) {
            playingNow = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPosition);
          }
          if (audioService != null && playlist != null && playingNow) {
            audioService.refresh();
	          audioService.setAutoPlay(false);
	          Intent intent3 = new Intent(audioService.getStopAction(), null, Audio95489.this, audioService.getClass());
            startService(intent3);
				  }
					flag = true;
				  break;
				// Reset seeks to 0 when the row is the current track, and sets the row's stored
				// progress to 0 in the cache service, then redraws the list so the row shows it.
				case 18: // Reset
				  playingNow = false;
          boolean needRefresh = false;
          if (audioService != null && playlist != null) {
            playingNow = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPosition));
            if (playingNow) {
              audioService.refresh();
              audioService.setAutoPlay(false);
    			    audioService.seekTo(0);
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUriAt(trackPosition), 0);
              }
              needRefresh = true;
            } else if (cacheService != null) {
              cacheService.setProgress(playlist.getUriAt(trackPosition), 0);
              needRefresh = true;
            }
            if (needRefresh) {
    				  BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
        			if (listAdapter != null) {
        			  listAdapter.notifyDataSetChanged();
        			}
            }
          }
					flag = true;
				  break;
				// Deletes through the bound cache service, or sends a DELETE intent when it is not
				// bound.
				case 19: // Delete the cached file, if any
				  if (playlist != null) {
	          AudioItem audioItem2 = playlist.getItem(trackPosition);
	          if (audioItem2 != null) {
	            if (cacheService != null) {
	              cacheService.deleteCache(audioItem2.getUri());
	            } else {
	              Intent intent2 = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	              intent2.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", audioItem2.getUri());
	              startService(intent2);
	            }
	          }
				  }
					flag = true;
				  break;
				default:
				  return super.onContextItemSelected(item);
			}
		} else {
			flag = super.onContextItemSelected(item);
		}

		return flag;
	}

	/**
	 * Builds the screen, wires the controls and restores the track info state. It then chooses
	 * where the playlist comes from: wait for a load or expand that is already running, load the
	 * saved JSON, or build the playlist directly from resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls are inflated from a stub. If inflation returns nothing, the stub is
		// hidden, and the later lazy lookups then find no buttons.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(ViewStub.NO_ID);
		  View inflated =  stub.inflate();
		  if (inflated == null) {
	      stub.setVisibility(View.GONE);
		  } else {
  		  TextView textView = (TextView)inflated.findViewById(R.id.track_title);
  		  if (textView != null) {
  		    // A color that fails to parse is ignored, and the title keeps its layout color.
  		    try {
      		  int color = ColorParser.parseColor("#bebebe");
      		  textView.setTextColor(color);
  		    } catch (IllegalArgumentException e) {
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
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		if (themeStyle == -1) {
		  themeStyle = ThemeHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
      ThemeHelper.setupActionBar(actionBar, false, helper.shouldUseHomeAsUp(this, "list"));
      ThemeHelper.applyTheme(this, actionBar, themeStyle);
    }
		ListView listView = getListView();
		registerForContextMenu(listView);
  	backgroundView = (ImageView)findViewById(R.id.background_image);
  	if (backgroundView != null) {
      ImageLoader.loadImage(backgroundView, getResources(), R.drawable.audio95489_background_image);
  	}
  	boolean showPlaylist = false;
		// Restores the track info dialog state. If a fetch was in progress or the dialog was open,
		// showPlaylist forces the saved playlist to be reloaded with an age limit of 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
      String message = "got mLastBad7Html: " + lastHtml;
      pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			showPlaylist = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
  			setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		// Auto-start of track 0 in updateListAdapter applies only to a fresh start, not to
		// recreation.
		initialLoad = savedInstanceState == null;
		// When the manager is already loading or expanding, no new request is sent. The result
		// arrives as a broadcast, and the spinner is shown only for an expansion.
		if (Audio95489_PlaylistManager.isLoadingOrExpanding(this)) {
  		if (savedInstanceState == null) {
  		  // The chained assignment sets both flags to the expandability check, so the refresh
  		  // action appears exactly when the playlist can be expanded.
  		  needRefreshAction = playlistExpandable = Playlist.isExpandable(Audio95489.this, R.array.Audio95489_track_types, R.array.Audio95489_track_files);
  		}
  		if (Audio95489_PlaylistManager.isExpanding(this)) {
  		  showProgress();
  		}
		} else {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio95489_track_types, R.array.Audio95489_track_files);
  		if (playlistExpandable) {
  		  needRefreshAction = true;
        // A saved playlist up to 24 hours (86,400,000 ms) old is accepted on a normal start. After
        // a track info restore, the limit is 0.
        loadPlaylist(showingTrackInfo || showPlaylist ? 0 : 24 * 60 * 60 * 1000L);
  		} else {
        // A playlist that cannot be expanded is built right away from the track resource arrays,
        // with the saved order and repeat mode, and shown.
        playlist = (new PlaylistExpander(this))
            .setId("Audio95489/playlist_527128_499528_95489")
            .setTracks(this, R.array.Audio95489_track_files, R.array.Audio95489_track_titles, R.array.Audio95489_track_descriptions, R.array.Audio95489_track_types)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(this.getClass().getName())
            .build();
        updateListAdapter(listView);
  		}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ThemeHelper2.apply(this);
		// Records the display rotation at creation time in the rotation field.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
  		rotation = display.getRotation();
		}
	}

	/**
	 * Each entry uses the row's adapter position as item id and the action as group id.
	 * onContextItemSelected decodes them that way and adds listOffset back. The ringtone entry
	 * also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = adapterContextMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasTelephony()) {
        menu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
      }
		}
	}

	/**
	 * Dialog 0 is the about box. Dialog 2 shows track info from a view inflated once and kept in
	 * trackInfoView for onPrepareDialog. Dialog 3 is a spinner whose cancel listener deals with
	 * the running fetch.
	 */
	@Override
  protected Dialog onCreateDialog(int id) {
	  Dialog dialog;
    switch (id) {
      case 0:
        dialog = AboutDialogBuilder.buildAboutDialog(this);
        break;
      case 2:
        LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(Audio95489.this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new Audio95489ClickListener(this))
          .setOnCancelListener(new Audio95489CancelListener(this))
          .create();
        break;
      case 3:
        ProgressDialog progressDialog = new ProgressDialog(Audio95489.this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new Audio95489TaskCancelListener(this));
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

	/**
	 * The share provider receives the share text built when the menu is created. The refresh item
	 * is kept only when needRefreshAction is set, and a pending spinner request is replayed on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
  		MenuItem shareItem = menu.findItem(R.id.share);
  		if (shareItem != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareActionProvider != null) {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          shareActionProvider.setShareIntent(createShareIntent());
        }
  		}
		} else {
		  menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata fetch and drops the service reference. It clears the background
	 * image drawables so the view no longer holds them.
	 */
	@Override
	protected void onDestroy() {
	  AdManager.onActivityDestroyed(this);
		super.onDestroy();
		if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
	    trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundView != null) {
  		backgroundView.setImageDrawable(null);
  		backgroundView.setBackgroundDrawable(null);
  		backgroundView = null;
  	}
	}

	/**
	 * A row click plays the matching playlist index. Negative indices are skipped.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int playlistPosition = listOffset + position;
		if (playlistPosition >= 0) {
  		playTrack(playlistPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Repeat entries are marked handled only when a playlist exists. The shuffle entries leave
	 * flag false, so after setting the mode the item is also passed to ThemeHelper and then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item2) {
		boolean flag = false;
		switch (item2.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
  				Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent2);
				}
				flag = true;
				break;
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				flag = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				flag = true;
			  break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
			  flag = playlist != null;
				if (flag) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single:
			  flag = playlist != null;
				if (flag) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;

			case R.id.repeat_mode_all:
			  flag = playlist != null;
				if (flag) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				flag = true;
				break;
		}
		if (!flag) {
		  flag = ThemeHelper.handleOptionsItem(this, item2) || super.onOptionsItemSelected(item2);
		}
		return flag;
	}

	/**
	 * Saves the list position on every pause, so the position stored in preferences always matches
	 * the last visible state.
	 */
	@Override
	protected void onPause() {
	  AdManager.onActivityPaused(this);
		super.onPause();
		saveListState();
		retainingConfig = false;
	}

	@Override
  protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == 2) {
        if (showingTrackInfo && trackInfoView != null) {
          TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
          if (titleTextView != null) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
      		    titleTextView.setText(trackInfoTitle);
      		  } else {
      		    titleTextView.setText(getString(R.string.track_has_no_title));
      		  }
          }
          View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
          View artistLine = trackInfoView.findViewById(R.id.artist_line);
      	  TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
      		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        		if (artistHeading != null) {
        		  artistHeading.setVisibility(View.VISIBLE);
        		}
        		if (artistLine != null) {
        		  artistLine.setVisibility(View.VISIBLE);
        		}
        		if (artistTextView != null) {
          		artistTextView.setText(trackInfoArtist);
          		artistTextView.setVisibility(View.VISIBLE);
        		}
      		} else {
        		if (artistHeading != null) {
        		  artistHeading.setVisibility(View.GONE);
        		}
        		if (artistLine != null) {
        		  artistLine.setVisibility(View.GONE);
        		}
        		if (artistTextView != null) {
          		artistTextView.setVisibility(View.GONE);
        		}
      		}
      		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
      		View albumLine = trackInfoView.findViewById(R.id.album_line);
      	  TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
      		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
      		  if (albumHeading != null) {
      		    albumHeading.setVisibility(View.VISIBLE);
      		  }
      		  if (albumLine != null) {
      		    albumLine.setVisibility(View.VISIBLE);
      		  }
      		  if (albumTextView != null) {
      		    albumTextView.setText(trackInfoAlbum);
      		    albumTextView.setVisibility(View.VISIBLE);
      		  }
      		} else {
      		  if (albumHeading != null) {
      		    albumHeading.setVisibility(View.GONE);
      		  }
      		  if (albumLine != null) {
      		    albumLine.setVisibility(View.GONE);
      		  }
      		  if (albumTextView != null) {
      		    albumTextView.setVisibility(View.GONE);
      		  }
      		}
          View yearHeading = trackInfoView.findViewById(R.id.year_heading);
          View yearLine = trackInfoView.findViewById(R.id.year_line);
          TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearTextView != null) {
              yearTextView.setText(trackInfoYear);
              yearTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (yearHeading != null) {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null) {
              yearLine.setVisibility(View.GONE);
            }
            if (yearTextView != null) {
              yearTextView.setVisibility(View.GONE);
            }
          }
          View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastTextView != null) {
              shoutcastTextView.setText(trackInfoShoutcast);
              shoutcastTextView.setVisibility(View.VISIBLE);
            }
          } else {
            if (shoutcastHeading != null) {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null) {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastTextView != null) {
              shoutcastTextView.setVisibility(View.GONE);
            }
          }
          View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
      		  if (descriptionHeading != null) {
      		    descriptionHeading.setVisibility(View.VISIBLE);
      		  }
      		  if (descriptionLine != null) {
      		    descriptionLine.setVisibility(View.VISIBLE);
      		  }
      		  if (descriptionTextView != null) {
          descriptionTextView.setText(trackInfoDescription);
  		    descriptionTextView.setVisibility(View.VISIBLE);
  		    // Restoring the scroll position is posted to the ScrollView, so it runs after the
  		    // description text has been laid out.
  		    final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
  		    if (scrollView != null) {
  	        scrollView.post(new Audio95489ScrollRunnable(this, scrollView));
  		    }
        }
      } else {
      	if (descriptionHeading != null) {
      	  descriptionHeading.setVisibility(View.GONE);
      	}
      	if (descriptionLine != null) {
      	  descriptionLine.setVisibility(View.GONE);
      	}
      	if (descriptionTextView != null) {
      	  descriptionTextView.setVisibility(View.GONE);
      	}
      }
        }
    } else if (id == 3) {
      AudioItem item = pendingItem;
      if (item != null) {
        boolean live = item.getSource().isLiveStream();
        // A live stream is fetched only when its URI differs from lastHtml. Otherwise the dialog
        // is shown at once with empty metadata.
        if (live) {
          String html = item.getUri();
          if (isDifferentHtml(html)) {
    	      pendingItem = item;
            Audio95489TrackLoadCallback listener = new Audio95489TrackLoadCallback(this, item);
            MetadataTask2 task = new MetadataTask2(listener);
            trackInfoTask = task;
            task.execute(item.getUri());
          } else {
            showTrackInfo(item, TrackMetadata.empty());
          }
        } else {
	        pendingItem = item;
          Audio95489DataLoadCallback listener = new Audio95489DataLoadCallback(this, item);
          // Asset tracks are read through a file descriptor under the playlist folder. A folder
          // "Audio95489/playlist_527128_499528_95489" and a URI "a.mp3" open
          // "Audio95489/playlist_527128_499528_95489/a.mp3". Other tracks are fetched by URI.
          boolean local = item.isAsset();
    		  if (local) {
            MetadataExtractTask task = new MetadataExtractTask(listener);
    				trackInfoTask = task;
            try {
              String fileName = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : "Audio95489/playlist_527128_499528_95489";
		          if (folder != null && !"".equals(folder)) {
		            fileName = folder + "/" + fileName;
		          }
              AssetFileDescriptor fd = getAssets().openFd(fileName);
              task.execute(fd);
            } catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              pendingItem = null;
              if (handler != null) {
                handler.post(new Audio95489TrackStartRunnable(this, item));
              }
            }
    		  } else {
            MetadataLoadTask task = new MetadataLoadTask(listener);
    				trackInfoTask = task;
            task.execute(item.getUri());
    		  }
        }
      } else {
        // When no item is pending, the error runnable is posted to the main thread.
        if (handler != null) {
          handler.post(new Audio95489ShowInfoErrorRunnable(this));
        }
      }
    }
	}

	/**
	 * Checks the submenu entries that match the stored play order and repeat mode each time the
	 * menu is about to be shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
  			PlayOrder playOrder = getShuffleMode();
  			int shuffleModeID = playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
  			MenuItem shuffleModeItem = shuffleMenu.findItem(shuffleModeID);
  			if (shuffleModeItem != null) {
  				shuffleModeItem.setChecked(true);
  			}
  		}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
  			RepeatMode repeatModeCode = getRepeatMode();
  			int repeatMode = -1;
  			switch (repeatModeCode) {
  				case OFF:
  					repeatMode = R.id.repeat_mode_off;
  					break;
  				case ONE_TRACK:
  					repeatMode = R.id.repeat_mode_single;
  					break;
  				case ALL_TRACKS:
  					repeatMode = R.id.repeat_mode_all;
  					break;
  				default:
  					repeatMode = R.id.repeat_mode_off;
  					break;
  			}
  			MenuItem repeatModeItem = repeatMenu.findItem(repeatMode);
  			if (repeatModeItem != null) {
  				repeatModeItem.setChecked(true);
  			}
  		}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, the screen re-syncs from the manager's saved status: EXPANDED
	 * triggers a new expansion, and SAVED reloads the file with the 24-hour limit. Any other
	 * status leaves the playlist as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
      AdManager.isEnabled();
      PlaylistStatus status = Audio95489_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(24 * 60 * 60 * 1000L);
      }
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
	  AdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The ListView state and all track info fields are saved. The dialog scroll offset is read
	 * only while the dialog is showing, and the pending item is saved only while a fetch is in
	 * progress.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
		}
    outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * The cache service is bound on every start, to pair with the unconditional unbind in onStop.
	 * The audio service is bound with the START action unless a bind is already done or pending.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		bindService(new Intent(this, AudioCacheService.class), playlistConnection, BIND_AUTO_CREATE);
		AdManager.onActivityStarted(this);
		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeStyle);
		streamType = PodcastPreferences.getPlaybackMode(this);
		if (!serviceBound && !bindRequested) {
		  bindRequested = true;
			Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null. onStop unregisters it and sets
		// the field back to null, so each start registers once.
		if (audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
      filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
      filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
      filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
  		filter.addCategory(Intent.CATEGORY_DEFAULT);
  		audioReceiver = new AudioServiceReceiver(this);
  		if (audioReceiver != null) {
  			registerReceiver(audioReceiver, filter);
  		}
		}
		if (ringtoneReceiver == null) {
		  IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
		  intentFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");
  		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
  		ringtoneReceiver = new SetRingtoneReceiver(this);
  		if (ringtoneReceiver != null) {
  			registerReceiver(ringtoneReceiver, intentFilter);
  		}
		}
		if (playlistReceiver == null) {
		  IntentFilter intentFilter = new IntentFilter("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_LOADED");
		  intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		  intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_SAVED");
		  intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		  intentFilter.addAction("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.broadcast.ERROR");
  		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
  		playlistReceiver = new PlaylistManagerReceiver(this);
  		if (playlistReceiver != null) {
  		  registerReceiver(playlistReceiver, intentFilter);
  		}
		}
		// If the audio service is not bound yet, this leaves the seek bar disabled until the
		// connection or a broadcast refreshes it.
		updateSeekBar();
	}

	/**
	 * Unbinds the cache service and saves an expandable playlist unless the manager is already
	 * saving or expanding. It cancels the load task, unbinds audio only when bound, and
	 * unregisters the receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		unbindService(playlistConnection);
		if (playlistExpandable && !Audio95489_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
  	// The cached views are dropped, so the next lookups find them again after a restart.
  	trackTitleView = null;
  	seekBar = null;
    hideProgress();
    AdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

  public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio95489 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
      Audio95489 audioActivity = activity;
		}
	}

  /**
   * As an inner class, this receiver reads and updates the outer activity's fields directly. Every
   * broadcast is ignored unless the service is playing this activity's playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio95489 activity;

		public AudioServiceReceiver(Audio95489 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		  String action = intent.getAction();
			if (this.activity.isPlayingPlaylist()) {
  			if ("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action)) {
  				String stateString = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
  				intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
  				// A missing or unknown state name makes valueOf throw.
  				PlayerState state = PlayerState.valueOf(stateString);
  				switch (state) {
  					// Preparing shows the now-playing text and the pause button, stops the blink
  					// and zeroes the time. Stopped resets the bar and clears the title unless it
  					// already reads no_track. Playing restarts the periodic seek updates. Paused
  					// makes the time blink.
  					case Preparing:
    					if (audioService != null) {
      					setTrackTitle(audioService.getNowPlayingText());
    					}
              updatePlayPauseButtons(true);
              showCurrentTime();
            	if (seekBar != null) {
              	seekBar.setProgress(0);
              }
            	setCurrentTime("0:00");
  						break;
  					case Stopped:
  						resetSeekBar();
              updatePlayPauseButtons(false);
              showCurrentTime();
  						String noTrack = getString(R.string.no_track);
  						if (statusText != null && !statusText.equals(noTrack)) {
  							setTrackTitle("");
    					}
  						break;
  					case Playing:
  					  updateSeekBar();
  					  updatePlayPauseButtons(true);
              showCurrentTime();
            	break;
  					case Paused:
              updatePlayPauseButtons(false);
              blinkCurrentTime();
  						break;
  					default:
  						break;
  				}
  				// The list is redrawn after each state change, so the rows show the new player
  				// state.
  				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
  				if (listAdapter != null) {
  				  listAdapter.notifyDataSetChanged();
  				}
  			} else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action)) {
  				if (seekBar != null) {
  					int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
  					seekBar.setProgress(position);
  					setCurrentTime(TimeFormatter.format(position));
  				}
  			} else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
  	      String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
          // An empty text becomes the no_track string. A non-empty text that arrives while the
          // service is stopped is blanked, unless the title already reads no_track.
          if (message != null && message.length() != 0) {
            if (audioService != null && audioService.getState() == PlayerState.Stopped
                && statusText != null && !statusText.equals(getString(R.string.no_track))) {
              message = "";
            }
          } else {
            message = getString(R.string.no_track);
          }
  	      setTrackTitle(message);
  			} else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action)) {
  			} else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action)) {
  	      String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
  				if (message != null) {
  	    		setTrackTitle(message);
  				}
  			}
			}
		}
	}

  public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio95489 activity;

		public SetRingtoneReceiver(Audio95489 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
		  String action = intent.getAction();
			if ("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

  /**
   * Applies the playlist manager's results. A loaded or expanded playlist replaces the activity's
   * playlist, keeps the stored order and repeat mode, is synced into the service and shown.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver {
  	final Audio95489 activity;

    public PlaylistManagerReceiver(Audio95489 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      RepeatMode repeatMode;
      PlayOrder playOrder;
      boolean serviceHasSamePlaylist;
      if ("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // This is computed before the swap, against the old playlist. A bound service with no
        // playlist counts as a match, and an unbound service does not.
        serviceHasSamePlaylist = audioService != null ? (audioService.getPlaylist() != null ? audioService.getPlaylist().isSamePlaylist(activity.playlist) : true) : false;
        repeatMode = activity.getRepeatMode();
        playOrder = activity.getShuffleMode();
        Playlist newPlaylist = Audio95489_PlaylistManager.getPlaylist();
        if (newPlaylist != null) {
          activity.playlist = newPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlayOrder(playOrder);
          activity.syncServicePlaylist(activity.playlist);
          activity.updateListAdapter(activity.getListView());
          activity.updateModeIndicators();
          // A playlist that was loaded is saved again right away. The expanded branch skips this,
          // because the expand intent already asked the manager to save.
          activity.savePlaylist();
          if (serviceHasSamePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
          }
          updateSeekBar();
          // After a load onto a paused playback of this playlist, the time resumes blinking.
          if (audioService != null && isPlayingPlaylist() && audioService.getState() == PlayerState.Paused) {
            blinkCurrentTime();
          }
        }
      } else if ("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // When no saved playlist can be loaded, it is rebuilt by expanding from the resource
        // arrays.
        activity.expandPlaylist();
      } else if ("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        serviceHasSamePlaylist = audioService != null ? (audioService.getPlaylist() != null ? audioService.getPlaylist().isSamePlaylist(activity.playlist) : true) : false;
        repeatMode = activity.getRepeatMode();
        playOrder = activity.getShuffleMode();
        Playlist newPlaylist = Audio95489_PlaylistManager.getPlaylist();
        if (newPlaylist != null) {
          activity.playlist = newPlaylist;
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setPlayOrder(playOrder);
          activity.syncServicePlaylist(activity.playlist);
          activity.updateListAdapter(activity.getListView());
          activity.updateModeIndicators();
          if (serviceHasSamePlaylist) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
          }
        }
        // The spinner is hidden even when the manager returned no playlist.
        hideProgress();
      } else if ("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
  		} else if ("com.DraleRo.OumKalthoum.Audio95489.PlaylistManager.broadcast.ERROR".equals(action)) {
  			String statusString = intent.getStringExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS");
        if (statusString != null) {
      	  // Only ERROR_EXPANDING hides the spinner; other error statuses are ignored. An unknown
      	  // status name makes valueOf throw.
      	  PlaylistStatus status = PlaylistStatus.valueOf(statusString);
      	  switch (status) {
      	    case ERROR_EXPANDING:
              hideProgress();
            	  break;
            default:
              break;
      	  }
        }
      }
    }
  }
}
