package com.zm.importmall.auxiliary.widget.listener;

import android.view.View;

import com.zm.importmall.R;

/**
 * Passes on at most one click per 1500 ms for each view, keeping the last accepted time in the
 * view's R.id.time tag.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (null != v.getTag(R.id.time)) {
            long oldClickTime = (Long) v.getTag(R.id.time);
            long clickTime = System.currentTimeMillis();
            // The comparison is strictly greater, and dropped clicks do not update the tag. Clicks
            // at 0, 1000 and 1600 ms run only at 0 and 1600.
            if (clickTime - oldClickTime > 1500) {
                v.setTag(R.id.time, clickTime);
                onViewClicked(v);
            }
        } else {
            v.setTag(R.id.time, System.currentTimeMillis());
            onViewClicked(v);
        }
    }

    protected abstract void onViewClicked(View v);
}
