/*
 * Binds a list of items into a RecyclerView using one layout for every view type.
 * onCreateViewHolder inflates that layout into a RecyclerViewHolder. onBindViewHolder attaches a
 * click listener, then hands the item to the subclass's bindItem. A single ItemClickListener,
 * settable at any time, receives the clicks.
 */
package com.zm.importmall.auxiliary.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecycleView适配器共同。
 *
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter {

    private int layoutResId;
    /**
     * Must be non-null, since getItemCount reads its size directly.
     */
    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder always returns a RecyclerViewHolder.
        bindHolder((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public CommonRecyclerAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 绑定项目视图示例。
     *
     * @param holder RecyclerViewHolder
     * @param data   类型T项数据
     */
    public abstract void bindItem(RecyclerViewHolder holder, T data, int position);

    public RecyclerViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row uses the same layout.
        View view = inflater.inflate(layoutResId, parent, false);
        return new RecyclerViewHolder(view);
    }

    public void bindHolder(final RecyclerViewHolder holder, final int position) {
        // The listener is replaced on every bind. It captures the position given at this bind and
        // reads itemClickListener at click time, so a listener set later still takes effect.
        holder.setOnIntemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        bindItem(holder, items.get(position), position);
    }

    public void setRecyclerOnIntemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
