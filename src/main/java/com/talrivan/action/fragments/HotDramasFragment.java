/*
 * Lists hot plays fetched by ActionApi.getHotPlays as DramaModel rows in DramaAdapter, with a
 * footer view enabled. Tapping a row passes the item and the host DramaLibraryActivity's userid to
 * the inherited onHotDramasItemClick.
 */
package com.talrivan.action.fragments;

import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.adapters.DramaAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.models.DramaModel;

import java.util.List;

import org.json.JSONArray;

public class HotDramasFragment extends
		BaseSwipeRefreshFragment<DramaModel> {

	@Override
	protected List<DramaModel> getDatas(Object object) {
		// The reply must be a JSONArray. The request sends no page number.
		JSONArray array = (JSONArray) object;
		return parseList(array, new DramaModel());
	}

	@Override
	public CommonAdapter<DramaModel> getAdapter() {
		return new DramaAdapter(getActivity(), R.layout.dramas_item);
	}

	@Override
	protected void requestData() {
		ActionApi.getHotPlays(mHandler);
	}

	@Override
	public void onItemClick(int position, DramaModel data) {
		// The cast needs the fragment to be hosted by DramaLibraryActivity.
		DramaLibraryActivity activity = (DramaLibraryActivity) getActivity();
		int userid = activity.userid;
		onHotDramasItemClick(data, userid);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected void setupListView() {
		needFootView = true;
		super.setupListView();
	}
}
