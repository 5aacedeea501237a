/*
 * Lays out a RecyclerView as a swipeable card stack. On each layout pass it scraps every child,
 * re-adds only the last CardLayoutInit.MAX_SHOW_COUNT items centred in the parent, and shrinks and
 * lowers each deeper card by CardLayoutInit's gaps. Those static values are read during layout, so
 * CardLayoutInit.init() must run first.
 */
package com.zm.importmall.module.home.Top10Utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;

/**
 * 卡片堆叠布局：最后一项在最上面，下面几层依次缩小、下移。
 * 按下最上面的卡片就交给 ItemTouchHelper 滑动；触摸不被消费，所以点击照常生效。
 */
public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {

    private RecyclerView mRecyclerView;
    private ItemTouchHelper mItemTouchHelper;

    /**
     * The ItemTouchHelper is what starts a swipe from the top card; the RecyclerView is kept to
     * look up that card's ViewHolder.
     */
    public OverLayCardLayoutManager(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        this.mRecyclerView = recyclerView;
        this.mItemTouchHelper = itemTouchHelper;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass starts from scratch, so after a swipe removes the top item the cards below
        // move up a level on the next layout.
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        if (itemCount < 1) {
            return;
        }
        // Only the last MAX_SHOW_COUNT items are laid out, the lowest level first, so the last
        // item is drawn on top.
        int first = Math.max(0, itemCount - CardLayoutInit.MAX_SHOW_COUNT);
        for (int position = first; position < itemCount; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            // Centres the card. For example, a 1080 px wide parent and a 900 px wide card leave
            // 180 px, so the card starts at 90.
            layoutDecoratedWithMargins(view, widthSpace / 2, heightSpace / 2,
                    widthSpace / 2 + getDecoratedMeasuredWidth(view),
                    heightSpace / 2 + getDecoratedMeasuredHeight(view));

            // Level 0 is the last item, on top. With 10 items and MAX_SHOW_COUNT 4, positions 6 to
            // 9 get levels 3 to 0, and level 3 is scaled to 1 - 0.05 × 3 = 0.85 and moved down 3 ×
            // TRANS_Y_GAP.
            int level = itemCount - position - 1;
            view.setScaleX(1 - CardLayoutInit.SCALE_GAP * level);
            view.setScaleY(1 - CardLayoutInit.SCALE_GAP * level);
            view.setTranslationY(CardLayoutInit.TRANS_Y_GAP * level);
            if (level == 0) {
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            mItemTouchHelper.startSwipe(mRecyclerView.getChildViewHolder(v));
                        }
                        return false;
                    }
                });
            } else {
                // Views come back from the recycler and may carry the touch listener from a time
                // they were on top, so lower cards have it cleared.
                view.setOnTouchListener(null);
            }
        }
    }
}
