/*
 * Supplies the tab's fragment: each getBTFragment call builds a new TabHomeFragment.
 */
package com.telvetec.childwatch.view.tab;

import com.telvetec.childwatch.base.FragmentOper;

public class TabHome extends FragmentOper {
	
	@Override
	public TabHomeFragment getBTFragment() {
		return new TabHomeFragment();
	}


}
