/*
 * Reusable title bar that inflates a fixed layout holding a title, a left and a right action slot
 * each made of an image and a text, and a separator line. The constructor first reads styled
 * attributes into plain fields. It then inflates the layout, looks up the child views and pushes
 * the stored values into them through the same setters callers use later. A tap on the back area
 * finishes the hosting Activity. The public setters change the child views directly and never
 * update the stored fields, which are only used during construction.
 */
package com.zm.importmall.auxiliary.widget.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zm.importmall.R;

/**
 * A common Layout with a center TextView, title.
 */

public class TitleBar extends RelativeLayout implements View.OnClickListener {

    /**
     * Its height is changed through its existing layout params, which it only has once inflation
     * has attached it to this bar.
     */
    private View separatorLine;

    /**
     * These stay null until initView has inflated the layout, which is why readAttributes fills
     * only plain fields and the setters run afterwards.
     */
    private TextView titleView;
    private ImageView leftActionImageView;
    private TextView leftActionView;
    private ImageView rightActionImageView;
    private TextView rightActionView;

    /**
     * Read once at construction to decide whether the separator is shown and styled;
     * setSeparatorLineVisible does not change it later.
     */
    private boolean separatorLineVisible;
    /**
     * 标题栏标题
     */
    private String title;
    /**
     * 标题栏标题颜色
     */
    private int titleColor;
    /**
     * 标题栏标题字号
     */
    private int titleSize;
    /**
     * 标题栏标题样式
     */
    private int titleStyle;
    /**
     * 左侧操作按钮图标是否可见
     */
    private boolean leftActionImageVisible;
    /**
     * 标题栏左侧按钮图标
     */
    private Drawable leftActionDrawable;
    /**
     * 标题栏左侧按钮文字
     */
    private String leftActionText;
    /**
     * 标题栏左侧按钮文字颜色
     */
    private int leftActionTextColor;
    /**
     * 标题栏左侧按钮文字字号
     */
    private int leftActionTextSize;
    /**
     * 标题栏左侧按钮文字字体样式
     */
    private int leftActionTextStyle;
    /**
     * 标题栏右侧按钮图标
     */
    private Drawable rightActionDrawable;
    /**
     * 标题栏右侧按钮文字
     */
    private String rightActionText;
    /**
     * 标题栏右侧按钮文字颜色
     */
    private int rightActionTextColor;
    /**
     * 标题栏右侧按钮文字字号
     */
    private int rightActionTextSize;
    /**
     * 标题栏右侧按钮文字字体样式
     */
    private int rightActionTextStyle;
    /**
     * 标题栏底下的分割线的颜色
     */
    private int separatorLineColor;
    /**
     * 标题栏底下的分割线的厚度
     */
    private int separatorLineSize;

    /**
     * Horizontal paddings in pixels for the action text views; top and bottom padding are forced
     * to 0 when these are applied.
     */
    private int leftActionPaddingLeft;
    private int leftActionPaddingRight;
    private int rightActionPaddingLeft;
    private int rightActionPaddingRight;

    /**
     * Unlike the constructor path, this applies the color even while the line is hidden, so it
     * shows once the line is made visible.
     */
    public void setSeparatorLineColor(@ColorInt int color) {
        separatorLine.setBackgroundColor(color);
    }

    /**
     * The resource is set as a background, so any drawable resource works here, not only a color.
     */
    public void setSeparatorLineColorRes(@ColorRes int id) {
        separatorLine.setBackgroundResource(id);
    }

    /**
     * Zero or negative sizes are ignored and the current height is kept.
     */
    public void setSeparatorLineSize(int pixel) {
        if (pixel > 0) {
            ViewGroup.LayoutParams lp = separatorLine.getLayoutParams();
            lp.height = pixel;
            separatorLine.setLayoutParams(lp);
        }
    }

