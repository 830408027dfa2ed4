/*
 * Stand-in support (not the product's code): reads what an MP4/MOV file holds with the served
 * org.mp4parser library, for the native media libraries' stand-ins (players, convertor, thumbnail
 * maker) and the platform's MediaMetadataRetriever/MediaExtractor under Robolectric, which decode
 * nothing by themselves.
 */
package standin.media;

import org.mp4parser.boxes.sampleentry.SampleEntry;
import org.mp4parser.boxes.sampleentry.VisualSampleEntry;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class Mp4Info {
    /** The parsed movie; its tracks keep the file open until {@link #close()}. */
    public final Movie movie;
    public final int width;
    public final int height;
    public final long durationUs;
    public final String videoMime;

    private Mp4Info(Movie movie, int width, int height, long durationUs, String videoMime) {
        this.movie = movie;
        this.width = width;
        this.height = height;
        this.durationUs = durationUs;
        this.videoMime = videoMime;
    }

    /** Opens the file; an absent, empty or non-MP4 file gives an IOException. */
    public static Mp4Info open(String path) throws IOException {
        if (path == null || !new File(path).isFile() || new File(path).length() == 0) {
            throw new IOException("no such media file: " + path);
        }
        Movie movie;
        try {
            movie = MovieCreator.build(path);
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            throw new IOException("not an MP4 file: " + path, e);
        }
        if (movie.getTracks().isEmpty()) {
            throw new IOException("no track in " + path);
        }
        int w = 0, h = 0;
        long dur = 0;
        String mime = null;
        for (Track t : movie.getTracks()) {
            dur = Math.max(dur, durationUs(t));
            if (mime == null && "vide".equals(t.getHandler())) {
                mime = mimeOf(t);
                SampleEntry se = t.getSampleEntries().isEmpty() ? null : t.getSampleEntries().get(0);
                if (se instanceof VisualSampleEntry) {
                    w = ((VisualSampleEntry) se).getWidth();
                    h = ((VisualSampleEntry) se).getHeight();
                } else {
                    w = (int) t.getTrackMetaData().getWidth();
                    h = (int) t.getTrackMetaData().getHeight();
                }
            }
        }
        return new Mp4Info(movie, w, h, dur, mime);
    }

    /** Reads the facts and closes the file at once. */
    public static Mp4Info read(String path) throws IOException {
        Mp4Info info = open(path);
        info.close();
        return info;
    }

    public static long durationUs(Track t) {
        return t.getDuration() * 1000000L / Math.max(1, t.getTrackMetaData().getTimescale());
    }

    public static String mimeOf(Track t) {
        String type = t.getSampleEntries().isEmpty() ? "" : t.getSampleEntries().get(0).getType();
        switch (type) {
            case "avc1": case "avc3": return "video/avc";
            case "hvc1": case "hev1": return "video/hevc";
            case "mp4v": return "video/mp4v-es";
            case "mp4a": return "audio/mp4a-latm";
            default: return ("vide".equals(t.getHandler()) ? "video/" : "audio/") + type;
        }
    }

    public List<Track> tracks() {
        return movie.getTracks();
    }

    public void close() {
        for (Track t : movie.getTracks()) {
            try {
                t.close();
            } catch (IOException ignored) {
            }
        }
    }
}
