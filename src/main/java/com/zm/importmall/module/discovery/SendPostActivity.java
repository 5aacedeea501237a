/*
 * Lets the user write a post with text and up to nine photos, then publish it. Photo paths are
 * kept in photoList. setPhotos rebuilds that list with a trailing "+" add tile, present only while
 * there are fewer than nine photos, and an always-present "-" tile that toggles delete mode.
 * getSelectedPhotos strips both markers whenever the real paths are needed. Photos come from the
 * launching intent, from SelectPhotoActivity through onActivityResult, or from the camera after a
 * permission check, and each change re-checks whether the send button is enabled. Sending calls
 * CommunityApi.publishTopic and shows the upload overlay until its callback; on success it posts
 * an EventHuoDong and closes the screen.
 */
package com.zm.importmall.module.discovery;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.base.CommonRecyclerAdapter;
import com.zm.importmall.auxiliary.base.ItemClickListener;
import com.zm.importmall.auxiliary.base.RecyclerViewHolder;
import com.zm.importmall.auxiliary.community.CommunityApi;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.auxiliary.widget.listener.DebouncedClickListener;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.discovery.entity.EventHuoDong;
import com.zm.importmall.module.discovery.entity.NewsThing;
import com.zm.importmall.module.user.session.UserStorage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

//发布新的文章

public class SendPostActivity extends BaseActivity {

    private TextView sendText;                              //右上角发送
    private TextView addressText;                           //地址
    private EditText messageEdit;                           //留言

    private RecyclerView recyclerView;
    private CommonRecyclerAdapter<String> adapter;
    /**
     * Paths of chosen photos followed by the "+" and "-" marker tiles; the adapter renders this
     * list directly, so its order is the grid order.
     */
    private List<String> photoList;                  //列表图片集合
    /**
     * Side length in pixels of each square grid cell, computed once in initViews and applied in
     * every bind.
     */
    private int itemSize = 0;
    /**
     * When true, bindItem shows the delete badge on photo tiles; the "-" tile toggles it and a tap
     * on the background layout clears it.
     */
    private boolean deleteMode = false;                     //删除模式

    private View cameraSelectLayout;      //打开相机选择布局

    private TextView photographText;             //照相
    private TextView photoAlbumText;             //相册
    private TextView cameraCancelText;           //取消
    /**
     * Path returned by ImageLoader.launchCamera; it is reset to empty after being added, so a
     * later camera result cannot add the same path twice. It is kept in the saved state, since
     * this screen may be recreated while the camera is open.
     */
    private String cameraPhotoPath;             //相机拍摄的照片路径

    /**
     * Visible while a publish request is in flight; the cancel button and the back key are both
     * blocked while it shows.
     */
    private View uploadLayout;                     //图片上传布局

