/*
 * List adapter for the share dialog; each row shows a ShareModel's name and its icon drawable
 * resource.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.base.BasicAdapter;
import com.talrivan.action.models.ShareModel;

import java.util.List;

public class ShareDialogAdapter extends BasicAdapter {

	public ShareDialogAdapter(Context context, List<?> list) {
		super(context, list);
	}

	/**
	 * Every list element must be a ShareModel, or the cast fails with a ClassCastException.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取当前元素数据
		ShareModel shareModel = (ShareModel) list.get(position);
		// Each call inflates a fresh item_dialog_share row without a parent and returns it.
		convertView = mInflater.inflate(R.layout.item_dialog_share, null);
		TextView text_share = (TextView) convertView.findViewById(R.id.text_share);
		text_share.setText(shareModel.getName());
		ImageView icon_share = (ImageView) convertView.findViewById(R.id.icon_share);
		icon_share.setImageResource(shareModel.getIcon());

		return convertView;
	}

}
