/*
 * Shows either a web page or a plain-text message in a WebView, and its static factories build the
 * intents that open it. Page factories join the web host, the language path and a page path, and
 * createCallIntent packs the URL and titles as extras that onCreate reads back. onCreate sets up
 * WebViewHelper with a bridge, a progress bar and default clients before loading. Logins started
 * from the page return through onActivityResult, which passes each result to a callback built by
 * the helper.
 */
package com.valnorex.rakuten;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valnorex.rakuten.OAuth.GoogleLogin;
import com.valnorex.rakuten.OAuth.LineLogin;
import com.valnorex.rakuten.OAuth.YahooLoginV2;
import com.valnorex.rakuten.component.StyledTextView;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.util.ArrayList;

/**
 * アプリ内 Web 画面（チュートリアル・ログイン選択・規約・利用停止・不正端末・メッセージ表示）
 * ページ内のログイン (valnorex:// スキーム, OAuth) は WebViewHelper が処理する
 */
public class Activity_Web extends Activity_Base {
	/**
	 * Extras keys shared by the intent factories and onCreate.
	 */
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_TITLE2 = "title2";
	private static final String EXTRA_MESSAGE = "message";

	// URLs にないページ (WEBVIEW_HOST + 言語パス + ここ)
	private static final String PATH_TUTORIAL = "/tutorial";
	private static final String PATH_COG_LOGIN = "/login/cog";
	private static final String PATH_IRREGULAR_TERMINAL = "/irregular-terminal";

	public WebView webView;
	public WebViewHelper webHelper;

	/**
	 * ログイン結果の受け取り
	 */
	public interface RequestCallback {
		void success(String mail, String id, String token, String providerId, SNSLoginType loginType, String accessSecret);
		void failure(String msg);
	}

	// region URL・Intent 作成
	/**
	 * ユーザID とキーを付けた URL
	 */
	public static String createWebViewURL(Context context, String url) {
		Globals globals = Globals.getInstance(context);
		// The Uri builder encodes and appends both pairs, so a URL without a query ends up as
		// "...?user_id=5&user_key=..." and one that already has a query gets "&user_id=...". The
		// "" + turns the id into a string.
		return Uri.parse(url).buildUpon()
				.appendQueryParameter("user_id", "" + globals.prefs.getUserId())
				.appendQueryParameter("user_key", globals.prefs.getUserKey())
				.build().toString();
	}

	public static String createAskWebViewURL(Activity activity, URLs url, String param) {
		// param is added after the built URL as raw text, with no encoding. A caller adding more
		// pairs supplies its own leading "&".
		return createWebViewURL(activity, Constants.WEBVIEW_HOST + LangUtil.getLangPath() + url.getValue()) + param;
	}

	public static Intent createCallIntent(Context context, String url, String title, String title2) {
		Intent intent = new Intent(context, Activity_Web.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_TITLE2, title2);
		return intent;
	}

	private static Intent createPageIntent(Activity activity, String path) {
		// Page intents carry empty titles, so onCreate shows a blank title bar.
		return createCallIntent(activity, Constants.WEBVIEW_HOST + LangUtil.getLangPath() + path, "", "");
	}

	public static Intent createCallIntentTutorial(Activity activity) {
		return createPageIntent(activity, PATH_TUTORIAL);
	}

	public static Intent createCallIntentSelectLogin(Activity activity) {
		return createPageIntent(activity, URLs.URL_LOGIN.getValue());
	}

	public static Intent createCallIntentCOGLogin(Activity activity) {
		return createPageIntent(activity, PATH_COG_LOGIN);
	}

	public static Intent createBanAcount(Activity activity) {
		return createPageIntent(activity, URLs.URL_BAN_ACCOUNT.getValue());
	}

	public static Intent createIntentIrregularTerminal(Activity activity) {
		return createPageIntent(activity, PATH_IRREGULAR_TERMINAL);
	}

	/**
	 * 未同意の規約を先頭から表示する（残りは "agreed" で WebViewHelper が順に表示）
	 */
	public static Intent createCallIntentAgreement(Activity activity) {
		// agreement_list is shared global state, and remove(0) consumes its first entry. It runs
		// only when the list is non-empty. For example, ["terms","privacy"] opens the terms page
		// and leaves ["privacy"]. Any other first entry, or a null or empty list, opens the
		// privacy policy.
		ArrayList<String> agreementList = Globals.getInstance(activity).contents.agreement_list;
		String path = URLs.URL_AGREEMENT_PRIVACY_POLICY.getValue();
		if (agreementList != null && agreementList.size() > 0 && agreementList.remove(0).equals("terms")) {
			path = URLs.URL_AGREEMENT_TERMS.getValue();
		}
		return createPageIntent(activity, path);
	}

	public static Intent createCallIntentMessageView(Activity activity, String message, String title, String title2) {
		// The URL is empty because onCreate loads the message instead whenever EXTRA_MESSAGE is
		// present.
		Intent intent = createCallIntent(activity, "", title, title2);
		intent.putExtra(EXTRA_MESSAGE, message);
		return intent;
	}
	// endregion

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		Intent intent = getIntent();
		String title = intent.getStringExtra(EXTRA_TITLE);
		((StyledTextView) getViewById(R.id.web_title)).setText(TextUtils.isEmpty(title) ? "" : title);

		webView = getViewById(R.id.web_view);
		// webView and webHelper are assigned only here. onActivityResult and onBackPressed use
		// them without a null check.
		webHelper = new WebViewHelper(this, webView, this);
		webHelper.setBridge("VALNOREX");
		webHelper.setProgBar(getViewById(R.id.web_progress));
		webHelper.setDefaultChromeClient();
		webHelper.setDefaultWebClient();

		String message = intent.getStringExtra(EXTRA_MESSAGE);
		if (message != null) {
			// The message is escaped so markup shows as text, and newlines become <br>. For
			// example, "a<b\nc" renders as "a&lt;b<br>c".
			webView.loadDataWithBaseURL(null, Html.escapeHtml(message).replace("\n", "<br>"), "text/html", "utf-8", null);
		} else {
			webView.loadUrl(intent.getStringExtra(EXTRA_URL));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// OAuth ログインの結果をページのログイン処理に渡す
		RequestCallback callback = webHelper.createJoinRequestCallback(globals, this);
		// Request codes not listed here are ignored. A Yahoo result without a non-empty "code"
		// extra ends without calling the callback. A Facebook result is forwarded only when the
		// helper holds a callback manager.
		switch (requestCode) {
			case 1000: // LINE
				LineLogin.onResult(callback, resultCode, data);
				break;
			case 2000: // Google
				GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				GoogleLogin.handleSignInResult(result, callback, this);
				break;
			case 8000: // Yahoo
				if (data != null && !TextUtils.isEmpty(data.getStringExtra("code"))) {
					YahooLoginV2.login(this, globals, data.getStringExtra("code"), callback);
				}
				break;
			case 64206: // Facebook
				if (webHelper.getCallbackManagerFB() != null) {
					webHelper.getCallbackManagerFB().onActivityResult(requestCode, resultCode, data);
				}
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the WebView history and closes the screen only when there is
		// none left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
