/*
 * Immutable width and height pair set once in the constructor; the values are stored as given,
 * with no range checks.
 */
package com.lannotix.wificam.customer.type;

public class ICatchFrameSize {
    private final int frameWidth;
    private final int frameHeight;

    public ICatchFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }
}
