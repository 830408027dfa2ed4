// Stand-in for the pancam native library (libpancam): its session table, the IP connections of
// prepared sessions to the camera (see PancamCamera), renderers, stream handles and settings.
// Every call answers in the string form NativeValueExtractor reads: {"code":0,"value":...}, or
// {"code":-n} with one of the SDK's error codes. Rendering draws nothing.
package standin.pancam;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PancamNative {
    /** The library's camera port when no setting names one. */
    public static final int DEFAULT_PORT = 554;

    static final int INVALID_SESSION = -11;
    static final int INVALID_ARGUMENT = -12;
    static final int NOT_SUPPORTED = -3;
    static final int NO_SUCH_DEVICE = -23;
    static final int BUFFER_TOO_SMALL = -7;
    static final int STREAM_NOT_RUNNING = -92;
    static final int STREAM_NOT_SUPPORTED = -93;
    static final int MUXER_ALREADY_STARTED = -110;
    static final int MUXER_NOT_STARTED = -112;
    static final int OPEN_FAILED = -120;
    static final int TRANSPORT_ERROR = -207;

    static final class Session {
        Socket socket;
        BufferedReader in;
        PrintWriter out;
        boolean previewing;
        final Set<Integer> renderers = new HashSet<>();
    }

    private static final Map<Integer, Session> sessions = new HashMap<>();
    /** stream control / publish / stabilization / provider handle -> session id */
    private static final Map<Integer, Integer> handles = new HashMap<>();
    private static int nextId = 1;

    private PancamNative() {
    }

    static String ok(Object value) {
        try {
            return new JSONObject().put("code", 0).put("value", value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String err(int code) {
        return "{\"code\":" + code + "}";
    }

    static synchronized int newSession() {
        int id = nextId++;
        sessions.put(id, new Session());
        return id;
    }

    static synchronized Session session(int id) {
        return sessions.get(id);
    }

    static synchronized Session prepared(int id) {
        Session s = sessions.get(id);
        return s != null && s.socket != null ? s : null;
    }

    static synchronized boolean remove(int id) {
        Session s = sessions.remove(id);
        if (s == null) {
            return false;
        }
        if (s.socket != null) {
            try {
                s.out.println("BYE");
                s.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        handles.values().removeIf(sid -> sid == id);
        return true;
    }

    /** Opens the session's connection to the camera at address (port from the setting). */
    static String connect(int id, String address) {
        Session s = session(id);
        if (s == null) {
            return err(INVALID_SESSION);
        }
        if (address == null || address.isEmpty()) {
            return err(INVALID_ARGUMENT);
        }
        int port = Integer.getInteger(PancamCamera.PORT_SETTING, DEFAULT_PORT);
        try {
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), 2000);
            socket.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            out.println("HELLO");
            String answer = in.readLine();
            if (answer == null || !answer.startsWith("OK")) {
                socket.close();
                return err(TRANSPORT_ERROR);
            }
            synchronized (PancamNative.class) {
                s.socket = socket;
                s.in = in;
                s.out = out;
            }
            return ok(true);
        } catch (IOException e) {
            return err(TRANSPORT_ERROR);
        }
    }

    /** An error code answered by the camera or met on the way. */
    static final class NativeError extends Exception {
        final int code;

        NativeError(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    /** Sends one command to the session's camera; returns what follows "OK" ("" for nothing). */
    static String ask(Session s, String command) throws NativeError {
        synchronized (s) {
            try {
                s.out.println(command);
                String answer = s.in.readLine();
                if (answer == null) {
                    throw new NativeError(TRANSPORT_ERROR);
                }
                if (answer.startsWith("ERR ")) {
                    throw new NativeError(Integer.parseInt(answer.substring(4).trim()));
                }
                return answer.length() > 3 ? answer.substring(3) : "";
            } catch (IOException | NumberFormatException e) {
                throw new NativeError(TRANSPORT_ERROR);
            }
        }
    }

    /** Sends one command to the session's camera; "OK" gives true, "ERR n" the code n. */
    static String command(Session s, String command) {
        try {
            ask(s, command);
            return ok(true);
        } catch (NativeError e) {
            return err(e.code);
        }
    }

    static synchronized int newHandle(int sessionId) {
        int id = nextId++;
        handles.put(id, sessionId);
        return id;
    }

    static synchronized Session sessionOfHandle(int handle) {
        Integer sid = handles.get(handle);
        return sid == null ? null : prepared(sid);
    }

    static synchronized boolean removeHandle(int handle) {
        return handles.remove(handle) != null;
    }

    static synchronized int newRenderer(Session s) {
        int id = nextId++;
        s.renderers.add(id);
        return id;
    }
}
