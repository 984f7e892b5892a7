/*
 * Fragment that shows one site page in an ObservableWebView and remembers the last loaded page.
 * Static factories build the argument bundles (page name, host, path and, for charging, a purchase
 * flag), and getTopURL joins host, language path and path from those arguments. onCreateView
 * prefers the URL saved in prefs over the top URL, then wires the views and a WebViewHelper whose
 * page callback saves each finished URL back to prefs and switches the reload and back buttons. A
 * resume that arrives before the view exists is recorded in needOnResume and replayed at the end
 * of setInit.
 */
package com.valnorex.rakuten.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.appsflyer.AppsFlyerLib;
import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Debug_Info;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.component.ObservableWebView;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.VerticalFollowFingerHelper;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;

public class Fragment_WebView extends Fragment_Base implements View.OnClickListener {
	public static final int WEB_CLIENT_DEFAULT = -1;
	public static final int WEB_CLIENT_NEW_USER = 1;
	public static final int WEB_CLIENT_EVENT_SERIAL = 0;

	/**
	 * Separate from the base class field of the same name; onCreateView assigns it before
	 * setLayout and setInit read it.
	 */
	public Activity_Base activity;

	private View baseview;

	private ImageView reload_btn;
	private ImageView close_btn;
	private ImageView back_btn;

	public ObservableWebView content_web;

	private ProgressBar common_prog;

	public String url = "";
	private String pageName = "";

	/**
	 * Top URL kept when a saved prefs URL is used instead.
	 */
	private String bundle_url = "";
	private VerticalFollowFingerHelper fingerHelper;

	public WebViewHelper webHelper;

	private Boolean isChargeScreen = false;


	private Button btnDebugInfo;

	// region URL作成
	public static Bundle createNewsBundle(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("pageName", MLString.localized("#news_title"));
		bundle.putString("host", Constants.WEBVIEW_HOST);
		bundle.putString("path", URLs.URL_NEWS.getValue());
		return bundle;
	}

	public static Bundle createMyPageBundle(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("pageName", MLString.localized("#mypage_title"));
		bundle.putString("host", Constants.WEBVIEW_HOST);
		bundle.putString("path", URLs.URL_MYPAGE.getValue());
		return bundle;
	}

	public static Bundle createDeliveryBundle(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("pageName", MLString.localized("#delivery_title"));
		bundle.putString("host", Constants.WEBVIEW_HOST);
		// The AppsFlyer UID for this activity is appended as the afid query parameter.
		String path = URLs.URL_DELIVERY.getValue() + "?afid=" + AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
		bundle.putString("path", path);
		return bundle;
	}

	public static Bundle createChargeBundle(Activity activity) {
		Bundle bundle = new Bundle();
		bundle.putString("pageName",MLString.localized("#charge_title"));
		bundle.putString("host", Constants.WEBVIEW_HOST);
		bundle.putString("path", URLs.URL_PURCHASE.getValue());
		bundle.putBoolean("isCharge", true);

		return bundle;
	}

    public static Bundle createSupportBundle(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("pageName", MLString.localized("#support_title"));
        bundle.putString("host", Constants.WEBVIEW_HOST);
        bundle.putString("path", URLs.URL_SUPPORT.getValue());

        return bundle;
    }

	/**
	 * Needs non-null arguments, since host and path are read without a check. With host H,
	 * language path L and path P the result is H + L + P.
	 */
	private String getTopURL() {
		Bundle args = getArguments();
		String host = args.getString("host");
		String path = args.getString("path");

		StringBuilder sb = new StringBuilder();
		return sb.append(host)
			.append(LangUtil.getLangPath())
			.append(path)
			.toString();
	}
	// endregion

	// region 画面テンプレート

	// used on fragment's lifecycle
   	@Override
   	public void onViewCreated(View view, Bundle savedInstanceState) 
   	{
   		super.onViewCreated(view, savedInstanceState);
   	}

   	@Override
   	public void onActivityResult(int requestCode, int resultCode, Intent data) 
  	{
   		super.onActivityResult(requestCode, resultCode, data);
   	}

