/*
 * Helpers that toggle a view's visibility and set text on a TextView, hiding it when the text is
 * empty.
 */
package com.zm.importmall.auxiliary.utils;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ViewUtils {

    public static void setVisible(View view, boolean visiable){
        // Hidden views use GONE, so they take up no layout space.
        view.setVisibility(visiable ? View.VISIBLE : View.GONE);
    }

    public static <T extends TextView> boolean setTextOrHide(T textView, CharSequence text, boolean isHtml){
        boolean visible = false;
        // Null or empty text hides the view. Otherwise the trimmed text is shown, parsed as HTML
        // when asked, and true is returned.
        if(!TextUtils.isEmpty(text)){
            visible = true;
            setVisible(textView, true);
            textView.setText(isHtml ? Html.fromHtml(text.toString().trim()) : text.toString().trim());
        }else {
            setVisible(textView, false);
        }
        return visible;
    }
}
