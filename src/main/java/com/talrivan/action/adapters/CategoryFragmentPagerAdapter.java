package com.talrivan.action.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pager over a fixed array of fragments; getItem returns the array's own instances.
 */
public class CategoryFragmentPagerAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public CategoryFragmentPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
