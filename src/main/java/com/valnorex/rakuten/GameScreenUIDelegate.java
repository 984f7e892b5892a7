/*
 * Maps each game-state and server-message callback from GameHelper onto the views, timers, sounds
 * and flags of Activity_Game, which it reaches through one final reference. Most callbacks post a
 * Runnable that sets the visibility of layouts and control buttons by GameHelper's control type
 * and machine ID. They also record flags such as is_timeout, is_xWaiting and m_bLockStatus, which
 * later callbacks read. The continue countdown is shared state: continueTimeLimit on the activity
 * plus UPDATE_CONTINUE_TIME_LIMIT messages on instantUIHandler. UIContinue, UIPlayFromReserve,
 * UIPrepare, UIPayResponseOK, onProcessMessage, socketTimerReset and the remaining-time setters
 * set or clear it. Several callbacks are empty and leave the screen as it was.
 */
package com.valnorex.rakuten;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.component.GameAlert;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.shared.CAMERA_DIRECTION;
import com.valnorex.rakuten.shared.CONTROL_TYPE;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.GameHelperUIDelegate;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.MACHINES;
import com.valnorex.rakuten.shared.PLAY_STATUS;
import com.valnorex.rakuten.shared.PRIZEOUT_TYPE;
import com.valnorex.rakuten.shared.PROCESS_MESSAGE;

/**
 * Bridges GameHelper state callbacks to Activity_Game. Every callback that touches views posts its
 * work through runOnUiThread, so those may be called from any thread. clearTime,
 * setAbnormalEndRemainingTime, setContinueChargeRemainingTime and onSupportResponse run directly
 * on the caller's thread.
 */
class GameScreenUIDelegate implements GameHelperUIDelegate {
    /**
     * Every callback reads and writes this activity's fields directly; the delegate keeps no state
     * of its own, so there is no second copy of continueTimeLimit or of any flag to keep in step.
     */
    final Activity_Game activity;

    /**
     * Left empty, like UIYWaiting, UIPayResponseAbnormalEnd and the other no-op callbacks below:
     * these states leave the screen exactly as the previous callback set it.
     */
    @Override
    public void UIInitialize() {
    }

    @Override
    public void UIYWaiting() {
    }

    public GameScreenUIDelegate(Activity_Game activity) {
        this.activity = activity;
    }

