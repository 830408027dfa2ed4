/*
 * Stand-in for the live platforms the app streams to: Google's OAuth token endpoint with the YouTube
 * Data API v3 (live broadcasts, live streams, videos, live chat messages) and Facebook's Graph API
 * (me, live_videos, comments, reactions). One plain HTTP server on 127.0.0.1; start() points the
 * app's settings at it: "youtube.root.url", "youtube.token.url" and "facebook.graph.url" (read by
 * ShadowServerProtocol). It keeps the broadcasts, streams, chat messages, live videos, comments and
 * reactions it was given, in memory. Sign-in is plain: any client id gets a YouTube token, and
 * facebookSignIn() makes a Facebook user and token (there are no real accounts). The platforms
 * refuse what the real ones would: calls without a token it issued, live streaming on an account
 * where it is off, live videos without publish_actions, unknown ids.
 * Port: system property "livestandin.port" (default 0 = any free port).
 */
package standin.live;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

/**
 * Each request goes through handle(), which routes it by path, under the object's lock, to
 * token(), youTube() or graph(). Each of these returns a two-element array holding an HTTP status
 * and a JSON body, and handle() writes that array out; any exception becomes a 500 carrying the
 * exception text. The public methods share the same in-memory maps and nextId counter with these
 * handlers, so their changes show up in the next reply.
 */
public final class LivePlatformStandIn {

	private static LivePlatformStandIn running;

	private final HttpServer server;
	private int nextId = 1000;
	/** YouTube: issued access tokens; whether the channel may stream live. */
	private final Set<String> youTubeTokens = new HashSet<>();
	private boolean youTubeLiveEnabled = true;
	final Map<String, JSONObject> broadcasts = new LinkedHashMap<>();
	final Map<String, JSONObject> streams = new LinkedHashMap<>();
	/** liveChatId -> messages */
	final Map<String, List<JSONObject>> chats = new LinkedHashMap<>();
	/** Facebook: token -> user {id, name, permissions[]} */
	private final Map<String, JSONObject> facebookUsers = new LinkedHashMap<>();
	/** live video id -> live video {id, title, status, stream_url, video{id}} */
	final Map<String, JSONObject> liveVideos = new LinkedHashMap<>();
	/** live video id -> comments / reactions */
	final Map<String, List<JSONObject>> comments = new LinkedHashMap<>();
	final Map<String, List<JSONObject>> reactions = new LinkedHashMap<>();

	private LivePlatformStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the stand-in once (later calls return the running one) and points the app's settings at it. */
	public static synchronized LivePlatformStandIn start() {
		if (running == null) {
			try {
				running = new LivePlatformStandIn(Integer.getInteger("livestandin.port", 0));
			} catch (IOException e) {
				throw new IllegalStateException("live platform stand-in did not start", e);
			}
		}
		String base = "http://127.0.0.1:" + running.server.getAddress().getPort();
		System.setProperty("youtube.root.url", base + "/");
		System.setProperty("youtube.token.url", base + "/token");
		System.setProperty("facebook.graph.url", base);
		return running;
	}

	// ---- what a test or the launcher does on the platforms' side ----

	/** Facebook sign-in: makes (or finds) the user and returns {token, userId}. */
	public synchronized String[] facebookSignIn(String name, String... permissions) {
		String userId = "" + (100000 + name.hashCode() % 1000 + 1000);
		String token = "EAAstandin" + (nextId++);
		JSONObject user = new JSONObject();
		put(user, "id", userId);
		put(user, "name", name);
		put(user, "permissions", new JSONArray(java.util.Arrays.asList(permissions)));
		facebookUsers.put(token, user);
		return new String[]{token, userId};
	}

	/** The user removes a permission on the platform's side; tokens keep listing it. */
	public synchronized void revokeFacebookPermission(String token, String permission) {
		JSONArray kept = new JSONArray();
		JSONArray granted = facebookUsers.get(token).optJSONArray("permissions");
		for (int i = 0; i < granted.length(); i++) {
			if (!permission.equals(granted.optString(i))) kept.put(granted.optString(i));
		}
		put(facebookUsers.get(token), "permissions", kept);
	}

	public synchronized void setYouTubeLiveEnabled(boolean enabled) {
		youTubeLiveEnabled = enabled;
	}

