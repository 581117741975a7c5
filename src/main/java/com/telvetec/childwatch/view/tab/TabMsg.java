/*
 * Tab descriptor whose getBTFragment creates a new TabMsgFragment on every call.
 */
package com.telvetec.childwatch.view.tab;

import com.telvetec.childwatch.base.FragmentOper;
import com.telvetec.childwatch.base.TabBaseFragment;

public class TabMsg extends FragmentOper {
	@Override
	public TabBaseFragment getBTFragment() {
		return new TabMsgFragment();
	}
}
