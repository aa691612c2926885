/*
 * Lets the user pick a drama and then one or two of its roles, and passes the choice on to
 * StoryChooseActivity. requestData asks ActionApi for every drama through mHandler. parseData
 * turns the reply into actionChooseModels, and refreshUi then either lists them in the horizontal
 * drama row or, when the intent carries an actionId, loads that drama's roles at once through
 * updateActions. The roles come back in updateActions' callback and go to selectAction, which
 * copies them into actorModels, the list shared by RecyclerAdapter and OnActorChooseListener.
 * updateActors keeps the picked roles in actor1 and actor2, and updateActorUI redraws both icons
 * and the button from them.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.adapters.ActionChooseAdapter;
import com.talrivan.action.adapters.RecyclerAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.cache.ActionCache;
import com.talrivan.action.listener.OnActorChooseListener;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.MyRecyclerView;
import com.talrivan.action.widget.dialog.ActionUserRoleHelperDialog;
import com.talrivan.action.widget.horizontalscrollview.MovieLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionChooseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read from the intent and only handed on unchanged to StoryChooseActivity in next().
	 */
	protected boolean restore;
	private int userid;
	private int actionId;
	/**
	 * Index into actionChooseModels of the drama shown, read by next(); it stays 0 until
	 * selectAction runs.
	 */
	private int currentPostion =0;


	/**
	 * Ids of actor1 and actor2, kept in step by updateActors and resetRole; 0 means the slot is
	 * empty.
	 */
	private int role1Id = 0;
	private int role2Id = 0;


	private ImageView big_image;
	protected TextView desc;
	private ActionChooseAdapter actionChooseAdapter;
	private List<ActionChooseModel> actionChooseModels;
	protected Button create_action;

	protected MyRecyclerView actorChoose;
	protected RecyclerAdapter recyclerAdapter;
	protected ImageView mePlayIcon;
	protected ImageView oppPlayIcon;
	protected LinearLayoutManager linearLayoutManager;
	/**
	 * The one list instance handed to the adapter and the listener; setActors refills it in place
	 * so both keep seeing the current roles.
	 */
	protected List<ActorModel> actorModels = new ArrayList<ActorModel>();
	protected OnActorChooseListener listener;
	protected int oppRolePosition = -1;

	protected TextView drama_name;
	private MovieLayout category_choose;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_choose);
		actorChoose = (MyRecyclerView) findViewById(R.id.actor_choose);
		linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		actorChoose.setLayoutManager(linearLayoutManager);
		initTitlebar("",true,true);
		restore = getIntent().getBooleanExtra("restore", false);
		userid = getIntent().getIntExtra("userid", 0);
		actionId = getIntent().getIntExtra("actionId", 0);
		desc = (TextView) findViewById(R.id.action_desc);
		big_image = (ImageView) findViewById(R.id.big_image);
		create_action = (Button) findViewById(R.id.create_action);
		create_action.setOnClickListener(this);
		mePlayIcon = (ImageView) findViewById(R.id.me_icon);
		oppPlayIcon = (ImageView) findViewById(R.id.opp_icon);
		recyclerAdapter = new RecyclerAdapter(this, actorModels);
		actorChoose.setAdapter(recyclerAdapter);
		// The listener holds the same role list, both slot icons and the adapter, so taps in the
		// role list can update them.
		listener = new OnActorChooseListener(this, actorModels, new ImageView[]{mePlayIcon, oppPlayIcon}, recyclerAdapter);

		recyclerAdapter.setOnItemClickLitener(listener);
		drama_name = (TextView) findViewById(R.id.drama_name);
		// the drama row
		category_choose = (MovieLayout) findViewById(R.id.category_choose);
		// The button starts disabled with the choose-actor prompt until a first role fills actor1.
		updateOKBtnStatus(0);
		requestData();
		MobclickAgent.onEvent(this,"enter_detail");
	}

	/**
	 * 初始化列表数据
	 */

	@Override
	protected void requestData() {
		ActionApi.getAllActions(mHandler);
	}

	@Override
	protected void refreshUi() {
		// refreshUi reads actionChooseModels, which only parseData sets, so parseData must have
		// run first; a fresh adapter is built on each refresh.
		actionChooseAdapter = new ActionChooseAdapter(this,R.layout.action_choose_item);

		int position = 0;
		for(int i=0;i<actionChooseModels.size();i++){
			ActionChooseModel actionChooseModel = actionChooseModels.get(i);
			actionChooseAdapter.addItem(actionChooseModel);

			// position stays 0 when no model matches. An actionId of 0 means nothing is
			// preselected, so no roles load until a drama is tapped in the row.
			if(actionId!=0 && actionChooseModel.getId() == actionId){
				position = i;
			}
		}

		if(actionChooseModels.size()>0 && actionId==0){
			// The dramas are listed in the row to choose one; -1 since none is chosen yet (the row
			// drops a tap on its tempPostion).
			category_choose.tempPostion = -1;
			category_choose.setAdapter(actionChooseAdapter);
		}

		// For example, actionId 7 matching the model at index 3 calls updateActions(3, 7), which
		// marks index 3 checked once its roles arrive.
		if(actionId!=0){
			updateActions(position, actionId);
		}
	}



	/**
	 * Marks only the given index checked, shows that drama's image, text and name, and replaces
	 * the role list. The guide dialog is shown at most once, because the first-open flag is
	 * cleared right after it is built.
	 */
	protected void selectAction(int postion,List<ActorModel> actorModels){
		currentPostion = postion;
		ActionChooseModel actionChooseModel = actionChooseModels.get(postion);
		for (int i = 0; i < actionChooseModels.size(); i++) {//单选默认 只会显示<=1的
			ActionChooseModel model = actionChooseModels.get(i);
			if (i == postion) model.setChecked(true);
			else model.setChecked(false);
		}
		ImageLoader.getInstance().displayImage(actionChooseModel.getBigIcon(), big_image);
		desc.setText(actionChooseModel.getDesc());
		drama_name.setText(actionChooseModel.getName());

		//切换剧本得时候更新actor列表
		setActors(actorModels, recyclerAdapter);
		//创作引导框
		if (ActionCache.getInstance().isFirstOpenActivity(this)) {
			commonDialog = new ActionUserRoleHelperDialog(this);
			ActionCache.getInstance().setActivityNotFirstOpen(this);
		}
	}

	/**
	 * Clears and refills the shared list rather than replacing it, then tells the adapter to
	 * redraw.
	 */
	protected void setActors(List<ActorModel> actorModelsRES, RecyclerAdapter actorChooseAdapter) {
		actorModels.clear();
		actorModels.addAll(actorModelsRES);
		actorChooseAdapter.notifyDataSetChanged();
	}

	@Override
	protected void parseData(Object data) {
		// Rebuilds the list on each call; an entry that fails to parse is logged and skipped, so
		// the list can be shorter than the array.
		JSONArray array = (JSONArray) data;
		actionChooseModels = new ArrayList<ActionChooseModel>();
		for(int i = 0; i<array.length();i++){
			JSONObject object = null;
			try {
				object = array.getJSONObject(i);
				ActionChooseModel actionChooseModel = new ActionChooseModel();
				actionChooseModel.initWithJsonObject(object);
				actionChooseModels.add(actionChooseModel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Both role slots are cleared and redrawn before the request, so roles picked for the previous
	 * drama do not carry over. onSuccess and onFailure do nothing, so on failure the old role list
	 * stays shown with both slots empty.
	 */
	public void updateActions(final int position,  int actionId) {
		resetRole(1);
		resetRole(2);
		updateActorUI(actor1,actor2);
		ActionApi.getAllactionRoles(actionId, new AsynHttpHandler() {
			@Override
			public void onSuccess() {

			}

			@Override
			public void onCallBackArray(JSONArray array) {
				// This local list shadows the field; setActors copies it into the shared list.
				List<ActorModel> actorModels = new ArrayList<ActorModel>();

				for (int i=0; i<array.length(); i++){
					ActorModel actorModel = new ActorModel();
					try {
						actorModel.initWithJsonObject(array.getJSONObject(i));
						actorModels.add(actorModel);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				selectAction(position, actorModels);
			}

			@Override
			public void onFailure(int code) {

			}
		});
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.create_action:
				next();
				break;
		}
	}
	/**
	 * Sends the selected drama's icon, id and text, the two role models (actor2 can be null), the
	 * userid extra as user2Id, and restore.
	 */
	private void next(){
		MobclickAgent.onEvent(this,"enter_select_story");
		Intent intent = new Intent(this, StoryChooseActivity.class);
		intent.putExtra("bigIcon", actionChooseModels.get(currentPostion).getBigIcon());
		intent.putExtra("role1Model", (java.io.Serializable) actor1);
		intent.putExtra("role2Model", (java.io.Serializable) actor2);
		intent.putExtra("user2Id", userid);
		intent.putExtra("actionId", actionChooseModels.get(currentPostion).getId());
		intent.putExtra("dramaDesc", actionChooseModels.get(currentPostion).getDesc());
		intent.putExtra("restore", restore);
		startActivity(intent);
	}


	protected ActorModel actor1 = null;
	protected ActorModel actor2 = null;

	//重新赋值actors
	public void updateActors(ActorModel actorModel) {
		if (actorModel.isChecked()) {
			if (actor1 == null) {
				actor1 = actorModel;
				role1Id = actor1.getId();
			} else {
				if (actor2 == null) {
					actor2 = actorModel;
					role2Id = actor2.getId();
				}
			}
		} else {
			if (actor1 == actorModel) {
				resetRole(1);
			} else if (actor2 == actorModel) {
				resetRole(2);
			}
		}
		updateActorUI (actor1,actor2);
	}

	//重新赋值actors
	private void resetRole(int role) {
		switch (role) {
			case 1:
				actor1 = null;
				role1Id = 0;
				break;
			case 2:
				actor2 = null;
				role2Id = 0;
				break;
		}
	}

	//UI update
	protected void updateActorUI(ActorModel actor1, ActorModel actor2) {
		if (actor1!=null) {
			onImageClick(mePlayIcon, actor1);
			ImageLoader.getInstance().displayImage(actor1.getAvatar(), mePlayIcon, ImageLoaderUtils.getOption());
		} else {
			mePlayIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeToast(R.string.choose_role_tips);
				}
			});
			mePlayIcon.setImageResource(R.drawable.icon_recuiting_wait);
		}

		if (actor2!=null) {
			oppPlayIcon.setVisibility(View.VISIBLE);
			onImageClick(oppPlayIcon, actor2);

			ImageLoader.getInstance().displayImage(actor2.getAvatar(), oppPlayIcon, ImageLoaderUtils.getOption());
		} else {
			oppPlayIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeToast(R.string.choose_role_tips);
				}
			});
			oppPlayIcon.setImageResource(R.drawable.icon_recuiting_wait);
		}
		if (actor1!=null) {
			updateOKBtnStatus(1);
		} else {
			updateOKBtnStatus(0);
		}
	}

	/**
	 * 角色头像按钮的点击事件
	 * @param icon
	 * @param actor
	 */
	private void onImageClick(final ImageView icon, final ActorModel actor) {

		// The icon's slot is emptied using the current fields, then the icons are redrawn, and
		// only after that is the role unchecked in the list and removed from the listener.
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The me icon empties slot 1 unless reset() returns true, in which case it empties
				// slot 2.
				if (icon == mePlayIcon) {
					if (reset()) {
						resetRole(2);
					} else {
						resetRole(1);
					}
				} else if (icon == oppPlayIcon) {
					resetRole(2);
				}
				updateActorUI(actor1,actor2);
				for (ActorModel actorModel : actorModels) {
					if (actorModel == actor) {
						actorModel.setChecked(false);
						break;
					}
				}
				if (listener != null){
					listener.delActor(actor);
				}
				recyclerAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Returns false here, so tapping the me icon empties slot 1; a subclass can override this.
	 */
	protected boolean reset() {
		return false;
	}


	/**
	 * 0 disables the button with the choose prompt, 1 enables it with setOKText(); any other value
	 * leaves it unchanged.
	 */
	protected void updateOKBtnStatus(int status) {
		switch (status) {
			case 0:
				create_action.setEnabled(false);
				create_action.setText(R.string.choose_your_actor);
				break;
			case 1:
				create_action.setEnabled(true);
				create_action.setText(setOKText());
				break;
		}
	}

	/***
	 * 设置按钮文本
	 * @return
	 */
	protected int setOKText() {
		// Returns a string resource id, which updateOKBtnStatus passes to setText.
		return R.string.next;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view's reference to the large drama image.
		big_image.setImageDrawable(null);
	}

}
