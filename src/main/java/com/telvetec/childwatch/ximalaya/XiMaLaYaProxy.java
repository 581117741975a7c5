/*
 * Static wrappers over the Ximalaya open SDK's shared CommonRequest instance. init hands that
 * instance the context and app secret, and the HTTP and https setters adjust the same instance.
 * Each fetch method fills a String map of query parameters and starts an asynchronous request. On
 * success it posts the returned list to the caller's Handler as a Message whose what is one of the
 * TAG_ constants and whose obj is the list. Errors are only logged, so a Handler gets no message
 * at all when a request fails.
 */
package com.telvetec.childwatch.ximalaya;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.telvetec.childwatch.utils.LogUtils;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.BatchAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.RelativeAlbums;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.album.UpdateBatch;
import com.ximalaya.ting.android.opensdk.model.album.UpdateBatchList;
import com.ximalaya.ting.android.opensdk.model.banner.Banner;
import com.ximalaya.ting.android.opensdk.model.banner.CategoryBannerList;
import com.ximalaya.ting.android.opensdk.model.category.Category;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetail;
import com.ximalaya.ting.android.opensdk.model.column.ColumnDetailAlbum;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.LastPlayTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackHotList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiMaLaYaProxy {
    private static final String appSecret = "YOUR_APP_SECRET";
    /**
     * Message what codes that let one Handler tell results apart; no two fetch methods below post
     * under the same code.
     */
    public static final int TAG_GETCATEGORIES = 0;
    public static final int TAG_TAGS = 1;
    public static final int TAG_ALBUMS = 2;
    public static final int TAG_TRACKS = 3;
    public static final int TAG_HOT_TRACKS = 4;
    public static final int TAG_SEARCH_ALBUMS = 5;
    public static final int TAG_GET_CATEGORY_RECOMMEND_ALBUMS = 6;
    public static final int TAG_GET_CATEGORY_BANNERLIST = 7;
    public static final int TAG_GET_LAST_PLAYTRACKS = 8;
    public static final int TAG_GET_ALBUMS_BY_ANNOUNCER = 9;
    public static final int TAG_GET_TRACKS_BY_ALBUMID = 10;
    public static final int TAG_GET_BATCH = 11;
    public static final int TAG_GET_BATCH_TRACKS = 12;
    public static final int TAG_GET_COMLUMN_DETAIL = 13;

    //初始化
    public static void init(Context application) {
        // Hands the context and the app secret to the SDK's shared request object, which every
        // other method here goes through.
        CommonRequest.getInstanse().init(application, appSecret);
    }

    //设置http的配置信息
    public static void setHttpConfig() {
        // Builds a fresh Config that routes SDK calls through a fixed proxy host and port, with
        // the connection and read timeouts both set to 3000.
        Config config = new Config();
        config.useProxy = true;
        config.proxyHost = "192.168.3.1";
        config.proxyPort = 1080;
        config.connectionTimeOut = 3000;
        config.readTimeOut = 3000;
        CommonRequest.getInstanse().setHttpConfig(config);
    }

    //设置是否用https
    public static void setUseHttps(boolean isHttps) {
        // Passes the flag straight to the shared request instance.
        CommonRequest.getInstanse().setUseHttps(isHttps);
    }

    //不支持https的地址写入白名单
    public static void setUseHttps() {
        // Adds one fixed address to the SDK's list of endpoints without https support, so that
        // address keeps using plain http when https is switched on.
        CommonRequest.getInstanse().mNoSupportHttps.add("http://www.baidu.com/request");
    }

    //获取分类信息_GET
    public static void getCategories(Handler handler) {
        // Sends an empty parameter map, since categories take no filter.
        Map<String, String> map = new HashMap<String, String>();
        CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {


            @Override
            public void onSuccess(CategoryList object) {
                LogUtils.i("getCategories onSuccess");
                List<Category> categoryList = object.getCategories();
                // obtainMessage with sendToTarget queues the list on the Handler's own thread, so
                // the receiver handles it there whatever thread runs this callback.
                handler.obtainMessage(TAG_GETCATEGORIES, categoryList).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                // Failures are only logged and the Handler receives nothing, so callers waiting
                // for TAG_GETCATEGORIES must not rely on a reply.
                LogUtils.i("getCategories onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取内容标签信息_GET
    public static void getTags(Handler handler, String categoryId, String type) {
        Map<String, String> map = new HashMap<String, String>();
        // categoryId is put in unchecked; a null value is stored in the HashMap as it is.
        map.put("category_id", categoryId);//分类标识
        // type is passed through unchanged as a string, with no check made here.
        map.put("type", type);

        CommonRequest.getTags(map, new IDataCallBack<TagList>() {


            @Override
            public void onSuccess(TagList tagList) {
                LogUtils.i("getTags onSuccess");
                List<Tag> tags = tagList.getTagList();
                handler.obtainMessage(TAG_TAGS, tags).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getTags onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取专辑列表_GET
    public static void getAlbumList(Handler handler, String categoryId, String tagName, String cntPerPage) {
        Map<String,String> map = new HashMap<String, String>();
        map.put("category_id", categoryId);//分类标识
        // TextUtils.isEmpty treats null and an empty string alike, so either one leaves tag_name
        // out of the request.
        if (!TextUtils.isEmpty(tagName)) map.put("tag_name", tagName);//标签名
        map.put("calc_dimension", "1");
        // cntPerPage travels as a string: for example, "20" asks for twenty albums per page.
        map.put("display_count", cntPerPage);//每页大小

        CommonRequest.getAlbumList(map, new IDataCallBack<AlbumList>() {


            @Override
            public void onSuccess(AlbumList albumList) {
                LogUtils.i("getAlbumList onSuccess");
                List<Album> albums = albumList.getAlbums();
                handler.obtainMessage(TAG_ALBUMS, albums).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getAlbumList onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取专辑下内容信息_GET
    public static void getTracks(Handler handler, String albumId) {
        Map<String,String> map = new HashMap<String,String>();
        // The map is rebuilt on every call, so no parameters carry over between requests.
        map.put("album_id", albumId);  //专辑标识
        map.put("sort", "asc"); //正序
        // Only page 1 is requested, so an album longer than one page is cut at the end of the
        // first page.
        map.put("page", "1"); //页数


        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {


            @Override
            public void onSuccess(TrackList trackList) {
                LogUtils.i("getTracks onSuccess");
                List<Track> tracks = trackList.getTracks();
                handler.obtainMessage(TAG_TRACKS, tracks).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getAlbumList onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取专辑信息_GET
    public static void getBatch(Handler handler, String albumIds) {
        Map<String,String> map = new HashMap<String,String>();
        // albumIds is sent as one string, so "101,102" asks for two albums, and they come back in
        // one BatchAlbumList.
        map.put("ids", albumIds); //多个album以逗号','分隔

        CommonRequest.getBatch(map, new IDataCallBack<BatchAlbumList>() {


            @Override
            public void onSuccess(BatchAlbumList batchAlbumList) {
                LogUtils.i("getBatch onSuccess");
                List<Album> albumList = batchAlbumList.getAlbums();
                // The albums are posted in the order the service returns them, without sorting or
                // filtering.
                handler.obtainMessage(TAG_GET_BATCH, albumList).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getBatch onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取内容热点排行_GET
    public static void getHotTracks(Handler handler, String categoryId, String tagName) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", categoryId);   //分类标识
        // Unlike getAlbumList, only null is filtered here, so an empty tagName is still sent as an
        // empty tag_name.
        if (tagName != null) {
            map.put("tag_name", tagName);  //标签名
        }
        map.put("page", "1"); //页数

        CommonRequest.getHotTracks(map, new IDataCallBack<TrackHotList>() {


            @Override
            public void onSuccess(TrackHotList trackHotList) {
                LogUtils.i("getHotTracks onSuccess");
                List<Track> trackList = trackHotList.getTracks();
                // Posted under TAG_HOT_TRACKS so receivers can tell hot tracks from the album
                // tracks sent under TAG_TRACKS.
                handler.obtainMessage(TAG_HOT_TRACKS, trackList).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getHotTracks onError code  = " + code + ",message = " + message);
            }
        });
    }

    //批量获取专辑更新信息_GET
    public static void getUpdateBatch(String albumIds) {
        Map<String,String> map = new HashMap<String,String>();
        map.put("ids", albumIds); //多个album以逗号','分隔

        // Takes no Handler: each UpdateBatch is written to the log and nothing reaches the caller.
        CommonRequest.getUpdateBatch(map, new IDataCallBack<UpdateBatchList>() {


            @Override
            public void onSuccess(UpdateBatchList updateBatchList) {
                LogUtils.i("getUpdateBatch onSuccess");
                List<UpdateBatch> updateBatches = updateBatchList.getList();
                for (UpdateBatch updateBatch : updateBatches) {
                    LogUtils.i("updateBatch = " + updateBatch.toString());
                }
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getUpdateBatch onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取某专辑相关专辑_GET
    public static void getRelativeAlbums(String albumId) {
        Map<String,String> map = new HashMap<String,String>();
        map.put("albumId", albumId);

        // As in getUpdateBatch, no result leaves this method; the related album list is read in
        // onSuccess and then dropped.
        CommonRequest.getRelativeAlbums(map, new IDataCallBack<RelativeAlbums>() {


            @Override
            public void onSuccess(RelativeAlbums relativeAlbums) {
                LogUtils.i("getUpdateBatch onSuccess");
                relativeAlbums.getRelativeAlbumList();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getRelativeAlbums onError code  = " + code + ",message = " + message);
            }
        });
    }

    //根据关键字搜索专辑_GET
    public static void getSearchedAlbums(Handler handler, String categoryId, String q) {
        Map<String,String> map = new HashMap<String,String>();
        map.put("q", q); //搜索关键字
        // A null categoryId searches without a category filter, while q is put into the map
        // unchecked.
        if (categoryId != null) {
            map.put("category_id", categoryId);  //分类标识
        }
        map.put("page", "1"); //页数


        CommonRequest.getSearchedAlbums(map, new IDataCallBack<SearchAlbumList>() {


            @Override
            public void onSuccess(SearchAlbumList searchAlbumList) {
                LogUtils.i("getSearchedAlbums onSuccess");
                List<Album> albums = searchAlbumList.getAlbums();
                // Only the first page of results is posted; this method never requests later
                // pages.
                handler.obtainMessage(TAG_SEARCH_ALBUMS, albums).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getSearchedAlbums onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取推荐分类banner信息_GET
    public static void getCategoryBannerList(Handler handler) {
        Map<String,String> map = new HashMap<String,String>();
        // Takes nothing besides the Handler, and all five parameters are fixed here, so every call
        // sends the same request.
        map.put("channel", ""); //渠道名称
        map.put("app_version", ""); //app版本号
        map.put("image_scale", "2"); //封面图裁剪比例
        map.put("content_type", "album"); //内容类型
        map.put("category_id", "6"); //分类标识


        CommonRequest.getCategoryBannerList(map, new IDataCallBack<CategoryBannerList>() {


            @Override
            public void onSuccess(CategoryBannerList categoryBannerList) {
                LogUtils.i("getCategoryBannerList onSuccess");
                List<Banner> bannerList = categoryBannerList.getBannerList();
                // The list holds Banner objects, not albums, so receivers of
                // TAG_GET_CATEGORY_BANNERLIST must cast accordingly.
                handler.obtainMessage(TAG_GET_CATEGORY_BANNERLIST, bannerList).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getCategoryBannerList onError code  = " + code + ",message = " + message);
            }
        });
    }

    //最近播放_GET
    public static void getLastPlayTracks(Handler handler, Long albumId, Long trackId) {
        Map<String,String> map = new HashMap<String,String>();
        // Concatenating with an empty string turns each Long into its decimal text, so 12345L
        // becomes "12345". A null Long becomes the text "null" instead of failing here.
        map.put("album_id", albumId + "");
        map.put("track_id", trackId + "");

        CommonRequest.getLastPlayTracks(map, new IDataCallBack<LastPlayTrackList>() {

            @Override
            public void onSuccess(LastPlayTrackList lastPlayTrackList) {
                List<Track> lastPlayTrackLists = lastPlayTrackList.getTracks();
                // Each returned track is logged before the whole list is posted unchanged; an
                // empty list is posted as an empty list.
                for (Track track : lastPlayTrackLists) {
                    LogUtils.i("getLastPlayTracks onSuccess " + track.toString());
                }
                handler.obtainMessage(TAG_GET_LAST_PLAYTRACKS, lastPlayTrackLists).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getLastPlayTracks onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取某主播下所有专辑_GET
    public static void getAlbumsByAnnouncer(Handler handler, String aid) {
        Map<String, String> map = new HashMap<String, String>();
        // aid is forwarded as it is, and the result is a plain AlbumList, the same type
        // getAlbumList receives.
        map.put("aid", aid); //主播ID

        CommonRequest.getAlbumsByAnnouncer(map, new IDataCallBack<AlbumList>() {


            @Override
            public void onSuccess(AlbumList albumList) {
                LogUtils.i("getAlbumsByAnnouncer onSuccess");
                List<Album> albums = albumList.getAlbums();
                // Posted under its own code so receivers can keep announcer albums apart from the
                // category albums sent under TAG_ALBUMS.
                handler.obtainMessage(TAG_GET_ALBUMS_BY_ANNOUNCER, albums).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getAlbumsByAnnouncer onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取专辑下内容信息_GET
    public static void getTracksByAlbumId(Handler handler, String mAlbumId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("album_id", mAlbumId);  //专辑标识
        map.put("sort", "asc"); //正序
        // Asks for the first page in ascending order, like getTracks.
        map.put("page", "1"); //页数

        // Same SDK call and parameters as getTracks; only the TAG_GET_TRACKS_BY_ALBUMID code
        // differs, which lets one Handler keep the two result streams apart.
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {


            @Override
            public void onSuccess(TrackList trackList) {
                LogUtils.i("getTracksByAlbumId onSuccess");
                List<Track> track = trackList.getTracks();
                handler.obtainMessage(TAG_GET_TRACKS_BY_ALBUMID, track).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getTracksByAlbumId onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取内容信息_GET
    public static void getBatchTracks(Handler handler, String trackId) {
        Map<String, String> map = new HashMap<String, String>();
        // trackId goes out under the ids key as the whole string given.
        map.put("ids", trackId);

        CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {


            @Override
            public void onSuccess(BatchTrackList batchTrackList) {
                LogUtils.i("getBatchTracks onSuccess");
                List<Track> tracks = batchTrackList.getTracks();
                // Results go out under TAG_GET_BATCH_TRACKS, distinct from TAG_GET_BATCH, which is
                // used for album batches.
                handler.obtainMessage(TAG_GET_BATCH_TRACKS, tracks).sendToTarget();
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getBatchTracks onError code  = " + code + ",message = " + message);
            }
        });
    }

    //获取某个栏目下的详情信息_GET
    public static void getComlumnDetail(Handler handler, String columnId) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", columnId); //栏目id

        CommonRequest.getComlumnDetail(map, new IDataCallBack<ColumnDetail>() {

            @Override
            public void onSuccess(ColumnDetail v) {
                LogUtils.i("getComlumnDetail onSuccess");
                // The cast below is valid only for type 1. Any other type posts nothing, so the
                // Handler gets no reply for such a column.
                int type = v.getColumnContentType();
                // 1: the column holds albums
                if (type == 1) {
                    ColumnDetailAlbum albumList = (ColumnDetailAlbum) v;
                    List<Album> albums = albumList.getAlbumList();
                    // The column's albums are posted like any other album list, under
                    // TAG_GET_COMLUMN_DETAIL.
                    handler.obtainMessage(TAG_GET_COMLUMN_DETAIL, albums).sendToTarget();
                }
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.i("getComlumnDetail onError code  = " + code + ",message = " + message);
            }
        });
    }
}
