/*
 * Pager adapter for the main screen's tabs, backed by four fragments created with the adapter in a
 * fixed order: DramasNewFragment, RecruitFragment, AcPlayFragment and MineFragment. getItem
 * returns the held instance for an index from 0 to 3, and getCount reports TAB_COUNT, which must
 * match the array length.
 */
package com.talrivan.action.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrivan.action.fragments.AcPlayFragment;
import com.talrivan.action.fragments.DramasNewFragment;
import com.talrivan.action.fragments.MineFragment;
import com.talrivan.action.fragments.RecruitFragment;

public class MainPageFragmentAdapter extends FragmentPagerAdapter{

    public static final int TAB_COUNT = 4;

    /**
     * Public so callers can reach a tab's fragment by its index; the same instances are returned
     * on every getItem.
     */
    public Fragment[] fragments = {new DramasNewFragment(),new RecruitFragment()
            ,new AcPlayFragment(),new MineFragment()};

    public MainPageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return fragments[i];
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }
}
