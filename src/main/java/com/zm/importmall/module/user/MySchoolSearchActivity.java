/*
 * Lets the user search schools by keyword and returns the chosen school's name to the calling
 * activity. Typing only toggles the clear button; a search runs when the keyboard's search action
 * fires. Its results replace the shared schools list that the adapter displays. Tapping a row sets
 * RESULT_OK with the name under "school" and finishes.
 */
package com.zm.importmall.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.community.SchoolApi;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.adapter.SelectSchoolAdapter;
import com.zm.importmall.module.user.entity.School;

import java.util.ArrayList;
import java.util.List;

public class MySchoolSearchActivity extends BaseActivity {
    private EditText searchEdit;
    private ImageView deleteButton;
    private RecyclerView recyclerView;

    private SelectSchoolAdapter adapter;
    private List<School> schools;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school_search);
        searchEdit = (EditText)findViewById(R.id.et_school_search);
        deleteButton = (ImageView)findViewById(R.id.iv_school_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher below, which then hides this button.
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while there is text; INVISIBLE keeps its space in
                // the layout.
                if (s.length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query, and returning false still lets the editor
                // do its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchSchools();
                }
                return false;
            }
        });
        recyclerView = (RecyclerView)findViewById(R.id.rlv_school_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        schools = new ArrayList<School>();
        // The adapter holds the same list that searchSchools refills, so notifying it is enough to
        // redraw.
        adapter = new SelectSchoolAdapter(this, schools, R.layout.activity_my_select_school_item);
        recyclerView.setAdapter(adapter);
        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent = new Intent();
                // Only the school's name goes back to the caller, not the whole School object.
                intent.putExtra("school", schools.get(position).name);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void searchSchools(){
        String key = searchEdit.getText().toString().trim();
        // Input of only spaces trims to empty and shows a prompt toast instead of sending a
        // request.
        if (key.length() > 0) {
            SchoolApi.searchSchools(key, new SchoolApi.SchoolListCallback() {
                @Override
                public void onSuccess(List<School> list) {
                    // Results replace earlier ones, so an empty result clears the list.
                    schools.clear();
                    schools.addAll(list);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String error) {
                    ToastUtils.showToast(error);
                }
            });
        } else {
            ToastUtils.showToast("请输入关键字");
        }
    }

}
