/*
 * Runs the camera command protocol on one worker thread. The send methods queue a request, and
 * work() takes them one at a time: it opens or reuses the command socket, stamps the token and
 * msg_id, and waits up to 15 s for the reply with that msg_id, which it hands to the caller's
 * Handler. A reader thread per connection splits the incoming stream into JSON objects, sending
 * notices to onNotice() and everything else to replies. Transfer requests also open a data socket
 * and, on a good reply, start a Transfer thread that writes the bytes to the local file. Any loss
 * of the link, from any thread, goes through lost(), which closes the socket, drops queued
 * requests, wakes the worker and broadcasts ACTION_DISCONNECT.
 */
package app.camera;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's client of the Amba cameras' JSON commands, with the local folders their media go to.
 * Commands go one at a time over TCP to amba.camera.host:amba.camera.port (system properties;
 * defaults 192.168.42.1 and defaultPort); a file's bytes come on a second link to
 * amba.camera.dataPort (default 8787).
 */
public class AmbaSession {

	/** The camera's command port; the screens also use it as a request and result code. */
	public static int defaultPort = 7878;

	public static String imageFileDir = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/photo";
	public static String videoFileDir = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/video";
	public static String imageThumbDir = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/THUMB/photo";
	public static String videoThumbDir = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/THUMB/video";
	public static String filmDir = MediaUtils.getStoragePath() + "/DCIM/WIT/EziCam/film";

	/** The camera's "http" state from its device info; "Enable" opens the HTTP gallery. */
	public static String disableState = "";

	static {
		// Runs once when the class loads, so the media folders exist before anything writes to
		// them; mkdirs() just returns false when a folder is already there.
		for (String dir : new String[] { imageFileDir, videoFileDir, imageThumbDir, videoThumbDir, filmDir }) {
			new File(dir).mkdirs();
		}
	}

	// ---- the session (everything below the static folders) ----

	/** Broadcast sent when the camera link is lost or the camera shuts down. */
	public static final String ACTION_DISCONNECT = "disconnect_broadcast_action";
	/** Transfer results handed to the caller's Handler (obj: local path, remote path, bytes so far). */
	public static final int MSG_TRANSFER_DONE = 10001;
	public static final int MSG_TRANSFER_FAILED = 10002;
	public static final int MSG_TRANSFER_PROGRESS = 10003;
	/** The camera's address; settings whose defaults are the camera's own values. */
	private static final String DEFAULT_HOST = "192.168.42.1";
	private static final int DEFAULT_DATA_PORT = 8787;
	private static final int REPLY_TIMEOUT_MS = 15000;

	/**
	 * Created on first use by getInstance() under its lock; the constructor starts the worker, so
	 * one worker serves all callers.
	 */
	private static AmbaSession instance;

	/** Phone Wi-Fi address, then device info: brand, model, firmware, media folder, chip, api version. */
	public String fileName = "";
	public String fileUrl = "";
	public String deviceName = "";
	public String firmwareVersion = "";
	public String cameraModel = "";
	public String mediaFolder = "";
	public String thumbPath = "";
	public String previewPath = "";
	/** Screen size in pixels, as the live screens store it. */
	public int selectedIndex;
	public int totalCount;
	public int screenWidth;
	public int screenHeight;
	/** Option lists read from the camera (9 replies): video_resolution, video_quality, photo_size,
	 * default_setting, camera_clock, timelapse_video_times, timelapse_video_resolution. */
	public ArrayList<String> videoFiles = new ArrayList<String>();
	public ArrayList<String> imageFiles = new ArrayList<String>();
	public ArrayList<String> filmFiles = new ArrayList<String>();
	public ArrayList<String> thumbVideos = new ArrayList<String>();
	public ArrayList<String> thumbImages = new ArrayList<String>();
	public ArrayList<String> selectedFiles = new ArrayList<String>();
	public ArrayList<String> pendingFiles = new ArrayList<String>();
	/** True while a thumbnail (1025) or file (1285) transfer is queued or runs. */
	public volatile boolean downloading = false;
	/**
	 * Transfer requests queued or running; downloading follows whether it is above zero, kept by
	 * transferQueued(), dropRequests() and endTransfer().
	 */
	private final AtomicInteger transfers = new AtomicInteger();

