/*
 * Image view for full-size viewing with pinch zoom, double-tap zoom and panning while zoomed. Both
 * detectors get every touch and change scale and zoomMatrix through zoom. currentMatrix combines
 * the fit-center placement with zoomMatrix into the image matrix. At scale 1 the view returns to
 * FIT_CENTER and lets its parent take swipes.
 */
package com.zm.importmall.auxiliary.widget.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 查看大图：双指缩放、双击放大/还原、放大后拖动；未放大时不拦截左右滑动，由外层 ViewPager 翻页。
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Holds only the user's zoom and pan in view coordinates, applied on top of the fit-center
     * placement.
     */
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total scale, then passes the ratio. Example: scale 3 with factor
                // 1.5 aims at 4.5, is clamped to 4, and zoom gets 4/3.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                zoom(target / scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // At 1x this zooms to 2x around the tap point; at any higher level it goes
                // straight back to 1.
                float target = scale > 1f ? 1f : DOUBLE_TAP_SCALE;
                zoom(target / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(currentMatrix());
                }
                return scale > 1f;
            }
        });
    }

    private void zoom(float factor, float focusX, float focusY) {
        // From 2x, a factor of 1/2 gives exactly 1 and takes the reset branch, which discards any
        // pan.
        scale *= factor;
        if (scale <= 1f) {
            scale = 1f;
            zoomMatrix.reset();
            setScaleType(ScaleType.FIT_CENTER);
            return;
        }
        zoomMatrix.postScale(factor, factor, focusX, focusY);
        setImageMatrix(currentMatrix());
    }

    /**
     * Switches to MATRIX mode before the caller applies the result, because ImageView uses the
     * image matrix only in that mode; without a drawable of known size, only zoomMatrix is used.
     */
    private Matrix currentMatrix() {
        // 以 FIT_CENTER 的位置为起点叠加缩放和拖动
        Matrix matrix = new Matrix();
        if (getDrawable() != null && getDrawable().getIntrinsicWidth() > 0 && getDrawable().getIntrinsicHeight() > 0) {
            float dw = getDrawable().getIntrinsicWidth();
            float dh = getDrawable().getIntrinsicHeight();
            // Example: a 1000x500 image in a 1080x1920 view gets fit 1.08 and a top offset of 690.
            float fit = Math.min(getWidth() / dw, getHeight() / dh);
            matrix.postScale(fit, fit);
            matrix.postTranslate((getWidth() - dw * fit) / 2, (getHeight() - dh * fit) / 2);
        }
        matrix.postConcat(zoomMatrix);
        setScaleType(ScaleType.MATRIX);
        return matrix;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // While the view is zoomed or two fingers are down, a parent such as a ViewPager may
            // not intercept, so pinching and panning do not turn the page.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Always consuming keeps the rest of each gesture coming to the detectors.
        return true;
    }
}
