/*
 * ListView adapter that owns its own item list. Callers hand in data through setItems, addItems
 * and addItemFirst, which copy into that list and refresh the view. getView obtains a
 * ListItemHolder for getLayoutId and lets the subclass fill it in convert.
 */
package com.zm.importmall.auxiliary.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListBaseAdapter<T> extends BaseAdapter {

    /**
     * The adapter owns this list; incoming lists are copied in, so later changes to a caller's
     * list do not show.
     */
    protected List<T> items = new ArrayList<>();

    public ListBaseAdapter() {
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions at or past the end give null rather than throwing.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent's context is used both for inflation and for convert.
        ListItemHolder holder = ListItemHolder.obtain(convertView, parent.getContext(), getLayoutId());
        convert(holder, position, parent.getContext());
        return holder.getRootView();
    }

    /**
     * 返回数据源。
     *
     * @return data
     */
    public List<T> getItems() {
        return items;
    }

    /**
     * 设置数据源。
     *
     * @param data 数据
     */
    public void setItems(List<T> data) {
        // A null or empty argument leaves the items unchanged and sends no notification, so this
        // cannot empty the adapter.
        if (data != null && !data.isEmpty()) {
            items.clear();
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加数据源。
     *
     * @param data data
     */
    public void addItems(List<T> data) {
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * 添加数据源first。
     *
     * @param item 数据
     */
    public void addItemFirst(T item) {
        if (item != null) {
            // Inserting at index 0 shifts every existing item's position up by one.
            items.add(0, item);
            notifyDataSetChanged();
        }
    }

    /**
     * 返回项目的布局ID。
     *
     * @return LayoutRes
     */
    protected abstract int getLayoutId();

    /**
     * 在给定的项目holder中绑定数据。
     *
     * @param holder   项目holder实例
     * @param position 绑定的position
     * @param context  上下文
     */

    protected abstract void convert(ListItemHolder holder, int position, Context context);
}
