package com.zalmenix.ilissa;

final class ScreenProgressTask implements Runnable {
    final Audio130842 activity;

    ScreenProgressTask(Audio130842 me) {
        activity = me;
    }

    @Override
    public void run() {
        int position;

        if (activity.mService == null) {
            return;
        }

        // Safely update the progress.
        if (activity.mProgressBar != null) {
            position = activity.mService.getPosition();
            // A position of -1 means there is none; the clock then shows 0:00 instead of a
            // formatted time.
            if (position != -1) {
                activity.mProgressBar.setProgress(position);
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.mProgressBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }

            // Keep updating while playing.
            if (activity.mService.isPlaying()) {
                // Reposts itself every 1000 ms only while playing. Once playback stops, the loop
                // ends until mProgressTask is posted again.
                activity.mProgressBar.postDelayed(activity.mProgressTask, 1000);
            }
        }
    }
}
