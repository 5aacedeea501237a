/*
 * Shows the shipping progress of one order, passed in the intent as a Serializable "order" extra:
 * product picture and name, courier with tracking number, delivery address, a timeline of tracking
 * entries and recommended products. onCreate binds the views first because each of the four
 * independent requests writes to views or the adapter from its callback. Timeline rows arrive from
 * AddressApi.loadLogistics as Address objects, and bindItem reads their phone field as a time and
 * their address and city as the text. The adapter draws the shared addresses list, which that
 * callback refills.
 */
package com.zm.importmall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.community.AddressApi;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.auxiliary.widget.ui.GeneralRecommendView;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.home.api.HomeApi;
import com.zm.importmall.module.home.entity.HomeCommonAPIEntity;
import com.zm.importmall.module.user.entity.Address;
import com.zm.importmall.module.user.entity.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderLogisticsActivity extends BaseActivity{
    private GeneralRecommendView recommendView;
    private RecyclerView recyclerView;
    private ImageView photo;
    private TextView stateText;
    private TextView nameText;
    private TextView orderNumberText;
    private TextView userNameText;
    private TextView addressText;

    private CommonRecyclerAdapter<Address> adapter;

    private List<Address> addresses;
    private Order order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_logistics);
        // Yields null when the extra is missing; loadLogistics and bindOrderInfo check for that
        // before using it.
        order = (Order) getIntent().getSerializableExtra("order");
        initViews();
        loadLogistics();
        loadRecommend();
        bindOrderInfo();
        loadExpressInfo();
    }

    private void loadExpressInfo(){
        // The numeric express code is sent as a string to look up the courier name, and on success
        // the label reads "name: tracking number".
        AddressApi.sendCode(order.expressCode + "", new AddressApi.CodeCallback() {
            @Override
            public void onSuccess(String companyName) {
                orderNumberText.setText(companyName + ": " + order.expressNo);
            }
        });
    }

    private void loadRecommend(){
        HomeApi.getRecommendProducts(new HomeApi.ProductListCallback() {
            @Override
            public void onSuccess(List<HomeCommonAPIEntity> response) {
                recommendView.setData(response);
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    private void bindOrderInfo(){
        if (order != null) {
            ImageLoader.loadRoundImage(order.picture, photo, 4);
            // The state label is fixed text and does not come from the order.
            stateText.setText("运输中");
            nameText.setText(order.productName);
            // The address is looked up by the order's addressId only when an order is present.
            loadAddress();
        }
    }

    private void loadAddress(){
        // Only onAddress matters for this lookup; the list callback is left empty.
        AddressApi.loadAddress(order.addressId, new AddressApi.AddressCallback() {
            @Override
            public void onAddressList(List<Address> addresses) {
            }

            @Override
            public void onAddress(Address address) {
                userNameText.setText(address.name + "  " + address.phone);
                addressText.setText(address.city + "  " + address.address);
            }

            @Override
            public void onError(String error) {
                ToastUtils.showToast("获取地址错误");
            }
        });
    }

    private void loadLogistics(){
        if (order != null) {
            AddressApi.loadLogistics(order.orderId, new AddressApi.AddressCallback() {
                @Override
                public void onAddressList(List<Address> list) {
                    // Each result replaces the whole timeline rather than adding to it.
                    addresses.clear();
                    addresses.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onAddress(Address address) {
                }

                @Override
                public void onError(String error) {
                    ToastUtils.showToast(error);
                }
            });
        }
    }


    private void initViews(){
        recommendView = (GeneralRecommendView) findViewById(R.id.grv_order_logistics);
        recommendView.setType(0);
        photo = (ImageView)findViewById(R.id.iv_order_logistics_photo);
        stateText = (TextView)findViewById(R.id.tv_order_logistics_state);
        nameText = (TextView)findViewById(R.id.tv_order_logistics_name);
        orderNumberText = (TextView)findViewById(R.id.tv_order_logistics_orderNumber);
        userNameText = (TextView)findViewById(R.id.tv_order_logistics_userName);
        addressText = (TextView)findViewById(R.id.tv_order_logistics_address);
        recyclerView = (RecyclerView)findViewById(R.id.rlv_order_logistics);
        // This layout manager turns off vertical scrolling for the timeline list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        addresses = new ArrayList<Address>();
        adapter = new CommonRecyclerAdapter<Address>(getApplicationContext(), addresses, R.layout.activity_my_order_logistics_item) {
            @Override
            public void bindItem(RecyclerViewHolder holder, Address item, int position) {
                LinearLayout linearLayout = (LinearLayout)holder.findView(R.id.ll_order_logistics_item);
                TextView time1Text = (TextView)holder.findView(R.id.tv_order_logistics_item_time1);
                TextView time2Text = (TextView)holder.findView(R.id.tv_order_logistics_item_time2);
                ImageView circle = (ImageView)holder.findView(R.id.iv_order_logistics_item_circle);
                TextView valueText = (TextView)holder.findView(R.id.tv_order_logistics_item_value);
                View last = holder.findView(R.id.ll_order_logistics_item_line2_layout);
                // The entry's phone field is parsed as a date-time string into millis. It is then
                // shown in two lines, as MM/dd and HH:mm, in the default time zone and locale.
                long mills = DateJsonUtils.parseDateTimeToMillis(item.phone);
                Date date = new Date(mills);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd");
                time1Text.setText(simpleDateFormat.format(date));
                simpleDateFormat = new SimpleDateFormat("HH:mm");
                time2Text.setText(simpleDateFormat.format(date));
                // Address and city are joined with no separator.
                valueText.setText(item.address + item.city);
                // Only the last row shows the extra line layout that closes the timeline.
                if (position == addresses.size() - 1) {
                    last.setVisibility(View.VISIBLE);
                } else {
                    last.setVisibility(View.GONE);
                }
                // 设置圆形图标
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) circle.getLayoutParams();
                // Row 0 gets the red text and a larger 14 dp marker; every other row gets grey
                // text and an 11 dp grey marker.
                if (position == 0) {
                    circle.setImageResource(R.mipmap.logistics_circle);
                    valueText.setTextColor(getResources().getColor(R.color.color_FF3D3D));
                    layoutParams.width = ScreenUtils.dipToPx(ApplicationEntrance.getAppContext(), 14);
                    layoutParams.height = ScreenUtils.dipToPx(ApplicationEntrance.getAppContext(), 14);
                    // A negative left margin of half the marker's width moves it left by half its
                    // size, centring it on the layout's left edge. If dipToPx gives 42 px, the
                    // margin is -21 px.
                    layoutParams.setMargins(- ScreenUtils.dipToPx(ApplicationEntrance.getAppContext(), 14) / 2, 0, 0, 0);
                } else {
                    circle.setImageResource(R.drawable.grey_circle);
                    valueText.setTextColor(getResources().getColor(R.color.color_777777));
                    layoutParams.width = ScreenUtils.dipToPx(ApplicationEntrance.getAppContext(), 11);
                    layoutParams.height = ScreenUtils.dipToPx(ApplicationEntrance.getAppContext(), 11);
                    // Integer division truncates here: if dipToPx gives 33 px for 11 dp, the
                    // margin is -33/2 = -16 px.
                    layoutParams.setMargins(- ScreenUtils.dipToPx(ApplicationEntrance.getAppContext(), 11) / 2, 0, 0, 0);
                }
                // The edited params are set back so the new size and margins take effect.
                circle.setLayoutParams(layoutParams);
            }
        };
        recyclerView.setAdapter(adapter);
    }
}
