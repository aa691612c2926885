/*
 * Hosts subclass-supplied fragments in a ViewPager and keeps the title bar tabs in step with it.
 * Swiping to a page updates the tab state through changeTabStatus. Tapping a tab goes through
 * changeToTab, which updates the tab state and then moves the pager.
 */
package com.talrivan.action.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CategoryFragmentPagerAdapter;

/**
 *
 * @ClassName: ActionBaseFragmentActivity
 * @Description: 公用的 显示带tab的fragment的基类activity
 */
public abstract class ActionBaseFragmentActivity extends BaseActivity {

    // ViewPager左右翻动切换
    protected ViewPager viewPager;

    protected CategoryFragmentPagerAdapter adapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);

        viewPager = (ViewPager) findViewById(R.id.base_fragment_viewpager);

        adapter = new CategoryFragmentPagerAdapter(
                getSupportFragmentManager(), setUpFragment());

        viewPager.setAdapter(adapter);

        // 预先加载全部页面
        viewPager.setOffscreenPageLimit(setUpFragment().length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                changeTabStatus(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


    }

    /**
     * Array order fixes page order, so page i matches tab i from initMiddleTitle. onCreate also
     * reads the array's length for the offscreen page limit.
     */
    public abstract Fragment[] setUpFragment();

    @Override
    protected void changeToTab(int index) {
        super.changeToTab(index);
        viewPager.setCurrentItem(index);
    }

    /**
     * Because super is not called, fragment and view state are not saved, so a recreated activity
     * builds its pages afresh from setUpFragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

}
