package com.zalmenix.ilissa;

final class AudioProgressRunnable implements Runnable {
    final Audio130838 activity;

    AudioProgressRunnable(Audio130838 activity) {
        this.activity = activity;
    }

    /**
     * Reposts itself every 1000 ms only while the service is playing; once paused or stopped it
     * stays idle until posted again.
     */
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                // update the progress bar and current time information
                int position = activity.audioService.getPosition();
                // A position of -1 shows "0:00" instead of a formatted time.
                if (position != -1) {
                    activity.seekBar.setProgress(position);
                    String currentTime = Audio130838.formatTime(position);
                    activity.setCurrentTime(currentTime);
                } else {
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    // keep updating the progress bar
                    activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar the player views are refreshed instead and no repost is made.
                Audio130838.refreshPlayerViews();
            }
        }
    }
}
