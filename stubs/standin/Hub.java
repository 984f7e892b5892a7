// Stand-in for the game's servers: the state they share (users and their points, machines with
// their queues, prize stock and sessions, issued tokens and auth keys), read from data.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Hub {

    /** One machine (dai) with its queue: the first user in the queue has the turn. */
    public static class Machine {
        public final JsonObject data;
        public final List<Integer> queue = new ArrayList<>();
        public final Set<Integer> viewers = new HashSet<>();
        public int stock;
        public int accumulatedPlays;   // plays since the last prize
        // controller session of the user who has the turn
        public int sessionUser;
        public String state = "IDLE";  // IDLE, READY (authed), PLAY, CONTINUE
        public int status;             // last MachineStatus sent while playing
        public int sessionPlays;
        public boolean chargeLock;

        Machine(JsonObject data) {
            this.data = data;
            this.stock = data.get("stock").getAsInt();
        }

        public String daiNo() { return data.get("dai_no").getAsString(); }
        public String serviceCode() { return data.get("service_code").getAsString(); }
        public int serviceProductIdx() { return data.get("service_product_idx").getAsInt(); }
        public int productIdx() { return data.get("product_idx").getAsInt(); }
        public int price() { return data.get("price").getAsInt(); }
        public int priceTicket() { return data.get("price_ticket").getAsInt(); }
        public JsonObject daiConfig() { return data.getAsJsonObject("dai_config"); }
        public int reserveLimit() { return daiConfig().get("reserve_people_limit").getAsInt(); }
        public int daiNumber() { return Integer.parseInt(daiNo().replace("dai_", "")); }
        public boolean maintenance() { return data.get("maintenance").getAsBoolean(); }
    }

    /** An issued auth key: who watches which machine. */
    public static class AuthKey {
        public final int userId;
        public final Machine machine;
        public int camIdx;
        public AuthKey(int userId, Machine machine) { this.userId = userId; this.machine = machine; }
    }

    public final JsonObject data;
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    public final Map<String, Machine> machines = new LinkedHashMap<>();
    public final Map<String, AuthKey> authKeys = new ConcurrentHashMap<>();
    public final Set<String> savedPurchaseTokens = new HashSet<>();
    public final Set<String> loginBonusGiven = new HashSet<>();
    /** Device uuids the market status marks as irregular terminals (user_status 1). */
    public final Set<String> irregularTerminals = ConcurrentHashMap.newKeySet();
    /** Topic filters the info server has taken a subscription to. */
    public final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    /** Set by InfoServer: publishes a JSON payload on a topic (retained or not). */
    public interface Publisher { void publish(String topic, String payload, boolean retained); }
    public volatile Publisher publisher = (t, p, r) -> { };

    private final SecureRandom random = new SecureRandom();
    private final byte[] jwtSecret = new byte[32];

    public Hub() throws IOException {
        data = JsonParser.parseString(resource("data.json")).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(u.get("user_id").getAsInt(), u);
        }
        for (JsonElement e : data.getAsJsonArray("machines")) {
            Machine m = new Machine(e.getAsJsonObject());
            machines.put(m.daiNo(), m);
        }
        for (JsonElement e : data.getAsJsonArray("irregular_terminals")) irregularTerminals.add(e.getAsString());
        random.nextBytes(jwtSecret);
    }

    /** A text resource, with each {{DAYS+n}} / {{DAYS-n}} replaced by the date n days from today. */
    public static String resource(String name) throws IOException {
        Matcher m = Pattern.compile("\\{\\{DAYS([+-]\\d+)\\}\\}").matcher(new String(resourceBytes(name), StandardCharsets.UTF_8));
        StringBuffer out = new StringBuffer();
        while (m.find()) m.appendReplacement(out, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
        return m.appendTail(out).toString();
    }

    public static byte[] resourceBytes(String name) throws IOException {
        try (InputStream in = Hub.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("stand-in resource missing: " + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    // ---- users

    /** The user whose id and user_key match, or null. */
    public synchronized JsonObject user(String userId, String userKey) {
        try {
            JsonObject u = users.get(Integer.parseInt(userId));
            if (u != null && u.get("user_key").getAsString().equals(userKey)) return u;
        } catch (NumberFormatException e) {
            // not a user id
        }
        return null;
    }

    public synchronized JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) if (u.get("user_email").getAsString().equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized JsonObject userByKey(String userKey) {
        for (JsonObject u : users.values()) if (u.get("user_key").getAsString().equals(userKey)) return u;
        return null;
    }

    public synchronized int points(int userId) {
        return users.get(userId).get("user_point").getAsInt();
    }

    public synchronized void addPoints(int userId, int delta) {
        JsonObject u = users.get(userId);
        u.addProperty("user_point", u.get("user_point").getAsInt() + delta);
    }

    public synchronized int tickets(int userId) {
        int n = 0;
        for (JsonElement t : users.get(userId).getAsJsonArray("play_ticket")) n += t.getAsJsonArray().get(1).getAsInt();
        return n;
    }

    /** Takes count tickets, earliest date first; false (and nothing taken) when too few. */
    public synchronized boolean takeTickets(int userId, int count) {
        if (tickets(userId) < count) return false;
        JsonArray list = users.get(userId).getAsJsonArray("play_ticket");
        List<JsonArray> sorted = new ArrayList<>();
        for (JsonElement t : list) sorted.add(t.getAsJsonArray());
        sorted.sort((a, b) -> a.get(0).getAsString().compareTo(b.get(0).getAsString()));
        for (JsonArray t : sorted) {
            int take = Math.min(count, t.get(1).getAsInt());
            t.set(1, new com.google.gson.JsonPrimitive(t.get(1).getAsInt() - take));
            count -= take;
        }
        for (int i = list.size() - 1; i >= 0; i--) if (list.get(i).getAsJsonArray().get(1).getAsInt() == 0) list.remove(i);
        return true;
    }

    // ---- tokens

    public String randomString(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A signed JWT (HS256) with sub = user id, valid for an hour. */
    public String issueJwt(int userId, String randStr) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        long now = System.currentTimeMillis() / 1000;
        String head = enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String body = enc.encodeToString(("{\"sub\":\"" + userId + "\",\"rnd\":\"" + randStr + "\",\"iat\":" + now
                + ",\"exp\":" + (now + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        return head + "." + body + "." + enc.encodeToString(hmac(head + "." + body));
    }

    /** The user id of a valid, unexpired token, or -1. */
    public int verifyJwt(String token) {
        if (token == null) return -1;
        String[] parts = token.split("\\.");
        if (parts.length != 3) return -1;
        String sig = Base64.getUrlEncoder().withoutPadding().encodeToString(hmac(parts[0] + "." + parts[1]));
        if (!sig.equals(parts[2])) return -1;
        JsonObject claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (claims.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return -1;
        int userId = Integer.parseInt(claims.get("sub").getAsString());
        return users.containsKey(userId) ? userId : -1;
    }

    private byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- machines and queues

    public Machine machine(String serviceCode, int serviceProductIdx) {
        for (Machine m : machines.values())
            if (m.serviceCode().equals(serviceCode) && m.serviceProductIdx() == serviceProductIdx) return m;
        return null;
    }

    /** The machine whose queue holds the user, or null. */
    public synchronized Machine reservedMachine(int userId) {
        for (Machine m : machines.values()) if (m.queue.contains(userId)) return m;
        return null;
    }

    /** wait_num as the app reads it: -1 = your turn, N = place in the line, 0 = none. */
    public synchronized int waitNum(Machine m, int userId) {
        int i = m.queue.indexOf(userId);
        return i < 0 ? 0 : (i == 0 ? -1 : i);
    }

    /** Play status of the poll: 1 free, 2 playing, 3 checking (maintenance or no prize left), 4 full. */
    public synchronized int playStatus(Machine m) {
        if (m.maintenance() || m.stock == 0) return 3;
        if (m.queue.isEmpty()) return 1;
        if (m.queue.size() >= m.reserveLimit()) return 4;
        return 2;
    }

    public synchronized void enqueue(Machine m, int userId) {
        m.queue.add(userId);
        publishQueue(m);
    }

    /** Removes the user from the machine's queue; the next in line gets the turn. */
    public synchronized void dequeue(Machine m, int userId) {
        if (!m.queue.remove((Integer) userId)) return;
        if (m.sessionUser == userId) {
            m.sessionUser = 0;
            m.state = "IDLE";
            m.sessionPlays = 0;
            m.chargeLock = false;
        }
        publish("cg/dt/USER/" + userId + "/reserve_info", reserveInfo(null, userId), true);
        publishQueue(m);
    }

    /** Tells every user in the line their place, and everyone watching the line's length. */
    public synchronized void publishQueue(Machine m) {
        for (int userId : m.queue) publish("cg/dt/USER/" + userId + "/reserve_info", reserveInfo(m, userId), true);
        JsonObject num = new JsonObject();
        num.addProperty("num", Math.max(0, m.queue.size() - 1));
        publish("cg/dt/" + m.daiNo() + "/info/reserve_num", envelope(num, ""), true);
    }

    /** reserve_info payload; status 0 (no reservation) when m is null. */
    public synchronized String reserveInfo(Machine m, int userId) {
        JsonObject d = new JsonObject();
        if (m == null) {
            d.addProperty("status", 0);
            d.addProperty("message", "");
            d.addProperty("wait_num", 0);
        } else {
            d.addProperty("status", 200);
            d.addProperty("message", "");
            d.addProperty("wait_num", waitNum(m, userId));
            d.addProperty("dai_info", m.daiNo());
            d.addProperty("dai_no", m.daiNo());
            d.addProperty("service_code", m.serviceCode());
            d.addProperty("service_product_idx", m.serviceProductIdx());
            d.addProperty("product_idx", m.productIdx());
            d.addProperty("play_available", 1);
        }
        return envelope(d, "");
    }

    public void publishUserNum(Machine m) {
        JsonObject num = new JsonObject();
        synchronized (this) { num.addProperty("num", m.viewers.size()); }
        publish("cg/dt/" + m.daiNo() + "/pprtc/user_num", envelope(num, ""), true);
    }

    public void publishAccumulated(Machine m) {
        JsonObject d = new JsonObject();
        synchronized (this) { d.addProperty("count", m.accumulatedPlays); }
        publish("cg/dt/" + m.daiNo() + "/co/accumulated_play_count", envelope(d, ""), true);
    }

    /** The machine's process_message once its last prize is gone. */
    public void publishNoStock(Machine m, String prize) {
        JsonObject d = new JsonObject();
        d.addProperty("type", "PRIZEOUT_LOCK_NO_STOCK_PO");
        d.addProperty("message", prize + " は品切れです");
        d.addProperty("service_product_idx", m.serviceProductIdx());
        publish("cg/dt/" + m.daiNo() + "/co/process_message", envelope(d, ""), true);
    }

    public void publish(String topic, String payload, boolean retained) {
        publisher.publish(topic, payload, retained);
    }

    /** {"timestamp":..,"response_topic":..,"data":{..}}, the shape every info message has. */
    public static String envelope(JsonObject data, String responseTopic) {
        JsonObject o = new JsonObject();
        o.addProperty("timestamp", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", java.util.Locale.US).format(new java.util.Date()));
        o.addProperty("response_topic", responseTopic);
        o.add("data", data);
        return o.toString();
    }
}
