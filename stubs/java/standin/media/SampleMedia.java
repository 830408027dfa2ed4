/*
 * Stand-in support (not the product's code): writes small MP4 files with one video track of
 * opaque samples (no real picture), for the launcher and the tests to put in the app's folders.
 * Sizes and durations are what the file's boxes say, so every reader gets them from the file.
 */
package standin.media;

import org.mp4parser.Container;
import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.AbstractTrack;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.SampleImpl;
import org.mp4parser.muxer.TrackMetaData;
import org.mp4parser.muxer.builder.DefaultMp4Builder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SampleMedia {
    private SampleMedia() {
    }

    /** Writes an MP4 of the given frame size holding durationMs of 10 fps samples. */
    public static File writeMp4(File file, int width, int height, long durationMs) throws IOException {
        file.getParentFile().mkdirs();
        Movie movie = new Movie();
        movie.addTrack(new OpaqueVideoTrack(width, height, (int) Math.max(1, durationMs / 100)));
        Container out = new DefaultMp4Builder().build(movie);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeContainer(fos.getChannel());
        }
        return file;
    }

    static final class OpaqueVideoTrack extends AbstractTrack {
        private final VisualSampleEntry entry = new VisualSampleEntry("avc1");
        private final TrackMetaData meta = new TrackMetaData();
        private final List<Sample> samples = new ArrayList<>();
        private final long[] durations;

        OpaqueVideoTrack(int width, int height, int frames) {
            super("video");
            entry.setWidth(width);
            entry.setHeight(height);
            entry.setDataReferenceIndex(1);
            entry.setDepth(24);
            entry.setFrameCount(1);
            entry.setHorizresolution(72);
            entry.setVertresolution(72);
            meta.setTimescale(1000);
            meta.setWidth(width);
            meta.setHeight(height);
            meta.setTrackId(1);
            durations = new long[frames];
            for (int i = 0; i < frames; i++) {
                durations[i] = 100;
                samples.add(new SampleImpl(ByteBuffer.wrap(new byte[] {0, 0, 0, 1, (byte) i}), entry));
            }
        }

        @Override public List<SampleEntry> getSampleEntries() { return Collections.singletonList(entry); }
        @Override public long[] getSampleDurations() { return durations; }
        @Override public TrackMetaData getTrackMetaData() { return meta; }
        @Override public String getHandler() { return "vide"; }
        @Override public List<Sample> getSamples() { return samples; }
        @Override public void close() { }
    }
}
