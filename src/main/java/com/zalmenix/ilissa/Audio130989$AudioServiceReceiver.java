/*
 * Mirrors playback broadcasts from the audio service onto the Audio130989 screen. onReceive acts
 * only when isPlayingThisPlaylist is true, and then branches on the action. STATE_CHANGED resets
 * or refreshes the seek bar, the time labels, the play and pause buttons and the blinking time
 * label, then redraws the list. POSITION_CHANGED moves the seek bar and the current time, and the
 * now-playing and error broadcasts write the track title. It reads and writes the activity's
 * package-private fields directly, and since onStart registers it without a handler, onReceive
 * runs on the main thread alongside the activity's own code.
 */
package com.zalmenix.ilissa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio130989$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Keeps the activity whose fields onReceive reads on every call; Audio130989.onStart creates a
     * new receiver each time it registers one.
     */
    public Audio130989$AudioServiceReceiver(Audio130989 audio) {
        super();
        activity = audio;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are dropped while the service plays a different playlist, so that playback
        // does not move this screen's controls; the check is also false while audioService or
        // playlist is null, as before the service connects.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.zalmenix.ilissa.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.zalmenix.ilissa.extra.STATE");
                intent.getIntExtra("com.zalmenix.ilissa.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant and NullPointerException when the STATE extra is missing, and neither
                // is caught here.
                PlayerState audioState = PlayerState.valueOf(state);
                switch (audioState) {
                    // A track is starting: the title comes from the service, the pause button
                    // shows, the time label is made visible after blinking stops, and progress
                    // goes back to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayControls(true);
                        if (activity.timeBlinker != null && activity.timeCurrentView != null) {
                            activity.timeBlinker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");
                        break;
                    // onStop sets seekBar to null, so it is looked up again before being reset to
                    // 0.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = ((SeekBar) activity.findViewById(R.id.seekbar));
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTime("0:00");
                        activity.updatePlayControls(false);
                        if (activity.timeBlinker != null && activity.timeCurrentView != null) {
                            activity.timeBlinker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared unless it already shows the no_track text;
                        // statusText holds the last value passed to setTrackTitle.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar reattaches the seek listener and, while the service is
                        // playing, posts the progress updater one second ahead.
                        activity.updateSeekBar();
                        activity.updatePlayControls(true);
                        if (activity.timeBlinker != null && activity.timeCurrentView != null) {
                            activity.timeBlinker.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayControls(false);
                        // Blinking marks the paused state; the Playing, Preparing and Stopped
                        // branches stop it again.
                        if (activity.timeBlinker != null) {
                            activity.timeBlinker.startBlinking();
                        }
                        break;
                    default:
                        break;
                }

                // Runs after every STATE_CHANGED, including states the switch ignores, so the rows
                // are rebuilt against the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.zalmenix.ilissa.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped when no seek bar has been found.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.zalmenix.ilissa.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.zalmenix.ilissa.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A null or empty extra shows the no_track text. A real text is replaced by an
                // empty title when the service has stopped and the title is not no_track, matching
                // the Stopped branch.
                String nowPlaying = activity.getString(R.string.no_track);
                String extra = intent.getStringExtra("com.zalmenix.ilissa.extra.NOW_PLAYING_TEXT");
                if (extra != null && extra.length() != 0) {
                    nowPlaying = extra;
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                }

                activity.setTrackTitle(nowPlaying);
            } else if ("com.zalmenix.ilissa.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update
            } else if ("com.zalmenix.ilissa.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title unchanged.
                String error = intent.getStringExtra("com.zalmenix.ilissa.extra.ERROR_MESSAGE");
                if (error != null) {
                    activity.setTrackTitle(error);
                }
            }
        }

    }

    /**
     * Final; set once in the constructor.
     */
    final Audio130989 activity;
}
