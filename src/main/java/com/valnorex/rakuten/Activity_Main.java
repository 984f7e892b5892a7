/*
 * Hosts the main screen, which has five tabs: a ViewPager of page fragments switched by a footer
 * menu, plus popups for login bonuses, news, campaign notices and Braze content cards. The static
 * createIntent factories put extras on an Intent, and setShowCategory reads them at start and in
 * onNewIntent. setShowCategory then routes to MovePage, which tells the leaving and entering
 * fragments and records curPos. onResume starts a popup chain: showLoginBonusDialogProc shows one
 * queued bonus page per dismissal, then hands over to HasNewsOverlay. The static curPos and
 * loginBonus outlive any single instance, and what onResume registers, onPause releases.
 */
package com.valnorex.rakuten;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.braze.Braze;
import com.braze.ui.contentcards.ContentCardsFragment;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.valnorex.rakuten.JsonParse.ResponseLoginBonus;
import com.valnorex.rakuten.OAuth.GoogleLogin;
import com.valnorex.rakuten.OAuth.LineLogin;
import com.valnorex.rakuten.OAuth.YahooLoginV2;
import com.valnorex.rakuten.customview.CustomViewPager;
import com.valnorex.rakuten.fragment.Fragment_Base;
import com.valnorex.rakuten.fragment.Fragment_Game;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.fragment.Fragment_WebView;
import com.valnorex.rakuten.global.ApiRequester;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.LoginBonusChecker;
import com.valnorex.rakuten.global.LoginBonusDate;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.CCDefaultWebChromeClient;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.ReserveStatus;
import com.valnorex.rakuten.shared.ReserveStatusCallback;
import com.valnorex.rakuten.shared.ServiceListManager.CampaignBoothManager;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;
import com.valnorex.rakuten.utils.LangUtil;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class Activity_Main extends Activity_Base {

	public final static String TNK_DEBUG_TAG = "socket received";

	/**
	 * Negative markers for the category extra, so they can't clash with a real category value;
	 * DEFALT means "no category requested" and RELOAD means "refresh the prize list and show it".
	 */
	public static final int SHOW_CATEGORY_DEFALT = -1;
	public static final int SHOW_CATEGORY_RELOAD = -2;

	/**
	 * Extra keys written by the static createIntent factories and read back in setShowCategory.
	 */
	private static final String KEY_SHOW_CATEGORY_LIST = "show_category_list";
	private static final String KEY_SHOW_FIRST_PAGE = "show_first_page";
	private static final String KEY_SHOW_URL_SCHEME = "show_url_scheme"; //独自スキーム遷移フラグ
	private static final String KEY_SHOW_DEEP_LINK = "show_deep_link"; //ユニバーサルリンク遷移フラグ
	private static final String KEY_SHOW_PAGE_PARAM = "show_page_param";
	private static final String KEY_PURCHASE_ITEM_ID = "purchase_item_id";

	public CustomViewPager main_pager;
	private Adapter_Pager adapter;

	/**
	 * isReadyForFinish is cleared by the task that startTimer schedules.
	 */
	private boolean isReadyForFinish = false;
	private Timer timer;

	private RelativeLayout main_menu1;
	private ImageView main_menu1_img;
	private TextView main_menu1_text;
	private RelativeLayout main_menu2;
	private ImageView main_menu2_img;
	private TextView main_menu2_text;
	private RelativeLayout main_menu3;
	private ImageView main_menu3_img;
	private TextView main_menu3_text;
	private RelativeLayout main_menu4;
	private ImageView main_menu4_img;
	private TextView main_menu4_text;
	private RelativeLayout main_menu5;
	private ImageView main_menu5_img;
	private TextView main_menu5_text;

	private View footer_circle;
	private LinearLayout footer;
	private RelativeLayout sub_top_layout;
	private Toolbar toolbar;

	private SearchView searchView;

	/**
	 * Read and reset in Adapter_Pager.getItemPosition, so it affects only the first position the
	 * pager asks about after it is set.
	 */
	private boolean isChangedConfiguration = false;

	/**
	 * These values are also the pager indexes, the footer menu order and the cases in
	 * setMenuBtnImg, so they must stay 0 to 4 in this order.
	 */
	public static final int SHOW_SUPPORT = 0;	// お知らせ
	public static final int SHOW_PURCHASE = 1;	// チャージ
	public static final int SHOW_PRIZE_LIST = 2;// くじ一覧
	public static final int SHOW_MY_PAGE = 3;	// マイページ
	public static final int SHOW_DELIVERY = 4;	// 発送申し込み

	/**
	 * Static, so it keeps the last tab selected through MovePage even when the activity is
	 * recreated; onCreate's relaunch and onActivityResult both index with it.
	 */
	private static int curPos = SHOW_PRIZE_LIST;

	/**
	 * Non-null only while registered; the null check makes registering and unregistering
	 * idempotent across onResume/onPause pairs.
	 */
	private BroadcastReceiver authFailureReceiver;

	/**
	 * Starts true and is cleared once the queued bonus list runs empty, after which onResume stops
	 * starting the bonus popup chain.
	 */
	private static boolean loginBonus = true;

	//ブレイズコンテンツカード利用
	private View bt_message;

	/**
	 * Guards pollingServiceList so that only one version check runs at a time; every branch of its
	 * callback clears it.
	 */
	private boolean isProcPollingServiceList = false;
	/**
	 * URL of the detail page for the current campaign notice, set by OpenCampaingAlertDialog and
	 * opened by the site-link button.
	 */
	private String campaingBoothInfoUrl;

	/**
	 * Either relaunches a fresh instance or builds the screen, then wires the content-card
	 * buttons, refreshes points, attaches the reserve-status view and refreshes campaign accept
	 * IDs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fragmentManager = getSupportFragmentManager();
		List<Fragment> fragmentList = fragmentManager.getFragments();

		// A non-empty fragment list here means the manager restored fragments from saved state;
		// the activity finishes and starts a clean copy on the last tab instead of reusing them.
		if (fragmentList != null && fragmentList.size() > 0) {
			finish();
			// The array maps each index to the same constant, so with curPos 3 the relaunch intent
			// asks for SHOW_MY_PAGE.
			int[] showPages = { SHOW_SUPPORT, SHOW_PURCHASE, SHOW_PRIZE_LIST, SHOW_MY_PAGE, SHOW_DELIVERY };
			Intent reload = createIntentShowFooter(this, showPages[curPos]);
			startActivity(reload);

		} else {
			// The normal path: layout first, then view lookups in setLayout, then the adapter in
			// setInit, which needs main_pager to be set.
			setContentLayout(R.layout.activity_main);
			setLayout();
			setInit();
		}
		if (Constants.USE_MULTILANG) {
			requestApiTicker(this, globals);
		}

		//ブレイズコンテンツカード・閉じるボタン
		View btCloseContentsCard = findViewById(R.id.btCloseContentsCard);
		if(null != btCloseContentsCard) {
			btCloseContentsCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//コンテンツカードを閉じる
					showBrazeContentsCardFragment(false);
					//閉じた後、表示ボタンの状態を更新する
					new Handler().post(() -> showButtonBrazeContentsCard());
				}
			});
		}

		//ブレイズコンテンツカード・表示ボタン
		bt_message = findViewById(R.id.bt_message);
		if(null != bt_message) {
			bt_message.setOnClickListener(view -> showBrazeContentsCardFragment(true));
		}
		// Sets the message button's first state from the current content-card count.
		showButtonBrazeContentsCard();

		// This adds a fragment, so it has to come after the restored-fragment check at the top, or
		// that check would find the fragment it adds here.
		initBrazeContentsCardFragment();

		// Refreshes the user's point balance; the callback is empty because no screen change
		// follows here.
		ApiRequester.requestAPIUserPoint(globals, this, new ApiRequester.moveActivityCallback() {
			@Override
			public void moveActivity() {
			}
		});

		//予約状態表示の親ビューを設定
		ReserveStatus instance = ReserveStatus.INSTANCE;
		// ReserveStatus is a shared singleton, so its parent view is set only when it has none
		// yet.
		if(false == instance.isParentView()) {
			instance.setParentView(findViewById(R.id.reserve_status_view));
		}

		startInfoHelperService();

		//キャンペーンブース用のacceptIDを再取得
		CampaignBoothManager.getInstance().refreshAcceptIds(result -> {
		});
	}


	/**
	 * With CLEAR_TOP factories an existing instance may get the intent here, so the page routing
	 * from setShowCategory is applied to it as well.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setShowCategory(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// intentを受け取る
		Intent intent = getIntent();
		// Only a launch intent with the "ccmypage" scheme selects My Page here; since getIntent()
		// is read on every start, the same intent selects it again when the activity comes back.
		String scheme = intent.getScheme();
		if(!TextUtils.isEmpty(scheme)){
			if(scheme.equals("ccmypage")){
				setActivePage(SHOW_MY_PAGE, true);
			}
		}

		globals.prefs.getSoundMute();
	}

	/**
	 * Re-registers the listeners and callbacks dropped in onPause, resumes the visible page, then
	 * handles the pending popups, wakeup URI and reserved-game entry.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// Paired with hideDebugWindow in onDestroy.
		ServiceListManager.getInstance().setDebuggerActivity(this);

		// Listen for authentication failures
		registerAuthFailureReceiver();

		GameHelper gameHelper = GameHelper.INSTANCE;
		gameHelper.setParentView(this);

		//コールバックの設定
		ReserveStatus instance = ReserveStatus.INSTANCE;
		// A new callback on each resume so the reserved-game entry always targets this instance's
		// prize-list fragment.
		instance.setCallback(createReserveStatusCallback());

		// Only game and web-view pages get a resume hook here; the other fragment types get none.
		Fragment_Base fragment = adapter.getItem(main_pager.getCurrentItem());
		if (null != fragment && fragment instanceof Fragment_Game) {
			fragment.onResumeFragment();
		}
		if (null != fragment && fragment instanceof Fragment_WebView) {
			((Fragment_WebView)fragment).reLoadFromStartedExternalApp();
		}

		//ログインボーナス
		if(loginBonus){
			// Starts the popup chain: queued bonus pages first, then news or purchase check or
			// in-app message via HasNewsOverlay.
			showLoginBonusDialogProc();
		}

		SocketHelper socketHelper = SocketHelper.getInstance(this);

		// ソケット接続済みの場合
		if (!socketHelper.isSocketClosed()) {
			// A socket that is still open on return is taken as a game still connected, and that
			// game is closed.
			gameHelper.closeGame();
		}

		// Paired with the unregister in onPause so in-app messages show only while this screen is
		// in front.
		BrazeInAppMessageManager.getInstance().registerInAppMessageManager(this);

		// The wakeup URI is cleared only when the game fragment is attached and reports it
		// handled, so otherwise it is retried on the next resume.
		Uri wakeupUli = MyApplication.getInstance().getGlobalData().getWakeupUli();
		if(wakeupUli!=null) {
			Fragment_Game pg = (Fragment_Game) ((Adapter_Pager) main_pager.getAdapter()).getItem(SHOW_PRIZE_LIST);
			if (pg != null && pg.isAdded()) {
				if (pg.wakeup(wakeupUli)) {
					MyApplication.getInstance().getGlobalData().setWakeupUli(null);
				}
			}
		}
		// For a reserved game that is moving, the Runnable checks the socket and re-posts itself
		// every 300 ms until it is closed, then enters the game.
		if(instance.isMoving()) {
			// launch and start game
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (SocketHelper.getInstance(Activity_Main.this).isSocketClosed()) {
						enterGame();
					} else {
						new Handler().postDelayed(this, 300);
					}
				}
			});
		}
	}

	/**
	 * Undoes the registrations made in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();

		soundHelper.isPlayingBGM();

		BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
		unregisterAuthFailureReceiver();
	}

	/**
	 * Returns true when it opened the news overlay. Otherwise it runs the one-time
	 * incomplete-purchase check, or, after that has run, requests a Braze in-app message.
	 */
	private boolean HasNewsOverlay(){
		boolean hasOverlay = false;
		if(globals.popup_news){
			hasOverlay = true;
			// Cleared before showing so the news overlay opens at most once per time the flag is
			// set.
			globals.popup_news = false;

			// Dismissing the news goes back into showLoginBonusDialogProc; with an empty bonus
			// list that ends here again, where popup_news is now false and the else branch runs.
			DialogInterface.OnDismissListener da = new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dia) {
						showLoginBonusDialogProc();
					}
			};

			popupDialog = ShowPopup(this, Activity_Web.createWebViewURL(this,
					Constants.WEBVIEW_HOST + LangUtil.getLangPath() +
							URLs.OVERLAY_NEWS.getValue()
			), da);
		} else {
			// The global flag makes checkIncompletePurchese run only on the first call per
			// process; later calls fall through to the in-app message request.
			if (!MyApplication.getInstance().getGlobalData().isFirstCheckPurchase()) {
				MyApplication.getInstance().getGlobalData().setFirstCheckPurchase();
				checkIncompletePurchese(true);
			} else {
				BrazeInAppMessageManager.getInstance().requestDisplayInAppMessage();
			}
		}

		return hasOverlay;
	}

	/**
	 * Switches tabs: the Braze steps run for every call, even with a negative index, while the
	 * lifecycle hooks and curPos change only for a real page index.
	 */
	private void MovePage(int selectedPageIndex){
		//ブレイズコンテンツカード
		showBrazeContentsCardFragment(false);
		//ブレイズコンテンツカードを表示しているか
		showButtonBrazeContentsCard();
		//ページごとの表示ブレイズインアップメッセージ
		BrazeInAppMessageManager.getInstance().requestDisplayInAppMessage();

		// onMenuClick passes -1 for an unknown view, which leaves the page as it is.
		if(selectedPageIndex < 0){
			return;
		}

		// The page being left is read from the pager before it moves; if it is the same as the
		// target, it gets both the end and the start hooks.
		Fragment_Base f = adapter.getItem(main_pager.getCurrentItem());
		if(f instanceof PageChangedInterface){
			PageChangedInterface pi = (PageChangedInterface)f;
			pi.onEndPage();
		}

		if(f!=null){
			f.onPauseFragment();
		}

		// Smooth-scrolls the pager and redraws the footer highlight and the toolbar.
		setActivePage(selectedPageIndex,true);

		f = adapter.getItem(selectedPageIndex);
		if(f instanceof PageChangedInterface){
			PageChangedInterface pi = (PageChangedInterface)f;
			pi.onStartPage();
		}

		if(f!=null){
			f.onResumeFragment();
		}

		// Updated last so that onActivityResult and a relaunch use the page that is now on screen.
		curPos = selectedPageIndex;
	}

	/**
	 * With five pages, an offscreen limit of 4 keeps every page alive, so web views and the game
	 * list keep their state when the user switches tabs.
	 */
	private void setInit(){
		main_pager.setOffscreenPageLimit(4);
		main_pager.setPageMargin(0);

		adapter = new Adapter_Pager(getSupportFragmentManager());
		main_pager.setAdapter(adapter);

		// Posted rather than called directly, so page routing runs on a later pass of that
		// handler's queue, after the adapter has been set on the pager.
		viewProgressHandler.post(() -> setShowCategory(getIntent()));

		// 遅延ディープリンクの取得
		AppLinkData.fetchDeferredAppLinkData(
			this,
			"YOUR_FACEBOOK_APP_ID",
			new AppLinkData.CompletionHandler() {
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					Objects.toString(appLinkData);
				}
			}
		);
	}

	/**
	 * Caches the views, hides the toolbar and wires search and the campaign notice panel, which
	 * starts hidden.
	 */
	private void setLayout() {
		main_pager = findViewById(R.id.main_pager);

		main_menu1 = findViewById(R.id.main_menu1);
		main_menu1_img = findViewById(R.id.main_menu1_img);
		main_menu1_text = findViewById(R.id.text_menu1);
		main_menu2 = findViewById(R.id.main_menu2);
		main_menu2_img = findViewById(R.id.main_menu2_img);
		main_menu2_text = findViewById(R.id.text_menu2);
		main_menu3 = findViewById(R.id.main_menu3);
		main_menu3_img = findViewById(R.id.main_menu3_img);
		main_menu3_text = findViewById(R.id.text_menu3);
		main_menu4 = findViewById(R.id.main_menu4);
		main_menu4_img = findViewById(R.id.main_menu4_img);
		main_menu4_text = findViewById(R.id.text_menu4);
		main_menu5 = findViewById(R.id.main_menu5);
		main_menu5_img = findViewById(R.id.main_menu5_img);
		main_menu5_text = findViewById(R.id.text_menu5);

		footer_circle = getViewById(R.id.footer_circle);
		footer = getViewById(R.id.main_menu_layout);
		sub_top_layout = getViewById(R.id.sub_top_layout);
		toolbar = getViewById(R.id.toolbar);
		// Hidden at first; setActivePage shows it again only on the prize list.
		toolbar.setVisibility(View.GONE);

		searchView = getViewById(R.id.search);
		// Closing the search box resets the query to an empty string so the game list shows
		// everything again.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose()		{
				updateItemList("");
				return false;
			}
		});
		// Only a submitted query filters the list; typing alone changes nothing.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				//キーボードを隠す
				searchView.clearFocus();
				updateItemList(query);
				return false;
			}
		});

		//キャンペーン通知（ポールアップ）

		View campaingDialog = findViewById(R.id.CampaingBoothAlertDialog);
		//リストより手前にあるため、alartDialogの範囲の操作を無視する
		campaingDialog.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});
		// Stays hidden until OpenCampaingAlertDialog makes it visible.
		campaingDialog.setVisibility(View.GONE);

		Activity_Main activityMain = this;
		//詳細情報ボタンが押下された場合
		Button btCampaingSiteLink = findViewById(R.id.btCampaingSiteLink);
		// Closes the notice and opens the stored detail URL in a popup; an empty URL just closes
		// the notice.
		btCampaingSiteLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				campaingDialog.setVisibility(View.GONE);
				DialogInterface.OnDismissListener da = new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dia) {
						// Dismissing the detail popup calls onResume() again, so its popup and
						// game checks run once more.
						onResume();
					}
				};
				if (!TextUtils.isEmpty(campaingBoothInfoUrl)) {
					popupDialog = ShowPopup(activityMain, Activity_Web.createWebViewURL(activityMain, campaingBoothInfoUrl), da);
				}
			}
		});

		//閉じるボタンが押下された場合
		ImageButton btCloseCampaingDialog = findViewById(R.id.btCloseCampaingAlartDialog);
		// Looks the panel up again here instead of using the captured reference, which has the
		// same effect.
		btCloseCampaingDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				View campaingDialog = findViewById(R.id.CampaingBoothAlertDialog);
				campaingDialog.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows the campaign notice with the given message. The URL is kept for the link button, which
	 * becomes INVISIBLE when the URL is empty, so the layout keeps its space.
	 */
	public void OpenCampaingAlertDialog(String campaingBoothInfoUrl, String message) {
		findViewById(R.id.CampaingBoothAlertDialog).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tvNonTargetMessage)).setText(message);
		this.campaingBoothInfoUrl = campaingBoothInfoUrl;
		View btCampaingSiteLink = findViewById(R.id.btCampaingSiteLink);
		btCampaingSiteLink.setVisibility(View.VISIBLE);
		//詳細情報のURLがない場合はボタンを隠す
		if (TextUtils.isEmpty(campaingBoothInfoUrl)) {
			btCampaingSiteLink.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The page order must match the SHOW_* constants. Index 2 must be a Fragment_Game, because
	 * several methods cast getItem(SHOW_PRIZE_LIST) to it.
	 */
	public class Adapter_Pager extends FragmentPagerAdapter {

		/**
		 * Created up front in the constructor, so getItem always returns the same fragment
		 * objects, and other methods can reach them through pgArr and getItem.
		 */
		private ArrayList<Fragment_Base> pgArr = new ArrayList<Fragment_Base>();

		public Adapter_Pager(FragmentManager fm) {
			super(fm);
			// お知らせ
			Fragment_WebView f1 = new Fragment_WebView();
			f1.setArguments(Fragment_WebView.createNewsBundle(Activity_Main.this));
			pgArr.add(f1);

			// チャージ
			Fragment_WebView f2 = new Fragment_WebView();
			f2.setArguments(Fragment_WebView.createChargeBundle(Activity_Main.this));
			pgArr.add(f2);

			// くじ一覧
			pgArr.add(new Fragment_Game());

			// マイページ
			Fragment_WebView f4 = new Fragment_WebView();
			f4.setArguments(Fragment_WebView.createMyPageBundle(Activity_Main.this));
			pgArr.add(f4);

			// 発送サポート
			Fragment_WebView f5 = new Fragment_WebView();
			f5.setArguments(Fragment_WebView.createSupportBundle(Activity_Main.this));
			pgArr.add(f5);

		}

		/**
		 * Throws IndexOutOfBoundsException for a position outside 0 to 4.
		 */
		@Override
		public Fragment_Base getItem(int pos) {
			return pgArr.get(pos);
		}

		@Override
		public int getCount() {
			return pgArr.size();
		}

		/**
		 * Once isChangedConfiguration is set, the first query returns POSITION_NONE and clears the
		 * flag; every query after that returns POSITION_UNCHANGED until it is set again.
		 */
		@Override
		public int getItemPosition(Object object) {
			if (isChangedConfiguration) {
				isChangedConfiguration = false;
				return POSITION_NONE;
			}
			return POSITION_UNCHANGED;
		}

		/**
		 * Walks positions from last to first, instantiating and destroying each; any exception on
		 * one page is swallowed and the loop moves on.
		 */
		public void destroyAllItem(ViewPager pager) {
			for (int i = getCount() - 1; i >= 0; i--) {
				try {
					Object obj = instantiateItem(pager, i);

					if (null != obj) {
						destroyItem(pager, i, obj);
					}

				} catch (Exception e) {
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			if (position <= getCount()) {
				FragmentManager manager = ((Fragment) object).getFragmentManager();
				manager.beginTransaction().remove((Fragment_Game_CategoryList) object).commit();
			}
		}
	}

	/**
	 * Starts the game through the prize-list fragment so the result comes back to that fragment's
	 * onActivityResult with REQUEST_GAME.
	 */
	public void moveGame(int g_status) {
		Intent intent = new Intent(Activity_Main.this,	Activity_Game.class);
		intent.putExtra("g_status", g_status);
		((Adapter_Pager) main_pager.getAdapter()).getItem(SHOW_PRIZE_LIST).startActivityForResult(intent, Fragment_Game.REQUEST_GAME);
	}

	/**
	 * The shown factories add CLEAR_TOP to drop activities above an existing main screen. The page
	 * index in KEY_SHOW_FIRST_PAGE is read by setShowCategory.
	 */
	public static Intent createIntentShowFooter(Activity activity, int showPage) {
		Intent intent = new Intent(activity, Activity_Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.putExtra(KEY_SHOW_FIRST_PAGE, showPage);
		return intent;
	}

	//ユニバーサルリンクでMainActivityを開く
	public static Intent createIntentShowFooterDeepLink(Activity activity, int showPage, String nextURL) {
		Intent intent = new Intent(activity, Activity_Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.putExtra(KEY_SHOW_FIRST_PAGE, showPage);
		// With a non-prize page, setShowCategory loads the KEY_SHOW_PAGE_PARAM URL into the web
		// view instead of its default page.
		intent.putExtra(KEY_SHOW_DEEP_LINK, true);
		intent.putExtra(KEY_SHOW_PAGE_PARAM, nextURL);
		return intent;
	}

	//ユニバーサルリンクでMainActivityを開く(購入画面用)
	public static Intent createIntentShowFooterDeepLinkPurchaseItem(Activity activity, int showPage, String itemID) {
		Intent intent = new Intent(activity, Activity_Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.putExtra(KEY_SHOW_FIRST_PAGE, showPage);
		// With SHOW_PURCHASE, setShowCategory opens the purchase screen for this item ID on the UI
		// thread.
		intent.putExtra(KEY_SHOW_DEEP_LINK, true);
		intent.putExtra(KEY_PURCHASE_ITEM_ID, itemID);
		return intent;
	}

	//独自スキームでMainActivityを開く
	public static Intent createIntentShowFooterURLScheme(Activity activity, int showPage) {
		Intent intent = new Intent(activity, Activity_Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.putExtra(KEY_SHOW_FIRST_PAGE, showPage);
		// The URL-scheme flag makes setShowCategory clear the saved web-view URL even when the
		// requested page is already current.
		intent.putExtra(KEY_SHOW_URL_SCHEME, true);
		return intent;
	}

	/**
	 * A category other than the two negative markers makes setShowCategory open the prize list at
	 * that category.
	 */
	public static Intent createIntentShowGameList(Activity activity, int category) {
		Intent intent = new Intent(activity, Activity_Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.putExtra(KEY_SHOW_CATEGORY_LIST, category);
		return intent;
	}

	/**
	 * Sends only the RELOAD marker, so setShowCategory marks the game list for refresh and moves
	 * to the prize list.
	 */
	public static Intent createIntentReloadPrizeList(Activity activity, int category) {
		Intent intent = new Intent(activity, Activity_Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.putExtra(KEY_SHOW_CATEGORY_LIST, SHOW_CATEGORY_RELOAD);
		return intent;
	}

	// Intentの内容に応じて表示するページを切り替える
	private void setShowCategory(Intent intent) {
		// Checked in order: the RELOAD marker, then a real category, then the first-page extras;
		// the first match returns.
		int category = intent.getIntExtra(KEY_SHOW_CATEGORY_LIST, SHOW_CATEGORY_DEFALT);
		// MovePage runs the page hooks and updates curPos.
		if (category == SHOW_CATEGORY_RELOAD) {
			Fragment_Game f = (Fragment_Game)((Adapter_Pager)main_pager.getAdapter()).getItem(SHOW_PRIZE_LIST);
			if (null != f) {
				f.setNeedUpdateGameList();
			}
			MovePage(SHOW_PRIZE_LIST);
			return;
		}
		// For example, category 3 selects the prize list without animation and calls showPage(3).
		// This goes through setActivePage directly, so no page hooks run and curPos stays the
		// same.
		if (category != SHOW_CATEGORY_DEFALT) {
			setActivePage(SHOW_PRIZE_LIST);
			((Fragment_Game)((Adapter_Pager)main_pager.getAdapter()).getItem(SHOW_PRIZE_LIST)).showPage(category);
			return;
		}

		// Without the extra, the prize list is the target.
		int showPage = intent.getIntExtra(KEY_SHOW_FIRST_PAGE, SHOW_PRIZE_LIST);
		boolean isUrlScheme = intent.getBooleanExtra(KEY_SHOW_URL_SCHEME, false);
		intent.getBooleanExtra(KEY_SHOW_DEEP_LINK, false);
		// The saved URL is reset when changing page or on a URL-scheme launch, so a stale
		// deep-link URL isn't reused; the page parameter below can set it again.
		if (curPos != showPage || isUrlScheme) {
			globals.prefs.setWebViewUrl("");
		}
		// For any web page, a non-empty page parameter replaces the saved URL, so the web view
		// opens that page.
		if (showPage != SHOW_PRIZE_LIST) {
			String pageParam = intent.getStringExtra(KEY_SHOW_PAGE_PARAM);
			if (!TextUtils.isEmpty(pageParam)) {
				globals.prefs.setWebViewUrl(pageParam);
			}
		}
		// A purchase deep link with an item ID also opens the purchase screen directly.
		if (showPage == SHOW_PURCHASE) {
			String itemId = intent.getStringExtra(KEY_PURCHASE_ITEM_ID);
			if (!TextUtils.isEmpty(itemId)) {
				runOnUiThread(() -> openPurchaseFromCategory(itemId));
			}
			String pageParam = intent.getStringExtra(KEY_SHOW_PAGE_PARAM);
			if (!TextUtils.isEmpty(pageParam)) {
				globals.prefs.setWebViewUrl(pageParam);
			}
		}
		MovePage(showPage);
	}

	/**
	 * Fetches login bonuses once the local queue is drained and no news popup is pending, then
	 * starts the bonus popup chain with the result.
	 */
	public void onChangeCategory(int category) {
		// A null list means bonuses were never loaded and a non-empty one is still being shown, so
		// the server is asked only when the list exists and is empty.
		if (null != globals.contents.bonusLoginTime && globals.contents.bonusLoginTime.isEmpty() && !globals.popup_news) {
			// ログインボーナスチェック
			LoginBonusDate loginBonusDate = globals.prefs.getLoginBonusDate();
			globals.prefs.setLoginBonusDate(loginBonusDate);
			if (loginBonusDate.needReceive()) {
				// OkHttp runs this callback on a background thread, so the dialog is posted to the
				// UI thread.
				LoginBonusChecker.check(this, globals, new Callback() {
					@Override
					public void onFailure(@NonNull Call call, @NonNull IOException e) {
						// do nothing
					}
					@Override
					public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
						String body = response.body().string();
						int statusCode = response.code();
						if (!TextUtils.isEmpty(body) && statusCode == 200) {
							ResponseLoginBonus responseLoginBonus = ResponseLoginBonus.createResponseLoginBonus(body);
							if (null != responseLoginBonus) {
								ResponseLoginBonus.Data data = responseLoginBonus.data;
								if (null != data) {
									ArrayList<String> time = data.login_bonus;
									if (null != time && !time.isEmpty()) {
										// Stored before the dialog runs because
										// showLoginBonusDialogProc reads from this list.
										globals.contents.bonusLoginTime = time;
										// UIスレッドでダイアログ表示の処理をする
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												showLoginBonusDialogProc();
											}
										});
										// The date is marked received only after a 200 reply with
										// at least one bonus, so failures or empty replies leave
										// it due and the next category change asks again.
										loginBonusDate.received();
										globals.prefs.setLoginBonusDate(loginBonusDate);
									}
								}
							}
						}
					}
				});
			}
		}
	}

	/**
	 * Sends login and file-chooser results to the web helper of the page at curPos, and only when
	 * that page is a web view.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// curPos, not the pager's current item, picks the target, so it relies on MovePage having
		// updated curPos for the page that started the request.
		Fragment_Base f = adapter.getItem(curPos);
		if( null != f) {
			if (f instanceof Fragment_WebView) {

				Fragment_WebView webView = (Fragment_WebView) f;
				switch (requestCode) {

					case 1000: // LINE
						LineLogin.onResult(webView.webHelper.createJoinRequestCallback(globals, webView.activity), resultCode, data);
						break;
					case 2000: // Google
						GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
						GoogleLogin.handleSignInResult(result, webView.webHelper.createJoinRequestCallback(globals, webView.activity), webView.activity);
						break;
					case 8000: // Yahoo
						// A Yahoo result without a "code" extra returns at once, before the point
						// refresh and progress dismissal below.
						if (data == null || !data.hasExtra("code")) {
							return;
						}
						String code = data.getStringExtra("code");
						if (!TextUtils.isEmpty(code)) {
							Activity_Web.RequestCallback callback = webView.webHelper.createJoinRequestCallback(globals, this);
							YahooLoginV2.login(this, globals, code, callback);
						}
						break;
					case 64206: // Facebook
						webView.webHelper.getCallbackManagerFB().onActivityResult(requestCode, resultCode, data);
						break;

					case CCDefaultWebChromeClient.REQUEST_FILE_CHOOSER: // ファイル選択
						webView.webHelper.ccWebChromeClient.cleanUpOnBackFromFileChooser(this, resultCode, data);
						break;
				}

				// Runs after every result routed here, including cancelled ones.
				ApiRequester.requestAPIUserPoint(globals, this, new ApiRequester.moveActivityCallback() {
					@Override
					public void moveActivity() {
					}
				});

				// On any result other than RESULT_OK, the progress view is dismissed here because
				// no login flow will follow.
				if (resultCode != RESULT_OK) {
					dismissViewProgress();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Footer click handler: clears any saved deep-link URL so the chosen page opens at its
	 * default, then maps the clicked view to a page index.
	 */
	public void onMenuClick(View view) {
		//通常のページに戻す
		globals.prefs.setWebViewUrl("");

		if(main_pager == null) {
			return;
		}

		// Stays -1 for a view not listed, and MovePage then only refreshes the content-card state.
		int idx = -1;

		switch (view.getId()) {

			case R.id.main_menu1:

				idx = SHOW_SUPPORT;
				break;

			case R.id.main_menu2:

				idx = SHOW_PURCHASE;
				break;

			case R.id.main_menu3:

				idx = SHOW_PRIZE_LIST;
				break;

			case R.id.main_menu4:

				idx = SHOW_MY_PAGE;
				break;

			case R.id.main_menu5:

				idx = SHOW_DELIVERY;
				break;

			default:
				break;
		}

		MovePage(idx);
	}

	/**
	 * Jumps without animation, as used for category links.
	 */
	private void setActivePage(int page) {
		setActivePage(page,false);
	}

	/**
	 * HIDE_IMPLICIT_ONLY hides the keyboard only if it wasn't opened explicitly by the user.
	 */
	private void hideKeyboard() {
		if (super.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)super.getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(super.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * Updates footer images and labels, moves the pager and shows the search toolbar only on the
	 * prize list.
	 */
	private void setActivePage(int page, boolean isMoveFooter) {
		setMenuBtnImg(page);
		main_pager.setCurrentItem(page, isMoveFooter);
		toolbar.setVisibility(page == SHOW_PRIZE_LIST ? View.VISIBLE : View.GONE);
	}

	/**
	 * Localized labels are set again each time, so a language change shows on the next footer
	 * redraw.
	 */
	public void setMenuText(){

		main_menu1_text.setText(MLString.localized("#support_title"));
		main_menu2_text.setText(MLString.localized("#charge_title"));
		main_menu3_text.setText(MLString.localized("#prizelist_title"));
		main_menu4_text.setText(MLString.localized("#mypage_title"));
		main_menu5_text.setText(MLString.localized("#delivery_title"));
	}

	/**
	 * Every button is first set to its off image and white label, then the selected one is lit in
	 * pink; a page outside 0 to 4 leaves all five off.
	 */
	private void setMenuBtnImg(int page) {

		setMultiLangImage(main_menu1_img, "@footer_btn_off_news");
		setMultiLangImage(main_menu2_img, "@footer_btn_off_charge");
		setMultiLangImage(main_menu3_img, "@footer_btn_off_prizelist");
		setMultiLangImage(main_menu4_img, "@footer_btn_off_mypage");
		setMultiLangImage(main_menu5_img, "@footer_btn_off_delivery");

		main_menu1_text.setTextColor(Color.WHITE);
		main_menu2_text.setTextColor(Color.WHITE);
		main_menu3_text.setTextColor(Color.WHITE);
		main_menu4_text.setTextColor(Color.WHITE);
		main_menu5_text.setTextColor(Color.WHITE);

		setMenuText();

		switch (page) {
			case SHOW_SUPPORT:

				setMultiLangImage(main_menu1_img, "@footer_btn_on_news");
				main_menu1_text.setTextColor(Color.rgb(252,105,160));
				break;

			case SHOW_PURCHASE:

				setMultiLangImage(main_menu2_img, "@footer_btn_on_charge");
				main_menu2_text.setTextColor(Color.rgb(252,105,160));
				break;

			case SHOW_PRIZE_LIST:

				setMultiLangImage(main_menu3_img, "@footer_btn_on_prizelist");
				main_menu3_text.setTextColor(Color.rgb(252,105,160));
				break;

			case SHOW_MY_PAGE:

				setMultiLangImage(main_menu4_img, "@footer_btn_on_mypage");
				main_menu4_text.setTextColor(Color.rgb(252,105,160));
				break;

			case SHOW_DELIVERY:

				setMultiLangImage(main_menu5_img, "@footer_btn_on_delivery");
				main_menu5_text.setTextColor(Color.rgb(252,105,160));

				break;
		}

	}

	// フッターの丸を配置
	public void initFooterCircle() {
		// Posting defers the layout so the widths and heights read there come from a completed
		// layout pass rather than being 0.
		sub_top_layout.post(() -> layoutFooterCircle());
	}

	/**
	 * Sizes the circle to one footer slot and places it over the footer.
	 */
	private void layoutFooterCircle() {
		// One fifth of the pager width: a 1080 px pager gives a 216 px square.
		final int size = main_pager.getWidth() / 5;
		footer_circle.getLayoutParams().width = size;
		footer_circle.getLayoutParams().height = size;
		// For example, a 1920 px layout with a 150 px footer puts the circle 1920 - 150 - 40 =
		// 1730 px down.
		footer_circle.setTranslationY(sub_top_layout.getHeight() - footer.getHeight() - 40);

		footer_circle.setVisibility(View.VISIBLE);
	}

	/** インターフェース ***********************************************************/

	public interface PageChangedInterface {

		/**
		 * MovePage calls onEndPage on the page being left before the switch and onStartPage on the
		 * new page after it.
		 */
		public void onStartPage();
		public void onEndPage();
	}

	/**
	 * Shows the first queued bonus URL in a frameless popup and removes it; each dismissal calls
	 * this again. For example, two queued entries give two popups, loginBonus turns false after
	 * the second, and the third call finds the list empty and goes to HasNewsOverlay.
	 */
	private void showLoginBonusDialogProc(){
		if(null != globals.contents.bonusLoginTime) {
			if (globals.contents.bonusLoginTime.size() > 0) {
				dismissViewProgress();
				String url = globals.contents.bonusLoginTime.get(0);
				// Removed before the popup opens, so the entry won't show again if this is reached
				// once more.
				if(globals.contents.bonusLoginTime.size() > 0) globals.contents.bonusLoginTime.remove(0);
				// Clearing the static flag stops onResume from starting the chain on later
				// resumes.
				if(globals.contents.bonusLoginTime.size() == 0) loginBonus = false;

				DialogInterface.OnDismissListener da = new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dia) {
						showLoginBonusDialogProc();
					}
				};
				popupDialog = ShowPopupNoFrame(this, Activity_Web.createWebViewURL(this,
						Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.URL_LOGIN_BONUS.getValue() + "/" + url
				), da);
			}else{
				HasNewsOverlay();
			}
		}else{
			HasNewsOverlay();
		}
	}

	/**
	 * Clears isReadyForFinish 1800 ms after the call; TimerTask runs this on the timer's own
	 * thread, not the UI thread.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				isReadyForFinish = false;
			}
		}, 1800);
	}

	/**
	 * Saves the query globally and tells every game fragment, which reads it from there; an empty
	 * string clears the filter.
	 */
	private void updateItemList(String query){
		MyApplication.getInstance().getGlobalData().setQueryText(query);
		// The parent ID is cleared so a filtered list starts from the top level rather than a
		// subcategory.
		MyApplication.getInstance().getGlobalData().clearCurrentParentId();
		adapter.pgArr.forEach((f) -> {
			if (f != null) {
				if (f instanceof Fragment_Game) {
					((Fragment_Game) f).notifyChangeSearchQuery();
				}
			}
		});
	}

	/**
	 * Sends the user back to the intro screen; NEW_TASK with CLEAR_TASK empties the task so Back
	 * can't return to this screen.
	 */
	final void handleAuthenticationFailure(String reason) {
		//ログイン画面に遷移
		Intent intent = new Intent(this, Activity_Intro.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
			Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	/**
	 * ReserveStatus calls this when a reserved game is ready, and the game is entered at once.
	 */
	private ReserveStatusCallback createReserveStatusCallback() {
		return () -> enterGame();
	}

	/**
	 * Clears the fragment's cooldown before entering, then marks the move finished, so the
	 * isMoving check in onResume doesn't start the game again.
	 */
	private void enterGame() {
		Fragment_Game f = (Fragment_Game)((Adapter_Pager)main_pager.getAdapter()).getItem(SHOW_PRIZE_LIST);
		if (null != f) {
			f.setCoolTime(false);
			f.enterReservedGame();
		}
		ReserveStatus.INSTANCE.movingFinished();
	}

	/**
	 * Marks the prize list as stale whenever its fragment is attached, but rebuilds it now only
	 * when that tab is showing; other tabs rely on the flag to refresh later.
	 */
	private void updateServiceListUI() {
		Fragment_Game f = (Fragment_Game)adapter.getItem(SHOW_PRIZE_LIST);
		if(false == (f==null)) {
			if (f.isAdded()) {
				f.setNeedUpdateGameList();
				if(main_pager.getCurrentItem()==SHOW_PRIZE_LIST) {
					f.setNeedUpdateGameList();
					f.updateGameList();
				}
			}
		}
	}

	/**
	 * Checks whether the service list changed; when it did, refreshes accept IDs, then on the UI
	 * thread updates the game list and runs the given runnable. Calls made while a check is
	 * running return at once and their runnable is dropped.
	 */
	public void pollingServiceList(Runnable runnable){
		if(isProcPollingServiceList){
			return;
		}
		isProcPollingServiceList = true;
		ServiceListManager.getInstance().versionCheck(b -> {
			// null means the check failed, so nothing is updated and the next poll can try again.
			if(null == b){
				isProcPollingServiceList = false;
				return;
			}

			// false means the lineup changed; true needs no update and only clears the guard.
			if(!b) {
				//ラインナップ内のくじボード（ゲーム）が変更された場合は、acceptIDを更新する
				CampaignBoothManager.getInstance().refreshAcceptIds(result -> {
					isProcPollingServiceList = false;
					runOnUiThread(() -> {
						updateServiceListUI();
						if (runnable != null) {
							runnable.run();
						}
					});
				});
				return;
			}
			isProcPollingServiceList = false;
		});
	}

	private void registerAuthFailureReceiver() {
		// Already registered, because onResume ran without an onPause between.
		if (this.authFailureReceiver != null) {
			return;
		}
		this.authFailureReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				if ("ICC_NOTIFICATION_USER_INVALID".equals(intent.getAction())) {
					final String reason = intent.getStringExtra("reason");
					// Need to UI thread to start the next activity
					runOnUiThread(() -> handleAuthenticationFailure(reason));
				}
			}
		};
		IntentFilter filter = new IntentFilter("ICC_NOTIFICATION_USER_INVALID");
		// Registered not exported, so only broadcasts from within this app can reach it.
		registerReceiver(authFailureReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	/**
	 * Clears the field only after a successful unregister; an IllegalArgumentException for a
	 * receiver that isn't registered is swallowed and the field keeps its value.
	 */
	private void unregisterAuthFailureReceiver() {
		if (this.authFailureReceiver != null) {
			try {
				unregisterReceiver(this.authFailureReceiver);
				this.authFailureReceiver = null;
			} catch (IllegalArgumentException e) {
			}
		}
	}

	/**
	 * Reloads the top page only when the visible tab is a web view; on the game tab it does
	 * nothing.
	 */
	public void reloadWebview(){
		final Fragment_Base f = adapter.getItem(main_pager.getCurrentItem());
		if(f instanceof Fragment_WebView){
			((Fragment_WebView)f).reloadTopPage();
		}
	}

	/**
	 * Hides the debug window tied to this activity through setDebuggerActivity in onResume.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		ServiceListManager.getInstance().hideDebugWindow();
	}

	//下部ブレイズコンテンツカード・フラグメント数の取得
	public int countBrazeContentCards() {
		Braze braze = Braze.getInstance(Activity_Main.this);
		// With no Braze instance the count is 0, which keeps the message button hidden.
		if (null == braze) {
			return 0;
		}
		return braze.getContentCardCount();
	}

	//下部ブレイズコンテンツカード・表示
	public void showBrazeContentsCardFragment(boolean visible) {

		// On tablets the card panel's edge guideline is 800 px from the end; on phones it is set
		// to the start edge so the panel spans the full width.
		Guideline guideline = findViewById(R.id.braze_cc_width_guideline);
		if(null != guideline) {
			//タブレットの場合は最大幅を指定する
			if (globals.methods.isTablet(this)) {
				guideline.setGuidelineEnd(800);
			} else {
				//ガイドラインの位置を最大値に設定する
				guideline.setGuidelineBegin(0);
			}
		}

		View viewLayout = findViewById(R.id.braze_contents_card_layout);

		// Hidden first, then shown only when visible is true, so one call both opens and closes
		// the panel.
		viewLayout.setVisibility(View.GONE);
		if(visible){
			viewLayout.setVisibility(View.VISIBLE);
		}

		// The message button is hidden both when opening and when closing; the close button posts
		// showButtonBrazeContentsCard to restore it.
		if(null != bt_message) {
			//表示ボタン関係
			bt_message.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows and starts the flashing message button only when at least one content card exists;
	 * bt_message must be an ImageView whose drawable is an AnimationDrawable, or the cast throws.
	 */
	public void showButtonBrazeContentsCard() {
		if(null != bt_message) {
			bt_message.setVisibility(View.INVISIBLE);

			if (countBrazeContentCards() > 0) {
				bt_message.setVisibility(View.VISIBLE);
				AnimationDrawable ad_flash = (AnimationDrawable) ((ImageView) bt_message).getDrawable();
				ad_flash.start();
			}
		}
	}

	public void initBrazeContentsCardFragment(){
		FragmentManager manager = getSupportFragmentManager();
		ContentCardsFragment contentCardsFragment = new ContentCardsFragment();
		FragmentTransaction transaction = manager.beginTransaction();
		// Added to the back stack, so pressing Back removes the card fragment before it leaves the
		// activity.
		transaction.add(R.id.braze_cc_body, contentCardsFragment);
		// バックスタックに追加してからコミットする
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Runs from the UI thread via setShowCategory and opens the purchase screen for the given item
	 * ID.
	 */
	private void openPurchaseFromCategory(String itemId) {
		Activity_Purchase.startPurchaseActivity(this, itemId);
	}

}
