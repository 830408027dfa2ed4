package app.drawable;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Abstract base class for {@link Drawable} implementations that are {@link Animatable}.
 */
public abstract class AnimatedDrawable extends Drawable implements Animatable{
    /**
     * Jumps the animation to the frame at the given index.
     */
    public abstract void setFrame(int frameIndex);

    /**
     * Reports whether the current frame can be drawn yet.
     */
    public abstract boolean isFrameReady();
}
