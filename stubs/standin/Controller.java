// Stand-in for the machine controller that helper/SocketHelper talks to: a TCP server on
// 127.0.0.1 speaking its frames ([uint32 LE length][uint32 LE type][protobuf Messages payload]).
// It checks the auth key, takes the price from the user's points, steps the machine through its
// statuses on the player's moves, and decides prize-out or miss from the machine's data.
package standin;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.valnorex.rakuten.shared.Messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs a loopback TCP server on a free port. start() runs a daemon accept loop that gives each
 * connection its own thread; serve() reads 8-byte little-endian headers plus payloads and hands
 * each frame to frame() until EXIT arrives or a read fails. A Conn learns its machine and user
 * only from a successful auth(): before that, pay() answers with a failure, and move, reservation,
 * support and exit requests are ignored. Machine fields are changed under the Hub's lock, while
 * replies go out after it is released. One scheduled thread runs the claw results, the play-time
 * auto-drop and the turn expiries; the last two first recheck the machine's state and play count,
 * so a timer left from an earlier play does nothing.
 */
public class Controller {
    // frame types
    static final int MACHINE_STATUS = 1, PROCESS_MESSAGE = 2, AUTH_REQUEST = 4, AUTH_MESSAGE = 5, PRIZE_OUT = 6,
            MOVE = 9, EXIT = 10, SESSION = 11, PAY_REQUEST = 12, PAY_RESPONSE = 13, RESERVATION_REQUEST = 14,
            SUPPORT_REQUEST = 16, SUPPORT_RESPONSE = 17;
    /** How long the claw takes from going down to the result, in ms. */
    static final int DROP_MS = 300;

