/*
 * Base fragment for the app's screens. It inflates the subclass layout once in onCreate and
 * returns that same view from every onCreateView, and it reports page start and end to the
 * analytics agent on resume and pause. It also shows toasts through one reused Toast. The rest
 * turns JSON arrays into model lists and story models into StoryUIModel rows, looking up role
 * details in actorModels. onStoryItemClick packs a drama into an Intent for StoryChooseActivity.
 */
package com.talrivan.action.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talrivan.action.R;
import com.talrivan.action.activities.StoryChooseActivity;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.models.DramaModel;
import com.talrivan.action.models.MineModel;
import com.talrivan.action.models.StoryBaseModel;
import com.talrivan.action.models.StoryUIModel;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 应用程序Fragment的基类
 */
public abstract class BaseFragment extends Fragment{
	/**
	 * Inflated once in onCreate and kept for the fragment's life, so recreating the view reuses it
	 * instead of inflating again.
	 */
	protected View layout;
   private Toast toast;
   /**
    * Every role lookup iterates this list, so it must be filled before transformToUIModels runs,
    * or the loop throws NullPointerException.
    */
   public ArrayList<ActorModel> actorModels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// With attachToRoot false, the parent passed here only supplies layout params; the view is
		// not added to it.
		layout = inflater.inflate(setContentView(), (ViewGroup) getActivity().findViewById(R.id.main_viewpager), false);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// When the view is recreated, the cached layout can still hang on its old parent, and
		// returning a view that already has a parent throws IllegalStateException. Only this
		// layout is taken off that old parent.
		ViewGroup p = (ViewGroup) layout.getParent();  
        if (p != null) {   
            p.removeViewInLayout(layout);  
        }  
		return layout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Subclasses return the layout resource id that onCreate inflates into layout.
	 */
	protected abstract int setContentView();

	@Override
	public void onResume() {
		super.onResume();
		// The runtime class name is the page name, so each subclass is counted separately, and
		// onPause ends the same name.
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	/**
	 * One Toast is reused, so a fast second call replaces the text instead of queueing another
	 * toast. The call does nothing when the fragment is not added or the message is empty. An
	 * IllegalStateException is logged rather than thrown.
	 */
	protected void makeToast(String msgStr) {
	     try {
	         if (isAdded() && !TextUtils.isEmpty(msgStr)) {
	            if (toast == null) {
	            	toast = Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT);
	             } else {
	                 toast.setText(msgStr);
	             }
	             toast.show();
	        }
	     } catch (IllegalStateException e) {
	         e.printStackTrace();
	     }
	}

	public void makeToast(int Rid) {
		makeToast(getString(Rid));
	}

