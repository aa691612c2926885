package com.talrivan.action.adapters;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.talrivan.action.R;
import com.talrivan.action.base.BaseApplication;
import com.talrivan.action.models.RecruitRequirementModel;
import com.talrivan.action.widget.ViewHolder;

public class RequireMentAddDialogAdapter extends CommonAdapter<RecruitRequirementModel> {
	/**
	 * Counts items checked through this adapter's listeners; a fourth check is refused.
	 */
	int checkedSize = 0;

	public RequireMentAddDialogAdapter(Context context, int layoutId) {
		super(context, layoutId);
	}

	public void convert(ViewHolder vh, final RecruitRequirementModel item) {
		CheckBox checkBox = vh.getView(R.id.text);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(item.isChecked());
		checkBox.setText(item.getName());
		// The recycled row's listener is dropped first and this one attached after setChecked, so
		// restoring the saved state runs neither the previous item's listener nor this one.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				if (checked) {
					if (checkedSize == 3) {
						BaseApplication.getInstannce().showToast(mContext.getString(R.string.most_requirement));
						// This re-enters the listener with checked false. The item was never
						// marked, so the count stays.
						compoundButton.setChecked(false);
					} else {
						item.setChecked(true);
						checkedSize++;
					}
				} else if (item.isChecked()) {
					// only count down items that were counted as checked
					item.setChecked(false);
					checkedSize--;
				}
			}
		});
	}

}
