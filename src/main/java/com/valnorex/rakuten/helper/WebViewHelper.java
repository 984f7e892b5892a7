/*
 * Wraps an Android WebView for the app's activities. It configures the WebView's settings and user
 * agent, and installs a WebViewClient that decides which navigations stay in the page and which
 * become native actions. URLs in the app's custom scheme and in the overlay, browser, intent,
 * paypay, tel and market schemes become activity starts, popups, SNS login flows or external
 * intents. Some host pages trigger logout, login or prize-list handling. Login requests started
 * here report through the callback built by createLoginCallback, which loads follow-up pages into
 * the same WebView. A TLS error is accepted only for a server certificate equal to one bundled as
 * a raw resource.
 */
package com.valnorex.rakuten.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Game;
import com.valnorex.rakuten.Activity_Intro;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.Activity_Purchase;
import com.valnorex.rakuten.Activity_Splash;
import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.OAuth.AppleSignIn;
import com.valnorex.rakuten.OAuth.FacebookLogin;
import com.valnorex.rakuten.OAuth.GoogleLogin;
import com.valnorex.rakuten.OAuth.LineLogin;
import com.valnorex.rakuten.OAuth.TwitterLogin;
import com.valnorex.rakuten.OAuth.YahooLoginV2;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.EnumCategory;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WebViewHelper {

    /////////////////////////////////////////
    //static定数
    /////////////////////////////////////////
    private static final int[] CERTIFICATES = new int[] {R.raw.my_server_trust  };

    /////////////////////////////////////////
    //非公開インスタンス
    /////////////////////////////////////////
    Globals globals;
    /**
     * When true, the next onPageFinished clears back/forward history and resets the flag, leaving
     * the just-finished page as the only entry.
     */
    boolean isClearHistory = false;
    /**
     * Set by onReceivedError for ERROR_UNKNOWN and consumed by the next onPageFinished.
     */
    boolean isErrorPage = false;
    /**
     * Set through setIsPurchase; when true, an error page makes onPageFinished restart from the
     * first history entry.
     */
    boolean isPurchase = false;
    public WebView view;

    /**
     * Filled once by loadSSLCertificates; if it stays empty, every TLS error is cancelled.
     */
    ArrayList<SslCertificate> certificates = new ArrayList<>();
    /**
     * Created lazily by the first oauth_gl link and reused by later logins and by the logout page
     * branch.
     */
    GoogleSignInClient gglApiClient;

    private Context context;
    Activity_Base activity;
    /**
     * Built in the constructor by createJoinRequestCallback; the Facebook, cog and Apple paths
     * pass SNS credentials to it to save them and start the API login.
     */
    Activity_Web.RequestCallback callbackOAuthResult;
    public CCDefaultWebChromeClient ccWebChromeClient;
    ProgressBar progBar;
    /**
     * Receives page start and finish events and the change_locale notification; set through
     * setOnPageCallback.
     */
    OnPageCallback onPageCallback;
    Dialog dialogInstance;
    /**
     * Facebook SDK callback manager created when an oauth_fb link is handled; it is null before
     * that and is what getCallbackManagerFB returns.
     */
    CallbackManager fbOAuthCallback = null;
    /**
     * Set only when an intent: link started an external activity; read and reset by
     * lookAndClearStartedExternalAppFlag.
     */
    boolean isStartedExternalApp = false;

    //popup
    DialogNoticeWebpage popup;
    DialogInterface.OnDismissListener listener = new Dialog.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            popup = null;
        }
    };


    /**
     * Assigns view and activity before setWebSetting because it reads the activity's user agent
     * suffix, and before loadSSLCertificates because it opens the activity's raw resources.
     */
    public WebViewHelper(Context context, WebView wv, Activity_Base a) {
        this.view = wv;
        this.context = context;
        globals = Globals.getInstance(context);
        activity = a;
        setWebSetting();

        // Registers this helper in a static field of Activity_Base; each newly constructed helper
        // replaces the previous one there.
        Activity_Base.webViewHelper = this;

        callbackOAuthResult = createJoinRequestCallback(globals, activity);

        loadSSLCertificates();
    }

    public void setDialogInstance(Dialog dialogInstance) {
        this.dialogInstance = dialogInstance;
    }

    /**
     * Forwards the bar to the chrome client if setDefaultChromeClient already ran; if that runs
     * later it picks up this field, so either order works.
     */
    public void setProgBar(ProgressBar progBar) {
        this.progBar = progBar;
        if(null != ccWebChromeClient)
            ccWebChromeClient.setProgBar(progBar);
    }

    public void setIsPurchase(boolean isPurchase) {
        this.isPurchase = isPurchase;
    }

    /**
     * Each call creates a new BridgeHelper and exposes it to page JavaScript under the given name;
     * WebView makes the object visible to scripts only from the next page load.
     */
    public void setBridge(String name) {
        BridgeHelper helper = new BridgeHelper(context, view);
        view.addJavascriptInterface(helper, name);
    }

    /**
     * Replaces any current client with a fresh one from createWebViewClient; until this is called,
     * this class intercepts no URLs.
     */
    public void setDefaultWebClient() {
        view.setWebViewClient(createWebViewClient());
    }

    public WebViewClient createWebViewClient() {
        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieManager.getInstance().getCookie(url);

                // progBar must be set with setProgBar before any page loads, since both page
                // callbacks use it without a null check.
                progBar.setVisibility(View.GONE);

                if(true == isErrorPage) {
                    isErrorPage = false;
                    if(true == isPurchase) {
                        // The URL of entry 0 is read before clearHistory, because clearing drops
                        // the earlier entries and the first URL could no longer be read
                        // afterwards.
                        String firstUrl = view.copyBackForwardList().getItemAtIndex(0).getUrl();
                        view.clearHistory();
                        view.loadUrl(firstUrl);
                    }
                }

                if(true == isClearHistory) {
                    view.clearHistory();
                    isClearHistory = false;
                }

                // The listener is notified last, after the progress bar and history updates.
                if(null != onPageCallback) {
                    onPageCallback.onPageFinished(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shows the bar at the start of each load; onPageFinished hides it again.
                progBar.setVisibility(View.VISIBLE);

                super.onPageStarted(view, url, favicon);

                if(null != onPageCallback) {
                    onPageCallback.onPageStarted(view, url);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Reduces the request-based error callback to the legacy signature, so both API
                // levels share one rule.
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only ERROR_UNKNOWN marks the page as an error page; host lookup, timeout and all
                // other codes leave the flag unchanged.
                if( errorCode == WebViewClient.ERROR_UNKNOWN ){
                    isErrorPage = true;
                }
            }


            // Accepts a TLS error only when the server certificate equals a bundled one. First the
            // toString forms must match. Then each key that SslCertificate.saveState writes for
            // the bundled certificate is compared with the received bundle: byte arrays by content
            // with Arrays.equals, other values with equals. A key whose received value is null is
            // not compared, and keys present only in the received bundle are not checked. With no
            // match the load is cancelled.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                SslCertificate receivedCertificate = error.getCertificate();
                final Bundle receivedCertificateBundle = SslCertificate.saveState(receivedCertificate);

                // proceed only if the received certificate matches one of the bundled certificates
                for (SslCertificate certificate : certificates) {

                    // The string comparison is a quick filter; only certificates that pass it get
                    // the key-by-key check.
                    if (TextUtils.equals(receivedCertificate.toString(), certificate.toString())) {

                        Bundle bundle = SslCertificate.saveState(certificate);

                        boolean isEqual = true;
                        for (String key : bundle.keySet()) {
                            Object b = bundle.get(key);
                            Object r = receivedCertificateBundle.get(key);

                            if (b instanceof byte[] && r instanceof byte[]) {
                                if (!Arrays.equals((byte[]) b, (byte[]) r)) {
                                    isEqual = false;
                                    break;
                                }
                            } else {
                                if (r != null && !r.equals(b)) {
                                    isEqual = false;
                                    break;
                                }
                            }
                        }

                        if (isEqual) {
                            // proceed() continues this load with the received certificate, and
                            // return skips the cancel below.
                            handler.proceed();
                            return;
                        }
                    }
                }

                // Reached when certificates is empty or nothing matched, so the page load stops.
                handler.cancel();

                error.getPrimaryError();
            }


            // Both overloads funnel into urlLoading; returning true keeps the WebView from loading
            // the URL, false lets it load.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                Uri uri = req.getUrl();
                return urlLoading(view, uri.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return urlLoading(view, url);
            }

            // Turns an intent: URL into an Intent and starts it when some activity resolves it,
            // returning true only in that case. BROWSABLE is added, and the explicit component of
            // the intent and of its selector is cleared, so resolution goes to activities that
            // declare the browsable category rather than to one named in the URL. A malformed URL
            // leaves intent null and returns false. Without a handler, the browser_fallback_url
            // extra, if present, is loaded here with history cleared, and the method still returns
            // false.
            private boolean onLoadIntentSchemeUrl(WebView view, String url) {
                Intent intent = null;
                try {
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ignored) {
                    /**NOP**/
                }
                if (intent == null) {
                    return false;
                }

                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                Intent selector = intent.getSelector();
                if (selector != null) {
                    selector.addCategory(Intent.CATEGORY_BROWSABLE);
                    selector.setComponent(null);
                }

                if (activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    activity.startActivity(intent);
                    return true;
                }

                // Fallback.
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (TextUtils.isEmpty(fallbackUrl)) {
                    return false;
                }

                view.loadUrl(fallbackUrl);
                view.clearHistory();

                return false;
            }

            // Dispatches on the URL scheme. The app's custom scheme and the overlay, browser,
            // intent and paypay schemes are always consumed with true. Any other scheme falls to
            // the last branch, which mostly lets the WebView load the page with false after side
            // effects such as clearing login data; it consumes only tel, market with an installed
            // handler, and the bare prizes list path.
            private boolean urlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);

                if (uri.getScheme().equals("valnorex")) {
                    // link=true anywhere in the URL sets the link preference; within this class
                    // only clearLoginData resets it.
                    if(url.contains("link=true")) {
                        globals.prefs.setLink(true);
                    }

                    String host = uri.getHost();

                    // The host picks the native action; an unknown host does nothing but is still
                    // consumed by the return true at the end of this branch.
                    if (host.equals("mypage")) {
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_MY_PAGE));
                    } else if (host.equals("toppage")) {
                        // Restarts the app from the splash screen and finishes the current
                        // activity.
                        Intent intent = new Intent(activity, Activity_Splash.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else if (host.equals("logout")) {
                        // Clears stored credentials, cookies and session, returns to the intro
                        // screen, marks the app logged out, and disconnects InfoHelper's MQTT
                        // connection if an instance exists.
                        clearLoginData();
                        globals.prefs.setPHPSESSID("");

                        Intent intent = new Intent(activity, Activity_Intro.class);
                        activity.startActivity(intent);
                        activity.finish();

                        MyApplication.getInstance().getGlobalData().setLogin(false);

                        if (InfoHelper.instance != null) {
                            InfoHelper.instance.disconnectMQTT();
                        }

                    } else if (host.equals("login")) {
                        // Exactly two query names take the email path: for example
                        // ?user_id=a&password=b saves both values and requests email auth. Zero,
                        // one or three names fall to requestApiOAuthLogin instead. Two names other
                        // than user_id and password leave a value empty and lead to login
                        // selection.
                        if (2 == uri.getQueryParameterNames().size()) {
                            String mail = "";
                            String password = "";
                            {
                                List<String> userIds = uri.getQueryParameters("user_id");
                                if (null != userIds && 0 < userIds.size()) {
                                    mail = userIds.get(0);
                                    globals.prefs.setMailAddress(mail);
                                }
                            }
                            {
                                List<String> passwords = uri.getQueryParameters("password");
                                if (null != passwords && 0 < passwords.size()) {
                                    password = passwords.get(0);
                                    globals.prefs.setPassword(password);
                                }
                            }

                            // A missing or empty mail or password wipes login data and sends the
                            // user to choose a login method.
                            if (TextUtils.isEmpty(mail) || TextUtils.isEmpty(password)) {
                                clearLoginData();
                                activity.startActivity(Activity_Web.createCallIntentSelectLogin(activity));
                                activity.finish();
                            } else {
                                globals.prefs.clearOAuthLogin();
                                Activity_Base.requestApiEmailRequestAuth(activity, Globals.getInstance(activity), mail, password, createLoginCallback(activity, true));
                            }
                        } else {
                            Activity_Base.requestApiOAuthLogin(activity, Globals.getInstance(activity),createLoginCallback(activity, true));
                        }
                    } else if (host.equals("getlist")) {
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_MY_PAGE));
                    } else if (host.equals("support") || host.equals("news")) {
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_SUPPORT));
                    } else if (host.equals("delivery") || host.equals("help")) {
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_DELIVERY));
                    } else if (host.equals("prize")) {
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_PRIZE_LIST));
                    } else if (host.equals("purchase")) {
                        activity.startActivity(Activity_Main.createIntentShowFooterURLScheme(activity, Activity_Main.SHOW_PURCHASE));


                    } else if (host.equals("oauth_fb")) {
                        // Logs out of any earlier Facebook session, then drives the SDK login by
                        // clicking a LoginButton built in code; the callback manager built with
                        // callbackOAuthResult is kept in fbOAuthCallback.
                        FacebookLogin.logout();
                        LoginButton btn = new LoginButton(activity);
                        fbOAuthCallback = FacebookLogin.jointResultCallback(callbackOAuthResult, btn);
                        btn.performClick();
                    } else if (host.equals("oauth_tw")) {
                        TwitterLogin.login(activity);
                    } else if (host.equals("oauth_gl")) {
                        if (gglApiClient == null) {
                            gglApiClient = createGoogleApiClient();
                        }
                        GoogleLogin.login(activity, gglApiClient);
                    } else if (host.equals("oauth_ln")) {
                        activity.getLocalClassName();
                        LineLogin.callLoginActivity(activity);
                    } else if (host.equals("oauth_yh")) {
                        YahooLoginV2.getAuthenticationCode(activity);
                    } else if (host.equals("cog")) {
                        // Passes the query values token, user_email, user_name and provider_id
                        // straight to callbackOAuthResult as a COG login with an empty secret.
                        String accessToken = uri.getQueryParameter("token");
                        String mailAddress = uri.getQueryParameter("user_email");
                        String nickName = uri.getQueryParameter("user_name");
                        String providerId = uri.getQueryParameter("provider_id");
                        callbackOAuthResult.success(mailAddress, nickName, accessToken + "", providerId, SNSLoginType.COG, "");
                    } else if (host.equals("ccsms_auth")) {
                        activity.startActivity(Activity_Main.createIntentShowFooter(activity, Activity_Main.SHOW_MY_PAGE));
                    } else if (host.equals("session_expired")) {
                        Activity_Base.tryAutoLogin(activity, globals);

                    } else if (host.equals("change_locale")) {
                        // Only the first locale value is used, and a URL without a locale
                        // parameter does nothing. The saved WebView URL is emptied, the locale
                        // settings page is loaded under the new language path, and then the page
                        // callback and a ticker refresh follow.
                        List<String> locales = uri.getQueryParameters("locale");
                        if (locales.size() > 0) {
                            LangUtil.SUPPORT_LANG lang = LangUtil.SUPPORT_LANG.toEnum(locales.get(0));
                            MLString.chageLang(activity, lang);
                            globals.prefs.setWebViewUrl("");
                            view.loadUrl(Constants.WEBVIEW_HOST + LangUtil.getLangPath() + "/settings/locale");
                            view.clearHistory();
                            onPageCallback.onChangelang();
                            Activity_Base.requestApiTicker(activity, globals);
                        }

                    } else if (host.equals("oauth_ap")) {
                        // Starts the web-based Apple sign-in inside this WebView; its callback URL
                        // is caught by the Apple callback branch further down.
                        view.loadUrl(AppleSignIn.createAuthorizationURI());
                        view.clearHistory();

                    } else if (host.equals("closebonus")) {
                        // Errors from dismiss are swallowed; if dismiss throws, the static
                        // popupDialog reference is left set.
                        try {
                            if (Activity_Base.popupDialog != null) {
                                Activity_Base.popupDialog.dismiss();
                                Activity_Base.popupDialog = null;
                            }
                        }catch (Exception e){
                            /**NOP**/
                        }
                    }else if (host.equals("agreed")) {
                        // Consumes agreement_list one entry per agreed link. For example, with
                        // [terms, privacy] the first link loads the terms page and the second
                        // loads the privacy policy page, which is used for any entry other than
                        // terms. A third link finds the list empty, opens the TOP game list and
                        // finishes this activity.
                        if(globals.contents.agreement_list.size() > 0) {
                            String langPath = LangUtil.getLangPath();
                            String s = Constants.WEBVIEW_HOST + langPath + URLs.URL_AGREEMENT_PRIVACY_POLICY.getValue();
                            String type = globals.contents.agreement_list.remove(0);
                            if(type.equals("terms")){
                                s = Constants.WEBVIEW_HOST + langPath + URLs.URL_AGREEMENT_TERMS.getValue();
                            }
                            String agreementUrl = s;
                            // agreementUrl is a separate final copy because s is reassigned and
                            // could not be captured by the lambda; the load is posted to the UI
                            // thread.
                            activity.runOnUiThread(() -> view.loadUrl(agreementUrl));
                        }else{
                            activity.startActivity(Activity_Main.createIntentShowGameList(activity, EnumCategory.TOP.getValue()));
                            activity.finish();
                        }
                    } else if (host.equals("purchase_item")) {
                        List<String> id_list = uri.getQueryParameters("id");
                        // Only the first id is used; an empty id starts nothing.
                        String id = id_list.get(0);
                        if(!TextUtils.isEmpty(id)) {
                            Activity_Purchase.startPurchaseActivity(activity, id);
                        }
                    } else if (host.equals("registered")) {
                        //ログインしているアカウントを破棄して空にする
                        clearLoginData();
                        //引数のうち必要なシンプルログインキーの取り出し
                        List<String> keyList = uri.getQueryParameters("user_key");
                        // A registered link without user_key only shows a toast, and login data
                        // has already been cleared by then.
                        if (keyList.size() < 1) {
                            globals.makeToast("no user key");
                            return true;
                        }
                        String uKey = keyList.get(0);
                        // The key is saved before the simple auth request, which reports through
                        // Activity_Base.createLoginRequestCallback rather than
                        // createLoginCallback.
                        Prefs.getInstance().setSimpleLoginKey(uKey);
                        //パラメータを利用してログインリクエスト
                        Activity_Base.requestApiSimpleRequestAuth(activity, Globals.getInstance(activity), uKey, Activity_Base.createLoginRequestCallback(activity, globals));
                        return true;
                    } else if (host.equals("done-pay")) {
                        activity.getLocalClassName();
                        // A completed payment reloads the main screen's WebView or closes the
                        // charge dialog in the game screen; other activity types get no action.
                        if (activity instanceof Activity_Main) {
                            ((Activity_Main) activity).reloadWebview();
                        } else if(activity instanceof Activity_Game) {
                            ((Activity_Game) activity).closeChargeDialog();
                        }
                    } else if (host.equals("reloadprizelist")) {
                        activity.startActivity(Activity_Main.createIntentReloadPrizeList(activity, 2));
                    }else if (host.equals("retrypurchase")) {
                        activity.checkIncompletePurchese(false);
                    }
                    return true;
                } else if (uri.getScheme().equals("overlay")) {
                    String pageUrl = url.substring("overlay://".length());
                    //スキームに//が挟まってるので元に戻す
                    //先にhttpsがあったら:も省略
                    if(!pageUrl.contains("://")) {
                        pageUrl = pageUrl.replace("https//", "https://");
                    }

                    // close dismisses the hosting dialog and the current popup if either exists;
                    // any other target opens a new popup, whose dismissal resets popup through
                    // listener.
                    if(pageUrl.equals("close")) {
                        if(null != dialogInstance)
                            dialogInstance.dismiss();
                        if(null != popup){
                            popup.dismiss();
                            return true;
                        }
                    }else{
                        popup = Activity_Base.ShowPopup(activity, pageUrl, listener);
                        return true;
                    }
                    return true;
                } else if (uri.getScheme().equals("browser")) {
                    String pageUrl = url.substring("browser://".length());
                    //スキームに//が挟まってるので元に戻す
                    try {
                        //encode decode
                        pageUrl = URLDecoder.decode(pageUrl, "utf-8");
                    }catch (Exception e){
                        /**NOP**/
                    }
                    //先にhttpsがあったら:も省略
                    if(null != pageUrl && !pageUrl.contains("://")) {
                        pageUrl = pageUrl.replace("https//", "https://");
                    }

                    if(!TextUtils.isEmpty(pageUrl) && URLUtil.isValidUrl(pageUrl)) {
                        Uri browser_uri = Uri.parse(pageUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, browser_uri);
                        // NEW_TASK starts the viewer in its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        return true;
                    }
                    return true;
                } else if(uri.getScheme().equals("intent")) {
                    // Both outcomes consume the URL; only a started external activity sets
                    // isStartedExternalApp.
                    if(true == onLoadIntentSchemeUrl(view, url)) {
                        isStartedExternalApp = true;
                        return true;
                    } else {
                        return true;
                    }
                } else if(uri.getScheme().equals("paypay")) {
                    // paypay links are consumed without any action, so the WebView does not try to
                    // load them.
                    return true;
                } else {
                    // On the host's logout page, login data is cleared and the WebView still loads
                    // the page, because this branch ends at return false.
                    if (url.equals(Constants.WEBVIEW_HOST + "/logout")) {
                        clearLoginData();

                        switch (globals.prefs.getOAuthLoginType()) {
                            case LINE:
                                LineLogin.logout(activity);
                                break;
                            case GOOGLE:
                                GoogleLogin.logout(gglApiClient);
                                break;
                            case TWITTER:
                                TwitterLogin.logout();
                                break;
                            case FACE_BOOK:
                                FacebookLogin.logout();
                                break;
                            default:
                                break;
                        }
                    } else if (uri.getScheme().equals("tel")) {
                        // ACTION_DIAL opens the dialer with the number filled in; the call is
                        // placed only if the user starts it.
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        activity.startActivity(intent);
                        return true;
                    } else if (url.contains(Constants.WEBVIEW_HOST + "/login/apple/callback")) {

                        // The callback parameters are parsed before the getters read them;
                        // returning false lets the callback page load as well.
                        AppleSignIn.setCallbackParam(uri);
                        callbackOAuthResult.success(AppleSignIn.getEmail(), "", AppleSignIn.getIdToken(), AppleSignIn.getProviderId(), SNSLoginType.APPLE, "");
                        return false;
                    } else if (url.equals(Constants.WEBVIEW_HOST + "/login") && globals.prefs.getAutoLoginFlag()) {
                        // With auto-login on, a visit to the login page also opens the prize list
                        // screen while the WebView loads the page.
                        activity.startActivity(Activity_Main.createIntentShowFooter(activity, Activity_Main.SHOW_PRIZE_LIST));
                    } else if (uri.getScheme().equals("market")) {
                        // market://を処理する
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                            return true;
                        } catch (ActivityNotFoundException e) {
                            Uri uri2 = Uri.parse(url);
                            view.loadUrl("http://play.google.com/store/apps/" + uri2.getHost() + "?" + uri2.getQuery());
                            return false;
                        }
                    } else if (url.contains("leave/done")) {
                        // Account leave completion clears login data and the session, opens login
                        // selection and finishes this activity.
                        clearLoginData();
                        globals.prefs.setPHPSESSID("");

                        activity.startActivity(Activity_Web.createCallIntentSelectLogin(activity));
                        activity.finish();
                    }else if ((url.contains(Constants.WEBVIEW_HOST + "/prizes"))
                            || (url.contains(Constants.WEBVIEW_HOST + "/play"))) {
                        // Only the exact paths /prizes and /prizes/ are intercepted; deeper paths
                        // such as /prizes/5 and all /play paths load normally. For the exact
                        // paths, the URI is stored as the wake-up URI in global data and the game
                        // list opens with the ALL category.
                        Uri uli = Uri.parse(url);
                        String path = uli.getPath();
                        if (path.equals("/prizes")
                                || path.equals("/prizes/")
                                ) {

                            MyApplication.getInstance().getGlobalData().setWakeupUli(uli);
                            activity.startActivity(Activity_Main.createIntentShowGameList(activity, EnumCategory.ALL.getValue()));
                            return true;
                        }
                    }else if (url.contains("code/done")) {
                            // Marks the prize list for refresh and lets the page load.
                            MyApplication.getInstance().getGlobalData().setNeedRefreshPrizeList(true);
                    }
                }

                return false;
            }
        };

        return mWebViewClient;

    }

    public GoogleSignInClient createGoogleApiClient() {
        return GoogleLogin.getApiClient(activity);
    }

    public CallbackManager getCallbackManagerFB() {
        return fbOAuthCallback;
    }

    /**
     * Saves SNS login results to prefs and starts the matching API login. id is stored as the
     * nickname; ordinal 0 of SNSLoginType clears the stored SNS type and any other ordinal stores
     * it. Token, mail, provider id and secret are saved next. NONE goes through email auth with an
     * empty password, every other type through requestApiOAuthLogin, and both report to
     * createLoginCallback with automatic screen moves. A failure only shows a toast.
     */
    public Activity_Web.RequestCallback createJoinRequestCallback(final Globals globals, final Activity_Base activity) {
        return new Activity_Web.RequestCallback() {

            @Override
            public void success(String mail, String id, String token, String provider_id, SNSLoginType loginType, String accessSecret) {
                globals.prefs.setUserNick(id);
                switch (loginType.ordinal()) {
                    case 0:
                        globals.prefs.clearOAuthLogin();
                        break;
                    default:
                        globals.prefs.setOAuthLogin(loginType);
                        break;
                }
                loginType.getProviderName();
                globals.prefs.setAccessToken(token);
                globals.prefs.setMailAddress(mail);
                globals.prefs.setOAuthProviderID(provider_id);
                globals.prefs.setOAuthProviderSecret(accessSecret);
                if (loginType == SNSLoginType.NONE) {
                    Activity_Base.requestApiEmailRequestAuth(activity, Globals.getInstance(activity), mail, "", createLoginCallback(activity, true));
                } else {
                    Activity_Base.requestApiOAuthLogin(activity, Globals.getInstance(activity), createLoginCallback(activity, true));
                }
            }

            @Override
            public void failure(String msg) {
                globals.makeToast(msg);
            }
        };
    }

    /**
     * Resets every stored credential and session field to empty, zero or false. It then clears the
     * WebView cache including disk files, its history, and all cookies, so the next page starts
     * without a session.
     */
    final void clearLoginData() {
        globals.prefs.clearOAuthLogin();
        globals.prefs.setAutoLoginFlag(false);
        globals.prefs.setPHPSESSID("");
        globals.prefs.setLink(false);
        globals.prefs.setUserId(0);
        globals.prefs.setUserKey("");
        globals.prefs.setUserNick("");
        globals.prefs.setMailAddress("");
        globals.prefs.setPassword("");
        globals.prefs.setSimpleLoginKey("");
        view.clearCache(true);
        view.clearHistory();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Builds the HTTP callback for login requests; each handler first dismisses the activity's
     * progress view. WebView calls are posted with runOnUiThread because a WebView must be driven
     * from the UI thread.
     */
    public Connects.HttpCallback createLoginCallback(final Activity_Base a, final boolean isAutoMove) {
        return new Connects.HttpCallback() {
            @Override
            public void onHttpTimeout(URLs url, String msg) {
                a.dismissViewProgress();
                UtilLog.info("Timeout");
                globals.makeToastUIThread(a, msg);
            }

            @Override
            public void onHttpFailed(URLs url, String msg, String result, ResponseBase res) {
                a.dismissViewProgress();
                UtilLog.info("Failed");
                String t_result = "";
                // A null or empty result is treated as 2006, which loads the login page.
                if (result == null || result.equals("")) {
                    t_result = "2006";
                } else {
                    t_result = result;
                }
                globals.makeToastUIThread(a, msg);

                // Codes not listed here only show the toast.
                switch (Integer.parseInt(t_result)) {
                    case 2005:
                        String provider_name = globals.prefs.getOAuthLoginType().getProviderName();
                        String myIntroduction = globals.prefs.getUserNick();
                        String userId = globals.prefs.getMailAddress();
                        String oAuthProviderID = globals.prefs.getOAuthProviderID();
                        // Fills URL_REGISTED_OAUTH_FORMAT with host, language path, provider name,
                        // nickname, mail and provider id, in that order; these are the values
                        // createJoinRequestCallback saved.
                        String termURL = String.format(URLs.URL_REGISTED_OAUTH_FORMAT.getValue(), Constants.WEBVIEW_HOST, LangUtil.getLangPath(), provider_name, myIntroduction, userId, oAuthProviderID);
                        a.runOnUiThread(() -> view.loadUrl(termURL));
                        break;
                    case 2006:
                        a.runOnUiThread(() -> view.loadUrl(Constants.WEBVIEW_HOST + URLs.URL_LOGIN.getValue()));
                        break;
                    case 2007:
                        globals.prefs.getOAuthLoginType().getProviderName();
                        a.runOnUiThread(() -> view.reload());
                        break;

                    case 2040:
                        // アカウント利用停止がでた時の処理
                        LangUtil.getUserSettingLang().toString();
                        // Loads URL_BAN_ACCOUNT under the current language path.
                        String url_lang = Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.URL_BAN_ACCOUNT.getValue();
                        a.runOnUiThread(() -> view.loadUrl(url_lang));
                        break;
                }
            }

            @Override
            public void onHttpFinished(URLs url, ResponseBase res, String body) {
                a.dismissViewProgress();
                UtilLog.info("Result : " + res.result);
                // Codes 200 and 2030 hand the response to IntroSettingHelper, whose success turns
                // auto-login on. After that, 200 moves to the main screen when isAutoMove is set.
                // 2030 opens the agreement screen if agreement_list has entries, or the main
                // screen otherwise. 2007 reloads the current URL, and every other code opens the
                // tutorial.
                int result = res.result;
                IntroSettingHelper helper = new IntroSettingHelper(a);
                switch (result) {
                    case 200:
                        helper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {
                            public void onSuccess() {
                                globals.prefs.setAutoLoginFlag(true);
                                if (isAutoMove) {
                                    Activity_Intro.moveMain(a);
                                }
                            }

                            @Override
                            public void onFail() {}
                        });
                        helper.setData(res, body);
                        break;
                    case 2030:
                        helper.setIntroSettingListener(new IntroSettingHelper.IntroSettingListener() {
                            public void onSuccess() {
                                globals.prefs.setAutoLoginFlag(true);
                                ArrayList<String> agreement_list = globals.contents.agreement_list;
                                if (agreement_list != null && agreement_list.size() != 0) {
                                    Intent i = Activity_Web.createCallIntentAgreement(a);
                                    a.startActivity(i);
                                } else {
                                    Activity_Intro.moveMain(a);
                                }
                            }

                            public void onFail() {}
                        });
                        helper.setData(res, body);
                        break;
                    case 2007:
                        a.runOnUiThread(() -> view.loadUrl(view.getUrl()));
                        break;
                    default:
                        Intent i = Activity_Web.createCallIntentTutorial(a);
                        a.startActivity(i);
                        break;
                }
                // With isAutoMove, the activity is finished once the chosen action has been
                // started or handed to IntroSettingHelper.
                if (isAutoMove) {
                    a.finish();
                }
            }
        };
    }

    /**
     * Receives the page events forwarded by the default client, plus onChangelang, which is called
     * after a change_locale link starts loading the new language page.
     */
    public interface OnPageCallback{
        void onPageFinished(WebView view, String url);
        void onPageStarted(WebView view, String url);
        void onChangelang();
    }

    public void setDefaultChromeClient() {
        // Replaces the plain WebChromeClient from setWebSetting with one that drives progBar; the
        // bar may still be null here and can be set later through setProgBar.
        ccWebChromeClient = new CCDefaultWebChromeClient(progBar);
        view.setWebChromeClient(ccWebChromeClient);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebSetting() {
        WebSettings webSettings = view.getSettings();
        // The user agent becomes the default string, a space, and the activity's
        // getWebViewUserAgent suffix.
        String ua = webSettings.getUserAgentString();
        ua += " ";

        ua += activity.getWebViewUserAgent();
        webSettings.setUserAgentString(ua);

        webSettings.setBlockNetworkImage(false);
        // With multiple windows off, window.open and target=_blank requests load in this same
        // WebView.
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);// ローカルストレージの有効化

        webSettings.setGeolocationEnabled(true);

        //WebChromeClientのセット
        WebChromeClient client = new WebChromeClient();
        // A plain chrome client is installed first; setDefaultChromeClient replaces it.
        view.setWebChromeClient(client);
    }

    public void setOnPageCallback(OnPageCallback onPageCallback) {
        this.onPageCallback = onPageCallback;
    }

    /**
     * Read-and-reset: returns true once after an intent: link started an external app, then false
     * until the next one does.
     */
    public boolean lookAndClearStartedExternalAppFlag() {
        boolean ret = isStartedExternalApp;
        isStartedExternalApp = false;
        return ret;
    }

    /**
     * Parses each raw resource as X.509 and keeps each X509Certificate as an SslCertificate. A
     * resource that fails to parse is skipped without a trace, and the others still load. The
     * streams for each resource are closed in finally. If the X.509 factory itself cannot be
     * created, nothing is loaded and every TLS error is then cancelled.
     */
    private void loadSSLCertificates() {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            for (int r : CERTIFICATES) {
                InputStream inputStream = activity.getResources().openRawResource(r);
                InputStream certificateInputStream = new BufferedInputStream(inputStream);
                try {
                    Certificate certificate = certificateFactory.generateCertificate(certificateInputStream);
                    if (certificate instanceof X509Certificate) {
                        X509Certificate x509Certificate = (X509Certificate) certificate;
                        SslCertificate sslCertificate = new SslCertificate(x509Certificate);
                        certificates.add(sslCertificate);
                    }
                } catch (CertificateException e) {

                } finally {
                    try {
                        certificateInputStream.close();
                        inputStream.close();
                    }  catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }
}
