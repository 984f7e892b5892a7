/*
 * Adapts one Fragment_Base to two listeners. A swipe refresh goes to onRefreshPrizeList, and a
 * campaign-booth list result goes to handleResumeGameList.
 */
package com.valnorex.rakuten.fragment;

import com.valnorex.rakuten.shared.ServiceListManager.ServiceListManager;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class FragmentCallback implements ServiceListManager.CampaignBoothListCallback, SwipeRefreshLayout.OnRefreshListener {
    public final Fragment_Base fragment;
    public FragmentCallback(Fragment_Base fragment){
        this.fragment = fragment;
    }
    @Override
    public void onRefresh() {

        // Used as a refresh listener, fragment must be a Fragment_Game_CategoryList.
        Fragment_Game_CategoryList.onRefreshPrizeList((Fragment_Game_CategoryList) this.fragment);
    }

    /**
     * Used as a list callback, fragment must be a Fragment_Game.
     */
    @Override
    public void onResult(Boolean result) { Fragment_Game.handleResumeGameList((Fragment_Game) this.fragment, result);}

}
