/*
 * Starts or joins a script when its begin button is tapped, routing by the script's status and the
 * current user's role in it. With status 1, a user who is one of the script's two users goes to
 * the play screen and anyone else goes to the actor choose screen; with no stored local profile
 * nothing happens. For any other status the script's first user goes to the play screen and
 * everyone else is handed to the hosting activity's formCp.
 */
package com.talrivan.action.listener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrivan.action.activities.ActionChooseActivity;
import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.MineModel;
import com.talrivan.message.db.ActionConversation;
import com.talrivan.message.manager.AMChatManager;

public class OnBeginActionClickListener implements View.OnClickListener{

    private ActionDetailModel detailModel;
    private Context context;
    /**
     * Passed unchanged to the actor choose screen as the "restore" extra.
     */
    private boolean restore;

    public OnBeginActionClickListener(Context context,ActionDetailModel detailModel,boolean restore) {
        this.detailModel = detailModel;
        this.context = context;
        this.restore = restore;
    }

    @Override
    public void onClick(View v) {
        beginAction();
    }

    private void beginAction(){
        if(detailModel.getStatus() == 1){
                 MineModel mineModel = ActionUserInfoDb.getInstance().getMineModel();
                 if(mineModel != null){
                    //演戏按钮
                    if((mineModel.getUserId() == detailModel.getUser1Id())
                            || (mineModel.getUserId() == detailModel.getUser2Id())){
                        startActionPlayActivity();
                    }else{
                        //跳转到剧本选人界面
                        Intent intent1 = new Intent(context,ActionChooseActivity.class);
                        intent1.putExtra("actionId",detailModel.getActionId());
                        intent1.putExtra("restore",restore);
                        context.startActivity(intent1);
                    }
                }
        }else{
          if(detailModel.getUser1Id() == ActionUserInfoDb.getInstance().getUserId()){
              //自己发起的剧本
             startActionPlayActivity();
          }else{
             // The context must be a BaseActivity for formCp in this branch.
             BaseActivity activity = (BaseActivity) context;
             activity.formCp(detailModel);
          }
        }
    }

    private void startActionPlayActivity(){
        Intent intent1 = new Intent(context,ActionPlayActivity.class);
        // getConversation must return a conversation for this playId; it is stamped with the
        // current time through saveLastMessage before the play screen opens.
        final ActionConversation actionConversation = AMChatManager.getInstance().getConversation(detailModel.getPlayId());
        actionConversation.saveLastMessage(System.currentTimeMillis());
        intent1.putExtra("playId",detailModel.getPlayId());
        intent1.putExtra("toId",detailModel.getOppImId());
        intent1.addFlags
                (Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((Activity)context).finish();
        context.startActivity(intent1);
    }
}
