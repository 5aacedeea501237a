/*
 * Inflates one list row layout and caches its child views so adapters can reuse both across
 * getView calls. The holder stores itself as the row's tag, and obtain reads that tag back when a
 * recycled view is supplied.
 */
package com.zm.importmall.auxiliary.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 保存在项目视图Tag中的holder，缓存子视图。
 *
 */
public class AdapterItemHolder {

    private View rootView;
    private int position;
    private final SparseArray<View> views = new SparseArray<>();

    private AdapterItemHolder( Context context,  ViewGroup parent,
                               int resLayout, int position) {
        this.rootView = LayoutInflater.from(context).inflate(resLayout, parent, false);
        this.position = position;
        // Tagging the root is what lets obtain recover this holder from a recycled convertView.
        this.rootView.setTag(this);
    }

    public View getRootView() {
        return rootView;
    }

    public static AdapterItemHolder obtain( Context context,
                                            View convertView, ViewGroup parent, int resLayout, int position) {

        return convertView == null ? new AdapterItemHolder(context, parent, resLayout, position) : (AdapterItemHolder)
                convertView.getTag();
    }

    /**
     * A miss stores null, which reads as absent, so that id is searched again on the next call;
     * the unchecked cast fails at the caller if the type is wrong.
     */
    public <T extends View> T findView(int id) {

        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
