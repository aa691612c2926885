package com.talrivan.action.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Description: list adapter base holding the context, an inflater and the raw data list.
 * Subclasses build their rows in getView.
 */
@SuppressWarnings("rawtypes")
public abstract class BasicAdapter extends BaseAdapter {

    protected Context cxt;
    protected List list;
    protected LayoutInflater mInflater;

    public BasicAdapter(Context cxt, List list) {
        this.cxt = cxt;
        this.list = list;
        this.mInflater = LayoutInflater.from(cxt);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
