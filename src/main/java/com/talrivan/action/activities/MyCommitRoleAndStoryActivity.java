/*
 * Shows two tabs, the user's submitted roles and stories, through ActionBaseFragmentActivity.
 * setUpFragment supplies the fragments in tab order, and onCreate titles the tabs and selects the
 * first one.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talrivan.action.R;
import com.talrivan.action.base.ActionBaseFragmentActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.fragments.MyCommitRoleFragment;
import com.talrivan.action.fragments.MyCommitStoryFragment;

public class MyCommitRoleAndStoryActivity extends ActionBaseFragmentActivity {
    @Override
    public Fragment[] setUpFragment() {
        return new Fragment[]{new MyCommitRoleFragment(), new MyCommitStoryFragment()};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets the cached commit-result flag each time this screen is created.
        ActionCache.getInstance().haveCommitResult(false);
        initTitlebar("");
        initMiddleTitle(new String[]{getString(R.string.my_role), getString(R.string.my_story)});
        changeToTab(0);
    }
}
