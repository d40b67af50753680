package com.zalmenix.ilissa;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {

    final Audio130836 audio;

    ToggleVisibilityTask(Audio130836 audio) {
        this.audio = audio;
    }

    /**
     * Each run flips the time label, making it blink; INVISIBLE keeps its layout space.
     */
    public void run() {
        if (audio.timeCurrentView != null) {
            if (audio.toggleVisible) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.toggleVisible = !audio.toggleVisible;
        }
    }
}
