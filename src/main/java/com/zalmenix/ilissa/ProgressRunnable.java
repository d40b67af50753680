/*
 * Keeps an Audio130989 screen's seek bar and current-time label in step with the bound audio
 * service, refreshing them once a second while playback continues.
 */
package com.zalmenix.ilissa;

final class ProgressRunnable implements Runnable {
    final Audio130989 activity;

    ProgressRunnable(Audio130989 activity) {
        this.activity = activity;
    }

    /**
     * Reposts itself every 1000 ms only while the service is playing; once paused or stopped it
     * stays idle until posted again.
     */
    @Override
    public final void run() {
        // Without a bound service or a seek bar, nothing is updated or reposted, so the update
        // loop ends until something posts it again.
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                // update the progress bar and current time information
                int position = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    String currentTime = TimeFormatter.format(position);
                    activity.setCurrentTime(currentTime);
                } else {
                    // The bar is still given -1, which SeekBar clamps to its minimum, so the thumb
                    // rests at the start.
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                // A single final refresh still happens after a pause, so the bar shows where
                // playback stopped.
                if (activity.audioService.isPlaying()) {
                    // keep updating the progress bar
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
