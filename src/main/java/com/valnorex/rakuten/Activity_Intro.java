/*
 * Runs the splash screen: on each resume it slides the crane image in from the right and fades in
 * the logo. A second later it checks for a network connection, then either asks for the market
 * status or shows a dialog that leads to Wi-Fi settings. An open market leads to auto-login or the
 * tutorial; a closed one shows a toast and finishes. moveMain shows a progress indicator and a
 * floating crane motion while ServiceListManager starts, then stops both and opens the main
 * screen.
 */
package com.valnorex.rakuten;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.valnorex.rakuten.component.StyledTextView;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.SoundHelper;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;
import com.valnorex.rakuten.utils.UtilNetworkInfo;

public class Activity_Intro extends Activity_Base {
    private StyledTextView intro_version;
    private View wrap;
    private ImageView logo_crane;
    ImageView logo_logo;
    /**
     * Intro sequence, built in onCreate and posted on handler by onResume and
     * onConfigurationChanged, so it must exist before either runs.
     */
    private Runnable anim;
    /**
     * handler carries only anim and market_handler only the delayed market check, so each can be
     * cleared without touching the other.
     */
    private Handler handler, market_handler;

    // Patching UI
    private ProgressBar patchIndicator;
    private android.animation.ValueAnimator floatingAnimator;
    /**
     * Wall-clock baseline for the floating motion; the update listener measures elapsed time from
     * here rather than using the animator's fraction.
     */
    private long floatingStartTime;

    /**
     * open ignores its status argument; the auto-login preference alone decides between
     * tryAutoLogin and the tutorial web screen.
     */
    final MarketStatusInterface createMarketStatusInterface() {
        return new MarketStatusInterface() {
            @Override
            public void open(int status) {
                if(globals.prefs.getAutoLoginFlag()) {
                    tryAutoLogin(Activity_Intro.this, globals);
                } else {
                    Intent intent = Activity_Web.createCallIntentTutorial(Activity_Intro.this);
                    startActivity(intent);
                }
            }
            @Override
            public void closed() {
                // Routed through runOnUiThread so the toast and finish run on the UI thread
                // whatever thread calls closed.
                runOnUiThread(this::finishOnMarketClosed);
            }

            private void finishOnMarketClosed() {
                globals.makeToast(MLString.localized("#shop_closing"));
                Activity_Intro.this.finish();
            }
        };
    }

