/*
 * Binds each SameLoverModel to a row with a nickname, an avatar and the user id prefixed with
 * "ID:"; for example, user id 42 shows as "ID:42".
 */
package com.talrivan.action.adapters;

import android.content.Context;

import com.talrivan.action.R;
import com.talrivan.action.models.SameLoverModel;
import com.talrivan.action.widget.ViewHolder;

public class SameLovePersonAdapter extends CommonAdapter<SameLoverModel> {

	public SameLovePersonAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	public void convert(ViewHolder vh, SameLoverModel item) {
		vh.setText(R.id.name_TextView, item.getNickname());
		vh.setText(R.id.note_TextView, "ID:" + item.getUserId());
		vh.setImageForUrl(R.id.avatar_CircleImageView, item.getAvatar());
	}

}
