/*
 * Turns playback broadcasts from the audio service into updates on the audio activity's controls:
 * play and pause buttons, seek bar, elapsed time and track title. Every broadcast is ignored
 * unless the activity's playlist is the one the service is playing, so a service busy with another
 * playlist leaves this screen alone. State changes set button and timer behaviour and then redraw
 * the list rows, while position, now-playing text and error broadcasts only touch the seek bar or
 * the title.
 */
package com.DraleRo.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio94054$AudioServiceReceiver extends BroadcastReceiver {
    final Audio94054 activity;

    public Audio94054$AudioServiceReceiver(Audio94054 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlaylistPlaying needs a bound service and a playlist matching the service's, so
        // broadcasts that arrive before the service connects are dropped.
        if(activity.isPlaylistPlaying()) {
            if("com.DraleRo.OumKalthoum.broadcast.STATE_CHANGED".equals(action))
            {
	            String sPlayerState = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.STATE");
	            intent.getIntExtra("com.DraleRo.OumKalthoum.extra.PLAYER_TYPE", 0);
	            // PlayerState.valueOf throws if the STATE extra is missing or names no constant,
	            // so every STATE_CHANGED sender must include a state name.
	            switch(PlayerState.valueOf(sPlayerState))
	            {
	            default:
	                break;
	
	            case Preparing:
	                if(activity.audioService != null)
	                {
	                    String nowPlayingText = activity.audioService.getNowPlayingText();
	                    activity.setTrackTitle(nowPlayingText);
	                }
	                activity.updatePlayPause(true);
	                activity.showCurrentTime();
	                
	                if(activity.seekBar != null)
	                    activity.seekBar.setProgress(0);
	                activity.setTimeCurrent("0:00");
	                break;
	
	            // Pause starts the progress ticker so the elapsed time blinks; Playing and Stopped
	            // call showCurrentTime, which stops it.
	            case Paused:
	                activity.updatePlayPause(false);
	                activity.blinkCurrentTime();
	                break;
	
	            case Playing:
	                activity.updateSeekBar();
	                activity.updatePlayPause(true);
	                activity.showCurrentTime();
	                break;
	
	            case Stopped:
	                activity.resetSeekBar();
	                activity.updatePlayPause(false);
	                activity.showCurrentTime();
	                
	                // The title is blanked only when it is not already the no-track text, so that
	                // placeholder stays visible after a stop.
	                if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	                    activity.setTrackTitle("");
	            	}
	            	break;
	            }
	            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	            if(adapter != null) {
	            	adapter.notifyDataSetChanged();
	            }
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.POSITION_CHANGED".equals(action))
            {
            	if(activity.seekBar != null) {
		            int position = intent.getIntExtra("com.DraleRo.OumKalthoum.extra.SEEK_POSITION", 0);
		            activity.seekBar.setProgress(position);
		            activity.setTimeCurrent(TimeFormatter.format(position));
            	}
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
	            String s = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.NOW_PLAYING_TEXT");
	            // An empty or absent text falls back to the no-track string; otherwise, while the
	            // service is stopped and a real title is showing, the title is blanked instead of
	            // taking the new text.
	            if(s == null || s.length() == 0) {
	                s = activity.getString(R.string.no_track);
		        } else if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
		            s = "";
		        }
		        activity.setTrackTitle(s);
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.TRACK_CHANGED".equals(action))
            {
                
            }
            else if ("com.DraleRo.OumKalthoum.broadcast.ERROR".equals(action))
            {
		        String message = intent.getStringExtra("com.DraleRo.OumKalthoum.extra.ERROR_MESSAGE");
		        if(message != null) {
		        	activity.setTrackTitle(message);
		        }
            }
        }
    }
}
