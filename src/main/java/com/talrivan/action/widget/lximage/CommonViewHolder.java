package com.talrivan.action.widget.lximage;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds child views of a list row and caches them by id in the row's tag, so each id is looked
 * up with findViewById only once per row view.
 */
public class CommonViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
