/*
 * The call order is open, start, then play or pause, and release at the end. open picks the first
 * video track and builds a decoder for it. start launches a worker that waits while paused, sleeps
 * until each sample is due on a clock anchored at the current position, and then renders the
 * sample and posts the position. The worker frees the decoder and extractor when it exits; if no
 * worker was started, release frees them directly.
 */
package app.flow;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays the video track of a local file onto a Surface: MediaExtractor reads the samples, a
 * MediaCodec decoder (where the device has one for the format) renders them, paced by their
 * timestamps. The handler gets what=30 with the position in ms (Long) as playback moves, and
 * what=31 at the end.
 */
public class VideoPlayer {
    public static final int MSG_POSITION = 30;
    public static final int MSG_END = 31;

    public int width;
    public int height;
    public long durationUs;

    private Handler handler;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private MediaFormat format;
    private Thread worker;
    private final Object lock = new Object();
    private boolean playing;
    private boolean released;
    /**
     * The timestamp of the last rendered sample, read when play resumes so the clock continues
     * from where it stopped.
     */
    private long positionUs;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** Opens the file's video track; false when the file can't be read or holds no video. */
    public boolean open(Surface surface, String path) {
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            release();
            return false;
        }
        // Only the first video track is selected, so getSampleTime steps through video samples
        // only.
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat f = extractor.getTrackFormat(i);
            String mime = f.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                extractor.selectTrack(i);
                format = f;
                width = f.getInteger(MediaFormat.KEY_WIDTH);
                height = f.getInteger(MediaFormat.KEY_HEIGHT);
                durationUs = f.containsKey(MediaFormat.KEY_DURATION) ? f.getLong(MediaFormat.KEY_DURATION) : 0;
                break;
            }
        }
        if (format == null) {
            release();
            return false;
        }
        try {
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, surface, null, 0);
            decoder.start();
        } catch (Exception e) {
            // No decoder for this format here: the samples are still timed, nothing is drawn.
            decoder = null;
        }
        return true;
    }

    public MediaFormat getMediaInfo() {
        return format;
    }

    /** Starts the playback thread, paused on the first frame until play(). */
    public void start() {
        // A second call does nothing. So does a call after a failed open, because release has
        // already set the extractor to null.
        if (worker != null || extractor == null) {
            return;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "VideoPlayer");
        worker.start();
    }

    public void play() {
        synchronized (lock) {
            playing = true;
            lock.notifyAll();
        }
    }

    public void pause() {
        synchronized (lock) {
            playing = false;
            lock.notifyAll();
        }
    }

    public void release() {
        synchronized (lock) {
            released = true;
            playing = false;
            lock.notifyAll();
        }
        // With no worker, the codec is freed here. Otherwise the woken worker leaves its loop and
        // frees the codec in its finally block.
        if (worker == null) {
            freeCodec();
        }
    }

    private void loop() {
        try {
            long clockStartNs = 0;
            boolean wasPlaying = false;
            while (true) {
                synchronized (lock) {
                    while (!playing && !released) {
                        wasPlaying = false;
                        lock.wait();
                    }
                    if (released) {
                        break;
                    }
                }
                // The clock is re-anchored on each resume. After a pause at 4,000,000 us,
                // clockStartNs is set 4 s before now, so the next sample at 4,033,000 us waits
                // about 33 ms.
                if (!wasPlaying) {
                    clockStartNs = System.nanoTime() - positionUs * 1000;
                    wasPlaying = true;
                }
                long sampleUs = extractor.getSampleTime();
                // A negative sample time means no samples are left, so MSG_END is posted once and
                // the loop ends.
                if (sampleUs < 0) {
                    post(MSG_END, null);
                    break;
                }
                long waitUs = sampleUs - (System.nanoTime() - clockStartNs) / 1000;
                if (waitUs > 0) {
                    synchronized (lock) {
                        // Waiting on lock instead of sleeping lets pause or release cut the wait
                        // short. The wait is at least 1 ms, and the loop checks the state and
                        // clock again afterwards.
                        lock.wait(Math.max(1, waitUs / 1000));
                    }
                    continue;
                }
                render(sampleUs);
                positionUs = sampleUs;
                post(MSG_POSITION, positionUs / 1000);
                extractor.advance();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            freeCodec();
        }
    }

    private void render(long sampleUs) {
        if (decoder == null) {
            return;
        }
        try {
            // Each dequeue waits up to 10 ms. If no input buffer is free, the sample is not fed to
            // the decoder, and at most one output frame is rendered per call.
            int in = decoder.dequeueInputBuffer(10000);
            if (in >= 0) {
                ByteBuffer buffer = decoder.getInputBuffer(in);
                int size = extractor.readSampleData(buffer, 0);
                decoder.queueInputBuffer(in, 0, Math.max(0, size), sampleUs, 0);
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int out = decoder.dequeueOutputBuffer(info, 10000);
            if (out >= 0) {
                decoder.releaseOutputBuffer(out, true);
            }
        } catch (RuntimeException e) {
            // Any codec error drops the decoder, and the timing continues with nothing drawn, just
            // as when no decoder could be created.
            decoder = null;
        }
    }

    private void post(int what, Object obj) {
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * Synchronized, so two callers cannot free the codec at the same time; each field is set to
     * null, so a later call does nothing.
     */
    private synchronized void freeCodec() {
        if (decoder != null) {
            try {
                decoder.stop();
                decoder.release();
            } catch (RuntimeException ignored) {
            }
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
