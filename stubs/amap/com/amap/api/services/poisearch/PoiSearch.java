// Stand-in for the AMap SDK (not served by any registry): place search by keyword, handed to the
// host's android.location.Geocoder (by name). Each address found becomes a PoiItem; the listener
// hears on the main looper with the asked page, or HostGeocoder.CODE_NO_RESULT when none is found.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.HostGeocoder;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int errorCode);
    }

    /** The keyword and paging; the host searches by name only, so category and city are not used. */
    public static class Query {
        private final String queryString;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String category, String city) {
            queryString = query;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final int from = query.pageNum * query.pageSize;
        HostGeocoder.fromName(context, query.queryString, from + query.pageSize, new HostGeocoder.Answer() {
            @Override
            public void onAnswer(List<Address> addresses) {
                ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                for (int i = from; i < addresses.size(); i++) {
                    Address a = addresses.get(i);
                    if (a.hasLatitude() && a.hasLongitude()) {
                        String title = a.getFeatureName() != null ? a.getFeatureName() : query.queryString;
                        pois.add(new PoiItem(new LatLonPoint(a.getLatitude(), a.getLongitude()), title, HostGeocoder.format(a)));
                    }
                }
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(query, pois), pois.isEmpty() ? HostGeocoder.CODE_NO_RESULT : 0);
                }
            }
        });
    }
}
