/*
 * Holds the android Surface a renderer draws on; getSurfaceID returns that Surface object itself,
 * not an id.
 */
package com.evsalor.pancam.customer.surface;

import android.view.Surface;

/**
 * The surface a renderer draws on.
 */
public class ICatchSurfaceContext {
    private final Surface surface;

    public ICatchSurfaceContext(Surface surface) {
        this.surface = surface;
    }

    public Surface getSurfaceID() {
        return surface;
    }
}
