/*
 * Binds a list of SnackShop items into RecyclerView rows that show each item's name and a rounded
 * photo. Row taps go to an optional ItemClickListener along with the tapped position. The
 * framework callbacks delegate to createHolder and bindHolder. The list is held by reference, so
 * changes made by the caller appear once the adapter is notified.
 */
package com.zm.importmall.module.classify.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.module.classify.entity.SnackShop;

import java.util.List;

public class ClassifyGoodsTypeAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<SnackShop> shops;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((GoodsTypeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ClassifyGoodsTypeAdapter(Context context, List<SnackShop> shops) {
        this.context = context;
        this.shops = shops;
    }

    public GoodsTypeViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the layout_ attributes of the row's root element, so
        // the row gets default layout params from the layout manager.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_classify_son_son_item, null);
        return new GoodsTypeViewHolder(view);
    }

    public void bindHolder(GoodsTypeViewHolder holder, final int position) {
        // Each bind installs a fresh click listener that captures this bind's position. The
        // listener field is read at click time, so a listener set after binding still receives
        // taps.
        holder.setOnIntemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(v, position);
            }
        });
        holder.nameView.setText(shops.get(position).name);
        ImageLoader.loadRoundImage(shops.get(position).photo, holder.photoView, 4);
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }

    class GoodsTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView photoView;

        public GoodsTypeViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_classify_son_son_item_name);
            photoView = itemView.findViewById(R.id.iv_classify_son_son_item_photo);
        }

        public void setOnIntemClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }
    }

    /**
     * Optional; while it is null, taps are ignored.
     */
    private ItemClickListener listener;

    public void setRecyclerOnIntemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
