/*
 * Runs the live play screen for a remote crane machine. It shows the machine's video on a surface,
 * turns button and joystick touches into SocketHelper commands, and redraws itself when GameHelper
 * reports play-state changes through a GameHelperUIDelegate. onCreate closes the screen at once if
 * InfoHelper holds no service list; otherwise it registers with GameHelper and binds views in
 * setLayout and then setInit. Several main-thread Handlers keep the timed state: btnHandler blinks
 * the active control every 500 ms, instantUIHandler counts down the continue seconds,
 * paymentHandler polls a pending payment, and newsHandler scrolls the ticker. didShowAlert builds
 * every dialog from a numeric type, and closeActivity sends the exit message, closes the socket
 * and finishes the screen.
 */
package com.valnorex.rakuten;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valnorex.rakuten.JsonParse.PlayTicketInfo;
import com.valnorex.rakuten.component.CustomScrollView;
import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.dialog.DialogNoticeWebpage;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.ApiRequester;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.PaymentType;
import com.valnorex.rakuten.global.URLs;
import com.valnorex.rakuten.helper.CountDownTimerHelperForGame;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.helper.SoundHelper;
import com.valnorex.rakuten.shared.CAMERA_DIRECTION;
import com.valnorex.rakuten.shared.CONTROL_TYPE;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.GameHelperUIDelegate;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.MACHINES;
import com.valnorex.rakuten.shared.PLAY_STATUS;
import com.valnorex.rakuten.shared.ReserveStatus;
import com.valnorex.rakuten.shared.ReserveStatusCallback;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.UtilLog;

import escape.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as both click and touch listener. Most views send taps to onClick, while the X, Y and Z
 * buttons and the joystick get this object as their touch listener only while they are active, so
 * removing the listener is how a control is switched off.
 */
