/*
 * Runs playlist jobs on the IntentService worker thread: it loads a playlist from a file and
 * checks the file's age, fills the current playlist with tracks from string-array resources, and
 * writes a playlist to a file. The intent action picks the branch in onHandleIntent. Each step
 * stores a PlaylistStatus in a volatile field and in private shared preferences, so other
 * components can poll it through readStatus and the is* helpers. The result is kept in a static
 * field that getPlaylist and setPlaylist expose. Outcomes go out as broadcasts that carry the file
 * name, the playlist id or the status name. A cancel intent is handled in onStartCommand on the
 * main thread, so it can mark work that is already running on the worker thread.
 */
package com.DraleRo.OumKalthoum;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 */
public class Audio95493_PlaylistManager extends IntentService {
   /**
    * Preferences file that holds only the last status; the class's number prefix in the name keeps
    * this status apart from others stored under the same key.
    */
   private static final String PREFS_NAME = "com.DraleRo.OumKalthoum.Audio95493.PlaylistManager";
   private static final String KEY_FOR_LAST_STATUS = "STATUS";

   /**
    * Static, so the playlist outlives each service instance, which ends when its queue is drained;
    * getPlaylist and setPlaylist give callers access to it.
    */
   private static Playlist playlist = null;
   /**
    * Written on the worker thread and read by onStartCommand and onDestroy on the main thread;
    * volatile makes those writes visible across the two threads.
    */
   private volatile PlaylistFile playlistFile = null;
   private volatile PlaylistExpander expander = null;
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
   /**
    * Only ever set to true, by a cancel intent, and never cleared in this instance; after that, a
    * load or expand in the same instance reports itself cancelled.
    */
   private volatile boolean cancelled = false;

   static Playlist getPlaylist() {
      return playlist;
   }

   /** Incoming intent action to load a playlist from file. */
   private static final String ACTION_LOAD =
         "com.DraleRo.OumKalthoum.Audio95493.PlaylistManager.action.LOAD";
   /** name of file from which to load playlist;
      intent extra - {@link String}. */
   private static final String EXTRA_FILENAME =
         "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILENAME";
   /** maximum alowable age of file in milliseconds;
    * if zero or negative, no stale test will be performed.
    * Default is 86400000 (1 day).
    */
   private static final String EXTRA_MAX_AGE_MSECS =
         "com.DraleRo.OumKalthoum.PlaylistManager.extra.MAX_AGE_MILLISECS";

