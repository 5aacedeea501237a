/*
 * Vertical product list built from a RecyclerView inside a LinearLayout. Tapping an item opens the
 * product detail page through SchemeLauncher using that item's productId. setData replaces the
 * items and the price flag, then notifies the adapter.
 */
package com.zm.importmall.auxiliary.widget.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;
import com.zm.importmall.auxiliary.scheme.config.SchemeConfig;
import com.zm.importmall.module.home.adapter.RvRecommendAdapter;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖排的商品大图列表，点击打开商品详情。
 */
public class BargainRecommendedView extends LinearLayout {

    /**
     * setData refills it in place and the click handler reads it by position, so the list object
     * is never replaced.
     */
    private final List<HomeCommonAPIEntity> goods = new ArrayList<>();
    private final RvRecommendAdapter adapter;

    public BargainRecommendedView(Context context) {
        this(context, null);
    }

    public BargainRecommendedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Stops the list from dispatching nested scroll events to an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RvRecommendAdapter(context, goods, R.layout.rv_recommend_item);
        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SchemeLauncher.open(getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host
                        + "/native_new?a_name=trade.GoodsDetail&productId=" + goods.get(position).productId);
            }
        });
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param showPrice 0 不显示价格
     */
    public void setData(List<HomeCommonAPIEntity> list, int showPrice) {
        // A null list leaves the view empty.
        goods.clear();
        if (list != null) {
            goods.addAll(list);
        }
        adapter.setShowPrice(showPrice);
        adapter.notifyDataSetChanged();
    }
}
