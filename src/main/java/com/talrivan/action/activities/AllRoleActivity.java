/*
 * Hosts a single AllRoleFragment for one action, with a title-bar button that opens
 * AddRoleActivity. setUpFragment reads the action id, name and role list from the intent and hands
 * the id to the fragment. The button listener reads these fields when tapped, not when it is
 * registered.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.base.ActionBaseFragmentActivity;
import com.talrivan.action.fragments.AllRoleFragment;
import com.talrivan.action.models.ActorModel;

import java.util.ArrayList;

public class AllRoleActivity extends ActionBaseFragmentActivity {


	
	private int actionId;
	/**
	 * 名称
	 */
	private String actionName;
	private ArrayList<ActorModel> actorModels;
	
	@Override
	public Fragment[] setUpFragment() {
		actorModels=getIntent().getExtras().getParcelableArrayList("roleList");
		actionId=getIntent().getIntExtra("actionId", 0);
		actionName=getIntent().getStringExtra("actionName");
		AllRoleFragment fragment=new AllRoleFragment();
		fragment.actionId=actionId;
		return new Fragment[]{fragment};
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitlebar(R.string.all_roles);
		initRightTitle(R.string.add_role, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The same values are forwarded under the keys sId, sName and roleList, which
				// differ from the keys this activity read them with.
				Intent intent=new Intent(AllRoleActivity.this, AddRoleActivity.class);
				intent.putExtra("sId", actionId);
				intent.putExtra("sName", actionName);
				intent.putExtra("roleList", actorModels);
				startActivity(intent);
			}
		});
	}
	

}
