/*
 * Home tab fragment showing a swipeable card stack of recommended products and a bargain strip,
 * both fed by HomeApi.getColumnProducts. The view is built once and kept in rootView, so later
 * onCreateView calls reuse it without reloading. loadData with column 5 refills productList, the
 * one list shared by the adapter and the swipe callback, while column 7 goes straight to the
 * bargain view. Pull-to-refresh repeats both loads after a 1.5-second delay; load-more only closes
 * its indicator.
 */
package com.zm.importmall.module.home.homeview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.widget.ui.BargainRecommendedView;
import com.zm.importmall.auxiliary.widget.ui.MyRecyclerView;
import com.zm.importmall.module.home.Top10Utils.CardLayoutInit;
import com.zm.importmall.module.home.Top10Utils.CardSwipeListener;
import com.zm.importmall.module.home.Top10Utils.OverLayCardLayoutManager;
import com.zm.importmall.module.home.Top10Utils.RenRenCallback;
import com.zm.importmall.module.home.adapter.HomeRecommendHandSlideAdapter;
import com.zm.importmall.module.home.api.HomeApi;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.trade.GoodsDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类
 */
public class HomeClassifyFragment extends BaseFragment {

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private TextView handSlideText;//手滑text
    private BargainRecommendedView bargainView;//烫手货
    private MyRecyclerView recyclerView;
    private List<HomeCommonAPIEntity> productList;
    private HomeRecommendHandSlideAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only while rootView is null keeps the view and its data when the fragment's
        // view is recreated; the two loads run only on first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_classify, null);
            initViews();
            loadData(5);//手滑不释卡（推荐商品）
            loadData(7);//烫手货
        }
        return rootView;
    }

    private void initViews() {
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());

        handSlideText = (TextView) rootView.findViewById(R.id.rlv_home_classify_handSlide_tv);
        bargainView = (BargainRecommendedView) rootView.findViewById(R.id.home_classify_brv);

        recyclerView = (MyRecyclerView) rootView.findViewById(R.id.rlv_home_classify_handSlide);
        // This single list instance is handed to both the adapter and RenRenCallback, so loadData
        // must change it in place with clear and addAll rather than assign a new list, or both
        // would keep the old one.
        productList = new ArrayList<HomeCommonAPIEntity>();
        adapter = new HomeRecommendHandSlideAdapter(getContext(), productList, R.layout.fragment_home_recommend_handslide_item);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        CardLayoutInit.init();
        RenRenCallback callback = new RenRenCallback(recyclerView, adapter, productList);
        callback.setOnSwipedListener(new CardSwipeListener<HomeCommonAPIEntity>() {

            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {

            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, HomeCommonAPIEntity removed, int direction) {
                // Layout position of the swiped card, used to pick a product name from productList
                // for the caption.
                int index = viewHolder.getLayoutPosition();
                //removed:被移除的itemData
                //index:被滑走的元素的位置
                handSlideText.setText("" + productList.get(index).productName);
            }

            @Override
            public void onSwipedClear() {

            }
        });
        // The helper is passed to OverLayCardLayoutManager and then attached to the same
        // RecyclerView, so the swipe callback drives the card stack.
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        recyclerView.setLayoutManager(new OverLayCardLayoutManager(recyclerView, helper));
        helper.attachToRecyclerView(recyclerView);

        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens the product page, passing productId as an int extra under the key
                // "productId".
                Intent intent = new Intent(rootView.getContext(), GoodsDetail.class);
                intent.putExtra("productId", productList.get(position).productId);
                rootView.getContext().startActivity(intent);
            }
        });
    }

    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // After 1500 ms both loads are started and finishRefresh is called at once, not
                // from their callbacks.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadData(5);//手滑不释卡（推荐商品）
                        loadData(7);//烫手货
                        refreshLayout.finishRefresh();
                    }
                }, 1500);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more fetches nothing; it only closes its indicator after 1500 ms.
                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1500);
            }
        };
    }

    /**
     * type is the column id sent to HomeApi; only 5 and 7 are acted on when the response arrives,
     * and any other value is fetched and ignored.
     */
    private void loadData(final int type) {
        HomeApi.getColumnProducts(type, new HomeApi.ProductListCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity> responses) {
                if (type == 5) {
                    //手滑不释卡（推荐商品）
                    productList.clear();
                    productList.addAll(responses);
                    adapter.notifyDataSetChanged();
                    // The caption shows the last item's name, e.g. with three products the one at
                    // index 2; an empty response leaves the previous caption unchanged.
                    if (!productList.isEmpty()) {
                        handSlideText.setText("" + productList.get(productList.size() - 1).productName);
                    }
                } else if (type == 7) {
                    //烫手货
                    bargainView.setData(responses, 0);
                }
            }

            // Failures are swallowed, so the cards and the bargain strip keep their previous
            // content.
            @Override
            public void onError(String msg) {

            }
        });
    }
}
