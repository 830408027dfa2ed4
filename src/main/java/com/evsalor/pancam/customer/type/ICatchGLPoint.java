package com.evsalor.pancam.customer.type;

/**
 * A point on the view, used for drag rotations.
 */
public class ICatchGLPoint {
    private final float x;
    private final float y;

    /**
     * View coordinates are stored as given, with no clamping to the view.
     */
    public ICatchGLPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
