/*
 * Drives one shared in-game dialog overlay that shows reservation notices, the staff-call reason
 * picker, assist prompts and the waiting and completion screens. Callers first hand over the root
 * view through setParentView, then call show with a GameAlertType. Each show is posted to a
 * main-looper Handler, where applyAlertState resets the visible parts and fills in that type's
 * texts. The same queue runs bindViews and hideContainer, so view work stays on the main thread
 * and runs in call order. Button clicks feed back into hide, GameHelper requests, or InfoHelper
 * reservation calls, and flags such as isWaiting and isUseStaffCall carry state between alerts.
 */
package com.valnorex.rakuten.component;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valnorex.rakuten.R;
import com.valnorex.rakuten.global.GameAlertType;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.PLAY_STATUS;
import com.valnorex.rakuten.utils.UtilLog;

public class GameAlert {
    /**
     * Lazily created by getInstance; it holds the only view references and flags, so every caller
     * shares one alert state.
     */
    private static GameAlert instance;

    public interface RereservationStaffCallCallBack {
        public void onConfirm();
    }

    /**
     * Main dialog root. It and waitContainer/waitBackground are shown in turn: waiting types use
     * the wait overlay and every other type uses this container.
     */
    private View gameAlertContainer;
    private LinearLayout gameAlertBackground;

    private TextView descriptionTextView;
    private TextView titleTextView;

    /**
     * Echoes the reason chosen in staffRadioGroup; it is made visible only for STAFFCALL_COMPLETE.
     */
    private LinearLayout staffCalledRadioLayout;
    private RadioButton staffCalledRadioButton;

    private LinearLayout staffLayout;
    private RadioGroup staffRadioGroup;
    private Button btn_inquiry;
    private Button btn_staffcall;

    private LinearLayout assistLayout;

    private LinearLayout waitBackground;

    /**
     * Separate overlay for the two waiting types, with its own title, description and echo of the
     * chosen reason.
     */
    private LinearLayout waitContainer;
    private TextView waitTitle;

    private LinearLayout waitStaffCalledLayout;
    private RadioButton waitStaffCalledRadioButton;
    private TextView waitDescription;
    private Button waitCancelButton;

    private Button btn_ok;
    private Button btn_cancel;

    private Button btn_assist;
    private Button btn_assist_close;
    private ImageView view_assist_full;

    /**
     * Set only by show(type, callBack) and run when OK is pressed on RERESERVATION_STAFFCALL; it
     * is never cleared, so it stays in place for later confirms.
     */
    private RereservationStaffCallCallBack staffCallCallBack;

