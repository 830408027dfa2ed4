package com.evsalor.pancam.customer.type;

/**
 * Background colour handed to the renderer as A, R, G, B components (0-255 each).
 */
public class ICatchGLColor {
    /**
     * The argument order is a, r, g, b, so BLACK is fully opaque (a=255) with zero colour.
     */
    public static final ICatchGLColor BLACK = new ICatchGLColor(255, 0, 0, 0);

    private final int a;
    private final int r;
    private final int g;
    private final int b;

    /**
     * No range check: values outside 0-255 are stored as given.
     */
    public ICatchGLColor(int a, int r, int g, int b) {
        this.a = a;
        this.r = r;
        this.g = g;
        this.b = b;
    }

    public int getA() {
        return a;
    }

    public int getR() {
        return r;
    }

    public int getG() {
        return g;
    }

    public int getB() {
        return b;
    }
}
