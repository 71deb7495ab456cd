/*
 * Stands in for the app's real backend, which can't be had here: the HTTP API every call goes to
 * (GET {base_url}/api/bff.php, the model name as a query key with an empty value) and the push WebSocket
 * that GetPushSettings points at. It answers all 27 models from state kept in memory (users, messages and
 * their read status, followers, reports, downloads), seeded from backend-seed.json beside this file, and
 * serves a blank PNG for every image URL and a file of bytes for every download URL it hands out.
 * Listens on 127.0.0.1 only. Tests and the launcher start it in-process: BackendServer.start(8097)
 * (HTTP on 8097, push socket on 8098).
 */
package org.apache.backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class BackendServer {
    static final String SEED = "stubs/org/apache/backend/backend-seed.json";
    private static final String HOST = "127.0.0.1";
    private static final Map<Integer, BackendServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping().create();
    private static final byte[] PNG = png(64, 64);

    static final class User {
        int id, level, stream, gallery;
        String name, gender, birthday, country, countryIso3, city, language, languageCode;
        String deviceId, androidId, gcmToken, wearNode, market, newVersionAvailable;
        Set<Integer> followers = new LinkedHashSet<>();
    }

    static final class App {
        String id, categoryId, title, packageName, teaser, description, marketUrl;
        int downloads;
        boolean direct;
    }

    private record Message(long id, int from, int to, String text, long time) { }

    private static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Bad(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final int httpPort, wsPort;
    private final String base;
    private final JsonObject seed;
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<String, App> apps = new LinkedHashMap<>();
    private final List<Message> unread = new ArrayList<>();
    private final Map<String, Integer> counters = new HashMap<>();
    /** Models the server answers with 503, as when it is down for them (tests put names in). */
    public final Set<String> unavailable = ConcurrentHashMap.newKeySet();
    /** Models whose answers wait until their latch is counted down, as on a slow network (tests put them in). */
    public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    private int nextUserId;
    private long nextMessageId = 1;
    private HttpServer http;
    private ExecutorService httpThreads;
    private PushSocket push;

    private BackendServer(int httpPort, int wsPort) throws IOException {
        this.httpPort = httpPort;
        this.wsPort = wsPort;
        this.base = "http://" + HOST + ":" + httpPort;
        Path file = Path.of(SEED);
        try (InputStream in = Files.exists(file) ? Files.newInputStream(file)
                : BackendServer.class.getResourceAsStream("/org/apache/backend/backend-seed.json")) {
            if (in == null) {
                throw new IOException("seed not found: " + file.toAbsolutePath());
            }
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        nextUserId = seed.get("first_new_user_id").getAsInt();
        for (User u : GSON.fromJson(seed.get("users"), User[].class)) {
            u.deviceId = "seed-device-" + u.id;
            u.market = "1";
            u.newVersionAvailable = "0";
            users.put(u.id, u);
        }
        for (App a : GSON.fromJson(seed.getAsJsonObject("market").get("apps"), App[].class)) {
            apps.put(a.id, a);
        }
        for (User u : users.values()) {
            u.followers.retainAll(users.keySet());
        }
    }

    /** Starts the server for this HTTP port (push socket on httpPort + 1), or returns the one already running. */
    public static BackendServer start(int httpPort) {
        synchronized (BackendServer.class) {
            BackendServer server = RUNNING.get(httpPort);
            if (server == null) {
                try {
                    server = new BackendServer(httpPort, httpPort + 1);
                    server.open();
                } catch (IOException | InterruptedException e) {
                    throw new IllegalStateException("backend stand-in failed to start on " + httpPort, e);
                }
                RUNNING.put(httpPort, server);
            }
            return server;
        }
    }

    private void open() throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress(HOST, httpPort), 0);
        httpThreads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpThreads);
        http.createContext("/", this::serve);
        http.start();
        push = new PushSocket(wsPort);
        push.start();
        if (!push.started.await(10, TimeUnit.SECONDS) || push.failure != null) {
            http.stop(0);
            httpThreads.shutdownNow();
            throw new IOException("push socket did not start on " + wsPort, push.failure);
        }
    }

    public String baseUrl() {
        return base;
    }

    // ---- for tests acting as "the other side" ----

    /** User {@code from} writes to {@code to}; returns the FCM data map the real backend would push ("message"). */
    public synchronized Map<String, String> sendMessage(int from, int to, String text) {
        Message m = store(user(from), user(to), text);
        User s = users.get(from);
        Map<String, Object> gcmim = obj("sender_id", String.valueOf(from), "sender_name", s.name,
                "sender_avatar", image("avatar/" + from, null), "im_text", m.text, "im_time", m.time, "im_id", m.id);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("message", GSON.toJson(obj("gcmim", gcmim)));
        return data;
    }

    /** Texts {@code from} sent to {@code to} that {@code to} has not read yet, oldest first. */
    public synchronized List<String> unreadTexts(int from, int to) {
        List<String> texts = new ArrayList<>();
        for (Message m : unread) {
            if (m.from == from && m.to == to) {
                texts.add(m.text);
            }
        }
        return texts;
    }

    /** {@code reader} reads what {@code sender} wrote to them (as DelIM with sender_id does); returns how many. */
    public synchronized int markRead(int reader, int sender) {
        return removeUnread(reader, sender);
    }

    /** {@code follower} starts following {@code userId}; the new count is pushed to that user's open sockets. */
    public int addFollower(int userId, int follower) {
        String frame;
        int count;
        synchronized (this) {
            user(userId).followers.add(user(follower).id);
            count = users.get(userId).followers.size();
            frame = countFrame(userId);
        }
        for (WebSocket c : socketsOf(userId)) {
            c.send(frame);
        }
        return count;
    }

    /** Counters: "report:<id>" (SendReport), "wrong_gender:<id>" (ReportWrongGender), "download:<app id>" (all
     *  UpdateMarketAppDownloads calls), "download:<app id>:<market_id>" (those sent with that market_id) and
     *  "socket:<id>" (push sockets opened by that user). */
    public synchronized int count(String counter) {
        return counters.getOrDefault(counter, 0);
    }

    /** How many push sockets of this user are open. */
    public int sockets(int userId) {
        return socketsOf(userId).size();
    }

    private List<WebSocket> socketsOf(int userId) {
        List<WebSocket> open = new ArrayList<>();
        for (WebSocket c : push.getConnections()) {
            if (Integer.valueOf(userId).equals(c.getAttachment())) {
                open.add(c);
            }
        }
        return open;
    }

    public synchronized String userName(int id) {
        return user(id).name;
    }

    public synchronized String userBirthday(int id) {
        return user(id).birthday;
    }

    /** The push token last sent for this user (UpdateUserGcmToken), null if none. */
    public synchronized String gcmToken(int id) {
        return user(id).gcmToken;
    }

    /** The watch node last reported for this user (AndroidWear's "model"), null if none. */
    public synchronized String wearNode(int id) {
        return user(id).wearNode;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/api/bff.php")) {
                body = GSON.toJson(api(ex.getRequestURI().getRawQuery())).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/img/")) {
                body = PNG;
                type = "image/png";
            } else if (path.startsWith("/files/")) {
                body = fileBytes(path);
                type = path.endsWith(".html") ? "text/html; charset=utf-8"
                        : path.endsWith(".mp4") ? "video/mp4" : "application/vnd.android.package-archive";
            } else {
                throw new Bad(404, "no such path: " + path);
            }
        } catch (Bad e) {
            status = e.status;
            body = GSON.toJson(obj("error", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = GSON.toJson(obj("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static final Set<String> MODELS = Set.of("LoginUser", "RegisterUser", "GetText", "GetSipSettings",
            "GetAmountUsersByAllCountry", "GetAmountUsersByAllLanguages", "GetImSendersList", "GetInfoById",
            "GetUserStateById", "FollowersList", "ImSendersList", "DelIM", "GetImStatus", "GetVideo", "SendGCM",
            "ReportWrongGender", "SendReport", "ChangeName", "GetUserGallery", "GetMarketCategory",
            "GetMarketAppsByCategory", "GetMarketAppInfo", "UpdateMarketAppDownloads", "UpdateUserGcmToken",
            "TurnCamOnOffInfo", "AndroidWear", "GetPushSettings");

    private Object api(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        Map<String, TreeMap<Integer, String>> lists = new HashMap<>();
        String model = null;
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            int br = key.indexOf('[');
            if (br > 0 && key.endsWith("]")) {   // PHP-style list: user_id[0], user_id[1], ...
                lists.computeIfAbsent(key.substring(0, br), k -> new TreeMap<>())
                        .put(Integer.parseInt(key.substring(br + 1, key.length() - 1)), value);
            } else {
                q.put(key, value);
            }
            if (value.isEmpty() && MODELS.contains(key)) {
                model = key;
            }
        }
        if (model == null) {
            throw new Bad(400, "no model in the query");
        }
        if (unavailable.contains(model)) {
            throw new Bad(503, model + " is unavailable");
        }
        CountDownLatch gate = held.get(model);
        try {
            if (gate != null && !gate.await(60, TimeUnit.SECONDS)) {
                throw new Bad(504, model + " was held too long");
            }
        } catch (InterruptedException e) {
            throw new Bad(503, "interrupted");
        }
        for (Map.Entry<String, TreeMap<Integer, String>> e : lists.entrySet()) {
            q.put(e.getKey() + "[]", String.join(",", e.getValue().values()));
        }
        return call(model, q);
    }

    private synchronized Object call(String model, Map<String, String> q) {
        int me = intOf(q.get("app_user_id"), -1);
        String size = q.get("photosize");
        switch (model) {
            case "LoginUser": {
                User u = users.get(me);
                if (u == null) {
                    return obj("exist", 0);
                }
                if (q.containsKey("android_id")) {
                    u.androidId = q.get("android_id");
                }
                return userInfo(u);
            }
            case "RegisterUser": {
                JsonObject defaults = seed.getAsJsonObject("new_user");
                User u = new User();
                u.id = nextUserId++;
                u.name = String.valueOf(u.id);
                u.gender = defaults.get("gender").getAsString();
                u.birthday = "";
                u.level = defaults.get("level").getAsInt();
                u.market = defaults.get("market").getAsString();
                u.newVersionAvailable = defaults.get("new_version_available").getAsString();
                u.country = u.countryIso3 = u.city = "0";
                String lang = q.getOrDefault("language", "");
                u.languageCode = lang.isEmpty() ? "0" : lang;
                u.language = lang.isEmpty() ? "" : new Locale(lang).getDisplayLanguage(Locale.ENGLISH);
                u.androidId = q.get("android_id");
                u.deviceId = "device-" + u.id + "-" + Integer.toHexString(String.valueOf(u.androidId).hashCode());
                for (var f : defaults.getAsJsonArray("followed_by")) {
                    if (users.containsKey(f.getAsInt())) {
                        u.followers.add(f.getAsInt());
                    }
                }
                users.put(u.id, u);
                return userInfo(u);
            }
            case "GetText": {
                JsonObject texts = seed.getAsJsonObject("texts");
                JsonObject set = texts.has(q.get("lang")) ? texts.getAsJsonObject(q.get("lang"))
                        : texts.getAsJsonObject("en");
                List<Object> tags = new ArrayList<>();
                for (String tag : set.keySet()) {
                    tags.add(obj("tag", tag, "value", set.get(tag).getAsString()));
                }
                return tags;
            }
            case "GetSipSettings": {
                JsonObject sip = seed.getAsJsonObject("sip");
                User u = users.get(me);
                return obj("host", HOST, "port", sip.get("port").getAsInt(),
                        "transport", sip.get("transport").getAsString(),
                        "password", u == null ? "" : "p" + Integer.toHexString(u.deviceId.hashCode()));
            }
            case "GetAmountUsersByAllCountry":
                return obj("countrylist", tally(true));
            case "GetAmountUsersByAllLanguages":
                return obj("languagelist", tally(false));
            case "GetImSendersList": {
                Map<Integer, Message> latest = new LinkedHashMap<>();
                for (Message m : unread) {
                    if (m.to == me) {
                        latest.put(m.from, m);
                    }
                }
                List<Object> list = new ArrayList<>();
                for (Message m : latest.values()) {
                    User s = users.get(m.from);
                    list.add(obj("sender_id", m.from, "sender_name", s.name, "sender_avatar",
                            image("avatar/" + s.id, null), "im_text", m.text, "im_time", m.time, "im_id", m.id));
                }
                return list;
            }
            case "GetInfoById":
            case "GetUserStateById": {
                List<Object> list = new ArrayList<>();
                String ids = q.containsKey("user_id[]") ? q.get("user_id[]") : q.getOrDefault("user_id", "");
                for (String id : ids.split(",")) {
                    User u = users.get(intOf(id, -1));
                    if (u != null) {
                        list.add(profile(u, me, size));
                    }
                }
                return list;
            }
            case "FollowersList": {
                List<Object> list = new ArrayList<>();
                for (int f : users.containsKey(me) ? users.get(me).followers : Set.<Integer>of()) {
                    list.add(profile(users.get(f), me, size));
                }
                return obj("userslist", list);
            }
            case "ImSendersList": {
                Set<Integer> senders = new LinkedHashSet<>();
                for (Message m : unread) {
                    if (m.to == me) {
                        senders.add(m.from);
                    }
                }
                List<Object> list = new ArrayList<>();
                for (int s : senders) {
                    list.add(profile(users.get(s), me, size));
                }
                return obj("userslist", list);
            }
            case "DelIM":
                return obj("deleted", removeUnread(me, q.containsKey("sender_id") ? intOf(q.get("sender_id"), -1) : null));
            case "GetImStatus": {
                int from = intOf(q.get("sender_id"), me), to = intOf(q.get("receiver_id"), -1);
                return obj("status", obj("code", unreadTexts(from, to).isEmpty() ? 0 : 1));
            }
            case "GetVideo": {
                User u = users.get(intOf(q.get("user_id"), -1));
                int type = u == null ? 0 : u.stream;
                String server = "", port = "", streamId = "";
                if (type == 10 || type == 11) {
                    server = HOST;
                    port = seed.getAsJsonObject("sip").get("port").getAsString();
                    streamId = String.valueOf(u.id);
                } else if (type == 2) {
                    streamId = image("stream/" + u.id, null);
                } else if (type == 3) {
                    streamId = base + "/files/stream-" + u.id + ".mp4";
                }
                return obj("GetVideo", obj("server", server, "port", port, "error", u == null ? 1 : 0,
                        "user_stream_id", streamId, "stream_type", type));
            }
            case "SendGCM": {
                User sender = user(me);
                store(sender, user(intOf(q.get("receiver_id"), -1)), q.get("text"));
                return obj("user_level", sender.level, "market", sender.market);
            }
            case "ReportWrongGender":
                return obj("reports", bump("wrong_gender:" + user(intOf(q.get("reported_id"), -1)).id));
            case "SendReport":
                return obj("reports", bump("report:" + user(intOf(q.get("reported_id"), -1)).id));
            case "ChangeName": {
                User u = users.get(me);
                String name = q.getOrDefault("new_name", "").trim();
                String year = q.get("birthday");
                if (u == null) {
                    return obj("error", "unknown user");
                } else if (name.isEmpty()) {
                    return obj("error", "name is required");
                } else if (year != null && !year.isEmpty() && !year.equals("0") && (!year.matches("\\d{4}")
                        || Integer.parseInt(year) < 1900 || Integer.parseInt(year) > Year.now().getValue())) {
                    return obj("error", "wrong year");
                }
                u.name = name;
                if (year != null) {
                    u.birthday = year;
                }
                return obj("result", "saved", "user_id", u.id);
            }
            case "GetUserGallery": {
                User u = user(intOf(q.get("user_id"), -1));
                int from = Math.max(0, intOf(q.get("StartFrom"), 0));
                int limit = Math.max(0, intOf(q.get("limit"), 10));
                List<Object> photos = new ArrayList<>();
                for (int i = from; i < u.gallery && i < from + limit; i++) {
                    photos.add(obj("small", image("gallery/" + u.id + "/" + i, size)));
                }
                return obj("usergallery", photos);
            }
            case "GetMarketCategory": {
                List<Object> list = new ArrayList<>();
                for (var c : seed.getAsJsonObject("market").getAsJsonArray("categories")) {
                    list.add(obj("header", c.getAsJsonObject().get("header").getAsString(),
                            "category_id", c.getAsJsonObject().get("id").getAsString()));
                }
                return obj("marketcategory", list);
            }
            case "GetMarketAppsByCategory": {
                List<Object> list = new ArrayList<>();
                for (App a : apps.values()) {
                    if (a.categoryId.equals(q.get("category_id"))) {
                        list.add(marketApp(a, size));
                    }
                }
                return obj("marketapps", list);
            }
            case "GetMarketAppInfo":
                return marketApp(app(q.get("app_id")), size);
            case "UpdateMarketAppDownloads": {
                App a = app(q.get("id"));
                a.downloads++;
                bump("download:" + a.id);
                if (q.containsKey("market_id")) {   // 1 = direct APK, 2 = via the store
                    bump("download:" + a.id + ":" + q.get("market_id"));
                }
                return obj("downloads", a.downloads);
            }
            case "UpdateUserGcmToken": {
                User u = user(me);
                u.gcmToken = q.get("gcm_token");
                return obj("user_id", u.id);
            }
            case "TurnCamOnOffInfo": {
                User u = user(me);
                String state = q.getOrDefault("type", "");
                if (state.startsWith("TURNED_ON")) {
                    u.stream = 10;
                } else if (!state.equals("APP_START")) {
                    u.stream = 0;
                }
                return obj("stream", u.stream);
            }
            case "AndroidWear": {
                User u = user(me);
                u.wearNode = q.get("model");
                return obj("model", u.wearNode);
            }
            case "GetPushSettings":
                return obj("module_enable", true, "push_ip", HOST, "port", String.valueOf(wsPort),
                        "scheme", "ws://", "path", "/push/");
            default:
                throw new Bad(400, "unknown model " + model);
        }
    }

    // ---- state helpers (called with the lock held) ----

    private User user(int id) {
        User u = users.get(id);
        if (u == null) {
            throw new Bad(404, "no user " + id);
        }
        return u;
    }

    private App app(String id) {
        App a = apps.get(id);
        if (a == null) {
            throw new Bad(404, "no market app " + id);
        }
        return a;
    }

    private int bump(String counter) {
        return counters.merge(counter, 1, Integer::sum);
    }

    private Message store(User from, User to, String text) {
        if (text == null || text.isEmpty()) {
            throw new Bad(400, "text is required");
        }
        Message m = new Message(nextMessageId++, from.id, to.id, text, System.currentTimeMillis() / 1000);
        unread.add(m);
        return m;
    }

    private synchronized int removeUnread(int reader, Integer sender) {
        int before = unread.size();
        unread.removeIf(m -> m.to == reader && (sender == null || m.from == sender));
        return before - unread.size();
    }

    private String countFrame(int userId) {
        User u = users.get(userId);
        return GSON.toJson(obj("count", String.valueOf(u == null ? 0 : u.followers.size())));
    }

    private List<Object> tally(boolean byCountry) {
        Map<String, String> names = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (User u : users.values()) {
            String id = byCountry ? u.countryIso3 : u.languageCode;
            if (id != null && !id.isEmpty() && !id.equals("0")) {
                names.putIfAbsent(id, byCountry ? u.country : u.language);
                counts.merge(id, 1, Integer::sum);
            }
        }
        List<String> ids = new ArrayList<>(names.keySet());
        ids.sort((a, b) -> counts.get(b) - counts.get(a));
        List<Object> list = new ArrayList<>();
        for (String id : ids) {
            list.add(byCountry ? obj("country", names.get(id), "count", counts.get(id), "countryid", id)
                    : obj("language_639_1", id, "language", names.get(id), "count", counts.get(id), "language_id", id));
        }
        return list;
    }

    private Map<String, Object> userInfo(User u) {
        return obj("user_id", u.id, "user_name", u.name, "user_gender", u.gender, "user_birthday", u.birthday,
                "user_level", u.level, "exist", 1, "device_id", u.deviceId, "market", u.market,
                "app_download_link", base + "/files/update.html", "app_download_direct", base + "/files/update.apk",
                "new_version_available", u.newVersionAvailable);
    }

    private Map<String, Object> profile(User u, int asker, String size) {
        int im = 0;
        String last = "";
        for (Message m : unread) {
            if (m.from == u.id && m.to == asker) {
                im++;
                last = m.text;
            }
        }
        int year = intOf(u.birthday, 0);
        return obj("userid", u.id, "username", u.name, "country", nz(u.country), "country_iso3", nz(u.countryIso3),
                "language", u.language == null ? "" : u.language, "language_639_1", nz(u.languageCode),
                "city", nz(u.city), "age", String.valueOf(year > 0 ? Year.now().getValue() - year : 0),
                "gender", nz(u.gender), "avatar", image("avatar/" + u.id, size), "photos", String.valueOf(u.gallery),
                "followers", String.valueOf(u.followers.size()), "user_level", u.level, "im", String.valueOf(im),
                "last_im", last, "stream", u.stream);
    }

    private Map<String, Object> marketApp(App a, String size) {
        Map<String, Object> info = obj("id", a.id, "image_url", image("market/" + a.id, size), "title", a.title,
                "teaser", a.teaser, "description", a.description, "download_count", String.valueOf(a.downloads),
                "market_url", a.marketUrl == null ? "" : a.marketUrl,
                "download_url", a.direct ? base + "/files/app-" + a.id + ".apk" : "");
        return obj("app_id", a.id, "title", a.title, "logo512x512", image("market/" + a.id + "-logo", null),
                "package_name", a.packageName, "downloaded", a.downloads, "marketappinfo", info);
    }

    private String image(String name, String size) {
        return base + "/img/" + name + ".png" + (size == null || size.isEmpty() ? "" : "?size=" + size);
    }

    private static String nz(String s) {
        return s == null || s.isEmpty() ? "0" : s;
    }

    private static int intOf(String s, int fallback) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    // ---- served bytes ----

    private static byte[] fileBytes(String path) {
        if (path.endsWith(".html")) {
            return ("<html><body><p>Stand-in page " + path + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        byte[] pattern = ("stand-in file " + path + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] bytes = new byte[8192];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = pattern[i % pattern.length];
        }
        return bytes;
    }

    /** A light grey greyscale PNG of the given size. */
    private static byte[] png(int w, int h) {
        byte[] raw = new byte[(w + 1) * h];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = i % (w + 1) == 0 ? 0 : (byte) 0xDD;  // filter byte 0, then the row's pixels
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 0, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- push socket: ws://127.0.0.1:<wsPort>/push/<userId>, sends {"count": "<followers>"} on open ----

    private final class PushSocket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        PushSocket(int port) {
            super(new InetSocketAddress(HOST, port));
            setReuseAddr(true);
            setDaemon(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            String path = conn.getResourceDescriptor();
            int userId = intOf(path.substring(path.lastIndexOf('/') + 1), -1);
            conn.setAttachment(userId);
            String frame;
            synchronized (BackendServer.this) {
                frame = countFrame(userId);
                counters.merge("socket:" + userId, 1, Integer::sum);
            }
            conn.send(frame);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // the app never sends on this socket
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
