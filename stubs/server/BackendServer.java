/*
 * Every HTTP request goes through handle. It parses the query, form or multipart fields into a
 * Req, then picks the route for the exact path, or else the route registered with "*" for the
 * path's last segment. It checks the token where the route asks for it, then runs the handler
 * while holding the server's lock, so state changes one request at a time. A Fail becomes the
 * envelope's status and errMsg, and a Raw goes out unwrapped. A timer takes the same lock every
 * two seconds to end calls that rang too long or lost their heartbeat.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's backend: one small in-memory server on 127.0.0.1. The HTTP side answers
 * the app's API (paths in app.config.ApiUrls) in the shape {"status":1,"errMsg":"","data":...} and
 * relays IM messages for the IM stand-in (/im/*, see tools/im-protocol.md); the TCP side answers
 * the heartbeat frames of app.chat.tcp.TcpClient (2-byte big-endian length + UTF-8 body).
 * State starts from the class path resource /server/seed.json and lives in memory only.
 */
public class BackendServer {

    static final Gson G = new Gson();
    // BaseChat.msgType values (com.fenlatix.livechat.bean.message.MessageType)
    static final int P_CHAT = 1, VIDEO = 2;
    // chat types (tencent ChatType) and video commands (VideoCommand)
    static final int TEXT = 1, IMAGE = 2, GIFT = 3, VOICE = 4, VIDEO_CHAT = 6;
    static final int CHAT = 0, CALL_CANCEL = 2, REJECTED = 3, START_VIDEO = 4, FINISH_VIDEO = 5, CALL_INTERRUPT = 6;
    static final long OFFICIAL = 1001, LOOKS = 1003;
    static final long BEAT_MS = 30000;
    /** How long a call rings before it times out; a test may shorten it. */
    public static long RING_MS = 30000;

    /** One account with its profile, money and relations. */
    static class U {
        long userId, birth, charm, wealth, vip, lastSeen;
        String nick, face, sign = "", city = "", phone, password, passwd, qq, wx, likeKinds, hiDay;
        byte sex = 1;
        int auth, clv, wlv, grade, state, high, gold, videoPrice, voicePrice, earned;
        boolean msgPush = true, callPush = true, threshold, freeCallUsed;
        Set<Long> follows = new LinkedHashSet<>(), black = new LinkedHashSet<>();
        Map<Long, Long> looks = new HashMap<>();
        Map<Integer, Integer> gifts = new LinkedHashMap<>();
        List<JsonObject> photos = new ArrayList<>();
        JsonObject cert;
    }

    /** One call between a caller (from) and a callee (to); state 0 ringing, 1 talking, 2 ended. */
    static class Session {
        long id, created, started, beat;
        U from, to;
        int type, state;
        boolean free;
        int price() { return free ? 0 : type == 2 ? to.videoPrice : to.voicePrice; }
    }

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    /** Raw (non-JSON) reply: files, generated images and small HTML pages. */
    static class Raw {
        final byte[] body; final String type;
        Raw(byte[] body, String type) { this.body = body; this.type = type; }
    }

