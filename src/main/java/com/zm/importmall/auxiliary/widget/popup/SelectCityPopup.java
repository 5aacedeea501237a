/*
 * Full-screen popup for picking a three-level address, stepping through province, city and county
 * tabs in a ViewPager. Each level is a RecyclerView backed by a CityAdapter, filled by loadSchools
 * from SchoolApi with a letter code taken from the item picked one level up. currentTab decides
 * what onItemPicked does with a picked name: it writes that tab's label, grows the pager by one
 * page and loads the next list. The OK button passes the three labels, joined into one string, to
 * the listener only after a county is chosen.
 */
package com.zm.importmall.auxiliary.widget.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.community.SchoolApi;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.entity.School;

import java.util.ArrayList;
import java.util.List;

public class SelectCityPopup extends PopupWindow implements View.OnClickListener {

    private View contentView;
    private Context context;

    private TextView tvProvince;
    private TextView tvCity;
    private TextView tvCounty;
    private TextView tvOk;

    private View lineProvince;
    private View lineCity;
    private View lineCounty;

    private View layoutCity;
    private View layoutCounty;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * pageViews caches the pages built so far (0 province, 1 city, 2 county). pageTitles holds
     * only null entries, and its size is the pager's page count.
     */
    private List<View> pageViews;
    private List<String> pageTitles;

    /**
     * loadSchools clears and refills these lists in place rather than replacing them, then
     * notifies the matching adapter.
     */
    private List<School> provinces = new ArrayList<School>();
    private List<School> cities = new ArrayList<School>();
    private List<School> counties = new ArrayList<School>();
    /**
     * cityLetter comes from the picked province and is used to load cities. countyLetter comes
     * from the picked city and is used to load counties.
     */
    private String cityLetter;
    private String countyLetter;

    /**
     * Index 0 to 2 of the active level; it drives onItemPicked and the underline.
     */
    private int currentTab = 0;
    private CityAdapter provinceAdapter;
    private CityAdapter cityAdapter;
    private CityAdapter countyAdapter;

    private OnCitySelectedListener listener;

    /**
     * initViews runs before setContentView because it looks views up in the inflated contentView
     * directly. A non-null background together with focusable and outside-touchable lets outside
     * touches and the back key reach the popup.
     */
    public SelectCityPopup(Context context) {
        super(context);

        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.popup_select_city, null);

