/*
 * Binds StoryUIModel items into story rows whose content depends on which activity created the
 * adapter. In DramasDetailsActivity only the title and role names show, with a placeholder row for
 * id -1. In AllStoryActivity the row shows the title, the content, both role avatars and an
 * optional creator line. In MyCommitRoleAndStoryActivity the creator line holds the action name
 * and a review-status button appears. For any other Context no view is set.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.activities.AddStoryActivity;
import com.talrivan.action.activities.AllStoryActivity;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.activities.MyCommitRoleAndStoryActivity;
import com.talrivan.action.models.StoryUIModel;
import com.talrivan.action.widget.ViewHolder;
import com.talrivan.action.widget.dialog.ActionDialog;

public class StoryListAdapter extends CommonAdapter<StoryUIModel> {

	public StoryListAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	public void convert(ViewHolder vh, final StoryUIModel item) {
		if (mContext instanceof DramasDetailsActivity) {
			// An id of -1 marks a placeholder item meaning there is no current story, so fixed
			// strings replace the title and role names.
			if (item.getId() != -1) {
				vh.setText(R.id.story_title, item.getTitle());
				// For roles named "A" and "B" the line reads "A | B".
				vh.setText(R.id.role_name, item.getRole1Name() + " | " + item.getRole2Name());
			} else {
				vh.setText(R.id.story_title, mContext.getString(R.string.no_current_story));
				vh.setText(R.id.role_name, mContext.getString(R.string.any_two_characters));
			}

		} else if (mContext instanceof AllStoryActivity) {
			vh.setText(R.id.story_title, item.getTitle());
			vh.setText(R.id.story_content, item.getContent());

			vh.setImageForUrl(R.id.story_role1, item.getRole1Avatar());
			vh.setImageForUrl(R.id.story_role2, item.getRole2Avatar());

			TextView create = vh.getView(R.id.create_name_id);
			// A creator id of 0 hides the credit line; otherwise the create_name_id format string
			// is filled with the creator's name and id.
			if (item.getCreaterId() != 0) {
				create.setVisibility(View.VISIBLE);
				create.setText(mContext.getString(R.string.create_name_id, item.getCreaterName(), item.getCreaterId()));
			} else {
				create.setVisibility(View.GONE);
			}

		} else if (mContext instanceof MyCommitRoleAndStoryActivity) {
			vh.setText(R.id.story_title, item.getTitle());
			vh.setText(R.id.story_content, item.getContent());

			vh.setImageForUrl(R.id.story_role1, item.getRole1Avatar());
			vh.setImageForUrl(R.id.story_role2, item.getRole2Avatar());

			TextView create = vh.getView(R.id.create_name_id);
			// In this mode the creator view shows the action name instead of a creator credit.
			create.setText(item.getActionName());

			Button check_status = vh.getView(R.id.check_status);
			// Only this branch sets the button's visibility; the other modes never touch it.
			check_status.setVisibility(View.VISIBLE);

			// Statuses 0 and 1 show a disabled checking button at btn_height_m width, 2 shows an
			// enabled failed button, and any other value shows a disabled success button. Equal
			// minimum and maximum widths fix the button's width.
			if (item.getStatus() == 0 || item.getStatus() == 1) {
				check_status.setEnabled(false);
				check_status.setText(R.string.checking);
				check_status.setBackgroundResource(R.drawable.xml_btn_gray);
				check_status.setMinimumWidth((int) mContext.getResources().getDimension(R.dimen.btn_height_m));
				check_status.setMaxWidth((int) mContext.getResources().getDimension(R.dimen.btn_height_m));
			} else if (item.getStatus() == 2) {
				check_status.setEnabled(true);
				check_status.setMinimumWidth((int) mContext.getResources().getDimension(R.dimen.story_success_width));
				check_status.setMaxWidth((int) mContext.getResources().getDimension(R.dimen.story_success_width));
				check_status.setText(R.string.check_failed);
				check_status.setBackgroundResource(R.drawable.xml_btn_red);
			} else {
				check_status.setEnabled(false);
				check_status.setMinimumWidth((int) mContext.getResources().getDimension(R.dimen.story_success_width));
				check_status.setMaxWidth((int) mContext.getResources().getDimension(R.dimen.story_success_width));
				check_status.setText(R.string.check_success);
				check_status.setBackgroundResource(R.drawable.xml_btn_green);
			}
			// A disabled button gets no clicks, so only the status-2 button opens this dialog,
			// with the review text and close and re-edit choices.
			check_status.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					new ActionDialog(mContext).setBigTitle(R.string.check_failed).setContentRes(item.getVerifytext()).setCancelClickListener(R.string.close, new View.OnClickListener() {

						@Override
						public void onClick(View view) {

						}
					}).setOkClickListener(R.string.re_edit, new View.OnClickListener() {

						@Override
						public void onClick(View view) {

							// Re-edit opens AddStoryActivity with the story's ids, text and both
							// role ids; the "id" extra carries the actionplay id, not the item's
							// own id.
							Intent intent = new Intent(mContext, AddStoryActivity.class);
							intent.putExtra("actionId", item.getActionid());
							intent.putExtra("id", item.getActionplayid());
							intent.putExtra("title", item.getTitle());
							intent.putExtra("content", item.getContent());
							intent.putExtra("roleId1", item.getRole1());
							intent.putExtra("roleId2", item.getRole2());
							mContext.startActivity(intent);
						}
					});
				}
			});
		}
	}
}
