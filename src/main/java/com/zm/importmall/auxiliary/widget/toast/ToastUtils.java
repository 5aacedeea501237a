/*
 * Keeps one Toast with a custom layout in static state and reuses it for every message. init must
 * run first: it stores the context, inflates the layout and records the id of the TextView that
 * receives the text. Before init has run, showToast does nothing and isNetworkAvailable returns
 * false.
 */
package com.zm.importmall.auxiliary.widget.toast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtils {

    public static Context context;
    private static Toast toast;
    /**
     * Id of the TextView inside the inflated layout that showToast writes to.
     */
    private static int id;

    public static String networkErrorMessage = "网络异常,请检查网络设置";

    public static void init(Context context, int layout, int id) {
        ToastUtils.context = context;
        toast = new Toast(context);
        View v = LinearLayout.inflate(context, layout, null);
        toast.setView(v);
        toast.setDuration(Toast.LENGTH_SHORT);
        ToastUtils.id = id;
    }

    public static void showToast(String message) {
        // Null or empty messages are dropped without any output.
        if (toast != null && !TextUtils.isEmpty(message)) {
            TextView textView = (TextView) toast.getView().findViewById(id);
            textView.setText(message);
            // The toast is always centred, with no offset.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static boolean isNetworkAvailable() {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                    .CONNECTIVITY_SERVICE);
            NetworkInfo info;
            info = connectivityManager.getActiveNetworkInfo();
            // With no active network, the result is false; with an active one, it is whatever
            // isAvailable reports.
            if (info != null) {
                return info.isAvailable();
            }
        }
        return false;
    }

}
