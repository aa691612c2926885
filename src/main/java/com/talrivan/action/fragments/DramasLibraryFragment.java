/*
 * Lists the actions of one category as rows of two. requestData picks the per-category or
 * all-actions request from cateGoryId, and getDatas pairs the parsed actions into
 * DoubleActionChooseModel rows for DramaListAdapter. The user id comes from the host
 * DramaLibraryActivity.
 */
package com.talrivan.action.fragments;

import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.adapters.DramaListAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.models.DoubleActionChooseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DramasLibraryFragment extends
BaseSwipeRefreshFragment<DoubleActionChooseModel> {

	/**
	 * Category id set by DramasLibFragment; 0 requests all actions.
	 */
	public int cateGoryId = 0;
	@Override
	protected List<DoubleActionChooseModel> getDatas(Object object) {
		JSONArray jsonArray = null;
		// The reply is either a bare array or an object holding it under "actions". If that key
		// can't be read, the array stays null and is passed to parseList as is.
		if (object instanceof JSONArray) {
			jsonArray = (JSONArray) object;
		} else {
			JSONObject jsonObject = (JSONObject) object;
			try {
				jsonArray = jsonObject.getJSONArray("actions");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		List<DoubleActionChooseModel> models = new ArrayList<DoubleActionChooseModel>();
		List<ActionChooseModel> tempModels = parseList(jsonArray,
				new ActionChooseModel());
		// Steps by two, putting item i in the first slot and item i+1 in the second. For example,
		// 5 actions give 3 rows, and the last row has only a first model.
		for (int i = 0; i < tempModels.size(); i += 2) {
			DoubleActionChooseModel dbModel = new DoubleActionChooseModel();
			dbModel.setModel1(tempModels.get(i));
			if (i + 1 < tempModels.size()) {
				dbModel.setModel2(tempModels.get(i + 1));
			}
			models.add(dbModel);
		}
		return models;
	}

	@Override
	public CommonAdapter<DoubleActionChooseModel> getAdapter() {
		return new DramaListAdapter(getActivity(), R.layout.dramas_list_item);
	}

	@Override
	protected void requestData() {
		if(cateGoryId != 0){
			ActionApi.getActionsByCategoryId(cateGoryId, mHandler);
		}else{
			ActionApi.getAllActions(mHandler);
		}
	}

	@Override
	public void onItemClick(int position, DoubleActionChooseModel data) {
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void setupListView() {
		needFootView = false;
		super.setupListView();
		mListView.setBackgroundColor(getResources().getColor(R.color.color_white));
	}

	@Override
	protected boolean hasSearch() {
		return false;
	}
	
	@Override
	protected int setEmptyImage() {
		return super.setEmptyImage();
	}
	
	@Override
	protected int getUserId() {
		// The cast needs the fragment to be attached to a DramaLibraryActivity.
		DramaLibraryActivity activity = (DramaLibraryActivity) getActivity();
		return activity.userid;
	}
}
