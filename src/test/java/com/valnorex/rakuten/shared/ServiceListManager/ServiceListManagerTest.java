package com.valnorex.rakuten.shared.ServiceListManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnorex.rakuten.Activity_Intro;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizesTop;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.shared.ModalHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.Hub;
import standin.StandIns;

/** The service list as the app loads it from the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class ServiceListManagerTest {
    private static final int USER = 1001;
    private Hub hub;
    private Application app;
    private ServiceListStorageService storage;
    private Activity screen;
    private String host;

    @Before
    public void setUp() throws Exception {
        hub = StandIns.start();
        host = Constants.HOST;
        app = RuntimeEnvironment.getApplication();
        // a fresh process: MyApplication.onCreate's initialize, with this test's files and prefs
        for (Class<?> c : new Class<?>[] {ServiceListManager.class, Prefs.class}) {
            Field f = c.getDeclaredField(c == Prefs.class ? "inst" : "instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Prefs.init(MyApplication.getInstance());
        ServiceListManager.initialize(app, true);
        storage = new ServiceListStorageService(app);
        ModalHelper.dismissNow(ModalHelper.getInstance());
        Globals g = Globals.getInstance(app);
        g.prefs.setUserId(USER);
        g.prefs.setUserKey(hub.users.get(USER).get("user_key").getAsString());
        MyApplication.getInstance().getGlobalData().setLogin(true);
        MyApplication.activityResumed();
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        Constants.HOST = host;
        hub.data.getAsJsonObject("market").addProperty("market_status", 1);
    }

    private static ServiceListManager slm() {
        return ServiceListManager.getInstance();
    }

    /** Runs the main looper (clock held) while the HTTP answers arrive on worker threads. */
    private static void runUntil(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("condition not reached", cond.getAsBoolean());
    }

    private static byte[] served(String version) throws Exception {
        try (Response r = new OkHttpClient().newCall(new Request.Builder()
                .url(Constants.HOST + "/ggp/service/list/" + version + ".json").build()).execute()) {
            return r.body().bytes();
        }
    }

    /** Keeps a list on disk as an earlier run of the app left it. */
    private void stored(String version, byte[] content) throws Exception {
        Files.write(storage.getServiceListFile().toPath(), content);
        storage.setLatestVersion(version);
    }

    /** The manager's debug log (Japanese lines), which tells which way the flow went. */
    private static String log() throws Exception {
        Field d = ServiceListManager.class.getDeclaredField("debugger");
        d.setAccessible(true);
        Field m = ServiceListDebugger.class.getDeclaredField("logMessages");
        m.setAccessible(true);
        return String.valueOf(m.get(d.get(slm())));
    }

    private Boolean[] check() {
        Boolean[] got = {null, Boolean.FALSE};   // result, arrived
        slm().versionCheck(r -> { got[0] = r; got[1] = Boolean.TRUE; });
        return got;
    }

    /** The texts of the "service preparing" modal on the screen, or an empty list. */
    private List<String> modalTexts() {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Job 1: first start after login: no version → full file (xxhash64 checked) → the main screen opens. */
    @Test
    public void startDownloadsFullListThenOpensMain() throws Exception {
        storage.clearCache();
        Activity_Intro.moveMain(screen);
        runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_Main.class.getName(), next.getComponent().getClassName());
        assertEquals("v2", slm().getCurrentVersion());
        assertEquals("v2", storage.getLatestVersion());
        assertArrayEquals(served("v2"), Files.readAllBytes(storage.getServiceListFile().toPath()));
        assertNotNull(slm().getServiceListResponse().getData().getServiceList());
        assertNotNull(slm().getTopDataResponse().getData());
        assertNotNull(slm().getOthersDataResponse().getData().findMachineInfo("SC001"));
    }

    /** Job 1: a stored older list is brought up to date with the server's zstd patch. */
    @Test
    public void startPatchesStoredOlderList() throws Exception {
        stored("v1", served("v1"));
        boolean[] finished = {false};
        slm().start(() -> finished[0] = true);
        runUntil(() -> finished[0]);

        assertEquals("v2", slm().getCurrentVersion());
        assertArrayEquals(served("v2"), Files.readAllBytes(storage.getServiceListFile().toPath()));
        assertNotNull(slm().getServiceListResponse());
        assertTrue(log().contains("差分パッチ開始"));
        assertFalse(log().contains("パッチ適用失敗"));
    }

    /** Job 1: a patch onto a list that isn't the stored version's fails its hash; caches go, the full file comes. */
    @Test
    public void failedPatchClearsCacheAndFetchesFullFile() throws Exception {
        byte[] damaged = served("v1");
        damaged[damaged.length / 2] ^= 1;
        stored("v1", damaged);
        boolean[] finished = {false};
        slm().start(() -> finished[0] = true);
        runUntil(() -> finished[0]);

        assertEquals("v2", storage.getLatestVersion());
        assertArrayEquals(served("v2"), Files.readAllBytes(storage.getServiceListFile().toPath()));
        String log = log();
        assertTrue(log.indexOf("パッチ適用失敗") < log.indexOf("全体ファイルダウンロード開始"));
        assertTrue(log.contains("パッチ適用失敗"));
    }

    /** Job 1 and 5: already latest → the stored list and its three cached responses are loaded from disk. */
    @Test
    public void latestVersionLoadsStoredResponses() throws Exception {
        storage.clearCache();
        boolean[] finished = {false};
        slm().start(() -> finished[0] = true);
        runUntil(() -> finished[0]);
        List<String> ids = new ArrayList<>();
        for (ServiceList s : slm().getTopDataResponse().getData().getNewPrizeList()) ids.add(s.id);

        // the next process start
        Field f = ServiceListManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ServiceListManager.initialize(app, true);
        assertNull(slm().getServiceListResponse());
        finished[0] = false;
        slm().start(() -> finished[0] = true);
        runUntil(() -> finished[0]);

        assertEquals("v2", slm().getCurrentVersion());
        assertNotNull(slm().getServiceListResponse().getData());
        assertNotNull(slm().getOthersDataResponse().getData().findMachineInfo("SC001"));
        List<String> again = new ArrayList<>();
        for (ServiceList s : slm().getTopDataResponse().getData().getNewPrizeList()) again.add(s.id);
        assertEquals(ids, again);
    }

    /** Job 5: the top list: every display group, the first 9 roots started within 7 days, and their children. */
    @Test
    public void buildTopResponseKeepsGroupsNewRootsAndChildren() throws Exception {
        StringBuilder list = new StringBuilder();
        String[][] items = {{"r0", ""}, {"c1", "r0"}, {"g1", "c1"}, {"r1", ""}, {"r2", ""}, {"r3", ""}, {"r4", ""},
                {"r5", ""}, {"r6", ""}, {"r7", ""}, {"r8", ""}, {"r9", ""}, {"c9", "r9"}, {"display-group-2", ""}};
        for (String[] it : items)
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(it[0]).append("\",\"parent_id\":\"")
                    .append(it[1]).append("\",\"is_booth\":false,\"service_startdate\":\"2026-12-10\",\"tags\":[]}");
        list.append(",{\"id\":\"old\",\"parent_id\":\"\",\"is_booth\":false,\"service_startdate\":\"2026-12-04\",\"tags\":[]}");
        com.valnorex.rakuten.JsonParse.ResponseServicePrizes prizes = com.valnorex.rakuten.JsonParse.ResponseServicePrizes
                .fromJson("{\"result\":\"200\",\"message\":\"\",\"data\":{\"service_list\":[" + list + "]}}");

        ResponseServicePrizesTop top = ServiceListManager.buildTopResponse(prizes,
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse("2026-12-12"));
        List<String> groups = new ArrayList<>(), news = new ArrayList<>();
        for (ServiceList s : top.getData().getDisplayGroupList()) groups.add(s.id);
        for (ServiceList s : top.getData().getNewPrizeList()) news.add(s.id);
        assertEquals(Arrays.asList("display-group-2"), groups);
        // r9 is the tenth new root, so it and its child stay out; "old" started 8 days before
        assertEquals(Arrays.asList("r0", "c1", "g1", "r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8"), news);
        assertNull(ServiceListManager.buildTopResponse(null, null));
    }

    /** Job 2: 1369 shows the modal and retries after 3 s; the caller still gets its answer. */
    @Test
    public void preparingShowsModalRetriesAndAnswers() throws Exception {
        storage.clearCache();
        hub.data.getAsJsonObject("market").addProperty("market_status", 3);
        Boolean[] got = check();
        runUntil(() -> !ModalHelper.getInstance().isHidden());
        assertTrue(modalTexts().contains("サービス準備中"));
        assertFalse(got[1]);

        // still preparing at the retry: the final "try later" modal, and null for the caller
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        runUntil(() -> got[1]);
        assertNull(got[0]);
        assertTrue(modalTexts().contains("準備中です。\n後でもう一度お試しください！"));

        // the check isn't left stuck: the next one runs, and a retry that finds the service back answers false
        ModalHelper.dismissNow(ModalHelper.getInstance());
        Boolean[] next = check();
        runUntil(() -> !ModalHelper.getInstance().isHidden());
        hub.data.getAsJsonObject("market").addProperty("market_status", 1);
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        runUntil(() -> next[1]);
        assertEquals(Boolean.FALSE, next[0]);
        assertEquals("v2", slm().getCurrentVersion());
        assertTrue(log().contains("リトライバージョンチェック成功"));
    }

    /** Job 2: 801 logs the user out and tells the main screen by broadcast. */
    @Test
    public void userInvalidLogsOutAndBroadcasts() throws Exception {
        Prefs.getInstance().setUserKey("wrong-key");
        Boolean[] got = check();
        runUntil(() -> got[1]);

        assertNull(got[0]);
        assertFalse(MyApplication.getInstance().getGlobalData().isLogin());
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("ICC_NOTIFICATION_USER_INVALID", sent.getAction());
        assertNotNull(sent.getStringExtra("reason"));
    }

    /** Job 2: no server → null; with nothing stored, start shows the problem modal and doesn't go on. */
    @Test
    public void networkFailureWithoutStoredList() throws Exception {
        storage.clearCache();
        Constants.HOST = "http://127.0.0.1:1";
        boolean[] finished = {false};
        slm().start(() -> finished[0] = true);
        runUntil(() -> !ModalHelper.getInstance().isHidden());
        assertTrue(modalTexts().contains("景品の読み込みに問題が発生しました。\n後でもう一度お試しください！"));
        assertFalse(finished[0]);
    }

    /** A modal shown on a screen goes with it when that screen is paused and then destroyed. */
    @Test
    public void destroyedScreenDropsItsModal() throws Exception {
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        storage.clearCache();
        Constants.HOST = "http://127.0.0.1:1";
        slm().start(() -> { });
        runUntil(() -> !ModalHelper.getInstance().isHidden());
        other.pause().stop().destroy();
        assertTrue(ModalHelper.getInstance().isHidden());
    }

    /** Job 2: no server but a stored list → the stored list is loaded and start goes on. */
    @Test
    public void networkFailureFallsBackToStoredList() throws Exception {
        stored("v1", served("v1"));
        Constants.HOST = "http://127.0.0.1:1";
        boolean[] finished = {false};
        slm().start(() -> finished[0] = true);
        runUntil(() -> finished[0]);
        assertEquals("v1", slm().getCurrentVersion());
        assertNotNull(slm().getServiceListResponse().getData());
        assertTrue(log().contains("バージョンチェック失敗、ローカルサービスリスト読込完了"));
    }

    /** Job 3: the main screen's play-status poll names a newer version → versionCheck patches the list, booth ids follow. */
    @Test
    public void mainScreenPollingUpdatesOlderList() throws Exception {
        stored("v1", served("v1"));
        Constants.HOST = "http://127.0.0.1:1";
        boolean[] finished = {false};
        slm().start(() -> finished[0] = true);
        runUntil(() -> finished[0]);
        Constants.HOST = host;
        assertEquals("v1", slm().getCurrentVersion());
        CampaignBoothManager.getInstance().setAcceptIds(new ArrayList<>());

        ActivityController<Activity_Main> main = Robolectric.buildActivity(Activity_Main.class).setup();
        for (int i = 0; i < 300 && !"v2".equals(slm().getCurrentVersion()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("v2", slm().getCurrentVersion());
        runUntil(() -> CampaignBoothManager.getInstance().isAcceptBooth(5));
        main.pause().stop().destroy(); // its poll must not reach the next test's ServiceListManager
    }

    /** Job 2: checks asked while one is running are queued, and every caller gets the answer. */
    @Test
    public void concurrentChecksAllAnswered() throws Exception {
        stored("v2", served("v2"));
        boolean[] finished = {false};
        slm().start(() -> finished[0] = true);
        Boolean[] second = check(), third = check();
        runUntil(() -> finished[0] && second[1] && third[1]);
        assertEquals(Boolean.TRUE, second[0]);
        assertEquals(Boolean.TRUE, third[0]);
    }

    /** Job 2: a caller queued behind a check that an answer started gets that check's answer, not the earlier one. */
    @Test
    public void checkStartedFromAnswerAnswersItsOwnQueue() throws Exception {
        Boolean[][] later = new Boolean[2][];
        slm().versionCheck(r -> {
            Prefs.getInstance().setUserKey("wrong-key");   // the next check is answered 801: null
            later[0] = check();
            later[1] = check();
        });
        runUntil(() -> later[1] != null && later[0][1] && later[1][1]);
        assertNull(later[0][0]);
        assertNull(later[1][0]);
    }

    /** Job 4: booth ids from the server and from the login; booth check answers can_play and points. */
    @Test
    public void campaignBooths() throws Exception {
        CampaignBoothManager booths = CampaignBoothManager.getInstance();
        booths.setAcceptIds(new ArrayList<>());
        // the login reply carries the user's booth ids
        com.valnorex.rakuten.Activity_Web web = Robolectric.buildActivity(com.valnorex.rakuten.Activity_Web.class,
                com.valnorex.rakuten.Activity_Web.createCallIntentSelectLogin(screen)).setup().get();
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView,
                "valnorex://login?user_id=taro@example.com&password=pass1234");
        runUntil(() -> booths.isAcceptBooth(5));

        booths.setAcceptIds(new ArrayList<>(Arrays.asList(9)));
        assertTrue(booths.isAcceptBooth(9));

        Boolean[] refreshed = {null};
        booths.refreshAcceptIds(ok -> refreshed[0] = ok);
        runUntil(() -> refreshed[0] != null);
        assertTrue(refreshed[0]);
        assertEquals(Arrays.asList(5), booths.getAcceptIds());
        assertTrue(booths.isAcceptBooth(5));
        assertFalse(booths.isAcceptBooth(9));

        Object[] member = {null, null}, other = {null, null};
        booths.checkCampaignBooth(5, (canPlay, point) -> { member[0] = canPlay; member[1] = point; });
        booths.checkCampaignBooth(7, (canPlay, point) -> { other[0] = canPlay; other[1] = point; });
        runUntil(() -> member[0] != null && other[0] != null);
        assertEquals(true, member[0]);
        assertEquals(300, member[1]);
        assertEquals(false, other[0]);   // 1370: not a member
        assertEquals(0, other[1]);
    }
}
