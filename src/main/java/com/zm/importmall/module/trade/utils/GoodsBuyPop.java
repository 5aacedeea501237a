/*
 * Bottom-anchored popup that shows a product's image, price, group type and code, and lets the
 * user pick a purchase quantity. The constructor inflates the layout and wires the buttons before
 * installing it as content. bindData fills the views from a GoodsDetailEntity, and showAtBottom
 * displays the popup. The confirm button hands the current count to the listener registered
 * through setOnBuyConfirmListener. The count starts at one and carries over between shows of the
 * same instance.
 */
package com.zm.importmall.module.trade.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.module.trade.entity.GoodsDetailEntity;

public class GoodsBuyPop extends PopupWindow {
    private Context context;
    private View contentView;
    private ImageView imageView;
    private TextView countTv;
    private TextView priceTv;
    private TextView typeTv;
    private TextView codeTv;
    private BuyConfirmListener confirmListener;
    /**
     * Chosen quantity; it starts at 1 to match the label set in initViews, and bindData never
     * resets it.
     */
    private int count = 1;

    public interface BuyConfirmListener {
        void onConfirm(int buyCount);
    }

    public GoodsBuyPop(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.goods_buy_pop_view, null);
        initViews();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background is set alongside setOutsideTouchable because, on older platform
        // versions, a PopupWindow without one does not dismiss on outside touches.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.GoodsBuyPopupWindow);
    }

    private void initViews() {
        imageView = contentView.findViewById(R.id.goods_buy_pop_img);
        countTv = contentView.findViewById(R.id.goods_buy_pop_nub_tv);
        countTv.setText(1 + "");
        priceTv = contentView.findViewById(R.id.goods_buy_pop_price);
        typeTv = contentView.findViewById(R.id.goods_buy_pop_type);
        codeTv = contentView.findViewById(R.id.goods_buy_pop_nub);
        contentView.findViewById(R.id.goods_buy_pop_close).setOnClickListener(clickListener);
        contentView.findViewById(R.id.goods_buy_pop_success).setOnClickListener(clickListener);
        contentView.findViewById(R.id.goods_buy_pop_remove).setOnClickListener(clickListener);
        contentView.findViewById(R.id.goods_buy_pop_add).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.goods_buy_pop_close) {
                dismiss();
            } else if (view.getId() == R.id.goods_buy_pop_success) {
                // setOnBuyConfirmListener must have been called first, since the listener is used
                // without a null check; the popup stays open after confirming.
                confirmListener.onConfirm(count);
            } else if (view.getId() == R.id.goods_buy_pop_remove) {
                decreaseCount();
            } else if (view.getId() == R.id.goods_buy_pop_add) {
                increaseCount();
            }
        }
    };

    /**
     * No upper bound is checked here; each tap adds one and refreshes the label.
     */
    private void increaseCount() {
        count++;
        countTv.setText("" + count);
    }

    // The count never drops below one
    private void decreaseCount() {
        if (count > 1) {
            count--;
            countTv.setText("" + count);
        }
    }

    /**
     * Null input leaves the views untouched; when goodsDetails is non-null, getBuyDirection must
     * be too, because its buyerNum is read directly.
     */
    public void bindData(GoodsDetailEntity goodsDetails) {
        if (goodsDetails != null) {
            // Prefer the first banner image, fall back to the product picture
            if (goodsDetails.banners != null && !goodsDetails.banners.isEmpty() && goodsDetails.banners.get(0) != null) {
                ImageLoader.loadRoundImage(goodsDetails.banners.get(0), imageView, 4);
            } else {
                ImageLoader.loadRoundImage(goodsDetails.picture, imageView, 4);
            }
            // The double is concatenated as is, so 12.5 shows as ¥12.5 and 12 shows as ¥12.0.
            priceTv.setText("¥" + goodsDetails.discountPrice);
            // A buyer count of 1 selects the single-buyer text; any other value, such as 3, is
            // embedded in the label, giving 团购类型:3人购.
            typeTv.setText((goodsDetails.getBuyDirection.buyerNum == 1) ? "团购类型:单人购" : "团购类型:" + goodsDetails.getBuyDirection.buyerNum + "人购");
            codeTv.setText("商品编号:" + goodsDetails.productCode);
        }
    }

    /**
     * Does nothing while already showing; otherwise it places the popup at the bottom centre of
     * the anchor's window with no offset.
     */
    public void showAtBottom(View anchorView) {
        if (!isShowing()) {
            showAtLocation(anchorView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void setOnBuyConfirmListener(BuyConfirmListener listener) {
        confirmListener = listener;
    }
}
