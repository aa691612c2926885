/*
 * Lets the user write a story for an action and cast two of its roles. It creates a new story, or
 * edits an existing one when an id extra above zero is given. onCreate reads the extras, wires the
 * views, then loads roles: a passed roleList is copied straight into actorList and shown,
 * otherwise the roles are fetched from the server. Picks live in the two-slot chooseActor array,
 * mirrored by the two avatars and name labels. Every pick, unpick or text edit re-checks whether
 * the submit button is enabled.
 */
package com.talrivan.action.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.adapters.RecyclerAdapter;
import com.talrivan.action.api.ActionApi;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.utils.ActionUtils;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.talrivan.action.widget.CircleImageView;
import com.talrivan.action.widget.MyRecyclerView;
import com.talrivan.action.widget.dialog.NewCompleteDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AddStoryActivity extends BaseActivity implements View.OnClickListener{

	private CircleImageView[] actorImgs;
	/**
	 * Two slots: index 0 is the first role and index 1 the second. A null slot is free, and its
	 * avatar and label show the placeholder.
	 */
	private ActorModel[] chooseActor;
	private TextView[] nameTextView;
	private String[] defaultName;
	private MyRecyclerView mHorizontalScrollView;
	private RecyclerAdapter mAdapter;
	private List<ActorModel> actorList;
	private int actionId;

	/**
	 * Number of roles a story needs; it sizes chooseActor and is the count isMax compares against.
	 */
	private int max = 2;
	private EditText titleEditText;
	private EditText contentEditText;
	/**
	 * Story id from the intent. 0 means a new story; anything above 0 switches the title, makes
	 * refreshUi preselect the roles and text, and is sent along with submit.
	 */
	private int id = 0;
	private String title;
	private String content;

	/**
	 * Role ids of the story being edited, matched against actorList by getRole in refreshUi.
	 */
	private int roleId1;
	private int roleId2;
	private ArrayList<ActorModel> roleList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_story_add);
		id = getIntent().getIntExtra("id", 0);
		initTitlebar(id > 0 ? R.string.edit_story_item : R.string.add_story_item);
		initRightTitle(R.string.submit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		// initData must run before initView, because initView ends with updateRightBtnStatus,
		// which reads chooseActor through isMax.
		initData();
		initView();
		requestData();
	}

	private void initData() {
		// 选择的
		chooseActor = new ActorModel[max];
		nameTextView = new TextView[] { (TextView) findViewById(R.id.me_play),
				(TextView) findViewById(R.id.opp_play) };
		// Placeholder labels (the role string plus 1 or 2), which delActor restores when a slot is
		// emptied.
		defaultName = new String[]{getString(R.string.role)+"1",getString(R.string.role)+"2"};
		nameTextView[0].setText(defaultName[0]);
		nameTextView[1].setText(defaultName[1]);
		actorList = new ArrayList<>();
		actionId = getIntent().getIntExtra("actionId", 0);
		title=getIntent().getStringExtra("title");
		content=getIntent().getStringExtra("content");
		roleId1=getIntent().getIntExtra("roleId1", 0);
		roleId2=getIntent().getIntExtra("roleId2", 0);
		roleList=getIntent().getExtras().getParcelableArrayList("roleList");
		// A missing list becomes empty, so requestData can test its size and fall back to the
		// server.
		if(roleList==null){
			roleList=new ArrayList<>();
		}
	}

	private void initView() {
		LinearLayout rootLinearLayout = (LinearLayout) findViewById(R.id.root_LinearLayout);
		rootLinearLayout.setOnClickListener(this);
		// 滑动列表
		LinearLayout scrollLinearLayout = (LinearLayout) findViewById(R.id.scroll_LinearLayout);
		scrollLinearLayout.setOnClickListener(this);
		CircleImageView actorOne = (CircleImageView) findViewById(R.id.me_icon);
		actorOne.setOnClickListener(this);
		CircleImageView actorTwo = (CircleImageView) findViewById(R.id.opp_icon);
		actorTwo.setOnClickListener(this);
		actorImgs = new CircleImageView[] { actorOne, actorTwo };
		// 滚动列表
		mHorizontalScrollView = (MyRecyclerView) findViewById(R.id.id_MyRecyclerView);
		// 指定滚动方向为横向
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mHorizontalScrollView.setLayoutManager(linearLayoutManager);

		titleEditText = (EditText) findViewById(R.id.title_EditText);
		titleEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateRightBtnStatus();
			}
		});
		contentEditText = (EditText) findViewById(R.id.content_EditText);
		contentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				updateRightBtnStatus();
			}
		});
		// At start no slot is filled, so this first check leaves the submit button disabled.
		updateRightBtnStatus();
	}
	
	@Override
	protected void loading() {
		showProgress();
	}

	@Override
	protected void loadingOK() {
		hideProgress();
	}

	@Override
	protected void loadError() {
		hideProgress();
	}
	
	@Override
	protected void refreshUi() {
		// In edit mode the two stored roles are checked and placed into slots 0 and 1 in that
		// order, but only if both are found in actorList. Text is restored only when both title
		// and content were passed.
		if (id > 0) {
			ActorModel vo1 = getRole(roleId1);
			ActorModel vo2 = getRole(roleId2);
			if (vo1 != null && vo2 != null) {
				vo1.setChecked(true);
				vo2.setChecked(true);
				addActor(vo1);
				addActor(vo2);
			}
			if (title != null && content != null) {
				titleEditText.setText(title);
				titleEditText.setSelection(title.length());
				contentEditText.setText(content);
				contentEditText.setSelection(content.length());
			}
			updateRightBtnStatus();
		}
		// A new adapter is built on each call over the same actorList, so checked-flag changes
		// show after notifyDataSetChanged.
		mAdapter = new RecyclerAdapter(this, actorList);
		mHorizontalScrollView.setAdapter(mAdapter);
		
		mHorizontalScrollView.setOnItemScrollChangeListener(new MyRecyclerView.OnItemScrollChangeListener() {
			@Override
			public void onChange(View view, int position) {
			}
		});

		mAdapter.setOnItemClickLitener(new RecyclerAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// Tapping a checked role unchecks it and frees its slot. Tapping an unchecked one
				// fills the first free slot unless both are taken; in that case a toast is shown
				// and nothing changes.
				ActorModel model = actorList.get(position);
				if(model.isChecked()){
					model.setChecked(false);
					mAdapter.notifyDataSetChanged();
					delActor(model);
				}else{
					if (!isMax()) {
						model.setChecked(true);
						mAdapter.notifyDataSetChanged();
						addActor(model);
					}else{
						makeToast(R.string.add_story_msg1);
					}
				}
				updateRightBtnStatus();
			}
		});
	}
	
	/**
	 * Linear search by id that returns null when no role in actorList matches. In that case
	 * refreshUi preselects neither role.
	 */
	private ActorModel getRole(int rid) {
		for (ActorModel m : actorList) {
			if (m.getId() == rid)
				return m;
		}
		return null;
	}

	// 删除剧角色
	private void delActor(ActorModel model) {
		// Only the first slot whose model equals the given one is cleared, and its avatar and
		// label return to the placeholder.
		for (int i = 0; i < chooseActor.length; i++) {
			if (chooseActor[i] != null && chooseActor[i].equals(model)) {
				chooseActor[i] = null;
				actorImgs[i].setImageResource(R.drawable.icon_recuiting_wait);
				nameTextView[i].setText(defaultName[i]);
				break;
			}
		}
	}
	
	// 添加角色
	private void addActor(ActorModel model) {
		// Fills the lowest free slot. Example: pick A (slot 0), pick B (slot 1), unpick A, pick C;
		// C lands in slot 0 and becomes role 1, while B stays role 2. With both slots full the
		// call changes nothing, so callers check isMax first.
		for (int i = 0; i < chooseActor.length; i++) {
			if (chooseActor[i] == null) {
				chooseActor[i] = model;
				ImageLoader.getInstance().displayImage(model.getAvatar(), actorImgs[i], ImageLoaderUtils.getOption());
				nameTextView[i].setText(model.getName());
				break;
			}
		}
	}

	// 是否已经添加自己的角色和对手的角色
	private boolean isMax() {
		// Counts filled slots; true only when both of the max slots hold a role.
		int c = 0;
		for (ActorModel aChooseActor : chooseActor) {
			if (aChooseActor != null)
				c++;
		}
		return c == max;
	}

	// 点击角色
	private void clickActor(int index) {
		// Tapping a filled avatar unchecks its role in the list and clears the slot; an empty slot
		// only shows a hint.
		if (chooseActor[index] != null) {
			chooseActor[index].setChecked(false);
			mAdapter.notifyDataSetChanged();
			delActor(chooseActor[index]);
		} else {
			makeToast(R.string.choose_role_tips);
		}
	}

	
	@Override
	protected void requestData() {
		// Without a passed role list, the roles come from the server through mHandler. Otherwise
		// the list is copied into actorList and the UI is filled at once.
		if(roleList.size()==0){
			ActionApi.getAllactionRoles(actionId, mHandler);
		}else{
			actorList.clear();
			actorList.addAll(roleList);
			refreshUi();
		}
	}


	private void updateRightBtnStatus(){
		rightText.setEnabled(checkData());
	}
	
	private boolean checkData() {
		// All three must hold: both slots filled, a non-empty title and non-empty content.
		return isMax() && !TextUtils.isEmpty(titleEditText.getText().toString()) && !TextUtils.isEmpty(contentEditText.getText().toString());
	}

	@Override
	protected void parseData(Object object) {
		// Rebuilds actorList from the JSON array with every role unchecked. An entry that fails to
		// parse is logged and skipped, so the list can be shorter than the array.
		JSONArray datas = (JSONArray) object;
		if (actorList == null) {
			actorList = new ArrayList<>();
			mAdapter = new RecyclerAdapter(this, actorList);
			mHorizontalScrollView.setAdapter(mAdapter);
		}
		actorList.clear();
		int len = datas.length();
		for (int i = 0; i < len; i++) {
			ActorModel actorModel = new ActorModel();
			try {
				actorModel.initWithJsonObject(datas.getJSONObject(i));
				actorModel.setChecked(false);
				actorList.add(actorModel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void submit(){
		// The add or edit title serves as the prefix for both the progress text and the completion
		// dialog message.
		final String msg = id > 0 ? getString(R.string.edit_story_item) : getString(R.string.add_story_item);
		showProgress(msg + getString(R.string.waiting_please));
		// Reads both slots directly, as the enabled submit button implies they are filled. Slot 0
		// goes as the first role id and slot 1 as the second, together with id (0 for a new
		// story).
		ActionApi.ugcdevoteactionplay(actionId, chooseActor[0].getId(), chooseActor[1].getId(),
				titleEditText.getText().toString(), contentEditText.getText().toString(), id, new AsynHttpHandler() {
					@Override
					public void onSuccess() {
						hideProgress();
						final NewCompleteDialog dialog = new NewCompleteDialog(AddStoryActivity.this);
						dialog.show();
						dialog.setMsgTxt(msg + getString(R.string.waiting_process));
						// The activity closes only after the user dismisses the success dialog. On
						// failure only the progress is hidden, and the screen stays for another
						// attempt.
						dialog.setButtonOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								finish();
							}
						});
					}
					@Override
					public void onFailure(int code) {
						hideProgress();
					}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		actorList=null;
		actorImgs=null;
		nameTextView=null;
		defaultName=null;
	}

	// 选择角色
	@Override
	public void onClick(View v) {
		// Avatar taps clear the matching slot; taps on the background layouts only hide the
		// keyboard.
		switch (v.getId()) {
			case R.id.me_icon:
				clickActor(0);
				updateRightBtnStatus();
				break;
			case R.id.opp_icon:
				clickActor(1);
				updateRightBtnStatus();
				break;
			case R.id.root_LinearLayout:
			case R.id.scroll_LinearLayout:
				ActionUtils.hideKeyBoard(AddStoryActivity.this, contentEditText);
				break;
		}
	}
}
