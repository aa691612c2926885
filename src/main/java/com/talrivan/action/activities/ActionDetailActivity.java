/*
 * Shows one posted play with a left side for its poster and a right side for the partner, and a
 * button to join or start it. requestData fetches the play by playId into mHandler. parseData then
 * builds detailModel from the JSON reply, or notFoundRefresh builds it from the RecruitModel sent
 * as the "data" extra. refreshUi fills the views from detailModel and sets the button through
 * updateBtnStatus. When the right seat is open and the viewer is not the poster, tapping it
 * toggles the viewer in and out, writing user2Id into detailModel, which is saved to
 * ActionDetailDb on destroy.
 */
package com.talrivan.action.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.listener.OnBeginActionClickListener;
import com.talrivan.action.manager.ActionDetailDb;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.ActionDetailModel;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.models.RecruitModel;
import com.talrivan.action.utils.ActionUtils;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 说　明:详细信息页面
 */
public class ActionDetailActivity extends BaseActivity {

	private TextView usernameL;
	private TextView rolenameL;
	private ImageView usericonL;
	private ImageView roleiconL;
	private TextView usernameR;
	private TextView rolenameR;
	private ImageView usericonR;
	private ImageView roleiconR;
	private ImageView big_image;
	private TextView actionName;
	private TextView actionDesc;
	private Button begin_action;
	public ActionDetailModel detailModel;

	private RecruitModel model;
	/**
	 * 1 means the viewer is not in the right seat, 2 means they took it; only the open-seat tap
	 * changes it.
	 */
	private int mePostion = 1;
	/**
	 * When set, an empty right role is shown with the custom-role text and the self-choose icon.
	 */
	private boolean me_post = false;
	private int playId;
	private boolean restore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		playId = getIntent().getIntExtra("playId", 0);
		me_post =  getIntent().getBooleanExtra("me_post", false);
		setContentView(R.layout.activity_action_detail);
		initTitlebar("",true,true);
		usernameL = (TextView) findViewById(R.id.user_nickname_l);
		usernameR = (TextView) findViewById(R.id.user_nickname_r);
		rolenameL = (TextView) findViewById(R.id.role_name_l);
		rolenameR = (TextView) findViewById(R.id.role_name_r);
		usericonL = (ImageView) findViewById(R.id.user_avatar_l);
		usericonR = (ImageView) findViewById(R.id.user_avatar_r);
		roleiconL = (ImageView) findViewById(R.id.role_avatar_l);
		roleiconR = (ImageView) findViewById(R.id.role_avatar_r);
		big_image = (ImageView) findViewById(R.id.big_image);
		actionName = (TextView) findViewById(R.id.action_name);
		actionDesc = (TextView) findViewById(R.id.action_desc);
		begin_action = (Button) findViewById(R.id.begin_action);

