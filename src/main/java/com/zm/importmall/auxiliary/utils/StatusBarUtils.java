/*
 * Makes the status bar see-through so content draws under it, and picks light or dark icons where
 * the platform allows. The bar stays transparent, so the color the page should paint there is
 * reported through StatusBarListener, and getStatusBarHeight sizes that area.
 */
package com.zm.importmall.auxiliary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏: 状态栏透明，内容顶到屏幕顶部，由页面里的占位 View 按回调的颜色填充状态栏区域。
 */
public class StatusBarUtils {

    public interface StatusBarListener {
        void onColorChanged(int color);
    }

    /** 状态栏高度(px)；4.4 以下状态栏不透明，内容不会顶上去，返回 0 */
    public static int getStatusBarHeight(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return 0;
        }
        // Looked up as the system dimen "status_bar_height"; if it is not found the result is 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * @param dark  状态栏图标是否用深色
     * @param color 期望的状态栏颜色
     */
    public static void setStatusBar(Activity activity, boolean dark, int color, StatusBarListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window window = activity.getWindow();
        // These flags let the layout extend under the status bar; setSystemUiVisibility below
        // replaces any visibility flags set earlier.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Light-bar mode exists only from Marshmallow. Example: dark=true on API 21 leaves white
        // icons and the listener gets gray, while on API 23 it gets the given color.
        boolean darkIcons = dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (darkIcons) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        if (listener != null) {
            // 不支持深色图标时白色图标落在浅色上看不清，改用灰色底
            listener.onColorChanged(dark && !darkIcons ? Color.GRAY : color);
        }
    }
}