    @Override
    public void UIContinue() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the limit still equals the game's base time limit it is swapped for the
                // continue limit; any other value, such as a remaining time written by
                // setAbnormalEndRemainingTime, is kept. With getTimeLimit() 30 and
                // getContinueTimeLimit() 10, a value of 30 becomes 10, while 7 stays 7.
                if (activity.continueTimeLimit == GameHelper.INSTANCE.getTimeLimit()) {
                    activity.continueTimeLimit = GameHelper.INSTANCE.getContinueTimeLimit();
                }
                // One-shot charge path: both flags are cleared before the request, so a second
                // UIContinue does not send requestCPChargeRequest again, and the charge limit
                // overrides whatever the check above chose. is_firstCharge is set by
                // UIPayResponseOK, while UIPrepare clears useRequestTime.
                if (activity.is_firstCharge && activity.useRequestTime) {
                    activity.useRequestTime = false;
                    activity.is_firstCharge = false;
                    activity.continueTimeLimit = GameHelper.INSTANCE.getContinueChargeTimeLimit();
                    SocketHelper.getInstance(activity).requestCPChargeRequest();
                }
                // Resets the per-turn flags. Otherwise an is_timeout left by gameTimeout would
                // make UIFrontWaiting, UIXYWaiting, UIZMoving and UIZWaiting return early in the
                // next turn.
                activity.is_firstZ = true;
                activity.is_timeout = false;
                activity.is_endControl = false;
                // Stops effect sounds and switches to the viewer background music named in
                // InfoHelper's service list.
                activity.soundHelper.stopEffectSound();
                activity.soundHelper.playViewer(InfoHelper.instance.serviceList.bgm_advertise);
                // Stops the play timer and drops every pending btnHandler callback, so no queued
                // button action from the finished turn runs on the continue screen.
                activity.countDownTimerHelper.stopTimer();
                activity.btnHandler.removeCallbacksAndMessages(null);
                activity.isPayable = true;
                // Hides the play, reserve, play-now and preparation layouts and the continuing
                // button. updateBtnChangeResource(false) is the same call the reserve states make,
                // while UICountdown and UIPlay pass true.
                activity.layout_play_ui.setVisibility(View.GONE);
                activity.layout_reserve.setVisibility(View.GONE);
                activity.layout_play_now.setVisibility(View.GONE);
                activity.layout_preparation.setVisibility(View.GONE);
                activity.btn_continuing.setVisibility(View.GONE);
                activity.updateBtnChangeResource(false);
                activity.btn_assist_guide.setVisibility(View.GONE);
                activity.btn_assist_info.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.getViewById(R.id.playview_law).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btn_ReturnList).setVisibility(View.VISIBLE);
                // The label shows the limit exactly as chosen above, for example "10" after the
                // swap from the base limit.
                activity.crane_continue_timelimit.setText(Integer.toString(activity.continueTimeLimit));
                activity.crane_viewer_continue_layout.setVisibility(View.VISIBLE);
                activity.crane_count_layout.setVisibility(View.GONE);
                activity.setAutoPoView();
                // When a limit is still running, the pending tick is dropped first, so the
                // send below leaves a single tick queued.
                if (activity.continueTimeLimit > 0) {
                    activity.instantUIHandler.removeMessages(Activity_Game.UPDATE_CONTINUE_TIME_LIMIT);
                }
                activity.instantUIHandler.sendEmptyMessageDelayed(Activity_Game.UPDATE_CONTINUE_TIME_LIMIT, 1000L);
                // Loads the localized images, keyed by the @-prefixed names, for both continue
                // buttons.
                activity.setMultiLangImage(R.id.btn_continue, "@btn_continue");
                activity.setMultiLangImage(R.id.btn_continuing, "@btn_continue_preparation");
                // Questions are enabled on the continue, play-from-reserve and prepare screens and
                // disabled on the play and reserve screens.
                activity.setQuestionEnable(true);
            }
        });
    }

    @Override
    public void UICountdown() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sets m_bMiniStart and clears IS_MOVING before the countdown animation; UIPlay
                // and the three reserve states also clear IS_MOVING.
                activity.m_bMiniStart = true;
                activity.IS_MOVING = false;
                activity.layout_play_ui.setVisibility(View.GONE);
                activity.getViewById(R.id.playview_law).setVisibility(View.GONE);
                activity.layout_play_now.setVisibility(View.GONE);
                activity.layout_preparation.setVisibility(View.GONE);
                // In landscape the continue layout is GONE, while in portrait it is only INVISIBLE
                // and so still keeps its space in the layout. UIPlay and the reserve states use
                // the same rule.
                activity.crane_viewer_continue_layout.setVisibility(activity.isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
                activity.btn_assist_guide.setVisibility(View.GONE);
                activity.btn_assist_info.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.findViewById(R.id.btn_ReturnList).setVisibility(View.GONE);
                // updateBtnChangeResource(true) here and in UIPlay marks the playing screens; the
                // viewer and reserve screens pass false.
                activity.updateBtnChangeResource(true);
                activity.crane_count_layout.setVisibility(View.VISIBLE);
                // The countdown layout is made visible before its animation starts, so the
                // animation runs on a shown view.
                activity.startCountDownAnims();
            }
        });
    }

    @Override
    public void UIFrontWaiting() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For JOYSTICK only, the sound helper's y-waiting flag is raised; UIXYWaiting does
                // the same for JOYSTICK_BUTTON.
                if (GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK) {
                    activity.soundHelper.is_yWaiting = true;
                }
                // nextStepStop runs before the timeout check, so the step sound stops even when
                // the turn has already timed out.
                activity.soundHelper.nextStepStop();
                if (activity.is_timeout) {
                    return;
                }
                // Both joystick types switch to control_level 3, show only the joystick and the z
                // button, and turn joystick input on through procJoyStickButtonState(true). The x
                // button keeps the activity as touch listener while GONE; y loses its listener.
                if (GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK || GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK_BUTTON) {
                    activity.control_level = 3;
                    activity.crane_btn_move_x.setVisibility(View.GONE);
                    activity.crane_btn_move_y.setVisibility(View.GONE);
                    activity.btn_joystick.setVisibility(View.VISIBLE);
                    activity.crane_btn_move_z.setVisibility(View.VISIBLE);
                    activity.crane_btn_move_x.setOnTouchListener(activity);
                    activity.crane_btn_move_y.setOnTouchListener(null);
                    activity.crane_btn_move_z.setOnTouchListener(activity);
                    activity.crane_btn_move_z.setImageResource(activity.DrawableBtnCtrlZOnNor);
                    activity.procJoyStickButtonState(true);
                    return;
                }
                if (GameHelper.INSTANCE.getControlType() != CONTROL_TYPE.JOYSTICK && GameHelper.INSTANCE.getControlType() != CONTROL_TYPE.JOYSTICK_BUTTON) {
                    if (activity.soundHelper.isButtonDown) {
                        // A synthetic release is fed through
                        // the activity's own onTouch so a held x button is let go before the
                        // flicker stops.
                        MotionEvent release = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                        activity.onTouch(activity.crane_btn_move_x, release);
                    }
                    // For the button control types the x button flicker is switched off once the
                    // front wait is reached.
                    activity.startBtnFlicker(false);
                }
            }
        });
    }

    @Override
    public void UIPayResponseError(final String detail) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // socketTimerReset is called from inside this UI-thread Runnable, so its own
                // runOnUiThread runs at once. The start and continue buttons are therefore
                // restored before the toast with the error detail appears.
                socketTimerReset();
                activity.globals.makeToast(detail);
            }
        });
    }

    @Override
    public void UIPayResponseNeedCP(String detail) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                socketTimerReset();
                // Same reset as on an error, then the activity shows its alert of kind 6 instead
                // of a toast.
                activity.didShowAlert(6);
            }
        });
    }

    @Override
    public void UIPayResponseOK() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pending continue tick is removed before continueTimeLimit is zeroed.
                // is_firstCharge is then set, so the next UIContinue or UIPlayFromReserve with
                // useRequestTime set sends one charge request. Finally the camera is turned to
                // FRONT and play starts.
                activity.instantUIHandler.removeMessages(Activity_Game.UPDATE_CONTINUE_TIME_LIMIT);
                activity.continueTimeLimit = 0;
                activity.is_firstCharge = true;
                activity.changeCameraDirection(CAMERA_DIRECTION.FRONT, 0);
                activity.startPlay();
            }
        });
    }

    @Override
    public void UIPlay() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same base-limit swap as in UIContinue: a limit still equal to getTimeLimit() is
                // replaced by getContinueTimeLimit() before the play controls appear.
                if (activity.continueTimeLimit == GameHelper.INSTANCE.getTimeLimit()) {
                    activity.continueTimeLimit = GameHelper.INSTANCE.getContinueTimeLimit();
                }
                // Drawable ids are refreshed before the switch below reads
                // DrawableBtnCtrlZDisable, and pending btnHandler work is dropped.
                activity.updateConfigureResourceID();
                activity.btnHandler.removeCallbacksAndMessages(null);
                // GameAlert is a shared singleton; hiding it and clearing its staff-call and
                // assist flags means each new turn starts with a closed alert.
                GameAlert.getInstance().hide();
                GameAlert.getInstance().setIsUseStaffCall(false);
                GameAlert.getInstance().setIsAssist(false);
                // Picks the visible controls by control type. Three-button types show x, y and a
                // disabled z; joystick types show the joystick and a disabled z; any other type
                // shows only x and y. The x flicker restarts only when is_xWaiting was set by
                // UIXWaiting and control_level is below 2 for three-button types or below 3
                // otherwise. A control_level of 3, set by UIFrontWaiting, therefore suppresses it
                // in both cases.
                switch (GameHelper.INSTANCE.getControlType()) {
                    case THREE_BUTTON_DOWN:
                    case THREE_BUTTON_ROTATE:
                        if (activity.is_xWaiting && activity.control_level < 2) {
                            activity.startBtnFlicker(true);
                        }
                        activity.btn_joystick.setVisibility(View.GONE);
                        activity.crane_btn_move_z.setImageResource(activity.DrawableBtnCtrlZDisable);
                        activity.crane_btn_move_z.setVisibility(View.VISIBLE);
                        activity.crane_btn_move_x.setVisibility(View.VISIBLE);
                        activity.crane_btn_move_y.setVisibility(View.VISIBLE);
                        break;
                    case JOYSTICK:
                    case JOYSTICK_BUTTON:
                        // Only the joystick types clear IS_MOVING at this point.
                        activity.IS_MOVING = false;
                        activity.crane_btn_move_x.setVisibility(View.GONE);
                        activity.crane_btn_move_y.setVisibility(View.GONE);
                        activity.crane_btn_move_z.setVisibility(View.VISIBLE);
                        activity.btn_joystick.setVisibility(View.VISIBLE);
                        activity.btn_joystick.setImageResource(R.drawable.v_btn_joystick);
                        activity.crane_btn_move_z.setImageResource(activity.DrawableBtnCtrlZDisable);
                        break;
                    default:
                        if (activity.is_xWaiting && activity.control_level < 3) {
                            activity.startBtnFlicker(true);
                        }
                        activity.btn_joystick.setVisibility(View.GONE);
                        activity.crane_btn_move_z.setVisibility(View.GONE);
                        activity.crane_btn_move_x.setVisibility(View.VISIBLE);
                        activity.crane_btn_move_y.setVisibility(View.VISIBLE);
                        break;
                }
                // Shows the play layout and hides the law view, play-now, countdown and return
                // controls. The continue layout follows the landscape GONE, portrait INVISIBLE
                // rule.
                activity.layout_play_ui.setVisibility(View.VISIBLE);
                activity.getViewById(R.id.playview_law).setVisibility(View.GONE);
                activity.layout_play_now.setVisibility(View.GONE);
                activity.crane_viewer_continue_layout.setVisibility(activity.isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
                activity.btn_assist_guide.setVisibility(View.GONE);
                activity.btn_assist_info.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.findViewById(R.id.btn_ReturnList).setVisibility(View.GONE);
                activity.updateBtnChangeResource(true);
                activity.crane_count_layout.setVisibility(View.GONE);
                activity.setQuestionEnable(false);
            }
        });
    }

    @Override
    public void UIPlayFromReserve() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Differs from UIContinue here: a limit still equal to getTimeLimit() is replaced
                // by the priority limit, the same value UIPrepare starts from. The charge branch
                // below then overrides it just as in UIContinue.
                if (activity.continueTimeLimit == GameHelper.INSTANCE.getTimeLimit()) {
                    activity.continueTimeLimit = GameHelper.INSTANCE.getPriorityTimeLimit();
                }
                if (activity.is_firstCharge && activity.useRequestTime) {
                    activity.useRequestTime = false;
                    activity.is_firstCharge = false;
                    activity.continueTimeLimit = GameHelper.INSTANCE.getContinueChargeTimeLimit();
                    SocketHelper.getInstance(activity).requestCPChargeRequest();
                }
                activity.is_firstZ = true;
                activity.is_timeout = false;
                activity.is_endControl = false;
                // The rest mirrors UIContinue step for step, except for setAutoPoView, which only
                // UIContinue and UIReserve call.
                activity.soundHelper.stopEffectSound();
                activity.soundHelper.playViewer(InfoHelper.instance.serviceList.bgm_advertise);
                activity.countDownTimerHelper.stopTimer();
                activity.btnHandler.removeCallbacksAndMessages(null);
                activity.isPayable = true;
                activity.layout_play_ui.setVisibility(View.GONE);
                activity.layout_reserve.setVisibility(View.GONE);
                activity.layout_play_now.setVisibility(View.GONE);
                activity.layout_preparation.setVisibility(View.GONE);
                activity.btn_continuing.setVisibility(View.GONE);
                activity.updateBtnChangeResource(false);
                activity.btn_assist_guide.setVisibility(View.GONE);
                activity.btn_assist_info.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.getViewById(R.id.playview_law).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btn_ReturnList).setVisibility(View.VISIBLE);
                activity.crane_continue_timelimit.setText(Integer.toString(activity.continueTimeLimit));
                activity.crane_viewer_continue_layout.setVisibility(View.VISIBLE);
                activity.crane_count_layout.setVisibility(View.GONE);
                // Same single-tick rule as in UIContinue: drop the pending tick while a limit is
                // running, then queue a fresh one.
                if (activity.continueTimeLimit > 0) {
                    activity.instantUIHandler.removeMessages(Activity_Game.UPDATE_CONTINUE_TIME_LIMIT);
                }
                activity.instantUIHandler.sendEmptyMessageDelayed(Activity_Game.UPDATE_CONTINUE_TIME_LIMIT, 1000L);
                activity.setMultiLangImage(R.id.btn_continue, "@btn_continue");
                activity.setMultiLangImage(R.id.btn_continuing, "@btn_continue_preparation");
                activity.setQuestionEnable(true);
            }
        });
    }

    @Override
    public void UIPrepare() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns without any change while layout_play_ui is null. UIReserve,
                // UIReserveFull and UIReserving use the same guard, so a state that arrives in
                // that case is dropped, not queued.
                if (activity.layout_play_ui == null) {
                    return;
                }
                // Unlike UIContinue, the limit is set to the priority limit unconditionally.
                // useRequestTime is cleared, so the charge branch of UIContinue and
                // UIPlayFromReserve stays off until useRequestTime is set again.
                activity.continueTimeLimit = GameHelper.INSTANCE.getPriorityTimeLimit();
                activity.is_firstZ = true;
                activity.is_timeout = false;
                activity.is_endControl = false;
                activity.useRequestTime = false;
                activity.btn_assist_guide.setVisibility(View.GONE);
                activity.btn_assist_info.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.getViewById(R.id.playview_law).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btn_ReturnList).setVisibility(View.VISIBLE);
                activity.soundHelper.playViewer(InfoHelper.instance.serviceList.bgm_advertise);
                activity.countDownTimerHelper.stopTimer();
                activity.btnHandler.removeCallbacksAndMessages(null);
                activity.isPayable = true;
                // visibleLayoutCountdownReady chooses the layouts here in place of the explicit
                // visibility calls the other states make.
                activity.visibleLayoutCountdownReady();
                activity.setQuestionEnable(true);
            }
        });
    }

    @Override
    public void UIPayResponseAbnormalEnd() {
    }

    @Override
    public void UIReserve() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.layout_play_ui == null) {
                    return;
                }
                // A continue countdown still running when the reserve screen appears is ended
                // through continueCountDownComplete. A limit of 0, for example after clearTime or
                // UIPayResponseOK, skips that call.
                if (activity.continueTimeLimit > 0) {
                    activity.continueCountDownComplete();
                }
                // All three reserve states clear IS_MOVING and hide the play, play-now and
                // preparation layouts before showing the reserve layout.
                activity.IS_MOVING = false;
                activity.layout_play_ui.setVisibility(View.GONE);
                GameAlert.getInstance().hide();
                activity.layout_play_now.setVisibility(View.GONE);
                activity.layout_preparation.setVisibility(View.GONE);
                activity.crane_viewer_continue_layout.setVisibility(activity.isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
                // In the three reserve states the assist guide follows isAssistEnabled, while
                // every other state hides it.
                activity.btn_assist_guide.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.btn_assist_info.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.getViewById(R.id.playview_law).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btn_ReturnList).setVisibility(View.VISIBLE);
                // Shows the normal reservation image with the activity as click handler.
                // UIReserveFull shows the full image with no handler, and UIReserving shows the
                // cancel image with the handler again.
                activity.layout_reserve.setVisibility(View.VISIBLE);
                activity.btn_reservation.setVisibility(View.VISIBLE);
                activity.btn_reservation.setImageResource(activity.DrawableBtnReservation);
                activity.btn_reservation.setOnClickListener(activity);
                activity.updateBtnChangeResource(false);
                activity.crane_count_layout.setVisibility(View.GONE);
                activity.setAutoPoView();
                activity.setQuestionEnable(false);
                // setAssistInfo is called on the UI thread here, so it runs before the next line.
                // With assistEnabled true and a used count of 0 it hides space_assist_count
                // whatever the old progress was; only then is the progress bar reset to 0.
                setAssistInfo(false, 0, 0, 0, true);
                activity.progress_assist.setProgress(0);
            }
        });
    }

    @Override
    public void UIReserveFull() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.layout_play_ui == null) {
                    return;
                }
                activity.IS_MOVING = false;
                activity.layout_play_ui.setVisibility(View.GONE);
                activity.layout_play_now.setVisibility(View.GONE);
                activity.layout_preparation.setVisibility(View.GONE);
                activity.crane_viewer_continue_layout.setVisibility(activity.isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
                activity.btn_assist_guide.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.btn_assist_info.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.getViewById(R.id.playview_law).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btn_ReturnList).setVisibility(View.VISIBLE);
                activity.layout_reserve.setVisibility(View.VISIBLE);
                activity.btn_reservation.setVisibility(View.VISIBLE);
                activity.btn_reservation.setImageResource(activity.DrawableBtnReservationFull);
                // Clearing the listener leaves the full button visible but without a click action.
                activity.btn_reservation.setOnClickListener(null);
                activity.updateBtnChangeResource(false);
                activity.crane_count_layout.setVisibility(View.GONE);
                activity.setQuestionEnable(false);
            }
        });
    }

    @Override
    public void UIReserving() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.layout_play_ui == null) {
                    return;
                }
                activity.IS_MOVING = false;
                activity.layout_play_ui.setVisibility(View.GONE);
                activity.layout_play_now.setVisibility(View.GONE);
                activity.layout_preparation.setVisibility(View.GONE);
                activity.crane_viewer_continue_layout.setVisibility(activity.isLandscapeOrientation() ? View.GONE : View.INVISIBLE);
                activity.btn_assist_guide.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.btn_assist_info.setVisibility(InfoHelper.instance.isAssistEnabled() ? View.VISIBLE : View.GONE);
                activity.getViewById(R.id.playview_law).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.btn_ReturnList).setVisibility(View.VISIBLE);
                activity.layout_reserve.setVisibility(View.VISIBLE);
                activity.btn_reservation.setVisibility(View.VISIBLE);
                activity.btn_reservation.setImageResource(activity.DrawableBtnReservationCancel);
                activity.btn_reservation.setOnClickListener(activity);
                activity.updateBtnChangeResource(false);
                activity.crane_count_layout.setVisibility(View.GONE);
                activity.setQuestionEnable(false);
            }
        });
    }

    @Override
    public void UIXWaiting() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.soundHelper.nextStepStop();
                // is_xWaiting is read by UIPlay to decide whether to restart the x flicker.
                activity.is_xWaiting = true;
                // On TRIPLE_TWIN the joystick takes touch input in place of z, and the camera
                // button shows the front image. Any other machine starts the x flicker instead.
                if (GameHelper.INSTANCE.getMachineID() == MACHINES.TRIPLE_TWIN) {
                    activity.crane_btn_move_z.setOnTouchListener(null);
                    activity.btn_joystick.setOnTouchListener(activity);
                    activity.btn_joystick.setImageResource(R.drawable.v_btn_joystick);
                    activity.btn_camera_direction.setImageResource(activity.DrawableBtnCameraFront);
                } else {
                    activity.startBtnFlicker(true);
                }
            }
        });
    }

    @Override
    public void UIXYWaiting() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only JOYSTICK_BUTTON raises is_yWaiting here, the mirror of UIFrontWaiting,
                // which raises it for JOYSTICK.
                if (GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK_BUTTON) {
                    activity.soundHelper.is_yWaiting = true;
                }
                activity.soundHelper.nextStepStop();
                // Joystick types and a timed-out turn stop after the sound step. Button types
                // release a held x button through onTouch and stop the flicker, as in
                // UIFrontWaiting.
                if (activity.is_timeout || GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK || GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK_BUTTON) {
                    return;
                }
                if (activity.soundHelper.isButtonDown) {
                    MotionEvent release = MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
                    activity.onTouch(activity.crane_btn_move_x, release);
                }
                activity.startBtnFlicker(false);
            }
        });
    }

    @Override
    public void UIZMove() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.soundHelper.nextStepStop();
                // Switches the z drawables to the down-stop set before disabling every button.
                // UIZWaiting and the three-button path of UIZMoving, which read
                // DrawableBtnCtrlZOnNor, then show the down-stop image.
                activity.DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_downstop_disable;
                activity.DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_downstop_nor;
                activity.procAllDisableButton();
            }
        });
    }

    @Override
    public void UIZMoving() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.soundHelper.nextStepStop();
                if (activity.is_timeout) {
                    return;
                }
                // Two-button-up and default control types have no z step here: every button is
                // disabled and nothing else changes.
                if (GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.TWO_BUTTON_UP || GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.DEFAULT) {
                    activity.procAllDisableButton();
                    return;
                }
                // Joystick types hide x and y, turn joystick input off, and give z the full
                // down-stop drawable set with the activity as its only touch listener. Only the
                // TRIPLE_MANSAMA, DECACRE and GEMINI machines also start the flicker.
                if (GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK_BUTTON || GameHelper.INSTANCE.getControlType() == CONTROL_TYPE.JOYSTICK) {
                    activity.crane_btn_move_x.setVisibility(View.GONE);
                    activity.crane_btn_move_y.setVisibility(View.GONE);
                    activity.procJoyStickButtonState(false);
                    activity.crane_btn_move_z.setVisibility(View.VISIBLE);
                    activity.crane_btn_move_x.setOnTouchListener(null);
                    activity.crane_btn_move_y.setOnTouchListener(null);
                    activity.crane_btn_move_z.setOnTouchListener(activity);
                    activity.DrawableBtnCtrlZDisable = R.drawable.v_btn_ctrl_downstop_disable;
                    activity.DrawableBtnCtrlZOnNor = R.drawable.v_btn_ctrl_downstop_nor;
                    activity.DrawableBtnCtrlZOnAct = R.drawable.v_btn_ctrl_downstop_act;
                    activity.crane_btn_move_z.setTag(1);
                    activity.crane_btn_move_z.setImageResource(activity.DrawableBtnCtrlZOnNor);
                    if (GameHelper.INSTANCE.getMachineID() == MACHINES.TRIPLE_MANSAMA || GameHelper.INSTANCE.getMachineID() == MACHINES.DECACRE || GameHelper.INSTANCE.getMachineID() == MACHINES.GEMINI) {
                        activity.startBtnFlicker(true);
                    }
                    return;
                }
                // The remaining types, the three-button ones, keep x, y and z visible, but only z
                // answers touch; it is tagged 1 and shows its current normal image.
                activity.crane_btn_move_x.setVisibility(View.VISIBLE);
                activity.crane_btn_move_y.setVisibility(View.VISIBLE);
                activity.crane_btn_move_z.setVisibility(View.VISIBLE);
                activity.crane_btn_move_x.setOnTouchListener(null);
                activity.crane_btn_move_y.setOnTouchListener(null);
                activity.crane_btn_move_z.setOnTouchListener(activity);
                activity.crane_btn_move_z.setTag(1);
                activity.crane_btn_move_z.setImageResource(activity.DrawableBtnCtrlZOnNor);
            }
        });
    }

    @Override
    public void UIZStopped() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the step sound and disables every button, without the timeout check the
                // other z states make.
                activity.soundHelper.nextStepStop();
                activity.procAllDisableButton();
            }
        });
    }

    @Override
    public void UIZWaiting() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.soundHelper.nextStepStop();
                if (activity.is_timeout) {
                    return;
                }
                // Everything is disabled first, then the switch only sets visibility; the two
                // three-button cases set the same views. Afterwards z alone gets the activity as
                // touch listener and its normal image.
                activity.procAllDisableButton();
                switch (GameHelper.INSTANCE.getControlType()) {
                    case THREE_BUTTON_DOWN:
                        activity.crane_btn_move_x.setVisibility(View.VISIBLE);
                        activity.crane_btn_move_y.setVisibility(View.VISIBLE);
                        activity.crane_btn_move_z.setVisibility(View.VISIBLE);
                        activity.btn_joystick.setVisibility(View.GONE);
                        break;
                    case THREE_BUTTON_ROTATE:
                        activity.crane_btn_move_x.setVisibility(View.VISIBLE);
                        activity.crane_btn_move_y.setVisibility(View.VISIBLE);
                        activity.crane_btn_move_z.setVisibility(View.VISIBLE);
                        activity.btn_joystick.setVisibility(View.GONE);
                        break;
                    case JOYSTICK:
                    case JOYSTICK_BUTTON:
                        activity.crane_btn_move_x.setVisibility(View.GONE);
                        activity.crane_btn_move_y.setVisibility(View.GONE);
                        activity.crane_btn_move_z.setVisibility(View.VISIBLE);
                        activity.btn_joystick.setVisibility(View.VISIBLE);
                        break;
                    default:
                        activity.crane_btn_move_x.setVisibility(View.VISIBLE);
                        activity.crane_btn_move_y.setVisibility(View.VISIBLE);
                        activity.crane_btn_move_z.setVisibility(View.GONE);
                        activity.btn_joystick.setVisibility(View.GONE);
                        break;
                }
                activity.crane_btn_move_x.setOnTouchListener(null);
                activity.crane_btn_move_y.setOnTouchListener(null);
                activity.crane_btn_move_z.setOnTouchListener(activity);
                activity.crane_btn_move_z.setImageResource(activity.DrawableBtnCtrlZOnNor);
            }
        });
    }

    @Override
    public void canNotPlayAnymore(final String detail) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // messageFromCO holds this detail by the time the activity shows its alert of kind
                // 12.
                activity.messageFromCO = detail;
                activity.didShowAlert(12);
            }
        });
    }

    @Override
    public void clearTime() {
        // Writes on the caller's thread. A zero here means a later UIReserve skips
        // continueCountDownComplete, and a later UIContinue keeps 0 unless getTimeLimit() is also
        // 0.
        this.activity.continueTimeLimit = 0;
    }

    @Override
    public void disableStartButton() {
    }

    @Override
    public void gameTimeout() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stops the play timer, shows "00.00", drops pending button work, then sets
                // is_endControl and is_timeout. is_timeout makes the later front, XY, z-moving and
                // z-waiting callbacks return after stopping sound, until UIContinue,
                // UIPlayFromReserve or UIPrepare clears it.
                activity.countDownTimerHelper.stopTimer();
                activity.crane_play_time.setText("00.00");
                if (activity.btnHandler != null) {
                    activity.btnHandler.removeCallbacksAndMessages(null);
                }
                activity.is_endControl = true;
                activity.is_timeout = true;
                activity.procAllDisableButton();
            }
        });
    }

    @Override
    public void hideLoadingScreen() {
    }

    @Override
    public void initModal(int type) {
    }

    @Override
    public void onCameraChanged(@NonNull final CAMERA_DIRECTION camera_direction) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // TOP shows the same front image as FRONT; any other direction leaves the button
                // image unchanged.
                switch (camera_direction) {
                    case FRONT:
                        activity.btn_camera_direction.setImageResource(activity.DrawableBtnCameraFront);
                        return;
                    case SIDE:
                        activity.btn_camera_direction.setImageResource(activity.DrawableBtnCameraSide);
                        return;
                    case TOP:
                        activity.btn_camera_direction.setImageResource(activity.DrawableBtnCameraFront);
                        return;
                    default:
                        return;
                }
            }
        });
    }

    @Override
    public void onInfoProcessMessage(final String message, String detail) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // message must not be null, since a Java switch on a null String throws
                // NullPointerException inside the posted Runnable. Strings not listed hide the
                // prize-out, maintenance and prepare-next-game covers together.
                switch (message) {
                    case "PRIZEOUT_LOCK_NO_STOCK_PO":
                        // Alert 7, built from the stored process message, appears only when
                        // getWaitNum() is not -1; the cover visibility below applies the same
                        // test.
                        if (InfoHelper.instance.getWaitNum() != -1) {
                            activity.alert_msg = InfoHelper.instance.getProcessMessage();
                            activity.didShowAlert(7);
                        }
                        // falls through to the prize-out cover handling
                    case "PRIZEOUT_LOCK":
                        // The prize-out cover shows when getWaitNum() is not -1 and hides when it
                        // is -1. The lock cases below treat space_prepare_next_game the same way.
                        if (InfoHelper.instance.getWaitNum() != -1) {
                            activity.cover_movie_prizeout.setVisibility(View.VISIBLE);
                        } else {
                            activity.cover_movie_prizeout.setVisibility(View.GONE);
                        }
                        return;
                    case "STAFF_CALL_LOCK":
                    case "CP_CHARGE_LOCK":
                    case "ABNORMAL_END_LOCK":
                        if (InfoHelper.instance.getWaitNum() != -1) {
                            activity.space_prepare_next_game.setVisibility(View.VISIBLE);
                        } else {
                            activity.space_prepare_next_game.setVisibility(View.GONE);
                        }
                        return;
                    case "ABNORMAL_END_UNLOCK":
                    case "STAFF_CALL_UNLOCK":
                    case "CP_CHARGE_UNLOCK":
                        activity.space_prepare_next_game.setVisibility(View.GONE);
                        return;
                    // The maintenance lock shows alert 5 and the cover, while the unlock here only
                    // hides the cover.
                    case "ADMIN_MAINTENANCE_UNLOCK":
                        activity.cover_movie_maintenance.setVisibility(View.GONE);
                        return;
                    case "ADMIN_MAINTENANCE_LOCK":
                        activity.didShowAlert(5);
                        activity.cover_movie_maintenance.setVisibility(View.VISIBLE);
                        return;
                    case "PRIZEOUT_UNLOCK":
                        activity.cover_movie_prizeout.setVisibility(View.GONE);
                        return;
                    default:
                        activity.cover_movie_prizeout.setVisibility(View.GONE);
                        activity.cover_movie_maintenance.setVisibility(View.GONE);
                        activity.space_prepare_next_game.setVisibility(View.GONE);
                        return;
                }
            }
        });
    }

    @Override
    public void onProcessMessage(@NonNull final PROCESS_MESSAGE process_message, @NonNull String detail) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each lock case sets m_bLockStatus and each unlock case clears it. showPrizeOut
                // also sets it, and PRIZEOUT_UNLOCK here clears that lock. Values not listed
                // return without change.
                switch (process_message) {
                    case ADMIN_MAINTENANCE_LOCK:
                        activity.m_bLockStatus = true;
                        activity.didShowAlert(5);
                        activity.cover_movie_maintenance.setVisibility(View.VISIBLE);
                        return;
                    case ADMIN_MAINTENANCE_UNLOCK:
                        activity.m_bLockStatus = false;
                        activity.dismissAlert();
                        activity.cover_movie_maintenance.setVisibility(View.GONE);
                        return;
                    case CP_CHARGE_LOCK:
                        activity.m_bLockStatus = true;
                        // The charge lock restarts the continue countdown from
                        // getContinueChargeTimeLimit, with the first tick one second later.
                        // CP_CHARGE_UNLOCK removes the pending tick before dismissing the alert.
                        activity.continueTimeLimit = GameHelper.INSTANCE.getContinueChargeTimeLimit();
                        activity.didShowAlert(9);
                        activity.instantUIHandler.sendEmptyMessageDelayed(Activity_Game.UPDATE_CONTINUE_TIME_LIMIT, 1000L);
                        return;
                    case CP_CHARGE_UNLOCK:
                        activity.m_bLockStatus = false;
                        activity.instantUIHandler.removeMessages(Activity_Game.UPDATE_CONTINUE_TIME_LIMIT);
                        activity.dismissAlert();
                        return;
                    case ABNORMAL_END_LOCK:
                        activity.m_bLockStatus = true;
                        // Alert 8 appears only when getWaitNum() is not -1, but the countdown
                        // restarts from the charge limit either way, with its first tick queued at
                        // once rather than after one second.
                        if (InfoHelper.instance.getWaitNum() != -1) {
                            activity.didShowAlert(8);
                        }
                        activity.continueTimeLimit = GameHelper.INSTANCE.getContinueChargeTimeLimit();
                        activity.instantUIHandler.sendEmptyMessageDelayed(Activity_Game.UPDATE_CONTINUE_TIME_LIMIT, 0L);
                        return;
                    case ABNORMAL_END_UNLOCK:
                        // The resume flag is cleared here and on STAFF_CALL_UNLOCK.
                        GameHelper.INSTANCE.setIsMyResume(false);
                        activity.m_bLockStatus = false;
                        // Queues BREAK_CONTINUE_TIME_LIMIT_UNLOCK on instantUIHandler at once, after clearing the
                        // resume flag.
                        activity.instantUIHandler.sendEmptyMessageDelayed(Activity_Game.BREAK_CONTINUE_TIME_LIMIT_UNLOCK, 0L);
                        activity.dismissAlert();
                        return;
                    case PRIZEOUT_UNLOCK:
                        activity.m_bLockStatus = false;
                        activity.dismissAlert();
                        activity.cover_movie_prizeout.setVisibility(View.GONE);
                        // After a prize-out the next state is PREPARE when anyone is waiting or
                        // getPoContinueType() is 2, otherwise CONTINUE. With 0 waiting and type 1
                        // it is CONTINUE; with 3 waiting it is PREPARE whatever the type.
                        if (GameHelper.INSTANCE.getWaitingPeople() > 0 || GameHelper.INSTANCE.getPoContinueType() == 2) {
                            GameHelper.INSTANCE.setPlayStatus(PLAY_STATUS.PREPARE);
                            return;
                        } else {
                            GameHelper.INSTANCE.setPlayStatus(PLAY_STATUS.CONTINUE);
                            return;
                        }
                    case STAFF_CALL_LOCK:
                        // GameAlert's staff-call lock flag is set before alert 14 is shown, and
                        // cleared again on unlock before the alert is dismissed.
                        GameAlert.getInstance().setIsStaffCallLock(true);
                        activity.m_bLockStatus = true;
                        activity.didShowAlert(14);
                        return;
                    case STAFF_CALL_UNLOCK:
                        GameAlert.getInstance().setIsStaffCallLock(false);
                        GameHelper.INSTANCE.setIsMyResume(false);
                        activity.m_bLockStatus = false;
                        activity.dismissAlert();
                        return;
                    default:
                        return;
                }
            }
        });
    }

    @Override
    public void onSupportResponse(int status, int supportType, @NonNull String message) {
        // Runs on the caller's thread. Status 1 shows a waiting alert, status 2 replaces it with a
        // completion alert, and any other status only hides the alert.
        if (status != 1) {
            if (status != 2) {
                GameAlert.getInstance().hide();
                return;
            }
            GameAlert.getInstance().hide();
            // For assist (supportType 1), isAssist is set on GameAlert either way. The completion
            // text is shown only when the message is non-empty and contains no "null", so an empty
            // message or "null" just leaves the alert hidden.
            if (supportType == 1) {
                if (!message.isEmpty() && !message.contains("null")) {
                    GameAlert.getInstance().show(GameAlertType.ASSIST_COMPLETE, message);
                    GameAlert.getInstance().setIsAssist(true);
                } else {
                    GameAlert.getInstance().setIsAssist(true);
                }
            } else if (supportType > 1 && !message.isEmpty() && !message.contains("\u666f\u54c1\u6d6e\u304b\u305b\u4f9d\u983c\u5bfe\u5fdc")
                    && !message.contains("null")) {
                // Staff calls (supportType above 1) show the completion text under the same test,
                // plus a fixed phrase that suppresses it. A supportType of 0 or below shows
                // nothing.
                GameAlert.getInstance().show(GameAlertType.STAFFCALL_COMPLETE, message);
            }
            // Vibration pattern 3 and hiding space_prepare_next_game happen for every status-2
            // answer, even when no alert was shown.
            this.activity.soundHelper.playVibe(3);
            this.activity.space_prepare_next_game.setVisibility(View.GONE);
            return;
        }
        // For status 1, a supportType of 0 or below shows no waiting alert, but
        // space_prepare_next_game is still hidden.
        if (supportType == 1) {
            GameAlert.getInstance().show(GameAlertType.ASSIST_WAITING);
        } else if (supportType > 1) {
            GameAlert.getInstance().show(GameAlertType.STAFFCALL_WAITING);
        }
        this.activity.space_prepare_next_game.setVisibility(View.GONE);
    }

    @Override
    public void paymentTimerReset() {
    }

    @Override
    public void setAbnormalEndRemainingTime(int remainingTime) {
        // Writes the remaining time straight into continueTimeLimit without queuing or removing a
        // tick. If the value equals getTimeLimit(), a following UIContinue still swaps it for the
        // continue limit.
        this.activity.continueTimeLimit = remainingTime;
    }

    @Override
    public void setAccumulatedPlayCount(int count) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns when either count view is missing; the text itself comes from
                // InfoHelper. With auto prize-out type 1, a count of 10 and 3 accumulated plays,
                // the text is "7". With type 2 it is "7" only when isReservedCurrentDai is true
                // and getWaitNum() is -1, otherwise "10". Any other type shows "-".
                if (activity.accumulated_play_count_view == null || activity.accumulated_play_count_value == null) {
                    return;
                }
                String str = "-";
                switch (InfoHelper.instance.getAutoPOType()) {
                    case 1:
                        str = "" + (InfoHelper.instance.getAutoPOCount() - InfoHelper.instance.getAccumulatedPlayCount());
                        break;
                    case 2:
                        if (!InfoHelper.instance.isReservedCurrentDai() || InfoHelper.instance.getWaitNum() != -1) {
                            str = String.valueOf(InfoHelper.instance.getAutoPOCount());
                            break;
                        } else {
                            str = "" + (InfoHelper.instance.getAutoPOCount() - InfoHelper.instance.getAccumulatedPlayCount());
                            break;
                        }
                }
                activity.accumulated_play_count_value.setText(str);
            }
        });
    }

    @Override
    public void setAccumulatedPlayCount(int playCount, int accumulatedPlayCount) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same text rule as the one-argument overload, again taking every value from
                // InfoHelper. The subtraction can go below zero: a count of 10 with 12 accumulated
                // plays shows "-2".
                if (activity.accumulated_play_count_view == null || activity.accumulated_play_count_value == null) {
                    return;
                }
                String str = "-";
                switch (InfoHelper.instance.getAutoPOType()) {
                    case 1:
                        str = "" + (InfoHelper.instance.getAutoPOCount() - InfoHelper.instance.getAccumulatedPlayCount());
                        break;
                    case 2:
                        if (!InfoHelper.instance.isReservedCurrentDai() || InfoHelper.instance.getWaitNum() != -1) {
                            str = String.valueOf(InfoHelper.instance.getAutoPOCount());
                            break;
                        } else {
                            str = "" + (InfoHelper.instance.getAutoPOCount() - InfoHelper.instance.getAccumulatedPlayCount());
                            break;
                        }
                }
                activity.accumulated_play_count_value.setText(str);
            }
        });
    }

    @Override
    public void setAssistInfo(final boolean used, final int assistUsedCount, final int assistMaxCount, int assistCount, final boolean assistEnabled) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without assist enabled, btn_assist shows when used, otherwise the count space
                // does. Counts are scaled by 100, so the 500 ms ObjectAnimator on "progress" has
                // 100 int steps per unit: 2 used of 5 sets max 500 and animates to 200, that is 40
                // percent. A used count of 0 hides the count space after the animation has
                // started.
                if (!assistEnabled) {
                    activity.btn_assist.setVisibility(used ? View.VISIBLE : View.GONE);
                    activity.space_assist_count.setVisibility(used ? View.GONE : View.VISIBLE);
                    activity.space_assist_count.setAlpha(1.0f);
                    activity.progress_assist.setMax(assistMaxCount * 100);
                    ObjectAnimator.ofInt(activity.progress_assist, "progress", assistUsedCount * 100).setDuration(500L).start();
                    if (assistUsedCount == 0) {
                        activity.space_assist_count.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                // With assist enabled, the button is hidden and the count space stays laid out but
                // transparent at alpha 0. It is hidden outright when the bar is at 0 or nothing
                // was used.
                activity.btn_assist.setVisibility(View.GONE);
                activity.space_assist_count.setVisibility(View.VISIBLE);
                activity.space_assist_count.setAlpha(0.0f);
                if (activity.progress_assist.getProgress() == 0 || assistUsedCount == 0) {
                    activity.space_assist_count.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void setButtonInformationAssistButtonShow(boolean isShow) {
    }

    @Override
    public void setButtonRequestAssistShow(boolean isShow) {
    }

    @Override
    public void setContinueChargeRemainingTime(int remainingTime) {
        // A plain write on the caller's thread, like setAbnormalEndRemainingTime; no tick is
        // queued or removed here.
        this.activity.continueTimeLimit = remainingTime;
    }

    @Override
    public void setOwnerCP(int cp) {
    }

    @Override
    public void setOwnerTicket(int ticket) {
    }

    @Override
    public void setPlayCP(int cp) {
    }

    @Override
    public void setPlayTicket(int ticket) {
    }

    @Override
    public void setPlayingRemainingTime(final int remainingTime) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stores the remaining time and passes it to the startPlay overload that takes it,
                // while UIPayResponseOK zeroes the limit and calls startPlay() with no argument.
                activity.continueTimeLimit = remainingTime;
                activity.startPlay(remainingTime);
            }
        });
    }

    @Override
    public void setReserveInfo(final int reserveWaitingNumber, final int reserveCount) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With isReservedCurrentDai true the value reads "waiting/count", so 2 and 5 give
                // "2/5"; otherwise it is just "5". An exception is printed and not rethrown, so a
                // failure in the first setText also skips the total label.
                try {
                    if (InfoHelper.instance.isReservedCurrentDai()) {
                        activity.text_reserve_value.setText(reserveWaitingNumber + "/" + reserveCount);
                    } else {
                        activity.text_reserve_value.setText("" + reserveCount);
                    }
                    activity.crane_reserve_total_no.setText("" + reserveCount);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    @Override
    public void setWatchPeople(final int count) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Shows the count as text; on an exception the trace is printed and the label
                    // keeps its old text.
                    activity.crane_watch_count.setText("" + count);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showLoadingScreen() {
    }

    @Override
    public void showPrizeOut(@NonNull final PRIZEOUT_TYPE prizeout_type, @NonNull final String detail) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sorts the prize-out kind into two flags. isPlayer is true for GAMER_ kinds and
                // false for VIEWER_ kinds. IS_NO_STOCK is true for limit and no-stock kinds and
                // false for continue kinds. GAMER_PO and GAMER_AUTO_PO count as no stock, while
                // VIEWER_PO and VIEWER_AUTO_PO do not. Kinds not listed keep both flags as they
                // were.
                switch (prizeout_type) {
                    case GAMER_LIMIT:
                    case GAMER_NO_STOCK_PO:
                    case GAMER_NO_STOCK_AUTO_PO:
                    case GAMER_PO:
                    case GAMER_AUTO_PO:
                        activity.IS_NO_STOCK = true;
                        activity.isPlayer = true;
                        break;
                    case GAMER_CONTINUE_PO_MNT:
                    case GAMER_AUTO_CONTINUE_PO_MNT:
                    case GAMER_CONTINUE_PO:
                    case GAMER_AUTO_CONTINUE_PO:
                        activity.IS_NO_STOCK = false;
                        activity.isPlayer = true;
                        break;
                    case VIEWER_LIMIT_PO:
                    case VIEWER_NO_STOCK_PO:
                    case VIEWER_NO_STOCK_AUTO_PO:
                        activity.IS_NO_STOCK = true;
                        activity.isPlayer = false;
                        break;
                    case VIEWER_PO:
                    case VIEWER_AUTO_PO:
                    case VIEWER_CONTINUE_PO_MNT:
                    case VIEWER_AUTO_CONTINUE_PO_MNT:
                    case VIEWER_CONTINUE_PO:
                    case VIEWER_AUTO_CONTINUE_PO:
                        activity.IS_NO_STOCK = false;
                        activity.isPlayer = false;
                        break;
                    default:
                        break;
                }
                // The lock is set for every kind before the pop-over opens; onProcessMessage's
                // PRIZEOUT_UNLOCK clears it.
                activity.m_bLockStatus = true;
                activity.showNoStockPopOver(detail);
            }
        });
    }

    @Override
    public void showReserveInfoModal(@NonNull String reserveDetail) {
    }

    @Override
    public void showSupportInquiry() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showAskView();
            }
        });
    }

    @Override
    public void socketTimerReset() {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Restores the idle start controls: the indicator is hidden, the start and
                // continue buttons are shown and the user's CP is refreshed.
                activity.hideIndicator();
                activity.btn_start.setVisibility(View.VISIBLE);
                activity.btn_continue.setVisibility(View.VISIBLE);
                activity.refreshUserCP();
                // The space_start and space_starting swap happens only when isLandscape is false
                // and the device is not a tablet; the starting and continuing buttons are hidden
                // in every case.
                if (!activity.isLandscape && !activity.globals.methods.isTablet(activity)) {
                    activity.space_start.setVisibility(View.VISIBLE);
                    activity.space_starting.setVisibility(View.GONE);
                }
                activity.btn_starting.setVisibility(View.GONE);
                activity.btn_continuing.setVisibility(View.GONE);
                // Drops the pending PAYMENT_CHECK and zeroes paymentCount, so the next payment
                // attempt starts its count from 0.
                activity.paymentHandler.removeMessages(Activity_Game.PAYMENT_CHECK);
                activity.paymentCount = 0;
                // The countdown that the start tap held during the payment goes on with the answer;
                // UIPayResponseOK, posted after this, stops it again for the play.
                if (activity.continueTimeLimit > 0) {
                    activity.instantUIHandler.removeMessages(Activity_Game.UPDATE_CONTINUE_TIME_LIMIT);
                    activity.instantUIHandler.sendEmptyMessageDelayed(Activity_Game.UPDATE_CONTINUE_TIME_LIMIT, 1000L);
                }
            }
        });
    }
}
