/*
 * Stand-in for the native RTMP live publisher of cn.sytalia.Media (a library that cannot be had).
 * It takes the frames (enqueueBitmapData) or the player (setPlayerDataSource) it is given, reports
 * connecting, started and stopped to its listener, and counts what it was given while publishing.
 * It sends nothing anywhere: "connecting" only checks that the URL is an rtmp(s) URL.
 */
package cn.sytalia.Media;

import java.util.concurrent.atomic.AtomicLong;

public class LiveStreamPublisher {

	public interface Listener {
		void onConnecting();

		void onStart();

		void onStop(int err, String txt);
	}

	public static final int STATE_IDLE = 0;
	public static final int STATE_CONNECTING = 1;
	public static final int STATE_PUBLISHING = 3;

	private final String url;
	private volatile Listener listener;
	private volatile int state = STATE_IDLE;
	private volatile long playerSource;
	private int width;
	private int height;
	private int fps;
	private boolean microphone;
	private int cacheSize;
	private final AtomicLong framesSent = new AtomicLong();
	private final AtomicLong bytesSent = new AtomicLong();
	private static volatile LiveStreamPublisher last;

	public LiveStreamPublisher(String rtmpUrl) {
		this.url = rtmpUrl;
		last = this;
	}

	public void setVideoProperties(int width, int height, int fps) {
		this.width = width;
		this.height = height;
		this.fps = fps;
	}

	public void openMicrophone(boolean open) {
		this.microphone = open;
	}

	public void setCacheSize(int frames) {
		this.cacheSize = frames;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Connects on its own thread: connecting, then publishing (state 3), or stopped with an error. */
	public synchronized void start() {
		if (state != STATE_IDLE) return;
		state = STATE_CONNECTING;
		Thread connect = new Thread(new Runnable() {
			@Override
			public void run() {
				Listener l = listener;
				if (l != null) l.onConnecting();
				boolean valid = url != null && (url.startsWith("rtmp://") || url.startsWith("rtmps://"));
				synchronized (LiveStreamPublisher.this) {
					if (state != STATE_CONNECTING) return;
					state = valid ? STATE_PUBLISHING : STATE_IDLE;
				}
				l = listener;
				if (l == null) return;
				if (valid) l.onStart();
				else l.onStop(-1, "cannot connect to " + url);
			}
		}, "live-publisher");
		connect.setDaemon(true);
		connect.start();
	}

	public void stop() {
		synchronized (this) {
			if (state == STATE_IDLE) return;
			state = STATE_IDLE;
		}
		Listener l = listener;
		if (l != null) l.onStop(0, "stopped");
	}

	public int state() {
		return state;
	}

	/** Takes one RGBA frame; counted only while publishing. */
	public int enqueueBitmapData(byte[] rgba, int w, int h, long timestampMs, int format, int quality) {
		if (state != STATE_PUBLISHING || rgba == null) return -1;
		framesSent.incrementAndGet();
		bytesSent.addAndGet(rgba.length);
		return 0;
	}

	/** Publishes what the given native player decodes; release = true hands the player back. */
	public void setPlayerDataSource(long playerPointer, boolean release) {
		playerSource = release ? 0 : playerPointer;
	}

	public long getPlayerSource() {
		return playerSource;
	}

	public long getFramesSent() {
		return framesSent.get();
	}

	public long getBytesSent() {
		return bytesSent.get();
	}

	public String getUrl() {
		return url;
	}

	/** The publisher made last (for tests: the screens keep theirs in a local). */
	public static LiveStreamPublisher last() {
		return last;
	}

	/** The RTMP server closes the connection: publishing stops with an error. */
	public void connectionClosed() {
		synchronized (this) {
			if (state == STATE_IDLE) return;
			state = STATE_IDLE;
		}
		Listener l = listener;
		if (l != null) l.onStop(-1, "connection closed by server");
	}
}
