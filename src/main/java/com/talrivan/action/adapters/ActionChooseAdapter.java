/*
 * Fills a reused drama-choice row. CommonAdapter inflates each row once and calls convert every
 * time a row is shown, including rows recycled for other dramas.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.widget.ViewHolder;

/**
 * Drama choice item: the drama name, highlighted and underlined while it is the checked one.
 */
public class ActionChooseAdapter extends CommonAdapter<ActionChooseModel> {

    public ActionChooseAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder vh, ActionChooseModel item) {
        TextView name = vh.getView(R.id.action_name);
        name.setText(item.getName());
        // Colour and underline are set for both states because a recycled row may still show the
        // last drama's highlight.
        name.setTextColor(mContext.getResources().getColor(
                item.isChecked() ? R.color.font_color_theme : R.color.font_color_gray_dark));
        View line = vh.getView(R.id.action_line);
        // INVISIBLE keeps the underline's space, so moving the check does not change the row
        // height.
        line.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }
}
