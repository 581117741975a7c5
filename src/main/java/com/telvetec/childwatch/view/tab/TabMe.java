/*
 * Supplies a new TabMeFragment as the page for this tab.
 */
package com.telvetec.childwatch.view.tab;

import com.telvetec.childwatch.base.FragmentOper;

public class TabMe extends FragmentOper {
	@Override
	public TabMeFragment getBTFragment() {
		return new TabMeFragment();
	}

}
