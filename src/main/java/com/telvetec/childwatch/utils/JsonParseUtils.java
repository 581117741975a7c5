/*
 * Turns a history-track server response into a Track and stores its points locally. The success
 * flag becomes the track's status. On success each row becomes a Point that is added to the
 * returned list and saved; on failure a toast shows the raw response and no point list is set.
 * Missing or mistyped keys throw JSONException to the caller.
 */
package com.telvetec.childwatch.utils;

import android.content.Context;

import com.telvetec.childwatch.AppException;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.LitePalHelper;
import com.telvetec.childwatch.litepal.model.Point;
import com.telvetec.childwatch.litepal.model.Track;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtils {
    public static Track parseHistoryTrackJson(Context context, JSONObject obj, long day) throws AppException, JSONException {
        LogUtils.i("parseHistoryTrackJson obj = ", obj.toString());
        Track track = new Track();
        List<Point> points = new ArrayList<>();
        boolean success = obj.getBoolean("success");
        track.setStatus(success);
        if (success) {
            JSONArray array = obj.getJSONArray("rows");
            boolean isSavePoint = true;
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Point point = new Point();
                // For example, createTime 123456789012 gives date 123456, which drops its last six
                // digits.
                point.setDate(jsonObject.getLong("createTime") / 1000000L); //数据库中按天存储
                point.setTime(jsonObject.getLong("createTime"));
                point.setLat(jsonObject.getDouble("lat"));
                point.setLon(jsonObject.getDouble("lon"));
                point.setLocationType(jsonObject.getInt("locationType"));
                point.setWatchId(jsonObject.getLong("watchId"));
                points.add(point);
                LogUtils.i("parseHistoryTrackJson point = ", point.toString());
                // After the first failed save, no later rows are saved, that day's local track for
                // the current watch is cleared and a toast is shown. Every row still goes into the
                // returned list.
                if (isSavePoint) {
                    if (!point.save()) {
                        LogUtils.e("轨迹点保存失败！");
                        isSavePoint = false;
                        LitePalHelper.clearOneDayLocalHistoryTrack(day, LitePalHelper.getCurWatchId());
                        ToastUtils.showShort(context.getString(R.string.save_point_fail));
                    }
                }
            }
            track.setPoint(points);
        } else {
            ToastUtils.showLong("数据获取失败:" + obj.toString());
        }
        return track;
    }
}
