/*
 * ListView adapter over a caller's list and a single row layout. getView obtains an
 * AdapterItemHolder, reusing the one tagged on convertView when given, then passes the holder,
 * item and position to the subclass's bindItem. Item ids are simply positions.
 */
package com.zm.importmall.auxiliary.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class InflatingListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected final int layoutResId;

    public InflatingListAdapter(Context context, List<T> items, int layoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        // items must not be null, as count and lookup read it directly.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AdapterItemHolder holder = getItemHolder(position, convertView, parent);
        bindItem(holder, getItem(position), position);
        // When a view is recycled this is the convertView itself, since the tagged holder's root
        // is that view.
        return holder.getRootView();
    }

    private AdapterItemHolder getItemHolder(int position, View convertView, ViewGroup parent) {

        return AdapterItemHolder.obtain(
                context, convertView, parent, layoutResId, position);
    }

    public abstract void bindItem(AdapterItemHolder holder, T item, int position);
}