public class Activity_Game extends Activity_Base implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Message codes for btnHandler that name which control is blinking. BTN_DIV_CATCH goes through
	 * the same branch as BTN_DIV_Z and is re-posted as BTN_DIV_Z.
	 */
	public static final int BTN_DIV_CATCH = 3;
	public static final int BTN_DIV_X = 0;
	public static final int BTN_DIV_Y = 1;
	public static final int BTN_DIV_Z = 2;
	/**
	 * Match the tag values 1 and 2 that the blink loop toggles on a control to alternate its
	 * normal and active images.
	 */
	public static final int BTN_IMG_ON1 = 1;
	public static final int BTN_IMG_ON2 = 2;

	static final String TAG = Activity_Game.class.getSimpleName();
	/**
	 * The video surface. The screenshot branch of onClick captures this same view.
	 */
	private SurfaceView mSurfaceView;
	
	/**
	 * It is set true only when the user confirms a prize-out alert (type 7 or 11), and
	 * closeActivity reads it to pick the exit message. Each screen starts with its own false.
	 */
	private boolean PRIZEOUT_GOTOPRIZELIST = false;
	
	/**
	 * Play countdown. setTimer creates it once and stops it, and startPlay restarts it for each
	 * play.
	 */
	CountDownTimerHelperForGame countDownTimerHelper;
	
	ProgressBar progress_assist;
	
	ImageView btn_continue, btn_joystick, btn_starting, btn_continuing, btn_reservation;
	private ImageView btn_vib_off, btn_vib_on, btn_vib_one, btn_sound_on, btn_sound_off;
	private ImageView btn_useTicket, btn_useSP, btn_cp_chage, btn_useSP_disabled, btn_question, btn_question_disable;
	private View btn_ticket_info;
	
	ImageView btn_camera_direction;
	private ImageView btn_camera_bird;
	private ImageView btn_horizontal, btn_vertical;
	
	private ProgressBar loadingIndicator;
	ImageView btn_assist, accumulated_play_count_view;
	
	ImageView btn_assist_guide;
	private ImageView btn_close_assist_guide;
	ImageView btn_assist_info;
	private View view_assist_guide;
	
	private View layout_reserve_full, layout_reserving;
	private ImageView btn_reserve_full, btn_reserving;
	private TextView crane_total_point, crane_total_point_camp, crane_total_ticket, text_view_playprice, text_view_playprice_camp , text_reserve_value2, text_reserve_value3, text_view_playticket;
	private TextView crane_continue_timelimit2;
	
	ImageView crane_btn_move_y, crane_btn_move_x;
	private ImageView btn_close_setting;
	private ImageView btn_setting;
	ImageView icon_connection;
	ImageView space_start, space_starting, btn_start;
	View layout_play_now;
	View layout_play_ui;
	View layout_preparation;
	View space_assist_count;
	TextView text_reserve_value;
	private ImageView space_reserve;

	View crane_viewer_continue_layout;
	TextView crane_play_time, crane_watch_count, crane_reserve_total_no;
	private TextView crane_game_value;
	TextView crane_continue_timelimit;
	
	private float layoutScaleMul;
	/**
	 * Message codes for instantUIHandler. UPDATE_CONTINUE_TIME_LIMIT ticks the continue countdown
	 * once a second, and BREAK_CONTINUE_TIME_LIMIT_UNLOCK stops that tick and gives up the play.
	 */
	static final int UPDATE_CONTINUE_TIME_LIMIT = 1000, BREAK_CONTINUE_TIME_LIMIT_UNLOCK = 9001; 

	LinearLayout crane_count_layout;
	ImageView crane_count_img;
	
	/**
	 * Stays null until assigned. Every use in this class checks for null first, so the lifecycle
	 * methods are safe to call before the stream exists.
	 */
	MediaPlayer mVideoStreamPlayer;

	ConstraintLayout space_prepare_next_game;
	ImageView cover_movie_prizeout, cover_movie_maintenance;
	private ImageView btn_vib;
	private View view_setting_pop;

	private boolean isRequestChangeOrientation = false;

	View layout_reserve;

	TextView accumulated_play_count_value;
	TextView news_title;
	HorizontalScrollView news_scroll;
	/**
	 * Set in onCreate from GameHelper's continue count limit.
	 */
	private int continueCount = 0;

	/**
	 * Starts as point, but onCreate asks for ticket at once. setPaymentType may force point again,
	 * and the stored value is what procConsumeRequestPay sends.
	 */
	private PaymentType paymentType = PaymentType.point; 
	
	ImageView crane_btn_move_z; 
	
	/**
	 * Read by the scroll listener installed in setEnableScroll to pin the main scroll view at the
	 * top while scrolling is disabled.
	 */
	private boolean scrollEnabled = true;
	
	/**
	 * Debounce flag for waitButtonClick. It is true for a short window after an accepted click.
	 */
	private boolean waitingClick = false;

	/**
	 * Holds the delayed down-stop sound posted on a catch press, so startGeminiDownStopSE can
	 * clear any copy that is still pending.
	 */
	private Handler delayHandlerDownStopSE = new Handler();
	private Handler socketInterfaceHandler = new Handler();
	/**
	 * Message for alert type 12. When it is empty, the alert falls back to the localized default
	 * text.
	 */
	String messageFromCO = "";

	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Control-type and orientation drawables must be chosen before the layout is bound,
		// because setLayout and setInit draw buttons with them.
		setContentLayout(R.layout.activity_game);
		updateConfigureResourceID();
		addTracker("ゲーム画面");
		
		// The progress view stays up until something dismisses it. The runnable kept in
		// currentHandlePostRunnable would hide it and raise the connection-error alert (type 2),
		// which closes the screen.
		showViewProgress();
		currentHandlePostRunnable = createPostInitTimeLimit();
		
		// Locks the screen to whichever orientation it currently has.
		if (isLandscapeOrientation()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Keeps the screen on and wakes it for the whole play session.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		// A translucent window format lets the video surface show through the window behind the
		// views.
		getWindow().setFormat(PixelFormat.TRANSPARENT);

		// Without service data nothing can be drawn. The close is posted and the method returns
		// before any view is bound, which leaves layout_play_ui null; onStart and onResume test it
		// for exactly this case.
		if (InfoHelper.instance == null || InfoHelper.instance.serviceList == null) {
			CloseHandler(false);
			return;
		}

		// GameHelper calls back into this screen through the delegate, so this must happen before
		// any GameHelper request below.
		GameHelper.INSTANCE.setParentView(this);
		GameHelper.INSTANCE.setUIDelegate(gameHelperUIDelegate);

		// the back key does nothing during the game
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
			}
		});

		// The limit is read once here; later changes in GameHelper do not reach this field.
		continueCount = GameHelper.INSTANCE.getContinueCountLimit();
		setTimer();

		useRequestTime = false;
		
		setLayout();
		setInit();
		
		this.showSettingPopup(false);
		
		// A fresh instance holds 0, so it takes GameHelper's time limit. A non-zero value already
		// set is kept.
		if(continueTimeLimit == 0) {
			continueTimeLimit = GameHelper.INSTANCE.getTimeLimit();
		}

		// Asks for ticket payment first. setPaymentType falls back to point when the machine has
		// no ticket price or the user lacks enough tickets.
		setPaymentType(PaymentType.ticket);
		setEnableScroll(true);
		
		GameHelper.INSTANCE.updateReserveStatus();
	}
	
	
	/**
	 * Both overloads post closeActivity on instantUIHandler. Once closeActivity has set that
	 * handler to null, later calls post nothing, so the screen closes through this path only once.
	 */
	private void CloseHandler( boolean isErr , long time){
		if(instantUIHandler != null){
			instantUIHandler.postDelayed(createCloseHandleRunnable(isErr), time);
		}
	}
	final void CloseHandler(boolean isErr){
		if(instantUIHandler != null){
			instantUIHandler.post(createCloseHandleRunnable(isErr));
		}
	}
	private Runnable createCloseHandleRunnable(final boolean isErr) {
		return () -> closeActivity(isErr);
	}

	/**
	 * Hides the progress view, forgets itself, and shows alert type 2, whose autoClose closes the
	 * screen three seconds later.
	 */
	private Runnable createPostInitTimeLimit() {
		return () -> {
			dismissViewProgress();
			currentHandlePostRunnable = null;
			didShowAlert(2);
		};
	}
	
	/**
	 * Posts on a fresh main-looper Handler that no field keeps, so these runnables are separate
	 * from the handlers that onDestroy clears.
	 */
	final void delay(long ms, Runnable runnable) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(runnable, ms);
	}
	
	
	/**
	 * Creates the countdown helper only once; a second call does nothing. The listener writes each
	 * tick into crane_play_time, and onTimerFinished is the timeout path of a play.
	 */
	private void setTimer(){
		if(countDownTimerHelper == null){
			countDownTimerHelper = new CountDownTimerHelperForGame();
			countDownTimerHelper.setTimerListener(new CountDownTimerHelperForGame.TimerListener() {
				
				@Override
				public void onTimerTic(String time) {
					crane_play_time.setText(time);
				}
				
				@Override
				public void onTimerFinished() {
					// Timeout: stop all blinking and set both flags. From then on, ACTION_DOWN,
					// ACTION_UP and every btnHandler message are ignored.
					crane_play_time.setText("00:00");
					if(btnHandler != null){
						btnHandler.removeCallbacksAndMessages( null );
					}
		
					is_endControl = true;
					is_timeout = true;
					soundHelper.stopEffectSound();
					
					procAllDisableButton();
					
					// Sends the stop for whichever axis may still be moving: Z for the
					// three-button types, Y for other non-joystick types, and nothing for joystick
					// types.
					switch (GameHelper.INSTANCE.getControlType()) {
					case THREE_BUTTON_DOWN:
						SocketHelper.getInstance(Activity_Game.this).stopZ();
						break;
					case THREE_BUTTON_ROTATE:
						SocketHelper.getInstance(Activity_Game.this).stopZ();
						break;
					case JOYSTICK:
					case JOYSTICK_BUTTON:
						break;
					default:
						SocketHelper.getInstance(Activity_Game.this).stopY();
						break;
					}
					
				}
			});
		
			// Leaves the new timer idle until startPlay starts it.
			countDownTimerHelper.stopTimer();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MyApplication.activityPaused();
		soundHelper.pauseBGM();
		if (mVideoStreamPlayer != null) {
			mVideoStreamPlayer.pause();
		}
	}
	
	/**
	 * When the reserve-status flow asks to move to another machine, a preference records that the
	 * game was left on purpose, and the screen closes.
	 */
	private ReserveStatusCallback createReserveStatusCallback() {
		return new ReserveStatusCallback() {
			
			@Override
			public void onClickMoveDai() {
				globals.prefs.setEnterGameFinish(true);
				CloseHandler(false);
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
		// A screen that onCreate closed for want of service data has no views bound; it only
		// waits for its close.
		if (layout_play_ui == null) {
			return;
		}
		refreshUserCP();
		delay(1500, this::bindReturnListClick);
	}

	@Override
	public void onResume() {
		super.onResume();
		MyApplication.activityResumed();
		if (layout_play_ui == null) {
			return;
		}
		// The callback is re-registered on every resume, so the reserve-status flow always targets
		// the visible screen.
		ReserveStatus.INSTANCE.setCallback(createReserveStatusCallback());
		System.out.println("Kestrel onResume");
		// First tries to resume the BGM that was paused in onPause.
		if (!soundHelper.isPlayingBGM()) {
			soundHelper.restartBGM();
		}
		
		closeChargeItems();
		
		// If the restart did not start playback, the BGM is chosen from the play status instead.
		if (!(soundHelper.isPlayingBGM()) && InfoHelper.instance != null) {
			// only the play status with ordinal 3 resumes with sound type 1
			if (GameHelper.INSTANCE.getPlayStatus().ordinal() == 3) {
				soundHelper.playOnResume(1, InfoHelper.instance.serviceList);
			} else {
				soundHelper.playOnResume(2, InfoHelper.instance.serviceList);
			}
		}

		// Returns to immersive full screen 500 ms later, after other windows have had time to
		// settle.
		showFullScreen();
		if (mVideoStreamPlayer != null) {
			mVideoStreamPlayer.start();
		}
		
		// A pending staff-call lock takes priority and raises alert 14; otherwise the last game
		// alert is shown again.
		if (GameAlert.getInstance().getIsStaffCallLock()) {
			m_bLockStatus = true;
			didShowAlert(14);
		}else {
			GameAlert.getInstance().reShow();
		}
		
		// Waits one second before pushing the reserve and watcher counts into the delegate, then
		// recalculates the play status at once.
		delay(1000, this::updateGameHelperUI);
		GameHelper.INSTANCE.calculatePlayStatus();
	}
	
	/**
	 * Shows the stored CP and ticket counts, then re-applies the payment type, because a new
	 * ticket count can change whether ticket payment is allowed.
	 */
	public void setUserCPtoView() {
		String userCP = Integer.toString(globals.prefs.getUserCP()); 
		crane_total_point.setText(userCP);
		if(crane_total_point_camp != null) {
			crane_total_point_camp.setText(userCP);
		}
		int ticketCount = globals.prefs.getUserTicketCount();
		if (crane_total_ticket != null){
			crane_total_ticket.setText(Integer.toString(ticketCount));
		}
		updateViewPaymentType();
	}
	
	/**
	 * Re-runs the fallback rules in setPaymentType for the current choice without changing what
	 * the user picked.
	 */
	private void updateViewPaymentType() {
		setPaymentType(paymentType);
	}
	
	/**
	 * The mute preference decides which of the two sound buttons shows its active image. Both
	 * views must exist, because the layout may lack them.
	 */
	private void setVolume() {
		
		if ((btn_sound_off != null && btn_sound_on != null)) {
			
			if (globals.prefs.getSoundMute() == true) {
				btn_sound_off.setImageResource(DrawableBtnSoundOffCircleOn);
				btn_sound_on.setImageResource(DrawableBtnSoundOnCircle);
			} else {
				btn_sound_off.setImageResource(DrawableBtnSoundOffCircle);
				btn_sound_on.setImageResource(DrawableBtnSoundOnCircleOn);
			}
		}
	}
	
	
	/**
	 * Binds every view and click listener. onCreate and onConfigurationChanged both call it after
	 * the content view is set, so a view left out of here stops working after rotation.
	 */
	private void setLayout(){
		// Game alerts draw inside the root wrap view of this layout.
		GameAlert.getInstance().setParentView(findViewById(R.id.wrap));
		// Both alert backgrounds take clicks, so taps do not fall through to the controls below an
		// open alert.
		findViewById(R.id.game_alert_container).setOnClickListener(this);
		findViewById(R.id.game_alert_wait_background).setOnClickListener(this);
		crane_game_value = getViewById(R.id.crane_game_value);
		crane_watch_count = getViewById(R.id.crane_watch_count);
		crane_total_point = getViewById(R.id.text_user_cp);
		crane_total_ticket = getViewById(R.id.text_user_ticket);
		icon_connection = getViewById(R.id.icon_connection);
		news_title = getViewById(R.id.news_title);
		news_scroll = getViewById(R.id.news_scroll);
	
		btn_camera_direction = getViewById(R.id.btn_camera_direction);
		btn_camera_direction.setOnClickListener( this );
		btn_camera_bird = getViewById(R.id.btn_camera_bird);
		btn_camera_bird.setOnClickListener( this );
		
		btn_assist = getViewById(R.id.btn_assist);
		btn_assist.setOnClickListener(this);
		btn_assist_guide = getViewById(R.id.btn_assist_guide);
		btn_assist_guide.setOnClickListener(this);
		btn_assist_info = getViewById(R.id.btn_assist_info);
		btn_assist_info.setOnClickListener(this);
		space_assist_count = getViewById(R.id.space_assist_count);
		progress_assist = getViewById(R.id.progress_assist);
		
		space_prepare_next_game = getViewById(R.id.space_prepare_next_game);
		
		cover_movie_prizeout = getViewById(R.id.cover_movie_prizeout);
		cover_movie_maintenance = getViewById(R.id.cover_movie_maintenance);
		crane_play_time = getViewById(R.id.crane_play_time);
		btn_question = getViewById(R.id.btn_question);
		btn_question.setOnClickListener(this);
		layout_play_ui = getViewById(R.id.layout_play_ui);
		layout_play_now = getViewById(R.id.layout_play_now);
		layout_preparation = getViewById(R.id.layout_preparation);
		
		crane_count_layout = getViewById(R.id.crane_count_layout);
		crane_count_layout.setOnClickListener(this);
		crane_count_img = getViewById(R.id.crane_count_img);
		
		btn_start = getViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		text_view_playprice = getViewById(R.id.text_play_price);
		text_view_playticket = getViewById(R.id.text_play_priceticket);
		
		View btnPrizeInfo = findViewById(R.id.btn_PrizeInfo);
		btnPrizeInfo.setOnClickListener(this);
		
		btn_cp_chage = getViewById(R.id.btn_cp_chage);
		btn_cp_chage.setOnClickListener(this);

		crane_reserve_total_no = getViewById(R.id.crane_reserve_total_no);
		btn_reservation = getViewById(R.id.btn_reservation);
		btn_reservation.setOnClickListener(this);

		crane_viewer_continue_layout = getViewById(R.id.crane_viewer_continue_layout);
		btn_continue = getViewById(R.id.btn_continue);
		btn_continue.setOnClickListener(this);
		crane_continue_timelimit = getViewById(R.id.crane_continue_timelimit);
		
		layout_reserve = getViewById(R.id.layout_reserve);
		space_reserve = getViewById(R.id.space_reserve_type);
		text_reserve_value = getViewById(R.id.text_reserve_value);
		
		crane_btn_move_x = getViewById(R.id.crane_btn_move_x);
		crane_btn_move_y = getViewById(R.id.crane_btn_move_y);
		crane_btn_move_z = getViewById(R.id.crane_btn_move_z);
		
		btn_joystick = getViewById(R.id.crane_btn_joystick);
		
		mSurfaceView = getViewById( R.id.crane_surface );
		
		btn_continuing = getViewById(R.id.btn_continuing);
		btn_starting = getViewById(R.id.btn_starting);

		loadingIndicator = getViewById(R.id.loading_indicator);
		
		accumulated_play_count_value = getViewById(R.id.accumulated_play_count_value);
		accumulated_play_count_view = getViewById(R.id.accumulated_play_count_view);

		// space_start is bound only on landscape tablets and portrait phones, and space_starting
		// only on portrait phones. endPaymentTimer touches them only on non-landscape, non-tablet
		// devices.
		if (globals.methods.isTablet(this)) {
			if (isLandscapeOrientation()) {
				space_start = getViewById(R.id.space_start);				
			}
		}else if (!isLandscapeOrientation()) {
			space_starting = getViewById(R.id.space_starting);
			space_start = getViewById(R.id.space_start);
		}
		
		btn_vib_off = getViewById(R.id.btn_vib_off);
		btn_vib_on = getViewById(R.id.btn_vib_on);
		btn_vib_one = getViewById(R.id.btn_vib_one);
		
		btn_sound_on = getViewById(R.id.btn_sound_on);
		btn_sound_off = getViewById(R.id.btn_sound_off);
		btn_vib_off.setOnClickListener(this);
		btn_vib_on.setOnClickListener(this);
		btn_vib_one.setOnClickListener(this);
		btn_sound_off.setOnClickListener(this);
		btn_sound_on.setOnClickListener(this);

		btn_horizontal = getViewById(R.id.btn_horizontal);
		btn_horizontal.setOnClickListener(this);
		btn_vertical = getViewById(R.id.btn_vertical);
		btn_vertical.setOnClickListener(this);
		
		view_assist_guide = getViewById(R.id.pop_assist_guide);
		btn_close_assist_guide = getViewById(R.id.btn_close_assist_guide);
		btn_close_assist_guide.setOnClickListener(this);

		view_setting_pop = getViewById(R.id.pop_settting_wrap);
		btn_close_setting = getViewById(R.id.btn_close_setting);
		btn_close_setting.setOnClickListener(this);
		btn_setting = getViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(this);
		
		getViewById(R.id.playview_law).setOnClickListener(this);

		// The alert container consumes touches only while a game alert is showing; otherwise they
		// pass through.
		getViewById(R.id.game_alert_container).setOnTouchListener(Activity_Game::isTouchBlockedByAlert);
		updateBtnViveResource();
		setVolume();
		
		btn_useSP = getViewById(R.id.btn_usecp);
		btn_useSP.setOnClickListener(this);
		btn_useTicket = getViewById(R.id.btn_useticket);
		btn_useTicket.setOnClickListener(this);
		btn_useSP_disabled = getViewById(R.id.btn_usecp_disabled);
		
		btn_ticket_info = getViewById(R.id.btn_ticketinfo);
		btn_ticket_info.setOnClickListener(this);
		space_ticket_info = getViewById(R.id.space_TicketInfo);
		// Ticket info starts hidden. btn_ticketinfo shows it, and onTouchEvent hides it on any
		// unconsumed touch.
		space_ticket_info.setVisibility(View.GONE);
		btn_question = getViewById(R.id.btn_question);
		btn_question.setOnClickListener(this);
		btn_question_disable = getViewById(R.id.btn_question_disable);
		btn_question_disable.setEnabled(false);
		
		text_view_playprice_camp = getViewById(R.id.text_play_price_camp);
		crane_total_point_camp = getViewById(R.id.text_user_cp_camp);
		
		// Popups are placed at half of these values, the centre of the screen.
		screenWidth = globals.methods.getScreenWidth(this);
		screenHeight = globals.methods.getScreenHeight(this);
		changeLang();
		// Switches between the normal and campaign price and CP panels. setPaymentType also leaves
		// the buttons alone in campaign mode.
		setVisibleCampingUI(MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint());
	}
	
	//初期化
	private void setInit(){
		// Logs only whether the auth key is set, never its value.
		UtilLog.info("authkey : " + (TextUtils.isEmpty(sAuth) ? "empty" : "set"));
		updateBtnOrientationResource();

		// Starts the news ticker when news exists.
		setNews();
		
		// Fills in the price and CP texts, then disables every control, so nothing can be touched
		// until startBtnFlicker turns a control on.
		notifyChangeValues();
		procAllDisableButton();
		
		// The video player is built when the surface is ready and stopped when it goes away.
		mSurfaceView.getHolder().addCallback(new VideoStreamSurfaceCallback(this));
		mSurfaceView.getHolder().addCallback(createSurfaceStopCallback());
		{
			TextView gift_name = getViewById(R.id.gift_name);
			if(gift_name != null){	
				// The gift name view is optional in some layouts.
				gift_name.setText(InfoHelper.instance.serviceList.service_title);
			}
		}
		
		// Resets the reference time that networkHandler measures against.
		m_timeoutLast = new Date();
		m_timeoutCount = 0;
		setMultiLangImage(icon_connection,"@icon_connection_goo");
		
		// Loads the embedded prize info page if the layout has one.
		setupPrizeInfoWebview();
	}

	private void setNews() {
		// The listener returns false, so the ticker still scrolls by hand as a normal
		// HorizontalScrollView.
		news_scroll.setOnTouchListener(Activity_Game::isNewsTouchHandled);

		// Clearing first keeps only one scroll loop running when setInit runs again after
		// rotation.
		if(globals.contents.newsList.size()>0){
			newsHandler.removeCallbacksAndMessages(null);
			newsHandler.sendEmptyMessageDelayed(0, 0);
		}
	}

	/**
	 * Applies localized images in layers: common ones, then orientation, then device type, then
	 * the device-and-orientation combination. Only the common layer and the four combination
	 * methods set anything.
	 */
	public void changeLang() {
		changeLangCommon();
		if (isLandscapeOrientation()) {
			changeLangLand();
		} else {
			changeLangPort();
		}
		boolean tablet = globals.methods.isTablet(this);
		if (tablet) {
			changeLangTab();
		} else {
			changeLangPhone();
		}
		if (isLandscapeOrientation()) {
			if (tablet) {
				changeLangTabLand();
			} else {
				changeLangPhoneLand();
			}
		} else {
			if (tablet) {
				changeLangTabPort();
			} else {
				changeLangPhonePort();
			}
		}
	}

	private void changeLangCommon() {
		setMultiLangImage(R.id.btn_ReturnList, "@btn_returnlist");
		setMultiLangImage(btn_setting, "@btn_settings");
		setMultiLangText(R.id.text_setting_title, "#settings_title");
		setMultiLangText(R.id.text_vib, "#settings_vib");
		setMultiLangText(R.id.text_sound, "#settings_sound");
		setMultiLangText(R.id.text_dir, "#settings_ori");
		setMultiLangImage(R.id.btn_continue, "@btn_continue");
		setMultiLangImage(R.id.btn_continuing, "@btn_continue_preparation");
		// Replaces the reservation drawables from the instance initializer with localized ones.
		DrawableBtnReservation = MLString.localizedResId("@btn_reserve");
		DrawableBtnReservationFull = MLString.localizedResId("@btn_reserve_full");
		DrawableBtnReservationCancel = MLString.localizedResId("@btn_reserve_cancel");
	}

	private void changeLangLand() {
	}

	private void changeLangPort() {
	}

	private void changeLangPhone() {
	}

	private void changeLangTab() {
	}

	/**
	 * Phone in landscape.
	 */
	private void changeLangPhoneLand() {
		setMultiLangImage(R.id.space_play_price, "@h_space_play_price");
		setMultiLangImage(R.id.space_user_cp, "@h_space_user_cp");
		setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
		setMultiLangImage(R.id.space_timercontinue, "@h_space_timercontinue");
		setMultiLangImage(R.id.space_timer_play, "@h_space_timerplay");
		setMultiLangImage(R.id.space_reserve_type, "@h_space_reserve");
	}

	/**
	 * Phone in portrait.
	 */
	private void changeLangPhonePort() {
		setMultiLangImage(R.id.space_play_price, "@v_space_play_price");
		setMultiLangImage(R.id.space_user_cp, "@v_space_user_cp");
		setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
		setMultiLangImage(R.id.space_timercontinue, "@v_space_timercontinue");
		setMultiLangImage(R.id.space_timer_play, "@v_space_timerplay");
		setMultiLangImage(R.id.space_reserve_type, "@v_space_reserve");
	}

	/**
	 * Tablet in landscape.
	 */
	private void changeLangTabLand() {
		setMultiLangImage(R.id.space_play_price, "@h_ipad_space_play_price");
		setMultiLangImage(R.id.space_user_cp, "@h_ipad_space_user_cp");
		setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
		setMultiLangImage(R.id.space_timercontinue, "@h_ipad_space_timercontinue");
		setMultiLangImage(R.id.space_timer_play, "@h_ipad_space_timerplay");
		setMultiLangImage(R.id.space_reserve_type, "@h_ipad_space_reserve");
	}

	/**
	 * Tablet in portrait.
	 */
	private void changeLangTabPort() {
		setMultiLangImage(R.id.space_play_price, "@v_ipad_space_play_price");
		setMultiLangImage(R.id.space_user_cp, "@v_ipad_space_user_cp");
		setMultiLangImage(btn_cp_chage, "@h_btn_cp_chage");
		setMultiLangImage(R.id.space_timercontinue, "@v_ipad_space_timercontinue");
		setMultiLangImage(R.id.space_timer_play, "@v_ipad_space_timerplay");
		setMultiLangImage(R.id.space_reserve_type, "@v_ipad_space_reserve");
	}

	/**
	 * In campaign mode this returns before any change. Otherwise ticket payment is refused when
	 * the machine's ticket price is 0 or less, or the user holds fewer tickets than that price;
	 * the choice is then forced to point and the point button shows its disabled image. Example:
	 * price_ticket 2 and 1 ticket held makes isEnoughTicket false, so point is forced with
	 * btn_useSP hidden and btn_useSP_disabled shown.
	 */
	private void setPaymentType(PaymentType newType) {
		if(MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint()) {
			return;
		}

		boolean disable = false;
		
		if (InfoHelper.instance.serviceList.price_ticket.intValue() <= 0 || isEnoughTicket() == false) {
			disable = true;
			newType = PaymentType.point;
		} 
		
		// Hides the disabled image first, so only the branch below can bring it back.
		btn_useSP_disabled.setVisibility(View.INVISIBLE);
		
		if(newType == PaymentType.point) {
			btn_useSP.setVisibility(View.VISIBLE);
			btn_useTicket.setVisibility(View.INVISIBLE);
			
			if(disable == true) {
				btn_useSP.setVisibility(View.INVISIBLE);
				btn_useSP_disabled.setVisibility(View.VISIBLE);
			}
		}else {
			btn_useTicket.setVisibility(View.VISIBLE);
			btn_useSP.setVisibility(View.INVISIBLE);
		}
		
		// Stores the possibly forced type that procConsumeRequestPay will send.
		paymentType = newType;
	}
	
	/**
	 * Opens the inquiry page for this machine. The machine number and title are appended to the
	 * query, and the popup is centred with a 100 dp start size.
	 */
	final void showAskView() {
		String dai_no = GameHelper.INSTANCE.getDaiNumber();
		String dai_name = InfoHelper.instance.serviceList.service_title;
		String url = Activity_Web.createAskWebViewURL(this, URLs.URL_ASK, "&dai=" + dai_no + "&title=" + dai_name);
		
		DialogNoticeWebpage ask_view = new DialogNoticeWebpage(this, url);
		
		ask_view.popHelper.setViewLeft(screenWidth / 2);
		ask_view.popHelper.setViewTop(screenHeight / 2);
		int tensha_width = globals.methods.convertDPtoPX(100);
		int tensha_height = globals.methods.convertDPtoPX(100);
		ask_view.popHelper.setViewWidth(tensha_width);
		ask_view.popHelper.setViewHeight(tensha_height);
		ask_view.show();
	}
	
	/**
	 * Exactly one of the enabled and disabled question buttons is visible.
	 */
	final void setQuestionEnable(Boolean enable) {
		if(enable) {
			btn_question_disable.setVisibility(View.GONE);
			btn_question.setVisibility(View.VISIBLE);
		}else {
			btn_question_disable.setVisibility(View.VISIBLE);
			btn_question.setVisibility(View.GONE);
		}
	}

	private void showIndicator() {
		loadingIndicator.setVisibility(View.VISIBLE);
	}

	final void hideIndicator() {
		loadingIndicator.setVisibility(View.GONE);
	}
	
	/**
	 * Swaps only the visible start or continue button for its in-progress image, then starts the
	 * payment poll one second later.
	 */
	private void startPaymentTimer() {
		showIndicator();
		
		boolean isVisibleStartBtn = (btn_start.getVisibility() == View.VISIBLE);
		boolean isVisibleContinueBtn = (btn_continue.getVisibility() == View.VISIBLE);
		
		btn_start.setVisibility(View.GONE);
		btn_continue.setVisibility(View.GONE);
		
		if(isVisibleStartBtn) {
			btn_starting.setVisibility(View.VISIBLE);
		}
		
		if(isVisibleContinueBtn) {
			btn_continuing.setVisibility(View.VISIBLE);
		}
		
		paymentHandler.sendEmptyMessageDelayed(Activity_Game.PAYMENT_CHECK, 1000);
	}
	
	/**
	 * Restores both start and continue buttons, hides the in-progress images, refreshes CP, and
	 * stops the poll with its count set back to 0.
	 */
	private void endPaymentTimer() {
		hideIndicator();
		
		btn_start.setVisibility(View.VISIBLE);
		btn_continue.setVisibility(View.VISIBLE);
		refreshUserCP();

		if(!isLandscape && !globals.methods.isTablet(Activity_Game.this)){
			space_start.setVisibility(View.VISIBLE);
			space_starting.setVisibility(View.GONE);
		}

		btn_starting.setVisibility(View.GONE);
		btn_continuing.setVisibility(View.GONE);
		
		paymentHandler.removeMessages(Activity_Game.PAYMENT_CHECK);
		paymentCount = 0;
	}

	private void giveupPlay() {
		GameHelper.INSTANCE.sinaiGame();
	}

	/**
	 * A true flg disables the charge button by removing its listener and showing the disabled
	 * image; false restores both. The image set depends on device type and orientation.
	 */
	final void updateBtnChangeResource(boolean flg){
		if(flg){
			btn_cp_chage.setOnClickListener(null);
			if(globals.methods.isTablet(Activity_Game.this)){
				if(isLandscapeOrientation()){
					setMultiLangImage(btn_cp_chage,"@h_ipad_btn_cp_chage_disable");
				}else{
					setMultiLangImage(btn_cp_chage,"@v_ipad_btn_cp_chage_disable");
				}
			}else{
				if(isLandscapeOrientation()){
					setMultiLangImage(btn_cp_chage,"@h_btn_cp_chage_disable");
				}else{
					setMultiLangImage(btn_cp_chage,"@v_btn_cp_chage_disable");
				}
			}
		}else{
			btn_cp_chage.setOnClickListener(this);
			if(globals.methods.isTablet(Activity_Game.this)){
				if(isLandscapeOrientation()){
					setMultiLangImage(btn_cp_chage,"@h_ipad_btn_cp_chage");
				}else{
					setMultiLangImage(btn_cp_chage,"@v_ipad_btn_cp_chage");
				}
			}else{
				if(isLandscapeOrientation()){
					setMultiLangImage(btn_cp_chage,"@h_btn_cp_chage");
				}else{
					setMultiLangImage(btn_cp_chage,"@v_btn_cp_chage");
				}
			}
		}
	}
	
	/**
	 * Shows how many plays are left before the automatic payout only when the machine shows such a
	 * count and the count is close enough. Example: auto PO count 50 with 45 accumulated leaves 5,
	 * and with a display count of 10 the check 10 < 5 fails, so the 5 is shown.
	 */
	final void setAutoPoView(){
		
		if(accumulated_play_count_view == null || accumulated_play_count_value == null) return;


		accumulated_play_count_value.setVisibility( View.GONE);
		accumulated_play_count_view.setVisibility(View.GONE);

		// A display count of 0 turns the feature off and leaves both views hidden.
		int display_count = GameHelper.INSTANCE.getPoAutoDisplayCount();

		if(display_count == 0){
			return;
		}
		
		int accumulated_count = InfoHelper.instance.getAccumulatedPlayCount();

		if(display_count < InfoHelper.instance.getAutoPOCount() - accumulated_count){
			return;
		}

		String po_left_count = "";
		// Type 1 always shows the remaining plays. Type 2 shows them only for the user whose
		// reservation on this machine has wait number -1, and the full count to everyone else. Any
		// other type stays hidden.
		switch(InfoHelper.instance.getAutoPOType()){
			case 1:
				po_left_count = "" + (InfoHelper.instance.getAutoPOCount() - InfoHelper.instance.getAccumulatedPlayCount());
				break;
			case 2:
				if(InfoHelper.instance.isReservedCurrentDai() && InfoHelper.instance.getWaitNum() == -1){
					po_left_count = "" + (InfoHelper.instance.getAutoPOCount() - InfoHelper.instance.getAccumulatedPlayCount());
				}else{
					po_left_count = String.valueOf(InfoHelper.instance.getAutoPOCount());
				}
				break;
			default:
				return;
		}

		accumulated_play_count_value.setText(po_left_count);
		accumulated_play_count_value.setVisibility(View.VISIBLE);
		accumulated_play_count_view.setVisibility(View.VISIBLE);

	}
	
	final void refreshUserCP() {
		ApiRequester.requestAPIUserPoint(globals, this);
	}

	/**
	 * Preference 0 highlights off, 1 highlights one, and 2 highlights on. Any other value leaves
	 * the images unchanged.
	 */
	private void updateBtnViveResource(){
		if(btn_vib_off == null || btn_vib_on == null || btn_vib_one == null){
			return;
		}
		
		switch(globals.prefs.getVibePettern()){
		case 0:
			btn_vib_off.setImageResource(DrawableBtnVibOffCircleOn);
			btn_vib_one.setImageResource(DrawableBtnVibOneCircle);
			btn_vib_on.setImageResource(DrawableBtnVibOnCircle);
			break;
			
		case 1:
			btn_vib_off.setImageResource(DrawableBtnVibOffCircle);
			btn_vib_one.setImageResource(DrawableBtnVibOneCircleOn);
			btn_vib_on.setImageResource(DrawableBtnVibOnCircle);
			break;
			
		case 2:
			btn_vib_off.setImageResource(DrawableBtnVibOffCircle);
			btn_vib_one.setImageResource(DrawableBtnVibOneCircle);
			btn_vib_on.setImageResource(DrawableBtnVibOnCircleOn);
			break;
		}
	}
	
	//スクリーン回転時用
	private void updateBtnOrientationResource(){
		if(isLandscapeOrientation()){
			btn_horizontal.setImageResource(DrawableBtnHorizontalOn);
			btn_vertical.setImageResource(DrawableBtnVerticalOff);
		}else{
			btn_horizontal.setImageResource(DrawableBtnHorizontalOff);
			btn_vertical.setImageResource(DrawableBtnVerticalOn);
		}
	}

	/**
	 * An empty or unknown direction shows the neutral image; stopJoyStick uses this after it
	 * clears the direction.
	 */
	private void changeJoyStickImage(){

		 if (JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_UP)) {
			btn_joystick.setImageResource(R.drawable.v_btn_joystick_up);
		} else if (JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT_UP)) {
			btn_joystick.setImageResource(R.drawable.v_btn_joystick_right_up);
		} else if (JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT)) {
			btn_joystick.setImageResource(R.drawable.v_btn_joystick_right);
		} else if (JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_RIGHT_DOWN)) {
			btn_joystick.setImageResource(R.drawable.v_btn_joystick_right_down);
		} else if (JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_DOWN)) {
			btn_joystick.setImageResource(R.drawable.v_btn_joystick_down);
		} else if (JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT_DOWN)) {
			btn_joystick.setImageResource(R.drawable.v_btn_joystick_left_down);
		} else if (JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT)) {
			btn_joystick.setImageResource(R.drawable.v_btn_joystick_left);
		} else if (JOYSTICK_DIRECTION.equals(JOYSTICK_MOVE_LEFT_UP)) {
			btn_joystick.setImageResource(R.drawable.v_btn_joystick_left_up);
		} else {
			btn_joystick.setImageResource(R.drawable.v_btn_joystick);
		}
	}

	/**
	 * Holds the runnable from createPostInitTimeLimit; this class only stores it.
	 */
	Runnable currentHandlePostRunnable = null;
	
	@SuppressLint("ClickableViewAccessibility")
	final void procAllDisableButton(){

		runOnUiThread( this::runDisableAllButtons );
	
	}
	
	@SuppressLint("ClickableViewAccessibility")
	final void procJoyStickButtonState(boolean flg) {
		if (flg) {
			btn_joystick.setOnTouchListener(this);
			btn_joystick.setImageResource(R.drawable.v_btn_joystick);
		} else {
			btn_joystick.setOnTouchListener(null);
			btn_joystick.setImageResource(R.drawable.v_btn_joystick_disable);

		}
	}

	/**
	 * True until the first catch or Z press. It selects the first-stage Z images and the two-part
	 * catch sound.
	 */
	boolean is_firstZ = true;

	/**
	 * Control stage restored by onConfigurationChanged: 1 means X is active, 2 means Y is active,
	 * 3 means waiting for Z, and 4 means Z was pressed, which restores nothing.
	 */
	int control_level = 1;

	@SuppressLint("ClickableViewAccessibility")
	final void startBtnFlicker(boolean startFromBtnX) {
		if(is_timeout){
			return;
		}
		btnHandler.removeCallbacksAndMessages( null );


		if(GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK || GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK_BUTTON  ){

			btn_joystick.setOnTouchListener(this);
			btn_joystick.setImageResource(R.drawable.v_btn_joystick);
			
			btn_camera_direction.setImageResource(DrawableBtnCameraFront);
			// machines whose catch button blinks, by enum position
			switch(GameHelper.INSTANCE.getMachineID().ordinal()){
				case 9:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 20:
					crane_btn_move_z.setTag(1);
					btnHandler.sendEmptyMessageDelayed( BTN_DIV_Z, 500 );
					break;
				default:
					crane_btn_move_z.setOnTouchListener(null);
					break;
			}
		} else if (startFromBtnX) {
			crane_btn_move_x.setOnTouchListener(this);
			crane_btn_move_y.setOnTouchListener(null);
			btn_camera_direction.setImageResource(DrawableBtnCameraFront);

			crane_btn_move_x.setTag( 1 );
			if(IS_LEFT){
				crane_btn_move_x.setImageResource( DrawableBtnCtrlLeftOnNor );
			}else{
				crane_btn_move_x.setImageResource( DrawableBtnCtrlRightOnNor );
			}


			crane_btn_move_y.setImageResource( DrawableBtnCtrlUpDisable );
			btnHandler.sendEmptyMessageDelayed( BTN_DIV_X, 500 );

		} else {
			crane_btn_move_x.setOnTouchListener(null);
			crane_btn_move_y.setOnTouchListener(this);
			btn_camera_direction.setImageResource(DrawableBtnCameraSide);

			crane_btn_move_y.setTag( 1 );
			crane_btn_move_y.setImageResource( DrawableBtnCtrlUpOnNor );

			if(IS_LEFT){
				crane_btn_move_x.setImageResource( DrawableBtnCtrlLeftDisable );
			}else{
				crane_btn_move_x.setImageResource( DrawableBtnCtrlRightDisable );
			}

			btnHandler.sendEmptyMessageDelayed( BTN_DIV_Y, 500 );
		}
	}
	
	/**
	 * Each message scrolls the ticker 1 px and, while the text's right edge is still beyond the
	 * view, re-posts after 20 ms. At the end it jumps back, moves to the next item and waits one
	 * second. Example: with 3 items, index 2 becomes (2+1)%3 = 0.
	 */
	@SuppressLint("HandlerLeak")
	public Handler newsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				news_scroll.smoothScrollBy(1, 0);
				if(news_scroll.getScrollX()+news_scroll.getWidth() < news_title.getWidth()){
					removeCallbacksAndMessages(null);
					sendEmptyMessageDelayed(0, 20);
				}else{
					news_scroll.smoothScrollTo(0, 0);
					news_idx = (news_idx + 1) % globals.contents.newsList.size();
					news_title.setText(globals.contents.newsList.get(news_idx).contents);
					removeCallbacksAndMessages(null);
					sendEmptyMessageDelayed(0, 1000 );
				}
			
		};
	};
	

	int news_idx = 0;
	
	@SuppressLint("HandlerLeak")
	public Handler btnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			if (is_timeout ) {
				return;
			}
			
			switch(msg.what){
			case BTN_DIV_Y:
				// A set is_endControl is consumed here: it is cleared and the Y blink stops
				// without re-posting.
				if(is_endControl){
					is_endControl = false;
					return;
				}
				
				if(null != crane_btn_move_y){
					
					if ((int)crane_btn_move_y.getTag() == 1) {
						crane_btn_move_y.setImageResource( DrawableBtnCtrlUpOnAct );
						crane_btn_move_y.setTag( 2 );
					} else {
						crane_btn_move_y.setImageResource( DrawableBtnCtrlUpOnNor );
						crane_btn_move_y.setTag( 1 );
					}
				}
				btnHandler.sendEmptyMessageDelayed( BTN_DIV_Y, 500 );
				break;
			case BTN_DIV_X:
				if ((int)crane_btn_move_x.getTag() == 1) {
					if(IS_LEFT){
						crane_btn_move_x.setImageResource( DrawableBtnCtrlLeftOnAct );
					}else{
						crane_btn_move_x.setImageResource( DrawableBtnCtrlRightOnAct );
					}
					
					crane_btn_move_x.setTag( 2 );
				} else {
					// The normal X image here comes from the machine move type "L", the same value
					// notifyChangeValues stores in IS_LEFT.
					if(GameHelper.INSTANCE.getMachineMoveType().equals("L")){
						crane_btn_move_x.setImageResource( DrawableBtnCtrlLeftOnNor );
					}else{
						crane_btn_move_x.setImageResource( DrawableBtnCtrlRightOnNor );
					}
					
					crane_btn_move_x.setTag( 1 );
				}
				btnHandler.sendEmptyMessageDelayed( BTN_DIV_X, 500 );
				break;
			case BTN_DIV_Z:
			case BTN_DIV_CATCH:
				if ((int)crane_btn_move_z.getTag() == 1) {
					crane_btn_move_z.setImageResource( DrawableBtnCtrlZOnAct );
					crane_btn_move_z.setTag( 2 );
				} else {
					crane_btn_move_z.setImageResource( DrawableBtnCtrlZOnNor );
					crane_btn_move_z.setTag( 1 );
				}
				btnHandler.sendEmptyMessageDelayed( BTN_DIV_Z, 500);
				break;
			default:
				break;
			}
		};
	};
	
	
	/**
	 * Set on timeout and by a Y release on joystick machines, and it makes touches ignored. The
	 * BTN_DIV_Y branch of btnHandler clears it.
	 */
	boolean is_endControl = false;

	/**
	 * True when the machine moves left on X. Filled by notifyChangeValues and used to choose the
	 * left or right X images.
	 */
	private boolean IS_LEFT = false;
	/**
	 * Current joystick direction sent to the socket; an empty string means none.
	 */
	private String JOYSTICK_DIRECTION = "";
	private String JOYSTICK_MOVE_UP = "UP";
	private String JOYSTICK_MOVE_RIGHT_UP = "RIGHT_UP";
	private String JOYSTICK_MOVE_RIGHT = "RIGHT";
	private String JOYSTICK_MOVE_RIGHT_DOWN = "RIGHT_DOWN";
	private String JOYSTICK_MOVE_DOWN = "DOWN";
	private String JOYSTICK_MOVE_LEFT_DOWN = "LEFT_DOWN";
	private String JOYSTICK_MOVE_LEFT = "LEFT";
	private String JOYSTICK_MOVE_LEFT_UP = "LEFT_UP";
	/**
	 * True once a move command has been sent for the current direction. checkChangeDirection
	 * clears it on a change so the next move event sends the new direction.
	 */
	boolean IS_MOVING = false;
	private String JOYSTICK_PREV_DIRECTION = "";
	
	/**
	 * Does nothing unless a move is active. Otherwise it resets the image, stops the vibration and
	 * sound, and sends STOP.
	 */
	private void stopJoyStick() {
		if (!IS_MOVING) {
			return;
		}
		
		JOYSTICK_DIRECTION = "";
		changeJoyStickImage();
		soundHelper.stopJoyStickVibe();
		soundHelper.stopJoyStickEffect();
		SocketHelper.getInstance(this).moveJoyStick("STOP");
		IS_MOVING = false;
	}
	
	/**
	 * Vibration preference 1 plays joystick vibration 2, any higher value plays 1, and 0 plays
	 * none. The current direction is then sent.
	 */
	private void moveJoyStick() {
		if (globals.prefs.getVibePettern() == 1) {
			soundHelper.playJoyStickVibe(2);
		} else if (globals.prefs.getVibePettern() > 1) {
			soundHelper.playJoyStickVibe(1);
		}
		
		soundHelper.playJoyStickEffect();
		SocketHelper.getInstance(this).moveJoyStick(JOYSTICK_DIRECTION);
	}
	
	/**
	 * The first call only records the direction. Example: previous UP, now RIGHT while moving
	 * clears IS_MOVING, so the caller sends RIGHT; the same direction changes nothing.
	 */
	private void checkChangeDirection() {
		if (JOYSTICK_PREV_DIRECTION.equals("")) {
			JOYSTICK_PREV_DIRECTION = JOYSTICK_DIRECTION;
			return;
		}
		
		if (!JOYSTICK_PREV_DIRECTION.equals(JOYSTICK_DIRECTION) && IS_MOVING) {
			JOYSTICK_PREV_DIRECTION = JOYSTICK_DIRECTION;
			IS_MOVING = false;
		} else {
			JOYSTICK_PREV_DIRECTION = JOYSTICK_DIRECTION;
		}
	}
	
	
	/**
	 * -1 means use GameHelper's play time limit.
	 */
	final void startPlay(){
		startPlay( -1 );
	}

	/**
	 * Starts the play: stops effects, plays the machine's BGM, restarts the countdown and the
	 * timeout reference, and sets the PLAY status last.
	 */
	final void startPlay(int playTime){

		soundHelper.stopEffectSound();
		soundHelper.playGamer(InfoHelper.instance.serviceList.bgm_play);
		countDownTimerHelper.stopTimer();
			if (playTime != -1) {
				countDownTimerHelper.startTimer(playTime);
			} else {
				countDownTimerHelper.startTimer(GameHelper.INSTANCE.getPlayTimeLimit());
			}


		m_timeoutLast = new Date();
		m_timeoutCount = 0;
		GameHelper.INSTANCE.setPlayStatus(PLAY_STATUS.PLAY);
	}
	
	/**
	 * Ends the play for a prize or stock-out: plays the prize effect, zeroes the timer, stops
	 * blinking, hides the play panels and starts the prize animation.
	 */
	final void showNoStockPopOver(String message) {
		this.soundHelper.stopAll();
		this.soundHelper.playPrizeEffect();
		
		crane_play_time.setText("00:00");
		countDownTimerHelper.stopTimer();
		btnHandler.removeCallbacksAndMessages( null );
		
		visibleGetPrize();
		startPrizeAnims(message);
	}

	/**
	 * Tag 10 keeps the shared animListener from starting a play, since it reacts only to tag 3.
	 * The local listener replaces animListener on this animation and shows the stock alert one
	 * second after it ends.
	 */
	private void startPrizeAnims(final String message) {
		try {
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_prize_out);
			animation.setAnimationListener(animListener);
			crane_count_img.setTag(10);
			crane_count_img.setScaleX(0.8f);
			crane_count_img.setScaleY(0.8f);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					delay(1000, () -> showNoStockAlert(message, message));
				}
			});
			startAnimation(2000, R.drawable.prozzeout_03, animation);
		} catch (Exception e) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> delay(1000, () -> showNoStockAlert(message, message)), 2000);
		} catch (OutOfMemoryError e) {
			new Handler().postDelayed(this::updateReserveUI, 2000);
		}
	}

	/**
	 * Hides the play panels. In portrait the continue layout goes INVISIBLE, keeping its space,
	 * and in landscape it goes GONE.
	 */
	private void visibleGetPrize() {
		layout_play_ui.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
		layout_play_ui.setVisibility(View.GONE);
		layout_play_now.setVisibility(View.GONE);
		layout_preparation.setVisibility(View.GONE);
		crane_viewer_continue_layout.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
	}

	/**
	 * Shows the continue panel with the remaining seconds, re-enables the charge button and queues
	 * the next one-second tick. A pending tick is removed only when time remains.
	 */
	private void visibleLayoutContinue() {
		layout_play_ui.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
		layout_play_ui.setVisibility(View.GONE);
		layout_reserve.setVisibility(View.GONE);
		layout_play_now.setVisibility(View.GONE);
		layout_preparation.setVisibility(View.GONE);
		btn_continuing.setVisibility(View.GONE);
		updateBtnChangeResource(false);
		findViewById(R.id.btn_ReturnList).setVisibility(View.VISIBLE);
		crane_continue_timelimit.setText(Integer.toString(continueTimeLimit));
		crane_viewer_continue_layout.setVisibility(View.VISIBLE);
		crane_count_layout.setVisibility(View.GONE);
		if (continueTimeLimit > 0) {
			instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
		}
		instantUIHandler.sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);
		isReserved = false;
		setMultiLangImage(R.id.btn_continue, "@btn_continue");
		setMultiLangImage(R.id.btn_continuing, "@btn_continue_preparation");
	}

	/**
	 * Same panel as the continue layout, but the continue buttons show the start images instead of
	 * the localized continue ones.
	 */
	final void visibleLayoutCountdownReady() {
		layout_play_ui.setVisibility(isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
		layout_play_ui.setVisibility(View.GONE);
		layout_reserve.setVisibility(View.GONE);
		layout_play_now.setVisibility(View.GONE);
		layout_preparation.setVisibility(View.GONE);
		btn_continuing.setVisibility(View.GONE);
		updateBtnChangeResource(false);
		findViewById(R.id.btn_ReturnList).setVisibility(View.VISIBLE);
		crane_continue_timelimit.setText(Integer.toString(continueTimeLimit));
		crane_viewer_continue_layout.setVisibility(View.VISIBLE);
		crane_count_layout.setVisibility(View.GONE);
		if (continueTimeLimit > 0) {
			instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
		}
		instantUIHandler.sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);
		isReserved = false;
		btn_continue.setImageResource(R.drawable.v_btn_start);
		btn_continuing.setImageResource(R.drawable.v_btn_starting);
	}
	
	/**
	 * Chooses the Z drawables from the control type and is_firstZ, and the camera icons from the
	 * orientation. For the three-button types the active Z image keeps its earlier value. Called
	 * again on Z press and release, so the button moves to its second-stage image.
	 */
	final void updateConfigureResourceID(){

		switch (GameHelper.INSTANCE.getControlType()) {
		case THREE_BUTTON_DOWN:
			DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_downstop_disable;
			DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_downstop_nor;
			break;
		case THREE_BUTTON_ROTATE:
			if(is_firstZ){
				DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_rotate_disable;
				DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_rotate_nor;
			}else{
				DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_downstop_disable;
				DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_downstop_nor;
			}
			break;
		case JOYSTICK:
		case JOYSTICK_BUTTON:
			if(is_firstZ){
				DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrldown_disable;
				DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrldown_on_nor;
				DrawableBtnCtrlZOnAct = R.drawable.v_btn_ctrldown_on_act;
			}else {
				DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_downstop_disable;
				DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_downstop_nor;
				DrawableBtnCtrlZOnAct = R.drawable.v_btn_ctrl_downstop_act;
			}
		break;
		default:
			break;
		}

		if(isLandscapeOrientation()){
			DrawableBtnCameraSide = R.drawable.h_btn_camera_side;
			DrawableBtnCameraFront = R.drawable.h_btn_camera_front;
		}else{
			DrawableBtnCameraSide = R.drawable.v_btn_camera_side;
			DrawableBtnCameraFront = R.drawable.v_btn_camera_front;
		}
	}
	
	
	//===コントローラー系===

	
	private void procConsumeRequestPay(){
		isPayable = false;
		new Handler().postDelayed(this::markPayable, 5000);
		SocketHelper.getInstance(this).requestPay(sAuth, paymentType, InfoHelper.instance.serviceList.service_product_id);
	}
	
	/**
	 * Tag 3 marks the countdown, so animListener hides the overlay and calls startPlay when it
	 * ends. If the animation fails, play starts two seconds later either way.
	 */
	final void startCountDownAnims() {
		
		try{
		
			crane_count_img.setTag( 3 );
			
			if (isLandscapeOrientation()) {
				crane_count_img.setScaleX(0.3f);
				crane_count_img.setScaleY(0.3f);
			}else{
				crane_count_img.setScaleX(0.3f);
				crane_count_img.setScaleY(0.3f);
			}
	
			startAnimation( 0, R.drawable.v_playani_1);
			
			}catch(Exception e){
				
				new Handler().postDelayed( this::startPlayOnCountdownStart, 2000 );
			}catch(OutOfMemoryError e){
				
				new Handler().postDelayed( this::startPlayOnCountdownEnd, 2000 );
			}
	}

	/**
	 * Posts after delayMs. runCountAnimation shows the count layout and plays the given animation.
	 */
	private void startAnimation(int delayMs, int drawableid, Animation anim) {
		new Handler().postDelayed(() -> runCountAnimation(drawableid, anim), delayMs);
	}

	/**
	 * Uses the shared count-up animation, whose listener is set to animListener just after it
	 * starts.
	 */
	final void startAnimation(int delayMs, int drawableid) {
		new Handler().postDelayed(() -> startCountAnimation(drawableid), delayMs);
	}
	
	private void startCountAnimation(int drawableid) {
		crane_count_img.setImageResource(drawableid);
		crane_count_img.startAnimation(globals.anims.aniCountUp);
		globals.anims.aniCountUp.setAnimationListener(animListener);
	}
	
	//表示処理
	private void runCountAnimation(int drawableid, Animation anim) {		
		
		crane_count_layout.setVisibility(View.VISIBLE);
		crane_count_img.setImageResource(drawableid);
		crane_count_img.startAnimation(anim);
		globals.anims.aniCountUp.setAnimationListener(animListener);
	}

	/**
	 * Set when the play time runs out and never cleared in this class; it blocks touches and
	 * blinking.
	 */
	boolean is_timeout = false;
	boolean is_xWaiting = false;
	
	
	//===開始カウントダウンアニメ後===
	
	private void startPlayOnCountdownStart() {
		startPlay();
	}
	
	private void startPlayOnCountdownEnd() {
		startPlay();
	}
	
	/**
	 * Turns literal backslash-n pairs into newlines. Example: the characters a, \, n, b become
	 * "a", newline, "b". On a stock-out, type 7 shows noStockMessage as given; otherwise type 11
	 * shows the converted text.
	 */
	private void showNoStockAlert(String str,String noStockMessage){
		this.alert_msg = str.replaceAll("\\\\n", "\n");
		if (IS_NO_STOCK) {
			this.alert_msg = noStockMessage;
			didShowAlert(7);
			
		} else {
			didShowAlert(11);
		}
	}
	
	/**
	 * Read by showNoStockAlert and by closeActivity to pick the exit message.
	 */
	boolean IS_NO_STOCK = false;
	private boolean IS_CONTINUE = false; //コンティニュー直後フラグ
	
	/**
	 * Set when resume finds a staff-call lock.
	 */
	boolean m_bLockStatus = false;

	/**
	 * Stops the player when the surface goes away. The other surface callback creates the player.
	 */
	private SurfaceHolder.Callback createSurfaceStopCallback() {

		return new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
									   int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mVideoStreamPlayer != null) {
					mVideoStreamPlayer.stop();
				}
			}
		};
	}
	boolean m_bMiniStart = false;
	
	/**
	 * Clearing the handler after playing cancels a delayed copy that was still pending, so a
	 * direct call plays the sound only once.
	 */
	private void startGeminiDownStopSE() {
		soundHelper.playGeminiDownStopEffect();
		delayHandlerDownStopSE.removeCallbacksAndMessages( null );
	}

	private boolean is_showSetting = false;
	private boolean is_setting = false;
	/**
	 * is_showSetting also blocks start, reservation and every control touch while the popup is
	 * open.
	 */
	private void showSettingPopup(boolean flg){
		if( flg ){

			is_showSetting = true;
			
			view_setting_pop.setVisibility(View.VISIBLE);
		}else{
			is_showSetting = false;
	    	
			view_setting_pop.setVisibility(View.GONE);
		}
    }  

	/**
	 * The first call sets the flag and returns false; any call within ms returns true. Example:
	 * two taps 300 ms apart with ms 500 drop the second.
	 */
	private boolean waitButtonClick(int ms) {
		if (waitingClick) {
			return true;
		}
		waitingClick = true;
		new Handler().postDelayed(() -> waitingClick = false, ms);
		return false;
	}

	final boolean waitButtonClick() {
		return waitButtonClick(500);
	}
	
	//クリック処理
	@Override
	public void onClick(View view) {
		// The debounce is shared by every view, so any two clicks within 500 ms drop the second.
		if (waitButtonClick()) {
			return;
		}
		
		switch (view.getId()) {
		case R.id.btn_ticketinfo:
			updateTicketInfo();
			space_ticket_info.setVisibility(View.VISIBLE);
			break;
			
		case R.id.btn_ReturnList:
			// Asks for confirmation when the user holds a reservation on this machine with wait
			// number -1; otherwise it closes at once.
			if(InfoHelper.instance.isReservedCurrentDai() && GameHelper.INSTANCE.getWaitNum() == -1) {
				didShowAlert(3);
			}else{
				CloseHandler(false);
			}
			break;
		
		case R.id.btn_assist:
			GameAlert.getInstance().show(GameAlertType.ASSIST);
			break;
			
		case R.id.btn_assist_guide:
		case R.id.btn_assist_info:
			// The guide cannot be opened during a play.
			if(GameHelper.INSTANCE.getPlayStatus() ==PLAY_STATUS.PLAY)
			{
				break;
			}
			view_assist_guide.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_close_assist_guide:
			view_assist_guide.setVisibility(View.GONE);
			break;
			
		case R.id.btn_close_setting:
			showSettingPopup(false);
			break;
			
		case R.id.btn_setting:
			showSettingPopup(true);
			break;
			
		case R.id.btn_PrizeInfo:
			showGiftInfo();
			break;

		case R.id.btn_vib_off:
			globals.prefs.setVibePettern(0);
			updateBtnViveResource();
			break;
		case R.id.btn_vib_on:
			globals.prefs.setVibePettern(2);
			updateBtnViveResource();
			break;
		case R.id.btn_vib_one:
			globals.prefs.setVibePettern(1);
			updateBtnViveResource();
			break;
		// The visible button is the current choice, so tapping it switches to the other type;
		// setPaymentType may still force point.
		case R.id.btn_useticket:
			setPaymentType(PaymentType.point);
			break;
		case R.id.btn_usecp:
			setPaymentType(PaymentType.ticket);
			break;
		case R.id.btn_sound_off:
			soundHelper.setMuteVolume();
			globals.prefs.setSoundMute(true);
			setVolume();
			break;
		case R.id.btn_sound_on:
			soundHelper.restoreVolume();
			globals.prefs.setSoundMute(false);
			setVolume();
			break;
		
		case R.id.btn_continue:
		case R.id.btn_start:
			// Ignored while settings are open. A payment starts only when isPayable is set, but
			// the continue countdown tick is removed in every case.
			if(is_showSetting){break;};
			if(isPayable  == true ){
				control_level = 1;
				is_xWaiting = false;
				useRequestTime = false;

				startPaymentTimer();
				procConsumeRequestPay();		
			}
			instantUIHandler.removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
			break;
		
	case R.id.btn_cp_chage:
		showChargeItems();
		// Under this condition the charge also extends the continue time to the charge limit,
		// marks the resume as this user's and sends a charge request; it also uses up the
		// first-charge flag.
		if(GameHelper.INSTANCE.getWaitNum() == -1 && InfoHelper.instance.isReservedCurrentDai()
				&& GameHelper.INSTANCE.getIsMyResume() == false){
			Activity_Game.this.is_firstCharge = false;
			GameHelper.INSTANCE.setIsMyResume(true);
			continueTimeLimit = GameHelper.INSTANCE.getContinueChargeTimeLimit();
			SocketHelper.getInstance(this).requestCPChargeRequest();
		}
		
		break;
		
	case R.id.btn_reservation:
		if(is_showSetting){break;};
		// With no reservation anywhere, point payment below the play price shows alert 6;
		// otherwise reservation(1) is sent. A reservation elsewhere shows alert 16, and one on
		// this machine shows alert 13.
		if(InfoHelper.instance.isReservedCurrentDai() == false && InfoHelper.instance.isReserved() == false){
			if(paymentType == PaymentType.point){
				if(globals.prefs.getUserCP() < InfoHelper.instance.serviceList.service_price){
					didShowAlert(6);
					break;
				}
			}
			InfoHelper.instance.reservation(1);
		}else{
			if (InfoHelper.instance.isReservedCurrentDai() == false && InfoHelper.instance.isReserved()){
				didShowAlert(16);
			}else{
				didShowAlert(13);
			}
			break;
		}
		break;
				
		case R.id.btn_question:
			if(btn_question_disable.getVisibility() == View.VISIBLE){
				break;
			}

			// The extended charge time and charge request are sent only once per start; the
			// staff-call alert opens every time.
			if (useRequestTime == false){
				//adminに電話
				useRequestTime = true;
				continueTimeLimit = GameHelper.INSTANCE.getContinueChargeTimeLimit();
				SocketHelper.getInstance(this).requestCPChargeRequest();
			}
			GameAlert.getInstance().show(GameAlertType.STAFFCALL, GameHelper.INSTANCE.getPlayStatus() ,"");
			break;
			
		case R.id.btn_screen_shot: {
	        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
	        Date date = new Date(System.currentTimeMillis());
	        
	        // The file is named by the current time, so a new capture never overwrites an older
	        // one from another second. mkdir creates only the last directory level.
	        File file = new File(Environment.getExternalStorageDirectory()+"/CloudCatcher/" + df.format(date) + ".png");

	        file.getParentFile().mkdir();
	        
	        saveCapture(mSurfaceView, file);
			Toast.makeText(this, df.format(date), Toast.LENGTH_SHORT).show(); 
	        break;
		}
		case R.id.btn_camera_direction:
			// FRONT goes to SIDE, while SIDE and TOP both go back to FRONT, with no delay.
			switch(GameHelper.INSTANCE.getCameraDirection()){
			case FRONT:
				changeCameraDirection(CAMERA_DIRECTION.SIDE, 0);
				break;
			case SIDE:
			case TOP:
				changeCameraDirection(CAMERA_DIRECTION.FRONT, 0);
				break;
			default:
				break;
			}
			break;
		case R.id.btn_camera_bird:
			changeCameraDirection(CAMERA_DIRECTION.TOP, 0);
			break;
			
		case R.id.playview_law:
			showLawView();
			break;
		default:
			break;
		}

	}
	
	private void updateGameHelperUI() {
		gameHelperUIDelegate.setReserveInfo(GameHelper.INSTANCE.getWaitNum(), GameHelper.INSTANCE.getWaitingPeople());
		gameHelperUIDelegate.setWatchPeople(GameHelper.INSTANCE.getWatchPeople());
	}

	private void bindReturnListClick() {
		findViewById(R.id.btn_ReturnList).setOnClickListener(this);
	}

	/**
	 * Stops blinking, removes every control listener and shows all disabled images, so no control
	 * reacts until startBtnFlicker or the delegate turns one on.
	 */
	private void runDisableAllButtons() {
		btnHandler.removeCallbacksAndMessages( null );
		procJoyStickButtonState(false);
		crane_btn_move_z.setOnTouchListener(null);
		crane_btn_move_x.setOnTouchListener( null );
		crane_btn_move_y.setOnTouchListener( null );

		if (IS_LEFT) {
			crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftDisable);
		}else {
			crane_btn_move_x.setImageResource(DrawableBtnCtrlRightDisable);
		}
		
		crane_btn_move_y.setImageResource(DrawableBtnCtrlUpDisable);				
		crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
	}

	/**
	 * Reached five seconds after a pay request; this class sets isPayable true only here.
	 */
	private void markPayable() {
		isPayable = true;
	}

	/**
	 * Reloads prices and CP after the purchase dialog closes and clears the open flag.
	 */
	private void onChargeDialogDismissed(DialogInterface dialog) {
		notifyChangeValues();
		refreshUserCP();
		isOpenChargeDialog = false;
	}

	/**
	 * Hides the navigation bar in immersive mode; a swipe shows it again for a while.
	 */
	private void runShowFullScreen() {
		int mode = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
		getWindow().getDecorView().setSystemUiVisibility(mode);
	}

	private static void applyCameraDirection(CAMERA_DIRECTION dir) {
		GameHelper.INSTANCE.changeCameraDirection(dir);
	}
	
	
	/**
	 * Shared by the countdown and count animations. Only tag 3 starts a play, so the prize
	 * animation (tag 10) passes through.
	 */
	Animation.AnimationListener animListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// the countdown image ends by starting the play
			Object tag = crane_count_img.getTag();
			if (tag instanceof Integer && (Integer) tag == 3) {
				crane_count_layout.setVisibility(View.GONE);
				startPlay();
			}
		}
	};


	/**
	 * Makes alerts 6 and 10 send the charge request only once. The charge button path clears it
	 * too.
	 */
	boolean is_firstCharge = true;

	/**
	 * The dialog now shown or last shown. instantUIHandler rewrites its message each second for
	 * types 6, 8 and 9.
	 */
	private Dialog_Alert alert = null;

	@SuppressLint("HandlerLeak")
	Handler instantUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {

			case BREAK_CONTINUE_TIME_LIMIT_UNLOCK:
					removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
					removeMessages(BREAK_CONTINUE_TIME_LIMIT_UNLOCK);

					breakContinueCountDown();
				break;
				
			case UPDATE_CONTINUE_TIME_LIMIT:
				
				// While a game alert is waiting, the countdown pauses: it re-posts without taking
				// away a second.
				if(GameAlert.getInstance().getIsWaiting()){
					removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
					sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);
					break;	
				}

				// Example: 124 becomes 123, giving 2 minutes and 3 seconds. Reaching -1 ends the
				// countdown, so a value of 0 ends on the next tick.
				continueTimeLimit--;

				int wantSeconds = continueTimeLimit % 60;
				int wantMinutes = (continueTimeLimit/60)%60;

				if(continueTimeLimit >= 0 ){
					
					crane_continue_timelimit.setText(String.format("%d" ,continueTimeLimit));
					
					if(alert != null && alert.isShowing()){
					
						String str_timelimit;
						switch(NOW_ALERT_TYPE){
						case 6:
							// In campaign mode the type 6 message is fixed and is not rewritten.
							if(MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint()){
								break;
							}
							
							// During a continue the message also gives the number of waiting
							// people before the seconds.
							if(GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.CONTINUE){
								
								alert.updateMessage(String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit")) + "\n\n"
										+ String.format("%d %s", GameHelper.INSTANCE.getWaitingPeople(), MLString.localized("#dialog_continue_reserve_no"))
										+ String.format("%d", continueTimeLimit));
							}else{
								alert.updateMessage(String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit")) + "\n" + String.format("%d", continueTimeLimit));
							}
							break;
							
						case 8:
							
							// 2 min 4 s reads "02:04".
							str_timelimit = String.format("%02d:%02d", wantMinutes, wantSeconds);
							alert.updateMessage(MLString.localized("#waiting_resume_player") +str_timelimit );
							break;
							
						case 9://チャージ
							str_timelimit = String.format("%02d:%02d", wantMinutes, wantSeconds);
							alert.updateMessage(MLString.localized("#mess_player_charge") + str_timelimit );
							break;
						}
					}

					removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
					sendEmptyMessageDelayed(UPDATE_CONTINUE_TIME_LIMIT, 1000);
					
				} else {
					removeMessages(UPDATE_CONTINUE_TIME_LIMIT);
					continueCountDownComplete();
				}
			default:
				break;
			}
		}
	};

	/**
	 * Zeroes the limit, closes any alert, clears the resume and time-limit state in GameHelper,
	 * then gives up the play; continueCountDownComplete does the same steps.
	 */
	private void breakContinueCountDown() {
		continueTimeLimit = 0;
		
		if (alert != null && alert.isShowing()) {						
			alert.dismiss();
		}

		GameHelper.INSTANCE.setIsMyResume(false);

		GameHelper.INSTANCE.setTimeLimit(0);

		giveupPlay();
	}

	final void continueCountDownComplete() {
		continueTimeLimit = 0; 
		
		if (alert != null && alert.isShowing()) {						
			alert.dismiss();
		}
		
		GameHelper.INSTANCE.setIsMyResume(false);

		GameHelper.INSTANCE.setTimeLimit(0);

		giveupPlay();
	}

	/**
	 * Whole seconds only, because the millisecond difference is divided as a long. Example: 5900
	 * ms gives 5.0, so the check against 5.1 needs at least 6000 ms.
	 */
	final double diffSeconds(Date a, Date b) {
		long diff = b.getTime() - a.getTime();
		return diff / 1000L;
	}

	/**
	 * Timeout tracking; startPlay and setInit reset both values.
	 */
	int m_timeoutCount = 0;
	Date m_timeoutLast = new Date();
	
	@SuppressLint("HandlerLeak")
	Handler networkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case 0:
				if (diffSeconds(m_timeoutLast, new Date()) > 5.1) {
					setMultiLangImage(icon_connection,"@icon_connection_goo");
					m_timeoutCount = 1;
					removeCallbacksAndMessages(null);
				} else {
					sendEmptyMessageDelayed(0, 1000);
				}
				break;
			}
		}
	};

	/**
	 * Continue countdown in seconds; instantUIHandler takes one away per tick.
	 */
	int continueTimeLimit = 0;
	
	/**
	 * Makes the staff-call button send its charge request only once until the next start or
	 * continue tap.
	 */
	boolean useRequestTime = false;

	/**
	 * Opens the purchase page for the user's language centred on screen. The open flag lets
	 * onResume close any external app the page started.
	 */
	final void showChargeItems() {
		String url = Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URLs.URL_PURCHASE.getValue();
		dialog_game_charge = new DialogNoticeWebpage(this, url);

		dialog_game_charge.popHelper.setViewLeft(screenWidth / 2);
		dialog_game_charge.popHelper.setViewTop(screenHeight / 2);
		
		int tensha_width = globals.methods.convertDPtoPX(100);
		int tensha_height = globals.methods.convertDPtoPX(100);
		
		dialog_game_charge.popHelper.setViewWidth(tensha_width);
		dialog_game_charge.popHelper.setViewHeight(tensha_height);
		
		isOpenChargeDialog = true;
		
		dialog_game_charge.setOnDismissListener(this::onChargeDialogDismissed);
		dialog_game_charge.show();
	}

	/**
	 * Called on resume. If closing the external app throws, the dialog reference is dropped; the
	 * open flag is cleared in both cases.
	 */
	private void closeChargeItems() {
		if(isOpenChargeDialog && dialog_game_charge != null) {
			try {
				dialog_game_charge.closeStartedExternalApp();
			}catch(Exception e) {
				dialog_game_charge = null;
			}
			isOpenChargeDialog = false;
		}
	}

	/**
	 * Any failure on dismiss, such as no dialog, is ignored, and the state is cleared afterwards.
	 */
	public void closeChargeDialog() {
		try {
			dialog_game_charge.dismiss();
		} catch (Exception e) {
		}
		isOpenChargeDialog = false;
		dialog_game_charge = null;
	}
	
	
	@SuppressLint("StringFormatMatches")
	final void didShowAlert(int type) {

		dismissViewProgress();
		// Only one alert is kept; an alert already showing is closed before the new one is built.
		dismissAlert();
		
		crane_count_layout.setVisibility(View.GONE);
		
		String msg = "";
		String titleStr = "";
		
		Dialog_Alert.AlertResultListener listener = null;
		
		String closeTitle = MLString.localized("#btn_confirm");
		String cancelTitle = MLString.localized("#btn_cancel");
		
		// autoClose: close the screen automatically after the alert
		boolean autoClose = false;
		boolean isUseCancel = true;
		
		NOW_ALERT_TYPE = type;
		
		switch (type) {
		// Payment failure: confirm returns RESULT_CLOSE with isErr and closes.
		case 1://着金失敗
			closeTitle = MLString.localized("#back_prizelist");
			msg = MLString.localized("#payment_err_msg");
			isUseCancel = false;
			listener = new Dialog_Alert.AlertResultListener() {

				@Override
				public void onConfirmAlertResult() {
					Intent i = new Intent();
					i.putExtra("isErr", true);
					setResult(RESULT_CLOSE, i);
					CloseHandler(false);
				}

				@Override
				public void onCancelAlertResult() {
				}
			};
			break;
		// Connection error: closes with the same result, and autoClose also closes it after three
		// seconds.
		case 2://何かのエラー
			msg = MLString.localized("#err_socket_connection");
			closeTitle =MLString.localized("#back_prizelist");
			autoClose = true;
			isUseCancel = false;
			listener = new Dialog_Alert.AlertResultListener() {

				@Override
				public void onConfirmAlertResult() {
					Intent i = new Intent();
					i.putExtra("isErr", true);
					setResult(RESULT_CLOSE, i);
					CloseHandler(false);
				}

				@Override
				public void onCancelAlertResult() {
				}
			};
			break;
		// Exit confirmation: gives up the play and closes one second later.
		case 3:
			msg = MLString.localized("#game_exit_game_yes_no");

			listener = new Dialog_Alert.AlertResultListener() {

				@Override
				public void onConfirmAlertResult() {
					giveupPlay();
					CloseHandler(false, 1000);	
				}

				@Override
				public void onCancelAlertResult() {
					alert.cancel();
				}
			};

			break;

		// Cancels the reservation on this machine, if any, then closes and gives up. Choosing
		// cancel during a PRIZE status returns to the prize alert.
		case 4:
			msg = MLString.localized("#dialog_reserve_cancel");
			listener = new Dialog_Alert.AlertResultListener() {

				@Override
				public void onConfirmAlertResult() {
					if(InfoHelper.instance.isReservedCurrentDai()){
						InfoHelper.instance.reservation(2);
					}
					
					CloseHandler(false, 1000);
					
					giveupPlay();
				}

				@Override
				public void onCancelAlertResult() {
					alert.cancel();
					if ( GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.PRIZE ) {
						didShowAlert(11);
					}
				}
			};
			break;

		// Admin lock: closes on confirm or after three seconds.
		case 5:
			msg = MLString.localized("#game_admin_lock");
			closeTitle =MLString.localized("#back_prizelist");
			autoClose = true;
			isUseCancel = false;

			listener = new Dialog_Alert.AlertResultListener() {

				@Override
				public void onConfirmAlertResult() {
					CloseHandler(false, 1000);
				}
				@Override
				public void onCancelAlertResult() {
				}
			};

			break;
		case 6:

			// In campaign mode CP cannot be bought, so the confirm button only closes the dialog.
			if(MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint()){
				msg = "プレイに必要なキャンペーン" + MLString.localized("#game_cp_unit") + "が不足しています。\n" +
						"本ブースのプレイには専用のキャンペーン" + MLString.localized("#game_cp_unit") + "が必要です。\n" +
						"キャンペーン" + MLString.localized("#game_cp_unit") + "の購入はできません。\n\n" +
						"※詳細はお知らせをご確認ください。\n";
				
				closeTitle = "とじる";
				isUseCancel = false;
				listener = new Dialog_Alert.AlertResultListener() {
					@Override
					public void onConfirmAlertResult() {
					}
					@Override
					public void onCancelAlertResult() {
					}
				};
				
			}else{				
				msg = String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit")) + "\n";
				closeTitle = MLString.localized("#dialog_confirm_charge");
				listener = new Dialog_Alert.AlertResultListener() {

					@Override
					public void onConfirmAlertResult() {
						showChargeItems();
						
						// The first charge during a continue extends the time to the charge limit
						// and tells the server; later charges only open the purchase page.
						if (GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.CONTINUE) {
							if (Activity_Game.this.is_firstCharge == true) {
								Activity_Game.this.is_firstCharge = false;
								
								GameHelper.INSTANCE.setIsMyResume(true);
								continueTimeLimit = GameHelper.INSTANCE.getContinueChargeTimeLimit();
								SocketHelper.getInstance(Activity_Game.this).requestCPChargeRequest();
							}
						}
					}
					@Override
					public void onCancelAlertResult() {
					}
				};
			}
			break;

	case 7:
		// alert_msg is used once and then cleared, so the next alert falls back to the default
		// text.
		msg = alert_msg != null ? alert_msg : MLString.localized("#game_status_prizeout_maintenance_message");
		alert_msg = null;
		closeTitle = MLString.localized("#back_prizelist");
			listener = new Dialog_Alert.AlertResultListener() {

				@Override
				public void onCancelAlertResult() {}

				@Override
				public void onConfirmAlertResult() {
					Activity_Game.this.PRIZEOUT_GOTOPRIZELIST = true;
					closeActivity(true);
				}
			};
			autoClose = true;
			isUseCancel = false;

			break;
		// Waiting for another player to resume. Confirm asks about the reservation first when the
		// user holds one here.
		case 8:
			msg = MLString.localized("#waiting_resume_player");
			closeTitle = MLString.localized("#back_prizelist");
			isUseCancel = false;
			listener = new Dialog_Alert.AlertResultListener() {

				@Override
				public void onConfirmAlertResult() {
					
					if(InfoHelper.instance.isReservedCurrentDai()){
						didShowAlert(4);
					}else{
						CloseHandler(false, 300);
					}
					
					
				}

				@Override
				public void onCancelAlertResult() {

				}
			};
			break;
		case 9://チャージ待ち
			msg = MLString.localized("#mess_player_charge");
			closeTitle = MLString.localized("#back_prizelist");
			isUseCancel = false;
			listener = new Dialog_Alert.AlertResultListener() {

				@Override
				public void onCancelAlertResult() {
				}

				@Override
				public void onConfirmAlertResult() {
					CloseHandler(false, 1000);
				}
			};
			break;
		// Like type 6, but the charge request also needs GameHelper's resume flag to be clear.
		case 10:
			msg = String.format(MLString.localized("#game_ordering_cp"), MLString.localized("#game_cp_unit")) + "\n";

			listener = new Dialog_Alert.AlertResultListener() {

				@Override
				public void onConfirmAlertResult() {
					showChargeItems();
					
					if(GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.CONTINUE){
						if (Activity_Game.this.is_firstCharge == true && GameHelper.INSTANCE.getIsMyResume() == false) {
							Activity_Game.this.is_firstCharge = false;
							
							GameHelper.INSTANCE.setIsMyResume(true);
							continueTimeLimit = GameHelper.INSTANCE.getContinueChargeTimeLimit();
							SocketHelper.getInstance(Activity_Game.this).requestCPChargeRequest();
						}
					}
				}
				@Override
				public void onCancelAlertResult() {
				}
			};
			break;
			
		case 11:
				msg = alert_msg != null ? alert_msg : MLString.localized("#game_status_prizeout_maintenance_message");
				alert_msg = null;
				closeTitle = MLString.localized("#back_prizelist");
				isUseCancel = false;
			
				listener = new Dialog_Alert.AlertResultListener() {

					@Override
					public void onCancelAlertResult() {				}

					@Override
					public void onConfirmAlertResult() {
						// With a reservation or a continue in progress, the user is asked about
						// the reservation before the screen closes.
						if ( InfoHelper.instance.isReserved() || IS_CONTINUE ) {
							didShowAlert( 4 );
						} else {
							Activity_Game.this.PRIZEOUT_GOTOPRIZELIST = true;
							closeActivity(true);
						}
					}
				};

			break;
			
		// Shows the server's message when one arrived, else the default text.
		case 12://はじめから入れない
			if(TextUtils.isEmpty(messageFromCO)){
				msg = MLString.localized("#dialog_cannot_play");
			}else{
				msg = messageFromCO;
			}
			closeTitle = MLString.localized("#back_prizelist");
			listener = new Dialog_Alert.AlertResultListener() {

				@Override
				public void onConfirmAlertResult() {
					closeActivity(false);
				}

				@Override
				public void onCancelAlertResult() {				}
			};
			
			autoClose = true;
			isUseCancel = false;
			break;
			
		// Confirm sends reservation(2), the same code the other reservation-cancel paths use.
		case 13: {
			msg = "予約の取り消しを行います。";
			listener = new Dialog_Alert.AlertResultListener() {
				
				@Override
				public void onConfirmAlertResult() {
					InfoHelper.instance.reservation(2);
				}

				@Override
				public void onCancelAlertResult() {
					alert.cancel();
				}
			};
			break;
		}
		case 15: {
			msg = InfoHelper.instance.getReserveMessage();
			closeTitle = MLString.localized("#back_prizelist");
			cancelTitle = MLString.localized("#close");
			listener = new Dialog_Alert.AlertResultListener() {
				
				@Override
				public void onConfirmAlertResult() {
					closeActivity(false);
				}

				@Override
				public void onCancelAlertResult() {				}
			};
			
			break;
		}
		// Confirm sends reservation(3) to move the reservation to this machine.
		case 16: {
			titleStr = "他のブースを予約中です";
			msg = "現在他のブースを予約中です。\n予約中のブースをキャンセルしてこのブースを\n予約する場合は「予約する」ボタンを\n押してください。\n予約中のブースの順番を待つ場合は「閉じる」を押してください。";
			
			cancelTitle = MLString.localized("#close");
			closeTitle = "予約する";
			listener = new Dialog_Alert.AlertResultListener() {
				
				@Override
				public void onConfirmAlertResult() {
					InfoHelper.instance.reservation(3);
				}

				@Override
				public void onCancelAlertResult() {				}
			};
			
			break;
		}
		
		default:
			break;
		}								

		// The alert cannot be cancelled by touching outside, and isBackKeyDismiss consumes the
		// back key, so only its buttons close it.
		alert = new Dialog_Alert(Activity_Game.this);
		alert.setTitle(titleStr);
		alert.setMsg(msg);
		alert.setConfirmTitle(closeTitle);
		alert.setCancelTitle(cancelTitle);
		alert.setIsUseCancelBtn(isUseCancel);
		alert.setAlertListener(listener);
		alert.setCancelable( false );

		// Clearing the type on dismiss stops the countdown from rewriting a closed dialog.
		alert.setOnDismissListener(this::resetAlertType);
		alert.setOnKeyListener(Activity_Game::isBackKeyDismiss);
		
		// Alerts appear only while the screen is visible. If show throws, the method returns
		// before any auto close is scheduled; an alert that is not shown still schedules its auto
		// close.
		if (MyApplication.isActivityVisible()) {
			try {
				dismissViewProgress();
				alert.show();
			} catch(Exception e) {
				alert = null;
				return;
			}
		} 
		
		// Alerts with autoClose close the screen 3 s later whether or not the user answers. Type 2
		// reports RESULT_CLOSE with isErr. Types 7 and 12 close with result true, and the rest
		// with false.
		if (autoClose) {
			switch (type) {
			case 2:
				Intent i = new Intent();
				i.putExtra("isErr", true);
				setResult(RESULT_CLOSE, i);
				CloseHandler(false, 3000);
				break;
			case 7: 
			case 12:
				CloseHandler(true, 3000);
				break;
			default:
				CloseHandler(false, 3000);
				break;
			}

		}
	}

	/**
	 * Acts only on an alert that is showing, clearing it together with its message, type and lock.
	 */
	final void dismissAlert(){
		if(alert != null){
			if(alert.isShowing()){
				alert.cancel();
				alert.dismiss();
				alert = null;
				alert_msg = null;
				NOW_ALERT_TYPE = 0;
				is_dialog_lock = false;
			}
		}
	}
	
	private void updateReserveUI() {
		gameHelperUIDelegate.UIReserve();
	
	}

	/**
	 * Results other than RESULT_OK are dropped before they reach the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		dismissAlert();
		GameAlert.getInstance().setIsStaffCallLock(false);

		if(soundHelper != null){
			soundHelper.stopAll();
		}
		if(countDownTimerHelper != null){
			countDownTimerHelper.stopTimer();
		}
		if(btnHandler != null){
			btnHandler.removeCallbacksAndMessages( null );
		}
		if(newsHandler!=null){
			newsHandler.removeCallbacksAndMessages(null);
		}
		if(mVideoStreamPlayer != null){
			mVideoStreamPlayer.release();
		}
		if (paymentHandler != null) {
			paymentHandler.removeCallbacksAndMessages(null);
		}
		
		if(networkHandler != null){
			networkHandler.removeCallbacksAndMessages(null);
		}
		
		super.onDestroy();
	}

	/**
	 * sec is used as milliseconds: the 500 passed on release means half a second.
	 */
	public void changeCameraDirection(CAMERA_DIRECTION dir, int sec){
		new Handler().postDelayed( () -> applyCameraDirection(dir), sec );
	}

	/**
	 * sAuth is static, so every instance shares the auth key.
	 */
	public static String getAuth() {
		return sAuth;
	}
	
	public static void setAuth(String auth) {
		sAuth = auth;
	}

	/**
	 * Writes the view as PNG and overwrites any existing file. Errors are printed, and the stream
	 * is closed in finally either way.
	 */
	public void saveCapture(View imageView, File file){ 
        Bitmap captureBtm = getViewCapture( imageView );
        FileOutputStream output = null;
        try {
            output = new FileOutputStream( file, false);
            captureBtm.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if( null != output ){
                try {
                	output.close();
                } catch (Exception ignore) {}
            }
        }
    }

    /**
     * Copies the cached bitmap before turning the cache off, so the returned image does not depend
     * on the cache. When there is no cache it returns null with the cache still on.
     */
    public Bitmap getViewCapture(View targetView){
        targetView.setDrawingCacheEnabled(true); 
        Bitmap capture = targetView.getDrawingCache(); 
        if( null == capture ){
        	return null;
        }
        Bitmap captureView = Bitmap.createBitmap( capture );
        targetView.setDrawingCacheEnabled(false); 
        return captureView;
    } 
	
	/**
	 * Unlike the other pages, this URL has no language path.
	 */
	private void showLawView() {
		String URL = Constants.WEBVIEW_HOST + URLs.OVERLAY_LAW.getValue();
		
		DialogNoticeWebpage law = new DialogNoticeWebpage(this, URL);

		law.popHelper.setViewLeft(screenWidth / 2);
		law.popHelper.setViewTop(screenHeight / 2);
		
		int tensha_width = globals.methods.convertDPtoPX(100);
		int tensha_height = globals.methods.convertDPtoPX(100);
		
		law.popHelper.setViewWidth(tensha_width);
		law.popHelper.setViewHeight(tensha_height);
		
		law.show();
	}
	
	/**
	 * The page gets this activity and the machine's service code and product index. Closing it
	 * restores full screen.
	 */
	private void showGiftInfo() {
		String URL;
		URL = URLs.OVERLAY_GIFT_INFO.getValue();
		
		URL =  Constants.WEBVIEW_HOST + LangUtil.getLangPath() + URL
				+ "?sc=" + InfoHelper.instance.serviceList.service_code
				+ "&pi=" + InfoHelper.instance.serviceList.product_idx;
		
		DialogNoticeWebpage giftinfo = new DialogNoticeWebpage(this, URL);
		giftinfo.activity_game = this;
		
		giftinfo.popHelper.setViewLeft(screenWidth / 2);
		giftinfo.popHelper.setViewTop(screenHeight / 2);
		
		int tensha_width = globals.methods.convertDPtoPX(100);
		int tensha_height = globals.methods.convertDPtoPX(100);
		
		giftinfo.popHelper.setViewWidth(tensha_width);
		giftinfo.popHelper.setViewHeight(tensha_height);
		
		giftinfo.show();
		giftinfo.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface paramDialogInterface) {
				System.out.println("Kestrel on Dismiss");
				// Activity_Gameに戻ってきても全画面にする
				showFullScreen();
			}
		});
	}
	
	/**
	 * Returns at once after a first close, because that close set instantUIHandler to null.
	 * Leaving during a continue whose time has started running gives up the play.
	 */
	private void closeActivity(boolean result){
		if(instantUIHandler == null){
			return;
		}

		if(InfoHelper.instance != null){
			InfoHelper.instance.viewerOut();
		}
		
		if(GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.CONTINUE){
			if(continueTimeLimit < GameHelper.INSTANCE.getContinueTimeLimit()){
				giveupPlay();
			}
		}
		
		if( SocketHelper.getInstance( this ) != null ){
			// The exit message records why the screen closed. Example: a PRIZE status with no
			// stock closed by alert 7's three-second auto close, with PRIZEOUT_GOTOPRIZELIST still
			// false, takes the second branch.
			if(GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.PRIZE && IS_NO_STOCK && PRIZEOUT_GOTOPRIZELIST) {
				SocketHelper.getInstance(this).sendExitMessage("By user touch in stock 0");
			}else if(GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.PRIZE && IS_NO_STOCK && !PRIZEOUT_GOTOPRIZELIST) {
				SocketHelper.getInstance(this).sendExitMessage("By app timer in stock 0");
			}else if(GameHelper.INSTANCE.getPlayStatus() == PLAY_STATUS.PRIZE && !IS_NO_STOCK && !PRIZEOUT_GOTOPRIZELIST) {
				SocketHelper.getInstance(this).sendExitMessage("By user touch in prizeout");
			}else {
				// Building the status text can fail, so a fallback message is sent instead.
				try{
					SocketHelper.getInstance(this).sendExitMessage("By user close in Status=" + GameHelper.INSTANCE.getPlayStatus());
				}catch(Exception e){
					e.printStackTrace();
					SocketHelper.getInstance(this).sendExitMessage("By user close in Status=nil");
				}
			}
			GameHelper.INSTANCE.setIsMyResume(false);
			SocketHelper.getInstance(this).closeSocket();
		}
		
		if(instantUIHandler != null){
			instantUIHandler.removeCallbacksAndMessages(null);
		}
		// Dropping the handler stops the continue countdown and marks the screen as closed.
		instantUIHandler = null;
		
		if(soundHelper != null){
			soundHelper.stopAll();
		}

		// Only a true result reports RESULT_OK along with whether the user was the player.
		if(result){
			Intent i=new Intent();
			i.putExtra("isPlayer", isPlayer);
			setResult(RESULT_OK, i);
		}

		GameHelper.INSTANCE.setIsMyResume(false);

		finish();
	}

	// ====変数====
	String alert_msg=null;
	/**
	 * Starts false; in this class only markPayable sets it true.
	 */
	boolean isPayable = false;
	private boolean is_dialog_lock = false;
	
	//===タイマー系===
	final static int PAYMENT_CHECK = 0;
	private static final int WAITING_TIME_FOR_PAYMENT_CHECK = 1000;

	@SuppressLint("HandlerLeak")
	Handler paymentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case PAYMENT_CHECK:
				if (paymentCount == 5 ) {
						didShowAlert( 1 );
					removeMessages( PAYMENT_CHECK );
				} else {

					paymentCount++;
					sendEmptyMessageDelayed(PAYMENT_CHECK, WAITING_TIME_FOR_PAYMENT_CHECK);
				}
				break;
			}
			
		}
	};
	int paymentCount = 0;
	
	//===メッセージ系===
	private boolean isReserved = false;
	/**
	 * Returned in the RESULT_OK intent from closeActivity.
	 */
	boolean isPlayer = false;
	private int RESERVE_TYPE = -1;

	/**
	 * Drawable ids begin with the defaults from the initializer below. updateConfigureResourceID
	 * and changeLangCommon overwrite some of them.
	 */
	int DrawableBtnCameraFront, DrawableBtnCameraSide, DrawableBtnReservation,
			DrawableBtnReservationFull, DrawableBtnReservationCancel;
	int DrawableBtnCtrlZDisable, DrawableBtnCtrlZOnNor, DrawableBtnCtrlZOnAct;
	private int DrawableBtnVibOnCircle,DrawableBtnVibOnCircleOn,DrawableBtnVibOneCircle,DrawableBtnVibOneCircleOn;
	private int DrawableBtnVibOffCircle,DrawableBtnVibOffCircleOn,DrawableBtnSoundOnCircle,DrawableBtnSoundOnCircleOn;
	private int DrawableBtnSoundOffCircle,DrawableBtnSoundOffCircleOn,DrawableBtnHorizontalOff,DrawableBtnHorizontalOn;
	private int DrawableBtnVerticalOff,DrawableBtnVerticalOn,DrawableBtnCtrlLeftDisable,DrawableBtnCtrlLeftOnAct;	
	private int DrawableBtnCtrlLeftOnNor,DrawableBtnCtrlRightDisable,DrawableBtnCtrlRightOnAct,DrawableBtnCtrlRightOnNor;
	private int DrawableBtnCtrlUpDisable,DrawableBtnCtrlUpOnAct,DrawableBtnCtrlUpOnNor;	

	{
		DrawableBtnCameraSide = R.drawable.v_btn_camera_side;
		DrawableBtnCameraFront = R.drawable.v_btn_camera_front;
		
		DrawableBtnVibOnCircle = R.drawable.v_btn_new_vib_on;
		DrawableBtnVibOnCircleOn = R.drawable.v_btn_new_vib_on_active;
		DrawableBtnVibOneCircle = R.drawable.v_btn_new_vib_one;
		DrawableBtnVibOneCircleOn = R.drawable.v_btn_new_vib_one_active;
		
		DrawableBtnVibOffCircle = R.drawable.v_btn_new_vib_off;
		DrawableBtnVibOffCircleOn = R.drawable.v_btn_new_vib_off_active;
		DrawableBtnSoundOnCircle = R.drawable.v_btn_new_sound_on;
		DrawableBtnSoundOnCircleOn = R.drawable.v_btn_new_sound_on_active;
		
		DrawableBtnSoundOffCircle = R.drawable.v_btn_new_sound_off;
		DrawableBtnSoundOffCircleOn = R.drawable.v_btn_new_sound_off_active;
		DrawableBtnHorizontalOff = R.drawable.v_btn_new_horizontal_off;
	    DrawableBtnHorizontalOn = R.drawable.v_btn_new_horizontal_on;
		
		DrawableBtnVerticalOff = R.drawable.v_btn_new_vertical_off;
		DrawableBtnVerticalOn = R.drawable.v_btn_new_vertical_on;
		
		DrawableBtnCtrlLeftDisable = R.drawable.v_btn_ctrlleft_disable;
		DrawableBtnCtrlLeftOnAct= R.drawable.v_btn_ctrlleft_on_act;
		
		DrawableBtnCtrlLeftOnNor = R.drawable.v_btn_ctrlleft_on_nor;
		DrawableBtnCtrlRightDisable = R.drawable.v_btn_ctrlright_disable;
		DrawableBtnCtrlRightOnAct = R.drawable.v_btn_ctrlright_on_act;
			
		DrawableBtnCtrlRightOnNor = R.drawable.v_btn_ctrlright_on_nor;
		DrawableBtnCtrlUpDisable = R.drawable.v_btn_ctrlup_disable;
		DrawableBtnCtrlUpOnAct = R.drawable.v_btn_ctrlup_on_act;
		
		DrawableBtnCtrlUpOnNor = R.drawable.v_btn_ctrlup_on_nor;
		
		// The Z button starts with the up images until updateConfigureResourceID sets images for
		// its control type.
		DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrlup_disable;
		DrawableBtnCtrlZOnAct = R.drawable.v_btn_ctrlup_on_act;
		DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrlup_on_nor;
		
		DrawableBtnReservation = R.drawable.v_btn_reservation; 
		DrawableBtnReservationFull = R.drawable.v_btn_reservefull;
		DrawableBtnReservationCancel = R.drawable.v_btn_reservation_cancel;
	}
	
	/**
	 * Zero means no alert is showing.
	 */
	private int NOW_ALERT_TYPE = 0;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		showFullScreen();
	}
	
	/**
	 * Fills the machine number, prices, CP and waiting count. Example: dai_no "dai_12" parses to
	 * 12, and "%03d%S" shows 012 followed by dai_display in upper case. A parse failure leaves 0
	 * and skips the IS_LEFT update.
	 */
	final void notifyChangeValues(){
		if (InfoHelper.instance == null) {
			return;
		}

		int daiNum = 0;
		try {
			daiNum = Integer.parseInt(InfoHelper.instance.issueAuthData.dai_no
					.replace("dai_", ""));

			IS_LEFT = ( GameHelper.INSTANCE.getMachineMoveType().equals("L"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		crane_game_value.setText(String.format("%03d%S", daiNum, InfoHelper.instance.serviceList.dai_display));
		

		int machine_id = InfoHelper.instance.serviceList.machine_id;
		int waitingPeopleNo = GameHelper.INSTANCE.getWaitingPeople();
		int waitingNum = GameHelper.INSTANCE.getWaitNum();

		text_view_playprice.setText("" + InfoHelper.instance.serviceList.service_price);
		text_view_playprice_camp.setText("" + InfoHelper.instance.serviceList.service_price);
		
		int ticketCount = InfoHelper.instance.serviceList.price_ticket;
		// A ticket price of 0 is shown as "--".
		if(ticketCount == 0){
			text_view_playticket.setText("--");
		}else{
			text_view_playticket.setText("" + InfoHelper.instance.serviceList.price_ticket);
		}
		
		setUserCPtoView();

		crane_reserve_total_no.setText("" + GameHelper.INSTANCE.getWaitingPeople());
	}
	
	/**
	 * Enough when the ticket price is no more than the tickets held; a price of 0 always passes.
	 */
	private boolean isEnoughTicket() {
		int ticketCount = globals.prefs.getUserTicketCount();
		if(InfoHelper.instance.serviceList.price_ticket.intValue() <= ticketCount) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Consumes the back key so it cannot close the alert.
	 */
	private static boolean isBackKeyDismiss(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

	private void resetAlertType(DialogInterface dialog) {
		NOW_ALERT_TYPE = 0;
	}

	/**
	 * True, and so consumed, while a game alert is shown.
	 */
	private static boolean isTouchBlockedByAlert(View v, MotionEvent event) {
		return GameAlert.getInstance().getIsShow();
	}

	private static boolean isNewsTouchHandled(View v, MotionEvent event) {
		return false;
	}
	
	/**
	 * Applied 500 ms later so it happens after focus and dialog changes.
	 */
	public void showFullScreen() {
		new Handler().postDelayed( this::runShowFullScreen, 500 );
		
	}

	@Override
	public void onPostResume() {
		super.onPostResume();
	}
	
	/**
	 * Empty until setAuth is called, and shared across instances.
	 */
	private static String sAuth = ""; 

	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * The view is optional. The app's user-agent suffix is added to the default one before the
	 * page loads, and the URL takes the same gift-info query as showGiftInfo.
	 */
	private void setupPrizeInfoWebview() {
		WebView webview = findViewById(R.id.wvPrizeInfo);
		if (webview == null) {
			return;
		}
		WebSettings setting = webview.getSettings();
		String userAgent = setting.getUserAgentString() + " " + getWebViewUserAgent();
		setting.setUserAgentString(userAgent);
		
		String URL;
		String host = Constants.WEBVIEW_HOST;
		URL = URLs.OVERLAY_GIFT_INFO.getValue();
		
		URL = LangUtil.getLangPath() + URL
				+ "?sc=" + InfoHelper.instance.serviceList.service_code
				+ "&pi=" + InfoHelper.instance.serviceList.product_idx;
		webview.loadUrl(host + URL);
	}
	
	/**
	 * Disabling also resets the scroll to the top, and the listener resets any later scroll. Each
	 * call installs a new listener in place of the last.
	 */
	private void setEnableScroll(boolean flg) {
		scrollEnabled = flg;
		
		CustomScrollView cs = findViewById(R.id.mainScrollView);
		if(cs == null) return;
		cs.setEnabled(scrollEnabled);
		if(scrollEnabled == false) {
			cs.scrollTo(0, 0);
		}
		
        cs.setOnScrollChangeListener(new View.OnScrollChangeListener() {

            @Override
            public void onScrollChange(View v, int scrollX, int scrollY,
                    int oldScrollX, int oldScrollY) {
                if(scrollEnabled == false) {
                    cs.scrollTo(0, 0);
                }
            }
        });
	}
	
	private DialogNoticeWebpage dialog_game_charge = null;
	private boolean isOpenChargeDialog = false;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		updateConfigureResourceID();
		setContentView(R.layout.activity_game);
		setLayout();
		setInit();
		
		soundHelper.stopEffectSound();
		
		findViewById(R.id.btn_ReturnList).setOnClickListener(this);
		
		refreshUserCP();
		
		// Stops the blinks queued for the old views before restarting them on the new ones.
		btnHandler.removeMessages(BTN_DIV_X);
		btnHandler.removeMessages(BTN_DIV_Y);
		btnHandler.removeMessages(BTN_DIV_Z);
		btnHandler.removeMessages(BTN_DIV_CATCH);
		if (control_level == 1) {
			startBtnFlicker(true);
		} else if (control_level == 2) {
			startBtnFlicker(false);
		} else if (control_level == 3) {
			
			switch (GameHelper.INSTANCE.getControlType()) {
			case THREE_BUTTON_DOWN:
				gameHelperUIDelegate.UIZMoving();
				break;
			case THREE_BUTTON_ROTATE:
				gameHelperUIDelegate.UIZWaiting();
				break;
			case JOYSTICK:
				gameHelperUIDelegate.UIFrontWaiting();
				break;
			case JOYSTICK_BUTTON:
				gameHelperUIDelegate.UIXYWaiting();
				break;
			default:
				procAllDisableButton();
				break;
			}
		}
		// Keeps the settings popup as it was before the rotation.
		showSettingPopup(is_showSetting);
	}
	
	private GameHelperUIDelegate gameHelperUIDelegate = new GameScreenUIDelegate(this);
	
	/**
	 * Shows the normal price and CP panels, or the campaign panels instead, never both.
	 */
	private void setVisibleCampingUI(boolean isCamping) {
		
		Integer []visibleViews = {R.id.layout_play_price, R.id.layout_user_cp};
		Integer []invisibleViews = {R.id.layout_play_price_camp, R.id.layout_user_cp_camp};
		
		for(Integer id : visibleViews) {
			if(id == null) continue;
			
			View v = findViewById(id);
			if(v != null) {
				v.setVisibility((isCamping) ? View.GONE : View.VISIBLE);
			}
		}
		
		for(Integer id : invisibleViews) {
			if(id == null) continue;
			
			View v = findViewById(id);
			if(v != null) {
				v.setVisibility((isCamping) ? View.VISIBLE : View.GONE);
			}
		}
		
	}
	
	/**
	 * Fills the ticket popup from the stored tickets and localized titles.
	 */
	public void updateTicketInfo() {
		TextView title = getViewById(R.id.ticket_info_title);
		TextView list = getViewById(R.id.ticket_info_list);
		TextView other = getViewById(R.id.ticket_info_count);
		TextView comment = getViewById(R.id.ticket_info_comment);
		
		list.setText(makeTicketInfoText());
		other.setText(makeTicketOtherInfoText());
		
		title.setText(MLString.localized("#ticket_info_title"));
		comment.setText(MLString.localized("#ticket_info_comment"));
	}
	
	/**
	 * The English format takes count then date, and other languages take date then count. Each
	 * ticket gives one line ending in a newline, and no tickets give "".
	 */
	private String makeTicketInfoText() {
		String text = "";
		
		ArrayList<PlayTicketInfo> tickets = globals.prefs.getFirst3Ticket();
		for(PlayTicketInfo t : tickets) {
			String format;
			if(LangUtil.getUserSettingLang() == LangUtil.SUPPORT_LANG.en) {
				format = MLString.localized("#ticket_info_list");
				format = String.format(format, t.num, t.date);
			}else {
				format = MLString.localized("#ticket_info_list");
				format = String.format(format, t.date, t.num);
			}
			
			text += (format + "\n");
		}
		
		return text;
	}
	
	/**
	 * Returns "" when no further tickets are held.
	 */
	private String makeTicketOtherInfoText() {
		int otherCount = globals.prefs.getTicketlater3Count();
		if(otherCount == 0) {
			return "";
		}else {
			String format = MLString.localized("#ticket_info_other");
			format = String.format(format, otherCount);
			return format;
		}
		
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewGroup sv = (CustomScrollView) findViewById(R.id.mainScrollView);
		
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			// コントローラ操作中にスクロールさせない
			sv.requestDisallowInterceptTouchEvent(true);

		}
		double angPixelY;
		double angPixelX;
	
		double ang;
	
	switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			
			// After a timeout or end of control, presses are ignored.
			if (is_timeout || is_endControl ) {
				break;
			}
			
			soundHelper.isButtonDown = true;
	
			if (v == crane_btn_move_y) {
				
				if(is_showSetting){break;};
				
				soundHelper.playVibe(globals.prefs.getVibePettern());
				soundHelper.playSW2Effect();
				SocketHelper.getInstance(this).moveY();
	
				btnHandler.removeCallbacksAndMessages(null);
				// While the button is held, its blink stops and the normal image is shown.
				crane_btn_move_y.setImageResource(DrawableBtnCtrlUpOnNor);
	
				
			} else if (v == this.crane_btn_move_x) {
				
				if(is_showSetting){break;};
				
				soundHelper.playVibe(globals.prefs.getVibePettern());
				soundHelper.playSW1Effect();

				SocketHelper.getInstance(this).moveX();

				btnHandler.removeCallbacksAndMessages(null);
				if(IS_LEFT){

					crane_btn_move_x.setImageResource( DrawableBtnCtrlLeftOnNor );
				}else{
					crane_btn_move_x.setImageResource( DrawableBtnCtrlRightOnNor );
				}
	
				
			} else if (v == crane_btn_move_z){
				
				if(is_showSetting){break;};
				
				// A catch press ends the control stages, so rotation will not turn X or Y back on.
				control_level = 4;

				switch (GameHelper.INSTANCE.getControlType()) {
				case THREE_BUTTON_DOWN:
					soundHelper.playDownStopEffect();
					if(globals.prefs.getVibePettern()>0){
						soundHelper.playVibe(1);
					}
					break;
				case THREE_BUTTON_ROTATE:

					if(is_firstZ){						
						
						soundHelper.playVibe(globals.prefs.getVibePettern());
						soundHelper.playRotateEffect();		

					}else{
						if(globals.prefs.getVibePettern()>0){
							soundHelper.playVibe(1);
						}
						soundHelper.playDownStopEffect();
					}
					break;
				default:
					break;
				}
				// Joystick machines catch with a socket command. On GEMINI and TRIPLE_TWIN the
				// first catch plays the down sound and, two seconds later, the down-stop sound;
				// later catches play the down-stop sound at once.
				if (GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK || GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK_BUTTON  ){

					procJoyStickButtonState(false);
					if(globals.prefs.getVibePettern()>0){
						soundHelper.playVibe(1);
					}

					if (GameHelper.INSTANCE.getMachineID() == MACHINES.GEMINI
							|| GameHelper.INSTANCE.getMachineID() == MACHINES.TRIPLE_TWIN) {
						if(is_firstZ){
							soundHelper.playGeminiDownEffect();
							delayHandlerDownStopSE.postDelayed(new Runnable() {
								@Override
								public void run() {
									startGeminiDownStopSE();
								}
							}, 2000);
						}else {
							startGeminiDownStopSE();
						}
					} else {
						soundHelper.playDownStopEffect();
					}

					SocketHelper.getInstance(this).moveJoyStick("CATCH");
					btnHandler.removeCallbacksAndMessages(null);
					is_firstZ = false;
					
				} else {
					// Three-button machines send moveZ and reload the Z images. is_firstZ changes
					// only on release.
					SocketHelper.getInstance(this).moveZ();
					btnHandler.removeCallbacksAndMessages(null);
					updateConfigureResourceID();
				}
			}
			break;
			
		case MotionEvent.ACTION_MOVE:

			if (v == btn_joystick) {

			if(is_showSetting){break;};
				
				// Offsets are measured from the joystick centre. ang is |atan2| in degrees (0 to
				// 180), so upper and lower touches fold together and the sign checks split them.
				// Example: (0, -40) gives ang 90 with dx > dy, so UP; (0, 40) gives DOWN; (-40, 0)
				// gives 180, so LEFT; (30, -30) gives 45, so RIGHT_UP.
				angPixelX = event.getX() - btn_joystick.getWidth() / 2;
				angPixelY = event.getY() - btn_joystick.getHeight() / 2;
				
				ang = Math.abs(Math.atan2(angPixelY, angPixelX) * 180 / Math.PI);
				// On TRIPLE_MANSAMA the first move also enables the catch button and sets
				// control_level to 3, only once while is_yWaiting stays set.
				if(soundHelper.is_yWaiting == false && GameHelper.INSTANCE.getMachineID() == MACHINES.TRIPLE_MANSAMA) {
					soundHelper.is_yWaiting = true;
					
					control_level = 3;
					crane_btn_move_z.setOnTouchListener(this);
					crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
				}
				
			    if  (ang > 67.5 && ang < 112.5 && angPixelX > angPixelY) {
					JOYSTICK_DIRECTION = JOYSTICK_MOVE_UP;
					checkChangeDirection();
					changeJoyStickImage();
					if (!IS_MOVING) {
						IS_MOVING = true;
						moveJoyStick();
					}
				} else // 下
				if  (ang > 67.5 && ang < 112.5 && angPixelX < angPixelY) {
					JOYSTICK_DIRECTION = JOYSTICK_MOVE_DOWN;
					checkChangeDirection();
					changeJoyStickImage();										
					if (!IS_MOVING) {
						IS_MOVING = true;
						moveJoyStick();
					}

				} else // 左
				if  (ang > 157.5 && angPixelX < angPixelY) {
					JOYSTICK_DIRECTION = JOYSTICK_MOVE_LEFT;
					checkChangeDirection();
					changeJoyStickImage();
					if (!IS_MOVING) {
						IS_MOVING = true;
						moveJoyStick();
					}

				} else // 右
				if  (ang < 22.5 && angPixelX > angPixelY) {
					JOYSTICK_DIRECTION = JOYSTICK_MOVE_RIGHT;
					checkChangeDirection();
					changeJoyStickImage();
					if (!IS_MOVING) {
						IS_MOVING = true;
						moveJoyStick();
					}
													
				} else // 左上
				if  (ang < 157.5 && ang > 67.5 && angPixelX < 0 && angPixelY < 0) {
					JOYSTICK_DIRECTION = JOYSTICK_MOVE_LEFT_UP;
					checkChangeDirection();
					changeJoyStickImage();
					if (!IS_MOVING) {
						IS_MOVING = true;
						moveJoyStick();
					}


				} else // 右上
				if  (ang > 22.5 && ang < 67.5 && angPixelX > 0 && angPixelY < 0) {
					JOYSTICK_DIRECTION = JOYSTICK_MOVE_RIGHT_UP;
					checkChangeDirection();
					changeJoyStickImage();
					if (!IS_MOVING) {
						IS_MOVING = true;
						moveJoyStick();
					}
										
				} else // 右下
				if  (ang > 22.5 && ang < 67.5 && angPixelX > 0 && angPixelY > 0) {
					JOYSTICK_DIRECTION = JOYSTICK_MOVE_RIGHT_DOWN;
					checkChangeDirection();
					changeJoyStickImage();
					if (!IS_MOVING) {
						IS_MOVING = true;
						moveJoyStick();
					}

					
				} else // 左下
				if  (ang < 157.5 && ang > 112.5 && angPixelX < 0 && angPixelY > 0) {
					JOYSTICK_DIRECTION = JOYSTICK_MOVE_LEFT_DOWN;
					checkChangeDirection();
					changeJoyStickImage();
					if (!IS_MOVING) {
						IS_MOVING = true;
						moveJoyStick();
					}

				
				}

			}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		
			if(is_endControl || is_timeout){
				break;
			}
			
			soundHelper.isButtonDown = false;
			// Y release: the button turns off, control_level becomes 3 and the Y stop is sent. On
			// machines other than POCHITORE the camera switches to front after 500 ms.
			if (v == crane_btn_move_y) {
				if(is_showSetting){break;};
				
				soundHelper.stopVibe(globals.prefs.getVibePettern());
				crane_btn_move_y.setOnTouchListener(null);
				control_level = 3;

				crane_btn_move_y.setImageResource(DrawableBtnCtrlUpDisable);
				
				switch (GameHelper.INSTANCE.getControlType()) {
				case JOYSTICK:
				case JOYSTICK_BUTTON:
					// On joystick machines the end flag also stops the next Y blink message.
					btnHandler.removeCallbacksAndMessages(null);
					is_endControl = true;
					break;
				default:
					break;
				}
				soundHelper.stopEffectSound();
				SocketHelper.getInstance(this).stopY();

				if (GameHelper.INSTANCE.getMachineID() != MACHINES.POCHITORE){
					changeCameraDirection(CAMERA_DIRECTION.FRONT, 500);
				}

			} else if (v == this.crane_btn_move_x) {
				if(is_showSetting){break;};
				
				soundHelper.stopVibe(globals.prefs.getVibePettern());
				this.crane_btn_move_x.setOnTouchListener(null);
				control_level = 2;

				if(IS_LEFT){
					crane_btn_move_x.setImageResource(DrawableBtnCtrlLeftDisable);
				}else{
					crane_btn_move_x.setImageResource(DrawableBtnCtrlRightDisable);
				}

				soundHelper.stopEffectSound();
				SocketHelper.getInstance(this).stopX();

				if (GameHelper.INSTANCE.getMachineID() != MACHINES.POCHITORE){
					changeCameraDirection(CAMERA_DIRECTION.SIDE, 500);
				}
			} else if (v == crane_btn_move_z) {
				if(is_showSetting){break;};
				
				soundHelper.stopVibe(globals.prefs.getVibePettern());
				control_level = 4;

				// && binds tighter than ||, so this is true for non-joystick machines or for
				// TRIPLE_MANSAMA. On TRIPLE_MANSAMA the button is turned off but no stopZ is sent.
				if (GameHelper.INSTANCE.getControlType() != CONTROL_TYPE.JOYSTICK && GameHelper.INSTANCE.getControlType() != CONTROL_TYPE.JOYSTICK_BUTTON
						|| GameHelper.INSTANCE.getMachineID() == MACHINES.TRIPLE_MANSAMA) {
					crane_btn_move_z.setOnTouchListener(null);
					crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
					btnHandler.removeCallbacksAndMessages(null);
					if(is_firstZ && GameHelper.INSTANCE.getControlType() != CONTROL_TYPE.JOYSTICK){
						soundHelper.stopEffectSound();
					}else{
						soundHelper.stopEffectSound();
					}


					if(GameHelper.INSTANCE.getMachineID() != MACHINES.TRIPLE_MANSAMA){
						SocketHelper.getInstance(this).stopZ();
					}
					is_firstZ = false;
				} else {

					// On GEMINI and TRIPLE_TWIN the first catch is used up here. GEMINI shows the
					// next-stage image and TRIPLE_TWIN the disabled one.
					if(GameHelper.INSTANCE.getMachineID() == MACHINES.GEMINI){
						is_firstZ = false;
					
						updateConfigureResourceID();
						crane_btn_move_z.setImageResource(DrawableBtnCtrlZOnNor);
					}
					if(GameHelper.INSTANCE.getMachineID() == MACHINES.TRIPLE_TWIN){
						is_firstZ = false;
					
						updateConfigureResourceID();
						crane_btn_move_z.setImageResource(DrawableBtnCtrlZDisable);
					}
				}

			} else if (v == btn_joystick) {
				if(is_showSetting){break;};
				
				stopJoyStick();
			}
			break;
	}
	
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		space_ticket_info.setVisibility(View.GONE);
		return false;
	}
	
	/**
	 * Ends the play like the timer's own finish, but sends no stop command and stops no sound.
	 */
	public void procTimeout() {

		countDownTimerHelper.stopTimer();
		crane_play_time.setText("00:00");
		
		if(btnHandler != null){
			btnHandler.removeCallbacksAndMessages( null );
		}

		is_endControl = true;
		is_timeout = true;
		
		procAllDisableButton();
	}
	
	private View space_ticket_info;

	/**
	 * A result code apart from RESULT_OK (-1) and RESULT_CANCELED (0), used for error closes with
	 * isErr.
	 */
	private static final int RESULT_CLOSE = 2;

}
