/*
 * Small popup listing the buyer counts from a set of buying options so the user can pick one.
 * setBuyDirections copies each option's buyerNum into the list that backs the adapter, refreshes
 * it and measures the content. showAboveAnchor then uses that measured size to place the popup
 * just above its anchor. Tapping a row reports the chosen number to the listener set through
 * setOnSelectListener. setBuyDirections must run before showAboveAnchor, or both offsets are zero.
 */
package com.zm.importmall.module.trade.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.module.trade.adapter.PeopleSelectRlvAdapter;
import com.zm.importmall.module.trade.entity.BuyDirectionEntity;

import java.util.ArrayList;
import java.util.List;

public class PeopleSelectPop extends PopupWindow {
    private Context context;
    private View contentView;
    /**
     * Shared with the adapter by reference, so it is changed in place and then followed by
     * notifyDataSetChanged rather than being replaced.
     */
    private List<Integer> numbers = new ArrayList<>();
    private RecyclerView recyclerView;
    private PeopleSelectRlvAdapter adapter;
    private PeopleSelectListener selectListener;
    private int popupWidth;
    private int popupHeight;


    public interface PeopleSelectListener {
        void onSelect(int number);
    }

    public PeopleSelectPop(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.people_select_pop_view, null);
        initViews();
        setContentView(contentView);
        // Width is 270/750 of the screen width; on a 1080-pixel screen that is 1080*270/750 = 388
        // pixels after integer division.
        setWidth(ScreenUtils.getScreenWidth(context) * 270 / 750);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
    }

    private void initViews() {
        adapter = new PeopleSelectRlvAdapter(context, numbers, R.layout.people_select_nub_item);
        recyclerView = contentView.findViewById(R.id.people_select_pop_rlv);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A select listener must be set beforehand; the popup is not dismissed after a
                // selection.
                selectListener.onSelect(numbers.get(position));
            }
        });
    }

    public void setBuyDirections(List<BuyDirectionEntity> buyDirections) {
        // A null or empty list keeps the previous numbers, but the content is still re-measured
        // below.
        if (buyDirections != null && buyDirections.size() > 0) {
            numbers.clear();
            for (int i = 0; i < buyDirections.size(); i++) {
                numbers.add(buyDirections.get(i).buyerNum);
            }
            adapter.notifyDataSetChanged();
        }
        // Measure the content so the popup can be placed above its anchor
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupHeight = contentView.getMeasuredHeight();
        popupWidth = contentView.getMeasuredWidth();
    }

    public void showAboveAnchor(View anchorView) {
        if (!isShowing()) {
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            // x is the anchor's left edge minus half the popup width, and y is the anchor's top
            // minus the popup height, so the popup's bottom meets the anchor's top; for example,
            // an anchor at (500, 1200) with a 200x300 popup shows at (400, 900).
            showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - popupWidth / 2, location[1] - popupHeight);
        }
    }

    public void setOnSelectListener(PeopleSelectListener listener){
        selectListener=listener;
    }
}
