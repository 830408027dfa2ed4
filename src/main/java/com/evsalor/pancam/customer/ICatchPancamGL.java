/*
 * Wraps one native renderer, identified by the pair of session ID and renderer ID, and forwards
 * each view operation (format, zoom, rotation, scale) to the native GL layer. Instances are built
 * by the init methods of the image, preview and playback classes, which get the renderer ID from
 * their own native init call. Every call passes both IDs unchanged, so the wrapper acts on
 * whatever renderer its owner's init produced.
 */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.core.jni.JPancamGL;
import com.evsalor.pancam.customer.exception.IchGLInvalidArgumentException;
import com.evsalor.pancam.customer.type.ICatchGLPoint;

public final class ICatchPancamGL implements ICatchIPancamGL {
    private int glID;
    private int sessionID;

    /**
     * Protected so that wrappers come from an owner's init, which supplies a renderer ID the
     * native layer knows.
     */
    protected ICatchPancamGL(int glID, int sessionID) {
        this.glID = glID;
        this.sessionID = sessionID;
    }

    // ===================================

    /**
     * 清除渲染格式 Clear render format
     *
     */
    @Override
    public boolean clearFormat() {
        return JPancamGL.clearFormat_Jni(sessionID, glID);
    }

    // ===================================

    /**
     * 局部放大 Local magnification
     *
     * @param zoom
     */
    @Override
    public boolean locate(float zoom) {
        // The zoom value is passed through without a range check; its valid range is whatever the
        // native layer accepts.
        return JPancamGL.locate_Jni(sessionID, glID, zoom);
    }

    @Override
    public boolean rotate(int rotateMode, float arg1, float arg2, float arg3, long time) throws IchGLInvalidArgumentException {
        boolean result;
        // only rotate modes 0..3 are passed on to the native layer
        switch (rotateMode) {
            case 0:
                result = JPancamGL.rotate_Jni(sessionID, glID, 0, arg1, arg2, arg3, time);
                break;
            case 1:
                result = JPancamGL.rotate_Jni(sessionID, glID, 1, arg1, arg2, arg3,
                        time);
                break;
            case 2:
                result = JPancamGL.rotate_Jni(sessionID, glID, 2, arg1, arg2, arg3,
                        time);
                break;
            case 3:
                result = JPancamGL.rotate_Jni(sessionID, glID, 3, arg1, arg2, arg3,
                        time);
                break;
            default:
                // Any other mode, for example 4 or -1, throws before reaching the native layer, so
                // result is assigned on every path that returns.
                throw new IchGLInvalidArgumentException("The rotation not supported now, the degree should matches landscape or portrait.");
        }
        return result;
    }

    @Override
    public boolean rotate(ICatchGLPoint beginPos, ICatchGLPoint endPos) {
        // Point-pair rotation uses the six-argument native overload: begin and end coordinates,
        // with no mode or duration.
        return JPancamGL.rotate_Jni(sessionID, glID, beginPos.getX(), beginPos.getY(), endPos.getX(), endPos.getY());
    }

    @Override
    public boolean scale(float x, float y) {
        return JPancamGL.scale_Jni(sessionID, glID, x, y);
    }

    // ===================================

    /**
     * 设置渲染格式 Set Renderer format
     *
     * @param format
     *            格式值
     *
     */
    @Override
    public boolean setFormat(int format) {
        // convert format value
        if (format == 18) {
            // Only the value 18 is remapped, to 37; every other format, for example 5, reaches the
            // native layer unchanged.
            format = 37;
        }
        return JPancamGL.setFormat_Jni(sessionID, glID, format);
    }
}
