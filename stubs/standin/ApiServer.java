// Stand-in for the game's HTTP API, web host and image server (Constants.HOST, WEBVIEW_HOST,
// IMAGE_SERVER), on 127.0.0.1. Answers are computed from the request and the stand-in data.
package standin;

import com.github.luben.zstd.ZstdCompressCtx;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.utils.ApiCrypter;

import net.jpountz.xxhash.XXHashFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiServer {
    static final String OLD = "v1", NEW = "v2";
    static final String LIST_PATH = "/ggp/service/list/", PATCH_PATH = "/ggp/service/patch/";
    /** Web-view pages (after an optional language segment); URL_LOGIN_BONUS also takes "/<entry>". */
    static final List<String> PAGES = Arrays.asList("/", "/tutorial", "/login/cog", "/irregular-terminal", "/registed",
            "/settings/locale", "/prizes", "/play", "/logout", URLs.URL_AGREEMENT_PRIVACY_POLICY.getValue(), URLs.URL_AGREEMENT_TERMS.getValue(),
            URLs.URL_LOGIN.getValue(), URLs.URL_BAN_ACCOUNT.getValue(), URLs.URL_NEWS.getValue(), URLs.URL_MYPAGE.getValue(),
            URLs.URL_DELIVERY.getValue(), URLs.URL_PURCHASE.getValue(), URLs.URL_SUPPORT.getValue(), URLs.URL_ASK.getValue(),
            URLs.URL_LOGIN_BONUS.getValue(), URLs.OVERLAY_NEWS.getValue(), URLs.OVERLAY_LAW.getValue(),
            URLs.OVERLAY_GIFT_INFO.getValue());
    static final List<String> LANGS = Arrays.asList("ja", "en", "zh-cmn-hans", "zh-cmn-hant");

    final Hub hub;
    final HttpServer server;
    final Map<String, byte[]> lists = new HashMap<>();
    byte[] patch;
    final byte[] png;

    public ApiServer(Hub hub) throws IOException {
        this.hub = hub;
        this.png = Hub.resourceBytes("placeholder.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    public int port() { return server.getAddress().getPort(); }

    public String base() { return "http://127.0.0.1:" + port(); }

    /** Fills the list files with the loopback addresses, then makes the v1→v2 patch from them. */
    public void start(String controllerIp, int controllerPort) throws IOException {
        for (String v : new String[] {OLD, NEW}) {
            String text = Hub.resource("servicelist_" + v + ".json")
                    .replace("{{CONTROLLER_IP}}", controllerIp).replace("{{CONTROLLER_PORT}}", "" + controllerPort)
                    .replace("{{IMAGE_SERVER}}", base() + "/").replace("{{WEBVIEW_HOST}}", base());
            lists.put(v, text.getBytes(StandardCharsets.UTF_8));
        }
        try (ZstdCompressCtx ctx = new ZstdCompressCtx()) {
            // patch-from: the old list is the raw-content dictionary, the frame records its size
            ctx.loadDict(lists.get(OLD));
            ctx.setContentSize(true);
            ctx.setLevel(19);
            patch = ctx.compress(lists.get(NEW));
        }
        server.start();
    }

    public void stop() { server.stop(0); }

    static String xxh64(byte[] b) {
        return String.format("%016x", XXHashFactory.fastestInstance().hash64().hash(b, 0, b.length, 0L));
    }

    // ---- dispatch

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = params(ex);
            if (path.startsWith("/RIS.php") || path.startsWith("/images/")) {
                send(ex, 200, "image/png", png);
            } else if (path.startsWith(LIST_PATH) && lists.containsKey(path.substring(LIST_PATH.length()).replace(".json", ""))) {
                send(ex, 200, "application/json", lists.get(path.substring(LIST_PATH.length()).replace(".json", "")));
            } else if (path.equals(PATCH_PATH + OLD + "-" + NEW + ".zst")) {
                send(ex, 200, "application/octet-stream", patch);
            } else if (path.startsWith("/ggp/")) {
                JsonObject r = api(path, p);
                if (r == null) json(ex, 404, result(404, "not found: " + path));
                else json(ex, httpStatus(r), r);
            } else if (page(path) != null) {
                String title = page(path);
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                        + "</title></head><body><h1>" + title + "</h1><p>" + ex.getRequestURI() + "</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The page name for a web-view path (an optional language segment first), or null. */
    static String page(String path) {
        String s = path.replaceAll("^/+", "/");
        for (String lang : LANGS) if (s.equals("/" + lang) || s.startsWith("/" + lang + "/")) s = s.substring(lang.length() + 1);
        if (s.isEmpty()) s = "/";
        if (s.startsWith(URLs.URL_LOGIN_BONUS.getValue() + "/")) return "login-bonus " + s.substring(URLs.URL_LOGIN_BONUS.getValue().length() + 1);
        return PAGES.contains(s) ? s : null;
    }

    /** Login refusals (2006 unknown user / wrong password / no provider, 2040 banned) come with an HTTP 4xx, as the app's failure branch expects. */
    static int httpStatus(JsonObject r) {
        int code = r.has("result") ? r.get("result").getAsInt() : 200;
        return code == 2006 ? 401 : code == 2040 ? 403 : 200;
    }

    JsonObject api(String path, Map<String, String> p) throws IOException {
        if (path.equals(URLs.MARKET_STATUS.getValue())) return marketStatus(p);
        if (path.equals(URLs.EMAIL_LOGIN.getValue())) return login(p);
        for (URLs u : new URLs[] {URLs.EMAIL_MENBER, URLs.OAUTH_LOGIN_LINE, URLs.OAUTH_LOGIN_FB, URLs.OAUTH_LOGIN_GOOGLE,
                URLs.OAUTH_LOGIN_TW, URLs.OAUTH_LOGIN_YAHOO, URLs.OAUTH_LOGIN_COG, URLs.OAUTH_LOGIN_APPLE})
            if (path.equals(u.getValue())) return result(2006, "No OAuth provider signs in here (stand-in); token not accepted");
        if (path.equals(URLs.POLLING_GAME_LIST.getValue())) return pollPlayStatus();
        if (path.equals(URLs.URL_SAVE_PURCHASE_GOOGLEPLAY.getValue())) return savePurchase(p);

        JsonObject user = hub.user(p.get("user_id"), p.get("user_key"));
        if (path.equals(Constants.SERVICE_LIST_VERSION_CHECK_URL)) return versionCheck(user, p);
        if (path.equals(Constants.CAMPAIGN_BOOTH_LIST_URL)) return campaignList(user);
        if (path.equals(Constants.CAMPAIGN_BOOTH_CHECK_URL)) return campaignCheck(user, p);
        boolean known = false;
        for (URLs u : new URLs[] {URLs.URL_TICKER, URLs.USERPOINT, URLs.CHECK_LOGIN_BONUS, URLs.MQTT_RENEW,
                URLs.SERVICE_OTHERS, URLs.SERVICE_PRIZES, URLs.SERVICE_PRIZES_TOP})
            known |= path.equals(u.getValue());
        if (!known) return null;
        if (user == null && path.equals(URLs.CHECK_LOGIN_BONUS.getValue())) return result("801", "user invalid");
        if (user == null) return result(801, "user invalid");
        int userId = user.get("user_id").getAsInt();

        if (path.equals(URLs.URL_TICKER.getValue())) {
            JsonObject r = result(200, "");
            r.add("news_list", hub.data.get("news").deepCopy());
            return r;
        }
        if (path.equals(URLs.USERPOINT.getValue())) {
            JsonObject r = result(200, "");
            synchronized (hub) {
                r.addProperty("user_point", hub.points(userId));
                r.add("play_ticket", user.get("play_ticket").deepCopy());
            }
            return r;
        }
        if (path.equals(URLs.CHECK_LOGIN_BONUS.getValue())) {
            String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            JsonArray bonus = new JsonArray();
            synchronized (hub) {
                if (hub.loginBonusGiven.add(userId + "/" + today)) {
                    hub.addPoints(userId, hub.data.get("login_bonus_points").getAsInt());
                    bonus.add(today);
                }
            }
            JsonObject r = result("200", "");
            JsonObject d = new JsonObject();
            d.add("login_bonus", bonus);
            r.add("data", d);
            return r;
        }
        if (path.equals(URLs.MQTT_RENEW.getValue())) {
            JsonObject r = result(200, "");
            r.add("data", jwt(userId));
            return r;
        }
        // SERVICE_OTHERS, SERVICE_PRIZES, SERVICE_PRIZES_TOP: the current list in its envelope
        return JsonParser.parseString(new String(lists.get(NEW), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    // ---- answers

    JsonObject marketStatus(Map<String, String> p) {
        JsonObject m = hub.data.getAsJsonObject("market");
        String version = p.getOrDefault("version", "");
        int updateType = 0;
        if (compareVersion(version, m.get("min_version").getAsString()) < 0) updateType = 1;
        else if (compareVersion(version, m.get("latest_version").getAsString()) < 0) updateType = 2;
        JsonObject d = new JsonObject();
        d.addProperty("market_status", m.get("market_status").getAsInt());
        d.addProperty("update_type", updateType);
        d.addProperty("update_url", m.get("update_url").getAsString());
        d.addProperty("webview_url", base());
        d.addProperty("maintenance_message", m.get("maintenance_message").getAsString());
        d.addProperty("user_status", hub.irregularTerminals.contains(p.getOrDefault("uuid", "")) ? 1 : 0);
        JsonObject r = result(200, "");
        r.add("data", d);
        return r;
    }

    static int compareVersion(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    /** Email login (user_email + user_pass) or simple-key login (user_key): the IntroSetting reply. */
    JsonObject login(Map<String, String> p) throws IOException {
        JsonObject user;
        if (p.containsKey("user_key") && !p.containsKey("user_email")) {
            user = hub.userByKey(p.get("user_key"));
        } else {
            // the app URL-encodes the address itself before the form encoding
            user = hub.userByEmail(URLDecoder.decode(p.getOrDefault("user_email", ""), "UTF-8"));
            if (user != null && !encryptedPassword(user.get("password").getAsString()).equalsIgnoreCase(p.getOrDefault("user_pass", "")))
                user = null;
        }
        if (user == null) return result(2006, "メールアドレスまたはパスワードが正しくありません");
        if (user.get("banned").getAsBoolean()) return result(2040, "このアカウントは利用停止中です");
        int userId = user.get("user_id").getAsInt();

        JsonObject info = new JsonObject();
        for (String k : new String[] {"user_id", "user_key", "user_name", "user_email", "user_phone", "user_point",
                "user_level", "user_country", "user_locale", "play_ticket"})
            info.add(k, user.get(k).deepCopy());
        JsonArray userInfo = new JsonArray();
        userInfo.add(info);
        JsonArray booths = new JsonArray();
        for (String id : user.getAsJsonObject("campaign_points").keySet()) booths.add(Integer.parseInt(id));

        JsonObject d = new JsonObject();
        d.add("news_list", hub.data.get("news").deepCopy());
        d.add("jwt", jwt(userId));
        d.add("user_info", userInfo);
        d.add("agreement_list", user.get("agreement_list").deepCopy());
        d.add("login_bonus", new JsonArray());
        d.addProperty("popup_news", false);
        d.addProperty("banner_width", 750);
        d.addProperty("banner_height", 200);
        d.addProperty("product_img_width", 250);
        d.addProperty("product_img_height", 250);
        d.addProperty("event_no", 0);
        d.addProperty("notice_no", 0);
        d.addProperty("delivery_no", 0);
        d.add("campaign_booth_access_ids", booths);
        JsonObject r = result(user.getAsJsonArray("agreement_list").size() > 0 ? 2030 : 200, "");
        r.add("data", d);
        return r;
    }

    /** hex(ApiCrypter.encrypt(password)), the form the app sends user_pass in. */
    static String encryptedPassword(String password) {
        try {
            return ApiCrypter.bytesToHex(new ApiCrypter().encrypt(password));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JsonObject jwt(int userId) {
        String rand = hub.randomString(8);
        JsonObject j = new JsonObject();
        j.addProperty("rand_str", rand);
        j.addProperty("access_token", hub.issueJwt(userId, rand));
        return j;
    }

    JsonObject pollPlayStatus() {
        JsonObject d = new JsonObject();
        for (Hub.Machine m : hub.machines.values()) d.addProperty(String.format(Locale.US, "%03d", m.daiNumber()), hub.playStatus(m));
        JsonObject r = result("200", "");
        r.add("data", d);
        r.addProperty("market_status", hub.data.getAsJsonObject("market").get("market_status").getAsInt());
        r.add("up_date_service_list", listJson(NEW).getAsJsonObject("data").get("updateAt"));
        r.addProperty("pld_latest_version", NEW);
        return r;
    }

    JsonObject listJson(String v) {
        return JsonParser.parseString(new String(lists.get(v), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** No version → full file; the newest → latest_version; the older → its patch; unknown → full file. */
    JsonObject versionCheck(JsonObject user, Map<String, String> p) {
        if (user == null) return result("801", "user invalid");
        if (hub.data.getAsJsonObject("market").get("market_status").getAsInt() == 3) return result("1369", "service preparing");
        String version = p.getOrDefault("version", "");
        JsonObject d = new JsonObject();
        JsonArray files = new JsonArray();
        String type;
        if (version.equals(NEW)) {
            type = "latest_version";
        } else if (version.equals(OLD)) {
            type = "diff_patch";
            files.add(base() + PATCH_PATH + OLD + "-" + NEW + ".zst");
        } else {
            type = "full_file";
            files.add(base() + LIST_PATH + NEW + ".json");
        }
        d.addProperty("latest_version", NEW);
        d.add("files", files);
        d.addProperty("hash", type.equals("latest_version") ? "" : xxh64(lists.get(NEW)));
        JsonObject r = result("200", "");
        r.addProperty("type", type);
        r.add("data", d);
        return r;
    }

    JsonObject campaignList(JsonObject user) {
        if (user == null) return result("801", "user invalid");
        JsonArray ids = new JsonArray();
        for (String id : user.getAsJsonObject("campaign_points").keySet()) ids.add(Integer.parseInt(id));
        JsonObject r = new JsonObject();
        r.add("campaign_booth_access_ids", ids);
        return r;
    }

    JsonObject campaignCheck(JsonObject user, Map<String, String> p) {
        if (user == null) return result("801", "user invalid");
        String boothId = p.getOrDefault("booth_id", "");
        JsonElement points = user.getAsJsonObject("campaign_points").get(boothId);
        JsonObject booth = null;
        for (JsonElement b : hub.data.getAsJsonArray("campaign_booths"))
            if (b.getAsJsonObject().get("id").getAsString().equals(boothId)) booth = b.getAsJsonObject();
        if (booth == null || points == null) return result("1370", "not a member of this campaign");
        JsonObject r = result("200", "");
        r.addProperty("can_play", points.getAsInt() >= booth.get("use_campaign_point").getAsInt());
        r.addProperty("point", points.getAsInt());
        return r;
    }

    /** Saves a store purchase: 200 credited, 301 pending, 302 cancelled, other codes errors. */
    JsonObject savePurchase(Map<String, String> p) {
        JsonObject user;
        synchronized (hub) { user = hub.users.get((int) num(p.getOrDefault("user_id", ""))); }
        if (user == null) return result(801, "user invalid");
        String token = p.getOrDefault("token", "");
        if (token.isEmpty()) return result(2102, "purchase token missing");
        JsonObject product = null;
        for (JsonElement e : hub.data.getAsJsonArray("products"))
            if (e.getAsJsonObject().get("product_id").getAsString().equals(p.get("product_id"))) product = e.getAsJsonObject();
        if (product == null) return result(2101, "unknown product: " + p.get("product_id"));
        int state;
        try {
            JsonObject receipt = JsonParser.parseString(p.getOrDefault("receipt", "")).getAsJsonObject();
            state = receipt.has("purchaseState") ? receipt.get("purchaseState").getAsInt() : 0;
        } catch (Exception e) {
            return result(2103, "receipt unreadable");
        }
        if (state == 2) return result(301, "pending");
        if (state == 1) return result(302, "cancelled");
        synchronized (hub) {
            if (hub.savedPurchaseTokens.add(token)) hub.addPoints(user.get("user_id").getAsInt(), product.get("points").getAsInt());
        }
        return result(200, "OK");
    }

    // ---- plumbing

    static JsonObject result(int code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("result", code);
        r.addProperty("message", message);
        return r;
    }

    static JsonObject result(String code, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("result", code);
        r.addProperty("message", message);
        return r;
    }

    /** GET query and POST form parameters together. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            try (InputStream in = ex.getRequestBody()) {
                String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (!ct.contains("json")) parse(body, p);
            }
        }
        return p;
    }

    static void parse(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static void json(HttpExchange ex, int code, JsonObject o) throws IOException {
        send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
