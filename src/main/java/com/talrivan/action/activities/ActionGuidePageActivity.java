/*
 * Shows a four-page guide in a ViewPager with a row of dots below it, one dot per page. initPoints
 * builds the dots into pointImages and highlights the first one. The page-change listener then
 * repaints every dot so that only the selected page's dot uses the theme drawable. pointImages is
 * the state that both parts share, and it must be filled before the listener can run.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrivan.action.R;
import com.talrivan.action.adapters.GuidePageAdapter;
import com.talrivan.action.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ActionGuidePageActivity extends BaseActivity {
    private ViewPager guide_viewPager;
    protected ImageView[] pointImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        guide_viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        List<Integer> imageResId = new ArrayList<Integer>();
        imageResId.add(R.drawable.page1);
        imageResId.add(R.drawable.page2);
        imageResId.add(R.drawable.page3);
        imageResId.add(R.drawable.page4);
        GuidePageAdapter adapter = new GuidePageAdapter(this, imageResId);
        guide_viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current page alive, so up to three of the four images
        // are held at once.
        guide_viewPager.setOffscreenPageLimit(1);
        final LinearLayout point_Group = (LinearLayout) findViewById(R.id.point_Group);
        // The dots are built before the listener is attached, so pointImages is never null when
        // onPageSelected reads it.
        initPoints(imageResId.size(), point_Group);
        guide_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is repainted on each selection. For example, selecting page 2 of 4
                // gives dot 2 the theme drawable and dots 0, 1 and 3 the gray one.
                for (int i = 0; i < pointImages.length; i++) {
                    if (i == position) {
                        pointImages[i].setBackgroundResource(R.drawable.page_indicator_focused_theme);
                    } else if (i != position) {
                        pointImages[i].setBackgroundResource(R.drawable.page_indicator_focused_gray);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * pageCount is the number of pages; one dot is built per page.
     */
    private void initPoints(int pageCount, ViewGroup group) {
        LinearLayout.LayoutParams pParms = null;
        ViewGroup.LayoutParams picParms = null;
        pointImages = new ImageView[pageCount];
        // Clears any dots already in the group, so a second call rebuilds the row instead of
        // appending to it.
        group.removeAllViews();
        for (int i = 0; i < pointImages.length; i++) {
            pParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Each dot gets a 40 px left margin, and its width and height are set from the
            // space_xs dimension instead of wrapping its content.
            pParms.setMargins(40, 0, 0, 0);
            pParms.height = (int) getResources().getDimension(R.dimen.space_xs);
            pParms.width = (int) getResources().getDimension(R.dimen.space_xs);
            ImageView imageview = new ImageView(this);
            picParms = new ViewGroup.LayoutParams(5, 5);
            imageview.setLayoutParams(picParms);
            pointImages[i] = imageview;
            // The first dot starts highlighted to match the pager's initial page 0.
            if (i == 0) {
                pointImages[i].setBackgroundResource(R.drawable.page_indicator_focused_theme);
            } else {
                pointImages[i].setBackgroundResource(R.drawable.page_indicator_focused_gray);
            }
            group.addView(pointImages[i], pParms);
        }
    }
}
