/*
 * Base activity shared by the app's screens. On creation it sets the orientation, fullscreen state
 * and sound. It owns one progress dialog, which a main-thread handler shows on message 0 and
 * dismisses on message 1. Its static helpers build parameter maps, start background requests
 * through globals.connects and show that dialog; the separate callback classes later dismiss it
 * and act on the result. For Activity_Main and Activity_Game it also sets the base layout,
 * attaches the reservation status banner and registers for MQTT reservation and disconnect events
 * on every resume.
 */
package com.valnorex.rakuten;

import androidx.appcompat.app.AppCompatActivity;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.OAuth.AppleSignIn;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.dialog.SimpleDialogWrapper;
import com.valnorex.rakuten.global.Connects;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.IntroSettingHelper;
import com.valnorex.rakuten.helper.PurchaseManager;
import com.valnorex.rakuten.helper.SoundHelper;
import com.valnorex.rakuten.helper.WebViewHelper;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.ReserveStatus;
import com.valnorex.rakuten.utils.ApiCrypter;
import com.valnorex.rakuten.utils.Infomation;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class Activity_Base extends AppCompatActivity {
	private static final String TAG = "[Activity_Base]";

	/**
	 * Value 2 differs from the platform's RESULT_OK (-1) and RESULT_CANCELED (0), so callers can
	 * tell it apart in onActivityResult.
	 */
	public static final int RESULT_ERR = 2;

	/**
	 * Set from the configuration in onCreate and kept current by onConfigurationChanged; readable
	 * by subclasses.
	 */
	protected boolean isLandscape = false;

	public Globals globals;
	public SweetAlertDialog sweetAlertDialog;
	public Dialog_Alert reserve_alert;
	public InputMethodManager imm;
	public static DialogNoticeWebpage popupDialog;
	/**
	 * Static, so one value is shared by every Activity_Base instance; BaseLoginRequestCallback
	 * reloads this helper's view on result 2007 when it is set.
	 */
	public static WebViewHelper webViewHelper;

	public SoundHelper soundHelper;

	/**
	 * Last market status stored by setMarketStatus, shared across all activities;
	 * isChangeMarketStatus is raised when a new value differs and cleared by the next
	 * getMarketStatus().
	 */
	private static int marketStatus;
	private static boolean isChangeMarketStatus;

	private FirebaseAnalytics mFirebaseAnalytics;
	/**
	 * True from onStart/onResume until onPause; viewProgressHandler only shows the dialog while it
	 * is true.
	 */
	private boolean isActive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only these two subclasses get activity_base, which supplies content_frame for
		// setContentLayout and reserve_status_view for the reservation banner.
		if (getClass().getSimpleName().equals("Activity_Main") || getClass().getSimpleName().equals("Activity_Game")){
			setContentView(R.layout.activity_base);
		}

		isLandscape = checkLandscapeOrientation();

		globals = Globals.getInstance(this);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Tablets are locked to landscape and phones to portrait; any exception from the tablet
		// check or the request is swallowed, so the orientation is left as it was.
		try {
			if(globals.methods.isTablet(this)){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} catch (Exception e) {
		}

		initSound();

		getWindow().setStatusBarColor(Color.parseColor("#000000"));
		// Landscape hides the status bar through FLAG_FULLSCREEN and portrait shows it; onResume
		// and onConfigurationChanged apply the same rule again.
		if(isLandscapeOrientation()){
			statusbarVisibility( false );
		}else{
			statusbarVisibility( true );
		}

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

	}


	/**
	 * Creates the SoundHelper once and reinitialises its sounds on every call; it runs from
	 * onCreate, onResume and onConfigurationChanged.
	 */
	public void initSound() {

	    if(soundHelper == null){
			soundHelper = new SoundHelper(this);
		}
		if(soundHelper != null){
			soundHelper.initSounds();
		}

	}

	/**
	 * Inflates the layout id straight into content_frame, so it needs the activity_base layout
	 * that onCreate sets only for Activity_Main and Activity_Game.
	 */
	public void setContentLayout(int id) {

		FrameLayout contentLayout = findViewById(R.id.content_frame);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View content = layoutInflater.inflate(id, contentLayout, true);

	}

	/**
	 * Whatever id is passed, builds a new non-cancelable progress dialog, stores it in
	 * sweetAlertDialog and queues message 0 so viewProgressHandler shows it on the main thread.
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		{
			sweetAlertDialog  = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
			sweetAlertDialog.getProgressHelper().setBarColor(Color.parseColor("#2568bb"));
			sweetAlertDialog.setCancelable(false);
			sweetAlertDialog.setTitleText("Loading");
			viewProgressHandler.sendEmptyMessage(0);
			return sweetAlertDialog;
		}
	}

	public boolean isLandscapeOrientation(){
		Configuration config = getResources().getConfiguration();
		boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		return isLandscape;
	}
	/**
	 * Returns false when no dialog has been created yet.
	 */
	public boolean isShowingProgress(){

		if(sweetAlertDialog == null){
			return false;
		}

		return sweetAlertDialog.isShowing();

	}

	// 0: show the progress dialog, 1: dismiss it
	@SuppressLint("HandlerLeak")
	public Handler viewProgressHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {

			// Messages are handled on the main looper, so callers on any thread can show or
			// dismiss the dialog. While the activity is inactive, every message dismisses it, so a
			// show request queued after onPause never opens it. The window and isShowing checks
			// keep the dialog from being shown twice or dismissed when it is not up.
			if (sweetAlertDialog != null) {
				if (msg != null) {

					if (isActive) {
						switch (msg.what) {
							case 0:
								if (sweetAlertDialog.getWindow() != null && !sweetAlertDialog.isShowing()) {
									sweetAlertDialog.show();
								}
								break;
							case 1:
								// Check the progress bar is existed here.
								if (sweetAlertDialog.isShowing() && sweetAlertDialog.getWindow() != null) {
									sweetAlertDialog.dismiss();
								}
								break;
						}
					} else {
						if (sweetAlertDialog != null) {
							sweetAlertDialog.dismiss();
						}
					}
				}
			}
		};
	};


	/**
	 * Needs the dialog to exist already; call showViewProgress first or sweetAlertDialog is still
	 * null.
	 */
	public void setOnDismissListenerProgress(DialogInterface.OnDismissListener onDismissListener){
		sweetAlertDialog.setOnDismissListener(onDismissListener);
	}
	/**
	 * The first call creates the dialog, and creating it already queues the show; later calls
	 * reuse the same dialog by queueing message 0.
	 */
	public void showViewProgress() {
		if (sweetAlertDialog == null) {
			onCreateDialog(0);
		} else {
			viewProgressHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Dismisses through the handler and also closes a showing reserve_alert, clearing that field.
	 * If the progress dialog was never created, neither step runs.
	 */
	public void dismissViewProgress() {
		if(sweetAlertDialog != null){
			viewProgressHandler.sendEmptyMessage(1);
			if(reserve_alert != null){
				if(reserve_alert.isShowing()){
					reserve_alert.dismiss();
					reserve_alert=null;
				}
			}
		}
	}

	/**
	 * Sends the partner code, app version string, user language and Android ID to MARKET_STATUS in
	 * the background. BaseMarketStatusCallback dismisses the progress shown here and reports back
	 * to the listener through open or closed.
	 */
	public void getMarketStatus(MarketStatusInterface listener){

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("partner_code", "" + getPartnerCode());
		params.put("version", "2.5.8");
		params.put("lang", LangUtil.getUserSettingLang().toString());
		params.put("uuid", Infomation.getAndroidID(this));

		URLs urls = URLs.MARKET_STATUS;
		UtilLog.info("URLs : " + urls.getValue() + ", params : " + params);

		globals.connects.getDataBackground(this, urls, params, false, false, false,
				new BaseMarketStatusCallback(this, listener));
		showViewProgress();
	}

	public void removeAllCookies() {
		CookieManager.getInstance().removeAllCookies(null);
	}

	/**
	 * open receives the market_status value once the maintenance and update checks pass; closed is
	 * called when the request fails or times out.
	 */
	public interface MarketStatusInterface {
		public void open(int marketType);
		public void closed();
	}

	/**
	 * Example: with 1 stored, setMarketStatus(3) raises isChangeMarketStatus; a second
	 * setMarketStatus(3) leaves the flag as it was.
	 */
	public static void setMarketStatus(int marketType) {
		if (marketStatus != marketType) {
			isChangeMarketStatus = true;
		}

		marketStatus = marketType;
	}

	/**
	 * Reading clears isChangeMarketStatus, so the flag only reflects changes made since the last
	 * read.
	 */
	public static int getMarketStatus() {

		isChangeMarketStatus = false;

		return marketStatus;
	}

	/**
	 * Unlike dismissViewProgress, this keeps the reserve_alert reference after dismissing it.
	 */
	public void notReserved() {
		if (reserve_alert != null) {
			if (reserve_alert.isShowing()) {
				reserve_alert.dismiss();
			}
		}
	}

	/**
	 * Prefixes the app version, so version X gives "ccandgp/X".
	 */
	public String getWebViewUserAgent(){
		return "ccandgp/" + globals.methods.getAppVersion();
	}

	/**
	 * Marks the activity inactive before sending message 1, so the handler dismisses the progress
	 * dialog on either branch. It also stops any playing background music, which onResume
	 * restarts.
	 */
	@Override
	public void onPause() {
		super.onPause();

		MyApplication.activityPaused();
		MyApplication.isActivityVisible();

		isActive = false;

		if ( viewProgressHandler != null ) {
			viewProgressHandler.sendEmptyMessage( 1 );
		}

		if (soundHelper.isPlayingBGM()) {
			soundHelper.stopBGM();
		}

	}

	/**
	 * Registers this activity as MyApplication.currentActivity and becomes active so that progress
	 * messages show again; sounds are reinitialised before the background music restarts.
	 */
	@Override
	public void onResume() {
		super.onResume();

		MyApplication.activityResumed();
		MyApplication.isActivityVisible();
		MyApplication.currentActivity = this;
		isActive = true;

		initSound();

		String className = getClass().getSimpleName();

		// For the two main screens, a disconnected MQTT client is reported to InfoHelper through
		// procDidDisconnect.
		if(className.equals("Activity_Main") || className.equals("Activity_Game")) {
			if (InfoHelper.instance != null) {
				if (!InfoHelper.instance.isMQTTClientConnected()) {
					InfoHelper.instance.procDidDisconnect();
				}
			}
		}

		if (!soundHelper.isPlayingBGM()) {
			soundHelper.restartBGM();
		}

		if(isLandscapeOrientation()){
			statusbarVisibility( false );
		}else{
			statusbarVisibility( true );
		}

		if(getClass().getSimpleName().equals("Activity_Main") || getClass().getSimpleName().equals("Activity_Game")) {

			Objects.toString(ReserveStatus.INSTANCE);
			Objects.toString(findViewById(R.id.reserve_status_view));
			// Reattaches the reservation banner to this screen's view and routes MQTT reservation
			// and disconnect events to this activity's callbacks, then draws the banner from the
			// current InfoHelper state.
			ReserveStatus.INSTANCE.setParentView(findViewById(R.id.reserve_status_view));

			InfoHelper.setMQTTBaseReservationCallback(reservationCallback);
			InfoHelper.setMQTTDisconnectedBaseAlertCallback(disconnectedAlertCallback);

			updateReserveStatusView();

		}

		System.gc();

	}

	/**
	 * Also marks the activity active, so progress messages sent before onResume are not turned
	 * into dismissals.
	 */
	@Override
	public void onStart() {
		super.onStart();
		MyApplication.activityResumed();
		isActive = true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	public void setMultiLangText( int id, String key ) {
		setMultiLangText( (TextView) findViewById( id ), key );
	}

	/**
	 * Looks up the localised string for key; a missing view is ignored.
	 */
	public void setMultiLangText( TextView view, String key ) {
		if ( view != null ) {
			view.setText( MyApplication.getInstance().getMultiLangDictionary().getString( key ) );
		}
	}

	public void setMultiLangImage( int id, String key ) {
		setMultiLangImage( (ImageView) findViewById( id ), key );
	}

	/**
	 * Resolves key to a drawable resource id and sets it; skipped when the view is missing or the
	 * drawable is null.
	 */
	public void setMultiLangImage( ImageView view, String key ) {
		if ( view != null ) {
			Drawable drawable = getResources().getDrawable( MyApplication.getInstance().getMultiLangDictionary().getResourceId( key ), null );
			if ( drawable != null ) {
				view.setImageDrawable( drawable );
			}
		}
	}

	/**
	 * Uses R.drawable.placeholder as both the loading and the error image.
	 */
	public void displayImage( final ImageView imageview, final String path ) {
		displayImage( imageview, path, R.drawable.placeholder );
	}

	/**
	 * Skips a missing view, an empty path or a finishing activity; otherwise loads on the UI
	 * thread. Passing null for defaultId leaves no placeholder or error image.
	 */
	public void displayImage( final ImageView imageview, final String path, final Integer defaultId ) {

		if ( imageview == null || TextUtils.isEmpty( path ) ) {
			return;
		}

		if ( isFinishing() ) {
			return;
		}

		runOnUiThread( () -> doDisplayImage( imageview, path, defaultId ) );

	}

	/**
	 * Center-cropped bitmap load cached on disk at every level, with the placeholder used for both
	 * loading and error.
	 */
	private static void loadPrizeImage(ImageView imageView, String imageUrl) {
		Glide.with(imageView)
				.asBitmap()
				.load(imageUrl)
				.placeholder(R.drawable.placeholder)
				.error(R.drawable.placeholder)
				.dontAnimate()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.transform(new CenterCrop())
				.into(imageView);
	}

	/**
	 * Skips the memory cache but uses the disk cache; on failure BaseImageLoadListener retries the
	 * load once without the disk cache.
	 */
	private void doDisplayImage( final ImageView imageview, final String path, final Integer defaultId ) {

		RequestBuilder<Bitmap> request = Glide.with( imageview ).asBitmap().load( path )
				.dontAnimate()
				.dontTransform()
				.skipMemoryCache( true )
				.diskCacheStrategy( DiskCacheStrategy.ALL )
				.listener( new BaseImageLoadListener( this, imageview, path ) );

		if ( defaultId != null ) {
			request.placeholder( defaultId ).error( defaultId );
		}

		request.into( imageview );

	}

	/**
	 * Unlike displayImage, an empty path shows the placeholder at once instead of leaving the view
	 * unchanged.
	 */
	public void displayImageForPrize( final ImageView imageview, final String path ) {

		if ( imageview == null ) {
			return;
		}

		if ( TextUtils.isEmpty( path ) ) {
			imageview.setImageResource( R.drawable.placeholder );
			return;
		}

		if ( isFinishing() ) {
			return;
		}

		runOnUiThread( () -> loadPrizeImage( imageview, path ) );

	}

	/**
	 * If the InfoHelper service already exists, the callback runs at once and initialises
	 * GameHelper. Otherwise the callback is registered before the service starts, so it can fire
	 * once the service reports its creation.
	 */
	public void startInfoHelperService() {
		InfoHelper.InfoHelperCreatedCallback infoHelperCreatedCallback = this.infoHelperCreatedCallback;
		if(InfoHelper.instance != null) {
			if(infoHelperCreatedCallback != null) {
				infoHelperCreatedCallback.onInfoHelperCreated();
			}
		}else{
			InfoHelper.setInfoHelperCreatedCallback(infoHelperCreatedCallback);
			startService(new Intent(this, InfoHelper.class));
		}
	}
	private InfoHelper.InfoHelperCreatedCallback infoHelperCreatedCallback = () -> initGameHelperIfCreated();

	public void closeInfoHelperService() {
		stopService(new Intent(this, InfoHelper.class));
	}
	/**
	 * Initialises GameHelper only while an InfoHelper instance exists.
	 */
	private static void initGameHelperIfCreated() {
		if(InfoHelper.instance != null) {
			GameHelper.INSTANCE.init();
		}
	}

	/**
	 * Redraws the banner whenever InfoHelper reports a reservation change.
	 */
	private final InfoHelper.MQTTBaseReservationCallback reservationCallback = new InfoHelper.MQTTBaseReservationCallback() {
		@Override
		public void onReservation() {
			updateReserveStatusView();
		}
	};

	private final InfoHelper.MQTTBaseDisconnectedAlertCallback disconnectedAlertCallback = new BaseDisconnectedAlertCallback(this);

	/**
	 * Does nothing until the InfoHelper service exists. It reattaches the banner's parent view if
	 * the banner has none, then redraws on the UI thread.
	 */
	public void updateReserveStatusView() {

		if(InfoHelper.instance == null) {
			return;
		}

		if (!ReserveStatus.INSTANCE.isParentView()) {
			ReserveStatus.INSTANCE.setParentView(findViewById(R.id.reserve_status_view));
		}

		runOnUiThread(() -> doUpdateReserveStatusView());

	}

	/**
	 * The banner shows only when a reservation exists on a dai other than the current one. Because
	 * && binds tighter than ||, each inner test reduces to the class being Activity_Main or
	 * Activity_Game. Example: reserved elsewhere with getWaitNum() of -1 in Activity_Main, the
	 * service code and product idx are saved to prefs and "your turn" shows. With a wait of 3, the
	 * dai number and 3 show. On any other screen, or with no reservation, the banner hides.
	 */
	private void doUpdateReserveStatusView() {

		InfoHelper.instance.getReservedServiceCode();
		InfoHelper.instance.getReservedProductIdx();
		InfoHelper.instance.getReservedDaiNoFull();
		InfoHelper.instance.getWaitNum();
		InfoHelper.instance.isReserved();
		InfoHelper.instance.isReservedCurrentDai();

		// Update reservation status UI
		if(!InfoHelper.instance.isReservedCurrentDai() && InfoHelper.instance.isReserved()) {

			// A wait number of -1 shows "your turn"
			if(InfoHelper.instance.getWaitNum() == -1 && (this.getClass().getSimpleName().equals("Activity_Main") || this.getClass().getSimpleName().equals("Activity_Game") && !InfoHelper.instance.isReservedCurrentDai())) {
				this.globals.prefs.setReserveServiceCode(InfoHelper.instance.getReservedServiceCode());
				this.globals.prefs.setReserveProductIdx(InfoHelper.instance.getReservedProductIdx());
				ReserveStatus.INSTANCE.setYourTurn();
				ReserveStatus.INSTANCE.show();
			}else if(InfoHelper.instance.isReserved() && (this.getClass().getSimpleName().equals("Activity_Main") || this.getClass().getSimpleName().equals("Activity_Game") && !InfoHelper.instance.isReservedCurrentDai())) {
				this.globals.prefs.setReserveServiceCode(InfoHelper.instance.getReservedServiceCode());
				this.globals.prefs.setReserveProductIdx(InfoHelper.instance.getReservedProductIdx());
				ReserveStatus.INSTANCE.setWaitingInfo(InfoHelper.instance.getReservedDaiNoFull(), InfoHelper.instance.getWaitNum());
				ReserveStatus.INSTANCE.show();
			}else {
				ReserveStatus.INSTANCE.hide();
			}
		}else {
			ReserveStatus.INSTANCE.hide();
		}
	}

	private void showReserveCancelAlert() {
		GameAlert.getInstance().show(GameAlertType.RERESERVATION);
	}

	public interface UiThreadRunCallback {
		void start();
	}

	/**
	 * Starts a short-lived thread whose only job is to post the callback to the main looper.
	 * callback.start therefore always runs on the UI thread, after the main-thread work already
	 * queued. The returned handler is that main-looper handler.
	 */
	public Handler runUiThred(final UiThreadRunCallback callback) {

		Handler handler = new Handler(Looper.getMainLooper());

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						callback.start();
					}
				});

			}
		});
		thread.start();

		return handler;

	}

	/**
	 * Generic wrapper, so the caller's expected view type is inferred without a cast.
	 */
	public <T extends View> T getViewById(int id) {
		return findViewById(id);
	}

	public static int getUserDevice() {
		return 5;
	}

	public static int getUserRoute() {
		return 5;
	}

	public static int getPartnerCode() {
		return 8;
	}

	// For login process
	public static HashMap<String, String> createLoginRequestParam(Activity_Base activity) {
		// Holds the fields every login request shares: route, partner code, OS release, version
		// code, Android ID, AppsFlyer ID, device model string and the stored link flag. The link
		// flag is "false" unless PREF_KEY_LINK was saved true in the RCATCH preferences. adid is
		// added only when an advertising ID is stored.
		HashMap<String, String> params = new HashMap<>();
		SharedPreferences prefs = MyApplication.application_context.getSharedPreferences("RCATCH", Prefs.PRIVATE_MODE);
		String admobId = Prefs.getInstance().getADID();
		params.put("user_route", "" + Activity_Base.getUserRoute());
		params.put("partner_code", "" + Activity_Base.getPartnerCode());
		params.put("user_os", android.os.Build.VERSION.RELEASE);
		params.put("app_ver", "" + Infomation.getAppVersionCode(activity));
		params.put("uuid", Infomation.getAndroidID(activity));
		params.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(activity));
		String pref_key_link = "PREF_KEY_LINK";
		params.put("link", String.valueOf(prefs.getBoolean(pref_key_link, false)));
		params.put("user_device", Infomation.getQnaModelBrand());
		if(!TextUtils.isEmpty(admobId)) params.put("adid", admobId);

		return params;
	}

	/**
	 * Sends the same fields as createLoginRequestParam plus user_key, for the simple-key login.
	 */
	public static HashMap<String, String> createSimpleLoginRequestParam(Activity_Base activity, String simpleLoginKey) {
		HashMap<String, String> params = new HashMap<>();
		SharedPreferences prefs = MyApplication.application_context.getSharedPreferences("RCATCH", Prefs.PRIVATE_MODE);
		String admobId = Prefs.getInstance().getADID();
		params.put("user_key", simpleLoginKey);
		params.put("partner_code", "" + Activity_Base.getPartnerCode());
		params.put("user_route", "" + Activity_Base.getUserRoute());
		params.put("uuid", Infomation.getAndroidID(activity));
		params.put("user_device", Infomation.getQnaModelBrand());
		params.put("user_os", android.os.Build.VERSION.RELEASE);
		params.put("app_ver", "" + Infomation.getAppVersionCode(activity));
		params.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(activity));
		String pref_key_link = "PREF_KEY_LINK";
		params.put("link", String.valueOf(prefs.getBoolean(pref_key_link, false)));
		if(!TextUtils.isEmpty(admobId)) params.put("adid", admobId);

		return params;
	}

	/**
	 * One callback class serves all three login flows; it dismisses the progress dialog and routes
	 * on the result code.
	 */
	public static Connects.HttpCallback createLoginRequestCallback(Activity_Base activity, Globals globals) {
		return new BaseLoginRequestCallback(activity, globals);
	}

	/**
	 * Stores ticker data only for result 200; other results, failures and timeouts are ignored
	 * without any message.
	 */
	private static Connects.HttpCallback createTickerRequestCallback(Activity_Base activity, Globals globals) {
		return new Connects.HttpCallback() {
			@Override
			public void onHttpFinished(URLs url, ResponseBase result, String resultJsonData) {
				switch (result.result) {
					default:
						return;
					case 200:
						new IntroSettingHelper(activity).setTickerData(result, resultJsonData);
						return;
				}
			}

			@Override
			public void onHttpFailed(URLs url, String errorMsg, String resultCode, ResponseBase result) {
			}

			@Override
			public void onHttpTimeout(URLs url, String errorMsg) {
			}
		};
	}

	/**
	 * Picks one login path in priority order. First comes a saved OAuth provider (id other than
	 * 0), then a saved simple login key, then email with the stored address and password, even
	 * when those are empty. Example: OAuth id 0 and an empty key send EMAIL_LOGIN with the stored
	 * values.
	 */
	public static void tryAutoLogin(Activity_Base activity, Globals globals) {
		int loginType = globals.prefs.getOAuthLoginType().getId();
		if (loginType != 0) {
			requestApiOAuthLogin(activity, Globals.getInstance(activity), createLoginRequestCallback(activity, globals));
			return;
		}

		final String simpleLoginKey = globals.prefs.getSimpleLoginKey();
		if (!TextUtils.isEmpty(simpleLoginKey)) {
			requestApiSimpleRequestAuth(activity, Globals.getInstance(activity), simpleLoginKey, createLoginRequestCallback(activity, globals));
			return;
		}

		final String mailAddress = globals.prefs.getMailAddress();
		final String password = globals.prefs.getPassword();
		requestApiEmailRequestAuth(activity, Globals.getInstance(activity), mailAddress, password, createLoginRequestCallback(activity, globals));

	}

	/**
	 * Saves the credentials to prefs before the request. The address is URL-encoded, and the
	 * password is encrypted with ApiCrypter and hex-encoded. If either step throws, the method
	 * returns without sending a request or showing progress.
	 */
	public static void requestApiEmailRequestAuth(Activity_Base activity, Globals globals, String mailAddress, String password, Connects.HttpCallback callback) {
		globals.prefs.setMailAddress(mailAddress);
		globals.prefs.setPassword(password);

		HashMap<String, String> params = createLoginRequestParam(activity);

		try {
			params.put("user_email", URLEncoder.encode(mailAddress, "UTF-8"));
			params.put("user_pass", ApiCrypter.bytesToHex(new ApiCrypter().encrypt(password)));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		URLs urls = URLs.EMAIL_LOGIN;
		urls.getValue();
		params.toString();
		globals.connects.getDataBackground(activity, urls, params, false, false, false, callback);
		activity.showViewProgress();
	}

	public static void requestApiOAuthLogin(Activity_Base activity, Globals globals, Connects.HttpCallback callback) {

		HashMap<String, String> params = createLoginRequestParam(activity);
		params.put("token", globals.prefs.getAccessToken());
		params.put("secret", globals.prefs.getOAuthProviderSecret());

		// Indexed by SNSLoginType id, so this order must match those ids, with id 0 mapping to
		// EMAIL_MENBER. An id outside 0 to 7 throws ArrayIndexOutOfBoundsException.
		URLs[] pages = { URLs.EMAIL_MENBER, URLs.OAUTH_LOGIN_LINE, URLs.OAUTH_LOGIN_FB,
				URLs.OAUTH_LOGIN_GOOGLE, URLs.OAUTH_LOGIN_TW, URLs.OAUTH_LOGIN_YAHOO,
				URLs.OAUTH_LOGIN_COG, URLs.OAUTH_LOGIN_APPLE};

		SNSLoginType loginType = globals.prefs.getOAuthLoginType();
		URLs urls = pages[loginType.getId()];
		UtilLog.info("URLs : " + urls.getValue());
		// Only the keys are logged, the values hold the token and secret
		UtilLog.info("params: " + params.keySet());

		// Provider-specific extras: APPLE adds the tokens held by AppleSignIn, and YAHOO adds the
		// stored access and id tokens.
		if (loginType == SNSLoginType.APPLE) {
			params.put("id_token", AppleSignIn.getIdToken());
			params.put("code", AppleSignIn.getCode());
		}
		if (loginType == SNSLoginType.YAHOO) {
			params.put("access_token", globals.prefs.getAccessToken());
			params.put("id_token", globals.prefs.getIdToken());
		}

		// Unlike the email and simple-key paths, this overload sends to Constants.WEBVIEW_HOST.
		globals.connects.getDataBackground(activity, Constants.WEBVIEW_HOST, urls, params, false, false, false, callback);
		activity.showViewProgress();
	}

	public static void requestApiSimpleRequestAuth(Activity_Base activity, Globals globals, String simpleLoginKey, Connects.HttpCallback callback ) {
		HashMap<String, String> params = createSimpleLoginRequestParam(activity, simpleLoginKey);

		URLs urls = URLs.EMAIL_LOGIN;
		urls.getValue();
		Objects.toString(params);
		globals.connects.getDataBackground(activity, urls, params, false, false, false, callback);
		activity.showViewProgress();
	}

	/**
	 * No progress dialog is shown for the ticker request.
	 */
	public static void requestApiTicker(Activity_Base activity, Globals globals) {
		Connects.HttpCallback callback = createTickerRequestCallback(activity, globals);
		HashMap<String, String> params = new HashMap<>();
		params.put("user_key", globals.prefs.getUserKey());
		params.put("user_id", "" + globals.prefs.getUserId());
		URLs urls = URLs.URL_TICKER;
		urls.getValue();
		params.toString();
		globals.connects.getDataBackground(activity, urls, params, false, false, false, callback);
	}

	/**
	 * Same as ShowPopup but with the frameless background; both show the dialog at once and return
	 * it so callers can dismiss it.
	 */
	public static DialogNoticeWebpage ShowPopupNoFrame(Activity_Base activity, String url, DialogInterface.OnDismissListener onDismissListener) {

		DialogNoticeWebpage popdialog = new DialogNoticeWebpage(activity, url, R.drawable.popup_bg_no_frame);
		popdialog.setOnDismissListener(onDismissListener);
		popdialog.show();
		return popdialog;
	}

	public static DialogNoticeWebpage ShowPopup(Activity_Base activity, String url, DialogInterface.OnDismissListener onDismissListener) {

		DialogNoticeWebpage popdialog = new DialogNoticeWebpage(activity, url);
		popdialog.setOnDismissListener(onDismissListener);
		popdialog.show();
		return popdialog;
	}

	// This function returns landscape checking or not.
	private boolean checkLandscapeOrientation() {
		return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	/**
	 * Logs a CHANGE_SCREEN analytics event carrying the screen name, user id and app version.
	 */
	public void addTracker(String screenName){

		int userId = globals.prefs.getUserId();
		String appVersion = globals.methods.getAppVersion();

		Bundle bundle = new Bundle();
		bundle.putString("SCREEN_NAME", screenName);
		bundle.putInt("USER_ID", userId);
		bundle.putString("APP_VER", appVersion);

		mFirebaseAnalytics.logEvent("CHANGE_SCREEN", bundle);

	}

	/**
	 * Initialises the purchase manager before asking for unfinished purchases, and every result is
	 * moved onto the UI thread. isSilent only suppresses the busy, error and none message dialogs;
	 * when purchases exist, the purchase screen always opens.
	 */
	public void checkIncompletePurchese(final boolean isSilent){
		PurchaseManager manager = MyApplication.getInstance().getPurchaseManager();
		manager.init();
		manager.checkIncompletePurchese(new PurchaseManager.CheckIncompletePurcheseCallback() {
			@Override
			public void busy() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isSilent){
							return;
						}
						SimpleDialogWrapper.openMessageDialog(Activity_Base.this, MLString.localized("#dialog_confirm"), MLString.localized("#close"), "処理中です", new SimpleDialogWrapper.DialogMessageCallback(){
							@Override
							public void ok() {
							}
						});
					}
				});
			}

			@Override
			public void error(int responseCode, String debugMessage) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isSilent){
							return;
						}
						SimpleDialogWrapper.openMessageDialog(Activity_Base.this, MLString.localized("#dialog_confirm"), MLString.localized("#close"), "未完了の購入の確認に失敗しました", new SimpleDialogWrapper.DialogMessageCallback(){
							@Override
							public void ok() {
							}
						});
					}
				});
			}

			@Override
			public void exist(final List<Purchase> purchases) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Activity_Purchase.startPurchaseActivity(Activity_Base.this, "");
					}
				});
			}

			@Override
			public void none() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isSilent){
							return;
						}
						SimpleDialogWrapper.openMessageDialog(Activity_Base.this, MLString.localized("#dialog_confirm"), MLString.localized("#close"), "未完了の購入はありませんでした", new SimpleDialogWrapper.DialogMessageCallback(){
							@Override
							public void ok() {
								// Once the "none" message is acknowledged, Braze is asked to
								// display any pending in-app message.
								BrazeInAppMessageManager.getInstance().requestDisplayInAppMessage();
							}
						});
					}
				});
			}
		});
		return;
	}

	/**
	 * Adding FLAG_FULLSCREEN hides the status bar; passing true clears the flag.
	 */
	public void statusbarVisibility(boolean visible){

		if(visible){
			// UnSet full screen
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			// Set full screen
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

	}

	/**
	 * Tracks the new orientation, reinitialises sounds and applies the fullscreen rule again, so
	 * turning to landscape hides the status bar.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			isLandscape = true;
		}else{
			isLandscape = false;
		}

		super.onConfigurationChanged( newConfig );

		initSound();

		if(isLandscapeOrientation()){
			statusbarVisibility( false );
		}else{
			statusbarVisibility( true );
		}

	}

}
