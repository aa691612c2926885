/*
 * Fills a reused category tab for one CateGoryModel. CommonAdapter calls convert whenever a tab
 * view is shown, including views recycled from another category.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.talrivan.action.R;
import com.talrivan.action.models.CateGoryModel;
import com.talrivan.action.widget.ViewHolder;

/**
 * Text tab of a drama category: the name, highlighted and underlined while it is the checked tab.
 */
public class CateGoryTextItemAdapter extends CommonAdapter<CateGoryModel> {

    public CateGoryTextItemAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder vh, CateGoryModel item) {
        TextView name = vh.getView(R.id.action_name);
        name.setText(item.getName());
        // Both the colour and the underline are reset in each state, so a recycled tab never keeps
        // the last checked look.
        name.setTextColor(mContext.getResources().getColor(
                item.isChecked() ? R.color.font_color_theme : R.color.font_color_gray_dark));
        View line = vh.getView(R.id.action_line);
        // INVISIBLE rather than GONE keeps the tab's height the same whether or not it is checked.
        line.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
    }
}