   /** Intent action to expand a newly created track-less playlist. */
   private static final String ACTION_EXPAND =
         "com.DraleRo.OumKalthoum.Audio95493.PlaylistManager.action.EXPAND";
   /** Resource IDs of the string arrays holding, respectively, files, titles,
      descriptions, and track types, by which to expand the playlist;
      intent extras are {@link Integer}s. */
   private static final String EXTRA_FILES_RES_ID =
         "com.DraleRo.OumKalthoum.PlaylistManager.extra.FILES_RES_ID";
   private static final String EXTRA_TITLES_RES_ID =
         "com.DraleRo.OumKalthoum.PlaylistManager.extra.TITLES_RES_ID";
   private static final String EXTRA_DESCRIPTIONS_RES_ID =
         "com.DraleRo.OumKalthoum.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   private static final String EXTRA_TRACK_TYPES_RES_ID =
         "com.DraleRo.OumKalthoum.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   /** Whether to save a newly created playlist to the file named by
      {@link #EXTRA_FILENAME};
      intent extra - {@code boolean};
      default is {@code false}. */
   private static final String EXTRA_SAVE_AFTER_EXPANDING =
         "com.DraleRo.OumKalthoum.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

   /** Intent action to save playlist in local file. */
   private static final String ACTION_SAVE =
         "com.DraleRo.OumKalthoum.Audio95493.PlaylistManager.action.SAVE";
   /** Intent action to cancel that last action. */
   private static final String ACTION_CANCEL =
         "com.DraleRo.OumKalthoum.Audio95493.PlaylistManager.action.CANCEL";

   /** Broadcast action when playlist successfully loaded. */
   private static final String BROADCAST_LOADED =
         "com.DraleRo.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_LOADED";
   /**
    * Sent when a load finishes without a playlist and was not cancelled; EXTRA_STATUS then holds
    * the reason left by loadPlaylist, such as STALE or NOT_FOUND.
    */
   private static final String BROADCAST_NOT_LOADED =
         "com.DraleRo.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   /**
    * Carries EXTRA_PLAYLIST_ID of the playlist that was just built.
    */
   private static final String BROADCAST_EXPANDED =
         "com.DraleRo.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   /** Broadcast action when playlist successfully saved to file. */
   private static final String BROADCAST_SAVED =
         "com.DraleRo.OumKalthoum.Audio95493.PlaylistManager.broadcast.PLAYLIST_SAVED";

   /** Broadcast action for error. */
   private static final String BROADCAST_ERROR =
         "com.DraleRo.OumKalthoum.Audio95493.PlaylistManager.broadcast.ERROR";
   /** Status code: name of a {@link PlaylistStatus}. */
   private static final String EXTRA_STATUS =
         "com.DraleRo.OumKalthoum.PlaylistManager.extra.STATUS";
   /**
    * Added to expand broadcasts and to error broadcasts when a playlist id is known.
    */
   private static final String EXTRA_PLAYLIST_ID =
         "com.DraleRo.OumKalthoum.PlaylistManager.extra.PLAYLIST_ID";

   /**
    * The name passed to super names the IntentService worker thread.
    */
   public Audio95493_PlaylistManager() {
      super("Audio95493_PlaylistManager");
   }

   /**
    * Returns null whenever the file is not read. The reason is left in the status (STALE,
    * NOT_FOUND, ERROR_LOADING). A cancelled open leaves the status as the caller set it.
    */
   private Playlist loadPlaylist(String fileName, long maxAge) {
      // Stays null on every path except a fresh, uncancelled read.
      Playlist newPlaylist = null;
      // Kept in the field, not a local, so onStartCommand and onDestroy can set its state to
      // CANCELLED while load runs.
      playlistFile = new PlaylistFile();
      if (playlistFile != null) {
         try {
            // The time is taken before the load. A file whose timestamp falls after this moment
            // gets a negative age and is treated as stale unless maxAge is 0 or less.
            long now = System.currentTimeMillis();
            playlistFile.load(this, fileName);
            // Cancellation is tested together with failure so that a cancelled load never reaches
            // the age check; only a failure that is not a cancel sets ERROR_LOADING.
            if ( (playlistFile.isCancelled())|| (playlistFile.hasFailed()) ) {
               // cancelled or failed
               if (!playlistFile.isCancelled()) {
                  updateStatus(PlaylistStatus.ERROR_LOADING);
               }
            } else {
               // Example: maxAge 86400000 and a timestamp 3600000 ms before now give an age of
               // 3600000, which is read as FRESH; an age of 90000000 gives STALE; a maxAge of 0
               // reads the file whatever its age.
               long age = now - playlistFile.timestamp;
               if (maxAge <= 0
                  || (age >= 0 && age <= maxAge)) {   // if not stale, read from file
                  newPlaylist = playlistFile.getPlaylist(this);
                  updateStatus(PlaylistStatus.FRESH);
               } else {
                  updateStatus(PlaylistStatus.STALE);
               }
            }
         } catch (FileNotFoundException exFNF) {
            updateStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException exIO) {
            exIO.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_LOADING);
         }
      }
      return newPlaylist;
   }

   /**
    * Usable from any context, even when no service instance exists, because it reads only the
    * persisted name. It returns UNKNOWN if nothing was stored. valueOf throws
    * IllegalArgumentException for a stored name that matches no constant.
    */
   static PlaylistStatus readStatus(ContextWrapper context) {
      String savedStatusName = PlaylistStatus.UNKNOWN.name();
      SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if ((settings != null) && (settings.contains(KEY_FOR_LAST_STATUS))) {
         savedStatusName = settings.getString(KEY_FOR_LAST_STATUS, PlaylistStatus.UNKNOWN.name());
      }
      return PlaylistStatus.valueOf(savedStatusName);
   }

   /**
    * Installs the playlist that a later ACTION_EXPAND will fill with tracks.
    */
   static void setPlaylist(Playlist newPlaylist) {
      playlist = newPlaylist;
   }

