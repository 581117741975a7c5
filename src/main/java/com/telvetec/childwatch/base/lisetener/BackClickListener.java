/*
 * Click handler that finishes the given activity and picks its exit animation from the activity's
 * isPushTodown flag. It reads the flag at click time, not at construction, so later changes to the
 * flag still apply.
 */
package com.telvetec.childwatch.base.lisetener;

import android.view.View;

import com.telvetec.childwatch.R;
import com.telvetec.childwatch.base.BaseUIActivity;

public class BackClickListener implements View.OnClickListener {

	BaseUIActivity mBaseActivity;

	public BackClickListener(BaseUIActivity baseActivitys) {
		this.mBaseActivity = baseActivitys;
	}

	@Override
	public void onClick(View view) {
		// Both branches finish first and pass 0 for the incoming animation; only the outgoing
		// push_down or push_right differs.
		if(mBaseActivity.isPushTodown){
			mBaseActivity.finish();
			mBaseActivity.overridePendingTransition(0, R.anim.push_down);
		}else {
			mBaseActivity.finish();
			mBaseActivity.overridePendingTransition(0, R.anim.push_right);
		}
	}
	
}
