/*
 * Applies the server's intro-settings response to shared app state at startup and decides how
 * startup continues. setData parses the response data with Gson. It copies the news, login bonus
 * times, banner and image sizes, event numbers, JWT values and the first user record into the
 * shared Globals contents and Prefs. It then either calls the listener's onSuccess on the UI
 * thread or shows an alert that closes the activity, depending on the user level. procAppUpdate
 * separately handles the market-status update type, and setTickerData refreshes only the news
 * list.
 */
package com.valnorex.rakuten.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.braze.Braze;
import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.JsonParse.IntroSetting;
import com.valnorex.rakuten.JsonParse.MarketStatus;
import com.valnorex.rakuten.JsonParse.ResponseBase;
import com.valnorex.rakuten.JsonParse.TickerNewsList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.dialog.Dialog_Alert;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.Contents;
import com.valnorex.rakuten.global.Globals;
import com.valnorex.rakuten.global.LoginBonusDate;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.global.Prefs;
import com.valnorex.rakuten.global.Values;
import com.valnorex.rakuten.shared.ServiceListManager.CampaignBoothManager;
import com.valnorex.rakuten.utils.DebugInfo;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.SUPPORT_COUNTRY;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;

public class IntroSettingHelper {

    /**
     * Callback for the outcome of setData; onSuccess is posted to the UI thread for user levels 1
     * and 4, and a null listener makes that path do nothing.
     */
    public interface IntroSettingListener {
        void onSuccess();

        void onFail();
    }

    private Globals globals;
    private Activity_Base activity;
    private IntroSettingListener introSettingListener;

    public IntroSettingHelper(Activity_Base activity) {
        this.activity = activity;
        this.globals = Globals.getInstance(activity);
    }

