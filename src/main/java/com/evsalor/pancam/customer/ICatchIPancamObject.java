/*
 * Lifecycle contract for renderable objects: init yields a renderer handle, surfaces attach or
 * detach by index, release frees resources.
 */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.surface.ICatchSurfaceContext;

public interface ICatchIPancamObject {
    ICatchIPancamGL init(int flag);

    boolean setSurface(int index, ICatchSurfaceContext surface);

    boolean removeSurface(int index, ICatchSurfaceContext surface);

    boolean release();
}