    /**
     * Turns the selected radio id into the code sent by onStaffCallClicked and copies the label
     * into both echo buttons. Two pairs of ids share a code (radio_2/radio_7 and radio_5/radio_9).
     * On clearCheck the id is -1, no branch matches, and staffCallState and the labels keep their
     * last values.
     */
    RadioGroup.OnCheckedChangeListener radioGroupButtonChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {

            // get selected radio button from radioGroup
            if (i == R.id.game_alert_staff_radio_1) {
                staffCallState = 3;
                staffCalledRadioButton.setText("初期位置");
                waitStaffCalledRadioButton.setText("初期位置");
            } else if (i == R.id.game_alert_staff_radio_2) {
                staffCallState = 8;
                staffCalledRadioButton.setText(" 平行移動");
                waitStaffCalledRadioButton.setText(" 平行移動");
            } else if (i == R.id.game_alert_staff_radio_3) {
                staffCallState = 4;
                staffCalledRadioButton.setText("玉が掴めなかった");
                waitStaffCalledRadioButton.setText("玉が掴めなかった");

            }  else if (i == R.id.game_alert_staff_radio_4) {
                staffCallState = 5;
                staffCalledRadioButton.setText("アーム不具合");
                waitStaffCalledRadioButton.setText("アーム不具合");

            } else if (i == R.id.game_alert_staff_radio_5) {
                staffCallState = 10;
                staffCalledRadioButton.setText("カメラ位置修正");
                waitStaffCalledRadioButton.setText("カメラ位置修正");
            } else if (i == R.id.game_alert_staff_radio_6) {
                staffCallState = 2;
                staffCalledRadioButton.setText("獲得判定");
                waitStaffCalledRadioButton.setText("獲得判定");
            } else if (i == R.id.game_alert_staff_radio_7) {
                staffCallState = 8;
                staffCalledRadioButton.setText("平行移動してほしい");
                waitStaffCalledRadioButton.setText("平行移動してほしい");
            } else if (i == R.id.game_alert_staff_radio_8) {
                staffCallState = 9;
                staffCalledRadioButton.setText("景品をその場で浮かせてほしい");
                waitStaffCalledRadioButton.setText("景品をその場で浮かせてほしい");

            } else if (i == R.id.game_alert_staff_radio_9) {
                staffCallState = 10;
                staffCalledRadioButton.setText("カメラ位置を修正してほしい");
                waitStaffCalledRadioButton.setText("カメラ位置を修正してほしい");
            }
        }
    };

    /**
     * Last type applied, read by onConfirmClicked to pick its action and by reShow to redraw.
     */
    private GameAlertType currentType = GameAlertType.RESERVE;
    /**
     * True only while a waiting overlay is up; every hide path and each non-waiting type that sets
     * it clears it again.
     */
    private boolean isWaiting = false;
    /**
     * Once set by STAFFCALL_WAITING, it disables the reason picker on later STAFFCALL alerts until
     * bindViews or setIsUseStaffCall(false) clears it.
     */
    private boolean isUseStaffCall = false;
    private boolean isAssist = false;
    private boolean isShow = false;
    /**
     * Only read and written through its accessors here.
     */
    private boolean isStaffCallLock = false;

    /**
     * Zero means no reason has been picked since the last bind, and onStaffCallClicked ignores the
     * click in that state.
     */
    private int staffCallState;
    private View parentView;

    /**
     * Bound to the main looper, so calls from any thread reach the views on the UI thread in the
     * order they were posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Not synchronized, so the first call should come from one thread to keep a single instance.
     */
    public static GameAlert getInstance() {
        if (instance == null) {
            instance = new GameAlert();
        }
        return instance;
    }

    private GameAlert() {

    }

    public boolean getIsShow() {
        return isShow;
    }

    public boolean getIsAssist() {
        return isAssist;
    }

    public void setIsAssist(boolean isAssist) {
        this.isAssist = isAssist;
    }

    public void setIsUseStaffCall(boolean isUseStaffCall) {
        this.isUseStaffCall = isUseStaffCall;
    }

    public boolean getIsUseStaffCall() {
        return isUseStaffCall;
    }

    public boolean getIsStaffCallLock() {
        return isStaffCallLock;
    }

    public void setIsStaffCallLock(boolean isLock) {
        this.isStaffCallLock = isLock;
    }

    public boolean getIsWaiting() {
        return isWaiting;
    }

    /**
     * Binding is posted, so a show queued right after this call already sees the bound views.
     */
    public void setParentView(View view) {
        handler.post(() -> bindViews(view));
    }

    /**
     * isShow stays unchanged until hideContainer runs on the main thread.
     */
    public void hide() {
        handler.post(this::hideContainer);
    }

    /**
     * Only makes the container visible again without reapplying any type; texts and layout stay as
     * the last applyAlertState left them.
     */
    public void show() {
        handler.post(this::showContainer);
    }

    /**
     * Static so it can be posted as a method reference from onConfirmClicked without holding this
     * instance.
     */
    private static void showStaffCall() {
        getInstance().show(GameAlertType.STAFFCALL);
    }

    /**
     * Goes through show(type), so the description is empty. For the COMPLETE types the text then
     * becomes just the two added newlines.
     */
    public void reShow() {
        if (isShow) {
            show(currentType);
        }
    }

    public void show(GameAlertType type) {
        UtilLog.printCaller("GameAlert show type: "+type);
        show(type, PLAY_STATUS.READY, "");
    }

    public void show(GameAlertType type, String description) {
        show(type, PLAY_STATUS.READY, description);
    }

    /**
     * isShow is set at once on the caller's thread, so getIsShow reports true before the posted
     * update has run. The status argument is not used.
     */
    public void show(GameAlertType type, PLAY_STATUS status, String description) {
        isShow = true;
        handler.post(() -> applyAlertState(type, description));
    }

    /**
     * Stores the callback before showing, so it is in place by the time OK can be clicked.
     */
    public void show(GameAlertType type, RereservationStaffCallCallBack callBack) {
        staffCallCallBack = callBack;
        show(type);
    }

    /**
     * Starts hidden and clears the waiting, staff-call-used and assist flags and the chosen staff
     * reason. Rebinding to a new parent resets them.
     */
    private void bindViews(View parent) {
        parentView = parent;
        staffCallState = 0;

        gameAlertContainer = parentView.findViewById(R.id.game_alert_container);
        gameAlertContainer.setVisibility(View.GONE);

        gameAlertBackground = parentView.findViewById(R.id.game_alert_background);

        titleTextView = parentView.findViewById(R.id.game_alert_title);

        staffCalledRadioLayout = parentView.findViewById(R.id.game_alert_staff_called_layout);
        staffCalledRadioButton = parentView.findViewById(R.id.game_alert_staff_called);

        descriptionTextView = parentView.findViewById(R.id.game_alert_description);

        staffLayout = parentView.findViewById(R.id.game_alert_staff_layout);
        assistLayout = parentView.findViewById(R.id.game_alert_assist_layout);

        staffRadioGroup = parentView.findViewById(R.id.game_alert_staff_radio_group);
        // The reason code changes only through this listener, in response to radio selection.
        staffRadioGroup.setOnCheckedChangeListener(radioGroupButtonChangeListener);

        // It gets its click handler only when a STAFFCALL alert is applied, and the handler
        // depends on isUseStaffCall at that moment.
        btn_staffcall = parentView.findViewById(R.id.game_alert_staff_button);

        btn_inquiry = parentView.findViewById(R.id.game_alert_inquiry_button);
        btn_inquiry.setOnClickListener(this::onInquiryClicked);

        btn_assist = parentView.findViewById(R.id.game_alert_assist_button);
        btn_assist.setOnClickListener(GameAlert::onAssistClicked);

        btn_assist_close = parentView.findViewById(R.id.game_alert_assist_close_button);
        btn_assist_close.setOnClickListener(this::onWaitCloseClicked);
        view_assist_full = parentView.findViewById(R.id.game_alert_assist_full);

        waitBackground = parentView.findViewById(R.id.game_alert_wait_background);

        waitContainer = parentView.findViewById(R.id.game_alert_wait_container);
        waitTitle = parentView.findViewById(R.id.game_alert_wait_title);

        waitStaffCalledLayout = parentView.findViewById(R.id.game_alert_wait_staff_called_layout);
        waitStaffCalledRadioButton = parentView.findViewById(R.id.game_alert_wait_staff_called);
        waitDescription = parentView.findViewById(R.id.game_alert_wait_description);
        waitCancelButton = parentView.findViewById(R.id.game_alert_wait_cancle_button);
        waitCancelButton.setOnClickListener(this::onWaitCancelClicked);

        isWaiting = false;
        isUseStaffCall = false;
        isAssist = false;

        btn_ok = parentView.findViewById(R.id.game_alert_ok_button);
        btn_ok.setOnClickListener(this::onConfirmClicked);

        btn_cancel = parentView.findViewById(R.id.game_alert_cancle_button);
        // The cancel button shares the wait-dismiss path, which clears isWaiting and then hides.
        btn_cancel.setOnClickListener(this::onAssistWaitDismissed);
    }

    private void showContainer() {
        if (gameAlertContainer != null) {
            gameAlertContainer.setVisibility(View.VISIBLE);
        }
        isShow = true;
    }

    private void hideContainer() {

        // Views are all bound together in bindViews, so a non-null container means the wait views
        // exist too. Before binding, only isShow is cleared.
        if (gameAlertContainer != null) {
            isWaiting = false;
            gameAlertContainer.setVisibility(View.GONE);
            waitContainer.setVisibility(View.GONE);
            waitBackground.setVisibility(View.GONE);
        }
        isShow = false;
    }

    private void onInquiryClicked(View v) {
        hide();
        GameHelper.INSTANCE.showSupportInquiry();
    }

    private void onConfirmClicked(View v) {
        // ASSIST and STAFFCALL do nothing here, and applyAlertState hides btn_ok for both of those
        // types anyway.
        switch (currentType) {
            case RERESERVATION: {
                // Passes 3 to InfoHelper's reservation call and then closes the alert.
                InfoHelper.instance.reservation(3);
                hide();
                break;
            }
            case ASSIST: {
                break;
            }
            case STAFFCALL: {
                break;
            }
            // hide() posts hideContainer, which sets isShow to false; the STAFFCALL alert follows
            // 100 ms later, after the hide has run. new Handler() takes this click's thread, which
            // is the main looper.
            case RERESERVATION_STAFFCALL: {
                if (staffCallCallBack != null) {
                    staffCallCallBack.onConfirm();
                }
                // The callback runs before the hide is queued, so any show it posts lands on the
                // queue before hideContainer.
                hide();

                // show staffcall after confirm
                new Handler().postDelayed(GameAlert::showStaffCall, 100);

                break;
            }
            // RESERVE, YOURTURN and the waiting and complete types hide btn_ok, so this branch
            // mostly serves other types.
            default:
                hide();
                break;
        }
    }

    private static void onEmptyClick(View v) {
        // スタッフコール使用済みのため何もしない
    }

    private static void onAssistClicked(View v) {
        GameHelper.INSTANCE.requestAssist();
    }

    private void onStaffCallClicked(View v) {
        // Guards against a click made before any reason was picked since binding.
        if (staffCallState == 0) {
            return;
        }
        // Sends the code of the last selected radio, for example 9 after radio_8 was checked.
        GameHelper.INSTANCE.requestStaffCall(staffCallState);
    }

    private void onAssistWaitDismissed(View v) {
        isWaiting = false;
        hide();
    }

    private void onWaitCloseClicked(View v) {
        isWaiting = false;
        hide();
    }

    private void onWaitCancelClicked(View v) {
        isWaiting = false;
        hide();
    }

    /**
     * currentType is stored before the bound-view check, so reShow() keeps the type even when it
     * arrives before setParentView. isShow is set again here, after any hideContainer posted
     * before this show.
     */
    private void applyAlertState(GameAlertType type, String description) {
        currentType = type;
        isShow = true;
        // Returns when setParentView has not bound the views yet, so a type is recorded but
        // nothing is drawn.
        if (btn_ok == null || btn_cancel == null || staffCalledRadioLayout == null || staffCalledRadioButton == null || staffLayout == null || staffRadioGroup == null || btn_staffcall == null || btn_inquiry == null) {
            return;
        }

        // Each call first returns every optional part to a base state, so pieces left by the
        // previous type never leak into this one.
        btn_ok.setVisibility(View.VISIBLE);
        btn_cancel.setVisibility(View.VISIBLE);
        staffCalledRadioLayout.setVisibility(View.GONE);
        staffLayout.setVisibility(View.GONE);
        assistLayout.setVisibility(View.GONE);
        waitContainer.setVisibility(View.GONE);
        waitBackground.setVisibility(View.GONE);
        waitCancelButton.setVisibility(View.GONE);
        view_assist_full.setVisibility(View.GONE);
        descriptionTextView.setBackgroundResource(0);

        // Light card with black text for the reservation and turn notices, and a dark card with
        // white text for all other types. The two COMPLETE types later override the text colour to
        // black.
        switch (type) {
            case RERESERVATION:
            case RERESERVATION_STAFFCALL:
            case RESERVE:
            case YOURTURN: {
                gameAlertBackground.setBackgroundResource(R.drawable.rounded_white_background);
                descriptionTextView.setTextColor(Color.parseColor("#000000"));
                break;
            }
            default:  {
                gameAlertBackground.setBackgroundResource(R.drawable.rounded_background);
                descriptionTextView.setTextColor(Color.parseColor("#ffffff"));
                break;
            }
        }
        // Looked up on each call; only the two waiting types scroll it.
        final CustomScrollView mainScrollView = parentView.findViewById(R.id.mainScrollView);

        // ボタン押下・待機画面のメッセージを定義
        switch (type) {
            case RESERVE: {
                btn_ok.setVisibility(View.GONE);
                titleTextView.setText("予約中");
                descriptionTextView.setText("予約しました。\n予約中、他のブースやページに行っても\n予約は取り消されません。\n自由に見て回れます。");
                break;
            }
            case YOURTURN: {
                btn_ok.setVisibility(View.GONE);
                titleTextView.setText("あなたの順番になりました");
                descriptionTextView.setText("お待たせしました！\n「遊ぶ！」をクリックしてゲームを始めましょう！\n（しばらくプレイがない場合、\n自動で次のユーザーへ順番が移ります）");
                break;
            }
            case RERESERVATION:
            case RERESERVATION_STAFFCALL: {
                titleTextView.setText("他のブースを予約中です");
                // Builds the text from the booth InfoHelper reports as reserved. Confirming
                // cancels that booth's reservation through onConfirmClicked.
                descriptionTextView.setText(InfoHelper.instance.getReservedDaiNoFull() + "で予約中です。 \n予約をキャンセルして、\nこのブースを 予約・プレイしますか？");
                break;
            }
            case ASSIST: {
                btn_ok.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                view_assist_full.setVisibility(View.VISIBLE);
                assistLayout.setVisibility(View.VISIBLE);
                btn_ok.setBackgroundResource(R.drawable.v_btn_diagram_assist);
                titleTextView.setText("アシスト依頼可能回数に達しました。\nアシストを依頼しますか？");
                descriptionTextView.setText("※今アシスト依頼しない場合映像右下にある\n「アシスト依頼する」ボタンから依頼を行えます。");
                descriptionTextView.setBackgroundResource(0);
                isWaiting = false;
                break;
            }
            case STAFFCALL: {
                btn_ok.setVisibility(View.GONE);
                staffLayout.setVisibility(View.VISIBLE);
                titleTextView.setText("スタッフを呼ぶ");
                descriptionTextView.setText("お困りのお問い合わせ内容を選び、\n「スタッフを呼ぶ」 ボタンを押してください。\nその他のお問い合わせは\n「問い合わせ」 ボタンを押してください。");
                descriptionTextView.setBackgroundResource(0);
                isWaiting = false;
                break;
            }
            case ASSIST_WAITING: {
                // Scrolls the page to a y offset of 200 so the wait overlay area is in view;
                // STAFFCALL_WAITING uses 100.
                mainScrollView.smoothScrollTo(0,200);
                btn_ok.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                waitStaffCalledLayout.setVisibility(View.GONE);
                waitTitle.setText("アシスト依頼");
                waitDescription.setText("\nアシスト依頼を送信しました。\n担当スタッフがアシストを行います。\nこの画面のまま、しばらくお待ち下さい。\n");
                // 白枠background消す
                descriptionTextView.setBackgroundResource(0);
                // Marks that an assist has been requested, for callers reading getIsAssist.
                isAssist = true;
                isWaiting = true;
                break;
            }
            case ASSIST_COMPLETE: {
                btn_ok.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.VISIBLE);
                titleTextView.setText("アシスト依頼");
                // Turns each literal backslash-n pair in the server text into a line break, so
                // "a\\nb" shows as two lines, then adds a blank line above and below.
                String newString = description.replace("\\n", "\n");
                descriptionTextView.setText("\n" + newString + "\n");
                descriptionTextView.setBackgroundResource(R.drawable.v_space_staffcall_complete_background);
                descriptionTextView.setTextColor(Color.parseColor("#000000"));
                isWaiting = false;
                break;
            }
            case STAFFCALL_WAITING: {
                mainScrollView.smoothScrollTo(0,100);
                btn_ok.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                waitStaffCalledLayout.setVisibility(View.VISIBLE);
                waitTitle.setText("スタッフを呼ぶ");
                waitDescription.setText("\nスタッフを呼びました。\n担当スタッフが急いで向かっています！\nこの画面のまま、しばらくお待ち下さい。\n");
                // 白枠background消す
                waitDescription.setBackgroundResource(0);
                isWaiting = true;
                // Records that the single staff call has been used, which locks the picker on the
                // next STAFFCALL alert.
                isUseStaffCall = true;
                break;
            }
            case STAFFCALL_COMPLETE: {
                btn_ok.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.VISIBLE);
                staffCalledRadioLayout.setVisibility(View.VISIBLE);
                titleTextView.setText("スタッフを呼ぶ");

                String newString = description.replace("\\n", "\n");
                descriptionTextView.setText("\n" + newString + "\n");
                descriptionTextView.setBackgroundResource(R.drawable.v_space_staffcall_complete_background);
                descriptionTextView.setTextColor(Color.parseColor("#000000"));
                isWaiting = false;
                break;
            }
        }

        // Only radio_1 to radio_6 are looked up here; radio_7 to radio_9 keep whatever enabled
        // state they already have.
        if (type == GameAlertType.STAFFCALL) {
            RadioButton radio_1 = parentView.findViewById(R.id.game_alert_staff_radio_1);
            RadioButton radio_2 = parentView.findViewById(R.id.game_alert_staff_radio_2);
            RadioButton radio_3 = parentView.findViewById(R.id.game_alert_staff_radio_3);
            RadioButton radio_4 = parentView.findViewById(R.id.game_alert_staff_radio_4);
            RadioButton radio_5 = parentView.findViewById(R.id.game_alert_staff_radio_5);
            RadioButton radio_6 = parentView.findViewById(R.id.game_alert_staff_radio_6);

            // radio_3 is shown only when is_tako is set.
            radio_3.setVisibility(InfoHelper.instance.issueAuthData.is_tako ? View.VISIBLE : View.GONE);

            // Once a call has been used, all six reasons are disabled, the selection is cleared,
            // and the button is swapped to a greyed image with a no-op handler.
            if (getInstance().getIsUseStaffCall()) {
                radio_1.setEnabled(false);
                radio_2.setEnabled(false);
                radio_3.setEnabled(false);
                radio_4.setEnabled(false);
                radio_5.setEnabled(false);
                radio_6.setEnabled(false);

                staffRadioGroup.clearCheck();
                btn_staffcall.setBackgroundResource(R.drawable.v_btn_diagram_staff_disabled);
                btn_staffcall.setOnClickListener(GameAlert::onEmptyClick);

            } else {
                radio_1.setEnabled(true);
                radio_2.setEnabled(true);
                radio_3.setEnabled(true);
                radio_4.setEnabled(true);
                radio_5.setEnabled(true);
                radio_6.setEnabled(true);

                // Even after the reset, radio_6 is enabled only while getContinuePlayCount() is
                // above zero; a count of 0 or less leaves it disabled.
                radio_6.setEnabled(!(GameHelper.INSTANCE.getContinuePlayCount() <= 0));

                btn_staffcall.setBackgroundResource(R.drawable.v_btn_diagram_staff);
                btn_staffcall.setOnClickListener(this::onStaffCallClicked);
            }
        }

        if (gameAlertContainer != null) {
            // Waiting types swap the main card for the wait overlay, and every other type does the
            // reverse, so exactly one of the two is visible after each show.
            if (type == GameAlertType.STAFFCALL_WAITING || type == GameAlertType.ASSIST_WAITING) {
                gameAlertContainer.setVisibility(View.GONE);
                waitContainer.setVisibility(View.VISIBLE);
                waitBackground.setVisibility(View.VISIBLE);
            } else {
                gameAlertContainer.setVisibility(View.VISIBLE);
                waitContainer.setVisibility(View.GONE);
                waitBackground.setVisibility(View.GONE);
            }
        }
    }
}
