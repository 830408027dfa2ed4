/*
 * Stand-in for the maker's native movie convertor (an ffmpeg-based library, not available here):
 * it writes the chosen time range (whole seconds) of the input as a new MP4 file, cutting the
 * tracks with the served org.mp4parser muxer (from the video's sync sample at or before the start,
 * re-encoding nothing). onComplete gets state 0 and the output path on success, a negative state
 * and the reason otherwise.
 */
package cn.sytalia.ezmediautils;

import org.mp4parser.Container;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.media.Mp4Info;

public class EZMovieConvertor {
    public interface Listener {
        void onProcess(float percent);

        void onComplete(int state, String info);
    }

    private String inputFile;
    private String outputFile;
    private long fromSec;
    private long toSec;

    public void setInputFile(String path) {
        inputFile = path;
    }

    public void setOutputFile(String path) {
        outputFile = path;
    }

    public void setTimeRange(long fromSec, long toSec) {
        this.fromSec = fromSec;
        this.toSec = toSec;
    }

    public void start(Listener listener) {
        Mp4Info info;
        try {
            info = Mp4Info.open(inputFile);
        } catch (IOException e) {
            listener.onComplete(-1, e.getMessage());
            return;
        }
        try {
            if (toSec <= fromSec || fromSec * 1000000L >= info.durationUs) {
                listener.onComplete(-2, "empty time range " + fromSec + "-" + toSec + " s");
                return;
            }
            listener.onProcess(0f);
            double start = fromSec;
            double end = Math.min(toSec, info.durationUs / 1e6);
            for (Track t : info.tracks()) {
                if ("vide".equals(t.getHandler()) && t.getSyncSamples() != null && t.getSyncSamples().length > 0) {
                    start = syncTimeAtOrBefore(t, start);
                    break;
                }
            }
            Movie out = new Movie();
            for (Track t : info.tracks()) {
                long[] range = sampleRange(t, start, end);
                if (range[1] > range[0]) {
                    out.addTrack(new ClippedTrack(t, range[0], range[1]));
                }
            }
            listener.onProcess(50f);
            Container container = new DefaultMp4Builder().build(out);
            File file = new File(outputFile);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            try (FileOutputStream fos = new FileOutputStream(file)) {
                container.writeContainer(fos.getChannel());
            }
            listener.onProcess(100f);
            listener.onComplete(0, outputFile);
        } catch (IOException | RuntimeException e) {
            listener.onComplete(-1, e.toString());
        } finally {
            info.close();
        }
    }

    /** Time (s) of the last sync sample starting at or before timeSec. */
    private static double syncTimeAtOrBefore(Track t, double timeSec) {
        long[] d = t.getSampleDurations();
        double scale = Math.max(1, t.getTrackMetaData().getTimescale());
        double best = 0, acc = 0;
        int s = 0;
        long[] sync = t.getSyncSamples();
        for (int i = 0; i < d.length && acc <= timeSec; i++) {
            while (s < sync.length && sync[s] < i + 1) {
                s++;
            }
            if (s < sync.length && sync[s] == i + 1) {
                best = acc;
            }
            acc += d[i] / scale;
        }
        return best;
    }

    /** Sample indices [from, to) whose start times fall in [startSec, endSec). */
    private static long[] sampleRange(Track t, double startSec, double endSec) {
        long[] d = t.getSampleDurations();
        double scale = Math.max(1, t.getTrackMetaData().getTimescale());
        long from = -1, to = d.length;
        double acc = 0;
        for (int i = 0; i < d.length; i++) {
            if (from < 0 && acc >= startSec - 1e-9) {
                from = i;
            }
            if (acc >= endSec - 1e-9) {
                to = i;
                break;
            }
            acc += d[i] / scale;
        }
        return new long[] {from < 0 ? d.length : from, to};
    }
}
