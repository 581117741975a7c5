/*
 * Supplies the tab's fragment: each getBTFragment call builds a new TabChildFragment.
 */
package com.telvetec.childwatch.view.tab;

import com.telvetec.childwatch.base.FragmentOper;

public class TabChild extends FragmentOper {
	
	@Override
	public TabChildFragment getBTFragment() {
		return new TabChildFragment();
	}


}