		restore = getIntent().getBooleanExtra("restore", false);
		requestData();
		MobclickAgent.onEvent(this,"enter_recruit");
	}

	/**
	 * 更新button状态
	 * @param status
	 */
	private void updateBtnStatus(int status){
		int userId = ActionUserInfoDb.getInstance().getUserId();
		switch (status){
			case 0:
				if(detailModel.getUser1Id()==userId){
					begin_action.setEnabled(true);
					begin_action.setText(getString(R.string.recruiting_and_in));
				}else {
					begin_action.setEnabled(false);
					begin_action.setText(getString(R.string.choose_your_role));
				}
				break;
			case 1:
				begin_action.setEnabled(true);
				if (detailModel.getUser1Id()==userId || detailModel.getUser2Id() == userId){
					if (detailModel.getStatus()==1){
						begin_action.setText(getString(R.string.into_my_action));
					}else {
						begin_action.setText(getString(R.string.begin_action));
					}

				}else {
					begin_action.setText(getString(R.string.me_post_one));
				}
				break;
		}

	}

	@Override
	protected void requestData() {
		ActionApi.getUserPlay(playId, mHandler);
	}

	@Override
	protected void notFoundRefresh() {
		// Builds the model field by field from the "data" extra, which must be present; fields not
		// copied here, such as user2Id, keep ActionDetailModel's defaults.
		detailModel = new ActionDetailModel();
		model = (RecruitModel) getIntent().getSerializableExtra("data");
		detailModel.setStatus(model.getStatus());
		detailModel.setActionplay_title(model.getActionplay_title());
		detailModel.setActionDesc(model.getActionDesc());
		detailModel.setActionplay_content(model.getActionplay_content());
		detailModel.setNicknameL(model.getNicknameL());
		detailModel.setActorL(model.getActorL());
		detailModel.setActorR(model.getActorR());
		detailModel.setUser1Id(model.getPlayer1Id());
		detailModel.setNicknameR(model.getNicknameR());
		detailModel.setUserAvatorR(model.getPlayer2Avatar());
		detailModel.setUserAvatorL(model.getPlayer1Avatar());
		detailModel.setAvatorL(model.getAvatorL());
		detailModel.setBigImage(model.getAction_bg_icon());
		detailModel.setAvatorR(model.getAvatorR());
	}

	@Override
	protected void parseData(Object object) {
		JSONObject jsonObject = (JSONObject) object;
		// The parsed model replaces detailModel wholesale.
		ActionDetailModel model = new ActionDetailModel();
		model.initWithJsonObject(jsonObject);
		detailModel = model;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stores the model as it stands, including a user2Id set by the seat toggle.
		ActionDetailDb.getInstance().save(detailModel);

	}

	@Override
	protected void refreshUi() {
		updateBtnStatus(detailModel.getStatus());


		// The listener gets this same detailModel instance, so later seat toggles that change
		// user2Id are visible to it.
		begin_action.setOnClickListener(new OnBeginActionClickListener(this,detailModel,restore));

		// An empty play title means no story is written yet, so the drama's own description is
		// shown instead.
		if(detailModel.getActionplay_title().isEmpty()){
			actionName.setText(R.string.no_current_story);
			actionDesc.setText(detailModel.getActionDesc());
		}else {
			actionName.setText(detailModel.getActionplay_title());
			actionDesc.setText(detailModel.getActionplay_content());
		}

		usernameL.setText(detailModel.getNicknameL());
		rolenameL.setText(detailModel.getActorL());
		if(me_post && detailModel.getActorR().isEmpty()){
			rolenameR.setText(getString(R.string.custom_role));
		}else {
			rolenameR.setText(detailModel.getActorR());
		}

		if(detailModel.getUser1Id()==ActionUserInfoDb.getInstance().getUserId()){//是我自己发的招募
			// With no partner yet the right side shows the waiting icon and the tap listener is
			// removed.
			if(TextUtils.isEmpty(detailModel.getNicknameR())){
				usernameR.setText(getString(R.string.recruiting));
				usericonR.setImageResource(R.drawable.icon_recuiting_wait);
				usericonR.setOnClickListener(null);
			}else {
				usernameR.setText(detailModel.getNicknameR());
				usericonR.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUserInfo(detailModel.getUser2Id(),detailModel.getNicknameR(),detailModel.getUserAvatorR());
					}
				});
				ImageLoader.getInstance().displayImage(detailModel.getUserAvatorR(), usericonR, ImageLoaderUtils.getOption());
			}
		}else {//别人发的招募
				if(TextUtils.isEmpty(detailModel.getNicknameR())){
					usernameR.setText(getString(R.string.click_play));
				}else {
					usernameR.setText(detailModel.getNicknameR());
				}

				// An empty right avatar means the seat is open. The first tap seats the viewer,
				// setting user2Id and mePostion to 2 and the button to case 1; the next tap sets
				// user2Id to 0 and mePostion back to 1 and returns the button to case 0, which
				// disables it for anyone but the poster.
				if (TextUtils.isEmpty(detailModel.getUserAvatorR())){
					usericonR.setImageResource(R.mipmap.icon_click_play);
					usericonR.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (mePostion == 2) {
								mePostion = 1;
								detailModel.setUser2Id(0);
								updateBtnStatus(0);
								usernameR.setText(getString(R.string.click_play));
								usericonR.setImageResource(R.mipmap.icon_click_play);
							} else {
								MineModel model = ActionUserInfoDb.getInstance().getMineModel();
								// With no stored MineModel the seat is still marked taken and the
								// button enabled, but user2Id and the right-side name and avatar
								// are left as they were.
								if (model != null) {
									usernameR.setText(model.getNickname());
									detailModel.setUser2Id(model.getUserId());
								}

								mePostion = 2;
								updateBtnStatus(1);
								if (model != null)
									ImageLoader.getInstance().displayImage(model.getAvatar(), usericonR, ImageLoaderUtils.getOption());
							}
						}

					});

				}else {
					ImageLoader.getInstance().displayImage(detailModel.getUserAvatorR(), usericonR, ImageLoaderUtils.getOption());
					usericonR.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openUserInfo(detailModel.getUser2Id(),detailModel.getNicknameR(),detailModel.getUserAvatorR());
						}
					});
				}
		}
		// The left avatar's tap listener is only attached once its image finishes loading; a
		// failed or cancelled load leaves it without one.
		ImageLoader.getInstance().displayImage(detailModel.getUserAvatorL(), usericonL, ImageLoaderUtils.getOption(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				usericonL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUserInfo(detailModel.getUser1Id(),detailModel.getNicknameL(),detailModel.getUserAvatorL());
					}
				});
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});

		ImageLoader.getInstance().displayImage(detailModel.getAvatorL(), roleiconL, ImageLoaderUtils.getOption());
		// Same rule as for the right role name: an empty avatar on the viewer's own post shows the
		// self-choose icon.
		if (me_post && detailModel.getAvatorR().isEmpty()){
			roleiconR.setImageResource(R.drawable.icon_self_choose);
		}else {
			ImageLoader.getInstance().displayImage(detailModel.getAvatorR(), roleiconR, ImageLoaderUtils.getOption());
		}
		ImageLoader.getInstance().displayImage(detailModel.getBigImage(), big_image);
	}

	private void openUserInfo(int oppUserId,String oppUserName,String userAvator){
		// Taps on the viewer's own avatar open nothing.
		if (oppUserId!= ActionUserInfoDb.getInstance().getUserId())
		ActionUtils.showUserInfoDialog(this,oppUserId,oppUserName,userAvator);
	}
}
