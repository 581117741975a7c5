// Stand-in for the Ximalaya open SDK (not served by any registry): one banner of a category; its content type says
// what it opens (1 announcer, 2 album, 3 track, 9 column, others links).
package com.ximalaya.ting.android.opensdk.model.banner;

import org.json.JSONObject;

public class Banner {
    private final long id;
    private final int bannerContentType;
    private final String bannerShortTitle;
    private final String bannerUrl;
    private final long bannerUid;
    private final long albumId;
    private final long trackId;
    private final long columnId;

    public Banner(JSONObject o) {
        id = o.optLong("id");
        bannerContentType = o.optInt("type");
        bannerShortTitle = o.optString("short_title");
        bannerUrl = o.optString("url");
        bannerUid = o.optLong("uid");
        albumId = o.optLong("album_id");
        trackId = o.optLong("track_id");
        columnId = o.optLong("column_id");
    }

    public int getBannerContentType() {
        return bannerContentType;
    }

    public String getBannerShortTitle() {
        return bannerShortTitle;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public long getBannerUid() {
        return bannerUid;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getTrackId() {
        return trackId;
    }

    public long getColumnId() {
        return columnId;
    }

    @Override
    public String toString() {
        return "Banner{id=" + id + ", type=" + bannerContentType + ", shortTitle=" + bannerShortTitle + "}";
    }
}
