/*
 * Bottom sheet for choosing a refund or return reason from four fixed rows, with an optional
 * free-text description. Unlike the other dialogs here, it sets its content view and finds its
 * views in the constructor, so everything exists before the first show. The selectedPosition field
 * is shared: row binding draws the selected icon from it, row clicks change it, showWithType
 * resets it to 0, and the OK button reports it as a 1-based id string together with the trimmed
 * text.
 */
package com.zm.importmall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:申请退货弹框
 */

public class OrderReturnGoodsDialog extends Dialog {

    private Context context;
    private TextView titleView;
    private TextView okButton;
    private EditText descriptionInput;
    private RecyclerView recyclerView;
    private CommonRecyclerAdapter<String> reasonAdapter;
    private OnReasonSelectedListener reasonListener;
    /**
     * 0-based index of the chosen row; the OK button increments it in place when it reports it.
     */
    private int selectedPosition = 0;
    private List<String> reasons;
    /**
     * The last type passed to showWithType; the texts are applied from the argument directly.
     */
    private int type;

    public OrderReturnGoodsDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        setContentView(R.layout.popup_order_return_goods);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.alpha = 1;
        // Full width at the bottom, with the height taken from the content.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        initViews();
    }

    public void showWithType(int type) {
        // Ignored while the dialog is already showing, so the selection and texts are left alone.
        if (!isShowing()) {
            this.type = type;
            // Reset before show so the first reason is preselected each time the dialog opens;
            // the rows are rebound so their icons show that reset.
            selectedPosition = 0;
            reasonAdapter.notifyDataSetChanged();
            show();
            // Type 0 gets the refund title and hint; any other value gets the return-goods ones.
            applyTypeTexts(type);
        }
    }

    public void closeDialog() {
        dismiss();
    }

    private void applyTypeTexts(int type) {
        if (type == 0) {
            titleView.setText("退款原因");
            descriptionInput.setHint("请输入退款原因哦～");
        } else {
            titleView.setText("退货原因");
            descriptionInput.setHint("请输入退货原因哦～");
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_order_return_goods_title);
        okButton = (TextView) findViewById(R.id.tv_order_return_goods_ok);
        descriptionInput = (EditText) findViewById(R.id.et_order_return_goods_desc);

        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onViewClicked(View v) {
                // The dialog closes first, whether or not a listener is set.
                closeDialog();
                if (reasonListener != null) {
                    String input = descriptionInput.getText().toString().trim();
                    if (TextUtils.isEmpty(input)) {
                        // The pre-increment turns the 0-based index into the reported id and also
                        // changes the field: choosing the third row (position 2) reports "3" and
                        // leaves selectedPosition at 3 until showWithType resets it. An empty
                        // trimmed description is passed as "".
                        reasonListener.onReasonSubmit((++selectedPosition) + "", "");
                    } else {
                        reasonListener.onReasonSubmit((++selectedPosition) + "", input);
                    }
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rlv_order_return_goods);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The reasons are fixed in this order, so reported ids 1 to 4 match these four rows.
        reasons = new ArrayList<>();
        reasons.add("发货延迟");
        reasons.add("商家发错货");
        reasons.add("与商品描述不符");
        reasons.add("质量问题");

        reasonAdapter = new CommonRecyclerAdapter<String>(context, reasons, R.layout
                .popup_order_return_goods_item) {
            @Override
            public void bindItem(RecyclerViewHolder holder, String entity, int position) {
                TextView name = (TextView) holder.findView(R.id.tv_return_goods_item_name);
                ImageView selectImage = (ImageView) holder.findView(R.id.iv_return_goods_item_select);
                name.setText(entity);
                // notifyDataSetChanged redraws every row, so exactly one row shows the selected
                // icon while selectedPosition is between 0 and 3.
                if (selectedPosition == position) {
                    selectImage.setImageResource(R.mipmap.return_yes);
                } else {
                    selectImage.setImageResource(R.mipmap.return_no);
                }
            }
        };
        reasonAdapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View item, int position) {
                // Tapping the already selected row does nothing; otherwise every row is rebound to
                // move the icon.
                if (selectedPosition != position) {
                    selectedPosition = position;
                    reasonAdapter.notifyDataSetChanged();
                }
            }
        });
        recyclerView.setAdapter(reasonAdapter);
    }

    public void setReasonListener(OnReasonSelectedListener listener) {
        this.reasonListener = listener;
    }

    public interface OnReasonSelectedListener {
        void onReasonSubmit(String reasonId, String desc);
    }

}
