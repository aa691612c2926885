/*
 * ArrayAdapter puts each string into etext_item_text within etext_item, so no getView override is
 * needed.
 */
package com.talrivan.action.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talrivan.action.R;

import java.util.List;

/**
 * E-text grid cell: the phrase as text.
 */
public class ETextAdapter extends ArrayAdapter<String> {

    public ETextAdapter(Context context, List<String> texts) {
        super(context, R.layout.etext_item, R.id.etext_item_text, texts);
    }
}
