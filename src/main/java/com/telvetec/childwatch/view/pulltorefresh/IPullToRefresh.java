package com.telvetec.childwatch.view.pulltorefresh;

/**
 * Control surface of a view with pull-down refresh and pull-up load more.
 */
public interface IPullToRefresh {

    /**
     * 开始刷新
     *
     */
    void startRefreshing();

    /**
     * 开启刷新，并且滚动回来
     */
    void startRefreshingAndScrollBack();

    /**
     * 停止下拉刷新
     */
    void stopRefresh();

    /**
     * 停止上拉加载
     */
    void stopLoadMore();


    /**
     * 设置上拉加载是否可用
     *
     * @param enable
     */
    void setPullLoadEnable(boolean enable);


    /***
     * 设置下拉刷新是否可用
     *
     * @param flag
     */
    void setPullRefreshEnable(boolean flag);

    /**
     * 设置头部提示文字
     * <p>
     * lable 是一行文字
     * timeTip 是另一行文字
     */
    void setHeaderTipLabel(String lable, String timeTip);


    /**
     * 设置底部提示文字
     * <p>
     * lable 是一行文字
     * timeTip 是另一行文字
     */
    void setFooterTipLabel(String lable, String timeTip);


    /**
     * Called when the user pulls down to refresh or pulls up to load more.
     */
    public interface OnRefreshListener {

        /**
         * 下拉刷新
         */
        void onRefresh();

        /**
         * 上拉加载
         */
        void onLoadMore();
    }

}