	/** A viewer comments on a live video; a null fromId leaves the "from" field out, as Graph does. */
	public synchronized String addFacebookComment(String liveVideoId, String fromId, String fromName, String message) {
		JSONObject comment = new JSONObject();
		String id = liveVideoId + "_" + (nextId++);
		put(comment, "id", id);
		put(comment, "message", message);
		put(comment, "created_time", graphTime(new Date()));
		if (fromId != null) {
			JSONObject from = new JSONObject();
			put(from, "id", fromId);
			put(from, "name", fromName);
			put(comment, "from", from);
		}
		list(comments, liveVideoId).add(comment);
		return id;
	}

	public synchronized void addFacebookReaction(String liveVideoId, String userId, String type) {
		JSONObject reaction = new JSONObject();
		put(reaction, "id", userId);
		put(reaction, "type", type);
		list(reactions, liveVideoId).add(reaction);
	}

	/** A viewer writes in a broadcast's chat. */
	public synchronized void addChatMessage(String liveChatId, String author, String text) {
		list(chats, liveChatId).add(chatMessage(liveChatId, author, text));
	}

	public synchronized int liveVideoCount() {
		return liveVideos.size();
	}

	public synchronized JSONObject liveVideo(String id) {
		return liveVideos.get(id);
	}

	public synchronized JSONObject broadcast(String id) {
		return broadcasts.get(id);
	}

	public synchronized List<JSONObject> chat(String liveChatId) {
		return new ArrayList<>(list(chats, liveChatId));
	}

