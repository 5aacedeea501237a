/*
 * Frame overlay with a loading panel and a failure panel that holds a message and a refresh
 * button. Construction inflates the layout and starts the loading animation. It also wires the
 * button to show the loading panel and then call onRefresh, which subclasses override to reload.
 */
package com.zm.importmall.auxiliary.base;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zm.importmall.R;

/**
 * Description:页面加载
 *
 */
public class LoadingPage extends FrameLayout {

    private ViewGroup loadingLayout;
    private ViewGroup failedLayout;
    private TextView failedMessage;
    private TextView refreshButton;

    public LoadingPage( Context context) {
        super(context);
        initView(context);
    }

    private void initView( Context context) {
        // Inflated without a parent, so the root's layout_ attributes are ignored and the frame's
        // defaults apply.
        View view = LayoutInflater.from(context).inflate(R.layout.common_loading_layout ,null);
        addView(view);
        loadingLayout = (ViewGroup) view.findViewById(R.id.loading_layout);
        failedLayout = (ViewGroup) view.findViewById(R.id.failed_layout);
        failedMessage = (TextView) view.findViewById(R.id.failed_message_text);
        refreshButton = (TextView) view.findViewById(R.id.refresh_btn);

        ImageView loadingImg = (ImageView) view.findViewById(R.id.iv_loading);
        // The cast requires the image's drawable to be an animation list; the animation starts at
        // construction whether or not the page is shown.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
        animationDrawable.start();

        refreshButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to loading first means the failure panel is gone before the reload
                // starts.
                showLoading();
                onRefresh(v.getContext());
            }
        });
    }

    /**
     * 加载中....
     */
    public void showLoading() {
        // Also makes the page itself visible again if it had been hidden.
        setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        failedMessage.setText("");
    }

    protected void onRefresh( Context context) {
    }

}
