/*
 * One tick of the player's progress display: copies the service position into the seek bar and
 * time label. While playing, it reposts the activity's progressUpdater after 1000 ms, so ticks
 * stop once playback does.
 */
package com.zalmenix.ilissa;

final class PlayerProgressUpdater implements Runnable {

    final Audio131187 activity;

    PlayerProgressUpdater(Audio131187 a) {
    activity = a;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // For -1, the seek bar is set to -1 and the label shows 0:00.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
        }
    }

}
