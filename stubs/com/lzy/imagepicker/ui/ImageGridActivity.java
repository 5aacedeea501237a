// Stand-in for lzy ImagePicker (com.lzy.imagepicker.ui.ImageGridActivity), which is not served from a
// Maven repository here. Lists the device's images from MediaStore, newest first, in a grid. In
// single mode a tap returns that image; in multi mode taps mark images and "完成" returns them. The
// result is ImagePicker.RESULT_CODE_ITEMS with an ArrayList<ImageItem> under EXTRA_RESULT_ITEMS.
// With showCamera the first cell, 拍照, has the camera take a picture into a file handed over
// through the app's FileProvider and returns that picture alone. Cropping is not offered.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    private static final int REQUEST_CAMERA = 1001;

    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private ImagePicker picker;
    private int itemSize;
    /** 1 when the first cell is the camera */
    private int cameraCells;
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        itemSize = getResources().getDisplayMetrics().widthPixels / 3;
        cameraCells = picker.isShowCamera() ? 1 : 0;
        loadImages();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView done = new TextView(this);
        done.setText("完成");
        done.setGravity(Gravity.END);
        done.setPadding(30, 30, 30, 30);
        done.setVisibility(picker.isMultiMode() ? View.VISIBLE : View.GONE);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        root.addView(done);

        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return cameraCells + images.size();
            }

            @Override
            public Object getItem(int position) {
                return position < cameraCells ? null : images.get(position - cameraCells);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (position < cameraCells) {
                    TextView camera = new TextView(ImageGridActivity.this);
                    camera.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                    camera.setGravity(Gravity.CENTER);
                    camera.setText("拍照");
                    return camera;
                }
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageItem item = images.get(position - cameraCells);
                view.setAlpha(selected.contains(item) ? 0.5f : 1f);
                if (picker.getImageLoader() != null) {
                    picker.getImageLoader().displayImage(ImageGridActivity.this, item.path, view, itemSize, itemSize);
                }
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < cameraCells) {
                    takePicture();
                    return;
                }
                ImageItem item = images.get(position - cameraCells);
                // Single mode returns the tapped image at once and never reads the crop setting,
                // whereas the library's grid opens its crop screen first when crop is on.
                if (!picker.isMultiMode()) {
                    ArrayList<ImageItem> one = new ArrayList<>();
                    one.add(item);
                    finishWith(one);
                } else {
                    // In this stub a tap in multi mode toggles the mark, with no upper bound. In
                    // the library, a tap opens its preview screen, marking goes through the cell's
                    // check box, and the number of marks is capped by its select limit.
                    if (!selected.remove(item)) {
                        selected.add(item);
                    }
                    ((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
                }
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
    }

    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.path = cursor.getString(0);
                images.add(item);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Like the app's own camera code: a new file in external storage's "images" folder, handed to
     * the camera through the FileProvider that the app's manifest declares.
     */
    private void takePicture() {
        photo = new File(Environment.getExternalStorageDirectory(), "images" + File.separator + System.currentTimeMillis() + ".jpg");
        photo.getParentFile().mkdirs();
        Uri uri = FileProvider.getUriForFile(this, fileProviderAuthority(), photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private String fileProviderAuthority() {
        try {
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                if (FileProvider.class.isAssignableFrom(Class.forName(provider.name))) {
                    return provider.authority;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("the manifest declares no FileProvider");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photo != null) {
            ImageItem item = new ImageItem();
            item.path = photo.getPath();
            ArrayList<ImageItem> one = new ArrayList<>();
            one.add(item);
            finishWith(one);
        }
    }

    private void finishWith(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }
}
