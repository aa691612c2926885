package com.talrivan.action.adapters;

import android.content.Context;

import com.talrivan.action.R;
import com.talrivan.action.models.DramaModel;
import com.talrivan.action.widget.ViewHolder;

/**
 * Hot role play row: the story title, the two roles with their avatars, the drama name and how
 * many are playing it.
 */
public class DramaAdapter extends CommonAdapter<DramaModel> {

    public DramaAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder vh, DramaModel item) {
        vh.setText(R.id.story_title, item.getActionplay_title());
        vh.setImageForUrl(R.id.role_avatar_l, item.getAvatorL());
        vh.setText(R.id.role_name_l, item.getActorL());
        vh.setImageForUrl(R.id.role_avatar_r, item.getAvatorR());
        vh.setText(R.id.role_name_r, item.getActorR());
        vh.setText(R.id.drama_name, item.getActionName());
        vh.setText(R.id.drama_count, item.getPlaying_count() + mContext.getString(R.string.play_count));
    }
}
