/*
 * Each run toggles the current-time view between visible and invisible to make it blink, reading
 * showTimeNext and then inverting it.
 */
package com.zalmenix.ilissa;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {

    final Audio130989 audio;

    ToggleVisibilityTask(Audio130989 audio) {
        this.audio = audio;
    }

    public void run() {
        if (audio.timeCurrentView != null) {
            if (audio.showTimeNext) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the view exists, so a missing view leaves the blink phase
            // unchanged.
            audio.showTimeNext = !audio.showTimeNext;
        }
    }
}
