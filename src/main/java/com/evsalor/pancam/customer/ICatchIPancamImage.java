package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.exception.IchGLInvalidArgumentException;
import com.evsalor.pancam.customer.type.ICatchGLImage;
import com.evsalor.pancam.customer.type.ICatchGLImageRaw;

/**
 * Still-image contract: show a picture on the panorama renderer, or clear it.
 */
public interface ICatchIPancamImage {
    boolean clear();

    boolean update(ICatchGLImage image) throws IchGLInvalidArgumentException;

    /**
     * Raw images take RGBA at 4 bytes a pixel, e.g. 1920x960 needs 7,372,800 bytes.
     */
    boolean update(ICatchGLImageRaw image) throws IchGLInvalidArgumentException;
}
