/*
 * Lists the messages of one tab. On first view creation it binds a refresh layout and a recycler
 * whose adapter holds the messages list, then posts a request for that tab's type. A successful
 * response replaces the list contents in place and refreshes the adapter. Success and failure both
 * end in updateEmptyState, which shows either the list or the no-message text, and the refresh
 * listener reloads after a one-second delay.
 */
package com.zm.importmall.module.user;

import okhttp3.FormBody;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.DateJsonUtils;
import com.zm.importmall.module.user.adapter.MessageAdapter;
import com.zm.importmall.module.user.entity.MyMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends BaseFragment{

    private View rootView ;
    private RecyclerView recyclerView ;
    private SmartRefreshLayout refreshLayout ;
    private MessageAdapter adapter ;
    /**
     * 0 or 1, set by the hosting activity before the view exists; both the adapter setup and the
     * request body read it.
     */
    private int tabType ;
    private TextView noMessageView;


    /**
     * The adapter holds this same list, so it is cleared and refilled, never reassigned.
     */
    private List<MyMessage> messages = new ArrayList<>();

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once; later onCreateView calls return the cached view without sending
        // another request.
        if (rootView==null) {
            rootView = inflater.inflate(R.layout.activity_my_message_fragment, null);
            initViews();
            loadMessages() ;
        }
        return rootView ;
    }

    private void loadMessages(){
        // The form field type is tabType + 1, so tab 0 asks for type 1 and tab 1 for type 2.
        FormBody body = new FormBody.Builder()
                .add("type", ""+(tabType+1))
                .build();

        HttpClient.getInstance().post(ApiUrls.USER_MSG_URL, body, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {

                    JSONObject result = new JSONObject(response);

                    JSONArray data = result.getJSONArray("data");
                    if (data!=null){

                        JSONObject jsMessage;
                        // Entries are parsed into a fresh list first, so a JSONException partway
                        // through the array leaves the shown messages untouched.
                        List<MyMessage> list = new ArrayList<>();
                        for (int i = 0; i <data.length() ; i++) {
                            jsMessage = data.getJSONObject(i);
                            MyMessage message = new MyMessage() ;
                            message.value = optString(jsMessage,"content");
                            // Each entry keeps only its content and its createTime passed through
                            // DateJsonUtils.formatDateTime.
                            message.time = DateJsonUtils.formatDateTime(optString(jsMessage,"createTime"));
                            list.add(message) ;
                        }

                        messages.clear();
                        messages.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyState();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse failures take the same path as a request error, which only updates the
                    // empty state.
                    onError("","");
                }

            }

            @Override
            public void onError(String code, String message) {
                updateEmptyState();
            }
        });
    }

    private void initViews(){

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh_ly);
        refreshLayout.setOnRefreshLoadmoreListener(createRefreshListener());

        noMessageView = (TextView) rootView.findViewById(R.id.tv_my_message_noMessage);

        recyclerView = ((RecyclerView) rootView.findViewById(R.id.rlv_my_message));
        adapter = new MessageAdapter(getContext(),messages,R.layout.activity_my_message_fragment_item);
        // The adapter receives the tab type here, so setTabType must already have been called.
        adapter.setType(tabType);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public OnRefreshLoadmoreListener createRefreshListener() {
        return new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Posting on noMessageView runs the reload on the main thread after one second;
                // finishRefresh() is called right after the request is sent, not when its response arrives.
                noMessageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMessages();
                        refreshLayout.finishRefresh();
                    }
                }, 1000);
            }

            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                noMessageView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // This callback loads nothing; it only calls finishLoadmore() after one second.
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        };
    }

    private void updateEmptyState() {
        // An empty list hides the refresh layout and shows the no-message text; one or more
        // messages reverse this.
        if (messages.size()==0){
            noMessageView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }else {
            noMessageView.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }
}
