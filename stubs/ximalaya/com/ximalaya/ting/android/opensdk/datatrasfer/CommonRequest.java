// Stand-in for the Ximalaya open SDK (not served by any registry): its request entry point. Every request is
// answered from the catalogue file ximalaya/catalogue.json (stubs/ximalaya, a resource root) filtered by the
// request's parameters (category_id, tag_name, album/track ids, aid, id, q) and paged by page and count
// (display_count); a missing parameter or an unknown id gives onError. Answers arrive on the main looper.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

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

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CommonRequest {
    private static CommonRequest instance;
    private static JSONObject catalogue;

    /** Hosts that stay on plain http when https is on. */
    public List<String> mNoSupportHttps = new ArrayList<String>();
    private Context context;

    public static synchronized CommonRequest getInstanse() {
        if (instance == null) {
            instance = new CommonRequest();
        }
        return instance;
    }

    /**
     * The app secret is ignored here. The real SDK uses it with the app key to sign its requests
     * to the Ximalaya open platform. Only the context is kept, and answer() checks it to report
     * the uninitialised case.
     */
    public void init(Context context, String appSecret) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * The given configuration is dropped in this stub, whereas the SDK applies it to its HTTP
     * client.
     */
    public void setHttpConfig(Config config) {
    }

    /**
     * This has no effect in this stub; in the SDK it switches requests between http and https.
     */
    public void setUseHttps(boolean useHttps) {
    }

    public static void getCategories(Map<String, String> p, IDataCallBack<CategoryList> cb) {
        answer(p, cb, new Answer<CategoryList>() {
            public CategoryList get(Map<String, String> p) throws Exception {
                List<Category> list = new ArrayList<Category>();
                for (JSONObject o : items("categories")) list.add(new Category(o));
                return new CategoryList(list);
            }
        });
    }

    public static void getTags(Map<String, String> p, IDataCallBack<TagList> cb) {
        answer(p, cb, new Answer<TagList>() {
            public TagList get(Map<String, String> p) throws Exception {
                long category = find("categories", param(p, "category_id")).optLong("id");
                List<Tag> list = new ArrayList<Tag>();
                for (JSONObject o : items("tags")) {
                    if (o.optLong("category_id") == category) list.add(new Tag(o.optString("name")));
                }
                return new TagList(list);
            }
        });
    }

    public static void getAlbumList(Map<String, String> p, IDataCallBack<AlbumList> cb) {
        answer(p, cb, new Answer<AlbumList>() {
            public AlbumList get(Map<String, String> p) throws Exception {
                List<JSONObject> found = categoryAlbums(p, true);
                // Only calc_dimension 1 changes the order here. Any other value keeps catalogue
                // order, although the open platform sorts by other measures for those values.
                if ("1".equals(p.get("calc_dimension"))) {
                    // 1: the most played first
                    Collections.sort(found, new Comparator<JSONObject>() {
                        public int compare(JSONObject a, JSONObject b) {
                            return Long.valueOf(b.optLong("play_count")).compareTo(a.optLong("play_count"));
                        }
                    });
                }
                return new AlbumList(page(albums(found), p));
            }
        });
    }

    public static void getTracks(Map<String, String> p, IDataCallBack<TrackList> cb) {
        answer(p, cb, new Answer<TrackList>() {
            public TrackList get(Map<String, String> p) throws Exception {
                List<Track> tracks = tracks(find("albums", param(p, "album_id")));
                if ("desc".equals(p.get("sort"))) Collections.reverse(tracks);
                return new TrackList(page(tracks, p));
            }
        });
    }

    public static void getBatch(Map<String, String> p, IDataCallBack<BatchAlbumList> cb) {
        answer(p, cb, new Answer<BatchAlbumList>() {
            public BatchAlbumList get(Map<String, String> p) throws Exception {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (String id : param(p, "ids").split(",")) found.add(find("albums", id.trim()));
                return new BatchAlbumList(albums(found));
            }
        });
    }

    /** The tracks of the category's (and tag's) albums, the most played albums first. */
    public static void getHotTracks(Map<String, String> p, IDataCallBack<TrackHotList> cb) {
        answer(p, cb, new Answer<TrackHotList>() {
            public TrackHotList get(Map<String, String> p) throws Exception {
                List<JSONObject> found = categoryAlbums(p, true);
                Collections.sort(found, new Comparator<JSONObject>() {
                    public int compare(JSONObject a, JSONObject b) {
                        return Long.valueOf(b.optLong("play_count")).compareTo(a.optLong("play_count"));
                    }
                });
                List<Track> tracks = new ArrayList<Track>();
                for (JSONObject album : found) tracks.addAll(tracks(album));
                return new TrackHotList(page(tracks, p));
            }
        });
    }

    /** Each album's latest track. */
    public static void getUpdateBatch(Map<String, String> p, IDataCallBack<UpdateBatchList> cb) {
        answer(p, cb, new Answer<UpdateBatchList>() {
            public UpdateBatchList get(Map<String, String> p) throws Exception {
                List<UpdateBatch> list = new ArrayList<UpdateBatch>();
                for (String id : param(p, "ids").split(",")) {
                    JSONObject album = find("albums", id.trim());
                    JSONArray tracks = album.getJSONArray("tracks");
                    JSONObject last = tracks.getJSONObject(tracks.length() - 1);
                    list.add(new UpdateBatch(album.optLong("id"), last.optLong("id"), last.optString("title")));
                }
                return new UpdateBatchList(list);
            }
        });
    }

    /** Other albums of the same category that share a tag with it. */
    public static void getRelativeAlbums(Map<String, String> p, IDataCallBack<RelativeAlbums> cb) {
        answer(p, cb, new Answer<RelativeAlbums>() {
            public RelativeAlbums get(Map<String, String> p) throws Exception {
                JSONObject album = find("albums", param(p, "albumId"));
                JSONArray tags = album.getJSONArray("tags");
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject o : items("albums")) {
                    boolean shares = false;
                    for (int i = 0; i < tags.length(); i++) shares |= hasTag(o, tags.getString(i));
                    if (shares && o != album && o.optLong("category_id") == album.optLong("category_id")) found.add(o);
                }
                return new RelativeAlbums(albums(found));
            }
        });
    }

    /** Albums whose title, intro, tag or announcer holds the words q. */
    public static void getSearchedAlbums(Map<String, String> p, IDataCallBack<SearchAlbumList> cb) {
        answer(p, cb, new Answer<SearchAlbumList>() {
            public SearchAlbumList get(Map<String, String> p) throws Exception {
                String q = param(p, "q").trim();
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject o : categoryAlbums(p, false)) {
                    JSONObject announcer = o.optJSONObject("announcer");
                    if (o.optString("title").contains(q) || o.optString("intro").contains(q) || hasTag(o, q)
                            || (announcer != null && announcer.optString("nickname").contains(q))) {
                        found.add(o);
                    }
                }
                return new SearchAlbumList(page(albums(found), p));
            }
        });
    }

    public static void getCategoryBannerList(Map<String, String> p, IDataCallBack<CategoryBannerList> cb) {
        answer(p, cb, new Answer<CategoryBannerList>() {
            public CategoryBannerList get(Map<String, String> p) throws Exception {
                long category = find("categories", param(p, "category_id")).optLong("id");
                List<Banner> list = new ArrayList<Banner>();
                for (JSONObject o : items("banners")) {
                    if (o.optLong("category_id") == category) list.add(new Banner(o));
                }
                return new CategoryBannerList(list);
            }
        });
    }

    /** The page of the album's tracks that holds the given track. */
    public static void getLastPlayTracks(Map<String, String> p, IDataCallBack<LastPlayTrackList> cb) {
        answer(p, cb, new Answer<LastPlayTrackList>() {
            public LastPlayTrackList get(Map<String, String> p) throws Exception {
                List<Track> tracks = tracks(find("albums", param(p, "album_id")));
                long trackId = id(param(p, "track_id"));
                for (int i = 0; i < tracks.size(); i++) {
                    if (tracks.get(i).getDataId() == trackId) {
                        int count = count(p);
                        int from = i / count * count;
                        return new LastPlayTrackList(new ArrayList<Track>(tracks.subList(from, Math.min(tracks.size(), from + count))));
                    }
                }
                throw new RequestError(404, "专辑中没有声音 " + trackId);
            }
        });
    }

    public static void getAlbumsByAnnouncer(Map<String, String> p, IDataCallBack<AlbumList> cb) {
        answer(p, cb, new Answer<AlbumList>() {
            public AlbumList get(Map<String, String> p) throws Exception {
                long aid = id(param(p, "aid"));
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject o : items("albums")) {
                    JSONObject announcer = o.optJSONObject("announcer");
                    if (announcer != null && announcer.optLong("id") == aid) found.add(o);
                }
                if (found.isEmpty()) throw new RequestError(404, "没有这个主播 " + aid);
                return new AlbumList(page(albums(found), p));
            }
        });
    }

    public static void getBatchTracks(Map<String, String> p, IDataCallBack<BatchTrackList> cb) {
        answer(p, cb, new Answer<BatchTrackList>() {
            public BatchTrackList get(Map<String, String> p) throws Exception {
                List<Track> found = new ArrayList<Track>();
                for (String ids : param(p, "ids").split(",")) {
                    long id = id(ids.trim());
                    Track hit = null;
                    for (JSONObject album : items("albums")) {
                        for (Track t : tracks(album)) {
                            if (t.getDataId() == id) hit = t;
                        }
                    }
                    if (hit == null) throw new RequestError(404, "没有这个声音 " + id);
                    found.add(hit);
                }
                return new BatchTrackList(found);
            }
        });
    }

    public static void getComlumnDetail(Map<String, String> p, IDataCallBack<ColumnDetail> cb) {
        answer(p, cb, new Answer<ColumnDetail>() {
            public ColumnDetail get(Map<String, String> p) throws Exception {
                JSONObject column = find("columns", param(p, "id"));
                int type = column.optInt("content_type");
                if (type != 1) return new ColumnDetail(type);
                List<JSONObject> found = new ArrayList<JSONObject>();
                JSONArray ids = column.getJSONArray("album_ids");
                for (int i = 0; i < ids.length(); i++) found.add(find("albums", ids.getString(i)));
                return new ColumnDetailAlbum(albums(found));
            }
        });
    }

    private interface Answer<T> {
        T get(Map<String, String> p) throws Exception;
    }

    private static class RequestError extends Exception {
        final int code;

        RequestError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * The real SDK sends an HTTP request to the open platform. This stub only posts a lookup in
     * the bundled catalogue to the main looper. The codes 1, 400, 404 and 500 and their messages
     * come from this class, not from the platform's server.
     */
    private static <T> void answer(final Map<String, String> p, final IDataCallBack<T> cb, final Answer<T> answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    if (getInstanse().context == null) throw new RequestError(1, "CommonRequest 未初始化");
                    result = answer.get(p);
                } catch (RequestError e) {
                    cb.onError(e.code, e.getMessage());
                    return;
                } catch (Exception e) {
                    cb.onError(500, e.toString());
                    return;
                }
                cb.onSuccess(result);
            }
        });
    }

    /**
     * The catalogue is read once and then kept in a static field for the life of the process, so
     * the same parameters always give the same answer.
     */
    private static synchronized List<JSONObject> items(String name) throws Exception {
        if (catalogue == null) {
            InputStream in = CommonRequest.class.getResourceAsStream("/ximalaya/catalogue.json");
            if (in == null) throw new RequestError(500, "catalogue missing");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            catalogue = new JSONObject(out.toString("UTF-8"));
        }
        JSONArray array = catalogue.getJSONArray(name);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private static String param(Map<String, String> p, String name) throws RequestError {
        String value = p.get(name);
        if (TextUtils.isEmpty(value)) throw new RequestError(400, "缺少参数 " + name);
        return value;
    }

    private static long id(String value) throws RequestError {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new RequestError(400, "参数错误 " + value);
        }
    }

    private static JSONObject find(String list, String value) throws Exception {
        long id = id(value);
        for (JSONObject o : items(list)) {
            if (o.optLong("id") == id) return o;
        }
        throw new RequestError(404, "没有找到 " + id);
    }

    private static boolean hasTag(JSONObject album, String tag) throws Exception {
        JSONArray tags = album.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            if (tags.getString(i).equals(tag)) return true;
        }
        return false;
    }

    /** The albums of category_id (required or optional) and of tag_name when given. */
    private static List<JSONObject> categoryAlbums(Map<String, String> p, boolean categoryRequired) throws Exception {
        String categoryId = categoryRequired ? param(p, "category_id") : p.get("category_id");
        long category = categoryId == null ? 0 : find("categories", categoryId).optLong("id");
        String tag = p.get("tag_name");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject o : items("albums")) {
            if ((categoryId == null || o.optLong("category_id") == category) && (TextUtils.isEmpty(tag) || hasTag(o, tag))) {
                found.add(o);
            }
        }
        return found;
    }

    private static List<Album> albums(List<JSONObject> found) {
        List<Album> list = new ArrayList<Album>();
        for (JSONObject o : found) list.add(new Album(o));
        return list;
    }

    private static List<Track> tracks(JSONObject album) throws Exception {
        JSONArray array = album.getJSONArray("tracks");
        List<Track> list = new ArrayList<Track>();
        for (int i = 0; i < array.length(); i++) list.add(new Track(array.getJSONObject(i), album));
        return list;
    }

    private static int count(Map<String, String> p) throws RequestError {
        String count = p.containsKey("count") ? p.get("count") : p.get("display_count");
        return count == null ? 20 : Math.max(1, (int) id(count));
    }

    private static <T> List<T> page(List<T> list, Map<String, String> p) throws RequestError {
        int count = count(p);
        int from = (p.containsKey("page") ? Math.max(1, (int) id(p.get("page"))) - 1 : 0) * count;
        return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(from + count, list.size())));
    }
}
