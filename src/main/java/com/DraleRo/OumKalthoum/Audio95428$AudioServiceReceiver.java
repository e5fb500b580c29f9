/*
 * Turns the playback service's broadcasts into updates of the activity's controls, but only while
 * the service holds the activity's own playlist, so events about any other playlist are dropped.
 * State changes drive the play and pause buttons, the seek bar, the clock and the list rows.
 * Position changes move the seek bar and clock. Now-playing text and error broadcasts replace the
 * track title.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio95428$AudioServiceReceiver extends BroadcastReceiver
   {
      /**
       * Screen whose package-visible fields and helpers every branch reads and updates; onStart
       * passes it in when it registers the receiver.
       */
      final Audio95428 activity;
      
      public Audio95428$AudioServiceReceiver(Audio95428 activity)
      {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent)
      {
         final String action = intent.getAction();
         // isPlayingPlaylist is false when there is no service or no playlist, or when the service
         // plays a different playlist; in that case nothing is touched.
         if(activity.isPlayingPlaylist())
         {
            if("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
            {
               final String stateName = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
               intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);

               // Enum.valueOf throws on a name that is not a PlayerState constant and on a missing
               // extra, so the sender must always include a valid state name.
               PlayerState state = PlayerState.valueOf(stateName);
               switch(state)
               {
                  case Playing : // This state is also set when seeking
                  {
                     activity.updateSeekBar();
                     activity.updatePlayPauseButtons(true);
                     activity.showCurrentTime();
                     break;
                  }
                  // A new track is starting: the title comes from the service, and the seek bar
                  // and clock restart at zero.
                  case Preparing :
                  {
                     if(activity.audioService != null)
                     {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                     }
                     activity.updatePlayPauseButtons(true);
                     activity.showCurrentTime();
                     if(activity.seekBar != null)
                     {
                        activity.seekBar.setProgress(0);
                     }
                     activity.setCurrentTime("0:00");
                     break;
                  }
                  // The clock blinks through the activity's progress timer until a later
                  // showCurrentTime stops it.
                  case Paused :
                  {
                     activity.updatePlayPauseButtons(false);
                     activity.blinkCurrentTime();
                     break;
                  }
                  case Stopped :
                  {
                     activity.resetSeekBar();
                     activity.updatePlayPauseButtons(false);
                     activity.showCurrentTime();
                     // The title is cleared only when it is not already the no-track text, so that
                     // placeholder stays visible after a stop.
                     if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                     {
                        activity.setTrackTitle("");
                     }
                     break;
                  }
                  default :
                  {
                     break;
                  }
               }
               // The rows are redrawn after every handled state change so they are rebuilt from
               // the current playlist.
               BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
               if(adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else if("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
            {
               if(activity.seekBar != null)
               {
                  // The single int is used both as seek bar progress and as the clock value, so it
                  // must be in the same unit as the maximum that updateSeekBar takes from the
                  // service's duration.
                  final int pos = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
                  activity.seekBar.setProgress(pos);
                  activity.setCurrentTime(TimeFormatter.format(pos));
               }
            }
            else if("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
               String text = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
               // A missing or empty text shows the no-track placeholder instead.
               if(text == null || text.length() == 0)
               {
                  text = activity.getString(R.string.no_track);
               }
               else if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                 activity.statusText != null)
               {
                 // While the service is stopped, incoming text is blanked unless the title
                 // currently shows the placeholder, in which case the new text replaces it.
                 if(!activity.statusText.equals(activity.getString(R.string.no_track)))
                   text = "";
               }
               activity.setTrackTitle(text);
            }
            else if("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action))
            {
               String msg = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
               // An error without a message leaves the title unchanged.
               if(msg != null)
               {
                  activity.setTrackTitle(msg);
               }
            }
         }
      }
   }