    //Lifecycle--------------------------------------------------------------------------------------
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_send_post);

        initViews();
        initCameraViews();
        if (savedInstanceState != null) {
            cameraPhotoPath = savedInstanceState.getString("cameraPhotoPath");
        }

        // Starts disabled because there is no text or photo yet; the TextWatcher and
        // onActivityResult re-enable it once both exist.
        sendText.setEnabled(false);
        sendText.setTextColor(getResources().getColor(R.color.color_999999));

        //获取外部传来的图片，填充数据源
        Intent intent = getIntent();
        // Intent photos replace the empty list that initViews set up, so a single photo from the
        // caller becomes [photo, "+", "-"].
        String from = intent.getStringExtra("Class");
        if ("AddPostActivity".equals(from)) {         //从AddPostActivity跳转过来，一张图片
            String photo = intent.getStringExtra("photo");

            if (photo != null) {
                ArrayList<String> list = new ArrayList<>();
                list.add(photo);                      //设置获取的图片信息
                setPhotos(list);                            //发布的图片集合
            }
        } else if ("SelectPhotoActivity".equals(from)) {    //从SelectPhotoActivity跳转过来，多张图片
            ArrayList<String> photos = intent.getStringArrayListExtra("list");

            if (photos != null) {
                setPhotos(photos);                         //发布的图片集合
            }
        }
    }

    //相机操作view
    private void initCameraViews() {
        photographText = (TextView) findViewById(R.id.tv_select_camera_photograph);
        photoAlbumText = (TextView) findViewById(R.id.tv_select_camera_photoAlbum);
        cameraCancelText = (TextView) findViewById(R.id.tv_select_camera_cancel);

        cameraSelectLayout = findViewById(R.id.ll_select_camera);

        photographText.setOnClickListener(clickListener);
        photoAlbumText.setOnClickListener(clickListener);
        cameraCancelText.setOnClickListener(clickListener);
    }

    private void initViews() {
        findViewById(R.id.ll_send_post_layout).setOnClickListener(clickListener);
        findViewById(R.id.tv_send_post_cancel).setOnClickListener(clickListener);
        uploadLayout = findViewById(R.id.ll_send_post_up);

        addressText = (TextView) findViewById(R.id.tv_send_post_address);

        // Shows the stored user's school name, or empty text when it has none.
        if (TextUtils.isEmpty(UserStorage.loadUser().schoolName)) {
            addressText.setText("");
        } else {
            addressText.setText(UserStorage.loadUser().schoolName);
        }

        messageEdit = (EditText) findViewById(R.id.tv_send_post_message);

        sendText = (TextView) findViewById(R.id.tv_send_post_send);
        sendText.setOnClickListener(clickListener);

        recyclerView = (RecyclerView) findViewById(R.id.rlv_send_post);
        // Four columns per row, which matches the divide-by-four in the cell size below.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        photoList = new ArrayList<>();

        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {              //监听输入框的输入
                // Length is checked without trimming here, so whitespace alone enables the button;
                // the send handler trims the text and rejects that case.
                if (s.length() > 0 && getSelectedPhotos().size() > 0) {
                    sendText.setEnabled(true);
                    sendText.setTextColor(getResources().getColor(R.color.color_FF3D3D));
                } else {
                    sendText.setEnabled(false);
                    sendText.setTextColor(getResources().getColor(R.color.color_999999));
                }
            }
        });

        //设置适配器
        itemSize = (ScreenUtils.getScreenWidth(ApplicationEntrance.getContext()) - ScreenUtils.dpToPx(ApplicationEntrance.getContext(), 58.0F)) / 4;

        adapter = new CommonRecyclerAdapter<String>(getApplicationContext(), photoList, R.layout.activity_discover_send_post_item) {
            @Override
            public void bindItem(RecyclerViewHolder holder, String item, final int position) {
                ImageView photo = (ImageView) holder.findView(R.id.iv_send_post_item_photo);
                ImageView delete = (ImageView) holder.findView(R.id.iv_send_post_item_delete);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photo.getLayoutParams();
                params.width = itemSize;
                params.height = itemSize;
                photo.setLayoutParams(params);

                // Hidden on every bind because holders are recycled; the badge comes back only for
                // real photos while delete mode is on.
                delete.setVisibility(View.GONE);
                if (photoList.get(position).equals("+")) {           //添加
                    photo.setBackgroundResource(R.mipmap.send_post_photo_add);
                    photo.setImageBitmap(null);

                } else if (photoList.get(position).equals("-")) {    //删除
                    photo.setBackgroundResource(R.mipmap.send_post_photo_remove);
                    photo.setImageBitmap(null);

                } else {                                            //显示图片
                    if (deleteMode) {
                        delete.setVisibility(View.VISIBLE);
                    }

                    ImageLoader.loadImage(item, photo);
                }

                delete.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    protected void onViewClicked(View v) {
                        // position is the one captured at the last bind; notifyDataSetChanged
                        // rebinds every row, so positions stay in step with the list.
                        photoList.remove(position);
                        // A full list of nine had no add tile; with one photo fewer it comes back
                        // before the delete tile.
                        if (!photoList.contains("+")) {
                            photoList.add(photoList.size() - 1, "+");
                        }

                        // Size 2 here means the last photo was just removed, leaving ["+", "-"];
                        // dropping index 1 removes the delete tile so only the add tile remains.
                        if (photoList.size() == 2) {
                            photoList.remove(1);
                        }

                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };

        recyclerView.setAdapter(adapter);

        adapter.setRecyclerOnIntemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Keyboard is closed first so the chooser layout and grid are not covered.
                hideSoftInput();

                if (photoList.get(position).equals("+")) {         //添加
                    cameraSelectLayout.setVisibility(View.VISIBLE);
                } else if (photoList.get(position).equals("-")) {  //删除
                    // Toggling needs a full rebind, because every photo tile's badge visibility
                    // depends on this flag.
                    deleteMode = !deleteMode;
                    adapter.notifyDataSetChanged();
                } else {                                        //查看图片
                    ToastUtils.showToast("查看图片");
                }
            }
        });

        // Seeds the list as ["+", "-"] so the add and delete tiles show before any photo exists;
        // the adapter is already attached, so the grid refreshes.
        setPhotos(new ArrayList<>());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPhotoPath", cameraPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 9 is the album picker started from the click listener, which reports success
        // with result code 18 rather than RESULT_OK. Its list is the whole new selection, because
        // the current one was passed in, so it replaces the old selection rather than appending to
        // it.
        if (requestCode == 9 && resultCode == 18) {           //选择图片

            if (data != null) {
                ArrayList<String> photosList = data.getStringArrayListExtra("list");

                // setPhotos ignores a null list, which leaves the previous selection unchanged.
                setPhotos(photosList);                  //设置图片

                if (messageEdit.getText().toString().length() > 0 && getSelectedPhotos().size() > 0) {
                    sendText.setEnabled(true);
                    sendText.setTextColor(getResources().getColor(R.color.color_FF3D3D));
                } else {
                    sendText.setEnabled(false);
                    sendText.setTextColor(getResources().getColor(R.color.color_999999));
                }
            }

        } else if (resultCode == RESULT_OK && requestCode == 901) {     //拍照
            // Registers the captured file in the external media store so galleries can list it.
            // TITLE is the text after the last '/', so a path ending in "/IMG_1.jpg" gives
            // "IMG_1.jpg".
            if (!TextUtils.isEmpty(cameraPhotoPath)) {

                ContentValues values = new ContentValues();             //更新图库

                ContentResolver resolver = getContentResolver();
                values.put(MediaStore.Images.ImageColumns.DATA, cameraPhotoPath);
                values.put(MediaStore.Images.ImageColumns.TITLE, cameraPhotoPath.substring(cameraPhotoPath.lastIndexOf("/") + 1));
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");

                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            // The file is still registered in the media store even when the nine-photo limit keeps
            // it out of the post.
            if (getSelectedPhotos().size() >= 9) {
                ToastUtils.showToast("最多上传9张图片");
            } else if (!TextUtils.isEmpty(cameraPhotoPath)) {

                //插入到添加按钮（或删除按钮）之前
                int index = photoList.indexOf("+");
                // Keeps the markers at the end: [a, "+", "-"] becomes [a, new, "+", "-"], and when
                // "+" is absent the path goes just before "-".
                if (index != -1) {
                    photoList.add(index, cameraPhotoPath);
                } else {
                    index = photoList.indexOf("-");
                    photoList.add(index, cameraPhotoPath);
                }

                if (getSelectedPhotos().size() >= 9) {       //已有9张图片时：总数9张就隐藏添加按钮
                    photoList.remove("+");
                }
                cameraPhotoPath = "";

                adapter.notifyDataSetChanged();             //更新

                //判断是否启用发送按钮
                if (messageEdit.getText().toString().length() > 0 && getSelectedPhotos().size() > 0) {
                    sendText.setEnabled(true);
                    sendText.setTextColor(getResources().getColor(R.color.color_FF3D3D));
                } else {
                    sendText.setEnabled(false);
                    sendText.setTextColor(getResources().getColor(R.color.color_999999));
                }
            }
        }
    }

    //设置图片列表，末尾追加添加和删除按钮
    private void setPhotos(List<String> list) {
        // A null list is ignored; otherwise the whole list is replaced. Three paths give [p1, p2,
        // p3, "+", "-"], while nine paths give the nine plus "-" only, so no add tile is offered
        // at the limit.
        if (list != null) {

            photoList.clear();
            photoList.addAll(list);

            if (list.size() < 9) {
                photoList.add("+");
            }

            photoList.add("-");

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    //获取照片路径
    private ArrayList<String> getSelectedPhotos() {
        // Builds a fresh list on every call, so callers can pass it on or change it without
        // touching photoList.
        ArrayList<String> selectList = new ArrayList<>();
        for (int i = 0; i < photoList.size(); i++) {
            if (!photoList.get(i).equals("+") && !photoList.get(i).equals("-")) {
                selectList.add(photoList.get(i));
            }
        }
        return selectList;
    }

    //Operate操作--------------------------------------------------------------------------------

    /**
     * 发布消息的监听器
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onViewClicked(View view) {

            // Every tap on these views closes the keyboard before it is handled.
            hideSoftInput();

            switch (view.getId()) {
                case R.id.tv_send_post_cancel:                  //取消
                    // Cancel does nothing while the upload overlay is visible, so the screen stays
                    // until the publish callback runs.
                    if (uploadLayout.getVisibility() == View.GONE) {
                        finish();
                    }
                    return;

                case R.id.tv_send_post_send:                    //发送
                    // Text is trimmed here, so a message of only spaces is refused even though the
                    // TextWatcher enabled the button.
                    if (TextUtils.isEmpty(messageEdit.getText().toString().trim()) || getSelectedPhotos().size() == 0) {
                        ToastUtils.showToast("内容和图片都是要有的");
                    } else {
                        //上传照片
                        uploadLayout.setVisibility(View.VISIBLE);
                        // Disabled so that a second publish cannot start while this one runs; it
                        // is re-enabled only in onFailure, since onSuccess closes the activity.
                        sendText.setEnabled(false);

                        // The user id is turned into a string by concatenation, and the photo
                        // argument is a fresh list of paths without the marker tiles.
                        CommunityApi.publishTopic(messageEdit.getText().toString().trim(), ""+UserStorage.loadUser().userId, getSelectedPhotos(), new CommunityApi.NewsListCallback() {
                            @Override
                            public void onSuccess(List<NewsThing> list) {
                                ToastUtils.showToast("发布成功");

                                // 通知列表刷新
                                uploadLayout.setVisibility(View.GONE);
                                EventBus.getDefault().post(new EventHuoDong("SendPostActivity"));
                                finish();
                            }

                            @Override
                            public void onFailure(String msg) {
                                sendText.setEnabled(true);
                                ToastUtils.showToast("发布失败");
                                uploadLayout.setVisibility(View.GONE);
                            }

                        });
                    }
                    return;

                case R.id.tv_select_camera_photograph:                  //拍照

                    // Cleared first so that a pending or denied permission request leaves no stale
                    // path for onActivityResult to add.
                    cameraPhotoPath = "";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {       //6.0权限处理
                        if (!hasCameraPermissions()) {
                            // In this branch the camera is launched later, from
                            // onRequestPermissionsResult, once both permissions are granted.
                            requestCameraPermissions();
                        } else {//已经授予权限
                            cameraPhotoPath = ImageLoader.launchCamera(SendPostActivity.this);
                        }
                    } else { //6.0以下兼容
                        // Below API 23 permissions are granted at install time, so the camera
                        // opens at once.
                        cameraPhotoPath = ImageLoader.launchCamera(SendPostActivity.this);
                    }

                    cameraSelectLayout.setVisibility(View.GONE);
                    return;

                case R.id.tv_select_camera_photoAlbum:                  //相册

                    Intent intent = new Intent(getApplicationContext(), SelectPhotoActivity.class);
                    intent.putExtra("Class", "SendPostActivity");
                    // The current selection is sent along so the picker can show it and return the
                    // full updated list with result code 18.
                    intent.putExtra("list", getSelectedPhotos());
                    startActivityForResult(intent, 9);

                    cameraSelectLayout.setVisibility(View.GONE);
                    return;

                case R.id.tv_select_camera_cancel:                      //取消
                    cameraSelectLayout.setVisibility(View.GONE);
                    return;

                case R.id.ll_send_post_layout:                  //点击空布局取消图片删除模式
                    if (deleteMode) {
                        deleteMode = false;
                        adapter.notifyDataSetChanged();
                    }
                    return;

                default:
                    return;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The back key first closes the chooser, is then refused while an upload runs, and only
        // otherwise leaves the screen.
        if (cameraSelectLayout.getVisibility() == View.VISIBLE) {     //按返回键，关闭相机按钮布局
            cameraSelectLayout.setVisibility(View.GONE);

        } else if (uploadLayout.getVisibility() == View.VISIBLE) {
            ToastUtils.showToast("请等待上传完成");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Same code 901 that requestCameraPermissions uses.
            case 901:
                boolean requestResult = false;
                // Every entry must be granted. Any denial breaks out with false, and an empty
                // array, as from a cancelled request, also leaves it false.
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        requestResult = true;
                    } else {
                        requestResult = false;
                        break;
                    }
                }
                if (requestResult) {
                    cameraPhotoPath = ImageLoader.launchCamera(this);
                } else {
                    ToastUtils.showToast("该功能需要授权方可使用");
                }
                break;
            default:
                break;
        }

    }

    //判断是否有照相机和SD卡读写权限
    private boolean hasCameraPermissions() {
        boolean hasCameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;

        boolean hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        // The camera is launched only when both the camera and external-storage write permissions
        // are held.
        return hasCameraPermission && hasStoragePermission;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestCameraPermissions() {
        // Request code 901 routes the user's answer to onRequestPermissionsResult, which opens the
        // camera if both are granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 901);
    }

}
