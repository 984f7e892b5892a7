/*
 * Application subclass that sets up process-wide services once in onCreate and hands shared
 * objects to the rest of the app through getters. onCreate sets the static instance and
 * application_context before the steps that read them, then starts Prefs, language, Facebook,
 * Crashlytics, HTTP, purchases, AppsFlyer, Braze and FCM in order. GlobalData, MatomePlaying,
 * MultiLangDictionary and PlayStatus are built lazily on first request, while the OkHttp client
 * and PurchaseManager exist only once onCreate has run. Two background threads remove old disk
 * cache files and store the advertising ID.
 */
package com.valnorex.rakuten;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.IBrazeDeeplinkHandler;
import com.braze.enums.Channel;
import com.braze.ui.BrazeDeeplinkHandler;
import com.braze.ui.actions.UriAction;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.valnorex.rakuten.global.GlobalData;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.MatomePlaying;
import com.valnorex.rakuten.global.MultiLangDictionary;
import com.valnorex.rakuten.global.PlayStatus;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.helper.PurchaseManager;
import com.valnorex.rakuten.shared.ModalHelper;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;
import com.valnorex.rakuten.utils.Infomation;
import com.valnorex.rakuten.utils.LangUtil;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import android.app.Activity;
import android.app.Application;

import leak.ReferenceWatcher;
import okhttp3.OkHttpClient;

/**
 * アプリケーションクラス
 */
public class MyApplication extends Application {
	/* アプリケーションシングルトン */
	private static MyApplication instance;

	/* シンプルキャッシュ */
	// okhttp
	private OkHttpClient okHttpClient;
	// playstatus
	@NonNull
	private PlayStatus playStatus;


	/* アプリケーション全体で使うコンテキスト */
	public static Context application_context;

	/* 多言語管理クラス */
	private MultiLangDictionary multiLangDictionary;
	/* アプリ全体で使うクラス */
	private GlobalData globalData;
	private MatomePlaying matomePlaying;

	/**
	 * 現在のアクティビティがフォアグラウンド にあるかどうか
	 */
	private static boolean activityVisible = true;

	/**
	 * 現在のアクティビティを取得
	 * @return 現在のアクティビティ名（クラス名）、取得できない場合は "UnknownActivity"
	 */
	public static String getCurrentActivity() {
		// Only the simple class name is returned, so two activities in different packages with the
		// same simple name give the same string.
		return currentActivity != null ? 
				currentActivity.getClass().getSimpleName() : 
				"UnknownActivity";
	}

	/**
	 * メモリリーク監視オブジェクトを取得する
	 *
	 * @param context 取得元Context
	 */
	public static ReferenceWatcher getRefWatcher(Context context) {
		// The context's application context is cast to MyApplication, so any context from this app
		// works, while a context whose application is another class throws ClassCastException.
		MyApplication application = (MyApplication) context.getApplicationContext();
		return application.refWatcher;
	}

	/**
	 * Assigned in onCreate, so getRefWatcher returns null if it is called before that.
	 */
	private ReferenceWatcher refWatcher;


    // 現在のアクティビティ（Activity_Base.onResume で設定）
    static Activity currentActivity;


    /**
     * The flag starts as true and changes only through activityResumed and activityPaused, so it
     * reflects whichever of the two was called last.
     */
    public static boolean isActivityVisible() {
		return activityVisible;
	}

	public static void activityResumed() {
		activityVisible = true;
	}

	public static void activityPaused() {
		activityVisible = false;
	}

	/* シングルトン */
	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// シングルトン
		instance = this;

		ModalHelper.getInstance().initialize(this);

        refWatcher = ReferenceWatcher.DEFAULT;

        // Application Context を取得しておく
        application_context = getApplicationContext();


		// Prefs has to be initialised before Prefs.getInstance is used below for the user ID and
		// in the thread started by saveADID.
		Prefs.init(application_context);
		// The cleanup runs on its own thread and reads application_context, which is why that
		// field is assigned just above.
		manageDiskCache();

		MLString.chageLang(application_context, LangUtil.getUserSettingLang());

		/* Facebook API の初期化 */
		FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
		FacebookSdk.sdkInitialize(this.getApplicationContext());


		/* クラッシュ収集ライブラリの初期化 */
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		// ユーザID を設定(未ログインの場合は設定しない)
		int userId = Prefs.getInstance().getUserId();
		// A stored ID of zero or below means no logged-in user, so no Crashlytics user ID is set;
		// for example 0 skips the call and 42 sets "42".
		if(userId > 0) {
	        FirebaseCrashlytics.getInstance().setUserId(String.valueOf(userId));
		}
        FirebaseCrashlytics.getInstance().setCustomKey("isLogin", false);

		/* システム変数初期化 */
		// HTTPクライアントの初期化
		okHttpClient = new OkHttpClient();
		// Built once here and shared through getPurchaseManager; that getter returns null until
		// this line has run.
		purchaseManager = PurchaseManager.CreatePurchaseManager(this);


