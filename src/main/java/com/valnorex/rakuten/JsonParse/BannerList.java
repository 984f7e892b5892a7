/*
 * Holds the fields of one banner entry and supplies a comparator that sorts banners by product_idx
 * in ascending order.
 */
package com.valnorex.rakuten.JsonParse;

import java.util.Comparator;

public class BannerList {
    public String img_url;
    public Integer link_blank;
    public String banner_title;
    public String service_code;
    public String banner_category;
    public String banner_url;
    public int product_idx;

    public static Comparator<BannerList> getComparator() {
        return BannerList::compareProductIdx;
    }

    public static int compareProductIdx(BannerList bannerList, BannerList bannerList2) {
        return compareByProductIdx(bannerList, bannerList2);
    }

    private static int compareByProductIdx(BannerList bannerList, BannerList bannerList2) {
        // Integer.compare orders 3 before 10 and has none of the overflow that subtracting extreme
        // values could cause.
        return Integer.compare(bannerList.product_idx, bannerList2.product_idx);
    }
}
