/*
 * Stand-in for the maker's native video thumbnail maker (an ffmpeg-based library, not available
 * here). No video decoder runs here, so each frame is a plain placeholder bitmap (one solid colour)
 * of the video's size, or of the size given to resize; one is made for each asked time that lies
 * within what the file holds, and none (null) for a time past its end or an unreadable file.
 */
package cn.sytalia.ezmediautils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.IOException;

import standin.media.Mp4Info;

public class EZVideoThumbnailGenrator {
    public interface Listener {
        void onGenratedImage(Bitmap image, int index);

        void onComplete(int state, String info);
    }

    private static final int FRAME_COLOR = Color.rgb(0x37, 0x47, 0x4F);

    private String movieFile;
    private int width;
    private int height;

    public void setMovieFile(String path) {
        movieFile = path;
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void genrateThumbnailImages(float[] timesSec, Listener listener) {
        Mp4Info info;
        try {
            info = Mp4Info.read(movieFile);
        } catch (IOException e) {
            listener.onComplete(-1, e.getMessage());
            return;
        }
        int w = width > 0 ? width : info.width;
        int h = height > 0 ? height : info.height;
        for (int i = 0; i < timesSec.length; i++) {
            boolean held = info.videoMime != null && timesSec[i] >= 0 && timesSec[i] * 1e6 <= info.durationUs;
            listener.onGenratedImage(held && w > 0 && h > 0 ? frame(w, h) : null, i);
        }
        listener.onComplete(0, movieFile);
    }

    /** One frame at timeSec of the file (its last one if it is shorter), w x h; null when it can't be read. */
    public static Bitmap genrateThumbnailImage(String path, int w, int h, int timeSec) {
        try {
            Mp4Info info = Mp4Info.read(path);
            if (info.videoMime == null || w <= 0 || h <= 0) {
                return null;
            }
            return frame(w, h);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap frame(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(FRAME_COLOR);
        return b;
    }
}
