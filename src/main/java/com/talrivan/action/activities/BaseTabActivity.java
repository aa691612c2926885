/*
 * Base screen with a row of tab labels above a ViewPager of fragments, kept in step both ways.
 * onCreate sets the layout, then initViews finds the views and builds the tab row from setUpMidTab
 * and the pages from initFragments. Subclasses swap in their own layout, view ids, tabs and
 * fragments by overriding these hooks. A swipe and a tab tap both end in changeToTab, which moves
 * the pager, marks one tab checked and redraws the row; currentIndex holds the selected position.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CategoryFragmentPagerAdapter;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.fragments.DramaDetailFragment;
import com.talrivan.action.fragments.DramaRecruitingListFragment;
import com.talrivan.action.models.CateGoryModel;

import java.util.ArrayList;
import java.util.List;

public class BaseTabActivity extends BaseActivity {




    protected FrameLayout root_frame;
    protected RelativeLayout image_frame;
    protected LinearLayout mMidTab;
    protected LinearLayout mid_tab_frame;
    /**
     * Selected page index, written only in onPageSelected; tab taps compare against it to ignore
     * the current tab.
     */
    protected int currentIndex = 0;

    protected CategoryFragmentPagerAdapter adapter;
    protected ViewPager viewPager;
    protected List<CateGoryModel> mTabList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setContentView());
        initViews();

    }

    protected void initViews() {
        root_frame = (FrameLayout) findViewById(R.id.root_frame);
        mid_tab_frame = (LinearLayout) findViewById(R.id.mid_tab_frame);
        image_frame = (RelativeLayout) findViewById(R.id.image_frame);

        mMidTab = (LinearLayout) findViewById(setUpMidTabRes());
        viewPager = (ViewPager) findViewById(setUpViewPager());
        List<CateGoryModel> cateGoryModelList = setUpMidTab();
        // Draws the first tab row and stores the list as mTabList, which changeToTab later
        // updates.
        updateTabStatus(cateGoryModelList);
        Fragment[] fragments = initFragments();
        initViewPager(fragments);
    }

    protected Fragment[] initFragments() {
        return new Fragment[]{
                new DramaDetailFragment(),new DramaRecruitingListFragment()};
    }


    protected void initViewPager(Fragment[] fragments) {
        adapter = new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // An offscreen limit equal to the page count keeps every page's fragment alive, so
        // switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.length);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Swipes reach changeToTab here. A tap's setCurrentItem also lands here once the
                // page changes, so currentIndex follows both.
                currentIndex = i;
                changeToTab(currentIndex);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }


    @Override
    protected void changeToTab(int currentIndex) {
        // Jumps without animation, then checks the tab at currentIndex, unchecks the rest and
        // rebuilds the row.
        viewPager.setCurrentItem(currentIndex, false);
        for (int i = 0; i < mTabList.size(); i++) {
            CateGoryModel cateGoryModel = mTabList.get(i);
            if (i == currentIndex) {
                cateGoryModel.setChecked(true);
            } else {
                cateGoryModel.setChecked(false);
            }
        }
        updateTabStatus(mTabList);

    }

    protected void updateTabStatus(List<CateGoryModel> cateGoryModelList) {
        // The row is cleared and rebuilt from scratch, so its colors, underline and listeners
        // match the list's checked flags.
        mMidTab.removeAllViews();
        int i = 0;
        for (final CateGoryModel cateGoryModel : cateGoryModelList) {
            View view = LayoutInflater.from(this).inflate(R.layout.mid_tab_item, null);
            TextView name = (TextView) view.findViewById(R.id.action_name);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each tab is half the screen width, e.g. 540 px on a 1080 px wide screen, so two tabs
            // fill the row.
            layoutParams.width=ActionCache.getInstance().getScreenWidth() / 2;
            layoutParams.gravity = Gravity.CENTER;
            name.setText(cateGoryModel.getName());
            name.setTextColor(cateGoryModel.isChecked() ? getResources().getColor(R.color.font_color_theme) : getResources().getColor(R.color.font_color_gray_dark));
            View line = view.findViewById(R.id.action_line);
            line.setVisibility(cateGoryModel.isChecked() ? View.VISIBLE : View.INVISIBLE);
            // Copied into a final local because the click listener captures it, while i keeps
            // counting.
            final int  finalPosition = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the already selected tab does nothing.
                    if (finalPosition != currentIndex) {
                        changeToTab(finalPosition);
                    }
                }
            });
            mMidTab.addView(view, layoutParams);
            i++;

        }
        // The passed list becomes mTabList, so later flag changes in changeToTab apply to the same
        // objects the row was drawn from.
        mTabList = cateGoryModelList;
    }

    protected List<CateGoryModel> setUpMidTab() {
        // The default has no tabs, which leaves the row empty.
        return new ArrayList<>();
    }

    protected int setUpMidTabRes() {
        return R.id.mid_tab;
    }

    /**
     * Layout hook used by onCreate; an overriding layout must contain the ids that initViews looks
     * up.
     */
    protected int setContentView() {
        return R.layout.activity_dramas_detail;
    }

    protected int setUpViewPager() {
        return R.id.viewpager;
    }






}
