/*
 * Lists the user's favourite dramas in a single fragment. setUpFragment supplies that fragment and
 * onCreate only sets the title bar.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talrivan.action.R;
import com.talrivan.action.base.ActionBaseFragmentActivity;
import com.talrivan.action.fragments.MyFavorateDramasFragment;

public class MyFavorateDramasActivity extends ActionBaseFragmentActivity {
    @Override
    public Fragment[] setUpFragment() {
        return new Fragment[]{new MyFavorateDramasFragment()};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitlebar(R.string.my_favorite_dramas);
    }
}
