/*
 * Edits a role name and hands it back to the caller as the "newText" result. It refuses a name
 * already used by one of the roles passed in as "roleList".
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.talrivan.action.R;
import com.talrivan.action.models.ActorModel;

import java.util.ArrayList;

public class EditRoleNameActivity extends ActionTextUpdateActivity {
    private ArrayList<ActorModel>roleList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        roleList=getIntent().getExtras().getParcelableArrayList("roleList");
        // A missing list becomes an empty one, so any non-blank name is accepted.
        if(roleList==null){
            roleList=new ArrayList<ActorModel>();
        }
    }
    /**
     * Uses an exact, case-sensitive equals match against each actor's name.
     */
    private boolean isHaveRoleName(String roleName){
        for(ActorModel actor:roleList){
            if(actor.getName().equals(roleName)){
                return true;
            }
        }
        return false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        roleList=null;
    }

    @Override
    protected void save() {
        newText=action_text_edit.getText().toString().trim();
        // Blank input, after trimming, does nothing: no toast is shown and the screen stays open.
        if(!TextUtils.isEmpty(newText)){
            if(isHaveRoleName(newText)){
                makeToast(R.string.add_role_msg1);
            }else {
                Intent intent = new Intent();
                intent.putExtra("newText", newText);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
