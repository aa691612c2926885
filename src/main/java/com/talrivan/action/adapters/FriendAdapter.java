/*
 * Binds each FriendModel to a list row: its name, its uid after an "ID:" prefix, and its avatar
 * loaded from its url.
 */
package com.talrivan.action.adapters;

import android.content.Context;

import com.talrivan.action.R;
import com.talrivan.action.models.FriendModel;
import com.talrivan.action.widget.ViewHolder;

public class FriendAdapter extends CommonAdapter<FriendModel> {

    public FriendAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder vh, FriendModel item) {
        vh.setText(R.id.name_TextView,item.getName());
        vh.setText(R.id.note_TextView,"ID:" + item.getUid());
        vh.setImageForUrl(R.id.avatar_CircleImageView,item.getAvatar());
    }
}
