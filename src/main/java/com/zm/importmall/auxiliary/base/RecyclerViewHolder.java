/*
 * ViewHolder that caches findViewById results by id and sets click handlers on the whole item
 * view.
 */
package com.zm.importmall.auxiliary.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

/**
 * 缓存项目子视图的ViewHolder。
 *
 */
public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        views = new SparseArray<>();

    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // A null result is stored but reads as absent, so missing ids are searched again on later
        // calls.
        if (null == view) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }

    public void setOnIntemClickListener(View.OnClickListener onClick) {
        // Replaces any earlier click listener on the item view.
        itemView.setOnClickListener(onClick);
    }

    public void setOnIntemLongClickListener(View.OnLongClickListener onLongClick) {
        itemView.setOnLongClickListener(onLongClick);
    }

}
