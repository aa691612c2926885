/*
 * Lists the stories the current user has contributed. It reuses AllStoryFragment's list and swaps
 * in the ugcDevotedActionplays request, reloading on every resume.
 */
package com.talrivan.action.fragments;

import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.models.StoryUIModel;

import java.util.List;

import org.json.JSONArray;

/**
 * 我的剧情
 */
public class MyCommitStoryFragment extends AllStoryFragment {


	@Override
	protected void requestData() {
		ActionApi.ugcDevotedActionplays(mHandler);
	}

	@Override
	protected List<StoryUIModel> getDatas(Object jsonObject) {
		JSONArray array = (JSONArray) jsonObject;
		return parseList(array, new StoryUIModel());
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
		return isAdded() ? getString(R.string.no_creat_story):"你还没有创建剧情";
	}

}
