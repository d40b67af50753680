/*
 * Lets the user seek with the Audio130989 seek bar. Only changes made by the user while the
 * service exists have any effect.
 */
package com.zalmenix.ilissa;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio130989 audio;

    SeekBarListener(Audio130989 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && (audio.audioService != null)) {
            // The service seeks only when this playlist is the one playing. The time label follows
            // the thumb either way.
            if (audio.isPlayingThisPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
