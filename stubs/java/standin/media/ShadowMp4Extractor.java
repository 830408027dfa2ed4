/*
 * Stand-in for the platform's media demuxer under Robolectric (a shadow of
 * android.media.MediaExtractor, listed in robolectric.properties, taking the place of
 * Robolectric's own, which knows only tracks a test registers): it reads the tracks, formats and
 * samples of the MP4 file with the served org.mp4parser library.
 */
package standin.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.mp4parser.muxer.Track;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

@Implements(MediaExtractor.class)
public class ShadowMp4Extractor {
    private Mp4Info info;
    private int selected = -1;
    private int sampleIndex;
    private long[] sampleTimesUs = new long[0];
    private long[] syncSamples;

    @Implementation
    protected void setDataSource(String path) throws IOException {
        info = Mp4Info.open(path);
    }

    @Implementation
    protected int getTrackCount() {
        return info == null ? 0 : info.tracks().size();
    }

    @Implementation
    protected MediaFormat getTrackFormat(int index) {
        Track t = info.tracks().get(index);
        // The format carries only mime, duration and, for video, size and frame rate, whereas
        // MediaExtractor also supplies codec-specific data such as csd-0 for codecs that need it.
        MediaFormat f = new MediaFormat();
        f.setString(MediaFormat.KEY_MIME, Mp4Info.mimeOf(t));
        long durUs = Mp4Info.durationUs(t);
        f.setLong(MediaFormat.KEY_DURATION, durUs);
        if ("vide".equals(t.getHandler())) {
            f.setInteger(MediaFormat.KEY_WIDTH, info.width);
            f.setInteger(MediaFormat.KEY_HEIGHT, info.height);
            if (durUs > 0) {
                f.setInteger(MediaFormat.KEY_FRAME_RATE, (int) Math.round(t.getSamples().size() * 1e6 / durUs));
            }
        }
        return f;
    }

    @Implementation
    protected void selectTrack(int index) {
        Track t = info.tracks().get(index);
        // Only one track is selected at a time here: selecting another replaces it and restarts at
        // its first sample, whereas MediaExtractor keeps every selected track and interleaves
        // their samples by time.
        selected = index;
        sampleIndex = 0;
        long[] d = t.getSampleDurations();
        long scale = Math.max(1, t.getTrackMetaData().getTimescale());
        sampleTimesUs = new long[d.length];
        long acc = 0;
        for (int i = 0; i < d.length; i++) {
            sampleTimesUs[i] = acc * 1000000L / scale;
            acc += d[i];
        }
        syncSamples = t.getSyncSamples();
    }

    @Implementation
    protected void unselectTrack(int index) {
        if (index == selected) {
            selected = -1;
        }
    }

    @Implementation
    protected int getSampleTrackIndex() {
        return selected >= 0 && sampleIndex < sampleTimesUs.length ? selected : -1;
    }

    @Implementation
    protected long getSampleTime() {
        return selected >= 0 && sampleIndex < sampleTimesUs.length ? sampleTimesUs[sampleIndex] : -1;
    }

    @Implementation
    protected int getSampleFlags() {
        if (getSampleTrackIndex() < 0) {
            return -1;
        }
        boolean sync = syncSamples == null || Arrays.binarySearch(syncSamples, sampleIndex + 1) >= 0;
        return sync ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
    }

    @Implementation
    protected int readSampleData(ByteBuffer buffer, int offset) {
        if (getSampleTrackIndex() < 0) {
            return -1;
        }
        ByteBuffer data = info.tracks().get(selected).getSamples().get(sampleIndex).asByteBuffer().duplicate();
        int size = data.remaining();
        buffer.position(offset);
        buffer.put(data);
        buffer.position(offset);
        buffer.limit(offset + size);
        return size;
    }

    @Implementation
    protected boolean advance() {
        if (getSampleTrackIndex() < 0) {
            return false;
        }
        sampleIndex++;
        return sampleIndex < sampleTimesUs.length;
    }

    @Implementation
    protected void seekTo(long timeUs, int mode) {
        // The mode is ignored: this lands on the last sample starting at or before timeUs, sync or
        // not, whereas MediaExtractor moves to a sync sample as the mode asks (previous, next or
        // closest).
        int i = 0;
        while (i + 1 < sampleTimesUs.length && sampleTimesUs[i + 1] <= timeUs) {
            i++;
        }
        sampleIndex = i;
    }

    @Implementation
    protected void release() {
        if (info != null) {
            info.close();
            info = null;
        }
        selected = -1;
    }
}
