/*
 * Stand-in for the device's hardware H.264 decoder (not the product's code): Robolectric's
 * MediaCodec moves bytes from input to output unchanged and has no Image output. Under it, a
 * "video/avc" decoder here decodes each queued access unit with jcodec into planar YUV 4:2:0,
 * reports that colour format in its output format, and hands the frame out as a YUV_420_888
 * Image, as the panorama SDK's Lollipop decoder reads it. Other codecs keep Robolectric's way.
 */
package standin.media;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

@Implements(MediaCodec.class)
public class ShadowAvcMediaCodec extends ShadowMediaCodec {
    static final String AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    /** Room for one 1920x1088 frame, the largest the cameras stream. */
    private static final int MAX_FRAME = 1920 * 1088 * 3 / 2;

    private AvcDecoder avc;

    @Implementation
    protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
        if (nameIsType && !encoder && AVC.equals(name)) {
            avc = new AvcDecoder();
            addDecoder(AVC, new CodecConfig(MAX_FRAME, MAX_FRAME, avc));
        }
        super.__constructor__(name, nameIsType, encoder);
    }

    @Implementation
    protected MediaCodecInfo getOwnCodecInfo() {
        if (avc == null) {
            return null;
        }
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, AVC);
        return MediaCodecInfoBuilder.newBuilder().setName("standin.avc.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format)
                        .setIsEncoder(false)
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build())
                .build();
    }

    /** The decoded frame in output buffer index as a planar Y, U, V image. */
    @Implementation
    protected Image getImage(boolean input, int index) {
        if (input || avc == null) {
            return null;
        }
        ByteBuffer frame = getBuffers(false)[index].duplicate();
        return frame.remaining() == avc.width * avc.height * 3 / 2 ? new YuvImage(frame, avc.width, avc.height) : null;
    }

    /** Decodes Annex B access units to I420 at the configured size. */
    static final class AvcDecoder implements CodecConfig.Codec {
        private final H264Decoder decoder = new H264Decoder();
        private byte[][] picture;
        int width;
        int height;

        @Override
        public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
            picture = Picture.create((width + 15) & ~15, (height + 15) & ~15, ColorSpace.YUV420J).getData();
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        }

        @Override
        public void process(ByteBuffer in, ByteBuffer out) {
            if (!in.hasRemaining()) {
                return; // the end-of-stream buffer
            }
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            Picture decoded;
            try {
                decoded = decoder.decodeFrame(ByteBuffer.wrap(unit), picture);
            } catch (RuntimeException e) {
                decoded = null; // not a picture this decoder can read: no output
            }
            if (decoded == null || decoded.getWidth() < width || decoded.getHeight() < height) {
                return;
            }
            for (int plane = 0; plane < 3; plane++) {
                int shift = plane == 0 ? 0 : 1;
                byte[] data = decoded.getPlaneData(plane);
                int stride = decoded.getPlaneWidth(plane);
                for (int y = 0; y < height >> shift; y++) {
                    for (int x = 0; x < width >> shift; x++) {
                        out.put((byte) (data[y * stride + x] + 128)); // jcodec keeps samples less 128
                    }
                }
            }
        }
    }

    static final class YuvImage extends Image {
        private final Plane[] planes;
        private final int width;
        private final int height;

        YuvImage(ByteBuffer frame, int width, int height) {
            this.width = width;
            this.height = height;
            int ySize = width * height;
            int cSize = ySize / 4;
            planes = new Plane[] {plane(frame, 0, ySize, width), plane(frame, ySize, cSize, width / 2),
                    plane(frame, ySize + cSize, cSize, width / 2)};
        }

        private static Plane plane(ByteBuffer frame, int offset, int size, final int rowStride) {
            ByteBuffer data = frame.duplicate();
            data.position(frame.position() + offset).limit(frame.position() + offset + size);
            final ByteBuffer slice = data.slice();
            return new Plane() {
                @Override public int getRowStride() { return rowStride; }
                @Override public int getPixelStride() { return 1; }
                @Override public ByteBuffer getBuffer() { return slice; }
            };
        }

        @Override public int getFormat() { return ImageFormat.YUV_420_888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        /**
         * Always 0 here, where an Image from a real decoder carries the output buffer's
         * presentation time in nanoseconds.
         */
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        @Override public Plane[] getPlanes() { return planes; }
        /**
         * Closing does nothing here, whereas a real Image cannot be read once closed and then
         * throws IllegalStateException.
         */
        @Override public void close() { }
    }
}
