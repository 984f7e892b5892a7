// Stand-in for the game's servers: starts the HTTP API / web host / image server, the MQTT info
// server and the machine controller on 127.0.0.1, and points the app's Constants hosts at them.
package standin;

import com.valnorex.rakuten.global.Constants;

public class StandIns {
    public static final String LOOPBACK = "127.0.0.1";

    private static Hub hub;
    private static ApiServer api;
    private static InfoServer info;
    private static Controller controller;

    /** Starts all three (once) and sets Constants.HOST, WEBVIEW_HOST, INFO_HOST, IMAGE_SERVER. */
    public static synchronized Hub start() throws Exception {
        if (hub != null) return hub;
        Hub h = new Hub();
        controller = new Controller(h);
        controller.start();
        info = new InfoServer(h);
        info.start();
        api = new ApiServer(h);
        api.start(LOOPBACK, controller.port());
        Constants.HOST = api.base();
        Constants.WEBVIEW_HOST = api.base();
        Constants.IMAGE_SERVER = api.base() + "/";
        Constants.INFO_HOST = "tcp://" + LOOPBACK + ":" + info.port();
        hub = h;
        return hub;
    }

    public static synchronized void stop() throws Exception {
        if (hub == null) return;
        api.stop();
        info.stop();
        controller.stop();
        hub = null;
    }

    /** The shared state (users, machines), or null when not started. */
    public static synchronized Hub hub() { return hub; }

    static int controllerPort() { return controller.port(); }
}
