/*
 * Stand-in for the maker's web services: the state the stand-in server (WebStandIn) keeps and the calls
 * it answers, by host and path. The app posts form-urlencoded "data=<json>" and reads JSON back with a
 * "resultCode". Kept in memory: accounts (register.php, login.php, sendMail.php, defaultLogin.php) and the
 * devices saved to each, device filter rules and banners, ad configuration and ad events, upgrade info,
 * user totals, site links, device reports, feedback, news pages and product pages. Sign-in is a plain
 * user name and password; an ad is a plain page. Codes used: 200 done, 10001 unknown call, 10002 a field
 * missing, 10003 user name taken, 10004 wrong password, 10005 no such user.
 */
package standin.web;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.web.WebStandIn.Reply;
import standin.web.WebStandIn.Request;

public final class WebState {
    /** Salt of the link-rule key, as the app builds it (md5 of salt + a form of the phone's uuid). */
    private static final String KEY_SALT = "YOUR_KEY_SALT";

    public static final class Account {
        public final String username;
        public String password;
        public String email;
        public final String uid;
        public final String type;
        public String nickname = "";
        public String fullName = "";
        public String address = "";
        public String phoneNumber = "";
        public String iconUrl = "";
        public String sessionId;
        public final List<JSONObject> devices = new ArrayList<>();

