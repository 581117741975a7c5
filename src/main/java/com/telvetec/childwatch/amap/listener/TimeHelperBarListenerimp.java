/*
 * Handles the time-helper toolbar's replay request by checking the activity's state, then either
 * showing a toast or starting track playback on the activity.
 */
package com.telvetec.childwatch.amap.listener;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.amap.activity.timehelper.TimeHelperActivity;
import com.telvetec.childwatch.litepal.model.Track;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.listener.ITimeHelperToolsBarListener;

public class TimeHelperBarListenerimp implements ITimeHelperToolsBarListener {

    TimeHelperActivity mTimeHelperActivity;
    Track mTrack;
    public TimeHelperBarListenerimp(TimeHelperActivity mTimeHelperActivity) {
        this.mTimeHelperActivity=mTimeHelperActivity;
    }
    @Override
    public void playHistoryTrack(int iconId) {

        // Reads the static TimeHelperActivity.track on each call, so the check uses whatever track
        // is set there at that moment.
        mTrack=TimeHelperActivity.track;

        // Replay is refused while the activity is moving, before the track is even checked.
        if(mTimeHelperActivity.isMoving) {
            ToastUtils.showShortToast(mTimeHelperActivity,R.string.toast_track_running);
        }
        else if (null  == mTrack || null == mTrack.getPoint() || 0 ==mTrack.getPoint().size())
        {
            ToastUtils.showShortToast(mTimeHelperActivity, R.string.timehelper_track_tip_no_track);
        }
        else
        {

            // Clears the playing flag before the activity starts playback.
            mTimeHelperActivity.isPlayingTrack=false;
            mTimeHelperActivity.playHistoryTrack();

        }
    }
}
