/*
 * Turns a user's drags on the Audio130989 seek bar into seeks on the bound audio service, and
 * keeps the current-time label with the thumb. The start and stop tracking callbacks do nothing.
 */
package com.zalmenix.ilissa;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio130989 activity;

    SeekListener(Audio130989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, such as the progress runnable's, arrive with fromUser
        // false and are ignored here.
        if (fromUser) {
            // seek bar changed by user
            if (activity.audioService != null) {
                // set the audio progress only if currently playing this playlist
                if (activity.isPlayingThisPlaylist()) {
                    // progress is passed unchanged, so the bar's scale must be the milliseconds
                    // that getPosition reports and that the progress runnable writes into it.
                    activity.audioService.seekTo(progress);
                }
                // The time label follows the thumb even when seeking was skipped, as long as
                // audioService is non-null.
                String time = TimeFormatter.format(progress);
                activity.setCurrentTime(time);
            }
        }
    }

    /**
     * Nothing is needed when a drag starts or ends, because every change during the drag already
     * seeks.
     */
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