        Account(String username, String password, String email, String uid, String type) {
            this.username = username;
            this.password = password;
            this.email = email;
            this.uid = uid;
            this.type = type;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<JSONObject> filterRules = new ArrayList<>();
    private final List<JSONObject> banners = new ArrayList<>();
    private final List<JSONObject> adConfig = new ArrayList<>();
    private final Map<String, String> adPages = new LinkedHashMap<>();
    private final Map<String, String> noPreviewDevices = new LinkedHashMap<>();
    private final List<String[]> news = new ArrayList<>();
    private String linkRule = "function device_firewall ()\n{\n\tvar ret_allow = {\n\t\tresult:0\n\t};\n\treturn ret_allow;\n}";
    private String upgradeName = "SportDV";
    private String upgradeUrl = "http://server.example/download/SportDV.apk";
    private int upgradeVersion = 1;
    private final Map<String, Reply> nextReplies = new LinkedHashMap<>();

    /** What the service was sent and keeps: feedback, ad events, device reports, mails. */
    public final List<JSONObject> feedback = new ArrayList<>();
    public final List<JSONObject> adEvents = new ArrayList<>();
    public final List<JSONObject> deviceReports = new ArrayList<>();
    public final List<String> mailsSent = new ArrayList<>();

    WebState() {
        addFilterRule(3, "h9", "H9");
        addFilterRule(1, "v8s", "V8S");
        addFilterRule(2, "pano", "Pano");
        addBanner("H9", "4K action camera", "h9", "Wi-Fi, 4K video, waterproof");
        addBanner("V8S", "Sports camera", "v8s", "Wi-Fi, 1080p video");
        try {
            adConfig.add(new JSONObject().put("position", 0).put("enabled", 1).put("show_with_dv", 1)
                    .put("max_count", 3).put("close_number", 2).put("source", "server")
                    .put("date_range", new JSONArray()).put("frequence", new JSONArray().put(1).put(3))
                    .put("link", "ads/welcome.html"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        adPages.put("/ads/welcome.html", page("New camera mounts",
                "<p>Mounts for every camera.</p><p><a href=\"mailto:shop@server.example\">Ask us</a> | "
                        + "<a href=\"block:ads/welcome.html\">Don't show again</a> | "
                        + "<a href=\"http://www.newsportal.example/show/news.php?catalog=1\">More</a></p>"));
        addNews(1, "First ride with the H9", "Our test ride with the H9 on a mountain trail.");
        addNews(1, "Five tips for underwater video", "Light, distance, colour, stability and the case.");
        addNews(2, "Flying a drone with an action camera", "How to mount and balance a camera on a drone.");
        addNews(2, "Drone rules for beginners", "Where and how high you may fly.");
    }

    // ----- what a test or the launcher may set -----

    public synchronized void addDevice(String username, String name, String ssid, String wifiPassword) {
        try {
            accounts.get(username).devices.add(new JSONObject().put("dName", name).put("unique", ssid).put("wifiPwd", wifiPassword));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized Account account(String username) {
        return accounts.get(username);
    }

    public synchronized void setUpgrade(String name, String url, int version) {
        upgradeName = name;
        upgradeUrl = url;
        upgradeVersion = version;
    }

    public synchronized void setNoPreview(String deviceId, String message) {
        noPreviewDevices.put(deviceId, message);
    }

    public synchronized void setLinkRule(String script) {
        linkRule = script;
    }

    /** The next call to host+path gets this status and body instead of its answer (a test's fault). */
    public synchronized void replyNextWith(String host, String path, int status, String body) {
        nextReplies.put(host + path, Reply.text(status, status == 200 ? "OK" : "Error", "application/json;charset=utf-8", body));
    }

    public synchronized void addFilterRule(int type, String rule, String name) {
        try {
            filterRules.add(new JSONObject().put("type", type).put("rule", rule).put("is_hide", 0).put("name", name).put("is_edit", 0));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addBanner(String model, String productType, String modelNames, String features) {
        String key = model.toLowerCase();
        try {
            banners.add(new JSONObject().put("text0", productType).put("text1", model).put("text2", features)
                    .put("image_url", "http://api.camera.example/images/" + key + ".png")
                    .put("image2_url", "http://api.camera.example/images/" + key + "_small.png")
                    .put("model_names", modelNames).put("info_url", "http://api.camera.example/products/" + key + ".html")
                    .put("shop_url", "http://api.camera.example/shop/" + key + ".html").put("isenabled", "1").put("show", "1"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized void addNews(int catalog, String title, String text) {
        news.add(new String[]{String.valueOf(news.size() + 1), String.valueOf(catalog), title, text});
    }

    // ----- answering -----

    synchronized Reply handle(Request req) {
        Reply forced = nextReplies.remove(req.host + req.path);
        if (forced != null) return forced;
        try {
            switch (req.host) {
                case "server.example":
                    return server(req);
                case "service.example":
                    return service(req);
                case "api.camera.example":
                    return cameraApi(req);
                case "feedback-service.example":
                    if (req.https && req.path.equals("/feedback.php")) return feedback(data(req));
                    break;
                case "www.newsportal.example":
                case "cn.newsportal.example":
                    return newsPortal(req);
                default:
                    break;
            }
            return notFound();
        } catch (JSONException e) {
            return Reply.text(200, "OK", "application/json;charset=utf-8", "{\"resultCode\":10002,\"message\":\"bad data\"}");
        }
    }

    private Reply server(Request req) throws JSONException {
        if (req.method.equals("GET")) {
            String page = adPages.get(req.path);
            return page != null ? html(page) : notFound();
        }
        JSONObject d = data(req);
        switch (req.path) {
            case "/register.php": {
                String username = d.optString("username");
                String password = d.optString("password");
                if (username.isEmpty() || password.isEmpty()) return code("10002", "user name and password are needed");
                if (accounts.containsKey(username)) return code("10003", "user name taken");
                accounts.put(username, new Account(username, password, d.optString("email"), newUid(), "1"));
                return code("200", "registered");
            }
            case "/login.php": {
                Account a = accounts.get(d.optString("username"));
                if (a == null || !a.type.equals("1")) return code("10005", "no such user");
                if (!a.password.equals(d.optString("password"))) return code("10004", "wrong password");
                return loginReply(a, false);
            }
            case "/sendMail.php": {
                Account a = accounts.get(d.optString("username"));
                if (a == null || a.email == null || a.email.isEmpty()) return code("10005", "no such user or no mail address");
                mailsSent.add("To: " + a.email + "\nSubject: Your password\n\nThe password of " + a.username + " is " + a.password);
                return code("200", "mail sent");
            }
            case "/":
                if (d.optString("c").equals("adv") && d.optString("m").equals("popup_feedback")) {
                    adEvents.add(d);
                    return json(new JSONObject().put("resultCode", 200).put("content", new JSONObject().put("count", adEvents.size())));
                }
                return unknownCall();
            default:
                return notFound();
        }
    }

    private Reply service(Request req) throws JSONException {
        JSONObject d = data(req);
        if (req.path.equals("/defaultLogin.php")) {
            String unique = d.optString("unique");
            String username = "phone_" + (unique.isEmpty() ? "unknown" : unique);
            Account a = accounts.get(username);
            if (a == null) {
                a = new Account(username, "", "", newUid(), "0");
                a.nickname = d.optString("mName");
                accounts.put(username, a);
            }
            return loginReply(a, true);
        }
        if (!req.path.equals("/")) return notFound();
        String call = d.optString("c") + "/" + d.optString("m");
        switch (call) {
            case "device/check_device": {
                String message = noPreviewDevices.get(d.optString("deviceId"));
                return json(new JSONObject().put("resultCode", 200).put("content",
                        new JSONObject().put("result", message == null ? 0 : 1).put("message", message == null ? "" : message)));
            }
            case "adv/config":
                return json(new JSONObject().put("resultCode", 200).put("content", new JSONArray(adConfig)));
            case "device/feedback":
            case "device/usage":
                deviceReports.add(d);
                return code(200);
            case "upgrade/get_info":
                return json(new JSONObject().put("resultCode", "200").put("content", new JSONObject()
                        .put("name", upgradeName).put("url", upgradeUrl).put("version", String.valueOf(upgradeVersion))));
            case "user/get_user_total": {
                int active = 0;
                for (Account a : accounts.values()) if (a.sessionId != null) active++;
                return json(new JSONObject().put("resultCode", "200").put("content", new JSONObject()
                        .put("total", String.valueOf(accounts.size())).put("au", String.valueOf(active))));
            }
            case "device/firewall": {
                String uuid = d.optString("unique");
                int v = d.optInt("v", 0);
                if (uuid.length() < 8 || v < 0 || v > 2) return code("10002", "unique is needed");
                return json(new JSONObject().put("resultCode", "200").put("v", v).put("content", encryptRule(linkRule, ruleKey(uuid, v))));
            }
            case "api/get_site":
                return json(new JSONObject().put("resultCode", 200).put("content", new JSONObject()
                        .put("totalInfo", new JSONObject().put("en", "http://www.newsportal.example/show/total.php")
                                .put("cn", "http://cn.newsportal.example/show/total_cn.php"))
                        .put("newsInfo", new JSONObject().put("en", "http://www.newsportal.example/show/news.php")
                                .put("cn", "http://cn.newsportal.example/show/news_cn.php"))));
            default:
                return unknownCall();
        }
    }

    private Reply cameraApi(Request req) throws JSONException {
        if (req.method.equals("GET")) {
            String p = req.path;
            if (p.startsWith("/images/") && p.endsWith(".png")) return png(p.contains("_small") ? 120 : 320, p.contains("_small") ? 90 : 180);
            if ((p.startsWith("/products/") || p.startsWith("/shop/")) && p.endsWith(".html")) {
                String key = p.substring(p.indexOf('/', 1) + 1, p.length() - ".html".length());
                for (JSONObject b : banners) {
                    if (b.getString("text1").toLowerCase().equals(key)) {
                        return html(page(b.getString("text1"), "<p>" + b.getString("text0") + "</p><p>" + b.getString("text2")
                                + "</p><img src=\"" + b.getString("image_url") + "\"/>"));
                    }
                }
            }
            return notFound();
        }
        JSONObject d = data(req);
        switch (d.optString("c") + "/" + d.optString("m")) {
            case "device/get_rule_info":
                return json(new JSONObject().put("resultCode", "200").put("content", new JSONArray(filterRules)));
            case "ad/device_show":
                return json(new JSONObject().put("resultCode", 200).put("content", new JSONArray(banners)));
            default:
                return unknownCall();
        }
    }

    private Reply feedback(JSONObject d) throws JSONException {
        if (d.optString("message").isEmpty()) return code("10002", "message is needed");
        feedback.add(d);
        return code("200", "thank you");
    }

    private Reply newsPortal(Request req) {
        String p = req.path;
        if (p.equals("/show/news.php") || p.equals("/show/news_cn.php")) {
            String catalog = req.params.getOrDefault("catalog", "1");
            StringBuilder list = new StringBuilder("<ul>");
            for (String[] n : news) {
                if (n[1].equals(catalog)) {
                    list.append("<li><a href=\"http://").append(req.host).append("/show/detail.php?id=").append(n[0])
                            .append("\">").append(n[2]).append("</a></li>");
                }
            }
            return html(page(catalog.equals("2") ? "Drone news" : "Camera news", list.append("</ul>").toString()));
        }
        if (p.equals("/show/detail.php")) {
            for (String[] n : news) {
                if (n[0].equals(req.params.get("id"))) return html(page(n[2], "<p>" + n[3] + "</p>"));
            }
        }
        return notFound();
    }

    // ----- helpers -----

    private Reply loginReply(Account a, boolean withUsername) throws JSONException {
        a.sessionId = UUID.randomUUID().toString().replace("-", "");
        JSONObject user = new JSONObject().put("uid", a.uid).put("type", a.type).put("fullName", a.fullName)
                .put("email", a.email).put("address", a.address).put("phoneNumber", a.phoneNumber)
                .put("nickname", a.nickname).put("iconUrl", a.iconUrl);
        if (withUsername) user.put("username", a.username);
        return json(new JSONObject().put("resultCode", "200").put("sessionId", a.sessionId)
                .put("seesionTime", String.valueOf(System.currentTimeMillis() / 1000 + 7 * 24 * 3600))
                .put("userInfo", user).put("deviceInfo", new JSONArray(a.devices)));
    }

    private String newUid() {
        return String.valueOf(10000 + accounts.size() + 1);
    }

    private static JSONObject data(Request req) throws JSONException {
        String data = req.params.get("data");
        if (data == null) throw new JSONException("no data parameter");
        return new JSONObject(data);
    }

    /** md5(salt + the uuid turned as the app's key version v says), as 32 lower-case hex digits. */
    static String ruleKey(String uuid, int v) {
        int len = uuid.length();
        String k = v == 0 ? uuid
                : v == 1 ? uuid.substring(len - 4) + uuid.substring(4, len - 4) + uuid.substring(0, 4)
                : uuid.substring(len - 2) + uuid.substring(2, len - 2) + uuid.substring(0, 2);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((KEY_SALT + k.trim()).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Triple DES (ECB, PKCS5 padding) under the first 24 characters of the key, Base64 text. */
    static String encryptRule(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.substring(0, 24).getBytes(StandardCharsets.US_ASCII), "DESede"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static Reply png(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1C6CC3));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "OK", "image/png", out.toByteArray());
    }

    private static Reply html(String text) {
        return Reply.text(200, "OK", "text/html;charset=utf-8", text);
    }

    private static Reply json(JSONObject o) {
        return Reply.text(200, "OK", "application/json;charset=utf-8", o.toString());
    }

    private static Reply code(Object resultCode) throws JSONException {
        return json(new JSONObject().put("resultCode", resultCode));
    }

    private static Reply code(String resultCode, String message) throws JSONException {
        return json(new JSONObject().put("resultCode", resultCode).put("message", message));
    }

    private static Reply unknownCall() throws JSONException {
        return code("10001", "unknown call");
    }

    private static Reply notFound() {
        return Reply.text(404, "Not Found", "text/plain;charset=utf-8", "not found");
    }
}