   /**
    * The parameter shadows the static field. A null playlist or a null or empty name is reported
    * as ERROR_SAVING, and broadcastError leaves out a null file name.
    */
   private void savePlaylist(Playlist playlist, String fileName) {
      if ((playlist == null)
       || (fileName == null) || ("".equals(fileName))) {
         updateStatus(PlaylistStatus.ERROR_SAVING);
         broadcastError(fileName, null);
      } else {
         updateStatus(PlaylistStatus.SAVING);
         // Stored in the field, but onDestroy does not cancel it while the status is SAVING.
         playlistFile = new PlaylistFile(playlist);
         if (playlistFile != null) {
            try {
               playlistFile.write(this, fileName);
               // SAVED and the success broadcast are reached only if write returns without an
               // IOException.
               updateStatus(PlaylistStatus.SAVED);
               Intent broadcastIntent = new Intent();
               broadcastIntent.setAction(BROADCAST_SAVED);
               broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
               broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
               sendBroadcast(broadcastIntent);
            } catch (IOException exIO) {
               exIO.printStackTrace();
               updateStatus(PlaylistStatus.ERROR_SAVING);
               broadcastError(fileName, null);
            }
         }
      }
   }

   /**
    * The field is set first because broadcastError reads it. commit() writes synchronously, so
    * pollers using readStatus see the new value before the next step or broadcast.
    */
   private void updateStatus(PlaylistStatus status) {
      this.status = status;
      SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString(KEY_FOR_LAST_STATUS, status.name());
            editor.commit();
         }
      }
   }

   /**
    * Reports whatever status the field holds, so callers must call updateStatus first; null
    * arguments are left out of the intent.
    */
   private void broadcastError(String fileName, String playlistId) {
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction(BROADCAST_ERROR);
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra(EXTRA_STATUS, status.name());
      if (fileName != null) {
         broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
      }
      if (playlistId != null) {
         broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
      }
      sendBroadcast(broadcastIntent);
   }

   static boolean isExpanding(ContextWrapper context) {
      return readStatus(context) == PlaylistStatus.EXPANDING;
   }

   /**
    * EXPANDING counts as loading as well as LOADING.
    */
   static boolean isLoading(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   /**
    * EXPANDING also counts as saving, since an expand can end with savePlaylist.
    */
   static boolean isSaving(ContextWrapper context) {
      PlaylistStatus status = readStatus(context);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   @Override public void onCreate() {
      super.onCreate();
   }

   /**
    * A file job that is pending or running is marked cancelled unless the status is SAVING, so a
    * write in progress is not flagged.
    */
   @Override public void onDestroy() {
      if ((status != PlaylistStatus.SAVING)
       && (playlistFile != null)
       && ((playlistFile.isPending())
       || (playlistFile.isRunning()))) {
         playlistFile.state = TaskState.CANCELLED;
      }
      // A pending or running expander is cancelled through its own method, unlike the direct state
      // write above.
      if ((expander != null)
       && ((expander.isPending())
       || (expander.isRunning()))) {
         expander.cancel();
      }
      super.onDestroy();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void onHandleIntent(Intent intent) {
      // A null intent is ignored.
      if (intent != null) {
         final String action = intent.getAction();
         if (ACTION_LOAD.equals(action)) {
            // LOADING is stored before the extras are checked, so pollers see the load start even
            // when it fails at once.
            updateStatus(PlaylistStatus.LOADING);
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to 86400000 ms, one day, when the extra is missing.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MSECS, 86400000L);
            if ((fileName == null) || ("".equals(fileName))) {
               updateStatus(PlaylistStatus.ERROR_LOADING);
               broadcastError(fileName, null);
            } else {
               Playlist newPlaylist = loadPlaylist(fileName, maxAge);
               // cancelled?
               if ((cancelled)
                || ((playlistFile != null) && (playlistFile.isCancelled()))
                || ((expander != null) && (expander.isCancelled()))) {
                  updateStatus(PlaylistStatus.CANCELLED_LOADING);
                  broadcastError(fileName, null);
               } else {
                  if (newPlaylist == null) {
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction(BROADCAST_NOT_LOADED);
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                     broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                     sendBroadcast(broadcastIntent);
                  } else if (newPlaylist != null) {
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction(BROADCAST_LOADED);
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // The static field is replaced before sending, so a receiver that calls
                     // getPlaylist gets the new playlist.
                     playlist = newPlaylist;
                     broadcastIntent.putExtra(EXTRA_FILENAME, fileName);
                     sendBroadcast(broadcastIntent);
                  }
               }
            }
         } else if (ACTION_EXPAND.equals(action)) {
            updateStatus(PlaylistStatus.EXPANDING);
            // Works on the static playlist set earlier by a load or by setPlaylist; if there is
            // none, the request ends as ERROR_EXPANDING with no id.
            Playlist currentPlaylist = playlist;
            if (currentPlaylist != null) {
               String playlistId = currentPlaylist.getId();
               // Each resource id is 0 when its extra is missing.
               int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
               int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
               int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
               int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
               String saveFilename = intent.getStringExtra(EXTRA_FILENAME);
               // "".equals(null) is false, so a missing file name still passes this test when the
               // flag is true; savePlaylist then reports ERROR_SAVING.
               boolean saveAfterExpanding = (!"".equals(saveFilename))
                     && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
               Playlist newPlaylist = null;
               // A cancel that arrived before any work began ends the request here, before
               // resources are read.
               if (cancelled) {
                  updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, currentPlaylist.getId());
                  return;
               } else if (currentPlaylist != null) {
                  Resources resources = getResources();
                  if (resources != null) {
                     // Stored in the field so a cancel intent can reach it while build runs; id
                     // and name come from the current playlist.
                     expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                     if (expander != null) {
                        String[] files = resources.getStringArray(filesResourceId);
                        String[] titles = resources.getStringArray(titlesResourceId);
                        String[] descriptions = resources.getStringArray(descriptionsResourceId);
                        String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                        // The current playlist's source, play order, repeat mode and owner carry
                        // over. The tracks come from the four arrays, read in the order files,
                        // titles, descriptions, types.
                        newPlaylist = expander.setSource(currentPlaylist.getSource())
                              .setPlayOrder(currentPlaylist.getPlayOrder()).setRepeatMode(currentPlaylist.getRepeatMode())
                              .setOwner(currentPlaylist.getOwner()).addTracks(files, titles, descriptions, trackTypes)
                              .build();
                     }
                  }
               }
               // A cancel during build wins over any playlist it returned.
               if ((expander != null) && (expander.isCancelled())) {
                  updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  broadcastError(null, playlistId);
               } else if (newPlaylist != null) {
                  updateStatus(PlaylistStatus.EXPANDED);
                  // store playlist in static variable and broadcast success
                  if (newPlaylist != null) {
                     Intent broadcastIntent = new Intent();
                     broadcastIntent.setAction(BROADCAST_EXPANDED);
                     broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // Replaced before the broadcast so receivers read the expanded playlist.
                     playlist = newPlaylist;
                     broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
                     sendBroadcast(broadcastIntent);
                  }
                  // Runs after the EXPANDED broadcast, so the stored status moves from EXPANDED to
                  // SAVING and then to SAVED or ERROR_SAVING.
                  if (saveAfterExpanding) {
                     savePlaylist(newPlaylist, saveFilename);
                  }
               } else {
                  updateStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, playlistId);
               }
            } else {
               updateStatus(PlaylistStatus.ERROR_EXPANDING);
               broadcastError(null, null);
            }
         } else if (ACTION_SAVE.equals(action)) {
            // Stored here and again inside savePlaylist when its checks pass.
            updateStatus(PlaylistStatus.SAVING);
            String fileName = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(playlist, fileName);
         } else if (ACTION_CANCEL.equals(action)) {
            // done in onStartCommand so asap
         }
      }
   }

   /**
    * Runs on the main thread for every start, before super queues the intent, so a cancel reaches
    * work already running. The cancel intent is still passed on to super. stopSelf() without a
    * start id stops the service whatever start ids came later.
    */
   @Override public int onStartCommand(Intent intent, int flags, int startId) {
      if ((intent != null)
       && (ACTION_CANCEL.equals(intent.getAction()))) {
         cancelled = true;
         if (playlistFile != null) {
            playlistFile.state = TaskState.CANCELLED;
         }
         if (expander != null) {
            expander.cancel();
         }
         stopSelf();
      }
      return super.onStartCommand(intent,flags,startId);
   }
}
