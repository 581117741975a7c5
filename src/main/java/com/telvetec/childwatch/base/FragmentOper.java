package com.telvetec.childwatch.base;

import android.support.v4.app.Fragment;

/**
 * Holds one home tab's fragment: makes it on first use, keeps the title-bar choice for it, and
 * loads or shows its content when the tab comes into view.
 */
public abstract class FragmentOper {

    private TabBaseFragment mFragment;

    private boolean isShowTitleBar = true;

    public abstract TabBaseFragment getBTFragment();

    public Fragment getFragment() {
        if (mFragment == null) {
            // The new fragment goes through parseBTabFragment so that the saved title-bar choice
            // is applied to it.
            parseBTabFragment(getBTFragment());
        }
        return mFragment;
    }

    /**
     * Takes the fragment the pager restored (or null when the pager dropped it).
     */
    public void parseBTabFragment(Fragment fragment) {
        // Anything other than a TabBaseFragment throws ClassCastException here.
        mFragment = (TabBaseFragment) fragment;
        if (mFragment != null) {
            mFragment.showtitleBar(isShowTitleBar);
        }
    }

    public void showTitleBar(boolean isShow) {
        // Stored even without a fragment, so the choice is applied once a fragment arrives.
        isShowTitleBar = isShow;
        if (mFragment != null) {
            mFragment.showtitleBar(isShow);
        }
    }

    /**
     * The first time the tab is shown its content is loaded, afterwards it is shown again.
     */
    public void onTabShown() {
        // Before the fragment has a view there is nothing to load or show, and this call does
        // nothing.
        if (mFragment == null || mFragment.getView() == null) {
            return;
        }
        if (mFragment.needsView()) {
            mFragment.loadFragmentView();
        } else {
            mFragment.showFragmentView();
        }
    }
}
