/*
 * Updates the activity's playback widgets from the audio service's broadcasts, but only while the
 * service holds the activity's own playlist (isPlayingPlaylist). A state change sets the seek bar,
 * time label, play/pause buttons, blinking time display and title, then redraws the list. Position
 * changes move the seek bar and time text, and now-playing and error broadcasts set the title. The
 * receiver works on the activity's package-visible fields directly, and the activity registers it
 * in onStart and unregisters it in onStop.
 */
package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio131187$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Set once by the constructor; every update below goes through this activity's fields and
	 * methods.
	 */
	final Audio131187 activity;
	public Audio131187$AudioServiceReceiver(Audio131187 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Ignore broadcasts unless the service is playing our playlist
		if (activity.isPlayingPlaylist()) {
			
    		if ("com.zalmenix.ilissa.broadcast.STATE_CHANGED".equals(action)) {
    		    
    			String strState = intent.getStringExtra("com.zalmenix.ilissa.extra.STATE");
    			intent.getIntExtra("com.zalmenix.ilissa.extra.PLAYER_TYPE", 0);
    			// The STATE extra must hold the exact name of a PlayerState constant, since
    			// Enum.valueOf rejects any other string, null included.
    			PlayerState playerState = PlayerState.valueOf(strState); 

    			switch(playerState) {
    			case Stopped:
    				// Looked up again here because onStop drops the activity's seek bar reference.
    				if (activity.seekBar == null) {
    					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
    				}
    				if (activity.seekBar != null) {
    					activity.seekBar.setProgress(0);
    				}
    				activity.setCurrentTime("0:00");
    				activity.updatePlayPauseButtons(false);
    				if (activity.timeBlinker != null && activity.currentTimeView != null) {
    					activity.timeBlinker.stopBlinking();
    					activity.currentTimeView.setVisibility(View.VISIBLE);
    				}
    				// A stopped player blanks the title, unless the title already shows the
    				// no_track text, which is kept.
    				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
    					activity.setTrackTitle("");
    				}
    			    break;
    			case Paused:
    				activity.updatePlayPauseButtons(false);
    				// Paused keeps the play button showing and starts the blinker on the time
    				// display; Playing, Preparing and Stopped stop it and force the time view
    				// visible.
    				if (activity.timeBlinker != null) {
    					activity.timeBlinker.startBlinking();
    				}
    			    break;	    
    			case Playing:    
    				// Display track name and progress
    				
    				activity.refreshPlaybackUi();

    				// refreshPlaybackUi above re-reads position and duration from the service and
    				// posts the progress updater, so only the buttons and blinker are set here.
    				activity.updatePlayPauseButtons(true);
    				
    				if (activity.timeBlinker != null && activity.currentTimeView != null) {
    					activity.timeBlinker.stopBlinking();
    					activity.currentTimeView.setVisibility(View.VISIBLE);
    				}
    				
    			    break;	
    		    case Preparing:    
    		    	// Display track name, progress
    		    	if (activity.audioService != null) {
    		    		// The title comes from the service rather than the broadcast, and the seek
    		    		// bar and time restart at zero for the new track.
    		    		activity.setTrackTitle(activity.audioService.getNowPlayingText());
    		    	}
    		    	activity.updatePlayPauseButtons(true);	
    				if (activity.timeBlinker != null && activity.currentTimeView != null) {
    					activity.timeBlinker.stopBlinking();
    					activity.currentTimeView.setVisibility(View.VISIBLE);
    				}
    				if (activity.seekBar != null) {
    					activity.seekBar.setProgress(0);
    				}
    				activity.setCurrentTime("0:00");
    			    break;
    			default:
    			    break;
    			}
    		    // Runs after every STATE_CHANGED, whatever the state, so the list rows are redrawn
    		    // against the new player state.
    		    BaseAdapter adapter = 
    		    	(BaseAdapter) activity.getListAdapter();
    		    if (adapter != null) {
    		    	adapter.notifyDataSetChanged();
    		    }
			} else if ("com.zalmenix.ilissa.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The value is used both as seek bar progress and, through TimeFormatter, as
					// the time text; a missing extra gives 0.
					int newPosition = intent.getIntExtra(
						"com.zalmenix.ilissa.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(newPosition);
					activity.setCurrentTime(
						TimeFormatter.format(newPosition));
				}
    		} else if ("com.zalmenix.ilissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.zalmenix.ilissa.extra.NOW_PLAYING_TEXT");
				
				// Missing or empty text falls back to the no_track string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					// While the service is Stopped, the new text gives way to an empty title,
					// unless the current title is null or reads no_track, in which case the new
					// text is shown.
					if (activity.audioService != null && activity.audioService.getState() ==
							PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
				
			} else if ("com.zalmenix.ilissa.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.zalmenix.ilissa.broadcast.ERROR".equals(action)) {
				String message 
    			= intent.getStringExtra("com.zalmenix.ilissa.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
		
	}
};
