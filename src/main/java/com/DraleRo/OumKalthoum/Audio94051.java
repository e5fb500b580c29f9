/*
 * Activity that lists the tracks of one bundled playlist and drives playback through a bound
 * AudioService. A cache service handles downloads, and a playlist manager service loads, expands
 * and saves the playlist under a fixed file name. The playlist is either built directly from
 * resource arrays in onCreate or arrives through the manager's static current playlist, announced
 * by broadcasts that PlaylistManagerReceiver handles; syncServicePlaylist then hands it to the
 * service. Playback state comes back as broadcasts to AudioServiceReceiver, which calls the
 * package-visible methods here to update the title, seek bar, buttons and time blinking. Services
 * are bound and receivers registered in onStart and released in onStop. Shuffle and repeat modes
 * live in shared preferences, which the getters read first.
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

public class Audio94051 extends SherlockListActivity implements View.OnClickListener {

    /**
     * File name handed to the playlist manager for loading, expanding and saving, so all three
     * requests address the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio94051_playlist.json";
    /**
     * One day in milliseconds: 1000 x 60 x 60 x 24 = 86,400,000. This is the usual maximum age
     * passed to loadPlaylist.
     */
    private static final long ONE_DAY = 1000L * 60L * 60L * 24L;
    /**
     * Shared preferences holding REPEAT_MODE and PLAYLIST_MODE. The list scroll position goes to
     * the activity's own getPreferences store instead.
     */
    private static final String PREFS_NAME = "com.DraleRo.OumKalthoum.AudioActivity";

    // Context menu groups
    private static final int MENU_ITEM_RINGTONE = 1;
    /**
     * The group id picks the action in onContextItemSelected, while each item's id carries the
     * list row the menu was opened on.
     */
    private static final int MENU_ITEM_NOTIFICATION = 2;
    private static final int MENU_ITEM_ALARM = 3;
    private static final int MENU_ITEM_SHARE = 4;
    private static final int MENU_ITEM_TRACKINFO = 6;
    private static final int MENU_ITEM_DOWNLOAD = 11;
    private static final int MENU_ITEM_DOWNLOADCHECKED = 12;
    private static final int MENU_ITEM_CACHECHECKED = 13;
    private static final int MENU_ITEM_PLAY = 14;
    private static final int MENU_ITEM_ENQUEUE = 15;
    private static final int MENU_ITEM_PAUSE = 16;
    private static final int MENU_ITEM_STOP = 17;
    private static final int MENU_ITEM_SETCURRENT = 18;
    private static final int MENU_ITEM_CACHE = 19;

    /**
     * Ids for showDialog; onCreateDialog builds and onPrepareDialog fills the dialog for each.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GET_TRACK_INFO = 3;

	static boolean autoPlayEnabled = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home-as-up.
	 */
	private static HomeAsUpHelper styleHelper = new HomeAsUpHelper();
	private Audio94051$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and dropped in onStop.
     */
    private MetadataTask loadTask;
	/**
	 * Track-info dialog content, kept from onCreateDialog so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll position.
	 */
	private View infoView;
	/* package */ int infoScrollY;

	/* package */  String trackInfoTitle;
    /* package */  String trackInfoAlbum;
    /* package */  String trackInfoArtist;
    /* package */  String trackInfoYear;
    /* package */  String trackInfoShoutcast;
    /* package */  String trackInfoDescription;

	// For loading metadata
	/* package */  AudioItem pendingItem;
	/* package */  TrackInfoTask infoTask;
	/* package */  volatile String lastHtml;

	/*
	 * Saved state flags
	 */
	private boolean playlistExpandable;
	/* package */ boolean firstRun;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, which applies it once and
	 * clears it.
	 */
	private Parcelable listState;
	/**
	 * The action-bar refresh item, whose action view becomes the progress spinner. It is null
	 * before onCreateOptionsMenu runs and whenever the playlist cannot be expanded.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made while refreshItem was still null so onCreateOptionsMenu can
	 * replay it. It also survives recreation through the bundle.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; it is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/* package */ boolean showingTrackInfo;
    /**
     * Added to adapter positions to get playlist indexes. It is private and never assigned, so it
     * stays 0 and rows map one to one onto indexes.
     */
    private int positionOffset;
	/* package */  Playlist playlist;
	/* package */ PlaylistLoadTask cachedAdapter;

	/*
	 * Playback controls and progress indicators
	 */
	/* package */  SeekBar seekBar;
	/* package */  TextView currentTimeView;
	/**
	 * These views are found lazily on first use. playTrackAt and onStop null trackTitleView, and
	 * onStop also nulls seekBar, so both are looked up again and updateSeekBar can reset the
	 * title.
	 */
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/* package */  String statusText;

	/*
	 * Playback service connections
	 */
	/* package */  AudioService audioService;
	/**
	 * Each receiver is registered in onStart only while its field is null, then unregistered and
	 * nulled in onStop, so at most one registration of each exists.
	 */
	private Audio94051$AudioServiceReceiver audioReceiver;
	/* package */  boolean cacheServiceConnected;
	/* package */  AudioCacheService cacheService;
	private Audio94051$SetRingtoneReceiver ringtoneReceiver;
	/* package */ int themeId = -1;
	/**
	 * Reread from the playback preferences on each onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * One toast reused by showToast, so a new message replaces the text of the one already shown
	 * instead of queuing another.
	 */
	private Toast toast = null;
	/* package */  boolean serviceConnected = false;
    /**
     * Stops onStart from binding the playback service again while a bind waits for its connection
     * callback. onStop clears it only after a connection was made.
     */
    private boolean bindRequested = false;
    /**
     * Feature switches, all true, checked when the context menu is built and again when an item is
     * chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
	/* package */  boolean hasPendingRefresh = false;
	/**
	 * Posts track-info results and errors back to the thread that created the activity, so the
	 * dialog fields are updated there.
	 */
	private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate, or -1 if no display was returned.
     */
    private int rotation = -1;
	/**
	 * Bound in onStart, and in playTrackAt when not yet connected; unbound in onStop only when
	 * serviceConnected is set.
	 */
	private ServiceConnection playbackConnection = new Audio94051PlaybackConnection(this);
	/**
	 * Binds the cache service on every onStart and is unbound on every onStop.
	 */
	private ServiceConnection auxConnection = new AuxServiceConnection(this);

	// More playback controls
	/* package */  ProgressTicker controlsFader = new ProgressTicker(new ControlsFadeListener(this));
	/* package */  Runnable progressUpdater = new Audio94051ProgressRunnable(this);

	/**
	 * Build a human-readable description of the item.
	 * 
	 * @param item the audio item to describe
	 * @return the description that can be displayed in a Dialog or Toast
	 */
	private String describeItemText(AudioItem item) {
		// The text is built in id and then wrapped in the listening_to string, so even a null item
		// yields that string with an empty argument.
		String id;

		if (item != null) {
            id = item.getTitle();

            // With a title, the text is the title plus a parenthesis of the non-empty extra
            // fields, followed by the URI for cacheable items. Without a title it is the URI
            // alone, or empty.
            if (id != null && id.length() > 0) {
                // Despite their names, title holds the artist and artist holds the year, so the
                // parenthesis lists artist, album and year in that order. Example: title T, artist
                // A, no album, year Y and a cacheable URI U give "T (A, Y) U".
                String title = item.getArtist();
                String album = item.getAlbum();
                String artist = item.getYear();

                boolean hasTitle = (title != null && title.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);

                // If none of the three fields is set, no parenthesis is added at all.
                if (hasTitle || hasAlbum || hasArtist) {
                    id += " (";
                    if (hasTitle) {
                        id += title;
                        if (hasAlbum) {
                            id += ", " + album;
                        }
                        if (hasArtist) {
                            id += ", " + artist;
                        }
                    } else if (hasAlbum) {
                        id += album;
                        if (hasArtist) {
                            id += ", " + artist;
                        }
                    } else if (hasArtist) {
                        id += artist;
                    }
                    id += ")";
                }
                if (item.isCacheable()) {
                    if (id.length() > 0) {
                        id += " ";
                    }
                    id += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    id = item.getUri();
                } else {
                    id = "";
                }
            }
		} else {
			id = "";
		}

		return getString(R.string.listening_to, id);
	}

    /**
     * Checks, in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and for ringtones the device has telephony. The first failed
     * check shows a toast. Only when all pass does it start SetRingtoneService with the item, the
     * playlist folder and the type; the outcome comes back as a broadcast to the ringtone
     * receiver.
     */
    private void setAsRingtone(int whichItem, int type) {
		String storage = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storage)) {
			AudioItem item = null;

			if (playlist == null) {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else {
				if (playlist.isValidIndex(whichItem)) {
					item = playlist.getItem(whichItem);
				}

				if (item == null) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				} else if (item.getSource().isLiveStream()) {
					// getRingtoneTypeName throws for any type other than the three RingtoneManager
					// constants, so type must be one of those.
					String typeName = getRingtoneTypeName(type);
					Toast.makeText(this,
							getString(R.string.unable_to_set_live_stream, typeName),
							Toast.LENGTH_LONG)
							.show();
				}
				// a ringtone needs telephony hardware
				else if (type == RingtoneManager.TYPE_RINGTONE && !hasTelephony()) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				}
			}
		} else {
			String typeName = getRingtoneTypeName(type);
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, typeName),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Load the saved playlist.
	 *
	 * @param maxAgeMilliseconds the maximum age of the saved playlist before it should be
	 *            expanded again
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, both handled by the
		// playlist receiver. onCreate passes 0 when a track-info request was pending across
		// recreation and ONE_DAY otherwise; onRestart passes ONE_DAY.
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.action.LOAD", null, this,
				Audio94051_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

	/* package */ void refreshListAdapter(ListView listView) {
		// The list view can be null during rotation.
		if (listView != null) {
	        // If the adapter isn't already created, build it. Otherwise,
	        // just update the data set.
	        if (getListAdapter() == null) {
	            // The first call creates the adapter over the current playlist. Later calls only
	            // swap its playlist and keep the same adapter object on the list.
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio94051));
	        } else {
	            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

	            if (adapter != null) {
	                adapter.setPlaylist(playlist);
	            }
	        }

	        // Restores the row and pixel offset that savePlaybackPosition stored; both default to
	        // 0, the top of the list.
	        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
	        if (sharedPreferences != null) {
	            int index = sharedPreferences.getInt("listIndex", 0);
	            int top = sharedPreferences.getInt("listTop", 0);
	            getListView().setSelectionFromTop(index, top);
            }

            // Autoplay runs only on a fresh start, and only once: when the service asks for it, or
            // when the service is stopped and holds another playlist. If the playlist or service
            // isn't ready yet, firstRun stays true and the check repeats on the next refresh.
            if (firstRun && playlist != null && audioService != null) {
                boolean isActive = playlist.isSamePlaylist(audioService.getPlaylist());
                // Example: an idle service starts index 0, while a stopped service that already
                // holds this playlist is left alone. playTrackAt(0) also marks index 0 current and
                // hands the playlist to the service.
                if (audioService.isIdle() || (audioService.isStopped() && !isActive)) {
                    playTrackAt(0);
                }
                firstRun = false;
            }
		}
    }

	/**
	 * Fills the track info fields from the metadata of a stream.
	 */
	/* package */ void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
		// A reference comparison: metadata counts as absent only when it is null or the very
		// object TrackMetadata.empty() returns here.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: item title A and song title B give A, a blank line, then B.
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline from a non-zero status, current and unique listeners,
			// peak listeners, maximum listeners, and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// These fields are cleared for every item, so onPrepareDialog hides their sections and
		// nothing from a previously shown item remains.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The task and pending item are cleared first, so onSaveInstanceState stops saving
		// pendingItem. MetadataApplier then applies the result through the handler.
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new MetadataApplier(this, item, metadata));
		}
	}

	/*
	 * Shuffle state methods
	 */

	private void setShuffleIndicator(PlayOrder mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			}
		}
	}

	/**
	 * Applies the order to the local playlist and to the service's playlist, updates the indicator
	 * and stores the mode under PLAYLIST_MODE. The description is toasted only when given; the
	 * options menu passes null to skip it.
	 */
	private void setShuffleMode(PlayOrder mode, String description) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The local list is reshuffled on every switch to SHUFFLE, so choosing it again
				// gives a new order.
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;

		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			// A service playlist with no local playlist to compare against is always reshuffled.
			if (mode == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist)
					: true)) {
				// don't shuffle again if it already matches the local playlist
				servicePlaylist.shuffle();
			}
		}

		setShuffleIndicator(mode);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// getShuffleMode reads this key first, so the stored value decides the mode on the
				// next read; commit writes it before returning.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	/*
	 * Other playback state methods
	 */

    private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;

			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike shuffle, repeat is set on the service itself rather than on its playlist. It then
	 * goes to the local playlist, the indicator and REPEAT_MODE in preferences.
	 */
	private void setRepeatMode(RepeatMode mode, String description) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (description != null && description.length() > 0) {
			showToast(description);
		}
	}

	/* package */ void updatePlayPauseButtons(boolean show) {
		// Pause is shown and play hidden only when show is true and this playlist is the
		// service's. For example, the Preparing state passes true, yet if the service holds
		// another playlist the play button stays.
		boolean showPlaying = show && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Tells whether the given URI has a file in the audio cache.
	 */
	/* package */ boolean isCached(String uri) {
		// False while the cache service is unbound or for a null or empty URI. Otherwise it asks
		// the cache service for the file path and checks whether that file exists.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	private boolean differsFromLastHtml(String url) {
		// A null URL counts as unchanged, which sends onPrepareDialog down the empty-metadata path
		// instead of starting a fetch.
		return (url != null && !url.equals(lastHtml));
	}

	private void playTrackAt(int index) {
		if (playlist != null) {
			// The index is set on the local playlist before the playlist is handed to the service,
			// so the service receives the chosen track as current.
			playlist.setCurrentIndex(index);
		}

		// The target comes from the adapter, so refreshListAdapter must have created one before
		// any track is played.
		AudioItem target = (AudioItem) getListAdapter().getItem(index);
        if (target != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// The play action reaches the service through startService, with the index as
			// TRACK_INDEX.
			intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", index);
			startService(intent);
            // Nulling the cached title view makes the next updateSeekBar set the title from the
            // service's now-playing text.
            trackTitleView = null;
            // Without a connection, binding brings the playback connection's callback; otherwise
            // the controls are refreshed at once.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, playbackConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
		}
	}

	/**
	 * Hands the new playlist to the playback service, keeping the current track if it is in the
	 * new playlist.
	 */
	/* package */ void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// When the service's playlist is a different object from this.playlist but the same
			// logical playlist as newPlaylist, the current track is carried across. The service's
			// own index is kept while it still points at the item being played. Otherwise the
			// playing item is looked up in newPlaylist, first by item and then by URI.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.isIdenticalTo(playlist)) {
					// Returns without calling setPlaylist, so the service keeps playing its own,
					// different playlist.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentTrack = servicePlaylist.getCurrentIndex();
					if (currentTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrack),
							audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							// Example: the service's index no longer points at the playing item X,
							// and newPlaylist holds X at 5, so 5 becomes current. If X is found
							// neither way the index is -1, which is invalid, and the new
							// playlist's current index is left as it was.
							currentTrack = newPlaylist.indexOf(nowPlaying);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(nowPlaying.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				// The new playlist takes the service's player state whenever the service already
				// had a playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// A service without a playlist receives newPlaylist unchanged.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

    private void showToast(String text) {
        // Null or empty text is ignored.
        if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	private String getRingtoneTypeName(int type) {
		String typeName;

		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;

			default:
				// Any other type throws IllegalArgumentException, which setAsRingtone does not
				// catch.
				throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	private void setTotalTimeText(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	/* package */ final void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/* package */final void expandPlaylist() {
		// Starts an expansion in the playlist manager. A playlist shell with the fixed id,
		// automatic source, stored modes and this class as owner goes into the manager's static
		// slot. The resource arrays for files, titles, descriptions and types travel as extras for
		// the manager to fill it. The result arrives at the playlist receiver as PLAYLIST_EXPANDED
		// or ERROR.
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio94051_PlaylistManager.class);

		// The same id string is used in onCreate and as the fallback folder in onPrepareDialog;
		// keep all three in step when changing it.
		String directoryName = "Audio94051/playlist_527128_499528_94051";
		PlaylistExpander builder = new PlaylistExpander(this).setId(directoryName);
		Playlist workingList = builder.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
				.build();

		if (workingList != null) {
			Audio94051_PlaylistManager.setCurrentPlaylist(workingList);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio94051_track_files);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio94051_track_titles);
			intent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio94051_track_descriptions);
			intent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio94051_track_types);
			intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			// The manager is asked to save after expanding, which is why the receiver saves only
			// after a load.
			intent.putExtra(
					"com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			// The spinner waits for refreshItem if the menu is not built yet; the playlist
			// receiver hides it when expansion ends.
			showProgressIndicator();
		} else {
			// If the builder returns null, the list is redrawn from the playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/* package */  final void setTrackTitle(String title) {
		// statusText keeps the title even when no view exists yet. It survives recreation through
		// the bundle, and the playback receiver compares it with the no-track message.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/* package */ final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			// The stored name wins whenever preferences are available, with OFF as the default. A
			// stored name that matches no constant makes valueOf throw. The playlist and service
			// fallbacks below apply only when getSharedPreferences returns null.
			String modeString = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeString);
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

    /* package */ final PlayOrder getShuffleMode() {
		PlayOrder mode = null;

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			// Same rule as getRepeatMode, with SEQUENTIAL as the default.
			String modeString = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeString);
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

    private void savePlaybackPosition() {
		// Records the first visible row and how far its top sits above the list top, for
		// setSelectionFromTop in refreshListAdapter. Example: row 12 scrolled up by 30 pixels
		// saves 12 and -30; with no child rows the offset saved is 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();

        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // The playlist's player state and current index are stored too, under
                    // playerState and currentTrack.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

	/* package */ final boolean isPlayingPlaylist() {
		// The check used by the controls and receivers to decide whether service state belongs to
		// this screen. It is true for a bound service whose playlist is the same logical playlist
		// as the local one.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/* package */ void stopTimeBlinking() {
		if (controlsFader != null && currentTimeView != null) {
			controlsFader.stop();
			// Once the ticker stops, the time view is forced visible, so it ends shown whatever
			// phase the blinking was in. Nothing happens while currentTimeView has not been looked
			// up yet.
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as having telephony; only a phone type of NONE means
		// no telephony.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		// Share what is playing, otherwise the current item of the playlist.
		String description = "";

        // If the service has a track, it shares the now-playing text (unless empty or the no-track
        // message), plus the item URI when cacheable. Otherwise the playlist's current item is
        // described. An empty result falls back to the app title.
        if (audioService != null && audioService.hasTrack()) {

            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, title);
            }

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isCacheable()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			description = describeItemText(playlist.getCurrentItem());
		}

		if (description.length() == 0) {
			description = getString(R.string.listening_to,
					ThemeHelper.getAppTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, description);

		return intent;
	}

	private void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// the refresh item isn't ready yet
			startProgressWhenReady = true;
		}
	}

	/* package */ void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/* package */final void hideProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// The pending request is cleared too, so a menu built later does not start the spinner
		// again.
		startProgressWhenReady = false;
	}

	/* package */final void updateSeekBar() {
		// The seek bar is found again on every call, so this works after onStop has dropped the
		// cached one.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// The bar is enabled only while this playlist is the service's; otherwise it is
			// disabled and nothing else changes.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The bar's maximum is the service's duration, so positions from the service
					// and from POSITION_CHANGED broadcasts map directly onto it.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int current = audioService.getPosition();
					// A value of -1 from the service means no position yet and is shown as 0:00;
					// the duration below follows the same rule.
					if (current != -1) {
						seekBar.setProgress(current);
						setCurrentTimeText(TimeFormatter.format(current));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTimeText(TimeFormatter.format(total));
					} else {
						setTotalTimeText("0:00");
					}

					// if it's actually playing, start updates
					if (audioService.isPlaying()) {
						// progressUpdater is posted once, one second later, and only while the
						// service is actually playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new Commande7SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/* package */ final void savePlaylist() {
		Intent intent = new Intent("com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.action.SAVE", null, this,
				Audio94051_PlaylistManager.class);
		intent.putExtra("com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The manager saves the playlist held in its static slot, so the current one is placed
		// there before the request.
		Audio94051_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/* package */ void startTimeBlinking() {
		if (controlsFader != null) {
			controlsFader.start();
		}
	}

	/* package */ void updateModeIndicators() {
		// Both indicators come from preferences rather than from the playlist, so they show the
		// stored modes.
		setShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/*
	 * Overridden Activity methods
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onActivityPostResume(this);
		super.onBackPressed();
	}

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            // Play hands the local playlist to the service first. Pressing play therefore switches
            // the service to this playlist at its current index, or at 0 without a playlist.
            if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.DraleRo.OumKalthoum.extra.TRACK_INDEX", playlist != null
							? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
            } else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
            } else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
            } else if (id == R.id.prev) {
				// When the service is on another playlist, prev and next only move the local
				// current item and redraw the list, without starting playback.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
            } else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(TrackChangeReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
            } else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders; any mode other than SEQUENTIAL switches to
				// SEQUENTIAL.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
            } else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new mode.
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;

					default:
						break;
				}
			}
		}
	}

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean stopSearch;

		int itemId = item.getItemId();
		// Item ids carry the list row set in onCreateContextMenu. An id of -1 means the item did
		// not come from that menu, so it goes to the superclass.
		if (itemId != -1) {
			// positionOffset turns the row into a playlist index, as in onListItemClick.
			int position = positionOffset + itemId;

			switch (item.getGroupId()) {
				case MENU_ITEM_RINGTONE:
					// The switches are checked again here, not only when the menu is built.
					if (ringtoneEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case MENU_ITEM_NOTIFICATION:
					if (notificationEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case MENU_ITEM_ALARM:
					if (alarmEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;

				case MENU_ITEM_SHARE:
					if (shareEnabled) {
						Intent intent = null;

						if (playlist != null) {
							AudioItem current = playlist.getItem(position);
							if (current != null) {
								// The share text is the item's description, with the app title as
								// a fallback when it is empty.
								String description = describeItemText(current);
								if (description.length() == 0) {
									description = getString(R.string.listening_to,
											ThemeHelper.getAppTitle(this, themeId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, description);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				case MENU_ITEM_TRACKINFO:
					if (playlist != null) {
						AudioItem check = playlist.getItem(position);
						if (check != null) {
							check.getSource().isLiveStream();
							// Only the item is stored here. Showing the progress dialog calls
							// onPrepareDialog, which starts the fetch for pendingItem.
							pendingItem = check;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;

				case MENU_ITEM_DOWNLOAD:
					if (playlist != null) {
						AudioItem current = playlist.getItem(position);
						// Only cacheable, non-live items are downloaded. With the cache service
						// bound it is called directly; otherwise a DOWNLOAD intent carries the URI
						// and an AUTOPLAY flag. That flag has the same value as the third
						// startDownload argument: true here, false for the checked variant.
						if (current != null && current.isCacheable() && !current.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(current.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", current.getUri());
								intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;

				case MENU_ITEM_DOWNLOADCHECKED:
					if (playlist != null) {
						AudioItem current = playlist.getItem(position);
						if (current != null && current.isCacheable() && !current.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(current.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", current.getUri());
								intent.putExtra("com.DraleRo.OumKalthoum.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;

				case MENU_ITEM_CACHECHECKED:
					if (playlist != null && cacheService != null) {
						AudioItem current = playlist.getItem(position);
						if (current != null) {
							// Cancels any download for the item's URI; nothing happens while the
							// cache service is unbound.
							cacheService.cancelDownload(current.getUri());
						}
					}
					break;

				case MENU_ITEM_PLAY:
					// Play and enqueue both start the chosen track at once.
					playTrackAt(position);
					break;

				case MENU_ITEM_ENQUEUE:
					playTrackAt(position);
					break;

				case MENU_ITEM_PAUSE:
					// Pause and stop act only on the row the service is currently playing from
					// this playlist.
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
					break;

				case MENU_ITEM_STOP:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
					break;

				case MENU_ITEM_SETCURRENT:
					if (audioService != null && playlist != null) {
						boolean changed;

						// For the playing row, this rewinds playback to 0 and resets the stored
						// progress. For any other row it resets the stored progress only when the
						// cache service is bound. The list is redrawn only after a change.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUriAt(position), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getUriAt(position), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				case MENU_ITEM_CACHE:
					if (playlist != null) {
						AudioItem current = playlist.getItem(position);
						if (current != null) {
							if (cacheService != null) {
								// Deletes the cached file directly if the cache service is bound,
								// otherwise through a DELETE intent.
								cacheService.deleteCache(current.getUri());
							} else {
								Intent intent = new Intent("com.DraleRo.OumKalthoum.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.DraleRo.OumKalthoum.extra.FROM_URI", current.getUri());
								startService(intent);
							}
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
			}
			// Every handled group consumes the event.
			stopSearch = true;
		} else {
			stopSearch = super.onContextItemSelected(item);
		}

        return stopSearch;
    }

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflates the playback controls into the stub; if inflation gives no view, the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated controls keep their own id from the layout.
			stub.setInflatedId(-1);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) v.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						int color = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// keep the default color
					}
				}
			}
		}

		// The play, pause, previous, next, shuffle and repeat views all route their clicks to
		// onClick.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View v;
		v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		// themeId stays -1 until this first lookup.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeHelper.setupActionBar(bar, false, styleHelper.shouldUseHomeAsUp(this,
					"list"));

			ThemeHelper.applyTheme(this, bar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio94051_background_image);
		}

		// keepAsking becomes true when the track-info dialog was showing or a fetch was pending.
		// The load then passes a max age of 0 instead of ONE_DAY.
		boolean keepAsking = false;

		if (savedInstanceState != null) {
			keepAsking = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			// A pending item means a track-info fetch was running when the previous instance went
			// away.
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				keepAsking = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The saved title is shown again at once, before any service broadcast arrives.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start, without a saved bundle, may autoplay in refreshListAdapter.
		firstRun = savedInstanceState == null;

		// While the manager is not busy, an expandable playlist is loaded through it and arrives
		// by broadcast. Otherwise the playlist is built right here from the four resource arrays
		// and shown.
		if (!Audio94051_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio94051_track_types,
					R.array.Audio94051_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(keepAsking ? 0L : ONE_DAY);
			} else {
				playlist = new PlaylistExpander(this).setId("Audio94051/playlist_527128_499528_94051")
						.setTracks(this, R.array.Audio94051_track_files, R.array.Audio94051_track_titles,
								R.array.Audio94051_track_descriptions,
								R.array.Audio94051_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				refreshListAdapter(listView);
			}
		} else {
			// When the manager is already loading or expanding, no new request is sent and its
			// broadcast brings the playlist. Expandability is recomputed only on a fresh start,
			// since a recreated activity restored it from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio94051_track_types, R.array.Audio94051_track_files);

				needRefreshAction = playlistExpandable;
			}

			if (Audio94051_PlaylistManager.isExpanding(this)) {
				// The spinner request is deferred until the menu exists if refreshItem is not set
				// yet.
				showProgressIndicator();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ThemeHelper2.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The menu items get the raw row as their id, and onContextItemSelected adds
		// positionOffset again. Rows outside the playlist get no items.
		int position = info.position + positionOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem current = playlist.getItem(position);

			if (current != null) {
				menu.setHeaderTitle(current.getTitle());
				menu.add(MENU_ITEM_TRACKINFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only on devices with telephony.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(MENU_ITEM_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_ITEM_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_ITEM_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_ITEM_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progress;

		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogBuilder.buildAboutDialog(this);
				break;

			case DIALOG_TRACK_INFO:
				// The inflated view is kept in infoView for onPrepareDialog and
				// onSaveInstanceState.
				infoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title).setView(infoView)
						.setPositiveButton(android.R.string.ok, new InfoDialogOkListener(this))
						.setOnCancelListener(new InfoDialogCancelListener(this)).create();
				break;

			case DIALOG_GET_TRACK_INFO:
				// An indeterminate progress dialog shown while track info is fetched; cancelling
				// it goes to Audio94051TaskCancelListener.
				progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new Audio94051TaskCancelListener(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			// attach share action provider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once per menu creation, from whatever is playing
					// at that moment.
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The shared default options are appended after the audio ones.
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			// store the refresh menu item so we can start and stop progress when loading
			refreshItem = menu.findItem(R.id.refresh);
			// start progress if the list was expanding when we rotated
			if (startProgressWhenReady) {
				showProgressIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
    protected void onDestroy() {
        AdManager.onActivityDestroyed(this);
        super.onDestroy();


		// A running track-info task is cancelled, and the pending item and service reference are
		// dropped.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;

		if (backgroundImage != null) {
			// Drawables are detached from the background view before the reference is released.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = positionOffset + position;

        // Tapping a row plays it; negative indexes are ignored.
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean stopSearch;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				stopSearch = true;
				break;

			case R.id.refresh:
				// The list position is saved before re-expanding, so refreshListAdapter can
				// restore it afterwards.
				savePlaybackPosition();
				expandPlaylist();
				stopSearch = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				stopSearch = true;
				break;

			case R.id.shuffle_mode_on:
				// Shuffle menu items return false, so the event still reaches ThemeHelper and the
				// superclass after the change.
				setShuffleMode(PlayOrder.SHUFFLE, null);
				stopSearch = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				stopSearch = false;
				break;

			case R.id.repeat_mode_off:
				// Repeat menu items change the mode only when a playlist exists, and are consumed
				// only then.
				stopSearch = (playlist != null);
				if (stopSearch) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;

			case R.id.repeat_mode_single:
				stopSearch = (playlist != null);
				if (stopSearch) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;

			case R.id.repeat_mode_all:
				stopSearch = (playlist != null);
				if (stopSearch) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService current = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				stopSearch = true;
				break;

			default:
				stopSearch = false;
				break;
		}

		// Unconsumed items go to ThemeHelper first, then to the superclass.
		return stopSearch || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

    @Override
    protected void onPause() {
        AdManager.onActivityPaused(this);
        super.onPause();

		// The list position and player state are saved every time the activity leaves the
		// foreground.
		savePlaybackPosition();

        retainingInstance = false;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Runs each time the dialog is shown. The title falls back to the no-title text.
			// Artist, album, year, stream status and description each appear with their heading
			// and divider only when non-empty, and all three views are hidden together otherwise.
			if (showingTrackInfo && infoView != null) {
				View view;
				TextView titleView;
				TextView textView;

				titleView = (TextView) infoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				view = infoView.findViewById(R.id.artist_heading);
				View view2 = infoView.findViewById(R.id.artist_line);
				textView = (TextView) infoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view = infoView.findViewById(R.id.album_heading);
				view2 = infoView.findViewById(R.id.album_line);
				textView = (TextView) infoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view = infoView.findViewById(R.id.year_heading);
				view2 = infoView.findViewById(R.id.year_line);
				textView = (TextView) infoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view = infoView.findViewById(R.id.shoutcast_heading);
				view2 = infoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) infoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				view = infoView.findViewById(R.id.description_heading);
				view2 = infoView.findViewById(R.id.description_line);
				textView = (TextView) infoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (view2 != null) {
						view2.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// restore the saved scroll position once laid out
						ScrollView scrollView = (ScrollView) infoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollPositionRestorer(this, scrollView));
						}
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (view2 != null) {
						view2.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}

        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Starts the metadata fetch for pendingItem, choosing the task by item kind. Each task
            // is stored in infoTask so onDestroy can cancel it.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // A live stream whose URL equals lastHtml, or that has no URL, is answered at
                    // once with empty metadata instead of a new fetch.
                    if (differsFromLastHtml(item.getUri())) {
                        pendingItem = item;
                        StreamInfoListener listener = new StreamInfoListener(this, item);
                        MetadataTask2 streamTask = new MetadataTask2(listener);
                        infoTask = streamTask;
                        streamTask.execute(item.getUri());
                    } else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    Audio94051TrackInfoCallback listener = new Audio94051TrackInfoCallback(this, item);
                    // Asset items are read from the app's assets through a file descriptor under
                    // the playlist folder; other items are loaded from their URI.
                    if (item.isAsset()) {
                        MetadataExtractTask extractTask = new MetadataExtractTask(listener);
                        infoTask = extractTask;
                        try {
                            String assetPath = item.getUri();
                            // The fallback folder is the same id used when the playlist is built.
                            String playlistFolder = playlist != null ? playlist.getFolder() : "Audio94051/playlist_527128_499528_94051";
                            // Example: folder F and asset a.mp3 give F/a.mp3; a null or empty
                            // folder leaves the asset path as it is.
                            String fullPath = playlistFolder != null && !"".equals(playlistFolder)
                                    ? playlistFolder + "/" + assetPath : assetPath;
                            extractTask.execute(getAssets().openFd(fullPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the asset cannot be opened, the fetch is abandoned and an error
                            // is reported through the handler.
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new ReportErrorRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataLoadTask loadTask = new MetadataLoadTask(listener);
                        infoTask = loadTask;
                        loadTask.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                // With no pending item, the track info is cleared instead.
                handler.post(new ClearTrackInfoRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu subMenu;

        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {

                // The checked sub-items follow the stored modes, so the menu matches the
                // indicators.
                item = subMenu
                        .findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {

                int id;
                switch (getRepeatMode()) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;

                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }

                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
		super.onRestart();
        // For expandable playlists, the manager's last status decides what happens. After an
        // expansion the playlist is expanded again; after a save it is reloaded with a one-day
        // age; any other status does nothing.
        if (playlistExpandable) {
			AdManager.isEnabled();
			PlaylistStatus status = Audio94051_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

		if (listState != null) {
			// Applied once and cleared, so a later resume does not jump back to this position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
    	// pendingItem is stored only while a fetch is pending; finding it on restore makes
    	// onCreate load with age 0.
    	if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
        // These keys must match the ones onCreate reads back.
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// save the scroll position inside the dialog scrollview
    	if (showingTrackInfo && infoView != null) {
			View scrollView = infoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
                // infoScrollY is refreshed from the live scroll view. If the dialog is not
                // showing, the key is left out and onCreate reads 0.
                infoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
		super.onStart();
		// The cache service is bound on every start and unbound in onStop.
		bindService(new Intent(this, AudioCacheService.class), auxConnection, BIND_AUTO_CREATE);

		AdManager.onActivityStarted(this);

		ThemeHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		// playerType is reread from preferences on each start.
		playerType = PodcastPreferences.getPlaybackMode(this);

		// The playback service is bound only when it is neither connected nor already requested;
		// the START intent carries player type 0.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent("com.DraleRo.OumKalthoum.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter audio94051Filter = new IntentFilter(
					"com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED");
			audio94051Filter.addAction("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audio94051Filter.addAction("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED");
			audio94051Filter.addAction("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED");
			audio94051Filter.addAction("com.DraleRo.OumKalthoum.broadcast.ERROR");
			audio94051Filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Audio94051$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audio94051Filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.DraleRo.OumKalthoum.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.DraleRo.OumKalthoum.SetRingtoneService.ERROR");

			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio94051$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.DraleRo.OumKalthoum.Audio94051.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio94051$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}

		// Controls are refreshed from whatever service state is known now; the seek bar stays
		// disabled until this playlist is the service's.
		updateSeekBar();
	}

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the bind in onStart.
        unbindService(auxConnection);

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Audio94051_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

        // The flags are reset after unbinding, so the next onStart binds again.
        if (serviceConnected) {
            unbindService(playbackConnection);
            serviceConnected = false;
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

		// The cached views are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;

        // Stops any spinner; only a later load or expansion starts one again.
        hideProgressIndicator();

        AdManager.onActivityStopped(this);
    }

	@Override
	protected void onUserLeaveHint() {
		AudioService current = audioService;
	}
}
