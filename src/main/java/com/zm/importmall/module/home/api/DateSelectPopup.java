/*
 * Shows a full-width drop-down list of DateSelectEntity rows under an anchor view. When a row is
 * tapped, the popup reports its position to the registered listener, moves the highlight to that
 * row and closes itself. setOnDateSelectListener must be called before the user can tap, because
 * the click handler calls the listener without a null check.
 */
package com.zm.importmall.module.home.api;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.module.home.adapter.DateSelectPopAdapter;
import com.zm.importmall.module.home.entity.DateSelectEntity;

import java.util.List;

public class DateSelectPopup extends PopupWindow {
    private Context mContext;
    private View mContentView;
    private List<DateSelectEntity> mInfoList;
    private DateSelectPopAdapter adapter;
    private RecyclerView recyclerView;
    private DateSelectListener mListener;

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param infoList 数据集合
     */
    public DateSelectPopup(Context context, List<DateSelectEntity> infoList) {
        super(context);

        this.mContext = context;
        this.mInfoList = infoList;

        // Inflating with a null parent drops the root's layout params. The popup's size comes from
        // setWidth and setHeight below instead.
        mContentView = LayoutInflater.from(context).inflate(R.layout.select_pop_view, null);

        // Depends on mContentView and mInfoList being assigned just above.
        initRecyclerView();
        setContentView(mContentView);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true); //设置PopupWindow可获得焦点
        setOutsideTouchable(true); //设置PopupWindow外部可触摸
        setBackgroundDrawable(new BitmapDrawable());//要为popWindow设置一个背景才有效
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        //适配器
        adapter = new DateSelectPopAdapter(mContentView.getContext(), mInfoList, R.layout.date_select_pop_rl_item);

        recyclerView = (RecyclerView) mContentView.findViewById(R.id.select_pop_view_rl);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        recyclerView.setAdapter(adapter); //设置适配器

        // Each new popup starts with the first row highlighted, whatever was chosen before.
        adapter.setSelectedPosition(0);
        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener is notified before the highlight changes and before the popup
                // closes.
                mListener.onDateSelected(position);
                adapter.setSelectedPosition(position);
                // Rebinding every row clears the previous row's highlight as well as drawing the
                // new one.
                adapter.notifyDataSetChanged();
                dismissIfShowing();
            }
        });
    }

    /**
     * 显示PopupWindow
     *
     * @param anchor 依附在哪个View之下
     */
    public void show(View anchor) {
        // Skips showAsDropDown when already visible, so repeated taps on the anchor don't try to
        // show it twice.
        if (!this.isShowing()) {
            showAsDropDown(anchor);
        }
    }

    /**
     * 取消PopupWindow
     */
    public void dismissIfShowing() {
        if (this.isShowing()) {
            dismiss();
        }
    }

    public void setOnDateSelectListener(DateSelectListener mListener) {
        this.mListener = mListener;
    }

    /**
     * PopupWindow选择对外开放的接口
     */
    public interface DateSelectListener {
        void onDateSelected(int position);
    }
}
