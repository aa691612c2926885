package com.talrivan.action.adapters;

import android.content.Context;
import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.models.ActorModel;
import com.talrivan.action.widget.ViewHolder;

/**
 * Role to choose: avatar and name, with the check frame shown while the role is checked. The
 * entry with id -1 is the "add a role" entry and shows the add icon instead of an avatar.
 */
public class ActorChooseAdapter extends CommonAdapter<ActorModel> {

    public ActorChooseAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder vh, ActorModel item) {
        if (item.getId() == -1) {
            vh.setImageResource(R.id.actor_avatar, R.drawable.icon_add_role);
        } else {
            vh.setImageForUrl(R.id.actor_avatar, item.getAvatar());
        }
        vh.setText(R.id.role_name, item.getName());
        View frame = vh.getView(R.id.frame);
        frame.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }
}