	public synchronized List<JSONObject> facebookComments(String liveVideoId) {
		return new ArrayList<>(list(comments, liveVideoId));
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		int status;
		Object reply;
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
			String body = readBody(exchange);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String method = exchange.getRequestMethod();
			Object[] answer;
			synchronized (this) {
				if (path.equals("/token")) {
					params.putAll(query(body));
					answer = token(params);
				} else if (path.startsWith("/youtube/v3/")) {
					answer = youTube(method, path.substring("/youtube/v3/".length()), params,
							exchange.getRequestHeaders().getFirst("Authorization"), body);
				} else {
					if (type != null && type.startsWith("multipart/form-data")) params.putAll(multipart(body, type));
					else if (type != null && type.startsWith("application/x-www-form-urlencoded")) params.putAll(query(body));
					answer = graph(method, path.replaceAll("/+", "/").replaceFirst("^/v\\d+\\.\\d+", ""), params);
				}
			}
			status = (Integer) answer[0];
			reply = answer[1];
		} catch (Exception e) {
			status = 500;
			JSONObject error = new JSONObject();
			put(error, "error", e.toString());
			reply = error;
		}
		byte[] out = reply == null ? new byte[0] : reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		if (out.length > 0) {
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		}
		exchange.close();
	}

	private Object[] token(Map<String, String> params) {
		// Any non-empty client_id gets a token here, and no client secret is checked, unlike
		// Google's token endpoint, which checks the client's credentials.
		if (!"client_credentials".equals(params.get("grant_type")) || isEmpty(params.get("client_id"))) {
			JSONObject error = new JSONObject();
			put(error, "error", "invalid_client");
			return new Object[]{401, error};
		}
		String token = "ya29.standin" + (nextId++);
		youTubeTokens.add(token);
		JSONObject reply = new JSONObject();
		put(reply, "access_token", token);
		put(reply, "token_type", "Bearer");
		// The token stays accepted for as long as the server runs, though expires_in tells the
		// client 3600 seconds.
		put(reply, "expires_in", 3600);
		return new Object[]{200, reply};
	}

	private Object[] youTube(String method, String resource, Map<String, String> params, String authorization, String body)
			throws JSONException {
		if (authorization == null || !youTubeTokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
			return googleError(401, "authError", "Request is missing valid authentication credentials.");
		}
		JSONObject in = body.isEmpty() ? new JSONObject() : new JSONObject(body);
		String id = params.get("id");
		switch (method + " " + resource) {
			case "POST liveBroadcasts": {
				if (!youTubeLiveEnabled) return googleError(403, "liveStreamingNotEnabled", "The user is not enabled for live streaming.");
				String newId = "bc" + (nextId++);
				put(in, "id", newId);
				in.getJSONObject("snippet").put("liveChatId", "chat" + newId);
				if (!in.has("status")) in.put("status", new JSONObject());
				in.getJSONObject("status").put("lifeCycleStatus", "created");
				broadcasts.put(newId, in);
				list(chats, "chat" + newId);
				return new Object[]{200, in};
			}
			case "POST liveStreams": {
				String newId = "st" + (nextId++);
				put(in, "id", newId);
				JSONObject ingestion = new JSONObject();
				ingestion.put("ingestionAddress", "rtmp://a.rtmp.youtube.com/live2");
				ingestion.put("streamName", "key-" + newId);
				in.getJSONObject("cdn").put("ingestionInfo", ingestion);
				streams.put(newId, in);
				return new Object[]{200, in};
			}
			case "POST liveBroadcasts/bind": {
				JSONObject broadcast = broadcasts.get(id);
				if (broadcast == null || !streams.containsKey(params.get("streamId"))) return googleError(404, "liveBroadcastNotFound", "Broadcast not found");
				if (!broadcast.has("contentDetails")) broadcast.put("contentDetails", new JSONObject());
				broadcast.getJSONObject("contentDetails").put("boundStreamId", params.get("streamId"));
				return new Object[]{200, broadcast};
			}
			case "POST liveBroadcasts/transition": {
				JSONObject broadcast = broadcasts.get(id);
				if (broadcast == null) return googleError(404, "liveBroadcastNotFound", "Broadcast not found");
				// Any broadcastStatus is stored as given, with no check of the current
				// lifeCycleStatus or of a bound active stream. The YouTube API, by contrast,
				// refuses invalid or redundant transitions.
				broadcast.getJSONObject("status").put("lifeCycleStatus", "complete".equals(params.get("broadcastStatus")) ? "complete" : params.get("broadcastStatus"));
				return new Object[]{200, broadcast};
			}
			case "GET liveBroadcasts": {
				JSONArray items = new JSONArray();
				// Only lookup by id is served here, so a request by mine or another filter gets an
				// empty items list, unlike the YouTube API.
				if (broadcasts.containsKey(id)) items.put(broadcasts.get(id));
				return new Object[]{200, listReply("youtube#liveBroadcastListResponse", items)};
			}
			case "DELETE liveStreams":
				if (streams.remove(id) == null) return googleError(404, "liveStreamNotFound", "Stream not found");
				return new Object[]{204, null};
			case "GET videos": {
				JSONArray items = new JSONArray();
				JSONObject broadcast = broadcasts.get(id);
				if (broadcast != null) {
					JSONObject video = new JSONObject();
					video.put("id", id);
					JSONObject statistics = new JSONObject();
					// View and like counts are fixed at "0" here, whatever happens on the
					// broadcast.
					statistics.put("likeCount", "0");
					statistics.put("viewCount", "0");
					video.put("statistics", statistics);
					JSONObject details = new JSONObject();
					if (!"complete".equals(broadcast.getJSONObject("status").optString("lifeCycleStatus"))) {
						details.put("concurrentViewers", "0");
						details.put("activeLiveChatId", broadcast.getJSONObject("snippet").optString("liveChatId"));
					}
					video.put("liveStreamingDetails", details);
					items.put(video);
				}
				return new Object[]{200, listReply("youtube#videoListResponse", items)};
			}
			case "GET liveChat/messages": {
				List<JSONObject> chat = chats.get(params.get("liveChatId"));
				if (chat == null) return googleError(404, "liveChatNotFound", "Live chat not found");
				// Every stored message comes back on each call, with no nextPageToken or
				// pollingIntervalMillis. The YouTube API instead pages on from a token and tells
				// the client how long to wait before polling again.
				return new Object[]{200, listReply("youtube#liveChatMessageListResponse", new JSONArray(chat))};
			}
			case "POST liveChat/messages": {
				JSONObject snippet = in.getJSONObject("snippet");
				String chatId = snippet.optString("liveChatId");
				List<JSONObject> chat = chats.get(chatId);
				if (chat == null) return googleError(404, "liveChatNotFound", "Live chat not found");
				// The author of a posted message is always "Me" here, whichever token sent it.
				JSONObject message = chatMessage(chatId, "Me", snippet.getJSONObject("textMessageDetails").optString("messageText"));
				chat.add(message);
				return new Object[]{200, message};
			}
			default:
				return googleError(404, "notFound", method + " " + resource);
		}
	}

	private Object[] graph(String method, String path, Map<String, String> params) throws JSONException, IOException {
		String[] parts = path.replaceFirst("^/", "").split("/");
		if (parts[0].isEmpty() && params.containsKey("batch")) return batch(params);
		JSONObject user = facebookUsers.get(params.get("access_token"));
		if (user == null) return graphError(190, "Invalid OAuth access token.");
		if ("oauth".equals(parts[0]) && "fb_extend_sso_token".equals(params.get("grant_type"))) {
			JSONObject reply = new JSONObject();
			// The same token comes back unchanged, and only expires_at moves forward, unlike
			// Graph, which issues a new long-lived token.
			reply.put("access_token", params.get("access_token"));
			reply.put("expires_at", System.currentTimeMillis() / 1000 + 3600);
			return new Object[]{200, reply};
		}
		if ("me".equals(parts[0]) && parts.length == 1) {
			JSONObject me = new JSONObject();
			me.put("id", user.getString("id"));
			me.put("name", user.getString("name"));
			me.put("first_name", user.getString("name"));
			return new Object[]{200, me};
		}
		if ("me".equals(parts[0]) && "permissions".equals(parts[1])) {
			// Every permission the user holds is reported as granted, so declined or expired
			// entries, which Graph also lists with their own status, never appear here.
			JSONArray data = new JSONArray();
			JSONArray granted = user.getJSONArray("permissions");
			for (int i = 0; i < granted.length(); i++) {
				JSONObject p = new JSONObject();
				p.put("permission", granted.getString(i));
				p.put("status", "granted");
				data.put(p);
			}
			JSONObject reply = new JSONObject();
			reply.put("data", data);
			return new Object[]{200, reply};
		}
		if ("me".equals(parts[0]) && "live_videos".equals(parts[1]) && "POST".equals(method)) {
			if (!user.getJSONArray("permissions").toString().contains("\"publish_actions\"")) {
				return graphError(200, "(#200) Requires publish_actions permission");
			}
			String id = "" + (nextId++);
			JSONObject live = new JSONObject();
			live.put("id", id);
			live.put("title", params.get("title"));
			live.put("status", params.containsKey("status") ? params.get("status") : "UNPUBLISHED");
			live.put("privacy", new JSONObject(params.containsKey("privacy") ? params.get("privacy") : "{\"value\":\"EVERYONE\"}"));
			live.put("stream_url", "rtmp://live-api-s.facebook.com:80/rtmp/" + id + "?s_sw=0&a=standin");
			live.put("secure_stream_url", "rtmps://live-api-s.facebook.com:443/rtmp/" + id + "?s_sw=0&a=standin");
			JSONObject video = new JSONObject();
			video.put("id", "" + (nextId++));
			live.put("video", video);
			live.put("from", user.getString("id"));
			liveVideos.put(id, live);
			JSONObject reply = new JSONObject();
			reply.put("id", id);
			reply.put("stream_url", live.getString("stream_url"));
			reply.put("secure_stream_url", live.getString("secure_stream_url"));
			return new Object[]{200, reply};
		}
		String liveId = liveVideoOf(parts[0]);
		if (liveId == null) return graphError(100, "Unsupported request: object " + parts[0] + " does not exist");
		JSONObject live = liveVideos.get(liveId);
		if (parts.length == 2 && "comments".equals(parts[1]) && "POST".equals(method)) {
			if (isEmpty(params.get("message"))) return graphError(100, "(#100) Missing message");
			String id = addFacebookComment(liveId, user.getString("id"), user.getString("name"), params.get("message"));
			JSONObject reply = new JSONObject();
			reply.put("id", id);
			return new Object[]{200, reply};
		}
		if (parts.length == 1 && "POST".equals(method)) {
			if (!user.getString("id").equals(live.getString("from"))) return graphError(200, "(#200) Permissions error");
			// Only end_live_video is acted on here. Other fields posted to a live video, such as
			// title or description, are ignored, though Graph updates them.
			if ("true".equals(params.get("end_live_video"))) live.put("status", "VOD");
			JSONObject reply = new JSONObject();
			reply.put("id", liveId);
			return new Object[]{200, reply};
		}
		if (parts.length == 1 && "GET".equals(method)) {
			JSONObject reply = new JSONObject();
			reply.put("id", liveId);
			reply.put("status", live.getString("status"));
			// live_views here is 1 while status is LIVE or LIVE_NOW and 0 otherwise, not a viewer
			// count.
			reply.put("live_views", "LIVE".equals(live.getString("status")) || "LIVE_NOW".equals(live.getString("status")) ? 1 : 0);
			reply.put("comments", data(list(comments, liveId)));
			JSONArray likes = new JSONArray();
			for (JSONObject r : list(reactions, liveId)) {
				if ("LIKE".equals(r.getString("type"))) likes.put(new JSONObject().put("id", r.getString("id")));
			}
			reply.put("likes", new JSONObject().put("data", likes));
			reply.put("reactions", data(list(reactions, liveId)));
			reply.put("video", live.getJSONObject("video"));
			return new Object[]{200, reply};
		}
		return graphError(100, "Unsupported " + method + " " + path);
	}

	/** A Graph batch: each request answered in turn as {code, body}. */
	private Object[] batch(Map<String, String> params) throws JSONException, IOException {
		JSONArray requests = new JSONArray(params.get("batch"));
		JSONArray replies = new JSONArray();
		for (int i = 0; i < requests.length(); i++) {
			JSONObject request = requests.getJSONObject(i);
			String url = request.getString("relative_url");
			int q = url.indexOf('?');
			Map<String, String> itemParams = query(q < 0 ? null : url.substring(q + 1));
			if (!itemParams.containsKey("access_token")) itemParams.put("access_token", params.get("access_token"));
			String path = "/" + (q < 0 ? url : url.substring(0, q));
			Object[] answer = graph(request.optString("method", "GET"), path.replaceAll("/+", "/").replaceFirst("^/v\\d+\\.\\d+", ""), itemParams);
			replies.put(new JSONObject().put("code", answer[0]).put("body", String.valueOf(answer[1])));
		}
		return new Object[]{200, replies};
	}

	/** A live video's id for its own id or its video's id. */
	private String liveVideoOf(String id) throws JSONException {
		for (JSONObject live : liveVideos.values()) {
			if (live.getString("id").equals(id) || live.getJSONObject("video").getString("id").equals(id)) return live.getString("id");
		}
		return null;
	}

	private JSONObject chatMessage(String chatId, String author, String text) {
		JSONObject message = new JSONObject();
		try {
			message.put("kind", "youtube#liveChatMessage");
			message.put("id", "msg" + (nextId++));
			JSONObject snippet = new JSONObject();
			snippet.put("liveChatId", chatId);
			snippet.put("type", "textMessageEvent");
			snippet.put("displayMessage", text);
			snippet.put("textMessageDetails", new JSONObject().put("messageText", text));
			SimpleDateFormat rfc3339 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			rfc3339.setTimeZone(TimeZone.getTimeZone("UTC"));
			snippet.put("publishedAt", rfc3339.format(new Date()));
			message.put("snippet", snippet);
			JSONObject authorDetails = new JSONObject();
			authorDetails.put("displayName", author);
			authorDetails.put("channelId", "UC" + author.hashCode());
			message.put("authorDetails", authorDetails);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return message;
	}

	private static String graphTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	private static JSONObject data(List<JSONObject> items) throws JSONException {
		return new JSONObject().put("data", new JSONArray(items));
	}

	private static JSONObject listReply(String kind, JSONArray items) throws JSONException {
		return new JSONObject().put("kind", kind).put("items", items);
	}

	private static Object[] googleError(int code, String reason, String message) throws JSONException {
		JSONObject error = new JSONObject().put("code", code).put("message", message)
				.put("errors", new JSONArray().put(new JSONObject().put("reason", reason).put("message", message)));
		return new Object[]{code, new JSONObject().put("error", error)};
	}

	private static Object[] graphError(int code, String message) throws JSONException {
		JSONObject error = new JSONObject().put("message", message).put("type", "OAuthException").put("code", code);
		return new Object[]{400, new JSONObject().put("error", error)};
	}

	private static <T> List<T> list(Map<String, List<T>> map, String key) {
		List<T> list = map.get(key);
		if (list == null) {
			list = new ArrayList<>();
			map.put(key, list);
		}
		return list;
	}

	private static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String readBody(HttpExchange exchange) throws IOException {
		byte[] raw = readAll(exchange.getRequestBody());
		if (raw.length > 0 && "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
			raw = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(raw)));
		}
		return new String(raw, StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) return params;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) params.put(URLDecoder.decode(pair, "UTF-8"), "");
			else params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	/** The text fields of a multipart/form-data body (what the Facebook SDK posts). */
	private static Map<String, String> multipart(String body, String contentType) {
		Map<String, String> params = new LinkedHashMap<>();
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int nameAt = part.indexOf("name=\"");
			int valueAt = part.indexOf("\r\n\r\n");
			if (nameAt < 0 || valueAt < 0) continue;
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(valueAt + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			params.put(name, value);
		}
		return params;
	}
}
