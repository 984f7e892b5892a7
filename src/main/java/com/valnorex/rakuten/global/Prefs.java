/*
 * Persists user, login, settings and game flags in one private SharedPreferences file through a
 * process-wide singleton. init must run first, because getInstance returns null until then, and
 * the constructor fills the static pref and editor that every accessor uses. Preference setters
 * write through the shared editor and commit at once, so the value is stored when the call
 * returns. Getters fall back to fixed defaults when a key was never written. The play-ticket list
 * is kept only in memory and is lost when the process ends.
 */
package com.valnorex.rakuten.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valnorex.rakuten.JsonParse.PlayTicketInfo;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.utils.LangUtil;
import com.valnorex.rakuten.utils.SUPPORT_COUNTRY;
import com.google.gson.Gson;

import java.util.ArrayList;

public class Prefs {
    /**
     * Static, so all accessors share the one preferences handle and editor created by the first
     * init.
     */
    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    public static final String PREF_KEY = "RCATCH";
    public static final String PREF_KEY_LINK = "PREF_KEY_LINK";

    private static final String PREF_KEY_PHPSESSID = "PREF_KEY_PHPSESSID";

    private static Prefs inst;

    /**
     * Returns null until init has been called.
     */
    public static Prefs getInstance() {
        return inst;
    }

    public static int PRIVATE_MODE = Context.MODE_PRIVATE;


    /**
     * Only the first call creates the instance; later calls do nothing, whatever Context they
     * pass.
     */
    public static void init(Context ctx) {
        if (null == inst) {
            inst = new Prefs(ctx);
        }
    }

