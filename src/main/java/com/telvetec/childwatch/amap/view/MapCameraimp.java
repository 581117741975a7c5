/*
 * Applies zoom gestures to the AMap held by a TrackView, and shows a toast when the camera sits at
 * its maximum or minimum zoom level.
 */
package com.telvetec.childwatch.amap.view;

import com.amap.api.maps.CameraUpdateFactory;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.utils.ToastUtils;
import com.telvetec.childwatch.view.IMapCamera;

public class MapCameraimp implements IMapCamera {

    TrackView mTrackView;
    MapCameraimp(TrackView trackView){
        mTrackView=trackView;
    }
    @Override
    public void moveCamera(float incline, float rotate, int delta)
    {
        // The raw input is scaled into a relative zoom step. For example, incline 2 with delta 3
        // gives 1.5 * 2 / 3 = 1.0 zoom level.
        float zoomDelta = calcZoomDelta(incline, delta);

        // A zero step, or a map that is not yet set, skips the move.
        if (null != mTrackView.mAMap && 0 != zoomDelta)
        {
            // 停止所有动画
            mTrackView.mAMap.stopAnimation();

            // 拉近/缩远
            mTrackView.mAMap.moveCamera(CameraUpdateFactory.zoomBy(zoomDelta));
        }
    }

    @Override
    public void onCameraUpdate()
    {
    }
    @Override
    public void MaxOrMin()
    {
        // 到达最大/最小
        float curZoom = mTrackView.mAMap.getCameraPosition().zoom;
        // Reads the zoom from the current camera position. Zoom values strictly between the two
        // limits show no toast.
        if(curZoom >= mTrackView.mAMap.getMaxZoomLevel())
        {

            ToastUtils.showShortToast(mTrackView.mContext, R.string.map_max_zoom_text);
        }
        else if(curZoom <= mTrackView.mAMap.getMinZoomLevel())
        {

            ToastUtils.showShortToast(mTrackView.mContext, R.string.map_min_zoom_text);
        }
    }
    private float calcZoomDelta(float incline, int zoomScale)
    {
        return 1.5f * incline / zoomScale;
    }
}
