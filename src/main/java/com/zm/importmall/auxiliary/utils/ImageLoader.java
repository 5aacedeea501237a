/*
 * Loads URLs into ImageViews through Glide with circle, rounded or per-corner transforms, turns
 * bitmaps into PNG bytes, and starts the system camera. Each request is tied to the view's
 * context, while the transforms are built with the application context from ApplicationEntrance.
 */
package com.zm.importmall.auxiliary.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zm.importmall.R;
import com.zm.importmall.entrance.ApplicationEntrance;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageLoader {

    public static void loadCircleImage(String url, ImageView imageView,Integer id){
        // A null or empty URL shows the launcher icon and starts no request. An id of null or -1
        // means no placeholder or error image is set.
        if (TextUtils.isEmpty(url)){
            imageView.setImageResource(R.mipmap.ic_launcher);
        }else {
            if (id==null||id==-1){
               Glide
                        .with(imageView.getContext())
                        .load(url)
                        .transform(new GlideCircleTransform(ApplicationEntrance.getContext()))
                        .into(imageView);
            }else{
                Glide
                        .with(imageView.getContext())
                        .load(url)
                        .placeholder(id)
                        .error(id)
                        .transform(new GlideCircleTransform(ApplicationEntrance.getContext()))
                        .into(imageView);
            }

        }
    }

    public static void loadBitmap(String url, ImageView imageView, Integer placeId) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        }
        // When no placeholder is given, the launcher icon serves as both placeholder and error
        // image.
        if (placeId == null)
            placeId = R.mipmap.ic_launcher;
        // DiskCacheStrategy.ALL stores both the source and the transformed image on disk, and
        // dontAnimate shows the result without a crossfade.
        Glide
                .with(imageView.getContext())
                .load(url)
                .fitCenter()
                .placeholder(placeId)
                .error(placeId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .into(imageView);
    }



    /*将bitmap转换为png格式的图片字节流，isDestory true回收bitmap释放资源*/
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean isDestory){
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 is ignored. Recycling happens after
        // compress, when the bytes are already in the stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        if (isDestory) {
            bitmap.recycle();
        }
        byte[] bytes = bos.toByteArray();
        try{
            bos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return bytes;
    }


    @SuppressWarnings("unchecked")
    public static void loadImage(String url, final ImageView imageView) {
        if (null == imageView || null == url) {
            return;
        }
        // Delegates with a rounding value of 2, which is passed unchanged to GlideRoundTransform.
        loadRoundImage(url, imageView, 2);
    }

    @SuppressWarnings("unchecked")
    public static void loadRoundImage(String url, ImageView imageView, int roundWidth) {
        if (null == imageView || null == url) {
            return;
        }
        Glide
                .with(imageView.getContext())
                .load(url)
                .asBitmap()
                .transform(new GlideRoundTransform(ApplicationEntrance.getContext(), roundWidth))
                .into(imageView);
    }


    @SuppressWarnings("unchecked")
    public static void loadImageWithCorners(String url,ImageView imageView,boolean squareTopLeft,boolean squareTopRight,boolean squareBottomLeft,boolean squareBottomRight,int radius) {
        if (null == imageView || null == url) {
            return;
        }
        // radius is given in dp and converted to pixels by ScreenUtils.dpToPx; the corner flags
        // are set on the instance before Glide uses it.
        CornerTransform transform = new CornerTransform(imageView.getContext(), ScreenUtils.dpToPx(imageView.getContext(), radius));
        transform.setCorners(squareTopLeft, squareTopRight,squareBottomLeft, squareBottomRight);
        // skipMemoryCache(true) keeps these results out of Glide's memory cache.
        Glide.with(imageView.getContext())
                .load(url)
                .asBitmap()
                .skipMemoryCache(true)
                .transform(transform)
                .into(imageView);
    }


    /**
     * 启动相机
     * @param activity
     * @return 图片保存路径
     */
    public static String launchCamera(Activity activity) {
        // Photos go to an images folder at the root of external storage, each named by the current
        // time in milliseconds.
        String path = Environment.getExternalStorageDirectory() + File.separator + "images" + File.separator;
        File file = new File(path, System.currentTimeMillis()  + ".jpg");
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri fileUri;
        // From API 24, file URIs cannot be passed to other apps, so a content URI is built through
        // FileProvider. The authority string must match a provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                /* 7.0以上要通过FileProvider将File转化为Uri */
            fileUri = FileProvider.getUriForFile(activity, "com.example.admin.zm", file);
        } else {
                /* 7.0以下则直接使用Uri的fromFile方法将File转化为Uri */
            fileUri = Uri.fromFile(file);
        }
        // 启动系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // The caller's onActivityResult must match request code 901 and then read the returned
        // path; the file exists only after the camera has saved a photo.
        activity.startActivityForResult(intent, 901);
        return file.getPath();
    }
}
