package com.zalmenix.ilissa;

final class ScreenProgressTask implements Runnable {
    final Audio130845 activity;

    ScreenProgressTask(Audio130845 me) {
        activity = me;
    }

    @Override
    public void run() {
        int position;

        if (activity.audioService == null) {
            return;
        }

        // Safely update the progress.
        if (activity.seekBar != null) {
            position = activity.audioService.getPosition();
            // A position of -1 means there is none; the clock then shows 0:00 instead of a
            // formatted time.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(Audio130845.formatTime(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }

            // Keep updating while playing.
            if (activity.audioService.isPlaying()) {
                // Reposts itself every 1000 ms only while playing. Once playback stops, the loop
                // ends until progressTicker is posted again.
                activity.seekBar.postDelayed(activity.progressTicker, 1000);
            }
        } else {
            Audio130845.refreshPlayerState();
        }
    }
}
