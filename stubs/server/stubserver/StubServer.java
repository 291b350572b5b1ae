// Stand-in replacement for the app's servers (which can't be had here), for local runs and tests only.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One small server for the app's HTTP calls (config, site page, page data, members APIs, logging
 * sinks) and its TCP push stream, serving from the files in stubs/data. Binds 127.0.0.1 only.
 *
 * Run: java -cp target/stubserver stubserver.StubServer [httpPort] [tcpPort] [dataDir]
 * Tests: StubServer s = StubServer.start(0, 0, dataDir); ... s.stop();
 */
public final class StubServer {
    /** The only address in this code: the server binds the loopback interface only. */
    static final String LOOPBACK = "127.0.0.1";
    private static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** A members API's date and time, in this machine's zone (the device's, which the app reads it in). */
    private static final DateTimeFormatter MEMBERS_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final StubData data;
    private final HttpServer http;
    private final PushStream stream;
    /** Pictures (images/ of the data), served as they are. */
    private final Path images;
    private final ExecutorService pool = Executors.newCachedThreadPool(StubServer::daemon);
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    /** Paths whose answers wait (hold, release). */
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Device ids and authentication tokens given out at login -> user row. */
    private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<>();
    /** Device id -> the login method set up on it at setpin ("1" passcode, "5" fingerprint), the aaat cookie's am. */
    private final Map<String, String> methods = new ConcurrentHashMap<>();
    /** User name ("" when logged out) -> stored preferences, moswrapperapi settings and the delivered affiliate code. */
    private final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();
    /** Device id -> push-notification alert settings. */
    private final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Deposit id -> final answer, for querypayment. */
    private final Map<String, String> deposits = new ConcurrentHashMap<>();
    /** Short id -> bet data posted to /s/bs, answered at the short link /s/<id>. */
    private final Map<String, String> sharedBets = new ConcurrentHashMap<>();

    private static final class Session {
        final String token;
        final Map<String, String> user;
        final long started = System.currentTimeMillis();
        volatile long lastAction = started;
        Session(String token, Map<String, String> user) { this.token = token; this.user = user; }
    }

    private static final class Answer {
        final int status;
        final String type, body;
        final List<String> cookies = new ArrayList<>();
        byte[] bytes;
        Answer(int status, String type, String body) { this.status = status; this.type = type; this.body = body; }
    }

    private StubServer(int httpPort, int tcpPort, Path dataDir) throws IOException {
        data = new StubData(dataDir);
        images = dataDir.resolve("images").toAbsolutePath().normalize();
        long tick = Long.parseLong(System.getProperty("stubserver.tickMillis", data.setting("stream.tickMillis", "5000")));
        stream = new PushStream(tcpPort, tick, this::streamContent, this::published);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(LOOPBACK), httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        // Started from a daemon thread so that the server's own dispatcher thread is a daemon too.
        Thread starter = daemon(http::start);
        starter.start();
        try { starter.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    // ---- API for tests -------------------------------------------------------------------------

    public static StubServer start(int httpPort, int tcpPort, Path dataDir) throws IOException {
        return new StubServer(httpPort, tcpPort, dataDir);
    }

    public static StubServer start(int httpPort, int tcpPort) throws IOException {
        return start(httpPort, tcpPort, defaultDataDir());
    }

    public int httpPort() { return http.getAddress().getPort(); }

    public int tcpPort() { return stream.port(); }

    /** The bound host, as the server names itself in its answers. */
    public String host() { return http.getAddress().getAddress().getHostAddress(); }

    /** The push stream's host name that the site config gives the app (setting streamHost); it must name this machine. */
    public String streamHost() { return data.setting("streamHost", host()); }

    /** Named "localhost", which the app keeps whole as a cookie domain (an address would be cut to its last part). */
    public String baseUrl() { return "http://localhost:" + httpPort(); }

    /** Bodies (or, for bodiless requests, query strings) received on a path, oldest first. */
    public List<String> received(String path) {
        List<String> l = received.get(path);
        if (l == null) return List.of();
        synchronized (l) { return new ArrayList<>(l); }
    }

    /** Holds back the answers on a path (once it is received), or a stream topic's content ("stream:" + topic), until release: a test settles which of two answers the app takes in first. */
    public void hold(String path) { held.put(path, new CountDownLatch(1)); }

    /** Lets the held answers on a path go. */
    public void release(String path) {
        CountDownLatch l = held.remove(path);
        if (l != null) l.countDown();
    }

    /** The stored balance of a user, or NaN for an unknown user. */
    public double balance(String user) {
        Map<String, String> u = data.user(user);
        if (u == null) return Double.NaN;
        synchronized (u) { return Double.parseDouble(u.get("balance")); }
    }

    /** Preferences and settings stored for a user ("" for calls made while logged out). */
    public Map<String, String> settings(String user) {
        return new HashMap<>(settings.getOrDefault(user, Map.of()));
    }

    /** Sends the current content of a topic as a delta to the stream clients subscribed to it. */
    public void push(String topic) { stream.push(topic); }

    public void stop() {
        http.stop(0);
        stream.stop();
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8766;
        Path dir = args.length > 2 ? Path.of(args[2]) : defaultDataDir();
        StubServer s = start(httpPort, tcpPort, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("Stub server: " + s.baseUrl() + " (stream tcp " + s.host() + ":" + s.tcpPort() + ", data " + dir.toAbsolutePath() + ")");
        new CountDownLatch(1).await();
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }

    static Path defaultDataDir() {
        String p = System.getProperty("stubserver.data");
        if (p != null) return Path.of(p);
        for (Path d = Path.of("").toAbsolutePath(); d != null; d = d.getParent()) {
            if (Files.isDirectory(d.resolve("stubs/data"))) return d.resolve("stubs/data");
        }
        return Path.of("stubs/data");
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private final class Req {
        final String method, path, lower, query, body;
        final Map<String, String> params = new HashMap<>();
        final Session session;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            lower = path.toLowerCase();
            query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            form(query);
            if (!body.startsWith("{") && !body.startsWith("[") && body.contains("=")) form(body);
            String token = null;
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String c : header.split(";")) if (c.trim().startsWith("pstk=")) token = c.trim().substring(5);
            }
            session = session(token);
        }

        private void form(String s) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.putIfAbsent(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }

        String p(String name) { return params.getOrDefault(name, ""); }
    }

    /** The live session of a token, or null: a session past its lifetime (sessionSeconds from its login) ends, as at a logout. */
    private Session session(String token) {
        Session s = token == null ? null : sessions.get(token);
        if (s == null || System.currentTimeMillis() < end(s)) return s;
        sessions.remove(token);
        return null;
    }

    private long end(Session s) {
        return s.started + Long.parseLong(data.setting("sessionSeconds", "3600")) * 1000;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private void record(String key, String value) {
        received.computeIfAbsent(key, k -> Collections.synchronizedList(new ArrayList<>())).add(value);
    }

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            Req r = new Req(ex);
            record(r.path, r.body.isEmpty() ? r.query : r.body);
            CountDownLatch h = held.get(r.path);
            if (h != null) h.await();
            a = route(r);
        } catch (RuntimeException | InterruptedException e) {
            a = new Answer(500, "text/plain", e.toString());
        }
        for (String c : a.cookies) ex.getResponseHeaders().add("Set-Cookie", c);
        ex.getResponseHeaders().set("Content-Type", a.type + "; charset=utf-8");
        byte[] b = a.bytes != null ? a.bytes : a.body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(a.status, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
        ex.close();
    }

    private Answer route(Req r) throws IOException {
        String p = r.lower;
        if (p.startsWith("/sportsbook.api/web") || data.pathTopic(p) != null) return page(r);
        // The site page's own path of the sports configuration (through the app's local proxy)
        if (p.startsWith("/sports-configuration")) return file("/defaultapi/sports-configuration", vars(r));
        if (p.equals("/loginapi/lp/login")) return login(r);
        if (p.equals("/members/lp/logout/default.aspx")) return logout(r);
        if (p.equals("/loginpageredirectapi/redirect")) return file(p + (r.session != null ? "" : "-failed"), vars(r));
        if (p.equals("/loginpageredirectapi/finaliselogin")) return finalise(r);
        if (p.startsWith("/moswrapperapi/")) return mos(r, p.substring(15));
        if (p.startsWith("/openaccountapi/validate")) return validate(r, p.substring(16));
        if (p.equals("/openaccountapi/register")) return register(r);
        if (p.equals("/offersapi/activate/v2/")) return activateOffer(r);
        if (p.startsWith("/pushnotificationsapi/")) return alerts(r, p.substring(22));
        if (p.startsWith("/sessionactivityapi/")) return activity(r, p.substring(20));
        if (p.equals("/greeceresponsiblegamblingapi/getlimitqueuebreachdetails")) {
            Map<String, String> v = vars(r);
            v.put("breaches", String.join(",", breaches(r.session)));
            return file(p, v);
        }
        if (p.equals("/s/bs") && r.method.equals("POST")) return shareBet(r);
        if (p.startsWith("/s/") && sharedBets.containsKey(p.substring(3))) return new Answer(200, "application/json", sharedBets.get(p.substring(3)));
        if (p.equals("/affiliates")) {
            settingsOf(r.session).put("affiliate", r.p("affiliate"));
            return new Answer(200, "application/json", "{\"Success\":\"True\"}");
        }
        if (p.equals("/userpreferencesapi/update")) {
            settingsOf(r.session).putAll(r.params);
            return new Answer(200, "application/json", "{}");
        }
        if (p.startsWith("/api/1/clienterrors/") || p.equals("/analyticsapi/log")
                || p.equals("/pushmessagingapi/updatemessage") || p.equals("/timeoutapi/suitimeout")) {
            return new Answer(200, "text/plain", "");
        }
        Path image = images.resolve(p.substring(1)).normalize();
        if (image.startsWith(images) && Files.isRegularFile(image)) {
            Answer a = new Answer(200, "image/png", "");
            a.bytes = Files.readAllBytes(image);
            return a;
        }
        return file(p, vars(r));
    }

    /** An answer from the template under http/ for the path, or 404. */
    private Answer file(String path, Map<String, String> vars) {
        String[] f = data.httpFile(path);
        if (f == null) return new Answer(404, "text/plain", "not found");
        String type = f[0].equals(".json") ? "application/json" : f[0].equals(".html") ? "text/html" : "text/plain";
        return new Answer(200, type, data.renderHttp(f, vars));
    }

    private Map<String, String> vars(Req r) {
        Map<String, String> v = vars(r.session);
        r.params.forEach((k, val) -> v.put("q." + k, val));
        return v;
    }

    private Map<String, String> vars(Session s) {
        Map<String, String> v = new HashMap<>();
        data.settings.forEach((k, val) -> v.put(k.toString(), val.toString()));
        v.put("base", baseUrl());
        v.put("host", host());
        v.put("httpPort", String.valueOf(httpPort()));
        v.put("tcpPort", String.valueOf(tcpPort()));
        v.put("time", ZonedDateTime.now(ZoneId.of("Europe/London")).format(SERVER_TIME));
        v.put("epoch", String.valueOf(System.currentTimeMillis()));
        v.put("loggedIn", String.valueOf(s != null));
        v.put("loggedInFlag", s != null ? "1" : "0");
        v.put("sessionId", s != null ? s.token : "");
        v.put("timeLeft", s != null ? String.valueOf((end(s) - System.currentTimeMillis()) / 1000) : "");
        v.put("breachesRequired", String.valueOf(!breaches(s).isEmpty()));
        v.put("userName", "");
        v.put("balance", "0.00");
        v.put("user.activityLimit", "0"); v.put("user.activityLimitTimeout", "0"); // no activity limit unless the user's row has one
        if (s != null) {
            synchronized (s.user) { s.user.forEach((k, val) -> v.put("user." + k, val)); }
            v.put("userName", v.get("user.name"));
            v.put("balance", v.get("user.balance"));
            // the site choices the user stored (the moswrapperapi bodies kept in settings) in place of the defaults
            Map<String, String> stored = settings.getOrDefault(s.user.get("name"), Map.of());
            for (String[] k : new String[][] {{"oddsType", "setoddspreference", "oddsPreferenceId"}, {"languageId", "setlanguage", "languageId"},
                    {"timeZoneId", "settimezone", "timezoneId"}, {"inactivityTimeout", "setmaximuminactivitytime", "maximumInactivityTime"}})
                if (stored.containsKey(k[1])) v.put(k[0], json(stored.get(k[1]), k[2]));
            // the user's bet credits expire that many seconds after the request (milliseconds since the epoch, as the app reads it)
            if (v.containsKey("user.betCreditsExpirySeconds"))
                v.put("betCreditsExpiry", String.valueOf(System.currentTimeMillis() + 1000 * Long.parseLong(v.get("user.betCreditsExpirySeconds"))));
        }
        return v;
    }

    private Map<String, String> settingsOf(Session s) {
        return settings.computeIfAbsent(s == null ? "" : s.user.get("name"), k -> new ConcurrentHashMap<>());
    }

    private static String newToken() {
        return String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
    }

    /** A string or number field of a flat JSON body, or "". */
    private static String json(String body, String field) {
        Matcher m = Pattern.compile("(?i)\"" + Pattern.quote(field) + "\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\]\\s]+))").matcher(body);
        return !m.find() ? "" : m.group(1) != null ? m.group(1) : m.group(2);
    }

    // ---- page data and stream content ------------------------------------------------------------

    private Answer page(Req r) {
        Map<String, String> v = vars(r);
        String text = r.params.containsKey("pd") ? data.renderTopic(r.p("pd"), v) : null;
        String topic = data.pathTopic(r.lower);
        if (text == null && topic != null) text = data.renderTopic(topic, v);
        return new Answer(200, "text/plain", text == null ? "" : text);
    }

    private String streamContent(String topic, String token) {
        CountDownLatch h = held.get("stream:" + topic);
        if (h != null) try { h.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        Session s = session(topic.startsWith("S_") ? topic.substring(2) : token);
        Map<String, String> v = vars(s);
        String text = data.renderTopic(topic, v);
        if (text == null || text.isEmpty()) {
            v.put("topic", topic);
            text = StubData.expand(data.templates.getProperty("empty", ""), v);
        }
        return text.isEmpty() ? "F|" : text;
    }

    /**
     * Records what a stream client publishes. A "command" of getBalance (action, 1, session token, 2,
     * platform tag) is answered on the tag's balance topic ("<tag>_BAL2") with the JSON balance the
     * app reads: "tb", that session's stored balance, "wb" its withdrawable part (all of it when the user's
     * row names none) and "bcb" its bet credits (none: 0.00). Other commands and unknown sessions get no answer.
     */
    private String[] published(String topic, String body) {
        record("stream:" + topic, body);
        String[] f = body.split("[\u0001\u0002]", -1);
        Session s = topic.equals("command") && f.length == 3 && f[0].equals("getBalance") ? session(f[1]) : null;
        if (s == null) return null;
        synchronized (s.user) {
            return new String[] {f[2] + "_BAL2", "{\"tb\":\"" + s.user.get("balance") + "\",\"wb\":\"" + s.user.getOrDefault("withdrawable", s.user.get("balance"))
                    + "\",\"bcb\":\"" + s.user.getOrDefault("betCredits", "0.00") + "\"}"};
        }
    }

    // ---- members -------------------------------------------------------------------------------

    private Answer login(Req r) {
        // the app URL-encodes the password, then the form body encodes it again
        String password = decode(r.p("txtPassword")), pin = r.p("Pin"), auth = r.p("AuthenticationToken");
        Map<String, String> known = tokens.getOrDefault(auth, tokens.get(r.p("DeviceId")));
        Map<String, String> user = null;
        if (!password.isEmpty()) {
            Map<String, String> u = data.user(r.p("txtUNEM"));
            if (u != null && password.equals(u.get("password"))) user = u;
        } else if (!pin.isEmpty()) {
            Map<String, String> u = known != null ? known : data.user(r.p("txtUNEM"));
            if (u != null && pin.equals(u.get("pin"))) user = u;
        } else if (!auth.isEmpty() && tokens.containsKey(auth)) {
            user = tokens.get(auth);
        }
        if (user == null) return file("/loginapi/lp/login-failed", vars(r));
        // The last login the site reports (EPOCH_LAST_LOGIN_TIME, seconds) is the one before this
        synchronized (user) { user.put("previousLogin", user.getOrDefault("lastLogin", "")); user.put("lastLogin", String.valueOf(System.currentTimeMillis() / 1000)); }
        Session s = new Session(newToken(), user);
        sessions.put(s.token, s);
        String device = r.p("DeviceId").isEmpty() ? "dev" + newToken() : r.p("DeviceId");
        String authToken = "at" + newToken();
        tokens.put(device, user);
        tokens.put(authToken, user);
        Map<String, String> v = vars(s);
        v.put("deviceId", device);
        v.put("authToken", authToken);
        v.put("noPinSet", String.valueOf(user.getOrDefault("pin", "").isEmpty()));
        Answer a = file("/loginapi/lp/login", v);
        a.cookies.add("pstk=" + s.token + "; Path=/");
        a.cookies.add(aaat(user, authToken, device));
        return a;
    }

    /** The members host's aaat cookie: user name, authentication token, login method (standard "0" unless one is set up on the device), device id. */
    private String aaat(Map<String, String> user, String authToken, String device) {
        return "aaat=un=" + user.get("name") + "&at=" + authToken + "&am=" + methods.getOrDefault(device, "0") + "&di=" + device + "; Path=/";
    }

    private Answer logout(Req r) {
        if (r.session != null) sessions.remove(r.session.token);
        Answer a = new Answer(200, "text/plain", "");
        a.cookies.add("pstk=; Path=/; Max-Age=0");
        return a;
    }

    private Answer finalise(Req r) {
        Session s = session(r.p("PSTK"));
        if (s == null) return new Answer(401, "text/plain", "");
        Answer a = new Answer(200, "text/plain", "");
        a.cookies.add("pstk=" + s.token + "; Path=/");
        return a;
    }

    private Answer mos(Req r, String name) {
        Session s = r.session;
        if (s == null) return new Answer(401, "application/json", "{\"Success\":\"False\"}");
        switch (name) {
            case "processquickdepositasync":
            case "processgooglepaypaymentasync":
                return deposit(r, s, name.startsWith("processgoogle"));
            case "querypayment": {
                String answer = deposits.remove(json(r.body, "DepositId"));
                return new Answer(200, "application/json", answer != null ? answer : depositAnswer("Failed", "Deposit failed", "Unknown deposit", null));
            }
            case "setpin": {
                String pin = json(r.body, "pin");
                // a passcode the user chose, or the pin a biometric set-up makes (pin.pattern.<AuthenticationMethod>)
                boolean ok = pin.matches(data.setting("pin.pattern." + json(r.body, "AuthenticationMethod"), data.setting("pin.pattern", "\\d{4}")));
                if (ok) synchronized (s.user) { s.user.put("pin", pin); }
                Answer a = file("/moswrapperapi/setpin" + (ok ? "" : "-failed"), vars(r));
                // the pin is now the device's login method
                if (ok) {
                    String device = json(r.body, "DeviceId");
                    methods.put(device, json(r.body, "AuthenticationMethod").equals("Fingerprint") ? "5" : "1");
                    a.cookies.add(aaat(s.user, json(r.body, "StandardAuthenticationToken"), device));
                }
                return a;
            }
            default:
                if (!r.body.isEmpty()) settingsOf(s).put(name, r.body);
                Answer a = file(r.lower, vars(r));
                return a.status == 200 ? a : new Answer(200, "application/json", "{\"Success\":\"True\"}");
        }
    }

    private Answer deposit(Req r, Session s, boolean googlePay) {
        Map<String, String> u = s.user;
        BigDecimal amount;
        try { amount = new BigDecimal(json(r.body, "Amount")).setScale(2, RoundingMode.HALF_UP); } catch (NumberFormatException e) { amount = null; }
        BigDecimal min = new BigDecimal(u.getOrDefault("minDeposit", "0"));
        String currency = u.getOrDefault("currency", "");
        BigDecimal netLimit = new BigDecimal(u.getOrDefault("netDepositLimit", "-1"));
        String refused = null, limitText = null;
        if (amount == null || amount.signum() <= 0) refused = "Invalid amount";
        else if (amount.compareTo(min) < 0) refused = "The minimum deposit is " + min + " " + currency;
        else if (googlePay && json(r.body, "EncodedPaymentToken").isEmpty()) refused = "Missing payment token";
        else if (!googlePay && u.containsKey("cv2") && !u.get("cv2").equals(json(r.body, "CV2"))) refused = "Card security code not accepted";
        else if (netLimit.signum() >= 0 && new BigDecimal(u.getOrDefault("netDeposited", "0")).add(amount).compareTo(netLimit) > 0) {
            refused = "This deposit would take you over your net deposit limit of " + netLimit + " " + currency;
            limitText = "Increase your net deposit limit";
        }
        String answer;
        if (refused != null) {
            answer = depositAnswer("Failed", "Deposit failed", refused, limitText);
        } else {
            BigDecimal balance;
            synchronized (u) {
                balance = new BigDecimal(u.get("balance")).add(amount).setScale(2, RoundingMode.HALF_UP);
                u.put("balance", balance.toPlainString());
                if (u.containsKey("withdrawable")) u.put("withdrawable", new BigDecimal(u.get("withdrawable")).add(amount).toPlainString());
                u.put("netDeposited", new BigDecimal(u.getOrDefault("netDeposited", "0")).add(amount).toPlainString());
            }
            answer = depositAnswer("Success", "Deposit successful", amount + " " + currency + " deposited, balance " + balance + " " + currency, null);
            for (Session other : sessions.values()) if (other.user == u) stream.push("S_" + other.token);
        }
        if (!"true".equals(data.setting("deposit.async", "false"))) return new Answer(200, "application/json", answer);
        String id = "D" + newToken();
        deposits.put(id, answer);
        return new Answer(200, "application/json",
                "{\"Success\":\"True\",\"Response\":{\"ResultCode\":\"Pending\",\"ContextID\":\"" + id + "\",\"AsyncPaymentToken\":{\"DepositId\":\"" + id + "\"}}}");
    }

    private static String depositAnswer(String code, String title, String description, String limitText) {
        return "{\"Success\":\"True\",\"Response\":{\"ResultCode\":\"" + code + "\",\"ContextID\":\"" + newToken()
                + "\",\"ProcessDepositResponse\":{\"ResultTitle\":\"" + title + "\",\"ResultDescription\":\"" + description
                + "\",\"ResultCode\":\"" + code + "\",\"IncreaseNetDepositLimitText\":" + (limitText == null ? "null" : "\"" + limitText + "\"") + "}}}";
    }

    private Answer validate(Req r, String name) {
        boolean ok;
        List<Map<String, String>> users = data.rows("user");
        switch (name) {
            case "validateusername":
                ok = data.user(r.p("username")) == null;
                break;
            case "validateuser":
                ok = true;
                for (Map.Entry<String, String> e : r.params.entrySet()) {
                    if (e.getKey().equals("cid") || e.getKey().equals("lid") || e.getValue().isEmpty()) continue;
                    for (Map<String, String> u : users) {
                        for (String f : List.of("name", "email", "mobile")) ok &= !e.getValue().equalsIgnoreCase(u.get(f));
                    }
                }
                break;
            case "validatemobile": {
                String n = r.p("n").replaceAll("[\\s-]", "");
                ok = n.matches("\\d{7,15}");
                for (Map<String, String> u : users) ok &= !n.equals(u.get("mobile"));
                break;
            }
            case "validatereferralcode":
                ok = false;
                for (Map<String, String> u : users) ok |= r.p("code").equalsIgnoreCase(u.get("referralCode"));
                break;
            default:
                return new Answer(404, "text/plain", "not found");
        }
        return file("/openaccountapi/" + name + (ok ? "" : "-failed"), vars(r));
    }

    /**
     * Registration (the open-account form's submit): a user name that no user has, with a password,
     * opens the account (a new user row, kept in memory); otherwise the user name is refused. A step
     * with neither (the user's details) is accepted: the answer is the next step.
     */
    private Answer register(Req r) {
        String name = r.p("username");
        if (name.isEmpty() && r.p("password").isEmpty()) return file("/openaccountapi/register-step", vars(r));
        boolean ok = !name.isEmpty() && !r.p("password").isEmpty() && data.user(name) == null;
        if (ok) {
            Map<String, String> u = new ConcurrentHashMap<>();
            u.put("kind", "user");
            u.put("name", name);
            for (String f : List.of("password", "email", "mobile", "firstname", "surname")) u.put(f, r.p(f));
            u.put("balance", "0.00");
            u.put("currency", data.setting("currencyCode", "GBP"));
            u.put("authenticationMethods", "\"Standard\",\"Pin\"");
            synchronized (data.rows) { data.rows.add(u); }
        }
        return file("/openaccountapi/register" + (ok ? "" : "-failed"), vars(r));
    }

    /**
     * Activating an offer ({"productId":...}): a paused offer (status 2) of the logged-in user
     * becomes active (1), so the offers page (#OFFERS#) shows it active from then on.
     */
    private Answer activateOffer(Req r) {
        if (r.session == null) return new Answer(401, "application/json", "{\"Success\":\"False\"}");
        String id = json(r.body, "productId");
        for (Map<String, String> o : data.rows("offer")) {
            synchronized (o) {
                if (id.equals(o.get("id")) && r.session.user.get("name").equals(o.get("user")) && "2".equals(o.get("status"))) {
                    o.put("status", "1");
                    return new Answer(200, "application/json", "{\"Success\":\"True\"}");
                }
            }
        }
        return new Answer(200, "application/json", "{\"Success\":\"False\"}");
    }

    /** A shared bet ({"betstring","user"}): kept under a new short id; the answer is its short link. */
    private Answer shareBet(Req r) {
        String id = String.format("%08x", RANDOM.nextInt());
        sharedBets.put(id, r.body);
        return new Answer(200, "application/json", "{\"url\":\"" + baseUrl() + "/s/" + id + "\"}");
    }

    // ---- push-notification alerts and session activity --------------------------------------------

    private Answer alerts(Req r, String name) {
        String device = r.p("deviceid");
        if (device.isEmpty()) device = json(r.body, "DeviceId");
        Map<String, String> d = devices.computeIfAbsent(device, k -> new ConcurrentHashMap<>());
        switch (name) {
            case "setglobalalerts":
                d.put("flag", json(r.body, "Flag"));
                d.put("languageId", json(r.body, "LanguageId"));
                break;
            case "getglobalalerts": {
                // hasActiveAlerts: the logged-in user has event alerts left
                String flag = d.getOrDefault("flag", "0");
                return new Answer(200, "application/json", "{\"flag\":" + flag + ",\"hasActiveAlerts\":" + !eventAlerts(r.session).contains("\"classifications\":[]") + "}");
            }
            case "updatedeviceid": {
                Map<String, String> old = devices.remove(json(r.body, "OldDeviceAddress"));
                if (old != null) devices.put(json(r.body, "NewDeviceAddress"), old);
                break;
            }
            case "getclassificationsubscriptions": {
                List<String> out = new ArrayList<>();
                Matcher m = Pattern.compile("\"(\\d+)\"").matcher(r.body.replaceAll("(?s).*\"classifications\"\\s*:", ""));
                while (m.find()) out.add("{\"ClassificationId\":" + m.group(1) + ",\"Timeout\":0,\"Subscriptions\":[]}");
                return new Answer(200, "application/json", "[" + String.join(",", out) + "]");
            }
            case "geteventalerts":
                return new Answer(200, "application/json", eventAlerts(r.session));
            case "removeeventalerts": {
                // {"deviceId":..,"classifications":[{"id":"<classification>","subscriberIds":[..]}]}
                Matcher m = Pattern.compile("\"id\"\\s*:\\s*\"?(\\d+)\"?\\s*,\\s*\"subscriberIds\"\\s*:\\s*\\[([^\\]]*)\\]").matcher(r.body);
                while (m.find())
                    for (String id : m.group(2).split("\\s*,\\s*")) removeAlerts(r.session, m.group(1), id.trim());
                break;
            }
            case "removealleventalerts":
                removeAlerts(r.session, null, null);
                break;
            default:
                return new Answer(404, "text/plain", "not found");
        }
        return new Answer(200, "application/json", "{}");
    }

    /** The logged-in user's event alerts (`alert` rows of users.txt not removed), grouped by classification. */
    private String eventAlerts(Session s) {
        Map<String, List<String>> subs = new LinkedHashMap<>();
        Map<String, String> names = new HashMap<>();
        for (Map<String, String> a : data.rows("alert")) {
            synchronized (a) {
                if (s == null || !s.user.get("name").equals(a.get("user")) || a.containsKey("removed")) continue;
                names.put(a.get("classification"), a.getOrDefault("name", ""));
                subs.computeIfAbsent(a.get("classification"), k -> new ArrayList<>()).add("{\"subscriberId\":" + a.get("subscriber")
                        + ",\"hasLink\":" + a.getOrDefault("hasLink", "false") + ",\"isInPlay\":" + a.getOrDefault("isInPlay", "false") + ",\"text\":\"" + a.getOrDefault("text", "") + "\",\"pageLink\":{\"c1Id\":0,\"c1IdTable\":0,"
                        + "\"c2IdTable\":0,\"classificationId\":" + a.get("classification") + ",\"inPlayEventId\":\"\",\"sectionId\":0},\"pageData\":\"" + a.getOrDefault("pageData", "") + "\",\"preMatchFixtureId\":0}");
            }
        }
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : subs.entrySet())
            out.add("{\"id\":" + e.getKey() + ",\"name\":\"" + names.get(e.getKey()) + "\",\"subscriptions\":[" + String.join(",", e.getValue()) + "]}");
        return "{\"classifications\":[" + String.join(",", out) + "],\"hasInPlayFixtures\":false}";
    }

    /** The logged-in user's queued limit breaches (`breach` rows of users.txt), each due dueSeconds after now (before it, when negative). */
    private List<String> breaches(Session s) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> b : data.rows("breach")) {
            if (s == null || !s.user.get("name").equals(b.get("user"))) continue;
            String due = LocalDateTime.now().plusSeconds(Long.parseLong(b.get("dueSeconds"))).format(MEMBERS_TIME);
            out.add("{\"breachTypeId\":" + b.get("type") + ",\"breachDateTime\":\"" + due + "\",\"isBreachOne\":\"1\"}");
        }
        return out;
    }

    /** Marks the user's alert of that classification and subscriber (all the user's alerts when both are null) removed. */
    private void removeAlerts(Session s, String classification, String subscriber) {
        if (s == null) return;
        for (Map<String, String> a : data.rows("alert")) {
            synchronized (a) {
                if (s.user.get("name").equals(a.get("user")) && (classification == null
                        || classification.equals(a.get("classification")) && subscriber.equals(a.get("subscriber")))) a.put("removed", "1");
            }
        }
    }

    private Answer activity(Req r, String name) {
        Session s = r.session;
        switch (name) {
            case "setlastactiontime":
                if (s != null) s.lastAction = System.currentTimeMillis();
                return new Answer(200, "text/plain", "");
            case "getlastactiontime":
                return new Answer(200, "text/plain", s == null ? "-1" : String.valueOf((System.currentTimeMillis() - s.lastAction) / 1000));
            case "activityalert":
                if (s == null) return new Answer(404, "text/plain", "");
                if ("continue".equals(r.p("action"))) s.lastAction = System.currentTimeMillis();
                return new Answer(200, "text/plain", data.setting("realityCheckSeconds", "3600"));
            default:
                return new Answer(404, "text/plain", "not found");
        }
    }
}
