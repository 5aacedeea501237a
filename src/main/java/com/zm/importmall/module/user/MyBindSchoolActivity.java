/*
 * Lets the user pick a school and enter a student ID, pre-filled from the "school" and "studentId"
 * extras. The school is chosen in MySelectSchoolActivity, and its result comes back through
 * onActivityResult under request code 12003. A shared TextWatcher enables the OK button only while
 * both fields have text. OK sends SchoolApi.bindSchool only when either value differs from what
 * the screen opened with; otherwise it just closes.
 */
package com.zm.importmall.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.community.SchoolApi;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.entity.School;

import java.util.List;

public class MyBindSchoolActivity extends BaseActivity {
    private TextView schoolView;
    private TextView okView;
    private EditText studentIdEdit;
    /**
     * school and studentId keep the opening values for the change check on OK and are not
     * reassigned after onCreate.
     */
    private String school;
    private String studentId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bind_school);

        schoolView = (TextView) this.findViewById(R.id.tv_bind_school);
        okView = (TextView) this.findViewById(R.id.tv_bind_school_ok);
        studentIdEdit = (EditText) this.findViewById(R.id.et_bind_school_studentId);

        studentIdEdit.addTextChangedListener(textWatcher);
        schoolView.addTextChangedListener(textWatcher);

        okView.setOnClickListener(clickListener);
        schoolView.setOnClickListener(clickListener);

        Intent intent = getIntent();
        school = intent.getStringExtra("school");
        studentId = intent.getStringExtra("studentId");

        // Setting these fires textWatcher, so OK starts enabled when both extras are non-empty.
        schoolView.setText(school);
        studentIdEdit.setText(studentId);
    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Lengths are taken untrimmed here, so a field containing only spaces counts as
            // filled.
            if (studentIdEdit.getText().toString().length() > 0 && schoolView.getText().toString().length() > 0) {
                okView.setEnabled(true);
            } else {
                okView.setEnabled(false);
            }
        }
    };

    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View v) {
            switch (v.getId()) {
                case R.id.tv_bind_school:
                    Intent selectSchoolIntent = new Intent(getApplicationContext(), MySelectSchoolActivity.class);
                    startActivityForResult(selectSchoolIntent, 12003);
                    break;
                case R.id.tv_bind_school_ok:
                    String schoolStr = schoolView.getText().toString().trim();
                    String studentIdStr = studentIdEdit.getText().toString().trim();

                    // Compares the trimmed text with the untrimmed originals. For example, opening
                    // with "A" and "1" and pressing OK unchanged just finishes, while a changed ID
                    // or a null original extra triggers the bind request.
                    if (!schoolStr.equals(school) || !studentIdStr.equals(studentId)) {
                        // Disabled during the request so repeated taps don't send it twice; both
                        // callbacks re-enable it.
                        okView.setEnabled(false);
                        SchoolApi.bindSchool(schoolStr, studentIdStr, new SchoolApi.SchoolListCallback() {
                            @Override
                            public void onSuccess(List<School> schoolList) {
                                // The returned list is not used; success only closes the screen.
                                finish();
                                okView.setEnabled(true);
                            }

                            @Override
                            public void onError(String msg) {
                                ToastUtils.showToast(msg);
                                okView.setEnabled(true);
                            }
                        });
                    } else {
                        finish();
                    }

                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other request code leaves the field as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12003:
                    if (data != null) {
                        // This local variable shadows the field, so the original school stays
                        // available for the change check.
                        String school = data.getStringExtra("school");
                        schoolView.setText(school);
                    }
                    break;
            }
        }
    }
}
