/*
 * Binds each RecruitModel to one row of a recruit list: the poster's nickname with a status
 * phrase, both role names and avatars, the play title, a colored status badge, a marker for posts
 * by the signed-in user, and up to three tag checkboxes. CommonAdapter supplies the row holder and
 * mContext. The status value drives several separate choices below, so a new status value needs
 * checking in each of them.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.manager.ActionUserInfoDb;
import com.talrivan.action.models.RecruitModel;
import com.talrivan.action.models.RecruitRequirementModel;
import com.talrivan.action.widget.ViewHolder;

public class RecruitAdapter extends CommonAdapter<RecruitModel> {
	public RecruitAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	public void convert(ViewHolder vh, RecruitModel item) {
		// Only status 1 gets the "is acting" phrase; any other value, 0 included, gets the "wants
		// to act" phrase.
		if (item.getStatus() == 1) {
			vh.setText(R.id.nickname_l, item.getNicknameL() + " " + mContext.getString(R.string.recruit_is_act));
		} else {
			vh.setText(R.id.nickname_l, item.getNicknameL() + " " + mContext.getString(R.string.recruit_want_to_act));
		}

		vh.setText(R.id.actor_l, item.getActorL());
		vh.setText(R.id.action_name, item.getActionName());
		// isEmpty() is called directly on the title, so the model must never return null here; an
		// empty title shows the story_empty placeholder.
		if (item.getActionplay_title().isEmpty()) {
			vh.setText(R.id.action_desc, mContext.getString(R.string.story_empty));
		} else {
			vh.setText(R.id.action_desc, item.getActionplay_title());
		}

		vh.setImageForUrl(R.id.avatar_l, item.getAvatorL());
		
		// A second role id of -1 marks a custom role, so a local icon and label replace the
		// model's avatar URL and role name.
		if (item.getRole2Id() == -1) {
			vh.setImageResource(R.id.avatar_r, R.drawable.icon_self_choose);
			vh.setText(R.id.actor_r, mContext.getString(R.string.custom_role));
		} else {
			vh.setImageForUrl(R.id.avatar_r, item.getAvatorR());
			vh.setText(R.id.actor_r, item.getActorR());
		}

		LinearLayout status = (LinearLayout) vh.getView(R.id.recruit_status);
		// Status 0 gets the orange badge and the recruiting label; every other value gets green
		// and the acting label.
		status.setBackgroundResource(item.getStatus() == 0 ? R.drawable.xml_orange : R.drawable.xml_green);

		TextView actionStatus = (TextView) vh.getView(R.id.action_status);
		actionStatus.setText(item.getStatus() == 0 ? mContext.getString(R.string.recruiting) : mContext.getString(R.string.acting));

		TextView me_post = (TextView) vh.getView(R.id.me_post);
		// The marker shows only when the first player's id equals the signed-in user's id from
		// ActionUserInfoDb; both branches set visibility, so a recycled row never keeps the last
		// item's marker.
		if (item.getPlayer1Id() == ActionUserInfoDb.getInstance().getUserId()) {
			me_post.setVisibility(View.VISIBLE);
		} else {
			me_post.setVisibility(View.GONE);
		}

		LinearLayout tagLayout = (LinearLayout) vh.getView(R.id.tag_layout);
		// The tag count picks how many of the three checkboxes get text and stay visible; for
		// example, two tags fill tag1 and tag2 and hide tag3.
		if (item.getTagsModel().size() != 0) {
			tagLayout.setVisibility(View.VISIBLE);
			CheckBox tag1 = (CheckBox) vh.getView(R.id.tag1);
			CheckBox tag2 = (CheckBox) vh.getView(R.id.tag2);
			CheckBox tag3 = (CheckBox) vh.getView(R.id.tag3);
			switch (item.getTagsModel().size()) {
			case 1:
				tag1.setText(item.getTagsModel().get(0).getName());
				tag1.setVisibility(View.VISIBLE);
				tag2.setVisibility(View.GONE);
				tag3.setVisibility(View.GONE);
				break;
			case 2:
				tag1.setText(item.getTagsModel().get(0).getName());
				tag2.setText(item.getTagsModel().get(1).getName());
				tag1.setVisibility(View.VISIBLE);
				tag2.setVisibility(View.VISIBLE);
				tag3.setVisibility(View.GONE);
				break;
			case 3:
				tag1.setText(item.getTagsModel().get(0).getName());
				tag2.setText(item.getTagsModel().get(1).getName());
				tag3.setText(item.getTagsModel().get(2).getName());
				tag1.setVisibility(View.VISIBLE);
				tag2.setVisibility(View.VISIBLE);
				tag3.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		} else {
			// INVISIBLE, unlike GONE, keeps the space the tag row takes in the layout.
			tagLayout.setVisibility(View.INVISIBLE);
		}

	}
}
