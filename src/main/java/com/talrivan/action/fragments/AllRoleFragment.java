package com.talrivan.action.fragments;

import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.adapters.RoleListAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.models.ActorModel;

import java.util.List;

import org.json.JSONArray;

/**
 * Description: all roles of the drama actionId, as sent by the server (a JSON array of roles).
 */
public class AllRoleFragment extends BaseSwipeRefreshFragment<ActorModel> {

    public int actionId;

    @Override
    protected void requestData() {
        ActionApi.getAllactionRoles(actionId, mHandler);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<ActorModel> getDatas(Object object) {
        return parseList((JSONArray) object, new ActorModel());
    }

    @Override
    public CommonAdapter<ActorModel> getAdapter() {
        return new RoleListAdapter(getActivity(), R.layout.item_role_list);
    }

    /**
     * The rows only show the roles; a failed review is opened from the row's own button.
     */
    @Override
    public void onItemClick(int position, ActorModel data) {

    }

    @Override
    public void onClick(View v) {

    }
}
