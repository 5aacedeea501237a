/*
 * Wraps every activity in shared setup. During onCreate it locks portrait, registers with
 * ActivityRegistry and applies an enter transition. When status-bar compatibility is on, it also
 * replaces the content with a layout holding a status-bar-height placeholder above a content
 * frame. setContentView then inflates subclass layouts into that frame. onDestroy removes the
 * loading page, unregisters the activity and asks HttpClient to cancel its requests. The opt
 * helpers read JSON fields with defaults instead of throwing.
 */
package com.zm.importmall.auxiliary.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.zm.importmall.R;
import com.zm.importmall.auxiliary.http.HttpClient;
import com.zm.importmall.auxiliary.utils.ActivityRegistry;
import com.zm.importmall.auxiliary.utils.StatusBarUtils;
import com.zm.importmall.auxiliary.widget.ui.TitleBar;

import org.json.JSONObject;

/**
 * 为所有APP中的Activity提供包装。
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Only attachLoadingPage and removeLoadingPage read this, and both do nothing while it is
     * null.
     */
    private LoadingPage loadingPage;
    private boolean showLoadingPage;
    private int loadingPageId = -1;
    private ViewGroup decorView;
    protected TitleBar titleBar;
    private boolean statusBarCompat;
    private boolean darkStatusIcons;
    private int statusBarColor;
    private FrameLayout contentContainer;
    private View statusBarPlace;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {

        // Nulls the entry under which the support library saves fragment state, so fragments are
        // not recreated from the bundle.
        if (bundle != null) {
            bundle.putParcelable("android:support:fragments", null);

        }
        super.onCreate(bundle);

        // These hooks are read once here, before a subclass's onCreate body continues, so
        // overrides must not depend on fields that body sets.
        statusBarCompat = isStatusBarCompatEnabled();
        darkStatusIcons = isDarkStatusIcons();
        statusBarColor = getStatusBarColor();

        decorView = (ViewGroup) getWindow().getDecorView();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 禁止横屏
        ActivityRegistry.register(this, getClass());
        overridePendingTransition(R.anim.a_to_b_of_in, R.anim.a_to_b_of_out);

        if (showLoadingPage)
            attachLoadingPage(loadingPageId);

        if (statusBarCompat) {
            try {
                // Calls super.setContentView because this class's override would route the layout
                // into the content frame, which does not exist yet.
                super.setContentView(R.layout.activity_compat_status_bar);
                statusBarPlace = findViewById(R.id.view_status_bar_place);
                contentContainer = (FrameLayout) findViewById(R.id.frame_layout_content_place);

                // Sizes the placeholder to the real status bar height so the content starts below
                // it.
                ViewGroup.LayoutParams lp = statusBarPlace.getLayoutParams();
                lp.height = StatusBarUtils.getStatusBarHeight(this);
                statusBarPlace.setLayoutParams(lp);

                // The listener keeps the placeholder background in step with any color
                // StatusBarUtils reports.
                StatusBarUtils.setStatusBar(this, darkStatusIcons, statusBarColor, new StatusBarUtils.StatusBarListener() {
                    @Override
                    public void onColorChanged(int color) {
                        setStatusBarBackground(color);
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * With compatibility on, the layout goes into the content frame under the placeholder, so this
     * must run after super.onCreate has found that frame. Inflating with a null root drops the
     * layout root's layout_ attributes, and the frame's default params apply. Any exception is
     * swallowed.
     */
    @Override
    public void setContentView(int layoutResID) {
        try {
            if (statusBarCompat) {
                View contentView = LayoutInflater.from(BaseActivity.this).inflate(layoutResID, null);
                contentContainer.addView(contentView);
            } else {
                super.setContentView(layoutResID);
            }
        } catch (Exception e) {

        }
    }

    /**
     * This is a no-op when compatibility is off, since the placeholder is then null.
     */
    public void setStatusBarVisibility(int visibility) {
        try {
            if (null != statusBarPlace)
                statusBarPlace.setVisibility(visibility);
        } catch (Exception e) {

        }
    }

    /**
     * Called from the StatusBarUtils listener; it does nothing when there is no placeholder.
     */
    public void setStatusBarBackground(int color) {
        try {
            if (null != statusBarPlace)
                statusBarPlace.setBackgroundColor(color);
        } catch (Exception e) {

        }
    }

    protected boolean isStatusBarCompatEnabled() {
        return true;
    }

    public int getStatusBarColor() {
        return Color.WHITE;
    }

    public boolean isDarkStatusIcons() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title bar is looked up on each resume and stays null if the layout has no view with
        // id titlebar.
        titleBar = (TitleBar) findViewById(R.id.titlebar);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeLoadingPage();
        ActivityRegistry.unregister(this);
        // Asks HttpClient to cancel requests associated with this activity, so their callbacks do
        // not reach a destroyed screen.
        HttpClient.cancelRequests(this);
    }

    /**
     * Returns 0 when the key is missing, is JSON null or cannot be converted. For example, a
     * string "2.5" yields 2.5, while "abc" makes getDouble throw and the catch leaves 0.
     */
    public double optDouble(JSONObject jo, String nm) {
        double value = 0;
        try {
            if (!jo.isNull(nm) && !(jo.getDouble(nm) + "").equals("null")) {
                value = jo.getDouble(nm);
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Uses the same defaulting as optDouble; a double such as 3.9 is truncated to 3 by getInt.
     */
    public int optInt(JSONObject jo, String nm) {
        int value = 0;
        try {
            if (!jo.isNull(nm) && !(jo.getInt(nm) + "").equals("null")) {
                value = jo.getInt(nm);
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns 0 for a missing or null key or an unconvertible value; being static, it needs no
     * activity instance.
     */
    public static Long optLong(JSONObject jo, String nm) {
        Long value = 0L;
        try {
            if (jo.isNull(nm))
                return value;
            value = jo.getLong(nm);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns an empty string for a missing or null key; non-string values come back in string
     * form, so 12 becomes "12".
     */
    public String optString(JSONObject jo, String nm) {
        String value = "";
        try {
            if (jo.isNull(nm))
                return value;
            value = jo.getString(nm) + "";
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns false for a missing, null or non-boolean value; getBoolean also accepts the strings
     * "true" and "false" in any case.
     */
    public boolean optBoolean(JSONObject jo, String nm) {
        boolean value = false;
        try {
            if (!jo.isNull(nm))
                value = jo.getBoolean(nm);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 拿到键盘管理器，隐藏键盘。
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Window window = getWindow();
        // peekDecorView returns null when the window has no decor yet; then there is no token and
        // nothing is hidden.
        View decorView = window.peekDecorView();
        if (null != decorView) {
            imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
        }
    }

    /**
     * 从Decor视图中移除加载页面对象。
     */
    private void removeLoadingPage() {
        if (loadingPage != null) {
            ViewGroup group = (ViewGroup) loadingPage.getParent();
            if (group != null) {
                group.removeView(loadingPage);
            }
        }
    }

    /**
     * 将
     * {@link com.zm.importmall.auxiliary.base.LoadingPage}
     * 视图添加到Decor视图中。
     *
     * @param id 标识符
     *
     * @return 当前实现始终返回false。
     */
    private boolean attachLoadingPage(int id) {
        return addViewToDecor(loadingPage, id);
    }

    private boolean addViewToDecor(View view, int id) {
        boolean attached = false;
        if (view != null) {
            // Gives the view a fixed id before adding it as the topmost child of the decor view.
            view.setId(R.id.loding_big_view_bg);
            decorView.addView(view);
        }
        return attached;
    }
}
