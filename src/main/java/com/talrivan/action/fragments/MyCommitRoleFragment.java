/*
 * Lists the roles the current user has contributed. It reuses AllRoleFragment's display, swaps in
 * the ugcDevotedRoles request, reloads on every resume, and supplies its own empty-state image and
 * text.
 */
package com.talrivan.action.fragments;

import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;

/**
 * 我的角色
 */
public class MyCommitRoleFragment extends AllRoleFragment {


	@Override
	protected void requestData() {
		ActionApi.ugcDevotedRoles(mHandler);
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
		// getString needs an attached fragment, so a fixed literal is returned while it is
		// detached.
		return isAdded() ? getString(R.string.no_creat_role):"你还没有创建角色";
	}

}
