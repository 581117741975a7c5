/*
 * Switches the activity between its two title tabs by the identity of the clicked view: leftTitle
 * passes true to selectTitle, rightTitle passes false, and any other view is ignored.
 */
package com.telvetec.childwatch.activity.menu.offlinemap;

import android.view.View;

public class BtuSeletedListener implements  android.view.View.OnClickListener{
	OfflineMapActivity mOfflineMap;
	BtuSeletedListener(OfflineMapActivity mOfflineMap){
		this.mOfflineMap = mOfflineMap;
	}
	@Override
	public void onClick(View v) {
		if(v == mOfflineMap.leftTitle){
			mOfflineMap.selectTitle(true);
		}else if(v == mOfflineMap.rightTitle){
			mOfflineMap.selectTitle(false);
		}
	}

}
