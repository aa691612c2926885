/*
 * Puts each category's name into a grid cell that CommonAdapter inflates once and reuses.
 */
package com.talrivan.action.adapters;

import android.content.Context;

import com.talrivan.action.R;
import com.talrivan.action.models.CateGoryModel;
import com.talrivan.action.widget.ViewHolder;

/**
 * Grid cell of the category screen: the category name.
 */
public class CategoryGridAdapter extends CommonAdapter<CateGoryModel> {

    public CategoryGridAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder vh, CateGoryModel item) {
        // This is set on every call, so recycled cells show the current category's name.
        vh.setText(R.id.text_category, item.getName());
    }
}
