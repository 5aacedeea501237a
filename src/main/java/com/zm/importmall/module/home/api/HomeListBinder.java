/*
 * Static helpers that attach a home-screen adapter to a RecyclerView with a LinearLayoutManager.
 * The passed view is used only to obtain a Context.
 */
package com.zm.importmall.module.home.api;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zm.importmall.module.home.adapter.HomeRecommendNewGoodsAdapter;
import com.zm.importmall.module.home.adapter.HomeRecommendSaleAdapter;

/**
 * 绑定
 */

public class HomeListBinder {

    /**
     * Lays out the sale adapter as a horizontal row. setHasFixedSize lets RecyclerView skip
     * relayout of itself when the adapter's contents change.
     */
    public static void setupHorizontalList(View view, RecyclerView recyclerView, HomeRecommendSaleAdapter adapter) {
        Context context = view.getContext();

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }

    public static void setupVerticalList(View view, RecyclerView recyclerView, HomeRecommendNewGoodsAdapter adapter) {
        Context context = view.getContext();

        recyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list does not scroll on its own and moves with its
        // enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);
    }
}
