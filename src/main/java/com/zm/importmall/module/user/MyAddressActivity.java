/*
 * Manages the user's address list. onResume loads all addresses into a list shared with the
 * adapter. Each row can open MyAddressAddActivity to edit its address or delete it after a confirm
 * dialog, and a header view opens the same screen to add one. Add and edit results return with
 * request code 1201 and are applied to the local list; because onActivityResult runs before
 * onResume, the list is then reloaded from the server too. When opened with IamComming set to 1,
 * tapping a row posts that Address on EventBus and closes the screen.
 */
package com.zm.importmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.community.AddressApi;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.widget.dialog.OrderDeleteDiaolog;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.entity.Address;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyAddressActivity extends BaseActivity{

    /**
     * 1 puts the screen in picker mode; the default 0 makes row taps do nothing.
     */
    private int fromType = 0 ;
    private RecyclerView addressRecycler ;
    private OrderDeleteDiaolog deleteDialog ;
    private CommonRecyclerAdapter<Address> adapter ;
    /**
     * The same instance the adapter renders, so loads and edits change it in place.
     */
    private List<Address> addresses ;
    private SmartRefreshLayout refreshLayout ;

    private View addAddressView ;
    private View noAddressView ;

    /**
     * Row of the address being edited, stored before the edit screen opens and read back when
     * result 23002 arrives; -1 until an edit starts.
     */
    private int editPosition = -1 ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);

        fromType = getIntent().getIntExtra("IamComming",0);


        deleteDialog = new OrderDeleteDiaolog(this);

        addressRecycler = ((RecyclerView) findViewById(R.id.rlv_address));
        addressRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        addresses = new ArrayList<>() ;
        adapter = new CommonRecyclerAdapter<Address>(getApplicationContext(),addresses,R.layout.activity_my_address_item) {
            @Override
            public void bindItem(RecyclerViewHolder holder, final Address data, final int position) {

                TextView nameView = (TextView) holder.findView(R.id.tv_address_item_name);
                TextView isDefaultView = (TextView) holder.findView(R.id.tv_address_item_default);
                TextView addressView = (TextView) holder.findView(R.id.tv_address_item_address);
                View deleteView = holder.findView(R.id.ll_address_delete);
                View editorView = holder.findView(R.id.ll_address_editor);

                nameView.setText(data.name+"  "+data.phone);
                addressView.setText(data.city+"  "+data.address);
                // The default tag shows only when isDefault is exactly 1.
                if (data.isDefault==1){
                    isDefaultView.setVisibility(View.VISIBLE);
                }else {
                    isDefaultView.setVisibility(View.GONE);
                }


                editorView .setOnClickListener(new View.OnClickListener() {
                    //编辑地址
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(), MyAddressAddActivity.class);
                        intent.putExtra("desc","编辑");
                        intent.putExtra("entity",data);
                        // Stored before launching, because the result carries only the edited
                        // entity, not its row.
                        editPosition = position ;
                        startActivityForResult(intent,1201);
                    }
                });

                deleteView.setOnClickListener(new View.OnClickListener() {
                    //删除地址
                    @Override
                    public void onClick(View v) {

                        // The one shared dialog is given a new confirm listener for this row each
                        // time it opens.
                        deleteDialog.showWithType(1,null);
                        deleteDialog.setConfirmListener(new OrderDeleteDiaolog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                                // Mode 3 is sent with the row's current Address; the row leaves
                                // the list only when the address callback fires, and an error
                                // shows its message as a toast.
                                AddressApi.saveAddress(3, addresses.get(position), new AddressApi.AddressCallback() {
                                    @Override
                                    public void onAddressList(List<Address> addresses) {

                                    }

                                    @Override
                                    public void onAddress(Address a) {
                                        addresses.remove(position);
                                        // Rebinding every row refreshes the positions the row
                                        // listeners captured, since the removal shifts later
                                        // indexes.
                                        adapter.notifyDataSetChanged();
                                        updateEmptyState();
                                    }

                                    @Override
                                    public void onError(String message) {
                                        ToastUtils.showToast(message);
                                    }
                                });

                            }
                        });

                    }
                });

            }
        } ;
        addressRecycler.setAdapter(adapter);
        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The selected Address itself is the event payload.
                if (fromType==1) {
                    EventBus.getDefault().post(addresses.get(position));
                    finish();
                }
            }
        });


        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_ly);
        // The listener comes from createRefreshListener, which only builds the refresh callbacks.
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());

        noAddressView = findViewById(R.id.ll_address_noMessage);


        addAddressView = findViewById(R.id.ll_address_add);
        addAddressView.setOnClickListener(new View.OnClickListener() {
            //新增地址
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), MyAddressAddActivity.class);
                intent.putExtra("desc","新增");

                startActivityForResult(intent,1201);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads every time the screen comes to the front, including after returning from add or
        // edit.
        loadAddresses();

    }

    private void loadAddresses(){

        AddressApi.listAddresses(new AddressApi.AddressCallback() {
            @Override
            public void onAddressList(List<Address> list) {

                // Contents are swapped in place so the adapter keeps its list reference.
                addresses.clear();
                addresses.addAll(list);
                adapter.notifyDataSetChanged();

                updateEmptyState();

                refreshLayout.finishRefresh();

            }

            @Override
            public void onAddress(Address a) {

            }

            @Override
            public void onError(String error) {
                // Both outcomes call finishRefresh() on the refresh layout, and an error leaves the current
                // list as it was.
                refreshLayout.finishRefresh();
                updateEmptyState();
            }
        });

    }

    private void updateEmptyState() {
        if (addresses.size()>0){
            refreshLayout.setVisibility(View.VISIBLE);
            noAddressView.setVisibility(View.GONE);
        }else{
            refreshLayout.setVisibility(View.GONE);
            noAddressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 23001 is a new address, appended to the end. 23002 is an edit whose fields are copied
        // onto the object at editPosition, so its place in the list is kept. Any other result
        // changes nothing.
        if (resultCode==23001&&requestCode==1201){
            addresses.add((Address) data.getSerializableExtra("entity"));
            adapter.notifyDataSetChanged();

            updateEmptyState();

        } else if (resultCode==23002&&requestCode==1201){
            Address pre = addresses.get(editPosition);
            Address now = (Address) data.getSerializableExtra("entity");
            pre.name = now.name ;
            pre.phone = now.phone ;
            pre.city = now.city ;
            pre.address = now.address ;
            pre.isDefault = now.isDefault ;
            adapter.notifyDataSetChanged();

            updateEmptyState();
        }

    }

    //下拉刷新时重新加载地址
    public OnRefreshLoadmoreListener createRefreshListener() {
        // The first callback reloads the addresses after one second, and loadAddresses calls finishRefresh()
        // once the result arrives; the second only calls finishLoadmore() after one second.
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                addressRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAddresses();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                addressRecycler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        };
    }
}
