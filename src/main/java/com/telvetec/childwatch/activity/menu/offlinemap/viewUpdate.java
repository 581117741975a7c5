package com.telvetec.childwatch.activity.menu.offlinemap;

import com.telvetec.childwatch.view.dialog.EditDialog;

/**
 * @description 更新地图的点击监听: a city with a newer map is downloaded again
 */
public class viewUpdate extends viewdownload {

    /**
     * Adds no behaviour of its own: an update click acts as viewdownload does for the same city.
     */
    viewUpdate(OfflineMapActivity activity, EditDialog dialog, cityBean city) {
        super(activity, dialog, city);
    }
}
