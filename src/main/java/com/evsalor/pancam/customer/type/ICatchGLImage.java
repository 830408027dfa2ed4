package com.evsalor.pancam.customer.type;

import android.graphics.Bitmap;

/**
 * A picture to show on the panorama image renderer.
 */
public class ICatchGLImage {
    private final Bitmap picture;

    /**
     * Keeps the Bitmap itself rather than a copy, so recycling it affects this image.
     */
    public ICatchGLImage(Bitmap picture) {
        this.picture = picture;
    }

    public Bitmap getPicture() {
        return picture;
    }
}
