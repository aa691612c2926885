/*
 * Hosts a ViewPager of drama fragments in one of two modes chosen by the "only_library" extra.
 * Library-only mode shows just DramasLibFragment under a fixed title and logs an "enter_category"
 * analytics event naming the category. Otherwise it shows HotDramasFragment and DramasLibFragment
 * behind a two-part middle title and, on the first open, a helper dialog. Page swipes and tab
 * selection are kept in step through changeTabStatus and changeToTab.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CategoryFragmentPagerAdapter;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.fragments.DramasLibFragment;
import com.talrivan.action.fragments.HotDramasFragment;
import com.talrivan.action.widget.dialog.ActionUserDramasHelperDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class DramaLibraryActivity extends BaseActivity {
    private CategoryFragmentPagerAdapter adapter;
    /**
     * Public fields holding the intent extras, readable by other classes; each keeps its default
     * when the extra is absent.
     */
    public int category_id = 0;
    public String category_name = "";
    private ViewPager drama_lib;
    private boolean onlyLibrary = false;
    public boolean post = false;
    public int userid = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drama_library);
        this.post = getIntent().getBooleanExtra("post", false);
        this.userid = getIntent().getIntExtra("userid", 0);
        this.onlyLibrary = getIntent().getBooleanExtra("only_library", false);
        this.category_id = getIntent().getIntExtra("category_id", 0);
        if (this.onlyLibrary) {
            HashMap<String, String> map = new HashMap<>();
            // A category_id of 0 means no specific category: category_name stays "" and the event
            // is tagged with the drama library string instead.
            if (this.category_id != 0) {
                this.category_name = getIntent().getStringExtra("category_name");
                map.put("name", this.category_name);
            } else {
                map.put("name", getString(R.string.drama_library));
            }
            initTitlebar(R.string.drama_library);
            MobclickAgent.onEvent(this, "enter_category", map);
        } else {
            initTitlebar("");
            initMiddleTitle(new String[]{getString(R.string.hot_actor), getString(R.string.drama_library)});
        }
        initViews();
        // The helper dialog shows only in two-tab mode, and the first-open flag is cleared at once
        // so the dialog does not show again.
        if (!this.onlyLibrary && ActionCache.getInstance().isFirstOpenActivity(this)) {
            new ActionUserDramasHelperDialog(this);
            ActionCache.getInstance().setActivityNotFirstOpen(this);
        }
    }

    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    private void initViews() {
        this.drama_lib = (ViewPager) findViewById(R.id.drama_lib_viewpager);
        // Page order matches the middle title: 0 is hot actors and 1 is the library; library-only
        // mode has a single page at 0.
        Fragment[] fragments = this.onlyLibrary ? new Fragment[]{new DramasLibFragment()} : new Fragment[]{new HotDramasFragment(), new DramasLibFragment()};
        this.adapter = new CategoryFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        this.drama_lib.setAdapter(this.adapter);
        // Runs before the page listener is attached, so this initial selection goes through
        // changeToTab rather than onPageSelected.
        changeToTab(0);
        this.drama_lib.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i1) {
            }

            public void onPageSelected(int i) {
                // A swipe updates the title tab highlight so it follows the visible page.
                DramaLibraryActivity.this.changeTabStatus(i);
            }

            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * The superclass call updates the title tab, then the pager jumps to the page without a scroll
     * animation.
     */
    protected void changeToTab(int currentItem) {
        super.changeToTab(currentItem);
        this.drama_lib.setCurrentItem(currentItem, false);
    }
}
