/*
 * The classify tab. It loads the product type tree (SnackShop nodes) from PRODUCT_TYPE_URL, lists
 * the top-level types on the left and shows the sub-types of the chosen one in a grid through
 * ClassifyGoodsTypeAdapter. A sub-type opens GoodsListActivity by type id (type "2"). The
 * inflated view is kept, so the tree loads once.
 */
package com.zm.importmall.module.classify;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseFragment;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.module.classify.adapter.ClassifyGoodsTypeAdapter;
import com.zm.importmall.module.classify.entity.SnackShop;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类
 */
public class ClassifyFragment extends BaseFragment {
    private View rootView;
    private ListView typeListView;
    private ArrayAdapter<String> typeAdapter;
    /**
     * Backing list of typeAdapter, filled in the same order as types, so a row position in the
     * type list is also an index into types.
     */
    private List<String> typeNames = new ArrayList<>();
    /**
     * 一级分类
     */
    private List<SnackShop> types = new ArrayList<>();
    /**
     * 选中一级分类的子分类，与 sonAdapter 共用
     */
    private List<SnackShop> sons = new ArrayList<>();
    /**
     * Built over the same sons list that selectType refills in place, so the adapter never needs a
     * new list, only a notify.
     */
    private ClassifyGoodsTypeAdapter sonAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_classify, null);
            initViews();
            loadTypes();
        }
        return rootView;
    }

    private void initViews() {
        typeListView = (ListView) rootView.findViewById(R.id.lv_classify_type);
        // The activated row layout is paired with setItemChecked in selectType to mark the chosen
        // top-level type.
        typeAdapter = new ArrayAdapter<>(rootView.getContext(), android.R.layout.simple_list_item_activated_1, typeNames);
        typeListView.setAdapter(typeAdapter);
        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectType(position);
            }
        });

        RecyclerView sonView = (RecyclerView) rootView.findViewById(R.id.rlv_classify_son);
        // Three sub-types per grid row.
        sonView.setLayoutManager(new GridLayoutManager(rootView.getContext(), 3));
        sonAdapter = new ClassifyGoodsTypeAdapter(rootView.getContext(), sons);
        sonView.setAdapter(sonAdapter);
        sonAdapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes sons, which always holds the children of the type selected
                // last, so a tap maps to that type's sub-type.
                openGoodsList(sons.get(position).name, sons.get(position).id);
            }
        });
    }

    /**
     * 获取商品分类
     */
    private void loadTypes() {
        // Posts an empty form; the reply is a JSON object whose "data" array holds the whole type
        // tree, nested through "son".
        HttpClient.getInstance().post(ApiUrls.PRODUCT_TYPE_URL, new FormBody.Builder().build(), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    types.clear();
                    types.addAll(parseTypes(new JSONObject(response).getJSONArray("data")));
                    typeNames.clear();
                    for (SnackShop type : types) {
                        typeNames.add(type.name);
                    }
                    typeAdapter.notifyDataSetChanged();
                    // Selects the first type right after a load so the grid is never blank; the
                    // size check keeps selectType from reading index 0 of an empty list.
                    if (types.size() > 0) {
                        selectType(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so both lists keep whatever they held before.
            @Override
            public void onError(String code, String msg) {

            }
        });
    }

    /**
     * Recursive: every "son" array is parsed with this same method, so the tree is as deep as the
     * JSON. A missing or null "son" gives an empty list, because JSONObject.isNull is true in both
     * cases, so every node's son list is non-null.
     */
    private List<SnackShop> parseTypes(JSONArray array) throws JSONException {
        List<SnackShop> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            SnackShop shop = new SnackShop();
            shop.id = optInt(object, "id");
            shop.name = optString(object, "name");
            shop.photo = optString(object, "photo");
            shop.son = object.isNull("son") ? new ArrayList<SnackShop>() : parseTypes(object.getJSONArray("son"));
            list.add(shop);
        }
        return list;
    }

    /**
     * The position must be a valid index into types. Clearing and refilling sons, rather than
     * swapping the reference, keeps sonAdapter on the list it was built with.
     */
    private void selectType(int position) {
        typeListView.setItemChecked(position, true);
        sons.clear();
        sons.addAll(types.get(position).son);
        sonAdapter.notifyDataSetChanged();
    }

    /**
     * type "2": by type id
     */
    private void openGoodsList(String name, int typeId) {
        Intent intent = new Intent(rootView.getContext(), GoodsListActivity.class);
        intent.putExtra("type", "2");
        intent.putExtra("data", name);
        intent.putExtra("data2", typeId);
        startActivity(intent);
    }
}
