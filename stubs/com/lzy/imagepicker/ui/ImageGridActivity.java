// Stand-in for lzy ImagePicker (com.lzy.imagepicker.ui.ImageGridActivity), which is not served from a
// Maven repository here. Lists the device's images from MediaStore, newest first, in a grid. In
// single mode a tap returns that image; in multi mode taps mark images and "完成" returns them. The
// result is ImagePicker.RESULT_CODE_ITEMS with an ArrayList<ImageItem> under EXTRA_RESULT_ITEMS.
// Cropping and the camera entry of the real picker are not offered.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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

import java.util.ArrayList;

public class ImageGridActivity extends Activity {

    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<ImageItem> selected = new ArrayList<>();
    private ImagePicker picker;
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = ImagePicker.getInstance();
        itemSize = getResources().getDisplayMetrics().widthPixels / 3;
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
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(ImageGridActivity.this);
                view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageItem item = images.get(position);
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
                ImageItem item = images.get(position);
                if (!picker.isMultiMode()) {
                    ArrayList<ImageItem> one = new ArrayList<>();
                    one.add(item);
                    finishWith(one);
                } else {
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

    private void finishWith(ArrayList<ImageItem> items) {
        Intent data = new Intent();
        data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, data);
        finish();
    }
}
