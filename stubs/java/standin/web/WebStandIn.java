/*
 * Stand-in for the maker's web services (server.example, service.example, api.camera.example,
 * feedback-service.example, www./cn.newsportal.example): one small HTTP server on 127.0.0.1 that the
 * JVM reaches as its HTTP(S) proxy. start() points Java's http.proxyHost/http.proxyPort and
 * https.proxyHost/https.proxyPort at it, so the app's own URLs stay as they are. Plain requests arrive
 * in proxy form ("POST http://server.example/login.php"); an https request arrives as a CONNECT tunnel,
 * which is answered with TLS under a self-signed certificate for the tunnel's host, made with the JDK's
 * keytool at start. The JVM is made to trust that certificate (its trust store is written next to the
 * key store; setting javax.net.ssl.trustStore after the JVM's default SSL context exists has no effect,
 * so start() installs the JVM's trust plus that certificate as the default context, each time it is
 * called, as it does the proxy settings). What is answered is in WebState.
 * Port: system property "webstandin.port" (default 0 = any free port).
 */
package standin.web;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class WebStandIn {
    /** Hosts reached over https; the certificate names them all. */
    static final String[] TLS_HOSTS = {"feedback-service.example"};
    private static final char[] STORE_PASSWORD = "standin".toCharArray();

    private static WebStandIn running;

    private final ServerSocket serverSocket;
    private final WebState state = new WebState();
    private final SSLContext serverTls;
    private SSLContext clientTls;

    private WebStandIn(int port) throws Exception {
        serverTls = makeTls();
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "web-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the stand-in once (later calls return the running one) and points the proxy settings at it. */
    public static synchronized WebStandIn start() {
        if (running == null) {
            try {
                running = new WebStandIn(Integer.getInteger("webstandin.port", 0));
            } catch (Exception e) {
                throw new IllegalStateException("web stand-in did not start", e);
            }
        }
        String port = String.valueOf(running.getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        SSLContext.setDefault(running.clientTls);
        HttpsURLConnection.setDefaultSSLSocketFactory(running.clientTls.getSocketFactory());
        return running;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public WebState state() {
        return state;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "web-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(20000);
            Request req = readRequest(s.getInputStream(), null, false);
            if (req == null) return;
            if ("CONNECT".equals(req.method)) {
                String host = req.target.contains(":") ? req.target.substring(0, req.target.indexOf(':')) : req.target;
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(s, host, s.getPort(), false);
                tls.setUseClientMode(false);
                try (SSLSocket t = tls) {
                    Request inner = readRequest(t.getInputStream(), host.toLowerCase(Locale.ROOT), true);
                    if (inner != null) writeReply(t.getOutputStream(), state.handle(inner));
                }
                return;
            }
            writeReply(s.getOutputStream(), state.handle(req));
        } catch (Exception e) {
            // a client that went away: nothing to answer
        }
    }

    /** One parsed request: host (lower case, no port), path, query and form parameters. */
    public static final class Request {
        public String method;
        String target;
        public String host;
        public String path;
        public boolean https;
        public final Map<String, String> params = new LinkedHashMap<>();
    }

    /** One reply. */
    public static final class Reply {
        final int status;
        final String reason;
        final String contentType;
        final byte[] body;

        public Reply(int status, String reason, String contentType, byte[] body) {
            this.status = status;
            this.reason = reason;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply text(int status, String reason, String contentType, String body) {
            return new Reply(status, reason, contentType, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Request readRequest(InputStream in, String tunnelHost, boolean https) throws IOException {
        String line = readLine(in);
        if (line == null || line.isEmpty()) return null;
        String[] parts = line.split(" ");
        if (parts.length < 3) return null;
        Request req = new Request();
        req.method = parts[0].toUpperCase(Locale.ROOT);
        req.target = parts[1];
        req.https = https;
        int contentLength = 0;
        String hostHeader = null;
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            int colon = h.indexOf(':');
            if (colon < 0) continue;
            String name = h.substring(0, colon).trim().toLowerCase(Locale.ROOT);
            String value = h.substring(colon + 1).trim();
            if (name.equals("content-length")) contentLength = Integer.parseInt(value);
            if (name.equals("host")) hostHeader = value;
        }
        if (req.method.equals("CONNECT")) return req;
        byte[] body = new byte[contentLength];
        int read = 0;
        while (read < contentLength) {
            int n = in.read(body, read, contentLength - read);
            if (n < 0) break;
            read += n;
        }
        URI uri = URI.create(req.target);
        String host = uri.getHost() != null ? uri.getHost() : tunnelHost != null ? tunnelHost : hostHeader;
        if (host != null && host.contains(":")) host = host.substring(0, host.indexOf(':'));
        req.host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        req.path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getPath();
        parseForm(uri.getRawQuery(), req.params);
        parseForm(new String(body, 0, read, StandardCharsets.UTF_8), req.params);
        return req;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') buf.write(c);
        }
        if (c == -1 && buf.size() == 0) return null;
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static void writeReply(OutputStream out, Reply reply) throws IOException {
        String head = "HTTP/1.1 " + reply.status + " " + reply.reason + "\r\n"
                + "Content-Type: " + reply.contentType + "\r\n"
                + "Content-Length: " + reply.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(reply.body);
        out.flush();
    }

    /** Makes the self-signed certificate with keytool, returns the server's TLS context and makes the JVM trust it. */
    private SSLContext makeTls() throws Exception {
        File dir = Files.createTempDirectory("web-standin").toFile();
        File keyStore = new File(dir, "standin-keys.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < TLS_HOSTS.length; i++) san.append(i == 0 ? "" : ",").append("dns:").append(TLS_HOSTS[i]);
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "EC",
                "-groupname", "secp256r1", "-dname", "CN=" + TLS_HOSTS[0], "-ext", san.toString(),
                "-validity", "3650", "-storetype", "PKCS12", "-keystore", keyStore.getPath(),
                "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) throw new IOException("keytool failed");

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);

        Certificate cert = keys.getCertificate("standin");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("web-standin", cert);
        try (OutputStream out = new FileOutputStream(new File(dir, "standin-trust.p12"))) {
            trust.store(out, STORE_PASSWORD);
        }
        clientTls = trustAlso(trust);
        return server;
    }

    /** The JVM's default trust plus the stand-in's certificate; start() makes it the default for HTTPS connections. */
    private static SSLContext trustAlso(KeyStore extra) throws Exception {
        TrustManagerFactory ours = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        ours.init(extra);
        TrustManagerFactory jdk = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        jdk.init((KeyStore) null);
        final X509TrustManager standIn = (X509TrustManager) ours.getTrustManagers()[0];
        final X509TrustManager system = (X509TrustManager) jdk.getTrustManagers()[0];
        X509TrustManager both = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    standIn.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    system.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return system.getAcceptedIssuers();
            }
        };
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, new TrustManager[]{both}, null);
        return client;
    }
}