	/**
	 * parse list from jsonArray
	 * 
	 * @param jsonArray
	 * @param baseModel
	 *            which model you want to parse
	 * @return list
	 */
	@SuppressWarnings("rawtypes")
	protected List parseList(JSONArray jsonArray, BaseModel baseModel) {
		// Elements that fail to parse are skipped, so the list can be shorter than the array. For
		// example, three elements with a non-object second one give two entries. A null array is
		// caught and gives an empty list.
		List list = new ArrayList();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				try {
					// A fresh instance of the prototype's runtime class is made per element, which
					// needs an accessible no-arg constructor; otherwise the element is logged and
					// skipped.
					BaseModel baseModel1 = baseModel.getClass()
							.newInstance();
					baseModel1.initWithJsonObject(jsonArray.getJSONObject(i));
					list.add(baseModel1);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (java.lang.InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Does nothing here; subclasses override it to react to a scroll offset.
	 */
	public void setScrollY(int scrollH){}

	
	/**
	 * Stories whose role1 or role2 name cannot be resolved from actorModels are dropped, so the
	 * result may be shorter than the input. Each lookup is a linear scan, so the cost grows with
	 * stories × actors.
	 */
	protected List<StoryUIModel> transformToUIModels(List<StoryBaseModel> storyBaseModels){
		List<StoryUIModel> models = new ArrayList<>();
		StoryUIModel storyUIModel;
		for(StoryBaseModel baseModel:storyBaseModels){
			storyUIModel = new StoryUIModel();
			if(getRoleName(baseModel.getRole1()) == null || getRoleName(baseModel.getRole2()) == null){
				continue;
			}
			storyUIModel.setRole1Name(getRoleName(baseModel.getRole1()));
			storyUIModel.setRole2Name(getRoleName(baseModel.getRole2()));
			storyUIModel.setContent(baseModel.getContent());
			storyUIModel.setTitle(baseModel.getTitle());
			storyUIModel.setActionplayid(baseModel.getActionplayid());
			storyUIModel.setRole1(baseModel.getRole1());
			storyUIModel.setRole2(baseModel.getRole2());
			
			storyUIModel.setRole1Avatar(getRoleAvatar(baseModel.getRole1()));
			storyUIModel.setRole2Avatar(getRoleAvatar(baseModel.getRole2()));
			
			storyUIModel.setRole1gender(getRoleGender(baseModel.getRole1()));
			storyUIModel.setRole2gender(getRoleGender(baseModel.getRole2()));
			
			storyUIModel.setCreaterId(baseModel.getCreaterId());
			storyUIModel.setCreaterName(baseModel.getCreaterName());
			models.add(storyUIModel);
		}
		return models;
	}
	
	/**
	 * Returns the first matching actor's gender, or 0 when no actor has that id.
	 */
	private int getRoleGender(int roleID){
		for(ActorModel actorModel:actorModels){
			if(actorModel.getId() == roleID){
				return actorModel.getGender();
			}
		}
		return 0;
	}
	
	/**
	 * Returns null when no actor matches.
	 */
	private String getRoleAvatar(int roleID){
		for(ActorModel actorModel:actorModels){
			if(actorModel.getId() == roleID){
				return actorModel.getAvatar();
			}
		}
		return null;
	}
	
	
	
	/**
	 * Returns null both when no actor matches and when the matching actor's name is null; either
	 * way transformToUIModels drops the story.
	 */
	protected String getRoleName(int roleId){
		for(ActorModel actorModel:actorModels){
			if(actorModel.getId() == roleId){
				return actorModel.getName();
			}
		}
		return null;
	}
	
	/**
	 * 点击剧本库时间处理
	 * @param data 剧本model
	 * @param oppId 对手id
	 */
	public void onStoryItemClick(DramaModel data,int oppId){
		// Two actor models are built from the drama's left and right role fields.
		ActorModel actorModel1 = new ActorModel();
		actorModel1.setAvatar(data.getAvatorL());
		actorModel1.setId(data.getRole1Id());
		actorModel1.setName(data.getActorL());
		actorModel1.setGender(data.getRole1gender());
		
		ActorModel actorModel2 = new ActorModel();
		actorModel2.setAvatar(data.getAvatorR());
		actorModel2.setId(data.getRole2Id());
		actorModel2.setName(data.getActorR());
		actorModel2.setGender(data.getRole2gender());
		
		Intent intent = new Intent(getActivity(),StoryChooseActivity.class);
		MineModel mineModel = ActionUserInfoDb.getInstance().getMineModel();
		// Puts the role whose gender equals the user's gender into role1Model. Example: user
		// gender 2, role1gender 1, role2gender 2 gives role1Model = actorModel2. If both roles
		// match, the first branch keeps the default order. Without a user record or a match, the
		// default order is used as well.
		if(mineModel!=null){
			if(mineModel.getGender()==data.getRole1gender()){
				// The cast selects the Serializable overload of putExtra; an ActorModel that is
				// not Serializable would throw ClassCastException here.
				intent.putExtra("role1Model", (java.io.Serializable) actorModel1);
				intent.putExtra("role2Model", (java.io.Serializable) actorModel2);
			}else if(mineModel.getGender()==data.getRole2gender()){
				intent.putExtra("role2Model", (java.io.Serializable) actorModel1);
				intent.putExtra("role1Model", (java.io.Serializable) actorModel2);
			}else{
				intent.putExtra("role1Model", (java.io.Serializable) actorModel1);
				intent.putExtra("role2Model", (java.io.Serializable) actorModel2);
			}
		}else{
			intent.putExtra("role1Model", (java.io.Serializable) actorModel1);
			intent.putExtra("role2Model", (java.io.Serializable) actorModel2);
		}
		
		// The extras use plain string keys, so renaming one here needs the same change wherever
		// the key is read.
		intent.putExtra("user2Id",oppId);
		intent.putExtra("bigIcon", data.getBigIcon());
		intent.putExtra("actionId",data.getActionId());
		intent.putExtra("dramaDesc", data.getActionDesc());
		intent.putExtra("content",data.getActionplay_content());
		intent.putExtra("title", data.getActionplay_title());
		intent.putExtra("actionPlayId", data.getActionplayid());
		startActivity(intent);
	}

}
