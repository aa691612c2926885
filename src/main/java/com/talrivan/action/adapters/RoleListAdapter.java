/*
 * Binds each ActorModel to a role-list row with an avatar, a name, an optional creator line and a
 * review-status button. The hosting Context picks the mode: in AllRoleActivity the button is
 * hidden and the row shows a play count; in any other activity the button shows and the row shows
 * the action name. The button's label, color, width and enabled state follow the role's status.
 * Tapping it opens a dialog with the review text, and its re-edit choice launches AddRoleActivity
 * with the role's fields.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.activities.AddRoleActivity;
import com.talrivan.action.activities.AllRoleActivity;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.widget.ViewHolder;
import com.talrivan.action.widget.dialog.ActionDialog;

public class RoleListAdapter extends CommonAdapter<ActorModel> {

	public RoleListAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	public void convert(ViewHolder vh, final ActorModel item) {
		Button check_status = vh.getView(R.id.check_status);

		vh.setImageForUrl(R.id.role_avatar, item.getAvatar());
		vh.setText(R.id.role_name, item.getName());

		TextView create_name_id = vh.getView(R.id.create_name_id);
		// A devoter id of 0 means there is no creator to credit, so the line is hidden; otherwise
		// the create_name_id format string is filled with the name and the id.
		if (item.getDevoter_id() != 0) {
			create_name_id.setVisibility(View.VISIBLE);
			create_name_id.setText(mContext.getString(R.string.create_name_id, item.getDevoter_name(), item.getDevoter_id()));
		} else {
			create_name_id.setVisibility(View.GONE);
		}
		// mContext is the Context given to the constructor, so which activity created the adapter
		// decides the mode.
		if (mContext instanceof AllRoleActivity) {
			check_status.setVisibility(View.GONE);
			vh.setText(R.id.play_count, item.getPlay_count() + mContext.getString(R.string.play_count));
		} else {
			check_status.setVisibility(View.VISIBLE);
			vh.setText(R.id.play_count, item.getActionname());
		}

		// Statuses 0 and 1 both show the disabled checking state at btn_height_m width; 2 shows an
		// enabled failed button; any other value shows a disabled success button. Setting the
		// minimum and maximum width to the same value fixes the button's width.
		if (item.getStatus() == 0 || item.getStatus() == 1) {
			check_status.setEnabled(false);
			check_status.setText(R.string.checking);
			check_status.setBackgroundResource(R.drawable.xml_btn_gray);
			check_status.setMinimumWidth((int) mContext.getResources().getDimension(R.dimen.btn_height_m));
			check_status.setMaxWidth((int) mContext.getResources().getDimension(R.dimen.btn_height_m));
		} else if (item.getStatus() == 2) {
			check_status.setEnabled(true);
			check_status.setText(R.string.check_failed);
			check_status.setMinimumWidth((int) mContext.getResources().getDimension(R.dimen.story_success_width));
			check_status.setMaxWidth((int) mContext.getResources().getDimension(R.dimen.story_success_width));
			check_status.setText(R.string.check_failed);
			check_status.setBackgroundResource(R.drawable.xml_btn_red);
		} else {
			check_status.setEnabled(false);
			check_status.setText(R.string.check_success);
			check_status.setMinimumWidth((int) mContext.getResources().getDimension(R.dimen.story_success_width));
			check_status.setMaxWidth((int) mContext.getResources().getDimension(R.dimen.story_success_width));
			check_status.setText(R.string.check_success);
			check_status.setBackgroundResource(R.drawable.xml_btn_green);
		}
		// The listener is attached for every status, but a disabled button gets no clicks, so only
		// status 2 opens the dialog.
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
						// These extra keys carry the role's current values to AddRoleActivity,
						// which must read the same key names.
						Intent intent = new Intent(mContext, AddRoleActivity.class);
						intent.putExtra("sName", item.getActionname());
						intent.putExtra("roleName", item.getName());
						intent.putExtra("avatarUrl", item.getAvatar());
						intent.putExtra("gender", item.getGender());
						intent.putExtra("id", item.getId());
						mContext.startActivity(intent);
					}
				});
			}
		});
	}
}
