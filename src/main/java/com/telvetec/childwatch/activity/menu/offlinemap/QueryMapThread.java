/*
 * Rebuilds the offline-map activity's province list, city groups and name-to-bean map from the map
 * manager's province list, giving each city bean a status from the manager's downloaded and
 * downloading lists. A province with a single city is listed as that city, and four names are
 * pinned to the first slots. A province with several cities is listed as a province bean with its
 * cities as children. Saved beans in MyApp.getcitys() are then replaced by the fresh ones, so both
 * lists share objects. The downloaded or downloading beans go to MapListUpdater through
 * runOnUiThread, which publishes them and refreshes the screen.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.telvetec.childwatch.MyApp;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 离线地图查询类
 */
public class QueryMapThread implements Runnable {

    /**
     * run() writes this activity's provinces, provinceCities and mHashMap directly; only the final
     * list is handed over through runOnUiThread.
     */
    OfflineMapActivity mapActivity;

    QueryMapThread(OfflineMapActivity activity) {
        this.mapActivity = activity;
    }

    @Override
    public void run() {
        // Clearing all three collections first keeps repeated runs from piling up duplicate rows
        // and stale name entries.
        mapActivity.provinces.clear();
        mapActivity.provinceCities.clear();
        mapActivity.mHashMap.clear();

        // Gathers every bean matched in the downloaded or downloading lists, plus the matched
        // saved beans below; it becomes the activity's alreadyDownMaps.
        List<cityBean> tempmapInfo = new ArrayList<cityBean>();
        List<OfflineMapCity> downloadedCities = mapActivity.offlineMapManager.getDownloadOfflineMapCityList();
        ArrayList<OfflineMapCity> downloadingCities = mapActivity.offlineMapManager.getDownloadingCityList();
        ArrayList<OfflineMapProvince> provinceList = mapActivity.offlineMapManager.getOfflineMapProvinceList();
        for (int i = 0; i < provinceList.size(); i++) {
            OfflineMapProvince mOfflineMapProvince = provinceList.get(i);
            cityBean pro = new cityBean();
            pro.cName = mOfflineMapProvince.getProvinceName();
            pro.code = mOfflineMapProvince.getProvinceCode();
            // Status 0 marks a province header bean; it is shown as a row only when the province
            // has more than one city.
            pro.status = 0;
            List<cityBean> citys = new ArrayList<cityBean>();
            ArrayList<OfflineMapCity> cityList = mOfflineMapProvince.getCityList();
            for (int j = 0; j < cityList.size(); j++) {
                OfflineMapCity mCity = cityList.get(j);
                cityBean city = new cityBean();
                city.cName = mCity.getCity();
                city.code = mCity.getCode();
                city.citysize = mCity.getSize();
                // Status 1 is kept when neither scan below finds the name; matching compares
                // getCity() strings with equals.
                city.status = 1;
                // If a city name is in both lists, status ends as -2 and the bean is listed once.
                for (int k = 0; k < downloadedCities.size(); k++) {
                    if (city.cName.equals(downloadedCities.get(k).getCity())) {
                        city.status = 3;
                        tempmapInfo.add(city);
                        break;
                    }
                }
                for (int l = 0; l < downloadingCities.size(); l++) {
                    if (city.cName.equals(downloadingCities.get(l).getCity())) {
                        city.status = -2;
                        // cityBean declares no equals, so contains compares references and only
                        // keeps this same bean from being added twice.
                        if (!tempmapInfo.contains(city)) {
                            tempmapInfo.add(city);
                        }
                        break;
                    }
                }
                citys.add(city);
                // The map is keyed by city name, so a later city with the same name replaces the
                // earlier entry.
                mapActivity.mHashMap.put(city.cName, city);
            }
            // A province with no cities adds nothing to either list.
            if (citys.size() != 0) {
                // A one-city province is shown as the city bean itself, so its row carries the
                // city's code, size and status instead of the province's.
                if (citys.size() == 1) {
                    if (citys.get(0).cName.startsWith("北京")) {
                        // provinces and provinceCities are given the same index in every branch,
                        // so entry i of one always matches entry i of the other; indices 0 to 3
                        // keep these four names at the top in this order.
                        mapActivity.provinces.add(0, citys.get(0));
                        mapActivity.provinceCities.add(0, citys);
                    } else if (citys.get(0).cName.startsWith("上海")) {
                        mapActivity.provinces.add(1, citys.get(0));
                        mapActivity.provinceCities.add(1, citys);
                    } else if (citys.get(0).cName.startsWith("天津")) {
                        mapActivity.provinces.add(2, citys.get(0));
                        mapActivity.provinceCities.add(2, citys);
                    } else if (citys.get(0).cName.startsWith("重庆")) {
                        mapActivity.provinces.add(3, citys.get(0));
                        mapActivity.provinceCities.add(3, citys);
                    }
                    else if (!citys.get(0).cName.startsWith("全国")) {
                        mapActivity.provinces.add(citys.get(0));
                        mapActivity.provinceCities.add(citys);
                    }
                } else {
                    // Province bean (status 0) is the row, and citys holds its children.
                    mapActivity.provinces.add(pro);
                    mapActivity.provinceCities.add(citys);
                }
            }
        }
        // Swaps each saved bean in MyApp.getcitys() for the fresh one from mHashMap, keeping its
        // status and downloadInfo, so both lists share the same object.
        for (int ii = 0; ii < MyApp.getcitys().size(); ii++) {
            cityBean btemp = MyApp.getcitys().get(ii);
            // A saved name that is no longer in mHashMap gives null here; that bean is left
            // in the queue as it is and not listed.
            cityBean cb = mapActivity.mHashMap.get(btemp.cName);
            if (cb == null) {
                continue;
            }
            // Status and downloadInfo saved from earlier replace the values just taken from the
            // manager's lists.
            cb.status = btemp.status;
            cb.downloadInfo = btemp.downloadInfo;
            // Removing and then adding at ii keeps the list's length and order, so the loop index
            // still points at the bean just swapped in.
            MyApp.getcitys().remove(btemp);
            MyApp.getcitys().add(ii, cb);
            // Avoids a second entry for a bean the name scans above already added.
            if (!tempmapInfo.contains(cb)) {
                tempmapInfo.add(cb);
            }
        }
        mapActivity.runOnUiThread(new MapListUpdater(this, tempmapInfo));
    }

    /**
     * Runs on the UI thread through runOnUiThread; it publishes the collected list, chooses the
     * title mode and then refreshes the views.
     */
    class MapListUpdater implements Runnable {
        QueryMapThread queryThread;
        List<cityBean> mList;

        MapListUpdater(QueryMapThread qThread, List<cityBean> list) {
            this.queryThread= qThread;
            mList = list;
        }

        @Override
        public void run() {
            // The list is assigned by reference, so alreadyDownMaps and this updater's list are
            // the same object.
            queryThread.mapActivity.alreadyDownMaps = mList;
            // No collected bean gives selectTitle(false); one or more gives selectTitle(true).
            if (queryThread.mapActivity.alreadyDownMaps.size() == 0) {
                queryThread.mapActivity.selectTitle(false);
            } else {
                queryThread.mapActivity.selectTitle(true);
            }
            queryThread.mapActivity.refreshViews();
            // updateMaps is called only when at least one bean was collected, and only after
            // refreshViews.
            if (queryThread.mapActivity.alreadyDownMaps.size() > 0){

                queryThread.mapActivity.updateMaps();
            }
        }
    }
}