    /**
     * getDimensionPixelSize rounds and gives at least 1 pixel for any positive nonzero dimension,
     * so 0.4px becomes 1; a zero result is ignored as in setSeparatorLineSize.
     */
    public void setSeparatorLineSizeRes(@DimenRes int id) {
        int size = getResources().getDimensionPixelSize(id);
        if (size > 0) {
            ViewGroup.LayoutParams lp = separatorLine.getLayoutParams();
            lp.height = size;
            separatorLine.setLayoutParams(lp);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden line takes no space in the layout.
     */
    public void setSeparatorLineVisible(boolean visible) {
        if (visible) {
            separatorLine.setVisibility(View.VISIBLE);
        } else {
            separatorLine.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The text is turned into a plain String, so any styling spans in the resource are dropped;
     * the same holds for the action text setters.
     */
    public void setTitle(@StringRes int id) {
        setTitle(getResources().getText(id).toString());
    }

    public void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    /**
     * Resolves to a single color int, so a color state list resource gives only its default color.
     */
    public void setTitleColorRes(@ColorRes int id) {
        titleView.setTextColor(getResources().getColor(id));
    }

    /**
     * TextView.setTextSize(float) reads the value as scaled pixels, unlike the constructor, which
     * applies the attribute size in raw pixels; e.g. 18 here is 18sp, about 36px at density 2 with
     * the default font scale.
     */
    public void setTitleSize(int size) {
        titleView.setTextSize(size);
    }

    /**
     * A null drawable hides the image with GONE but leaves the previous image in the view.
     */
    public void setLeftActionDrawable(Drawable drawable) {
        if (drawable != null) {
            leftActionImageView.setImageDrawable(drawable);
            leftActionImageView.setVisibility(View.VISIBLE);
        } else {
            leftActionImageView.setVisibility(View.GONE);
        }
    }

    public void setLeftActionDrawable(@DrawableRes int id) {
        setLeftActionDrawable(getResources().getDrawable(id));
    }

    /**
     * Null or empty text hides the label with GONE and leaves the old text in place, so showing it
     * again needs a non-empty text.
     */
    public void setLeftActionText(String text) {
        if (!TextUtils.isEmpty(text)) {
            leftActionView.setText(text);
            leftActionView.setVisibility(View.VISIBLE);
        } else {
            leftActionView.setVisibility(View.GONE);
        }
    }

    public void setLeftActionText(@StringRes int id) {
        setLeftActionText(getResources().getText(id).toString());
    }

    public void setLeftActionTextColor(@ColorInt int color) {
        leftActionView.setTextColor(color);
    }

    public void setLeftActionTextColorRes(@ColorRes int id) {
        leftActionView.setTextColor(getResources().getColor(id));
    }

    /**
     * The size is in scaled pixels, as in setTitleSize.
     */
    public void setLeftActionTextSize(int size) {
        leftActionView.setTextSize(size);
    }

    /**
     * Top and bottom padding are set to 0, overwriting any vertical padding the layout gave the
     * view.
     */
    public void setLeftActionPadding(int paddingLeft, int paddingRight) {
        leftActionView.setPadding(paddingLeft, 0, paddingRight, 0);
    }

    /**
     * Same rule as the left image: null hides it with GONE.
     */
    public void setRightActionDrawable(Drawable drawable) {
        if (drawable != null) {
            rightActionImageView.setImageDrawable(drawable);
            rightActionImageView.setVisibility(View.VISIBLE);
        } else {
            rightActionImageView.setVisibility(View.GONE);
        }
    }

    public void setRightActionDrawable(@DrawableRes int id) {
        setRightActionDrawable(getResources().getDrawable(id));
    }

    /**
     * Same rule as the left label: null or empty text hides it.
     */
    public void setRightActionText(String text) {
        if (!TextUtils.isEmpty(text)) {
            rightActionView.setText(text);
            rightActionView.setVisibility(View.VISIBLE);
        } else {
            rightActionView.setVisibility(View.GONE);
        }
    }

    public void setRightActionText(@StringRes int id) {
        setRightActionText(getResources().getText(id).toString());
    }

    public void setRightActionTextColor(@ColorInt int color) {
        rightActionView.setTextColor(color);
    }

    public void setRightActionTextColorRes(@ColorRes int id) {
        rightActionView.setTextColor(getResources().getColor(id));
    }

    public void setRightActionTextSize(int size) {
        rightActionView.setTextSize(size);
    }

    /**
     * As on the left, vertical padding is reset to 0.
     */
    public void setRightActionPadding(int paddingLeft, int paddingRight) {
        rightActionView.setPadding(paddingLeft, 0, paddingRight, 0);
    }

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleAttr reaches only the superclass; attribute reading always uses the fixed default
     * style and no default style attribute.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Must run before everything below, since the values it stores are what the rest of this
        // method applies.
        readAttributes(attrs, R.style.TitleBarDefaultStyle);

        // The inflated views are attached under this bar, which gives them the layout params
        // setSeparatorLineSize relies on.
        LayoutInflater.from(getContext()).inflate(R.layout.title_bar_layout, this);
        separatorLine = findViewById(R.id.separator_line_ly);

        titleView = (TextView) findViewById(R.id.tv_title);
        leftActionImageView = (ImageView) findViewById(R.id.iv_left_action_img);
        leftActionView = (TextView) findViewById(R.id.tv_left_action_text);
        rightActionImageView = (ImageView) findViewById(R.id.iv_right_action_img);
        rightActionView = (TextView) findViewById(R.id.tv_right_action_text);

        // Only the back area gets a click listener here; callers attach listeners to the action
        // views through the getters.
        findViewById(R.id.action_back_ly).setOnClickListener(this);

        // Style ints are Typeface styles (0 normal, 1 bold, 2 italic, 3 bold italic), and an unset
        // style stays 0, so normal.
        titleView.setTypeface(titleView.getTypeface(), titleStyle);
        leftActionView.setTypeface(leftActionView.getTypeface(), leftActionTextStyle);
        rightActionView.setTypeface(rightActionView.getTypeface(), rightActionTextStyle);

        setTitle(title);
        setTitleColor(titleColor);
        // The sizes read from the attributes are already pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

        // Each side's image and text are shown or hidden on their own, depending on whether a
        // drawable and a non-empty text were read.
        setLeftActionDrawable(leftActionDrawable);
        setLeftActionText(leftActionText);
        setLeftActionTextColor(leftActionTextColor);
        leftActionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftActionTextSize);
        setLeftActionPadding(leftActionPaddingLeft, leftActionPaddingRight);

        setRightActionDrawable(rightActionDrawable);
        setRightActionText(rightActionText);
        setRightActionTextColor(rightActionTextColor);
        rightActionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightActionTextSize);
        setRightActionPadding(rightActionPaddingLeft, rightActionPaddingRight);

        // The size and color are applied only when the flag is true. The flag stays false unless
        // the attribute is set in XML or in the default style. When it is false, the line is
        // hidden.
        setSeparatorLineVisible(separatorLineVisible);
        if (separatorLineVisible) {
            setSeparatorLineSize(separatorLineSize);
            setSeparatorLineColor(separatorLineColor);
        }

        // Runs after setLeftActionDrawable so it wins. With the flag false, its value when the
        // attribute is absent, the image becomes INVISIBLE and keeps its space even if a drawable
        // was set, and a GONE from a null drawable also turns into INVISIBLE.
        if (!leftActionImageVisible) {
            leftActionImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 解析自定义属性
     */
    private void readAttributes(AttributeSet attrs, int defStyleRes) {
        // Values resolve from the XML attributes, then from defStyleRes because the default style
        // attribute is 0, then from the theme.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.TitleBar, 0, defStyleRes);

        // getIndexCount and getIndex cover only attributes that resolved to a value, so a field
        // whose attribute is absent keeps its Java default: false, null or 0, which as a color is
        // fully transparent.
        int attrCount = ta.getIndexCount();
        for (int i = 0; i < attrCount; i++) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.TitleBar_separatorLineVisibility) {
                separatorLineVisible = ta.getBoolean(attr, true);
            } else if (attr == R.styleable.TitleBar_leftActionImageVisibility) {
                leftActionImageVisible = ta.getBoolean(attr, true);
            } else if (attr == R.styleable.TitleBar_separatorLineColor) {
                separatorLineColor = ta.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.TitleBar_separatorLineSize) {
                separatorLineSize = ta.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.TitleBar_title) {
                title = ta.getString(attr);
            } else if (attr == R.styleable.TitleBar_titleColor) {
                titleColor = ta.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.TitleBar_titleSize) {
                titleSize = ta.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.TitleBar_titleStyle) {
                titleStyle = ta.getInt(attr, Typeface.NORMAL);
            } else if (attr == R.styleable.TitleBar_leftActionImage) {
                leftActionDrawable = ta.getDrawable(attr);
            } else if (attr == R.styleable.TitleBar_leftActionText) {
                leftActionText = ta.getString(attr);
            } else if (attr == R.styleable.TitleBar_leftActionTextColor) {
                leftActionTextColor = ta.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.TitleBar_leftActionTextSize) {
                // getDimensionPixelOffset truncates while getDimensionPixelSize rounds, so 13.6px
                // becomes 13 here but 14 for the title and right text sizes.
                leftActionTextSize = ta.getDimensionPixelOffset(attr, 0);
            } else if (attr == R.styleable.TitleBar_leftActionTextStyle) {
                leftActionTextStyle = ta.getInt(attr, Typeface.NORMAL);
            } else if (attr == R.styleable.TitleBar_rightActionImage) {
                rightActionDrawable = ta.getDrawable(attr);
            } else if (attr == R.styleable.TitleBar_rightActionText) {
                rightActionText = ta.getString(attr);
            } else if (attr == R.styleable.TitleBar_rightActionTextColor) {
                rightActionTextColor = ta.getColor(attr, Color.BLACK);
            } else if (attr == R.styleable.TitleBar_rightActionTextSize) {
                rightActionTextSize = ta.getDimensionPixelSize(attr, 0);
            } else if (attr == R.styleable.TitleBar_rightActionTextStyle) {
                rightActionTextStyle = ta.getInt(attr, Typeface.NORMAL);
            } else if (attr == R.styleable.TitleBar_leftActionPaddingLeft) {
                leftActionPaddingLeft = ta.getDimensionPixelOffset(attr, 0);
            } else if (attr == R.styleable.TitleBar_leftActionPaddingRight) {
                leftActionPaddingRight = ta.getDimensionPixelOffset(attr, 0);
            } else if (attr == R.styleable.TitleBar_rightActionPaddingLeft) {
                rightActionPaddingLeft = ta.getDimensionPixelOffset(attr, 0);
            } else if (attr == R.styleable.TitleBar_rightActionPaddingRight) {
                rightActionPaddingRight = ta.getDimensionPixelOffset(attr, 0);
            }
        }
        // Recycled only after every value has been copied into fields; the array must not be used
        // afterwards.
        ta.recycle();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_back_ly) {
            Context context = getContext();
            // Only a context that is itself an Activity is finished; if the bar was inflated with
            // a wrapping context such as a ContextThemeWrapper, a tap does nothing.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * The getters hand out the inner views directly, so changes made through them bypass the
     * visibility rules the setters apply.
     */
    public TextView getTitleTextView() {
        return titleView;
    }

    public TextView getLeftTextView() {
        return leftActionView;
    }

    public TextView getRightTextView() {
        return rightActionView;
    }

    public ImageView getLeftImageView() {
        return leftActionImageView;
    }

    public ImageView getRightImageView() {
        return rightActionImageView;
    }
}
