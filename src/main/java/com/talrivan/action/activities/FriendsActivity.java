/*
 * Shows the focus and fans lists as two pages of a ViewPager, each a FocusAndFansFragment with
 * type 1 or 2. The starting page comes from the "tabType" extra, which defaults to 0, and the
 * title's tab state follows page swipes through changeTabStatus. A callback from the fans page
 * reloads the focus page, and changeToTab moves the pager together with the title tabs.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CategoryFragmentPagerAdapter;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.fragments.FocusAndFansFragment;
import com.talrivan.action.interfaces.CallBackHandler;

public class FriendsActivity extends BaseActivity{

    private ViewPager viewPager;
    private CategoryFragmentPagerAdapter adapter;
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_library);
        initTitlebar("");
        initMiddleTitle(new String[]{
                getString(R.string.focus),
                getString(R.string.fans)
        });
        // initData must run before initViews, which passes currentIndex to changeToTab.
        initData();
        initViews();
    }

    private void initData() {
        ActionCache.getInstance().haveFocus(false);
        currentIndex=getIntent().getIntExtra("tabType",0);
    }

    /**
     * Reloads item 0, the focus page built in initViews; it is reached only through the fans page
     * callback.
     */
    private void onRefresh() {
        FocusAndFansFragment fragment=(FocusAndFansFragment)adapter.getItem(0);
        fragment.onRefresh();
    }

    private void initViews() {
        viewPager=(ViewPager)findViewById(R.id.drama_lib_viewpager);
        FocusAndFansFragment focusFragment=new FocusAndFansFragment();
        focusFragment.type=1;
        // Only the fans page gets a callback; the focus page has none.
        focusFragment.callBackHandler=null;
        FocusAndFansFragment fansFragment=new FocusAndFansFragment();
        fansFragment.type=2;
        fansFragment.callBackHandler=new CallBackHandler() {
            @Override
            public void onCallBack(int code) {
                FriendsActivity.this.onRefresh();
            }
        };
        adapter=new CategoryFragmentPagerAdapter(getSupportFragmentManager(),new Fragment[]{focusFragment,fansFragment});
        viewPager.setAdapter(adapter);
        // Jumps to the starting page before the listener is added, so this first move does not
        // call changeTabStatus.
        changeToTab(currentIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                changeTabStatus(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Calls super first, then moves the pager without animation; viewPager must already be
     * assigned, so this cannot run before initViews.
     */
    @Override
    protected void changeToTab(int index) {
        super.changeToTab(index);
        viewPager.setCurrentItem(index, false);
    }

    /**
     * The empty body skips the superclass call, so nothing is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
