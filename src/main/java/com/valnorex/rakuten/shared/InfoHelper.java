/*
 * Runs a bound, sticky Android service that holds the current MQTT client for Constants.INFO_HOST,
 * logs in with the stored user id and JWT access token, and turns broker traffic into delegate
 * callbacks. Requests such as issuing an auth key, making a reservation or changing the camera all
 * work the same way: create a random per-user response topic, subscribe to it, then publish a JSON
 * envelope that carries that topic. Replies are matched by exact topic equality. Broadcast
 * notifications are routed by their last topic segment to parsers that update the shared counters
 * and reservation fields behind the getters. Lost connections go through procMQTTConnectLost and
 * then procDidDisconnect, which renews the token over HTTP and reconnects, while old clients are
 * closed on a background executor.
 */
package com.valnorex.rakuten.shared;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.valnorex.rakuten.JsonParse.IssueAuthMessage;
import com.valnorex.rakuten.JsonParse.ReservationInfoMessage;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.utils.UtilLog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the MQTT and play state in plain instance fields written from several threads: Paho
 * callbacks, the message executor, the main looper and the handler thread. The isConnecting,
 * isRenewingToken and isMqttConnected flags together decide whether a reconnect may start.
 */
public class InfoHelper extends Service {
    // region 상수/변수 선언

    // 디버그 및 로그 관련
    final String TAG = "[[InfoHelper]]"; // 로그/디버깅용 태그

    // 발행(PUB) 토픽
    final String PUB_CAMERA_CHANGE = "cg/cmd/%s/pprtc/change_camera";           // 카메라 방향 변경 PUB 토픽
    final String PUB_VIEWER_OUT = "cg/cmd/%s/pprtc/viewer_out";                 // 카메라 사용 종료 PUB 토픽
    final String PUB_ISSUE_AUTH_KEY = "cg/cmd/info/issue_auth_key";             // 인증 키 발급 요청 PUB 토픽
    final String PUB_RESERVATION = "cg/cmd/info/reservation";                   // 예약/취소 요청 토픽

    // 알림(Subscribes) 및 응답(Response) 토픽
    final String SUB_RESERVE_INFO = "cg/dt/USER/%d/reserve_info";               // 예약 상태 구독 경로
    /**
     * Topic templates for broadcast notifications: the %s slots take a dai number and the %d slots
     * take the user id. commonSubscribes builds the same strings by concatenation, and the message
     * router matches only their last segment.
     */
    final String SUB_USER_NUM = "cg/dt/%s/pprtc/user_num";
    final String SUB_PROCESS_MESSAGE = "cg/dt/%s/co/process_message";
    final String SUB_PLAY_AVAILABLE = "cg/dt/USER/%d/play_available";
    final String SUB_DUPLICATE_LOGIN = "cg/cmd/USER/%d/duplicate_login";
    final String SUB_RESERVE_NUM = "cg/dt/%s/info/reserve_num";
    final String SUB_ACCUMULATED_PLAY_COUNT = "cg/dt/%s/co/accumulated_play_count";

    /**
     * Set in onCreate and cleared in onDestroy. connectMQTTCheck and the token-renewal callback
     * compare it with this to tell whether the service that scheduled them is still the live one.
     */
    public static InfoHelper instance;

    // 외부 전달 데이터
    private final MyBinder binder = new MyBinder();                             // 서비스 바인딩 객체

    // 외부 전달 항목
    public IssueAuthMessage.IssueAuthData issueAuthData;
    /**
     * Must be set through setServiceList before pubIssueAuthKey or reservation runs, because both
     * read its service and product fields directly.
     */
    public ServiceList serviceList;
    /**
     * Replaced on each reserve_info message with status 200; the wait number and reserved ids are
     * copied from it.
     */
    public ReservationInfoMessage.ReservationInfoData reservationInfoData;

    // 내부 전달 항목
    String SUB_RES_ISSUE_AUTH_KEY = ""; // 인증키 발급 응답 토픽
    /**
     * Each response-topic field holds the random topic of the latest request of its kind.
     * messageArrived compares incoming topics with them by string equality, so a newer request
     * replaces the older one and a late reply on the older topic matches nothing.
     */
    String SUB_RES_CAMERA_CHANGE = "";  // 카메라 변경 응답 토픽
    String SUB_RES_RESERVATION = "";    // 예약/취소 응답 토픽
    /**
     * Keeps the serialized auth-key payload, so the subscribe callback in pubIssueAuthKey
     * publishes exactly what was built.
     */
    String RES_ISSUE_AUTH_KEY_DATA = ""; // 인증키 보낼 페이로드

    /**
     * Receives parsed results and connection events. It is set through setDelegate and called on
     * whichever thread delivers the event.
     */
    private InfoHelperDelegate delegate;
    /**
     * 내부 작업용 스레드
     */
    HandlerThread handlerThread = new HandlerThread("MyHandlerThread");
    /**
     * A single-thread executor, so incoming messages are parsed one at a time, in the order the
     * broker callback delivers them, away from the Paho callback thread.
     */
    ExecutorService messageArrivedService = Executors.newSingleThreadExecutor();
    /**
     * The callback is static, so it outlives individual service instances; each onCreate invokes
     * it.
     */
    public static void setInfoHelperCreatedCallback(InfoHelperCreatedCallback callback)
    {
        createdCallback = callback;
    }
    private static InfoHelperCreatedCallback createdCallback;
    /**
     * MQTT 관련 객체
     */
    MqttAsyncClient mqttClient;   // MQTT 클라이언트 객체
    /**
     * Set true only in connectComplete and cleared on every disconnect, lost connection or new
     * connect attempt. It is tracked separately from the client's own isConnected state.
     */
    boolean isMqttConnected = false;
    /**
     * Guards connectMQTT against overlapping attempts. It is cleared by connectComplete, by a
     * thrown connect error, or by connectMQTTCheck after 3 seconds.
     */
    private boolean isConnecting = false;
    /**
     * True while procDidDisconnect waits for the HTTP token renewal. Reconnect paths return early
     * while it is set, so only one renewal runs at a time.
     */
    private boolean isRenewingToken = false;
    MemoryPersistence persistence = new MemoryPersistence();

    /**
     * Assigned in onCreate. It supplies the stored user id, tokens and the HTTP helper.
     */
    Globals globals;

    /**
     * NoStock PO 허용 여부 체크용.
     */
    int processServiceProductIdx = -1;

    /**
     * Old clients are handed to this single-thread executor, so their blocking, retrying
     * disconnect and close run in order and never on the caller's thread.
     */
    private ExecutorService disconnectExecutor = Executors.newSingleThreadExecutor();
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // endregion

    // region 생성자/오버라이드 메서드

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // connects again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same MyBinder for every bind, which gives clients in this process direct
        // access to the service object.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the created callback runs, so the callback can reach the service
        // through InfoHelper.instance. At that point globals is still unassigned and the handler
        // thread has not started.
        instance = this;
        if(createdCallback != null) {
            createdCallback.onInfoHelperCreated();
        }
        // Must start before loss handling posts to its looper; procMQTTConnectLost checks isAlive
        // before posting the 6-second retry.
        handlerThread.start();
        globals = Globals.getInstance(getApplicationContext());

