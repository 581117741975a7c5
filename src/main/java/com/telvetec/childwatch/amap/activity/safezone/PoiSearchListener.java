/*
 * Turns a POI search result into the activity's pois list and shows or hides the result list. Code
 * 0 with a result rebuilds pois from the returned items, refreshes mLnAdapter and shows the list
 * if anything was found. No items, or any other code, shows location_failed and hides the list.
 * Code 0 with a null result or query leaves the list and views as they were.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.util.Log;
import android.view.View;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.telvetec.childwatch.R;

import java.util.ArrayList;

public class PoiSearchListener implements PoiSearch.OnPoiSearchListener
{
    SetSafeZoneActivity zActivity;
    boolean mFlag;

    PoiSearchListener(SetSafeZoneActivity setsafezoneactivity, boolean flag)
    {
        super();
        zActivity = setsafezoneactivity;
        mFlag = flag;
    }

    /**
     * Detail searches are not acted on.
     */
    public void onPoiItemDetailSearched(PoiItemDetail poiitemdetail, int errorCode)
    {
    }

    public void onPoiSearched(PoiResult poiresult, int errorCode)
    {

        if (errorCode== 0)
        {
            if (poiresult == null || poiresult.getQuery() == null)
            {

            } else
            {
                ArrayList<PoiItem> arraylist = poiresult.getPois();
                if (zActivity.pois != null)
                {
                    // Old results are cleared before new ones are added, so a search with no hits
                    // leaves pois empty and leads to the failure text below.
                    zActivity.pois.clear();
                }
                poi poiinfo;
                if (arraylist != null && arraylist.size() > 0)
                {
                    zActivity.searchList.setBackgroundResource(R.color.white);
                    for (int i = 0; i < arraylist.size(); i++)
                    {
                        poiinfo = new poi();
                        poiinfo.mTitle = arraylist.get(i).getTitle();
                        poiinfo.lat = arraylist.get(i).getLatLonPoint().getLatitude();
                        poiinfo.Lng = arraylist.get(i).getLatLonPoint().getLongitude();
                        poiinfo.snippet = arraylist.get(i).getSnippet();
                        zActivity.pois.add(poiinfo);
                        // Logs each result's title, coordinates and snippet.
                        Log.i("aa", (new StringBuilder("mTitle=")).append(poiinfo.mTitle).append(",lat=").append(poiinfo.lat).append(",Lng=").append(poiinfo.Lng).append(",snippet=").append(poiinfo.snippet).toString());
                    }

                } else
                {
                    if (!mFlag)
                    {

                    }
                }
                // The adapter learns of the new rows before visibility is set, so the list shows
                // them as soon as it appears.
                zActivity.mLnAdapter.notifyDataSetChanged();
                // Three returned items give three pois, clear the status text and show the list;
                // zero items show the failure text instead.
                if (zActivity.pois.size()!=0)
                {
                    zActivity.searchLoad.setText("");
                    zActivity.searchList.setVisibility(View.VISIBLE);
                }
                else
                {
                    zActivity.searchLoad.setText(zActivity.getString(R.string.location_failed));
                    zActivity.searchList.setVisibility(View.GONE);
                }
            }
        } else
        {
            zActivity.searchLoad.setText(zActivity.getString(R.string.location_failed));
            zActivity.searchList.setVisibility(View.GONE);
        }
    }


}
