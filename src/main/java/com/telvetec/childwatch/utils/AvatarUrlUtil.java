/*
 * Builds avatar download URLs for a phone user or a watch and appends a request id kept in shared
 * preferences under one key per type and id. saveRequstId writes that same key, so a newly saved
 * value changes every URL built afterwards.
 */
package com.telvetec.childwatch.utils;

import com.telvetec.childwatch.MyApp;

public class AvatarUrlUtil {
    public static final int TYPE_MOBILE = 0;
    public static final int TYPE_WATCH = 1;

    public static String getMobileAvatarUrl(long mobileId) {
        String mobileAvatarUrl = "http://api.childwatch.example:8889/mobile/downloadAvatar.mo?id=" + mobileId + "&reqId="
                + getRequstId(TYPE_MOBILE, mobileId);
        LogUtils.i("mobileAvatarUrl = " + mobileAvatarUrl);
        return mobileAvatarUrl;
    }

    public static String getWatchAvatarUrl(long watchId) {
        String watchAvatarUrl = "http://api.childwatch.example:8889/watch/downloadAvatar.mo?id=" + watchId + "&reqId="
                + getRequstId(TYPE_WATCH, watchId);
        LogUtils.i("watchAvatarUrl = " + watchAvatarUrl);
        return watchAvatarUrl;
    }

    /**
     * Keys are "mobileId=" or "watchId=" plus the id, so watch 42 reads "watchId=42"; an unsaved
     * key or an unknown type gives 0.
     */
    private static long getRequstId(int type, long id) {
        long requstId = 0;
        if (type == TYPE_MOBILE) {
            requstId = MyApp.getPreferences().getLong("mobileId=" + id, 0l);
        } else if (type == TYPE_WATCH) {
            requstId = MyApp.getPreferences().getLong("watchId=" + id, 0l);
        }
        return requstId;
    }

    /**
     * An unknown type stores nothing.
     */
    public static void saveRequstId(int type, long id, long requstId) {
        if (type == TYPE_MOBILE) {
            MyApp.getPreferences().edit().putLong("mobileId=" + id, requstId).apply();
        } else if (type == TYPE_WATCH) {
            MyApp.getPreferences().edit().putLong("watchId=" + id, requstId).apply();
        }
    }
}
