/*
 * Drives a swipeable card stack through ItemTouchHelper: cards may only be swiped left or right
 * and never dragged. A finished swipe rotates the swiped item to index 0 of the shared list in
 * place, refreshes the adapter, then tells the optional listener. While a card is being dragged,
 * onChildDraw rescales and shifts every lower card by the CardLayoutInit gaps in step with the
 * swipe's progress. It also reports a signed progress ratio to the listener.
 */
package com.zm.importmall.module.home.Top10Utils;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.List;

/**
 * 卡片滑动：顶上的卡片可以向左右滑走，滑走的卡片放到最底下，所以卡片永远滑不完。
 * 数据列表和适配器共用同一个 List，这里只在原地修改它。
 */
public class RenRenCallback<T> extends ItemTouchHelper.Callback {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private List<T> mData;
    /**
     * Optional; when it is null, swipes still rotate the list but nothing is reported.
     */
    private CardSwipeListener<T> mListener;

    public RenRenCallback(RecyclerView rv, RecyclerView.Adapter adapter, List<T> data) {
        this.mRecyclerView = rv;
        this.mAdapter = adapter;
        this.mData = data;
    }

    public void setOnSwipedListener(CardSwipeListener<T> listener) {
        this.mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags are 0, so cards cannot be reordered by a long press; swipe flags allow left
        // and right only, so vertical swipes are ignored.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * The swiped (top, last) item moves to index 0 before the listener runs, so the holder's old
     * layout position now holds the new top card.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The layout position can be -1 or past the end if the list changed under the holder; the
        // guard then leaves the data untouched.
        int position = viewHolder.getLayoutPosition();
        if (position < 0 || position >= mData.size()) {
            return;
        }
        // Example: with [A, B, C] and C swiped from position 2, the list becomes [C, A, B] and its
        // size stays the same.
        T removed = mData.remove(position);
        mData.add(0, removed);
        // Every position shifts by one, so a full refresh rebinds all cards.
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSwiped(viewHolder, removed, direction);
            if (mData.isEmpty()) {
                mListener.onSwipedClear();
            }
        }
    }

    /**
     * While the top card moves, the cards below grow towards the size and place of the level
     * above them.
     */
    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Example: a width of 1080 px and the default threshold of 0.5 give 540 px.
        float threshold = recyclerView.getWidth() * getSwipeThreshold(viewHolder);
        // With dX = -270 and a threshold of 540, fraction is 0.5; past 540 it stays at 1. A zero
        // width gives 0 and avoids dividing by zero.
        float fraction = threshold > 0 ? Math.min(1f, Math.abs(dX) / threshold) : 0f;
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = recyclerView.getChildAt(i);
            // The last child is drawn on top and is level 0; with 4 children, index 0 is level 3.
            int level = childCount - i - 1;
            // The top card keeps the swipe translation that super applied.
            if (level > 0) {
                // At fraction 1, level 1 reaches the full scale of level 0; halfway through the
                // swipe it is at 1 - SCALE_GAP * 0.5.
                float scale = 1 - CardLayoutInit.SCALE_GAP * (level - fraction);
                child.setScaleX(scale);
                child.setScaleY(scale);
                child.setTranslationY(CardLayoutInit.TRANS_Y_GAP * (level - fraction));
            }
        }
        if (mListener != null && threshold > 0) {
            // This ranges from -1 for a full left swipe to 1 for a full right swipe; dX = -270
            // gives -0.5. A dX of 0 is reported as RIGHT.
            float ratio = Math.max(-1f, Math.min(1f, dX / threshold));
            mListener.onSwiping(viewHolder, ratio, dX < 0 ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
        }
    }
}
