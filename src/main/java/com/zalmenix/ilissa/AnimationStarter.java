/*
 * A Runnable that starts an animation on a view held only weakly. It does nothing if the view has
 * been collected, the animation is null, or the view is GONE.
 */
package com.zalmenix.ilissa;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {

    private final WeakReference<View> viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    @Override
    public void run() {
        final View view = viewRef.get();
        final Animation anim = animation;
        if (view != null && anim != null && (view.getVisibility() != View.GONE)) {
            view.startAnimation(anim);
        }
    }
}
