/*
 * Stand-in for the production line's backend, the server that the tablet app's ApiService
 * (com.pelralia.lunarnewpad.http.ApiService) talks to. The real one can't be had here.
 *
 * A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver + Gson). It serves every ApiService
 * path from in-memory state seeded from the class path resource /backend/backend-seed.json: the
 * users with their passwords and names, and per pad code its task, production detail, firmware and
 * PDF info. What the pads send (logins, DTU results, scanned codes, manual results) is kept and
 * shapes later answers (finishNumber, history pages, scan identification).
 *
 * Every answer is HTTP 200 with JSON {"code":1,"data":...,"errorMsg":null}. A refused call has a
 * code other than 1 (0, or 401 for a missing or invalid token) and a Chinese errorMsg.
 *
 * Paths (form fields for POST pad/login and pad/editPassword, query parameters for GET, JSON bodies):
 *   POST pad/login (username, pwd, padCode)    POST pad/editPassword (newPwd; header "token")
 *   GET  pad/task?padCode                      GET  pad/productionDetail?padCode
 *   GET  pad/testResultHistory?padCode&index&size (index from 1, newest first)
 *   POST pad/scanSn {padCode, sn}              POST pad/manualResult {padCode, sn, result}
 *   GET  pad/pdfInfo?padCode                   GET  pad/firmware?padCode
 *   POST pad/dtuResult {mac, result, version, padCode, props:[{code, value}], iccid}
 *
 * Standalone: java -cp <classes and gson> backend.BackendServer [port]   (default 8080)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A refused call: its code and Chinese message go back in the response body. */
    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer server;
    private JsonObject users;   // username -> {password, name}
    private JsonObject pads;    // padCode -> {task, detail, firmware, pdf}
    private final Map<String, String> sessions = new HashMap<>();        // token -> username
    private final Map<String, String> padLogins = new HashMap<>();       // padCode -> last username
    private final Map<String, String> firmwareFetched = new HashMap<>(); // padCode -> time
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> scans = new ArrayList<>();
    private final List<JsonObject> manuals = new ArrayList<>();
    private int nextId = 1;

    private BackendServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL for the app's api.url, e.g. "http://127.0.0.1:8080/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Back to the seed: users, pads and tasks reloaded; logins and everything reported dropped. */
    public synchronized void reset() {
        try (Reader r = new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend/backend-seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = GSON.fromJson(r, JsonObject.class);
            users = seed.getAsJsonObject("users");
            pads = seed.getAsJsonObject("pads");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        sessions.clear();
        padLogins.clear();
        firmwareFetched.clear();
        reports.clear();
        scans.clear();
        manuals.clear();
    }

    /** Sets a pad's task in the shape getTask serves (TaskGetPo); null leaves the pad without task. */
    public synchronized void setTask(String padCode, JsonObject task) {
        if (!pads.has(padCode)) pads.add(padCode, new JsonObject());
        pads.getAsJsonObject(padCode).add("task", task == null ? JsonNull.INSTANCE : task.deepCopy());
    }

    /** Reported DTU results in order: the body sent plus id, time and startTime. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /** Scanned codes in order: padCode, sn, time. */
    public synchronized List<JsonObject> scans() {
        return new ArrayList<>(scans);
    }

    /** Manual results in order: the body sent plus id and time. */
    public synchronized List<JsonObject> manualResults() {
        return new ArrayList<>(manuals);
    }

    /** The user's current password, null for an unknown user. */
    public synchronized String password(String username) {
        JsonObject u = users.getAsJsonObject(username);
        return u == null ? null : u.get("password").getAsString();
    }

    /** The username that last logged in on the pad, null if none. */
    public synchronized String lastLogin(String padCode) {
        return padLogins.get(padCode);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JsonElement data = JsonNull.INSTANCE;
        int code = 1;
        String msg = null;
        try {
            data = route(ex);
        } catch (Refused r) {
            code = r.code;
            msg = r.getMessage();
        } catch (RuntimeException e) {
            code = 0;
            msg = "请求参数有误";
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("code", code);
        resp.add("data", data);
        resp.addProperty("errorMsg", msg);
        byte[] out = GSON.toJson(resp).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement route(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) form(body, p);
        JsonObject json = type != null && type.startsWith("application/json") ? GSON.fromJson(body, JsonObject.class) : null;
        String padCode = json != null ? str(json, "padCode") : p.get("padCode");
        switch (ex.getRequestURI().getPath()) {
            case "/pad/login": return login(p.get("username"), p.get("pwd"), padCode);
            case "/pad/editPassword": return editPassword(ex.getRequestHeaders().getFirst("token"), p.get("newPwd"));
            case "/pad/task": return task(padCode);
            case "/pad/productionDetail": return detail(padCode);
            case "/pad/testResultHistory": return history(padCode, num(p.get("index"), 1), num(p.get("size"), 20));
            case "/pad/scanSn": return scan(padCode, str(json, "sn"));
            case "/pad/manualResult": return manual(padCode, json);
            case "/pad/pdfInfo": return part(padCode, "pdf", "暂无PDF文件");
            case "/pad/firmware":
                JsonElement fw = part(padCode, "firmware", "暂无固件信息");
                firmwareFetched.put(padCode, now());
                return fw;
            case "/pad/dtuResult": return dtuResult(padCode, json);
            default: throw new Refused(404, "接口不存在：" + ex.getRequestURI().getPath());
        }
    }

    private JsonElement login(String username, String pwd, String padCode) {
        if (username == null || username.isEmpty() || pwd == null || pwd.isEmpty()) throw new Refused(0, "用户名或密码不能为空");
        JsonObject u = users.getAsJsonObject(username);
        if (u == null) throw new Refused(0, "用户不存在");
        if (!u.get("password").getAsString().equals(pwd)) throw new Refused(0, "密码错误");
        pad(padCode);
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, username);
        padLogins.put(padCode, username);
        JsonObject d = new JsonObject();
        d.addProperty("token", token);
        d.addProperty("userName", u.get("name").getAsString());
        return d;
    }

    private JsonElement editPassword(String token, String newPwd) {
        String username = token == null ? null : sessions.get(token);
        if (username == null) throw new Refused(401, "登录已失效，请重新登录");
        if (newPwd == null || newPwd.isEmpty()) throw new Refused(0, "新密码不能为空");
        users.getAsJsonObject(username).addProperty("password", newPwd);
        return new JsonPrimitive(true);
    }

    /** The pad's task with finishNumber = its successful reports; data null when it has no task. */
    private JsonElement task(String padCode) {
        JsonElement t = pad(padCode).get("task");
        if (t == null || t.isJsonNull()) return JsonNull.INSTANCE;
        JsonObject task = t.getAsJsonObject().deepCopy();
        if (!task.has("belongToPadFlow")) task.add("belongToPadFlow", new JsonObject());
        task.getAsJsonObject("belongToPadFlow").addProperty("finishNumber", count(padCode, true));
        return task;
    }

    private JsonElement detail(String padCode) {
        JsonObject d = part(padCode, "detail", "暂无工单").getAsJsonObject();
        int ok = count(padCode, true), fail = count(padCode, false);
        d.addProperty("finishNumber", String.valueOf(ok));
        d.addProperty("failureCount", String.valueOf(fail));
        d.addProperty("failureRate", ok + fail == 0 ? "0.00%" : String.format(Locale.ROOT, "%.2f%%", fail * 100.0 / (ok + fail)));
        return d;
    }

    /** Page index (from 1) of size records, newest first; data.total is the pad's record count. */
    private JsonElement history(String padCode, int index, int size) {
        pad(padCode);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject r : reports) if (padCode.equals(str(r, "padCode"))) mine.add(0, r);
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, (index - 1) * size); i < Math.min(mine.size(), index * size); i++) {
            JsonObject r = mine.get(i), rec = new JsonObject();
            rec.addProperty("deviceMac", str(r, "mac"));
            rec.addProperty("checkStatus", r.get("result").getAsBoolean() ? "TEST_SUCCESS" : "TEST_FAIL");
            rec.addProperty("checkStartTime", str(r, "startTime"));
            rec.addProperty("checkFinishTime", str(r, "time"));
            page.add(rec);
        }
        JsonObject d = new JsonObject();
        d.add("data", page);
        d.addProperty("total", mine.size());
        return d;
    }

    /** Records the code and tells the last result reported for a device with that MAC. */
    private JsonElement scan(String padCode, String sn) {
        pad(padCode);
        if (sn == null || sn.isEmpty()) throw new Refused(0, "条码不能为空");
        JsonObject s = new JsonObject();
        s.addProperty("padCode", padCode);
        s.addProperty("sn", sn);
        s.addProperty("time", now());
        scans.add(s);
        String status = "UNTESTED";
        for (JsonObject r : reports) {
            if (sn.equals(str(r, "mac"))) status = r.get("result").getAsBoolean() ? "TEST_SUCCESS" : "TEST_FAIL";
        }
        JsonObject d = new JsonObject();
        d.addProperty("sn", sn);
        d.addProperty("checkStatus", status);
        return d;
    }

    private JsonElement manual(String padCode, JsonObject body) {
        pad(padCode);
        return new JsonPrimitive(record(manuals, body).get("id").getAsInt());
    }

    /** Stores the report (props and iccid as sent, iccid "" when absent); data is its id. */
    private JsonElement dtuResult(String padCode, JsonObject body) {
        pad(padCode);
        JsonObject r = record(reports, body);
        if (!r.has("iccid") || r.get("iccid").isJsonNull()) r.addProperty("iccid", "");
        if (!r.has("result") || r.get("result").isJsonNull()) r.addProperty("result", false);
        r.addProperty("startTime", firmwareFetched.getOrDefault(padCode, str(r, "time")));
        return new JsonPrimitive(r.get("id").getAsInt());
    }

    private JsonObject record(List<JsonObject> list, JsonObject body) {
        JsonObject r = body.deepCopy();
        r.addProperty("id", nextId++);
        r.addProperty("time", now());
        list.add(r);
        return r;
    }

    private int count(String padCode, boolean ok) {
        int n = 0;
        for (JsonObject r : reports) {
            if (padCode.equals(str(r, "padCode")) && r.get("result").getAsBoolean() == ok) n++;
        }
        return n;
    }

    /** A copy of the pad's named part, refused with msg when the pad has none. */
    private JsonElement part(String padCode, String name, String msg) {
        JsonElement e = pad(padCode).get(name);
        if (e == null || e.isJsonNull()) throw new Refused(0, msg);
        return e.deepCopy();
    }

    private JsonObject pad(String padCode) {
        if (padCode == null || padCode.isEmpty()) throw new Refused(0, "平板编号不能为空");
        JsonObject pad = pads.getAsJsonObject(padCode);
        if (pad == null) throw new Refused(0, "平板未注册：" + padCode);
        return pad;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(String s, int def) {
        return s == null || s.isEmpty() ? def : Integer.parseInt(s);
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("后台替身已启动：" + s.url());
    }
}
