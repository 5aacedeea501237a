/*
 * Inflates a list row and caches its child views, storing itself as the row's tag so obtain can
 * recover it from a recycled convertView.
 */
package com.zm.importmall.auxiliary.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

/**
 * 列表项目Tag。
 *
 */
public class ListItemHolder {

    private View rootView;
    private SparseArray<View> views;

    private ListItemHolder( Context context, int resLayout) {

        // Inflated with no parent, so the layout root's layout_ attributes are ignored and the
        // list applies its own params.
        this.rootView = View.inflate(context, resLayout, null);
        this.rootView.setTag(this);
        views = new SparseArray<>();
    }

    public static ListItemHolder obtain( View convertView,
                                 Context context, int resLayout) {

        return convertView == null ? new ListItemHolder(context, resLayout) : (ListItemHolder) convertView.getTag();
    }

    public View getRootView() {
        return rootView;
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = rootView.findViewById(id);
            // A miss stores null, which reads as absent, so that id is searched again next time.
            views.append(id, view);
        }
        return (T) view;
    }
}
