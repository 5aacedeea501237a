/*
 * Search screen of the home tab: a search box, the hot keywords from ApiUrls.HOTKEY_QUERY_URL and
 * the search history kept by UserStorage. A search (typed, or a tapped hot key or history entry)
 * puts the keyword first in the history and opens GoodsListActivity with type "1" and the keyword
 * as "data".
 */
package com.zm.importmall.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.module.classify.GoodsListActivity;
import com.zm.importmall.module.user.session.UserStorage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 首页  搜索
 * */

public class HomeSearchActivity extends BaseActivity {

    private EditText searchEdit;
    private ArrayAdapter<String> hotKeyAdapter, historyAdapter;
    /**
     * Backing list of hotKeyAdapter, changed in place and then notified.
     */
    private List<String> hotKeys = new ArrayList<>();
    /**
     * Backing list of historyAdapter, newest first. search keeps the order and UserStorage keeps
     * the saved copy.
     */
    private List<String> history = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_search);
        initViews();
        loadHotKeys();
    }

    /**
     * Reloads the saved history every time the screen comes to the front. onCreate has already
     * built historyAdapter by then, so the notify is safe on the first pass too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        history.clear();
        history.addAll(UserStorage.loadSearchHistory(this));
        historyAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        searchEdit = findViewById(R.id.home_search_et);
        findViewById(R.id.home_search_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, so text made only of spaces is treated as empty and
                // ignored by search.
                search(searchEdit.getText().toString().trim());
            }
        });

        GridView hotKeyGrid = findViewById(R.id.home_search_hot_gv);
        // No text view id is given, so home_search_key_item has to be a bare TextView, as
        // ArrayAdapter requires in that case.
        hotKeyAdapter = new ArrayAdapter<>(this, R.layout.home_search_key_item, hotKeys);
        hotKeyGrid.setAdapter(hotKeyAdapter);
        hotKeyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(hotKeys.get(position));
            }
        });

        ListView historyList = findViewById(R.id.home_search_history_lv);
        historyAdapter = new ArrayAdapter<>(this, R.layout.home_search_key_item, history);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                search(history.get(position));
            }
        });
    }

    private void loadHotKeys() {
        HttpClient.getInstance().post(ApiUrls.HOTKEY_QUERY_URL, new FormBody.Builder().build(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    // A missing or malformed "data" array throws here, before the clear, so the
                    // old hot keys stay on screen.
                    JSONArray array = new JSONObject(result).getJSONArray("data");
                    hotKeys.clear();
                    for (int i = 0; i < array.length(); i++) {
                        hotKeys.add(array.getString(i));
                    }
                    hotKeyAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are ignored and the hot keys stay as they were.
            @Override
            public void onError(String errorCode, String errorMessage) {

            }
        });
    }

    /**
     * An empty keyword does nothing. The keyword moves to the front of the history.
     */
    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // remove(Object) drops the existing equal entry before it is re-added, so a keyword never
        // appears twice. For example, [a, b, c] with "c" searched becomes [c, a, b]. The list is
        // not capped here.
        history.remove(keyword);
        history.add(0, keyword);
        // Saved before leaving the screen, so the history is already stored when onResume reloads
        // it.
        UserStorage.saveSearchHistory(this, history);
        historyAdapter.notifyDataSetChanged();

        Intent intent = new Intent(this, GoodsListActivity.class);
        // Type "1" means a keyword search, the same extra keys the classify tab uses with type "2"
        // for a type id.
        intent.putExtra("type", "1");
        intent.putExtra("data", keyword);
        startActivity(intent);
    }
}
