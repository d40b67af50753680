/*
 * Does for Audio131187 what the other seek listener does for Audio130989. A user's drag seeks the
 * bound service only while this screen's playlist is playing, and moves the time label in every
 * case.
 */
package com.zalmenix.ilissa;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {

    final Audio131187 activity;

    SeekListener2(Audio131187 a) {
        this.activity = a;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only user drags act here. setProgress calls from the progress updater arrive with
        // fromUser false and must not seek.
        if (fromUser && this.activity.audioService != null) {
            // Seeks only when this screen's playlist is the one playing, but the time label
            // follows the thumb either way.
            if (this.activity.isPlayingPlaylist()) {
                // The progress is in milliseconds, the same unit TimeFormatter.format reads.
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

}
