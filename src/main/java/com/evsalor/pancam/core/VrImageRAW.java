/*
 * Holds the three planes of one frame. init checks the size and format and allocates a full-size Y
 * array and quarter-size U and V arrays. Then putData(ByteBuffer) splits a packed frame into them,
 * or putData(plane, ...) copies one plane at a time. getData and getDataSize hand out each plane
 * and its valid byte count, giving null and 0 for a plane id outside 17 to 19.
 */
package com.evsalor.pancam.core;

import com.evsalor.pancam.customer.exception.IchGLFormatNotSupportedException;
import com.evsalor.pancam.customer.exception.IchGLInvalidArgumentException;
import com.evsalor.pancam.customer.exception.IchGLNotSupportedException;

import java.nio.ByteBuffer;

/**
 * A decoded YUV 4:2:0 frame split into its Y (17), U (18) and V (19) planes, in the form the
 * renderer takes them. Formats: 34 planar (I420), 35 semi-planar (NV12, UV interleaved).
 */
public class VrImageRAW {
    public static final int PLANE_Y = 17;
    public static final int PLANE_U = 18;
    public static final int PLANE_V = 19;
    public static final int FORMAT_I420 = 34;
    public static final int FORMAT_NV12 = 35;

    private int width;
    private int height;
    private int format;
    /**
     * Indexes 0, 1 and 2 hold Y, U and V. An array can be longer than its data, so sizes keeps the
     * valid byte count of each.
     */
    private final byte[][] planes = new byte[3][];
    private final int[] sizes = new int[3];

    public VrImageRAW() {
    }

    public void init(int width, int height, int format) throws IchGLInvalidArgumentException, IchGLFormatNotSupportedException {
        if (width <= 0 || height <= 0) {
            throw new IchGLInvalidArgumentException("Invalid image size: " + width + "x" + height);
        }
        if (format != FORMAT_I420 && format != FORMAT_NV12) {
            throw new IchGLFormatNotSupportedException("Image format not supported: " + format);
        }
        this.width = width;
        this.height = height;
        this.format = format;
        // For 640x480, Y takes 307200 bytes and U and V 76800 each. Odd sizes round the chroma
        // size down, e.g. 5x5 gives 25 and 6.
        planes[0] = new byte[width * height];
        planes[1] = new byte[width * height / 4];
        planes[2] = new byte[width * height / 4];
    }

    /**
     * Copies a whole frame as the codec lays it out (Y plane, then U and V planes or UV pairs).
     */
    public void putData(ByteBuffer frame) throws IchGLInvalidArgumentException, IchGLNotSupportedException {
        if (planes[0] == null) {
            throw new IchGLNotSupportedException("Image not initialized.");
        }
        int ySize = width * height;
        int cSize = ySize / 4;
        // A 640x480 frame needs 307200 + 2 x 76800 = 460800 bytes; any bytes past that stay in the
        // buffer.
        if (frame == null || frame.remaining() < ySize + 2 * cSize) {
            throw new IchGLInvalidArgumentException("Frame smaller than " + (ySize + 2 * cSize) + " bytes.");
        }
        frame.get(planes[0], 0, ySize);
        if (format == FORMAT_I420) {
            frame.get(planes[1], 0, cSize);
            frame.get(planes[2], 0, cSize);
        } else {
            // NV12 stores U and V bytes alternately after Y, so each pair is split between the two
            // planes.
            for (int i = 0; i < cSize; i++) {
                planes[1][i] = frame.get();
                planes[2][i] = frame.get();
            }
        }
        sizes[0] = ySize;
        sizes[1] = cSize;
        sizes[2] = cSize;
    }

    /**
     * Copies one plane as it is (row or pixel stride padding included), growing it if needed.
     */
    public void putData(int plane, ByteBuffer data, int length) throws IchGLInvalidArgumentException {
        // Plane ids 17, 18 and 19 map to indexes 0, 1 and 2.
        int index = plane - PLANE_Y;
        if (index < 0 || index > 2 || data == null || length < 0 || length > data.remaining()) {
            throw new IchGLInvalidArgumentException("Invalid plane data: plane " + plane + ", length " + length);
        }
        // A big enough array is reused, so after a shorter copy it keeps old bytes past length;
        // getDataSize gives how many are valid.
        if (planes[index] == null || planes[index].length < length) {
            planes[index] = new byte[length];
        }
        data.get(planes[index], 0, length);
        sizes[index] = length;
    }

    public byte[] getData(int plane) {
        int index = plane - PLANE_Y;
        return index < 0 || index > 2 ? null : planes[index];
    }

    public int getDataSize(int plane) {
        int index = plane - PLANE_Y;
        return index < 0 || index > 2 ? 0 : sizes[index];
    }
}
