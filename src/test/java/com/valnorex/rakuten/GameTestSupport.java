package com.valnorex.rakuten;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Hub;
import standin.StandIns;

/** Shared steps of the game-screen tests: stand-in servers, a signed-in user, the prize list and its InfoHelper. */
final class GameTestSupport {
    static final int USER = 1001;
    final int user;
    final Hub hub;
    ServiceController<InfoHelper> service;
    Activity_Main main;
    ActivityController<Activity_Game> gameController;
    Activity_Game game;
    ShadowActivity.IntentForResult startedGame;

    GameTestSupport(int user) throws Exception {
        this.user = user;
        StandIns.stop();
        hub = StandIns.start();
        // the sound assets are silent placeholders; Robolectric's player is told a length longer than any test
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Globals g = Globals.getInstance(RuntimeEnvironment.getApplication());
        String rand = hub.randomString(8);
        g.prefs.setUserId(user);
        g.prefs.setUserKey(hub.users.get(user).get("user_key").getAsString());
        g.prefs.setJwtRandStr(rand);
        g.prefs.setJwtAccessToken(hub.issueJwt(user, rand));
        MyApplication.getInstance().getGlobalData().setLogin(true);
    }

    /** The prize list as the app loads it, the main screen, and the InfoHelper it starts. */
    void openMain() {
        boolean[] loaded = {false};
        ServiceListManager.getInstance().start(() -> loaded[0] = true);
        waitFor(() -> loaded[0]);
        main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        // what Android does for the startService the main screen made
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        service = Robolectric.buildService(InfoHelper.class, intent).create().startCommand(0, 1);
        // connected as the app sees it, and as the broker does: it has taken a subscription (see InfoServer.onSubscribe)
        waitFor(() -> InfoHelper.instance.isMQTTClientConnected() && !hub.subscribed.isEmpty());
    }

    ServiceList booth(String serviceCode) {
        for (ServiceList s : ServiceListManager.getInstance().getServiceListResponse().getData().getServiceList())
            if (serviceCode.equals(s.service_code)) return s;
        throw new AssertionError(serviceCode);
    }

    MachineInfo machine(String serviceCode) {
        return ServiceListManager.getInstance().getOthersDataResponse().getData().findMachineInfo(serviceCode);
    }

    /**
     * Frames the app sends to the machine controller, seen on their way: a loopback relay that the
     * booth's controller address is pointed at, passing every byte on to the stand-in controller.
     */
    static final class FrameTap {
        final java.net.ServerSocket server;
        final java.util.List<int[]> types = new java.util.concurrent.CopyOnWriteArrayList<>();
        final java.util.List<byte[]> payloads = new java.util.concurrent.CopyOnWriteArrayList<>();
        volatile java.io.OutputStream toApp;
        volatile java.net.Socket app;

        /** Relays to the controller that the issue-auth answer names. */
        FrameTap() throws java.io.IOException {
            server = new java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
            Thread t = new Thread(() -> {
                while (!server.isClosed()) {
                    try {
                        app = server.accept();
                        int controllerPort = Integer.parseInt(InfoHelper.instance.issueAuthData.co_port);
                        java.net.Socket ctl = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), controllerPort);
                        toApp = app.getOutputStream();
                        pump(ctl.getInputStream(), toApp, false);
                        pump(app.getInputStream(), ctl.getOutputStream(), true);
                    } catch (java.io.IOException e) {
                        return;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }

        void pump(java.io.InputStream in, java.io.OutputStream out, boolean record) {
            Thread t = new Thread(() -> {
                java.io.DataInputStream din = new java.io.DataInputStream(in);
                byte[] head = new byte[8];
                try {
                    while (true) {
                        din.readFully(head);
                        java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(head).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                        int len = bb.getInt(), type = bb.getInt();
                        byte[] payload = new byte[len];
                        din.readFully(payload);
                        if (record) {
                            types.add(new int[] {type});
                            payloads.add(payload);
                        }
                        synchronized (out) {
                            out.write(head);
                            out.write(payload);
                            out.flush();
                        }
                    }
                } catch (java.io.IOException e) {
                    try { out.close(); } catch (java.io.IOException ignored) { }
                }
            });
            t.setDaemon(true);
            t.start();
        }

        int port() { return server.getLocalPort(); }

        /** A frame as if the controller had sent it. */
        void inject(int type, com.google.protobuf.MessageLite msg) throws java.io.IOException {
            byte[] payload = msg.toByteArray();
            java.nio.ByteBuffer head = java.nio.ByteBuffer.allocate(8).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            head.putInt(payload.length).putInt(type);
            synchronized (toApp) {
                toApp.write(head.array());
                toApp.write(payload);
                toApp.flush();
            }
        }

        /** The payloads of the frames of one type, in the order sent. */
        java.util.List<byte[]> sent(int type) {
            java.util.List<byte[]> out = new java.util.ArrayList<>();
            for (int i = 0; i < types.size(); i++) if (types.get(i)[0] == type) out.add(payloads.get(i));
            return out;
        }

        java.util.List<Integer> sentTypes() {
            java.util.List<Integer> out = new java.util.ArrayList<>();
            for (int[] t : types) out.add(t[0]);
            return out;
        }
    }

    FrameTap frames;

    /** Enters the booth from the prize list; returns the intent the list started for its result, or null. */
    ShadowActivity.IntentForResult enter(String serviceCode) {
        MachineInfo machine = machine(serviceCode);
        try {
            frames = new FrameTap();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        machine.controller_port = "" + frames.port();
        GameHelper.INSTANCE.enterGame(booth(serviceCode), machine);
        ShadowActivity shadow = shadowOf(main);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // read first: onIssueAuthOK starts the screen, then clears the flag
            boolean running = GameHelper.INSTANCE.isGameRunning();
            idle();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) return started;
            if (!running) return null;
            sleep();
        }
        throw new AssertionError("no answer to issue auth");
    }

