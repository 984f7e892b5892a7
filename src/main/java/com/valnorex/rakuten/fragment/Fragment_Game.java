/*
 * Shows the prize list as a tab bar over a pager, with one Fragment_Game_CategoryList page per
 * EnumCategory, keeps the tabs and the pager in step, and runs the shared PrizesLoader, whose poll
 * results come back through PlayStatusPollingCallback. Category data lives in global
 * GameCategoryDataStruct objects, which initTabLayout fills again on worker threads. A generation
 * counter, guarded by categoryInitLock, stops an older round of filling from marking or announcing
 * categories once a newer round has begun. Game entry goes through enterGame or enterReservedGame,
 * an optional campaign-booth check, then procEnterGame; is_game and coolTimeNextClick mark an
 * entry as under way until a return, a stop or a result clears them. wakeup sends deep-link routes
 * to screens of Activity_Main.
 */
package com.valnorex.rakuten.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ResponsePollingPlayStatus;
import com.valnorex.rakuten.JsonParse.ResponseServiceOthers;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizes;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizesTop;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.customview.CustomViewPager;
import com.valnorex.rakuten.fragment.data.GameCategoryDataInitializer;
import com.valnorex.rakuten.fragment.data.GameCategoryDataStruct;
import com.valnorex.rakuten.global.EnumCategory;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.PrizedOutHelper;
import com.valnorex.rakuten.helper.PrizesLoader;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.InfoHelper;
import com.valnorex.rakuten.shared.ServiceListManager.CampaignBoothManager;
import com.valnorex.rakuten.utils.LangUtil;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class Fragment_Game extends Fragment_Base {
    /**
     * Request code that onActivityResult matches to show the prized-out alert; request code 2
     * instead releases the cooldown.
     */
    public static final int REQUEST_GAME = 123;
    private PrizedOutHelper prizedOutHelper;
    private View baseview;
    private CustomViewPager fragmentPager;
    /**
     * Set by onConfigurationChanged and read by the adapter's getItemPosition, which clears it on
     * its first call, so only one page reports POSITION_NONE and is rebuilt for each configuration
     * change.
     */
    public boolean isChangedConfiguration = false;
    private CustomFragmentPagerAdapter fragmentPagerAdapter;
    private TabLayout viewCategoryTab;
    private LinearLayout progress_layout;
    /**
     * Language the tab titles were last set in; onResumeFragment compares it with the current
     * setting and retitles the tabs when they differ.
     */
    private LangUtil.SUPPORT_LANG prevLang = LangUtil.SUPPORT_LANG.unknown;
    private leak.ReferenceWatcher refWatcher;
    /**
     * Blocks a second enterReservedGame while one is pending; it is cleared when InfoHelper is
     * missing or through resetEnteringGame.
     */
    private boolean isEnteringGame = false;
    /**
     * Shared loader read from global data when the fragment is constructed, so MyApplication must
     * already hold its global data; the lifecycle methods below start, stop and resume it.
     */
    PrizesLoader loader = MyApplication.getInstance().getGlobalData().prizesLoader;

    /**
     * Set after a successful GameHelper.enterGame in procEnterGame; cleared by onStop, by an OK
     * result with request code 2, by setCoolTime(false) and by every failed entry path; isCoolTime
     * exposes it.
     */
    private boolean coolTimeNextClick = false;
    /**
     * Marks that a game was entered: onResumeFragment uses it to finish the campaign-point
     * handling after the return, and procEnterGame refuses a second entry while it is set.
     */
    private boolean is_game = false;
    /**
     * Guards categoryInitGeneration, preparedCategoryGeneration and categoriesInProgress together,
     * so the check-and-mark in beginCategoryPreparation is atomic across worker threads.
     */
    private final Object categoryInitLock = new Object();
    /**
     * Maps each category to the generation in which its filling last finished; an entry from an
     * older generation does not count as prepared.
     */
    private final HashMap<EnumCategory, Integer> preparedCategoryGeneration = new HashMap<>();
    private final HashSet<EnumCategory> categoriesInProgress = new HashSet<>();
    /**
     * Raised only by initTabLayout; each preparation carries the value it started with and is
     * ignored once this value moves on.
     */
    private int categoryInitGeneration = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseview = inflater.inflate(R.layout.fragment_game, null);

        activity.addTracker("景品リスト");

        // setLayout must run before setInit, which adds tabs to the views that setLayout finds and
        // gives the pager its adapter; the loader starts last, once the pager has its adapter.
        setLayout();

        setInit();

        // needOnResume is inherited; when it is set, the resume work runs here because the views
        // exist by now.
        if (needOnResume) {
            onResumeFragment();
        }
        refWatcher = MyApplication.getRefWatcher(baseview.getContext());

        // start loader
        startPrizeLoader();

        return baseview;
    }

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();

        updateTabMode();

        // A language change since the last resume rewrites every tab title in the new language.
        if (prevLang != LangUtil.getUserSettingLang()) {
            prevLang = LangUtil.getUserSettingLang();
            updateCategory();
        }
        // After a return from a game, a booth entry that spent campaign points (the flag set in
        // handleCampaignCheckResultBody) makes the loader refetch.
        if (is_game) {
            is_game = false;
            if (MyApplication.getInstance().getGlobalData().getIsCampaingBoothWithPoint()) {
                MyApplication.getInstance().getGlobalData().setIsCampaingBoothWithPoint(false);
                loader.setNeedUpdate();
            }
        }

        // A pending refresh request is consumed once and starts a refresh of the campaign-booth
        // accept ids, with FragmentCallback receiving the answer.
        if (MyApplication.getInstance().getGlobalData().isNeedRefreshPrizeList()) {
            MyApplication.getInstance().getGlobalData().setNeedRefreshPrizeList(false);

            CampaignBoothManager.getInstance().refreshAcceptIds(new FragmentCallback(this));
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping the fragment releases the cooldown, so taps work again on return.
        coolTimeNextClick = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 言語設定の初期化
        prevLang = LangUtil.getUserSettingLang();
    }

    @Override
    public boolean onBackPressed() {
        // Back presses go to the category page under the selected tab; false is returned when the
        // adapter or that page has not been created, which leaves the press to the caller.
        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
        if (adapter == null) return false;
        int index = viewCategoryTab.getSelectedTabPosition();
        if (adapter.mMapFragment == null) return false;
        Fragment_Game_CategoryList fragment = adapter.mMapFragment.get(index);
        if (fragment == null) return false;

        return fragment.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            data.getDataString();
        }

        // Only RESULT_OK results are handled, and super.onActivityResult is called only for them.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Fragment_Game.REQUEST_GAME) {
                prizedOutHelper.alertPrizedOut(data);
            }
            if (requestCode == 2) {
                coolTimeNextClick = false;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The pager goes back to the stored index, and isChangedConfiguration is set before
        // selectPage, so the next getItemPosition query rebuilds a page for the new configuration.
        fragmentPager.setCurrentItem(globals.prefs.getPrizeListIndex());

        isChangedConfiguration = true;
        selectPage(globals.prefs.getPrizeListIndex());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is stopped here and in onPause and resumed in onResume, so polling runs only
        // while the fragment is resumed.
        loader.stop();
        if (refWatcher != null) {
            refWatcher = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        loader.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        loader.resume();
    }

    private void setLayout(){

        this.progress_layout = baseview.findViewById(R.id.progress_layout);

        this.viewCategoryTab = baseview.findViewById(R.id.view_category_tab);
        // Selecting a tab moves the pager, and the pager listener selects the tab back, which
        // keeps the two in step in either direction.
        this.viewCategoryTab.setOnTabSelectedListener(createTabSelectedListener());

        this.fragmentPager = baseview.findViewById(R.id.pager);
        this.fragmentPager.addOnPageChangeListener(createOnPageChangeListener(this.viewCategoryTab));
        // ViewPager raises limits below 1 to 1, so the neighbouring page on each side is still
        // kept.
        this.fragmentPager.setOffscreenPageLimit(0);
        updateTabMode();
    }

    private void setInit() {
        prizedOutHelper = new PrizedOutHelper(activity);

        // Tabs are added in values() order and titled here from the categories, not from the
        // adapter's getPageTitle, because the tab bar is filled by hand.
        EnumCategory[] values = EnumCategory.values();
        for (EnumCategory category : values) {
            TabLayout.Tab tabItem = this.viewCategoryTab.newTab();
            tabItem.setText(category.getTitle());
            this.viewCategoryTab.addTab(tabItem);
        }

        this.fragmentPager.setSwipeHold(false);
        // generate init GameCategoryDataStruct
        for (EnumCategory category : EnumCategory.values()) {
            GameCategoryDataStruct data = new GameCategoryDataStruct(category);
            MyApplication.getInstance().getGlobalData().setGameCategoryData(category, data);
        }
        // The adapter is created only after every category has a struct in global data, because
        // getItem reads a category's struct when it builds that page.
        fragmentPagerAdapter = new CustomFragmentPagerAdapter(getChildFragmentManager());
        fragmentPager.setAdapter(fragmentPagerAdapter);
    }

    private void showProgress() {
        activity.showViewProgress();
    }

    private TabLayout.OnTabSelectedListener createTabSelectedListener() {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The pager's onPageSelected then selects this tab again, which does not fire
                // onTabSelected a second time for an already selected tab.
                fragmentPager.setCurrentItem(tab.getPosition());
            }

        };
    }

    private ViewPager.OnPageChangeListener createOnPageChangeListener(TabLayout tab) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The stored index follows every scroll frame, so during a drag it holds the page
                // under the scroll position, and the idle handler then snaps to it.
                globals.prefs.setPrizeListIndex(position);
            }

            @Override
            public void onPageSelected(int position) {
                if (tab.getTabAt(position) != null) {
                    tab.getTabAt(position).select();
                }
                globals.prefs.setPrizeListIndex(position);
                // A newly selected page has its category prepared, unless this generation has
                // already done so; then the adapter is notified, the search query is applied again
                // to every category, and the loading indicator is updated for the selected tab.
                prepareCurrentCategoryIfNeeded();
                CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                notifyChangeSearchQuery();

                setCurrentTabIndicatorState();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // When the scroll goes idle, the pager is snapped to the stored index and the
                // activity is told the category.
                if (state == ViewPager.SCROLL_STATE_IDLE && viewCategoryTab != null) {
                    fragmentPager.setCurrentItem(globals.prefs.getPrizeListIndex());

                    if (activity instanceof Activity_Main) {
                        ((Activity_Main) activity).onChangeCategory(globals.prefs.getPrizeListIndex());
                    }
                }
            }
        };
    }

    /**
     * Does nothing until both the adapter and the tab bar exist.
     */
    public void notifyChangeSearchQuery() {
        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
        if (adapter == null) {
            return;
        }
        if (viewCategoryTab == null) {
            return;
        }

        adapter.notifyChangeSearchQuery(viewCategoryTab);
    }

    private void updateTabMode() {
        if (viewCategoryTab == null) return;

        // Each tab is given 100dp; at density 2.0 that is 200px, so 5 tabs need 1000px and get
        // fixed mode only on a bar wider than that; a bar not yet measured reports width 0 and
        // gets scrollable mode.
        int per = 100;
        float density = getResources().getDisplayMetrics().density;
        int px = (int) (density * per);

        if ((px * viewCategoryTab.getTabCount() < viewCategoryTab.getMeasuredWidth())) {
            viewCategoryTab.setTabMode(TabLayout.MODE_FIXED);
        } else {
            viewCategoryTab.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    private void updateCategory() {

        if (viewCategoryTab != null) {
            EnumCategory[] categories = EnumCategory.values();
            for (EnumCategory cat : categories) {
                // Tabs are looked up by cat.getValue(), so this relies on each value matching the
                // tab position that the values() order gave in setInit.
                viewCategoryTab.getTabAt(cat.getValue()).setText(cat.getTitle());
            }
        }
    }

    /**
     * Stops the pull-to-refresh indicator on every page built so far; pages not yet created are
     * skipped.
     */
    final void stopRefleshIndicator() {
        HashMap<Integer, Fragment_Game_CategoryList> pageList = fragmentPagerAdapter.mMapFragment;
        if (pageList != null) {
            for (Fragment_Game_CategoryList fragment : pageList.values()) {
                fragment.stopRefleshIndicator();
            }
        }
    }

    /**
     * One page per EnumCategory, with each position mapped through EnumCategory.fromValue; built
     * pages are kept in mMapFragment, which the outer class uses to reach a page by position.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled lazily by getItem, so a lookup elsewhere returns null for a page that was never
         * built.
         */
        public HashMap<Integer, Fragment_Game_CategoryList> mMapFragment = new HashMap<>();
        /**
         * While this is false, destroyItem does nothing, so pages that leave the offscreen range
         * keep their fragments attached.
         */
        private boolean isDeleteMode = false;

        public CustomFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public static void runUpdateData(CustomFragmentPagerAdapter adapter) {
            adapter.updateDataAndNotifyBody();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "tab " + (position + 1);
        }

        @Override
        public int getCount() {
            return EnumCategory.values().length;
        }

        @Override
        public Fragment_Game_CategoryList getItem(int position) {
            // A new page gets its category's struct from global data and a reference to this
            // fragment, and is cached, so later calls for the same position return the same
            // instance.
            EnumCategory category = EnumCategory.fromValue(position);

            GameCategoryDataStruct datastruct = MyApplication.getInstance().getGlobalData().getGameCategoryData(category);
            if (!mMapFragment.containsKey(position)) {
                Fragment_Game_CategoryList fragment = Fragment_Game_CategoryList.newInstance(category);

                fragment.setBundleData(datastruct, Fragment_Game.this);

                mMapFragment.put(position, fragment);
            }
            return mMapFragment.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // After a configuration change the first page queried returns POSITION_NONE and clears
            // the flag, so only that page is recreated; every other query returns
            // POSITION_UNCHANGED.
            if (isChangedConfiguration) {
                isChangedConfiguration = false;
                return POSITION_NONE;
            } else {
                return POSITION_UNCHANGED;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (isDeleteMode) {
                super.destroyItem(container, position, object);
                if (position <= getCount()) {
                    FragmentManager fragmentManager = ((Fragment) object).getFragmentManager();
                    fragmentManager.beginTransaction().remove((Fragment_Game_CategoryList) object).commit();
                }
            }
        }

        /**
         * Refreshes spinner and filter data on one category's page; a page not built yet is
         * skipped and reads its struct when it is created.
         */
        public void updateCategoryData(EnumCategory category) {
            Fragment_Game_CategoryList list = mMapFragment.get(category.getValue());
            if (list != null) {
                list.upadteSpinnerData();
                list.updateFillterdCondtionData();
            }
        }

        /**
         * Posts an AdapterRunnable to the UI thread; does nothing once the fragment has no
         * activity.
         */
        public void updateData() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new AdapterRunnable(this, 0));
            }
        }

        /**
         * Refreshes the spinners and filters of every built page before the pager is notified.
         */
        private void updateDataAndNotifyBody() {
            for (Fragment_Game_CategoryList fragment : mMapFragment.values()) {
                fragment.upadteSpinnerData();
                fragment.updateFillterdCondtionData();
            }
            notifyDataSetChanged();
        }

        /**
         * Only the selected page reads its bundle data again, which is the refresh that
         * play-status updates use.
         */
        public void updateDataCurrentTab() {
            int cTab = viewCategoryTab.getSelectedTabPosition();

            if (mMapFragment != null) {
                if (mMapFragment.get(cTab) != null) {
                    mMapFragment.get(cTab).updateBundleData();
                }
            }
        }

        /**
         * Query text is recomputed in every category's global struct, including pages never built,
         * and then each built page filters again.
         */
        private void notifyChangeSearchQuery(TabLayout layout) {
            EnumCategory[] categories = EnumCategory.values();
            for (EnumCategory category : categories) {
                MyApplication.getInstance().getGlobalData().getGameCategoryData(category).changeQueryText();
            }

            for (Fragment_Game_CategoryList fragment : mMapFragment.values()) {
                fragment.updateFillterdCondtionData();
            }
        }
    }

    /**
     * A GameActionRunnable thread starts first, then the polling callback is registered before the
     * loader starts with the activity.
     */
    public void startPrizeLoader() {
        new Thread(new GameActionRunnable(this, 2)).start();

        loader.setFetchPollingPlayStatusCallback(new PlayStatusPollingCallback(this));

        loader.start(activity);
    }

    /**
     * Posts a DispatchRunnable carrying the play status to the UI thread.
     */
    final void applyPlayStatusToViews(ResponsePollingPlayStatus data){
        activity.runOnUiThread(new DispatchRunnable(2, this, data));
    }

    public void setNeedUpdateGameList() {
        loader.setNeedUpdate();
    }

    public void selectPage(int position) {

        // Moves the tab indicator and the pager to the same position.
        viewCategoryTab.setScrollPosition(position, 0f, true, true);
        fragmentPager.setCurrentItem(position);
    }

    public void showPage(int pos) {

        if (fragmentPager != null) {

            // With 6 pages, positions 6 and 7 fall back to 0 and 3 opens page 3; 0 and negative
            // values open page 0; without an adapter a position above 0 is passed on unchecked.
            if (pos > 0) {

                CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
                if (adapter != null) {
                    if (pos >= adapter.getCount()) {
                        pos = 0;
                    }
                }
                fragmentPager.setCurrentItem(pos);
            } else {
                fragmentPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Static entry points like this one forward to a private body, so code that holds only a
     * Fragment_Game reference can run it.
     */
    public static void showEnterGameRetryToast(Fragment_Game fragment) {
        fragment.showEnterGameRetryToastBody();
    }

    private void showEnterGameRetryToastBody() {
        // The retry-later message appears only while the progress view is still up, so a delayed
        // check that fires after the entry has already ended does nothing.
        if (activity.isShowingProgress()) {
            activity.dismissViewProgress();
            globals.makeToastUIThread(activity, "しばらくしてからもう一度お試しください。");
        }
    }

    public static void refreshPlayStatusViews(Fragment_Game fragment, ResponsePollingPlayStatus data) {
        fragment.applyPlayStatusBody(data);
    }

    /**
     * Playing parent ids are rebuilt from the served prize list and this poll and stored in global
     * data; after that only the selected page reads its data again.
     */
    private void applyPlayStatusBody(ResponsePollingPlayStatus data) {
        ResponseServicePrizes served = loader.getResponseServicePrizes();
        if (served != null && served.getData() != null) {
            Set<String> matomeIds = ResponseServicePrizes.createPlayingParentList(served.getData().getServiceList(), data);
            MyApplication.getInstance().getGlobalData().playingMatomeId = matomeIds;
        }

        CustomFragmentPagerAdapter adapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
        if (adapter != null && viewCategoryTab != null) {
            adapter.updateDataCurrentTab();
        }
    }

    public boolean isCoolTime() {
        return coolTimeNextClick;
    }

    /**
     * Returns with both flags cleared when the machine number or its play status is missing, or
     * when the status is 3, 4 or 5.
     */
    public void enterGame(ServiceList serviceList, MachineInfo machineInfo) {
        Integer daiNo = serviceList.getDaiNo();
        if (daiNo == null) {
            is_game = false;
            coolTimeNextClick = false;
            return;
        }
        Integer playStatus = MyApplication.getInstance().getPlayStatus().getStatus(daiNo);
        if (playStatus == null) {
            is_game = false;
            coolTimeNextClick = false;
            return;
        }

        if (playStatus == 3 || playStatus == 5) {
            is_game = false;
            coolTimeNextClick = false;
            return;
        }
        if (playStatus == 4) {
            is_game = false;
            coolTimeNextClick = false;
            return;
        }

        // A running game clears both flags, but the entry goes on past this check.
        if (GameHelper.INSTANCE.isGameRunning()) {
            is_game = false;
            coolTimeNextClick = false;
        }
        // While the progress view is shown, the tap is dropped and only the cooldown is released.
        if (activity.isShowingProgress()) {
            coolTimeNextClick = false;
            return;
        }
        showProgress();

        // Status 7 clears is_game before procEnterGame, so the guard there lets the entry through;
        // it skips the campaign check and turns any exception into an error toast with the
        // progress view dismissed.
        if (playStatus == 7) {
            is_game = false;
            coolTimeNextClick = false;
            try {
                procEnterGame(serviceList, machineInfo);

            } catch (Exception e) {
                e.printStackTrace();
                globals.makeToastUIThread(activity, MLString.localized("#error"));
                activity.dismissViewProgress();
            }
            return;
        }

        // Cleared before the campaign check, so only a booth entry that spends points sets it
        // again.
        MyApplication.getInstance().getGlobalData().setIsCampaingBoothWithPoint(false);

        // Booth entries wait for CampaignBoothManager's answer through MultiCallback; other
        // entries go in at once and post a GameActionRunnable after 3000 ms.
        if (serviceList.campaign_booth != null) {
            CampaignBoothManager.getInstance().checkCampaignBooth(serviceList.campaign_booth.id, new MultiCallback(this, 0, serviceList, machineInfo));
        } else {
            procEnterGame(serviceList, machineInfo);

            new Handler(Looper.getMainLooper()).postDelayed(new GameActionRunnable(this, 4), 3000);
        }
    }

    /**
     * Each failure path dismisses the progress view, shows a localized error and clears both
     * flags, so the next tap can try again.
     */
    private void procEnterGame(ServiceList serviceList, MachineInfo machineInfo) {
        if (machineInfo == null) {
            activity.dismissViewProgress();
            globals.makeToast(MLString.localized("#connect_error"));
            coolTimeNextClick = false;
            is_game = false;
            return;
        }
        if (TextUtils.isEmpty(machineInfo.controller_ip) || TextUtils.isEmpty(machineInfo.controller_port)) {
            activity.dismissViewProgress();
            globals.makeToast(MLString.localized("#err_socket_connection"));
            is_game = false;
            coolTimeNextClick = false;
            return;
        }

        // If is_game is already set here, this is reported as a connection error instead of
        // entering a second time. It is set on entry and cleared by onResumeFragment on return.
        if (!is_game) {
            GameHelper.INSTANCE.enterGame(serviceList, machineInfo);
            coolTimeNextClick = true;
            is_game = true;
        } else {
            activity.dismissViewProgress();
            globals.makeToast(MLString.localized("#err_socket_connection"));
            is_game = false;
            coolTimeNextClick = false;
        }
    }

    /**
     * Shows the loading layout while the category's struct is empty and hides it once the struct
     * is filled; does nothing for a page not yet built.
     */
    public void setIndicatorState(EnumCategory category) {
        Fragment_Game_CategoryList fragment = fragmentPagerAdapter.mMapFragment.get(category.getValue());
        if (fragment != null) {
            GameCategoryDataStruct dataStruct = fragment.getGameCategoryDataStruct();
            if (dataStruct.isEmpty()) {
                progress_layout.setVisibility(View.VISIBLE);
            } else {
                progress_layout.setVisibility(View.GONE);
            }
        }
    }

    public static void showEnterGameTimeoutToast(Fragment_Game fragment) {
        fragment.showEnterGameTimeoutToastBody();
    }

    private void showEnterGameTimeoutToastBody() {
        if (activity.isShowingProgress()) {
            activity.dismissViewProgress();
            globals.makeToastUIThread(activity, "しばらくしてからもう一度お試しください。");
        }
    }

    public static void handleCampaignCheckResult(MachineInfo machineInfo, ServiceList serviceList, Fragment_Game fragment, Integer currentPoint, boolean campaign_ok) {
        fragment.handleCampaignCheckResultBody(campaign_ok, currentPoint, serviceList, machineInfo);
    }

    private void handleCampaignCheckResultBody(boolean campaign_ok, Integer currentPoint, ServiceList serviceList, MachineInfo machineInfo) {
        // A failed check or a missing point balance stops the entry and shows the booth's info url
        // and non-target message in the campaign dialog; the context is cast, so the host must be
        // Activity_Main.
        if (!(campaign_ok && currentPoint != null)) {
            activity.dismissViewProgress();
            String url = serviceList.campaign_booth.info_url;
            String message = serviceList.campaign_booth.non_target_message;
            ((Activity_Main) getContext()).OpenCampaingAlertDialog(url, message);

            this.coolTimeNextClick = false;
            return;
        }

        // Booths that spend points store the balance in prefs and set the flag that
        // onResumeFragment reads after the return to force a list update.
        if (serviceList.campaign_booth.use_campaign_point > 0) {
            MyApplication.getInstance().getGlobalData().setIsCampaingBoothWithPoint(true);
            globals.prefs.setUserCP(currentPoint);
        }

        procEnterGame(serviceList, machineInfo);

        new Handler(Looper.getMainLooper()).postDelayed(new GameActionRunnable(this, 3), 3000);
    }

    public void restartLoading() {
        loader.restart();
    }

    public static void runEnterGameOnUiThread(MachineInfo machineInfo, ServiceList serviceList, Fragment_Game fragment, Integer currentPoint, boolean campaign_ok) {
        fragment.runEnterGameOnUiThreadBody(serviceList, machineInfo, campaign_ok, currentPoint);
    }

    /**
     * Does nothing once detached; otherwise a ResultRunnable carrying the campaign result runs on
     * the UI thread.
     */
    private void runEnterGameOnUiThreadBody(ServiceList serviceList, MachineInfo machineInfo, boolean campaign_ok, Integer currentPoint) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new ResultRunnable(machineInfo, serviceList, this, currentPoint, campaign_ok));
    }

    public static void resetEnteringGame(Fragment_Game fragment) {
        fragment.resetEnteringGameBody();
    }

    private void resetEnteringGameBody() {
        isEnteringGame = false;
    }

    /**
     * 予約ゲームに入場
     */
    public void enterReservedGame() {
        MachineInfo reservedMachineInfo;
        ServiceList reservedServiceList;

        // A call made while another is pending returns at once, and the flag stays set until
        // resetEnteringGame or the missing-InfoHelper path clears it.
        if (isEnteringGame) return;
        isEnteringGame = true;

        MyApplication.getCurrentActivity();
        MyApplication.getCurrentActivity().equals("Activity_Game");

        if (InfoHelper.instance == null) {
            globals.makeToast(MLString.localized("#connect_error"));
            isEnteringGame = false;
            return;
        }

        showProgress();

        // 予約ゲーム情報
        InfoHelper.instance.getReservedServiceCode();
        InfoHelper.instance.getReservedProductIdx();

        // Reserved booths are looked up in the ALL category's data, which is kept in global data
        // whether or not the pager has built that page.
        GameCategoryDataStruct allData = MyApplication.getInstance().getGlobalData().getGameCategoryData(EnumCategory.ALL);

        reservedServiceList = allData.getGameBundle(InfoHelper.instance.getReservedServiceCode(), InfoHelper.instance.getReservedProductIdx());
        reservedMachineInfo = allData.getGameInfo(InfoHelper.instance.getReservedServiceCode());

        // Every path past this point posts a GameActionRunnable after 1500 ms; a failed lookup
        // also posts another one after 3000 ms and returns with the progress view still shown.
        new Handler(Looper.getMainLooper()).postDelayed(new GameActionRunnable(this, 0), 1500);

        if (reservedServiceList == null || reservedMachineInfo == null) {

            new Handler(Looper.getMainLooper()).postDelayed(new GameActionRunnable(this, 1), 3000);
            return;
        }

        procEnterGame(reservedServiceList, reservedMachineInfo);
    }

    public static void showReservedGameRetryToast(Fragment_Game fragment) {
        fragment.showReservedGameRetryToastBody();
    }

    private void showReservedGameRetryToastBody() {
        if (activity.isShowingProgress()) {
            activity.dismissViewProgress();
            globals.makeToastUIThread(activity, "しばらくしてからもう一度お試しください。");
        }
    }

    public static void updateCategoryIndicator(Fragment_Game fragment, EnumCategory category) {
        fragment.updateCategoryIndicatorBody(category);
    }

    private void updateCategoryIndicatorBody(EnumCategory category) {
        // A result posted from a worker thread can arrive after the fragment has been removed, and
        // then nothing is done.
        if (!isAdded()) return;
        if (fragmentPagerAdapter != null) {
            fragmentPagerAdapter.updateCategoryData(category);
        }

        // The loading indicator follows only the visible category.
        if (category == getCurrentCategory()) {
            setIndicatorState(category);
        }
    }

    /**
     * Reads the current generation under the lock and prepares only the visible category;
     * beginCategoryPreparation makes this a no-op when that category is done or running in this
     * generation.
     */
    private void prepareCurrentCategoryIfNeeded() {
        ResponseServicePrizes servicePrize = MyApplication.getInstance().getGlobalData().getServicePrizes();
        ResponseServiceOthers servicePrizesOther = MyApplication.getInstance().getGlobalData().getServiceOthers();
        ResponseServicePrizesTop servicePrizesTop = MyApplication.getInstance().getGlobalData().getServicePrizesTop();

        EnumCategory current_sel_tab = getCurrentCategory();
        int generation;
        synchronized (categoryInitLock) {
            generation = categoryInitGeneration;
        }
        prepareCategory(current_sel_tab, servicePrize, servicePrizesOther, servicePrizesTop, generation);
    }

    /**
     * The selected tab wins; getSelectedTabPosition returns -1 when nothing is selected, and then
     * the stored pref index is used.
     */
    private EnumCategory getCurrentCategory() {
        int selectTab = globals.prefs.getPrizeListIndex();
        if (viewCategoryTab != null) {
            int current = viewCategoryTab.getSelectedTabPosition();
            if (current >= 0) {
                selectTab = current;
            }
        }
        return EnumCategory.fromValue(selectTab);
    }

    public static void handleResumeGameList(Fragment_Game fragment, Boolean result) {
        fragment.handleResumeGameListBody(result);
    }

    private void handleResumeGameListBody(Boolean result) {
        updateGameList();
    }

    public static void refreshGameListTabs(Fragment_Game fragment) {
        fragment.refreshGameListTabsBody();
    }

    /**
     * Hands the served prize list to the playing tracker and then starts a new round of category
     * filling.
     */
    private void refreshGameListTabsBody() {
        ResponseServicePrizes responseServicePrizes = MyApplication.getInstance().getGlobalData().getServicePrizes();
        MyApplication.getInstance().getMatomePlaying().setServiceList(responseServicePrizes.getData().getServiceList());
        initTabLayout();
    }

    public static void runPrepareCategory(Fragment_Game fragment, EnumCategory category, ResponseServicePrizes response, ResponseServiceOthers others, ResponseServicePrizesTop prizesTop, int generation) {
        fragment.prepareCategoryBody(category, response, others, prizesTop, generation);
    }

    private void prepareCategoryBody(EnumCategory category, ResponseServicePrizes response, ResponseServiceOthers others, ResponseServicePrizesTop prizesTop, int generation) {
        // The in-progress mark is always removed, even if population throws, so a later request in
        // the same generation can retry. A newer generation has cleared the marks, so an older one
        // leaves them alone; a thread still filling the same data holds the newer one back.
        try {
            GameCategoryDataStruct data = MyApplication.getInstance().getGlobalData().getGameCategoryData(category);
            // Locking the struct keeps two threads, such as an older and a newer generation, from
            // filling the same category at once.
            synchronized (data) {
                GameCategoryDataInitializer.populateCategory(data, category, response, others, prizesTop);
            }
            MyApplication.getInstance().getGlobalData().setGameCategoryData(category, data);
            finishCategoryPreparation(category, generation);
        } finally {
            synchronized (categoryInitLock) {
                if (generation == categoryInitGeneration) categoriesInProgress.remove(category);
            }
        }
    }

    public void updateGameList() {
        ResponseServicePrizes responseServicePrizes = MyApplication.getInstance().getGlobalData().getServicePrizes();
        MyApplication.getInstance().getMatomePlaying().setServiceList(responseServicePrizes.getData().getServiceList());

        initTabLayout();
    }

    public void setCurrentTabIndicatorState() {
        setIndicatorState(EnumCategory.fromValue(viewCategoryTab.getSelectedTabPosition()));
    }

    public void setCoolTime(boolean coolTime) {
        coolTimeNextClick = coolTime;
        // A released cooldown means no entry is under way, so a refused one doesn't block the next.
        if (!coolTime) is_game = false;
    }

    public static void runPrepareRemainingCategories(Fragment_Game fragment, EnumCategory currentCategory, ResponseServicePrizes response, ResponseServiceOthers others, ResponseServicePrizesTop prizesTop, int generation) {
        fragment.prepareRemainingCategoriesBody(currentCategory, response, others, prizesTop, generation);
    }

    private void prepareRemainingCategoriesBody(EnumCategory currentCategory, ResponseServicePrizes response, ResponseServiceOthers others, ResponseServicePrizesTop prizesTop, int generation) {
        prepareRemainingCategories(currentCategory, response, others, prizesTop, generation);
    }

    public boolean wakeup(Uri openurl) {
        // Returns false while the pager, the prize data or the attachment is missing, so the
        // caller can keep the URI; returns true once the link is handled or discarded.
        if (fragmentPager == null) return false;

        ResponseServicePrizes response = MyApplication.getInstance().getGlobalData().getServicePrizes();
        if (response == null) return false;

        if (!isAdded()) return false;

        String domain = getString(R.string.server_domain);
        String host = openurl.getHost();

        String open_url = openurl.getQueryParameter("url");
        if (open_url == null) open_url = "";
        String itemId = openurl.getQueryParameter("id");

        // Links with no host, and http links to another host, are consumed with no action.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(host)) return true;
        if (!domain.equals(host) && openurl.getScheme().contains("http")) return true;

        String path = openurl.getPath();
        if (openurl.getScheme().contains("valnorex")) {
            path = "/" + openurl.getHost();
        }
        if (TextUtils.isEmpty(path)) return true;
        // Opens the prize list on the ALL page and, when a known group id is given, switches the
        // ALL page to that parent.
        if (path.equals("/prizes")) {
            startActivity(Activity_Main.createIntentShowFooter(activity, Activity_Main.SHOW_PRIZE_LIST));
            showPage(EnumCategory.ALL.getValue());

            String matome = openurl.getQueryParameter("group");
            if (TextUtils.isEmpty(matome)) return true;
            if (!MyApplication.getInstance().getGlobalData().getServicePrizes().getData().exsistId(matome)) return true;

            CustomFragmentPagerAdapter pagerAdapter = (CustomFragmentPagerAdapter) fragmentPager.getAdapter();
            Fragment_Game_CategoryList categoryList = pagerAdapter.mMapFragment.get(EnumCategory.ALL.getValue());
            categoryList.changeMatomeParent(matome);
            return true;
        } else if (path.equals("/play")) {
            return true;
        } else if (path.equals("/mypage")) {
            startActivity(Activity_Main.createIntentShowFooterDeepLink(activity, Activity_Main.SHOW_MY_PAGE, open_url));
        } else if (path.equals("/support")) {
            startActivity(Activity_Main.createIntentShowFooterDeepLink(activity, Activity_Main.SHOW_SUPPORT, open_url));
        } else if (path.equals("/purchase")) {
            startActivity(Activity_Main.createIntentShowFooterDeepLink(activity, Activity_Main.SHOW_PURCHASE, open_url));
        } else if (path.equals("/purchase_item")) {
            if (!TextUtils.isEmpty(itemId))
                startActivity(Activity_Main.createIntentShowFooterDeepLinkPurchaseItem(activity, Activity_Main.SHOW_PURCHASE, itemId));
        } else if (path.equals("/news")) {
            startActivity(Activity_Main.createIntentShowFooterDeepLink(activity, Activity_Main.SHOW_SUPPORT, open_url));
        } else if (path.equals("/delivery")) {
            startActivity(Activity_Main.createIntentShowFooterDeepLink(activity, Activity_Main.SHOW_DELIVERY, open_url));
        }

        return true;
    }

    private void initTabLayout() {
        final ResponseServicePrizes servicePrize = MyApplication.getInstance().getGlobalData().getServicePrizes();
        final ResponseServiceOthers servicePrizesOther = MyApplication.getInstance().getGlobalData().getServiceOthers();
        final ResponseServicePrizesTop servicePrizesTop = MyApplication.getInstance().getGlobalData().getServicePrizesTop();
        int generation;
        synchronized (categoryInitLock) {
            // Raising the generation and clearing both sets under one lock invalidates every
            // preparation still running from the previous round.
            generation = ++categoryInitGeneration;
            preparedCategoryGeneration.clear();
            categoriesInProgress.clear();
        }

        final EnumCategory currentCategory = getCurrentCategory();
        // On the main thread all the work goes to a new thread; on a worker thread the current
        // category is filled inline first, so it is ready before the PrizesUpdateRunnable thread
        // starts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new PrizesUpdateRunnable(this, currentCategory, servicePrize, servicePrizesOther, servicePrizesTop, generation, 1)).start();
        } else {
            prepareCategory(currentCategory, servicePrize, servicePrizesOther, servicePrizesTop, generation);
            new Thread(new PrizesUpdateRunnable(this, currentCategory, servicePrize, servicePrizesOther, servicePrizesTop, generation, 2)).start();
        }
    }

    public static void runPrepareCategoriesInOrder(Fragment_Game fragment, EnumCategory currentCategory, ResponseServicePrizes response, ResponseServiceOthers others, ResponseServicePrizesTop prizesTop, int generation) {
        fragment.prepareCategoriesInOrderBody(currentCategory, response, others, prizesTop, generation);
    }

    private void prepareCategoriesInOrderBody(EnumCategory currentCategory, ResponseServicePrizes response, ResponseServiceOthers others, ResponseServicePrizesTop prizesTop, int generation) {
        prepareCategoriesInOrder(currentCategory, response, others, prizesTop, generation);
    }

    /**
     * With the generation at 3, a category finished in 3 or still in progress returns false, while
     * one finished in 2 is marked in progress and returns true; a call from generation 2 returns
     * false.
     */
    private boolean beginCategoryPreparation(EnumCategory category, int generation) {
        // Skip stale generations and categories already prepared or in progress
        synchronized (categoryInitLock) {
            if (generation != categoryInitGeneration) return false;
            Integer prepared = preparedCategoryGeneration.get(category);
            if (prepared != null && prepared == generation) return false;
            if (categoriesInProgress.contains(category)) return false;
            categoriesInProgress.add(category);
            return true;
        }
    }

    /**
     * A stale round returns without recording or notifying, so its data never triggers a UI
     * refresh under the newer round; a current round sends the UI thread a DispatchRunnable for
     * the category.
     */
    private void finishCategoryPreparation(EnumCategory category, int generation) {
        synchronized (categoryInitLock) {
            if (generation != categoryInitGeneration) return;
            preparedCategoryGeneration.put(category, generation);
        }
        activity.runOnUiThread(new DispatchRunnable(3, this, category));
    }

    private void prepareCategoriesInOrder(EnumCategory currentCategory, ResponseServicePrizes response, ResponseServiceOthers others, ResponseServicePrizesTop prizesTop, int generation) {
        prepareCategory(currentCategory, response, others, prizesTop, generation);
        prepareRemainingCategories(currentCategory, response, others, prizesTop, generation);
    }

    /**
     * Once past the gate, a main-thread call hands the work to a new thread, while a worker-thread
     * call runs it inline, so a loop on a worker prepares categories one after another.
     */
    private void prepareCategory(EnumCategory category, ResponseServicePrizes response, ResponseServiceOthers others, ResponseServicePrizesTop prizesTop, int generation) {
        if (!beginCategoryPreparation(category, generation)) return;

        Runnable runnable = new PrizesUpdateRunnable(this, category, response, others, prizesTop, generation, 0);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }

    private void prepareRemainingCategories(EnumCategory currentCategory, ResponseServicePrizes response, ResponseServiceOthers others, ResponseServicePrizesTop prizesTop, int generation) {
        // The order comes from buildInitializationOrder, and the current category is skipped
        // because the caller has already prepared it.
        for (EnumCategory category : GameCategoryDataInitializer.buildInitializationOrder(currentCategory)) {
            if (category == currentCategory) {
                continue;
            }
            prepareCategory(category, response, others, prizesTop, generation);
        }
    }

    /**
     * Fills the service lists of every category except TOP from the served prizes; returns early
     * if the response or its data is missing.
     */
    private synchronized void initPrizes() {
        ResponseServicePrizes response = MyApplication.getInstance().getGlobalData().getServicePrizes();
        if (response == null) return;

        ResponseServicePrizes.ServiceData data = response.getData();
        if (data == null) return;

        EnumCategory[] values = EnumCategory.values();
        for (EnumCategory category : values) {
            GameCategoryDataStruct dataStruct = MyApplication.getInstance().getGlobalData().getGameCategoryData(category);
            if (category != EnumCategory.TOP) {
                dataStruct.updateServiceList(data.findSeviceList(category));
            }
            MyApplication.getInstance().getGlobalData().setGameCategoryData(category, dataStruct);
        }
    }

    private synchronized void initTop() {
        ResponseServicePrizesTop response = MyApplication.getInstance().getGlobalData().getServicePrizesTop();
        if (response == null) return;

        ResponseServicePrizesTop.ResponseDetails data = response.getData();
        if (data == null) return;

        // TOP's list is the new prizes followed by the display groups.
        ArrayList<ServiceList> serviceResults = new ArrayList<>();

        ArrayList<ServiceList> newPrizeList = data.getNewPrizeList();
        ArrayList<ServiceList> displayGroupList = data.getDisplayGroupList();

        serviceResults.addAll(newPrizeList);
        serviceResults.addAll(displayGroupList);

        EnumCategory category = EnumCategory.TOP;
        GameCategoryDataStruct dataStruct = MyApplication.getInstance().getGlobalData().getGameCategoryData(category);
        dataStruct.updateServiceList(serviceResults);
        MyApplication.getInstance().getGlobalData().setGameCategoryData(category, dataStruct);
    }

    private synchronized void initOters() {
        ResponseServiceOthers servicePrizesOther = MyApplication.getInstance().getGlobalData().getServiceOthers();
        if (servicePrizesOther == null) return;

        ResponseServiceOthers.OtherData data = servicePrizesOther.getData();

        if (data == null) return;
        EnumCategory[] values = EnumCategory.values();
        // Each category gets its own banners and subcategories, and every category also gets the
        // shared machine info list and the PLAYTYPES subcategories.
        for (EnumCategory category : values) {
            GameCategoryDataStruct dataStruct = MyApplication.getInstance().getGlobalData().getGameCategoryData(category);
            dataStruct.updateBannerList(data.findBanner(category));
            dataStruct.updateMachineInfo(data.getMachineInfoList());
            dataStruct.updateSubCategoryList(data.getSubCategoryList(category));
            dataStruct.updatePlayTypeSubCategoryList(data.getSubCategoryList(EnumCategory.PLAYTYPES));
            MyApplication.getInstance().getGlobalData().setGameCategoryData(category, dataStruct);
        }
    }
}