    /**
     * Acts on the update type in the market status and returns true only when the forced-update
     * dialog was shown, so the caller can stop normal startup; a null status returns false. Type 2
     * only shows a toast, type 3 switches the server hosts to their review variants, turns on
     * DebugInfo.isSubmit and disables the Braze SDK, and any other type does nothing.
     */
    public static boolean procAppUpdate(final Activity activity, final Globals globals, final MarketStatus data) {
        if (data == null) {
            return false;
        }
        //appUpdate
        Dialog_Alert.AlertResultListener listener = new Dialog_Alert.AlertResultListener() {
            @Override
            public void onConfirmAlertResult() {
                // Opens the update URL in an external viewer as a new task and closes this
                // activity; with an empty URL the activity stays open and a toast reports it.
                String updateUrl = data.update_url;
                if (!TextUtils.isEmpty(updateUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    globals.makeToast("updateUrl is empty");
                }
            }

            @Override
            public void onCancelAlertResult() {
                // This listener is attached only to the forced-update dialog, where cancelling
                // finishes the activity instead of letting startup continue.
                if (data.update_type == 1) {
                    activity.finish();
                }
            }
        };
        int update_type = data.update_type;
        if (update_type == 1) {//force
            Dialog_Alert alert = createDialog(activity, globals,
                    MLString.localized("#intro_update_msg"),
                    MLString.localized("#intro_update"),
                    MLString.localized("#intro_cancel"));
            alert.setAlertListener(listener);
            alert.show();
            return true;
        } else if (update_type == 2) {//recommend
            globals.makeToast(MLString.localized("#intro_update_msg"));
        } else if(update_type == 3) { //stag
            // These Constants fields are static, so the review hosts stay in effect for the rest
            // of the process for any code that reads them afterwards.
            Constants.HOST = Constants.HOST_REVIEW;
            Constants.WEBVIEW_HOST = Constants.WEBVIEW_HOST_REVIEW;
            Constants.INFO_HOST = Constants.INFO_HOST_REVIEW;
            Constants.IMAGE_SERVER = Constants.IMAGE_SERVER_REVIEW;

            DebugInfo.isSubmit = true; //DebugInfo有効化

            Braze.disableSdk(activity);
        }
        return false;
    }

    /**
     * Builds a confirm/cancel alert whose pop animation starts from a 100dp square centred on the
     * screen, and shows it before returning; the caller attaches its listener afterwards. For
     * example, if convertDPtoPX(50) is 150 on a 1080-px-wide screen, the square's left edge is 540
     * - 150 = 390.
     */
    private static Dialog_Alert createDialog(final Activity activity, Globals globals, String msg, String confirmTitle, String cancelTitle) {
        Dialog_Alert alert = new Dialog_Alert(activity);
        alert.setMsg(msg);
        alert.setConfirmTitle(confirmTitle);
        alert.setCancelTitle(cancelTitle);
        alert.setIsUseCancelBtn(true);
        alert.popHelper.setViewLeft((globals.methods.getScreenWidth() / 2) - globals.methods.convertDPtoPX(50));
        alert.popHelper.setViewTop((globals.methods.getScreenHeight() / 2) - globals.methods.convertDPtoPX(50));
        alert.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
        alert.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
        alert.show();
        return alert;
    }

    /**
     * Shows an OK-only alert on the UI thread; confirming or cancelling both finish the activity,
     * so the user cannot continue past it.
     */
    private void showAlert(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog_Alert alert = new Dialog_Alert(activity);
                alert.setMsg(msg);
                alert.setConfirmTitle(MLString.localized("#btn_confirm"));
                alert.setIsUseCancelBtn(false);
                alert.popHelper.setViewLeft((globals.methods.getScreenWidth() / 2) - globals.methods.convertDPtoPX(50));
                alert.popHelper.setViewTop((globals.methods.getScreenHeight() / 2) - globals.methods.convertDPtoPX(50));
                alert.popHelper.setViewWidth(globals.methods.convertDPtoPX(100));
                alert.popHelper.setViewHeight(globals.methods.convertDPtoPX(100));
                alert.show();
                alert.setAlertListener(new Dialog_Alert.AlertResultListener() {
                    @Override
                    public void onConfirmAlertResult() {
                        activity.finish();
                    }

                    @Override
                    public void onCancelAlertResult() {
                        activity.finish();
                    }
                });
            }
        });
    }

    /**
     * Does nothing unless the result code counts as success and result.data parses to a non-null
     * IntroSetting.
     */
    public void setData(ResponseBase result, final String json) {
        if (Values.isSuccessHttp(result.result)) {
            Gson gson = new Gson();
            IntroSetting introSetting =
                    gson.fromJson(result.data, IntroSetting.class);
            if (introSetting == null) {
                return;
            }
            globals.contents.newsList = introSetting.news_list;    //ニュースリスト

            if (introSetting.login_bonus != null) { //ログインボーナス
                // A new list replaces any earlier bonus times; when login_bonus is absent the
                // previous list is kept.
                globals.contents.bonusLoginTime = new ArrayList<>();
                for (String loginTime : introSetting.login_bonus) {
                    globals.contents.bonusLoginTime.add(loginTime);
                }
            }

            // プロモーション情報
            globals.popup_news = introSetting.popup_news;

            // A freshly constructed LoginBonusDate is stored on every successful parse, whatever
            // the response contains.
            LoginBonusDate loginBonusDate = new LoginBonusDate();
            globals.prefs.setLoginBonusDate(loginBonusDate);

            globals.contents.banner_width = introSetting.banner_width;
            globals.contents.banner_height = introSetting.banner_height;
            globals.contents.product_img_width = introSetting.product_img_width;
            globals.contents.product_img_height = introSetting.product_img_height;

            //EventNo
            globals.contents.event_no = introSetting.event_no;
            globals.contents.notice_no = introSetting.notice_no;
            globals.contents.delivery_no = introSetting.delivery_no;

            //JWT
            globals.prefs.setJwtRandStr(introSetting.jwt.rand_str);
            globals.prefs.setJwtAccessToken(introSetting.jwt.access_token);

            //キャンペーンブース
            CampaignBoothManager.getInstance().setAcceptIds(introSetting.campaign_booth_access_ids);

            ArrayList<IntroSetting.UserInfo> userInfo = introSetting.user_info;
            //利用規約の変更バージョン
            globals.contents.agreement_list = introSetting.agreement_list;

            // Only the first user record is read; when user_info is absent, login state and the
            // Braze and Crashlytics identity are left unchanged, and neither a callback nor an
            // alert follows.
            if (userInfo != null) {
                int userId = userInfo.get(0).user_id;
                globals.prefs.setUserId(userId);
                globals.prefs.setUserKey(userInfo.get(0).user_key);
                globals.prefs.setUserNick(userInfo.get(0).user_name);
                globals.prefs.setUserCP(userInfo.get(0).user_point);

                // Braze userId変更
                Braze.getInstance(activity).changeUser(String.valueOf(userInfo.get(0).user_id));
                //Crashlytics UserId変更 ユーザIDを設定
                int id = Prefs.getInstance().getUserId();
                // The Crashlytics user id is read back from Prefs rather than from the record, and
                // it is set only when positive; the isLogin key is set to true either way.
                if (id > 0) {
                    FirebaseCrashlytics.getInstance().setUserId(String.valueOf(id));
                }
                FirebaseCrashlytics.getInstance().setCustomKey("isLogin", true);


                // The level is compared as text. Levels 1 and 4 report success, and 2 and 3 show a
                // closing alert with a localized message. Any other value produces no callback and
                // no alert.
                String levelStr = Integer.toString(userInfo.get(0).user_level);
                globals.prefs.setMailAddress(userInfo.get(0).user_email);
                globals.prefs.setDigitsPhoneNumber(userInfo.get(0).user_phone);
                // The locale and country codes are mapped to the supported-language and
                // supported-country enums before being stored.
                LangUtil.SUPPORT_LANG supportLang = LangUtil.SUPPORT_LANG.toEnum(userInfo.get(0).user_locale);
                globals.prefs.setUserLang(supportLang); // ユーザの言語をセット
                // 国のセット
                SUPPORT_COUNTRY supportCountry = SUPPORT_COUNTRY.codeToEnum(userInfo.get(0).user_country);
                globals.prefs.setUserCountry(supportCountry);

                // Login is marked before the level is checked, so it is also set for levels 2 and
                // 3, which end in the closing alert.
                MyApplication.getInstance().getGlobalData().setLogin(true);

                if (levelStr.equals("1")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (introSettingListener != null) {
                                introSettingListener.onSuccess();
                            }
                        }
                    });
                } else if (levelStr.equals("4")) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (introSettingListener != null) {
                                introSettingListener.onSuccess();
                            }
                        }
                    });
                } else if (levelStr.equals("2")) {
                    //ロック会員
                    showAlert(MLString.localized("#intro_stop_id"));
                } else if (levelStr.equals("3")) {
                    //退会会員
                    showAlert(MLString.localized("#intro_exit_id"));
                }
            }
        }
    }

    public void setIntroSettingListener(IntroSettingListener introSettingListener) {
        this.introSettingListener = introSettingListener;
    }

    /**
     * Unlike setData, this compares the result code directly with 200 and parses the whole json
     * string rather than result.data. It replaces only the news list, and a null parse keeps the
     * existing list.
     */
    public void setTickerData(ResponseBase result, String json) {
        if (result.result == 200) {
            Gson gson = new Gson();
            TickerNewsList tickerNewsList =
                    gson.fromJson(json, TickerNewsList.class);

            if (tickerNewsList != null) {
                globals.contents.newsList = tickerNewsList.news_list;    //ニュースリスト
            }
        }
    }
}
