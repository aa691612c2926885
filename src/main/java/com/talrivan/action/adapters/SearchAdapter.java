/*
 * Binds each ActionChooseModel in search results to a row that shows only its name in
 * nameTextView.
 */
package com.talrivan.action.adapters;

import android.content.Context;

import com.talrivan.action.R;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.widget.ViewHolder;

public class SearchAdapter extends CommonAdapter<ActionChooseModel> {

    public SearchAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void convert(ViewHolder vh, ActionChooseModel item) {
        vh.setText(R.id.nameTextView, item.getName());
    }
}
