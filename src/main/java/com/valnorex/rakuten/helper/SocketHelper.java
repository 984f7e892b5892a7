/*
 * Keeps one shared TCP connection to a machine controller, sends it framed protobuf requests and
 * turns its framed replies into callbacks and play-status changes. connectSocket opens the socket
 * on a worker thread, starts a receive thread bound to that socket and then sends an auth request.
 * The request methods build a message, wrap it with getStream in an 8-byte header and hand it to
 * send, which writes on a single-thread executor. The receive thread reassembles frames from the
 * byte stream and dispatches each by its header number to the SocketHelperDelegate or to
 * GameHelper. The volatile socket and isOnCraning fields are shared by the connect, receive and
 * send threads and by callers; connectSocket runs setInit to turn isOnCraning on, and closeSocket
 * turns it off and drops the connection listener.
 */
package com.valnorex.rakuten.helper;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.shared.CAMERA_DIRECTION;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.Messages;
import com.valnorex.rakuten.shared.PLAY_STATUS;
import com.valnorex.rakuten.shared.PRIZEOUT_TYPE;
import com.valnorex.rakuten.shared.PROCESS_MESSAGE;
import com.valnorex.rakuten.utils.Infomation;
import com.valnorex.rakuten.utils.UtilLog;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Used as a process-wide singleton through getInstance; the constructor is private, so every
 * caller shares one socket, one delegate, one listener and one send executor.
 */
public class SocketHelper {
    private static SocketHelper mInstance;
    /**
     * Replaced by later getInstance calls that pass a non-null context; closeSocket checks it for
     * an Activity_Base whose progress view it may dismiss.
     */
    private Context context;
    private Globals globals;
    /**
     * Gates the receive loop: setInit sets it and closeSocket clears it, so a receive thread still
     * looping after closeSocket ends at its next loop check unless setInit ran again.
     */
    public volatile boolean isOnCraning = false;
    /**
     * Receives every decoded server event. Callbacks run on the receive thread, so a delegate that
     * touches views has to post to the main thread itself. While this is null those events are
     * dropped, but the GameHelper status changes in the receive loop still happen.
     */
    private SocketHelperDelegate delegate;
    /**
     * Read and replaced by the connect thread, the receive thread, the send executor and callers;
     * volatile so each of them sees the latest socket. The receive loop compares it against its
     * own captured copy to know whether it is still the current reader.
     */
    public volatile Socket socket;
    /**
     * Callbacks for messages decoded in connectReceiver; each one is tied to a header number and a
     * status code in that switch, so supporting a new status means adding both a method here and a
     * case there.
     */
    public interface SocketHelperDelegate {
        // MARK: Machine status
        void onMachineXWaiting();
        void onMachineYWaiting();
        void onMachineXYWaiting();
        void onMachineZMove();
        void onMachineZMoving();
        void onMachineZWaiting();
        void onMachineFrontWaiting();
        void onMachineZStopped();
        void onGameTimeout();
        void onProcessMessage(PROCESS_MESSAGE type, String message);
        void onCantPlayAnymoreGotoList(String message);
        void onPrizeOut(PRIZEOUT_TYPE type, String message);
        void onAuthMessageConfig(String dai);
        void onSupportResponse(int status, int requestType, String requestTypeDescription);
        void onPayResponseNeedCP(String description);
        void onPayResponseOK(int currentMoney, String playTicket, int continuePlayCount, int totalPlayCount);
        void onPayResponseError(String description);
        void onPayResponseAbnormalEnd();
        void handleByPlayStatus(PLAY_STATUS STATUS);
        void onAuthFail(String message);
        void onPlayingRemainingTime(int playingRemainingTime);
        void onContinueRemainingTime(int continueRemainingTime);
        void onContinueChargeRemainingTime(int continueChargeRemainingTime);
        void onAbnormalEndRemainingTime(int abnormalEndRemainingTime);
        void onDuplicateLogin(String message);
    }

    /**
     * Set by setSocketConnectListener and cleared at the end of closeSocket, so a listener must be
     * registered again before each connect whose outcome it should hear.
     */
    private SocketConnectListener socketConnectListener;
    /**
     * Updated from auth messages (header 5) on the receive thread whenever they carry a continue
     * remaining time; otherwise it keeps its last value.
     */
    public int continue_remainingTime = 0;
    /**
     * Taken from auth messages with status 1, 2 or 7 that carry it; other statuses leave it
     * unchanged.
     */
    public int accumulatedPlayCount = 0 ;
    public PLAY_STATUS nowPlayStatus = PLAY_STATUS.READY;
    /**
     * Connection lifecycle callbacks. A failed connect calls onSocketNoConnect and then, through
     * closeSocket, onSocketCutConnect, so a listener sees both for one failure.
     */
    public interface SocketConnectListener {
        void onSocketNoConnect();
        void onSocketConnectSuccess();
        void onSocketCutConnect();
    }
    /**
     * Counts consecutive IOException failures in connectSocket and is reset to 0 after a
     * successful connect. The failures seen at counts 0, 1 and 2 each retry after a second; the
     * one seen at 3 gives up, so there are four attempts in all.
     */
    private int retryConnetCount;
    // Frames are written one after another on this thread, so a close waits for those queued before it.
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
    /**
     * Only getInstance calls this; the Globals instance supplies the port parser and the stored
     * user id and key used in requestAuth.
     */
    private SocketHelper(Context context) {
        this.context = context;
        this.globals = Globals.getInstance(context);
        this.retryConnetCount = 0;

    }

    /**
     * Posted to the main looper three seconds after each closeSocket; recomputes the play status
     * through GameHelper only when an InfoHelper exists and its wait number is -1, and does
     * nothing before InfoHelper is set up.
     */
    public static void calculatePlayStatusIfWaiting() {
        InfoHelper infoHelper = InfoHelper.instance;
        if (infoHelper != null) {
            if (infoHelper.getWaitNum() == -1) {
                GameHelper.INSTANCE.calculatePlayStatus();
            }
        }
    }

