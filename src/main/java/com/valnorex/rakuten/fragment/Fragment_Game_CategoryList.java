/*
 * Shows one category's prize list as a grid inside a parent Fragment_Game. The adapter keeps no
 * list of its own: counts, view types and items are read on every call from the per-category
 * GameCategoryDataStruct held in the application's global data, so each change to that struct is
 * followed by a notify call. Tapping a booth row passes through a 500 ms debounce, a market-status
 * check and an optional campaign-booth check, then proceedEnterGame closes the socket, sets the
 * parent's cool time and hands off to the parent. Tapping a group row descends into that group and
 * saves the scroll position, and onBackPressed climbs back up and restores it. setBundleData is
 * expected to run before onCreateView, because setInit captures parentFragment into the booth
 * click listener at that moment.
 */
package com.valnorex.rakuten.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.valnorex.rakuten.Activity_Base;
import com.valnorex.rakuten.Activity_Main;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ResponseServicePrizes;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.JsonParse.SubCategory;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.component.StyledTextView;
import com.valnorex.rakuten.customview.CustomSpinnerArrayAdapter;
import com.valnorex.rakuten.customview.HeaderAd;
import com.valnorex.rakuten.fragment.data.GameCategoryDataStruct;
import com.valnorex.rakuten.global.Constants;
import com.valnorex.rakuten.global.EnumCategory;
import com.valnorex.rakuten.global.MLString;
import com.valnorex.rakuten.helper.SocketHelper;
import com.valnorex.rakuten.shared.GameHelper;
import com.valnorex.rakuten.shared.ServiceListManager.CampaignBoothManager;
import com.valnorex.rakuten.utils.PrizeListScrollPosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class Fragment_Game_CategoryList extends Fragment_Base {

    /**
     * Minimum gap of five seconds between accepted pull-to-refresh reloads. Because
     * lastRefreshTime is static, the window is shared by every instance of this fragment, so a
     * refresh on one category tab also blocks the others.
     */
    private static final long REFRESH_COOLDOWN_MS = 5 * 1000;
    /**
     * Epoch millis of the last accepted refresh; starting at 0 lets the first refresh always pass
     * the cooldown check.
     */
    private static long lastRefreshTime = 0;
    /**
     * Assigned only by newInstance; keys every GameCategoryDataStruct lookup and the parent-id and
     * scroll-position lookups in onBackPressed.
     */
    EnumCategory category;

    private leak.ReferenceWatcher refWatcher;
    private SwipeRefreshLayout game_refresh_layout;
    private Spinner spinner_pickup;
    /**
     * Rebuilt in setLayout; updateBundleData and the group-row click handler read its visible
     * positions, and onBackPressed scrolls with it.
     */
    public GridLayoutManager layoutManager;

    private Adapter_GameList adapterGame;
    public RecyclerView game_list;

    /**
     * Index of the last row chosen in the pick-up spinner.
     */
    private int pickupFilter;
    /**
     * Set through setBundleData; used to enter games, toggle cool time, go back and switch pages.
     */
    private Fragment_Game parentFragment;

    /**
     * Remembers scroll positions per tab and group so that returning from a group lands where the
     * user left.
     */
    private PrizeListScrollPosition scrollPosition;
    private View baseview;

    /**
     * Stays null until initPickupSpinner runs; upadteSpinnerData returns early while it is null.
     */
    CustomSpinnerArrayAdapter spinnerSubCategoryAdapter = null;

    /**
     * The category must be set before onCreateView, because setInit builds the adapter for it and
     * every data lookup goes through it.
     */
    public static Fragment_Game_CategoryList newInstance(EnumCategory category) {
        Fragment_Game_CategoryList fragment = new Fragment_Game_CategoryList();

        fragment.category = category;
        return fragment;
    }

    /**
     * Only the parent fragment is stored; the data struct is always fetched fresh through
     * getGameCategoryDataStruct.
     */
    public void setBundleData(GameCategoryDataStruct gameCategoryDataStruct,
                              Fragment_Game fragmentGame) {
        this.parentFragment = fragmentGame;
    }

    /**
     * The struct is looked up on each call rather than cached, so this fragment always sees
     * whatever struct global data currently holds for its category.
     */
    public GameCategoryDataStruct getGameCategoryDataStruct() {
        return MyApplication.getInstance().getGlobalData().getGameCategoryData(category);
    }

    /**
     * Rebinds only the visible rows whose play state changed. Booth rows match when their daiNo is
     * a key of the changed-status map. Group rows match when their id is among the group ids
     * playing for any changed machine.
     */
    public void updateBundleData() {
        category.getId();

        //プレイ状態変化リスト
        Set<Integer> changedDaiNos = MyApplication.getInstance().getPlayStatus().getChangedPlayStatus().keySet();

        // A set, so a group id is held once even when several changed machines belong to the same
        // group.
        HashSet<String> playingIds = new HashSet<>();

        for(Integer daiNo : changedDaiNos) {

            Set<String> groupIds = MyApplication.getInstance().getMatomePlaying().getPlayingIdList(daiNo);
            playingIds.addAll(groupIds);
        }

        // Visible positions are taken as firstPos up to firstPos + childCount - 1; for example, a
        // first visible position of 12 with 9 children checks positions 12 to 20.
        int childCount = game_list.getChildCount();

        int firstPos = layoutManager.findFirstVisibleItemPosition();

        for(int i = 0; i < childCount; i++) {
            RecyclerView.ViewHolder vh = game_list.findViewHolderForLayoutPosition(i + firstPos);

            // No holder exists when that position is not laid out, for example during a layout
            // pass.
            if(vh == null)
                continue;

            // Ad, header and footer holders carry no play state and are skipped.
            if  (!(vh instanceof Adapter_GameList.RecyclerViewHolder))
                continue;

            ViewHolder holder = ((Adapter_GameList.RecyclerViewHolder) vh).holder;
            // isBooth is set by setGroup during bind: true for booth rows, false for group rows.
            if(holder.isBooth) {
                if (changedDaiNos.contains(holder.daiNo)) {
                    // notifyItemChanged rebinds just this row; change animations are switched off
                    // in setLayout and setInit, so the content swaps in place without a
                    // cross-fade.
                    if (adapterGame != null) adapterGame.notifyItemChanged(i + firstPos);
                }
            }else{
                if(playingIds.contains(holder.id)){
                    if (adapterGame != null) adapterGame.notifyItemChanged(i + firstPos);
                }
            }
        }
    }

    /**
     * Posts a full rebind onto the UI thread so callers on other threads can use it; nothing
     * happens while the fragment is detached.
     */
    public void updateFillterdCondtionData() {
        if(getActivity() != null) {
            getActivity().runOnUiThread(() -> adapterGame.notifyDataSetChanged());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        baseview = inflater.inflate(R.layout.fragment_game_category_list, null);

        activity.addTracker("景品リスト");
        // Must exist before setLayout, which adds it to the list. The gap is 8 density units; at a
        // density of 3 that is 24 px, split 12 px per side.
        itemDecorator = new VerticalSpaceItemDecoration(globals.methods.getDensity() * 8);

        // setLayout runs first because setInit needs game_list and game_refresh_layout, and
        // initPickupSpinner needs spinner_pickup.
        setLayout();
        setInit();

        refWatcher = MyApplication.getRefWatcher(baseview.getContext());
        refWatcher.getClass();
        // Created after setInit; it is used only from click handlers and onBackPressed, which run
        // later.
        scrollPosition = new PrizeListScrollPosition();

        return baseview;
    }

    /**
     * Drops the watcher reference when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(refWatcher != null) {
            refWatcher = null;
        }
    }

    /**
     * Pads all four sides of each cell by half the space, so neighbouring cells end up a full
     * space apart; for example, a space of 24 gives 12 per side and 24 between cells. HeaderAd
     * views get no padding, so the banner keeps its own width.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int spaceValue;

        public VerticalSpaceItemDecoration(float spaceValue) {
            // The float pixel value is truncated; 24.9 becomes 24.
            this.spaceValue = (int)spaceValue;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if(!(view instanceof HeaderAd)) {
                outRect.bottom = spaceValue / 2;
                outRect.top = spaceValue / 2;
                outRect.left = spaceValue / 2;
                outRect.right = spaceValue / 2;
            }
        }
    }

    private VerticalSpaceItemDecoration itemDecorator;

    private void setLayout() {

        if((game_list = baseview.findViewById(R.id.game_list)) == null) {
            game_list = baseview.findViewById(R.id.game_list);
        }

        // タブレットと向きで列数を決める
        boolean isTablet = globals.methods.isTablet(getContext());
        // Column table: tablet landscape 6, tablet portrait 5, phone landscape 5, phone portrait
        // 3. The initial 5 is always overwritten.
        int spanCount = 5;
        if (isTablet) {
            spanCount = activity.isLandscapeOrientation() ? 6 : 5;
        } else {
            spanCount = activity.isLandscapeOrientation() ? 5 : 3;
        }

        // RecyclerView 初期化処理
        layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanCount(spanCount);
        // The lookup recomputes the same table on its own, so the two must stay in step.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = createHasBannerSpanSize();
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        game_list.setLayoutManager(layoutManager);
        game_list.addItemDecoration(itemDecorator);

        // 変更アニメーションを無効化
        RecyclerView.ItemAnimator itemAnimator = game_list.getItemAnimator();
        // Without change animations, the per-row notifyItemChanged calls in updateBundleData
        // redraw a cell without flashing.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        game_refresh_layout = baseview.findViewById(R.id.game_refresh_layout);

        spinner_pickup = baseview.findViewById(R.id.spinner_pickup);
    }

    /**
     * Prize cells take 1 span; every other type takes the full row width. For example, on a phone
     * in portrait, a header at position 0 gets 3 of 3 spans.
     */
    private GridLayoutManager.SpanSizeLookup createHasBannerSpanSize() {
        return new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
                int spanSize = 1;
                // リストの種類[0]:広告、[1]:景品、[2]:新しい景品、[3]:PICK UP、[4]:まとめ、[5]:More
                int itemType = getGameCategoryDataStruct().itemPos.getItemViewType(position);
                // Every view type except VT_PRIZE takes the whole row, so ads, section headers, the
                // group header and the more footer each fill a line.
                if (itemType != GameCategoryDataStruct.VT_PRIZE) {
                    // 景品以外は一行すべてを使う
                    boolean isTablet = globals.methods.isTablet(getContext());
                    // Same values as the spanCount table in setLayout. A span size larger than the
                    // layout manager's span count would make GridLayoutManager reject the item.
                    if (isTablet) {
                        spanSize = activity.isLandscapeOrientation() ? 6 : 5;
                    } else {
                        spanSize = activity.isLandscapeOrientation() ? 5 : 3;
                    }
                }
                return spanSize;
			}
		};
    }

    /**
     * Resets the struct to the first sub-category, then wires the spinner. The spinner is hidden
     * when there are no sub-categories, but the adapter is still attached.
     */
    public void initPickupSpinner() {
        final GameCategoryDataStruct dataStruct = getGameCategoryDataStruct();

        ArrayList<SubCategory> arr = dataStruct.subCategoryArr;
        dataStruct.selectMenuSubcategory(0);

        if(arr == null || arr.isEmpty()){
            spinner_pickup.setVisibility(View.GONE);
        }

        spinnerSubCategoryAdapter = new CustomSpinnerArrayAdapter(this.activity, R.layout.view_sub_pickupitem, arr);
        spinner_pickup.setAdapter(spinnerSubCategoryAdapter);

        // When selectMenuSubcategory reports a change, the search query and the current group are
        // cleared before the list is recomputed. The adapter is rebound in either case.
        spinner_pickup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                // スピナーで選択した位置を保持
                pickupFilter = position;
                // 選択したPUで景品リストを更新
                if(dataStruct.selectMenuSubcategory(pickupFilter)){
                    // 検索条件とまとめを解除
                    SearchView searchView = activity.findViewById(R.id.search);
                    // The search view belongs to the activity and may be absent; the global query
                    // text is cleared only together with it.
                    if(searchView != null){
                        searchView.setQuery("", true);
                        searchView.clearFocus();
                        MyApplication.getInstance().getGlobalData().setQueryText("");
                    }
                    // Clearing the current parent returns the list to the top level, so a new
                    // pick-up filter never applies inside a group.
                    MyApplication.getInstance().getGlobalData().clearCurrentParentId();
                    // 景品リスト更新
                    dataStruct.changeQueryText();
                }
                adapterGame.notifyDataSetChanged();
                spinnerSubCategoryAdapter.select(pickupFilter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Does nothing before initPickupSpinner. Visibility is reset to VISIBLE first, so a spinner
     * hidden earlier reappears once sub-categories arrive.
     */
    public void upadteSpinnerData() {
        if(spinnerSubCategoryAdapter == null) {
            return;
        }
        ArrayList<SubCategory> arr = getGameCategoryDataStruct().subCategoryArr;
        spinner_pickup.setVisibility(View.VISIBLE);

        // PICK UPデータが無ければ非表示
        if(arr == null || arr.isEmpty()){
            spinner_pickup.setVisibility(View.GONE);
        }

        spinnerSubCategoryAdapter.update(arr);
    }

    /**
     * Needs game_list and game_refresh_layout from setLayout; without game_list no adapter is
     * created.
     */
    public void setInit() {

        category.getId();

        if(game_list != null) {
            // The booth click listener built here keeps the parentFragment value of this moment
            // for clearing cool time after a campaign rejection.
            adapterGame = new Adapter_GameList(category, activity.getLayoutInflater(), createPrizeItemClickLitener(parentFragment, activity));
            adapterGame.setHasStableIds(false);
            game_list.setAdapter(adapterGame);
            // A change duration of 0 makes any remaining change animation finish instantly.
            game_list.getItemAnimator().setChangeDuration(0L);
            game_list.setHasFixedSize(true);
            // 変更アニメーションを無効化
            RecyclerView.ItemAnimator itemAnimator = game_list.getItemAnimator();
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }

        // Routed to the static handler so the cooldown is checked against the shared
        // lastRefreshTime.
        if(game_refresh_layout != null)
            game_refresh_layout.setOnRefreshListener(() -> onRefreshPrizeList(this));

        initPickupSpinner();

    }

    /**
     * Holds no item list; getItemCount, getItemViewType and getItem all go to the category's
     * struct each time, so whoever mutates the struct must notify this adapter afterward, as
     * changeMatomeParent, onBackPressed and the spinner listener do.
     */
    public class Adapter_GameList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;

        private View.OnClickListener clickListener;

        EnumCategory category;

        /**
         * Cell height cached from the first measured prize cell; 0 means nothing has been measured
         * yet.
         */
        private int itemViewWidth = 0;
        /**
         * These ids must match the values itemPos.getItemViewType returns; any other value reaches
         * the default branch of onCreateViewHolder and throws.
         */
        private static final int VIEW_TYPE_AD = 0;
        private static final int VIEW_TYPE_NORMAL = 1;
        private static final int VIEW_TYPE_NEW = 2;
        private static final int VIEW_TYPE_PICKUP = 3;
        private static final int VIEW_TYPE_MATOME = 4;
        private static final int VIEW_TYPE_FULL = 5;

        public Adapter_GameList(EnumCategory category, LayoutInflater inflater, View.OnClickListener clickListener) {
            this.category = category;
            this.inflater = inflater;
            this.clickListener = clickListener;
            errorClickListener = createErrorClickListener();
        }

        private View.OnClickListener errorClickListener;

        /**
         * Shows the localized socket-connection error as a toast.
         */
        private View.OnClickListener createErrorClickListener(){
    		return v -> globals.makeToast(MLString.localized("#err_socket_connection"));
        }

        public GameCategoryDataStruct getGameCategoryDataStruct() {

            return MyApplication.getInstance().getGlobalData().getGameCategoryData(category);
        }

        @Override
        public int getItemCount() {
            return getGameCategoryDataStruct().getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return getGameCategoryDataStruct().itemPos.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;
            try {
                switch (viewType) {
                    case VIEW_TYPE_AD:
                        // Ad header
                        holder = new RecyclerHeaderAd(new HeaderAd(activity), category);
                        return holder;

                    case VIEW_TYPE_NORMAL:
                        // Games.
                        holder = new RecyclerViewHolder(inflater.inflate(R.layout.row_game, null));
                        final RecyclerView.ViewHolder gridHolder = holder;
                        // Sizing is posted so that it runs after the cell has a laid-out width;
                        // see sizeGridItemInner.
                        holder.itemView.post(() -> sizeGridItemInner(gridHolder));

                        return holder;

                    case VIEW_TYPE_NEW:
                        // 新景品タイトル
                        holder = new RecyclerHeader(inflater.inflate(R.layout.prize_list_header, null));
                        ((TextView)holder.itemView.findViewById(R.id.tvTopTitle)).setText("新景品");
                        return holder;

                    case VIEW_TYPE_PICKUP:
                        // PICKUP タイトル
                        holder = new RecyclerHeader(inflater.inflate(R.layout.prize_list_header, null));
                        ((TextView)holder.itemView.findViewById(R.id.tvTopTitle)).setText("特集");
                        return holder;

                    case VIEW_TYPE_MATOME:
                        // The back button delegates to the parent fragment rather than calling
                        // this fragment's onBackPressed directly.
                        holder = new RecyclerHeader(inflater.inflate(R.layout.prize_list_header_backbutton, null));
                        Button btBack = holder.itemView.findViewById(R.id.btBackMatome);
                        btBack.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                parentFragment.onBackPressed();
                            }
                        });
                        // Set here and again on bind, because a reused group header may now belong
                        // to a different group.
                        String matomeTitle = getGameCategoryDataStruct().getMatomeTitle();
                        ((TextView)holder.itemView.findViewById(R.id.tvMatomeTitle)).setText(matomeTitle);
                        return holder;

                    case VIEW_TYPE_FULL:
                        holder = new RecyclerHeader(inflater.inflate(R.layout.prize_list_fotter, null));
                        Button btMore = holder.itemView.findViewById(R.id.btPrizeMore);
                        btMore.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View view) {
                                // Switches the parent to the NEW category page.
                                parentFragment.selectPage(EnumCategory.NEW.getValue());
                            }
                        });
                        return holder;

                    default:
                        // Thrown inside a try that catches only OutOfMemoryError, so this
                        // exception still propagates.
                        throw new IllegalStateException("Unexpected value: " + viewType);
                }
            } catch (OutOfMemoryError e) {
                // 景品リストRecyclerview生成時はOutOfMemoryErrorが特に発生しやすいので
                // Errorのハンドリング
                e.getMessage();
            }
            // Reached only after an OutOfMemoryError is caught while creating a holder.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // リストの種類[0]:広告、[1]:景品、[2]:新しい景品、[3]:PICK UP、[4]:まとめ、[5]:More
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_AD: {
                    // アイテムビューの各要素がセットされた後にSizeが定まるのでpostでサイズを調整する
                    viewHolder.itemView.post(() -> sizeBannerItemInner(viewHolder));
                    viewHolder.itemView.requestLayout();
                    viewHolder.itemView.bringToFront();
                    break;
                }

                case VIEW_TYPE_NORMAL: {
                    // 通常GameListアイテムの設定
                    ServiceList item = getGameCategoryDataStruct().getItem(position);
                    if (item != null) {
                        MachineInfo machine = getGameCategoryDataStruct().getGameInfo(item.service_code);
                        ((RecyclerViewHolder) viewHolder).update(item, machine, position);
                    }
                    break;
                }

                // Header titles are static and were set in onCreateViewHolder.
                case VIEW_TYPE_NEW:
                case VIEW_TYPE_PICKUP:
                    break;

                case VIEW_TYPE_MATOME: {
                    String matomeTitle = getGameCategoryDataStruct().getMatomeTitle();
                    ((TextView) viewHolder.itemView.findViewById(R.id.tvMatomeTitle)).setText(matomeTitle);
                    break;
                }

                case VIEW_TYPE_FULL:
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            // The request tag is cleared first so that a still-pending posted applyThumbnail no
            // longer matches, then the Glide load is cancelled and the placeholder is restored.
            if(holder instanceof RecyclerViewHolder) {
                ImageView imageView = ((RecyclerViewHolder) holder).holder.row_game_thumb;
                imageView.setTag(R.id.tag_prize_thumbnail_request, null);

                try {
                    // Glide.with throws IllegalArgumentException when the view's activity is
                    // already destroyed; recycling continues anyway.
                    Glide.with(imageView).clear(imageView);
                } catch (IllegalArgumentException ignored) {
                }

                imageView.setImageResource(R.drawable.placeholder);
            }
            super.onViewRecycled(holder);
        }

        public class RecyclerHeader extends RecyclerView.ViewHolder {
            public RecyclerHeader(View itemView) {
                super(itemView);
            }
        }

        /**
         * Wraps the plain ViewHolder, which keeps the row's views and its play-state fields.
         */
        public class RecyclerViewHolder extends RecyclerView.ViewHolder {

            ViewHolder holder;

            public RecyclerViewHolder(View itemView) {
                super(itemView);

                holder = new ViewHolder(itemView);
            }

            // 現在のリクエストと一致する場合のみサムネイルを表示する
            private void applyThumbnail(String imgUrl) {
                if (!PrizeThumbnailRequestGuard.shouldApply(holder.row_game_thumb.getTag(R.id.tag_prize_thumbnail_request), imgUrl)) {
                    return;
                }
                activity.displayImageForPrize(holder.row_game_thumb, imgUrl);
            }

            /**
             * Static entry point that forwards to the instance method.
             */
            static void applyThumbnail(RecyclerViewHolder self, String imgUrl) { self.applyThumbnail(imgUrl); }

            /**
             * Holders are reused between booth and group rows, so every view a group row hides is
             * first made visible again, and the tag icons from the previous item are removed.
             */
            public void update(ServiceList item, MachineInfo machine, int position) {
                final GameCategoryDataStruct dataStruct = getGameCategoryDataStruct();

                holder.position = position;
                holder.id = item.id;
                holder.tvAllView.setVisibility(View.VISIBLE);
                holder.row_game_play_btn.setVisibility(View.VISIBLE);
                holder.layout_row_game_play_btn.setVisibility(View.VISIBLE);
                holder.row_game_type_badge.setVisibility(View.VISIBLE);
                holder.row_game_dispname_badge.setVisibility(View.VISIBLE);

                String service_price = Integer.toString(item.service_price);
                String imgUrl = item.getServiceImageFullPath();

                try {
                    Glide.with(holder.row_game_thumb).clear(holder.row_game_thumb);
                } catch (IllegalArgumentException ignored) {
                }

                // The tag is set before the post so that applyThumbnail can tell whether this
                // request is still current when it runs.
                holder.row_game_thumb.setTag(R.id.tag_prize_thumbnail_request, imgUrl);
                holder.row_game_thumb.setImageResource(R.drawable.placeholder);
                holder.row_game_thumb.post(() -> applyThumbnail(imgUrl));

                //プレイ状態をholderに持つ
                holder.daiNo = item.getDaiNo();

                // Status stays 0 when the item has no machine number or no recorded status.
                int status = 0;
                if (item.getDaiNo() != null) {
                    Integer initStatus = MyApplication.getInstance().getPlayStatus().getStatus(item.getDaiNo());
                    if(initStatus != null)
                        status = initStatus;
                }

                holder.playStatus = status;
                holder.marketStatus = Activity_Base.getMarketStatus();

                // Button mapping: a market status other than 1 shows checking; status 0 on a booth
                // shows loading; 1 shows the price; 2, 6 and 8 show playing; 3 and 5 show
                // checking; 4 and 7 show full.
                if(Activity_Base.getMarketStatus() != 1){
                    holder.row_game_play_btn.setText(MLString.localized("#game_status_checking"));
                    holder.row_game_play_btn.setTextColor(activity.getColor(R.color.game_badge_mainte_txt));
                    holder.layout_row_game_play_btn.setBackgroundColor(activity.getColor(R.color.game_badge_mainte));
                }else if (status == 0 && item.is_booth) {
                    holder.row_game_play_btn.setText("ロード中");
                    holder.row_game_play_btn.setTextColor(activity.getColor(R.color.game_badge_start_txt));
                    holder.layout_row_game_play_btn.setBackgroundColor(activity.getColor(R.color.game_badge_start));
                } else if (status == 1) {
                    // For example, a service_price of 300 gives "300 " followed by the localized
                    // unit.
                    holder.row_game_play_btn.setText(service_price + " " + MLString.localized("#game_cp_unit"));
                    holder.row_game_play_btn.setTextColor(activity.getColor(R.color.game_badge_start_txt));
                    holder.layout_row_game_play_btn.setBackgroundColor(activity.getColor(R.color.game_badge_start));
                } else if (status == 2 || status == 6 || status == 8) {
                    holder.row_game_play_btn.setText(MLString.localized("#game_status_playing"));//"プレイ中"
                    holder.row_game_play_btn.setTextColor(activity.getColor(R.color.game_badge_waiting_txt));
                    holder.layout_row_game_play_btn.setBackgroundColor(activity.getColor(R.color.game_badge_waiting));
                } else if (status == 3 || status == 5) {
                    holder.row_game_play_btn.setText(MLString.localized("#game_status_checking"));//"チェック中"
                    holder.row_game_play_btn.setTextColor(activity.getColor(R.color.game_badge_mainte_txt));
                    holder.layout_row_game_play_btn.setBackgroundColor(activity.getColor(R.color.game_badge_mainte));
                } else if (status == 4 || status == 7) {
                    holder.row_game_play_btn.setText(MLString.localized("#service_full"));//"満員"
                    holder.layout_row_game_play_btn.setBackgroundColor(Color.RED);
                }

                holder.row_gift_name.setText(item.service_title);

                if(item.is_booth) {
                    // Only the first play type supplies the badge; its image name is appended
                    // under images/playtypes on the image server's 250×250 resize path.
                    String play_type_icon = dataStruct.findPlayTypeImageById(item.playtype.get(0));
                    if (!TextUtils.isEmpty(play_type_icon)) {
                        String imgPlayTypes = "RIS.php?w=250&h=250&img=";
                        play_type_icon = Constants.IMAGE_SERVER + imgPlayTypes + "images/playtypes/" + play_type_icon;
                        activity.displayImage(holder.row_game_type_badge, play_type_icon);
                    }

                    holder.dai_name = item.daiName();
                    holder.row_game_dispname_badge.setText(item.daiName());

                    // Booth rows share the fragment-wide prize listener, which reads the item back
                    // from the view tag, so the tag has to be set together with the listener.
                    holder.row_game_layout.setOnClickListener(clickListener);
                    holder.row_game_layout.setTag(item);
                }else{
                    // Group rows get a listener built per bind that descends into that group
                    // instead of entering a game.
                    holder.row_game_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 先頭アイテムの位置を取得
                            // The position of the first laid-out child is saved so onBackPressed
                            // can return to it. A negative result falls back to this row's bound
                            // position and then to the layout manager.
                            int curPos = layoutManager.findFirstCompletelyVisibleItemPosition();

                            if(curPos < 0){
                                curPos = holder.position;
                            }
                            if(curPos < 0){
                                curPos = layoutManager.findLastVisibleItemPosition();
                            }

                            // Saved under the tab index and the id of the group being left, so
                            // that this position can be restored on the way back.
                            String id = MyApplication.getInstance().getGlobalData().getCurrentParentId(dataStruct.TAB_INDEX);
                            scrollPosition.saveScrollPos(curPos, dataStruct.TAB_INDEX, id);

                            // Swaps the struct to the children of this group, jumps to the top and
                            // rebinds everything.
                            dataStruct.changeMatomeParent(item.id);
                            layoutManager.scrollToPositionWithOffset(0,0);
                            adapterGame.notifyDataSetChanged();
                        }
                    });
                }

                // Hidden by default; shown only when is_premium is true, and null counts as false.
                holder.prizeframe_premium.setVisibility(View.INVISIBLE);
                Boolean isPremium = item.is_premium;
                if(isPremium != null) {
                    if(isPremium){
                        holder.prizeframe_premium.setVisibility(View.VISIBLE);
                    }
                }

                //point only icon
                activity.setMultiLangImage(holder.iconPointOnly, "@icon_point_only");
                // Rules: group rows hide the icon; booth rows hide it when the ticket price is
                // above 0; otherwise it shows when the ticket price is non-zero or service_price
                // is non-zero. For example, ticket null with price 300 shows it, while ticket 0
                // with price 0 hides it.
                if(!item.is_booth){
                    //まとめはポイントOnly表示させない
                    holder.iconPointOnly.setVisibility(View.INVISIBLE);
                }else if(item.price_ticket != null && item.price_ticket > 0) {
                    //チケット設定はポイントOnly表示させない
                    holder.iconPointOnly.setVisibility(View.INVISIBLE);
                }else if((item.price_ticket != null && item.price_ticket != 0) || item.service_price != 0) {
                    //ポイント価格がある場合はポイントOnly表示
                    holder.iconPointOnly.setVisibility(View.VISIBLE);
                }else {
                    holder.iconPointOnly.setVisibility(View.INVISIBLE);
                }

                holder.campaingBoothTilte.setVisibility(View.INVISIBLE);
                if(item.campaign_booth != null) {
                    holder.campaingBoothTilte.setVisibility(View.VISIBLE);
                    activity.displayImage(holder.campaingBoothTilte, item.campaign_booth.icon_image);
                }

                //タグアイコンのURL一覧
                ArrayList<String> tagIconUrls = new ArrayList<>();
                ArrayList<ServiceList.PickupTag> tags = item.getTags();
                for(ServiceList.PickupTag tag : tags) {
                    if(TextUtils.isEmpty(tag.icon_image)){continue;}
                    tagIconUrls.add(tag.icon_image);
                }

                // The icons added by the previous bind are removed from the layout; otherwise
                // reused holders would pile them up.
                for (ImageView tagIconView : holder.tagIconList) {
                    tagIconView.setVisibility(View.INVISIBLE);
                    holder.row_game_layout.removeView(tagIconView);
                }
                holder.tagIconList = new ArrayList<>();

                //XML layoutを取る
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)holder.tagIcon.getLayoutParams();
                //アイコンのセット
                for(String url : tagIconUrls) {
                    ImageView tagImg = new ImageView(activity);
                    holder.tagIconList.add(tagImg);

                    tagImg.setScaleType(ImageView.ScaleType.FIT_START);
                    //表示させる
                    holder.row_game_layout.addView(tagImg, params);
                    tagImg.setVisibility(View.VISIBLE);

                    //アイコン設定する
                    activity.displayImage(tagImg, url, null);
                }

                //まとめ表示ON/OFF
                if(item.is_booth) {
                    //まとめ:OFF
                    holder.tvAllView.setVisibility(View.INVISIBLE);
                    holder.setGroup(false);
                }else{
                    //まとめ:ON
                    holder.tvAllView.setVisibility(View.VISIBLE);

                    //景品（ボタン類）を非表示する
                    holder.row_game_play_btn.setVisibility(View.INVISIBLE);
                    holder.layout_row_game_play_btn.setVisibility(View.INVISIBLE);
                    holder.row_game_type_badge.setVisibility(View.INVISIBLE);
                    holder.row_game_dispname_badge.setVisibility(View.INVISIBLE);

                    holder.setGroup(true);

                    //プレイ中は表示を変える
                    String id = item.id;
                    // A group is marked as playing when its id is in the global playingMatomeId
                    // set.
                    if(!TextUtils.isEmpty(id) && MyApplication.getInstance().getGlobalData().playingMatomeId.contains(id)){
                        holder.tvAllView.setBackground(activity.getDrawable(R.drawable.all_view_shape_playing));
                        holder.tvAllView.setText("プレイ中");
                    }else{
                        holder.tvAllView.setBackground(activity.getDrawable(R.drawable.all_view_shape));
                        holder.tvAllView.setText("すべて見る");
                    }
                }
            }
        }

        /**
         * Hands the category and this fragment to the HeaderAd when the holder is built.
         */
        public class RecyclerHeaderAd extends RecyclerView.ViewHolder {
            EnumCategory category;
            public HeaderAd header_ad;
            public RecyclerHeaderAd(View itemView, EnumCategory category) {
                super(itemView);
                this.category = category;

                header_ad = (HeaderAd) itemView;
                header_ad.setInitData(globals, category, Fragment_Game_CategoryList.this);
            }
        }

        /**
         * Uses the banner's height-to-width ratio. When the base view is wider than tall, the
         * banner is as wide as the base view is high, 100 px taller than ratio × height, and
         * centred with setX; a 1920×1080 base and a 320×50 banner give width 1080, height 168 +
         * 100 = 268 and offset 420. Otherwise the height is item width × ratio + 45; a width of
         * 1080 gives 213.
         */
        private void sizeBannerItemInner(RecyclerView.ViewHolder viewHolder){
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            double bannerRatio = (double)globals.contents.banner_height / (double)globals.contents.banner_width;

            if(baseview.getWidth() > baseview.getHeight()) {
                // 横長の場合は、広告枠を真ん中に寄せる
                params.width = baseview.getHeight();
                params.height = (int)((double)baseview.getHeight() * bannerRatio) + 100;
                int marginHorizontal = (baseview.getWidth() - params.width) / 2; // 横の余白を計算
                viewHolder.itemView.setX(marginHorizontal);
            }else {
                // 縦長の場合は、幅に合わせて高さを決める
                params.height = (int) ((double) viewHolder.itemView.getWidth() * bannerRatio + 45);
            }
            viewHolder.itemView.setLayoutParams(params);
        }

        /**
         * Cell height is 1.5 times the width of the first measured cell, reused for all later
         * cells; a width of 340 gives 510. A width of 0 leaves the cache at 0, so the next cell
         * tries again.
         */
        private void sizeGridItemInner(RecyclerView.ViewHolder viewHolder){
            ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();

            if(itemViewWidth == 0) {
                itemViewWidth = (int)(viewHolder.itemView.getWidth() * 1.5);
            }

            params.height = itemViewWidth;

            viewHolder.itemView.setLayoutParams(params);
        }
    }

    /**
     * Besides view lookups, holds per-row state: daiNo, id and isBooth for updateBundleData, and
     * position for the group click fallback.
     */
    public class ViewHolder {
        Integer daiNo;
        int marketStatus;
        int playStatus;
        String dai_name = "";
        /**
         * Stays true until setGroup runs during bind.
         */
        boolean isBooth = true;
        ImageView layout_row_game_play_btn;
        ImageView row_game_thumb;
        StyledTextView row_game_play_btn;
        ViewGroup row_game_layout;
        StyledTextView row_game_dispname_badge;
        ImageView row_game_type_badge;
        StyledTextView row_gift_name;
        ImageView iconPointOnly;
        ImageView prizeframe_premium;
        ImageView campaingBoothTilte;
        ImageView tagIcon;
        ArrayList<ImageView> tagIconList;
        TextView tvAllView;
        Guideline guideLineTop;
        Guideline guideLineLeft;
        Guideline guideLineRight;
        ImageView bgGroup;
        int position;
        String id;

        public ViewHolder(View view) {
            layout_row_game_play_btn = view.findViewById(R.id.layout_row_game_play_btn);
            row_game_thumb = view.findViewById(R.id.row_game_thumb);
            row_game_play_btn = view.findViewById(R.id.row_game_play_btn);
            row_game_layout = view.findViewById(R.id.row_game_layout);
            row_game_dispname_badge = view.findViewById(R.id.row_game_dispname_badge);
            row_game_type_badge = view.findViewById(R.id.row_game_type_badge);
            row_gift_name = view.findViewById(R.id.row_gift_name);
            iconPointOnly = view.findViewById(R.id.iconPointOnly);
            prizeframe_premium = view.findViewById(R.id.prizeframe_premium);
            campaingBoothTilte = view.findViewById(R.id.camping_booth_title);
            tagIcon = view.findViewById(R.id.imageTagIcon);
            tagIconList = new ArrayList<>();
            tvAllView = view.findViewById(R.id.bt_view_all);
            guideLineTop = view.findViewById(R.id.guidelineTop);
            guideLineLeft = view.findViewById(R.id.guidelineLeft);
            guideLineRight = view.findViewById(R.id.guidelineRight);
            bgGroup = view.findViewById(R.id.bgPrizeGroup);
            // -1 marks a holder that has not been bound yet.
            position = -1;
            id = "";
        }

        // まとめ表示と通常景品表示を切り替える
        public void setGroup(boolean isGroup) {
            isBooth = !isGroup;
            if (isGroup) {
                boolean isTablet = globals.methods.isTablet(getContext());
                if (isTablet) {
                    guideLineRight.setGuidelineEnd(10);
                    guideLineLeft.setGuidelineBegin(6);
                    guideLineTop.setGuidelineBegin(13);
                } else {
                    guideLineRight.setGuidelineEnd(15);
                    guideLineLeft.setGuidelineBegin(10);
                    guideLineTop.setGuidelineBegin(11);
                }
                bgGroup.setVisibility(View.VISIBLE);
                // Color.alpha(0) is 0, which gives a transparent background.
                row_game_layout.setBackgroundColor(Color.alpha(0));
                return;
            }
            guideLineRight.setGuidelineEnd(0);
            guideLineLeft.setGuidelineBegin(0);
            guideLineTop.setGuidelineBegin(0);
            bgGroup.setVisibility(View.INVISIBLE);
            row_game_layout.setBackgroundColor(Color.rgb(66, 66, 66));
        }
    }

    //プライズ取得リスナー作成
    private long lastClickTime = 0;
    private View.OnClickListener createPrizeItemClickLitener(Fragment_Game fragment, Activity_Base activity) {

        return view -> {

            long currentTimeMillis = System.currentTimeMillis();
            // Only accepted taps move the window: taps at 1000 and 1300 ms keep only the first,
            // and a tap at 1500 ms is accepted.
            if(currentTimeMillis - lastClickTime >= 500) {
                lastClickTime = currentTimeMillis;
            }else{
                return;
            }

            // The tap has already updated the debounce time when the closed-market check drops it.
            if (Activity_Base.getMarketStatus() != 1) return;

            ServiceList serviceList = (ServiceList) view.getTag();
            // Reset on every tap, so the flag is true only after a confirmed campaign entry with
            // points.
            MyApplication.getInstance().getGlobalData().setIsCampaingBoothWithPoint(false);

            //キャンペーンブース確認
            if (serviceList.campaign_booth != null) {
                // The callback may arrive off the UI thread, so the result is moved onto it, and
                // it is dropped if the fragment has been detached by then.
                CampaignBoothManager.getInstance().checkCampaignBooth(serviceList.campaign_booth.id, (withPoint, point) -> {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> {
                        if (withPoint && point != null) {
                            //PT所持している
                            MyApplication.getInstance().getGlobalData().setIsCampaingBoothWithPoint(true);
                            globals.prefs.setUserCP(point);
                            proceedEnterGame(serviceList);
                        } else {
                            //キャンペーン対象外
                            ServiceList.CampaignBooth campaignBooth = serviceList.campaign_booth;
                            ((Activity_Main) getContext()).OpenCampaingAlertDialog(campaignBooth.info_url, campaignBooth.non_target_message);
                            // Clears cool time on the fragment that was captured when setInit
                            // built this listener.
                            fragment.setCoolTime(false);
                        }
                    });
                });


            } else {

                //キャンペーンブースではない
                proceedEnterGame(serviceList);
            }
        };
    }



    /**
     * Returns without acting when either argument is null or the parent is in cool time. Unlike
     * proceedEnterGame, it neither closes the socket nor sets cool time.
     */
    public void enterGame(ServiceList item, MachineInfo machine) {

        if (item == null || machine == null){
            return;
        }

        if (parentFragment.isCoolTime()) {
            return;
        }

        parentFragment.enterGame(item, machine);
    }

    // 入店処理・遷移
    private void proceedEnterGame(ServiceList item) {

        // Any open socket is closed, and cool time is set before handing off, so that enterGame
        // rejects a repeated entry.
        if (!SocketHelper.getInstance(activity).isSocketClosed()) {
            SocketHelper.getInstance(activity).closeSocket();
        }
        parentFragment.setCoolTime(true);

        final GameCategoryDataStruct dataStruct = getGameCategoryDataStruct();
        // Machine info is looked up by service code.
        MachineInfo machine = dataStruct.getGameInfo(item.service_code);
        parentFragment.enterGame(item, machine);
    }

    /**
     * Static helper for a full rebind of the given fragment's adapter.
     */
    static void notifyAdapterDataChanged(Fragment_Game_CategoryList fragment) { fragment.adapterGame.notifyDataSetChanged(); }

    public SwipeRefreshLayout getRefreshLayout() {
        return game_refresh_layout;
    }

    /**
     * アイテムデータの更新
     */
    public void changeMatomeParent(String parentId){

        final GameCategoryDataStruct dataStruct = getGameCategoryDataStruct();
        dataStruct.changeMatomeParent(parentId);
        adapterGame.notifyDataSetChanged();
    }

    /**
     * Returns false at the top level, where no parent id is set, so the caller handles the back
     * press. Otherwise it looks up the parent of the current group in the prize data, or uses ""
     * (top level) when that data is missing. It then drops the position saved for the group being
     * left, rebuilds the list and scrolls to the position saved for the destination.
     */
    @Override
    public boolean onBackPressed() {

        String parentId = MyApplication.getInstance().getGlobalData().getCurrentParentId(category);
        if(TextUtils.isEmpty(parentId)) {
            return false;
        }else{
            // Without a parent fragment the prize data is not consulted, so back goes straight to
            // the top level.
            ResponseServicePrizes serviceServer = parentFragment != null
                    ? MyApplication.getInstance().getGlobalData().getServicePrizes() : null;
            String parent;
            if ((serviceServer != null) && (serviceServer.getData() != null)) {
                parent = serviceServer.getData().searchParentId(parentId);
            }else{
                parent = "";
            }
            //退避していた位置の削除
            scrollPosition.removeScrollPos(category, parentId);
            parentId = parent;

            // アイテムデータ更新
            final GameCategoryDataStruct dataStruct = getGameCategoryDataStruct();
            dataStruct.changeMatomeParent(parentId);
            adapterGame.notifyDataSetChanged();

            //スクロール位置を復旧する
            int scrollPos = scrollPosition.getScrollPos(category, parentId);
            layoutManager.scrollToPositionWithOffset(scrollPos, 0);
            return true;
        }
    }

    /**
     * Does nothing before setLayout has found the refresh layout.
     */
    public void stopRefleshIndicator() {
        if(game_refresh_layout == null) {
            return;
        }
        game_refresh_layout.setRefreshing(false);
    }

    //region :Refleshクールタイム

    static void onRefreshPrizeList(Fragment_Game_CategoryList fragment) {

        if (fragment.parentFragment != null) {
            long currentMills = System.currentTimeMillis();
            long diffMills = currentMills - lastRefreshTime;

            // リフレッシュクールタイム中
            if (diffMills < REFRESH_COOLDOWN_MS) {
                //リフレッシュ処理を行わずリフレッシュアイコンを隠し、トーストを出す
                String message = "しばらくしてからもう一度お試しください";
                GameHelper.INSTANCE.makeToast(message);

                fragment.game_refresh_layout.setRefreshing(false);
                return;

            } else {
                // Only accepted refreshes move the timestamp, so rejected pulls do not extend the
                // wait.
                lastRefreshTime = currentMills;
            }
            // 景品再取得処理開始
            MyApplication.getInstance().getGlobalData().prizesLoader.restart();
            fragment.game_refresh_layout.setRefreshing(false);
        }
    }
    //endregion
}
