/*
 * Stand-in replacement for the app's backend, which can't be had (contract: docs/API.md). One plain
 * ServerSocket on 127.0.0.1 answers, by path only, the API (/v1/..., /v2/..., legacy /login, /user/...),
 * the web pages (/apphtml/...), the WeChat bind link (/wechat/bind), WeChat's sign-in service
 * (/sns/...: a plain stand-in), uploads (PUT or POST of raw bytes with a valid "token" header to any
 * media path), media (catalogue files in media/, then uploads) and the speech scorer WebSocket
 * (/engzoscorer/stream/upload). Everything is kept in memory.
 * No SMS can be sent: check codes go to System.out and lastSmsCode(phone) gives them to tests.
 * The app is pointed here with -Dmec.backend=127.0.0.1:<port> (AsyncHttpUtils.backend).
 * Data: catalogue.json and media/ in the folder named by -Dmec.server.dir, default <user.dir>/stubs/server.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class MecServer {
    private static final Gson GSON = new Gson();
    private static final String WS_PATH = "/engzoscorer/stream/upload";

    private final int wantedPort;
    private final File dir;
    private ServerSocket serverSocket;
    private final SecureRandom random = new SecureRandom();
    private final long started = System.currentTimeMillis() / 1000;

    // catalogue
    private JsonObject cat;
    private final Map<Integer, JsonObject> cats = new LinkedHashMap<>();   // cid -> category (main and sub)
    private final Map<String, JsonObject> items = new LinkedHashMap<>();   // "type:id" -> item (+ cid, type)

    // state
    private final Map<String, User> users = new HashMap<>();               // username -> user
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();           // "reg:tele" / "forgot:tele" -> {code, expiry ms}
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, User> bindKeys = new HashMap<>();            // one-time WeChat bind keys
    private final Set<String> weChatCodes = new HashSet<>();               // sign-in codes used (each once)
    private final Map<String, String> weChatTokens = new HashMap<>();      // WeChat access_token -> openid
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<Creation> creations = new ArrayList<>();
    private int nextUid = 10001;
    private int nextUbid = 1;

    static class User {
        int uid, stars, goods;
        String username, password, nickname = "", avatar = "", birthday = "", unionid = "";
        String createdAt, updatedAt, lastLoginAt = "", lastLoginPlatform = "", lastDaily = "";
        final Set<String> owned = new HashSet<>();                         // bought "type:id"
        final Set<String> opened = new HashSet<>();                        // fetched with */has
        final Map<String, Integer> bestStars = new HashMap<>();            // "3:bookid" / "4:wordsid"
        final Map<Integer, Integer> bestScores = new HashMap<>();          // bookid -> hundredths
        final Map<Integer, Long> played = new LinkedHashMap<>();           // wordsid -> epoch s
        final LinkedList<Integer> bookcase = new LinkedList<>();           // vbid, newest first
        final Map<String, long[]> logs = new LinkedHashMap<>();            // uniq_sign -> {cid, id, start ms, end ms}
    }

    static class Creation {
        int ubid, uid, bookid, cid, scores, stars, goods;
        String audios, diyScores;
        long updatedAt;
        final Set<Integer> likers = new HashSet<>();
    }

    static class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
    }

    public MecServer(int port) {
        this.wantedPort = port;
        String d = System.getProperty("mec.server.dir");
        this.dir = d != null ? new File(d) : new File(System.getProperty("user.dir"), "stubs/server");
    }

    public static void main(String[] args) throws Exception {
        MecServer server = new MecServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("MecServer on 127.0.0.1:" + server.getPort() + "; run the app with -Dmec.backend=127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        loadCatalogue();
        serverSocket = new ServerSocket(wantedPort, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket s = serverSocket.accept();
                    Thread c = new Thread(() -> serve(s), "MecServer-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "MecServer-accept");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
    }

    /** Tests only: the last SMS check code made for this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastCodes.get(phone);
    }

    /** Tests only (the app never calls it): adds stars to a registered user. */
    public synchronized void grantStars(String username, int n) {
        users.get(username).stars += n;
    }

    // ---------------------------------------------------------------- catalogue

    private void loadCatalogue() throws IOException {
        cat = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, "catalogue.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        int order = 0;
        for (JsonElement m : cat.getAsJsonArray("categories")) {
            JsonObject main = m.getAsJsonObject();
            main.addProperty("parent_id", 0);
            main.addProperty("level", 1);
            main.addProperty("order_num", ++order);
            cats.put(i(main, "cid"), main);
            int subOrder = 0;
            for (JsonElement s : main.getAsJsonArray("subs")) {
                JsonObject sub = s.getAsJsonObject();
                sub.addProperty("type", i(main, "type"));
                sub.addProperty("parent_id", i(main, "cid"));
                sub.addProperty("level", 2);
                sub.addProperty("order_num", ++subOrder);
                cats.put(i(sub, "cid"), sub);
                int itemOrder = 0;
                for (JsonElement it : sub.getAsJsonArray("items")) {
                    JsonObject item = it.getAsJsonObject();
                    item.addProperty("cid", i(sub, "cid"));
                    item.addProperty("type", i(main, "type"));
                    item.addProperty("order_num", ++itemOrder);
                    items.put(i(main, "type") + ":" + i(item, "id"), item);
                }
            }
        }
    }

    private static int i(JsonObject o, String k) {
        return o.get(k).getAsInt();
    }

    private static String s(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    private static String join(JsonObject item, String list, String field) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : item.getAsJsonArray(list)) {
            b.append(b.length() > 0 ? "|" : "").append(s(e.getAsJsonObject(), field));
        }
        return b.toString();
    }

    private List<JsonObject> itemsOf(int type, int cid) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject it : items.values()) {
            if (i(it, "type") == type && (cid == 0 || i(it, "cid") == cid)) l.add(it);
        }
        return l;
    }

    private static String key(JsonObject item) {
        return i(item, "type") + ":" + i(item, "id");
    }

    private boolean locked(User u, JsonObject item) {
        return i(item, "cost") > 0 && !u.owned.contains(key(item));
    }

    private JsonObject catJson(JsonObject c) {
        return obj("cid", i(c, "cid"), "title", s(c, "title"), "pic", s(c, "pic"), "type", i(c, "type"),
                "parent_id", i(c, "parent_id"), "level", i(c, "level"), "organ_id", 0, "order_num", i(c, "order_num"),
                "updated_at", started, "deleted_at", 0);
    }

    /** The list/recommend shape of an item for this user. */
    private JsonObject itemJson(User u, JsonObject it) {
        int type = i(it, "type");
        JsonObject o = obj("cid", i(it, "cid"), "cost", i(it, "cost"), "ios_order_id", 0,
                "is_locked", locked(u, it) ? "true" : "false", "pic", s(it, "pic"), "title", s(it, "title"));
        int id = i(it, "id");
        if (type == 1) {
            o.addProperty("movieid", id);
        } else if (type == 3) {
            o.addProperty("bookid", id);
            o.addProperty("stars", u.bestStars.getOrDefault(key(it), 0));
            o.addProperty("scores", u.bestScores.getOrDefault(id, 0));
        } else if (type == 4) {
            o.addProperty("wordsid", id);
            o.addProperty("stars", u.bestStars.getOrDefault(key(it), 0));
        } else {
            o.addProperty("vbid", id);
            o.addProperty("age_level", i(it, "age_level"));
            o.addProperty("created_at", started);
        }
        return o;
    }

    private JsonObject vbookJson(JsonObject it) {
        return obj("vbid", i(it, "id"), "cid", i(it, "cid"), "cost", i(it, "cost"), "order_num", i(it, "order_num"),
                "title", s(it, "title"), "is_recommend", 0, "desc", s(it, "desc"), "pic", s(it, "pic"),
                "images", join(it, "pages", "image"), "videos", join(it, "pages", "video"), "age_level", i(it, "age_level"),
                "updated_at", started, "created_at", started, "deleted_at", 0);
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            o.add((String) kv[k], kv[k + 1] instanceof JsonElement ? (JsonElement) kv[k + 1] : GSON.toJsonTree(kv[k + 1]));
        }
        return o;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket socket) {
        try (Socket sock = socket) {
            sock.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            String[] rl = line.split(" ");
            Map<String, String> h = new HashMap<>();
            for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
                int c = l.indexOf(':');
                if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(Locale.ROOT), l.substring(c + 1).trim());
            }
            if ("websocket".equalsIgnoreCase(h.get("upgrade"))) {
                if (rl[1].startsWith(WS_PATH)) {
                    sock.setSoTimeout(0);
                    scorer(in, out, h.get("sec-websocket-key"));
                } else {
                    write(out, "GET", new Reply(404, "text/plain", "no such socket".getBytes(StandardCharsets.UTF_8)));
                }
                return;
            }
            byte[] body = readBody(in, h);
            Reply r;
            try {
                r = handle(rl[0], rl[1], h, body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            write(out, rl[0], r);
        } catch (IOException ignored) {
            // client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString("ISO-8859-1");
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0; off < n; ) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new EOFException();
            off += r;
        }
        return b;
    }

    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                b.write(readN(in, n));
            }
            for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
                // trailers
            }
            return b.toByteArray();
        }
        return readN(in, Integer.parseInt(h.getOrDefault("content-length", "0")));
    }

    private static void write(OutputStream out, String method, Reply r) throws IOException {
        String head = "HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : r.code == 404 ? " Not Found" : " Error") + "\r\n"
                + "Content-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) out.write(r.body);
        out.flush();
    }

    private static Map<String, String> form(String s) {
        Map<String, String> p = new HashMap<>();
        if (s == null || s.isEmpty()) return p;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
        return p;
    }

    private Reply handle(String method, String target, Map<String, String> h, byte[] body) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> p = form(q < 0 ? "" : target.substring(q + 1));
        boolean api = path.startsWith("/v1/") || path.startsWith("/v2/") || path.equals("/login") || path.startsWith("/user/");
        if (api) {
            if (!"GET".equals(method) && !String.valueOf(h.get("content-type")).startsWith("multipart")) {
                p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            JsonObject reply;
            synchronized (this) {
                reply = api(path.startsWith("/v") ? path : "/v1" + path, p, h.get("token"), h.get("host"));
            }
            return new Reply(200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
        synchronized (this) {
            if (path.startsWith("/apphtml/")) return page(path.substring("/apphtml/".length()), p);
            if (path.equals("/wechat/bind")) return bindPage(p.get("key"));
            if (path.startsWith("/sns/")) return new Reply(200, "application/json; charset=utf-8", weChat(path, p).toString().getBytes(StandardCharsets.UTF_8));
            if ("PUT".equals(method) || "POST".equals(method)) {
                if (tokens.get(h.get("token")) == null) return html(401, "<p>A valid token is needed to upload.</p>");
                uploads.put(path, body);
                return new Reply(200, "application/json; charset=utf-8", ok(path).toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return media(path);
    }

    private Reply media(String path) {
        int bang = path.indexOf('!');
        if (bang >= 0) path = path.substring(0, bang);
        byte[] b;
        synchronized (this) {
            b = uploads.get(path);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        File f = new File(dir, "media/" + name);
        try {
            if (b == null && !name.isEmpty() && f.isFile()) b = Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            b = null;
        }
        if (b == null) return new Reply(404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("mp3") ? "audio/mpeg" : ext.equals("wav") ? "audio/wav" : ext.equals("mp4") ? "video/mp4"
                : "application/octet-stream";
        return new Reply(200, type, b);
    }

    // ---------------------------------------------------------------- API

    private static JsonObject reply(int status, String message, Object data) {
        return obj("status", status, "message", message, "data", data);
    }

    private static JsonObject ok(Object data) {
        return reply(2001, "ok", data);
    }

    private static JsonObject err(String message) {
        return reply(2002, message, message);
    }

    private JsonObject api(String path, Map<String, String> p, String token, String host) {
        switch (path) {
            case "/v1/login": return login(p);
            case "/v1/register/checkcode": return checkcode("reg", p.get("tele"), "huhu_fff_");
            case "/v1/forgot/checkcode": return checkcode("forgot", p.get("tele"), "CODE_SALT_PLACEHOLDER");
            case "/v1/register": return register(p);
            case "/v1/forgot/reset": return reset(p);
            case "/v1/themes/pic": return ok(cat.get("themes"));
            default:
        }
        User u = token == null ? null : tokens.get(token);
        if (u == null) return reply(2003, "Please sign in again", "Please sign in again");
        switch (path) {
            case "/v1/user/info": return ok(userJson(u, token, true));
            case "/v1/user/update": return update(u, p);
            case "/v1/user/changepassword": return changePassword(u, p);
            case "/v1/js/heads": return ok(cat.get("heads"));
            case "/v1/user/bind/wechatqrcode": return qrcode(u, host);
            case "/v1/user/bind/wechat": return bindWechat(u, p.get("userinfo"));
            case "/v1/user/unbind/wechat": u.unionid = ""; return ok("");
            case "/v1/user/reward/daily": return daily(u);
            case "/v2/cat/main": return catMain();
            case "/v2/cat/sub": return catSub(num(p, "pid"), null);
            case "/v1/cat/recommend": return recommend(u);
            case "/v2/recommend/welcome": return welcome(u);
            case "/v2/monster/says": return ok(cat.get("monster_says"));
            case "/v1/movie/listwithstatus": return list(u, 1, num(p, "cid"));
            case "/v1/book/listwithscore": return list(u, 3, num(p, "cid"));
            case "/v1/words/listwithstatus": return list(u, 4, num(p, "cid"));
            case "/v2/vbook/listwithstatus": return list(u, 7, num(p, "cid"));
            case "/v1/movie/has": return has(u, 1, num(p, "movieid"));
            case "/v1/book/has": return has(u, 3, num(p, "bookid"));
            case "/v1/words/has": return has(u, 4, num(p, "wordsid"));
            case "/v2/vbook/has": return has(u, 7, num(p, "vbid"));
            case "/v1/user/buy": return buy(u, num(p, "content_type"), num(p, "content_id"));
            case "/v1/book/diy": return diy(u, p);
            case "/v1/book/rank": return rank(u, num(p, "bookid"), num(p, "page"), p.containsKey("perpage") ? num(p, "perpage") : 100);
            case "/v1/book/rank/goods": return like(u, num(p, "ubid"));
            case "/v1/book/diy/single": return single(num(p, "ubid"));
            case "/v1/book/diy/del": return delCreation(u, num(p, "ubid"));
            case "/v2/book/mybook": return mybook(u, num(p, "cid"));
            case "/v1/book/mycat": return catSub(num(p, "pid"), u);
            case "/v1/book/myreview": return myreview(u);
            case "/v1/words/played": return played(u, num(p, "wordsid"), p.get("stars"));
            case "/v2/vbook/recommend": return vbookRecommend(u, num(p, "cid"));
            case "/v2/vbook/recommend/rand": return vbookRand(u, num(p, "age_level"));
            case "/v2/vbook/bookcase/record": return bookcase(u, num(p, "vbid"), true);
            case "/v2/vbook/bookcase/del": return bookcase(u, num(p, "vbid"), false);
            case "/v2/vbook/bookcase/list": return bookcaseList(u);
            case "/v1/report/log/start": return studyLog(u, p, 2);
            case "/v1/report/log/end": return studyLog(u, p, 3);
            default: return err("Unknown request " + path);
        }
    }

    private static int num(Map<String, String> p, String k) {
        return parse(p.get(k));
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken(User u) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String t = md5(u.uid + ":" + Base64.getEncoder().encodeToString(b));
        tokens.put(t, u);
        return t;
    }

    private JsonObject userJson(User u, String token, boolean info) {
        JsonObject o = obj("uid", u.uid, "username", u.username, "nickname", u.nickname, "avatar", u.avatar,
                "birthday", u.birthday, "stars", u.stars, "token", token, "last_login_at", u.lastLoginAt,
                "last_login_platform", u.lastLoginPlatform, "unionid", u.unionid, "created_at", u.createdAt,
                "updated_at", u.updatedAt, "deleted_at", "");
        if (info) {
            o.addProperty("role_id", 1);
            o.addProperty("goods", u.goods);
        }
        return o;
    }

    private JsonObject login(Map<String, String> p) {
        User u = users.get(String.valueOf(p.get("username")).trim());
        if (u == null || !u.password.equals(p.get("password"))) return err("Wrong phone number or password");
        u.lastLoginAt = now();
        u.lastLoginPlatform = String.valueOf(p.getOrDefault("platform", ""));
        return reply(2001, "Signed in", userJson(u, newToken(u), false));
    }

    private JsonObject checkcode(String kind, String tele, String salt) {
        if (tele == null || tele.trim().isEmpty()) return err("Please enter a phone number");
        tele = tele.trim();
        if (kind.equals("reg") && users.containsKey(tele)) return err("This phone number is already registered");
        if (kind.equals("forgot") && !users.containsKey(tele)) return err("This phone number is not registered");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(kind + ":" + tele, new String[]{code, String.valueOf(System.currentTimeMillis() + 10 * 60 * 1000)});
        lastCodes.put(tele, code);
        System.out.println("[MecServer] SMS to " + tele + ": your check code is " + code);
        return reply(2001, "The check code has been sent", md5(salt + code));
    }

    private boolean takeCode(String kind, String tele, String code) {
        String[] c = codes.get(kind + ":" + tele);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < System.currentTimeMillis()) return false;
        codes.remove(kind + ":" + tele);
        return true;
    }

    private JsonObject register(Map<String, String> p) {
        String tele = String.valueOf(p.get("tele")).trim();
        if (users.containsKey(tele)) return err("This phone number is already registered");
        if (!takeCode("reg", tele, p.get("code"))) return err("The check code is wrong or has expired");
        String password = p.get("password");
        if (password == null || password.isEmpty()) return err("Please enter a password");
        User u = new User();
        u.uid = nextUid++;
        u.username = tele;
        u.password = password;
        u.createdAt = u.updatedAt = u.lastLoginAt = now();
        u.lastLoginPlatform = String.valueOf(p.getOrDefault("platform", ""));
        users.put(tele, u);
        return reply(2001, "Registered", userJson(u, newToken(u), false));
    }

    private void dropTokens(User u) {
        tokens.values().removeIf(x -> x == u);
    }

    private JsonObject reset(Map<String, String> p) {
        User u = users.get(String.valueOf(p.get("tele")).trim());
        if (u == null) return err("This phone number is not registered");
        if (!takeCode("forgot", u.username, p.get("code"))) return err("The check code is wrong or has expired");
        if (p.get("password") == null || p.get("password").isEmpty()) return err("Please enter a password");
        u.password = p.get("password");
        u.updatedAt = now();
        dropTokens(u);
        return reply(2001, "The password has been reset", obj("nickname", u.nickname));
    }

    private JsonObject changePassword(User u, Map<String, String> p) {
        if (!u.password.equals(p.get("old_password"))) return err("The old password is wrong");
        if (p.get("new_password") == null || p.get("new_password").isEmpty()) return err("Please enter a new password");
        u.password = p.get("new_password");
        u.updatedAt = now();
        dropTokens(u);
        return reply(2001, "The password has been changed, please sign in again", "");
    }

    private JsonObject update(User u, Map<String, String> p) {
        // A field that comes empty keeps its value: the edit screen sends what the user did not retype as "".
        u.nickname = keep(u.nickname, p.get("nickname"));
        u.avatar = keep(u.avatar, p.get("avatar"));
        u.birthday = keep(u.birthday, p.get("birthday"));
        u.updatedAt = now();
        return reply(2001, "Saved", obj("nickname", u.nickname, "avatar", u.avatar, "birthday", u.birthday));
    }

    private static String keep(String old, String v) {
        return v == null || v.isEmpty() ? old : v;
    }

    private JsonObject qrcode(User u, String host) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        String k = md5(Base64.getEncoder().encodeToString(b));
        bindKeys.put(k, u);
        return ok("http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/wechat/bind?key=" + k);
    }

    private JsonObject bindWechat(User u, String userinfo) {
        String unionid = "";
        try {
            JsonObject w = JsonParser.parseString(userinfo).getAsJsonObject();
            unionid = w.has("unionid") ? s(w, "unionid") : w.has("openid") ? s(w, "openid") : "";
        } catch (RuntimeException ignored) {
            // not JSON
        }
        if (unionid.isEmpty()) return err("No WeChat user in the request");
        for (User o : users.values()) {
            if (o != u && unionid.equals(o.unionid)) return err("This WeChat account is bound to another user");
        }
        u.unionid = unionid;
        return reply(2001, "WeChat is bound", "");
    }

    private JsonObject daily(User u) {
        String today = LocalDate.now().toString();
        if (today.equals(u.lastDaily)) return err("You have already checked in today");
        u.lastDaily = today;
        u.stars += i(cat, "daily_reward");
        return reply(2001, "Checked in", obj("stars", u.stars));
    }

    private JsonObject catMain() {
        JsonArray list = new JsonArray();
        for (JsonObject c : cats.values()) {
            if (i(c, "level") == 1) list.add(catJson(c));
        }
        return ok(obj("version", cat.get("version"), "passed_scores", cat.get("passed_scores"), "share_tips", cat.get("share_tips"), "list", list));
    }

    /** Sub-categories of pid; with a user (book/mycat) only those holding the user's creations. */
    private JsonObject catSub(int pid, User mine) {
        JsonArray list = new JsonArray();
        for (JsonObject c : cats.values()) {
            if (i(c, "parent_id") != pid || i(c, "level") != 2) continue;
            boolean has = false;
            for (Creation cr : creations) has |= mine != null && cr.uid == mine.uid && cr.cid == i(c, "cid");
            if (mine != null && !has) continue;
            JsonObject o = catJson(c);
            o.addProperty("red_bot", 0);
            list.add(o);
        }
        return ok(list);
    }

    private JsonObject list(User u, int type, int cid) {
        JsonArray a = new JsonArray();
        for (JsonObject it : itemsOf(type, cid)) {
            a.add(type == 7 ? vbookListJson(u, it) : itemJson(u, it));
        }
        return ok(a);
    }

    private JsonObject vbookListJson(User u, JsonObject it) {
        return obj("vbid", i(it, "id"), "cid", i(it, "cid"), "cost", i(it, "cost"), "title", s(it, "title"), "pic", s(it, "pic"),
                "age_level", i(it, "age_level"), "is_locked", locked(u, it) ? "true" : "false", "ios_order_id", 0);
    }

    private JsonObject recommend(User u) {
        JsonArray a = new JsonArray();
        for (int type : new int[]{1, 3, 4}) {
            JsonArray l = new JsonArray();
            String title = "";
            for (JsonObject it : itemsOf(type, 0)) {
                if (l.size() == 0) title = s(cats.get(i(cats.get(i(it, "cid")), "parent_id")), "title");
                if (l.size() < 4) {
                    JsonObject o = itemJson(u, it);
                    o.addProperty("ios_order_id", "mec" + i(it, "id")); // here a text id, as in the app's sample of this reply
                    l.add(o);
                }
            }
            a.add(obj("recommend_id", type, "age", 0, "content_type", type, "title", title, "list", l));
        }
        return ok(a);
    }

    /** One item of each kind that the user has not opened yet. */
    private JsonObject welcome(User u) {
        JsonArray l = new JsonArray();
        for (int type : new int[]{1, 3, 4, 7}) {
            for (JsonObject it : itemsOf(type, 0)) {
                if (!u.opened.contains(key(it))) {
                    l.add(obj("content_type", type, "content", itemJson(u, it)));
                    break;
                }
            }
        }
        String[] w = s(cat, "welcome").split("@@", 2);
        String name = u.nickname.isEmpty() ? "" : " " + u.nickname;
        return ok(obj("welcome", w[0] + name + "@@" + (w.length > 1 ? w[1] : ""), "cancel_recommend", cat.get("cancel_recommend"),
                "continue_recommend", cat.get("continue_recommend"), "finish_recommend", cat.get("finish_recommend"),
                "reward", cat.get("reward"), "list", l));
    }

    private JsonObject has(User u, int type, int id) {
        JsonObject it = items.get(type + ":" + id);
        if (it == null) return err("Not found");
        if (locked(u, it)) return err("Please unlock it first");
        u.opened.add(key(it));
        JsonObject o;
        if (type == 1) {
            o = obj("movieid", id, "cid", i(it, "cid"), "cost", i(it, "cost"), "title", s(it, "title"), "pic", s(it, "pic"),
                    "letv_uv", "", "video_url", s(it, "video"), "order_num", i(it, "order_num"), "updated_at", started, "deleted_at", 0);
        } else if (type == 3) {
            o = obj("bookid", id, "cid", i(it, "cid"), "cost", i(it, "cost"), "title", s(it, "title"), "pic", s(it, "pic"),
                    "images", join(it, "pages", "image"), "audios", join(it, "pages", "audio"), "texts", join(it, "pages", "text"),
                    "updated_at", started, "deleted_at", 0);
        } else if (type == 4) {
            JsonArray words = new JsonArray();
            StringBuilder names = new StringBuilder();
            for (JsonElement e : it.getAsJsonArray("words")) {
                words.add(wordJson(e.getAsJsonObject()));
                names.append(names.length() > 0 ? "," : "").append(s(e.getAsJsonObject(), "word"));
            }
            o = obj("wordsid", id, "cid", i(it, "cid"), "cost", i(it, "cost"), "title", s(it, "title"), "pic", s(it, "pic"),
                    "words", names.toString(), "order_num", i(it, "order_num"), "updated_at", started, "deleted_at", 0, "words_list", words);
        } else {
            o = vbookJson(it);
        }
        return ok(o);
    }

    private JsonObject wordJson(JsonObject w) {
        return obj("wordid", i(w, "wordid"), "word", s(w, "word"), "image", s(w, "image"), "audio", s(w, "audio"),
                "structs", s(w, "structs"), "updated_at", started, "deleted_at", 0);
    }

    private JsonObject buy(User u, int type, int id) {
        JsonObject it = items.get(type + ":" + id);
        if (it == null) return err("Not found");
        int cost = i(it, "cost");
        if (locked(u, it)) {
            if (u.stars < cost) return err("You need " + cost + " stars to unlock this; you have " + u.stars);
            u.stars -= cost;
        }
        u.owned.add(key(it));
        return reply(2001, "Unlocked", obj("stars", u.stars));
    }

    private JsonObject diy(User u, Map<String, String> p) {
        JsonObject it = items.get("3:" + num(p, "bookid"));
        if (it == null) return err("Not found");
        if (locked(u, it)) return err("Please unlock it first");
        Creation c = new Creation();
        c.ubid = nextUbid++;
        c.uid = u.uid;
        c.bookid = num(p, "bookid");
        c.cid = i(it, "cid");
        c.scores = Math.max(0, num(p, "scores"));
        c.stars = Math.max(0, Math.min(5, num(p, "stars")));
        c.audios = String.valueOf(p.getOrDefault("diy_audios", ""));
        c.diyScores = String.valueOf(p.getOrDefault("diy_scores", ""));
        c.updatedAt = System.currentTimeMillis() / 1000;
        earn(u, key(it), c.stars);
        u.bestScores.merge(c.bookid, c.scores, Math::max);
        int lower = 0, others = 0;
        for (Creation b : bests(c.bookid)) {
            if (b.uid == u.uid) continue;
            others++;
            if (b.scores < c.scores) lower++;
        }
        creations.add(c);
        return reply(2001, "Saved", obj("per", others == 0 ? 100 : 100 * lower / others, "rank", rankOf(c), "stars", c.stars, "ubid", c.ubid));
    }

    /** Stars earned = the improvement on the user's best for this item, so replays can't farm them. */
    private void earn(User u, String key, int stars) {
        int best = u.bestStars.getOrDefault(key, 0);
        if (stars > best) {
            u.stars += stars - best;
            u.bestStars.put(key, stars);
        }
    }

    /** Each user's best creation of a book, best first. */
    private List<Creation> bests(int bookid) {
        Map<Integer, Creation> best = new LinkedHashMap<>();
        for (Creation c : creations) {
            Creation b = best.get(c.uid);
            if (c.bookid == bookid && (b == null || c.scores > b.scores)) best.put(c.uid, c);
        }
        List<Creation> l = new ArrayList<>(best.values());
        l.sort((a, b) -> a.scores != b.scores ? b.scores - a.scores : a.ubid - b.ubid);
        return l;
    }

    private int rankOf(Creation c) {
        int r = 1;
        for (Creation b : bests(c.bookid)) {
            if (b.uid != c.uid && b.scores > c.scores) r++;
        }
        return r;
    }

    private User byUid(int uid) {
        for (User u : users.values()) {
            if (u.uid == uid) return u;
        }
        return null;
    }

    private Creation creation(int ubid) {
        for (Creation c : creations) {
            if (c.ubid == ubid) return c;
        }
        return null;
    }

    private JsonObject rank(User u, int bookid, int page, int perpage) {
        List<Creation> l = bests(bookid);
        String userRank = "0", userScores = "0";
        JsonArray all = new JsonArray();
        for (int k = 0; k < l.size(); k++) {
            Creation c = l.get(k);
            User o = byUid(c.uid);
            if (c.uid == u.uid) {
                userRank = String.valueOf(k + 1);
                userScores = String.valueOf(c.scores);
            }
            if (k >= page * perpage && k < (page + 1) * perpage) {
                all.add(obj("avatar", o.avatar, "goods", c.goods, "id", c.ubid, "is_gooded", c.likers.contains(u.uid) ? 1 : 0,
                        "nickname", o.nickname, "scores", String.valueOf(c.scores), "ubid", c.ubid, "uid", c.uid));
            }
        }
        return ok(obj("user_rank", userRank, "user_scores", userScores, "all_rank", all));
    }

    private JsonObject like(User u, int ubid) {
        Creation c = creation(ubid);
        if (c == null) return err("This recording is gone");
        if (!c.likers.add(u.uid)) return err("You have already liked it");
        c.goods++;
        byUid(c.uid).goods++;
        return reply(2001, "Liked", obj("goods", c.goods));
    }

    private JsonObject single(int ubid) {
        Creation c = creation(ubid);
        if (c == null) return err("This recording is gone");
        JsonObject it = items.get("3:" + c.bookid);
        return ok(obj("bookid", c.bookid, "cid", c.cid, "diy_audio", c.audios, "goods", c.goods, "images", join(it, "pages", "image"),
                "nickname", byUid(c.uid).nickname, "pic", s(it, "pic"), "rank", rankOf(c), "stars", String.valueOf(c.stars),
                "texts", join(it, "pages", "text"), "title", s(it, "title"), "ubid", c.ubid, "uid", c.uid, "updated_at", c.updatedAt));
    }

    private JsonObject delCreation(User u, int ubid) {
        Creation c = creation(ubid);
        if (c == null || c.uid != u.uid) return err("You can only delete your own recordings");
        creations.remove(c);
        return reply(2001, "Deleted", "");
    }

    private JsonObject mybook(User u, int cid) {
        JsonArray a = new JsonArray();
        for (int k = creations.size() - 1; k >= 0; k--) {
            Creation c = creations.get(k);
            if (c.uid != u.uid || (cid != 0 && c.cid != cid)) continue;
            JsonObject it = items.get("3:" + c.bookid);
            a.add(obj("ubid", c.ubid, "uid", c.uid, "bookid", c.bookid, "cid", c.cid, "pcid", i(cats.get(c.cid), "parent_id"),
                    "updated_at", c.updatedAt, "pic", s(it, "pic"), "title", s(it, "title"), "scores", c.scores, "rank", rankOf(c)));
        }
        return ok(a);
    }

    /** Words of the word sets the user has played, grouped by their first letter. */
    private JsonObject myreview(User u) {
        Map<String, JsonArray> groups = new TreeMap<>();
        for (int wordsid : u.played.keySet()) {
            for (JsonElement e : items.get("4:" + wordsid).getAsJsonArray("words")) {
                JsonObject w = e.getAsJsonObject();
                groups.computeIfAbsent(s(w, "word").substring(0, 1).toUpperCase(Locale.ROOT), g -> new JsonArray()).add(wordJson(w));
            }
        }
        JsonObject o = new JsonObject();
        groups.forEach(o::add);
        return ok(o);
    }

    private JsonObject played(User u, int wordsid, String stars) {
        JsonObject it = items.get("4:" + wordsid);
        if (it == null) return err("Not found");
        if (locked(u, it)) return err("Please unlock it first");
        int got = stars == null || stars.isEmpty() ? 5 : Math.max(0, Math.min(5, parse(stars)));
        earn(u, key(it), got);
        u.played.put(wordsid, System.currentTimeMillis() / 1000);
        return reply(2001, "Saved", obj("stars", got));
    }

    private JsonObject vbookRecommend(User u, int cid) {
        JsonArray a = new JsonArray();
        for (JsonObject c : cats.values()) {
            if (i(c, "parent_id") != cid || i(c, "level") != 2) continue;
            JsonArray l = new JsonArray();
            for (JsonObject it : itemsOf(7, i(c, "cid"))) l.add(vbookListJson(u, it));
            a.add(obj("cid", i(c, "cid"), "title", s(c, "title"), "order_num", i(c, "order_num"), "list", l));
        }
        return ok(a);
    }

    private JsonObject vbookRand(User u, int age) {
        // Up to 4 stories (The End has 4 slots): the age's first, then others.
        List<JsonObject> l = new ArrayList<>(), rest = new ArrayList<>();
        for (JsonObject it : itemsOf(7, 0)) {
            (i(it, "age_level") == age ? l : rest).add(it);
        }
        Collections.shuffle(l, random);
        Collections.shuffle(rest, random);
        l.addAll(rest);
        JsonArray a = new JsonArray();
        for (JsonObject it : l.subList(0, Math.min(4, l.size()))) a.add(vbookListJson(u, it));
        return ok(a);
    }

    private JsonObject bookcase(User u, int vbid, boolean add) {
        if (items.get("7:" + vbid) == null) return err("Not found");
        u.bookcase.remove(Integer.valueOf(vbid));
        if (add) u.bookcase.addFirst(vbid);
        return reply(2001, add ? "Added to the bookcase" : "Removed from the bookcase", "");
    }

    private JsonObject bookcaseList(User u) {
        JsonArray a = new JsonArray();
        for (int vbid : u.bookcase) {
            JsonObject o = vbookJson(items.get("7:" + vbid));
            o.addProperty("created_at", String.valueOf(started));
            a.add(o);
        }
        return ok(a);
    }

    private JsonObject studyLog(User u, Map<String, String> p, int slot) {
        String sign = p.get("uniq_sign");
        if (sign == null || sign.isEmpty()) return err("No uniq_sign");
        u.logs.computeIfAbsent(sign, x -> new long[]{num(p, "cid"), num(p, "content_id"), 0, 0})[slot] = System.currentTimeMillis();
        return ok("");
    }

    // ---------------------------------------------------------------- pages

    private static Reply html(int code, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Magic English</title></head><body>" + body + "</body></html>";
        return new Reply(code, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Reply page(String name, Map<String, String> p) {
        switch (name) {
            case "report.html": return report(tokens.get(p.get("token")));
            case "faqs.html":
                return html(200, "<h1>FAQs</h1><h3>How does my child earn stars?</h3><p>By reading books aloud, finishing spelling games"
                        + " and the daily check-in. Each book or word set counts its best result.</p><h3>What are stars for?</h3>"
                        + "<p>Locked books, movies, word sets and stories are unlocked with stars.</p><h3>Where are the recordings?</h3>"
                        + "<p>Under My Creations; other children can listen to them in the ranking and like them.</p>");
            case "about.html":
                return html(200, "<h1>About</h1><p>Magic English helps children read, watch, spell and listen in English.</p>");
            case "forum.html":
                return html(200, "<h1>Parents forum</h1><p>Share your child's progress and questions with other parents.</p>");
            default:
                return html(404, "<p>No such page.</p>");
        }
    }

    private Reply report(User u) {
        if (u == null) {
            return html(200, "<p>Please sign in again.</p><p><a href=\"app://login?status=2003\">Sign in</a></p>"
                    + "<script>location.href='app://login?status=2003';</script>");
        }
        int sessions = 0;
        long ms = 0;
        Set<Long> books = new HashSet<>();
        for (long[] l : u.logs.values()) {
            if (l[2] > 0 && l[3] > l[2]) {
                sessions++;
                ms += l[3] - l[2];
                books.add(l[1]);
            }
        }
        int mine = 0;
        for (Creation c : creations) mine += c.uid == u.uid ? 1 : 0;
        return html(200, "<h1>Study report</h1><p>" + esc(u.nickname.isEmpty() ? u.username : u.nickname) + "</p><ul>"
                + "<li>Stars: " + u.stars + "</li><li>Reading sessions: " + sessions + " (" + books.size() + " books, "
                + (ms / 60000) + " min)</li><li>Word sets played: " + u.played.size() + "</li><li>Likes received: " + u.goods
                + "</li><li>Unlocked: " + u.owned.size() + "</li></ul><p><a href=\"app://mycreations\">My creations (" + mine + ")</a></p>");
    }

    private Reply bindPage(String key) {
        User u = key == null ? null : bindKeys.remove(key);
        if (u == null) return html(200, "<p>This link has expired. Please show a new QR code in the app.</p>");
        if (u.unionid.isEmpty()) u.unionid = "wx" + md5("unionid:" + u.uid).substring(0, 26);
        return html(200, "<p>WeChat is now bound to " + esc(u.nickname.isEmpty() ? u.username : u.nickname) + ".</p>");
    }

    /**
     * Plain stand-in for WeChat's sign-in service (/sns/oauth2/access_token, /sns/userinfo): the token
     * and openid come from the code, which is good once; the user info from the token.
     */
    private JsonObject weChat(String path, Map<String, String> p) {
        if (path.equals("/sns/oauth2/access_token")) {
            String code = p.getOrDefault("code", "");
            // Any non-empty code that has not been used before is taken here, and none of them
            // expires. WeChat's access_token endpoint only accepts a code it issued after the user
            // agreed, and rejects one that has expired. It also checks the appid, secret and
            // grant_type parameters, which are not read here.
            if (code.isEmpty() || !weChatCodes.add(code)) return obj("errcode", 40029, "errmsg", "invalid code");
            String openid = "o" + md5("openid:" + code).substring(0, 27);
            String token = md5("access_token:" + code);
            weChatTokens.put(token, openid);
            // The reply gives expires_in as 7200 seconds, but entries in weChatTokens are never
            // removed, so a token keeps working for as long as the server runs. WeChat's access
            // tokens stop working once that time has passed.
            return obj("access_token", token, "expires_in", 7200, "openid", openid, "scope", "snsapi_userinfo");
        }
        String openid = weChatTokens.get(p.get("access_token"));
        if (path.equals("/sns/userinfo") && openid != null && openid.equals(p.get("openid"))) {
            // WeChat's userinfo reply also carries fields such as sex and headimgurl. This reply
            // always has exactly three fields: the openid, a unionid derived from it, and a
            // nickname made from characters 1 to 6 of the openid.
            return obj("openid", openid, "unionid", "u" + md5("unionid:" + openid).substring(0, 27), "nickname", "WeChat " + openid.substring(1, 7));
        }
        // Any other /sns/ path, such as WeChat's refresh_token or auth check, gets this
        // invalid-credential error here instead of the reply WeChat would give.
        return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid");
    }

    // ---------------------------------------------------------------- speech scorer (WebSocket)

    private void scorer(InputStream in, OutputStream out, String wsKey) throws IOException {
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((wsKey + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        Scorer sc = new Scorer();
        ByteArrayOutputStream msg = new ByteArrayOutputStream();
        int msgOp = 0;
        while (true) {
            int b0 = in.read(), b1 = in.read();
            if (b0 < 0 || b1 < 0) return;
            int op = b0 & 0x0f;
            long len = b1 & 0x7f;
            if (len == 126) len = ((in.read() & 0xff) << 8) | (in.read() & 0xff);
            else if (len == 127) {
                len = 0;
                for (int k = 0; k < 8; k++) len = (len << 8) | (in.read() & 0xff);
            }
            byte[] mask = (b1 & 0x80) != 0 ? readN(in, 4) : null;
            byte[] data = readN(in, (int) len);
            for (int k = 0; mask != null && k < data.length; k++) data[k] ^= mask[k & 3];
            if (op == 8) {
                frame(out, 8, data.length >= 2 ? new byte[]{data[0], data[1]} : new byte[0]);
                return;
            }
            if (op == 9) {
                frame(out, 10, data);
                continue;
            }
            if (op == 10) continue;
            if (op != 0) msgOp = op;
            msg.write(data);
            if ((b0 & 0x80) == 0) continue;
            byte[] m = msg.toByteArray();
            msg.reset();
            if (msgOp != 1 && msgOp != 2) continue;
            if (sc.head(m)) {
                continue;
            }
            if (m.length == 3 && m[0] == 'E' && m[1] == 'O' && m[2] == 'S') {
                frame(out, 2, sc.result());
            } else if (sc.feed(m)) {
                frame(out, 2, Scorer.packet("{}", 0));
            }
        }
    }

    private static void frame(OutputStream out, int op, byte[] data) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(0x80 | op);
        if (data.length < 126) {
            f.write(data.length);
        } else if (data.length < 65536) {
            f.write(126);
            f.write(data.length >> 8);
            f.write(data.length);
        } else {
            f.write(127);
            for (int k = 7; k >= 0; k--) f.write((int) ((long) data.length >> (8 * k)));
        }
        f.write(data);
        synchronized (out) {
            out.write(f.toByteArray());
            out.flush();
        }
    }

    /**
     * Scores one read-aloud from the audio alone: 16 kHz 16-bit little-endian mono PCM is cut into 20 ms
     * windows; a window is voiced when its RMS is above a noise floor. overall = 100 * sqrt of how well the
     * voiced time matches the time the reference text takes to read (0.4 s a word, at least 0.6 s).
     */
    static class Scorer {
        static final int RATE = 16000, WINDOW = 320, FLOOR = 500;
        int words;
        double endpointSeconds = 3.0;
        long samples, voicedWindows, silentRun;
        boolean endpointSent;
        int odd = -1;
        long sumSq;
        int inWindow;

        /** The request head: 4-byte big-endian length + base64 of {"type":"readaloud",...,"reference":...}. */
        boolean head(byte[] m) {
            if (m.length < 5 || (((m[0] & 0xff) << 24) | ((m[1] & 0xff) << 16) | ((m[2] & 0xff) << 8) | (m[3] & 0xff)) != m.length - 4) {
                return false;
            }
            JsonObject req;
            try {
                req = JsonParser.parseString(new String(Base64.getDecoder().decode(new String(m, 4, m.length - 4, StandardCharsets.ISO_8859_1)),
                        StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return false;
            }
            if (!req.has("reference")) return false;
            String ref = req.get("reference").getAsString().trim();
            words = ref.isEmpty() ? 0 : ref.split("\\s+").length;
            if (req.has("endpoint-seconds")) endpointSeconds = req.get("endpoint-seconds").getAsDouble();
            return true;
        }

        /** Takes audio; true once when, after some speech, endpoint-seconds of silence passed (the app stops then). */
        boolean feed(byte[] b) {
            for (byte x : b) {
                if (odd < 0) {
                    odd = x & 0xff;
                    continue;
                }
                int v = (short) ((x << 8) | odd);
                odd = -1;
                samples++;
                sumSq += (long) v * v;
                if (++inWindow == WINDOW) {
                    if (Math.sqrt(sumSq / (double) WINDOW) > FLOOR) {
                        voicedWindows++;
                        silentRun = 0;
                    } else {
                        silentRun++;
                    }
                    inWindow = 0;
                    sumSq = 0;
                }
            }
            if (!endpointSent && voicedWindows > 0 && silentRun * WINDOW >= endpointSeconds * RATE) {
                endpointSent = true;
                return true;
            }
            return false;
        }

        byte[] result() {
            if (samples == 0) return packet("{\"error\":41030,\"message\":\"no audio received\"}", 1);
            double voiced = voicedWindows * WINDOW / (double) RATE;
            double expected = Math.max(0.6, 0.4 * words);
            double ratio = voiced / expected;
            int overall = (int) Math.round(100 * Math.sqrt(Math.min(ratio, ratio == 0 ? 0 : 1 / ratio)));
            return packet("{\"overall\":" + overall + "}", 1);
        }

        /** 4 bytes (big-endian length of the JSON) + {"result": base64(result), "flag": flag}. */
        static byte[] packet(String result, int flag) {
            byte[] j = ("{\"result\":\"" + Base64.getEncoder().encodeToString(result.getBytes(StandardCharsets.UTF_8))
                    + "\",\"flag\":" + flag + "}").getBytes(StandardCharsets.UTF_8);
            byte[] b = new byte[4 + j.length];
            b[0] = (byte) (j.length >> 24);
            b[1] = (byte) (j.length >> 16);
            b[2] = (byte) (j.length >> 8);
            b[3] = (byte) j.length;
            System.arraycopy(j, 0, b, 4, j.length);
            return b;
        }
    }
}
