/*
 * Binds one row per folder entry: the folder's name, its cover loaded from the latest path, its
 * image count, and a mark on the currently chosen folder.
 */
package com.talrivan.action.widget.lximage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.base.BasicAdapter;
import com.talrivan.action.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class LXImageFolderAdapter extends BasicAdapter {

    public LXImageFolderAdapter(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mInflater.inflate(R.layout.image_folder_item, null);
        }
        TextView image_folder_name = (TextView) CommonViewHolder.get(view, R.id.image_folder_name);
        ImageView image_folder_image = (ImageView) CommonViewHolder.get(view, R.id.image_folder_image);
        TextView image_folder_count = (TextView) CommonViewHolder.get(view, R.id.image_folder_count);
        ImageView icon_choose_fork = (ImageView) CommonViewHolder.get(view, R.id.icon_choose_fork);
        // The list passed to the constructor must hold LXImgeModel items.
        LXImgeModel model = (LXImgeModel) list.get(position);
        // The placeholder is set before the async load, so a recycled row does not briefly show
        // the previous folder's cover.
        image_folder_image.setImageResource(R.drawable.icon_lets_loading);
        ImageLoader.getInstance().displayImage("file://" + model.getLatestPath(), image_folder_image, ImageLoaderUtils.getOption());
        image_folder_name.setText(model.getName());
        // The count gets a fixed suffix and is hidden when it is zero.
        image_folder_count.setText(model.getCount() + "张");
        if (model.getCount() != 0) {
            image_folder_count.setVisibility(View.VISIBLE);
        } else {
            image_folder_count.setVisibility(View.GONE);
        }
        // The fork icon marks the folder whose images the grid is showing.
        icon_choose_fork.setVisibility(model.isChecked() ? View.VISIBLE : View.GONE);
        return view;
    }
}
