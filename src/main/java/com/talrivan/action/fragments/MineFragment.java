/*
 * Shows the signed-in user's profile page: nickname, ID, avatar, app version, unread badges, and
 * rows that open other screens. initView binds the views, fills them at once from the model stored
 * in ActionUserInfoDb, and starts a feedback sync that can raise a new-feedback flag in
 * ActionCache. requestData asks ActionApi for the profile through mHandler, and getDatas parses
 * the reply and saves it back to ActionUserInfoDb. onResume reads the badge flags from ActionCache
 * and redraws from the stored model. It must run only after initView, because the badge views are
 * assigned there.
 */
package com.talrivan.action.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionGifActivity;
import com.talrivan.action.activities.ActionSettingsActivity;
import com.talrivan.action.activities.ActionShareActivity;
import com.talrivan.action.activities.ActionUserInfoActivity;
import com.talrivan.action.activities.ActionWebViewActivity;
import com.talrivan.action.activities.FriendsActivity;
import com.talrivan.action.activities.MyCommitRoleAndStoryActivity;
import com.talrivan.action.activities.MyFavorateDramasActivity;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseNotListSwipeFragment;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.feedback.CustomFeedBackActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 我
 *
 */
public class MineFragment extends BaseNotListSwipeFragment<MineModel> implements
		View.OnClickListener {

	private RelativeLayout feedback;
	/** 用加友盟的方式标示是否添加了友盟的监听，否则容易重复添加 */
	private boolean isUmengListener = false;
	private RelativeLayout checkUpdate;
	private RelativeLayout settings;
	private RelativeLayout share;
	private RelativeLayout test_gif;
	private RelativeLayout develop_together;
	private RelativeLayout modify_info;
	private RelativeLayout myRoleAndStory;
	private RelativeLayout myLoveDrama;
	private TextView version_name;
	private TextView nickname;
	private TextView id;
	private ImageView avatar;
	/** 我的提交结果的未看标示 */
	private View role_unread_view;
	private View feedbackView;
	private View unreadView;


	/**
	 * Most lookups go through getActivity().findViewById, which searches the whole activity window
	 * rather than only this fragment's view, so those ids must be unique in that window.
	 */
	@Override
	protected void initView(View view) {
		super.initView(view);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout_not_list);
		// Passing this as the listener means the class hierarchy must implement
		// SwipeRefreshLayout.OnRefreshListener; a swipe then goes into the base class's refresh
		// handling.
		refreshLayout.setOnRefreshListener(this);

		share = (RelativeLayout) getActivity().findViewById(R.id.mine_share);
		//修改资料
		modify_info = (RelativeLayout) getActivity().findViewById(R.id.modify_info);
		modify_info.setOnClickListener(this);
		//我的角色和故事
		myRoleAndStory = (RelativeLayout) view.findViewById(R.id.my_role_RelativeLayout);
		//我喜欢的剧本
		myLoveDrama = (RelativeLayout) view.findViewById(R.id.like_story_RelativeLayout);
		myRoleAndStory.setOnClickListener(this);
		myLoveDrama.setOnClickListener(this);
		share.setOnClickListener(this);

		test_gif = (RelativeLayout) getActivity().findViewById(R.id.test_gif);
		test_gif.setOnClickListener(this);
		develop_together = (RelativeLayout) getActivity().findViewById(R.id.develop_together);
		develop_together.setOnClickListener(this);
		//姓名
		nickname = (TextView) getActivity().findViewById(R.id.mine_nickname);
		//id编号
		id = (TextView) getActivity().findViewById(R.id.mine_id);
		//头像
		avatar = (ImageView) getActivity().findViewById(R.id.mine_avatar);
		//意见反馈
		feedback = (RelativeLayout) getActivity().findViewById(R.id.feedback);
		// The feedback row gets its own anonymous listener, which is why the onClick switch below
		// has no case for R.id.feedback.
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), CustomFeedBackActivity.class);
				intent.putExtra("title", getString(R.string.feedback));
				startActivity(intent);
			}
		});
		//检查更新
		checkUpdate = (RelativeLayout) getActivity().findViewById(R.id.check_for_update);
		checkUpdate.setOnClickListener(this);
		//设置中心
		settings = (RelativeLayout) getActivity().findViewById(R.id.settings);
		settings.setOnClickListener(this);

		// A model saved by an earlier session fills the header before any network reply arrives.
		// When nothing is stored yet (null), the header fields keep their layout defaults until
		// getDatas saves a model.
		MineModel localModel = ActionUserInfoDb.getInstance().getMineModel();
		if (localModel != null) {
			refreshUi(localModel);
		}

		setVersionName();
		//我的关注
		RelativeLayout myFocusRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.my_focus_RelativeLayout);
		myFocusRelativeLayout.setOnClickListener(this);
		//我的粉丝
		RelativeLayout myFansRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.my_fans_RelativeLayout);
		myFansRelativeLayout.setOnClickListener(this);
		//新手帮助
		RelativeLayout helpRelativeLayout = (RelativeLayout) getActivity().findViewById(R.id.new_user_help_RelativeLayout);
		helpRelativeLayout.setOnClickListener(this);
		//我的粉丝未看
		unreadView = myFansRelativeLayout.findViewById(R.id.unread_view);
		role_unread_view = getActivity().findViewById(R.id.role_unread_view);
		feedbackView = feedback.findViewById(R.id.feedback_unread_view);
		//用户意见是否未读
		FeedbackAgent mAgent = new FeedbackAgent(getActivity());
		Conversation mComversation = mAgent.getDefaultConversation();
		// A non-empty list of developer replies sets the flag in ActionCache, so the badge
		// survives until something clears it; nothing in this class clears it. An empty list
		// leaves the current state unchanged.
		mComversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) { //开发者回复
				if (replyList.size() > 0) {
					ActionCache.getInstance().haveNewFeedBack(true);
					setNewFeedBackUI();
				}
			}
		});
	}

	/**
	 * Used both by the sync callback and by onResume, so the badge always follows the cached flag;
	 * feedbackView must already be assigned by initView.
	 */
	private void setNewFeedBackUI() {
		if (ActionCache.getInstance().isNewFeedBack()) {
			feedbackView.setVisibility(View.VISIBLE);
		} else {
			feedbackView.setVisibility(View.GONE);
		}
	}

	private void setVersionName() {
		version_name = (TextView) getActivity().findViewById(R.id.version_name);
		version_name.setText(getString(R.string.version_name) + " " + getAppVersionName());
	}

	/**
	 * Falls back to an empty string when the package lookup fails, so the label then shows only
	 * its prefix and a space; for versionName "1.2.0" the result reads as the label, a space, then
	 * "1.2.0".
	 */
	private String getAppVersionName() {
		String versionName = "";
		try {
			PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	@Override
	protected void refreshUi(MineModel model) {
		nickname.setText(model.getNickname());
		id.setText("ID:" + model.getUserId());
		ImageLoader.getInstance().displayImage(model.getAvatar(), avatar, ImageLoaderUtils.getOption());
	}

	@Override
	protected void requestData() {
		ActionApi.getPrivateInfo(mHandler);
	}

	@Override
	protected MineModel getDatas(JSONObject jsonObject) {
		MineModel mineModel = new MineModel();
		mineModel.initWithJsonObject(jsonObject);

		ActionUserInfoDb.getInstance().save(mineModel);

		return mineModel;
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_mine;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			//设置
			case R.id.settings:
				Intent intent = new Intent(getActivity(), ActionSettingsActivity.class);
				startActivity(intent);
				break;
			//编辑基本信息
			case R.id.modify_info:
				Intent infoIntent = new Intent(getActivity(), ActionUserInfoActivity.class);
				startActivity(infoIntent);
				break;
			//我的关注
			case R.id.my_focus_RelativeLayout:
				startActivity(new Intent(getActivity(), FriendsActivity.class).putExtra("tabType", 0));
				break;
			//我的粉丝
			case R.id.my_fans_RelativeLayout:
				startActivity(new Intent(getActivity(), FriendsActivity.class).putExtra("tabType", 1));
				break;
			//我的创作
			case R.id.my_role_RelativeLayout:
				startActivity(new Intent(getActivity(), MyCommitRoleAndStoryActivity.class));
				break;
			//喜欢的剧本
			case R.id.like_story_RelativeLayout:
				startActivity(new Intent(getActivity(), MyFavorateDramasActivity.class));
				break;
			//新手帮助
			case R.id.new_user_help_RelativeLayout:
				Intent helpIntent = new Intent(getActivity(), ActionWebViewActivity.class);
				helpIntent.putExtra("url", "http://www.app-site.example/help.html");
				helpIntent.putExtra("title", getString(R.string.new_user_help));
				helpIntent.putExtra("window", true);
				startActivity(helpIntent);
				break;
			//分享
			case R.id.mine_share:
				Intent shareIntent = new Intent(getActivity(), ActionShareActivity.class);
				startActivity(shareIntent);
				break;
			//共同开发
			case R.id.develop_together:
				Intent developIntent = new Intent(getActivity(), ActionWebViewActivity.class);
				// nextInt(50) yields 0 to 49, so the query value changes between opens; for
				// example it may build "?r=37".
				developIntent.putExtra("url", "http://www.app-site.example/joinus.html?r=" + new Random().nextInt(50));
				developIntent.putExtra("title", getString(R.string.develop_together));
				startActivity(developIntent);
				break;
			//第三方检查更新接口
			case R.id.check_for_update:
				umengCheckUpdate();
				break;
			//测试gif
			case R.id.test_gif:
				Intent gifIntent = new Intent(getActivity(), ActionGifActivity.class);
				startActivity(gifIntent);
				break;
			default:
				break;
		}
	}

	/**
	 * The isUmengListener guard registers the listener only once per fragment instance, but
	 * forceUpdate runs on every click. Auto popup is turned off so that the listener alone decides
	 * whether to show the dialog or a toast.
	 */
	private void umengCheckUpdate() {
		if (!isUmengListener) {
			isUmengListener = true;
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
											 UpdateResponse updateInfo) {
					// There is no default branch, so any status other than 0 to 3 produces no
					// dialog and no toast.
					switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
							break;
						case 1: // has no update
							makeToast(getString(R.string.auto_no_update));
							break;
						case 2: // none wifi
							makeToast(getString(R.string.auto_none_wifi));
							break;
						case 3: // time out
							makeToast(getString(R.string.auto_time_out));
							break;
					}
				}
			});
		}
		UmengUpdateAgent.forceUpdate(getActivity());
	}


	@Override
	public void onResume() {
		super.onResume();
		if (ActionCache.getInstance().isHaveFocus()) {
			unreadView.setVisibility(View.VISIBLE);
		} else {
			unreadView.setVisibility(View.GONE);
		}
		if (ActionCache.getInstance().isHaveCommitResult()) {
			role_unread_view.setVisibility(View.VISIBLE);
		} else {
			role_unread_view.setVisibility(View.GONE);
		}
		//更新用户反馈意见
		setNewFeedBackUI();
		//更新用户信息
		MineModel localModel = ActionUserInfoDb.getInstance().getMineModel();
		if (localModel != null) {
			refreshUi(localModel);
		}
	}

	/**
	 * 我提交的角色和故事有结果
	 */
	public void haveCommitResult() {
		if (role_unread_view != null) {
			role_unread_view.setVisibility(View.VISIBLE);
		}
	}
}