        // Connects at once with the stored credentials; success arrives later through
        // connectComplete.
        connectMQTT(); // 최초 연결 시도
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the current client, whose close is queued on disconnectExecutor. The shutdown
        // on the next line still lets that queued task run.
        disconnectMQTT();
        disconnectExecutor.shutdown();
        if (messageArrivedService != null && !messageArrivedService.isShutdown()) {
            messageArrivedService.shutdown();
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        // Clearing instance makes a pending connectMQTTCheck or token-renewal callback stop
        // instead of reconnecting.
        instance = null;
    }
    // endregion

    // region MQTT 연결 및 처리

    /**
     * MQTT 연결을 초기화한다.
     * 연결 시도 중이거나, 이미 연결된 경우에는 동작시행 하지 않음.
     * (중복 연결시도 혹은 연결중에는 요청 하면 안됨)
     */
    public void connectMQTT() {
        // Returns while a previous attempt is pending.
        if(isConnecting) return;
        // A client counts as already connected only when both the service flag and the library
        // agree.
        if(isMqttConnected && mqttClient != null) {
            if(mqttClient.isConnected()) return;
        }

        isConnecting = true; // 연결 시도 플래그 설정

        try {
            // Any existing client is detached and closed in the background before a new one
            // replaces it.
            if (mqttClient != null) disconnectMQTT();

            // The client id combines the user id with the random string saved at token renewal, so
            // each renewal yields a new id. For user 42 it reads user_42_aos_ followed by that
            // string.
            String clientID = "user_" + globals.prefs.getUserId() + "_aos_" + globals.prefs.getJwtRandStr();
            // Every new client receives the same MemoryPersistence object, so in-flight message
            // state lives only in memory.
            mqttClient = new MqttAsyncClient(Constants.INFO_HOST, clientID, persistence);

            MqttConnectOptions options = new MqttConnectOptions();
            // The broker login uses the user id as the user name and the JWT access token as the
            // password. procDidDisconnect refreshes both the token and the random string before
            // reconnecting.
            options.setUserName(""+globals.prefs.getUserId());
            options.setPassword(globals.prefs.getJwtAccessToken().toCharArray().clone());
            Globals.getInstance(getApplicationContext()).prefs.getJwtAccessToken().toCharArray();
            // With a clean session the broker keeps no subscriptions between connections, which is
            // why connectComplete subscribes again every time.
            options.setCleanSession(true); // 깨끗한 세션
            options.setKeepAliveInterval(15); // Keep Alive 간격 설정
            MqttCallbackExtended callback = mqttCallback();
            mqttClient.setCallback(callback);
            isMqttConnected = false; // 연결 상태 초기화
            // Connects asynchronously with no action listener, so success is seen only through
            // connectComplete. The 3-second check posted next covers attempts that neither succeed
            // nor throw.
            mqttClient.connect(options, null, null);

            // 3초 후에도 MQTT 클라이언트가 연결되지 않았다면 연결 끊김 처리
            new Handler(Looper.getMainLooper()).postDelayed(() -> connectMQTTCheck(), 3000);

        } catch (Exception e) {
            // Errors thrown while building the client or options clear both flags, so
            // procMQTTConnectLost is not blocked by isConnecting.
            isConnecting = false; // 연결 시도 실패 플래그 해제
            isMqttConnected = false; // 연결 상태 업데이트

            // 연결 실패 시 delegate에게 알림
            if (delegate != null) {
                delegate.onIssueAuthFail("MQTT Error");
            }

            procMQTTConnectLost(); // MQTT 연결 해제 처리
            e.printStackTrace();
        }
    }

    /**
     * MQTT 연결 해제작업을 수행
     * <p/>
     * 이 메서드는 MQTT 클라이언트를 정상적으로 종료하고,
     * 연결 상태를 초기화하며 관련 리소스를 해제
     * 앱 종료 또는 명시적인 연결 해제 요청 시 호출.
     */
    public void disconnectMQTT() {
        // Cleared first, so reconnect checks see the link as down.
        isMqttConnected = false;

        // Copies the reference and nulls the field before handing it off. A new client can then be
        // created at once while the old one closes on disconnectExecutor.
        final MqttAsyncClient clientToDisconnect = mqttClient;

        // 여기서 즉시 할당을 해제합니다.
        mqttClient = null;
        if (clientToDisconnect != null) {
            disconnectClientSafely(clientToDisconnect);
        }
    }

    /**
     * 현재 MQTT 클라이언트의 연결 해제를 요청한다.
     */
    public void disConnectAction() {
        try {
            // Disconnects the current client with a 30-second quiesce timeout. Unlike
            // disconnectMQTT, it keeps the field and does not close the client.
            mqttClient.disconnect(30000L);
        } catch (MqttException e) {
            printCatchError(e);
        }
    }

    /** 첫 연결 시, 구독해야 하는 로직 */
    private void commonSubscribes() {
        // Dai topics are subscribed only once an issued auth key has set daiNo. On the first
        // connect daiNo is empty, so only the two per-user topics below are subscribed.
        if (daiNo != null && daiNo.length() > 0) {
            subscribe("cg/dt/" + daiNo + "/pprtc/user_num", 1, null);
            subscribe("cg/dt/" + daiNo + "/co/process_message", 1, null);
            subscribe(String.format("cg/cmd/USER/%d/duplicate_login", globals.prefs.getUserId()), 1, null);
            subscribe("cg/dt/" + daiNo + "/info/reserve_num", 1, null);
            subscribe("cg/dt/" + daiNo + "/co/accumulated_play_count", 1, null);
        }

        // Per-user topics are subscribed on every connect, even before any auth key is issued.
        subscribe(String.format(SUB_RESERVE_INFO, globals.prefs.getUserId()), 1, null);
        subscribe(String.format(SUB_PLAY_AVAILABLE, globals.prefs.getUserId()), 1, null);
    }

    /** 연결 끊김 상황 처리 */
    public void procMQTTConnectLost() {
        // Always detaches the current client first, even when the user is logged out or a
        // reconnect is already under way.
        disconnectMQTT();

        // Users who are not logged in are not reconnected.
        if (!MyApplication.getInstance().getGlobalData().isLogin()) {
            return;
        }

        if (isMqttConnected || isConnecting || isRenewingToken) return;

        // reconnectCount counts consecutive losses and is reset to 0 in connectComplete.
        reconnectCount++;

        if (reconnectCount == 5) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (reconnectCount == 10) {
            // 10번째 재연결 실패 시 delegate를 통해 알림
            if (delegate != null) {
                delegate.onMQTTDisconnected(); // Delegate를 통해 알림
            }
        }

        // The first three losses renew the token at once. From the fourth loss on,
        // procMQTTConnectLostCheck is posted 6 seconds later on the handler thread. At count 10
        // the delegate is told first and this delay is still scheduled.
        if (reconnectCount > 3) {
            // 6초 후에 procDidDisconnect 실행
            if (handlerThread != null && handlerThread.isAlive()) {
                new Handler(handlerThread.getLooper()).postDelayed(() -> procMQTTConnectLostCheck(), 6000);
            }
            return;
        }

        if (!isConnecting && !isRenewingToken) {
            procDidDisconnect();
        }
    }

