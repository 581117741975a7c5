/*
 * Handles the OK and cancel buttons of the safe-zone editor. In read mode OK only switches the
 * activity into edit mode. In any other mode it checks the name and marker, rejects a name another
 * zone already has, converts the marker position with MapUtils.HuoXinToEarth and passes a
 * SmartWatch.Fence to saveGeo. Cancel returns to read mode. isEditSafeZone is static, so all
 * instances share it.
 */
package com.telvetec.childwatch.amap.activity.safezone;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.telvetec.childwatch.R;
import com.telvetec.childwatch.litepal.model.Fence;
import com.telvetec.childwatch.network.protobuf.SmartWatch;
import com.telvetec.childwatch.utils.MapUtils;
import com.telvetec.childwatch.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class EditButtonListener implements View.OnClickListener {
    /**
     * Set true when OK moves read mode to edit mode; saveGeo receives it, and checkRepeatFence
     * uses it to leave out the zone being edited.
     */
    public static Boolean isEditSafeZone = Boolean.valueOf(false);

    SetSafeZoneActivity zoneActivity;

    EditButtonListener(SetSafeZoneActivity setsafezoneactivity) {
        zoneActivity = setsafezoneactivity;
    }

    public void onClick(View view) {
        if (view.getId() == R.id.iv_ok) {
            // Runs before geoName is read in the checks below.
            zoneActivity.getSafeZoneNamefromSafeZoneInfoView();
            List fenceNameSet = getAllFenceName();
            if (zoneActivity.mode == SetSafeZoneActivity.READ_SAFEZONE_OPERA) {
                zoneActivity.mode = SetSafeZoneActivity.EDIT_SAFEZONE_OPERA;
                zoneActivity.setTitleBar(zoneActivity.mode);
                isEditSafeZone = Boolean.valueOf(true);
            } else if (zoneActivity.geoName == null || zoneActivity.geoName.equals("")) {
                ToastUtils.showShortToast(zoneActivity, R.string.error_label_empty);

            } else if (zoneActivity.curMarker == null || zoneActivity.curMarker.getPosition() == null) {
                ToastUtils.showShortToast(zoneActivity, R.string.error_zone_position);
                return;
            } else {
                // Only a name no other zone uses reaches the save; checkRepeatFence shows its own
                // toast when it finds a clash.
                if (!checkRepeatFence(fenceNameSet)) {
                    LatLng earthLatLng = MapUtils.HuoXinToEarth(new LatLng(zoneActivity.curMarker.getPosition().latitude, zoneActivity
                            .curMarker.getPosition().longitude, false));
                    SmartWatch.Fence fence = SmartWatch.Fence.newBuilder().setLat(earthLatLng.latitude).setLon(earthLatLng.longitude).setName(zoneActivity.geoName).setRadius(zoneActivity.radius).build();
                    zoneActivity.saveGeo(fence, isEditSafeZone, zoneActivity.selectedIndex);
                }
            }
        } else if (view.getId() == R.id.iv_cancel) {
            zoneActivity.mode = SetSafeZoneActivity.READ_SAFEZONE_OPERA;
            zoneActivity.cancelEditSafeZone();

        }
    }

    private List<String> getAllFenceName() {
        List fenceNameSet = new ArrayList();
        for (Fence fence : zoneActivity.getSafeZoneList()) {
            fenceNameSet.add(fence.getName());
        }
        return fenceNameSet;
    }

    /**
     * Returns true on a clash. In edit mode the edited zone's name is first removed by
     * selectedIndex, which must match its place in getSafeZoneList: editing index 1 of Home,
     * School, Park and typing Home leaves Home, Park, finds Home and returns true. In edit mode
     * with one zone or none there is nothing to compare, so it returns false.
     */
    private boolean checkRepeatFence(List<String> list) {
        if (!isEditSafeZone.booleanValue()) {
            for (String temp : list) {
                if (isRepeatFenceName(temp)) {
                    ToastUtils.showShortToast(zoneActivity, R.string.error_zone_name);
                    return true;
                }
            }
        } else if (list.size() > 1) {
            list.remove(zoneActivity.selectedIndex);
            for (String temp : list) {
                if (isRepeatFenceName(temp)) {
                    ToastUtils.showShortToast(zoneActivity, R.string.error_zone_name);
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    private boolean isRepeatFenceName(String str) {
        // Both sides are trimmed, so " Home " clashes with "Home", while case still counts.
        if (zoneActivity.geoName.trim().equals(str.trim())) {
            return true;
        }
        return false;
    }
}
