package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Use broadcast receivers to update the title.
 * 
 * @see AudioService
 * 
 */
public class Audio130842$AudioServiceReceiver extends BroadcastReceiver {
	/** The activity to connect us. */
	final Audio130842 mActivity;

	/**
	 * Initializes this object with the activity that we will maintain
	 * connected.
	 * 
	 * @param activity
	 *            the activity that wishes to maintain connection by passing it
	 *            in to an object of this type.
	 */
	public Audio130842$AudioServiceReceiver(Audio130842 activity) {
		super();
		mActivity = activity;
	}

	/**
	 * Receives intents sent by {@link AudioService} and processes them into UI
	 * rendering and control operations.
	 * 
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 *      android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// These intents are only relevant if the service plays our playlist.
		if (mActivity.isPlaylistPlaying()) {
			if ("com.zalmenix.ilissa.broadcast.STATE_CHANGED".equals(action)) {
				String stateKey = intent.getStringExtra("com.zalmenix.ilissa.extra.STATE");
				int type = intent.getIntExtra("com.zalmenix.ilissa.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or is not a PlayerState name.
				PlayerState playerState = PlayerState.valueOf(stateKey);
				switch (playerState) {
				case Preparing:
					// Set the status from the service.
					if (null != mActivity.mService) {
						mActivity.setTrackTitle(mActivity.mService.getNowPlayingText());
					}
					mActivity.updatePlayPauseButtons(true);
					mActivity.stopElapsedBlink();
					// Clear the seekbar.
					if (null != mActivity.mProgressBar) {
						mActivity.mProgressBar.setProgress(0);
					}
					mActivity.setCurrentTime("0:00");
					break;
				case Stopped:
					mActivity.resetSeekBar();
					// Need to restore Play button.
					mActivity.updatePlayPauseButtons(false);
					mActivity.stopElapsedBlink();
					if (null != mActivity.mStatusText
							&& !mActivity.mStatusText.equals(mActivity.getString(R.string.no_track))) {
						mActivity.setTrackTitle("");
					}
					break;
				case Playing:
					mActivity.updateSeekBar();
					mActivity.updatePlayPauseButtons(true);
					mActivity.stopElapsedBlink();
					break;
				case Paused:
					mActivity.updatePlayPauseButtons(false);
					mActivity.startElapsedBlink();
					break;
				default:
					break;
				}
				// The list is redrawn after every state change so the row of the current track
				// updates.
				BaseAdapter ad = (BaseAdapter) mActivity.getListAdapter();
				if (null != ad) {
					ad.notifyDataSetChanged();
				}
			} else if ("com.zalmenix.ilissa.broadcast.POSITION_CHANGED".equals(action)) {
				// Updates the text label and seekbar.
				if (null != mActivity.mProgressBar) {
					// The position shares units with the seek bar maximum set from the duration.
					int position = intent.getIntExtra("com.zalmenix.ilissa.extra.SEEK_POSITION", 0);
					mActivity.mProgressBar.setProgress(position);
					mActivity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.zalmenix.ilissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.zalmenix.ilissa.extra.NOW_PLAYING_TEXT");
				// Track may be null or empty, so change it to something
				// nicer.
				if (null == text || 0 == text.length()) {
					text = mActivity.getString(R.string.no_track);
				} else {
					// While stopped, a title that still shows a track is blanked instead of being
					// replaced with new text.
					if (null != mActivity.mService && mActivity.mService.getState() == PlayerState.Stopped
							&& null != mActivity.mStatusText
							&& !mActivity.mStatusText.equals(mActivity.getString(R.string.no_track))) {
						text = "";
					}
				}
				mActivity.setTrackTitle(text);
			} else if (!"com.zalmenix.ilissa.broadcast.TRACK_CHANGED".equals(action)
					&& "com.zalmenix.ilissa.broadcast.ERROR".equals(action)) {
				String err = intent.getStringExtra("com.zalmenix.ilissa.extra.ERROR_MESSAGE");
				if (null != err) {
					mActivity.setTrackTitle(err);
				}
			}
		}
	}
}
