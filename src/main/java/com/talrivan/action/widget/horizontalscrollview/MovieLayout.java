/*
 * Builds a horizontal row of item views from a CommonAdapter. Each setter clears the row, asks the
 * adapter for a fresh view per position, pads it by its place in the row and adds it at
 * wrap-content size. Click handlers update the checked flags in the adapter's model list and then
 * call the same setter again, so a selection change redraws the whole row. The public field
 * tempPostion holds the last selected index and is shared by several setters. The host Context is
 * cast to specific activity types to report selections, and category rows can be paired so that
 * one click rebuilds both.
 */
package com.talrivan.action.widget.horizontalscrollview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionChooseActivity;
import com.talrivan.action.activities.ActionPlayActivity;
import com.talrivan.action.activities.AddRoleActivity;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.adapters.ActionChooseAdapter;
import com.talrivan.action.adapters.ActorChooseAdapter;
import com.talrivan.action.adapters.CateGoryTextItemAdapter;
import com.talrivan.action.adapters.CommonAdapter;
import com.talrivan.action.api.AsynHttpHandler;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.models.CateGoryModel;

import java.util.ArrayList;
import java.util.List;

public class MovieLayout extends LinearLayout {
	
	/**
	 * Host passed at construction; it supplies dimension resources, is cast to
	 * ActionChooseActivity to report picks and starts the detail activities.
	 */
	private Context context;
	
