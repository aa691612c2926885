/*
 * Lists, page by page, the users who liked the action given by actionId, fetched through
 * getActionfans into the inherited mHandler and parsed in getDatas. When me_love is 1, the
 * viewer's own profile is put at the head of the first page. Tapping an entry opens a user info
 * dialog.
 */
package com.talrivan.action.fragments;

import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.adapters.FriendAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.FriendModel;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.utils.ActionConstant;
import com.talrivan.action.utils.ActionUtils;

import java.util.List;

import org.json.JSONArray;

public class SameLovePersonFragment extends BaseSwipeRefreshFragment<FriendModel> {

    /**
     * Read by requestData and getDatas, so they must be set before the first load; me_love equal
     * to 1 adds the viewer's entry.
     */
    public int actionId, me_love;

    @Override
    protected List<FriendModel> getDatas(Object obj) {
        // Assumes the reply is a JSONArray; any other non-null type throws ClassCastException.
        JSONArray array = (JSONArray) obj;
        List<FriendModel> models = parseList(array, new FriendModel());

        if (me_love == 1 && mCurrentPage == 1) {
            // 我喜欢该Action
            FriendModel model = new FriendModel();
            MineModel mine = ActionUserInfoDb.getInstance().getMineModel();
            // With no stored profile, nothing is added.
            if (mine != null) {
                model.setAvatar(mine.getAvatar());
                model.setUid(mine.getUserId());
                model.setName(mine.getNickname());
                // The viewer is put first unless an equal entry is already in this page. This runs
                // for the first page only.
                if (!models.contains(model)) {
                    models.add(0, model);
                }
            }
        }

        return models;
    }

    @Override
    public CommonAdapter<FriendModel> getAdapter() {
        return new FriendAdapter(getActivity(), R.layout.item_friends);
    }

    @Override
    protected void requestData() {
        // Uses the inherited page counter, so each call fetches the page the base class is on.
        ActionApi.getActionfans(mCurrentPage, actionId, mHandler);
    }

    @Override
    protected int getDataSize() {
        return ActionConstant.COMMON_PAGE_SIZE;
    }

    @Override
    public void onItemClick(int position, FriendModel data) {
        ActionUtils.showUserInfoDialog(getActivity(), data.getUid(), data.getName(), data.getAvatar());
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setupListView() {
        needFootView = true;
        super.setupListView();
    }

    @Override
    protected int setEmptyImage() {
        return R.drawable.empty_common;
    }

    @Override
    protected String getEmptyTip() {
        return getString(R.string.no_same_hobby_person);
    }
}
