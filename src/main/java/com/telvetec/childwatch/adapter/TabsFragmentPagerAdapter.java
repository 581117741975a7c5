/*
 * Supplies pager fragments from a SparseArray of FragmentOper entries keyed by page position. The
 * page count is the array size, so keys must run from 0 to size minus one for every page to be
 * found.
 */
package com.telvetec.childwatch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.telvetec.childwatch.base.FragmentOper;

public class TabsFragmentPagerAdapter extends FragmentPagerAdapter {

    private SparseArray mSparseArray;

    public TabsFragmentPagerAdapter(FragmentManager fm, SparseArray sparseArray) {
        super(fm);
        mSparseArray = sparseArray;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class has removed the page, the same entry is handed null through
        // parseBTabFragment.
        super.destroyItem(container, position, object);
        ((FragmentOper) mSparseArray.get(position)).parseBTabFragment(null);
    }

    @Override
    public Fragment getItem(int position) {
        return ((FragmentOper) mSparseArray.get(position)).getFragment();
    }

    @Override
    public int getCount() {
        return mSparseArray.size();
    }

}
