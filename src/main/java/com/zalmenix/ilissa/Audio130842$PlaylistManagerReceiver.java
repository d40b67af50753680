package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the broadcasts of {@link Audio130842_PlaylistManager}.
 */
public class Audio130842$PlaylistManagerReceiver extends BroadcastReceiver {
	/** Activity that is connected to us. */
	final Audio130842 mActivity;

	/**
	 * Initializes the receiver with the activity to connect.
	 * 
	 * @param activity
	 *            the activity that wishes to receive broadcasts via this
	 *            receiver instance.
	 */
	public Audio130842$PlaylistManagerReceiver(Audio130842 activity) {
		super();
		mActivity = activity;
	}

	/**
	 * Receives broadcast intents for actions the service has taken.
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Loaded saved playlist from local storage.
			boolean rebindService = false;
			// This is evaluated before mPlaylist is replaced, so it compares the service's
			// playlist with the previous activity playlist. The service is then given the new list
			// if it had none or was playing the old one.
			if (mActivity.mService != null
					&& (mActivity.mService.getPlaylist() == null
							|| mActivity.mService.getPlaylist().matches(mActivity.mPlaylist))) {
				rebindService = true;
			}
			// Read the current values.
			RepeatMode repeatMode = mActivity.getRepeatMode();
			PlayOrder playerMode = mActivity.getPlaylistMode();
			// Fetch the playlist that was loaded.
			Playlist loaded = Audio130842_PlaylistManager.getLoadedPlaylist();
			if (null != loaded) {
				mActivity.mPlaylist = loaded;
				mActivity.mPlaylist.setRepeatMode(repeatMode);
				mActivity.mPlaylist.setPlayOrder(playerMode);
				mActivity.syncServicePlaylist(mActivity.mPlaylist);
				// Display the list to the user.
				mActivity.refreshList(mActivity.getListView());
				mActivity.updateModeIcons();
				// Save new playlist.
				mActivity.savePlaylist();
				// Can we rebind to the service?
				if (rebindService) {
					mActivity.mService.setPlaylist(mActivity.mPlaylist);
					mActivity.mService.update();
				}
				// Restore display of elapsed time and progress bar.
				mActivity.updateSeekBar();
				if (null != mActivity.mService && mActivity.isPlaylistPlaying()
						&& mActivity.mService.getState() == PlayerState.Paused) {
					mActivity.startElapsedBlink();
				}
			}
		} else if ("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Request expansion of the playlist.
			mActivity.expandPlaylist();
		} else if ("com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Loaded expanded playlist.
			boolean rebindService = false;
			// This is evaluated before mPlaylist is replaced, so the comparison is against the
			// previous playlist, as in the PLAYLIST_LOADED branch.
			if (mActivity.mService != null
					&& (mActivity.mService.getPlaylist() == null
							|| mActivity.mService.getPlaylist().matches(mActivity.mPlaylist))) {
				rebindService = true;
			}
			// Read the current values.
			RepeatMode repeatMode = mActivity.getRepeatMode();
			PlayOrder playerMode = mActivity.getPlaylistMode();
			// Fetch the playlist created.
			Playlist expanded = Audio130842_PlaylistManager.getLoadedPlaylist();
			if (null != expanded) {
				mActivity.mPlaylist = expanded;
				mActivity.mPlaylist.setRepeatMode(repeatMode);
				mActivity.mPlaylist.setPlayOrder(playerMode);
				mActivity.syncServicePlaylist(mActivity.mPlaylist);
				// Display the list to the user.
				mActivity.refreshList(mActivity.getListView());
				mActivity.updateModeIcons();
				// Can we rebind to the service?
				if (rebindService) {
					mActivity.mService.setPlaylist(mActivity.mPlaylist);
					mActivity.mService.update();
				}
			}
			// Hide the progress indicator.
			mActivity.hideProgress();
		} else if (!"com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.zalmenix.ilissa.Audio130842.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.zalmenix.ilissa.PlaylistManager.extra.STATUS");
			if (null != statusString) {
				// valueOf throws on a status name that is not a PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					mActivity.hideProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
