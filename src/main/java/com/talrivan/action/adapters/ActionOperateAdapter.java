/*
 * Builds the operation cells from ShareDialogAdapter's list and inflater. It overrides only
 * getView, which makes each cell from item_view_operate and fills it with the entry's name and
 * icon resource.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.models.ShareModel;

import java.util.List;

/**
 * The share grid's icon-and-name cells in the operation row layout, for the operation buttons
 * above the recruit list.
 */
public class ActionOperateAdapter extends ShareDialogAdapter {

    public ActionOperateAdapter(Context context, List<?> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every element of the list must be a ShareModel; any other type throws ClassCastException
        // here.
        ShareModel shareModel = (ShareModel) list.get(position);
        // A new cell is inflated on every call and convertView is not reused. With a null root,
        // the layout's own root layout parameters are not applied.
        convertView = mInflater.inflate(R.layout.item_view_operate, null);
        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(shareModel.getName());
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        icon.setImageResource(shareModel.getIcon());
        return convertView;
    }
}
