// Stand-in for the Ximalaya open SDK (not served by any registry): one track (a sound) of an album.
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

import org.json.JSONObject;

public class Track {
    private final long dataId;
    private final String trackTitle;
    private final int duration;
    private final String downloadUrl;
    private final String coverUrlSmall;
    private final String coverUrlLarge;
    private final SubordinatedAlbum album;

    public Track(JSONObject o, JSONObject album) {
        dataId = o.optLong("id");
        trackTitle = o.optString("title");
        duration = o.optInt("duration");
        downloadUrl = o.optString("url");
        coverUrlSmall = album.optString("cover") + "_small.jpg";
        coverUrlLarge = album.optString("cover") + "_large.jpg";
        this.album = new SubordinatedAlbum(album.optLong("id"));
    }

    public long getDataId() {
        return dataId;
    }

    public String getTrackTitle() {
        return trackTitle;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public SubordinatedAlbum getAlbum() {
        return album;
    }

    @Override
    public String toString() {
        return "Track{dataId=" + dataId + ", trackTitle=" + trackTitle + ", albumId=" + album.getAlbumId() + "}";
    }
}