	@Override
   	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) 
   	{
		Bundle args = getArguments();
		// A non-empty saved URL wins, so the page last finished is reopened. In that branch
		// pageName stays the empty string.
		if(globals.prefs.getWebViewUrl().length() > 0){
			UtilLog.d("WebViewDebug", "pref url 3 :: "+globals.prefs.getWebViewUrl());
			url = globals.prefs.getWebViewUrl();
			if(args != null){
				bundle_url = getTopURL();
			}
		} else {
			if(args != null){
				url = getTopURL();
				pageName = args.getString("pageName");
			}
		}
		// Missing arguments or a missing flag both give false, so only createChargeBundle marks a
		// purchase screen.
		isChargeScreen = args != null && args.getBoolean("isCharge", false);


		baseview = inflator.inflate(R.layout.fragment_webview, null);
		baseview.setOnTouchListener(null);

		activity = (Activity_Base)getActivity();
		// pageName is null only when the arguments hold no pageName entry.
		if(pageName != null){
			activity.addTracker(pageName);
		}
		
		// setLayout must run before setInit, which attaches listeners to the views it looks up.
		setLayout(baseview);
		setInit(baseview);

		activity.setMultiLangImage(back_btn, "@web_view_btn_back");

		return baseview;
   	}

	@Override
   	public void onResumeFragment() {
   		super.onResumeFragment();
		// baseview is null until onCreateView runs, so the resume is deferred through
		// needOnResume.
		if(baseview != null){
			if(content_web != null){
				// Looks up the views again before loading into content_web.
				setLayout(baseview);
				UtilLog.d("WebViewDebug", "pref url :: "+globals.prefs.getWebViewUrl());
				// As in onCreateView, the saved URL takes priority over the top URL.
				if(globals.prefs.getWebViewUrl().length() > 0){
					content_web.loadUrl(globals.prefs.getWebViewUrl());
				} else {
					content_web.loadUrl(getTopURL());
				}
				activity.setMultiLangImage(back_btn, "@web_view_btn_back");
			}	
		} else {
			needOnResume = true;
		}
	}
	
	private void setLayout(View baseview) {
		reload_btn = baseview.findViewById(R.id.reload_btn);
		close_btn = baseview.findViewById(R.id.close_btn);
		back_btn = baseview.findViewById(R.id.back_btn);

		content_web = baseview.findViewById(R.id.content_web);
		common_prog = baseview.findViewById(R.id.common_prog);

		btnDebugInfo = baseview.findViewById(R.id.btn_debug_info);
		if(!Globals.getInstance(activity).methods.isEnabelViewDebugInfo()){
			btnDebugInfo.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setInit(View baseview) {
		back_btn.setOnClickListener(this);
		reload_btn.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		btnDebugInfo.setOnClickListener(this);

		fingerHelper = new VerticalFollowFingerHelper(activity);
		fingerHelper.setTopLayout(baseview.findViewById(R.id.top_layout));
		fingerHelper.setTitleView(baseview.findViewById(R.id.title_layout));
		
		baseview.findViewById(R.id.top_layout).setOnTouchListener(null);
		baseview.findViewById(R.id.title_layout).setOnTouchListener(null);
		
		webHelper = new WebViewHelper(activity,content_web,activity);
		webHelper.setBridge("VALNOREX");
		webHelper.setProgBar(common_prog);
		webHelper.setDefaultChromeClient();
		webHelper.setDefaultWebClient();
		webHelper.setOnPageCallback(createOnPageCallback());
		webHelper.setIsPurchase(isChargeScreen);

		// Replays a resume deferred before the view existed, now that the helper and views are
		// ready.
		if(needOnResume){
			onResumeFragment();
		}
	}

	private WebViewHelper.OnPageCallback createOnPageCallback() {
		return new WebViewHelper.OnPageCallback() {
			@Override
			public void onPageStarted(WebView view, String url) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Saving here is what lets onCreateView and onResumeFragment reopen this page
				// later.
				globals.prefs.setWebViewUrl(url);
				// On the web view host the top page shows reload, and deeper pages show back only
				// when there is history. Other hosts hide both buttons.
				if(url.startsWith(Constants.WEBVIEW_HOST + "/")){
					// An exact string match: the top URL with any extra query or trailing text
					// counts as a deeper page.
					if(url.equals(getTopURL())){
						back_btn.setVisibility(View.GONE);
						reload_btn.setVisibility(View.VISIBLE);
					} else {
						if(view.canGoBack()){
							reload_btn.setVisibility(View.GONE);
							back_btn.setVisibility(View.VISIBLE);
						} else {
							back_btn.setVisibility(View.GONE);
							reload_btn.setVisibility(View.VISIBLE);
						}
					}
				} else {
					reload_btn.setVisibility(View.GONE);
					back_btn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onChangelang() {
				activity.setMultiLangImage(back_btn, "@web_view_btn_back");

				if(activity instanceof Activity_Main){
					((Activity_Main)activity).setMenuText();
				}
			}
		};
	}
	// endregion
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.reload_btn:
				content_web.reload();
				break;

			case R.id.back_btn:
				// The result is ignored; when there is no history the button does nothing.
				onBackPressed();
				break;
			case R.id.btn_debug_info:
				Intent i = new Intent(activity,Activity_Debug_Info.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivity(i);
				break;
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returns true when the web view had history and handled the back, false to let the caller
		// handle it.
		if(content_web.canGoBack()){
			String url = content_web.getUrl();
			// A back press from a URL containing settings/locale loads the top page rather than
			// stepping back through history.
			if(url != null && url.contains("settings/locale")){
				content_web.loadUrl(getTopURL());
			} else {
				if(content_web.canGoBack()){
					content_web.goBack();
				} else {
					content_web.loadUrl(getTopURL());
				}	
			}
			return true;
		} else {
			return false;
		}
	}
	
	public void reloadTopPage(){
		content_web.loadUrl(getTopURL());
	}

	/**
	 * Acts only once per external app launch, because the helper's flag is cleared when it is
	 * checked. It then opens main on the prize list.
	 */
	public void reLoadFromStartedExternalApp() {
		// webHelper is null until setInit has run.
		if (webHelper == null) return;
		if(!webHelper.lookAndClearStartedExternalAppFlag()) return;
		activity.startActivity(Activity_Main.createIntentShowFooter(activity, Activity_Main.SHOW_PRIZE_LIST));
	}
}