        // ===== AppsFlyer =====
        // 開発キー取得
        String devKey = getString(R.string.AppsFlyer_DevKey);

        // AppsFlyer のコンバージョンリスナー（必須）
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            // インストール帰属
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                for (String key : data.keySet()) {
                    String val = Objects.toString(data.get(key));
                }
            }

            // インストール帰属の失敗
            @Override
            public void onConversionDataFail(String error) {
            }

            // アプリオープン帰属
            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                for (String key : data.keySet()) {
                    String val = data.get(key);
                }
            }

            // アプリオープン帰属の失敗（エラー）
            @Override
            public void onAttributionFailure(String error) {
            }
        };

        // AppsFlyerライブラリの初期化
        AppsFlyerLib.getInstance().init(
                devKey,
                conversionListener,
                getApplicationContext()
        );
        // インストール/起動トラッキングの開始
        AppsFlyerLib.getInstance().start(this);

        // ANDROID_IDを設定
        String androidId = Infomation.getAndroidID(getApplicationContext());
        AppsFlyerLib.getInstance().setAndroidIdData(androidId);

		// Braze のデバイスIDを AppsFlyer の追加データに設定
		HashMap<String, Object> additionalData = new HashMap<>();
		// Braze's device ID is stored in AppsFlyer's additional data under brazeCustomerId before
		// the Braze lifecycle listener is registered below.
		additionalData.put("brazeCustomerId", Braze.getInstance(this).getDeviceId());
		AppsFlyerLib.getInstance().setAdditionalData(additionalData);


		// ADID とトラッキング制限状況（limitAdTracking）を取得（subThread）
		saveADID();

        // Braze の InApp メッセージを受け取る
        BrazeInAppMessageManager.getInstance().ensureSubscribedToInAppMessageEvents(getApplicationContext());

		// Braze のアプリ内メッセージ登録から除外するアクティビティ
		HashSet<Class<?>> skip = new HashSet<>();
		// The classes in this set are passed to the Braze lifecycle listener as activities to skip
		// for in-app message registration, so a new screen that should not show in-app messages
		// must be added here.
		skip.add(Activity_Game.class);
		skip.add(Activity_Intro.class);
		skip.add(Activity_Splash.class);
		skip.add(Activity_Web.class);
		skip.add(Activity_Purchase.class);
		registerActivityLifecycleCallbacks(
				new BrazeActivityLifecycleCallbackListener(skip)
		);
		// This works because instance was assigned at the start of onCreate; it creates GlobalData
		// on first access and marks the user as logged out for the new process.
		MyApplication.getInstance().getGlobalData().setLogin(false);

		// Service List Manager初期化
		ServiceListManager.initialize(this, true);

		final MyApplication app = this;
		// The token arrives asynchronously; if the task fails, the listener returns and no push
		// token is registered with Braze on this launch.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(@NonNull Task<String> task) {
				if (!task.isSuccessful()) {
					return;
				}
				// 新しい FCM トークン
				String token = task.getResult();
				// Braze にトークンを手動登録
				Braze.getInstance(app).setRegisteredPushToken(token);
			}
		});


		/* ---------------------------------------------------------------
		 *  Braze Deep-link handler: opens URIs with an ACTION_VIEW intent
		 *  in a new task.
		 * --------------------------------------------------------------- */
		BrazeDeeplinkHandler.setBrazeDeeplinkHandler(new IBrazeDeeplinkHandler() {
			@Override
			public int getIntentFlags(@NonNull IBrazeDeeplinkHandler.IntentFlagPurpose purpose) {
				return 0; // optional – keep default flags
			}

			@Override
			@NonNull
			public UriAction createUriActionFromUri(@NonNull Uri uri, Bundle extras,
													boolean openInWebView,
													@NonNull Channel channel) {
				uri.toString();
				// The openInWebView argument is not read, and true is passed as the third
				// UriAction argument for every URI.
				return new UriAction(uri, extras, true, channel);
			}

			@Override
			public UriAction createUriActionFromUrlString(@NonNull String url, Bundle extras,
														   boolean openInWebView, @NonNull Channel channel) {
				return new UriAction(Uri.parse(url), extras, true, channel);
			}

			@Override
			public void gotoUri(Context context, UriAction uriAction) {
				Uri uri = uriAction.getUri();
				uri.toString();
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
				// Activity, and setFlags replaces any flags already on the intent.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * ADID ほかを保存する
	 *
	 */
	public void saveADID() {
		// AdvertisingIdClient.getAdvertisingIdInfo blocks and may not run on the main thread, so
		// each call to saveADID starts a new thread for the lookup.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// An exception thrown before setADID leaves the stored ADID as it was, and the
				// thread then simply ends.
				try {
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
					String adid = adInfo.getId();
					boolean limit = adInfo.isLimitAdTrackingEnabled(); // 端末設定のトラッキング制限
					Prefs.getInstance().setADID(adid);

					String.valueOf(limit);
				} catch (Exception e) {
				}
			}
		}).start();
	}


	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	/* キャッシュ管理一式 */
	private void manageDiskCache() {
		// 30日以上経過したキャッシュや破損ファイルを削除
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						// 画像
                    	manageImageCache();
						// 音声
                    	manageSoundCache();
					}
				}
		).start();
	}
	/**
	 * 画像キャッシュの管理
	 * image_manager_disk_cache から古いファイルと破損ファイルを削除
	 */
	private void manageImageCache() {
		// Only this directory under the app cache is checked; if it is missing or is not a
		// directory, nothing is deleted.
		File cacheDir = new File(application_context.getCacheDir(), "image_manager_disk_cache");
		if (!cacheDir.exists() || !cacheDir.isDirectory()) {
			return;
		}
		
		File[] cacheFiles = cacheDir.listFiles();
		// listFiles returns null on an I/O error, and that case is treated like an empty
		// directory.
		if (cacheFiles == null) {
			return;
		}
		
		// 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms; a file last modified 31 days ago is
		// 2,678,400,000 ms old and is deleted.
		long expirationTime = 2592000000L; // 30 days in ms
		long currentTime = System.currentTimeMillis();
		
		for (File file : cacheFiles) {
			String fileName = file.getName();
			
			// キャッシュインデックスファイルはスキップ
			if (fileName.endsWith(".journal") || fileName.equals("journal") || fileName.startsWith("journal.")) {
				// Skipping here keeps journal files out of the age and decode tests below, which
				// would otherwise delete them.
				continue;
			}
			
			// 30日経過したファイルを削除
			long fileAge = currentTime - file.lastModified();
			// The test is strictly greater than, so a file exactly 30 days old survives this pass.
			if (fileAge > expirationTime) {
				file.delete();
				continue;
			}
			
			// 空ファイルを削除
			if (file.length() == 0) {
				file.delete();
				continue;
			}
			
			// 画像として読み込めないファイルを削除
			android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
			// inJustDecodeBounds reads only the header, so no bitmap memory is allocated, and
			// decodeFile leaves outWidth at -1 when the file cannot be decoded.
			options.inJustDecodeBounds = true;
			android.graphics.BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (options.outWidth == -1) {
				file.delete();
			}
		}
	}
	/**
	 * 音声キャッシュの破損チェック
	 * files ディレクトリにあるmp3/aacファイルをチェック
	 */
	private void manageSoundCache() {
		// Unlike the image pass, this one scans the top level of the files directory and acts only
		// on names ending in .aac or .mp3.
		File filesDir = application_context.getFilesDir();
		if (!filesDir.exists()) {
			return;
		}
		
		String[] audioFiles = filesDir.list();
		if (audioFiles == null) {
			return;
		}
		
		long expirationTime = 2592000000L; // 30 days in ms
		long currentTime = System.currentTimeMillis();
		
		for (String fileName : audioFiles) {
			if (fileName.endsWith(".aac") || fileName.endsWith(".mp3")) {
				File file = new File(filesDir, fileName);
				
				// The same 30-day rule applies as for images, but there is no decode test, so a
				// non-empty audio file newer than that is always kept.
				if (currentTime - file.lastModified() > expirationTime) {
					file.delete();
					continue;
				}
				
				if (file.length() == 0) {
					file.delete();
				}
			}
		}
	}

	/**
	 * グローバルデータの getter
	 */
	public @NonNull GlobalData getGlobalData() {
		// Lazy and unsynchronised: the first caller creates the instance and later callers share
		// it.
		if(globalData == null) {
			globalData = new GlobalData();
		}
		return globalData;
	}

	/**
	 * プレイ中情報の getter
	 */
	public MatomePlaying getMatomePlaying() {
		if(matomePlaying == null) {
			matomePlaying = new MatomePlaying();
		}
		return matomePlaying;
	}

	/**
	 * 多言語辞書クラスの getter
	 * このクラス変数は初期化されない可能性があるのでこれで固定参照を取得する
	 */
	public MultiLangDictionary getMultiLangDictionary() {
		if(multiLangDictionary == null) {
			multiLangDictionary = new MultiLangDictionary();
		}
		return multiLangDictionary;
	}

	/**
	 * シンプルキャッシュ一式
	 */
	// OkHttpインスタンス
	public OkHttpClient getOkHttpClient() {
		return okHttpClient;
	}

    // プレイ状態
	public PlayStatus getPlayStatus() {
		// The field is marked @NonNull but starts unset, and this getter creates it on first use
		// so callers do not get null.
		if(playStatus == null) {
			playStatus = new PlayStatus();
		}
		return playStatus;
	}


    // アプリ全体で共有する PurchaseManager
    private PurchaseManager purchaseManager;

    public PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

}
