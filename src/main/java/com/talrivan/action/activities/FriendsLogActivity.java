/*
 * Shows one friend's action log in a single FriendLogFragment, titled with the friend's name when
 * the intent carries "username". The title bar's right button opens DramaLibraryActivity for that
 * friend with post set to true.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.base.ActionBaseFragmentActivity;
import com.talrivan.action.fragments.FriendLogFragment;

public class FriendsLogActivity extends ActionBaseFragmentActivity {
    private int friendUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // friendUid is read when the button is clicked, not here, so the listener uses the value
        // setUpFragment stores.
        initRightTitle(R.string.invite_acplay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendsLogActivity.this,DramaLibraryActivity.class).putExtra("userid",friendUid).putExtra("post",true));
            }
        });
    }

    @Override
    public Fragment[] setUpFragment() {
        // Defaults to 0 when the "userid" extra is absent; the same id goes to the fragment and to
        // the invite button.
        friendUid = getIntent().getIntExtra("userid",0);
        String username=getIntent().getStringExtra("username");
        // Without a username, the title bar is not set here.
        if(username!=null){
            initTitlebar(username+getString(R.string.friend_action_log));
        }
        FriendLogFragment friendLogFragment=new FriendLogFragment();
        friendLogFragment.friendUid=friendUid;
        return new Fragment[]{
            friendLogFragment
        };
    }
}
