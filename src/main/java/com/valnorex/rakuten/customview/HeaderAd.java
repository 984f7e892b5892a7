/*
 * Header view that shows a category's banners in a ViewPager with a circle indicator and advances
 * them automatically. After construction, setInitData reads the category's banner list from global
 * data, builds Adapter_Banner and starts a Handler timer that calls showNextPage. Each banner page
 * sizes itself once the fragment's game list has been laid out, then loads its image through the
 * fragment's activity. A tap either enters a game through the fragment or opens the banner link
 * externally or in Activity_Web. Attaching and detaching the view resume and pause the timer.
 */
package com.valnorex.rakuten.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valnorex.rakuten.Activity_Web;
import com.valnorex.rakuten.JsonParse.BannerList;
import com.valnorex.rakuten.JsonParse.MachineInfo;
import com.valnorex.rakuten.JsonParse.ServiceList;
import com.valnorex.rakuten.MyApplication;
import com.valnorex.rakuten.R;
import com.valnorex.rakuten.fragment.Fragment_Game_CategoryList;
import com.valnorex.rakuten.global.EnumCategory;
import com.valnorex.rakuten.global.Globals;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class HeaderAd extends RelativeLayout {
    private Context context;
    private ViewPager ad_pager;
    private CirclePageIndicator ad_pager_indicator;
    private Adapter_Banner adapterAd;
    private Globals globals;
    private Fragment_Game_CategoryList fragment;

    public HeaderAd(Context context) {
        this(context, null);
    }

    public HeaderAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setInitLayout();
    }

    private void setInitLayout() {
        View view = LayoutInflater.from(context).inflate(R.layout.header_ad, this, true);
        ad_pager = view.findViewById(R.id.ad_pager);
        ad_pager_indicator = view.findViewById(R.id.ad_pager_indicator);
    }

    /**
     * With no banners the whole header is hidden and no timer starts. Otherwise the page margin is
     * 10 dp in pixels (density 3.0 gives 30 px), and the indicator is shown only for two or more
     * banners.
     */
    public void setInitData(Globals globals, EnumCategory category, Fragment_Game_CategoryList fragment) {
        this.fragment = fragment;
        this.globals = globals;
        final ArrayList<BannerList> bannerArr = MyApplication.getInstance().getGlobalData().getGameCategoryData(category).bannerArr;

        if(null == bannerArr || 0 == bannerArr.size()) {
            setVisibility(GONE);
            return;
        }

        adapterAd = new Adapter_Banner(bannerArr);
        ad_pager.setAdapter(adapterAd);
        ad_pager.setPageMargin((int) (globals.methods.getDensity() * 10));
        ad_pager_indicator.setVisibility(adapterAd.getCount() > 1 ? VISIBLE : GONE);
        ad_pager_indicator.setViewPager(ad_pager);
        ad_pager_indicator.bringToFront();
        if (adapterAd.getCount() > 0) {
            setVisibility(VISIBLE);
        }

        // First advance comes after 3.5 s, then every 5 s. A new call replaces the running chain
        // of what=500 messages; detaching the view stops it and attaching starts it again.
        handler.removeMessages(500);
        handler.sendEmptyMessageDelayed(500, 3500);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer only when setInitData has built a non-empty adapter and no advance is
        // already pending, so reattaching does not double the chain.
        if (adapterAd != null && adapterAd.getCount() > 0 && !handler.hasMessages(500)) {
            handler.sendEmptyMessageDelayed(500, 3500);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(500);
        super.onDetachedFromWindow();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Each handled what=500 message schedules the next one. Because every start first removes
        // or checks for pending messages, at most one advance is queued at a time.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 500:
                    showNextPage();
                    // Timer 실행을 위한 핸들러 등록
                    handler.sendEmptyMessageDelayed(500, 5000);
                    break;
            }
        }
    };


    /**
     * Moves to the next banner with a smooth scroll and wraps to the first: with 3 banners on page
     * 2, candidate 3 % 3 gives page 0.
     */
    public void showNextPage() {

        if (adapterAd.getCount() == 0) {

            ad_pager.setCurrentItem(0, true);
        } else {
            int candidate = ad_pager.getCurrentItem() + 1;
            ad_pager.setCurrentItem(candidate % adapterAd.getCount(), true); // setCurrentItem에 view page number
        }
    }

    /**
     * Pager adapter whose page objects are the banner ImageViews themselves. That is why
     * isViewFromObject compares by identity and destroyItem removes the object directly.
     */
    public class Adapter_Banner extends PagerAdapter {
        ArrayList<BannerList> bannerArr;

        public Adapter_Banner(ArrayList<BannerList> bannerArr) {
            this.bannerArr = bannerArr;
        }

        @Override
        public int getCount() {
            if (bannerArr == null)
                return 0;
            return bannerArr.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;
            ImageView adView = null;

            if (bannerArr != null && bannerArr.size() != 0) {
                BannerList bannerList = bannerArr.get(position);

                LayoutInflater inflater = LayoutInflater.from(context);
                adView = (ImageView) inflater.inflate(R.layout.view_header_ad_imageview, null);
                view = adView;

                ImageView finalAdView = adView;
                // Posting to the game list waits until it has been laid out, so its width and
                // height are real values rather than 0 when the banner is sized.
                fragment.game_list.post(() -> {
                    int width = fragment.game_list.getWidth();
                    int height = fragment.game_list.getHeight();
                    double ratio = (double) globals.contents.banner_height / globals.contents.banner_width;
                    ViewGroup.LayoutParams param = finalAdView.getLayoutParams();
                    // In a landscape list the banner takes the list height as its width and keeps
                    // its layout height. In a portrait list it spans the list width and its height
                    // follows the configured aspect: width 1080 with banner_height 300 and
                    // banner_width 600 gives 540.
                    if (width > height) {
                        param.width = fragment.game_list.getHeight();
                    } else {
                        param.width = fragment.game_list.getWidth();
                        param.height = (int) (fragment.game_list.getWidth() * ratio);
                    }
                    finalAdView.setLayoutParams(param);

                    // Appends a width parameter to the image URL in the shared banner object, and
                    // the contains check stops a later binding from appending it twice.
                    // image_width is measured from the first banner view whose width is positive
                    // and is then reused for every banner.
                    if (!bannerList.img_url.contains("w=")) {
                        if (image_width == 0) {
                            image_width = finalAdView.getWidth();
                        }

                        if (image_width > 0) {
                            bannerList.img_url += "&w=" + image_width;
                        }
                    }

                    fragment.activity.displayImage(finalAdView, bannerList.img_url);
                });

                adView.setTag(R.string.bannerview_tag, position);
                adView.setOnClickListener(clickedView -> {
                    int banner_index = (int)clickedView.getTag(R.string.bannerview_tag);
                    BannerList item = bannerArr.get(banner_index);
                    String url = item.banner_url;
                    String title = item.banner_title;
                    // A banner without a link URL acts only when it has a product index and the
                    // fragment can resolve both the bundle and the machine info for its service
                    // code. Otherwise the tap does nothing.
                    if (TextUtils.isEmpty(url)) {
                        if (item.product_idx > 0) {
                            ServiceList gameBundle = fragment.getGameCategoryDataStruct().getGameBundle(item.service_code);
                            MachineInfo gameInfo = fragment.getGameCategoryDataStruct().getGameInfo(item.service_code);

                            if (null != gameBundle && null != gameInfo) {
                                fragment.enterGame(gameBundle, gameInfo);
                            }
                        }
                        return;
                    }

                    if (TextUtils.isEmpty(title)) {
                        title = "title";
                    }

                    String requestUrl = Activity_Web.createWebViewURL(context, url);

                    // When link_blank is above 0, the URL opens in an external app through
                    // ACTION_VIEW, and starting from the application context needs
                    // FLAG_ACTIVITY_NEW_TASK. Otherwise Activity_Web shows it, with the title
                    // passed as both title arguments.
                    if (item.link_blank != null && item.link_blank > 0) {
                        Uri uri = Uri.parse(requestUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(intent);
                    } else {
                        Intent intent = Activity_Web.createCallIntent(context, requestUrl, title, title);
                        context.startActivity(intent);
                    }

                });


                ((ViewPager) container).addView(adView, 0);
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Width added to banner image URLs, shared by all pages of this header. 0 means not yet
     * measured.
     */
    private int image_width = 0;
}
