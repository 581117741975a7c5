/*
 * Child-audio tab. fragmentView inflates this tab's layout into the parent's view stub and wires
 * the title-bar search, the play bar and the "more" link. It then sends three XiMaLaYaProxy
 * requests: the banner list, the tags of category "6" and the recommended albums. Their replies
 * arrive as messages on mHandler, which builds the banner carousel, the tag strip and the album
 * grid. Replies to banner-triggered batch requests open the album detail or play screen instead.
 * onRefresh repeats the three requests, and play-state events recolour the play bar through
 * resetPlayState.
 */
package com.telvetec.childwatch.view.tab;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.telvetec.childwatch.MyApp;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.adapter.TagAdapter;
import com.telvetec.childwatch.base.TabBaseFragment;
import com.telvetec.childwatch.eventbus.SwitchPlayStateEvent;
import com.telvetec.childwatch.utils.LogUtils;
import com.telvetec.childwatch.utils.PicassoUtils;
import com.telvetec.childwatch.view.horizontallistview.HorizontalListView;
import com.telvetec.childwatch.ximalaya.XiMaLaYaProxy;
import com.telvetec.childwatch.ximalaya.activity.AlbumDetailActivity;
import com.telvetec.childwatch.ximalaya.activity.AlbumListActivity;
import com.telvetec.childwatch.ximalaya.activity.PlayActivity;
import com.telvetec.childwatch.ximalaya.activity.SearchActivity;
import com.telvetec.childwatch.ximalaya.adapter.RecomendAlbumAdapter;
import com.stx.xhb.xbanner.XBanner;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.banner.Banner;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class TabChildFragment extends TabBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set only in initView before any request is sent, because initBanner dereferences it;
     * onResume and onStop null-check it.
     */
    private XBanner banner;

    private GridView gv;

    private HorizontalListView hlvTags;
    /**
     * Captured in onViewCreated and used to launch every activity and load the animations. View
     * creation in setSearchView and the cover load in resetPlayState use the parent's mContext
     * instead.
     */
    public Activity mActivity;

    /**
     * Round cover of the current track; it is the view that the rotate animations run on.
     */
    private CircleImageView playBg;
    /**
     * Play icon over the cover; it is hidden only while a track exists and is playing.
     */
    private CircleImageView ivPlay;

    /**
     * getView() must already be non-null here, since initView uses it for every lookup on the
     * inflated layout.
     */
    @Override
    public void fragmentView() {
        //注意父类中有定义mViewStub，这里引用需注意引入
        //这里初始化每个页面中继承的布局，不同页面不同的差异化布局
        initView(getView());
    }

    /***
     * 切记 注意这里活动mActivity，FragmentActivity的注意用法
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
    }

    /***
     * 父类调用子类特有的错误时候，监听
     */
    @Override
    public void errorViewListener() {

    }

    /**
     * Must run only once per view: after the first inflate the stub has no parent any more, so a
     * second inflate call throws.
     */
    protected void initView(View view) {
        mViewStub.setLayoutResource(R.layout.layout_child_tabs);
        mViewStub.inflate();

        //设置标题栏
        titlebar.setTitle(getString(R.string.tab_child));

        // These lookups go through getView() rather than the view argument; both are the same view
        // because fragmentView passes getView().
        playBg = (CircleImageView) getView().findViewById(R.id.play_bg);
        ivPlay = (CircleImageView) getView().findViewById(R.id.iv_play);
        // With no current track the click opens the full album list with empty arguments;
        // otherwise it opens the play screen for that track.
        getView().findViewById(R.id.play_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Track track = MyApp.getCurPlayTrack();
                LogUtils.i("TabChildFragment.track.ivPlay = " + track);

                if (track == null) {

                    AlbumListActivity.enterAlbumListActivity(mActivity, "", "", "");
                } else {

                    PlayActivity.enterTracksActivity(mActivity);
                }


            }
        });


        //设置搜索按钮
        setSearchView();
        //设置查看更多按钮
        getView().findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            // Same album-list call as the empty-track case of the play bar.
            @Override
            public void onClick(View v) {
                AlbumListActivity.enterAlbumListActivity(mActivity, "", "", "");
            }
        });
        //设置轮播图
        banner = (XBanner) view.findViewById(R.id.banner);
        //获取数据
        //获取轮播图列表
        XiMaLaYaProxy.getCategoryBannerList(mHandler);
        //根据分类id获得 标签分类
        XiMaLaYaProxy.getTags(mHandler, "6", "0");
        //获取推荐专辑列表
        XiMaLaYaProxy.getAlbumList(mHandler, "6", "", "18");

    }

    /**
     * Sends the same three requests as initView; each reply builds a new adapter, and the banner
     * reply registers the banner adapter and click listener again.
     */
    @Override
    public void onRefresh() {
        XiMaLaYaProxy.getCategoryBannerList(mHandler);
        //根据分类id获得 标签分类
        XiMaLaYaProxy.getTags(mHandler, "6", "0");
        //获取推荐专辑列表
        XiMaLaYaProxy.getAlbumList(mHandler, "6", "", "18");
    }

    /**
     * Only forwards to super; carousel autoplay is stopped in onStop, not here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * With no track, the icon shows and the cover is cleared to transparent. With a track, the
     * small cover loads and the icon hides only while playing. The animation follows isPlay either
     * way. Example: a track exists and isPlay is false, so the cover is shown, the icon is visible
     * and stopAnim runs. ivPlay and playBg come from initView, so that must run before any
     * play-state event.
     */
    private void resetPlayState(boolean isPlay) {

        Track track = MyApp.getCurPlayTrack();
        LogUtils.i("TabChildFragment.track.resetPlayState = " + track);

        if (track == null) {

            ivPlay.setVisibility(View.VISIBLE);
            playBg.setImageResource(R.color.transparent);
        } else {
            PicassoUtils.showImage(mContext, track.getCoverUrlSmall(), playBg);
            ivPlay.setVisibility(isPlay ? View.INVISIBLE : View.VISIBLE);
        }
        if (isPlay) {
            startAnim();
        } else {
            stopAnim();
        }


    }


    /**
     * Loads a fresh animation on each call; startAnimation replaces whatever animation playBg was
     * running.
     */
    private void startAnim() {
        Animation autoMoveAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_play_track);
        playBg.startAnimation(autoMoveAnim);
    }

    /**
     * Stops the rotation by starting a different animation resource on playBg rather than clearing
     * it.
     */
    private void stopAnim() {
        Animation autoMoveAnim = AnimationUtils.loadAnimation(mActivity, R.anim.rotate_location_end);
        playBg.startAnimation(autoMoveAnim);
    }


    //设置标题栏右侧的搜索按钮
    private void setSearchView() {

        //右侧按钮布局
        ImageView searchIcon;
        // The icon is centred unscaled and handed to the title bar as its right-hand view, and a
        // click on it opens search.
        searchIcon = new ImageView(mContext);
        searchIcon.setImageResource(R.mipmap.tab_search);
        searchIcon.setScaleType(ImageView.ScaleType.CENTER);
        titlebar.setRightLayoutListener(searchIcon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.enterSearchActivit(mActivity);
            }
        });

    }

    /***
     * 初始化轮播图
     */
    private void initBanner(List<Banner> bannerList) {


        // The filtered list is final and captured by the click listener, so a click position
        // indexes the same list that was given to setData.
        final List<Banner> banners = handlerBanners(bannerList);
        //没有用到第二个参数，所以传入空
        banner.setData(banners, null);
        //setmAdapter需在setBannerData之后设置
        banner.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {

                // The cast assumes each model is one of the Banner objects passed to setData.
                Banner ban = (Banner) model;
                PicassoUtils.showImage(mActivity, ban.getBannerUrl(), R.mipmap.defalut_banner, (ImageView) view);
            }
        });

        banner.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                // position counts within the filtered list, not the raw reply.
                Banner bannerItem = banners.get(position);

                LogUtils.i("bannerItem = " + bannerItem.toString());

                // Types 1 and 9 open an album list keyed by "bannerUid" or "columnId", with the id
                // turned into a string. Types 2 and 3 request one album or track by id, and the
                // reply is handled in mHandler under TAG_GET_BATCH or TAG_GET_BATCH_TRACKS.
                // handlerBanners passes no other types.
                switch (bannerItem.getBannerContentType()) {

                    case 1:
                        AlbumListActivity.enterAlbumListActivity(mActivity, bannerItem.getBannerShortTitle(), "bannerUid", ""
                                + bannerItem.getBannerUid());

                        break;
                    case 2:
                        // 专辑
                        XiMaLaYaProxy.getBatch(mHandler, bannerItem.getAlbumId() + "");
                        break;
                    case 3:
                        // 声音
                        XiMaLaYaProxy.getBatchTracks(mHandler, bannerItem.getTrackId() + "");
                        break;
                    case 9:
                        // 栏目
                        AlbumListActivity.enterAlbumListActivity(mActivity, bannerItem.getBannerShortTitle(), "columnId", ""
                                + bannerItem.getColumnId());

                        break;
                }
            }

        });
    }

    /**
     * 拿到所有的banner中的数据，我们需要的只是有用的banner
     *
     * @param bannerList
     * @return
     */
    private List<Banner> handlerBanners(List<Banner> bannerList) {

        // Keeps only the content types the click switch handles, in the reply's order. Example:
        // types [1, 5, 2, 9] become [1, 2, 9]. An empty reply gives an empty list, and a null
        // reply throws in the loop.
        List<Banner> banners = new ArrayList<Banner>();

        for (Banner banner : bannerList) {
            int bannerContentType = banner.getBannerContentType();

            if (bannerContentType == 1 || bannerContentType == 2 || bannerContentType == 3 || bannerContentType == 9) {
                banners.add(banner);
            }

        }

        return banners;
    }

    /**
     * Each reply builds a new adapter; albums is captured so that grid position i maps to the
     * adapter's list.
     */
    private void initGridView(View view, final List<Album> albums) {
        gv = (GridView) view.findViewById(R.id.gv);

        gv.setAdapter(new RecomendAlbumAdapter(mActivity, albums));

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                Album album = albums.get(i);

                AlbumDetailActivity.enterAlbumDetailActivity(mActivity, album);

            }
        });
    }

    /**
     * Keeps only tags whose name matches one of six fixed names, in the order the reply lists
     * them, not the order of the cases. Duplicate names are all kept. A null tag name throws in
     * the String switch. Example: names [家教, X, 爱听故事] give [家教, 爱听故事].
     */
    private void initTags(View view, final List<Tag> tags) {

        final List<Tag> newTags = new ArrayList<>();
        for (Tag tag : tags) {
            switch (tag.getTagName()) {
                case "爱听故事":
                    newTags.add(tag);
                    break;
                case "儿歌大全":
                    newTags.add(tag);
                    break;
                case "国学历史":
                    newTags.add(tag);
                    break;
                case "英文磨耳朵":
                    newTags.add(tag);
                    break;
                case "家教":
                    newTags.add(tag);
                    break;
                case "科普涨知识":
                    newTags.add(tag);
                    break;
            }
        }


        hlvTags = (HorizontalListView) view.findViewById(R.id.hlv_tags);

        hlvTags.setAdapter(new TagAdapter(mActivity, newTags));

        hlvTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The clicked tag's name is passed as the first argument; the other two are empty.
                AlbumListActivity.enterAlbumListActivity(mActivity, newTags.get(i).getTagName(), "", "");
            }
        });


    }


    /**
     * The carousel exists only after initView, so autoplay restarts only once it is built.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    /**
     * Pairs with onResume so the carousel does not keep cycling while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    /**
     * Only play-state events are handled here, and every event, this one included, is still passed
     * to super.
     */
    @Override
    public void onEventMainThread(Object obj) {

        if (obj instanceof SwitchPlayStateEvent) {
            SwitchPlayStateEvent switchPlayStateEvent = (SwitchPlayStateEvent) obj;
            boolean isPlay = switchPlayStateEvent.isPlaying();
            resetPlayState(isPlay);
        }

        super.onEventMainThread(obj);
    }

    /**
     * Assumes each message code carries a list of the matching type. A tag or album reply that
     * arrives after the view is destroyed is dropped.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case XiMaLaYaProxy.TAG_TAGS:
                    List<Tag> tags = (List<Tag>) msg.obj;
                    if (getView() != null) {
                        initTags(getView(), tags);
                    }
                    break;
                case XiMaLaYaProxy.TAG_ALBUMS:
                    List<Album> albums = (List<Album>) msg.obj;
                    if (getView() != null) {
                        initGridView(getView(), albums);
                    }
                    break;
                // The banner reply needs only the banner field set in initView, not getView().
                case XiMaLaYaProxy.TAG_GET_CATEGORY_BANNERLIST:
                    List<Banner> bannerList = (List<Banner>) msg.obj;
                    initBanner(bannerList);
                    break;
                case XiMaLaYaProxy.TAG_GET_BATCH:
                    // Batch requests are sent with a single id from a banner click, so only the
                    // first element is used; an empty list throws.
                    Album album = ((List<Album>) msg.obj).get(0);

                    AlbumDetailActivity.enterAlbumDetailActivity(mActivity, album);

                    break;
                case XiMaLaYaProxy.TAG_GET_BATCH_TRACKS:
                    // The track is stored as the current track before the play screen opens, so
                    // the play-bar click also sees it afterwards.
                    Track track = ((List<Track>) msg.obj).get(0);
                    MyApp.setCurPlayTrack(track);

                    PlayActivity.enterTracksActivity(mActivity);
                    break;
            }
        }
    };


}