    private Prefs(Context ctx) {
        // MODE_PRIVATE makes the file readable only by this app.
        pref = ctx.getSharedPreferences(PREF_KEY, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Removes every key stored in the file; the in-memory ticket list is not touched.
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    /**
     * These strings are the key names inside the preferences file; renaming one makes existing
     * saved values fall back to their defaults.
     */
    private final String PREF_USER_ID = "PREF_USER_ID";
    private final String PREF_USER_KEY = "PREF_USER_KEY";
    private final String PREF_USER_NICK = "PREF_USER_NICK";
    private final String PREF_USER_CP = "PREF_USER_CP";

    private final String PREF_KEY_VIBE_PETTERN = "PREF_KEY_VIBE_PETTERN";
    private final String PREF_KEY_SOUND_MUTE = "PREF_KEY_SOUND_MUTE";

    private final String PREF_KEY_MAIL_ADDRESS = "PREF_KEY_MAIL_ADDRESS";
    private final String PREF_KEY_DIGITS_PHONE_NUMBER = "PREF_KEY_DIGITS_PHONE_NUMBER";
    private final String PREF_KEY_AUTO_LOGIN = "PREF_KEY_AUTO_LOGIN";
    private final String PREF_KEY_PASSWORD = "PREF_KEY_PASSWORD";
    private final String PREF_KEY_OAUTH_LOGIN_TYPE = "PREF_KEY_OAUTH_LOGIN_TYPE";
    private final String PREF_KEY_OAUTH_TOKEN = "PREF_KEY_OAUTH_TOKEN";
    private final String PREF_KEY_ID_TOKEN = "PREF_KEY_ID_TOKEN";
    private final String PREF_KEY_OAUTH_PROVIDER_ID = "PREF_KEY_OAUTH_PROVIDER_ID";
    private final String PREF_KEY_OAUTH_PROVIDER_SECRET = "PREF_KEY_OAUTH_PROVIDER_SECRET";
    private final String PREF_KEY_WEBVIEW_URL = "PREF_KEY_WEBVIEW_URL";
    private final String PREF_KEY_PRIZELIST_INDEX = "PREF_KEY_PRIZELIST_INDEX";

    private final String PREF_KEY_USER_LANG = "PREF_KEY_USER_LANG";
    private final String PREF_KEY_USER_COUNTRY = "PREF_KEY_USER_COUNTRY";

    private final String PREF_KEY_BILLING_ITEM_ID = "PREF_KEY_BILLING_ITEM_ID";
    private final String PREF_KEY_BILLING_USER_ID = "PREF_KEY_BILLING_USER_ID";
    private final String PREF_KEY_BILLING_FLAG = "PREF_KEY_BILLING_FLAG";
    private final String PREF_KEY_PENDING_BILLING_FLAG = "PREF_KEY_BILLING_FLAG";

    private final String PREF_KEY_ADID = "PREF_KEY_ADID";

    private final String PREF_KEY_IS_SHOW_PLAY_GUIDE = "PREF_KEY_IS_SHOW_PLAY_GUIDE";

    private final String PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY = "PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY";
    private final String PREF_KEY_RESERVE_SERVICE_CODE = "PREF_KEY_RESERVE_SERVICE_CODE";
    private final String PREF_KEY_RESERVE_PRODUCT_IDX = "PREF_KEY_RESERVE_PRODUCT_IDX";
    private final String PREF_KEY_HIDE_RESERVE_ALERT = "PREF_KEY_HIDE_RESERVE_ALERT";

    private final String PREF_KEY_ENTER_GAME_FINISH = "PREF_KEY_ENTER_GAME_FINISH";

    private final String PREF_KEY_JWT_RAND_STR = "PREF_KEY_JWT_RAND_STR";
    private final String PREF_KEY_JWT_ACCESS_TOKEN = "PREF_KEY_JWT_ACCESS_TOKEN";

    private final String PREF_KEY_LOGIN_BONUS_DATE = "PREF_KEY_LOGIN_BONUS_DATE";

    private final String PREF_KEY_REQUESTED_PUSH_PERMISSION = "PREF_KEY_REQUESTED_PUSH_PERMISSION";

    /**
     * Set by setUserTicketList and never written to preferences, so it starts empty each time the
     * process starts.
     */
    ArrayList<PlayTicketInfo> playTicketInfoList = new ArrayList<PlayTicketInfo>();

    /**
     * Boxed Boolean, but never null, because getBoolean returns the default false when the key is
     * unset.
     */
    public Boolean getLink() {
        return pref.getBoolean(PREF_KEY_LINK, false);
    }

    public void setLink(boolean flag) {
        editor.putBoolean(PREF_KEY_LINK, flag);

        editor.commit();
    }

    public String getMailAddress() {
        // String getters return "" rather than null when the key was never written.
        return pref.getString(PREF_KEY_MAIL_ADDRESS, "");
    }

    public void setMailAddress(String mailAddr) {
        editor.putString(PREF_KEY_MAIL_ADDRESS, mailAddr);
        editor.commit();
    }

    public boolean getAutoLoginFlag() {
        return pref.getBoolean(PREF_KEY_AUTO_LOGIN, false);
    }

    public void setAutoLoginFlag(boolean flag) {
        editor.putBoolean(PREF_KEY_AUTO_LOGIN, flag);
        editor.commit();
    }

    public void setPHPSESSID(String val)
    {
        editor.putString(PREF_KEY_PHPSESSID,val);
        editor.commit();
    }

    public String getPHPSESSID()
    {
        return pref.getString(PREF_KEY_PHPSESSID,"");
    }

    /**
     * An empty or null number is ignored, so any previously saved number stays in place.
     */
    public void setDigitsPhoneNumber(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return;
        }

        editor.putString(PREF_KEY_DIGITS_PHONE_NUMBER, phoneNum);
        editor.commit();
    }

    public void setPassword(String password) {
        editor.putString(PREF_KEY_PASSWORD, password);
        editor.commit();
    }

    public String getPassword() {
        return pref.getString(PREF_KEY_PASSWORD, "");
    }

    public void setOAuthLogin(final SNSLoginType snsLoginType) {
        editor.putInt(PREF_KEY_OAUTH_LOGIN_TYPE, snsLoginType.getId());
        editor.commit();
    }

    public SNSLoginType getOAuthLoginType() {
        // Reads 0 when no login type was saved, and maps the stored int back through
        // SNSLoginType.valueOf.
        return SNSLoginType.valueOf(pref.getInt(PREF_KEY_OAUTH_LOGIN_TYPE, 0));
    }

    public void setAccessToken(final String accessToken) {
        editor.putString(PREF_KEY_OAUTH_TOKEN, accessToken);
        editor.commit();
    }

    public String getAccessToken() {
        return pref.getString(PREF_KEY_OAUTH_TOKEN, "");
    }

    public void setIdToken(final String idToken) {
        editor.putString(PREF_KEY_ID_TOKEN, idToken);
        editor.commit();
    }

    public String getIdToken() {
        return pref.getString(PREF_KEY_ID_TOKEN, "");
    }

    public void setOAuthProviderID(final String id) {
        editor.putString(PREF_KEY_OAUTH_PROVIDER_ID, id);
        editor.commit();
    }

    public String getOAuthProviderID() {
        return pref.getString(PREF_KEY_OAUTH_PROVIDER_ID, "");
    }

    public void setOAuthProviderSecret(final String secret) {
        editor.putString(PREF_KEY_OAUTH_PROVIDER_SECRET, secret);
        editor.commit();
    }

    public String getOAuthProviderSecret() {
        return pref.getString(PREF_KEY_OAUTH_PROVIDER_SECRET, "");
    }


    public String getWebViewUrl() {
        return pref.getString(PREF_KEY_WEBVIEW_URL, "");
    }

    public void setWebViewUrl(String userId) {
        editor.putString(PREF_KEY_WEBVIEW_URL, userId);
        editor.commit();
    }

    public int getPrizeListIndex() {
        return pref.getInt(PREF_KEY_PRIZELIST_INDEX, 0);
    }

    public void setPrizeListIndex(int idx) {
        editor.putInt(PREF_KEY_PRIZELIST_INDEX, idx);
        editor.commit();
    }

    /**
     * Reads back as 0 when no user id has been saved.
     */
    public void setUserId(int userId) {
        editor.putInt(PREF_USER_ID, userId);
        editor.commit();
    }

    public int getUserId() {
        return pref.getInt(PREF_USER_ID, 0);
    }

    public void setUserKey(String userKey) {
        editor.putString(PREF_USER_KEY, userKey);
        editor.commit();
    }

    public String getUserKey() {
        return pref.getString(PREF_USER_KEY, "");
    }

    public void setUserNick(String userKey) {
        editor.putString(PREF_USER_NICK, userKey);
        editor.commit();
    }

    public void setSoundMute(boolean flag) {
        editor.putBoolean(PREF_KEY_SOUND_MUTE, flag);
        editor.commit();
    }

    public boolean getSoundMute() {
        return pref.getBoolean(PREF_KEY_SOUND_MUTE, false);
    }

    /**
     * Copies up to the first three entries in list order; a list shorter than three is copied
     * whole.
     */
    public ArrayList<PlayTicketInfo> getFirst3Ticket() {
        ArrayList<PlayTicketInfo> ret = new ArrayList<>();
        int count = 0;
        for (PlayTicketInfo playTicketInfo : playTicketInfoList) {
            if (count == 3) break;

            ret.add(playTicketInfoList.get(count));
            count++;
        }
        return ret;
    }


    /**
     * Sums num over the entries from the fourth onward, the complement of getFirst3Ticket.
     * Example: nums 2, 1, 4, 5, 3 give 5 + 3 = 8, while getUserTicketCount gives 15.
     */
    public int getTicketlater3Count()
    {
        int count = 0;
        int index = 0;
        for (PlayTicketInfo playTicketInfo : playTicketInfoList) {
            // index is incremented on every pass, so the entries at indexes 0 to 2 are skipped.
            if(index++ < 3)
            {
                continue;
            }
            count += playTicketInfo.num;
        }
        return count;
    }

    /**
     * Totals num over the whole in-memory list; the result is 0 when no list has been set.
     */
    public int getUserTicketCount() {
        int count = 0;
        for (PlayTicketInfo playTicketInfo : playTicketInfoList) {
            count += playTicketInfo.num;
        }
        return count;
    }

    public String getUserNick() {
        return pref.getString(PREF_USER_NICK, "");
    }

    public void setUserCP(int userCP) {
        editor.putInt(PREF_USER_CP, userCP);
        editor.commit();
    }

    public int getUserCP() {
        return pref.getInt(PREF_USER_CP, 0);
    }

    public LangUtil.SUPPORT_LANG getUserLang() {
        // An unset key gives the empty string, which maps to unknown before toEnum is tried.
        String strLang = pref.getString(PREF_KEY_USER_LANG, "");
        if(strLang.isEmpty()) {
            return LangUtil.SUPPORT_LANG.unknown;
        }
        return LangUtil.SUPPORT_LANG.toEnum(strLang);
    }

    public void setUserLang(LangUtil.SUPPORT_LANG lang) {
        // Stored as the enum's toString text, which getUserLang passes back into toEnum.
        editor.putString(PREF_KEY_USER_LANG, lang.toString());
        editor.commit();
    }

    public SUPPORT_COUNTRY getUserCountry() {
        // The country is stored as its numeric code; 0 goes to codeToEnum when none was saved.
        int countryCode = pref.getInt(PREF_KEY_USER_COUNTRY, 0);
        return SUPPORT_COUNTRY.codeToEnum(countryCode);
    }

    public void setUserCountry(SUPPORT_COUNTRY country) {
        editor.putInt(PREF_KEY_USER_COUNTRY, country.getCountryCode());
        editor.commit();
    }




    public int getVibePettern() {
        // Defaults to 1 when no pattern has been saved.
        return pref.getInt(PREF_KEY_VIBE_PETTERN, 1);
    }

    public void setVibePettern(int vibe) {
        // Wraps non-negative input into 0 to 2, so 4 becomes 1 and 5 becomes 2. Java's % keeps the
        // sign of negative input, so -1 stays -1.
        vibe = vibe % 3;

        editor.putInt(PREF_KEY_VIBE_PETTERN, vibe);
        editor.commit();
    }

    public void setADID(String adid) {
        editor.putString(PREF_KEY_ADID, adid);
        editor.commit();
    }

    public String getADID() {
        return pref.getString(PREF_KEY_ADID, "");
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list are seen by the
     * ticket getters.
     */
    public void setUserTicketList(ArrayList<PlayTicketInfo> ticketList) {
        playTicketInfoList = ticketList;
    }

    /**
     * Returns the same list object held here, not a copy.
     */
    public ArrayList<PlayTicketInfo> getUserTicketList() {
        return playTicketInfoList;
    }

    public Boolean getIsShowPlayGuide() {
        return pref.getBoolean(PREF_KEY_IS_SHOW_PLAY_GUIDE, false);
    }

    public void setIsShowPlayGuide(Boolean b) {
        editor.putBoolean(PREF_KEY_IS_SHOW_PLAY_GUIDE, b);
        editor.commit();
    }

    public void setSimpleLoginKey(String key){
        editor.putString(PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY, key);
        editor.commit();
    }

    public String getSimpleLoginKey(){
        return pref.getString(PREF_KEY_OAUTH_SIMPLE_LOGIN_KEY, "");
    }

    public String getReserveServiceCode(){
        return pref.getString(PREF_KEY_RESERVE_SERVICE_CODE, "");
    }

    public void setReserveServiceCode(String key){
        editor.putString(PREF_KEY_RESERVE_SERVICE_CODE, key);
        editor.commit();
    }

    /**
     * Reads 0 when no reserve product index was saved.
     */
    public int getReserveProductIdx(){
        return pref.getInt(PREF_KEY_RESERVE_PRODUCT_IDX, 0);
    }

    public void setReserveProductIdx(int idx){
        editor.putInt(PREF_KEY_RESERVE_PRODUCT_IDX, idx);
        editor.commit();
    }

    public boolean getHideReserveAlert(){
        return pref.getBoolean(PREF_KEY_HIDE_RESERVE_ALERT, false);
    }

    public void setHideReserveAlert(boolean flag){
        editor.putBoolean(PREF_KEY_HIDE_RESERVE_ALERT, flag);
        editor.commit();
    }

    public boolean getEnterGameFinish(){
        return pref.getBoolean(PREF_KEY_ENTER_GAME_FINISH, false);
    }

    public void setEnterGameFinish(boolean flag){
        editor.putBoolean(PREF_KEY_ENTER_GAME_FINISH, flag);
        editor.commit();
    }

    /**
     * Gson serializes the whole object to JSON, which is stored as one string.
     */
    public void setLoginBonusDate(@NonNull LoginBonusDate d) {
        Gson gson = new Gson();
        String json = gson.toJson(d);
        editor.putString(PREF_KEY_LOGIN_BONUS_DATE, json);
        editor.commit();
    }

    public @NonNull LoginBonusDate getLoginBonusDate() {
        // A missing or empty entry yields a new LoginBonusDate rather than null.
        String json = pref.getString(PREF_KEY_LOGIN_BONUS_DATE, "");
        if(TextUtils.isEmpty(json)) {
            return new LoginBonusDate();
        }

        Gson gson = new Gson();
        LoginBonusDate date = gson.fromJson(json, LoginBonusDate.class);
        return date;
    }

    /**
     * Resets the login type to NONE and empties every stored OAuth credential; each setter commits
     * on its own, so this makes five separate commits.
     */
    public void clearOAuthLogin() {
        this.setOAuthLogin(SNSLoginType.NONE);
        this.setAccessToken("");
        this.setOAuthProviderID("");
        this.setOAuthProviderSecret("");
        this.setIdToken("");
    }

    /**
     * Only ever stores true; apart from clear, nothing here sets the flag back.
     */
    public void setRequestedPermission() {
        editor.putBoolean(PREF_KEY_REQUESTED_PUSH_PERMISSION, true);
        editor.commit();
    }

    public boolean getRequestedPermission() {
        return pref.getBoolean(PREF_KEY_REQUESTED_PUSH_PERMISSION, false);
    }


    public void setJwtRandStr(String randStr){
        editor.putString(PREF_KEY_JWT_RAND_STR, randStr);
        editor.commit();
    }

    public String getJwtRandStr(){
        return pref.getString(PREF_KEY_JWT_RAND_STR, "");
    }

    public void setJwtAccessToken(String val){
        editor.putString(PREF_KEY_JWT_ACCESS_TOKEN, val);
        editor.commit();
    }

    public String getJwtAccessToken(){
        return pref.getString(PREF_KEY_JWT_ACCESS_TOKEN, "");
    }
    /**
     * Both the reset and the save methods store GameHelper's current continue-play count under
     * this key.
     */
    private final String ASSIST_REQUEST_PLAY_CONUT = "ASSIST_REQUEST_PLAY_COUNT";
    public void resetAssistRecuestedCount(){
        // Writes the same value as saveAssistRequestedCount: the continue-play count at the moment
        // of the call.
        editor.putInt(ASSIST_REQUEST_PLAY_CONUT, GameHelper.INSTANCE.getContinuePlayCount());
        editor.commit();
    }
    public void saveAssistRequestedCount(){
        editor.putInt(ASSIST_REQUEST_PLAY_CONUT, GameHelper.INSTANCE.getContinuePlayCount());
        editor.commit();
    }
    public int getAssistRequestedCount(){
        // Returns -1 when nothing has been stored under this key.
        return pref.getInt(ASSIST_REQUEST_PLAY_CONUT, -1);
    }
}
