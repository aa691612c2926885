/*
 * Hosts a single AllStoryFragment for one action, with a title-bar button that opens
 * AddStoryActivity for a new story. setUpFragment copies the action id and role list from the
 * intent into both the fragment and this activity's fields. The button forwards the same id and
 * list, so AddStoryActivity can skip fetching roles when the list is non-empty.
 */
package com.talrivan.action.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.base.ActionBaseFragmentActivity;
import com.talrivan.action.fragments.AllStoryFragment;
import com.talrivan.action.models.ActorModel;

import java.util.ArrayList;

public class AllStoryActivity extends ActionBaseFragmentActivity {

	private String bg_icon;
	private String desc;
	
	int actionId=0;
	private ArrayList<ActorModel> actorModelList;
	@Override
	public Fragment[] setUpFragment() {
		
		bg_icon=getIntent().getStringExtra("bg_icon");
		desc=getIntent().getStringExtra("desc");
		actionId=getIntent().getIntExtra("actionId", 0);
		AllStoryFragment fragment=new AllStoryFragment();
		fragment.actionId =actionId;
		actorModelList=getIntent().getExtras().getParcelableArrayList("roleList");
		fragment.actorModels=actorModelList;
		// Background icon and description are passed on only as a pair; if either is missing, the
		// fragment gets neither.
		if (bg_icon!=null&&desc!=null) {
			fragment.bg_icon=bg_icon;
			fragment.desc=desc;
		}
		return new Fragment[]{fragment};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitlebar(R.string.all_drama);
		initRightTitle(R.string.add_story_item, new  View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(AllStoryActivity.this, AddStoryActivity.class);
						intent.putExtra("actionId", actionId);
						intent.putExtra("roleList", actorModelList);
						startActivity(intent);
					}
				});
	}
	

}
