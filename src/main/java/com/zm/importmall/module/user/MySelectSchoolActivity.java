/*
 * Lets the user pick a school and hands it back to the calling screen as an activity result. The
 * left list holds initials from SchoolApi.getInitials. Choosing an initial highlights it
 * and fills the right list through loadSchools. Tapping a school, or getting an OK result back
 * from MySchoolSearchActivity, sets RESULT_OK and finishes. leftItems and rightItems are the same
 * lists the adapters were built on, so they are cleared and refilled in place rather than
 * replaced.
 */
package com.zm.importmall.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.community.SchoolApi;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.adapter.SelectSchoolAdapter;
import com.zm.importmall.module.user.adapter.SelectSchoolLeftAdapter;
import com.zm.importmall.module.user.entity.School;

import java.util.ArrayList;
import java.util.List;

public class MySelectSchoolActivity extends BaseActivity {

    private View searchLayout;
    private RecyclerView leftRecyclerView;
    /**
     * Holds the initials for the left column; the adapter shares this list, so changes must be
     * followed by a notify call.
     */
    private List<String> leftItems;
    private SelectSchoolLeftAdapter leftAdapter;
    private RecyclerView rightRecyclerView;
    private List<School> rightItems;
    private SelectSchoolAdapter rightAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_select_school);

        /*学校检索*/
        searchLayout = findViewById(R.id.ll_select_school_search);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MySchoolSearchActivity.class);
                // The request code 13201 is matched again in onActivityResult, so both places must
                // change together.
                startActivityForResult(intent, 13201);
            }
        });

        /*左侧列表*/
        leftRecyclerView = findViewById(R.id.rlv_select_school_left);
        leftRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        leftItems = new ArrayList<>();
        leftAdapter = new SelectSchoolLeftAdapter(getApplicationContext(), leftItems, R.layout.activity_my_select_school_item);
        leftAdapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Redrawing the whole list clears the old highlight and shows the new one.
                leftAdapter.setSelectedPosition(position);
                leftAdapter.notifyDataSetChanged();
                // Each tap replaces the right column with the schools for the tapped initial.
                loadSchools(leftItems.get(position));
            }
        });
        leftRecyclerView.setAdapter(leftAdapter);

        /*右侧学校*/
        rightRecyclerView = findViewById(R.id.rlv_select_school_right);
        rightRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        rightItems = new ArrayList<>();
        rightAdapter = new SelectSchoolAdapter(getApplicationContext(), rightItems, R.layout.activity_my_select_school_item);
        rightRecyclerView.setAdapter(rightAdapter);
        rightAdapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent();
                // Only the school's name is returned, under the extra key "school".
                intent.putExtra("school", rightItems.get(position).name);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Runs only after both lists and adapters exist, because the success callback writes
        // straight into them.
        loadInitials();
    }

    public void loadInitials() {
        SchoolApi.getInitials(new SchoolApi.InitialListCallback() {
            @Override
            public void onSuccess(List<String> list) {
                leftItems.clear();
                leftItems.addAll(list);
                // The first initial is preselected and its schools are requested, so the screen
                // opens with both columns filled without a tap.
                leftAdapter.setSelectedPosition(0);
                leftAdapter.notifyDataSetChanged();
                if (!list.isEmpty()) {
                    loadSchools(leftItems.get(0));
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the search screen is forwarded, so a cancelled search
        // leaves this picker open. The search's Intent is passed on unchanged, so the caller gets
        // whatever extras the search set.
        if (resultCode == Activity.RESULT_OK && 13201 == requestCode) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void loadSchools(String initial) {
        SchoolApi.getSchoolsByInitial(initial, new SchoolApi.SchoolListCallback() {
            @Override
            public void onSuccess(List<School> list) {
                // Schools are replaced for each initial, never appended.
                rightItems.clear();
                rightItems.addAll(list);
                rightAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg) {
                // On failure only a toast appears, and the right column keeps the schools it
                // showed before.
                ToastUtils.showToast(msg);
            }
        });
    }
}
