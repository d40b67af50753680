package com.zalmenix.ilissa;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final Audio130836 audio;

    SeekBarListener(Audio130836 audio) {
        this.audio = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Acts only on user drags with a bound service; setProgress calls from the updater are
        // ignored.
        if (fromUser && (audio.audioService != null)) {
            // Seeks only when this playlist is playing; the time label updates either way.
            if (audio.isPlayingThisPlaylist())
                audio.audioService.seekTo(progress);
            audio.setCurrentTime(Audio130836.access$3000(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}
}
