package com.evsalor.pancam.customer.type;

/**
 * Screen density handed to the renderer when a session is prepared.
 */
public class ICatchGLDisplayPPI {
    private final float xdpi;
    private final float ydpi;

    /**
     * Both values are stored as given, with no range check, and x and y may differ.
     */
    public ICatchGLDisplayPPI(float xdpi, float ydpi) {
        this.xdpi = xdpi;
        this.ydpi = ydpi;
    }

    public float getXdpi() {
        return xdpi;
    }

    public float getYdpi() {
        return ydpi;
    }
}
