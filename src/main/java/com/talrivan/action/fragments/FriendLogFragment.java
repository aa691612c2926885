/*
 * Lists the plays of the user given by friendUid in a pull-to-refresh list and routes taps on
 * them. requestData asks ActionApi for that user's plays, with mHandler taking the reply, and
 * getDatas turns a JSONArray reply into RecruitModel rows that RecruitAdapter draws. onItemClick
 * compares the tapped row with the signed-in user's id from ActionUserInfoDb to choose between
 * picking a role and viewing the play.
 */
package com.talrivan.action.fragments;

import android.content.Intent;
import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionDetailActivity;
import com.talrivan.action.activities.ActorMeChooseActivity;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.adapters.RecruitAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.models.RecruitModel;

import java.util.List;

import org.json.JSONArray;

/**
 * Description: the plays of the user friendUid (his action log), shown like the recruit list. A
 * row with an open second role lets the viewer pick a role against him; any other row opens the
 * play's details.
 */
public class FriendLogFragment extends BaseSwipeRefreshFragment<RecruitModel> {

    /**
     * Must be set before the first load; requestData sends whatever value it holds.
     */
    public int friendUid;

    @Override
    protected void requestData() {
        ActionApi.getMyuserPlays(-1, friendUid, mHandler);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<RecruitModel> getDatas(Object object) {
        // The reply object must be a JSONArray, or this cast throws.
        return parseList((JSONArray) object, new RecruitModel());
    }

    @Override
    public CommonAdapter<RecruitModel> getAdapter() {
        return new RecruitAdapter(getActivity(), R.layout.recruit_item);
    }

    @Override
    public void onItemClick(int position, RecruitModel data) {
        // Stays 0 when no signed-in user is stored, so the viewer then counts as someone other
        // than player 1 unless that id is 0 too.
        int me_uid = 0;
        MineModel mine = ActionUserInfoDb.getInstance().getMineModel();
        if (mine != null) {
            me_uid = mine.getUserId();
        }
        // Example: role2Id -1, player1Id 5 and viewer 7 open the role picker; the same row seen by
        // user 5 goes to the detail branch instead.
        if (data.getRole2Id() == -1 && me_uid != data.getPlayer1Id()) {
            Intent intent = new Intent(getActivity(), ActorMeChooseActivity.class);
            intent.putExtra("actionId", data.getActionId());
            // All opponent extras come from the first side: role1, the L-suffixed name fields and
            // avatar, and player1.
            intent.putExtra("oppRoleId", data.getRole1Id());
            intent.putExtra("oppRoleName", data.getActorL());
            intent.putExtra("oppRoleAvatar", data.getAvatorL());
            intent.putExtra("oppPlayerName", data.getNicknameL());
            intent.putExtra("oppPlayerAvatar", data.getPlayer1Avatar());
            intent.putExtra("userplayid", data.getPlayId());
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), ActionDetailActivity.class);
            if (me_uid == data.getPlayer1Id()) {
                intent.putExtra("me_post", true);
            }
            intent.putExtra("data", data);
            intent.putExtra("playId", data.getPlayId());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int setEmptyImage() {
        return R.drawable.log_empty;
    }

    @Override
    protected boolean setTextVisible() {
        return false;
    }
}