    final Hub hub;
    final ServerSocket server;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    public Controller(Hub hub) throws IOException {
        this.hub = hub;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public int port() { return server.getLocalPort(); }

    public void start() {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> serve(s), "standin-controller-conn").start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "standin-controller");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
        timer.shutdownNow();
    }

    /** One app connection. */
    class Conn {
        final Socket socket;
        final OutputStream out;
        Hub.Machine machine;
        int userId;
        String authKey;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(int type, MessageLite msg) {
            try {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                CodedOutputStream cos = CodedOutputStream.newInstance(b);
                byte[] payload = msg.toByteArray();
                cos.writeFixed32NoTag(payload.length);
                cos.writeFixed32NoTag(type);
                cos.writeRawBytes(payload);
                cos.flush();
                out.write(b.toByteArray());
                out.flush();
            } catch (IOException e) {
                // the app went away
            }
        }

        void status(int status) {
            synchronized (hub) { machine.status = status; }
            send(MACHINE_STATUS, Messages.MachineStatus.newBuilder().setStatus(status).build());
        }

        void process(int status, String message) {
            send(PROCESS_MESSAGE, Messages.ProcessMessage.newBuilder().setStatus(status).setMessage(message).build());
        }

        /** True when this connection holds the turn on its machine. */
        boolean holdsTurn() {
            return machine != null && machine.sessionUser == userId && machine.queue.indexOf(userId) == 0;
        }
    }

    void serve(Socket s) {
        try (Socket socket = s) {
            Conn c = new Conn(socket);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[8];
            while (true) {
                in.readFully(head);
                ByteBuffer bb = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                int len = bb.getInt(), type = bb.getInt();
                byte[] payload = new byte[len];
                in.readFully(payload);
                if (!frame(c, type, payload)) break;
            }
        } catch (IOException e) {
            // connection closed; the turn stays with the user until exit, give-up or cancel
        }
    }

    /** Handles one frame; false closes the connection. */
    boolean frame(Conn c, int type, byte[] payload) throws IOException {
        switch (type) {
            case AUTH_REQUEST: auth(c, Messages.AuthRequest.parseFrom(payload)); return true;
            case PAY_REQUEST: pay(c, Messages.PayRequest.parseFrom(payload)); return true;
            case MOVE: move(c, Messages.Move.parseFrom(payload).getMoveType()); return true;
            case RESERVATION_REQUEST: chargeTime(c, Messages.ReservationRequest.parseFrom(payload)); return true;
            case SUPPORT_REQUEST: support(c, Messages.SupportRequest.parseFrom(payload).getType()); return true;
            case EXIT: exit(c); return false;
            default: return true;
        }
    }

    void auth(Conn c, Messages.AuthRequest req) {
        Hub.AuthKey key = hub.authKeys.get(req.getAuthKey());
        Messages.AuthMessage.Builder reply = Messages.AuthMessage.newBuilder();
        synchronized (hub) {
            boolean userOk = hub.user("" + req.getUserId(), req.getUserPassword()) != null;
            if (key == null || !userOk || key.userId != req.getUserId() || key.machine.serviceProductIdx() != req.getServiceProductId()) {
                reply.setStatus(0).setMessage("認証に失敗しました");
            } else if (hub.waitNum(key.machine, key.userId) != -1) {
                reply.setStatus(0).setMessage("あなたの順番ではありません");
            } else {
                c.machine = key.machine;
                c.userId = key.userId;
                c.authKey = req.getAuthKey();
                Hub.Machine m = c.machine;
                reply.setDaiConfig(m.daiConfig().toString()).setAccumulatedPlayCount(m.accumulatedPlays);
                if (m.sessionUser == c.userId && m.state.equals("CONTINUE")) {
                    // back in a running continue window
                    reply.setStatus(7).setContinuePlaycount(m.sessionPlays)
                            .setContinueRemainingTime(m.daiConfig().get("continue_time_limit").getAsInt());
                } else {
                    m.sessionUser = c.userId;
                    m.state = "READY";
                    m.sessionPlays = 0;
                    // the player's turn: the time left to pay
                    reply.setStatus(1).setMessage("").setContinueRemainingTime(m.daiConfig().get("priority_time_limit").getAsInt());
                }
            }
        }
        c.send(AUTH_MESSAGE, reply.build());
        if (reply.getStatus() == 1) expire(c, "READY", c.machine.daiConfig().get("priority_time_limit").getAsInt());
    }

    void pay(Conn c, Messages.PayRequest req) {
        if (c.machine == null) {
            c.send(PAY_RESPONSE, Messages.PayResponse.newBuilder().setStatus(0).setMessage("認証されていません").build());
            return;
        }
        Hub.Machine m = c.machine;
        if (req.getAuthKey().equals("-1")) {           // give up: the turn ends
            hub.dequeue(m, c.userId);
            return;
        }
        Messages.PayResponse.Builder reply = Messages.PayResponse.newBuilder();
        boolean chargeUnlock = false;
        synchronized (hub) {
            int limit = m.daiConfig().get("continue_count_limit").getAsInt();
            if (!req.getAuthKey().equals(c.authKey) || !c.holdsTurn()) {
                reply.setStatus(0).setMessage("認証に失敗しました");
            } else if (!m.state.equals("READY") && !m.state.equals("CONTINUE")) {
                reply.setStatus(0).setMessage("プレイ中です");
            } else if (m.sessionPlays > limit) {
                reply.setStatus(0).setMessage("これ以上続けられません");
            } else if (req.getPayMethod() == 2 && !hub.takeTickets(c.userId, m.priceTicket())) {
                reply.setStatus(4).setMessage("チケットが不足しています");
            } else if (req.getPayMethod() != 2 && hub.points(c.userId) < m.price()) {
                reply.setStatus(3).setMessage("CPが不足しています");
            } else {
                if (req.getPayMethod() != 2) hub.addPoints(c.userId, -m.price());
                m.sessionPlays++;
                m.state = "PLAY";
                chargeUnlock = m.chargeLock;
                m.chargeLock = false;
                reply.setStatus(1).setMessage("").setCurrentMoney(hub.points(c.userId))
                        .setPlayTicket(req.getPayMethod() == 2 ? "" + hub.tickets(c.userId) : "")
                        .setContinuePlaycount(m.sessionPlays - 1).setTotalPlaycount(m.sessionPlays);
            }
        }
        if (chargeUnlock) c.process(401, "");
        c.send(PAY_RESPONSE, reply.build());
        if (reply.getStatus() != 1) return;
        c.status(1);                                      // X waiting (joystick: stick active)
        int play = m.sessionPlays;
        timer.schedule(() -> {                            // play time over: the claw goes down by itself
            boolean over;
            synchronized (hub) { over = m.state.equals("PLAY") && m.sessionPlays == play && m.status != 2 && m.status != 5 && m.status != 8; }
            if (!over) return;
            c.process(3000, "");
            drop(c, 2);
        }, m.daiConfig().get("play_time_limit").getAsInt(), TimeUnit.SECONDS);
    }

    /** Steps the machine through its statuses; the drop ends in the result. */
    void move(Conn c, int moveType) {
        if (c.machine == null || !c.machine.state.equals("PLAY") || !c.holdsTurn()) return;
        Hub.Machine m = c.machine;
        String control = m.data.get("control").getAsString();
        int status = m.status;
        if (control.equals("joystick")) {
            if (moveType == 20 && (status == 1 || status == 3)) drop(c, 5);
            else if (moveType >= 1 && moveType <= 12 && status == 1) c.status(3);   // stick moved: catch allowed
        } else if (moveType == 2 && status == 1) {
            c.status(3);                                                                // X stopped → Y waiting
        } else if (moveType == 4 && status == 3) {
            if (control.equals("three_button")) c.status(6);                          // Y stopped → Z waiting
            else drop(c, 2);
        } else if (moveType == 6 && status == 6) {
            drop(c, 5);
        }
    }

    void drop(Conn c, int status) {
        c.status(status);
        timer.schedule(() -> {
            c.status(8);
            result(c);
        }, DROP_MS, TimeUnit.MILLISECONDS);
    }

    /** A prize falls on every win_every-th play since the last prize, while stock lasts. */
    void result(Conn c) {
        Hub.Machine m = c.machine;
        boolean won, stockLeft;
        synchronized (hub) {
            m.accumulatedPlays++;
            won = m.stock > 0 && m.accumulatedPlays % m.data.get("win_every").getAsInt() == 0;
            if (won) {
                m.stock--;
                m.accumulatedPlays = 0;
            }
            stockLeft = m.stock > 0;
            m.state = won && !stockLeft ? "IDLE" : "CONTINUE";
        }
        hub.publishAccumulated(m);
        if (stockLeft || !won) expire(c, "CONTINUE", m.daiConfig().get("continue_time_limit").getAsInt());
        if (!won) {
            c.process(2000, "");                                      // miss → continue window
            return;
        }
        String prize = m.data.get("prize").getAsString();
        c.send(PRIZE_OUT, Messages.PrizeOut.newBuilder().setStatus(stockLeft ? 3152 : 3155).setMessage(prize).build());
        if (stockLeft) {
            c.process(501, "");                                       // prize-out done → continue window
        } else {
            hub.publishNoStock(m, prize);
            hub.dequeue(m, c.userId);
        }
    }

    /** Ends the turn when the machine is still in this state of the same play some seconds on. */
    void expire(Conn c, String state, int seconds) {
        Hub.Machine m = c.machine;
        int user = c.userId, play = m.sessionPlays;
        boolean charging = m.chargeLock;
        timer.schedule(() -> {
            boolean expired;
            synchronized (hub) {
                expired = m.sessionUser == user && m.state.equals(state) && m.sessionPlays == play && m.chargeLock == charging;
            }
            if (expired) hub.dequeue(m, user);
        }, seconds + 5, TimeUnit.SECONDS);
    }

    /** ReservationRequest "11": the player asks for time to charge points. */
    void chargeTime(Conn c, Messages.ReservationRequest req) {
        if (!"11".equals(req.getType()) || c.machine == null || !c.holdsTurn()) return;
        int seconds = c.machine.daiConfig().get("continue_charge_time_limit").getAsInt();
        synchronized (hub) { c.machine.chargeLock = true; }
        expire(c, c.machine.state, seconds);
        c.process(400, "" + seconds);
        c.send(SESSION, Messages.Session.newBuilder().setStatus(510).setMessage("" + seconds).build());
    }

    /** Assist (type 1) or staff call (type n): waiting at once, done shortly after. */
    void support(Conn c, int type) {
        if (c.machine == null || !c.holdsTurn()) return;
        if (c.machine.daiConfig().get("request_support").getAsInt() != 1) {
            c.send(SUPPORT_RESPONSE, Messages.SupportResponse.newBuilder().setStatus(0).setType(type).setMessage("").build());
            return;
        }
        c.send(SUPPORT_RESPONSE, Messages.SupportResponse.newBuilder().setStatus(1).setType(type).setMessage("").build());
        timer.schedule(() -> c.send(SUPPORT_RESPONSE, Messages.SupportResponse.newBuilder().setStatus(2).setType(type)
                .setMessage(type == 1 ? "アシストしました" : "スタッフが対応しました").build()), 1, TimeUnit.SECONDS);
    }

    /** The player closed the game screen: unless a play is running, the turn ends. */
    void exit(Conn c) {
        if (c.machine != null && c.holdsTurn() && !c.machine.state.equals("PLAY")) hub.dequeue(c.machine, c.userId);
    }
}
