// Stand-in for the company server (accounts and content, see /work/shared/server-api.md), the SMS
// gateway (codes are printed, "SMS to <phone>: <code>"), Qiniu's upload host (form upload at "/")
// and Polyv's video cloud (polyv/videos/{vid}, polyv/files/{vid}.mp4). It keeps users, SMS codes,
// tokens and feedback in memory, reads the book from stubs/server/data (system property server.data)
// and builds the files it serves from it: resource zips, solid placeholder PNGs, a placeholder APK.
// Plain HTTP/1.1 on a loopback ServerSocket, one request per connection: the JDK's HttpServer refuses
// paths starting with "//", which the app sends ("host//lessons/..").
// Alone: mvn -q compile exec:java -Dexec.mainClass=server.StandInServer -Dexec.args=8080
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StandInServer {

    /** Detail paths by Consts.ChapterType (1..9). */
    static final String[] TYPES = {null, "heat_maps", "time_lapses", "partials", "virtual_realities",
            "rotation360s", "inner_structs", "polyv_videos", "zoom_ins", "multi_angles"};
    static final String[] EDITABLE = {"name", "full_name", "school_name", "school_province", "school_city",
            "school_county", "school_code"};
    static final String BUCKET = "avatars";

    static class Account {
        JsonObject user = new JsonObject();
        String password;
        boolean banned, nameChanged;
        int blocked;

        int id() {
            return user.get("id").getAsInt();
        }
    }

    static class Token {
        final int uid;
        final long exp;

        Token(int uid, long exp) {
            this.uid = uid;
            this.exp = exp;
        }
    }

    /**
     * One exchange. Request: path with doubled slashes collapsed and no leading "/", headers (lower-case
     * names), query/form/multipart fields, the first JSON object of the body. Response: status, type, bytes.
     */
    static class Req {
        String method, path, host;
        Map<String, String> headers = new HashMap<>(), params = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        JsonObject body = new JsonObject();
        int status = 200;
        String type = "text/plain", reqId;
        byte[] out = new byte[0];
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final File dataDir = new File(System.getProperty("server.data", "stubs/server/data"));
    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String accessKey = hex(10), secretKey = hex(20);
    private long accessTtl = 7200, refreshTtl = 30 * 86400;
    private int latestApk, bookId, uploads, planCount;

    private final Map<Integer, Account> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>(), refreshTokens = new HashMap<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final Map<String, Integer> uploadKeys = new HashMap<>();

    private JsonObject book;
    private final Map<Integer, JsonArray> resources = new HashMap<>(), plans = new HashMap<>();
    private final Map<String, JsonObject> details = new HashMap<>(), videos = new HashMap<>();
    /** Served bytes by request path: files/zips/.., files/thumbs/.., files/app-N.apk, files/avatars/.., polyv/files/... */
    private final Map<String, byte[]> blobs = new HashMap<>();

    public StandInServer(int port) throws IOException {
        load();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public void start() {
        pool.execute(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket connection = socket.accept();
                        pool.execute(new Runnable() {
                            public void run() {
                                serve(connection);
                            }
                        });
                    }
                } catch (IOException closed) {
                    // stop() closed the socket
                }
            }
        });
    }

    public void stop() throws IOException {
        socket.close();
        pool.shutdownNow();
    }

    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    /** The code waiting to be validated for that phone (null when none is pending). */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Makes that user's signed-in requests answer 115 (banned) or 116 (muted); 0 lifts it. */
    public synchronized void setBlocked(String phone, int code) {
        for (Account a : users.values()) {
            if (phone.equals(a.user.get("phone").getAsString())) a.blocked = code;
        }
    }

    /** Lifetimes of tokens issued from now on (defaults 2 hours and 30 days). */
    public synchronized void setTokenTtl(long accessSeconds, long refreshSeconds) {
        accessTtl = accessSeconds;
        refreshTtl = refreshSeconds;
    }

    /** The version apk_version_latest offers, served at files/app-N.apk. */
    public synchronized void setLatestApkVersion(int version) throws IOException {
        latestApk = version;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("placeholder.txt"));
        zip.write(("Placeholder APK, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
        zip.close();
        blobs.put("files/app-" + version + ".apk", bytes.toByteArray());
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Stand-in server at " + server.url());
    }

    // ---------------------------------------------------------------- data

    private void load() throws IOException {
        JsonObject data = JsonParser.parseString(new String(read("content.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        String date = data.get("date").getAsString();
        byte[] video = read(data.get("video_file").getAsString());
        setLatestApkVersion(data.get("apk_version").getAsInt());
        for (Map.Entry<String, JsonElement> v : data.getAsJsonObject("videos").entrySet()) {
            JsonObject d = v.getValue().getAsJsonObject();
            byte[] mp4 = read(d.get("file").getAsString());
            blobs.put("polyv/files/" + v.getKey() + ".mp4", mp4);
            JsonObject info = new JsonObject();
            info.addProperty("vid", v.getKey());
            info.add("title", d.get("title"));
            info.add("duration", d.get("duration"));
            JsonArray sizes = new JsonArray();
            for (int i = 0; i < 3; i++) {
                sizes.add(mp4.length);
            }
            info.add("filesize", sizes);
            videos.put(v.getKey(), info);
        }
        book = data.getAsJsonObject("book");
        bookId = book.get("id").getAsInt();
        node(book, "book", null, 0, 0);
        int gi = 0;
        for (JsonElement ge : book.getAsJsonArray("grades")) {
            JsonObject grade = node(ge.getAsJsonObject(), "grade", "book_id", bookId, ++gi);
            int ci = 0;
            for (JsonElement ce : grade.getAsJsonArray("chapters")) {
                JsonObject chapter = node(ce.getAsJsonObject(), "chapter", "grade_id", grade.get("id").getAsInt(), ++ci);
                int li = 0;
                for (JsonElement le : chapter.getAsJsonArray("public_lessons")) {
                    JsonObject lesson = node(le.getAsJsonObject(), "lesson", "chapter_id", chapter.get("id").getAsInt(), ++li);
                    int lessonId = lesson.get("id").getAsInt();
                    JsonArray res = lesson.remove("resources").getAsJsonArray();
                    lesson.addProperty("res_count", res.size());
                    resources.put(lessonId, resources(lessonId, res, date, video));
                    JsonArray lessonPlans = lesson.remove("plans").getAsJsonArray();
                    for (JsonElement p : lessonPlans) {
                        JsonObject plan = p.getAsJsonObject();
                        plan.addProperty("id", ++planCount);
                        plan.addProperty("created_at", date);
                        plan.addProperty("updated_at", date);
                        plan.addProperty("lesson_id", lessonId);
                    }
                    plans.put(lessonId, lessonPlans);
                }
            }
        }
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject d = u.getAsJsonObject();
            Account a = newAccount(d.get("phone").getAsString(), d.get("name").getAsString(), d.get("password").getAsString());
            a.user.add("full_name", d.get("full_name"));
            a.banned = d.has("banned") && d.get("banned").getAsBoolean();
        }
    }

    /** Fills the derived fields of a book-tree node and generates its thumbnail. */
    private JsonObject node(JsonObject o, String kind, String parentKey, int parentId, int index) {
        String thumb = kind + o.get("id").getAsInt() + ".png";
        o.addProperty("thumb", thumb);
        blobs.put("files/thumbs/" + thumb, png(thumb));
        if (parentKey != null) {
            o.addProperty(parentKey, parentId);
            o.addProperty("index", index);
        }
        return o;
    }

    private JsonArray resources(int lessonId, JsonArray list, String date, byte[] video) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            JsonObject r = e.getAsJsonObject();
            int id = r.get("id").getAsInt(), type = r.get("type").getAsInt();
            String folder = TYPES[type] + "_" + id, path;
            JsonObject detail = r.getAsJsonObject("detail");
            if (type == 7) {
                path = "polyv/files/" + detail.get("vid").getAsString() + ".mp4";
            } else {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(bytes);
                pack(detail, folder, zip, new HashSet<String>(), video);
                zip.close();
                path = "files/zips/" + folder + ".zip";
                blobs.put(path, bytes.toByteArray());
            }
            details.put(TYPES[type] + "/" + id, detail);
            byte[] blob = blobs.get(path);
            String thumb = "res" + id + ".png";
            blobs.put("files/thumbs/" + thumb, png(thumb));

            JsonObject meta = new JsonObject();
            meta.addProperty("id", id);
            meta.addProperty("res_type", type);
            meta.add("name", r.get("name"));
            meta.addProperty("tag", TYPES[type]);
            meta.addProperty("thumb", thumb);
            meta.addProperty("file_size", blob.length);
            meta.addProperty("md5", toHex(digest("MD5", blob)));
            meta.addProperty("meta_type", TYPES[type]);
            meta.addProperty("meta_id", id);
            meta.addProperty("created_at", date);
            meta.addProperty("updated_at", date);
            // A video's zip_url is its Polyv vid, which the app hands to the Polyv SDK.
            meta.addProperty("zip_url", type == 7 ? detail.get("vid").getAsString() : path);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("ver", 1);
            o.addProperty("lesson_id", lessonId);
            o.add("name", r.get("name"));
            o.add("brief", r.get("name"));
            o.add("intro", r.has("intro") ? r.get("intro") : new JsonPrimitive(""));
            o.addProperty("created_at", date);
            o.addProperty("updated_at", date);
            o.addProperty("index", out.size() + 1);
            o.add("meta_info", meta);
            out.add(o);
        }
        return out;
    }

    /** Puts every .png/.mp4 named in a detail into the zip and rewrites the name to "/folder/name". */
    private JsonElement pack(JsonElement e, String folder, ZipOutputStream zip, Set<String> done, byte[] video) throws IOException {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                m.setValue(pack(m.getValue(), folder, zip, done, video));
            }
            return e;
        }
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, pack(a.get(i), folder, zip, done, video));
            }
            return e;
        }
        String name = e.getAsString();
        if (!name.matches(".+\\.(png|mp4)")) {
            return e;
        }
        if (done.add(name)) {
            zip.putNextEntry(new ZipEntry(name));
            // Heat maps are read at screen coordinates and zoom-ins cropped down in 200 steps of
            // 1/200 of the screen width, so theirs are screen-sized.
            boolean big = folder.startsWith("heat_maps") || folder.startsWith("zoom_ins");
            zip.write(name.endsWith(".mp4") ? video : big ? png(folder + "/" + name, 1280, 800) : png(folder + "/" + name));
            zip.closeEntry();
        }
        return new JsonPrimitive(folder + "/" + name);
    }

    private Account newAccount(String phone, String name, String password) {
        Account a = new Account();
        a.user.addProperty("id", users.size() + 1);
        a.user.addProperty("phone", phone);
        a.user.addProperty("name", name);
        for (String k : new String[]{"full_name", "avatar_url", "school_name", "school_province", "school_city", "school_county"}) {
            a.user.addProperty(k, "");
        }
        a.user.addProperty("school_code", 0);
        a.user.addProperty("book_id", bookId);
        a.password = toHex(digest("SHA-256", password.getBytes(StandardCharsets.UTF_8)));
        users.put(a.id(), a);
        return a;
    }

    // ---------------------------------------------------------------- requests

    /** Reads one request from the connection, answers it and closes the connection. */
    private void serve(Socket connection) {
        try (Socket c = connection) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            Req q = new Req();
            String[] line = readLine(in).split(" ");
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                q.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
            OutputStream out = c.getOutputStream();
            if ("100-continue".equalsIgnoreCase(q.headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            byte[] body = new byte[0];
            if ("chunked".equalsIgnoreCase(q.headers.get("transfer-encoding"))) {
                ByteArrayOutputStream chunks = new ByteArrayOutputStream();
                for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0; n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                    chunks.write(readBytes(in, n));
                    readLine(in);
                }
                body = chunks.toByteArray();
            } else if (q.headers.containsKey("content-length")) {
                body = readBytes(in, Integer.parseInt(q.headers.get("content-length")));
            }
            synchronized (this) {
                try {
                    parse(q, line[0], line[1], body);
                    route(q);
                } catch (Exception e) {
                    e.printStackTrace();
                    error(q, 500, 500, String.valueOf(e));
                }
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + q.status + (q.status < 400 ? " OK" : " Error") + "\r\n");
            head.append("Content-Type: ").append(q.type).append("\r\nContent-Length: ").append(q.out.length).append("\r\n");
            if (q.reqId != null) {
                head.append("X-Reqid: ").append(q.reqId).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(q.out);
            out.flush();
        } catch (IOException e) {
            System.out.println("connection dropped: " + e.getMessage());
        }
    }

    private void route(Req q) throws Exception {
        String p = q.path;
        String[] s = p.split("/");
        if (p.isEmpty() && q.method.equals("POST")) {
            qiniuUpload(q);
        } else if (p.equals("users/login")) {
            login(q);
        } else if (p.equals("post/sms/request")) {
            String phone = string(q.body.getAsJsonObject("sms"), "phone");
            if (phone == null || !phone.matches("\\d{11}")) {
                error(q, 400, 102, "phone must be 11 digits");
                return;
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("SMS to " + phone + ": " + code);
            json(q, 200, result());
        } else if (p.equals("post/sms/validate")) {
            validate(q, q.body.getAsJsonObject("sms"));
        } else if (p.equals("users/refresh")) {
            refresh(q);
        } else if (p.equals("qiniu/url")) {
            JsonObject o = new JsonObject();
            o.addProperty("url", q.host + "files/thumbs/" + string(q.body, "res_name"));
            json(q, 200, o);
        } else if (s.length == 3 && p.startsWith("update/users/")) {
            updateUser(q, users.get(number(s[2])));
        } else if (s.length == 3 && p.startsWith("polyv/videos/") && videos.containsKey(s[2])) {
            json(q, 200, videos.get(s[2]));
        } else if (blobs.containsKey(p) && !p.startsWith("files/zips/")) {
            file(q, p);
        } else {
            Account me = auth(q);
            if (me != null) {
                routeAuthorized(q, me, p, s);
            }
        }
    }

    private void routeAuthorized(Req q, Account me, String p, String[] s) {
        if (blobs.containsKey(p)) {
            file(q, p);
        } else if (s.length == 3 && p.startsWith("get/users/")) {
            if (own(q, me, s[2])) {
                json(q, 200, result("user", me.user));
            }
        } else if (s.length == 4 && s[0].equals("users") && p.endsWith("/feedbacks/create")) {
            if (own(q, me, s[1])) {
                JsonObject f = q.body.getAsJsonObject("feedback");
                f.addProperty("user_id", me.id());
                feedbacks.add(f);
                json(q, 200, result("id", new JsonPrimitive(feedbacks.size())));
            }
        } else if (s.length == 3 && s[0].equals("users") && s[2].equals("request_avatar_upload")) {
            if (own(q, me, s[1])) {
                String key = "avatars/" + me.id() + "-" + (++uploads);
                uploadKeys.put(key, me.id());
                JsonObject policy = new JsonObject();
                policy.addProperty("scope", BUCKET + ":" + key);
                policy.addProperty("deadline", now() + 3600);
                String encoded = base64(gson.toJson(policy).getBytes(StandardCharsets.UTF_8));
                JsonObject o = new JsonObject();
                o.addProperty("uptoken", accessKey + ":" + base64(sign(encoded)) + ":" + encoded);
                o.addProperty("res_name", key);
                json(q, 200, o);
            }
        } else if (p.equals("apk_version_latest")) {
            String ver = q.params.get("ver");
            if (latestApk > (ver == null ? 0 : number(ver))) {
                JsonObject o = new JsonObject();
                o.addProperty("ver", latestApk);
                o.addProperty("url", q.host + "files/app-" + latestApk + ".apk");
                json(q, 200, o);
            } else {
                // an empty 200 answer
            }
        } else if (s.length == 3 && p.startsWith("get/books/") && number(s[2]) == bookId) {
            json(q, 200, book);
        } else if (p.equals("get/resources") && resources.containsKey(number(q.params.get("lesson_id")))) {
            JsonArray list = resources.get(number(q.params.get("lesson_id"))).deepCopy();
            for (JsonElement r : list) {
                JsonObject meta = r.getAsJsonObject().getAsJsonObject("meta_info");
                if (meta.get("res_type").getAsInt() != 7) {
                    meta.addProperty("zip_url", q.host + meta.get("zip_url").getAsString());
                }
            }
            json(q, 200, list);
        } else if (s.length == 3 && s[0].equals("lessons") && s[2].equals("teaching_plans") && plans.containsKey(number(s[1]))) {
            json(q, 200, plans.get(number(s[1])));
        } else if (details.containsKey(p)) {
            json(q, 200, details.get(p));
        } else {
            error(q, 404, 404, "not found: " + p);
        }
    }

    // ---------------------------------------------------------------- accounts

    private void login(Req q) {
        String identity = q.params.get("identity"), password = q.params.get("password");
        Account found = null;
        for (Account a : users.values()) {
            if (identity != null && (identity.equals(string(a.user, "phone")) || identity.equals(string(a.user, "name")))) {
                found = a;
            }
        }
        if (found == null || password == null || !found.password.equals(toHex(digest("SHA-256", password.getBytes(StandardCharsets.UTF_8))))) {
            error(q, 400, 108, "wrong identity or password");
        } else if (found.banned) {
            error(q, 403, 115, "user banned");
        } else {
            json(q, 200, session(found, result()));
        }
    }

    /** The three shapes of post/sms/validate: change phone (uid), register (nick_name), reset password. */
    private void validate(Req q, JsonObject sms) {
        String phone = string(sms, "phone"), code = string(sms, "sms_code");
        Account owner = null;
        for (Account a : users.values()) {
            if (string(a.user, "phone").equals(phone)) {
                owner = a;
            }
        }
        if (sms.has("uid")) {
            Account a = users.get(number(string(sms, "uid")));
            if (!checkCode(phone, code)) {
                error(q, 400, 104, "wrong sms code");
            } else if (a == null) {
                error(q, 404, 100, "user not found");
            } else if (owner != null && owner != a) {
                error(q, 400, 105, "phone already taken");
            } else {
                a.user.addProperty("phone", phone);
                json(q, 200, result("user", a.user));
            }
        } else if (sms.has("nick_name")) {
            if (!checkCode(phone, code)) {
                error(q, 400, 104, "wrong sms code");
                return;
            }
            JsonObject o = result();
            o.addProperty("user_exists", owner != null);
            if (owner == null) {
                owner = newAccount(phone, string(sms, "nick_name"), string(sms, "password"));
            }
            json(q, 200, session(owner, o));
        } else if (owner == null) {
            error(q, 400, 106, "unknown phone");
        } else if (!checkCode(phone, code)) {
            error(q, 400, 104, "wrong sms code");
        } else {
            owner.password = toHex(digest("SHA-256", string(sms, "password").getBytes(StandardCharsets.UTF_8)));
            json(q, 200, result("user", owner.user));
        }
    }

    private boolean checkCode(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private void refresh(Req q) {
        String token = q.params.get("refresh_token");
        if (token == null) {
            token = string(q.body, "refresh_token");
        }
        String header = q.headers.get("authorization");
        if (token == null && header != null) {
            token = header.replaceFirst("^Bearer ", "");
        }
        Token t = token == null ? null : refreshTokens.remove(token);
        if (t == null || t.exp <= now()) {
            error(q, 401, 401, t == null ? "unknown refresh token" : "refresh token expired");
        } else {
            json(q, 200, session(users.get(t.uid), result()));
        }
    }

    private void updateUser(Req q, Account a) {
        JsonObject fields = q.body.has("user") ? q.body.getAsJsonObject("user") : q.body;
        if (a == null) {
            error(q, 404, 100, "user not found");
            return;
        }
        if (fields.has("name") && !fields.get("name").getAsString().equals(string(a.user, "name"))) {
            if (a.nameChanged) {
                error(q, 403, 403, "the name can be changed only once");
                return;
            }
            a.nameChanged = true;
        }
        for (String k : EDITABLE) {
            if (fields.has(k)) {
                a.user.add(k, fields.get(k));
            }
        }
        json(q, 200, a.user);
    }

    private JsonObject session(Account a, JsonObject o) {
        String access = hex(16), refresh = hex(16);
        accessTokens.put(access, new Token(a.id(), now() + accessTtl));
        refreshTokens.put(refresh, new Token(a.id(), now() + refreshTtl));
        o.add("user", a.user);
        o.addProperty("access_token", access);
        o.addProperty("access_exp", String.valueOf(now() + accessTtl));
        o.addProperty("refresh_token", refresh);
        o.addProperty("refresh_exp", String.valueOf(now() + refreshTtl));
        return o;
    }

    /** The account of the Bearer access token, or null after answering 401. */
    private Account auth(Req q) {
        String header = q.headers.get("authorization");
        Token t = header == null ? null : accessTokens.get(header.replaceFirst("^Bearer ", ""));
        if (t == null || t.exp <= now()) {
            error(q, 401, 401, t == null ? "missing or invalid token" : "token expired");
            return null;
        }
        Account me = users.get(t.uid);
        if (me.blocked != 0) {
            error(q, 403, me.blocked, me.blocked == 115 ? "user banned" : "user muted");
            return null;
        }
        return me;
    }

    private boolean own(Req q, Account me, String id) {
        if (number(id) != me.id()) {
            error(q, 403, 403, "not your account");
            return false;
        }
        return true;
    }

    /** Qiniu form upload: checks the token's signature and deadline, stores the file under the policy's key. */
    private void qiniuUpload(Req q) {
        String token = q.params.get("token");
        String[] t = token == null ? new String[0] : token.split(":");
        if (t.length != 3 || !t[0].equals(accessKey) || !t[1].equals(base64(sign(t[2])))) {
            qiniuError(q, 401, "bad token");
            return;
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        String key = policy.get("scope").getAsString().substring(BUCKET.length() + 1);
        if (policy.get("deadline").getAsLong() < now()) {
            qiniuError(q, 401, "token out of date");
        } else if (q.params.containsKey("key") && !key.equals(q.params.get("key"))) {
            qiniuError(q, 403, "key doesn't match with scope");
        } else if (!q.parts.containsKey("file")) {
            qiniuError(q, 400, "file is empty");
        } else {
            byte[] data = q.parts.get("file");
            blobs.put("files/" + key, data);
            // Unlike Qiniu, which knows nothing of the app's accounts, this upload also sets the
            // uploading user's avatar_url, found through the key that request_avatar_upload
            // recorded in uploadKeys.
            users.get(uploadKeys.get(key)).user.addProperty("avatar_url", q.host + "files/" + key);
            // The hash always takes Qiniu's small-file etag form (0x16, then the SHA-1 of the
            // whole file, URL-safe Base64), whatever the size; real Qiniu switches to a 0x96
            // prefix and a SHA-1 of the per-4 MB-block SHA-1s for files over 4 MB.
            byte[] etag = ByteBuffer.allocate(21).put((byte) 0x16).put(digest("SHA-1", data)).array();
            JsonObject o = new JsonObject();
            o.addProperty("key", key);
            o.addProperty("hash", base64(etag));
            q.reqId = hex(8);
            json(q, 200, o);
        }
    }

    private void qiniuError(Req q, int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        json(q, status, o);
    }

    // ---------------------------------------------------------------- plumbing

    private void parse(Req q, String method, String target, byte[] raw) throws IOException {
        q.method = method;
        int mark = target.indexOf('?');
        q.path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/").replaceFirst("^/", "");
        if (mark >= 0) {
            form(q.params, target.substring(mark + 1));
        }
        String type = q.headers.get("content-type");
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (type != null && type.startsWith("multipart/")) {
            multipart(q, raw, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
        } else if (type != null && type.contains("urlencoded")) {
            form(q.params, text);
        } else if (text.startsWith("[") || text.startsWith("{")) {
            JsonElement e = JsonParser.parseString(text);
            q.body = (e.isJsonArray() ? e.getAsJsonArray().get(0) : e).getAsJsonObject();
        }
        String host = q.headers.get("host");
        q.host = host == null ? url() : "http://" + host + "/";
    }

    private static void form(Map<String, String> params, String text) throws IOException {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static void multipart(Req q, byte[] raw, String boundary) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find() && part.endsWith("\r\n")) {
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                q.parts.put(m.group(1), value);
                q.params.put(m.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private void json(Req q, int status, JsonElement body) {
        q.status = status;
        q.type = "application/json; charset=utf-8";
        q.out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    private void error(Req q, int status, int code, String message) {
        JsonObject o = result();
        o.addProperty("code", code);
        o.addProperty("resultCode", code);
        o.addProperty("msg", message);
        json(q, status, o);
    }

    private void file(Req q, String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1);
        String type = ext.equals("png") ? "image/png" : ext.equals("mp4") ? "video/mp4" : ext.equals("zip") ? "application/zip"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        q.type = type;
        q.out = blobs.get(path);
    }

    private static JsonObject result() {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        return o;
    }

    private static JsonObject result(String key, JsonElement value) {
        JsonObject o = result();
        o.add(key, value);
        return o;
    }

    private static String string(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static int number(String s) {
        return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, name).toPath());
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static byte[] readBytes(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int got = 0, r; got < n; got += r) {
            if ((r = in.read(b, got, n - got)) < 0) {
                throw new IOException("connection closed");
            }
        }
        return b;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String toHex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    /** A PNG of one light colour picked from the name, 96x64 unless sized. */
    static byte[] png(String name) {
        return png(name, 96, 64);
    }

    static byte[] png(String name, int w, int h) {
        int c = name.hashCode();
        byte[] row = new byte[1 + w * 3], same = new byte[row.length];
        for (int x = 1; x < row.length; x++) {
            row[x] = (byte) (0x80 | c >> (8 * (2 - (x - 1) % 3)));
        }
        same[0] = 2; // PNG filter "Up": each further row repeats the one above
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat, new Deflater(Deflater.BEST_SPEED), 1 << 16)) {
            z.write(row);
            for (int y = 1; y < h; y++) {
                z.write(same);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        out.write(signature, 0, 8);
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] head = ByteBuffer.allocate(8).putInt(data.length).put(t).array();
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
