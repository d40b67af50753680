/*
 * Sets an ImageView's drawable straight from a resource id, loading it synchronously on the
 * calling thread.
 */
package com.zalmenix.ilissa;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {
    /**
     * Puts the drawable resource (a screen's background image) into the view.
     */
    static void loadImage(ImageView view, Resources resources, int resId) {
        view.setImageDrawable(resources.getDrawable(resId));
    }
}
