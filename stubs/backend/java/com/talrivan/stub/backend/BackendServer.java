/*
 * Stand-in for the app's own HTTP backend (the real one can't be had): a JDK HttpServer serving the
 * contract the app's ActionApi / AsynHttpHelper / ActionApiResult imply, with the work done on
 * State, plus the upload, file and push endpoints the app's stand-ins use.
 *
 *   POST /api/                  body {"request":[{"if","ver","params"}...],"token"} (raw UTF-8 JSON,
 *                               Content-Type ignored) -> {"response":[{"if","code","msg"[,"token"][,"data"]}...]},
 *                               one entry per request, in order; HTTP 200 (500 if the body is not such JSON).
 *                               Entry code 200 ok, 480 unknown token, 404 no such thing or not allowed.
 *   GET  /api/?if=<name>        the same for one request without params or token
 *   POST /upload?type=&style=&name=   raw file bytes -> 200 text/plain, the file's public URL
 *   GET  /files/<id>            a stored upload, or one of the seed's placeholder pictures (stubs/backend/files)
 *   GET  /push?cid=<gid>        JSON array of queued push payloads for that client id; empties it
 *
 * Start: java -cp <classes>:<android-all jar> com.talrivan.stub.backend.BackendServer [port]
 *   port: first argument, else system property talrivan.port, else 8080; binds 127.0.0.1. The state
 *   is kept in memory only; uploads go to a temporary dir.
 * In-process (tests): BackendServer.start(port) ... BackendServer.stop().
 * Seed: the file named by system property talrivan.seed, default stubs/backend/seed.json relative to
 *   the working directory.
 * XMPP accounts (u<userid>r<run mark>@localhost): system property talrivan.xmpp.register, the command to run
 *   (default "prosodyctl register"), to which "<local> localhost <password>" are appended. A failing
 *   command is logged and ignored.
 * Public base URL (upload URLs, "{base}" in the seed): http://127.0.0.1:<port>.
 */