	/**
	 * Sent as "token" in every command; setToken() sets it and release() puts it back to 0.
	 */
	private volatile int token = 0;
	private Context context;
	private final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
	/**
	 * Replies from the reader thread, plus the LOST marker that makes a waiting awaitReply()
	 * return at once instead of timing out.
	 */
	private final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<JSONObject>();
	private Connection connection;
	/**
	 * The running transfer or null; handle() waits on it so transfers never overlap, and
	 * Transfer.run() clears it before signalling its end.
	 */
	private volatile Transfer transfer;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized AmbaSession getInstance() {
		if (instance == null) {
			instance = new AmbaSession();
		}
		return instance;
	}

	private AmbaSession() {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				work();
			}
		}, "amba-session");
		worker.setDaemon(true);
		worker.start();
	}

	public void setToken(int token) {
		this.token = token;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/** Ends the link: queued requests are dropped and the sockets closed (safe to call twice). */
	public void release() {
		dropRequests();
		token = 0;
		Connection c;
		// Taken and nulled under the same lock connect() and lost() use, so only one of them
		// closes it and the next connect() opens a new socket.
		synchronized (this) {
			c = connection;
			connection = null;
		}
		if (c != null) {
			c.close();
			// Wakes a worker blocked in awaitReply() so it returns null now rather than after 15
			// s.
			replies.offer(LOST);
		}
		Transfer t = transfer;
		if (t != null) {
			// Closing the data socket makes the transfer's read fail, so it ends as failed,
			// deletes its partial file and reports MSG_TRANSFER_FAILED.
			t.abort();
		}
	}

	/** A command with its "param" and "type" (either may be null). */
	public void sendParamRequest(Handler handler, int msgId, String param, String type) {
		JSONObject json = new JSONObject();
		// put() skips null values, so a null param or type is left out of the command.
		put(json, "param", param);
		put(json, "type", type);
		requests.add(new Request(handler, msgId, json, null));
	}

	/** Mode and time-lapse commands: resolution, interval, size, then param and type. */
	public void sendFileInfoRequest(Handler handler, int msgId, String resolution, String interval,
									String size, String param, String type) {
		JSONObject json = new JSONObject();
		put(json, "resolution", resolution);
		put(json, "interval", interval);
		put(json, "size", size);
		put(json, "param", param);
		put(json, "type", type);
		requests.add(new Request(handler, msgId, json, null));
	}

	/** Recording at a video resolution, started (flag 1) or stopped (flag 0). */
	public void sendResolutionRequest(Handler handler, int msgId, String videoResolution, int flag) {
		JSONObject json = new JSONObject();
		put(json, "resolution", videoResolution);
		put(json, "param", flag);
		requests.add(new Request(handler, msgId, json, null));
	}

	/** A thumbnail ("thumb") or key frame ("idr") of a camera file, saved to localPath. */
	public void sendDownloadRequest(Handler handler, int msgId, String remotePath, String type, String localPath) {
		JSONObject json = new JSONObject();
		put(json, "param", remotePath);
		put(json, "type", type);
		// Counted before queuing, so downloading is already true when this returns.
		transferQueued();
		requests.add(new Request(handler, msgId, json, localPath));
	}

	/** A camera file's bytes from offset (fetchSize 0: to the end), saved to localPath. */
	public void sendFileListRequest(Handler handler, int msgId, String remotePath, String type,
									String localPath, int offset, int fetchSize) {
		JSONObject json = new JSONObject();
		put(json, "param", remotePath);
		put(json, "type", type);
		put(json, "offset", offset);
		put(json, "fetch_size", fetchSize);
		transferQueued();
		requests.add(new Request(handler, msgId, json, localPath));
	}

	private void transferQueued() {
		transfers.incrementAndGet();
		downloading = true;
	}

	/** Requests dropped unsent: only a transfer already running still counts. */
	private void dropRequests() {
		requests.clear();
		// Dropped transfer requests never reach endTransfer(), so the count is reset instead of
		// decremented: 1 for a transfer still running, which takes it to 0 when it ends, else 0.
		// Dropped requests get neither a reply nor a transfer message.
		transfers.set(transfer != null ? 1 : 0);
		downloading = transfers.get() > 0;
	}

	private static void put(JSONObject json, String key, Object value) {
		if (value == null) {
			return;
		}
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * One queued command without token and msg_id, the Handler for its reply and, for transfers
	 * only, the local path; a non-null localPath is what marks a transfer.
	 */
	private static final class Request {
		final Handler handler;
		final int msgId;
		final JSONObject json;
		final String localPath;

		Request(Handler handler, int msgId, JSONObject json, String localPath) {
			this.handler = handler;
			this.msgId = msgId;
			this.json = json;
			this.localPath = localPath;
		}
	}

	/** One request at a time: it is sent with the token and its reply is awaited by msg_id. */
	private void work() {
		while (true) {
			Request request;
			try {
				request = requests.take();
			} catch (InterruptedException e) {
				return;
			}
			try {
				handle(request);
			} catch (Exception e) {
				Log.e("AmbaSession", "request " + request.msgId + " failed", e);
			}
		}
	}

	private void handle(Request request) throws JSONException, InterruptedException {
		boolean isTransfer = request.localPath != null;
		if (isTransfer) {
			Transfer running = transfer;
			// awaitEnd() gives up after 15 s, so the loop rereads transfer and waits again until
			// it is null; only one data link is used at a time.
			while (running != null) {
				running.awaitEnd(REPLY_TIMEOUT_MS);
				running = transfer;
			}
		}
		// Null means the camera could not be reached; connect() has then already emptied the queue
		// and broadcast the disconnect.
		Connection c = connect();
		if (c == null) {
			if (isTransfer) {
				endTransfer(request, false);
			}
			return;
		}
		Socket data = null;
		if (isTransfer) {
			// The data link is opened before the command is written; if it cannot be opened, the
			// transfer fails without sending anything.
			data = openDataSocket();
			if (data == null) {
				endTransfer(request, false);
				return;
			}
		}
		// A copy, so token and msg_id never enter the request's own JSON, whose param
		// endTransfer() reports on failure.
		JSONObject json = new JSONObject(request.json.toString());
		json.put("token", token);
		json.put("msg_id", request.msgId);
		// Discards replies left from earlier requests that timed out, so only answers to this
		// command are awaited.
		replies.clear();
		// On failure write() has already called lost().
		if (!c.write(json)) {
			closeQuietly(data);
			if (isTransfer) {
				endTransfer(request, false);
			}
			return;
		}
		JSONObject reply = awaitReply(c, request.msgId);
		if (reply == null) {
			closeQuietly(data);
			if (isTransfer) {
				endTransfer(request, false);
			}
			return;
		}
		if (request.handler != null) {
			// The reply goes out with the request's msgId as what, for transfers too, before any
			// bytes arrive.
			Message.obtain(request.handler, request.msgId, reply).sendToTarget();
		}
		if (isTransfer) {
			// A transfer starts only on rval 0 with a size. Example: rval 0 and size 20000 start a
			// Transfer expecting exactly 20000 bytes; anything else closes the data link and
			// reports failure.
			if (reply.optInt("rval", -1) == 0 && reply.has("size")) {
				Transfer t = new Transfer(request, data, reply.getLong("size"));
				transfer = t;
				t.start();
			} else {
				closeQuietly(data);
				endTransfer(request, false);
			}
		}
	}

	private JSONObject awaitReply(Connection c, int msgId) throws InterruptedException {
		// One deadline for the whole wait: replies with other msg_ids are skipped without
		// extending it.
		long until = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
		while (true) {
			long left = until - System.currentTimeMillis();
			JSONObject reply = left > 0 ? replies.poll(left, TimeUnit.MILLISECONDS) : null;
			if (reply == null) {
				// no answer: the link is taken as lost
				lost(c);
				return null;
			}
			// Compared by identity; release() or lost() pushed it to end the wait.
			if (reply == LOST) {
				return null;
			}
			if (reply.optInt("msg_id", -1) == msgId) {
				return reply;
			}
		}
	}

	/**
	 * An empty object used only as a marker; real replies are always new objects from the reader,
	 * so == tells them apart.
	 */
	private static final JSONObject LOST = new JSONObject();

	private synchronized Connection connect() {
		if (connection != null) {
			return connection;
		}
		try {
			Socket s = new Socket();
			// Port from amba.camera.port, else defaultPort; gives up after 5 s. No read timeout is
			// set here, since awaitReply() bounds the wait.
			s.connect(new InetSocketAddress(host(), Integer.getInteger("amba.camera.port", defaultPort)), 5000);
			s.setTcpNoDelay(true);
			connection = new Connection(s);
			// Started with the lock held; a lost() the reader calls at once waits for the lock and
			// then finds this connection set.
			connection.startReading();
			return connection;
		} catch (IOException e) {
			Log.e("AmbaSession", "cannot reach the camera: " + e);
			// An unreachable camera empties the queue, so the requests behind this one are not
			// each tried again.
			dropRequests();
			broadcastDisconnect();
			return null;
		}
	}

	private static String host() {
		return System.getProperty("amba.camera.host", DEFAULT_HOST);
	}

	private Socket openDataSocket() {
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host(), Integer.getInteger("amba.camera.dataPort", DEFAULT_DATA_PORT)), 5000);
			// A stalled transfer throws after 15 s without data instead of blocking its thread.
			s.setSoTimeout(REPLY_TIMEOUT_MS);
			return s;
		} catch (IOException e) {
			Log.e("AmbaSession", "no data link: " + e);
			return null;
		}
	}

	/** The command link lost without release(): pending requests are dropped and the screens told. */
	private void lost(Connection c) {
		synchronized (this) {
			// The reader, a failed write and a reply timeout can all report the same loss; only
			// the first, while c is still current, does anything.
			if (connection != c) {
				return;
			}
			connection = null;
		}
		// close() sets closed first, so the reader seeing the socket end does not call lost()
		// again.
		c.close();
		dropRequests();
		replies.offer(LOST);
		Transfer t = transfer;
		if (t != null) {
			t.abort();
		}
		broadcastDisconnect();
	}

	private void broadcastDisconnect() {
		final Context ctx = context;
		// With no context set, a loss is not broadcast.
		if (ctx == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ctx.sendBroadcast(new Intent(ACTION_DISCONNECT));
			}
		});
	}

	/** The camera's own notices (msg_id 7): transfer ends and shutdown. */
	private void onNotice(Connection c, JSONObject notice) {
		String type = notice.optString("type");
		// Closing the running transfer's data link makes its thread report the failure.
		if ("get_file_fail".equals(type)) {
			Transfer t = transfer;
			if (t != null) {
				t.abort();
			}
		} else if (type.startsWith("disconnect") || "sd_card_removed".equals(type)) {
			lost(c);
		}
	}

	private void endTransfer(Request request, boolean ok) {
		// Clamped: after dropRequests() reset the count to 0, a request the worker had already
		// taken still ends here and would take it to -1.
		if (transfers.decrementAndGet() <= 0) {
			transfers.set(0);
			downloading = false;
		}
		if (!ok && request.localPath != null) {
			// A failed transfer deletes its local file, so no partial file is left.
			new File(request.localPath).delete();
		}
		if (request.handler != null) {
			// On success obj is the local path, on failure the camera path from param.
			Message.obtain(request.handler, ok ? MSG_TRANSFER_DONE : MSG_TRANSFER_FAILED,
					ok ? request.localPath : request.json.optString("param")).sendToTarget();
		}
	}

	/**
	 * One command socket and its reader thread; closed tells the reader whether the end was asked
	 * for.
	 */
	private final class Connection {
		final Socket socket;
		private volatile boolean closed;

		Connection(Socket socket) {
			this.socket = socket;
		}

		void startReading() {
			Thread reader = new Thread(new Runnable() {
				@Override
				public void run() {
					read();
				}
			}, "amba-session-reader");
			reader.setDaemon(true);
			reader.start();
		}

		private void read() {
			try {
				InputStream in = socket.getInputStream();
				String text;
				// readJson() returns null at stream end, which ends the loop like an IOException.
				while ((text = readJson(in)) != null) {
					JSONObject o;
					try {
						o = new JSONObject(text);
					} catch (JSONException e) {
						// Text that is not valid JSON is dropped and reading goes on.
						continue;
					}
					// msg_id 7 objects are handled here on the reader thread and never reach
					// awaitReply().
					if (o.optInt("msg_id", -1) == 7) {
						onNotice(this, o);
					} else {
						replies.offer(o);
					}
				}
			} catch (IOException e) {
				// fall through: the link is gone
			}
			// Only an end not caused by close() counts as a loss.
			if (!closed) {
				lost(this);
			}
		}

		/**
		 * Synchronized so two writes never interleave their bytes on the socket.
		 */
		synchronized boolean write(JSONObject json) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(json.toString().getBytes("UTF-8"));
				out.flush();
				return true;
			} catch (IOException e) {
				lost(this);
				return false;
			}
		}

		void close() {
			closed = true;
			closeQuietly(socket);
		}
	}

	/** Reads one JSON object from the stream (balanced braces outside strings); null at its end. */
	static String readJson(InputStream in) throws IOException {
		// Works on single bytes: every byte of a multi-byte UTF-8 character is 0x80 or above, so
		// it never matches a brace, quote or backslash. Example: in {"a":"}"} the brace inside the
		// string is ignored, and the last brace brings depth back to 0 and returns the whole text.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int depth = 0;
		boolean inString = false;
		boolean escape = false;
		int c;
		while ((c = in.read()) != -1) {
			// Bytes between objects are skipped until an opening brace starts the next one.
			if (depth == 0 && c != '{') {
				continue;
			}
			buf.write(c);
			if (inString) {
				// A backslash escapes exactly the next byte, so an escaped quote does not end the
				// string.
				if (escape) {
					escape = false;
				} else if (c == '\\') {
					escape = true;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				return buf.toString("UTF-8");
			}
		}
		// Stream ended: an unfinished object is discarded.
		return null;
	}

	/** Receives one transfer's bytes from the data link into the local file. */
	private final class Transfer extends Thread {
		private final Request request;
		private final Socket data;
		private final long size;
		/**
		 * Counted down once run() has finished, so handle() can wait for the end.
		 */
		private final CountDownLatch ended = new CountDownLatch(1);

		Transfer(Request request, Socket data, long size) {
			super("amba-session-transfer");
			setDaemon(true);
			this.request = request;
			this.data = data;
			this.size = size;
		}

		void abort() {
			// Closing the socket makes a blocked read throw, which ends run() as a failure.
			closeQuietly(data);
		}

		void awaitEnd(long ms) throws InterruptedException {
			ended.await(ms, TimeUnit.MILLISECONDS);
		}

		@Override
		public void run() {
			boolean ok = false;
			File file = new File(request.localPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			long received = 0;
			try {
				InputStream in = data.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buf = new byte[8192];
					while (received < size) {
						// Each read is capped at the bytes still due, so nothing past size is
						// consumed. Example: for size 20000 the reads ask for 8192, 8192 and 3616.
						int n = in.read(buf, 0, (int) Math.min(buf.length, size - received));
						if (n < 0) {
							break;
						}
						out.write(buf, 0, n);
						received += n;
						if (request.handler != null) {
							Message.obtain(request.handler, MSG_TRANSFER_PROGRESS, Long.valueOf(received)).sendToTarget();
						}
					}
				} finally {
					out.close();
				}
				// ok only when exactly size bytes arrived; an early stream end leaves it false,
				// and size 0 gives an empty file counted as done.
				ok = received == size;
			} catch (IOException e) {
				Log.e("AmbaSession", "transfer broken after " + received + " bytes: " + e);
			}
			closeQuietly(data);
			// Cleared only if it is still this transfer, and before countDown(), so a waiting
			// handle() then finds it null.
			if (transfer == this) {
				transfer = null;
			}
			endTransfer(request, ok);
			ended.countDown();
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
