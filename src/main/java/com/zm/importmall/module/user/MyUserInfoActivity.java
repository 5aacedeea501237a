/*
 * Shows and edits the signed-in user's profile. Each time the screen resumes, it posts to the
 * user-info endpoint, copies the returned fields into the single user field, saves that copy
 * through UserStorage and fills the views in bindUser. The name, phone and
 * school/student-number rows open their own editor screens, and because loading runs in onResume,
 * the values those screens change appear on return. The signature box is sent directly with
 * updateAutograph. The avatar goes from the image picker to onActivityResult, then Luban
 * compression, then a Base64 upload, and finally a local save of the returned picture address.
 */
package com.zm.importmall.module.user;

import okhttp3.FormBody;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.community.SchoolApi;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.config.ApiUrls;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.FileUtils;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.imageloader.GlideImageLoader;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.user.entity.School;
import com.zm.importmall.module.user.entity.UserEntity;
import com.zm.importmall.module.user.session.UserStorage;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 编辑资料
 */
public class MyUserInfoActivity extends BaseActivity {
    private ImageView photoView;
    private TextView userNameView;
    private TextView sexView;
    private TextView phoneView;
    private TextView schoolView;
    private TextView departmentsView;
    private TextView okView;
    private EditText descEdit;
    /**
     * Loaded from UserStorage in onCreate and overwritten field by field on every load.
     * bindUser reads only this object, so it must be filled before that call.
     */
    private UserEntity user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_info);
        // Starts from the stored user, so the fields this screen's response lacks (unionId,
        // schoolDept, isBindXuexiao) survive the save after each load.
        user = UserStorage.loadUser();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first show and again whenever a child editor finishes, so renamed or rebound
        // values come back from the server rather than being patched locally here.
        loadUserInfo();
    }

    private void loadUserInfo() {
        HttpClient.getInstance().post(ApiUrls.USER_INFO_URL, new FormBody.Builder().build(), new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject obj = new JSONObject(content);
                    // getJSONObject throws JSONException when "data" is absent or not an object,
                    // so that case lands in the catch below and shows the error toast.
                    JSONObject dataObj = obj.getJSONObject("data");
                    if (dataObj != null) {
                        user.autograph = optString(dataObj, "autograph");
                        user.userName = optString(dataObj, "userName");
                        user.mobileNum = optString(dataObj, "mobileNum");
                        user.avatarPic = optString(dataObj, "avatarPic");
                        user.studentNumber = optString(dataObj, "studentNumber");
                        user.schoolName = optString(dataObj, "schoolName");
                        user.openId = optString(dataObj, "appOpenId");
                        user.userId = optInt(dataObj, "userId");
                        user.sex = optInt(dataObj, "sex");
                        // The copy is persisted before the views are filled, so other screens that
                        // call UserStorage.loadUser see the fresh values.
                        UserStorage.saveUser(user);
                        bindUser();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reuses this callback's own error path, so a malformed response shows a toast
                    // the same way a failed request does.
                    onError("", "获取用户信息错误");
                }
            }

            @Override
            public void onError(String code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    private void initViews() {
        // The whole photo row, not just the image, opens the picker.
        findViewById(R.id.ll_user_info_userPhoto).setOnClickListener(clickListener);
        photoView = (ImageView) findViewById(R.id.iv_user_info_userPhoto);
        userNameView = (TextView) findViewById(R.id.tv_user_info_userName);
        sexView = (TextView) findViewById(R.id.tv_user_info_sex);
        phoneView = (TextView) findViewById(R.id.tv_user_info_phone);
        schoolView = (TextView) findViewById(R.id.tv_user_info_school);
        departmentsView = (TextView) findViewById(R.id.tv_user_info_departments);
        okView = (TextView) findViewById(R.id.tv_user_info_ok);
        descEdit = (EditText) findViewById(R.id.et_user_info_desc);

        userNameView.setOnClickListener(clickListener);
        phoneView.setOnClickListener(clickListener);
        schoolView.setOnClickListener(clickListener);
        departmentsView.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);
        // The confirm button follows the signature box: it is enabled while the box holds at least
        // one character and disabled when it is emptied. For example, clearing the text disables
        // it and typing "a" enables it again.
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    okView.setEnabled(true);
                } else {
                    okView.setEnabled(false);
                }
            }
        });
    }

    /**
     * Built in a field initializer, so it already exists when onCreate calls initViews and
     * attaches it. Each click is dispatched on the clicked view's id.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View view) {
            switch (view.getId()) {
                case R.id.ll_user_info_userPhoto:
                    // 加载图片
                    ImagePicker imagePicker = ImagePicker.getInstance();
                    imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
                    imagePicker.setMultiMode(false);
                    imagePicker.setShowCamera(true);
                    imagePicker.setCrop(false);
                    Intent intent = new Intent(getApplicationContext(), ImageGridActivity.class);                  //打开图片选择界面
                    // Request code 100 is the value onActivityResult checks before it reads the
                    // chosen images.
                    startActivityForResult(intent, 100);
                    break;
                case R.id.tv_user_info_userName:
                    // 编辑用户名
                    Intent nameIntent = new Intent(getApplicationContext(), MyUserNameActivity.class);
                    // Passes the name currently shown, so the editor opens pre-filled.
                    nameIntent.putExtra("name", userNameView.getText().toString().trim());
                    startActivity(nameIntent);
                    break;
                case R.id.tv_user_info_phone:
                    // 编辑手机号码
                    Intent phoneIntent = new Intent(getApplicationContext(), MyPhoneActivity.class);
                    startActivity(phoneIntent);
                    break;
                case R.id.tv_user_info_school:
                // Both rows share one editor, and each click passes the shown school and student
                // number together.
                case R.id.tv_user_info_departments:
                    // 编辑学校或学号
                    Intent schoolIntent = new Intent(getApplicationContext(), MyBindSchoolActivity.class);
                    schoolIntent.putExtra("school", schoolView.getText().toString().trim());
                    schoolIntent.putExtra("studentId", departmentsView.getText().toString().trim());
                    startActivity(schoolIntent);
                    break;
                case R.id.tv_user_info_ok:
                    final String autograph = descEdit.getText().toString().trim();
                    // Input of only spaces trims to empty and sends nothing. Otherwise the button
                    // stays disabled until a callback re-enables it, which blocks a second submit
                    // while the request is in flight.
                    if (autograph.length() != 0) {
                        okView.setEnabled(false);
                        SchoolApi.updateAutograph(autograph, new SchoolApi.SchoolListCallback() {
                            @Override
                            public void onSuccess(List<School> datas) {
                                okView.setEnabled(true);
                                ToastUtils.showToast("修改个人信息成功");
                                // On success the stored user is reloaded and only its autograph is
                                // replaced before saving, so the other stored fields are left as
                                // they were. The screen then closes.
                                UserEntity storedUser = UserStorage.loadUser();
                                storedUser.autograph = autograph;
                                UserStorage.saveUser(storedUser);
                                finish();
                            }

                            @Override
                            public void onError(String msg) {
                                okView.setEnabled(true);
                                ToastUtils.showToast("修改个人信息失败");
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An upload happens only for result RESULT_CODE_ITEMS and request code 100 when the
        // intent is non-null. Any other result, such as backing out of the picker, is ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == 100) {
                List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first chosen image is used.
                if (images.size() > 0) {
                    uploadAvatar(images.get(0).path);// 图片本地路径
                }
            }
        }
    }

    // 压缩图片后上传头像
    private void uploadAvatar(String path) {
        File tempFile = new File(path);
        // When the file exists, it is compressed by Luban first. When it does not, updateAvatar
        // receives null and the server call is made with that value.
        if (tempFile != null && tempFile.exists()) {
            Luban.with(getApplicationContext())
                    .load(tempFile)
                    .ignoreBy(100)
                    .setCompressListener(new OnCompressListener() { //设置回调
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            // 成功
                            updateAvatar(FileUtils.getFileExtension(file) + "," + FileUtils.encodeToBase64(file));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // 失败
                            updateAvatar(FileUtils.getFileExtension(tempFile) + "," + FileUtils.encodeToBase64(tempFile));
                        }
                    }).launch();
        } else {
            updateAvatar(null);
        }
    }

    private void updateAvatar(String str) {
        // 上传
        SchoolApi.updateAvatar(str, new SchoolApi.SchoolListCallback() {
            @Override
            public void onSuccess(List<School> datas) {
                // The reply carries the new picture address in the name of the first list entry.
                // It is written into the stored user and then drawn as a circle with user_photo as
                // the placeholder.
                String avatarPic = datas.get(0).name;
                UserEntity storedUser = UserStorage.loadUser(getApplicationContext());
                storedUser.avatarPic = avatarPic;
                UserStorage.saveUser(getApplicationContext(), storedUser);
                ImageLoader.loadCircleImage(storedUser.avatarPic, photoView, R.mipmap.user_photo);
                ToastUtils.showToast("修改头像成功");
            }

            @Override
            public void onError(String msg) {
                ToastUtils.showToast(msg);
            }
        });
    }

    public void bindUser() {
        if (user != null) {
            // Uses -1 as the placeholder argument here, unlike the R.mipmap.user_photo passed
            // after an upload.
            ImageLoader.loadCircleImage(user.avatarPic, photoView, -1);
            userNameView.setText(user.userName);
            // The phone is shown through UserStorage.maskPhone rather than as stored.
            phoneView.setText(UserStorage.maskPhone(user.mobileNum));
            schoolView.setText(user.schoolName);
            departmentsView.setText(user.studentNumber);
            // Sex code 1 shows 男, 2 shows 女, and any other value shows 无.
            if (user.sex == 1) {
                sexView.setText("男");
            } else if (user.sex == 2) {
                sexView.setText("女");
            } else {
                sexView.setText("无");
            }
            // The signature is filled only while the box is empty, so text typed before opening
            // another editor survives the reload in onResume. Setting it also fires the watcher
            // that enables the confirm button.
            if (TextUtils.isEmpty(descEdit.getText().toString())) {
                descEdit.setText(user.autograph);
            }
        }
    }
}
