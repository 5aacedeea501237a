/*
 * Draws a row of page dots on a canvas; the dot count and the selected index are set from outside,
 * and the layout attribute type picks the look. Type 0 draws one of two bitmaps for each dot at
 * fixed 16dp steps. Other types draw circles in two colours, with type 1 outlining the unselected
 * dots; the selected dot is always filled. Measuring sizes the view from the spacing, count and
 * radius unless the parent fixes the size exactly.
 */
package com.zm.importmall.auxiliary.widget.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.utils.ScreenUtils;

/**
 * 样式0：位图圆点，有spacing属性
 * 样式1：空心圆
 * 样式2：实心圆
 */
public class GalleryIndicator extends View {

    private static int dotOnRes = R.mipmap.banner_dot_on;
    private static int dotOffRes = R.mipmap.banner_dot_off;

    /**
     * Horizontal step in pixels between bitmap dots, 16dp. It is also used for the measured width.
     */
    private int spacing;
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;

    private int style = 0;
    private int selectedColor;
    private int normalColor;

    private int selection = 0;
    private float radius;
    private float gap;
    private int count;
    private Paint paint = new Paint();


    public GalleryIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = ScreenUtils.dp2px(context, 16);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GalleryIndicator);
        // 属性下标：0 count，1 gap，3 选中颜色，4 普通颜色，5 半径，6 样式
        style = array.getInt(R.styleable.GalleryIndicator_type, 0);

        if (style == 0) {
            normalBitmap = BitmapFactory.decodeResource(context.getResources(), dotOnRes);
            selectedBitmap = BitmapFactory.decodeResource(context.getResources(), dotOffRes);
            // Half the bitmap height is used as the radius so that measureHeight leaves room for
            // the bitmaps. The division is done on ints, so a 9 px bitmap gives 4.
            radius = normalBitmap.getHeight() / 2;
        } else {
            // The defaults here, radius 3 and below gap 8, are raw pixel values used when an
            // attribute is missing.
            radius = array.getDimension(R.styleable.GalleryIndicator_radius, 3);
            selectedColor = array.getColor(R.styleable.GalleryIndicator_pickedColor, getResources().getColor(R.color.color_E6423F));
            normalColor = array.getColor(R.styleable.GalleryIndicator_plainColor, getResources().getColor(R.color.color_19AC18));
        }

        count = array.getInteger(R.styleable.GalleryIndicator_count, 0);
        gap = array.getDimension(R.styleable.GalleryIndicator_gap, 8);
        array.recycle();

    }

    /**
     * Also resets the selection to the first dot, so callers must set the selection again after
     * changing the count.
     */
    public void setCount(int count) {
        this.count = count;
        this.selection = 0;
        invalidate();
    }

    public int getCount() {
        return count;
    }

    public int getSeletion() {
        return selection;
    }

    public void setSeletion(int selection) {
        // Clamps into the range 0 to count - 1. With count 3, a selection of 5 becomes 2 and -1
        // becomes 0. With count 0 the result is 0.
        this.selection = Math.max(Math.min(selection, count - 1), 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);

        // Left offset that centres the row of circles. For width 100, radius 3, count 3 and gap 8
        // it gives (100 - (18 + 16)) / 2 = 33. Only the circle styles use it.
        float startCircleX = (getWidth() - (2 * radius * count + gap * (count - 1))) / 2;

        for (int i = 0; i < count; i++) {
            // Bitmap dots start a quarter step in and are aligned to the top padding. spacing / 4
            // is integer division.
            float x = spacing * i + spacing / 4;
            float y = getPaddingTop();
            if (style == 0) {
                if (i == selection) {
                    canvas.drawBitmap(selectedBitmap, x, y, paint);
                } else {
                    canvas.drawBitmap(normalBitmap, x, y, paint);
                }
            } else {
                if (i == selection) {
                    paint.setColor(selectedColor);
                    paint.setStyle(Paint.Style.FILL);
                } else {
                    paint.setColor(normalColor);
                    if (style == 1) {
                        paint.setStyle(Paint.Style.STROKE);
                    } else {
                        paint.setStyle(Paint.Style.FILL);
                    }
                }

                // Circle centres are one diameter plus one gap apart. With the numbers above and
                // no padding they fall at 36, 50 and 64, each centred vertically.
                canvas.drawCircle(getPaddingLeft() + startCircleX + radius + (gap + radius + radius) * i, getHeight() / 2, radius, paint);
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    private int measureWidth(int widthMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);

        // In EXACTLY mode the given size is kept. In AT_MOST mode the desired width of spacing ×
        // count is capped at the limit, and in UNSPECIFIED mode it is used as is.
        if (mode != MeasureSpec.EXACTLY) {
            int desired = spacing * count;
            if (mode == MeasureSpec.AT_MOST) {
                width = Math.min(desired, width);
            } else {
                width = desired;
            }
        }
        return width;
    }


    private int measureHeight(int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);

        if (mode != MeasureSpec.EXACTLY) {
            // The dot diameter plus the top and bottom padding, with one extra pixel, truncated to
            // an int.
            int desired = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(desired, height);
            } else {
                height = desired;
            }
        }
        return height;
    }
}
