/*
 * Base adapter for an endlessly scrolling banner. Once data is set it reports Integer.MAX_VALUE
 * pages and maps each page position back onto the real list by modulo. Views taken out in
 * destroyItem are kept and handed out again by obtainView. Subclasses therefore only build a view
 * in createView and fill it in bindView.
 */
package com.zm.importmall.auxiliary.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class AutoFlingPagerAdapter<T> extends PagerAdapter {
    private List<View> recycledViews = new LinkedList<View>();
    protected List<T> items;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return obtainView(container, position);
    }

    public int getDataCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getCount() {
        // The very large count lets the pager keep moving forward. For example, with 3 items, page
        // 7 shows item 7 % 3 = 1.
        return items != null ? Integer.MAX_VALUE : 0;
    }

    public T getItem(int position) {
        int realPosition = getDataCount() == 0 ? 0 : position % getDataCount();
        return items != null ? items.get(realPosition) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so new data
        // shows right away.
        return PagerAdapter.POSITION_NONE;
    }


    /**
     * Takes the oldest recycled view if one exists and creates a new one otherwise. A recycled
     * view was already removed from the pager in destroyItem, so it can be added again without a
     * parent conflict.
     */
    public View obtainView(ViewGroup parent, int position) {
        int realPos = getDataCount() == 0 ? 0 : position % getDataCount();

        View view;
        if (recycledViews.size() == 0) {
            view = createView(parent.getContext());
        } else {
            // 从缓存容器中取出一个并删除，等会会加回去
            view = recycledViews.remove(0);
        }
        // 绑定item数据
        bindView(getItem(realPos), view, realPos);
        // 将这个view加入父容器
        if (null != view)
            parent.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final View view = (View) object;
        final ViewPager viewPager = (ViewPager) container;
        // 将这个view移除父容器
        viewPager.removeView(view);
        // 加入recycledViews缓存容器
        recycledViews.add(view);
    }

    // create item view
    public abstract View createView(Context context);


    // bind data
    public abstract void bindView(T item, View view, int position);

    public abstract String getTitle(int position);

    public void setData(List<T> items) {
        // 如果items为空，直接返回
        if (items == null || items.isEmpty())
            return;

        // The caller's list is stored as given, not copied, and it replaces any earlier list
        // before observers are told.
        this.items = items;
        notifyDataSetChanged();
    }
}