package com.talrivan.stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendServer {

    /** One API call: returns the reply's data (JSONObject or JSONArray) or null for none. */
    interface Call {
        Object run(State.User me, JSONObject params) throws Exception;
    }

    private interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    /** Calls answered without a valid token (timechecking: the app sends it at start, before any login). */
    private static final Set<String> NO_TOKEN = Set.of("openlogin", "normshr", "timechecking",
            "actionplayresourceverno", "actionplayulxresourceverno");

    private static HttpServer server;
    private static ExecutorService pool;
    private static State state;
    private static File files;
    private static File seedFiles;
    private static String base;
    private static final Map<String, Call> CALLS = new HashMap<>();

    private BackendServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("talrivan.port", 8080);
        start(port);
        log("listening on " + base);
    }

    public static synchronized void start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        File seed = new File(System.getProperty("talrivan.seed", "stubs/backend/seed.json"));
        seedFiles = new File(seed.getAbsoluteFile().getParentFile(), "files");
        String seedText = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8).replace("{base}", base);
        files = Files.createTempDirectory("talrivan-files").toFile();
        state = new State(seedText);
        calls(state);
        context("/api/", BackendServer::api);
        context("/upload", BackendServer::upload);
        context("/files/", BackendServer::file);
        context("/push", BackendServer::push);
        pool = Executors.newCachedThreadPool();
        server.setExecutor(pool);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** The dispatcher: "if" name -> work. */
    private static void calls(State s) {
        CALLS.clear();
        JSONObject seed = s.seed;
        // users and tokens
        CALLS.put("openlogin", s::openlogin);
        CALLS.put("getprivateinfo", s::getprivateinfo);
        CALLS.put("modprivateinfo", s::modprivateinfo);
        CALLS.put("getmastercard", s::getmastercard);
        CALLS.put("timechecking", (me, p) -> new JSONObject().put("timestamp", System.currentTimeMillis() / 1000));
        CALLS.put("appversion", (me, p) -> null); // the app ignores the reply; updates go elsewhere
        // catalogue
        CALLS.put("getallcatagories", (me, p) -> seed.getJSONArray("categories"));
        CALLS.put("recommendcatagories", s::recommendcatagories);
        CALLS.put("getallactions", (me, p) -> s.cards(d -> true));
        CALLS.put("recommendactions", (me, p) -> s.cards(d -> d.optInt("recommend") == 1));
        CALLS.put("getcatagoryactions", (me, p) -> s.cards(d -> d.optInt("catagoryid") == p.optInt("catagoryid")));
        CALLS.put("actionsearch", s::actionsearch);
        CALLS.put("getallactionroles", (me, p) -> s.roles(s.drama(p.optInt("actionid")).getInt("actionid")));
        CALLS.put("getaction", s::getaction);
        CALLS.put("recommendroleplays", s::recommendroleplays);
        CALLS.put("homebanners", (me, p) -> seed.getJSONArray("banners"));
        CALLS.put("normshr", (me, p) -> seed.getJSONObject("share"));
        CALLS.put("actionplayresourceverno", (me, p) -> new JSONObject()
                .put("res_ver", seed.getJSONObject("packs").getInt("res_ver"))
                .put("res_link", seed.getJSONObject("packs").getString("res_link")));
        CALLS.put("actionplayulxresourceverno", (me, p) -> new JSONObject()
                .put("res_ulx_ver", seed.getJSONObject("packs").getInt("res_ulx_ver"))
                .put("res_ulx_link", seed.getJSONObject("packs").getString("res_ulx_link")));
        // plays
        CALLS.put("createsole", s::createsole);
        CALLS.put("createcp", s::createcp);
        CALLS.put("formcp", s::formcp);
        CALLS.put("ackcreatecp", s::ackcreatecp);
        CALLS.put("quitcreatesole", s::quitcreatesole);
        CALLS.put("deleteuserplay", s::deleteuserplay);
        CALLS.put("hidemeuserplay", s::hidemeuserplay);
        CALLS.put("getuserplay", s::getuserplay);
        CALLS.put("getalluserplays", (me, p) -> s.plays(me, p, pl -> pl.status <= 1));
        CALLS.put("getcatagoryuserplays", s::getcatagoryuserplays);
        CALLS.put("getactionuserplays", (me, p) -> s.plays(me, p,
                pl -> pl.status <= 1 && pl.actionid == p.optInt("actionid")));
        CALLS.put("getmyuserplays", s::getmyuserplays);
        CALLS.put("quickaction", s::quickaction);
        CALLS.put("quitquickaction", s::quitquickaction);
        // social and likes
        CALLS.put("fanu", s::fanu);
        CALLS.put("fans", s::fans);
        CALLS.put("isfocus", s::isfocus);
        CALLS.put("fana", s::fana);
        CALLS.put("actionfans", s::actionfans);
        CALLS.put("userfocusedactions", s::userfocusedactions);
        // user content
        CALLS.put("ugcdevoterole", s::ugcdevoterole);
        CALLS.put("moddevoterole", s::moddevoterole);
        CALLS.put("ugcdevoteactionplay", s::ugcdevoteactionplay);
        CALLS.put("moddevoteactionplay", s::moddevoteactionplay);
        CALLS.put("ugcdevotedroles", s::ugcdevotedroles);
        CALLS.put("ugcdevotedactionplays", s::ugcdevotedactionplays);
        CALLS.put("sharechathistory", s::sharechathistory);
    }

    // ---- HTTP ----

    private static void context(String path, Handler h) {
        server.createContext(path, ex -> {
            try {
                h.handle(ex);
            } catch (Exception e) {
                log(ex.getRequestURI() + ": " + e);
                send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    private static void api(HttpExchange ex) throws Exception {
        JSONArray requests;
        String token = "";
        if ("POST".equals(ex.getRequestMethod())) {
            JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            requests = body.getJSONArray("request");
            token = body.optString("token");
        } else {
            requests = new JSONArray().put(new JSONObject().put("if", query(ex).getOrDefault("if", "")));
        }
        JSONArray out = new JSONArray();
        synchronized (state) {
            for (int i = 0; i < requests.length(); i++) out.put(entry(requests.getJSONObject(i), token));
        }
        send(ex, 200, "application/json; charset=utf-8",
                new JSONObject().put("response", out).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** One reply entry; a "token" key in the call's data goes to the entry. */
    private static JSONObject entry(JSONObject request, String token) throws Exception {
        String name = request.optString("if");
        JSONObject params = request.optJSONObject("params");
        JSONObject e = new JSONObject().put("if", name);
        try {
            Call call = CALLS.get(name);
            if (call == null) throw new State.Fail(404);
            State.User me = state.byToken(token);
            if (me == null && !NO_TOKEN.contains(name)) throw new State.Fail(480);
            Object data = call.run(me, params == null ? new JSONObject() : params);
            e.put("code", 200).put("msg", "ok");
            if (data instanceof JSONObject && ((JSONObject) data).has("token")) {
                e.put("token", ((JSONObject) data).remove("token"));
            }
            if (data != null) e.put("data", data);
        } catch (State.Fail f) {
            e.put("code", f.code).put("msg", f.getMessage());
        } catch (Exception x) {
            log(name + ": " + x);
            e.put("code", 500).put("msg", String.valueOf(x));
        }
        return e;
    }

    private static void upload(HttpExchange ex) throws Exception {
        String name = query(ex).getOrDefault("name", "");
        String ext = name.matches(".*\\.[A-Za-z0-9]{1,8}") ? name.substring(name.lastIndexOf('.')) : "";
        String id;
        synchronized (state) {
            id = state.hex(8) + ext;
        }
        Files.write(new File(files, id).toPath(), ex.getRequestBody().readAllBytes());
        send(ex, 200, "text/plain; charset=utf-8", (base + "/files/" + id).getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex) throws Exception {
        String id = ex.getRequestURI().getPath().substring("/files/".length());
        File f = new File(files, id);
        if (!f.isFile()) {
            f = new File(seedFiles, id); // the seed's placeholder pictures
        }
        if (!id.matches("[A-Za-z0-9_-][A-Za-z0-9_.-]*") || !f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(id);
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static void push(HttpExchange ex) throws Exception {
        JSONArray a;
        synchronized (state) {
            a = state.takePushes(query(ex).getOrDefault("cid", ""));
        }
        send(ex, 200, "application/json; charset=utf-8", a.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Test-only: a reviewer's verdict on a UGC role (role=true, its "id") or story ("ugcactionplayid"). */
    public static void review(boolean role, int id, int status, String verifytext) throws Exception {
        synchronized (state) {
            state.review(role, id, status, verifytext);
        }
    }

    static void log(String msg) {
        System.err.println("[backend] " + msg);
    }
}
