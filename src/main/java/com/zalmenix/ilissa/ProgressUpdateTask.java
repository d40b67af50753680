/*
 * Moves the seek bar and the current-time label to the audio service's position. While the service
 * is playing, it posts audio.progressUpdater again every 1000 ms. It does nothing when there is no
 * service or no seek bar.
 */
package com.zalmenix.ilissa;

final class ProgressUpdateTask implements Runnable {

    final Audio130989 audio;

    ProgressUpdateTask(Audio130989 audio) {
        this.audio = audio;
    }

    public void run() {
        if (audio.audioService == null) {
        }
        else if (audio.seekBar != null) {
            int current_time = audio.audioService.getPosition();
            // A position of -1 still goes to the seek bar as -1, but the label shows "0:00".
            if (current_time != -1) {
                audio.seekBar.setProgress(current_time);
                audio.setCurrentTime(TimeFormatter.format(current_time));
            }
            else {
                audio.seekBar.setProgress(current_time);
                audio.setCurrentTime("0:00");
            }
            // keep updating every second while the service is playing
            if (audio.audioService.isPlaying()) {
                // Rescheduling stops once the service is not playing, so the updates have to be
                // restarted from outside this task.
                audio.seekBar.postDelayed(audio.progressUpdater, 1000);
            }
        }
    }
}
