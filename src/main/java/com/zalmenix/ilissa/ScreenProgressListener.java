/*
 * Seek bar listener that acts only on user drags while a playback service is held. It seeks only
 * when a playlist is playing, but updates the shown time in either case; touch start and stop do
 * nothing.
 */
package com.zalmenix.ilissa;

import android.widget.SeekBar;

final class ScreenProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio130842 activity;

    ScreenProgressListener(Audio130842 audio) {
        this.activity = audio;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.mService != null) {
            boolean playlistPlaying = this.activity.isPlaylistPlaying();
            if (playlistPlaying) {
                this.activity.mService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
