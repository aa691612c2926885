package com.talrivan.action.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Description: pager over a list where each page is a view. Subclasses build and add the page in
 * instantiateItem and return the page view itself as its key.
 */
@SuppressWarnings("rawtypes")
public abstract class BasicPagerAdapter extends PagerAdapter {

    protected Context mContext;
    protected LayoutInflater inflater;
    protected List list;

    public BasicPagerAdapter(Context mContext, List list) {
        this.mContext = mContext;
        this.list = list;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
