// Stand-in for the Ximalaya open SDK (not served by any registry): an album's announcer.
package com.ximalaya.ting.android.opensdk.model.album;

import org.json.JSONObject;

public class Announcer {
    final long id;
    final String nickname;

    Announcer(long id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }

    public Announcer(JSONObject o) {
        this(o.optLong("id"), o.optString("nickname"));
    }

    public String getNickname() {
        return nickname;
    }
}
