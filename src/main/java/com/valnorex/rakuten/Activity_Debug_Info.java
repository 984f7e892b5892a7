/*
 * Drives a debug screen whose buttons all route through onClick, which picks an action by view id.
 * Actions include showing the DebugInfo log, appending system and login details to it, switching
 * the display language and starting a purchase. Other actions are a deliberate crash and returning
 * to the previous screen. A switch toggles the login bonus debug mode. Anything that writes to the
 * log must call refleshLog afterwards, because the text view shows only what was read at the last
 * refresh.
 */
package com.valnorex.rakuten;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.LoginBonusDate;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.SNSLoginType;
import com.valnorex.rakuten.utils.DebugInfo;
import com.valnorex.rakuten.utils.LangUtil;

/**
 * デバッグ情報表示用Activity
 */
public class Activity_Debug_Info extends AppCompatActivity implements View.OnClickListener {

    /**
     * Every button is registered with this activity as its listener. A new button therefore needs
     * both a registration here and a matching case in onClick.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_info);

        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        Button btnSysInfo = (Button) findViewById(R.id.btnSystemInfo);
        btnSysInfo.setOnClickListener(this);

        Button btnReflesh = (Button) findViewById(R.id.btnReflesh);
        btnReflesh.setOnClickListener(this);

        ((Button) findViewById(R.id.btJa)).setOnClickListener(this);
        ((Button) findViewById(R.id.btEn)).setOnClickListener(this);
        ((Button) findViewById(R.id.btZhHans)).setOnClickListener(this);
        ((Button) findViewById(R.id.btZhHant)).setOnClickListener(this);

        ((Button) findViewById(R.id.btn_carash)).setOnClickListener(this);


        ((Button) findViewById(R.id.bt_purchase)).setOnClickListener(this);
        ((Button) findViewById(R.id.bt_retry_purchase)).setOnClickListener(this);

        ((Switch)findViewById(R.id.loginBonusIsDebug)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each flip of the switch writes its state straight into LoginBonusDate. Nothing
                // reads the current mode back, so the switch starts in its layout default.
                LoginBonusDate.setDebugMode(isChecked);
            }
        });


        // スクロール有効化
        ((TextView)findViewById(R.id.tvDebugInfo)).setMovementMethod(ScrollingMovementMethod.getInstance());

        // The saved user language is applied before the first log fill, so the language label is
        // correct from the start.
        setLang(LangUtil.getUserSettingLang());
        refleshLog();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The transition is overridden in onPause, so the fade pair also applies when this screen
        // is left by finish() from the back button.
        overridePendingTransition(R.anim.activity_fadein_enter, R.anim.activity_fadeout_exit);
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Replaces the whole text with the current log contents instead of appending, so repeated
     * calls never duplicate lines.
     */
    private void refleshLog(){
        TextView tv = (TextView)findViewById(R.id.tvDebugInfo);
        tv.setText(DebugInfo.getLogText());
    }

    private void setSystemInfoToLog(){
        Globals g = Globals.getInstance(this);

        // When this check fails, nothing is logged and the view is not refreshed.
        if(!g.methods.isEnabelViewDebugInfo()){
            return;
        }

        DebugInfo.log("build::", "release / jp.cloud_catcher.google");

        DebugInfo.log("user id =", String.valueOf(Prefs.getInstance().getUserId()));

        DebugInfo.log("nick name =", g.prefs.getUserNick());

        // バージョン
        DebugInfo.log("ver =", "2.5.8 2050802");

        // ログイン情報
        String simpleKey = g.prefs.getSimpleLoginKey();
        String mail = g.prefs.getMailAddress();
        SNSLoginType loginType = g.prefs.getOAuthLoginType();
        // Order decides the reported login type: a simple key wins over an SNS type, which wins
        // over a mail address. A user holding both a simple key and a mail address is logged as
        // "simple".
        if(!TextUtils.isEmpty(simpleKey)) {
            DebugInfo.log("login:", "simple");
        }else if(loginType != null && loginType != SNSLoginType.NONE){
            DebugInfo.log("login:", "sns / " + loginType.getProviderName());
        }else if(!TextUtils.isEmpty(mail)){
            DebugInfo.log("login:", "email " + g.prefs.getMailAddress() + "/****" );
        }else{
            DebugInfo.log("login:", "unknown");
        }

        // 申請モード
        DebugInfo.log("submit mode", String.valueOf(DebugInfo.isSubmit));

		refleshLog();
    }


    /**
     * MLString switches the language first, then the enum's toString is shown as the current
     * language label.
     */
    private void setLang(LangUtil.SUPPORT_LANG lang){
        MLString.chageLang(this, lang);
        ((TextView)findViewById(R.id.tvCurrentLang)).setText(lang.toString());
    }


    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
			case R.id.btn_carash:
                // The exception is not caught here, so it propagates out of the click handler.
                throw new RuntimeException("Test Crash");
			case R.id.btn_back:
				finish();
				break;
			case R.id.btnSystemInfo:
				setSystemInfoToLog();
				break;
			case R.id.btnReflesh:
				refleshLog();
				break;
			case R.id.btJa:
                setLang(LangUtil.SUPPORT_LANG.ja);
				break;
            case R.id.btEn:
                setLang(LangUtil.SUPPORT_LANG.en);
                break;
            case R.id.btZhHans:
                setLang(LangUtil.SUPPORT_LANG.zhHans);
                break;
            case R.id.btZhHant:
                setLang(LangUtil.SUPPORT_LANG.zhHant);
                break;

            case R.id.bt_purchase:
                String itemId = ((EditText)findViewById(R.id.text_purchase_id)).getText().toString();
                // An empty field returns without logging anything or starting a purchase.
                if(TextUtils.isEmpty(itemId)){
                    return;
                }

                DebugInfo.log("##purchase", "item id:" + itemId);
                Activity_Purchase.startPurchaseActivity(this, itemId);

                break;

            case R.id.bt_retry_purchase:
                // Passes an empty item id, which the bt_purchase branch never does.
                Activity_Purchase.startPurchaseActivity(this, "");
                break;
        }
	}

}
