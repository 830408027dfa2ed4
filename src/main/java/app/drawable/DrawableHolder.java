package app.drawable;

import android.graphics.drawable.Drawable;

import java.util.Objects;

import app.resource.ResourceHolder;

/**
 * Abstract {@link ResourceHolder} implementation that backs an underlying
 * {@link Drawable} with a specific generic type.
 *
 * @param <T> the base drawable type.
 */
public abstract class DrawableHolder<T extends Drawable> implements ResourceHolder<T> {

    /**
     * Never null; the constructor checks it, and get() hands out copies of it.
     */
    protected final T drawable;

    /**
     * @param drawable the drawable to back the {@link ResourceHolder} with, must not be {@literal null}.
     */
    public DrawableHolder(T drawable) {
        Objects.requireNonNull(drawable, "Drawable must not be null!");
        this.drawable = drawable;
    }

    // Returns a new drawable created from the held drawable's constant state.
    @Override
    public final T get() {
        // Each call builds a fresh drawable from the shared constant state, so callers can change
        // bounds or alpha without touching the held one.
        return (T) drawable.getConstantState().newDrawable();
    }
}
