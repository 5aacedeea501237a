/*
 * Presents a full-screen, fading chooser that starts a post from an existing photo or a new camera
 * shot. Taps on the background or the close button simply finish. The album button opens
 * SelectPhotoActivity and finishes, while the camera button keeps this activity alive so the
 * capture result comes back here. On Android M and later, CAMERA and WRITE_EXTERNAL_STORAGE are
 * checked together, and request code 901 ties the permission prompt to the camera launch, 902 to
 * the album. A successful capture is handed to SendPostActivity and registered in the media store
 * before this screen closes.
 */
package com.zm.importmall.module.discovery;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.base.BaseActivity;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;

public class AddPostActivity extends BaseActivity implements View.OnClickListener {
    private ImageView photoButton, cameraButton, closeButton;
    private View container;
    /**
     * Path returned by ImageLoader.launchCamera; onActivityResult reads it as the captured file.
     * It is kept in the saved state, since this screen may be recreated while the camera is open.
     */
    private String photoPath;
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarVisibility(View.GONE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.dialog_add_post);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        context = this;
        if (savedInstanceState != null)
            photoPath = savedInstanceState.getString("photoPath");
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    private void initViews() {
        container = findViewById(R.id.fl_add_post);
        photoButton = findViewById(R.id.iv_add_post_photo);
        cameraButton = findViewById(R.id.iv_add_post_camera);
        closeButton = findViewById(R.id.iv_add_post_close);
        container.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Every exit goes through here, so the fade animation plays on close as well as on open.
     */
    public void finishWithFade() {
        finish();
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled capture, skips the hand-off but still closes the
        // screen below.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A result under any other request code is ignored apart from closing the screen.
                case 901:
                    Intent intent = new Intent(getApplicationContext(), SendPostActivity.class);
                    intent.putExtra("Class", "AddPostActivity");
                    intent.putExtra("photo", photoPath);
                    startActivity(intent);
                    ContentValues values = new ContentValues();
                    ContentResolver resolver = getContentResolver();
                    values.put(MediaStore.Images.Media.DATA, photoPath);
                    // The title is the file name after the last slash: /sdcard/DCIM/a.jpg gives
                    // a.jpg. A path with no slash gives lastIndexOf -1 + 1 = 0, which keeps the
                    // whole path.
                    values.put(MediaStore.Images.Media.TITLE, photoPath.substring(photoPath.lastIndexOf("/") + 1));
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    // Inserting this row makes the new photo visible to gallery apps through the
                    // media store.
                    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    break;
            }
        }
        // Runs for every result, so the chooser never stays open after returning from the camera.
        finishWithFade();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The background and the close button share the same exit.
            case R.id.fl_add_post:
            case R.id.iv_add_post_close:
                finishWithFade();
                break;
            case R.id.iv_add_post_photo:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Without both permissions, only the prompt is requested here; the screen stays
                    // until onRequestPermissionsResult opens the album under code 902.
                    if (!hasCameraPermissions()) {
                        requestCameraPermissions(902);
                        break;
                    } else {
                        Intent intent = new Intent(context, SelectPhotoActivity.class);
                        intent.putExtra("Class", "AddPostActivity");
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(context, SelectPhotoActivity.class);
                    intent.putExtra("Class", "AddPostActivity");
                    context.startActivity(intent);
                }
                finishWithFade();
                break;
            case R.id.iv_add_post_camera:
                // Unlike the album path, this does not finish, so onActivityResult can receive the
                // capture.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!hasCameraPermissions())
                        requestCameraPermissions(901);
                    else
                        photoPath = ImageLoader.launchCamera(this);
                } else
                    photoPath = ImageLoader.launchCamera(this);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 901:
            case 902: {
                boolean result = false;
                // Every grant must succeed, and the first denial stops the scan. An empty array,
                // which the platform returns when the request is interrupted, leaves result false.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
                        result = true;
                    else {
                        result = false;
                        break;
                    }
                }
                // With both granted, 902 takes the album tap again and 901 opens the camera.
                if (result && requestCode == 902)
                    onClick(photoButton);
                else if (result)
                    photoPath = ImageLoader.launchCamera(this);
                else
                    ToastUtils.showToast("该功能需要授权方可使用");
                break;
            }
        }
    }

    /**
     * Both permissions must be granted; either one alone counts as missing.
     */
    private boolean hasCameraPermissions() {
        int cameraPer = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int storagePer = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return cameraPer == PackageManager.PERMISSION_GRANTED && storagePer == PackageManager.PERMISSION_GRANTED;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestCameraPermissions(int requestCode) {
        // Request codes 901 (camera) and 902 (album) are matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }
}
