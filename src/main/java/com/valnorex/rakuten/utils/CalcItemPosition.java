/*
 * Maps list adapter positions to rows for a prize list that mixes a header, an optional banner,
 * footers and items drawn from up to three lists. calc caches the tab, matome id, banner presence
 * and new-prize count, and getItemCount, getItemViewType and getItem read those cached flags, so
 * calc must run before them whenever any input changes. Whether a search is active is not cached;
 * it is read from the global data on every call. The richest layout applies only on the TOP tab
 * with no matome id and no search; every other case is listData, possibly preceded by one banner
 * or back-button row.
 */
package com.valnorex.rakuten.utils;

import android.text.TextUtils;

import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.global.EnumCategory;

import java.util.ArrayList;

public class CalcItemPosition {

    private boolean isCategoryTypeTOP;
    private boolean isMatomeTop;
    private boolean isExistBanner;
    private int newPrizeNum;
    private EnumCategory currentTab;
    private String matomeParentId;
    
    public CalcItemPosition() {
    }

    /**
     * All four inputs are compared and, if any differs, all the cached fields are rewritten
     * together so the derived flags never mix old and new inputs; a null or empty matomeId counts
     * as the matome top.
     */
    public void calc(EnumCategory _currentTab, String matomeId, boolean exist_banner, int curNewPrizeNum) {
        if (currentTab != _currentTab || !equalString(matomeParentId,matomeId) || isExistBanner != exist_banner || newPrizeNum != curNewPrizeNum) {
            currentTab = _currentTab;
            matomeParentId = matomeId;
            isCategoryTypeTOP = (_currentTab == EnumCategory.TOP);
            isMatomeTop = TextUtils.isEmpty(matomeId);
            isExistBanner = exist_banner;
            newPrizeNum = curNewPrizeNum;
        }
    }

    /**
     * Null-safe string comparison: two nulls are equal, one null is unequal, otherwise
     * String.equals decides.
     */
    public static boolean equalString(String s1, String s2) {
        if ((s1 == null) && (s2 == null)) return true;
        if ((s1 == null) || (s2 == null)) return false;
        return (s1.equals(s2));
    }

    private boolean isSearching(){
        return !MyApplication.getInstance().getGlobalData().getSearchQueryTextList().isEmpty();
    }

    private boolean isShowBanner() {
        return  (isExistBanner) && isMatomeTop;
    }
    private boolean isShowHeaderSpecial() {
        return isCategoryTypeTOP && (isMatomeTop) && !isSearching();
    }
    private boolean isShowHeaderNewPrize() {
        return isCategoryTypeTOP && (isMatomeTop) && !isSearching();
    }
    private boolean isShowHeaderBackButton() {
        return ((!isMatomeTop) && !isSearching());
    }
    private boolean isShowFooterMore() {
        return isCategoryTypeTOP && (isMatomeTop) && !isSearching();
    }

    /**
     * The result must match the rows getItem and getItemViewType can address. Example on the TOP
     * layout with a banner, byMatomeNum 3 and byParentNum 4: 1 header + 1 banner + 3 + 2 footer
     * rows + 4 = 11.
     */
    public int getItemCount(int byMatomeNum, int byParentNum, int defaultNum) {
        int itemCount = 0;
        // 特設や未確認が存在するのでカウントする特殊処理
        if (isCategoryTypeTOP && (isMatomeTop) && !isSearching()) {
            // ヘッダー
            itemCount++;
            // バナー
            if (isExistBanner) {
                itemCount++;
            }
            itemCount += byMatomeNum;
            // フッター
            itemCount += 2; // もっと見るボタン
            itemCount += byParentNum;
        } else if (isCategoryTypeTOP && !isSearching()) {
            itemCount = defaultNum;
            // トップでないことまとめ一覧スクロールヘッダー格納
            itemCount++;
        } else if (isCategoryTypeTOP && isSearching()) {
            itemCount = defaultNum;
            if (isShowBanner()) {
                itemCount++;
            }
        } else {
            if (isMatomeTop) {
                itemCount = defaultNum;
                if (isExistBanner) {
                    itemCount++;
                }
            } else {
                itemCount = defaultNum;
                // トップでないことまとめ一覧スクロールヘッダー格納 (not shown while searching)
                if (!isSearching()) {
                    itemCount++;
                }
            }
        }
        return itemCount;
    }

    /**
     * Codes returned: 0 banner, 4 back button, 2 new-prize header, 5 "more" footer, 3 special
     * header, 1 regular item. The checks run in this order, so an earlier match wins for a shared
     * position.
     */
    public int getItemViewType(int position) {
        // banner
        if (isShowBanner() && (position == 0)) {
            return 0;
        }
        // back button header
        if (isShowHeaderBackButton() && (position == 0)) {
            return 4;
        }
        // new prize header
        if (isShowHeaderNewPrize() && (position == (isShowBanner() ? 1 : 0))) {
            return 2;
        }
        // Example: banner shown and newPrizeNum 3 gives 1 + 1 + 3 = 5, so position 5 returns 5 and
        // position 6 returns 3.
        int footerSpecialIndex = (isShowBanner() ? 1 : 0) + 1 + newPrizeNum;
        // "more" footer
        if (isShowFooterMore() && (position == footerSpecialIndex)) {
            return 5;
        }
        // special header
        if (isShowHeaderSpecial() && (position == (footerSpecialIndex + 1))) {
            return 3;
        }
        // regular item
        return 1;
    }

    /**
     * Returns null for header, banner and footer rows, which have no ServiceList behind them.
     */
    public ServiceList getItem(int position, ArrayList<ServiceList> listData, ArrayList<ServiceList> byMatomePrizeList,
            ArrayList<ServiceList> byParentList) {
        if (currentTab == EnumCategory.TOP && (isMatomeTop) && !isSearching()) {
            int obj_index = 0; // object index
            obj_index++; // ヘッダ
            if (isShowBanner()) {
                // When position is on header, return null.
                if (position < obj_index){
                    return null;
                }
                // バナーの考慮
                obj_index++;
            }
            if (position < obj_index) return null;
            // 新着
            obj_index += newPrizeNum;
            if (position < obj_index) {
                // Example with a banner and newPrizeNum 3: obj_index is now 5, so positions 2 to 4
                // read byMatomePrizeList indexes 0 to 2.
                return byMatomePrizeList.get(position - (obj_index - newPrizeNum));
            }
            obj_index++; // もっとみるボタン
            obj_index++; // もっとみるボタン前の雑フッタ
            // もっとみるボタン前の雑フッタ後に表示されるヘッダ
            if (position < obj_index) {
                return null;
            }
            // Continuing the example, obj_index is 7 after both footer rows, so position 7 reads
            // byParentList index 0.
            return byParentList.get(position - obj_index);
        }
        else {
            // バナー or ヘッダ 時でないか
            if ((!isShowBanner()) && !isShowHeaderBackButton()) {
                // With no leading banner or back-button row, adapter positions index listData
                // directly.
                return listData.get(position);
            }
            // ヘッダ or バナーの場合は強制的にnull
            if (position == 0){
                return null;
            }
            // ヘッダかバナー分-1
            return listData.get(position - 1);
        }
    }
}
