/*
 * Pages through the dramas the user has marked as liked, using mCurrentPage and the common page
 * size. It packs them two per row into DoubleActionChooseModel items for DramaListAdapter. Row
 * clicks do nothing, search is off, and a footer view is enabled. The list reloads on every
 * resume.
 */
package com.talrivan.action.fragments;

import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.adapters.DramaListAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.models.DoubleActionChooseModel;
import com.talrivan.action.utils.ActionConstant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我喜欢的剧本
 *
 */
public class MyFavorateDramasFragment extends BaseSwipeRefreshFragment<DoubleActionChooseModel> {

	@Override
	protected List<DoubleActionChooseModel> getDatas(Object jsonObject) {
		JSONArray datasAry = null;
		if (jsonObject instanceof JSONArray) {
			datasAry = (JSONArray) jsonObject;
		} else {
			JSONObject object = (JSONObject) jsonObject;
			try {
				datasAry = object.getJSONArray("actions");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		List<DoubleActionChooseModel> doubleList = new ArrayList<DoubleActionChooseModel>();
		List<ActionChooseModel> list = parseList(datasAry, new ActionChooseModel());
		for (int i = 0; i < list.size(); i += 2) {
			DoubleActionChooseModel doubleModel = new DoubleActionChooseModel();
			doubleModel.setModel1(list.get(i));
			if (i + 1 < list.size()) {
				doubleModel.setModel2(list.get(i + 1));
			}
			doubleList.add(doubleModel);
		}
		return doubleList;
	}

	@Override
	public CommonAdapter<DoubleActionChooseModel> getAdapter() {
		return new DramaListAdapter(getActivity(), R.layout.dramas_list_item);
	}

	@Override
	protected void requestData() {
		// mCurrentPage is maintained by BaseSwipeRefreshFragment, so paging works by the base
		// class changing it before calling this method.
		ActionApi.userFocusedActions(mCurrentPage, mHandler);
	}

	@Override
	public void onItemClick(int position, DoubleActionChooseModel data) {
		//禁止点击
	}

	@Override
	protected boolean hasSearch() {
		return false;
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected int getDataSize() {
		return ActionConstant.COMMON_PAGE_SIZE;
	}

	@Override
	protected void setupListView() {
		// needFootView must be set before super.setupListView runs so that the base setup sees it.
		super.needFootView = true;
		super.setupListView();
	}

	@Override
	public void onResume() {
		super.onResume();
		requestData();
	}

	@Override
	protected int setEmptyImage() {
		return R.drawable.empty_common;
	}


	@Override
	protected String getEmptyTip() {
		// getActivity() is null while detached, and getString would then fail, so a fixed literal
		// is returned instead.
		return getActivity() == null ? "在剧本页点击“我也喜欢”\n可添加喜欢的剧本":getString(R.string.no_current_favorite_dramas);
	}
}