	public MovieLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context= context;
	}
	
	/**
	 * Same flow as setAdapter but padded by setActorPadding, so the first item also gets left
	 * padding. position marks an index whose taps are ignored; -1 excludes none, since every index
	 * is at least 0.
	 */
	public void setActorChooseAdapter(final CommonAdapter adapter,final int position){
		removeAllViews();
		int left = (int) context.getResources().getDimension(R.dimen.space_l);
		for(int i=0; i <adapter.getCount(); i++){
			View view = adapter.getView(i, null, null);
			setActorPadding(view, adapter, i, left);
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(index!=position){
						if(adapter instanceof ActionChooseAdapter){
							// tempPostion starts at 0, so tapping item 0 does nothing until
							// another item has been picked; repeat taps on the current pick are
							// ignored as well.
							if(index != tempPostion){
								tempPostion = index;
								List<ActionChooseModel> actionChooseModels = adapter.getDatas();
								// Radio-style selection: only the tapped model ends up checked,
								// and the activity gets its index and id before the row is
								// redrawn.
								for(int j = 0;j<actionChooseModels.size();j++){
									ActionChooseModel actionChooseModel = actionChooseModels.get(j);
									if(j == index){
										((ActionChooseActivity)context).updateActions(index,actionChooseModel.getId());
										actionChooseModel.setChecked(true);
									}else{
										actionChooseModel.setChecked(false);
									}
								}
								// After an action pick the row is rebuilt with -1, so no index is
								// excluded from then on.
								setActorChooseAdapter(adapter,-1);
							}
						}else if(adapter instanceof ActorChooseAdapter){
							// selectActor refuses a third pick while two are checked; the row is
							// then left as is and a toast is shown instead.
							if(selectActor(index,adapter)){
								if(position!=-1){
									setActorChooseAdapter(adapter,position);
								}else{
									setActorChooseAdapter(adapter,-1);
								}
							}else{
								BaseApplication.getInstannce().showToast(context.getString(R.string.choose_actor_enough));
							}
						}
					}
				}
			});
			// A spec of 0 is MeasureSpec UNSPECIFIED, so the child and then the row get
			// content-sized measurements as each item is added.
			view.measure(0, 0);
			setOrientation(LinearLayout.HORIZONTAL);
			addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			measure(0, 0);
		}
	}

	/**
	 * Every item gets left padding. The last item also gets right padding once there are more than
	 * three items.
	 */
	private void setActorPadding(View view,CommonAdapter adapter,int i,int left) {
		// Example with four items: indices 0 to 2 get (left,0,0,0) and index 3 gets
		// (left,0,left,0); with three items index 2 gets no right padding.
		if(i==0){
			view.setPadding(left, 0, 0, 0);
		}else if(i==adapter.getCount()-1){
			if(adapter.getCount()>3){
				view.setPadding(left, 0, left, 0);
			}else{
				view.setPadding(left, 0, 0, 0);
			}
		}else{
			view.setPadding(left, 0, 0, 0);
		}
	}
	
	/**
	 * Shorthand with no excluded index.
	 */
	public void setAdapter(final CommonAdapter adapter){
		setAdapter(adapter,-1);
	}
	
	
	/**
	 * Last selected index, read by the action-choice branches, the category row and
	 * setActorAdapter; setCateGoryAdapter overwrites it with its currentIndex on every rebuild.
	 */
	public int tempPostion=0;
	/**
	 * position is an index whose taps are ignored (-1 for none). Padded by setLayoutPadding, so
	 * the first item sits flush left. An action pick rebuilds through setAdapter(adapter), which
	 * passes -1.
	 */
	public void setAdapter(final CommonAdapter adapter,final int position){
		removeAllViews();
		int left = (int) context.getResources().getDimension(R.dimen.space_l);
		for(int i=0; i <adapter.getCount(); i++){
			View view = adapter.getView(i, null, null);
			setLayoutPadding(view, adapter, i, left);
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(index!=position){
						if(adapter instanceof ActionChooseAdapter){
							if(index != tempPostion){
								tempPostion = index;
								List<ActionChooseModel> actionChooseModels = adapter.getDatas();
								for(int j = 0;j<actionChooseModels.size();j++){
									ActionChooseModel actionChooseModel = actionChooseModels.get(j);
									if(j == index){
										((ActionChooseActivity)context).updateActions(index,actionChooseModel.getId());
										actionChooseModel.setChecked(true);
									}else{
										actionChooseModel.setChecked(false);
									}
								}
								setAdapter(adapter);
							}
						}else if(adapter instanceof ActorChooseAdapter){
							if(selectActor(index,adapter)){
								if(position!=-1){
									setAdapter(adapter,position);
								}else{
									setAdapter(adapter);
								}
							}else{
								BaseApplication.getInstannce().showToast(context.getString(R.string.choose_actor_enough));
							}
						}
					}
				}
			});
			view.measure(0, 0);
			setOrientation(LinearLayout.HORIZONTAL);
			addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			measure(0, 0);
		}
	}
	
	/**
	 * 选择以及取消选择演员
	 */
	private boolean selectActor(int index,CommonAdapter adapter){
		// Without an activity, only an ActionChooseActivity context hears about the change.
		return selectActor(index,adapter, null);
	}
	
	/**
	 * Toggles the actor at index while holding the selection at two. When exactly two are checked,
	 * only unchecking one of them is allowed, and tapping an unchecked one returns false with
	 * nothing changed. Example: with 0 and 2 checked, tapping 1 returns false, while tapping 2
	 * unchecks it and returns true. The change goes to an ActionChooseActivity context, otherwise
	 * to activity if non-null. The adapter's data are cast to ActorModel.
	 */
	private boolean selectActor(int index,CommonAdapter adapter,ActionPlayActivity activity){
		List<ActorModel> actorModels = (List<ActorModel>) adapter.getDatas();
		int count=0;
		for(ActorModel model:actorModels){
			if(model.isChecked()){
				count++;
			}
		}
		if(count==2){
			ActorModel actorModel = actorModels.get(index);
			if(actorModel.isChecked()){
				actorModel.setChecked(!actorModel.isChecked());
				if(context instanceof ActionChooseActivity){
					((ActionChooseActivity)context).updateActors(actorModel);
				}else if(activity!=null){
					activity.updateMeRole(actorModel);
				}
				return true;
			}
			else return false;
		}else{
			ActorModel actorModel = actorModels.get(index);
			actorModel.setChecked(!actorModel.isChecked());
			if(context instanceof ActionChooseActivity){
				((ActionChooseActivity)context).updateActors(actorModel);
			}else if(activity!=null){
				activity.updateMeRole(actorModel);
			}
			return true;
		}
	}
	
	/**
	 * Tapping item i opens DramasDetailsActivity with that item's id under "actionId", so the
	 * adapter's data must be ActionChooseModel. Gaps are space_xs and the ends are space_m.
	 */
	public void setDramasAdapter(final CommonAdapter adapter){
		removeAllViews();
		int left = (int) context.getResources().getDimension(R.dimen.space_xs);
		for(int i=0; i <adapter.getCount(); i++){
			View view = adapter.getView(i, null, null);
			setPaddingLayoutPadding(view, adapter, i, left);
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context, DramasDetailsActivity.class);
					intent.putExtra("actionId", ((ActionChooseModel)adapter.getDatas().get(index)).getId());
					context.startActivity(intent);
				}
			});
			setOrientation(LinearLayout.HORIZONTAL);
			addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The first item has no padding and the others get left. The last one also gets right padding,
	 * but only when there are more than three items. With a single item the i==0 branch wins, so
	 * it stays unpadded.
	 */
	private void setLayoutPadding(View view, CommonAdapter adapter, int i, int left) {
		if(i==0){
			view.setPadding(0, 0, 0, 0);
		}else if(i==adapter.getCount()-1){
			if(adapter.getCount()>3){
				view.setPadding(left, 0, left, 0);
			}else{
				view.setPadding(left, 0, 0, 0);
			}
		}else{
			view.setPadding(left, 0, 0, 0);
		}
	}
	
	/**
	 * Example with three items: (space_m,0,0,0), (left,0,0,0), (left,0,space_m,0). A lone item
	 * takes the first branch and gets no right padding.
	 */
	private void setPaddingLayoutPadding(View view, CommonAdapter adapter, int i, int left) {
		int right = (int) context.getResources().getDimension(R.dimen.space_m);
		if(i==0){
			view.setPadding(right, 0, 0, 0);
		}else if(i==adapter.getCount()-1){
			view.setPadding(left, 0, right, 0);
		}else{
			view.setPadding(left, 0, 0, 0);
		}
	}
	
	/**
	 * Like setPaddingLayoutPadding, but the first item's left padding comes from the caller.
	 */
	private void setPaddingLayoutPaddingNo(View view, CommonAdapter adapter, int i, int left,int leftPadding) {
		int right = (int) context.getResources().getDimension(R.dimen.space_m);
		if(i==0){
			view.setPadding(leftPadding, 0, 0, 0);
		}else if(i==adapter.getCount()-1){
			view.setPadding(left, 0, right, 0);
		}else{
			view.setPadding(left, 0, 0, 0);
		}
	}
	
	
	
	/**
	 * Category tab row; currentIndex becomes the selected index. movieLayout is an optional
	 * partner row. When it is set, a click also rebuilds the partner with this row as its partner,
	 * keeping both in step, and handler is called, so it must be non-null. Without a partner the
	 * row rebuilds alone, with no handler.
	 */
	public void setCateGoryAdapter(CateGoryTextItemAdapter adapter,final ViewPager viewPager,final MovieLayout movieLayout,int currentIndex,final AsynHttpHandler handler){
		tempPostion = currentIndex;
		removeAllViews();
		final List<CateGoryModel> cateGoryModels = adapter.getDatas();
		for(int i=0; i <adapter.getCount(); i++){
			View view = adapter.getView(i, null, null);
			setPaddingForCataGory(view, adapter, i);
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if(index!=tempPostion){
						if(viewPager!=null){
							// false switches the page without a scroll animation.
							viewPager.setCurrentItem(index,false);
						}
						for(int j=0;j<cateGoryModels.size();j++){
							CateGoryModel cateGoryModel = cateGoryModels.get(j);
							if(j == index){
								cateGoryModel.setChecked(true);
							}else{
								cateGoryModel.setChecked(false);
							}
						}
						//方便外部移动到指定位置
						if(movieLayout!=null){
							handler.onCallBackData(cateGoryModels.get(index));
							// Sends the previous tab's width as a scroll offset, so it must run
							// before tempPostion changes. Example: from 2 to 4 sends +width of tab
							// 2, from 5 to 1 sends -width of tab 5, and from 1 to 2 sends nothing.
							if(tempPostion<=index&&index>=3){
								handler.onCallBack(getChildAt(tempPostion).getWidth());
							}else if(tempPostion>index&&index<=3){
								handler.onCallBack(-getChildAt(tempPostion).getWidth());
							}
							tempPostion = index;
							setCateGoryAdapter(adapter, viewPager, movieLayout, tempPostion, handler);//内部UI重新设定
							movieLayout.setCateGoryAdapter(adapter, viewPager, MovieLayout.this, tempPostion, handler);
						}else{
							setCateGoryAdapter(adapter, viewPager, null, tempPostion, null);//内部UI重新设定
						}
					}
				}
			});
			setOrientation(LinearLayout.HORIZONTAL);
			addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The first tab gets space_l on the left, the others space_xl, and the last also gets space_l
	 * on the right.
	 */
	private void setPaddingForCataGory(View view, CommonAdapter adapter, int i) {
		int midRight = (int) context.getResources().getDimension(R.dimen.space_xl);
		int right = (int) context.getResources().getDimension(R.dimen.space_l);
		if(i==0){
			view.setPadding(right, 0, 0, 0);
		}else if(i==adapter.getCount()-1){
			view.setPadding(midRight, 0, right, 0);
		}else{
			view.setPadding(midRight, 0, 0, 0);
		}
	}
	
	/**
	 * Actor picker reporting to an ActionPlayActivity. Taps on chosedPostion are ignored; other
	 * taps go through selectActor's two-pick limit and redraw on success.
	 */
	public void setActorAdapter(final ActorChooseAdapter adapter,final int chosedPostion,final ActionPlayActivity activity){
		removeAllViews();
		int leftPadding = (int) context.getResources().getDimension(R.dimen.space_m);
		int left = (int) context.getResources().getDimension(R.dimen.space_l);
		for(int i=0; i <adapter.getCount(); i++){
			View view = adapter.getView(i, null, null);
			setDialogActorLayoutPadding(view, adapter, i,left,leftPadding);
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(index!=chosedPostion){
							// tempPostion is updated even when the pick is then refused.
							tempPostion = index;
							if(selectActor(index,adapter,activity)){
								setActorAdapter(adapter,chosedPostion,activity);
							}else{
								BaseApplication.getInstannce().showToast(context.getString(R.string.choose_actor_enough));
							}
					}
				}
			});
			view.measure(0, 0);
			setOrientation(LinearLayout.HORIZONTAL);
			addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			measure(0, 0);
		}
	}

	/**
	 * The ends use leftPadding (the first item's left and the last item's right), and the gaps
	 * between items use left.
	 */
	private void setDialogActorLayoutPadding(View view,ActorChooseAdapter adapter,int i,int left,int leftPadding) {
		if(i==0){
			view.setPadding(leftPadding, 0, 0, 0);
		}else if(i==adapter.getCount()-1){
			view.setPadding(left, 0, leftPadding, 0);
		}else{
			view.setPadding(left, 0, 0, 0);
		}
	}
	
	/**
	 * Only an item whose model id is -1 is clickable. It opens AddRoleActivity with the drama id,
	 * the drama name and the full actor list as extras; other items get no listener.
	 */
	public void setActorAdapter(final ActorChooseAdapter adapter,final int dramaId,final String dramaName,final ArrayList<ActorModel> actorModels){
		removeAllViews();
		int leftPadding = (int) context.getResources().getDimension(R.dimen.space_m);
		int left = (int) context.getResources().getDimension(R.dimen.space_l);
		for(int i=0; i <adapter.getCount(); i++){
			View view = adapter.getView(i, null, null);
			setDialogActorLayoutPadding(view, adapter, i,left,leftPadding);
			final int index = i;
			final ActorModel actorModel = adapter.getItem(index);
			if(actorModel.getId()==-1){
				view.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
							Intent intent =new Intent(context,AddRoleActivity.class);
							intent.putExtra("sId", dramaId);
							intent.putExtra("sName", dramaName);
							intent.putExtra("roleList", actorModels);
							context.startActivity(intent);
					}
				});
			}
			view.measure(0, 0);
			setOrientation(LinearLayout.HORIZONTAL);
			addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			measure(0, 0);
		}
	}
	
	/**
	 * Plain row without click handling, with space_s gaps and space_m ends.
	 */
	public void setCommonAdapter(final CommonAdapter adapter){
		removeAllViews();
		int left = (int) context.getResources().getDimension(R.dimen.space_s);
		for(int i=0; i <adapter.getCount(); i++){
			View view = adapter.getView(i, null, null);
			setPaddingLayoutPadding(view, adapter, i, left);
			setOrientation(LinearLayout.HORIZONTAL);
			addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Same as the one-argument form, but the first item's left padding is leftPadding.
	 */
	public void setCommonAdapter(final CommonAdapter adapter,int leftPadding) {
		removeAllViews();
		int left = (int) context.getResources().getDimension(R.dimen.space_s);
		for(int i=0; i <adapter.getCount(); i++){
			View view = adapter.getView(i, null, null);
			setPaddingLayoutPaddingNo(view, adapter, i, left, leftPadding);
			setOrientation(LinearLayout.HORIZONTAL);
			addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}
