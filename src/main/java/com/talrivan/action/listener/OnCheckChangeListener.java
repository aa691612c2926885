/*
 * Forwards the two "select all" checkboxes of the play screen to ActionPlayActivity.allSelect
 * along with the new checked state.
 */
package com.talrivan.action.listener;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrivan.action.activities.ActionPlayActivity;

public class OnCheckChangeListener implements CompoundButton.OnCheckedChangeListener{

    private CheckBox check_all;
    private CheckBox check_all_speak;
    private ActionPlayActivity activity;


    public OnCheckChangeListener(Context context,CheckBox check_all,CheckBox check_all_speak){
               this.check_all = check_all;
               this.check_all_speak = check_all_speak;
               if(context instanceof ActionPlayActivity){
                   activity = (ActionPlayActivity)context;
               }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // check_all passes false as the first argument and any other button, such as
        // check_all_speak, passes true. If the context was not an ActionPlayActivity, activity is
        // still null here.
        if(buttonView == check_all){
           activity.allSelect(false,isChecked);
        }else{
           activity.allSelect(true,isChecked);
        }
    }
}
