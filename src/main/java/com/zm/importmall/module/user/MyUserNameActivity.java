/*
 * Edits the user's nickname. The screen opens with the name passed in the "name" extra, rejects
 * input matching an emoji pattern, and keeps the clear icon in step with whether the box is empty
 * and the confirm button with whether it is blank. It sends the trimmed name with
 * SchoolApi.updateUserName and on success only closes; the profile screen reloads when it resumes.
 */
package com.zm.importmall.module.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.community.SchoolApi;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.entity.School;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 编辑昵称
 */
public class MyUserNameActivity extends BaseActivity implements View.OnClickListener {

    private ImageView deleteButton;
    private TextView okButton;
    private EditText nameEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_name);
        nameEdit = (EditText) findViewById(R.id.et_user_name);
        deleteButton = (ImageView) findViewById(R.id.iv_user_name_delete);
        okButton = (TextView) findViewById(R.id.tv_user_name_ok);
        deleteButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // An InputFilter that returns "" drops the whole inserted text, and one that returns null
        // keeps it unchanged. So one matching character in a paste rejects the entire paste and
        // shows a toast.
        InputFilter emojiFilter = new InputFilter() {
            Pattern emoji = Pattern.compile(
                    "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (emoji.matcher(source).find()) {
                    ToastUtils.showToast("不支持输入表情");
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces the whole filter array, so any filter declared on this view in the
        // layout no longer applies.
        nameEdit.setFilters(new InputFilter[]{emojiFilter});
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                    // A name of spaces alone would be sent empty, so it leaves the button off
                    okButton.setEnabled(s.toString().trim().length() > 0);
                } else {
                    deleteButton.setVisibility(View.GONE);
                    okButton.setEnabled(false);
                }
            }
        });

        // Set after the watcher is attached, so the initial text already shows the clear icon and
        // enables the button, while a missing extra leaves both off.
        nameEdit.setText(getIntent().getStringExtra("name"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_name_delete: // 点击删除
                nameEdit.setText("");
                break;
            case R.id.tv_user_name_ok:
                // Disabled until the request answers. Success closes the screen, so only the error
                // path re-enables it.
                okButton.setEnabled(false);
                // The name is trimmed here, so leading or trailing spaces are never sent.
                SchoolApi.updateUserName(nameEdit.getText().toString().trim(), new SchoolApi.SchoolListCallback() {
                    @Override
                    public void onSuccess(List<School> datas) {
                        finish();
                    }

                    @Override
                    public void onError(String msg) {
                        okButton.setEnabled(true);
                        ToastUtils.showToast("修改呢称失败");
                    }
                });
                break;
        }
    }
}
