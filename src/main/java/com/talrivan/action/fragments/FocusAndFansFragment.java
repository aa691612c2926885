/*
 * Shows either the users the current user follows or their fans, chosen by type. Each row can be
 * followed, unfollowed, invited or have its log opened. getDatas reads a page of users plus the
 * follow and fan totals into count, and refreshUI writes those totals into the host activity's tab
 * labels. Taps on the followed list (type 1) open the menu as already followed; on the other list
 * the follow state is first fetched with ActionApi.isFocus. Follow changes made from the fans list
 * report back through callBackHandler when one is set.
 */
package com.talrivan.action.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.activities.FriendsLogActivity;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.adapters.FriendAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.base.BaseSwipeRefreshFragment;
import com.talrivan.action.interfaces.CallBackHandler;
import com.talrivan.action.models.FriendModel;
import com.talrivan.action.utils.ActionConstant;
import com.talrivan.action.widget.dialog.ActionChooseDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FocusAndFansFragment extends
		BaseSwipeRefreshFragment<FriendModel> {
	/**
	 * Optional listener called with 1 after a follow or unfollow request from the fans list
	 * succeeds.
	 */
	public CallBackHandler callBackHandler;
	/**
	 * 1 selects the followed list and its empty image; any other value selects the fan list. It is
	 * sent with each page request.
	 */
	public int type;
	/**
	 * count[0] holds the followed total and count[1] the fan total. Each keeps its earlier value
	 * when a reply lacks the key.
	 */
	public int[] count = new int[2];

	@Override
	protected List<FriendModel> getDatas(Object object) {
		JSONObject jsonObject = (JSONObject) object;
		if(jsonObject.has("focus_count")){
			try {
				count[0] = jsonObject.getInt("focus_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(jsonObject.has("fan_count")){
			try {
				count[1] = jsonObject.getInt("fan_count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONArray jsonArray = null;
		try {
			// A reply without "users" passes null to parseList.
			jsonArray = jsonObject.getJSONArray("users");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parseList(jsonArray, new FriendModel());
	}
	
	@Override
	protected void refreshUI() {
		if(isAdded()){
			BaseActivity activity = (BaseActivity) getActivity();
			TextView[] tabTextView = activity.getTabTextView();
			String[] tabs = new String[]{activity.getString(R.string.focus),activity.getString(R.string.fans)};
			// Loops over the host's tab views while indexing two-element arrays, so it relies on
			// at most two tabs. For example, count {3, 7} writes the focus label with "(3)" and
			// the fans label with "(7)".
			for (int i = 0; i < tabTextView.length; i++) {
				tabTextView[i].setText(tabs[i] + "(" + count[i] + ")");
			}
		}
	}
	
	@Override
	protected int getDataSize() {
		return ActionConstant.COMMON_PAGE_SIZE;
	}

	@Override
	public CommonAdapter<FriendModel> getAdapter() {
		return new FriendAdapter(getActivity(), R.layout.item_friends);
	}

	@Override
	protected void requestData() {
		ActionApi.getFansOrFocus(mCurrentPage, type, mHandler);
	}

	@Override
	public void onItemClick(int position, final FriendModel data) {
		if (type == 1) {
			// On the followed list every user counts as followed, so the menu offers unfollowing.
			showDialog(1, 1, data);
		} else {

			ActionApi.isFocus(data.getUid(), new AsynHttpHandler() {

				@Override
				public void onSuccess() {
					
				}

				@Override
				public void onCallBackOb(JSONObject object) {
					// If isfocus can't be read it stays 0 and the dialog offers following. On
					// request failure no dialog opens.
					int isFocus = 0;
					try {
						isFocus = object.getInt("isfocus");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showDialog(2, isFocus, data);
				}

				@Override
				public void onFailure(int errorCode) {
				}
			});

		}
	}

	/**
	 * type is the parameter here, shadowing the field: 1 means the followed list, 2 the fans list.
	 * action 1 means the user is already followed. The menu always has invite and view-log items,
	 * followed by either unfollow or follow.
	 */
	private void showDialog(final int type, final int action, final FriendModel data) {
		if(isAdded()){
			final BaseActivity activity = (BaseActivity) getActivity(); 
			ActionChooseDialog actionChooseDialog = new ActionChooseDialog(getActivity())
					.setTitle(R.string.operate)
					.addItem(R.string.invite_acplay, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Invite opens DramaLibraryActivity for this user with post set to
							// true.
							getActivity().startActivity(
									new Intent(getActivity(),
											DramaLibraryActivity.class)
											.putExtra("userid", data.getUid()).putExtra("post", true));
						}
					}).addItem(R.string.see_action_log, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getActivity().startActivity(new Intent(getActivity(), FriendsLogActivity.class).putExtra("userid", data.getUid()).putExtra("username", data.getName()));
						}
					});
			if (action == 1) {
				actionChooseDialog.addItem(R.string.cancel_focus, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// From the followed list, unfollowing is optimistic. The toast
								// shows, the row is dropped and the follow total drops by one
								// before the callback-less request returns. refreshUI then
								// rewrites the tab labels.
								if(type == 1){
									activity.makeToast(R.string.cancel_focus_succeeded);
									ActionApi.joinOrCancelFocus(-1, data.getUid());
									mAdapter.removeItem(data);
									count[0]--;
									refreshUI();
								}else{
									activity.showProgress();
									// Here progress is hidden in every callback. onSuccess shows
									// the toast and passes 1 to callBackHandler when one is set.
									ActionApi.joinOrCancelFocus(-1, data.getUid(), new AsynHttpHandler() {
										@Override
										public void onSuccess() {
											activity.hideProgress();
											activity.makeToast(R.string.cancel_focus_succeeded);
											if(callBackHandler != null){
												callBackHandler.onCallBack(1);
											}
										}
										
										@Override
										public void onFailure(int errorCode) {
											activity.hideProgress();
										}
										
										@Override
										public void onFinish() {
											activity.hideProgress();
										}
									});
								}
							}
						}, true);
			} else {
				actionChooseDialog.addItem(R.string.focus,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								activity.showProgress();
								// A first argument of 1 follows and -1 unfollows. The callbacks
								// handle the progress indicator as in the unfollow path, with the
								// join toast on success.
								ActionApi.joinOrCancelFocus(1, data.getUid(), new AsynHttpHandler() {
									@Override
									public void onSuccess() {
										activity.hideProgress();
										activity.makeToast(R.string.join_focus_succeeded);
										if(callBackHandler != null){
											callBackHandler.onCallBack(1);
										}
									}
									
									@Override
									public void onFailure(int errorCode) {
										activity.hideProgress();
									}
									
									@Override
									public void onFinish() {
										activity.hideProgress();
									}
								});
							}
						}, true);
			}
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onItemLongClick(int position, FriendModel data) {

	}
	
	@Override
	protected void setupListView() {
		needFootView = true;
		super.setupListView();
	}
	
	@Override
	protected int setEmptyImage() {
		// Picks the empty-state image for the list chosen by type.
		return type == 1 ? R.drawable.focus_empty : R.drawable.fans_empty;
	}
	
	@Override
	protected boolean setTextVisible() {
		return false;
	}

}
