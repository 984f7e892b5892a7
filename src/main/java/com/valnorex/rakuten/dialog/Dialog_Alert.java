/*
 * Custom alert pop-up with a title, a message and one or two buttons, animated in and out by
 * PopAnimationHelper. Callers set the title, message, button labels, cancel-button use and result
 * listener before show, because onCreate reads those fields to build the view. A button tap runs
 * the exit animation with an AlertAnimFinishListener. When the animation ends, that listener calls
 * invokeConfirmListener or invokeCancelListener to reach the result listener.
 */
package com.valnorex.rakuten.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.component.StyledTextView;
import com.valnorex.rakuten.helper.PopAnimationHelper;

public class Dialog_Alert extends Dialog implements View.OnClickListener{


    private RelativeLayout popLayout;

    private StyledTextView pop_title;
    private StyledTextView pop_text;
    private StyledTextView btn_confirm;
    private StyledTextView btn_cancel;

    private String title = "";
    private String msg = "";
    private String cancelTitle = "";
    private String confirmTitle = "";
    private boolean isUseCancelBtn = true;

    public PopAnimationHelper popHelper;
    private Context context;
    private AlertResultListener alertListener;

    /**
     * The final setCancelable(false) leaves the dialog non-cancelable, even though touch-outside
     * cancel was enabled just before.
     */
    public Dialog_Alert(Context context) {

        super(context);
        this.context = context;
        popHelper = new PopAnimationHelper(context, this);
        setCanceledOnTouchOutside(true);
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        setLayout();
        setInit();
    }

    /**
     * An empty title hides the title view, and empty button labels keep the layout's text. With
     * the cancel button shown, confirm uses the dialog_confirm_btn color with black text. Alone,
     * confirm takes the dialog_cancel_btn color with white text.
     */
    public void setInit() {

        if ("".equals(title))
            pop_title.setVisibility(View.GONE);

        else {
            pop_title.setText(title);
            pop_title.setVisibility(View.VISIBLE);
        }
        
        pop_text.setText(msg);

        if (cancelTitle.length() > 0) {
            btn_cancel.setText(cancelTitle);
        }

        if (confirmTitle.length() > 0) {
            btn_confirm.setText(confirmTitle);
        }

        if (isUseCancelBtn) {
            btn_cancel.setVisibility(View.VISIBLE);
            btn_confirm.setBackgroundColor(context.getColor(R.color.dialog_confirm_btn));
            btn_confirm.setTextColor(context.getColor(R.color.black));
        } else {
            btn_cancel.setVisibility(View.GONE);
            btn_confirm.setBackgroundColor(context.getColor(R.color.dialog_cancel_btn));
            btn_confirm.setTextColor(context.getColor(R.color.white));
        }

        popHelper.setPopLayout(popLayout);
        popHelper.startAnimation();
    }

    /**
     * Skips showing when the dialog is already showing, or when MyApplication reports no visible
     * activity and the owning activity is finishing. The cast requires an Activity context.
     */
    @Override
    public void show() {

        if((!MyApplication.isActivityVisible() && ((Activity) context).isFinishing()) || isShowing()) {
            return;
        }

        super.show();
    }

    private void setLayout() {

        popLayout = findViewById(R.id.popLayout);

        pop_title = findViewById(R.id.pop_title);
        pop_text = findViewById(R.id.pop_text);

        btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        btn_confirm = findViewById(R.id.btn_confirm);
        btn_confirm.setOnClickListener(this);
    }

    /**
     * Back runs the exit animation with no finish listener, so neither result callback fires.
     */
    @Override
    public void onBackPressed() {

        //알림창이 띄워져있는동안 Back키 눌렀을경우 아무 이벤트를 발생시키지 않는다
        popHelper.runExitAnimation(null);
    }

    @Override
    public void onClick(View view) {

        switch(view.getId()) {

            case R.id.btn_confirm:
                popHelper.runExitAnimation(new AlertAnimFinishListener(this,1));
                break;

            case R.id.btn_cancel:
                popHelper.runExitAnimation(new AlertAnimFinishListener(this,0));
                break;
        }
    }

    /**
     * Changes the shown text directly, so it works only after onCreate has found pop_text. setMsg,
     * by contrast, stores text for the next build.
     */
    public void updateMessage(String msg) {
        pop_text.setText(msg);
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Turns each two-character backslash-n sequence into a real line break, so "a\\nb" as received
     * shows as two lines.
     */
    public void setMsg(String msg) {
        this.msg = msg.replace("\\n", "\n");
    }

    public void setCancelTitle(String cancelTitle) {
        this.cancelTitle = cancelTitle;
    }

    public void setConfirmTitle(String confirmTitle) {
        this.confirmTitle = confirmTitle;
    }

    public void setAlertListener(AlertResultListener alertListener) {

        this.alertListener = alertListener;
    }

    public void setIsUseCancelBtn(boolean isUseCancelBtn) {

        this.isUseCancelBtn = isUseCancelBtn;
    }

    /**
     * Static entry points that let AlertAnimFinishListener reach the private notify methods. Both
     * do nothing when no listener was set.
     */
    public static void invokeConfirmListener(Dialog_Alert dialog) {

        dialog.notifyConfirmResult();
    }

    private void notifyConfirmResult() {

        if(null != alertListener) {
            alertListener.onConfirmAlertResult();
        }
    }

    public static void invokeCancelListener(Dialog_Alert dialog) {

        dialog.notifyCancelResult();
    }

    private void notifyCancelResult() {

        if(null != alertListener) {
            alertListener.onCancelAlertResult();
        }
    }

    // -----------------------  Listener -----------------------
    public interface AlertResultListener {

        void onConfirmAlertResult();
        void onCancelAlertResult();
    }
}
