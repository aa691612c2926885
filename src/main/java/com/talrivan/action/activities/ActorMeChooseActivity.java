/*
 * Lets the user pick a role for themselves opposite an already chosen opponent role, then start a
 * play with it. It reuses the parent chooser screen but puts the two actor slots in reverse order,
 * locks the opponent slot, and checks the opponent role that the caller passed in. Opponent and
 * play ids come from intent extras, and the opponent id is what decides which list entry
 * `setActors` checks. The create button builds a new play detail from the stored play id and the
 * second actor's id.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.talrivan.action.R;
import com.talrivan.action.adapters.RecyclerAdapter;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.ActorModel;

import java.util.List;

public class ActorMeChooseActivity extends ActionChooseActivity {

    private LinearLayout actor_layout;

    private LinearLayout actor_item1;
    private LinearLayout actor_item2;
    private int oppRoleId;
    private int userplayid;

    private HorizontalScrollView hor_view;
    private String oppRoleName;
    private String oppRoleAvatar;
    private String oppPlayerName;
    private String oppPlayerAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitlebar("");
        initViews();
        getIntentDatas();

    }

    /**
     * Puts the larger outer margin on the outer edge of each slot: item1 gets it on the left and
     * item2 on the right, before the two slots are re-added in swapped order.
     */
    private void initViews(){
        actor_layout = (LinearLayout)findViewById(R.id.actor_layout);

        actor_item1 = (LinearLayout)findViewById(R.id.actor_layout_item1);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)actor_item1.getLayoutParams();
        params1.leftMargin = (int)getResources().getDimension(R.dimen.space_l);
        params1.rightMargin = 0;
        actor_item1.setLayoutParams(params1);


        actor_item2 = (LinearLayout)findViewById(R.id.actor_layout_item2);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)actor_item2.getLayoutParams();
        params2.leftMargin = 0;
        params2.rightMargin = (int)getResources().getDimension(R.dimen.space_l);
        actor_item2.setLayoutParams(params2);

        // Swap the two actor slots so that "me" is shown on the other side
        actor_layout.removeAllViews();
        actor_layout.addView(actor_item2);
        actor_layout.addView(actor_item1);

        // The opponent slot is fixed on this screen, so its icon cannot be tapped.
        oppPlayIcon.setEnabled(false);
        create_action.setOnClickListener(this);
    }

    /**
     * Missing int extras fall back to 0, which matches no role id unless a role really has id 0.
     */
    private void getIntentDatas() {
        oppRoleId = getIntent().getIntExtra("oppRoleId",0);
        oppRoleName = getIntent().getStringExtra("oppRoleName");
        oppRoleAvatar = getIntent().getStringExtra("oppRoleAvatar");
        oppPlayerName = getIntent().getStringExtra("oppPlayerName");
        oppPlayerAvatar = getIntent().getStringExtra("oppPlayerAvatar");
        userplayid = getIntent().getIntExtra("userplayid",0);
    }


    @Override
    protected void setActors(List<ActorModel> actorModels
            , RecyclerAdapter actorChooseAdapter) {
        for (int i = 0; i < actorModels.size(); i++) {
            ActorModel actorModel = actorModels.get(i);
            // Only the role matching oppRoleId is checked. Its position becomes oppRolePosition,
            // and the listener gets a max of 1 and cannot click that position. If no id matches,
            // oppRolePosition keeps its earlier value.
            if (actorModel.getId() == oppRoleId) {
                actorModel.setChecked(true);
                oppRolePosition = i;
                updateActors(actorModel);
                if(listener != null) {
                    listener.setMax(1);
                    listener.setCannotClickPosition(oppRolePosition);
                }
            } else {
                actorModel.setChecked(false);
            }
            // These refresh steps run inside the loop, so the adapter is refilled and the list
            // scrolled once for each entry.
            this.actorModels.clear();
            this.actorModels.addAll(actorModels);
            actorChooseAdapter.notifyDataSetChanged();
            linearLayoutManager.scrollToPosition(oppRolePosition);
        }
    }

    /**
     * Passes the two actors to the parent in reversed order, which matches the swapped slot
     * layout.
     */
    @Override
    protected void updateActorUI(ActorModel newActor,ActorModel oldActor) {
        super.updateActorUI(oldActor,newActor);
    }

    @Override
    protected boolean reset(){
        return true;
    }

    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.create_action:
                ActionDetailModel newActionDetailModel = new ActionDetailModel();
                newActionDetailModel.setPlayId(userplayid);
                // No opponent IM id is set for this play, so an empty string is sent.
                newActionDetailModel.setOppImId("");
                // `actor2` is the role picked in the chooser, and its id goes to `formCp` together
                // with the new detail.
                formCp(newActionDetailModel, actor2.getId());
                break;
            default:
                break;
        }
    }

    @Override
    protected int setOKText(){
        return R.string.begin_action;
    }
}