    /** Enters the booth and opens the game screen with the intent the list started. */
    Activity_Game openGame(String serviceCode) {
        if (main == null) openMain();
        startedGame = enter(serviceCode);
        assertNotNull(startedGame);
        gameController = Robolectric.buildActivity(Activity_Game.class, startedGame.intent).setup();
        game = gameController.get();
        // the screen's own delegate still takes every GameHelper call; UIXYWaiting is counted once it has posted its work
        try {
            java.lang.reflect.Field f = Activity_Game.class.getDeclaredField("gameHelperUIDelegate");
            f.setAccessible(true);
            Object screen = f.get(game);
            GameHelper.INSTANCE.setUIDelegate((com.valnorex.rakuten.shared.GameHelperUIDelegate) java.lang.reflect.Proxy.newProxyInstance(
                    getClass().getClassLoader(), new Class<?>[] {com.valnorex.rakuten.shared.GameHelperUIDelegate.class}, (p, m, a) -> {
                        Object r = m.invoke(screen, a);
                        if (m.getName().equals("UIXYWaiting")) xyWaiting.incrementAndGet();
                        return r;
                    }));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        idle();
        return game;
    }

    final java.util.concurrent.atomic.AtomicInteger xyWaiting = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * Releases X and waits until Y is live. The screen takes the controller's status 3 as two posts:
     * UIFrontWaiting makes Y live, then UIXYWaiting lets go of a button still held, so Y is pressed after both.
     */
    void releaseXAndWaitForY() {
        int seen = xyWaiting.get();
        touch(game.findViewById(R.id.crane_btn_move_x), MotionEvent.ACTION_UP);
        waitFor(() -> xyWaiting.get() > seen);
        waitFor(() -> touchable(R.id.crane_btn_move_y));
    }

    /** The surface gets its size, as the window does on screen: the video player is built then. */
    void showSurface() {
        SurfaceView surface = game.findViewById(R.id.crane_surface);
        SurfaceHolder holder = surface.getHolder();
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
            cb.surfaceChanged(holder, 0, 640, 480);
        }
    }

    /** A tap on a view, after the screen's 500 ms click guard has passed. */
    void tap(int id) {
        advance(600);
        View v = game.findViewById(id);
        v.performClick();
        idle();
    }

    void touch(View v, int action) {
        touch(v, action, 0, 0);
    }

    void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        shadowOf(v).getOnTouchListener().onTouch(v, e);
        idle();
    }

    /** The message of the alert dialog on top. */
    static String alertText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d instanceof com.valnorex.rakuten.dialog.Dialog_Alert
                ? ((android.widget.TextView) d.findViewById(R.id.pop_text)).getText().toString() : null;
    }

    /** Taps the confirm button of the alert dialog on top. */
    static void confirmAlert() {
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idle();
    }

    boolean touchable(int id) {
        return shadowOf((View) game.findViewById(id)).getOnTouchListener() != null;
    }

    /** Frames of one type the app sent to the controller, parsed. */
    <T> java.util.List<T> sent(int type, com.google.protobuf.Parser<T> parser) {
        java.util.List<T> out = new java.util.ArrayList<>();
        for (byte[] p : frames.sent(type)) {
            try { out.add(parser.parseFrom(p)); } catch (Exception e) { throw new RuntimeException(e); }
        }
        return out;
    }

    standin.Hub.Machine dai(String daiNo) { return hub.machines.get(daiNo); }

    /** Points instead of tickets: the visible ticket button switches the payment type. */
    void payWithPoints() {
        if (game.findViewById(R.id.btn_useticket).getVisibility() == View.VISIBLE) tap(R.id.btn_useticket);
    }

    /** At the player's turn: taps start and waits until the first play runs with X waiting. */
    void startPlay() {
        tap(R.id.btn_continue);
        waitFor(() -> GameHelper.INSTANCE.getPlayStatus() == com.valnorex.rakuten.shared.PLAY_STATUS.PLAY && game.is_xWaiting);
        // the start countdown image runs its animation, then play starts
        advance(1500);
    }

    /** Reserves the machine from the game screen and waits until the controller has taken the player in. */
    void reserveAndWaitTurn() {
        tap(R.id.btn_reservation);
        waitFor(() -> hub.machines.values().stream().anyMatch(m -> m.sessionUser == user && m.state.equals("READY")));
        // the app has read this game's dai config from the controller's auth reply (close() clears the last one)
        waitFor(() -> GameHelper.INSTANCE.getPlayTimeLimit() > 0);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void sleep() {
        try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }

    /** Lets the main looper run its due work (real time passes for the servers) until cond holds. */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            sleep();
        }
    }

    void close() throws Exception {
        if (gameController != null && !game.isDestroyed()) gameController.pause().stop().destroy();
        // GameHelper outlives the screen (as in one app process); the next test starts without one
        GameHelper.INSTANCE.setUIDelegate((com.valnorex.rakuten.shared.GameHelperUIDelegate) java.lang.reflect.Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {com.valnorex.rakuten.shared.GameHelperUIDelegate.class}, (p, m, a) -> null));
        // nor with this game's dai config: reserveAndWaitTurn waits for the next game's auth reply to bring it
        java.lang.reflect.Field limit = GameHelper.class.getDeclaredField("playTimeLimit");
        limit.setAccessible(true);
        limit.setInt(GameHelper.INSTANCE, 0);
        // what the servers still push lands before the service goes
        for (int i = 0; i < 10; i++) {
            sleep();
            idle();
        }
        if (service != null) service.destroy();
        if (frames != null) frames.server.close();
        StandIns.stop();
    }
}
