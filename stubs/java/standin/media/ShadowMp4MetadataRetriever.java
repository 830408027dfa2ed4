/*
 * Stand-in for the platform's media metadata reader under Robolectric (a shadow of
 * android.media.MediaMetadataRetriever, listed in robolectric.properties, taking the place of
 * Robolectric's own, which knows only values a test registers): it reads duration, video size and
 * type from the MP4 file's boxes. No decoder runs here, so a frame is a plain placeholder bitmap
 * of the video's size.
 */
package standin.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

@Implements(MediaMetadataRetriever.class)
public class ShadowMp4MetadataRetriever {
    private Mp4Info info;

    @Implementation
    protected void setDataSource(String path) {
        try {
            info = Mp4Info.read(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Implementation
    protected String extractMetadata(int keyCode) {
        if (info == null) {
            return null;
        }
        boolean video = info.videoMime != null;
        switch (keyCode) {
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                return String.valueOf(info.durationUs / 1000);
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
                return video ? String.valueOf(info.width) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
                return video ? String.valueOf(info.height) : null;
            case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
                // Always 0 here, whereas the platform reports the file's rotation as 0, 90, 180 or
                // 270.
                return video ? "0" : null;
            case MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO:
                return video ? "yes" : null;
            case MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS:
                return String.valueOf(info.tracks().size());
            case MediaMetadataRetriever.METADATA_KEY_MIMETYPE:
                return "video/mp4";
            default:
                return null;
        }
    }

    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        if (info == null || info.videoMime == null || info.width <= 0 || info.height <= 0 || timeUs > info.durationUs) {
            return null;
        }
        Bitmap b = Bitmap.createBitmap(info.width, info.height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.DKGRAY);
        return b;
    }

    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
}
