/*
 * Crops a Glide bitmap around its centre to the aspect ratio of the requested output, then paints
 * it into a rounded rectangle, optionally leaving chosen corners square. setCorners must be called
 * before Glide runs transform, because the flags are read there.
 */
package com.zm.importmall.auxiliary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CornerTransform implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;
    private float radius;/*圆角半径*/

    //可以设置哪个角是圆角
    private boolean squareTopLeft;
    private boolean squareTopRight;
    private boolean squareBottomLeft;
    private boolean squareBottomRight;
    /**
     * A true flag squares that corner: transform paints a radius-sized square from the same image
     * over the rounded corner.
     */
    public void setCorners(boolean squareTopLeft,boolean squareTopRight,boolean squareBottomLeft,boolean squareBottomRight){
        this.squareTopLeft=squareTopLeft;
        this.squareTopRight=squareTopRight;
        this.squareBottomLeft=squareBottomLeft;
        this.squareBottomRight=squareBottomRight;
    }
    /**
     * The radius is in output pixels; ImageLoader passes a dp value that has already been
     * converted to pixels.
     */
    public CornerTransform(Context context, float dp) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = dp;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        // Landscape output keeps the full source width and cuts the height to match. For example,
        // a 400x400 source with a 200x100 output gives a 400x200 crop; portrait output below
        // mirrors this.
        if (outWidth>outHeight){
           width = source.getWidth();
            height = (int)(((float) outHeight / outWidth) * source.getWidth());
            // If the source is too short for that height, the height is fitted instead. A 400x100
            // source with a 200x100 output first gives height 200, which exceeds 100, so the crop
            // becomes 200x100.
            if (height>source.getHeight()){
                height = source.getHeight();
                width = (int)(((float) outWidth /outHeight )* source.getHeight());
            }
        }else if (outWidth<outHeight){
            height =source.getHeight();
            width = (int)(((float) outWidth /outHeight )* source.getHeight());
            if (width>source.getWidth()){
                width = source.getWidth();
                height = (int)(((float) outHeight /outWidth )* source.getWidth());
            }
        }else {
            // For a square output, the side is the shorter side of the source, cropped around its
            // centre.
            width=height= Math.min(source.getWidth(), source.getHeight());
        }
        // Scales the radius from output pixels to source pixels, into a local so that reusing the
        // same instance does not compound the scaling.
        float radius = this.radius * height/(float)outHeight;
        Bitmap bitmap = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null){
            bitmap = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        //原图尺寸大小 与 实际显示尺寸大小 不一致时需要此操作
        int dx = (source.getWidth() - width) / 2;
        int dy = (source.getHeight() - height)/ 2;
        if (dx != 0 || dy != 0) {
            Matrix matrix = new Matrix();
            matrix.setTranslate(-dx, -dy);
            shader.setLocalMatrix(matrix);
        }

        paint.setShader(shader);
        paint.setAntiAlias(true);
        // Fills the whole bitmap with the image inside a rounded outline; the corner squares below
        // must be painted after this so that they cover the curves.
        canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), radius, radius, paint);
        if(squareTopLeft)
        canvas.drawRect(0,0,radius,radius,paint);//左上角
        if(squareTopRight)
        canvas.drawRect(canvas.getWidth()-radius,0,canvas.getWidth(),radius,paint);//右上角
        if(squareBottomLeft)
        canvas.drawRect(0,canvas.getHeight()-radius,radius,canvas.getHeight(),paint);//左下角
        if(squareBottomRight)
        canvas.drawRect(canvas.getWidth()-radius,canvas.getHeight()-radius,canvas.getWidth(),canvas.getHeight(),paint);//右下角
        // Wrapping the bitmap with the same pool lets Glide return it to the pool once the
        // resource is released.
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    /**
     * Glide uses this id in its cache key; the id is the class name alone.
     */
    @Override
    public String getId() {
        return getClass().getName();
    }
}
