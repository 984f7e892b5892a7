/*
 * Keeps a local service list in step with the server and exposes three parsed views of it: the
 * full list, a "top" view and an "others" view. start reads the stored version and runs a version
 * check. A "200" answer selects one of three paths: already current, diff patches applied to the
 * current file, or a full download whose hash must match. Either update path moves the new file
 * into place and reparses it on a background thread, then stores the version and hash. Failed
 * updates clear the caches and retry through the main-thread handler. A concurrent check joins a
 * queue guarded by a lock, and each queued caller receives the same result.
 */
package com.valnorex.rakuten.shared.ServiceListManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.valnorex.rakuten.JsonParse.ResponseServiceOthers;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizes;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizesTop;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.ModalHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single process-wide instance is created by initialize. The getters return whatever the last
 * parse or disk load left in the fields, which may be null.
 */
public class ServiceListManager {
    private static final String TAG = "ServiceListManager";
    /**
     * Set once by initialize and never replaced; clearCache empties its data but keeps the object.
     */
    private static ServiceListManager instance;
    /**
     * Public so helper code can make requests with this service; applyDiffPatch passes it to the
     * patch processor for the same purpose.
     */
    public ServiceListNetworkService networkService;
    /**
     * Derived from the full list: new root prizes, their children and display groups; see
     * buildTopResponse.
     */
    private ResponseServicePrizesTop serviceListTopResponse;
    /**
     * The whole parsed list; the other two views are built from the same file.
     */
    private ResponseServicePrizes serviceListResponse;
    /**
     * Built from a second streaming read of the list file; stays null when that section parses to
     * no data.
     */
    private ResponseServiceOthers serviceListOtherResponse;
    private ServiceListStorageService storageService;
    private ServiceListPatchProcessor patchProcessor;
    /**
     * Null unless initialize was given debugMode, and then every SLLog call does nothing.
     */
    private ServiceListDebugger debugger;
    /**
     * Network and parse callbacks can arrive on other threads; results, retries and the login
     * broadcast are posted through this handler to the main looper.
     */
    private Handler mainHandler;

    /**
     * True from the moment a retry is scheduled until its wrapped callback reports; a second retry
     * requested in that window is answered with null at once.
     */
    private AtomicBoolean isRetryVersionCheck = new AtomicBoolean(false);
    /**
     * Read and written only while holding the lock on pendingVersionCheckCallbacks, together with
     * the queue, so a check can't finish between the flag test and the enqueue.
     */
    private AtomicBoolean isProcessingVersionCheck = new AtomicBoolean(false);
    /**
     * Callers that arrived while a check was running; onVersionCheckComplete drains them in
     * arrival order.
     */
    private final List<VersionCheckCallback> pendingVersionCheckCallbacks = new ArrayList<>();

    /**
     * Sent with every version request; null means no usable local data. It is set only after a
     * successful parse and reset by clearCache and the parse-failure path.
     */
    private String currentVersion;

    /**
     * The Boolean has three outcomes: true when the data is current or was updated, null for any
     * failure, and false only when outside code sends it through invokeCallbackWithFalse.
     */
    public interface VersionCheckCallback {
        void onResult(Boolean success);
    }

    public interface CampaignBoothCallback {
        void onResult(boolean canPlay, Integer point);
    }

    public interface CampaignBoothListCallback {
        void onResult(Boolean success);
    }

    /**
     * Double-checked creation under the class lock. A second call does nothing, even with a
     * different debugMode. The application context is stored rather than the caller's context, so
     * an activity passed here is not held.
     */
    public static void initialize(Context context, boolean debugMode) {
        if (instance == null) {
            synchronized (ServiceListManager.class) {
                if (instance == null) {
                    instance = new ServiceListManager(context.getApplicationContext(), debugMode);
                }
            }
        }
    }

