package com.evsalor.pancam.customer;

import com.evsalor.pancam.customer.exception.IchGLInvalidArgumentException;
import com.evsalor.pancam.customer.type.ICatchGLPoint;

/**
 * Every call here is keyed by a session ID and a renderer ID, and each boolean result only reports
 * what the native layer returned.
 */
public interface ICatchIPancamGL {
    /**
     * set view format.
     * @param format the 3dView format
     */
    public boolean setFormat(int format);

    /**
     * clear view format
     */
    public boolean clearFormat();

    /**
     * set view distance
     * @param distance the parameter represents view distance
     */
    public boolean locate(float distance);

    /**
     * rotate view with angle arg1,arg2,arg3, time limit
     * @param type rotate mode
     * @param arg1
     * @param arg2
     * @param arg3
     * @param time
     */
    public boolean rotate(int type,float arg1,float arg2,float arg3,long time) throws IchGLInvalidArgumentException;

    /**
     * rotate view with angle beginPoint & endPoint
     * @param beginPoint
     * @param endPoint
     */
    boolean rotate(ICatchGLPoint beginPoint, ICatchGLPoint endPoint);

    /**
     * scale view
     * @param x x axis parameter
     * @param y y axis parameter
     */
    public boolean scale(float x,float y);
}
