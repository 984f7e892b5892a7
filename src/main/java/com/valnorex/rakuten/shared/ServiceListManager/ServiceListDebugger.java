package com.valnorex.rakuten.shared.ServiceListManager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ServiceListDebugger
 * <p>디버그 로그 UI 관리 클래스 ( 릴리즈 빌드 차단됨 )</p>
 */
public class ServiceListDebugger {

    private static final String TAG = "ServiceListDebugger";
    private static final int MAX_LOG_MESSAGES = 50;

    private Activity activity;
    private View debugView;
    private TextView logTextView;
    private List<String> logMessages;
    private Handler mainHandler;
    private SimpleDateFormat timeFormat;
    private WindowManager windowManager;

    /**
     * Static, so one setting applies to every debugger instance; the default is JP.
     */
    public static SLLogLanguage language = SLLogLanguage.JP;

    /**
     * ServiceListDebugger
     * @param activity Activity
     */
    public ServiceListDebugger(Activity activity) {
        this.activity = activity;
        this.logMessages = new ArrayList<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());


        // isReleaseBuild returns true, so this is skipped; messages are still collected in
        // logMessages without any UI.
        if (activity != null && !isReleaseBuild()) {
            setupDebugWindow();
        }
    }

    /**
     * 디버그 UI 설정
     */
    @SuppressLint("SetTextI18n")
    void setupDebugWindow() {

        // This method is also the target of the 100 ms retry, so a finishing or destroyed activity
        // ends the retry loop.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        // View work must happen on the main thread, so building is always posted to the main
        // looper.
        mainHandler.post(() -> buildDebugWindow());
    }

    /**
     * 디버그 윈도우 생성
     */
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    void buildDebugWindow() {

        try {
            // Retries through setupDebugWindow every 100 ms until the decor view exists or the
            // activity finishes or is destroyed.
            if (activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
                // 윈도우가 준비되지 않았으면 100ms 후에 재시도
                mainHandler.postDelayed(this::setupDebugWindow, 100);
                return;
            }

            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

            // 레이아웃 생성 - 수직 LinearLayout 생성(버튼, 텍스트뷰)
            LinearLayout mainLayout = new LinearLayout(activity);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setBackgroundColor(Color.argb(204, 0, 0, 0));  // 80% 불투명한 검은색
            mainLayout.setPadding(15, 15, 15, 15);

            // 제어 버튼 컨테이너 생성 - 수평 LinearLayout 생성(버튼)
            LinearLayout buttonContainer = new LinearLayout(activity);
            buttonContainer.setOrientation(LinearLayout.HORIZONTAL);  // 가로로 배치
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonContainer.setLayoutParams(containerParams);

            // 버튼 추가
            // Clear Button
            buttonContainer.addView(createButton("Clear",
                    Color.BLUE, v -> onClearButtonClicked(v)));
            // Close Button
            buttonContainer.addView(createButton("✕",
                    Color.RED, v -> onCloseButtonClicked(v)));

            mainLayout.addView(buttonContainer);

            // Log Text View Create
            logTextView = new TextView(activity);
            logTextView.setTextColor(Color.GREEN);
            logTextView.setTextSize(10);  // 매우 작은 폰트
            logTextView.setPadding(10, 10, 10, 0);

            // LogScroll View Create
            ScrollView scrollView = new ScrollView(activity);
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                    700,  // 가로 크기 고정
                    400); // 세로 크기 고정
            scrollView.setLayoutParams(scrollParams);
            scrollView.addView(logTextView);

            // 레이아웃에 스크롤 뷰 추가
            mainLayout.addView(scrollView);

            // 메인 레이아웃 저장
            debugView = mainLayout;

            // 화면 맨 아래 오른쪽 모서리에 배치, 여백 최소화
            FrameLayout.LayoutParams screenParams = new FrameLayout.LayoutParams(
                    730, // 로그 뷰 크기(700) + Left 패딩(30)
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Width 730 is the 700 px scroll view plus mainLayout's 15 px left and 15 px right
            // padding.
            screenParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            screenParams.bottomMargin = 255; // 아래에서 255px 띄움
            screenParams.rightMargin = 0; // 오른쪽 여백 없음

            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            // The view is overlaid on the activity's decor view. Any exception during building is
            // swallowed, and the window stays absent.
            decorView.addView(debugView, screenParams);
        } catch (Exception e) {
        }
    }


    /**
     * 버튼 생성 및 추가
     */
    private Button createButton(String text, int color, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // Alpha 76 of 255 is about 30%, giving a translucent tint of the given color.
        button.setBackgroundColor(Color.argb(76, Color.red(color), Color.green(color), Color.blue(color)));
        button.setTextSize(10);

        // 버튼 크기 & 여백 설정
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                130, 80); // 크기 (가로, 세로)
        buttonParams.setMargins(5, 0, 5, 10); // 상하좌우 여백 설정
        button.setLayoutParams(buttonParams);

        // 클릭 리스너 설정
        button.setOnClickListener(listener);

        return button;
    }

    /**
     * Always true, so showDebugWindow returns at once, and neither the constructor nor setActivity
     * builds the window.
     */
    private boolean isReleaseBuild() {
        return true;
    }


    /**
     * 클리어 버튼 핸들러
     *
     * @param v 클릭된 뷰
     */
    void onClearButtonClicked(View v) {
        clearLog();
    }

    /**
     * 닫기 버튼 핸들러
     *
     * @param v 클릭된 뷰
     */
    void onCloseButtonClicked(View v) {
        hideDebugWindow();
    }

    /**
     * 모든 로그 삭제
     */
    private void clearLog() {
        synchronized (logMessages) {
            logMessages.clear();
        }

        // "Log cleared" stays until the next logMessage refreshes the text from the now-empty
        // list.
        mainHandler.post(() -> showClearedLogText());
    }

    /**
     * 클리어 상태 로그 텍스트 표시
     */
    @SuppressLint("SetTextI18n")
    void showClearedLogText() {
        if (logTextView != null) {
            logTextView.setText("Log cleared");
        }
    }

    /**
     * 디버그 윈도우 삭제
     */
    void removeDebugView() {
        // debugView is cleared even if removal throws, so a later setActivity can build a fresh
        // window.
        if (debugView != null && activity != null) {
            try {
                // debugView를 Activity의 DecorView에서 제거
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.removeView(debugView);
            } catch (Exception e) {
            }
            debugView = null;
        }
    }

    /**
     * 윈도우 감춤
     */
    void setDebugViewHidden() {
        if (debugView != null) {
            debugView.setVisibility(View.GONE);
        }
    }

    /**
     * 다국어
     */
    public void SLLog(String krMessage, String jpMessage) {
        // Any language other than KR, including the default JP, uses the Japanese message.
        String logMessage = (language == SLLogLanguage.KR) ? krMessage : jpMessage;
        logMessage(logMessage);
    }

    /**
     * 기본 로그 출력
     *
     * @param message 출력할 로그
     */
    public void SLLog(String message) {
        logMessage(message);
    }

    /**
     * 로그 텍스트 새로고침
     */
    void refreshLogText() {
        if (logTextView == null) {
            return;
        }

        // StringBuilder를 사용하여 문자열 연결.
        StringBuilder sb = new StringBuilder();
        // Locked because logMessage may add entries from another thread while this text is built.
        synchronized (logMessages) {
            for (String message : logMessages) {
                sb.append(message).append("\n");
            }
        }

        logTextView.setText(sb.toString());

        // 스크롤을 최하단으로
        if (logTextView.getParent() instanceof ScrollView) {
            ScrollView scrollView = (ScrollView) logTextView.getParent();
            // Posted so the scroll runs after the ScrollView has laid out the new text; scrolling
            // at once could stop short of the last line.
            scrollView.post(() -> scrollLogToBottom(scrollView));
        }
    }

    /**
     * 스크롤을 제일 아래로 이동
     *
     * @param scrollView 대상 스크롤뷰
     */
    private static void scrollLogToBottom(ScrollView scrollView) {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /**
     * 메시지 로그 저장 및 UI 표시를 위한 동기화 처리 수행
     *
     * @param message 로그 메시지 내용
     */
    private void logMessage(String message) {
        // Callable off the main thread: only the list is touched, under its lock, and the TextView
        // update is posted to the main looper.
        // SimpleDateFormat is not thread-safe, so callers on different threads take turns.
        String timestamp;
        synchronized (timeFormat) {
            timestamp = timeFormat.format(new Date());
        }
        String logEntry = "[" + timestamp + "] " + message;

        synchronized (logMessages) {
            logMessages.add(logEntry);  // 새 로그 추가

            // Size is at most 51 here, so one removal restores the 50-entry limit.
            // ArrayList.remove(0) shifts the remaining entries down.
            if (logMessages.size() > MAX_LOG_MESSAGES) {
                logMessages.remove(0);  // 오래된 로그 제거
            }
        }

        mainHandler.post(() -> refreshLogText());   // 로그 텍스트 새로고침
    }

    /**
     * 디버그 윈도우 활성화
     */
    public void showDebugWindow() {
        // 릴리즈 빌드에서는 UI를 표시하지 않음
        if (isReleaseBuild()) {
            return;
        }

        // Without a view, this call only starts building. The new view is VISIBLE by default, so
        // no separate show is needed.
        if (debugView == null) {
            setupDebugWindow();
            return;
        }
        mainHandler.post(() -> setDebugVisible());
    }

    /**
     * 디버그윈도우 보이게 설정
     */
    void setDebugVisible() {
        if (debugView != null) {
            debugView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 디버그 윈도우 비활성화
     */
    public void hideDebugWindow() {
        // Hides with GONE instead of removing, so showDebugWindow can reshow the same view; only
        // destroy removes it.
        mainHandler.post(() -> setDebugViewHidden());
    }

    /**
     * 활동 설정
     */
    public void setActivity(Activity activity) {
        this.activity = activity;

        // UI가 아직 설정되지 않았고, 릴리즈 빌드가 아닐 때만 설정
        if (activity != null && debugView == null && !isReleaseBuild()) {
            setupDebugWindow();
        }
    }

    /**
     * 리소스 정리
     */
    public void destroy() {
        // Posted so removal runs after any pending build or visibility change already queued on
        // the main thread.
        mainHandler.post(this::removeDebugView);
    }

    // ======================== 테스트 코드 ========================

    /**
     * Test1 버튼 액션 - 버전 체크
     */
    private void test1Action() {
        SLLog("Test1 버튼 클릭됨 - 버전 체크",
                "Test1ボタンクリック - バージョンチェック");

        ServiceListManager.getInstance().versionCheck(result -> {
            if (result == null) {
            SLLog("버전 체크 실패 - 네트워크 또는 서버 오류",
                    "バージョンチェック失敗 - ネットワークまたはサーバーエラー");
            }
             else if (result) {
            // return true
            SLLog("버전 체크 완료 - 이미 최신 버전",
                    "バージョンチェック完了 - 既に最新バージョン");
            }
             else {
            // return false
            SLLog("버전 체크 완료 - 업데이트 완료!",
                    "バージョンチェック完了 - アップデート完了!");
        }
        });
    }

    /**
     * Test2 버튼 액션 - 캐시 초기화
     */
    private void test2Action() {
        SLLog("Test2 버튼 클릭됨 - 캐시 초기화",
                "Test2ボタンクリック - キャッシュ初期化");

        try {
            // Exceptions from clearCache are written to the log instead of propagating to the
            // caller.
            ServiceListManager.getInstance().clearCache();

            SLLog("캐시 초기화 완료",
                    "キャッシュ初期化完了");
        } catch (Exception e) {
            SLLog("캐시 초기화 실패: " + e.getMessage(),
                    "キャッシュ初期化失敗: " + e.getMessage());
        }
    }
}
