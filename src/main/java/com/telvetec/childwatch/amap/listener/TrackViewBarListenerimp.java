/*
 * Forwards track-view toolbar events to TrackView, re-centring the map on the watch for location
 * requests and for every popup type except 2000.
 */
package com.telvetec.childwatch.amap.listener;

import com.telvetec.childwatch.amap.view.TrackView;
import com.telvetec.childwatch.view.listener.ITrackViewToolsBarListener;

public class TrackViewBarListenerimp implements ITrackViewToolsBarListener{

    TrackView mTrackView;
    public TrackViewBarListenerimp(TrackView mTrackView) {
        this.mTrackView = mTrackView;
    }

    @Override
    public void loadPopup(int popupType)
    {
        if(2000 != popupType ) {
            mTrackView.locationWatch();
        }
    }

    @Override
    public void location(int drawableRes)
    {
        mTrackView.locationWatch();
    }
}
