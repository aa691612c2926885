/*
 * Shows a paged list of recruitment posts for one action. Each page is fetched by actionId through
 * ActionApi.getActionUserPlays and parsed into RecruitModel rows for RecruitAdapter. The base
 * fragment drives the cycle: requestData sends the page request, getDatas turns the JSONArray
 * reply into models, and item taps open either role choosing or the detail screen. The list view's
 * header count acts as shared state: addHeaderView installs one spacer header, and the empty-state
 * methods add or remove a second header only when the count is exactly 1 or 2. Swipe refresh is
 * turned off, and scroll events go to the host activity, which must implement
 * ObservableScrollViewCallbacks.
 */
package com.talrivan.action.fragments;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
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
import com.talrivan.action.utils.ActionConstant;
import com.talrivan.action.widget.dialog.ActionChooseDialog;

import java.util.List;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;

import org.json.JSONArray;

public class DramaRecruitingListFragment extends
		BaseSwipeRefreshFragment<RecruitModel>{

	/**
	 * Action whose posts are listed. It must be set before requestData runs, because every page
	 * request sends it.
	 */
	public int actionId;
	private View emptyview;
	@Override
	protected int setContentView() {
		return R.layout.drama_list_recruiting;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void addHeaderView() {
		View headerview = LayoutInflater.from(getActivity()).inflate(R.layout.empty_header, null,false);
		mListView.addHeaderView(headerview);
		// This cast fails at runtime unless the host activity implements
		// ObservableScrollViewCallbacks.
		mListView.setScrollViewCallbacks((ObservableScrollViewCallbacks) getActivity());
		super.addHeaderView();
	}
	@Override
	protected List<RecruitModel> getDatas(Object object) {
		JSONArray array = (JSONArray) object;
		// A reply of 0, 1 or 2 posts adds a footer_empty view, but only while the footer count is
		// not exactly 2. Once there are two footers, later short pages don't stack more.
		if(array.length() <= 2){
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.footer_empty, null);
			if(mListView.getFooterViewsCount() != 2){
				mListView.addFooterView(view);
			}
		}
		return parseList(array, new RecruitModel());
	}

	@Override
	public CommonAdapter<RecruitModel> getAdapter() {
		return new RecruitAdapter(getActivity(), R.layout.recruit_item);
	}

	@Override
	public void requestData() {
		// Resets the inherited currentCategory to 0 before each page request.
		currentCategory = 0;
		ActionApi.getActionUserPlays(mCurrentPage, actionId, mHandler);
	}

	@Override
	public void onItemClick(int position, final RecruitModel data) {
		MineModel user = ActionUserInfoDb.getInstance().getMineModel();
		// With no stored user the id stays 0, and the comparisons below use 0.
		int me_userid = 0;
		if(user != null){
			me_userid = user.getUserId();
		}
		// A post with role2Id -1 whose first player isn't the current user opens
		// ActorMeChooseActivity, passing the first player's role, names and avatars as the
		// opponent. Any other post, including the user's own, opens ActionDetailActivity.
		if(data.getRole2Id() == -1 && me_userid != data.getPlayer1Id()){
			Intent intent = new Intent(getActivity(), ActorMeChooseActivity.class);
			intent.putExtra("actionId", data.getActionId());
			intent.putExtra("oppRoleId", data.getRole1Id());
			intent.putExtra("oppRoleName", data.getActorL());
			intent.putExtra("oppRoleAvatar", data.getAvatorL());
			intent.putExtra("oppPlayerName", data.getNicknameL());
			intent.putExtra("oppPlayerAvatar", data.getPlayer1Avatar());
			intent.putExtra("userplayid", data.getPlayId());
			startActivity(intent);
		}else{
			Intent intent = new Intent(getActivity(), ActionDetailActivity.class);
			// me_post is added only when the current user posted this entry.
			if(me_userid == data.getPlayer1Id()){
				intent.putExtra("me_post", true);
			}
			intent.putExtra("restore", true);
			intent.putExtra("data", data);
			intent.putExtra("playId", data.getPlayId());
			startActivity(intent);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void setScrollY(int y) {
		// The float_height dimension in pixels, truncated to int.
		int minOverlayTransitionY = (int) getResources().getDimension(R.dimen.float_height);
		// While row 0 is visible, the list is pulled up by y pixels to follow the host's scroll,
		// e.g. y=30 calls setSelectionFromTop(0, -30). Otherwise, once y drops below float_height,
		// the list jumps back to row 0.
		if(mListView.getFirstVisiblePosition() == 0){
			mListView.setSelectionFromTop(0, -y);
		}else if(y < minOverlayTransitionY){
			mListView.setSelection(0);
		}
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	@Override
	protected int getDataSize() {
		return ActionConstant.COMMON_PAGE_SIZE;
	}
	
	@Override
	protected void setupListView() {
		mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		needFootView = true;
		swiperefreshlayout.setEnabled(false);
		mListView.setBackgroundColor(getResources().getColor(R.color.color_white));
		super.setupListView();
	}
	
	@Override
	protected int setEmptyImage() {
		return R.drawable.bg_empty_recuite;
	}

	@Override
	protected boolean setTextVisible() {
		return false;
	}
	
	@Override
	protected void onItemLongClick(int position,
			final RecruitModel data) {
		// Only the poster (player1 equal to the stored user id) gets a menu. Status 0 offers
		// cancelling the recruitment; any other status offers deleting it. In both cases the row
		// leaves the adapter before the request is sent, whatever its outcome.
		if(data.getPlayer1Id() == ActionUserInfoDb.getInstance().getUserId()){
			if(data.getStatus() == 0){
				new ActionChooseDialog(getActivity())
				.setTitle(R.string.operate)
				.addItem(R.string.cancel_recruit,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mAdapter.removeItem(data);
								ActionApi.quitCreateSole(data.getPlayId(), mHandler);
							}
						}, true);
			}else{
				new ActionChooseDialog(getActivity())
				.setTitle(R.string.operate)
				.addItem(R.string.delete_ac,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mAdapter.removeItem(data);
								ActionApi.hidemeuserplay(data.getPlayId(), mHandler);
							}
						}, true);
			}
		}
	}

	@Override
	protected void addEmptyFooterForMine() {
		// Header count 1 means only the spacer from addHeaderView is present. The empty_footer
		// layout is then added as a second header and kept in emptyview, so removeEmptyHeader can
		// take it off again when the count is 2.
		if(mListView.getHeaderViewsCount() == 1){
			emptyview= LayoutInflater.from(getActivity()).inflate(R.layout.empty_footer, null);
			mListView.addHeaderView(emptyview);
		}
	}
	
	@Override
	protected void removeEmptyHeader() {
		if(mListView.getHeaderViewsCount() == 2){
			mListView.removeHeaderView(emptyview);
		}
	}

}
