/*
 * Runs a top-of-screen search panel whose SearchView reports typing, item taps, closing and
 * feedback messages to this dialog. Typing triggers a story search through ActionApi when
 * searchType is TYPE_STORY; each response is parsed into ActionChooseModel items and pushed into
 * the adapter, which switches the view between result and no-result states. Tapping an item opens
 * ActionChooseActivity when a non-zero userId was set, otherwise DramasDetailsActivity. onSendMsg
 * instead posts the text as feedback through FeedbackAgent, tagged with the user id and device id.
 */
package com.talrivan.action.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionChooseActivity;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.adapters.SearchAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.utils.ActionUtils;
import com.talrivan.action.widget.SearchView;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面
 * 
 * 
 */
public class SearchNewDialog extends ActionBaseDialog implements
		SearchView.SearchViewListener {
	
	/**
	 * The only search type that sends a request; any other searchType leaves the list untouched
	 * while typing.
	 */
	public static int TYPE_STORY=1;
	/**
	 * 搜索类型
	 */
	private int searchType;
	
	/**
	 * 搜索view
	 */
	private SearchView searchView;
	/**
	 * 搜索的list
	 */
	private SearchAdapter autoCompleteAdapter;
	
	/**
	 * The agent, conversation, user model and device id are created on the first onSendMsg and
	 * reused after that.
	 */
	private FeedbackAgent mAgent;
	private Conversation mComversation;
	
	private MineModel mineModel;
	private String divid;

	/**
	 * 不为0时进入ActionChooseActivity并传入userid
	 */
	private int userId;
	
	
	public SearchNewDialog(Context context, int searchType) {
		super(context);
		this.searchType = searchType;
		//允许对话框获取焦点并弹出软键盘
		dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		dlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	protected int setContentView() {
		return R.layout.dialog_search;
	}

	@Override
	protected void initViews(Window win) {
		win.setWindowAnimations(R.style.no_animate);
		autoCompleteAdapter = new SearchAdapter(context, R.layout.item_search_result);
		searchView = (SearchView) win.findViewById(R.id.main_search_layout);
		searchView.setSearchViewListener(this);
		searchView.setAutoCompleteAdapter(autoCompleteAdapter);
		// Opens the keyboard on the search box once the views are set up, after the constructor
		// has made the window focusable.
		ActionUtils.showKeyBoard(context, searchView.getEditText());
	}
	
	@Override
	protected int setDialogGravity() {
		return Gravity.TOP;
	}

	@Override
	protected int setDialogWidth() {
		return SCREEN_WIDTH;
	}
	
	@Override
	protected float setDialogDimAmount() {
		return 0.5f;
	}

	/**
	 * 获取搜索下拉列表的数据(根据输入的关键字自动联动刷新)
	 * @param hint
	 */
	private void getAutoCompleteData(String hint) {
		if(searchType==TYPE_STORY){
			getStoryList(hint);
		}
	}

	/**
	 * 刷新 界面
	 * @param list
	 */
	private void refreshAdapter(List<ActionChooseModel> list) {
		if (autoCompleteAdapter != null) {
			autoCompleteAdapter.clear();
			autoCompleteAdapter.addItem(list);
			// The emptiness check runs on the adapter's data after refilling, so an empty response
			// shows the no-result state.
			if(autoCompleteAdapter.getDatas().size()==0){
				searchView.noResult();
			}else{
				searchView.haveResult();
			}
		}
	}

	/**
	 * 剧本选择
	 * @param data
	 */
	private void startActorChooseActivity(ActionChooseModel data) {
		// A non-zero userId from setUserId chooses ActionChooseActivity and passes it as the
		// userid extra; the default 0 opens DramasDetailsActivity. Both get the item's id as
		// actionId.
		Intent intent = null;
		if(userId!=0){
			intent = new Intent(context, ActionChooseActivity.class);
			intent.putExtra("userid", userId);
		}else{
			intent = new Intent(context, DramasDetailsActivity.class);
		}
		intent.putExtra("actionId", data.getId());
		context.startActivity(intent);
	}
	
	@Override
	public void onRefreshAutoComplete(String text) {
		// 更新数据
		getAutoCompleteData(text);
	}

	@Override
	public void onSearch(String text) {
		
	}

	@Override
	public void onItemClick(ActionChooseModel data) {
		startActorChooseActivity(data);
	}

	@Override
	public void onClose() {
		dissMiss();
	}

	@Override
	public void onSendMsg(String msg) {
		if (mAgent == null) {
			mAgent = new FeedbackAgent(context);
		}
		if (divid == null) {
			divid = ((TelephonyManager) context.getSystemService(Context
					.TELEPHONY_SERVICE)).getDeviceId();
		}
		if (mineModel == null) {
			mineModel = ActionUserInfoDb.getInstance().getMineModel();
		}
		if (mComversation == null) {
			mComversation = mAgent.getDefaultConversation();
		}
		UserInfo info = mAgent.getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		// Adds the user id, turned into text, and the device id to the existing contact map before
		// storing the info back on the agent.
		Map<String, String> contact = info.getContact();
		contact.put("userid", mineModel.getUserId() + "");
		contact.put("imei", divid);
		info.setContact(contact);
		mAgent.setUserInfo(info);
		// updateUserInfo runs on a separate thread, so the reply below is added and synced without
		// waiting for it.
		new Thread(new Runnable() {
			public void run() {
				mAgent.updateUserInfo();
			}
		}).start();
		mComversation.addUserReply(msg);
		// 开始发送
		mComversation.sync(new SyncListener() {

			@Override
			public void onSendUserReply(List<Reply> replyList) {

			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {

			}
		});
		// The success toast is shown right after sync is started; both sync callbacks are empty,
		// so it doesn't reflect the result.
		BaseApplication.getInstannce().showToast(context.getString(R.string.send_feedback_ok));
	}

	private void getStoryList(String txt){
		// A new list per request, filled in the callback; an element that fails to parse is
		// skipped and the rest still appear.
		final List<ActionChooseModel> list = new ArrayList<ActionChooseModel>();
		ActionApi.actionSearch(txt, new AsynHttpHandler() {

			@Override
			public void onSuccess() {

			}

			@Override
			public void onCallBackArray(JSONArray jsonArray) {
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					try {
						JSONObject object = jsonArray.getJSONObject(i);
						ActionChooseModel model = new ActionChooseModel();
						model.initWithJsonObject(object);
						list.add(model);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				refreshAdapter(list);

			}

			@Override
			public void onFailure(int errorCode) {

			}
		});
	}
	
	public void setOnDismissListener(DialogInterface.OnDismissListener listener){
		dlg.setOnDismissListener(listener);
	}

	/**
	 * Set before an item is tapped to route taps to ActionChooseActivity; 0 keeps the
	 * DramasDetailsActivity route.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	

}