    /**
     * Creates the shared instance on the first call, even with a null context; later calls keep
     * the same instance and only swap in the context when a non-null one is given.
     */
    public static SocketHelper getInstance(Context context) {
        if(mInstance == null)	mInstance = new SocketHelper(context);
        else if(context != null) mInstance.context = context;
        return mInstance;
    }
    /**
     * Host and port used by connectSocket; the port is kept as text and converted with
     * globals.methods.convertStrToInt each time a connect starts.
     */
    public  String controller_ip = "";
    public  String controller_port =  "0";

    /**
     * Stores the controller address and runs setInit, so the receive loop flag is already on
     * before any connect.
     */
    public void setIP(String ip, String port){
        controller_ip = ip;
        controller_port = port;
        setInit();
    }
    /**
     * Precondition: InfoHelper.instance and its issueAuthData are set, since the auth key is read
     * from them without a null check. Runs at the start of every connectSocket as well as in
     * setIP.
     */
    private void setInit()
    {
        isOnCraning = true;
        // The key stored here is what Activity_Game.getAuth returns to the move, reservation and
        // support requests below.
        Activity_Game.setAuth(InfoHelper.instance.issueAuthData.auth_key);
    }

    public void setSocketHelperDelegate(SocketHelperDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Tears down the connection in a fixed order: hide any progress view, let queued writes go
     * out, close the socket, tell the listener, then forget the listener and stop the receive
     * loop. With no socket or an already closed one the close step is skipped, and the listener
     * call and delayed status check still run.
     */
    public void closeSocket() {
        UtilLog.info("Armiwa closeSocket");
        UtilLog.printCaller("closeSocket");
        // Only an Activity_Base context that is not finishing and is currently showing progress
        // gets its progress view dismissed.
        if(context instanceof Activity_Base){
            if(!((Activity_Base)context).isFinishing()
                    && ((Activity_Base)context).isShowingProgress()){
                ((Activity_Base)context).dismissViewProgress();
            }
        }
        if(socket != null && !socket.isClosed()){
            try {
                // Submitting an empty task and waiting for it blocks until every write queued
                // before it on sendExecutor has run, for at most one second; a timeout or
                // interruption is printed and the close goes ahead anyway.
                sendExecutor.submit(() -> {}).get(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                socket.close();
                // Setting socket to null makes the receive loop condition socket == own false, so
                // that thread, whose blocked read fails once the socket is closed, does not call
                // closeSocket a second time.
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The listener is told and then dropped, so its onSocketCutConnect runs at most once per
        // close and a later connect needs a new listener.
        if(socketConnectListener != null){
            socketConnectListener.onSocketCutConnect();
        }
        socketConnectListener = null;
        // Clearing this also ends any receive loop whose socket is still current at its next loop
        // check.
        isOnCraning = false;
        // Runs three seconds later on the main thread, whichever thread called closeSocket.
        new Handler(Looper.getMainLooper()).postDelayed(
                SocketHelper::calculatePlayStatusIfWaiting, 3000);
    }

    // Socket connection thread
    public void connectSocket(){
        // Connects on a new thread so callers, including the main thread, do not block on the
        // network. setInit comes first because the receive loop started below only runs while
        // isOnCraning is true.
        setInit();
        Thread thread = new Thread() {
            public void run() {
                try {
                    // Blocks until the TCP connection is made or fails; the socket is published
                    // before the receiver starts because connectReceiver captures whatever socket
                    // holds at that moment.
                    socket = new Socket(controller_ip, globals.methods.convertStrToInt(controller_port));
                    UtilLog.info("socket Connected:"+socket.getLocalSocketAddress());
                    // The receiver is started before requestAuth so that a reading thread already
                    // exists when the auth reply (header 5) arrives.
                    connectReceiver();
                    // A success resets the retry budget so a later outage gets its own full four
                    // attempts.
                    retryConnetCount = 0;
                    if(socketConnectListener != null) {
                        socketConnectListener.onSocketConnectSuccess();
                    }

                    // Auth goes out after every successful connect, including one reached by a
                    // retry, using the service product id from InfoHelper.
                    requestAuth(InfoHelper.instance.serviceList.service_product_id);

                }catch (UnknownHostException ex) {
                    // An unknown host is not retried: the listener hears onSocketNoConnect and
                    // closeSocket tidies up.
                    if(socketConnectListener != null) {
                        socketConnectListener.onSocketNoConnect();
                    }
                    closeSocket();
                } catch (IOException ex) {
                    // Reached on the fourth consecutive failure; see retryConnetCount for the
                    // count.
                    if(retryConnetCount == 3) {
                        UtilLog.info("통신불가");
                        if(socketConnectListener != null) {
                            socketConnectListener.onSocketNoConnect();
                        }
                        closeSocket();
                    } else {
                        // Each retry sleeps one second on this thread and then calls
                        // connectSocket, which starts a fresh thread; this thread ends once that
                        // call returns. An interrupted sleep ends the retry chain with no listener
                        // callback.
                        UtilLog.info("재접속 retryConnetCount:" + retryConnetCount);
                        retryConnetCount++;
                        try {
                            sleep(1000);
                            connectSocket();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e){
                    // Any other failure, including a runtime exception from requestAuth or a
                    // listener callback, is treated as a failed connect without retry.
                    UtilLog.info("예외발생");
                    e.printStackTrace();
                    if(socketConnectListener != null) {
                        socketConnectListener.onSocketNoConnect();
                    }
                    closeSocket();
                }
            }
        };
        thread.start();
    }

    /**
     * True when no socket exists or it was closed on this side; a socket the peer has shut down
     * but this side has not closed still counts as open.
     */
    public boolean isSocketClosed() {
        if(socket == null) return true;
        else if(socket.isClosed()) return true;
        return false;
    }

    /**
     * The most recent receive thread, kept so the next connectReceiver can interrupt it.
     */
    private Thread receiveThread = null;
    /**
     * Starts the thread that reads frames from the socket current at call time and dispatches
     * them. It must be called after socket is set, as connectSocket does.
     */
    public void connectReceiver() {
        UtilLog.info("Enter to receive loop");

        // Interrupting does not unblock a read on a java.net.Socket stream; the old thread
        // actually stops when its read returns or fails and it then finds that socket is no longer
        // its own.
        if(receiveThread != null && receiveThread.isAlive()) {
            receiveThread.interrupt();
        }

        // Each receive thread reads only the socket it was started for; a reconnect's new socket has its own.
        final Socket own = socket;
        receiveThread = new Thread() {
            public void run() {
                // Bytes received but not yet consumed as whole frames; it lives across reads so
                // that a frame split over several TCP reads is reassembled. Null means nothing is
                // pending.
                byte[] readBuffer = null;
                // Loops only while the craning flag is on and this thread's socket is still the
                // shared one.
                while(isOnCraning && socket == own) {
                    try {
                        if (socket == null) {
                            UtilLog.info("Socket is null @ recv loop");
                            continue;
                        }
                        byte[] tempBuffer = new byte[1024];
                        InputStream inStream = own.getInputStream();
                        UtilLog.info("socket Wait to receive a message...");
                        // Blocks until bytes arrive, the stream ends (-1) or the socket fails; at
                        // most 1024 bytes are taken per read, so a large frame is assembled over
                        // several passes of the outer loop.
                        int readByteCount = inStream.read(tempBuffer);
                        UtilLog.info("readByteCount:"+readByteCount);
                        // Only a positive count adds data; -1 below marks the end of the stream.
                        if(readByteCount > 0){
                            // combine tempBuffer to readBuffer
                            if(readBuffer == null){
                                readBuffer = new byte[readByteCount];
                                System.arraycopy(tempBuffer, 0, readBuffer, 0, readByteCount);
                            }
                            else { // Merge buffer
                                // Appends the new bytes behind the leftover ones; for example 5
                                // leftover bytes plus a 12-byte read give a 17-byte buffer.
                                byte [] temp = new byte[readBuffer.length+readByteCount];
                                System.arraycopy(readBuffer, 0, temp, 0, readBuffer.length);
                                // Copy the second array directly after the first
                                System.arraycopy(tempBuffer, 0, temp, readBuffer.length, readByteCount);
                                readBuffer = temp;
                            }
                            UtilLog.info("readBuffer.length:"+readBuffer.length);
                            // Each frame is a 4-byte little-endian payload length, a 4-byte
                            // little-endian header number and then the payload, the same layout
                            // getStream(byte[], int) writes. Frames are peeled off until fewer
                            // than 8 bytes, or less than one whole frame, remain.
                            while(readBuffer != null && readBuffer.length >= 8) {
                                // A new reader over the start of the buffer on each pass, so both
                                // integers are read from the first unconsumed frame.
                                CodedInputStream cis = CodedInputStream.newInstance(readBuffer);
                                int msglen = cis.readFixed32();
                                UtilLog.info("TCP stream check. msglen:"+msglen);
                                // A length with the top bit set reads back negative, and one above
                                // Integer.MAX_VALUE - 8 would overflow msglen + 8. In either case
                                // the whole buffer is dropped and parsing restarts with the next
                                // chunk read.
                                if (msglen < 0 || msglen > Integer.MAX_VALUE - 8) {
                                    UtilLog.info("Invalid msglen in TCP stream:" + msglen);
                                    readBuffer = null;
                                    break;
                                }
                                // If current readable bytes cover msglen + header(8bytes)
                                if(readBuffer.length >= (msglen+8)) {
                                    int header = cis.readFixed32();
                                    UtilLog.info("PB2 header:"+header);
                                    // Reads exactly msglen bytes following the two integers.
                                    byte[] payload = cis.readRawBytes(msglen);
                                    UtilLog.info("payload.length:" + payload.length);

                                    // The buffer is trimmed before the payload is parsed, so a
                                    // parse failure below loses only this frame; bytes of later
                                    // frames stay in readBuffer and are examined after the next
                                    // read that returns data.
                                    if(readBuffer.length == msglen + 8){ // Fitted packet size in TCP stream
                                        UtilLog.info("Fitted packet size in TCP stream");
                                        readBuffer = null;
                                    } else { // The TCP stream packet has more than one packets
                                        UtilLog.info("multi-messages in TCP stream");
                                        int remainLen = readBuffer.length -(msglen + 8);
                                        byte[] remain = new byte[remainLen];
                                        System.arraycopy(readBuffer, msglen + 8, remain, 0, remainLen);
                                        readBuffer = remain;
                                    }

                                    // Dispatches on the header number. Handled: 1 machine status,
                                    // 2 process message, 11 session, 6 prize-out, 13 payment
                                    // response, 5 auth and 17 support response; 3, 8, 9, 10, 14
                                    // and 15 are only logged, and any other number clears the
                                    // buffer.
                                    switch (header) {
                                        case 1:
                                            Messages.MachineStatus status = Messages.MachineStatus.parseFrom(payload);
                                            UtilLog.info("RECV MACHINE_STATUS:" + status);
                                            // Machine status codes 1, 2, 3, 5, 6 and 8 map to
                                            // delegate callbacks, 9 sets the ERR play status, and
                                            // any other code is ignored. Code 3 fires two
                                            // callbacks, front waiting first.
                                            switch (status.getStatus()) {
                                                case 1:
                                                    if (delegate != null) {
                                                        delegate.onMachineXWaiting();
                                                    }
                                                    break;
                                                case 2:
                                                    if (delegate != null) {
                                                        delegate.onMachineZMove();
                                                    }
                                                    break;
                                                case 3:
                                                    if (delegate != null) {
                                                        delegate.onMachineFrontWaiting();
                                                        delegate.onMachineXYWaiting();
                                                    }
                                                    break;
                                                case 5:
                                                    if (delegate != null) {
                                                        delegate.onMachineZMoving();
                                                    }
                                                    break;
                                                case 6:
                                                    if (delegate != null) {
                                                        delegate.onMachineZWaiting();
                                                    }
                                                    break;
                                                case 8:
                                                    if (delegate != null) {
                                                        delegate.onMachineZStopped();
                                                    }
                                                    break;
                                                case 9:
                                                    // Goes to GameHelper directly, so it happens even
                                                    // when no delegate is set.
                                                    GameHelper.INSTANCE.setPlayStatus(PLAY_STATUS.ERR);
                                                    break;
                                            }
                                            break;
                                        case 2:
                                            Messages.ProcessMessage processMessage = Messages.ProcessMessage.parseFrom(payload);
                                            UtilLog.info("RECV PROCESS_MESSAGE:" + processMessage);
                                            // Most statuses forward to onProcessMessage with a
                                            // PROCESS_MESSAGE kind and the server text; 2000 and
                                            // 4000 change local state instead, 110, 3000 and 4001
                                            // use their own callbacks, and statuses not listed are
                                            // ignored.
                                            switch (processMessage.getStatus()) {
                                                case 400:
                                                    if (delegate != null) {
                                                        delegate.onProcessMessage(PROCESS_MESSAGE.CP_CHARGE_LOCK, processMessage.getMessage());
                                                    }
                                                    break;
                                                case 401:
                                                    if (delegate != null) {
                                                        delegate.onProcessMessage(PROCESS_MESSAGE.CP_CHARGE_UNLOCK, processMessage.getMessage());
                                                    }
                                                    break;
                                                case 2000:
                                                    GameHelper.INSTANCE.setPlayStatus(PLAY_STATUS.CONTINUE);
                                                    break;
                                                case 410:
                                                    if (delegate != null) {
                                                        delegate.onProcessMessage(PROCESS_MESSAGE.ABNORMAL_END_LOCK, processMessage.getMessage());
                                                    }
                                                    break;
                                                case 411:
                                                    if (delegate != null) {
                                                        delegate.onProcessMessage(PROCESS_MESSAGE.ABNORMAL_END_UNLOCK, processMessage.getMessage());
                                                    }
                                                    break;
                                                case 420:
                                                    if (delegate != null) {
                                                        delegate.onProcessMessage(PROCESS_MESSAGE.STAFF_CALL_LOCK, processMessage.getMessage());
                                                    }
                                                    break;
                                                case 421:
                                                    if (delegate != null) {
                                                        delegate.onProcessMessage(PROCESS_MESSAGE.STAFF_CALL_UNLOCK, processMessage.getMessage());
                                                    }
                                                    break;
                                                case 4001:
                                                    if (delegate != null) {
                                                        delegate.onCantPlayAnymoreGotoList(processMessage.getMessage());
                                                    }
                                                    break;
                                                case 4000:
                                                    // Only sets the flag; no callback fires for this
                                                    // status.
                                                    isExitGame = true;
                                                    break;
                                                case 501:
                                                    if (delegate != null) {
                                                        delegate.onProcessMessage(PROCESS_MESSAGE.PRIZEOUT_UNLOCK, processMessage.getMessage());
                                                    }
                                                    break;
                                                case 110:
                                                    if (delegate != null) {
                                                        delegate.onDuplicateLogin(processMessage.getMessage());
                                                    }
                                                    break;
                                                case 5000:
                                                    if (delegate != null) {
                                                        delegate.onProcessMessage(PROCESS_MESSAGE.ADMIN_MAINTENANCE_LOCK, processMessage.getMessage());
                                                    }
                                                    break;
                                                case 5001:
                                                    if (delegate != null) {
                                                        delegate.onProcessMessage(PROCESS_MESSAGE.ADMIN_MAINTENANCE_UNLOCK, processMessage.getMessage());
                                                    }
                                                    break;
                                                case 3000:
                                                    if (delegate != null) {
                                                        delegate.onGameTimeout();
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 11:
                                            // Session messages carry a number in the message text;
                                            // Integer.parseInt throws NumberFormatException on
                                            // anything else, which the loop's generic catch logs,
                                            // losing this frame.
                                            Messages.Session session = Messages.Session.parseFrom(payload);
                                            switch (session.getStatus()) {
                                                // Status 510 with message "30" calls
                                                // onContinueChargeRemainingTime(30) and then,
                                                // continuing into 511,
                                                // onAbnormalEndRemainingTime(30); a value of 0 or
                                                // less calls neither.
                                                case 510:
                                                    if (Integer.parseInt(session.getMessage()) > 0) {
                                                        if (delegate != null) {
                                                            delegate.onContinueChargeRemainingTime(Integer.parseInt(session.getMessage()));
                                                        }
                                                    }
                                                    // falls through
                                                case 511:
                                                    int playingRemainingTime = Integer.parseInt(session.getMessage());
                                                    if (playingRemainingTime > 0) {
                                                        if (delegate != null) {
                                                            delegate.onAbnormalEndRemainingTime(playingRemainingTime);
                                                        }
                                                    }
                                                    break;
                                                // Unlike 510 and 511, status 512 passes the value on
                                                // even when it is 0 or negative.
                                                case 512:
                                                    if (delegate != null) {
                                                        delegate.onPlayingRemainingTime(Integer.parseInt(session.getMessage()));
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            UtilLog.info("RECV SESSION:" + session);
                                            break;
                                        case 6:
                                            Messages.PrizeOut prizeOut = Messages.PrizeOut.parseFrom(payload);
                                            UtilLog.info("RECV PRIZEOUT_MESSAGE");
                                            // Each listed prize-out status maps to one
                                            // PRIZEOUT_TYPE passed along with the server text;
                                            // statuses not listed are ignored.
                                            switch (prizeOut.getStatus()) {
                                                case 3114:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.GAMER_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3113:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.VIEWER_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3144:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.GAMER_AUTO_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3143:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.VIEWER_AUTO_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3155:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.GAMER_NO_STOCK_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3112:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.VIEWER_NO_STOCK_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3154:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.GAMER_NO_STOCK_AUTO_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3142:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.VIEWER_NO_STOCK_AUTO_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3152:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.GAMER_CONTINUE_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3153:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.VIEWER_CONTINUE_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3151:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.GAMER_AUTO_CONTINUE_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3156:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.VIEWER_AUTO_CONTINUE_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3157:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.GAMER_CONTINUE_PO_MNT, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3161:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.VIEWER_CONTINUE_PO_MNT, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3158:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.GAMER_AUTO_CONTINUE_PO_MNT, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3162:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.VIEWER_AUTO_CONTINUE_PO_MNT, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3160:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.GAMER_LIMIT, prizeOut.getMessage());
                                                    }
                                                    break;
                                                case 3159:
                                                    if (delegate != null) {
                                                        delegate.onPrizeOut(PRIZEOUT_TYPE.VIEWER_LIMIT_PO, prizeOut.getMessage());
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            break;
                                        case 13:
                                            Messages.PayResponse tr = Messages.PayResponse.parseFrom(payload);
                                            UtilLog.info("RECV PAYMENT_RESPONSE:" + tr);
                                            // Status 1 is success, 3 asks for a charge through
                                            // onPayResponseNeedCP, 7 is an abnormal end, and every
                                            // other value, including 0, is reported as an error
                                            // with the server text.
                                            int trStatus = tr.getStatus();
                                            switch (trStatus) {
                                                case 1:
                                                    if (delegate != null) {
                                                        delegate.onPayResponseOK(tr.getCurrentMoney(), tr.getPlayTicket(), tr.getContinuePlaycount(), tr.getTotalPlaycount());
                                                    }
                                                    break;
                                                case 3:
                                                    if (delegate != null) {
                                                        delegate.onPayResponseNeedCP(tr.getMessage());
                                                    }
                                                    break;
                                                default:
                                                    if (trStatus == 7) {
                                                        if (delegate != null) {
                                                            delegate.onPayResponseAbnormalEnd();
                                                        }
                                                    } else {
                                                        if (delegate != null) {
                                                            delegate.onPayResponseError(tr.getMessage());
                                                        }
                                                    }
                                                    break;
                                            }
                                            break;
                                        case 5:
                                            // Auth replies are handled in three steps: the config
                                            // string goes to the delegate, the continue count and
                                            // remaining time go into shared state, then the status
                                            // decides which callback runs.
                                            Messages.AuthMessage authMessage = Messages.AuthMessage.parseFrom(payload);
                                            if (delegate != null) {
                                                delegate.onAuthMessageConfig(authMessage.getDaiConfig());
                                            }

                                            // A continue count above zero switches the play status
                                            // to CONTINUE before the status switch runs; a count
                                            // of 0 is stored but leaves the play status alone.
                                            if (authMessage.hasContinuePlaycount()) {
                                                GameHelper helper = GameHelper.INSTANCE;
                                                helper.setContinuePlayCount(authMessage.getContinuePlaycount());
                                                if (helper.getContinuePlayCount() > 0) {
                                                    helper.setPlayStatus(PLAY_STATUS.CONTINUE);
                                                }
                                            }
                                            if (authMessage.hasContinueRemainingTime()) {
                                                continue_remainingTime = authMessage.getContinueRemainingTime();
                                            }
                                            // Statuses 1 and 2 report the remaining time as an
                                            // abnormal-end time, 7 reports it as a continue time,
                                            // and any other status is reported through onAuthFail
                                            // with the server text.
                                            switch (authMessage.getStatus()) {
                                                case 1:
                                                case 2:
                                                    if (authMessage.hasAccumulatedPlayCount()) {
                                                        accumulatedPlayCount = authMessage.getAccumulatedPlayCount();
                                                    }

                                                    if (authMessage.hasContinueRemainingTime()) {
                                                        if (delegate != null) {
                                                            delegate.onAbnormalEndRemainingTime(authMessage.getContinueRemainingTime());
                                                        }
                                                    }
                                                    break;
                                                case 7:
                                                    if (authMessage.hasAccumulatedPlayCount()) {
                                                        accumulatedPlayCount = authMessage.getAccumulatedPlayCount();
                                                    }

                                                    if (authMessage.hasContinueRemainingTime()) {
                                                        if (delegate != null) {
                                                            delegate.onContinueRemainingTime(authMessage.getContinueRemainingTime());
                                                        }
                                                    }
                                                    break;
                                                default:
                                                    UtilLog.info("Unknown AuthMessage status:" + authMessage.getStatus());
                                                    if (delegate != null) {
                                                        delegate.onAuthFail(authMessage.getMessage());
                                                    }
                                                    break;
                                            }
                                            if (authMessage.hasContinuePlaycount()) {
                                                GameHelper.INSTANCE.setContinuePlayCount(authMessage.getContinuePlaycount());
                                            }
                                            if (authMessage.hasContinueRemainingTime()) {
                                                continue_remainingTime = authMessage.getContinueRemainingTime();
                                            }
                                            break;
                                        // These header numbers are recognised but their payloads
                                        // are not parsed.
                                        case 3:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 14:
                                        case 15:
                                            UtilLog.info("RECV 2:");
                                            break;
                                        case 17:
                                            Messages.SupportResponse supportResponse = Messages.SupportResponse.parseFrom(payload);
                                            UtilLog.info("RECV SUPPORT REQUEST: " + supportResponse.getMessage());
                                            // Status 1 moves the play status to PREPARE before the
                                            // delegate hears the response; the delegate is told
                                            // for every status.
                                            if (supportResponse.getStatus() == 1) {
                                                GameHelper.INSTANCE.setPlayStatus(PLAY_STATUS.PREPARE);
                                            }
                                            if (delegate != null)
                                                delegate.onSupportResponse(supportResponse.getStatus(), supportResponse.getType(), supportResponse.getMessage());
                                            break;
                                        default:
                                            // An unknown header clears everything still buffered,
                                            // so any frames behind it in the buffer are lost as
                                            // well; the log shows only the latest chunk read.
                                            UtilLog.info("RECV out of msg:" + new String(tempBuffer, 0, readByteCount, "UTF-8"));
                                            readBuffer = null;

                                            break;
                                    }
                                    UtilLog.info("RECV 4:");
                                } else {// Short content of message. Needs to wait
                                    // Fewer bytes than msglen + 8: readBuffer is left intact and
                                    // the outer loop reads the rest.
                                    UtilLog.info("RECV 3:");
                                    break;
                                }
                            }
                        } else if (readByteCount == -1) { //EOF
                            // The controller closed its side; leaving the loop leads to
                            // closeSocket below if this socket is still current.
                            UtilLog.info("socket closed by controller");
                            break;
                        }
                    } catch (java.net.SocketException e){
                        // A socket error, such as the one caused when closeSocket closes the
                        // socket under a blocked read, ends the loop; other exceptions are logged
                        // and the loop keeps reading.
                        UtilLog.info("socket lost @ recv loop"+e);
                        break;
                    } catch (Exception e){
                        UtilLog.info("Exception @ recv loop"+e);
                        e.printStackTrace();
                    }
                }
                // Only the thread whose socket is still current closes it, so a thread that ends
                // after a reconnect or after closeSocket leaves the newer state alone.
                if (socket == own) closeSocket();
                UtilLog.info("Call closeSocket() & Exit socket recv loop");
            }
        };
        receiveThread.start();
    }

    /**
     * Queues raw frame bytes for writing on sendExecutor. With no socket, only the listener hears
     * onSocketCutConnect and nothing is queued; with no listener either, the data is dropped
     * without any callback.
     */
    public void send(byte[] data){
        if(socket == null) {
            if(socketConnectListener != null){
                socketConnectListener.onSocketCutConnect();
                return;
            }
        } else {
            if(socket.isConnected()){
            // The Thread here is only used as a Runnable: sendExecutor runs its run method on its
            // single worker, so writes go out in the order send was called.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        // Checked again at write time because closeSocket may have closed or
                        // cleared the socket after this write was queued; a write skipped this way
                        // reports nothing.
                        if (socket != null && socket.isConnected() && !socket.isClosed()) {
                            OutputStream outStream = socket.getOutputStream();
                            outStream.write(data);
                            outStream.flush();
                        }
                    } catch (IOException e) {
                        // A failed write is reported as a lost connection but does not close the
                        // socket; closing is left to the receive loop or the listener.
                        e.printStackTrace();
                        if(socketConnectListener != null) {
                            socketConnectListener.onSocketCutConnect();
                        }
                    }
                }
            };
            sendExecutor.execute(thread);
            } else {
                if(socketConnectListener != null) {
                    socketConnectListener.onSocketCutConnect();
                }
            }
        }
    }

    /**
     * Sends a header 10 Exit frame with the given reason; an empty reason sends nothing.
     */
    public void sendExitMessage(String message){

        UtilLog.info("Armiwa sendExitMessage message="+message);
        Messages.Exit.Builder exitRequest = Messages.Exit.newBuilder();
        exitRequest.setReason(message);
        ByteArrayOutputStream ostream = null;
        if(!exitRequest.getReason().isEmpty()){
            ostream = getStream(exitRequest.build().toByteArray(), 10);
        }else{
            return;
        }
        send(ostream.toByteArray());
    }

    public void setSocketConnectListener(SocketConnectListener socketConnectListener) {
        this.socketConnectListener = socketConnectListener;
    }

    private boolean isExitGame = false;

    /**
     * moveX through stopZ send header 9 Move frames with fixed moveType values 1 to 6 in the order
     * move X, stop X, move Y, stop Y, move Z, stop Z; each returns without sending when there is
     * no socket.
     */
    public void moveX(){
        if(socket == null) return;
        Messages.Move.Builder move = Messages.Move.newBuilder();
        move.setAuthKey(Activity_Game.getAuth());
        move.setMoveType(1);
        send(getStream(move.build().toByteArray(), 9).toByteArray());
    }

    public void stopX(){
        if(socket == null) return;
        Messages.Move.Builder move = Messages.Move.newBuilder();
        move.setAuthKey(Activity_Game.getAuth());
        move.setMoveType(2);
        send(getStream(move.build().toByteArray(), 9).toByteArray());
    }

    public void moveY(){
        if(socket == null) return;
        Messages.Move.Builder move = Messages.Move.newBuilder();
        move.setAuthKey(Activity_Game.getAuth());
        move.setMoveType(3);
        send(getStream(move.build().toByteArray(), 9).toByteArray());
    }

    public void stopY(){
        if(socket == null) return;
        Messages.Move.Builder move = Messages.Move.newBuilder();
        move.setAuthKey(Activity_Game.getAuth());
        move.setMoveType(4);
        send(getStream(move.build().toByteArray(), 9).toByteArray());
    }

    public void moveZ(){
        if(socket == null) return;
        Messages.Move.Builder move = Messages.Move.newBuilder();
        move.setAuthKey(Activity_Game.getAuth());
        move.setMoveType(5);
        send(getStream(move.build().toByteArray(), 9).toByteArray());
    }

    public void stopZ(){
        if(socket == null) return;
        Messages.Move.Builder move = Messages.Move.newBuilder();
        move.setAuthKey(Activity_Game.getAuth());
        move.setMoveType(6);
        send(getStream(move.build().toByteArray(), 9).toByteArray());
    }

    /**
     * The RIGHT table turns each of the eight directions a quarter turn clockwise (UP to RIGHT,
     * RIGHT_UP to RIGHT_DOWN) and the LEFT table a quarter turn counterclockwise (UP to LEFT,
     * RIGHT_UP to LEFT_UP); CATCH and STOP are keys in neither.
     */
    private static HashMap<String, String> JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT = new HashMap<String, String>();
    private static HashMap<String, String> JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT = new HashMap<String, String>();

    // Direction remapping for the side camera view
    static {
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("LEFT_UP", "LEFT_DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("UP", "LEFT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("RIGHT_UP", "LEFT_UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("LEFT", "DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("RIGHT", "UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("LEFT_DOWN", "RIGHT_DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("DOWN", "RIGHT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.put("RIGHT_DOWN", "RIGHT_UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("LEFT_UP", "RIGHT_UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("UP", "RIGHT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("RIGHT_UP", "RIGHT_DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("LEFT", "UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("RIGHT", "DOWN");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("LEFT_DOWN", "LEFT_UP");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("DOWN", "LEFT");
        JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.put("RIGHT_DOWN", "LEFT_DOWN");
    }

    /**
     * Translates a joystick direction name into a header 9 Move frame carrying the game auth key.
     */
    public void moveJoyStick(String direction){
        if(socket == null) return;
        UtilLog.info("moveJoyStick");
        // With the side camera, directions other than CATCH and STOP are rotated first: moveType
        // "R" picks the clockwise table and any other value the counterclockwise one. Example: UP
        // with "R" becomes RIGHT and is sent as 2.
        if(GameHelper.INSTANCE.getCameraDirection() == CAMERA_DIRECTION.SIDE && !direction.equals("CATCH")  && !direction.equals("STOP") ) {
            if(InfoHelper.instance.getMoveType().equals("R")) {
                direction = JOYSTICK_SIDE_CAMERA_KEYMAP_RIGHT.get(direction);
            } else {
                direction = JOYSTICK_SIDE_CAMERA_KEYMAP_LEFT.get(direction);
            }
        }
        // The values follow a bit pattern, UP 1, RIGHT 2, DOWN 4, LEFT 8, with diagonals as sums:
        // RIGHT_UP 1+2=3, RIGHT_DOWN 2+4=6, LEFT_DOWN 4+8=12, LEFT_UP 8+1=9. CATCH is 20, and STOP
        // or any unmatched name leaves 0.
        int moveType = 0;
        if(direction.equals("UP"))          moveType=1;
        else if(direction.equals("RIGHT_UP"))    moveType=3;
        else if(direction.equals("RIGHT"))       moveType=2;
        else if(direction.equals("RIGHT_DOWN"))  moveType=6;
        else if(direction.equals("DOWN"))        moveType=4;
        else if(direction.equals("LEFT_DOWN"))   moveType=12;
        else if(direction.equals("LEFT"))        moveType=8;
        else if(direction.equals("LEFT_UP"))     moveType=9;
        else if(direction.equals("CATCH"))       moveType=20;
        else if(direction.equals("STOP"))        moveType=0;

        Messages.Move.Builder move = Messages.Move.newBuilder();
        move.setAuthKey(Activity_Game.getAuth());
        move.setMoveType(moveType);

        if(!String.valueOf(move.getMoveType()).isEmpty()) {
            send(getStream(move.build().toByteArray(), 9).toByteArray());
        }
    }

    /**
     * Builds the header 4 auth request from the stored credentials, partner code, device,
     * requested service product id and issued auth key; connectSocket sends it right after
     * connecting, and the reply comes back as header 5.
     */
    public void requestAuth(int serviceId){
        if(socket == null) return;
        UtilLog.info("requestAuth");

        Messages.AuthRequest.Builder authRequest = Messages.AuthRequest.newBuilder();
        authRequest.setUserId(globals.prefs.getUserId());
        authRequest.setUserPassword(globals.prefs.getUserKey());
        authRequest.setPartnerCode(Activity_Base.getPartnerCode()+"");
        authRequest.setUserDevice(Activity_Base.getUserDevice());
        authRequest.setServiceProductId(serviceId);

        authRequest.setAuthKey(InfoHelper.instance.issueAuthData.auth_key);

        // If building the device info or the language fails, the exception is printed and the
        // request still goes out without the fields not yet set.
        try {
            authRequest.setDeviceInfo(Infomation.getQnaModelBrand() + ":" + Build.VERSION.RELEASE + ":" + Build.VERSION.SDK_INT);

            int nLanguage = 0;
            Locale mLocale = Locale.getDefault();
            String language = mLocale.getLanguage();
            String country = mLocale.getCountry();

            // Language codes: ko 3, en 2, zh 4 for country CN and 5 for any other zh country, and
            // 1 for every other language. Example: a zh-TW locale sends 5, fr-FR sends 1.
            switch(language) {
                case "ko": nLanguage = 3; break; //Korean
                case "en": nLanguage = 2; break; //English
                case "zh":{
                    if(country.equals("CN")) { nLanguage = 4; } //Chinese
                    else { nLanguage = 5; } //Tradition Chinese
                }
                break;
                default: nLanguage = 1; break; //jp
            }
            authRequest.setLanguage(nLanguage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        UtilLog.info("authrequest : "+authRequest.getUserId()+", language = "+authRequest.getLanguage());
        send(getStream(authRequest.build().toByteArray(), 4).toByteArray());
    }

    /**
     * Sends a header 12 PayRequest; the reply arrives as header 13 and is dispatched in the
     * receive loop.
     */
    public void requestPay(String auth, PaymentType type, int productId){
        if(socket == null) return;
        UtilLog.info("payrequest");

        Messages.PayRequest.Builder payRequest = Messages.PayRequest.newBuilder();
        // An auth argument that is == "" is replaced by the issued auth key from InfoHelper; other
        // values are sent as given.
        payRequest.setAuthKey(auth==""? InfoHelper.instance.issueAuthData.auth_key:auth);
        payRequest.setServiceProductId(productId);
        // Pay method 2 for ticket and 1 for every other PaymentType.
        int payMethod = 1;
        switch (type){
            case ticket:
                payMethod = 2;
                break;
            default:
                break;
        }
        payRequest.setPayMethod(payMethod);
        UtilLog.info("payrequest : " + payRequest.getAuthKey() + ", "+ payRequest.getServiceProductId());
        send(getStream(payRequest.build().toByteArray(), 12).toByteArray());
    }

    /**
     * Reuses the header 12 PayRequest with the auth key "-2" and the product id, and sets no pay
     * method.
     */
    public void requestCPChargeCancel(int productId, int optCostTransactionTimesByCpCharge){
        if(socket == null) return;
        UtilLog.info("CPChargeCancel payrequest");

        Messages.PayRequest.Builder payRequest = Messages.PayRequest.newBuilder();
        payRequest.setAuthKey("-2");
        payRequest.setServiceProductId(productId);

        UtilLog.info("CPChargeCancel payrequest : " + payRequest.getAuthKey() + ", "+ payRequest.getServiceProductId());
        send(getStream(payRequest.build().toByteArray(), 12).toByteArray());
    }

    /**
     * Sends a header 14 ReservationRequest with type "11" and the game auth key.
     */
    public void requestCPChargeRequest() {
        if(socket == null) return;
        UtilLog.info("reserveRequest");

        Messages.ReservationRequest.Builder builder = Messages.ReservationRequest.newBuilder();
        builder.setAuthKey(Activity_Game.getAuth());
        builder.setType("11");
        ByteArrayOutputStream ostream = getStream(builder.build().toByteArray(), 14);

        UtilLog.info("reserveRequest : " + builder.getAuthKey());
        send(ostream.toByteArray());
    }

    /**
     * requestAssist sends a header 16 SupportRequest with type 1, and requestStaffCall sends the
     * same message with the caller's type; the answer arrives as header 17.
     */
    public void requestAssist(){
        if(socket == null) return;
        UtilLog.info("requestAssist");
        Messages.SupportRequest.Builder builder = Messages.SupportRequest.newBuilder();
        builder.setAuthKey(Activity_Game.getAuth());
        builder.setType(1);
        UtilLog.info("assistRequest : " + builder.getAuthKey() + ", type :" + builder.getType());
        send(getStream(builder.build().toByteArray(), 16).toByteArray());
    }

    public void requestStaffCall(int type){
        if(socket == null) return;
        UtilLog.info("requestStaffCall");
        Messages.SupportRequest.Builder builder = Messages.SupportRequest.newBuilder();
        builder.setAuthKey(Activity_Game.getAuth());
        builder.setType(type);
        UtilLog.info("staffCallRequest : " + builder.getAuthKey() + ", type :" + builder.getType());
        send(getStream(builder.build().toByteArray(), 16).toByteArray());
    }

    /**
     * Sends a header 12 PayRequest with the auth key "-1" and only the product id set.
     */
    public void sinaiGame(int product_id){

        if(socket == null) return;
        String auth = String.valueOf(-1);

        Messages.PayRequest.Builder payRequest = Messages.PayRequest.newBuilder();
        payRequest.setAuthKey(auth);
        payRequest.setServiceProductId(product_id);
        send(getStream(payRequest.build().toByteArray(), 12).toByteArray());
    }



    /**
     * Frames a payload like the int overload below but writes the header as a protobuf string, a
     * varint byte count followed by UTF-8 bytes, instead of a fixed 4-byte integer, so the
     * header's size depends on the text.
     */
    private ByteArrayOutputStream getStream(byte[] message, String number){
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        CodedOutputStream cos = CodedOutputStream.newInstance(ostream);
        try {
            cos.writeFixed32NoTag(message.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            cos.writeStringNoTag(number);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            cos.writeRawBytes(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            cos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ostream;
    }

    /**
     * Frames a payload for the controller: 4-byte little-endian payload length, 4-byte
     * little-endian header number, then the payload. Example: a 10-byte Move with number 9 yields
     * 18 bytes, 0A 00 00 00, 09 00 00 00, then the 10 payload bytes.
     */
    private ByteArrayOutputStream getStream(byte[] message, int number){
        ByteArrayOutputStream ostream = new ByteArrayOutputStream();
        CodedOutputStream cos = CodedOutputStream.newInstance(ostream);
        // Each step's IOException is printed and the next step still runs, so the method always
        // returns a stream, possibly holding a partial frame.
        try {
            cos.writeFixed32NoTag(message.length);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            cos.writeFixed32NoTag(number);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            cos.writeRawBytes(message);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // CodedOutputStream buffers internally; without this flush the returned stream could
            // be missing part or all of the frame.
            cos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ostream;
    }
}
