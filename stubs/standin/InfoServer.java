// Stand-in for the game's info server (Constants.INFO_HOST): a Moquette MQTT broker on 127.0.0.1
// plus the info server's answers on the topics shared/InfoHelper uses (issue auth, reservation,
// camera change, viewer out) and its pushes (reserve_info, reserve_num, user_num, process_message).
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthenticator;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Properties;

public class InfoServer extends AbstractInterceptHandler {
    final Hub hub;
    final Server broker = new Server();
    int port;

    public InfoServer(Hub hub) {
        this.hub = hub;
    }

    public void start() throws IOException {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        // a free port picked here: given port 0, the broker records the one it got on its event loop,
        // after startServer has returned, and port() could still read 0
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        props.setProperty("port", "" + port);
        props.setProperty("websocket_port", "disabled");
        props.setProperty("allow_anonymous", "false");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        // the app logs in with user id and its JWT as password
        IAuthenticator auth = (clientId, username, password) ->
                password != null && String.valueOf(hub.verifyJwt(new String(password, StandardCharsets.UTF_8))).equals(username);
        IAuthorizatorPolicy all = new IAuthorizatorPolicy() {
            @Override public boolean canWrite(Topic topic, String user, String client) { return true; }
            @Override public boolean canRead(Topic topic, String user, String client) { return true; }
        };
        broker.startServer(new MemoryConfig(props), Collections.singletonList(this), null, auth, all);
        hub.publisher = this::publish;
    }

    public int port() { return port; }

    public void stop() { broker.stopServer(); }

