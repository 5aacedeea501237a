/*
 * Shows a goods grid under a sort bar with three tabs: default order, price and a date filter.
 * Tapping a tab updates sortOrder and the tab colours and arrows. The date tab opens a
 * DateSelectPopup; the chosen index is stored in selectedDateIndex and applied when the popup is
 * dismissed. Every change ends in loadGoods with the current sortOrder and selectedDateIndex.
 * onCreate must bind the tab views before the popup is built, since its dismiss listener touches
 * dateText and dateIcon.
 */
package com.zm.importmall.module.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.module.home.api.DateSelectPopup;
import com.zm.importmall.module.home.api.ProductSearchApi;
import com.zm.importmall.module.home.entity.DateSelectEntity;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.user.adapter.GoodsGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsClassifyFiltrateActivity extends BaseActivity {

	/**
	 * Resolved colours and drawable ids, filled once in initTabViews before any listener can fire.
	 */
	private int selectedColor, normalColor, defaultArrowIcon, ascArrowIcon, descArrowIcon, dateArrowNormal, dateArrowUp, dateArrowDown;

	private TextView defaultSortText, priceSortText, dateText;
	private ImageView defaultSortIcon, dateIcon;
	private LinearLayout sortLayout;
	private DateSelectPopup datePopup;

	private SmartRefreshLayout refreshLayout;
	private GridView gridView;
	private List<HomeCommonAPIEntity> goodsList = new ArrayList<>();
	private GoodsGridAdapter goodsAdapter;

	private List<DateSelectEntity> dateList = new ArrayList<>();

	/**
	 * sortOrder is 0 for default order and alternates between 1 and 2 on price taps;
	 * selectedDateIndex 0 means no date filter.
	 */
	private int sortOrder = 0,selectedDateIndex=0;

	private int page = 1;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_filtrate_classify);
		initTabViews();
		initListViews();

		initDateData();
		loadGoods(sortOrder,selectedDateIndex);
	}

	private void initDateData() {
		// Fills dateList with five entries sharing the same date text; the popup is built only
		// when the list is non-empty.
		for (int i=0;i<5;i++){
			DateSelectEntity entity=new DateSelectEntity();
			entity.date="一年";
			dateList.add(entity);
		}

		if (dateList != null && dateList.size()>0){
			datePopup=new DateSelectPopup(this,dateList);
			datePopup.setOnDateSelectListener(dateSelectListener);
			datePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Index 0 resets the tab to its plain label, grey colour and neutral arrow.
					// Any other index shows that entry's date in red with a down arrow; for
					// example, picking index 3 shows dateList.get(3).date.
					if (selectedDateIndex==0){
						dateText.setText("效期");
						dateText.setTextColor(normalColor);
						dateIcon.setImageResource(dateArrowNormal);
					}else {
						dateText.setText(dateList.get(selectedDateIndex).date+"");
						dateText.setTextColor(selectedColor);
						dateIcon.setImageResource(dateArrowDown);
					}

					// The reload runs on every dismissal, whether or not the selection changed.
					loadGoods(sortOrder,selectedDateIndex);
				}
			});
		}
	}

	private void initTabViews() {
		selectedColor = getResources().getColor(R.color.color_FF3D3D);
		normalColor = getResources().getColor(R.color.color_666666);
		defaultArrowIcon = R.mipmap.arrow_up_down_grey_iv;
		ascArrowIcon = R.mipmap.arrow_up_down_up_red_iv;
		descArrowIcon = R.mipmap.arrow_up_down_down_red_iv;
		dateArrowNormal = R.mipmap.arrow_down_grey_iv;
		dateArrowUp = R.mipmap.arrow_up_red_iv;
		dateArrowDown = R.mipmap.arrow_down_red_iv;

		defaultSortText = (TextView) findViewById(R.id.activity_goods_filtrate_classify_tv1);
		priceSortText = (TextView) findViewById(R.id.activity_goods_filtrate_classify_tv2);
		dateText = (TextView) findViewById(R.id.activity_goods_filtrate_classify_tv3);

		defaultSortIcon = (ImageView) findViewById(R.id.activity_goods_filtrate_classify_iv1);
		dateIcon = (ImageView) findViewById(R.id.activity_goods_filtrate_classify_iv2);
		sortLayout=(LinearLayout)findViewById(R.id.activity_goods_filtrate_classify_ll);

		defaultSortText.setOnClickListener(tabClickListener);
		findViewById(R.id.activity_goods_filtrate_classify_ll2).setOnClickListener(tabClickListener);
		findViewById(R.id.activity_goods_filtrate_classify_ll3).setOnClickListener(tabClickListener);
	}

	private void initListViews() {
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_ly);
		refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());
		gridView = (GridView) findViewById(R.id.activity_goods_filtrate_classify_gv);
		goodsAdapter = new GoodsGridAdapter(GoodsClassifyFiltrateActivity.this, goodsList, R.layout.fragment_my_goods_item);
		gridView.setAdapter(goodsAdapter);
	}

	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.activity_goods_filtrate_classify_tv1) {
				if (!defaultSortText.getTextColors().equals(selectedColor)) {
					defaultSortText.setTextColor(selectedColor);
					priceSortText.setTextColor(normalColor);
					defaultSortIcon.setImageResource(defaultArrowIcon);
				}
				// A tap on the default tab always resets sortOrder to 0, so the next price tap
				// starts again at 1.
				sortOrder = 0;
				loadGoods(sortOrder,selectedDateIndex);
			} else if (view.getId() == R.id.activity_goods_filtrate_classify_ll2) {
				// Price taps cycle the arrow. From default, the first tap gives 1 with the up
				// arrow; each further tap then swaps between 2 (down arrow) and 1 (up arrow), e.g.
				// 0 → 1 → 2 → 1.
				if (sortOrder == 0) {
					defaultSortText.setTextColor(normalColor);
					priceSortText.setTextColor(selectedColor);
					defaultSortIcon.setImageResource(ascArrowIcon);
					sortOrder = 1;
				} else if (sortOrder == 1) {
					defaultSortIcon.setImageResource(descArrowIcon);
					sortOrder = 2;
				}else if (sortOrder==2){
					defaultSortIcon.setImageResource(ascArrowIcon);
					sortOrder =1;
				}
				loadGoods(sortOrder,selectedDateIndex);
			} else if (view.getId() == R.id.activity_goods_filtrate_classify_ll3) {

				// While the popup is open the tab shows red with an up arrow; the dismiss listener
				// then sets its final look.
				dateText.setTextColor(selectedColor);
				dateIcon.setImageResource(dateArrowUp);

				datePopup.show(sortLayout);
			}
		}
	};

	private DateSelectPopup.DateSelectListener dateSelectListener=new DateSelectPopup.DateSelectListener() {
		@Override
		public void onDateSelected(int position) {
			// Only stores the index; the tab label and reload wait for the popup's dismiss
			// listener.
			selectedDateIndex=position;
		}
	};

	/**
	 * All tab taps and popup dismissals end here with the current sort and date choice; the
	 * refresh reloads page 1 with them.
	 */
	private void loadGoods(int sortOrder,int dateIndex) {
		refreshLayout.autoRefresh();
	}

	/**
	 * The sort order goes out as the sort option. Page 1 replaces the grid, later pages append.
	 */
	private void loadPage(final int page) {
		ProductSearchApi.searchProducts(null, null, null, sortOrder + "", page, new ProductSearchApi.ProductSearchCallback() {
			@Override
			public void onSuccess(List<HomeCommonAPIEntity> resultList) {
				if (page == 1) {
					goodsList.clear();
				}
				goodsList.addAll(resultList);
				goodsAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String message) {

			}
		});
	}

	public OnRefreshLoadmoreListener createRefreshListener() {
		// Both callbacks post a Runnable on gridView that loads a page and then calls back into
		// refreshLayout after 1500 ms.
		return new OnRefreshLoadmoreListener() {
			@Override
			public void onRefresh(RefreshLayout layout) {
				//下拉加载
				gridView.postDelayed(new Runnable() {
					@Override
					public void run() {
						page = 1;
						loadPage(page);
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
						page++;
						loadPage(page);
						refreshLayout.finishLoadmore();
					}
				}, 1500);
			}
		};
	}
}
