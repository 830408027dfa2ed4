/*
 * Shows a still image through the native image renderer of one session. Callers run init to get a
 * renderer handle, whose ID is stored for release, attach surfaces by stream ID, and push pixels
 * with update. A Bitmap is first copied into a raw byte array and routed through the raw overload,
 * which computes the buffer length and hands width, height and bytes to the native layer. clear
 * acts on the session alone, release on the session and the stored renderer ID.
 */
package com.evsalor.pancam.customer;

import android.graphics.Bitmap;

import com.evsalor.pancam.core.jni.JPancamImage;
import com.evsalor.pancam.customer.exception.IchGLInvalidArgumentException;
import com.evsalor.pancam.customer.surface.ICatchSurfaceContext;
import com.evsalor.pancam.customer.type.ICatchGLImage;
import com.evsalor.pancam.customer.type.ICatchGLImageRaw;

import java.nio.ByteBuffer;

public final class ICatchPancamImage implements ICatchIPancamObject,
        ICatchIPancamImage {
    /**
     * Set by init and read by release; it stays 0 until init runs.
     */
    private int pancamGLID;
    private int sessionID;

    protected ICatchPancamImage(int sessionID) {
        this.sessionID = sessionID;
    }

    // ===================================

    /**
     * 清除图像 Clear the image
     *
     */
    @Override
    public boolean clear() {
        return JPancamImage.clear_Jni(sessionID);
    }

    // ===================================

    /**
     * 初始化播放器 initialize the player
     *
     * @return 播放器渲染接口
     *
     */
    @Override
    public ICatchIPancamGL init(int flag) {
        // Each init overwrites the stored ID, so release frees the renderer from the most recent
        // init.
        pancamGLID = JPancamImage.init_Jni(sessionID, flag);
        return new ICatchPancamGL(pancamGLID, sessionID);
    }

    // ===================================

    /**
     * 释放播放器资源 Release the player resource
     *
     */
    @Override
    public boolean release() {
        return JPancamImage.release_Jni(sessionID, pancamGLID);
    }

    // ===================================

    /**
     * 移除/设置视图 Remove / set the view
     *
     * @param streamID
     * @param surface
     *
     */
    @Override
    public boolean removeSurface(int streamID, ICatchSurfaceContext surface) {
        return JPancamImage.removeSurface_Jni(sessionID, streamID,
                surface.getSurfaceID());
    }

    @Override
    public boolean setSurface(int streamID, ICatchSurfaceContext surface) {
        return JPancamImage.setSurface_Jni(sessionID, streamID,
                surface.getSurfaceID());
    }

    // ===================================

    /**
     * 更新图像 Update the image
     *
     * @param image
     *
     */
    @Override
    public boolean update(ICatchGLImage image) throws IchGLInvalidArgumentException {
        if (image == null || image.getPicture() == null) {
            // A null image and an image whose Bitmap is null are rejected the same way.
            throw new IchGLInvalidArgumentException("The image should not null.");
        }
        Bitmap bitmap = image.getPicture();
        // Capacity equals the bitmap's byte count, so copyPixelsToBuffer fills the buffer exactly
        // and array() returns the heap buffer's whole backing array.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] bytes = buffer.array();
        ICatchGLImageRaw rawImage = new ICatchGLImageRaw(bitmap.getWidth(), bitmap.getHeight(), bytes);
        // The raw overload does the native call, so both update paths share one length rule.
        return update(rawImage);
    }

    // ===================================

    /**
     * 更新图像 Update the image
     *
     * @param image
     *
     */
    @Override
    public boolean update(ICatchGLImageRaw image) throws IchGLInvalidArgumentException {
        if (image == null) {
            throw new IchGLInvalidArgumentException("The image should not null.");
        }
        // 4 bytes per pixel
        int length = image.getImageW() * image.getImageH() * 4;
        // Example: a 1920x960 image gives 1920*960*4 = 7,372,800 bytes; the length comes from the
        // dimensions, not from the size of the buffer.
        return JPancamImage.update_Jni(sessionID, image.getImageW(),image.getImageH(), image.getBuffer(), length);
    }
}
