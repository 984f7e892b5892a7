/*
 * Full-screen translucent dialog that shows a web page inside a framed pop-up, with an animated
 * entrance and exit. onCreate wires a WebViewHelper to the WebView with a bridge, a progress bar
 * and default clients, loads the requested URL, and then starts the pop animation on the frame.
 * The close button and the back key both run the exit animation instead of dismissing directly.
 * show adjusts window flags so the dialog appears with the navigation bar hidden.
 */
package com.valnorex.rakuten.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.helper.PopAnimationHelper;
import com.valnorex.rakuten.helper.WebViewHelper;

public class DialogNoticeWebpage extends Dialog implements View.OnClickListener {
    private WebView webView;
    private String requestUrl;
    private Activity_Base activity_base;
    public Activity_Game activity_game = null;
    private Context context;
    private WebViewHelper webHelper;

    public PopAnimationHelper popHelper;
    private PopAnimationHelper.AnimFinishListener animFinishListener = null;
    private ViewGroup crane_pop_layout;
    private int frameDrawableID = R.drawable.popup_bg;

    /**
     * frameDrawableID picks the frame background; the two-argument constructor uses popup_bg.
     * setCancelable(false) stops the default cancel, and back is handled by the onBackPressed
     * override.
     */
    public DialogNoticeWebpage(Activity_Base context, String requestUrl, int frameDrawableID) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);    //no title
        this.context = context;
        this.requestUrl = requestUrl;
        activity_base = (Activity_Base) context;
        setCancelable(false);
        this.frameDrawableID = frameDrawableID;
        this.popHelper = new PopAnimationHelper(this.context, this);
    }

    public DialogNoticeWebpage(Activity_Base context, String requestUrl) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);    //no title
        this.context = context;
        this.requestUrl = requestUrl;
        activity_base = (Activity_Base) context;
        setCancelable(false);
        this.frameDrawableID = R.drawable.popup_bg;
        this.popHelper = new PopAnimationHelper(this.context, this);
    }

    private void setInit() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webView.loadUrl(requestUrl);
        View close = findViewById(R.id.img_close);
        close.setOnClickListener(this);
    }

    /**
     * Dismisses the dialog only when the web helper's started-external-app check returns true.
     */
    public void closeStartedExternalApp() {
        if(webHelper.lookAndClearStartedExternalAppFlag()) {
            dismiss();
        }
    }

    private void setLayout() {
        crane_pop_layout = findViewById(R.id.crane_pop_layout);
        webView = findViewById(R.id.view_body);

        // 0xFFFFFF has a zero alpha byte, so the WebView background is transparent.
        webView.setBackgroundColor(0xFFFFFF);
        webHelper = new WebViewHelper(context, webView, activity_base);
        webHelper.setBridge("VALNOREX");
        webHelper.setProgBar(findViewById(R.id.progress));
        webHelper.setDefaultChromeClient();
        webHelper.setDefaultWebClient();

        webHelper.setDialogInstance(this);

        crane_pop_layout.setBackgroundResource(frameDrawableID);
    }

    @Override
    public void onBackPressed() {
        popHelper.runExitAnimation(animFinishListener);
    }

    /**
     * Any click first hides the close image, which also stops it from taking further taps. Only
     * the cancel button or the close image starts the exit animation.
     */
    @Override
    public void onClick(View v) {
        findViewById(R.id.img_close).setVisibility(View.INVISIBLE);

        int id = v.getId();

        if (id == R.id.btn_cancel ||
                id == R.id.img_close) {
            popHelper.runExitAnimation(animFinishListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Drawable Shadow = getContext().getResources().getDrawable(R.color.shadow_black, null);
        getWindow().setBackgroundDrawable(Shadow);

        // setLayout must run before setInit, because setInit configures and loads the WebView that
        // setLayout looks up. The pop layout must be handed to popHelper before startAnimation.
        setContentView(R.layout.dialog_notice_webpage);
        setLayout();
        setInit();

        popHelper.setPopLayout(crane_pop_layout);
        popHelper.startAnimation();

        // activity_game is a public field that a caller can set before showing; when it is set,
        // its full-screen mode is reapplied after the dialog is built.
        if(null != activity_game) {
            activity_game.showFullScreen();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void show() {

        // The window is shown while not focusable, then the immersive-sticky and hide-navigation
        // flags are set on its decor view. Focus is allowed again afterwards so the dialog can
        // take input.
        int uiFlag = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        getWindow().setFlags(uiFlag, uiFlag);

        super.show();

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

}
