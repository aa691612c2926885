/*
 * Shows each recruit requirement as a disabled checkbox labeled with its name, so the list
 * displays requirements but the user cannot toggle them.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.widget.CheckBox;

import com.talrivan.action.R;
import com.talrivan.action.models.RecruitRequirementModel;
import com.talrivan.action.widget.ViewHolder;

public class RecruitRequireMentAdapter extends CommonAdapter<RecruitRequirementModel> {

	public RecruitRequireMentAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	public void convert(ViewHolder vh, RecruitRequirementModel item) {
		CheckBox checkBox = vh.getView(R.id.text);
		checkBox.setText(item.getName());
		checkBox.setEnabled(false);
	}
}
