package com.talrivan.action.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talrivan.action.R;
import com.talrivan.action.activities.ActionChooseActivity;
import com.talrivan.action.activities.DramaLibraryActivity;
import com.talrivan.action.activities.DramasDetailsActivity;
import com.talrivan.action.models.ActionChooseModel;
import com.talrivan.action.models.DoubleActionChooseModel;
import com.talrivan.action.widget.ViewHolder;

/**
 * Drama library row with two dramas side by side; the right cell is hidden when the row has only
 * one. A tap opens the drama's details, or, when the library was opened to post a recruit or to
 * play with a given user, goes straight to choosing roles for that drama.
 */
public class DramaListAdapter extends CommonAdapter<DoubleActionChooseModel> {

    public DramaListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void convert(ViewHolder vh, DoubleActionChooseModel item) {
        bindDrama(vh, item.getModel1(), R.id.layout1, R.id.image_1, R.id.text_1);
        View layout2 = vh.getView(R.id.layout2);
        if (item.getModel2() != null) {
            layout2.setVisibility(View.VISIBLE);
            bindDrama(vh, item.getModel2(), R.id.layout2, R.id.image_2, R.id.text_2);
        } else {
            layout2.setVisibility(View.INVISIBLE);
        }
    }

    private void bindDrama(ViewHolder vh, final ActionChooseModel model, int layoutId, int imageId, int textId) {
        vh.setImageForUrl(imageId, model.getBg_icon_small());
        vh.setText(textId, model.getName());
        View layout = vh.getView(layoutId);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrama(model);
            }
        });
    }

    private void openDrama(ActionChooseModel model) {
        Intent intent;
        DramaLibraryActivity library = mContext instanceof DramaLibraryActivity ? (DramaLibraryActivity) mContext : null;
        if (library != null && (library.post || library.userid != 0)) {
            intent = new Intent(mContext, ActionChooseActivity.class);
            intent.putExtra("userid", library.userid);
        } else {
            intent = new Intent(mContext, DramasDetailsActivity.class);
        }
        intent.putExtra("actionId", model.getId());
        mContext.startActivity(intent);
    }
}
