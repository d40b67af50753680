/*
 * Reacts to the broadcasts of Audio131187_PlaylistManager, which loads, expands and saves the
 * activity's playlist and hands it over through its static current playlist. On LOADED or EXPANDED
 * it first checks whether the service was on the activity's list or on none. It then adopts the
 * manager's playlist with the stored shuffle and repeat modes, syncs it into the service, and
 * rebuilds the list and mode icons. NOT_LOADED falls back to expanding, and an expand error hides
 * the refresh progress.
 */
package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio131187$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio131187 activity;
	public Audio131187$PlaylistManagerReceiver(Audio131187 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Load new playlist into player
			boolean listNeedsPushing = false;

			// Decided before the activity's playlist is replaced, since matches then still
			// compares with the old list: the list is pushed when the service holds no playlist or
			// one matching the activity's.
			if (activity.audioService != null) {
				Playlist playerList = activity.audioService.getPlaylist();
				if (playerList != null) {
					boolean myListIsPlaying
						= playerList.matches(activity.playlist);
					if (myListIsPlaying) {
						listNeedsPushing = true;
					}
				} else {
					listNeedsPushing = true;
				}
			}
			
			// The stored modes are read first and then imposed on the adopted playlist, so
			// whatever modes the manager's copy carries are overwritten.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getShuffleMode();
			
			// Take over the loaded playlist
			Playlist loadedPlaylist = Audio131187_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);
			
				// syncServicePlaylist leaves the service alone when it is playing some other list;
				// otherwise it carries the playing index and state into the new list before
				// handing it over.
				activity.syncServicePlaylist(activity.playlist);
				
				activity.updateList(activity.getListView());
				
				activity.updateShuffleIcon(activity.getShuffleMode());  
				activity.updateRepeatIcon(activity.getRepeatMode());
			
				// Copy the loaded playlist back to the file
				activity.savePlaylist();

				if (listNeedsPushing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.update();
				}
				
				activity.refreshPlaybackUi();
				
				// A paused service on this list gets the time blinking, as a Paused broadcast
				// would.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.timeBlinker != null) {
							activity.timeBlinker.startBlinking();
						}
					}
				}
			}
		} else if ("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no loaded playlist, the tracks are rebuilt from the resource arrays through
			// expandPlaylist, which also starts the refresh progress.
			activity.expandPlaylist();
		} else if ("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			// Load new playlist into player
			boolean listNeedsPushing = false;

			if (activity.audioService != null) {
				Playlist playerList = activity.audioService.getPlaylist();
				if (playerList != null) {
					boolean myListIsPlaying
						= playerList.matches(activity.playlist);
					if (myListIsPlaying) {
						listNeedsPushing = true;
					}		
				} else {
					listNeedsPushing = true;
				}
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getShuffleMode();
			
			// Take over the expanded playlist
			Playlist loadedPlaylist = Audio131187_PlaylistManager.getCurrentPlaylist();
			// Unlike the loaded case nothing is saved here, since expandPlaylist asked the manager
			// to save after expanding.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);
			
				activity.syncServicePlaylist(activity.playlist);
				
				activity.updateList(activity.getListView());
				
				activity.updateShuffleIcon(activity.getShuffleMode());  
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (listNeedsPushing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.update();
				}
			}
		
			// Runs even when the manager holds no playlist, so the progress started by
			// expandPlaylist ends on every EXPANDED broadcast.
			activity.hideRefreshProgress();

		} else if ("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

		} else if ("com.zalmenix.ilissa.Audio131187.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING is acted
			// on, ending the refresh progress that expandPlaylist started.
			String statusText = intent.getStringExtra("com.zalmenix.ilissa.PlaylistManager.extra.STATUS");  
        	if (statusText != null) {
        		PlaylistStatus status = PlaylistStatus.valueOf(statusText);
        		switch (status) {
        		case ERROR_EXPANDING:
        			activity.hideRefreshProgress();
        			break;
        		default:
        			break;
        		}
        	}
		}
	}
	
};
