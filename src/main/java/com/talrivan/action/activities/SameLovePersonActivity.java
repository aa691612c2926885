/*
 * Shows one SameLovePersonFragment and hands it the me_love and actionId intent extras.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.talrivan.action.R;
import com.talrivan.action.base.ActionBaseFragmentActivity;
import com.talrivan.action.fragments.SameLovePersonFragment;

public class SameLovePersonActivity extends ActionBaseFragmentActivity {
    public int me_love;

    public int actionId;

    @Override
    public Fragment[] setUpFragment() {
        // Both extras default to 0 when absent. They are stored on the activity and copied onto
        // the fragment's fields before the fragment is returned.
        me_love = getIntent().getIntExtra("me_love", 0);
        actionId = getIntent().getIntExtra("actionId", 0);
        SameLovePersonFragment sameLovePersonFragment = new SameLovePersonFragment();
        sameLovePersonFragment.actionId = actionId;
        sameLovePersonFragment.me_love = me_love;
        return new Fragment[]{sameLovePersonFragment};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitlebar(R.string.save_love_person);

    }
}
