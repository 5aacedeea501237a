/*
 * Shows one category's goods in a paged grid. loadPage asks ProductSearchApi for a page by
 * categoryId, then either replaces or extends goodsList, the list handed to GoodsGridAdapter. Pull
 * gestures reset pageNumber to 1 or advance it, and a grid tap opens GoodsDetail with that item's
 * productId. setCategoryId has to be called before the view is first created, because the first
 * load runs there.
 */
package com.zm.importmall.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.home.api.ProductSearchApi;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.trade.GoodsDetail;
import com.zm.importmall.module.user.adapter.GoodsGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsClassifyFragment extends BaseFragment{
	private View rootView;
	private SmartRefreshLayout refreshLayout;
	private GridView gridView;
	private List<HomeCommonAPIEntity> goodsList=new ArrayList<>();
	private GoodsGridAdapter goodsAdapter;

	/**
	 * Stays 0 until setCategoryId runs, and is sent as text, e.g. 12 becomes "12".
	 */
	private int categoryId;

	private int pageNumber=1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The inflated view is kept, so initViews and the first page load run only once even if
		// the view is requested again.
		if (rootView==null) {
			rootView=inflater.inflate(R.layout.fragment_goods_classify,null);

			initViews();
			loadPage(pageNumber);
		}

		return rootView;
	}

	private void loadPage(int pageNumber){
		// The parameter hides the field, so the callback tests the page number this request was
		// made for, not the field's later value.
		ProductSearchApi.searchProducts(null, null, categoryId + "", null, pageNumber, new ProductSearchApi.ProductSearchCallback(){
			@Override
			public void onSuccess(List<HomeCommonAPIEntity> entities) {
				// Page 1 clears the list before adding, so a pull-down refresh replaces
				// everything; later pages append, so page 2's items follow page 1's.
				if (pageNumber==1) {
					goodsList.clear();
					goodsList.addAll(entities);
					goodsAdapter.notifyDataSetChanged();
				}else {
					goodsList.addAll(entities);
					goodsAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String msg) {
				// A failed load-more is rolled back so the next pull asks for the same page again.
				if (GoodsClassifyFragment.this.pageNumber > 1)
					GoodsClassifyFragment.this.pageNumber--;
				ToastUtils.showToast(msg);
			}
		});
	}

	private void initViews(){
		refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh_ly);
		refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());
		gridView = (GridView) rootView.findViewById(R.id.fragment_goods_classify_gv);
		goodsAdapter = new GoodsGridAdapter(rootView.getContext(), goodsList, R.layout.fragment_my_goods_item);
		gridView.setAdapter(goodsAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(rootView.getContext(), GoodsDetail.class);
				// position is used as an index into goodsList, the same list given to the adapter.
				intent.putExtra("productId",goodsList.get(position).productId);
				rootView.getContext().startActivity(intent);
			}
		});
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public OnRefreshLoadmoreListener createRefreshListener() {
		return new OnRefreshLoadmoreListener() {
			@Override
			public void onRefresh(RefreshLayout layout) {
				//下拉加载
				gridView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Resetting to 1 makes the callback clear the list rather than append.
						pageNumber=1;
						loadPage(pageNumber);
						refreshLayout.finishRefresh();
					}
				}, 1500);
			}

			@Override
			public void onLoadmore(RefreshLayout layout) {
				//上拉加载
				gridView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Advancing before the load means page 1 is followed by page 2, then 3,
						// each appended.
						pageNumber++;
						loadPage(pageNumber);
						refreshLayout.finishLoadmore();
					}
				}, 1500);
			}
		};
	}

}
