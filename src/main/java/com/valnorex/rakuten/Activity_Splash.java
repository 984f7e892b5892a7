/*
 * Opening screen that either sends an incoming deep link straight to the main screen or shows the
 * splash and then the intro screen. onCreate stores any link URI in the global data. When the user
 * is logged in and switchDeepLink finds a matching screen, the splash finishes before any layout
 * is set. Otherwise it resets some stored preferences, shows the version and, on Android 13 and
 * later, asks once for notification permission, creating the splash tasks only after the answer.
 * onResume posts the first SplashTask after 2 seconds; that task posts the second after another 2
 * seconds, and the second opens Activity_Intro and finishes.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valnorex.rakuten.global.GlobalData;

/**
 * スプラッシュ画面の管理クラス
 *
 */
public class Activity_Splash extends Activity_Base {
    /**
     * Runs the first SplashTask (type 0), which is posted from onResume and removed in onPause.
     */
    private Handler handler;
    private Runnable animation;
    /**
     * Runs the second SplashTask (type 1), which opens the intro screen.
     */
    private Handler intent_handler;
    private Runnable intent_anim;
    private TextView splash_version;
    private ImageView splash_ante_logo;
    private static boolean isInit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // ユニバーサルリンクの起動画面からの鎖
        {
            GlobalData globalData = MyApplication.getInstance().getGlobalData();
            Intent intent = getIntent();
            Uri uri = intent.getData();
            // The link is always stored in globalData. It is opened here and the splash is skipped
            // only when the user is already logged in and the link names a screen. Otherwise the
            // splash continues with the link kept.
            if (uri != null) {
                // Uniersal
                globalData.setWakeupUli(uri);
                // switchDeepLink has already started the main screen itself, so finish only
                // removes the splash from the stack.
                if (globalData.isLogin() && switchDeepLink(intent)) {
                    // 起動画面は表示しない
                    // This return comes before handler is created, so handler stays null. onResume
                    // checks for that.
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_splash);
        addTracker("スプラッシュ");
        handler = new Handler();
        intent_handler = new Handler();

        // Tablets are fixed to landscape and phones to portrait.
        if (globals.methods.isTablet(this)) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setMultiLangImage(R.id.imageSplashText , "@splash_text");
        // Clears the stored web view URL, prize list index, session id and link flag, so every
        // launch that reaches the splash starts from these values.
        globals.prefs.setWebViewUrl("");
        globals.prefs.setPrizeListIndex(0);
        globals.prefs.setPHPSESSID("");
        globals.prefs.setLink(false);
        splash_version = getViewById(R.id.splash_version);
        splash_version.setText("Ver." + globals.methods.getAppVersion());
        // Asked only once, on Android 13 and later; returning here defers startSplash until
        // onRequestPermissionsResult delivers the answer.
        if(!globals.prefs.getRequestedPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] {"android.permission.POST_NOTIFICATIONS"}, REQUEST_CODE_POST_NOTIFICATIONS);
                return;
            }
        }

        startSplash();
    }

    // スプライシュ画面の表示を開始する
    private void startSplash() {
        // Type 0 runs the first 2-second step and type 1 opens the intro; these are the runnables
        // that onResume and onPause post and remove.
        animation = new SplashTask(this , 0);
        intent_anim = new SplashTask(this , 1);
    }

    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 1001;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_POST_NOTIFICATIONS:
                // The flag is stored whatever the answer, so the request is never repeated, and
                // the splash continues whether or not permission was granted.
                globals.prefs.setRequestedPermission();
                startSplash();
                if(0 < grantResults.length && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first step fires 2000 ms after each resume.
        if (handler != null) handler.postDelayed(animation, 2000L);
        MyApplication.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_fadein_enter, R.anim.activity_fadeout_exit);
        // Both steps are removed, so a paused splash never opens the intro in the background; the
        // next onResume restarts the whole wait from the first step.
        handler.removeCallbacks(animation);
        intent_handler.removeCallbacks(intent_anim);
        MyApplication.activityPaused();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * SplashTask
     *
     * スプラッシュ画面の表示を行う
     *
     */
    private static class SplashTask implements Runnable {

        private Activity_Splash act;
        private int type;

        public SplashTask(Activity_Splash act , int type) {
            this.act  = act;
            this.type = type;
        }

        @Override
        public void run() {
            // Type 0 only schedules the second step; any other type opens the intro.
            if(type == 0) {
                act.startIntroDelay(act);
            }else {
                act.openIntroScreen(act);
            }
        }
    }

    /**
     * イントロ画面を表示する
     */
    public static void openIntroScreen(Activity_Splash act) {
        act.showIntroScreen();
    }

    /**
     * イントロ画面表示までの待ち時間を開始する
     *
     * @param act
     */
    public static void startIntroDelay(Activity_Splash act) {
        act.postIntroDelay();
    }

    /**
     * ディレイを入れる
     */
    private void postIntroDelay() {

        intent_handler.postDelayed(intent_anim, 2000);
    }

    /**
     * イントロ画面を表示する
     */
    private void showIntroScreen() {

        // スプラッシュが終了した後の画面へ遷移
        Intent introIntent = new Intent(getApplicationContext(), Activity_Intro.class);
        // finish follows, so going back from the intro does not return to the splash.
        introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_FROM_BACKGROUND);
        startActivity(introIntent);
        finish();
    }

    private boolean switchDeepLink(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri data = intent.getData();
        if (data == null) {
            return false;
        }
        // The host is taken as the screen name; for example, a link whose host is "mypage" opens
        // the my-page footer tab.
        String link = data.getHost();
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        // A missing url parameter is passed on as an empty string.
        String urlParam = data.getQueryParameter("url");
        if (urlParam == null) {
            urlParam = "";
        }
        // The host is matched by substring and the first match wins. "purchase_item" is checked
        // before "purchase" because it also contains "purchase".
        if (link.contains("prize")) {
            startActivity(Activity_Main.createIntentShowFooterDeepLink(this, Activity_Main.SHOW_PRIZE_LIST, urlParam));
        } else if (link.contains("mypage")) {
            startActivity(Activity_Main.createIntentShowFooterDeepLink(this, Activity_Main.SHOW_MY_PAGE, urlParam));
        } else if (link.contains("delivery") || link.contains("help")) {
            startActivity(Activity_Main.createIntentShowFooterDeepLink(this, Activity_Main.SHOW_DELIVERY, urlParam));
        } else if (link.contains("support") || link.contains("news")) {
            startActivity(Activity_Main.createIntentShowFooterDeepLink(this, Activity_Main.SHOW_SUPPORT, urlParam));
        } else if (link.contains("purchase_item")) {
            // For purchase items, the id query parameter is passed instead of url, and it is null
            // when absent.
            String itemID = data.getQueryParameter("id");
            startActivity(Activity_Main.createIntentShowFooterDeepLinkPurchaseItem(this, Activity_Main.SHOW_PURCHASE, itemID));
        } else if (link.contains("purchase")) {
            startActivity(Activity_Main.createIntentShowFooterDeepLink(this, Activity_Main.SHOW_PURCHASE, urlParam));
        } else {
            // No screen matches the host, so the splash goes on.
            return false;
        }
        return true;
    }
}
