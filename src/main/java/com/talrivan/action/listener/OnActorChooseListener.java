/*
 * Lets the user pick actors for a script from a list, keeping picks in a fixed array of slots that
 * runs parallel to actorImgs. Tapping an unchecked row fills the first empty slot and loads the
 * avatar into the matching image. Tapping a checked row clears its slot and restores the waiting
 * icon. Each toggle flips the model's checked flag, redraws the adapter and, inside
 * ActionChooseActivity, reports the model through updateActors.
 */
package com.talrivan.action.listener;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionChooseActivity;
import com.talrivan.action.adapters.RecyclerAdapter;
import com.talrivan.action.base.BaseActivity;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 用于处理选择演员添加到该剧本的演员中
 *
 */
public class OnActorChooseListener implements RecyclerAdapter.OnItemClickLitener {

	private ImageView[] actorImgs;
	private List<ActorModel> datats;
	private Context context;
	/**
	 * Slot i is shown by actorImgs[i], so actorImgs needs at least as many entries as there are
	 * slots.
	 */
	private ActorModel[] chooseActor;
	private RecyclerAdapter adapter;
	private BaseActivity activity;
	/**
	 * chooseActor is sized from max once, in the constructor. setMax afterwards changes only the
	 * limit isMax compares against, and a limit above the slots counts as the slots.
	 */
	private int max = 2;
	private String[] defaultName = null;
	/**
	 * -1 matches no adapter position, so by default every row can be clicked.
	 */
	private int cannotClickPosition = -1;

	public OnActorChooseListener(Context context, List<ActorModel> datats, ImageView[] actorImgs, RecyclerAdapter adapter) {
		// The context must be a BaseActivity or this cast throws; the toast for a full selection
		// goes through it.
		activity = (BaseActivity) context;
		this.actorImgs = actorImgs;
		this.context = context;
		this.datats = datats;
		this.adapter = adapter;
		initData();
	}

	/**
	 * Clears only the first slot equal to model; a model in no slot leaves everything unchanged.
	 */
	public void delActor(ActorModel model) {
		for (int i = 0; i < chooseActor.length; i++) {
			if (chooseActor[i] != null && chooseActor[i].equals(model)) {
				chooseActor[i] = null;
				actorImgs[i].setImageResource(R.drawable.icon_recuiting_wait);
				break;
			}
		}
	}

	/**
	 * Takes the lowest empty slot, so a slot freed by delActor is reused first. With no empty slot
	 * nothing is stored, which is why onItemClick checks isMax first.
	 */
	public void addActor(ActorModel model) {
		for (int i = 0; i < chooseActor.length; i++) {
			if (chooseActor[i] == null) {
				chooseActor[i] = model;
				ImageLoader.getInstance().displayImage(model.getAvatar(), actorImgs[i], ImageLoaderUtils.getOption());
				break;
			}
		}
	}

	// 用来判断最多可以选择几个人
	private boolean isMax() {
		int c = 0;
		for (ActorModel aChooseActor : chooseActor) {
			if (aChooseActor != null) {
				c++;
			}
		}
		// Counts non-null slots, so cleared slots in the middle free a place. There are never
		// more places than slots.
		return c >= Math.min(max, chooseActor.length);
	}

	private void initData() {
		chooseActor = new ActorModel[max];
	}

	@Override
	public void onItemClick(View view, int position) {
		if (position != cannotClickPosition) {
			// position indexes datats, so after updateList the list must match what the adapter
			// shows.
			ActorModel model = datats.get(position);
			if (model.isChecked()) {
				model.setChecked(false);
				adapter.notifyDataSetChanged();
				delActor(model);
				if (context instanceof ActionChooseActivity) {
					ActionChooseActivity actionChooseActivity = (ActionChooseActivity) context;
					actionChooseActivity.updateActors(model);
				}
			} else {
				if (!isMax()) {
					model.setChecked(true);
					adapter.notifyDataSetChanged();
					addActor(model);
					if (context instanceof ActionChooseActivity) {
						ActionChooseActivity actionChooseActivity = (ActionChooseActivity) context;
						actionChooseActivity.updateActors(model);
					}
				} else {
					activity.makeToast(R.string.choose_actor_enough);
				}
			}
		}

	}

	public void updateList(List<ActorModel> actorModels) {
		this.datats = actorModels;
	}

	public void setMax(int max){
		this.max = max;
	}

	public void setCannotClickPosition(int cannotClickPosition){
		this.cannotClickPosition = cannotClickPosition;
	}

}