    class Req {
        String method, path;
        Map<String, String> p = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        U me;
        String s(String k) { return p.get(k); }
        String need(String k) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) throw new Fail(0, "缺少参数 " + k);
            return v;
        }
        long l(String k, long d) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) return d;
            try { return (long) Double.parseDouble(v); } catch (NumberFormatException e) { throw new Fail(0, "参数错误 " + k); }
        }
        int i(String k, int d) { return (int) l(k, d); }
        U user(String k) {
            U u = users.get(l(k, me == null ? 0 : me.userId));
            if (u == null) throw new Fail(0, "用户不存在");
            return u;
        }
        String token() { return p.containsKey("token") ? p.get("token") : p.get("x-token"); }
    }

    interface H { Object run(Req r) throws Exception; }

    static class Route {
        final String methods; final boolean auth; final H h;
        Route(String methods, boolean auth, H h) { this.methods = methods; this.auth = auth; this.h = h; }
    }

    private HttpServer http;
    private ServerSocket tcp;
    private ScheduledExecutorService timer;
    private ExecutorService pool;
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<>());
    private String base;
    private final Random random = new SecureRandom();
    private final Map<String, Route> routes = new LinkedHashMap<>();

    private JsonObject seed;
    private final Map<Long, U> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> sigs = new HashMap<>();
    /** Per imId, the userSig of its latest IM login. */
    private final Map<String, String> imOnline = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Raw> files = new HashMap<>();
    private final Map<Long, Session> sessions = new LinkedHashMap<>();
    private final Map<Long, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, Integer> combos = new HashMap<>();
    private final List<JsonObject> horns = new ArrayList<>(), reports = new ArrayList<>(), feedbacks = new ArrayList<>();
    private long seq, nextUserId = 10001, nextSession = 1000, nextOrder = 100000, nextPhoto = 1, nextFile = 1, nextHorn = 1;

    // ------------------------------------------------------------------ start / stop

    public static BackendServer start(int port) { return start(port, 0); }

    /** Starts on 127.0.0.1: HTTP on port, TCP on socketPort (0 = a free port for either). */
    public static BackendServer start(int port, int socketPort) {
        BackendServer s = new BackendServer();
        try {
            s.open(port, socketPort);
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in failed to start", e);
        }
        return s;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : URI.create(System.getProperty("livechat.api", "http://127.0.0.1:18080")).getPort();
        String sock = args.length > 1 ? args[1] : System.getProperty("livechat.socket", "");
        BackendServer s = start(port, sock.isEmpty() ? 0 : Integer.parseInt(sock.substring(sock.lastIndexOf(':') + 1)));
        System.out.println("backend stand-in: livechat.api=http://127.0.0.1:" + s.port() + " livechat.socket=127.0.0.1:" + s.socketPort());
    }

    public int port() { return http.getAddress().getPort(); }

    public int socketPort() { return tcp.getLocalPort(); }

    public String baseUrl() { return base; }

    public void stop() {
        http.stop(0);
        timer.shutdownNow();
        pool.shutdownNow();
        try { tcp.close(); } catch (Exception ignored) { }
        synchronized (sockets) { for (Socket so : sockets) try { so.close(); } catch (Exception ignored) { } }
    }

    /** The verification code last sent to this phone (also printed to stdout), or null. */
    public synchronized String codeFor(String phone) { return codes.get(phone); }

    /** When the last heartbeat of a call came in (0 when there is no such call). */
    public synchronized long lastBeat(long sessionId) { Session s = sessions.get(sessionId); return s == null ? 0 : s.beat; }

    /** Publishes a new app version (name and version); /app/upgrade offers it to older clients. */
    public synchronized void publishVersion(String version) {
        seed.getAsJsonObject("latest").addProperty("version", version);
        seed.getAsJsonObject("latest").addProperty("name", version);
    }

    /** Billing stand-in: only a test marks an order paid; that raises the buyer's gold (or VIP, with its gift gold). */
    public synchronized boolean markOrderPaid(long orderId) {
        JsonObject o = orders.get(orderId);
        if (o == null || o.get("paid").getAsBoolean()) return false;
        o.addProperty("paid", true);
        U u = users.get(o.get("userId").getAsLong());
        JsonObject item = o.getAsJsonObject("item");
        if (o.get("type").getAsInt() == 1) u.gold += item.get("gold").getAsInt() + item.get("bonus").getAsInt();
        else {
            u.vip = Math.max(u.vip, item.get("id").getAsLong());
            u.gold += item.get("gold").getAsInt();
        }
        return true;
    }

    /** Operator switch: the app's review ("pending") mode in /app/config. */
    public synchronized void setPending(boolean pending) { seed.getAsJsonObject("config").addProperty("pending", pending); }

    /** Operator review of a submitted anchor certification: sets its state; approval (2) makes the user an anchor. */
    public synchronized void reviewCertification(long userId, int state) {
        users.get(userId).cert.addProperty("state", state);
        if (state == 2) users.get(userId).auth = 2;
    }

    private void open(int port, int socketPort) throws Exception {
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        loadSeed();
        routes();
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        tcp = new ServerSocket(socketPort, 50, lo);
        pool.execute(this::acceptLoop);
        timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "backend-timer"); t.setDaemon(true); return t; });
        timer.scheduleWithFixedDelay(this::expireCalls, 2, 2, TimeUnit.SECONDS);
    }

    private void loadSeed() throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("/server/seed.json")) {
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String list : new String[]{"gifts", "goldPacks", "adverts", "selfItems"})
            for (JsonElement e : seed.getAsJsonArray(list)) absolutize(e.getAsJsonObject());
        absolutize(seed.getAsJsonObject("latest"));
        for (JsonElement e : seed.getAsJsonArray("users")) {
            U u = G.fromJson(e, U.class);
            if (u.face == null) u.face = base + "/img/face" + u.userId + ".png";
            if (u.password != null) u.passwd = hex("SHA-256", u.password); // as app.crypto.PasswordEncoder sends it
            users.put(u.userId, u);
            nextUserId = Math.max(nextUserId, u.userId + 1);
        }
    }

    private void absolutize(JsonObject o) {
        for (String k : new String[]{"imgUrl", "iconUrl", "jumpTo", "downUrl"})
            if (o.has(k) && o.get(k).getAsString().startsWith("/")) o.addProperty(k, base + o.get(k).getAsString());
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void on(String methods, String path, boolean auth, H h) { routes.put(path, new Route(methods, auth, h)); }

    private void handle(HttpExchange ex) {
        try {
            Req r = parse(ex);
            Route rt = routes.get(r.path);
            if (rt == null) rt = routes.get(r.path.substring(0, r.path.lastIndexOf('/') + 1) + "*");
            if (rt == null) { reply(ex, 404, "text/plain", "no such endpoint".getBytes()); return; }
            if (!rt.methods.contains(r.method)) { reply(ex, 405, "text/plain", "method not allowed".getBytes()); return; }
            JsonObject out = new JsonObject();
            Object data;
            synchronized (this) {
                try {
                    if (rt.auth) r.me = auth(r);
                    data = rt.h.run(r);
                    out.addProperty("status", 1);
                    out.addProperty("errMsg", "");
                    if (data != null && !(data instanceof Raw)) out.add("data", data instanceof JsonElement ? (JsonElement) data : G.toJsonTree(data));
                } catch (Fail f) {
                    data = null;
                    out.addProperty("status", f.status);
                    out.addProperty("errMsg", f.getMessage());
                }
            }
            if (data instanceof Raw) reply(ex, 200, ((Raw) data).type, ((Raw) data).body);
            else reply(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            try { reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)); } catch (Exception ignored) { }
        }
    }

    private void reply(HttpExchange ex, int code, String type, byte[] body) throws Exception {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Req parse(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), r.p);
        return r;
    }

    private static void form(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int eq = kv.indexOf('=');
            if (eq < 0) into.put(URLDecoder.decode(kv, "UTF-8"), "");
            else into.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
        }
    }

    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= b.length || (b[start] == '-' && b[start + 1] == '-')) break;
            int head = indexOf(b, "\r\n\r\n".getBytes(), start);
            int next = indexOf(b, ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8), head + 4);
            if (head < 0 || next < 0) break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, head + 4, next);
            Matcher n = NAME.matcher(headers), f = FILE.matcher(headers);
            if (n.find()) {
                if (f.find()) { r.files.put(n.group(1), content); r.fileNames.put(n.group(1), f.group(1)); }
                else r.p.put(n.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next + 2;
        }
    }

    private static int indexOf(byte[] b, byte[] x, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - x.length; i++) {
            for (int j = 0; j < x.length; j++) if (b[i + j] != x[j]) continue outer;
            return i;
        }
        return -1;
    }

    private U auth(Req r) {
        Long id = r.token() == null ? null : tokens.get(r.token());
        String claimed = r.p.containsKey("userId") ? r.s("userId") : r.s("playerId");
        if (id == null || (claimed != null && !claimed.isEmpty() && (long) Double.parseDouble(claimed) != id))
            throw new Fail(-1, "登录已失效，请重新登录");
        U u = users.get(id);
        u.lastSeen = System.currentTimeMillis();
        return u;
    }

    // ------------------------------------------------------------------ JSON helpers

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] == null ? JsonNull.INSTANCE : G.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonObject page(List<?> all, Req r, int defSize) {
        int size = Math.max(1, r.i("pageSize", defSize)), index = Math.max(1, r.i("pageIndex", 1));
        int from = Math.min(all.size(), (index - 1) * size), to = Math.min(all.size(), from + size);
        return o("pageIndex", index, "pageSize", size, "pages", (all.size() + size - 1) / size, "total", all.size(),
                "data", G.toJsonTree(new ArrayList<>(all.subList(from, to))));
    }

    static String hex(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private String randomToken() { return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()); }

    private static String today() { return new SimpleDateFormat("yyyy-MM-dd").format(new Date()); }

    private JsonArray seedList(String name) { return seed.getAsJsonArray(name); }

    private JsonObject seedItem(String name, long id) {
        for (JsonElement e : seedList(name)) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        throw new Fail(0, "项目不存在");
    }

    private int state(U u) {
        for (Session s : sessions.values()) if (s.state == 1 && (s.from == u || s.to == u)) return 1;
        if (!u.callPush) return 5;
        if (System.currentTimeMillis() - u.lastSeen < 60000) return 2;
        return u.state;
    }

    private boolean blocked(U a, U b) { return a.black.contains(b.userId) || b.black.contains(a.userId); }

    private JsonObject userJson(U u, U viewer, String token) {
        int fans = 0;
        for (U x : users.values()) if (x.follows.contains(u.userId)) fans++;
        JsonObject o = o("userId", u.userId, "imId", "" + u.userId, "nick", u.nick, "face", u.face, "sex", u.sex, "birth", u.birth,
                "sign", u.sign, "city", u.city, "auth", u.auth, "charm", u.charm, "wealth", u.wealth, "clv", u.clv, "wlv", u.wlv,
                "grade", u.grade, "vip", u.vip, "state", state(u), "fans", fans, "follows", u.follows.size(),
                "followState", viewer != null && viewer.follows.contains(u.userId) ? 1 : 0,
                "followMe", viewer != null && u.follows.contains(viewer.userId));
        if (token != null) { o.addProperty("token", token); o.addProperty("userSig", sigs.computeIfAbsent("" + u.userId, k -> randomToken())); }
        return o;
    }

    private JsonObject anchorJson(U u, U viewer) {
        return o("userId", u.userId, "user", userJson(u, viewer, null), "imgUrl", u.face, "videoPrice", u.videoPrice,
                "voicePrice", u.voicePrice, "high", u.high, "self", u.auth == 2 ? 1 : 0, "sex", u.sex, "state", state(u));
    }

    private static JsonObject mu(U u) {
        return o("userId", u.userId, "nick", u.nick, "face", u.face, "sex", u.sex, "birth", u.birth, "clv", u.clv, "wlv", u.wlv);
    }

    private List<U> find(U me, Predicate<U> keep, Comparator<U> order) {
        List<U> out = new ArrayList<>();
        for (U u : users.values()) if (u != me && (me == null || !blocked(me, u)) && keep.test(u)) out.add(u);
        if (order != null) out.sort(order);
        return out;
    }

    private List<JsonObject> usersJson(List<U> list, U viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (U u : list) out.add(userJson(u, viewer, null));
        return out;
    }

    private List<JsonObject> anchorsJson(List<U> list, U viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (U u : list) out.add(anchorJson(u, viewer));
        return out;
    }

    private U byAccount(Predicate<U> p) {
        for (U u : users.values()) if (p.test(u)) return u;
        return null;
    }

    /** A fresh login: new token and a new IM userSig for this user. */
    private JsonObject login(U u) {
        String token = randomToken();
        tokens.put(token, u.userId);
        // The IM userSig here is a random token kept in sigs and matched by equality in imCheck,
        // whereas Tencent IM's userSig is a signature made with the app's secret key and verified
        // by the IM service.
        sigs.put("" + u.userId, randomToken());
        u.lastSeen = System.currentTimeMillis();
        return userJson(u, u, token);
    }

    private String checkCode(String phone, String code) {
        if (phone.length() != 11) throw new Fail(0, "请输入正确的手机号");
        if (code == null || !code.equals(codes.get(phone))) throw new Fail(0, "验证码错误");
        return phone;
    }

    // ------------------------------------------------------------------ IM boxes

    private JsonObject store(String from, String to, JsonArray elems) {
        JsonObject m = o("seq", ++seq, "msgId", "m" + seq, "from", from, "to", to, "time", System.currentTimeMillis() / 1000);
        m.add("elems", elems);
        messages.add(m);
        return m;
    }

    /** Delivers a custom message (BaseChat {msgType, content}) from one user to another, into both boxes. */
    private JsonObject deliver(long from, long to, int msgType, JsonObject content, String desc) {
        JsonObject elem = o("type", "Custom", "data", o("msgType", msgType, "content", content).toString(), "desc", desc, "ext", "");
        JsonArray elems = new JsonArray();
        elems.add(elem);
        return store("" + from, "" + to, elems);
    }

    private JsonObject chat(U from, U to, int chatType, JsonElement content) {
        JsonObject c = o("chatType", chatType, "from", mu(from), "to", mu(to));
        c.add("content", content);
        return c;
    }

    private JsonObject systemUser(long id) {
        return o("userId", id, "nick", id == OFFICIAL ? "官方消息" : "谁看过我", "face", base + "/img/sys" + id + ".png");
    }

    private void notice(long fromSystem, U to, String text) {
        JsonObject c = o("chatType", TEXT, "from", systemUser(fromSystem), "to", mu(to), "content", o("text", text));
        deliver(fromSystem, to.userId, P_CHAT, c, text);
    }

    private String imCheck(Req r, int status, String msg) {
        String id = r.need("identifier");
        if (r.s("userSig") == null || !r.s("userSig").equals(sigs.get(id))) throw new Fail(status, msg);
        U u = users.get(Long.parseLong(id));
        if (u != null) u.lastSeen = System.currentTimeMillis();
        return id;
    }

    // ------------------------------------------------------------------ calls

    private JsonObject videoContent(Session s, int command) {
        return o("chatType", 0, "from", mu(s.from), "to", mu(s.to), "command", command, "sessionId", s.id, "sessionType", s.type);
    }

    private Session session(Req r) {
        Session s = sessions.get(r.l("sessionId", -1));
        if (s == null || (s.from != r.me && s.to != r.me)) throw new Fail(0, "通话不存在");
        return s;
    }

    /** Ends a session: sends the command to the other side, bills a talk, and leaves a call record. */
    private void end(Session s, U actor, int command, String text) {
        if (s.state == 2) return;
        U other = actor == s.from ? s.to : s.from;
        int talked = 0;
        if (s.state == 1) {
            long secs = (System.currentTimeMillis() - s.started) / 1000;
            int cost = (int) Math.min(s.from.gold, (long) s.price() * Math.max(1, (secs + 59) / 60));
            s.from.gold -= cost;
            s.from.wealth += cost;
            s.to.charm += cost;
            s.to.earned += cost;
            talked = 1;
            if (text == null) text = String.format("%02d:%02d", secs / 60, secs % 60);
        }
        s.state = 2;
        deliver(actor.userId, other.userId, VIDEO, videoContent(s, command), "[视频通话]");
        deliver(s.from.userId, s.to.userId, P_CHAT, chat(s.from, s.to, VIDEO_CHAT,
                o("state", talked, "free", s.free ? 1 : 0, "text", text, "type", s.type)), "[通话] " + text);
    }

    private synchronized void expireCalls() {
        long now = System.currentTimeMillis();
        for (Session s : sessions.values()) {
            if (s.state == 0 && now - s.created > RING_MS) end(s, s.from, CALL_INTERRUPT, "未接通");
            else if (s.state == 1 && now - s.beat > BEAT_MS) end(s, s.from, FINISH_VIDEO, null);
        }
    }

    // ------------------------------------------------------------------ TCP side

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                Socket so = tcp.accept();
                sockets.add(so);
                pool.execute(() -> serveSocket(so));
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Echoes heartbeat frames (any non-JSON body, e.g. the bare user id) and acknowledges JSON frames. */
    private void serveSocket(Socket so) {
        try (Socket s = so) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                String text = new String(body, StandardCharsets.UTF_8).trim();
                byte[] answer = body;
                if (text.startsWith("{") && !text.contains("\"cmdId\":2")) try {
                    JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
                    answer = o("status", 1, "data", msg.get("data"), "code", msg.has("code") ? msg.get("code") : msg.get("status"))
                            .toString().getBytes(StandardCharsets.UTF_8);
                } catch (RuntimeException e) {
                    answer = o("status", 0, "data", null, "code", 0).toString().getBytes(StandardCharsets.UTF_8);
                }
                out.writeShort(answer.length);
                out.write(answer);
                out.flush();
            }
        } catch (Exception ignored) {
        } finally {
            sockets.remove(so);
        }
    }

    // ------------------------------------------------------------------ files, images, pages

    private Object upload(Req r) {
        if (r.files.isEmpty()) throw new Fail(0, "没有上传文件");
        String field = r.files.containsKey("file") ? "file" : r.files.keySet().iterator().next();
        String name = r.fileNames.get(field);
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String id = "f" + (nextFile++) + ext;
        String type = URLConnection.guessContentTypeFromName(name);
        files.put(id, new Raw(r.files.get(field), type == null ? "application/octet-stream" : type));
        return base + "/files/" + id;
    }

    /** A small square PNG whose colour comes from its name (avatars, gift and menu icons). */
    private static Raw image(String name) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x404040 | (name.hashCode() & 0xbfbfbf)));
        g.fillRect(0, 0, 96, 96);
        g.setColor(java.awt.Color.WHITE);
        g.fillOval(28, 16, 40, 40);
        g.dispose();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", bo);
        return new Raw(bo.toByteArray(), "image/png");
    }

    private static Raw html(String title, String body) {
        return new Raw(("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String last(String path) { return path.substring(path.lastIndexOf('/') + 1); }

    // ------------------------------------------------------------------ routes

    private void routes() {
        // ---- served content
        on("GET", "/files/*", false, r -> {
            Raw f = files.get(last(r.path));
            if (f == null) throw new Fail(0, "文件不存在");
            return f;
        });
        on("GET", "/img/*", false, r -> image(last(r.path)));
        on("GET", "/page/*", false, r -> {
            Long id = r.s("token") == null ? null : tokens.get(r.s("token"));
            U u = id == null ? null : users.get(id);
            return html(last(r.path), u == null ? "<p>请先登录</p>"
                    : "<p>" + u.nick + "（ID " + u.userId + "）</p><p>花币：" + u.gold + "</p><p>收益：" + u.earned + "</p>");
        });
        // This page only shows the order and takes no payment; only markOrderPaid sets paid,
        // whereas a WeChat Pay page completes the payment itself.
        on("GET", "/pay/*", false, r -> {
            JsonObject order = orders.get(Long.parseLong(last(r.path)));
            if (order == null) throw new Fail(0, "订单不存在");
            return html("微信支付", "<p>订单号：" + order.get("orderNum") + "</p><p>金额：¥" + order.get("price") + "</p><p>"
                    + (order.get("paid").getAsBoolean() ? "已支付" : "未支付（请在微信中完成支付）") + "</p>");
        });

        // ---- app
        on("GET", "/app/config", false, r -> seed.get("config"));
        on("GET", "/app/upgrade", false, r -> {
            JsonObject latest = seed.getAsJsonObject("latest");
            return newer(latest.get("version").getAsString(), r.s("version") == null ? "0" : r.s("version")) ? latest : null;
        });
        on("GET", "/app/types", false, r -> seedList("types"));
        on("GET", "/app/self-items", true, r -> seedList("selfItems"));
        on("GET", "/app/adverts", true, r -> {
            List<JsonElement> all = new ArrayList<>();
            seedList("adverts").forEach(all::add);
            return page(all, r, 100);
        });
        on("GET", "/app/tasks", true, r -> {
            List<JsonObject> tasks = new ArrayList<>();
            if (r.me.sex == 1 && !today().equals(r.me.hiDay)) tasks.add(o("taskId", 1, "type", 1, "seq", 2));
            if (r.me.sex == 1 && !r.me.freeCallUsed) tasks.add(o("taskId", 1, "type", 2, "seq", 1));
            return tasks;
        });
        on("POST", "/app/feedback", true, r -> {
            if (r.need("content").trim().isEmpty()) throw new Fail(0, "内容不能为空");
            feedbacks.add(o("userId", r.me.userId, "content", r.s("content"), "time", System.currentTimeMillis()));
            return null;
        });

        // ---- codes and account
        on("POST", "/code/send", false, r -> {
            String phone = r.need("phone");
            if (phone.length() != 11) throw new Fail(0, "请输入正确的手机号");
            String sign = hex("MD5", "phone=" + phone + "&randStr=" + r.need("randomString") + "&time=" + r.need("time")).toUpperCase();
            if (!sign.equals(r.s("sign"))) throw new Fail(0, "签名错误");
            String code = String.valueOf(1000 + random.nextInt(9000));
            codes.put(phone, code);
            System.out.println("[backend] verification code for " + phone + ": " + code);
            return null;
        });
        on("POST", "/code/verify", false, r -> { checkCode(r.need("phone"), r.s("code")); return null; });
        on("POST", "/user/phone/check", false, r -> byAccount(u -> r.need("phone").equals(u.phone)) != null);
        on("POST", "/user/register", false, r -> {
            int type = r.i("type", 3);
            String account = r.need("accountValue");
            U u = new U();
            if (type == 3) {
                if (byAccount(x -> account.equals(x.phone)) != null) throw new Fail(0, "该手机号已注册");
                checkCode(account, r.s("code"));
                u.phone = account;
                u.passwd = r.need("passwd");
                codes.remove(account);
            } else if (type == 2) {
                // a WeChat account is its union id, sent as the account or beside it
                String wx = r.s("unionId") == null || r.s("unionId").isEmpty() ? account : r.s("unionId");
                if (byAccount(x -> wx.equals(x.wx)) != null) throw new Fail(0, "该微信已注册");
                u.wx = wx;
            } else {
                if (byAccount(x -> account.equals(x.qq)) != null) throw new Fail(0, "该QQ已注册");
                u.qq = account;
            }
            return register(u, r);
        });
        on("POST", "/user/login", false, r -> {
            int type = r.i("type", 3);
            String account = r.need("accountValue");
            if (type == 3) {
                U u = byAccount(x -> account.equals(x.phone));
                if (u == null) throw new Fail(0, "手机号未注册");
                if (u.passwd == null || !u.passwd.equals(r.s("passwd"))) throw new Fail(0, "密码错误");
                return login(u);
            }
            U u = byAccount(x -> account.equals(type == 2 ? x.wx : x.qq));
            if (u != null) return login(u);
            if (type == 2) throw new Fail(-1, "请先完成注册");
            u = new U();
            u.qq = account;
            return register(u, r);
        });
        on("POST", "/user/login/token", true, r -> userJson(r.me, r.me, r.token()));
        on("POST", "/user/logout", true, r -> { tokens.remove(r.token()); return null; });
        on("POST", "/user/online", true, r -> true);
        on("GET|POST", "/user/heartbeat", true, r -> {
            if (r.l("sessionId", 0) > 0) {
                Session s = session(r);
                if (s.state != 1) throw new Fail(0, "通话已结束");
                s.beat = System.currentTimeMillis();
                long minutes = (s.beat - s.started) / 60000 + 1;
                if (s.price() * minutes > s.from.gold) end(s, r.me, FINISH_VIDEO, "花币不足，通话结束");
            }
            return null;
        });
        on("POST", "/user/password/reset", false, r -> {
            String phone = r.need("phone");
            U u = byAccount(x -> phone.equals(x.phone));
            if (u == null) throw new Fail(0, "手机号未注册");
            checkCode(phone, r.s("code"));
            u.passwd = r.need("passwd");
            codes.remove(phone);
            return null;
        });
        on("POST", "/user/phone/bind", true, r -> {
            String phone = checkCode(r.need("phone"), r.s("code"));
            U other = byAccount(x -> phone.equals(x.phone));
            if (other != null && other != r.me) throw new Fail(0, "该手机号已被绑定");
            r.me.phone = phone;
            codes.remove(phone);
            return null;
        });
        on("GET|POST", "/user/phone", true, r -> r.me.phone);

        // ---- users
        on("GET|POST", "/user/info", true, r -> {
            U u = r.p.containsKey("toUserId") ? r.user("toUserId") : r.me;
            if (u == r.me) return userJson(u, u, r.token());
            if (u.looks.put(r.me.userId, System.currentTimeMillis()) == null) notice(LOOKS, u, r.me.nick + " 看了你");
            return userJson(u, r.me, null);
        });
        on("GET", "/user/items", true, r -> {
            U u = r.user("toUserId");
            int age = u.birth == 0 ? 0 : (int) ((System.currentTimeMillis() - u.birth) / (365.25 * 24 * 3600 * 1000));
            return Arrays.asList(o("name", "ID", "content", "" + u.userId), o("name", "年龄", "content", age + "岁"),
                    o("name", "城市", "content", u.city.isEmpty() ? "未知" : u.city), o("name", "签名", "content", u.sign.isEmpty() ? "这个人很懒" : u.sign));
        });
        on("GET|POST", "/user/update", true, r -> {
            if (r.p.containsKey("nick")) { if (r.s("nick").trim().isEmpty()) throw new Fail(0, "昵称不能为空"); r.me.nick = r.s("nick"); }
            if (r.p.containsKey("sign")) r.me.sign = r.s("sign");
            if (r.p.containsKey("face")) r.me.face = r.need("face");
            if (r.p.containsKey("birth")) r.me.birth = r.l("birth", r.me.birth);
            if (r.p.containsKey("likeKinds") || r.p.containsKey("kinds")) r.me.likeKinds = r.p.getOrDefault("likeKinds", r.s("kinds"));
            return null;
        });
        on("POST", "/user/face/apply", true, r -> { r.me.face = r.need("pic"); return null; });
        on("GET", "/user/status", true, r -> { U u = r.user("toUserId"); return !u.threshold || r.me.vip > 0; });
        on("GET", "/user/page", true, r -> page(usersJson(find(r.me, u -> u.sex != r.me.sex,
                Comparator.comparingLong((U u) -> -u.lastSeen).thenComparingLong(u -> -u.userId)), r.me), r, 20));
        on("GET", "/user/luck", true, r -> {
            List<U> list = find(r.me, u -> u.sex != r.me.sex && !r.me.follows.contains(u.userId), null);
            Collections.shuffle(list, random);
            return usersJson(list.subList(0, Math.min(10, list.size())), r.me);
        });
        on("POST", "/user/follow", true, r -> {
            U u = r.user("toUserId");
            if (u == r.me) throw new Fail(0, "不能关注自己");
            if (blocked(r.me, u)) throw new Fail(0, "无法关注该用户");
            r.me.follows.add(u.userId);
            return null;
        });
        on("POST", "/user/unfollow", true, r -> { r.me.follows.remove(r.user("toUserId").userId); return null; });
        on("GET", "/user/fans", true, r -> {
            U u = r.user("toUserId");
            return page(usersJson(find(null, x -> x.follows.contains(u.userId), null), r.me), r, 20);
        });
        on("GET", "/user/follows", true, r -> {
            List<U> list = new ArrayList<>();
            for (Long id : r.user("toUserId").follows) list.add(users.get(id));
            return page(usersJson(list, r.me), r, 20);
        });
        on("GET", "/user/looks", true, r -> {
            long until = r.l("until", 0) > 0 ? r.l("until", 0) : Long.MAX_VALUE;
            List<Map.Entry<Long, Long>> list = new ArrayList<>(r.me.looks.entrySet());
            list.removeIf(e -> e.getValue() >= until);
            list.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            List<JsonObject> out = new ArrayList<>();
            for (Map.Entry<Long, Long> e : list.subList(0, Math.min(r.i("size", 20), list.size()))) {
                JsonObject j = userJson(users.get(e.getKey()), r.me, null);
                j.addProperty("lastTime", e.getValue());
                out.add(j);
            }
            return out;
        });
        on("GET|POST", "/user/report", true, r -> {
            U u = r.user("toUserId");
            reports.add(o("userId", r.me.userId, "toUserId", u.userId, "type", r.i("type", 0), "content", r.s("content"), "time", System.currentTimeMillis()));
            return null;
        });
        on("POST", "/black/add", true, r -> {
            U u = r.user("toUserId");
            if (u == r.me) throw new Fail(0, "不能拉黑自己");
            r.me.black.add(u.userId);
            return null;
        });
        on("GET|POST", "/black/remove", true, r -> { r.me.black.remove(r.user("toUserId").userId); return null; });
        on("GET", "/black/list", true, r -> {
            List<U> list = new ArrayList<>();
            for (Long id : r.me.black) list.add(users.get(id));
            return page(usersJson(list, r.me), r, 100);
        });
        on("GET", "/option/get", true, r -> o("msgPush", r.me.msgPush, "callPush", r.me.callPush, "threshold", r.me.threshold));
        on("GET|POST", "/option/push", true, r -> {
            if (r.p.containsKey("msgPush")) r.me.msgPush = Boolean.parseBoolean(r.s("msgPush"));
            if (r.p.containsKey("callPush")) r.me.callPush = Boolean.parseBoolean(r.s("callPush"));
            return o("msgPush", r.me.msgPush, "callPush", r.me.callPush, "threshold", r.me.threshold);
        });
        on("GET|POST", "/option/threshold", true, r -> {
            r.me.threshold = Boolean.parseBoolean(r.need("threshold"));
            return userJson(r.me, r.me, r.token());
        });

        // ---- photos and uploads
        on("GET", "/photo/list", true, r -> {
            List<JsonObject> list = new ArrayList<>(r.user("toUserId").photos);
            Collections.reverse(list);
            return page(list, r, 100);
        });
        on("GET|POST", "/photo/add", true, r -> {
            JsonObject photo = o("id", nextPhoto++, "imgUrl", r.need("imgUrl"), "width", r.i("width", 0), "length", r.i("length", 0),
                    "createTime", System.currentTimeMillis());
            r.me.photos.add(photo);
            return photo;
        });
        on("GET|POST", "/photo/delete", true, r -> {
            long id = r.l("id", -1);
            if (!r.me.photos.removeIf(p -> p.get("id").getAsLong() == id)) throw new Fail(0, "照片不存在");
            return null;
        });
        for (String kind : new String[]{"image", "audio", "video", "cover"}) on("POST", "/upload/" + kind, false, this::upload);

        // ---- anchors
        on("GET", "/anchor/recommend", true, r -> page(anchorsJson(find(r.me, u -> u.auth == 2,
                Comparator.comparingInt((U u) -> -u.high).thenComparingLong(u -> -u.charm)), r.me), r, 20));
        on("GET", "/anchor/hot", true, r -> page(anchorsJson(find(r.me, u -> u.auth == 2,
                Comparator.comparingLong((U u) -> -u.charm)), r.me), r, 20));
        on("GET", "/anchor/new", true, r -> page(anchorsJson(find(r.me, u -> u.auth == 2,
                Comparator.comparingLong((U u) -> -u.userId)), r.me), r, 20));
        on("GET", "/anchor/price", true, r -> { U u = r.user("toUserId"); return u.auth == 2 ? anchorJson(u, r.me) : null; });
        on("GET", "/anchor/state", true, r -> r.me.cert);
        on("POST", "/anchor/certify", true, r -> {
            if (r.me.auth == 2) throw new Fail(0, "已认证");
            r.me.auth = 1;
            r.me.cert = o("id", r.me.userId, "videoUrl", r.need("videoUrl"), "imgUrl", r.s("imgUrl"), "code", r.s("code"), "state", 1);
            return null;
        });
        on("GET", "/anchor/charges", true, r -> {
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : seedList("charges")) if (e.getAsJsonObject().get("type").getAsInt() == r.i("type", 2)) list.add(e);
            return page(list, r, 100);
        });
        on("GET|POST", "/anchor/charge/set", true, r -> {
            JsonObject c = seedItem("charges", r.l("id", -1));
            if (r.me.auth != 2) throw new Fail(0, "请先完成主播认证");
            if (r.me.clv < c.get("clv").getAsInt()) throw new Fail(0, "魅力等级不足");
            if (c.get("type").getAsInt() == 2) r.me.videoPrice = c.get("price").getAsInt();
            else r.me.voicePrice = c.get("price").getAsInt();
            return null;
        });
        on("GET", "/anchor/free", true, r -> {
            List<JsonObject> out = new ArrayList<>();
            for (U u : find(r.me, u -> u.auth == 2 && u.sex != r.me.sex, null))
                out.add(o("userId", u.userId, "imgUrl", u.face, "sex", u.sex, "user", userJson(u, r.me, null),
                        "videoPrice", u.videoPrice, "voicePrice", u.voicePrice));
            return out;
        });

        // ---- greetings and horns
        on("GET|POST", "/hello/words", false, r -> seedList("helloWords"));
        on("GET", "/hello/users", true, r -> usersJson(first(find(r.me, u -> u.sex != r.me.sex,
                Comparator.comparingLong((U u) -> -u.lastSeen)), 9), r.me));
        on("POST", "/hello/send", true, r -> {
            String word = seedItem("helloWords", r.l("hwId", -1)).get("word").getAsString();
            int sent = 0;
            for (String id : r.need("toUids").split(",")) {
                U u = id.trim().isEmpty() ? null : users.get(Long.parseLong(id.trim()));
                if (u == null || u == r.me || blocked(r.me, u)) continue;
                deliver(r.me.userId, u.userId, P_CHAT, chat(r.me, u, TEXT, o("text", word)), word);
                sent++;
            }
            r.me.hiDay = today();
            return sent;
        });
        on("POST", "/horn/list", true, r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject h : horns) if (h.get("createTime").getAsLong() >= r.l("startTime", 0) && out.size() < 10) out.add(h);
            return out;
        });

        // ---- messages, gifts and money
        on("GET|POST", "/msg/send", true, r -> {
            Session call = r.l("sessionId", 0) > 0 ? session(r) : null;
            U to = r.user("toUserId");
            int type = r.i("type", TEXT);
            if (type != TEXT && type != IMAGE && type != VOICE) throw new Fail(0, "不支持的消息类型");
            JsonElement content;
            try { content = JsonParser.parseString(r.need("content")); } catch (Exception e) { throw new Fail(0, "消息格式错误"); }
            if (!content.isJsonObject()) throw new Fail(0, "消息格式错误");
            if (blocked(r.me, to)) throw new Fail(0, "对方已将你拉黑");
            String desc = type == TEXT && content.getAsJsonObject().has("text") ? content.getAsJsonObject().get("text").getAsString()
                    : type == IMAGE ? "[图片]" : "[语音]";
            if (call != null) {
                JsonObject c = videoContent(call, CHAT);
                c.addProperty("chatType", type);
                c.add("from", mu(r.me));
                c.add("to", mu(to));
                c.add("content", content);
                return deliver(r.me.userId, to.userId, VIDEO, c, desc);
            }
            return deliver(r.me.userId, to.userId, P_CHAT, chat(r.me, to, type, content), desc);
        });
        on("GET", "/gift/list", true, r -> {
            List<JsonElement> all = new ArrayList<>();
            seedList("gifts").forEach(all::add);
            return page(all, r, 100);
        });
        on("POST", "/gift/send", true, r -> {
            U to = r.user("toUserId");
            if (to == r.me) throw new Fail(0, "不能送礼物给自己");
            if (blocked(r.me, to)) throw new Fail(0, "对方已将你拉黑");
            JsonObject gift = seedItem("gifts", r.l("gid", -1));
            int count = Math.max(1, r.i("count", 1)), cost = gift.get("gold").getAsInt() * count;
            if (r.me.gold < cost) throw new Fail(0, "花币不足，请充值");
            r.me.gold -= cost;
            r.me.wealth += cost;
            to.charm += cost;
            to.earned += cost;
            to.gifts.merge(gift.get("id").getAsInt(), count, Integer::sum);
            String key = r.me.userId + "-" + to.userId + "-" + gift.get("id");
            int hits = r.i("started", 1) == 1 ? 1 : combos.getOrDefault(key, 0) + 1;
            combos.put(key, hits);
            String name = gift.get("name").getAsString();
            JsonObject g = o("id", gift.get("id"), "name", name, "imgUrl", gift.get("imgUrl"), "gold", gift.get("gold"), "action", 0);
            deliver(r.me.userId, to.userId, P_CHAT, chat(r.me, to, GIFT, o("count", count, "gift", g, "hitTimes", hits,
                    "hitType", r.i("hitType", 1), "text", "送给" + to.nick + " " + name + "x" + count)), "[礼物] " + name);
            horns.add(o("id", nextHorn++, "createTime", System.currentTimeMillis(), "userId", r.me.userId, "nick", r.me.nick,
                    "face", r.me.face, "content", "<USER=" + r.me.userId + ">" + r.me.nick + "</USER>送给<USER=" + to.userId + ">"
                            + to.nick + "</USER><GIFT=" + gift.get("id") + ">" + name + "</GIFT>x" + count));
            return o("gold", r.me.gold, "point", r.me.earned);
        });
        on("GET", "/gift/received", true, r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : r.user("toUserId").gifts.entrySet()) {
                JsonObject g = seedItem("gifts", e.getKey());
                list.add(o("id", e.getKey(), "name", g.get("name"), "imgUrl", g.get("imgUrl"), "count", e.getValue()));
            }
            return page(list, r, 100);
        });
        on("GET", "/money/balance", true, r -> o("gold", r.me.gold, "point", r.me.earned));
        on("GET", "/money/profit", true, r -> o("bounty", r.me.earned, "point", r.me.earned, "putBounty", r.me.earned));
        on("POST", "/money/withdraw", true, r -> {
            int money = r.i("money", 0);
            if (money <= 0) throw new Fail(0, "请输入提现金额");
            if (money > r.me.earned) throw new Fail(0, "可提现金额不足");
            r.me.earned -= money;
            return o("putBounty", r.me.earned);
        });
        on("GET", "/money/gold-packs", true, r -> seedList("goldPacks"));
        on("GET", "/money/vips", true, r -> seedList("vips"));
        on("GET", "/money/vip/*", true, r -> {
            if (!last(r.path).equals("" + r.me.userId)) throw new Fail(0, "用户不匹配");
            JsonArray a = new JsonArray();
            if (r.me.vip > 0) a.add(seedItem("vips", r.me.vip));
            return a;
        });
        on("POST", "/order/create", true, r -> {
            int type = r.i("type", 1);
            if (type != 1 && type != 2) throw new Fail(0, "订单类型错误");
            JsonObject item = seedItem(type == 1 ? "goldPacks" : "vips", r.l("itemId", -1));
            long num = nextOrder++;
            JsonObject order = o("orderNum", num, "userId", r.me.userId, "itemId", item.get("id"), "type", type,
                    "payWay", r.i("payWay", 2), "price", item.get("price"), "remark", item.get("name"),
                    "createTime", System.currentTimeMillis(), "wepayUrl", base + "/pay/" + num, "paid", false);
            orders.put(num, order);
            JsonObject shown = order.deepCopy();
            order.add("item", item);
            return shown;
        });

        // ---- calls
        on("POST", "/call/invite", true, r -> {
            U to = r.user("toUserId");
            int type = r.i("type", 2);
            if (to == r.me) throw new Fail(0, "不能呼叫自己");
            if (type != 1 && type != 2) throw new Fail(0, "通话类型错误");
            if (blocked(r.me, to)) throw new Fail(0, "对方已将你拉黑");
            if (!to.callPush) throw new Fail(0, "对方开启了免打扰");
            for (Session s : sessions.values())
                if (s.state < 2 && (s.from == to || s.to == to || s.from == r.me || s.to == r.me)) throw new Fail(0, "对方正忙，请稍后再试");
            Session s = new Session();
            s.id = nextSession++;
            s.from = r.me;
            s.to = to;
            s.type = type;
            s.free = r.i("free", 0) == 1;
            if (s.free && r.me.freeCallUsed) throw new Fail(0, "免费通话次数已用完");
            if (s.price() > r.me.gold) throw new Fail(0, "花币不足，请充值");
            s.created = System.currentTimeMillis();
            sessions.put(s.id, s);
            return s.id;
        });
        on("GET", "/call/pending", true, r -> {
            for (Session s : sessions.values()) if (s.state == 0 && s.to == r.me) return videoContent(s, 1);
            return null;
        });
        on("POST", "/call/answer", true, r -> {
            Session s = session(r);
            if (s.to != r.me) throw new Fail(0, "不是被叫方");
            if (s.state != 0) throw new Fail(0, "通话已结束");
            if (r.i("agree", 2) == 1) {
                s.state = 1;
                s.started = s.beat = System.currentTimeMillis();
                if (s.free) s.from.freeCallUsed = true;
                deliver(r.me.userId, s.from.userId, VIDEO, videoContent(s, START_VIDEO), "[视频通话]");
            } else end(s, r.me, REJECTED, "已拒绝");
            return null;
        });
        on("POST", "/call/cancel", true, r -> {
            Session s = session(r);
            if (s.state == 1) throw new Fail(0, "通话已接通");
            end(s, r.me, CALL_CANCEL, "已取消");
            return null;
        });
        on("GET|POST", "/call/free/cancel", true, r -> {
            for (Session s : sessions.values()) if (s.state == 0 && s.free && s.from == r.me) end(s, r.me, CALL_CANCEL, "已取消");
            return null;
        });
        on("POST", "/call/hangup", true, r -> {
            Session s = session(r);
            end(s, r.me, s.state == 0 ? CALL_CANCEL : FINISH_VIDEO, s.state == 0 ? "已取消" : null);
            return null;
        });

        // ---- IM relay (tools/im-protocol.md)
        on("POST", "/im/login", false, r -> { imOnline.put(imCheck(r, 0, "userSig invalid"), r.s("userSig")); return null; });
        on("POST", "/im/logout", false, r -> null);
        on("POST", "/im/send", false, r -> {
            String from = imCheck(r, -2, "userSig expired");
            JsonArray elems;
            try { elems = JsonParser.parseString(r.need("elems")).getAsJsonArray(); } catch (IllegalStateException | com.google.gson.JsonParseException e) { throw new Fail(0, "elems invalid"); }
            return store(from, r.need("to"), elems);
        });
        on("GET", "/im/poll", false, r -> {
            String id = r.need("identifier"), online = imOnline.get(id);
            // another IM login with a newer userSig took the account over: force offline
            if (online != null && !online.equals(r.s("userSig")) && online.equals(sigs.get(id))) throw new Fail(-3, "force offline");
            String me = imCheck(r, -2, "userSig expired");
            long after = r.l("after", 0);
            JsonArray out = new JsonArray();
            for (JsonObject m : messages)
                if (m.get("seq").getAsLong() > after && (me.equals(m.get("to").getAsString()) || me.equals(m.get("from").getAsString()))) out.add(m);
            return out;
        });
        on("POST", "/im/profile", false, r -> {
            U u = users.get(Long.parseLong(imCheck(r, -2, "userSig expired")));
            if (r.s("nick") != null && !r.s("nick").isEmpty()) u.nick = r.s("nick");
            if (r.s("faceUrl") != null && !r.s("faceUrl").isEmpty()) u.face = r.s("faceUrl");
            return null;
        });
        on("GET", "/im/profiles", false, r -> {
            JsonArray out = new JsonArray();
            for (String id : r.need("ids").split(",")) {
                long n;
                try { n = Long.parseLong(id.trim()); } catch (NumberFormatException e) { continue; }
                JsonObject sys = n == OFFICIAL || n == LOOKS ? systemUser(n) : null;
                U u = users.get(n);
                if (sys != null) out.add(o("identifier", id.trim(), "nick", sys.get("nick"), "faceUrl", sys.get("face")));
                else if (u != null) out.add(o("identifier", id.trim(), "nick", u.nick, "faceUrl", u.face));
            }
            return out;
        });
    }

    private static <T> List<T> first(List<T> list, int n) { return list.subList(0, Math.min(n, list.size())); }

    private JsonObject register(U u, Req r) {
        u.userId = nextUserId++;
        int sex = r.i("sex", 1);
        u.sex = (byte) (sex == 2 ? 2 : 1);
        u.nick = r.s("nick") != null && !r.s("nick").isEmpty() ? r.s("nick")
                : u.phone != null ? "用户" + u.phone.substring(7) : "用户" + u.userId;
        u.face = r.s("face") != null && !r.s("face").isEmpty() ? r.s("face") : base + "/img/face" + u.userId + ".png";
        users.put(u.userId, u);
        notice(OFFICIAL, u, seed.get("welcome").getAsString());
        return login(u);
    }

    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return p > q;
        }
        return false;
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }
}
