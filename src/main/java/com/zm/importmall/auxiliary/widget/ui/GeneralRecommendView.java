/*
 * Two-column product grid with an optional centered title above it. The title stays hidden until
 * setType(0). setData replaces the products and addData appends more, and both notify the adapter.
 * A tap opens the product detail page through SchemeLauncher by the tapped product's productId.
 */
package com.zm.importmall.auxiliary.widget.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.scheme.SchemeLauncher;
import com.zm.importmall.auxiliary.scheme.config.SchemeConfig;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.user.adapter.GoodsGridAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐商品两列网格，点击打开商品详情；type 0 时带"为你推荐"标题。
 */
public class GeneralRecommendView extends LinearLayout {

    /**
     * Read by the click handler and changed only by clear and addAll, never reassigned.
     */
    private final List<HomeCommonAPIEntity> goods = new ArrayList<>();
    private final TextView header;
    private final GoodsGridAdapter adapter;

    public GeneralRecommendView(Context context) {
        this(context, null);
    }

    public GeneralRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new TextView(context);
        header.setText("为你推荐");
        header.setGravity(Gravity.CENTER);
        header.setTextColor(getResources().getColor(R.color.color_333333));
        int padding = ScreenUtils.dp2px(context, 12);
        header.setPadding(0, padding, 0, padding);
        // Hidden by default, so a view that never gets setType(0) shows only the grid.
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        MyGridView grid = new MyGridView(context);
        grid.setNumColumns(2);
        grid.setHorizontalSpacing(ScreenUtils.dp2px(context, 6));
        grid.setVerticalSpacing(ScreenUtils.dp2px(context, 6));
        adapter = new GoodsGridAdapter(context, goods, R.layout.fragment_my_goods_item);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The title is a separate child, so grid positions map directly to indexes in
                // goods. Example: productId 55 ends the link with &productId=55.
                SchemeLauncher.open(getContext(), SchemeConfig.scheme + "://" + SchemeConfig.host
                        + "/native_new?a_name=trade.GoodsDetail&productId=" + goods.get(position).productId);
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param type 0 显示"为你推荐"标题
     */
    public void setType(int type) {
        // Any type other than 0 hides the title.
        header.setVisibility(type == 0 ? VISIBLE : GONE);
    }

    public void setData(List<HomeCommonAPIEntity> list) {
        // Clearing first turns addData into a replace; with a null list the view ends up empty.
        goods.clear();
        addData(list);
    }

    /**
     * Appends, for example another page of results; a null list adds nothing but still notifies
     * the adapter.
     */
    public void addData(List<HomeCommonAPIEntity> list) {
        if (list != null) {
            goods.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }
}
