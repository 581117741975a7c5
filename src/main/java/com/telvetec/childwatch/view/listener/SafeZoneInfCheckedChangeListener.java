/*
 * Makes a group of compound buttons behave as single-choice. The text of the chosen button is
 * passed to the shared SafeZoneInfoView as the safe zone name.
 */
package com.telvetec.childwatch.view.listener;

import android.widget.CompoundButton;

import com.telvetec.childwatch.view.SafeZoneInfoView;

public class SafeZoneInfCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private SafeZoneInfoView safeZoneInfoView;

    public SafeZoneInfCheckedChangeListener(SafeZoneInfoView safeZoneInfoView) {
        this.safeZoneInfoView = safeZoneInfoView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 当点一个按钮，该按钮生效的同时，上一按钮应该失效
        if (isChecked) {
            // mComButton is null only before the first choice; if the previous button shares this
            // listener, its unchecked callback falls outside the isChecked branch and does
            // nothing.
            if (safeZoneInfoView.mComButton != null) {
                safeZoneInfoView.mComButton.setChecked(false);
            }
            safeZoneInfoView.mComButton = buttonView;
            // 返回此按钮内的文字
            safeZoneInfoView.setSafeZoneName(buttonView.getText().toString());
        }
    }
}