    /**
     * 연결이 끊긴 동안 일정 주기로 연결 끊김 알림을 표시한다.
     */
    private void startDisconnectedAlertTask() {
        // The no-argument Handler binds to the calling thread's looper, so this must run on a
        // thread that has one.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the alert on every run, including the run that then finds the connection
                // restored.
                if (baseDisconnectedAlertCallback != null) {
                    baseDisconnectedAlertCallback.showDisconnectedAlert();
                }
                if (isMqttConnected) {
                    handler.removeCallbacks(this);
                    return;
                }
                // Posts itself again every 10 seconds until isMqttConnected becomes true.
                handler.postDelayed(this, 10000L);
            }
        }, 0L);
    }

    /** MQTT 연결 상태 콜백
     * 연결 완료 시, 연결 해제 시, 메시지 도착 시 처리를 담당
     *
     */
    public MqttCallbackExtended mqttCallback() {
        return new MqttCallbackExtended() {
            @Override
            public void connectionLost(Throwable cause) {
                isMqttConnected = false;
                // A lost connection triggers reconnection only while an activity is visible and no
                // connect or renewal is pending. Otherwise the client stays down until connectMQTT
                // is called again.
                if (MyApplication.isActivityVisible()) {
                    if (!isConnecting && !isRenewingToken) {
                        procMQTTConnectLost(); // 연결 해제 처리 메서드 호출
                    }
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                // Parsing moves to messageArrivedService so the Paho callback returns at once; the
                // captured message is read later on the executor.
                messageArrivedService.execute(() -> {
                    message.toString();
                    // Routes by the final topic segment; for example, cg/dt/A1/pprtc/user_num
                    // gives user_num. Response topics end in the random number from
                    // getResponseTopic, so they never match a case and fall through to the exact
                    // comparisons below.
                    String lastPath = getLastPathFromTopic(topic);

                    switch (lastPath) {
                        case "user_num":
                            userNumHandler(message);
                            return;
                        case "process_message":
                            processMessageHandler(message);
                            return;
                        case "reserve_info":
                            reserveInfoHandler(message);
                            return;
                        // play_available messages are consumed with no further action.
                        case "play_available":
                            return;
                        case "duplicate_login":
                            duplicateLoginHandler(message);
                            return;
                        case "reserve_num":
                            reserveNumHandler(message);
                            return;
                        case "accumulated_play_count":
                            accumulatedPlayCountHandler(message);
                            return;
                    }
                    String responseTopic = SUB_RES_ISSUE_AUTH_KEY;
                    String responseTopicChangeCamera = SUB_RES_CAMERA_CHANGE;

                    // Replies are compared with the latest response topic of each request kind; a
                    // topic that matches none is dropped.
                    if (topic.equals(responseTopic)) {
                        issueAuthKeyHandler(topic, message);
                    } else if (topic.equals(responseTopicChangeCamera)) {
                        cameraChangeHandler(topic, message);
                    } else if (topic.equals(SUB_RES_RESERVATION)) {
                        reservationHandler(topic, message);
                    }
                });
            }

            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                // Runs after both the first connect and any reconnect. It clears the pending flag,
                // resets the loss counter and subscribes again because the session is clean.
                isMqttConnected = true; // 연결 상태 업데이트
                isConnecting = false; // 연결 시도 플래그 해제
                reconnectCount = 0;
                commonSubscribes();
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {

                MqttToken deliveryToken = (MqttToken) token;

                // 여기서 deliveryToken의 나머지 정보를 가져올 수 있습니다.
                String[] topics = deliveryToken.getTopics();

            }
        };
    }
    // endregion

    // region MQTT 주요 핸들러

    /**
     * 카메라 시점 변경 결과 확인 후, 카메라 방향 변경 전달
     * cg/cmd/<대번호>/pprtc/change_camera
     */
    public void changeCamera(int camIndex, int relayModule) {
        // The new response topic is stored before the payload is built, because the reply is
        // matched against this field.
        SUB_RES_CAMERA_CHANGE = getResponseTopic(); // 고유한 응답 토픽 생성

        final JSONObject payload;
        try {
            JSONObject data = new JSONObject();
            data.put("auth_key", issueAuthData.auth_key);
            data.put("cam_idx", camIndex);
            data.put("cam_spec", relayModule);
            payload = newPayload(SUB_RES_CAMERA_CHANGE, data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Publishes from the subscribe callback, so the subscribe request goes out ahead of the
        // command that triggers the reply. The callback runs once the async client accepts the
        // request, not after the broker acknowledges it.
        subscribe(SUB_RES_CAMERA_CHANGE, 1, new InfoHelper.SubscribeCallback() {
            @Override
            public void onSubscribe() {
                // The command topic is built from the current daiNo, which is empty after
                // viewerOut.
                pubTopic("cg/cmd/" + daiNo + "/pprtc/change_camera", payload.toString(), 1, false);
            }

            @Override
            public void onSubscribeError(String message) {
                // A failed subscribe is reported as CAMERA_DIRECTION.NONE, and no command is
                // published.
                if (delegate != null) {
                    delegate.onCameraChanged(CAMERA_DIRECTION.NONE);
                }
            }
        });
    }

    // endregion

    // region 발행(Publish) 관련 메서드

    /**
     * Topic PUB 발행
     *
     * @param topic    토픽
     * @param msg      발행할 메시지(payload)
     * @param qos      QoS 레벨
     * @param retained Retained 여부
     */
    public void pubTopic(final String topic, final String msg, final int qos, final Boolean retained) {
        // Publishing needs a client that the library reports as connected. Otherwise the message
        // is dropped rather than queued, and loss handling starts a reconnect.
        boolean isClientConnected = mqttClient != null && mqttClient.isConnected();
        if (!isClientConnected) {
            procMQTTConnectLost();
            return;
        }
        // Encodes the text with the platform default charset and passes a copy of the bytes to the
        // message.
        byte[] bytes = msg.getBytes();
        MqttMessage pubMessage = new MqttMessage();
        pubMessage.setQos(1);
        pubMessage.setRetained(false); // 기본값을 설정해줍니다.
        pubMessage.setPayload(bytes.clone());
        // Only QoS 0–2 are published. Any other value is rejected by validateQos and nothing is sent.
        if (qos >= 0 && qos <= 2) {
            pubMessage.setQos(qos);
            pubMessage.setRetained(retained); // retained 여부 설정

            try {
                // The listener reacts only to viewer_out: after that delivery succeeds,
                // isViewrOuted becomes true. Publish failures are not passed back to callers.
                mqttClient.publish(topic, pubMessage, null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        String lastTopic = getLastPathFromTopic(topic);
                        if(lastTopic.equals("viewer_out")) {
                            isViewrOuted = true;
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A publish that throws is treated as a lost connection.
                procMQTTConnectLost();
            }
        } else {
            MqttMessage.validateQos(qos);
        }
    }

    /** 예약 및 예약 취소 시 전달할 payload 구성 및 전달
     * Topic : cg/cmd/info/reservation
     *
     * @param reserveType 예약 타입
     */
    public void reservation(int reserveType) {

        final JSONObject payload;
        try {
            // The response topic is replaced before the payload is built, so if building fails the
            // field still holds the new topic.
            SUB_RES_RESERVATION = getResponseTopic();

            JSONObject data = new JSONObject();
            data.put("reservation_type", reserveType);
            data.put("dai_no", serviceList.dai_no);
            data.put("service_code", this.serviceList.service_code);
            data.put("service_product_idx", this.serviceList.service_product_id);
            data.put("product_idx", this.serviceList.product_idx);
            // Sends the current access token inside the payload as well as in the connection
            // credentials.
            data.put("token", globals.prefs.getJwtAccessToken());

            // SUB_RES_RESERVATION contains no format specifiers, so String.format returns it
            // unchanged and ignores the user id argument. The payload's response_topic therefore
            // equals the subscribed topic.
            payload = newPayload(String.format(SUB_RES_RESERVATION, globals.prefs.getUserId()), data);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        subscribe(SUB_RES_RESERVATION, 1, new SubscribeCallback() {
            @Override
            public void onSubscribe() {
                // Publishes to the fixed reservation command topic; the reply comes back on the
                // random response topic.
                pubTopic(PUB_RESERVATION, payload.toString(), 1, false);
            }

            @Override
            public void onSubscribeError(String message) {
                // A subscribe failure is reported through onIssueAuthFail, the same callback used
                // for auth errors.
                if (delegate != null) {
                    delegate.onIssueAuthFail(message);
                }
            }
        });
    }

    /**
     * 토픽 구독
     *
     * @param topic    구독할 토픽
     * @param qos      QoS 설정
     * @param callback 구독 처리 콜백
     */
    public void subscribe(final String topic, int qos, SubscribeCallback callback) {

        // Fails fast when no client is connected: the callback gets the fixed text MQTT not
        // Connected, and unlike pubTopic no reconnect is started.
        boolean isClientConnected = mqttClient != null && mqttClient.isConnected();
        if (!isClientConnected) {
            if (callback != null) {
                callback.onSubscribeError("MQTT not Connected");
            }
            return;
        }
        try {
            // The non-blocking subscribe token is not awaited, so onSubscribe runs as soon as the
            // request is queued.
            mqttClient.subscribe(topic, qos);
            if (callback != null) {
                callback.onSubscribe();
            }
        } catch (MqttException e) {
            printCatchError(e); // 예외가 발생했을 때 에러를 출력합니다.
            if (callback != null) {
                callback.onSubscribeError(e.getMessage());
            }
        }
    }

    /**
     * 토픽 구독 해제
     *
     * @param topic 구독 해제할 토픽
     */
    public void unsubscribe(final String topic) {
        try {
            // Does nothing when no client exists, and errors are only printed, so callers need not
            // check the connection state.
            if (mqttClient != null) {
                mqttClient.unsubscribe(topic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 구독 콜백 인터페이스
     */
    public interface SubscribeCallback {
        /**
         * Called synchronously on the caller's thread from subscribe, either after the request is
         * queued or with an error text.
         */
        void onSubscribe();

        void onSubscribeError(String message);
    }

    // endregion

    // region MQTT 구독 핸들러

    /** 유저 슬로트 시청 인원 변경 알림
     * cg/dt/<대번호>/pprtc/user_num
     * */
    private void userNumHandler(MqttMessage message) {
        Gson gson = new Gson();
        // An empty payload leaves watchPeople unchanged.
        if(message.toString().isEmpty()) return;

        try {
            JSONObject rootObj = new JSONObject(message.toString());
            JSONObject dataObj = rootObj.getJSONObject("data");
            // Expects a payload shaped like {"data":{"num":n}}. A missing field throws, which is
            // only printed, and the old count stays.
            watchPeople = dataObj.getInt("num");
            if(delegate != null) {
                delegate.onUserNum(watchPeople);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /** POP 및 서비스 상 사유 메시지 변경 알림
     * cg/dt/대번호/co/process_message
     */
    private void processMessageHandler(MqttMessage message) {
        // An empty payload resets the block state to NONE, sets processServiceProductIdx back to
        // -1 and tells the delegate.
        if(message.toString().isEmpty()) {
            processMessageType = CoProcessMessage.NONE;
            processMessage = "";
            processServiceProductIdx = -1;
            if (delegate != null) {
                delegate.onProcessMessage(CoProcessMessage.NONE, "");
            }
            return;
        } else {
            try {
                JSONObject rootObj = new JSONObject(message.toString());
                JSONObject dataObj = rootObj.getJSONObject("data");
                processMessageType = dataObj.getString("type");
                // A blank type is stored as NONE, so later comparisons never see an empty type.
                if(processMessageType.equals("")) {
                    processMessageType = CoProcessMessage.NONE;
                }
                processMessage = dataObj.getString("message");
                // service_product_idx is read only for the no-stock type. For other types,
                // processServiceProductIdx keeps its previous value until an empty message or
                // pubIssueAuthKey resets it.
                if(processMessageType.equals(CoProcessMessage.PRIZEOUT_LOCK_NO_STOCK_PO)) {
                    processServiceProductIdx = dataObj.getInt("service_product_idx");
                }
                if (delegate != null) {
                    // When waitNum is -1 and the user is reserved on the current dai, the fields
                    // are updated but the delegate is not called.
                    if(waitNum == -1 && isReservedCurrentDai()) {
                        return;
                    }
                    delegate.onProcessMessage(processMessageType, processMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
    }

    /** 예약 정보 도착
     * cg/dt/USER 아이디/reserve_info
     *
     * 예약 결과 및 예약 상태 정보
     * 예약에 대해서 아무것도 없을 경우 여기로 넘어옴. <- 예약을 하지 않은 경우
     * case 200 : 예약 중인 정보가 있을 경우
     */
    private void reserveInfoHandler(MqttMessage message) {
        Gson gson = new Gson();
        int dataStatus = 0;
        // An empty payload leaves dataStatus at 0, which takes the cleared-reservation branch
        // below.
        if(!message.toString().isEmpty()) {
            try {
                JSONObject rootObj = new JSONObject(message.toString());
                JSONObject dataObj = rootObj.getJSONObject("data");
                // The status is first read with JSONObject; a parse error returns before any field
                // or callback changes.
                dataStatus = dataObj.getInt("status");
                String dataMessage = dataObj.getString("message");
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        // Status 200 parses the whole message again with Gson into ReservationInfoMessage to fill
        // the reservation fields.
        if (dataStatus == 200) {
            ReservationInfoMessage result = gson.fromJson(message.toString(), ReservationInfoMessage.class);
            reservationInfoData = result.data;
            waitNum = reservationInfoData.wait_num;
            reservedServiceCode = reservationInfoData.service_code;
            reservedServiceProductIdx = reservationInfoData.service_product_idx;
            reservedProductIdx = reservationInfoData.product_idx;
            reservedDaiNoFull = reservationInfoData.dai_info;

            if (delegate != null) {
                // Passes the new wait number, the previous one and whether they differ; for
                // example, previous 3 and new 2 give onReserveInfo(2, 3, true). prevWaitNum is
                // updated only after the call.
                delegate.onReserveInfo(waitNum, prevWaitNum, prevWaitNum != waitNum);
            }
            prevWaitNum = waitNum;
        } else if (dataStatus == 0) {
            // Status 0, including an empty payload, clears every reserved id and sets waitNum to
            // 0.
            reservedDaiNoFull = "";
            reservedServiceCode = "";
            reservedServiceProductIdx = 0;
            reservedProductIdx = 0;
            waitNum = 0;
            if (delegate != null) {
                delegate.onReserveInfo(waitNum, prevWaitNum, prevWaitNum != waitNum);
            }
            prevWaitNum = waitNum;
        }

        // Any other status leaves the reservation fields unchanged, but this static callback still
        // fires.
        if(baseReservationCallback != null) {
            baseReservationCallback.onReservation();
        }
    }

    /**
     * 예약 번호 변경 알림
     * cg/dt/<대번호>/info/reserve_num
     */
    private void reserveNumHandler(MqttMessage message) {
        Gson gson = new Gson();

        if(message.toString().isEmpty()) return;

        try {
            JSONObject rootObj = new JSONObject(message.toString());
            JSONObject dataObj = rootObj.getJSONObject("data");
            waitingPeople = dataObj.getInt("num");
            if(delegate != null) {
                // Reports the user's own waitNum together with the queue size from this message.
                delegate.onReserveNum(waitNum, waitingPeople);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 중복 로그인 알림
     * cg/cmd/USER 아이디/duplicate_login
     */
    private void duplicateLoginHandler(MqttMessage message) {

        if(message.toString().isEmpty()) return;
        try {
            JSONObject rootObj = new JSONObject(message.toString());
            JSONObject dataObj = rootObj.getJSONObject("data");
            String auth_key = dataObj.getString("auth_key");
            String dataMessage = dataObj.getString("message");
            String currentAuth = issueAuthData.auth_key;
            if(issueAuthData != null) {
                if(delegate != null) {
                    // The delegate receives only the message text from the payload.
                    delegate.onDuplicateLogin(dataMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** accumulated_play_count
     * cg/dt/<대번호>/co/accumulated_play_count/
     *
     * 누적 플레이 횟수
     */
    private void accumulatedPlayCountHandler(MqttMessage message) {
        if(message.toString().isEmpty()) return;

        try {
            JSONObject rootObj = new JSONObject(message.toString());
            JSONObject dataObj = rootObj.getJSONObject("data");
            int count = dataObj.getInt("count");
            // The count is stored for getAccumulatedPlayCount before the delegate is told.
            accumulatedPlayCount = count;
            if(delegate != null) {
                delegate.onAccumulatedPlayCount(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // endregion

    // region ISSUE_AUTH, RESPONSE, CAMERA CHANGE, VIEWER_OUT

    /** 인증키 발급 응답 처리
     * Topic : cg/cmd/info/issue_auth_key
     * status 200 : ok
     * status != 200 : delegate 의 onIssueAuthFail 호출
     */
    private void issueAuthKeyHandler(String topic, MqttMessage message) {
        Gson gson = new Gson();

        try {
            // Maps the reply with Gson. A failure here, including a missing data object that makes
            // the status switch throw, falls into the fallback in the catch block.
            IssueAuthMessage result = gson.fromJson(message.toString(), IssueAuthMessage.class);
            this.issueAuthData = result.data;
            // Unsubscribes from the one-time response topic as soon as the reply is parsed,
            // whatever its status.
            unsubscribe(topic);

            switch (this.issueAuthData.status) {

                case 200: // 인증 성공
                    // On status 200 the issued data becomes the current dai context: limits,
                    // reserved ids, current service ids and daiNo. The dai topic subscriptions and
                    // command topics depend on these.
                    this.waitingPeopleLimit = this.issueAuthData.reserve_people_limit;
                    this.reservedServiceCode = this.issueAuthData.reserved_service_code;
                    this.reservedServiceProductIdx = this.issueAuthData.reserved_service_product_idx;
                    this.reservedProductIdx = this.issueAuthData.reserved_product_idx;
                    this.serviceCode = this.issueAuthData.service_code;
                    this.serviceProductIdx = this.issueAuthData.service_product_idx;
                    this.productIdx = this.issueAuthData.product_idx;
                    this.daiNo = this.issueAuthData.dai_no;
                    this.autoPOCount = this.issueAuthData.po_auto_count;
                    this.autoPOType = this.issueAuthData.po_auto_type;

                    // move_type is optional; a null value keeps the previous one, which starts as
                    // L.
                    this.moveType = this.issueAuthData.move_type == null ? this.moveType : this.issueAuthData.move_type; // 이동 타입 업데이트
                    // Marks the viewer as joined until the next viewer_out publish succeeds.
                    // Because daiNo is now set, the commonSubscribes call that follows includes
                    // the dai topics.
                    isViewrOuted = false;
                    // 공통 구독 처리
                    commonSubscribes();

                    String authKey = this.issueAuthData.auth_key;

                    // 게임 헬퍼 초기화
                    if(delegate == null) {
                        GameHelper.INSTANCE.init();
                    }
                    delegate.onIssueAuthOK();
                    break;
                default: // 기타 상태 코드
                    // Removes both the two-character sequence backslash-n and real newlines, so
                    // Busy\nretry written with a literal backslash becomes Busyretry.
                    String failMessage = this.issueAuthData.message.replace("\\n", "").replace("\n", "");
                    if (this.delegate != null) {
                        this.delegate.onIssueAuthFail(failMessage);
                    }
                    break;
            }
        } catch (Exception e) {
            try {
                // Used when Gson mapping fails: reads only data.message with JSONObject and
                // reports it. If that also fails, the fixed text MQTT Error is reported.
                JSONObject rootObj = new JSONObject(message.toString());
                JSONObject dataObj = rootObj.getJSONObject("data");
                int errStatus = dataObj.getInt("status");
                String errMessage = dataObj.getString("message");
                if (delegate != null) {
                    delegate.onIssueAuthFail(errMessage);
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                if (delegate != null) {
                    delegate.onIssueAuthFail("MQTT Error");
                }
            }
            e.printStackTrace();
        }
    }

    /** 카메라 변경 응답 처리
     * 응답의 cam_idx 로 카메라 방향을 전달한 뒤 응답 토픽 구독을 해제한다.
     */
    private void cameraChangeHandler(String topic, MqttMessage message) {
        // An empty reply is ignored, and the response topic stays subscribed.
        if(message.toString().isEmpty()) return;

        try {
            JSONObject rootObj = new JSONObject(message.toString());
            // Only data.cam_idx is read, and CAMERA_DIRECTION.fromValue converts it.
            int camIndex = rootObj.getJSONObject("data").getInt("cam_idx");
            if (delegate != null) {
                delegate.onCameraChanged(CAMERA_DIRECTION.fromValue(camIndex));
            }
            // Unsubscribes only after a successful parse and callback.
            unsubscribe(topic);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 예약/취소 응답 처리
     * status 200 : 어시스트 요청 횟수 초기화
     * status 6004 : 메시지 토스트 표시
     * status 6007 : delegate 의 onIssueAuthFail 호출
     * 빈 응답 : 예약 정보 초기화
     */
    private void reservationHandler(String topic, MqttMessage message) {
        int dataStatus;
        String dataMessage;
        // A non-empty reply is parsed and its topic is unsubscribed; an empty reply is treated as
        // status 0.
        if(!message.toString().isEmpty()) {
            try {
                JSONObject rootObj = new JSONObject(message.toString());
                JSONObject dataObj = rootObj.getJSONObject("data");
                dataStatus = dataObj.getInt("status");
                dataMessage = dataObj.getString("message");
                unsubscribe(topic);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            dataStatus = 0;
            dataMessage = "";
        }

        // Status 200 resets the stored assist request count and notifies nobody.
        if (dataStatus == 200) {
            globals.prefs.resetAssistRecuestedCount();
            return;
        }
        // Status 6004 stores the message and shows it as a toast on the UI thread, without calling
        // the delegate.
        if (dataStatus == 6004) {
            reserveMessage = dataMessage;
            globals.makeToastUIThread(getApplicationContext(), dataMessage);
            return;
        }
        // Status 6007 stores the message and reports it through onIssueAuthFail.
        if (dataStatus == 6007) {
            reserveMessage = dataMessage;
            if (delegate != null) {
                delegate.onIssueAuthFail(dataMessage);
            }
        } else if (dataStatus == 0) {
            // Status 0 clears the reservation the same way reserveInfoHandler does; other statuses
            // change nothing.
            reservedDaiNoFull = "";
            reservedServiceCode = "";
            reservedServiceProductIdx = 0;
            reservedProductIdx = 0;
            waitNum = 0;
            if (delegate != null) {
                // Reports a wait number of 0, with changed true unless the previous number was
                // already 0.
                delegate.onReserveInfo(0, prevWaitNum, prevWaitNum != 0);
            }
            prevWaitNum = waitNum;
        }
    }

    /**
     * 인증키 발급 요청 발행
     */
    public void pubIssueAuthKey() {
        // Nothing is sent without a client object. A client that exists but is not connected fails
        // later in subscribe with MQTT not Connected.
        if(mqttClient == null) return; // MQTT 클라이언트가 없는 경우 메서드 종료
        final JSONObject payload;

        // Blanks the previous auth key while the new one is pending.
        if(this.issueAuthData != null) {
            this.issueAuthData.auth_key = "";
        }

        SUB_RES_ISSUE_AUTH_KEY = getResponseTopic();
        try {
            JSONObject data = new JSONObject();
            data.put("token", globals.prefs.getJwtAccessToken());
            data.put("service_code", this.serviceList.service_code);
            data.put("service_product_idx", this.serviceList.service_product_id);
            data.put("product_idx", this.serviceList.product_idx);
            payload = newPayload(SUB_RES_ISSUE_AUTH_KEY, data);
        } catch (JSONException e) {
            if(this.delegate != null) {
                this.delegate.onIssueAuthFail("Auth PUB Error");
            }
            String message = e.getMessage();
            return;
        }

        RES_ISSUE_AUTH_KEY_DATA = payload.toString(); // 페이로드 저장

        // Clears the block state left from the previous dai before joining a new one.
        processMessageType = CoProcessMessage.NONE;
        processMessage = "";
        processServiceProductIdx = -1;

        // The stored payload is published only after the reply-topic subscription is queued.
        subscribe(SUB_RES_ISSUE_AUTH_KEY, 1, new SubscribeCallback() {
            @Override
            public void onSubscribe() {
                pubTopic(PUB_ISSUE_AUTH_KEY, RES_ISSUE_AUTH_KEY_DATA, 1, false);
            }

            @Override
            public void onSubscribeError(String message) {
                if(delegate != null) {
                    delegate.onIssueAuthFail(message);
                }
            }
        });
    }

    /**
     * 조작 화면 종료 알림 발행
     */
    public void viewerOut() {

        // A screen that never joined a machine (no issued auth) has nothing to leave.
        if (issueAuthData == null) return;
        final JSONObject payload;
        try {
            JSONObject subObject = new JSONObject();
            subObject.put("auth_key", issueAuthData.auth_key);
            subObject.put("idx", globals.prefs.getUserId());
            // viewer_out carries an empty response_topic, so no reply is awaited.
            payload = newPayload("", subObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Dai subscriptions are dropped only after an auth request has generated a response topic.
        // The per-user reserve_info and play_available subscriptions stay.
        if (SUB_RES_ISSUE_AUTH_KEY != "") {
            unsubscribe("cg/dt/" + daiNo + "/pprtc/user_num");
            unsubscribe("cg/dt/" + daiNo + "/co/process_message");
            unsubscribe(String.format(SUB_DUPLICATE_LOGIN, globals.prefs.getUserId()));
            unsubscribe("cg/dt/" + daiNo + "/info/reserve_num");
            unsubscribe("cg/dt/" + daiNo + "/co/accumulated_play_count");
        }

        // Unsubscribes and publishes before daiNo is cleared below, because these topic strings
        // are built from it. The reservation fields are kept.
        pubTopic("cg/cmd/" + daiNo + "/pprtc/viewer_out", payload.toString(), 1, false);

        // viewerOut 관련 데이터만 빈 값으로 설정 (예약 정보는 유지)
        daiNo = "";
        serviceCode = "";
        serviceProductIdx = 0;
        productIdx = 0;
    }
    // endregion

    // region 접속 체크(Helper) 메서드

    /**
     * 연결 시도 후에도 연결되지 않았다면 연결 끊김 처리를 수행합니다.
     */
    private void connectMQTTCheck() {
        // isConnecting is cleared first, or procMQTTConnectLost would return without acting.
        // A destroyed service does not reconnect.
        if (!isMqttConnected && instance == this) {
            isConnecting = false; // 연결 시도 플래그 해제
            procMQTTConnectLost();
        }
    }

    private void procMQTTConnectLostCheck() {
        // Runs 6 seconds after a repeated loss and renews only if no connect or renewal has
        // started in the meantime.
        if (isConnecting || isRenewingToken) return;

        procDidDisconnect();
    }
    // endregion

    // region 유틸(Util) 함수

    /**
     * 현재 시간에 대한 String 을 구함.
     *
     * @return 시분초일자 형태의 String
     */
    public String currentTime() {
        Date now = new Date();
        // Formats local time with milliseconds in the device's default time zone; a new formatter
        // is created on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        return sdf.format(now);
    }

    /**
     * 발행할 페이로드 구성 (timestamp, response_topic, data)
     *
     * @param responseTopic 응답 토픽
     * @param data          전달할 데이터
     * @return 구성된 페이로드, 실패 시 null
     */
    private JSONObject newPayload(String responseTopic, JSONObject data) {
        // Every command uses the envelope {timestamp, response_topic, data}. The reply handlers
        // listen on the topic passed as response_topic.
        JSONObject payload = new JSONObject();
        try {
            payload.put("timestamp", currentTime());
            payload.put("response_topic", responseTopic);
            payload.put("data", data);
            return payload;
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null if any put fails.
            return null;
        }
    }

    /** MQTT 접속인경우 재접속할 때 필요한 토큰 값을 재발급 받음.
     *
     */
    public void procDidDisconnect() {

        // No renewal for logged-out users; isRenewingToken stays false, so a later call can try
        // again.
        if(!MyApplication.getInstance().getGlobalData().isLogin()) return;

        if (isRenewingToken) {
            return;
        }

        // 재연결 시도에 대한 동시접근은 허용하지 않아야 함.
        isRenewingToken = true;

        // Drops the current client before renewal, so the next connection uses the refreshed
        // credentials.
        disconnectMQTT();

        // The renewal request posts user_id and user_key to URLs.MQTT_RENEW through the background
        // HTTP helper.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", globals.prefs.getUserId() + "");
        params.put("user_key", globals.prefs.getUserKey());
        URLs url = URLs.MQTT_RENEW;

        UtilLog.info("URLs : " + url.getValue());
        globals.connects.getDataBackground(getApplicationContext(), url, params, false, false, false, new Connects.HttpCallback() {
            @Override
            public void onHttpFinished(URLs urls, ResponseBase responseBase, String result) {

                // Every completion path clears isRenewingToken first, so later losses can start a
                // new renewal.
                isRenewingToken = false;
                // A renewal that ends after onDestroy starts no new client.
                if (instance != InfoHelper.this) return;

                // Expects data to be a JSON string holding rand_str and access_token. Both are
                // saved before connectMQTT reads them for the client id and password.
                if (responseBase.result == 200) {
                    try {
                        JSONObject returnRes = new JSONObject(result);
                        String data = returnRes.getString("data");
                        JSONObject jsonObject = new JSONObject(data);
                        jsonObject.getString("rand_str");

                        globals.prefs.setJwtRandStr(jsonObject.getString("rand_str"));
                        globals.prefs.setJwtAccessToken(jsonObject.getString("access_token"));

                        // Reconnects with the renewed credentials; connectComplete then resets
                        // reconnectCount.
                        connectMQTT();
                    } catch (Exception e) {
                        // A malformed renewal response counts as another loss and adds to
                        // reconnectCount.
                        procMQTTConnectLost();
                        e.printStackTrace();
                    }
                } else {
                    // A non-200 result only shows the server message; no reconnect is scheduled
                    // from here.
                    globals.makeToastUIThread(getApplicationContext(), responseBase.message);
                }
            }

            @Override
            public void onHttpFailed(URLs urls, String errMessage, String errCode, ResponseBase responseBase) {
                // An HTTP failure goes back into loss handling, which delays retries once
                // reconnectCount passes 3.
                isRenewingToken = false;
                UtilLog.info("Failed");
                procMQTTConnectLost();
            }

            @Override
            public void onHttpTimeout(URLs urls, String errMessage) {
                // A timeout clears the flag but starts no retry; the next loss or connectMQTT call
                // restarts the cycle.
                isRenewingToken = false;
                UtilLog.info("Timeout");
            }
        });
    }

    /** 기존 MQTT 클라이언트를 백그라운드에서 연결 해제 후 종료한다.
     * 연결 해제가 확인될 때까지 재시도한다.
     */
    private void disconnectClientSafely(final MqttAsyncClient client) {
        // Runs on disconnectExecutor, so a blocking disconnect never holds up the caller.
        disconnectExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Removes the callback first, so connectionLost from the old client cannot start
                // reconnect handling alongside the new client.
                if (client != null) {
                    // 콜백 해제
                    client.setCallback(null);
                }

                AtomicBoolean disconnectedProperly = new AtomicBoolean(false);

                // 연결 해제에 성공할 때까지 또는 더 이상 시도할 수 없을 때까지 반복
                while (!disconnectedProperly.get()) {
                    if (client == null) {
                        break;
                    }

                    try {
                        // A client whose connection already failed or was lost can't disconnect;
                        // it is only closed.
                        if (!client.isConnected()) {
                            client.close();
                            disconnectedProperly.set(true);
                            continue;
                        }
                        // Disconnects with a 5-second quiesce timeout and blocks until the token
                        // completes. If that wait fails, the loop retries at once.
                        IMqttToken disconnectToken = client.disconnect(5000);
                        try {
                            disconnectToken.waitForCompletion();
                        } catch (MqttException e) {
                            continue; // disconnect 재시도
                        }

                        // disconnect 완료 후 연결 상태 확인
                        if (!client.isConnected()) {
                            // Closes the client only once it reports disconnected; otherwise the
                            // loop tries again.
                            client.close();
                            disconnectedProperly.set(true); // 성공적으로 disconnect 되었음을 표시
                        }
                    } catch (Exception e) {
                        // 연결 종료에 문제가 발생했습니다. 다시 시도하세요.
                        String message = e.getMessage();

                        try {
                            // Other errors wait 5 seconds before the next attempt. An interrupt is
                            // flagged again, and the loop continues.
                            Thread.sleep(5000); // 재시도 간격 (5초)
                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        });
    }

    /**
     * MQTT Exception에 대한 예외처리 및 로그발생을 출력한다.
     *
     * @param exception 출력할 {@link MqttException} 객체
     */
    public void printCatchError(MqttException exception) {

        int reasonCode = exception.getReasonCode();
        String message = exception.getMessage();
        String localMessage = exception.getLocalizedMessage();
        Throwable cause = exception.getCause(); // 원인 예외
        String toString = exception.toString();
        // Only the stack trace reaches output.
        exception.printStackTrace();
    }

    /**
     * 토픽에서 가장 마지막 토픽을 구하는 함수
     *
     * @param topicPath 토픽 경로
     * @return 최종적으로 분해된 부분
     */
    private String getLastPathFromTopic(String topicPath) {
        // Splits on slashes and returns the last piece. Java's split drops trailing empty pieces,
        // so a/b/ also yields b.
        String[] pathSegments = topicPath.split("/");
        return pathSegments[pathSegments.length - 1];
    }

    /**
     * 랜덤하게 고유한 응답 경로 (subscribe)를 구하는 함수
     *
     * @return 응답 토픽 경로
     */
    private String getResponseTopic() {
        Random random = new Random();
        // nextInt(90000000) gives 0 to 89999999, so adding 10000000 always yields an eight-digit
        // number from 10000000 to 99999999. For user 42 the topic is cg/res/USER/42/ followed by
        // those digits.
        int randomNumber = random.nextInt(90000000) + 10000000;
        return "cg/res/USER/" + globals.prefs.getUserId() + "/" + randomNumber;
    }

    /**
     * Starts true, becomes false when an auth key is issued, and becomes true again after a
     * viewer_out publish succeeds.
     */
    boolean isViewrOuted = true;


    public boolean getisViewrOuted() {
        return isViewrOuted;
    }

    /**
     * Static listeners outlive service instances. The reservation callback fires at the end of
     * reserveInfoHandler unless the JSON read returns early.
     */
    private static MQTTBaseReservationCallback baseReservationCallback;
    private static MQTTBaseDisconnectedAlertCallback baseDisconnectedAlertCallback;
    public static void setMQTTBaseReservationCallback(MQTTBaseReservationCallback callback) {
        baseReservationCallback = callback;
    }

    /**
     * Read by startDisconnectedAlertTask on each run.
     */
    public static void setMQTTDisconnectedBaseAlertCallback(MQTTBaseDisconnectedAlertCallback callback) {
        baseDisconnectedAlertCallback = callback;
    }

    public interface InfoHelperCreatedCallback {
        void onInfoHelperCreated();
    }

    public interface MQTTBaseReservationCallback {
        void onReservation();
    }

    public interface MQTTBaseDisconnectedAlertCallback {
        void showDisconnectedAlert();
    }
    /**
     * Consecutive connection losses since the last connectComplete; it drives the count 10 and
     * above-3 branches in procMQTTConnectLost.
     */
    int reconnectCount = 0;
    // endregion

    // region 조회/설정(Getters, Setters, and checkers)

    /** 접속 시 전달받은 서비스 설정
     *
     * @param serviceList {@link ServiceList}
     */
    public void setServiceList(ServiceList serviceList) {
        this.serviceList = serviceList;
    }

    /**
     * InfoHelperDelegate 설정.
     *
     * @param delegate InfoHelperDelegate 구현 객체
     */
    public void setDelegate(InfoHelperDelegate delegate) {
        // Replacing the delegate redirects all later callbacks, including those for messages
        // already queued on the message executor.
        this.delegate = delegate;
    }

    public boolean isMQTTClientConnected() {
        // True only when a client exists, the library reports it connected, and connectComplete
        // has run since the last connect attempt began.
        return mqttClient != null && mqttClient.isConnected() && isMqttConnected;
    }

    /** 만들어져있는지 여부
     */
    public boolean isMQTTClientCreated() {
        // A created client may still be connecting or already disconnected.
        return mqttClient != null;
    }

    // endregion

    // region PO 데이터 getter/setter
    int watchPeople = 0;    // 실제 시청자 수
    /**
     * Set from reserve_info status 200 and reset to 0 when a reservation is cleared; isReserved
     * treats 0 as not reserved.
     */
    int waitNum = 0;          // 예약자 번호
    /**
     * Queue length taken from reserve_num messages for the current dai.
     */
    int waitingPeople = 0;  // 예약함 후 발생하는 이벤트에 따른 예약자 수.
    /**
     * Copied from the issued auth data.
     */
    int waitingPeopleLimit = 0; // 예약 가능 인원 제한

    // 예약 번호 및 상태 변경 확인용
    int prevWaitNum = 0;       // 이전 예약 번호

    /**
     * 현재 대번호 정보
     */
    String daiNo = "";
    /**
     * The current dai context, set by issueAuthKeyHandler and cleared by viewerOut.
     */
    String serviceCode = "";
    int serviceProductIdx = 0;
    int productIdx = 0;
    /**
     * Starts as L and keeps its last value when an auth reply has no move_type.
     */
    String moveType = "L";

    // Process Mseeage 타입
    String processMessageType = "";
    /**
     * Updated from process_message; an empty message resets it to empty, and a new auth request
     * does the same.
     */
    String processMessage = "";
    int accumulatedPlayCount = 0;

    /**
     * 현재 예약한 대번호 정보
     */
    String reservedDaiNoFull = "";
    /**
     * The reserved dai context survives viewerOut and is cleared only by a status 0 reserve_info
     * or reservation reply.
     */
    String reservedServiceCode = "";
    String reserveMessage = "";
    int reservedServiceProductIdx = 0;
    int reservedProductIdx = 0;

    /**
     * Copied from the issued auth data on status 200.
     */
    int autoPOType = 0;
    int autoPOCount = 0;

    /**
     * Values of the type field in process_message. NONE is also stored for empty payloads and
     * blank types.
     */
    public interface CoProcessMessage {
        String ABNORMAL_END_LOCK = "ABNORMAL_END_LOCK";
        String ABNORMAL_END_UNLOCK = "ABNORMAL_END_UNLOCK";
        String ADMIN_MAINTENANCE_LOCK = "ADMIN_MAINTENANCE_LOCK";
        String ADMIN_MAINTENANCE_UNLOCK = "ADMIN_MAINTENANCE_UNLOCK";
        String CP_CHARGE_LOCK = "CP_CHARGE_LOCK";
        String CP_CHARGE_UNLOCK = "CP_CHARGE_UNLOCK";
        String NONE = "NONE";
        String PRIZEOUT_LOCK = "PRIZEOUT_LOCK";
        String PRIZEOUT_LOCK_NO_STOCK_PO = "PRIZEOUT_LOCK_NO_STOCK_PO"; // 재고 없을 시에만 게임 허용 시나리오
        String PRIZEOUT_UNLOCK = "PRIZEOUT_UNLOCK";
        String STAFF_CALL_LOCK = "STAFF_CALL_LOCK";
        String STAFF_CALL_UNLOCK = "STAFF_CALL_UNLOCK";
    }

    /** 외부 Instance PO 차단 사유 반환용
     *
     */
    public String getProcessMessage() {
        return processMessage;
    }

    public int getAutoPOType() {
        return autoPOType;
    }

    public int getAutoPOCount() {
        return autoPOCount;
    }

    public boolean isNoStockPoCurrentDai() {
        // Compares the current service product with the one named by the last no-stock message.
        // After a reset to -1, it matches only if serviceProductIdx is also -1.
        return serviceProductIdx == processServiceProductIdx;
    }

    public String getMoveType() {
        return moveType;
    }

    public String getReservedDaiNoFull() {
        return reservedDaiNoFull;
    }

    public String getReservedServiceCode() {
        return reservedServiceCode;
    }

    public String getReserveMessage() { return reserveMessage; }

    public int getReservedServiceProductIdx() {
        return reservedServiceProductIdx;
    }

    public int getReservedProductIdx() {
        return reservedProductIdx;
    }

    public int getProductIdx() {
        return productIdx;
    }

    public int getServiceProductIdx() {
        return serviceProductIdx;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public int getPrevWaitNum() {
        return prevWaitNum;
    }

    public int getWaitNum() {
        return waitNum;
    }

    public int getWaitingPeople() {
        return waitingPeople;
    }

    public int getWaitingPeopleLimit() {
        return waitingPeopleLimit;
    }

    public int getWatchPeople() { return watchPeople; }

    public boolean isReserved() {
        // Reserved means a non-empty reserved service code and a nonzero wait number.
        return reservedServiceCode != null && !reservedServiceCode.equals("") && waitNum != 0;
    }

    /** 현재 대에 예약되어 있는지 여부 체크
     *
     */
    public boolean isReservedCurrentDai() {
        // Also requires the reservation to match the current serviceCode and productIdx.
        return reservedServiceCode != null && !reservedServiceCode.equals("") && reservedServiceCode.equals(serviceCode) && reservedProductIdx == productIdx && waitNum != 0;
    }

    public boolean isSTAFF_CALL_LOCK() {
        // processMessageType is never null here: it starts as an empty string and is only replaced
        // by strings.
        return processMessageType.equals(CoProcessMessage.STAFF_CALL_LOCK);
    }

    public boolean isAssistEnabled() {
        // Reads request_support from the last issued auth data, so an auth key must have been
        // issued first.
        return issueAuthData.request_support != 0;
    }

    public int getAccumulatedPlayCount() {
        return accumulatedPlayCount;
    }
    // endregion

    @Override
    public boolean stopService(Intent name) {
        // Calling stopService on this service's context only detaches the foreground notification
        // and returns true; the request is not passed to the superclass.
        stopForeground(STOP_FOREGROUND_DETACH);
        return true;
    }

    /**
     * Binder for in-process clients; getServiceInstance returns the service object itself.
     */
    public class MyBinder extends Binder {
        public InfoHelper getServiceInstance() {
            return InfoHelper.this;
        }
    }
}
