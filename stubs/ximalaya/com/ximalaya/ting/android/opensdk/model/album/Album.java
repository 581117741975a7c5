// Stand-in for the Ximalaya open SDK (not served by any registry): one album of the catalogue, parcelable to pass between screens.
package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Album implements Parcelable {
    private final long id;
    private final String albumTitle;
    private final String albumIntro;
    private final String coverUrlMiddle;
    private final long playCount;
    private final Announcer announcer;

    public Album(JSONObject o) {
        id = o.optLong("id");
        albumTitle = o.optString("title");
        albumIntro = o.optString("intro");
        coverUrlMiddle = o.optString("cover") + "_middle.jpg";
        playCount = o.optLong("play_count");
        JSONObject a = o.optJSONObject("announcer");
        announcer = a == null ? null : new Announcer(a);
    }

    private Album(Parcel in) {
        id = in.readLong();
        albumTitle = in.readString();
        albumIntro = in.readString();
        coverUrlMiddle = in.readString();
        playCount = in.readLong();
        announcer = in.readInt() == 0 ? null : new Announcer(in.readLong(), in.readString());
    }

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    public long getPlayCount() {
        return playCount;
    }

    public Announcer getAnnouncer() {
        return announcer;
    }

    @Override
    public String toString() {
        return "Album{id=" + id + ", albumTitle=" + albumTitle + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(albumTitle);
        out.writeString(albumIntro);
        out.writeString(coverUrlMiddle);
        out.writeLong(playCount);
        out.writeInt(announcer == null ? 0 : 1);
        if (announcer != null) {
            out.writeLong(announcer.id);
            out.writeString(announcer.nickname);
        }
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
}
