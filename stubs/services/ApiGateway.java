package services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the platform's API gateway, its configuration server and its log servers (a
 * sign-in service that is not part of the project): one HTTP server on a loopback port that
 * answers the paths the SDK calls with the fields its code reads, and business errors as HTTP 500
 * {error, text} (404 for a path it doesn't serve). It issues and remembers users, authn tokens,
 * login sessions, sessions (with secret and lifetime), app tokens, game account transfers, orders
 * (refunded by refund, paid again through re-billing), stored objects, spending limits and a shop of
 * three goods, all in memory; a YouTube reward is delivered as a free order. It also serves the
 * web login's /sso (an authn token, then a
 * redirect to return_url), /custom_value (a redirect to ncmop://custom_value?value=…) and the
 * SCV/console and MAP log endpoints, printing what they receive, the plain login web pages and
 * the external-account links (listed with the user's credentials) and the account-merge PIN
 * steps (see login). The configuration
 * key is RSA-encrypted with a key pair made at start, whose private key goes to BaseNdk's
 * stand-in through the system property mop.configPrivateKey; the policy is AES-encrypted and its
 * api_gate points back here. Nothing checks the JWT signature (the app's public key is not here).
 *
 * Settings (system properties): gateway.port (0 = a free port), gateway.sessionSeconds (session
 * lifetime, default 3600), gateway.serviceStatus (maintenance status 1..4, default 1),
 * gateway.maintenanceMessage, gateway.landingUrl, gateway.country (default US),
 * gateway.customData (the policy's custom_data JSON, default {}), gateway.campaigns (campaigns by
 * placement, default none), gateway.reportLimit (reports a day by counting key, default 3),
 * gateway.dailyDash (daily stamp boards, [{daily_dash_id, rewards: [{reward_id…}…]…}…], default none).
 */
public final class ApiGateway {
    static final int INVALID_PARAMETER = 4000;
    static final int NOT_FOUND = 4004;
    static final int ALREADY_EXISTS = 4009;
    static final int INVALID_TOKEN = 3003;
    static final int INVALID_SESSION = 3100;
    static final int WRONG_SESSION_SECRET = 3101;
    static final int SESSION_EXPIRED = 3325;
    static final int VERSION_NOT_FOUND = 13001;
    static final int WRONG_PIN_CODE = 75718;

    private static HttpServer server;
    private static String url;
    private static PublicKey configPublicKey;
    private static final SecureRandom random = new SecureRandom();
    private static int userCount;

    private static final Map<String, String> configKeys = new HashMap<>();
    private static final Map<String, User> identities = new HashMap<>();
    private static final Map<String, User> guestTokens = new HashMap<>();
    private static final Map<String, User> authnTokens = new HashMap<>();
    private static final Map<String, LoginSession> loginSessions = new HashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Set<String> appTokens = new HashSet<>();
    private static final Map<String, JSONObject> orders = new java.util.LinkedHashMap<>();
    /** Game account transfers by token_secret: {token_id, the user who started it}. */
    private static final Map<String, Object[]> transfers = new HashMap<>();
    /** Merge status subscriptions and two-channel (PIN code) auth sessions, each by id: the user who asked. */
    private static final Map<String, User> subscriptions = new HashMap<>();
    private static final Map<String, User> twoChannelSessions = new HashMap<>();
    /** Issued PIN codes and the tickets their presentation gave: the two-channel auth session of each. */
    private static final Map<String, String> pinCodes = new HashMap<>();
    private static final Map<String, String> tickets = new HashMap<>();
    /** Account merges by merge session: the user who typed the PIN (source), the one who showed it (target). */
    private static final Map<String, Merge> merges = new HashMap<>();
    /** Redeemed coupons by game account, each {coupon_key, game_server_id, char_key, char_name, redeemed_at}. */
    private static final Map<String, JSONArray> coupons = new HashMap<>();
    /** Game accounts that wrote (or declined for good) a store review. */
    private static final Set<String> reviewed = new HashSet<>();
    /** Reports sent today by user and counting key. */
    private static final Map<String, Integer> reportCounts = new HashMap<>();
    /** Daily stamp rewards taken, as "user id/daily_dash_id/reward_id"; attachment upload ids issued. */
    private static final Set<String> takenRewards = new HashSet<>();
    private static final Set<String> attachmentUploads = new HashSet<>();

    private ApiGateway() {
    }

    static final class User {
        final String id = "user-" + (++userCount);
        String gameAccountId = "ga-" + userCount;
        final String provider;
        final String loginName;
        final Map<String, JSONObject> buckets = new HashMap<>();

        User(String provider, String loginName) {
            this.provider = provider;
            this.loginName = loginName;
        }
    }

    static final class LoginSession {
        final String id = newId();
        final User user;

        LoginSession(User user) {
            this.user = user;
        }
    }

    static final class Merge {
        final User source;
        User target;
        String status = "started";
        String gameAccountId;

        Merge(User source) {
            this.source = source;
        }
    }

    static final class Session {
        final String secret = newId();
        final User user;
        final long expires = System.currentTimeMillis() + 1000 * Long.getLong("gateway.sessionSeconds", 3600);

        Session(User user) {
            this.user = user;
        }
    }

    /** A business error, answered as HTTP status (500) with {error, text}. */
    static final class Fail extends Exception {
        final int status;
        final int code;

        Fail(int status, int code, String text) {
            super(text);
            this.status = status;
            this.code = code;
        }

        Fail(int code, String text) {
            this(500, code, text);
        }
    }

    /** Starts the server once (key pair, loopback port from gateway.port) and returns its URL. */
    public static synchronized String start() throws Exception {
        if (server != null) {
            return url;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        configPublicKey = pair.getPublic();
        System.setProperty("mop.configPrivateKey", Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.getInteger("gateway.port", 0)), 0);
        server.createContext("/", ApiGateway::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "gateway");
            thread.setDaemon(true);
            return thread;
        }));
        // started from a daemon thread, so that the server's own threads don't keep the JVM alive
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        return url;
    }

    private static void handle(HttpExchange exchange) {
        int status = 500;
        Map<String, Object> error = new HashMap<>();
        String reply;
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            // an uploaded file is no JSON: the body stands for it by its type and size
            JSONObject body = type.startsWith("image/") ? new JSONObject().put("content_type", type).put("size", raw.length)
                    : text.isEmpty() || type.startsWith("multipart/") ? new JSONObject() : new JSONObject(text);
            // a multipart form: each text field by its name, a file part as its file name and size
            String[] parts = type.startsWith("multipart/") ? new String(raw, StandardCharsets.ISO_8859_1).split("--" + type.replaceAll(".*boundary=", "")) : new String[0];
            for (String part : parts) {
                java.util.regex.Matcher field = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?.*?\r\n\r\n(.*)\r\n", java.util.regex.Pattern.DOTALL).matcher(part);
                if (field.find()) body.put(field.group(1), field.group(2) == null ? field.group(3) : new JSONObject().put("filename", field.group(2)).put("size", field.group(3).length()));
            }
            Object answer;
            synchronized (ApiGateway.class) {
                answer = route(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query(exchange), body);
            }
            if (answer instanceof Redirect) {
                exchange.getResponseHeaders().set("Location", ((Redirect) answer).location);
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            reply = answer.toString();
            status = 200;
        } catch (Fail f) {
            status = f.status;
            error.put("error", f.code);
            error.put("text", f.getMessage());
            reply = new JSONObject(error).toString();
        } catch (Exception e) {
            error.put("error", INVALID_PARAMETER);
            error.put("text", String.valueOf(e));
            reply = new JSONObject(error).toString();
        }
        try {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (reply.startsWith("<") ? "text/html" : "application/json") + "; charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception ignored) {
            // the client went away
        }
    }

    private static final class Redirect {
        final String location;

        Redirect(String location) {
            this.location = location;
        }
    }

    private static Object route(HttpExchange exchange, String method, String path, Map<String, String> query, JSONObject body) throws Exception {
        String[] seg = path.substring(1).split("/");
        if (path.startsWith("/MobileAppConfigSdk/app/")) {
            return config(method, path, query, body);
        }
        if (path.equals("/sso") && method.equals("GET")) {
            User user = authnTokens.remove(query.getOrDefault("authn_token", ""));
            if (user == null) throw new Fail(INVALID_TOKEN, "invalid authn_token");
            return new Redirect(required(query.get("return_url"), "return_url"));
        }
        if (path.equals("/custom_value") && method.equals("GET")) {
            return new Redirect("ncmop://custom_value?value=" + java.net.URLEncoder.encode(query.getOrDefault("value", ""), "UTF-8"));
        }
        if (path.startsWith("/scvlog/v1.0/producer/message/") && seg.length == 6 && method.equals("POST")) {
            if (!seg[4].equals(exchange.getRequestHeaders().getFirst("scv_api_key"))) {
                throw new Fail(INVALID_TOKEN, "scv_api_key does not match " + seg[4]);
            }
            System.out.println("gateway log " + seg[4] + ": " + body);
            return new JSONObject();
        }
        if (path.equals("/nclogin/signin") || path.endsWith("/login/authntoken") || path.startsWith("/account/v2.0/") || path.startsWith("/two_channel_auth/")
                || path.equals("/sessions/v1.0/login_sessions;pin_code") || path.matches("/apps/v1.0/[^/]+/group_code")) return login(exchange, method, path, query, body);
        if (path.matches("/(fizz|profileimage|backup_auth)/.*|/\\w+/oauth/client_code")) return account(exchange, method, path, seg, query, body);
        String[] token = path.startsWith("/enforcement/v1.0/reports/attachments/") ? new String[2] : token(exchange); // the upload has no session
        Object feature = features(token, method, path, seg, query, body);
        if (feature != null) return feature;
        if (path.startsWith("/sessions/v1.0/")) {
            return sessions(method, seg[2], token, body);
        }
        if (path.equals("/oauth2/v1.0/token") && method.equals("POST")) {
            if (body.optInt("grant_type") != 2) throw new Fail(INVALID_PARAMETER, "grant_type must be 2");
            required(body.optString("app_id"), "app_id");
            String accessToken = newId();
            appTokens.add(accessToken);
            return new JSONObject().put("access_token", accessToken).put("token_type", "Bearer");
        }
        if (path.startsWith("/logs/v1.0/") && seg.length == 4 && seg[3].equals("logs") && method.equals("POST")) {
            if (token[0].equals("Bearer")) {
                if (!appTokens.contains(token[1])) throw new Fail(INVALID_TOKEN, "invalid access token");
            } else {
                user(token);
            }
            JSONArray logs = body.optJSONArray("log");
            if (logs == null || logs.length() == 0) {
                throw new Fail(INVALID_PARAMETER, new JSONObject().put("code", 400).put("message", "no log").toString());
            }
            System.out.println("gateway map log " + seg[2] + ": " + logs.length() + " entries");
            return new JSONObject();
        }
        if (path.equals("/geolocations/v1.0/me") && method.equals("GET")) {
            if (token[0].equals("Bearer") ? !appTokens.contains(token[1]) : user(token) == null) {
                throw new Fail(INVALID_TOKEN, "invalid access token");
            }
            return new JSONObject().put("geolocation", country());
        }
        if (path.startsWith("/storage/v1.0/")) {
            return storage(user(token), method, path, seg, body);
        }
        if (path.matches("/(goods|mobile_goods|mobile_limit|mobile_warehouse)/.*|/mpay/v1\\.0/subscription/.*")) return shop(token, method, path, query, body);
        if (path.startsWith("/mpay/v1.0/")) {
            return payment(user(token), method, path, body);
        }
        if (path.startsWith("/users/v1.0/me/game_accounts/") && seg.length == 5) {
            return transfer(user(token), method, seg[4], body);
        }
        if (path.startsWith("/mobile_daily_dash/v1.0/") && method.equals("POST")) {
            User user = user(token);
            // boards from the setting gateway.dailyDash ([{daily_dash_id, rewards: [{reward_id…}…]}…]), those asked for
            JSONArray all = new JSONArray(System.getProperty("gateway.dailyDash", "[]")), boards = new JSONArray();
            JSONArray ids = body.optJSONArray("daily_dash_id_list");
            Set<String> offered = new HashSet<>();
            for (int i = 0; i < all.length(); i++) {
                JSONObject board = all.getJSONObject(i);
                if (ids == null || ("," + ids.join(",") + ",").contains("," + board.getInt("daily_dash_id") + ",")) boards.put(board);
                JSONArray list = board.optJSONArray("rewards");
                for (int j = 0; list != null && j < list.length(); j++) offered.add(board.getInt("daily_dash_id") + "/" + list.getJSONObject(j).getInt("reward_id"));
            }
            if (!path.endsWith("/me/rewards")) return new JSONObject().put("daily_dash_list", boards);
            JSONArray rewards = body.optJSONArray("user_non_providing_reward_list"), given = new JSONArray();
            for (int i = 0; rewards != null && i < rewards.length(); i++) {
                String reward = rewards.getJSONObject(i).optInt("daily_dash_id") + "/" + rewards.getJSONObject(i).optInt("reward_id");
                if (!offered.contains(reward)) throw new Fail(NOT_FOUND, "no such daily stamp reward " + reward);
                if (!takenRewards.add(user.id + "/" + reward)) throw new Fail(ALREADY_EXISTS, "daily stamp reward " + reward + " already taken");
                given.put(rewards.getJSONObject(i));
            }
            return new JSONObject().put("reward_list", given);
        }
        if (method.equals("GET") && path.startsWith("/account/v1.0/me/user_credentials/") && seg.length == 5) {
            User user = user(token);
            if (!seg[4].equals(user.provider)) throw new Fail(NOT_FOUND, "no credential " + seg[4]);
            return new JSONObject().put("display_name", user.loginName);
        }
        if (method.equals("GET") && path.startsWith("/users/v1.0/me/games/") && seg.length == 6 && seg[5].equals("accounts")) {
            return new JSONArray().put(new JSONObject().put("game_account_id", user(token).gameAccountId).put("game_code", seg[4]));
        }
        if (method.equals("GET")) {
            switch (path) {
                case "/account/v1.0/me/user_credentials": {
                    User user = user(token);
                    JSONArray credentials = new JSONArray().put(new JSONObject().put("user_credential_code", user.provider).put("display_name", user.loginName));
                    for (Map.Entry<String, User> linked : identities.entrySet()) { // the linked external accounts, "provider:login name"
                        int colon = linked.getKey().lastIndexOf(':');
                        if (linked.getValue() != user || colon < 0 || linked.getKey().substring(0, colon).equals(user.provider)) continue;
                        credentials.put(new JSONObject().put("user_credential_code", linked.getKey().substring(0, colon)).put("display_name", linked.getKey().substring(colon + 1)));
                    }
                    return new JSONObject().put("user_credentials", credentials);
                }
                case "/account/v1.0/me/country":
                    user(token);
                    return new JSONObject().put("country_code", country());
                case "/users/v1.0/me/user_profile": {
                    User user = user(token);
                    return new JSONObject().put("user_id", user.id).put("user_name", user.loginName).put("login_name", user.loginName);
                }
                default:
                    break;
            }
        }
        throw new Fail(404, NOT_FOUND, "no such path " + method + " " + path);
    }

    private static Object config(String method, String path, Map<String, String> query, JSONObject body) throws Exception {
        Map<String, String> params = new HashMap<>(query);
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, body.optString(key));
        }
        String appId = required(params.get("app_id"), "app_id");
        String type = params.get("app_config_type_key");
        if (type == null) {
            type = "2".equals(params.get("app_config_type")) ? "ANDROID" : "3".equals(params.get("app_config_type")) ? "ONESTORE"
                    : "5".equals(params.get("app_config_type")) ? "SAMSUNG" : null;
        }
        // the store's payment gateway id, as the payment managers number them
        int pgId = "ANDROID".equals(type) ? 1 : "ONESTORE".equals(type) ? 3 : "SAMSUNG".equals(type) ? 5 : 0;
        if (pgId == 0) throw new Fail(INVALID_PARAMETER, "unknown app config type " + type);
        String key = configKeys.get(appId);
        if (key == null) {
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 16; i++) text.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
            key = text.toString();
            configKeys.put(appId, key);
        }
        if (path.equals("/MobileAppConfigSdk/app/key") && method.equals("GET")) {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, configPublicKey);
            return new JSONObject().put("value", Base64.getEncoder().encodeToString(rsa.doFinal(key.getBytes(StandardCharsets.UTF_8))));
        }
        JSONObject data;
        if (path.equals("/MobileAppConfigSdk/app/policy") && method.equals("GET")) {
            data = new JSONObject().put("api_gate", url).put("login_web", url).put("login_api", url).put("plaync_app_id", appId)
                    .put("custom_data", new JSONObject(System.getProperty("gateway.customData", "{}")))
                    .put("ncmobile_custom_data", new JSONObject().put("pg_id", pgId)
                            .put("policy_info", new JSONObject().put("gdpr", new JSONObject().put("enable", true).put("url", url + "/policy/gdpr")).toString()));
        } else if (path.equals("/MobileAppConfigSdk/app/policy/maintenance") && method.equals("POST")) {
            if (params.getOrDefault("app_version", "").isEmpty()) throw new Fail(VERSION_NOT_FOUND, "no such app version");
            data = new JSONObject().put("service_status", Integer.getInteger("gateway.serviceStatus", 1))
                    .put("message", System.getProperty("gateway.maintenanceMessage", ""))
                    .put("landing_url", System.getProperty("gateway.landingUrl", ""));
        } else {
            throw new Fail(404, NOT_FOUND, "no such path " + method + " " + path);
        }
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
        return new JSONObject().put("value", Base64.getEncoder().encodeToString(aes.doFinal(data.toString().getBytes(StandardCharsets.UTF_8))));
    }

    private static Object sessions(String method, String name, String[] token, JSONObject body) throws Exception {
        if (name.equals("guest_token") && method.equals("POST")) {
            required(body.optString("app_id"), "app_id");
            User user = new User("guest", "guest");
            String authnToken = newId();
            guestTokens.put(authnToken, user);
            return new JSONObject().put("authn_token", authnToken);
        }
        if (name.equals("login_sessions;token") && method.equals("POST")) {
            String authnToken = body.optString("authn_token");
            User user;
            if (body.optString("auth_provider_code").equals("google")) {
                // the Google sign-in stand-in's current id token, sent as base64 of "id_token=…"
                String idToken = GoogleAccounts.getIdToken();
                String sent = new String(Base64.getDecoder().decode(authnToken), StandardCharsets.UTF_8);
                if (idToken == null || !sent.equals("id_token=" + idToken)) throw new Fail(INVALID_TOKEN, "invalid Google id token");
                user = identities.get("google");
                if (user == null) {
                    user = new User("google", GoogleAccounts.TEST_ACCOUNT);
                    identities.put("google", user);
                }
            } else {
                user = guestTokens.containsKey(authnToken) ? guestTokens.get(authnToken) : authnTokens.remove(authnToken);
                if (user == null) throw new Fail(INVALID_TOKEN, "invalid authn_token");
            }
            LoginSession login = new LoginSession(user);
            String loginSession = newId();
            loginSessions.put(loginSession, login);
            return new JSONObject().put("session", loginSession).put("login_session_id", login.id);
        }
        if (name.equals("sessions") && method.equals("POST")) {
            LoginSession login = loginSessions.get(String.valueOf(token[1]));
            if (login == null || !login.id.equals(body.optString("login_session_id"))) {
                throw new Fail(INVALID_SESSION, "invalid login session");
            }
            loginSessions.remove(token[1]);
            User user = login.user;
            String session = newId();
            Session issued = new Session(user);
            sessions.put(session, issued);
            return loginAnswer(user).put("session", session).put("session_secret", issued.secret);
        }
        if (name.equals("authn_token") && method.equals("POST")) {
            String authnToken = newId();
            authnTokens.put(authnToken, user(token));
            return new JSONObject().put("authn_token", authnToken);
        }
        Session session = sessions.get(name);
        if (session == null) throw new Fail(INVALID_SESSION, "invalid session");
        User user = session.user;
        switch (method) {
            case "GET":
                if (session.expires < System.currentTimeMillis()) throw new Fail(SESSION_EXPIRED, "session expired");
                return loginAnswer(user);
            case "POST":
                if (!session.secret.equals(body.optString("session_secret"))) throw new Fail(WRONG_SESSION_SECRET, "wrong session secret");
                sessions.remove(name);
                String renewed = newId();
                Session issued = new Session(user);
                sessions.put(renewed, issued);
                return new JSONObject().put("user_id", user.id).put("game_account_id", user.gameAccountId)
                        .put("session", renewed).put("session_secret", issued.secret);
            case "DELETE":
                sessions.remove(name);
                return new JSONObject();
            default:
                throw new Fail(404, NOT_FOUND, "no such path " + method + " /sessions/v1.0/" + name);
        }
    }

    /** The user as a login and the session check answer it (what BaseManager.saveUser reads). */
    private static JSONObject loginAnswer(User user) throws Exception {
        JSONObject reply = new JSONObject().put("user_credential_code", user.provider).put("user_id", user.id).put("game_account_id", user.gameAccountId)
                .put("login_name", user.loginName).put("user_name", user.loginName).put("display_name", user.loginName);
        if (!user.provider.equals("guest")) {
            reply.put("external_account", new JSONObject().put("login_type", user.provider).put("auth_provider_code", user.provider)
                    .put("external_account_name", user.loginName));
        }
        return reply;
    }

    /**
     * Moving a game account to another user: move;start gives a transfer code (token_secret), the
     * code shows the game account, and move;end with the other user's session moves it there; the
     * user who gave it up gets a new game account.
     */
    private static Object transfer(User user, String method, String name, JSONObject body) throws Exception {
        if (name.equals("move;start") && method.equals("POST")) {
            String secret = newId();
            String id = newId();
            transfers.put(secret, new Object[]{id, user});
            return new JSONObject().put("token_id", id).put("token_secret", secret);
        }
        if (name.equals("move;check") && method.equals("GET")) {
            return new JSONObject().put("is_user_changeable", 1);
        }
        Object[] transfer = transfers.get(name.equals("move;end") ? body.optString("token_secret") : name);
        if (transfer == null) throw new Fail(NOT_FOUND, "no such transfer code");
        User from = (User) transfer[1];
        if (name.equals("move;end") && method.equals("POST")) {
            if (body.has("token_id") && !body.optString("token_id").equals(transfer[0])) throw new Fail(INVALID_TOKEN, "wrong token_id");
            if (from == user) throw new Fail(INVALID_PARAMETER, "the game account is this user's already");
            transfers.remove(body.optString("token_secret"));
            user.gameAccountId = from.gameAccountId;
            from.gameAccountId = "ga-" + (++userCount);
            return new JSONObject().put("game_account_id", user.gameAccountId);
        }
        if (!method.equals("GET")) throw new Fail(404, NOT_FOUND, "no such path " + method + " " + name);
        return new JSONObject().put("game_account_id", from.gameAccountId).put("user_name", from.loginName).put("login_name", from.loginName);
    }

    /** Buckets of the user, each {metadata, objects{name: {value, metadata, expires}}}. */
    private static Object storage(User user, String method, String path, String[] seg, JSONObject body) throws Exception {
        if (path.equals("/storage/v1.0/objects;multiple") && method.equals("POST")) {
            JSONArray names = body.optJSONArray("bucket_object_names");
            JSONArray found = new JSONArray();
            for (int i = 0; names != null && i < names.length(); i++) {
                JSONObject name = names.getJSONObject(i);
                JSONObject object = object(user, name.optString("bucket_name"), name.optString("name"));
                if (object != null) found.put(object);
            }
            return new JSONObject().put("objects", found);
        }
        if (seg.length < 4 || !seg[2].equals("buckets") || seg.length != 4 && !(seg.length == 6 && seg[4].equals("objects"))) {
            throw new Fail(404, NOT_FOUND, "no such path " + method + " " + path);
        }
        String bucketName = seg[3];
        JSONObject bucket = user.buckets.get(bucketName);
        if (seg.length == 4) {
            if (method.equals("POST")) {
                if (bucket != null) throw new Fail(ALREADY_EXISTS, "bucket " + bucketName + " exists");
                bucket = new JSONObject().put("bucket_name", bucketName).put("metadata", body.optJSONObject("metadata"))
                        .put("objects", new JSONObject());
                user.buckets.put(bucketName, bucket);
            }
            if (bucket == null) throw new Fail(NOT_FOUND, "no bucket " + bucketName);
            if (method.equals("DELETE")) user.buckets.remove(bucketName);
            JSONArray objectNames = new JSONArray();
            for (Iterator<String> names = bucket.getJSONObject("objects").keys(); names.hasNext(); ) {
                String name = names.next();
                if (object(user, bucketName, name) != null) objectNames.put(name);
            }
            return new JSONObject().put("bucket_name", bucketName).put("metadata", bucket.opt("metadata")).put("object_names", objectNames);
        }
        if (bucket == null) throw new Fail(NOT_FOUND, "no bucket " + bucketName);
        String objectName = seg[5];
        JSONObject object = object(user, bucketName, objectName);
        JSONObject objects = bucket.getJSONObject("objects");
        switch (method) {
            case "POST":
                if (object != null) throw new Fail(ALREADY_EXISTS, "object " + objectName + " exists");
                object = new JSONObject().put("bucket_name", bucketName).put("name", objectName)
                        .put("value", required(body.optString("value", null), "value")).put("metadata", body.optJSONObject("metadata"));
                objects.put(objectName, object);
                return object;
            case "PUT":
                if (object == null) throw new Fail(NOT_FOUND, "no object " + objectName);
                object.put("value", required(body.optString("value", null), "value"));
                int seconds = body.optInt("expiration_seconds");
                object.put("expires", seconds > 0 ? System.currentTimeMillis() + 1000L * seconds : null);
                return object;
            case "GET":
            case "DELETE":
                if (object == null) throw new Fail(NOT_FOUND, "no object " + objectName);
                if (method.equals("DELETE")) objects.remove(objectName);
                return object;
            default:
                throw new Fail(404, NOT_FOUND, "no such path " + method + " " + path);
        }
    }

    /** The stored object, or null when it is missing or has expired. */
    private static JSONObject object(User user, String bucketName, String objectName) throws Exception {
        JSONObject bucket = user.buckets.get(bucketName);
        JSONObject object = bucket == null ? null : bucket.getJSONObject("objects").optJSONObject(objectName);
        if (object != null && object.has("expires") && object.getLong("expires") < System.currentTimeMillis()) {
            bucket.getJSONObject("objects").remove(objectName);
            return null;
        }
        return object;
    }

    /** Orders made by the payment try and delivered once by the store's completion (or the YouTube reward delivery). */
    private static Object payment(User user, String method, String path, JSONObject body) throws Exception {
        if (path.equals("/mpay/v1.0/payment") && method.equals("POST")) {
            return order(user, required(body.optString("goods_key"), "goods_key"), body.optInt("pg_id"), body.optString("parent_payment_id", null));
        }
        boolean reward = path.equals("/mpay/v1.0/reward/deliver/google");
        if ((reward || path.startsWith("/mpay/v1.0/payment/complete/")) && method.equals("POST")) {
            JSONArray purchases = body.optJSONArray("purchase_data");
            if (purchases == null || purchases.length() == 0) throw new Fail(INVALID_PARAMETER, "no purchase_data");
            JSONArray delivered = new JSONArray();
            for (int i = 0; i < purchases.length(); i++) {
                JSONObject purchase = purchases.getJSONObject(i);
                // a YouTube reward is a Play purchase made outside the game: it gets a free order of its product here
                JSONObject order = reward ? order(user, required(purchase.optString("product_id"), "product_id"), 1, null).put("reward", true)
                        : orders.get(purchase.optString("order_id"));
                if (order == null || !order.getString("game_account_id").equals(user.gameAccountId)) {
                    throw new Fail(NOT_FOUND, "no order " + purchase.optString("order_id"));
                }
                if (order.has("delivery_status")) throw new Fail(ALREADY_EXISTS, "order " + order.getString("payment_id") + " delivered");
                delivered.put(order.put("delivery_status", "delivered").put("purchase_token", purchase.optString("purchase_token")));
                JSONObject parent = orders.get(order.optString("parent_payment_id"));
                if (parent != null) parent.put("rebilled", true);
            }
            return new JSONObject().put("payment_data", delivered);
        }
        // the user's refunded payments (see refund), each to be paid again once
        if (path.startsWith("/mpay/v1.0/payments/rebilling") && method.equals("GET")) {
            JSONArray payments = new JSONArray();
            int count = 0;
            JSONObject goods = new JSONObject(GOODS);
            for (JSONObject order : orders.values()) {
                if (!order.has("refunded") || !order.getString("game_account_id").equals(user.gameAccountId)) continue;
                JSONObject item = goods.optJSONObject(order.getString("goods_key"));
                int left = order.has("rebilled") ? 0 : 1;
                count += left;
                payments.put(new JSONObject(order.toString()).put("pg_payment_key", order.get("purchase_token")).put("pg_goods_quantity", 1)
                        .put("rebilling_quantity", left).put("pg_goods_name", item == null ? order.get("goods_key") : item.get("goods_name"))
                        .put("payment_amount", item == null ? null : item.get("price")).put("currency_code", "USD")
                        .put("display_price", item == null ? null : "$" + item.get("price")).put("pg_payment_succeeded", order.get("refunded")));
            }
            return path.endsWith("/count") ? new JSONObject().put("count", count) : new JSONObject().put("payments", payments);
        }
        throw new Fail(404, NOT_FOUND, "no such path " + method + " " + path);
    }

    /** A new order of the goods for the user's game account. */
    private static JSONObject order(User user, String goodsKey, int pgId, String parentPaymentId) throws Exception {
        String paymentId = "pay-" + newId();
        JSONObject order = new JSONObject().put("payment_id", paymentId).put("goods_key", goodsKey).put("pg_goods_key", goodsKey)
                .put("pg_id", pgId).put("game_account_id", user.gameAccountId).put("parent_payment_id", parentPaymentId);
        orders.put(paymentId, order);
        return order;
    }

    /** The store refunds the latest delivered payment of the goods (as a user's refund request would); returns its payment id. */
    public static synchronized String refund(String goodsKey) throws Exception {
        JSONObject latest = null;
        for (JSONObject order : orders.values()) {
            if (order.has("delivery_status") && !order.has("refunded") && order.getString("goods_key").equals(goodsKey)) latest = order;
        }
        if (latest == null) throw new Fail(NOT_FOUND, "no delivered payment of " + goodsKey);
        latest.put("refunded", System.currentTimeMillis());
        return latest.getString("payment_id");
    }

    /** The user of the session in the JWT's access_token; unknown 3100, past its lifetime 3325. */
    private static User user(String[] token) throws Fail {
        Session session = "session".equals(token[0]) ? sessions.get(String.valueOf(token[1])) : null;
        if (session == null) throw new Fail(INVALID_SESSION, "invalid session");
        if (session.expires < System.currentTimeMillis()) throw new Fail(SESSION_EXPIRED, "session expired");
        return session.user;
    }

    /** {typ, access_token} of the JWT Authorization header, or {"Bearer", value}. */
    private static String[] token(HttpExchange exchange) throws Exception {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (authorization.startsWith("Bearer ")) {
            return new String[]{"Bearer", authorization.substring(7)};
        }
        String[] parts = authorization.split("[ .]");
        if (!parts[0].equals("JWT") || parts.length < 3) throw new Fail(INVALID_TOKEN, "no JWT Authorization header");
        JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        required(payload.optString("iss"), "iss");
        return new String[]{payload.optString("typ"), payload.optString("access_token", null)};
    }

    private static String country() {
        return System.getProperty("gateway.country", "US");
    }

    private static String required(String value, String name) throws Fail {
        if (value == null || value.isEmpty()) throw new Fail(INVALID_PARAMETER, name + " is required");
        return value;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** Uploads by token_id: {the user, the uploaded file or null}. */
    private static final Map<String, Object[]> uploads = new HashMap<>();
    /** Profile images by game account id. */
    private static final Map<String, JSONObject> profileImages = new HashMap<>();
    /** Backup auths by user id and auth type: the credential given at registration. */
    private static final Map<String, JSONObject> backupAuths = new HashMap<>();
    /** Backup auth sessions (numbered, as the engine passes one on): {user id, auth type, step (auth, register, unregister)}. */
    private static final Map<String, String[]> backupAuthSessions = new HashMap<>();
    private static int backupAuthSessionCount;
    private static final Set<String> BACKUP_AUTH_TYPES = Set.of("pin");

    /**
     * Profile images (a file token, the upload to its upload_url, the permanent file, the image
     * of the game account), backup auths (register, authenticate, unregister: each a start that
     * gives a session and a finish that takes it with the credential) and the third-party web
     * page that hands a provider's OAuth client code back to the app's return_uri.
     */
    private static Object account(HttpExchange exchange, String method, String path, String[] seg, Map<String, String> query, JSONObject body) throws Exception {
        if (method.equals("GET") && path.endsWith("/oauth/client_code")) {
            required(query.get("app_id"), "app_id");
            return new Redirect(required(query.get("return_uri"), "return_uri") + "?code=" + seg[0] + "-" + newId());
        }
        if (method.equals("PUT") && path.startsWith("/fizz/v2.0/uploads/") && seg.length == 4) {
            Object[] upload = uploads.get(seg[3]);
            if (upload == null || upload[1] != null) throw new Fail(INVALID_TOKEN, "no upload for this token");
            if (body.optInt("size") == 0) throw new Fail(INVALID_PARAMETER, "no image file");
            upload[1] = body;
            System.out.println("gateway upload " + body.getString("content_type") + ", " + body.getInt("size") + " bytes");
            return new JSONObject();
        }
        User user = user(token(exchange));
        if (method.equals("POST") && path.equals("/fizz/v2.0/tokens")) {
            required(body.optString("bucket_name"), "bucket_name");
            String tokenId = newId();
            uploads.put(tokenId, new Object[]{user, null});
            return new JSONObject().put("token_id", tokenId).put("upload_info", new JSONObject().put("upload_url", url + "/fizz/v2.0/uploads/" + tokenId));
        }
        if (method.equals("POST") && path.equals("/fizz/v2.0/permanent_files")) {
            Object[] upload = uploads.get(body.optString("token_id"));
            if (upload == null || upload[0] != user) throw new Fail(INVALID_TOKEN, "invalid token_id");
            if (upload[1] == null) throw new Fail(NOT_FOUND, "nothing uploaded for this token");
            uploads.remove(body.optString("token_id"));
            JSONObject file = new JSONObject((JSONObject) upload[1], new String[]{"content_type", "size"});
            return new JSONObject().put("file_list", new JSONArray().put(file.put("download_url", url + "/fizz/v2.0/files/" + newId())));
        }
        if (path.startsWith("/profileimage/v1.0/")) {
            String gameAccountId = seg[seg.length - 1];
            boolean mine = seg[2].equals("my");
            if (mine && !gameAccountId.equals(user.gameAccountId)) throw new Fail(INVALID_PARAMETER, "not this user's game account");
            if (mine && method.equals("POST")) {
                JSONObject image = new JSONObject(body.toString()).put("game_account_id", gameAccountId);
                required(image.optString("image_type"), "image_type");
                required(image.optString("image_key"), "image_key");
                profileImages.put(gameAccountId, image);
                return image;
            }
            JSONObject image = profileImages.get(gameAccountId);
            if (image == null || !method.equals(mine ? "DELETE" : "GET")) throw new Fail(NOT_FOUND, "no profile image of " + gameAccountId);
            if (mine) profileImages.remove(gameAccountId);
            return mine ? new JSONObject() : image;
        }
        if (!path.startsWith("/backup_auth/v1.0/my/auth_types")) throw new Fail(404, NOT_FOUND, "no such path " + method + " " + path);
        if (seg.length == 4 && method.equals("GET")) {
            JSONArray types = new JSONArray();
            for (String type : BACKUP_AUTH_TYPES) types.put(new JSONObject().put("auth_type", type).put("registered", backupAuths.containsKey(user.id + " " + type)));
            return new JSONObject().put("auth_types", types);
        }
        String type = seg.length == 6 ? seg[4] : "";
        if (!BACKUP_AUTH_TYPES.contains(type)) throw new Fail(404, NOT_FOUND, "no such path " + method + " " + path);
        JSONObject credential = backupAuths.get(user.id + " " + type);
        if (seg[5].equals("info") && method.equals("GET")) {
            return new JSONObject().put("auth_type", type).put("registered", credential != null);
        }
        String[] step = seg[5].split(";");
        if (!method.equals("POST") || step.length != 2 || !step[0].matches("auth|register|unregister")) {
            throw new Fail(404, NOT_FOUND, "no such path " + method + " " + path);
        }
        if (step[0].equals("register") == (credential != null)) {
            throw credential != null ? new Fail(ALREADY_EXISTS, type + " is registered") : new Fail(NOT_FOUND, type + " is not registered");
        }
        if (step[1].equals("start")) {
            String session = "bas-" + (++backupAuthSessionCount);
            backupAuthSessions.put(session, new String[]{user.id, type, step[0]});
            return new JSONObject().put("session", session);
        }
        String[] session = backupAuthSessions.remove(body.optString("session"));
        if (session == null || !Arrays.equals(session, new String[]{user.id, type, step[0]})) throw new Fail(INVALID_SESSION, "invalid backup auth session");
        body.remove("session");
        if (body.length() == 0) throw new Fail(INVALID_PARAMETER, "authParams are required");
        if (step[0].equals("register")) {
            backupAuths.put(user.id + " " + type, body);
        } else if (!sameValues(body, credential)) {
            throw new Fail(INVALID_PARAMETER, "wrong " + type);
        } else if (step[0].equals("unregister")) {
            backupAuths.remove(user.id + " " + type);
        }
        return new JSONObject().put("auth_type", type).put("registered", !step[0].equals("unregister"));
    }

    private static boolean sameValues(JSONObject a, JSONObject b) {
        if (a.length() != b.length()) return false;
        for (Iterator<String> keys = a.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!String.valueOf(a.opt(key)).equals(String.valueOf(b.opt(key)))) return false;
        }
        return true;
    }

    private static Map<String, String> query(HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /** The goods on sale in every store, by pg goods key; pg_goods_type 3 is a subscription. */
    private static final String GOODS = "{'gem_100':{'goods_id':'101','goods_name':'100 gems','pg_goods_type':1,'price':0.99,'max_purchase_count':10,"
            + "'display_key':'main'},'gem_500':{'goods_id':'102','goods_name':'500 gems','pg_goods_type':1,'price':4.99,'max_purchase_count':5,"
            + "'display_key':'main'},'monthly_pass':{'goods_id':'201','goods_name':'Monthly pass','pg_goods_type':3,'price':9.99,"
            + "'max_purchase_count':1,'display_key':'pass'}}";
    /** The monthly spending limits a user may register, in USD. */
    private static final String LIMITS = "[{'limit_id':'limit_50','amount':50},{'limit_id':'limit_100','amount':100}]";
    /** The registered limit id by game account. */
    private static final Map<String, String> myLimits = new HashMap<>();

    /**
     * Goods, display policies, store goods, purchase quotas, spending limits, subscriptions and the
     * warehouse. What a user bought is read from the orders the payment server delivered.
     */
    private static Object shop(String[] token, String method, String path, Map<String, String> query, JSONObject body) throws Exception {
        JSONObject goods = new JSONObject(GOODS);
        for (Iterator<String> keys = goods.keys(); keys.hasNext(); ) {
            String key = keys.next();
            goods.getJSONObject(key).put("pg_goods_key", key).put("currency_code", "USD").put("currency_group_id", "usd");
        }
        if (path.equals("/goods/v2.0/goods") && method.equals("GET")) {
            return new JSONObject().put("goods_list", pick(goods, query.get("pg_goods_keys"), null));
        }
        if (path.startsWith("/mobile_goods/v1.0/stores/") && method.equals("GET")) {
            if (!path.matches("/mobile_goods/v1\\.0/stores/[135]/goods")) throw new Fail(NOT_FOUND, "no such store " + path);
            JSONArray listed = pick(goods, required(query.get("pg_goods_keys"), "pg_goods_keys"), null);
            for (int i = 0; i < listed.length(); i++) {
                JSONObject item = listed.getJSONObject(i);
                item.put("display_price", "$" + item.get("price"));
            }
            return new JSONObject().put("pg_id", Integer.parseInt(path.split("/")[4])).put("goods_list", listed);
        }
        User user = user(token);
        Map<String, Integer> bought = new HashMap<>();
        double spent = 0;
        JSONArray items = new JSONArray();
        JSONArray subscriptions = new JSONArray();
        for (JSONObject order : orders.values()) {
            if (!order.has("delivery_status") || !order.getString("game_account_id").equals(user.gameAccountId)) continue;
            JSONObject item = goods.optJSONObject(order.getString("goods_key"));
            bought.merge(order.getString("goods_key"), 1, Integer::sum);
            spent += item == null || order.has("reward") ? 0 : item.getDouble("price");
            JSONObject entry = new JSONObject().put("item_id", order.get("payment_id")).put("pg_goods_key", order.get("goods_key"))
                    .put("goods_name", item == null ? null : item.get("goods_name")).put("quantity", 1);
            items.put(entry);
            if (item != null && item.getInt("pg_goods_type") == 3) subscriptions.put(new JSONObject(entry.toString()).put("status", "active"));
        }
        for (Iterator<String> keys = goods.keys(); keys.hasNext(); ) {
            JSONObject item = goods.getJSONObject(keys.next());
            int count = bought.getOrDefault(item.getString("pg_goods_key"), 0);
            item.put("purchased_count", count).put("remaining_count", Math.max(0, item.getInt("max_purchase_count") - count));
        }
        switch (method + " " + path) {
            case "GET /goods/v2.0/me/goods/policy":
                return new JSONObject().put("goods_list", pick(goods, query.get("pg_goods_keys"), null));
            case "GET /mobile_goods/v1.0/display_policies/goods": {
                String display = required(query.get("display_key"), "display_key");
                JSONArray inGroup = pick(goods, null, required(query.get("currency_group_id"), "currency_group_id")), shown = new JSONArray();
                for (int i = 0; i < inGroup.length(); i++) {
                    if (inGroup.getJSONObject(i).getString("display_key").equals(display)) shown.put(inGroup.get(i));
                }
                return new JSONObject().put("display_key", display).put("goods_list", shown);
            }
            case "POST /mobile_limit/v1.0/me/purchase_quota": {
                JSONArray ids = body.has("goods_ids") ? body.getJSONArray("goods_ids") : body.optJSONArray("pg_goods_keys");
                if (ids == null || ids.length() == 0) throw new Fail(INVALID_PARAMETER, "goods_ids or pg_goods_keys is required");
                JSONArray quotas = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    for (Iterator<String> keys = goods.keys(); keys.hasNext(); ) {
                        JSONObject item = goods.getJSONObject(keys.next());
                        if (ids.getString(i).equals(item.getString(body.has("goods_ids") ? "goods_id" : "pg_goods_key"))) quotas.put(item);
                    }
                }
                return new JSONObject().put("quotas", quotas);
            }
            case "GET /mobile_limit/v1.0/limits":
                return new JSONObject().put("limits", new JSONArray(LIMITS)).put("currency_code", "USD").put("period", "month");
            case "POST /mobile_limit/v1.0/me/limits":
            case "GET /mobile_limit/v1.0/me/limits": {
                JSONArray limits = new JSONArray(LIMITS);
                JSONObject chosen = null;
                String limitId = method.equals("POST") ? body.optString("limit_id") : myLimits.get(user.gameAccountId);
                for (int i = 0; i < limits.length(); i++) {
                    if (limits.getJSONObject(i).getString("limit_id").equals(limitId)) chosen = limits.getJSONObject(i);
                }
                if (method.equals("POST")) {
                    if (!user.gameAccountId.equals(body.optString("game_account_id"))) throw new Fail(INVALID_PARAMETER, "not this user's game account");
                    if (chosen == null) throw new Fail(NOT_FOUND, "no limit " + limitId);
                    myLimits.put(user.gameAccountId, limitId);
                }
                return new JSONObject().put("limit_id", limitId).put("amount", chosen == null ? null : chosen.get("amount")).put("used_amount", spent);
            }
            case "GET /mpay/v1.0/subscription/policies": {
                JSONArray all = pick(goods, null, null), policies = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getInt("pg_goods_type") == 3) policies.put(all.getJSONObject(i).put("pg_id", required(query.get("pg_id"), "pg_id")));
                }
                return new JSONObject().put("subscriptions", policies);
            }
            case "GET /mpay/v1.0/subscription/me/subscriptions":
                return new JSONObject().put("subscriptions", subscriptions);
            case "POST /mobile_warehouse/v1.0/my/items": {
                int index = body.optInt("page_index"), size = body.optInt("page_size");
                if (index < 1 || size < 1) throw new Fail(INVALID_PARAMETER, "page_index and page_size start at 1");
                JSONArray page = new JSONArray();
                for (int i = (index - 1) * size; i < Math.min(items.length(), index * size); i++) page.put(items.get(i));
                return new JSONObject().put("total_count", items.length()).put("page_index", index).put("page_size", size).put("items", page);
            }
            default:
                throw new Fail(404, NOT_FOUND, "no such path " + method + " " + path);
        }
    }

    /** The goods of the comma-separated keys (all goods when null) in the currency group (any when null). */
    private static JSONArray pick(JSONObject goods, String keys, String currencyGroup) throws Exception {
        JSONArray picked = new JSONArray();
        JSONArray all = goods.names();
        for (String key : keys != null ? keys.split(",") : all.join(",").replace("\"", "").split(",")) {
            JSONObject item = goods.optJSONObject(key);
            if (item != null && (currencyGroup == null || currencyGroup.equals(item.getString("currency_group_id")))) picked.put(item);
        }
        return picked;
    }

    /**
     * The login web pages and the account's external-account links. GET /nclogin/signin (the
     * login_web_url page; login_type np_email/np_phone, else plaync) and GET
     * {thirdparty_auth_web_url}/{provider}/login/authntoken show a plain form; sent with a
     * login_name, the page signs that identity in (a new user the first time) and redirects to
     * return_url?authn_token=… or return_uri?authn_token=…&auth_provider_code=…. Linking an
     * external account makes its identity sign in to the session's user; unlinking undoes it.
     * The merge PIN steps: a two-channel auth session gets a 6-digit PIN, presenting a PIN gives a
     * ticket (a wrong one is 75718), and the merge status stays "waiting".
     */
    private static Object login(HttpExchange exchange, String method, String path, Map<String, String> query, JSONObject body) throws Exception {
        if (method.equals("GET") && !path.matches("/(account|apps)/.*")) {
            String provider = path.startsWith("/nclogin/") ? query.getOrDefault("login_type", "plaync") : path.split("/")[path.split("/").length - 3];
            String loginName = query.get("login_name");
            if (loginName == null || loginName.isEmpty()) {
                StringBuilder form = new StringBuilder("<html><head><title>Log in (" + provider + ")</title></head><body><form method=\"get\">");
                for (Map.Entry<String, String> e : query.entrySet()) {
                    form.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"").append(e.getValue().replace("\"", "&quot;")).append("\">");
                }
                return form.append("<input type=\"email\" name=\"login_name\"><input type=\"submit\" value=\"Log in\"></form></body></html>").toString();
            }
            User user = identities.computeIfAbsent(provider + ":" + loginName, k -> new User(provider, loginName));
            String authnToken = newId();
            authnTokens.put(authnToken, user);
            String returnUrl = query.containsKey("return_uri") ? query.get("return_uri") : required(query.get("return_url"), "return_url");
            return new Redirect(returnUrl + "?authn_token=" + authnToken + (query.containsKey("return_uri") ? "&auth_provider_code=" + provider : ""));
        }
        User user = user(token(exchange));
        if (path.equals("/account/v2.0/me/external_account") && method.equals("POST")) {
            User external = authnTokens.remove(body.optString("authn_token"));
            if (external == null) throw new Fail(INVALID_TOKEN, "invalid authn_token");
            String identity = external.provider + ":" + external.loginName;
            if (!external.provider.equals(body.optString("auth_provider_code"))) throw new Fail(INVALID_PARAMETER, "auth_provider_code does not match the authn_token");
            for (Session s : sessions.values()) {
                if (s.user == external && external != user) throw new Fail(ALREADY_EXISTS, identity + " is another account's");
            }
            identities.put(identity, user);
            return new JSONObject().put("auth_provider_code", external.provider).put("display_name", external.loginName);
        }
        if (path.startsWith("/account/v2.0/me/external_account/") && method.equals("DELETE")) {
            String code = path.substring(path.lastIndexOf('/') + 1);
            if (user.provider.equals(code) || !identities.entrySet().removeIf(e -> e.getValue() == user && e.getKey().startsWith(code + ":"))) throw new Fail(NOT_FOUND, "no linked " + code + " account");
            return new JSONObject();
        }
        if (path.equals("/account/v2.0/merge/condition;check") && method.equals("GET")) {
            required(query.get("check_type"), "check_type");
            return new JSONObject();
        }
        if (path.equals("/account/v2.0/merge/subscription")) {
            if (method.equals("POST")) {
                String id = newId();
                subscriptions.put(id, user);
                return new JSONObject().put("subscription_id", id);
            }
            User owner = subscriptions.get(query.getOrDefault("subscription_id", ""));
            if (owner == null) throw new Fail(NOT_FOUND, "no such subscription");
            boolean merged = merges.values().stream().anyMatch(m -> m.target == owner && m.status.equals("completed"));
            return new JSONObject().put("status", merged ? "completed" : "waiting");
        }
        if (path.equals("/two_channel_auth/v1.0/cdst/start") && method.equals("POST")) {
            String twoChannel = newId();
            twoChannelSessions.put(twoChannel, user);
            return new JSONObject().put("two_channel_auth_session", twoChannel);
        }
        if (path.equals("/two_channel_auth/v1.0/cdst/pin_code") && method.equals("POST")) {
            if (twoChannelSessions.get(body.optString("two_channel_auth_session")) != user) throw new Fail(INVALID_SESSION, "invalid two_channel_auth_session");
            String pin = String.format("%06d", random.nextInt(1_000_000));
            pinCodes.put(pin, body.optString("two_channel_auth_session"));
            return new JSONObject().put("pin_code", pin).put("time_limit", 180);
        }
        if (path.equals("/two_channel_auth/v1.0/cdst/present") && method.equals("POST")) {
            String twoChannel = pinCodes.remove(body.optString("pin_code"));
            if (twoChannel == null) throw new Fail(WRONG_PIN_CODE, "wrong pin_code");
            String ticket = newId();
            tickets.put(ticket, twoChannel);
            return new JSONObject().put("ticket", ticket);
        }
        if (path.equals("/two_channel_auth/v1.0/cdst/finish") && method.equals("POST")) {
            String twoChannel = tickets.remove(body.optString("ticket"));
            if (twoChannel == null) throw new Fail(INVALID_TOKEN, "invalid ticket");
            String pinCodeToken = newId();
            authnTokens.put(pinCodeToken, twoChannelSessions.remove(twoChannel));
            return new JSONObject().put("two_channel_auth_token", pinCodeToken);
        }
        if (path.equals("/sessions/v1.0/login_sessions;pin_code") && method.equals("POST")) {
            User shower = authnTokens.remove(body.optString("pin_code_token"));
            if (shower == null) throw new Fail(INVALID_TOKEN, "invalid pin_code_token");
            LoginSession login = new LoginSession(shower);
            String loginSession = newId();
            loginSessions.put(loginSession, login);
            return new JSONObject().put("session", loginSession).put("login_session_id", login.id);
        }
        if (path.startsWith("/apps/v1.0/")) {
            return new JSONObject().put("app_group_code", "group-" + path.split("/")[3]);
        }
        if (path.equals("/account/v2.0/merge;start") && method.equals("POST")) {
            String mergeSession = newId();
            merges.put(mergeSession, new Merge(user));
            return new JSONObject().put("merge_session", mergeSession);
        }
        if (path.equals("/account/v2.0/merge;end") && method.equals("POST")) {
            Merge merge = merges.get(body.optString("merge_session"));
            if (merge == null || merge.source == user || !user.id.equals(body.optString("user_id"))) throw new Fail(INVALID_PARAMETER, "no such merge for " + user.id);
            if (merge.status.equals("started")) {
                merge.target = user;
                merge.status = "obligated";
            } else if (merge.status.equals("working") && merge.target == user) {
                identities.replaceAll((k, v) -> v == merge.source ? user : v);
                guestTokens.replaceAll((k, v) -> v == merge.source ? user : v);
                user.gameAccountId = merge.gameAccountId;
                merge.status = "completed";
            }
            return new JSONObject().put("status", merge.status);
        }
        if (path.startsWith("/account/v2.0/merge/") && !path.endsWith("/subscription")) {
            Merge merge = merges.get(path.split("/")[4]);
            if (merge == null || merge.source != user || merge.target == null) throw new Fail(NOT_FOUND, "no obligated merge");
            JSONArray accounts = new JSONArray().put(merge.target.gameAccountId).put(user.gameAccountId);
            if (path.endsWith("/obligations") && method.equals("GET")) {
                return new JSONObject().put("obligations", new JSONArray().put(new JSONObject().put("game_account_ids", accounts)));
            }
            JSONObject selection = body.getJSONArray("game_account_selection").getJSONObject(0);
            String picked = selection.optString("game_account_id");
            if (!picked.equals(merge.target.gameAccountId) && !picked.equals(user.gameAccountId)) throw new Fail(INVALID_PARAMETER, "not a game account of this merge");
            merge.gameAccountId = selection.getString("game_account_id");
            merge.status = "working";
            return new JSONObject().put("status", merge.status);
        }
        throw new Fail(404, NOT_FOUND, "no such path " + method + " " + path);
    }

    /**
     * Campaigns, coupons, store reviews, NLP translation, user reports and the policy's country
     * tags; null for other paths. Campaigns come from the setting gateway.campaigns ({placement:
     * [campaign…]}), less those in the request's except list; a coupon key redeems once per game
     * account; a report type's daily limit is gateway.reportLimit (3).
     */
    private static Object features(String[] token, String method, String path, String[] seg, Map<String, String> query, JSONObject body) throws Exception {
        if (path.startsWith("/campaigns/v1.0/") && method.equals("GET")) {
            if (token[0].equals("Bearer") ? !appTokens.contains(token[1]) : user(token) == null) throw new Fail(INVALID_TOKEN, "invalid access token");
            JSONObject all = new JSONObject(System.getProperty("gateway.campaigns", "{}"));
            Set<String> except = new HashSet<>(java.util.Arrays.asList(query.getOrDefault("except", "").split(",")));
            JSONArray placements = new JSONArray();
            for (String place : required(query.get("place"), "place").split(",")) {
                JSONArray campaigns = new JSONArray();
                JSONArray stored = all.optJSONArray(place);
                for (int i = 0; stored != null && i < stored.length(); i++) {
                    if (!except.contains(stored.getJSONObject(i).optString("id"))) campaigns.put(stored.getJSONObject(i));
                }
                placements.put(new JSONObject().put("placement", place).put("display", "sdk").put("campaigns", campaigns));
            }
            return seg.length == 4 && seg[3].equals("placements") ? placements : placements.getJSONObject(0);
        }
        if (path.startsWith("/coupon/v2.0/me/coupons/")) {
            User user = user(token);
            JSONArray redeemed = coupons.computeIfAbsent(user.gameAccountId, k -> new JSONArray());
            if (method.equals("POST") && seg.length == 6 && seg[5].equals("redeem")) {
                for (int i = 0; i < redeemed.length(); i++) {
                    if (redeemed.getJSONObject(i).getString("coupon_key").equals(seg[4])) throw new Fail(ALREADY_EXISTS, "coupon " + seg[4] + " already redeemed");
                }
                JSONObject coupon = new JSONObject().put("coupon_key", seg[4]).put("game_server_id", body.opt("game_server_id"))
                        .put("char_key", body.opt("char_key")).put("char_name", body.opt("char_name")).put("redeemed_at", System.currentTimeMillis() / 1000);
                redeemed.put(coupon);
                return coupon;
            }
            if (method.equals("GET") && path.equals("/coupon/v2.0/me/coupons/pages")) {
                int index = Integer.parseInt(required(query.get("page_index"), "page_index"));
                int size = Integer.parseInt(required(query.get("page_size"), "page_size"));
                if (index < 1 || size < 1) throw new Fail(INVALID_PARAMETER, "page_index and page_size start at 1");
                JSONArray page = new JSONArray();
                for (int i = (index - 1) * size; i < Math.min(redeemed.length(), index * size); i++) page.put(redeemed.get(i));
                return new JSONObject().put("total_count", redeemed.length()).put("coupons", page);
            }
        }
        if (path.startsWith("/good_reviews/v2.0/reviews")) {
            User user = user(token);
            if (method.equals("GET") && path.endsWith("/me/status")) return new JSONObject().put("can_write", !reviewed.contains(user.gameAccountId));
            if (method.equals("POST")) {
                reviewed.add(required(body.optString("game_account_id"), "game_account_id"));
                return new JSONObject().put("review_type", body.optString("review_type"));
            }
        }
        if (path.startsWith("/translation/v1.0/") && method.equals("POST")) {
            if (!seg[2].equals("health")) user(token); // the health check needs no session
            String target = body.optString("target_lang");
            switch (seg[2]) {
                case "health":
                    return new JSONObject().put("status", "ok").put("region", body.optString("region", "default"));
                case "short_text":
                case "mail":
                    // a translation service is not here: the text comes back marked with the target language
                    return new JSONObject().put("request_id", body.optString("request_id")).put("target_lang", required(target, "target_lang"))
                            .put("title", body.has("title") ? "[" + target + "] " + body.optString("title") : JSONObject.NULL)
                            .put("content", "[" + target + "] " + required(body.optString("content"), "content"));
                case "username": {
                    JSONArray names = body.optJSONArray("names");
                    if (names == null || names.length() == 0) throw new Fail(INVALID_PARAMETER, "names is required");
                    JSONArray results = new JSONArray();
                    for (int i = 0; i < names.length(); i++) {
                        results.put(new JSONObject().put("name", names.getString(i)).put("transliteration", "[" + required(target, "target_lang") + "] " + names.getString(i)));
                    }
                    return new JSONObject().put("results", results);
                }
                default:
                    break;
            }
        }
        if (path.startsWith("/enforcement/v1.0/reports/attachments/") && method.equals("POST")) {
            // the upload url is one-time; the form holds the file part "attachment"
            if (!attachmentUploads.remove(seg.length == 5 ? seg[4] : "")) throw new Fail(404, NOT_FOUND, "no such upload " + path);
            JSONObject file = body.optJSONObject("attachment");
            if (file == null) throw new Fail(INVALID_PARAMETER, "attachment is required");
            return new JSONObject().put("attachment_id", seg[4]).put("attachment_filename", body.optString("attachment_filename", file.getString("filename"))).put("size", file.getInt("size"));
        }
        if (path.startsWith("/enforcement/")) {
            User user = user(token);
            if (method.equals("POST") && path.equals("/enforcement/v1.0/reports/attachments;token")) {
                String id = newId();
                attachmentUploads.add(id);
                return new JSONObject().put("upload_url", url + "/enforcement/v1.0/reports/attachments/" + id).put("max_size", "1048576").put("extensions", "png,jpg,gif");
            }
            int limit = Integer.getInteger("gateway.reportLimit", 3);
            if (method.equals("GET") && seg.length == 5 && seg[2].equals("report_types") && seg[4].equals("context")) {
                return new JSONObject().put("report_type_id", seg[3]).put("context_keys", new JSONArray().put("chat"));
            }
            if (method.equals("GET") && path.equals("/enforcement/v1.0/reports/daily_report_limits")) {
                String key = required(query.get("counting_key"), "counting_key");
                int used = reportCounts.getOrDefault(user.id + "/" + key, 0);
                return new JSONObject().put("counting_key", key).put("limit", limit).put("remaining", Math.max(0, limit - used));
            }
            if (method.equals("POST") && path.equals("/enforcement/v2.0/reports")) {
                if (required(body.optString("target_game_account_id"), "target_game_account_id").equals(user.gameAccountId)) {
                    throw new Fail(INVALID_PARAMETER, "a user can't report himself");
                }
                JSONArray types = body.optJSONArray("report_type_ids");
                if (types == null || types.length() == 0) throw new Fail(INVALID_PARAMETER, "report_type_ids is required");
                String key = user.id + "/" + body.optString("counting_key", "default");
                if (reportCounts.getOrDefault(key, 0) >= limit) throw new Fail(ALREADY_EXISTS, "daily report limit reached");
                reportCounts.merge(key, 1, Integer::sum);
                return new JSONObject().put("report_id", newId());
            }
        }
        if (path.equals("/platform_code/v1.0/codes/nrn:np:code:country/values") && method.equals("GET")) {
            String country = required(query.get("value"), "value");
            // the GDPR applies in the EU and EEA countries and in the UK
            boolean gdpr = java.util.Arrays.asList(("AT BE BG HR CY CZ DK EE FI FR DE GR HU IE IT LV LT LU MT NL PL PT RO SK SI ES SE"
                    + " IS LI NO GB").split(" ")).contains(country);
            return new JSONObject().put("value", country).put("tags", gdpr ? new JSONArray().put("gdpr") : new JSONArray());
        }
        return null;
    }
}