    public void publish(String topic, String payload, boolean retained) {
        broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(retained).qos(MqttQoS.AT_LEAST_ONCE)
                .payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build(), "info-server");
    }

    @Override
    public String getID() { return "standin-info-server"; }

    @Override
    public void onSessionLoopError(Throwable error) { error.printStackTrace(); }

    // Moquette 0.17 marks a connection as connected in a listener that it adds to the CONNACK write only
    // after starting the write. A client packet that comes in before that listener has run (more often in
    // a fresh, busy JVM) is refused as "received on already closed connection" and the connection dropped;
    // the app then connects again. A subscription taken shows a connection that the broker keeps.
    @Override
    public void onSubscribe(InterceptSubscribeMessage msg) { hub.subscribed.add(msg.getTopicFilter()); }

    @Override
    public void onPublish(InterceptPublishMessage msg) {
        String topic = msg.getTopicName();
        if (!topic.startsWith("cg/cmd/")) return;
        try {
            JsonObject req = JsonParser.parseString(msg.getPayload().toString(StandardCharsets.UTF_8)).getAsJsonObject();
            String reply = req.has("response_topic") ? req.get("response_topic").getAsString() : "";
            JsonObject d = req.getAsJsonObject("data");
            if (topic.equals("cg/cmd/info/issue_auth_key")) issueAuth(d, reply);
            else if (topic.equals("cg/cmd/info/reservation")) reservation(d, reply);
            else if (topic.endsWith("/pprtc/change_camera")) changeCamera(topic.split("/")[2], d, reply);
            else if (topic.endsWith("/pprtc/viewer_out")) viewerOut(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    void issueAuth(JsonObject d, String reply) {
        int userId = hub.verifyJwt(d.get("token").getAsString());
        Hub.Machine m = hub.machine(d.get("service_code").getAsString(), d.get("service_product_idx").getAsInt());
        JsonObject out;
        if (userId < 0) {
            out = status(401, "認証に失敗しました。再度ログインしてください");
        } else if (m == null) {
            out = status(6001, "この台は見つかりません");
        } else if (m.maintenance()) {
            out = status(6003, "この台はメンテナンス中です");
        } else {
            synchronized (hub) {
                if (!m.viewers.contains(userId) && m.viewers.size() >= m.daiConfig().get("watch_people_limit").getAsInt()) {
                    out = status(6002, "視聴人数がいっぱいです");
                } else {
                    String key = hub.randomString(16);
                    hub.authKeys.put(key, new Hub.AuthKey(userId, m));
                    m.viewers.add(userId);
                    JsonObject cfg = m.daiConfig();
                    Hub.Machine reserved = hub.reservedMachine(userId);
                    out = status(200, "");
                    out.addProperty("auth_key", key);
                    out.addProperty("dai_no", m.daiNo());
                    out.addProperty("service_code", m.serviceCode());
                    out.addProperty("service_product_idx", m.serviceProductIdx());
                    out.addProperty("product_idx", m.productIdx());
                    out.addProperty("machine_id", m.data.get("machine_id").getAsInt());
                    out.addProperty("reserve_people_limit", m.reserveLimit());
                    out.addProperty("reserved_service_code", reserved == null ? "" : reserved.serviceCode());
                    out.addProperty("reserved_service_product_idx", reserved == null ? 0 : reserved.serviceProductIdx());
                    out.addProperty("reserved_product_idx", reserved == null ? 0 : reserved.productIdx());
                    out.addProperty("po_auto_type", cfg.get("po_auto_type").getAsInt());
                    out.addProperty("po_auto_count", cfg.get("po_auto_count").getAsInt());
                    out.addProperty("po_auto_display_count", cfg.get("po_auto_display_count").getAsInt());
                    out.addProperty("request_support", cfg.get("request_support").getAsInt());
                    out.addProperty("move_type", m.data.get("move_type").getAsString());
                    // no video server here: the stream address is the machine's own box
                    out.addProperty("keepalive_ip", StandIns.LOOPBACK);
                    out.addProperty("keepalive_port", "" + StandIns.controllerPort());
                    out.addProperty("co_ip", StandIns.LOOPBACK);
                    out.addProperty("co_port", "" + StandIns.controllerPort());
                    out.addProperty("price", m.price());
                    out.addProperty("price_ticket", m.priceTicket());
                    out.addProperty("product_dsp", m.data.get("prize").getAsString());
                    out.addProperty("user_ticket", hub.tickets(userId));
                    out.addProperty("user_point", hub.points(userId));
                    out.addProperty("play_status", hub.playStatus(m));
                    out.addProperty("user_key", "");
                    out.addProperty("wait_num", hub.waitNum(m, userId));
                    out.addProperty("play_available", 1);
                    out.addProperty("is_tako", false);
                }
            }
        }
        publish(reply, Hub.envelope(out, reply), false);
        if (m != null && out.get("status").getAsInt() == 200) hub.publishUserNum(m);
    }

    /** reservation_type 1 reserve, 2 cancel, 3 reserve here and cancel the other one. */
    void reservation(JsonObject d, String reply) {
        int userId = hub.verifyJwt(d.get("token").getAsString());
        Hub.Machine m = hub.machine(d.get("service_code").getAsString(), d.get("service_product_idx").getAsInt());
        int type = d.get("reservation_type").getAsInt();
        JsonObject out;
        Runnable after = null;
        synchronized (hub) {
            Hub.Machine other = userId < 0 ? null : hub.reservedMachine(userId);
            if (userId < 0) {
                out = status(6007, "認証に失敗しました。再度ログインしてください");
            } else if (m == null) {
                out = status(6004, "この台は見つかりません");
            } else if (type == 2) {
                if (other != m) {
                    out = status(6004, "この台は予約していません");
                } else if (m.sessionUser == userId && m.state.equals("PLAY")) {
                    out = status(6004, "プレイ中は取り消せません");
                } else {
                    out = status(200, "");
                    after = () -> hub.dequeue(m, userId);
                }
            } else if (other == m) {
                out = status(6004, "既に予約しています");
            } else if (other != null && type != 3) {
                out = status(6004, "他の台を予約中です");
            } else if (other != null && other.sessionUser == userId && other.state.equals("PLAY")) {
                out = status(6004, "他の台でプレイ中です");
            } else if (m.maintenance()) {
                out = status(6007, "この台はメンテナンス中です");
            } else if (m.stock == 0) {
                out = status(6004, "この台の景品は品切れです");
            } else if (m.queue.size() >= m.reserveLimit()) {
                out = status(6004, "予約がいっぱいです");
            } else {
                out = status(200, "");
                after = () -> {
                    if (other != null) hub.dequeue(other, userId);
                    hub.enqueue(m, userId);
                };
            }
        }
        publish(reply, Hub.envelope(out, reply), false);
        if (after != null) after.run();
    }

    void changeCamera(String daiNo, JsonObject d, String reply) {
        Hub.AuthKey a = hub.authKeys.get(d.get("auth_key").getAsString());
        if (a == null || !a.machine.daiNo().equals(daiNo)) return;
        int cam = d.get("cam_idx").getAsInt();
        // 0 FRONT, 1 SIDE, 2 TOP (only where the machine has a top camera)
        if (cam == 0 || cam == 1 || (cam == 2 && a.machine.daiConfig().get("top_camera").getAsBoolean())) a.camIdx = cam;
        JsonObject out = new JsonObject();
        out.addProperty("cam_idx", a.camIdx);
        publish(reply, Hub.envelope(out, reply), false);
    }

    void viewerOut(JsonObject d) {
        Hub.AuthKey a = hub.authKeys.remove(d.get("auth_key").getAsString());
        if (a == null) return;
        synchronized (hub) {
            boolean stillWatching = false;
            for (Hub.AuthKey k : hub.authKeys.values()) stillWatching |= k.userId == a.userId && k.machine == a.machine;
            if (!stillWatching) a.machine.viewers.remove(a.userId);
        }
        hub.publishUserNum(a.machine);
    }
}