        initViews();

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());

        setAnimationStyle(R.style.orderPopupAnimation);
    }

    /**
     * Shows at the bottom only when not already showing, so repeated calls do not stack popups.
     */
    public void showAtBottom(View layout) {
        if (!this.isShowing()) {
            this.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
        }
    }

    private void initViews() {
        contentView.findViewById(R.id.view_select_city).setOnClickListener(this);
        tvProvince = (TextView) contentView.findViewById(R.id.tv_select_city_province);
        tvCity = (TextView) contentView.findViewById(R.id.tv_select_city_city);
        tvCounty = (TextView) contentView.findViewById(R.id.tv_select_city_county);
        tvOk = (TextView) contentView.findViewById(R.id.tv_select_city_ok);

        tvProvince.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvCounty.setOnClickListener(this);
        tvOk.setOnClickListener(this);

        layoutCity = contentView.findViewById(R.id.ll_select_city_city);
        layoutCounty = contentView.findViewById(R.id.ll_select_city_county);

        lineProvince = contentView.findViewById(R.id.view_line1);
        lineCity = contentView.findViewById(R.id.view_line2);
        lineCounty = contentView.findViewById(R.id.view_line3);


        initAdapters();

        viewPager = (ViewPager) contentView.findViewById(R.id.vp_select_city);
        pageViews = new ArrayList<View>();
        pageTitles = new ArrayList<String>();
        // The pager starts with one page, the province list.
        pageTitles.add(null);
        initPager();
        // Swiping updates currentTab, so a later pick on that page is handled for that page's
        // level.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                updateTabIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each listener sets currentTab to its own level before onItemPicked, so picking again on an
     * earlier tab after swiping back re-runs that level. notifyDataSetChanged redraws the list so
     * bindItem recolours the highlight.
     */
    void initAdapters() {
        provinceAdapter = new CityAdapter(context, provinces, R.layout.popup_select_city_item);
        provinceAdapter.setTabIndex(0);
        provinceAdapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                provinceAdapter.notifyDataSetChanged();
                currentTab = 0;
                // Stored before onItemPicked because that call immediately loads the cities with
                // this code. countyLetter is reset because the old city choice no longer applies.
                cityLetter = provinces.get(position).letter;
                countyLetter = "-1";
                onItemPicked(provinces.get(position).name);
            }
        });

        cityAdapter = new CityAdapter(context, cities, R.layout.popup_select_city_item);
        cityAdapter.setTabIndex(1);
        cityAdapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                cityAdapter.notifyDataSetChanged();
                currentTab = 1;
                // Stored first so onItemPicked can load the counties of this city.
                countyLetter = cities.get(position).letter;
                onItemPicked(cities.get(position).name);
            }
        });

        countyAdapter = new CityAdapter(context, counties, R.layout.popup_select_city_item);
        countyAdapter.setTabIndex(2);
        countyAdapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                countyAdapter.notifyDataSetChanged();
                onItemPicked(counties.get(position).name);
                currentTab = 2;
            }
        });

    }

    /**
     * Builds a fresh adapter on each call so the pager re-reads getCount after pageTitles changes.
     * instantiateItem reuses cached views and creates one only when the position is past the
     * cache; pages are created in order, so the new view is appended at that position.
     */
    private void initPager() {
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return pageTitles.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View rootView;
                if (pageViews.size() <= position) {
                    rootView = createPageView();
                    pageViews.add(rootView);
                } else {
                    rootView = pageViews.get(position);
                }
                container.addView(rootView);
                return rootView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Picking the label already shown returns early, so nothing reloads. From tab 0, the page list
     * is trimmed to one page and one is added, giving two: 3 pages lose indices 2 and 1, leaving
     * 1, and the add makes 2. From tab 1 it ends at three pages. Tab 2 only sets the county label
     * and turns OK red.
     */
    private void onItemPicked(String newcitySelected) {
        if (currentTab == 0) {
            if (newcitySelected.equals(tvProvince.getText().toString().trim())) {
                return; // nothing to do
            }
            currentTab = 1;
            // With an empty name the labels keep their old text, but the tab still advances and
            // the next list loads.
            if (!TextUtils.isEmpty(newcitySelected)) {
                tvProvince.setText(newcitySelected);
                tvCity.setText("城市");
                tvCounty.setText("区县");
            }

            lineProvince.setVisibility(View.GONE);
            layoutCity.setVisibility(View.VISIBLE);
            lineCity.setVisibility(View.VISIBLE);
            layoutCounty.setVisibility(View.VISIBLE);
            lineCounty.setVisibility(View.GONE);

            // The county tab stays grey until a city has been picked.
            tvCounty.setTextColor(context.getResources().getColor(R.color.color_999999));

            int pageSize = pageTitles.size();
            if (pageSize == 3) {
                pageTitles.remove(2);
                pageTitles.remove(1);
            } else if (pageSize == 2) {
                pageTitles.remove(1);
            }
            pageTitles.add(null);
            initPager();

            viewPager.setCurrentItem(1);
            loadSchools(cityLetter, cityAdapter, cities);
        } else if (currentTab == 1) {
            if (newcitySelected.equals(tvCity.getText().toString().trim())) {
                return; // nothing to do
            }
            currentTab = 2;
            if (!TextUtils.isEmpty(newcitySelected)) {
                tvCity.setText(newcitySelected);
                tvCounty.setText("区县");
            }
            lineCity.setVisibility(View.GONE);
            lineCounty.setVisibility(View.VISIBLE);
            // The county tab turns dark once a city is chosen, showing that it can now be picked.
            tvCounty.setTextColor(context.getResources().getColor(R.color.color_333333));

            if (pageTitles.size() == 3) {
                pageTitles.remove(2);
            }
            pageTitles.add(null);
            initPager();

            viewPager.setCurrentItem(2);
            loadSchools(countyLetter, countyAdapter, counties);
        } else if (currentTab == 2) {
            if (newcitySelected.equals(tvCounty.getText().toString().trim())) {
                return; // nothing to do
            }
            tvOk.setTextColor(context.getResources().getColor(R.color.color_FF3D3D));
            if (!TextUtils.isEmpty(newcitySelected)) {
                tvCounty.setText(newcitySelected);
            }

        }
    }

    /**
     * Shows the one underline matching currentTab; a value outside 0 to 2 changes nothing.
     */
    private void updateTabIndicator() {
        if (currentTab == 0) {
            lineProvince.setVisibility(View.VISIBLE);
            lineCity.setVisibility(View.GONE);
            lineCounty.setVisibility(View.GONE);
        } else if (currentTab == 1) {
            lineProvince.setVisibility(View.GONE);
            lineCity.setVisibility(View.VISIBLE);
            lineCounty.setVisibility(View.GONE);
        } else if (currentTab == 2) {
            lineProvince.setVisibility(View.GONE);
            lineCity.setVisibility(View.GONE);
            lineCounty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On success, replaces target's contents and refreshes the adapter. On error, shows the
     * message as a toast and leaves the list as it was.
     */
    public void loadSchools(String letter, final CityAdapter adapter, final List<School> target) {
        SchoolApi.getCities(letter, new SchoolApi.SchoolListCallback() {
            @Override
            public void onSuccess(List<School> list) {
                target.clear();
                target.addAll(list);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg) {
                ToastUtils.showToast(errMsg);
            }

        });
    }

    /**
     * Chooses the level by how many pages already exist. Only the province page loads here, with
     * an empty letter; the city and county lists are loaded by onItemPicked.
     */
    private View createPageView() {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        if (pageViews.size() == 0) {
            recyclerView.setAdapter(provinceAdapter);
            loadSchools("", provinceAdapter, provinces);
        } else if (pageViews.size() == 1) {
            recyclerView.setAdapter(cityAdapter);
        } else if (pageViews.size() == 2) {
            recyclerView.setAdapter(countyAdapter);
        }
        return recyclerView;
    }

    /**
     * The backdrop view dismisses the popup. The city tab label switches only once at least one
     * page exists, and the county tab label only once the pager has three pages.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_select_city:
                dismiss();
                break;
            case R.id.tv_select_city_province:
                if (currentTab != 0) {
                    currentTab = 0;
                    updateTabIndicator();
                    viewPager.setCurrentItem(currentTab);
                }
                break;
            case R.id.tv_select_city_city:
                if (currentTab != 1 && pageViews.size() >= 1) {
                    currentTab = 1;
                    updateTabIndicator();
                    viewPager.setCurrentItem(currentTab);
                }
                break;
            case R.id.tv_select_city_county:
                if (currentTab != 2 && pageTitles.size() >= 3) {
                    currentTab = 2;
                    updateTabIndicator();
                    viewPager.setCurrentItem(currentTab);
                }
                break;
            case R.id.tv_select_city_ok:
                // Complete only once a county has replaced the 区县 placeholder.
                if (currentTab == 2 && !"区县".equals(tvCounty.getText().toString())) {
                    dismiss();
                    if (listener != null) {
                        // Dismisses first, then reports the labels joined by two spaces, such as
                        // "A  B  C".
                        listener.onCitySelected(
                                tvProvince.getText().toString() + "  " +
                                tvCity.getText().toString() + "  " +
                                tvCounty.getText().toString());
                    }
                } else {
                    ToastUtils.showToast("请选择完整的地址");
                }
                break;
        }
    }

    /**
     * Receives the province, city and county labels as one string.
     */
    public interface OnCitySelectedListener {
        void onCitySelected(String citySelected);
    }

    public void setOnSelectedListener(OnCitySelectedListener l) {
        this.listener = l;
    }

    /**
     * Highlights the row whose name equals the current label of its own tab. tabIndex stays -1,
     * with no highlight, until setTabIndex is called.
     */
    class CityAdapter extends CommonRecyclerAdapter<School> {

        private String selectedLetter;
        private List<School> schools;
        private int tabIndex = -1;

        public CityAdapter(Context context, List<School> schools, int layoutId) {
            super(context, schools, layoutId);
            this.schools = schools;
        }

        public void setTabIndex(int index) {
            this.tabIndex = index;
        }

        @Override
        public void bindItem(RecyclerViewHolder holder, School item, int position) {
            TextView tvItem = (TextView) holder.findView(R.id.tv_select_city_item);
            tvItem.setText(item.name);
            tvItem.setTextColor(context.getResources().getColor(R.color.color_333333));
            if (tabIndex == 0 && item.name.equals(tvProvince.getText().toString().trim())) {
                tvItem.setTextColor(context.getResources().getColor(R.color.color_FF3D3D));
                selectedLetter = item.letter;
            } else if (tabIndex == 1 && item.name.equals(tvCity.getText().toString().trim())) {
                tvItem.setTextColor(context.getResources().getColor(R.color.color_FF3D3D));
                selectedLetter = item.letter;
            } else if (tabIndex == 2 && item.name.equals(tvCounty.getText().toString().trim())) {
                tvItem.setTextColor(context.getResources().getColor(R.color.color_FF3D3D));
                selectedLetter = item.letter;
            }
        }
    }

}