    /**
     * Does nothing unless the app is visible. Only an Activity_Intro gets the indicator and crane
     * motion; any other activity goes straight to ServiceListManager.start.
     */
    public static void moveMain(Activity activity) {
        if (MyApplication.isActivityVisible()){
            if (activity instanceof Activity_Intro) {
                Activity_Intro intro = (Activity_Intro) activity;
                intro.showPatchUI();
                intro.startFloatingAnimation();
            }
            // Transition to Home
            ServiceListManager.getInstance().start(() -> {
                if (activity instanceof Activity_Intro) {
                    ((Activity_Intro) activity).stopPatchAnimations();
                }
                Intent intent = new Intent(activity, Activity_Main.class);
                // If Activity_Main is already in the task, the activities above it are cleared and
                // that instance is reused rather than a new one being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initLayout();

        // Cancels any pending market check and intro run, then replays the intro against the new
        // layout, so the check is not scheduled twice.
        market_handler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(anim, 0);
    }

    public void initLayout() {
        isLandscapeOrientation();


        ConstraintLayout.LayoutParams layoutLogo = (ConstraintLayout.LayoutParams) logo_logo.getLayoutParams();
        ConstraintLayout.LayoutParams layoutCrane = (ConstraintLayout.LayoutParams) logo_crane.getLayoutParams();
        // Landscape gives each logo half the constraint width and portrait 80%, each with its own
        // splash background.
        if (isLandscapeOrientation()) {
            //ロゴ
            layoutLogo.matchConstraintPercentWidth = 0.5f;
            layoutCrane.matchConstraintPercentWidth = 0.5f;

            wrap.setBackgroundResource(R.drawable.h_splash_bg);
        } else {
            layoutLogo.matchConstraintPercentWidth = 0.8f;
            layoutCrane.matchConstraintPercentWidth = 0.8f;

            wrap.setBackgroundResource(R.drawable.v_splash_bg);
        }

        // The edited params are written back and a layout is requested so the new percentages take
        // effect at once, including after a rotation.
        logo_logo.setLayoutParams(layoutLogo);
        logo_crane.setLayoutParams(layoutCrane);

        logo_logo.requestLayout();
        logo_crane.requestLayout();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        addTracker("イントロ");

        wrap = getViewById(R.id.intro_wrap);
        intro_version = getViewById(R.id.intro_version);
        logo_crane = getViewById(R.id.logo_crane);
        logo_logo = getViewById(R.id.logo_logo);
        patchIndicator = getViewById(R.id.patch_indicator);

        // Shows "Ver." followed by whatever getAppVersion returns.
        intro_version.setText("Ver." + globals.methods.getAppVersion());
        initLayout();

        handler = new Handler();
        market_handler=new Handler();
        // Slide the crane in from the right, then fade in the logo and check the market status
        anim = () -> {
            Rect craneRect = new Rect();
            Rect logoRect = new Rect();
            logo_crane.getGlobalVisibleRect(craneRect);
            logo_logo.getGlobalVisibleRect(logoRect);
            // The crane's translation is read before it is moved off-screen below, and it becomes
            // the slide's target, so the crane ends at its laid-out place.
            float craneX = logo_crane.getTranslationX();
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Deferred with post so getWidth reflects the laid-out size of the crane rather than
            // zero.
            logo_crane.post(() -> {
                // Puts the crane past the right edge: a 300 px crane on a 1080 px screen starts at
                // x = 1380.
                logo_crane.setX(logo_crane.getWidth() + metrics.widthPixels);
                logo_crane.animate().translationX(craneX).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        logo_logo.animate().alpha(1.0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // Runs one second after the logo fade ends, so the check comes
                                // about three seconds after the slide begins.
                                market_handler.postDelayed(() -> {
                                    // If the app has gone to the background, the check is dropped
                                    // and neither the market request nor the dialog appears.
                                    if(!MyApplication.isActivityVisible()) return;
                                    if(new UtilNetworkInfo().isAvailableConnection(Activity_Intro.this)) {
                                        getMarketStatus(createMarketStatusInterface());
                                        return;
                                    }
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Activity_Intro.this);
                                    alertDialog.setMessage(MLString.localized("#err_network_app_close"));
                                    alertDialog.setPositiveButton(MLString.localized("#dialog_setting"), (dialog, which) -> {
                                        // Opens Wi-Fi settings and closes the intro, so the whole
                                        // intro runs again on the next launch.
                                        startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                                        finish();
                                    });
                                    alertDialog.setNegativeButton(MLString.localized("#btn_confirm"), (dialog, which) -> finish());
                                    alertDialog.show();
                                }, 1000);
                            }
                        });
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }
                }).start();
            });
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume replays the full intro sequence from the off-screen position.
        handler.postDelayed(anim, 0);

    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_fadein_enter, R.anim.activity_fadeout_exit);
        // Only the pending anim post is removed; a market check already queued on market_handler
        // stays until onDestroy.
        handler.removeCallbacks(anim);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPatchAnimations();
        // Drops a market check still pending, so no dialog or market request follows a destroyed
        // screen.
        market_handler.removeCallbacksAndMessages(null);

        if(soundHelper!=null){
            soundHelper.stopAll();
            soundHelper=null;
        }

    }

    public void showPatchUI() {
        runOnUiThread(() -> {
            if (patchIndicator != null) {
                patchIndicator.setVisibility(View.VISIBLE);
            }
        });
    }

    public void startFloatingAnimation() {
        floatingStartTime = System.currentTimeMillis();
        // The 0 to 1 value is never read; the animator serves as a per-frame tick, and the
        // ten-second restarts cause no jump because motion follows elapsed time.
        floatingAnimator = android.animation.ValueAnimator.ofFloat(0f, 1f);
        floatingAnimator.setDuration(10000);
        floatingAnimator.setRepeatCount(android.animation.ValueAnimator.INFINITE);
        floatingAnimator.setRepeatMode(android.animation.ValueAnimator.RESTART);
        floatingAnimator.setInterpolator(new android.view.animation.LinearInterpolator());

        floatingAnimator.addUpdateListener(animation -> {
            if (logo_crane == null) return;
            long elapsed = System.currentTimeMillis() - floatingStartTime;

            // Swing rotation (+/- 5.7 degrees)
            double timeSec = elapsed / 1000.0;
            // Period is 2π/0.6 ≈ 10.5 s; at t = 0 rotation is 0, and at about 2.6 s it peaks at
            // about 5.7 degrees.
            float rotation = (float) Math.toDegrees(0.1 * Math.sin(timeSec * 0.6));

            // Slow breathing scale
            float scale = (float) (1.0 + 0.03 * Math.sin(timeSec * 0.8));

            // Scale moves between 0.97 and 1.03 with a period of 2π/0.8 ≈ 7.9 s, starting from 1.0
            // at t = 0.
            logo_crane.setRotation(rotation);
            logo_crane.setScaleX(scale);
            logo_crane.setScaleY(scale);
        });

        floatingAnimator.start();
    }

    /**
     * Can be called more than once: the null check skips a second cancel, and the crane always
     * returns to zero rotation and unit scale.
     */
    public void stopPatchAnimations() {
        if (floatingAnimator != null) {
            floatingAnimator.cancel();
            floatingAnimator = null;
        }
        if (logo_crane != null) {
            logo_crane.setRotation(0f);
            logo_crane.setScaleX(1f);
            logo_crane.setScaleY(1f);
        }
    }

}
