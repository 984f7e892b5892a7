/*
 * Keeps app-wide session state in memory: the login flag, the consecutive game count, the search
 * text, parent ids and category data per category, and several one-off flags. Category data and
 * parent ids are created lazily on first access. The three service list getters store nothing and
 * forward to the ServiceListManager singleton.
 */
package com.valnorex.rakuten.global;

import android.net.Uri;

import com.valnorex.rakuten.JsonParse.ResponseServiceOthers;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizes;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizesTop;
import com.valnorex.rakuten.fragment.data.GameCategoryDataStruct;
import com.valnorex.rakuten.helper.PrizesLoader;
import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GlobalData {

    /**
     * Created lazily by the parent id methods and replaced wholesale by clearCurrentParentId.
     */
    private HashMap< EnumCategory, String> currentParentIdList;
    private int g_gameNun = 0;
    boolean enableRequestReiew = false;
    private boolean isCampaingBoothWithPoint = false;

    // 検索語句
    private String queryText = "";

    //現在プレイしている
    public Set<String> playingMatomeId = new HashSet<>();



    private boolean _isLogin = false;



    private Uri wakeupUli = null;

    // サービス一覧
    @Deprecated
    public PrizesLoader prizesLoader = new PrizesLoader();



    /**
     * Sized for all categories up front; entries are added on demand by getGameCategoryData.
     */
    Map< EnumCategory , GameCategoryDataStruct > gameCategoryData;

    private boolean isFirstCheckPurchase = false;

    private boolean needRefreshPrizeList = false;

    public GlobalData() {
        gameCategoryData = new HashMap<>(EnumCategory.values().length);
    }

    /**
     * 連続で遊んだゲーム数をカウントアップする
     */
    public void countUpConsecutiveGamesNum(){
        g_gameNun = g_gameNun + 1;
    }

    public int getConsecutiveGamesNum(){
        return g_gameNun;
    }
    public void resetConsecutiveGamesNum(){
        // Resets to 1 rather than 0, so after a reset and one countUp the count reads 2.
        g_gameNun = 1;
    }

    public void setCurrentParentId( EnumCategory category, String parentId) {
        if(currentParentIdList==null)currentParentIdList = new HashMap<>();
        currentParentIdList.put(category, parentId);
    }
    public String getCurrentParentId( EnumCategory category){

        // Creates the map if needed; a category with no stored id returns null.
        if(currentParentIdList==null)currentParentIdList = new HashMap<>();
        if(currentParentIdList.containsKey( category))return  currentParentIdList.get(category);
        return null;
    }
    public void clearCurrentParentId(){
        currentParentIdList = new HashMap<>();
    }

    // ゲームカテゴリデータ
    public GameCategoryDataStruct getGameCategoryData(EnumCategory categoryId ){


        // Creates and stores a fresh GameCategoryDataStruct on the first request, so later calls
        // return that same instance until setGameCategoryData replaces it.
        if( !gameCategoryData.containsKey( categoryId ))
        {
            gameCategoryData.put( categoryId, new GameCategoryDataStruct( categoryId ) );
        }

        return gameCategoryData.get( categoryId );

    }

    public void setGameCategoryData( EnumCategory categoryId, GameCategoryDataStruct data  ) {
        gameCategoryData.put( categoryId, data );
    }

    public void setIsCampaingBoothWithPoint(boolean bool) {
        isCampaingBoothWithPoint = bool;
    }
    public boolean getIsCampaingBoothWithPoint()
    {
        return isCampaingBoothWithPoint;
    }

    public void setQueryText(String text){
        queryText = text;
    }
    // 検索キーワードを一単語ごとにスペースで区切ったリストを返す
    public ArrayList<String> getSearchQueryTextList(){
        // A null or empty query gives an empty list rather than null.
        if(queryText == null || queryText.isEmpty()) return new ArrayList<>();

        // Runs of full-width spaces become one ASCII space first, because the \s split and trim
        // only handle ASCII whitespace. For example, ab, then two full-width spaces, then cd
        // becomes ab cd and then the list [ab, cd].
        String newQuery = queryText.replaceAll("　+"," ").trim();
        // A query made only of spaces is empty after trim and also gives an empty list.
        if (newQuery.isEmpty()) return new ArrayList<>();
        String[] str = newQuery.split("[\\s]+");

        return new ArrayList<>(Arrays.asList(str));
    }

    // サービス一覧
    public ResponseServicePrizes getServicePrizes(){
        // Each call reads whatever response the ServiceListManager singleton currently holds.
        return ServiceListManager.getInstance().getServiceListResponse();
    }
    public ResponseServicePrizesTop getServicePrizesTop(){
        return ServiceListManager.getInstance().getTopDataResponse();
    }
    public ResponseServiceOthers getServiceOthers(){
        return ServiceListManager.getInstance().getOthersDataResponse();
    }

    public boolean isLogin() {
        return _isLogin;
    }

    public void setLogin(boolean login) {
        _isLogin = login;
    }

    public boolean isEnableRequestReiew() {
        return enableRequestReiew;
    }

    public void setEnableRequestReiew(boolean enableRequestReiew) {
        this.enableRequestReiew = enableRequestReiew;
    }

    public void setWakeupUli(Uri dataUri) {
        this.wakeupUli = dataUri;
    }

    public Uri getWakeupUli(){
        return wakeupUli;
    }

    public boolean isFirstCheckPurchase() {
        return isFirstCheckPurchase;
    }

    /**
     * One-way flag: no member here sets it back to false.
     */
    public void setFirstCheckPurchase() {
        isFirstCheckPurchase = true;
    }

    public void setNeedRefreshPrizeList(boolean needRefreshPrizeList){
        this.needRefreshPrizeList = needRefreshPrizeList;
    }
    public boolean isNeedRefreshPrizeList(){
        return this.needRefreshPrizeList;
    }
}