    /**
     * Builds the collaborators once; the debugger receives no activity until setDebuggerActivity
     * is called.
     */
    private ServiceListManager(Context context, boolean debugMode) {
        this.networkService = new ServiceListNetworkService();
        this.storageService = new ServiceListStorageService(context);
        this.patchProcessor = new ServiceListPatchProcessor();
        this.debugger = debugMode ? new ServiceListDebugger(null) : null;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Before initialize this logs an error and returns null, so every caller has to handle a null
     * instance.
     */
    public static ServiceListManager getInstance() {
        if (instance == null) {
            android.util.Log.e(TAG, TAG + " not initialized. Call initialize() first.");
            return null;
        }
        return instance;
    }

    /**
     * The stored version must be loaded before the check so that the request names the local data.
     * The finished callback is not called directly; onStartVersionResult decides whether and when
     * it runs.
     */
    public void start(Runnable finished) {
        currentVersion = storageService.getLatestVersion();
        SLLog("현재 로컬 버전: " + (currentVersion != null ? currentVersion : "없음"), "現在のローカルバージョン: " + (currentVersion != null ? currentVersion : "なし"));
        VersionCheckCallback callbackWrapper = new VersionCheckCallback() {
            @Override
            public void onResult(Boolean result) {
                onStartVersionResult(finished, result);
            }
        };
        this.versionCheck(callbackWrapper);
    }

    /**
     * At most one check is in flight at a time. Every outcome of this request goes through
     * onVersionCheckComplete, which clears the busy flag and answers both this caller and any
     * queued ones with the same Boolean.
     */
    public void versionCheck(VersionCheckCallback completion) {
        // Race Condition 방어
        synchronized (pendingVersionCheckCallbacks) {
            // A busy check queues this caller, which is then answered by the running check instead
            // of sending a second request.
            if (isProcessingVersionCheck.get()) {
                pendingVersionCheckCallbacks.add(completion);
                SLLog("versionCheck 중복 호출 — 대기 큐 추가", "versionCheck重複呼出 — 待機キュー追加");
                return;
            }
            isProcessingVersionCheck.set(true);
        }
        VersionCheckCallback callbackWrapper = new VersionCheckCallback() {
            @Override
            public void onResult(Boolean result) {
                onVersionCheckComplete(completion, result);
            }
        };
        // currentVersion may be null here, after clearCache or when nothing has been stored yet.
        networkService.checkVersion(currentVersion, new ServiceListNetworkService.NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                SLLog("버전 체크 성공", "バージョンチェック成功");
                handleVersionCheckResponse(response, callbackWrapper);
            }

            @Override
            public void onFailure(Exception error) {
                SLLog("버전 체크 실패: " + error.getMessage(), "バージョンチェック失敗: " + error.getMessage());
                // A toast is shown only for a network failure of this first request; the retry
                // path fails without one.
                GameHelper.INSTANCE.makeToast(MLString.localized("#server_error"));
                callbackWrapper.onResult(null);
            }
        });
    }

    /**
     * Maps the server's result code: "200" continues to the patch step, "1369" is service
     * preparation, "801" ends the login, and any other code reports null. A thrown exception also
     * reports null, so completion is called on every path.
     */
    private void handleVersionCheckResponse(JSONObject response, VersionCheckCallback completion) {
        try {
            String result = response.optString("result", "");
            switch (result) {
                case "200":
                    // If "data" is missing, procServiceListPatch gets null; reading from it
                    // throws, and that catch reports null.
                    procServiceListPatch(response.optString("type", ""), response.optJSONObject("data"), completion);
                    break;
                case "1369":
                    SLLog("서비스 준비중", "サービス準備中");
                    // A retry after 3000 ms happens only when no modal is showing; otherwise the
                    // final "try later" message is shown and null is reported.
                    if (ModalHelper.getInstance().isHidden()) {
                        // The modal here can be dismissed and the one in the else branch cannot;
                        // otherwise their arguments differ only in text.
                        ModalHelper.getInstance().show("サービス準備中", Collections.singletonList("ちょっと待ってください···"), true, true, null);
                        retryVersionCheck(3000, new VersionCheckCallback() {
                            @Override
                            public void onResult(Boolean result) {
                                // onVersionCheckResult shows the final modal if the retry also
                                // fails, then passes the result on unchanged.
                                onVersionCheckResult(completion, result);
                            }
                        });
                    } else {
                        ModalHelper.getInstance().show("サービス準備中", Collections.singletonList("準備中です。\n後でもう一度お試しください！"), false, true, null);
                        completion.onResult(null);
                    }
                    break;
                case "801":
                    SLLog("인증 실패 - 로그인 필요", "認証失敗 - ログイン必要");
                    // The login flag is cleared on the calling thread, before the broadcast runs
                    // on the main thread.
                    MyApplication.getInstance().getGlobalData().setLogin(false);
                    mainHandler.post(this::notifyUserInvalid);
                    completion.onResult(null);
                    break;
                default:
                    SLLog("버전 체크 에러: " + response.toString(), "バージョンチェックエラー: " + response.toString());
                    completion.onResult(null);
                    break;
            }
        } catch (Exception e) {
            completion.onResult(null);
        }
    }

    /**
     * Sends an app-wide broadcast whose action and "reason" extra are fixed strings. Any
     * exception, such as a missing application context, is swallowed, so a failed broadcast
     * changes nothing else.
     */
    private void notifyUserInvalid() {
        try {
            Context context = MyApplication.application_context;
            Intent intent = new Intent("ICC_NOTIFICATION_USER_INVALID");
            intent.putExtra("reason", "인증 실패 - 로그인 필요");
            context.sendBroadcast(intent);
            SLLog("인증 실패 브로드캐스트 전송 완료", "認証失敗ブロードキャスト送信完了");
        } catch (Exception e) {
        }
    }

    /**
     * Turns the patch answer into an action. "latest_version" reports true; "diff_patch" gathers
     * every URL in "files", e.g. two entries give a two-item list, and an absent array gives an
     * empty one; "full_file" uses only the first URL. Unknown types, an empty file list for a full
     * download, and parse errors all report null.
     */
    private void procServiceListPatch(String type, JSONObject data, VersionCheckCallback completion) {
        try {
            String latestVersion = data.optString("latest_version", "");
            JSONArray files = data.optJSONArray("files");
            String expectedHash = data.optString("hash", "");
            switch (type) {
                case "latest_version":
                    SLLog("이미 최신 버전입니다: " + latestVersion, "既に最新バージョンです: " + latestVersion);
                    completion.onResult(true);
                    break;
                case "diff_patch":
                    SLLog("차분 패치 시작: " + (files != null ? files.length() : 0) + "개 파일", "差分パッチ開始: " + (files != null ? files.length() : 0) + "個ファイル");
                    List<String> fileUrls = new ArrayList<>();
                    if (files != null)
                        for (int i = 0; i < files.length(); i++) fileUrls.add(files.getString(i));
                    applyDiffPatch(fileUrls, expectedHash, latestVersion, completion);
                    break;
                case "full_file":
                    SLLog("전체 파일 다운로드 시작", "全体ファイルダウンロード開始");
                    if (files != null && files.length() > 0) {
                        String fileUrl = files.getString(0);
                        downloadFullFile(fileUrl, expectedHash, latestVersion, completion);
                    } else {
                        SLLog("파일 URL이 없음", "ファイルURLがありません");
                        completion.onResult(null);
                    }
                    break;
                default:
                    SLLog("알 수 없는 타입: " + type, "不明なタイプ: " + type);
                    completion.onResult(null);
                    break;
            }
        } catch (Exception e) {
            completion.onResult(null);
        }
    }

    /**
     * Diff patches need the current list file as their base. When the file is missing or has zero
     * length, clearCache also nulls currentVersion, so the retry sends no version.
     */
    private void applyDiffPatch(List<String> fileUrls, String expectedHash, String latestVersion, VersionCheckCallback completion) {
        long diffPatchStartTime = System.currentTimeMillis();
        logMemory("applyDiffPatch 시작");

        File currentFile = storageService.getServiceListFile();

        if (!currentFile.exists() || currentFile.length() == 0) {
            SLLog("현재 데이터 없음 - 전체 다운로드로 폴백", "現在データなし - 全体ダウンロードにフォールバック");
            clearCache();
            retryVersionCheck(0, completion);
            return;
        }

        // The processor gets the base file, the patch URLs, the expected hash and the network
        // service. On success, the file handler carries the start time, the completion and the new
        // version back to onPatchApplied; on failure, the failure handler reaches
        // applyDiffPatchFailure.
        patchProcessor.applyPatchesFromFile(
            currentFile, fileUrls, expectedHash, networkService,
            this::logPatchMessage,
            new ServiceListFileHandler(this, diffPatchStartTime, completion, latestVersion),
            new PatchFailureHandler(this, completion));
    }

    /**
     * Static forwarder so handler objects outside this class can reach the private success step.
     */
    public static void invokeApplyDiffPatchComplete(ServiceListManager self, long startTime,
            String latestVersion, VersionCheckCallback completion, String hash, File tempFile) {
        self.onPatchApplied(startTime, completion, latestVersion, tempFile, hash);
    }

    /**
     * Static forwarder for the patch failure path.
     */
    public static void invokeApplyDiffPatchFailure(ServiceListManager self,
            VersionCheckCallback completion, String error) {
        self.applyDiffPatchFailure(completion, error);
    }

    /**
     * Any patch failure falls back the same way as missing base data: clear everything, then retry
     * at once.
     */
    private void applyDiffPatchFailure(VersionCheckCallback completion, String error) {
        SLLog("패치 적용 실패: " + error + ", 전체 다운로드 폴백", "パッチ適用失敗: " + error + ", 全体ダウンロードフォールバック");
        clearCache();
        retryVersionCheck(0, completion);
    }

    /**
     * Matches the two-language logger shape the patch processor expects.
     */
    private void logPatchMessage(String ko, String ja) {
        SLLog(ko, ja);
    }

    /**
     * The storage cache is cleared before the patched temp file replaces the list file. If the
     * move throws, null is reported without a retry; otherwise the new file is parsed on a
     * background thread.
     */
    private void onPatchApplied(long t0, VersionCheckCallback completion, String latestVersion, File tempFile, String hash) {
        long totalTime = System.currentTimeMillis() - t0;
        SLLog(String.format("[TIME] 패치 적용 완료: %dms", totalTime));
        logMemory("패치 적용 완료");
        storageService.clearCache();
        try {
            storageService.moveToServiceListFileSync(tempFile);
        } catch (Exception e) {
            completion.onResult(null);
            return;
        }
        parseAndSaveFromFile(storageService.getServiceListFile(), latestVersion, hash, completion);
    }

    /**
     * The download goes to a fixed temp file in the app's files directory. The network service
     * returns that file together with the hash it computed over it.
     */
    private void downloadFullFile(String fileUrl, String expectedHash, String latestVersion, VersionCheckCallback completion) {
        long downloadStartTime = System.currentTimeMillis();
        logMemory("downloadFullFile 시작");

        File tempFile = new File(MyApplication.application_context.getFilesDir(), "serviceList_download.tmp");

        networkService.downloadFullFileToFile(fileUrl, tempFile, new ServiceListNetworkService.FileDownloadCallback() {
            @Override
            public void onSuccess(File file, String downloadedHash) {
                // Integer division, used only in the log: a 1.5 MB file is logged as 1MB.
                long fileSizeMB = file.length() / (1024 * 1024);
                long downloadTime = System.currentTimeMillis() - downloadStartTime;
                SLLog(String.format("[TIME] 다운로드 + xxHash: %dms", downloadTime));
                logMemory("다운로드 완료 (" + fileSizeMB + "MB)");

                // A hash mismatch deletes the download, clears all caches and requests a fresh
                // check; the server hash is never written to storage on this path.
                if (!downloadedHash.equals(expectedHash)) {
                    SLLog("해시 검증 실패 - 다운로드: " + downloadedHash + ", 서버: " + expectedHash, "ハッシュ検証失敗 - ダウンロード: " + downloadedHash + ", サーバー: " + expectedHash);
                    file.delete();
                    clearCache();
                    retryVersionCheck(0, completion);
                    return;
                }
                SLLog("해시 검증 성공", "ハッシュ検証成功");

                storageService.clearCache();
                try {
                    // The list file is replaced only after the hash matched; a failed move reports
                    // null without retrying.
                    storageService.moveToServiceListFileSync(file);
                } catch (Exception e) {
                    completion.onResult(null);
                    return;
                }
                parseAndSaveFromFile(
                        storageService.getServiceListFile(), latestVersion, expectedHash, completion);
            }
            @Override
            public void onFailure(Exception error) {
                SLLog("다운로드 실패: " + error.getMessage(), "ダウンロード失敗: " + error.getMessage());
                // On a network failure the temp file is removed, but the caches and currentVersion
                // are kept, so the retry still sends the old version.
                tempFile.delete();
                retryVersionCheck(0, completion);
            }
        });
    }

    /**
     * Parsing runs on a new thread so the large file is not read on the caller's thread.
     */
    private void parseAndSaveFromFile(File savedFile, String latestVersion, String receivedHash, VersionCheckCallback completion) {
        new Thread(new DispatchRunnable(this, savedFile, latestVersion, receivedHash, completion, 0)).start();
    }

    /**
     * Static forwarder used by the runnable started in parseAndSaveFromFile.
     */
    public static void invokeParseAndSaveFromFile(ServiceListManager self, File savedFile,
            String latestVersion, String receivedHash, VersionCheckCallback completion) {
        self.parseAndSaveFromFileNow(savedFile, latestVersion, receivedHash, completion);
    }

    /**
     * The order is: parse the full list, build and save the top view, stream-parse and save the
     * others view, then store the version and hash. Any exception along the way resets every field
     * and cache and posts the failure runnable. The version and hash are therefore written only
     * after both views are built.
     */
    private void parseAndSaveFromFileNow(File savedFile, String latestVersion, String receivedHash, VersionCheckCallback completion) {
        // Lowers this worker thread's priority so parsing competes less with the main thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        try {
            long totalStart = System.currentTimeMillis();
            logMemory("parseAndSaveFromFile 시작");

            long t1 = System.currentTimeMillis();
            SLLog("setServiceList 시작 (파일 기반)", "setServiceList開始（ファイルベース）");
            this.serviceListResponse = ResponseServicePrizes.loadFromJsonFile(savedFile);
            SLLog(String.format("[TIME] ResponseServicePrizes 파싱: %dms", System.currentTimeMillis() - t1));
            logMemory("ResponseServicePrizes 파싱 후");
            // A file that parses to no data counts as a failure and takes the catch path below.
            if (this.serviceListResponse == null || this.serviceListResponse.getData() == null) {
                throw new IllegalStateException("ServiceListResponse 변환 실패");
            }
            ResponseServicePrizes.clearCache();

            long t2 = System.currentTimeMillis();
            SLLog("setServiceListTop 시작", "setServiceListTop開始");
            // The current time is the reference, so "new" means a start date within the last seven
            // days from now.
            serviceListTopResponse = buildTopResponse(serviceListResponse, new Date());
            if (serviceListTopResponse != null)
                serviceListTopResponse.saveToFile();
            // These counts are computed only for the log line.
            int newCount = (serviceListTopResponse != null && serviceListTopResponse.getData() != null) ? serviceListTopResponse
                    .getData().getNewPrizeList().size() : 0;
            int displayGroupCount = (serviceListTopResponse != null && serviceListTopResponse.getData() != null)
                    ? serviceListTopResponse.getData().getDisplayGroupList().size()
                    : 0;
            SLLog("ServiceListTopResponse 필터링 및 저장 완료 (new: " + newCount + ", display_group: " + displayGroupCount + ")",
                    "ServiceListTopResponseフィルタリング及び保存完了 (new: " + newCount + ", display_group: " + displayGroupCount
                            + ")");
            SLLog(String.format("[TIME] buildTopResponse: %dms", System.currentTimeMillis() - t2));
            logMemory("buildTopResponse 후");

            long t3 = System.currentTimeMillis();
            SLLog("setServiceListOther 시작 (파일 기반)", "setServiceListOther開始（ファイルベース）");

            // The file is read a second time as a stream for the others section instead of reusing
            // the parsed list. A section that parses to no data leaves no others response from the
            // previous version, in memory or on disk.
            serviceListOtherResponse = null;
            ResponseServiceOthers.clearCache();
            try (java.io.FileInputStream fis = new java.io.FileInputStream(savedFile);
                    java.io.InputStreamReader reader = new java.io.InputStreamReader(fis,
                            java.nio.charset.StandardCharsets.UTF_8)) {
                ResponseServiceOthers fullResponse = ResponseServiceOthers.fromServiceListJson(reader);
                if (fullResponse != null && fullResponse.getData() != null) {
                    serviceListOtherResponse = new ResponseServiceOthers(null, null, fullResponse.getData());
                }
            }
            SLLog(String.format("[TIME] ResponseServiceOthers 파싱: %dms", System.currentTimeMillis() - t3));
            logMemory("ResponseServiceOthers 파싱 후");
            // With no others data, nothing is saved, and the file cleared above stays empty.
            if (serviceListOtherResponse != null) {
                long t4 = System.currentTimeMillis();
                serviceListOtherResponse.saveToFile();
                SLLog(String.format("[TIME] ResponseServiceOthers saveToFile: %dms", System.currentTimeMillis() - t4));
            }

            SLLog(String.format("[TIME] 전체 parseAndSaveFromFile: %dms", System.currentTimeMillis() - totalStart));
            logMemory("parseAndSaveFromFile 완료");

            // currentVersion changes only here and in the reset paths, so a failed parse never
            // leaves memory claiming the new version.
            storageService.setLatestVersion(latestVersion);
            this.currentVersion = latestVersion;
            storageService.setHash(receivedHash);
            SLLog("Version, Hash 정보 저장 완료", "Version, Hash情報保存完了");

            // The same runnable type is posted on success and failure, built with 0 here and with
            // 1 in the catch block.
            mainHandler.post(new VersionCallbackRunnable(completion, 0));
        } catch (Exception e) {
            // All three views and the version are dropped, so the next check requests data as if
            // nothing were stored locally.
            this.serviceListResponse = null;
            this.serviceListTopResponse = null;
            serviceListOtherResponse = null;
            this.currentVersion = null;
            storageService.clearCache();
            ResponseServicePrizes.clearCache();
            ResponseServicePrizesTop.clearCache();
            ResponseServiceOthers.clearCache();
            mainHandler.post(new VersionCallbackRunnable(completion, 1));
        }
    }

    /**
     * Schedules one more version request after the delay: 3000 ms for service preparation, 0 for
     * the fallbacks. The wrapper clears the retry flag before passing the result on, so the caller
     * can schedule another retry once it has been answered.
     */
    private void retryVersionCheck(long delay, VersionCheckCallback completion) {
        VersionCheckCallback callbackWrapper = new VersionCheckCallback() {
            @Override
            public void onResult(Boolean result) {
                isRetryVersionCheck.set(false);
                completion.onResult(result);
            }
        };
        if (isRetryVersionCheck.get()) {
            callbackWrapper.onResult(null);
            return;
        }
        isRetryVersionCheck.set(true);
        // The retry request is started from a main-looper callback, after the delay has passed.
        mainHandler.postDelayed(() -> invokeRetryVersionCheck(this, callbackWrapper), delay);
    }

    /**
     * Static forwarder to onRetryResult for code outside this class.
     */
    public static void invokeRetryCallback(ServiceListManager self, VersionCheckCallback completion, Boolean result) {
        self.onRetryResult(completion, result);
    }

    public static void invokeRetryVersionCheck(ServiceListManager self, VersionCheckCallback completion) {
        self.retryVersionCheckNow(completion);
    }

    /**
     * Sends the same request as versionCheck but skips the busy flag, the queue and the failure
     * toast; its answer goes through the same response handling.
     */
    private void retryVersionCheckNow(VersionCheckCallback callbackWrapper) {
        networkService.checkVersion(currentVersion, new ServiceListNetworkService.NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                SLLog("재시도 버전 체크 성공", "リトライバージョンチェック成功");
                handleVersionCheckResponse(response, callbackWrapper);
            }

            @Override
            public void onFailure(Exception error) {
                SLLog("재시도 버전 체크 실패: " + error.getMessage(), "リトライバージョンチェック失敗: " + error.getMessage());
                callbackWrapper.onResult(null);
            }
        });
    }

    /**
     * Builds the top view from the full list without side effects. Items with an id starting with
     * "display-group" go to a separate list. Up to 9 root items whose start date is no earlier
     * than seven days before the reference date are kept. After those come children whose parent
     * was already kept and is not a booth.
     */
    public static ResponseServicePrizesTop buildTopResponse(ResponseServicePrizes source, Date referenceDate) {
        if (source == null || source.getData() == null) {
            return null;
        }
        ResponseServicePrizes.ServiceData data = source.getData();
        Calendar calendar = Calendar.getInstance();
        // A null reference date falls back to now.
        calendar.setTime(referenceDate != null ? referenceDate : new Date());
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        // The threshold is a "yyyy-MM-dd" string, so the check below is a plain string comparison.
        // A start date equal to the threshold is kept, and an empty start date always sorts before
        // it and is dropped. Locale.US keeps the digits ASCII.
        String thresholdDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());

        ArrayList<ServiceList> newPrizeList = new ArrayList<>();
        ArrayList<ServiceList> displayGroupList = new ArrayList<>();
        Set<String> topPrizeIds = new HashSet<>();

        // At most 9 new root prizes are taken; their non-booth children follow them
        int remainingTopRootSlots = 9;
        // Only one pass is made in list order, so a child is picked up only if its parent appears
        // earlier in the list.
        for (ServiceList item : data.getServiceList()) {
            if (item == null) {
                continue;
            }
            // A null id or parent id becomes "", so an item without a parent id is treated as a
            // root.
            String prizeId = item.id != null ? item.id : "";
            String parentId = item.parent_id != null ? item.parent_id : "";
            boolean isBooth = Boolean.TRUE.equals(item.is_booth);
            String serviceStartDate = item.service_startdate != null ? item.service_startdate : "";

            // Display groups are checked first: they are taken whatever their date or parent and
            // do not use a root slot.
            if (prizeId.startsWith("display-group")) {
                displayGroupList.add(item.copyForTopResponse());
                continue;
            }

            if (parentId.isEmpty()) {
                // Once the nine slots are used, every later root is skipped, even recent ones.
                // Children never use a slot.
                if (remainingTopRootSlots <= 0 || serviceStartDate.compareTo(thresholdDate) < 0) {
                    continue;
                }
                newPrizeList.add(item.copyForTopResponse());
                remainingTopRootSlots--;
                // A booth root still uses a slot, but its id is not recorded, so its children are
                // left out.
                if (!isBooth) {
                    topPrizeIds.add(prizeId);
                }
                continue;
            }

            // Non-booth children add their own id, so descendants follow in a chain. For example,
            // root R, child C and grandchild G, listed in that order, are all kept; a child of a
            // booth child is not.
            if (topPrizeIds.contains(parentId)) {
                newPrizeList.add(item.copyForTopResponse());
                if (!isBooth) {
                    topPrizeIds.add(prizeId);
                }
            }
        }

        // ResponseDetails is an inner class, so constructing it needs an enclosing
        // ResponseServicePrizesTop; this empty container exists only to supply one.
        ResponseServicePrizesTop container = new ResponseServicePrizesTop(null, null, null);
        return new ResponseServicePrizesTop(
                null,
                null,
                container.new ResponseDetails(newPrizeList, displayGroupList, data.getUpdateAt()));
    }

    /**
     * Clears the retry flag before forwarding, mirroring the wrapper built in retryVersionCheck.
     */
    private void onRetryResult(VersionCheckCallback completion, Boolean result) {
        isRetryVersionCheck.set(false);
        completion.onResult(result);
    }

    /**
     * Helper reached through invokeCallbackWithNull.
     */
    private static void callbackNull(VersionCheckCallback callback) {
        callback.onResult(null);
    }

    /**
     * Helper reached through invokeCallbackWithFalse; it is the only shown source of a false
     * result.
     */
    private static void callbackFalse(VersionCheckCallback callback) {
        callback.onResult(false);
    }

    /**
     * null with a stored version loads the local files anyway, using mode 1. null with no version
     * shows a modal that cannot be dismissed, and finished is never run. true loads the files
     * using mode 2. false runs finished at once without loading anything.
     */
    private void onStartVersionResult(Runnable finished, Boolean result) {
        if (result == null) {
            if (currentVersion != null) {
                loadAllServiceResponse(new ManagerTaskRunnable(this, finished, 1));
            } else {
                ModalHelper.getInstance().show("サービス準備中",
                        Collections.singletonList("景品の読み込みに問題が発生しました。\n後でもう一度お試しください！"), false, true, null);
                SLLog("버전 정보 없음 - 서비스 준비중", "バージョン情報なし - サービス準備中");
            }
        } else if (result) {
            loadAllServiceResponse(new ManagerTaskRunnable(this, finished, 2));
        } else {
            if (finished != null) {
                finished.run();
            }
        }
    }

    /**
     * Disk loading happens on a new thread; the caller's runnable is wrapped rather than run here.
     */
    private void loadAllServiceResponse(Runnable finished) {
        new Thread(new ManagerTaskRunnable(this, finished, 0)).start();
    }

    /**
     * Values are whole megabytes. For example, max 512, total 200 and free 50 give used 150, and
     * the reported free is max minus used, 362, not the runtime's own free figure.
     */
    private void logMemory(String tag) {
        long maxMB = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        long totalMB = Runtime.getRuntime().totalMemory() / (1024 * 1024);
        long freeMB = Runtime.getRuntime().freeMemory() / (1024 * 1024);
        long usedMB = totalMB - freeMB;
        SLLog(String.format("[MEM] %s — used:%dMB / total:%dMB / max:%dMB (free:%dMB)", tag, usedMB, totalMB,
                maxMB, maxMB - usedMB));
    }

    /**
     * Static forwarder used by the loading runnable.
     */
    public static void invokeLoadAllServiceResponse(ServiceListManager self, Runnable finished) {
        self.loadAllServiceResponseNow(finished);
    }

    /**
     * Reads the three views from disk on a background thread, then posts finished to the main
     * thread.
     */
    private void loadAllServiceResponseNow(Runnable finished) {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        long totalStart = System.currentTimeMillis();
        logMemory("loadAllServiceResponse 시작");

        long t0 = System.currentTimeMillis();
        File serviceListFile = storageService.getServiceListFile();
        // When the list file is missing, the field is not overwritten, so a list already in memory
        // is kept; the fallback load below runs only when the field is null.
        if (serviceListFile.exists()) {
            this.serviceListResponse = ResponseServicePrizes.loadFromJsonFile(serviceListFile);
        }
        if (this.serviceListResponse == null) {
            this.serviceListResponse = ResponseServicePrizes.loadFromFile();
        }
        SLLog("서비스 리스트 응답 로드: " + (this.serviceListResponse != null ? "성공" : "실패"), "サービスリストレスポンス読込: " + (this.serviceListResponse != null ? "成功" : "失敗"));
        SLLog(String.format("[TIME] ResponseServicePrizes load: %dms", System.currentTimeMillis() - t0));
        logMemory("ResponseServicePrizes load 후");

        t0 = System.currentTimeMillis();
        this.serviceListTopResponse = ResponseServicePrizesTop.loadFromFile();
        SLLog("Top 응답 로드: " + (this.serviceListTopResponse != null ? "성공" : "실패"), "Topレスポンス読込: " + (this.serviceListTopResponse != null ? "成功" : "失敗"));
        SLLog(String.format("[TIME] ResponseServicePrizesTop loadFromFile: %dms", System.currentTimeMillis() - t0));

        t0 = System.currentTimeMillis();
        this.serviceListOtherResponse = ResponseServiceOthers.loadFromFile();
        SLLog("Other 응답 로드: " + (this.serviceListOtherResponse != null ? "성공" : "실패"), "Otherレスポンス読込: " + (this.serviceListOtherResponse != null ? "成功" : "失敗"));
        SLLog(String.format("[TIME] ResponseServiceOthers loadFromFile: %dms", System.currentTimeMillis() - t0));

        // Missing derived views are rebuilt only when the main list file exists and parsed with
        // data.
        if (serviceListFile.exists() && this.serviceListResponse != null && this.serviceListResponse.getData() != null) {
            rebuildDerivedResponsesIfNeeded(serviceListFile);
        }
        SLLog(String.format("[TIME] 전체 loadAllServiceResponse: %dms", System.currentTimeMillis() - totalStart));
        logMemory("loadAllServiceResponse 완료");
        mainHandler.post(finished);
    }

    /**
     * Rebuilds only the views that failed to load and saves each rebuilt one. The top view's
     * seven-day window is measured from the reference date below, not from now. Errors while
     * rebuilding the others view are swallowed and leave it null.
     */
    private void rebuildDerivedResponsesIfNeeded(File serviceListFile) {
        Date referenceDate = buildTopReferenceDate(serviceListFile);
        if (this.serviceListTopResponse == null) {
            ResponseServicePrizesTop generatedTop = buildTopResponse(this.serviceListResponse, referenceDate);
            if (generatedTop != null) {
                this.serviceListTopResponse = generatedTop;
                generatedTop.saveToFile();
                SLLog("Top 응답 재생성 완료", "Topレスポンス再生成完了");
            }
        }
        if (this.serviceListOtherResponse == null) {
            try (java.io.FileInputStream fis = new java.io.FileInputStream(serviceListFile);
                    java.io.InputStreamReader reader = new java.io.InputStreamReader(fis,
                            java.nio.charset.StandardCharsets.UTF_8)) {
                ResponseServiceOthers fullResponse = ResponseServiceOthers.fromServiceListJson(reader);
                if (fullResponse != null && fullResponse.getData() != null) {
                    this.serviceListOtherResponse = new ResponseServiceOthers(null, null, fullResponse.getData());
                    this.serviceListOtherResponse.saveToFile();
                    SLLog("Other 응답 재생성 완료", "Otherレスポンス再生成完了");
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * File.lastModified returns 0 when the time can't be read, so the order is: file time, then
     * the list's update time, then now.
     */
    private Date buildTopReferenceDate(File serviceListFile) {
        long lastModified = serviceListFile.lastModified();
        if (lastModified > 0) {
            return new Date(lastModified);
        }
        if (this.serviceListResponse != null && this.serviceListResponse.getData() != null
                && this.serviceListResponse.getData().getUpdateAt() != null) {
            return this.serviceListResponse.getData().getUpdateAt();
        }
        return new Date();
    }

    /**
     * Static forwarder to onStartVersionResult.
     */
    public static void invokeStartWithVersion(ServiceListManager self, Runnable finished, Boolean result) {
        self.onStartVersionResult(finished, result);
    }

    /**
     * Static forwarder for the completion after a normal local load.
     */
    public static void invokeStartLocalLoaded(ServiceListManager self, Runnable finished) {
        self.startLocalLoaded(finished);
    }

    /**
     * Static forwarder for the completion after a failed check.
     */
    public static void invokeStartCallbackFinished(ServiceListManager self, Runnable finished) {
        self.startCallbackFinished(finished);
    }

    /**
     * Differs from startLocalLoaded only in the log text; finished may be null.
     */
    private void startCallbackFinished(Runnable finished) {
        SLLog("버전 체크 실패, 로컬 서비스리스트 로드 완료", "バージョンチェック失敗、ローカルサービスリスト読込完了");
        if (finished != null) {
            finished.run();
        }
    }

    private void startLocalLoaded(Runnable finished) {
        SLLog("로컬 서비스리스트 로드 완료", "ローカルサービスリスト読込完了");
        if (finished != null) {
            finished.run();
        }
    }

    /**
     * Static forwarder to onVersionCheckComplete.
     */
    public static void invokeVersionCheck(ServiceListManager self, VersionCheckCallback completion, Boolean result) {
        self.onVersionCheckComplete(completion, result);
    }

    /**
     * The flag is cleared and the queue taken before callbacks run, so a callback may start a new
     * check, and callers queued behind it wait for its own answer. The direct caller is notified
     * first, then queued callers in arrival order.
     */
    private void onVersionCheckComplete(VersionCheckCallback completion, Boolean result) {
        List<VersionCheckCallback> queued;
        synchronized (pendingVersionCheckCallbacks) {
            isProcessingVersionCheck.set(false);
            queued = new ArrayList<>(pendingVersionCheckCallbacks);
            pendingVersionCheckCallbacks.clear();
        }
        if (completion != null) {
            completion.onResult(result);
        }
        for (VersionCheckCallback pending : queued) {
            if (pending != null) {
                pending.onResult(result);
            }
        }
    }

    /**
     * Static forwarder to onVersionCheckResult.
     */
    public static void invokeHandleVersionCheckResult(ServiceListManager self, VersionCheckCallback finished, Boolean result) {
        self.onVersionCheckResult(finished, result);
    }

    /**
     * After a retry that still fails, the modal is shown; finished is called with every result.
     */
    private void onVersionCheckResult(VersionCheckCallback finished, Boolean result) {
        if (result == null) {
            ModalHelper.getInstance().show("サービス準備中",
                    Collections.singletonList("準備中です。\n後でもう一度お試しください！"), false, true, null);
            SLLog("서비스 준비중 - 재시도 실패", "サービス準備中 - リトライ失敗");
        }
        finished.onResult(result);
    }

    /**
     * Static forwarder through the two-language logger.
     */
    public static void invokeSLLog(ServiceListManager self, String ko, String ja) {
        self.logPatchMessage(ko, ja);
    }

    /**
     * Static forwarder that sends the login-invalid broadcast.
     */
    public static void invokeUserInvalidBroadcast(ServiceListManager self) {
        self.notifyUserInvalid();
    }

    /**
     * Static forwarder that reports null.
     */
    public static void invokeCallbackWithNull(VersionCheckCallback callback) {
        callbackNull(callback);
    }

    /**
     * Static forwarder that reports false.
     */
    public static void invokeCallbackWithFalse(VersionCheckCallback callback) {
        callbackFalse(callback);
    }

    /**
     * Korean and Japanese texts go to the debugger together; nothing is logged without debug mode.
     */
    public void SLLog(String ko, String ja) {
        if (debugger != null) {
            debugger.SLLog(ko, ja);
        }
    }

    /**
     * Single-text variant, used for the timing and memory lines.
     */
    public void SLLog(String message) {
        if (debugger != null) {
            debugger.SLLog(message);
        }
    }

    /**
     * These debugger controls do nothing when initialize was not given debugMode.
     */
    public void setDebuggerActivity(Activity activity) {
        if (debugger != null)
            debugger.setActivity(activity);
    }

    public void showDebugWindow() {
        if (debugger != null)
            debugger.showDebugWindow();
    }

    public void hideDebugWindow() {
        if (debugger != null)
            debugger.hideDebugWindow();
    }

    /**
     * Null until a parse or load succeeds, and again after clearCache or a failed parse.
     */
    public ResponseServicePrizes getServiceListResponse() {
        return serviceListResponse;
    }

    /**
     * Null under the same conditions; it can also stay null when the list has no data.
     */
    public ResponseServicePrizesTop getTopDataResponse() {
        return serviceListTopResponse;
    }

    /**
     * Null under the same conditions, and also when the others section is empty.
     */
    public ResponseServiceOthers getOthersDataResponse() {
        return serviceListOtherResponse;
    }

    /**
     * Returns "" instead of null, so callers can't tell an unset version from an empty one.
     */
    public String getCurrentVersion() {
        return currentVersion != null ? currentVersion : "";
    }

    /**
     * Clears storage, the three classes' static caches, the in-memory views and the version. The
     * next check therefore sends a null version, and onStartVersionResult no longer treats a
     * failure as having local data.
     */
    public void clearCache() {
        storageService.clearCache();
        ResponseServicePrizes.clearCache();
        ResponseServicePrizesTop.clearCache();
        ResponseServiceOthers.clearCache();
        this.serviceListResponse = null;
        this.serviceListTopResponse = null;
        serviceListOtherResponse = null;
        this.currentVersion = null;
        SLLog("캐시 초기화 완료", "キャッシュ初期化完了");
    }
}
