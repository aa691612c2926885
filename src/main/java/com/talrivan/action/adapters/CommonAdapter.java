package com.talrivan.action.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrivan.action.widget.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: list adapter over a List of T. Each row is inflated from layoutId once, gets a
 * ViewHolder as its tag, and is bound by convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected LayoutInflater mInflater;
    private List<T> mDatas = new ArrayList<T>();
    private int mLayoutId;

    public CommonAdapter(Context context, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolder vh, T item);

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // parent may be null (MovieLayout builds its children with getView(i, null, null)).
            convertView = mInflater.inflate(mLayoutId, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        convert(vh, getItem(position));
        return convertView;
    }

    public void addItem(List<T> items) {
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        mDatas.add(item);
        notifyDataSetChanged();
    }

    /**
     * Adds without notifying; the caller calls notifyDataSetChanged when it is done.
     */
    public void addItemNoRefresh(List<T> items) {
        mDatas.addAll(items);
    }

    /**
     * Adds without notifying; the caller calls notifyDataSetChanged when it is done.
     */
    public void addItemNoReresh(T item) {
        mDatas.add(item);
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void removeItem(T item) {
        mDatas.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Image loading is paused while the list scrolls and resumed when it comes to rest.
     */
    public void setScrollState(boolean scrolling) {
        if (scrolling) {
            ImageLoader.getInstance().pause();
        } else {
            ImageLoader.getInstance().resume();
        }
    }
}
