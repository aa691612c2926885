package com.talrivan.action.fragments;

import android.content.Intent;
import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.adapters.AcPlayAdapter;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.models.AcplayModel;
import com.talrivan.action.utils.ActionSortByTimeUtil;
import com.talrivan.action.widget.dialog.ActionChooseDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * Description: "my plays" tab of MainActivity. The list comes from the cached plays first and
 * then from the server, which replaces the cache. Plays the user hid or exited are left out, and
 * the rest are ordered by their latest message, newest first. A row opens the play.
 */
public class AcPlayFragment extends BaseSwipeRefreshFragment<AcplayModel> {

    /**
     * Set once the server list has been shown, so a late cache result does not replace it.
     */
    private boolean loadedFromServer = false;

    @Override
    public void requestData() {
        ActionApi.getMyuserPlays(mHandler);
    }

    @Override
    protected void requestCacheData() {
        ActionCache.getInstance().loadMyUserPlays(mHandler);
    }

    @Override
    protected List<AcplayModel> getDatas(Object object) {
        @SuppressWarnings("unchecked")
        List<AcplayModel> list = parseList((JSONArray) object, new AcplayModel());
        ActionDetailDb.getInstance().saveAcPlays(list);
        loadedFromServer = true;
        return filterAndSort(list);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<AcplayModel> getCacheDatas(Object object) {
        if (loadedFromServer) {
            return null;
        }
        return filterAndSort((List<AcplayModel>) object);
    }

    /**
     * Drops the hidden and the exited plays and sorts the rest newest first.
     */
    private List<AcplayModel> filterAndSort(List<AcplayModel> list) {
        List<Integer> hidden = ActionDetailDb.getInstance().getPlayIdDeleteList();
        List<Integer> exited = ActionDetailDb.getInstance().getPlayIdExitList();
        List<AcplayModel> models = new ArrayList<AcplayModel>();
        for (AcplayModel model : list) {
            if (!hidden.contains(model.getPlayId()) && !exited.contains(model.getPlayId())) {
                models.add(model);
            }
        }
        Collections.sort(models, new ActionSortByTimeUtil());
        return models;
    }

    /**
     * The user left this play: its row goes at once. The caller stores the id in the exit list.
     */
    public void addPlayIdToExitList(int playId) {
        if (mAdapter != null) {
            for (AcplayModel model : new ArrayList<AcplayModel>(mAdapter.getDatas())) {
                if (model.getPlayId() == playId) {
                    mAdapter.removeItem(model);
                }
            }
        }
    }

    /**
     * Also called by MainActivity when a message arrives: the rows are sorted again and redrawn
     * with the new unread counts and latest messages.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            Collections.sort(mAdapter.getDatas(), new ActionSortByTimeUtil());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public CommonAdapter<AcplayModel> getAdapter() {
        return new AcPlayAdapter(getActivity(), R.layout.acplay_item);
    }

    @Override
    public void onItemClick(int position, AcplayModel data) {
        Intent intent = new Intent(getActivity(), ActionPlayActivity.class);
        intent.putExtra("playId", data.getPlayId());
        intent.putExtra("toId", data.getOppAmId());
        startActivity(intent);
    }

    /**
     * Deleting only hides the play on this device; a new message for it shows it again.
     */
    @Override
    protected void onItemLongClick(int position, final AcplayModel data) {
        new ActionChooseDialog(getActivity())
                .setTitle(R.string.operate)
                .addItem(R.string.delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionDetailDb.getInstance().addPlayIdToDeleteList(data.getPlayId());
                        mAdapter.removeItem(data);
                    }
                }, true);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int setEmptyImage() {
        return R.drawable.bg_empty_acplay;
    }

    @Override
    protected String getEmptyTip() {
        return isAdded() ? getString(R.string.no_current_acplay) : super.getEmptyTip();
    }
}
