/*
 * Shows each smiley by looking up the drawable whose resource name equals the list entry. The
 * row_emotion cell is inflated once per view and reused through convertView.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.talrivan.action.R;

import java.util.List;

/**
 * Emoji grid cell. Each smiley name (see EmojiUtils.getExpressionRes, plus "delete_expression") is
 * the name of its drawable.
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

    public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
        // textViewResourceId goes to ArrayAdapter, but getView below inflates row_emotion itself
        // and never uses it.
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_emotion, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
        // The drawable is looked up by name at runtime, and getIdentifier returns 0 when this
        // package has no drawable of that name.
        int resId = getContext().getResources().getIdentifier(getItem(position), "drawable",
                getContext().getPackageName());
        imageView.setImageResource(resId);
        return convertView;
    }
}
