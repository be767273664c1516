/*
 * Stand-in for the app's own backend, which can't be had here: the REST API with its OAuth token
 * endpoint (API/ApiServicesInterface.java), the chat WebSocket (tools/WebSocketClient.java), and
 * LinkedIn's web sign-in and people API for the LinkedIn stand-ins. It answers only the calls that
 * the app makes, each computed from the data file it reads at start and from what earlier calls did.
 *
 * Run: java com.jaldarix.stubs.StubServer [--data stubs/data.json] [--port 8080] [--ws-port 8081]
 */
package com.jaldarix.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {

    static final int PAGE = 30;

    /** An error answered as RestError JSON with its HTTP status. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static class User {
        int id;
        String url, firstname, lastname, email, job, jobSociety, resume, picture, linkedin, facebookToken, linkedinId, vcardToken;
        boolean emailPermission = true;
        JsonArray positions = new JsonArray();
        List<String> devices = new ArrayList<>();
    }

    static class Sphere {
        JsonObject data;
        int id;
        String password;
        boolean isPrivate;
        Map<String, Integer> members = new LinkedHashMap<>();
        Set<String> access = new HashSet<>();
        Map<String, Map<String, Boolean>> swipes = new HashMap<>();
    }

    static class Token {
        String user; // null for a guest
        long expires;
    }

    static class Chat {
        String asker, target;
        boolean accepted;
        long date;
        Set<String> blockedBy = new HashSet<>();
    }

    static class Notif {
        int id;
        String to, code, status = "STATUS_NEW", title, subTitle = "", message, from;
        long date;
        Integer sphereId;
    }

    static class Message {
        int id;
        String from, to, body, status = "STATUS_NEW";
        long date;
    }

    private final File dataFile;
    private JsonObject data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Integer, Sphere> spheres = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final Map<String, Chat> chats = new HashMap<>();
    private final List<Notif> notifs = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<String> abuseReports = new ArrayList<>();
    private final Map<String, JsonObject> linkedinMembers = new HashMap<>();
    private final Map<String, String> linkedinCodes = new HashMap<>();
    private final Map<String, String> linkedinTokens = new HashMap<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextId = 1;

    private final HttpServer http;
    private final ChatSocket socket;

    public StubServer(File dataFile, int port, int wsPort) throws IOException {
        this.dataFile = dataFile;
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        socket = new ChatSocket(new InetSocketAddress("127.0.0.1", wsPort));
    }

    /** Back to the state of the data file, as at start. */
    public synchronized void reset() throws IOException {
        users.clear();
        spheres.clear();
        tokens.clear();
        refreshTokens.clear();
        chats.clear();
        notifs.clear();
        messages.clear();
        abuseReports.clear();
        linkedinMembers.clear();
        linkedinCodes.clear();
        linkedinTokens.clear();
        pictures.clear();
        nextId = 1;
        data = JsonParser.parseString(new String(Files.readAllBytes(this.dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User();
            user.url = str(u, "user_url");
            user.firstname = str(u, "firstname");
            user.lastname = str(u, "lastname");
            user.email = str(u, "email");
            user.job = str(u, "job");
            user.jobSociety = str(u, "job_society");
            user.resume = str(u, "resume");
            user.picture = str(u, "picture");
            user.linkedin = str(u, "linkedin");
            user.facebookToken = str(u, "facebook_token");
            user.vcardToken = str(u, "vcard_token");
            addUser(user);
        }
        for (JsonElement e : data.getAsJsonArray("linkedin_members")) {
            linkedinMembers.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("spheres")) {
            JsonObject s = e.getAsJsonObject();
            Sphere sphere = new Sphere();
            sphere.data = s;
            sphere.id = s.get("id").getAsInt();
            sphere.password = str(s, "password");
            sphere.isPrivate = s.get("private").getAsBoolean();
            spheres.put(sphere.id, sphere);
            for (JsonElement m : s.getAsJsonArray("members")) {
                JsonElement label = m.getAsJsonObject().get("label");
                join(sphere, str(m.getAsJsonObject(), "user_url"), label.isJsonNull() ? null : label.getAsInt());
            }
        }
    }

    public void start() throws InterruptedException {
        http.start();
        socket.start();
        synchronized (socket) {
            while (!socket.started) {
                socket.wait();
            }
        }
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        socket.stop(1000);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String wsUrl() {
        return "ws://127.0.0.1:" + socket.getPort() + "/ws/";
    }

    /** The abuse reports received, as "reporter>reported". */
    public synchronized List<String> abuseReports() {
        return new ArrayList<>(abuseReports);
    }

    /** The push registration ids of a user's devices. */
    public synchronized List<String> devices(String userUrl) {
        return new ArrayList<>(users.get(userUrl).devices);
    }

    /** How many open sockets are signed in as this user. */
    public synchronized int sockets(String userUrl) {
        return java.util.Collections.frequency(socket.authed.values(), userUrl);
    }

    public static void main(String[] args) throws Exception {
        String dataFile = "stubs/data.json";
        int port = 8080, wsPort = 8081;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--data")) dataFile = args[i + 1];
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            if (args[i].equals("--ws-port")) wsPort = Integer.parseInt(args[i + 1]);
        }
        StubServer server = new StubServer(new File(dataFile), port, wsPort);
        server.start();
        System.out.println("API and LinkedIn on " + server.baseUrl() + ", chat on " + server.wsUrl());
        System.out.println("App: -Dsphere.api=" + server.baseUrl() + " -Dsphere.ws=" + server.wsUrl()
                + " -Dlinkedin.www=" + server.baseUrl() + " -Dlinkedin.api=" + server.baseUrl());
    }

    // ------------------------------------------------------------------ state helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private void addUser(User user) {
        user.id = nextId++;
        if (user.vcardToken == null) user.vcardToken = "vc-" + user.url;
        users.put(user.url, user);
        for (JsonElement a : data.getAsJsonArray("app_announcements")) {
            JsonObject o = a.getAsJsonObject();
            notify(user.url, "MB_ANNOUNCEMENT", str(o, "title"), str(o, "message"), null, null, o.get("date").getAsLong());
        }
    }

    private User newUser(String firstname, String lastname) {
        String base = (firstname + "-" + lastname).toLowerCase().replaceAll("[^a-z0-9]+", "-");
        String url = base;
        for (int i = 2; users.containsKey(url); i++) url = base + "-" + i;
        User user = new User();
        user.url = url;
        user.firstname = firstname;
        user.lastname = lastname;
        return user;
    }

    private void join(Sphere sphere, String user, Integer label) {
        if (!sphere.members.containsKey(user)) {
            for (JsonElement a : sphere.data.getAsJsonArray("announcements")) {
                JsonObject o = a.getAsJsonObject();
                notify(user, "SPHERE_ANNOUNCEMENT", str(o, "title"), str(o, "message"), null, sphere.id, o.get("date").getAsLong());
            }
        }
        sphere.members.put(user, label);
    }

    private void notify(String to, String code, String title, String message, String from, Integer sphereId, long date) {
        Notif n = new Notif();
        n.id = nextId++;
        n.to = to;
        n.code = code;
        n.title = title;
        n.message = message;
        n.from = from;
        n.sphereId = sphereId;
        n.date = date;
        notifs.add(n);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private Token issueToken(String user) {
        Token t = new Token();
        t.user = user;
        t.expires = now() + data.get("token_lifetime").getAsLong();
        return t;
    }

    private JsonObject tokenJson(Token t) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        tokens.put(access, t);
        refreshTokens.put(refresh, t);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", access);
        o.addProperty("expires_in", t.expires - now());
        o.addProperty("token_type", "bearer");
        o.addProperty("refresh_token", refresh);
        return o;
    }

    private static String chatKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private User user(String url) {
        User u = users.get(url);
        if (u == null) throw new ApiError(404, "Unknown user");
        return u;
    }

    private Sphere sphere(String id) {
        Sphere s = spheres.get(Integer.valueOf(id));
        if (s == null) throw new ApiError(404, "Unknown sphere");
        return s;
    }

    // ------------------------------------------------------------------ JSON views

    private String absolute(String picture, String base) {
        return picture != null && picture.startsWith("/") ? base + picture : picture == null ? "" : picture;
    }

    private JsonObject userJson(User u, String viewer, Sphere in, String base) {
        JsonObject infos = new JsonObject();
        infos.addProperty("user_url", u.url);
        infos.addProperty("firstname", u.firstname);
        infos.addProperty("lastname", u.lastname);
        infos.addProperty("fullname", u.firstname + " " + u.lastname);
        infos.addProperty("job", u.job);
        infos.addProperty("job_society", u.jobSociety);
        infos.addProperty("resume", u.resume == null ? "" : u.resume);
        infos.addProperty("profil_picture", absolute(u.picture, base));
        JsonObject apps = new JsonObject();
        apps.addProperty("email", u.email);
        apps.addProperty("linkedin", u.linkedin == null ? "" : u.linkedin);
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.add("user_infos", infos);
        o.add("user_apps", apps);
        o.add("user_positions", u.positions);
        Chat chat = viewer == null || viewer.equals(u.url) ? null : chats.get(chatKey(viewer, u.url));
        o.addProperty("is_contact", chat != null && chat.accepted);
        o.addProperty("is_blocked", chat != null && !chat.blockedBy.isEmpty());
        if (chat != null && chat.accepted) {
            o.addProperty("date_contact", chat.date);
            Message last = null;
            for (Message m : messages) {
                if (chatKey(m.from, m.to).equals(chatKey(viewer, u.url))) last = m;
            }
            if (last != null) {
                JsonObject lm = new JsonObject();
                lm.addProperty("message", last.body);
                lm.addProperty("user_from", last.from);
                lm.addProperty("status", last.status);
                lm.addProperty("date", last.date);
                o.add("last_message", lm);
            }
        }
        if (in != null) {
            o.addProperty("sphere_name", in.data.get("name").getAsString());
            JsonObject label = labelJson(in, in.members.get(u.url));
            if (label != null) o.add("sphere_label", label);
        }
        return o;
    }

    private static JsonObject one(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    private JsonObject labelJson(Sphere s, Integer id) {
        for (JsonElement l : s.data.getAsJsonArray("labels")) {
            if (id != null && l.getAsJsonObject().get("id").getAsInt() == id) return l.getAsJsonObject();
        }
        return null;
    }

    /** The state of the chat between the viewer and another user, as a notification the viewer sees. */
    private JsonObject chatState(String viewer, String other) {
        Chat chat = viewer == null ? null : chats.get(chatKey(viewer, other));
        if (chat == null) return null;
        String code = chat.accepted ? (chat.asker.equals(viewer) ? "CHAT_ACCEPT" : "CHAT_ACCEPTED")
                : (chat.asker.equals(viewer) ? "CHAT_ASKED" : "CHAT_ASK");
        int id = 0;
        for (Notif n : notifs) {
            if (n.to.equals(viewer) && other.equals(n.from)) id = n.id;
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.add("notification_type", one("code", code));
        o.add("status", one("name", "STATUS_SAW"));
        return o;
    }

    private JsonObject profileJson(User u, String viewer, Sphere in, String base) {
        JsonObject o = new JsonObject();
        o.add("user", userJson(u, viewer, in, base));
        JsonObject label = in == null ? null : labelJson(in, in.members.get(u.url));
        if (label != null) o.add("sphere_label", label);
        JsonObject state = chatState(viewer, u.url);
        if (state != null) o.add("notification", state);
        return o;
    }

    private JsonObject sphereJson(Sphere s, String caller, String base) {
        JsonObject d = s.data;
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "name", "address", "latitude", "longitude", "resume", "date_start", "date_end",
                "custom_button1_label", "custom_button1_url", "custom_button2_label", "custom_button2_url"}) {
            if (d.has(key)) o.add(key, d.get(key));
        }
        o.add("sphere_type", one("name", str(d, "category")));
        o.addProperty("cover", absolute(str(d, "cover"), base));
        o.add("sphere_apps", d.get("apps"));
        o.add("sphere_labels", d.get("labels"));
        o.add("sphere_buttons", d.get("buttons"));
        o.add("sphere_pushs", d.get("announcements"));
        o.addProperty("is_private", s.isPrivate);
        o.addProperty("need_password", s.password != null);
        o.addProperty("is_member", s.members.containsKey(caller));
        o.addProperty("has_access", s.access.contains(caller));
        if (s.members.containsKey(caller)) {
            JsonObject userSphere = new JsonObject();
            JsonObject label = labelJson(s, s.members.get(caller));
            if (label != null) userSphere.add("sphere_label", label);
            o.add("user_sphere", userSphere);
        }
        return o;
    }

    /** The sphere with its members as the caller sees them: never the caller, and filtered as asked. */
    private JsonObject sphereWithMembers(Sphere s, String caller, String base, boolean withSwiped, Set<Integer> labels) {
        JsonObject o = sphereJson(s, caller, base);
        JsonArray members = new JsonArray();
        Map<String, Boolean> swiped = s.swipes.getOrDefault(caller, new HashMap<>());
        for (Map.Entry<String, Integer> m : s.members.entrySet()) {
            if (m.getKey().equals(caller) || (!withSwiped && swiped.containsKey(m.getKey()))) continue;
            if (labels != null && !labels.isEmpty() && !labels.contains(m.getValue())) continue;
            members.add(profileJson(users.get(m.getKey()), caller, s, base));
        }
        o.add("members", members);
        return o;
    }

    private JsonObject notifJson(Notif n, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("title", n.title);
        o.addProperty("sub_title", n.subTitle);
        o.addProperty("message", n.message);
        o.addProperty("date", n.date);
        JsonObject extra = new JsonObject();
        if (n.from != null) {
            User from = users.get(n.from);
            extra.add("user", userJson(from, n.to, null, base));
            o.addProperty("picture", absolute(from.picture, base));
        } else {
            o.addProperty("picture", "");
        }
        if (n.sphereId != null) {
            Sphere s = spheres.get(n.sphereId);
            o.addProperty("picture", absolute(str(s.data, "cover"), base));
            JsonObject sphere = new JsonObject();
            sphere.addProperty("id", s.id);
            sphere.addProperty("name", s.data.get("name").getAsString());
            extra.add("sphere", sphere);
        }
        o.add("extra_data", extra);
        o.add("status", one("name", n.status));
        o.add("notification_type", one("code", n.code));
        return o;
    }

    private JsonObject messageJson(Message m, String viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("user_from", m.from);
        o.addProperty("user_to", m.to);
        o.addProperty("message", m.body);
        o.addProperty("date", m.date);
        o.addProperty("status", m.status);
        o.addProperty("is_mine", m.from.equals(viewer));
        return o;
    }

    // ------------------------------------------------------------------ HTTP

    private static Map<String, String> parseForm(String s) {
        Map<String, String> out = new HashMap<>();
        if (s == null || s.isEmpty()) return out;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            try {
                out.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (IOException e) {
                throw new ApiError(400, "Bad form");
            }
        }
        return out;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        String body = readBody(ex.getRequestBody());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean json = contentType != null && contentType.startsWith("application/json");
        Map<String, String> form = json ? new HashMap<String, String>() : parseForm(body);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/pictures/")) {
                send(ex, 200, "image/png", picture(path.substring("/pictures/".length())));
                return;
            }
            // Redirects at once with a code, checking no client id or response type and showing no
            // sign-in page, whereas LinkedIn first asks the member to sign in and allow the app.
            if (path.startsWith("/oauth/v2/authorization")) {
                String redirect = query.get("redirect_uri");
                ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + linkedinCode() + "&state=" + query.get("state"));
                send(ex, 302, null, new byte[0]);
                return;
            }
            Object answer;
            synchronized (this) {
                answer = route(ex.getRequestMethod(), path, query, form, json ? JsonParser.parseString(body) : null, ex.getRequestHeaders().getFirst("Authorization"), base);
            }
            if (answer == null) {
                send(ex, 204, null, new byte[0]);
            } else {
                send(ex, 200, "application/json; charset=UTF-8", new Gson().toJson((JsonElement) answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            ApiError error = e instanceof ApiError ? (ApiError) e : new ApiError(400, "Bad request: " + e);
            JsonObject answer = new JsonObject();
            answer.addProperty("code", error.status);
            answer.addProperty("message", error.getMessage());
            send(ex, error.status, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String linkedinCode() {
        if (linkedinMembers.isEmpty()) throw new ApiError(404, "No LinkedIn member");
        String code = UUID.randomUUID().toString();
        // The code always stands for whichever member the map's iteration gives first, not for a
        // member who signed in.
        linkedinCodes.put(code, linkedinMembers.keySet().iterator().next());
        return code;
    }

    private Token caller(Map<String, String> query) {
        Token t = tokens.get(query.get("access_token"));
        if (t == null) throw new ApiError(401, "Invalid access token");
        if (t.expires < now()) throw new ApiError(401, "Access token expired");
        return t;
    }

    private static String signedIn(Token t) {
        if (t.user == null) throw new ApiError(403, "Sign in first");
        return t.user;
    }

    private static Set<Integer> ids(JsonElement body) {
        Set<Integer> ids = new HashSet<>();
        if (body != null && body.getAsJsonObject().has("ids")) {
            for (JsonElement e : body.getAsJsonObject().getAsJsonArray("ids")) ids.add(e.getAsInt());
        }
        return ids;
    }

    private Object route(String method, String path, Map<String, String> q, Map<String, String> f, JsonElement jsonBody, String authorization, String base) {
        Matcher m;
        // ---- OAuth of the app, and LinkedIn's token and people API
        if (path.equals("/oauth/v2/token")) {
            JsonObject client = data.getAsJsonObject("oauth_client");
            if (!str(client, "client_id").equals(q.get("client_id")) || !str(client, "client_secret").equals(q.get("client_secret"))) {
                throw new ApiError(400, "Invalid client");
            }
            if ("client_credentials".equals(q.get("grant_type"))) return tokenJson(issueToken(null));
            Token old = refreshTokens.remove(q.get("refresh_token"));
            if ("refresh_token".equals(q.get("grant_type")) && old != null) return tokenJson(issueToken(old.user));
            throw new ApiError(400, "Invalid grant");
        }
        if (path.equals("/oauth/v2/accessToken")) {
            // Only the code is checked here, and each code works once. LinkedIn's token endpoint
            // also asks for the grant type, client id, client secret and the same redirect URI.
            String member = linkedinCodes.remove(f.get("code"));
            if (member == null) throw new ApiError(400, "Invalid code");
            String token = UUID.randomUUID().toString();
            linkedinTokens.put(token, member);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("expires_in", 5184000);
            return o;
        }
        if (path.startsWith("/v1/people/~")) {
            String member = authorization == null ? null : linkedinTokens.get(authorization.replaceFirst("^Bearer ", ""));
            if (member == null) throw new ApiError(401, "Invalid LinkedIn token");
            // The whole stored member is returned whatever field selector follows the tilde in the
            // path, whereas LinkedIn's v1 people API returns only the fields named in the
            // selector.
            JsonObject profile = linkedinMembers.get(member).deepCopy();
            profile.addProperty("pictureUrl", absolute(str(profile, "pictureUrl"), base));
            return profile;
        }

        Token token = caller(q);
        String me = token.user;
        String callerKey = me != null ? me : "guest:" + q.get("access_token");

        // ---- users
        if (path.equals("/api/v1/registration")) {
            User u = null;
            for (User x : users.values()) {
                if (f.get("linkedinId") != null && f.get("linkedinId").equals(x.linkedinId) || f.get("email") != null && f.get("email").equals(x.email)) u = x;
            }
            boolean register = u == null;
            if (register) {
                u = newUser(f.get("firstname"), f.get("lastname"));
                u.email = f.get("email");
                u.linkedinId = f.get("linkedinId");
                u.job = f.get("job");
                u.jobSociety = f.get("jobSociety");
                u.resume = f.get("resume");
                u.picture = f.get("profilPicture");
                u.linkedin = f.get("linkedin");
                if (f.get("userPositions") != null) {
                    for (JsonElement p : JsonParser.parseString(f.get("userPositions")).getAsJsonArray()) u.positions.add(p);
                }
                addUser(u);
            }
            return connectJson(u, register, base);
        }
        if (path.equals("/api/v1/connect")) {
            String type = f.get("type"), t = f.get("token");
            User u = null;
            boolean register = false;
            if ("linkedin".equals(type)) {
                JsonObject member = linkedinMembers.get(linkedinTokens.get(t));
                if (member == null) throw new ApiError(401, "LinkedIn token refused");
                for (User x : users.values()) {
                    if (str(member, "id").equals(x.linkedinId) || str(member, "emailAddress").equals(x.email)) u = x;
                }
                if (u == null) {
                    register = true;
                    u = newUser(str(member, "firstName"), str(member, "lastName"));
                    u.email = str(member, "emailAddress");
                    u.linkedinId = str(member, "id");
                    u.job = str(member, "headline");
                    JsonArray positions = member.getAsJsonObject("positions").getAsJsonArray("values");
                    u.jobSociety = positions.size() > 0 ? str(positions.get(0).getAsJsonObject().getAsJsonObject("company"), "name") : null;
                    u.resume = str(member, "summary");
                    u.picture = str(member, "pictureUrl");
                    u.linkedin = str(member, "publicProfileUrl");
                    addUser(u);
                }
            } else if ("facebook".equals(type) && t != null && !t.isEmpty()) {
                for (User x : users.values()) {
                    if (t.equals(x.facebookToken)) u = x;
                }
                if (u == null) {
                    // a Facebook member new to the app, known by their token only; a picture as their profile's
                    register = true;
                    u = newUser("Facebook", "member");
                    u.facebookToken = t;
                    u.picture = "/pictures/" + u.url + ".png";
                    addUser(u);
                }
            } else {
                throw new ApiError(400, "Unknown connection type");
            }
            return connectJson(u, register, base);
        }
        if (path.equals("/api/v1/user")) {
            User u = user(signedIn(token));
            if (method.equals("POST")) {
                if (f.containsKey("firstname")) u.firstname = f.get("firstname");
                if (f.containsKey("lastname")) u.lastname = f.get("lastname");
                if (f.containsKey("job")) u.job = f.get("job");
                if (f.containsKey("jobSociety")) u.jobSociety = f.get("jobSociety");
                if (f.containsKey("resume")) u.resume = f.get("resume");
                if (f.containsKey("linkedin")) u.linkedin = f.get("linkedin");
                String picture = f.get("profilPicture");
                if (picture != null && picture.startsWith("data:")) {
                    String name = u.url + "-" + (nextId++) + ".jpg";
                    pictures.put(name, Base64.getMimeDecoder().decode(picture.substring(picture.indexOf(',') + 1).trim()));
                    u.picture = "/pictures/" + name;
                } else if (picture != null) {
                    u.picture = picture;
                }
            }
            return userJson(u, me, null, base);
        }
        if ((m = Pattern.compile("/api/v1/user/([^/]+)/swipe").matcher(path)).matches()) {
            Sphere s = sphere(f.get("sphere_id"));
            user(m.group(1));
            s.swipes.computeIfAbsent(signedIn(token), k -> new HashMap<>()).put(m.group(1), "1".equals(f.get("accepted")));
            return null;
        }
        if ((m = Pattern.compile("/api/v1/user/([^/]+)").matcher(path)).matches()) {
            Sphere in = q.get("sphere_id") == null ? null : spheres.get(Integer.valueOf(q.get("sphere_id")));
            return profileJson(user(m.group(1)), me, in, base);
        }

        // ---- spheres
        if (path.equals("/api/v1/sphere/all")) {
            List<Sphere> list = new ArrayList<>(spheres.values());
            if (q.get("lat") != null && q.get("long") != null) {
                final double lat = Double.parseDouble(q.get("lat")), lng = Double.parseDouble(q.get("long"));
                list.sort(Comparator.comparingDouble(s -> distance(lat, lng, s.data.get("latitude").getAsDouble(), s.data.get("longitude").getAsDouble())));
            }
            JsonArray out = new JsonArray();
            for (Sphere s : list) out.add(sphereJson(s, callerKey, base));
            return out;
        }
        if (path.equals("/api/v1/sphere/top/city")) {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Sphere s : spheres.values()) counts.merge(str(s.data, "city"), 1, Integer::sum);
            List<String> cities = new ArrayList<>(counts.keySet());
            cities.sort((a, b) -> counts.get(b) - counts.get(a));
            JsonArray out = new JsonArray();
            for (String city : cities) out.add(one("city", city));
            return out;
        }
        if ((m = Pattern.compile("/api/v1/sphere/(\\d+)/members/all").matcher(path)).matches()) {
            Sphere s = sphere(m.group(1));
            enterMembers(s, signedIn(token), null);
            return sphereWithMembers(s, me, base, true, null);
        }
        if ((m = Pattern.compile("/api/v1/sphere/(\\d+)/members").matcher(path)).matches()) {
            Sphere s = sphere(m.group(1));
            enterMembers(s, signedIn(token), jsonBody == null ? f.get("password") : null);
            return sphereWithMembers(s, me, base, false, jsonBody == null ? null : ids(jsonBody));
        }
        if ((m = Pattern.compile("/api/v1/sphere/(\\d+)/usersphere").matcher(path)).matches()) {
            Sphere s = sphere(m.group(1));
            Integer label = Integer.valueOf(f.get("sphere_label_id"));
            if (labelJson(s, label) == null) throw new ApiError(400, "Unknown label");
            join(s, signedIn(token), label);
            JsonObject o = new JsonObject();
            o.add("sphere_label", labelJson(s, label));
            return o;
        }
        if ((m = Pattern.compile("/api/v1/sphere/(\\d+)").matcher(path)).matches()) {
            Sphere s = sphere(m.group(1));
            if (method.equals("POST")) {
                checkPassword(s, callerKey, f.get("password"));
            } else if (s.isPrivate && !s.members.containsKey(callerKey) && !s.access.contains(callerKey)) {
                throw new ApiError(403, "This sphere is private");
            }
            return sphereJson(s, callerKey, base);
        }

        // ---- notifications and chat requests
        if (path.equals("/api/v1/notification")) {
            String u = signedIn(token);
            JsonArray out = new JsonArray();
            List<Notif> mine = new ArrayList<>();
            for (Notif n : notifs) if (n.to.equals(u)) mine.add(n);
            mine.sort((a, b) -> Long.compare(b.date, a.date));
            for (Notif n : mine) out.add(notifJson(n, base));
            return out;
        }
        if (path.equals("/api/v1/notification/update")) {
            String u = signedIn(token);
            for (JsonElement e : jsonBody.getAsJsonObject().getAsJsonArray("ids")) {
                for (Notif n : notifs) {
                    if (n.to.equals(u) && n.id == e.getAsJsonObject().get("id").getAsInt()) n.status = str(e.getAsJsonObject(), "status");
                }
            }
            return new JsonObject();
        }
        if ((m = Pattern.compile("/api/v1/chat/([^/]+)/(ask|accept|reject|update)").matcher(path)).matches()) {
            String u = signedIn(token), other = user(m.group(1)).url;
            Chat chat = chats.get(chatKey(u, other));
            switch (m.group(2)) {
                case "ask":
                    if (chat != null && !chat.accepted && chat.target.equals(u)) return accept(chat, u);
                    if (chat == null) {
                        chat = new Chat();
                        chat.asker = u;
                        chat.target = other;
                        chats.put(chatKey(u, other), chat);
                        User asker = users.get(u);
                        notify(other, "CHAT_ASK", asker.firstname + " " + asker.lastname, asker.firstname + " wants to chat with you", u, null, now());
                    }
                    return new com.google.gson.JsonPrimitive("ok");
                case "accept":
                    if (chat == null || chat.accepted || !chat.target.equals(u)) throw new ApiError(404, "No request to accept");
                    return accept(chat, u);
                case "reject":
                    if (chat == null || chat.accepted || !chat.target.equals(u)) throw new ApiError(404, "No request to reject");
                    chats.remove(chatKey(u, other));
                    return new com.google.gson.JsonPrimitive("ok");
                default:
                    if (chat == null || !chat.accepted) throw new ApiError(404, "Not a contact");
                    if ("1".equals(f.get("blocked"))) chat.blockedBy.add(u);
                    else chat.blockedBy.remove(u);
                    return userJson(users.get(other), u, null, base);
            }
        }
        if (path.equals("/api/v1/contact")) {
            String u = signedIn(token);
            JsonArray out = new JsonArray();
            for (Chat c : chats.values()) {
                if (c.accepted && (c.asker.equals(u) || c.target.equals(u))) {
                    out.add(userJson(users.get(c.asker.equals(u) ? c.target : c.asker), u, null, base));
                }
            }
            return out;
        }
        if (path.equals("/api/v1/message/history")) {
            String u = signedIn(token), other = q.get("user_url");
            int before = q.get("offset") == null ? Integer.MAX_VALUE : Integer.parseInt(q.get("offset"));
            if (before <= 0) before = Integer.MAX_VALUE;
            JsonArray out = new JsonArray();
            for (int i = messages.size() - 1; i >= 0 && out.size() < PAGE; i--) {
                Message msg = messages.get(i);
                if (msg.id < before && chatKey(msg.from, msg.to).equals(chatKey(u, other))) {
                    if (msg.to.equals(u)) msg.status = "STATUS_SAW";
                    out.add(messageJson(msg, u));
                }
            }
            return out;
        }

        // ---- settings, devices, abuse, vCards
        if (path.equals("/api/v1/mb/setting")) {
            User u = user(signedIn(token));
            if (method.equals("POST")) {
                u.emailPermission = "1".equals(f.get("email_permission"));
                return null;
            }
            JsonObject setting = new JsonObject();
            setting.addProperty("email_permission", u.emailPermission);
            JsonObject o = data.getAsJsonObject("settings").deepCopy();
            o.add("mb_company_user_setting", setting);
            return o;
        }
        if (path.equals("/api/v1/device/add")) {
            User u = user(signedIn(token));
            if (f.get("token") == null) throw new ApiError(400, "No device token");
            if (!u.devices.contains(f.get("token"))) u.devices.add(f.get("token"));
            return new JsonObject();
        }
        if (path.equals("/api/v1/abuse")) {
            abuseReports.add(signedIn(token) + ">" + user(f.get("user_url")).url);
            return new JsonObject();
        }
        if ((m = Pattern.compile("/api/v1/vcard/([^/]+)").matcher(path)).matches()) {
            for (User u : users.values()) {
                if (m.group(1).equals(u.vcardToken)) {
                    JsonObject o = new JsonObject();
                    o.add("user", userJson(u, me, null, base));
                    return o;
                }
            }
            throw new ApiError(404, "Unknown QR code");
        }
        throw new ApiError(404, "No such call: " + method + " " + path);
    }

    private JsonObject connectJson(User u, boolean register, String base) {
        JsonObject o = new JsonObject();
        o.add("user", userJson(u, u.url, null, base));
        o.add("token", tokenJson(issueToken(u.url)));
        o.addProperty("register", register);
        return o;
    }

    private JsonElement accept(Chat chat, String u) {
        chat.accepted = true;
        chat.date = now();
        User accepter = users.get(u);
        notify(chat.asker, "CHAT_ACCEPT", accepter.firstname + " " + accepter.lastname, accepter.firstname + " accepted to chat with you", u, null, now());
        return new com.google.gson.JsonPrimitive("ok");
    }

    private void checkPassword(Sphere s, String caller, String password) {
        if (s.password != null && !s.password.equals(password)) throw new ApiError(403, "Wrong password");
        s.access.add(caller);
    }

    /** Entering the members of a sphere: with its password when it has one, then as a member. */
    private void enterMembers(Sphere s, String user, String password) {
        if (password != null) checkPassword(s, user, password);
        if (s.password != null && !s.members.containsKey(user) && !s.access.contains(user)) {
            throw new ApiError(403, "This sphere needs a password");
        }
        if (!s.members.containsKey(user)) join(s, user, null);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** An uploaded picture, or a 32x32 PNG of one colour drawn from its name. */
    private synchronized byte[] picture(String name) throws IOException {
        if (pictures.containsKey(name)) return pictures.get(name);
        int rgb = name.hashCode() & 0xFFFFFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 32; y++) {
            raw.write(0);
            for (int x = 0; x < 32; x++) {
                raw.write(rgb >> 16);
                raw.write((rgb >> 8) & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[8192];
        int length = deflater.deflate(buffer);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", java.util.Arrays.copyOf(buffer, length));
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(content.length).array());
        out.write(t);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(content);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ------------------------------------------------------------------ WebSocket

    /** The chat socket: auth with a user's access token, then message-text frames relayed. */
    class ChatSocket extends WebSocketServer {
        volatile boolean started;
        private final Map<WebSocket, String> authed = new HashMap<>();

        ChatSocket(InetSocketAddress address) {
            super(address);
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            synchronized (this) {
                started = true;
                notifyAll();
            }
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            synchronized (StubServer.this) {
                authed.remove(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            synchronized (StubServer.this) {
                JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
                String event = str(frame, "event");
                JsonObject answer = new JsonObject();
                answer.addProperty("iterator", str(frame, "iterator"));
                if ("auth".equals(event)) {
                    Token t = tokens.get(str(frame, "accessToken"));
                    boolean ok = t != null && t.user != null && t.expires >= now() && t.user.equals(str(frame, "userUrl"));
                    answer.addProperty("event", "auth-ack");
                    answer.addProperty("code", ok ? 200 : 401);
                    answer.addProperty("success", ok);
                    if (ok) {
                        authed.put(conn, t.user);
                        int unread = 0;
                        for (Message m : messages) if (m.to.equals(t.user) && m.status.equals("STATUS_NEW")) unread++;
                        answer.addProperty("nb_new_message", unread);
                    }
                    conn.send(answer.toString());
                    return;
                }
                String from = authed.get(conn);
                if ("message-text-ack".equals(event) && from != null) {
                    for (Message m : messages) {
                        if (m.to.equals(from) && frame.has("messageId") && m.id == frame.get("messageId").getAsInt()) m.status = "STATUS_SAW";
                    }
                    return;
                }
                if ("message-text".equals(event)) {
                    String to = str(frame, "to"), body = str(frame, "body");
                    Chat chat = from == null || to == null ? null : chats.get(chatKey(from, to));
                    if (chat == null || !chat.accepted || !chat.blockedBy.isEmpty() || body == null || body.trim().isEmpty()) {
                        answer.addProperty("event", "message-text-ack");
                        answer.addProperty("code", from == null ? 401 : 403);
                        answer.addProperty("success", false);
                        conn.send(answer.toString());
                        return;
                    }
                    Message m = new Message();
                    m.id = nextId++;
                    m.from = from;
                    m.to = to;
                    m.body = body;
                    m.date = now();
                    messages.add(m);
                    JsonObject relay = new JsonObject();
                    relay.addProperty("event", "message-text");
                    relay.addProperty("from", from);
                    relay.addProperty("to", to);
                    relay.addProperty("body", body);
                    relay.addProperty("messageId", m.id);
                    for (Map.Entry<WebSocket, String> e : authed.entrySet()) {
                        if (e.getValue().equals(to) && e.getKey().isOpen()) e.getKey().send(relay.toString());
                    }
                    answer.addProperty("event", "message-text-ack");
                    answer.addProperty("messageId", m.id);
                    answer.addProperty("code", 200);
                    answer.addProperty("success", true);
                    conn.send(answer.toString());
                }
            }
        }
    }
}
