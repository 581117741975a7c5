// Stand-in for the Ximalaya open SDK (not served by any registry): the banners of a category.
package com.ximalaya.ting.android.opensdk.model.banner;

import java.util.List;

public class CategoryBannerList {
    private final List<Banner> bannerList;

    public CategoryBannerList(List<Banner> bannerList) {
        this.bannerList = bannerList;
    }

    public List<Banner> getBannerList() {
        return bannerList;
    }
}
