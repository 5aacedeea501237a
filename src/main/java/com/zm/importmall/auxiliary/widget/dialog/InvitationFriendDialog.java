/*
 * Bottom-anchored, full-width dialog that shares a web link into a WeChat chat. The constructor
 * only stores the link parts. onCreate inflates the layout, wires both buttons, sets the window's
 * gravity and width, then creates and registers the IWXAPI instance. Tapping the share view sends
 * a webpage message through that instance, or opens ActivityLogin when no user is logged in; the
 * cancel view dismisses the dialog.
 */
package com.zm.importmall.auxiliary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zm.importmall.R;
import com.zm.importmall.auxiliary.utils.ImageLoader;
import com.zm.importmall.auxiliary.utils.ScreenUtils;
import com.zm.importmall.module.user.ActivityLogin;
import com.zm.importmall.module.user.session.UserStorage;

/**
 * 邀请朋友 Dialog
 */

public class InvitationFriendDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private String baseUrl;
    private String title;
    private String description;
    /**
     * Controls whether the tip text view is visible; it is applied once in initViews.
     */
    private boolean tipVisible;
    /**
     * productId takes precedence over orderCode when both are set; see shareToWeChat.
     */
    private String productId;
    private String orderCode;

    //IWXAPI 是第三方app和微信通信的openApi接口
    private IWXAPI wxApi;
    private TextView tipView;

    public InvitationFriendDialog(@NonNull Context context, String baseUrl, String title, String description, String productId, String orderCode, boolean tipVisible) {
        super(context, R.style.custom_dialog);
        this.context = context;
        this.baseUrl = baseUrl;
        this.title = title;
        this.description = description;
        this.productId = productId;
        this.orderCode = orderCode;
        this.tipVisible = tipVisible;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invitation_friend);

        initViews();
        // The API object is created in onCreate, before any click can reach shareToWeChat, which
        // uses it.
        wxApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
        //将应用的 appid 注册到微信
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initViews() {
        findViewById(R.id.view_dialog_friend_two).setOnClickListener(this);
        findViewById(R.id.tv_dialog_friend_cancel).setOnClickListener(this);
        tipView = (TextView) findViewById(R.id.view_dialog_friend_tv);
        if (tipVisible) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        // Stretches the window to the full screen width and anchors it to the bottom edge.
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        layoutParams.width = ScreenUtils.getScreenWidth(this.getContext());
        this.onWindowAttributesChanged(layoutParams);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_dialog_friend_two:
                shareToWeChat();
                break;
            case R.id.tv_dialog_friend_cancel:
                dismiss();
                break;
        }
    }

    private void shareToWeChat() {
        // A logged-out user is sent to the login screen; the dialog stays open and nothing is
        // shared.
        if (!UserStorage.isLoggedIn()){
            context.startActivity(new Intent(context,ActivityLogin.class));
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();

        // The query carries productId or, failing that, orderCode, plus the stored userId: baseUrl
        // "B", productId "7" and userId "3" give "B?productId=7&userId=3". Both branches also need
        // a non-empty baseUrl, title and description; if neither applies, webpageUrl is left
        // unset.
        if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)) {
            webpage.webpageUrl = baseUrl + "?productId=" + productId + "&userId=" + UserStorage.loadUser().userId;
        } else {
            if (!TextUtils.isEmpty(orderCode) && !TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)) {
                webpage.webpageUrl = baseUrl + "?orderCode=" + orderCode + "&userId=" + UserStorage.loadUser().userId;
            }
        }

        //添加 webpage 到 message
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail is always the app's launcher icon, converted to PNG bytes.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.mipmap.ic_launcher);
        msg.thumbData = ImageLoader.bitmapToPngBytes(bitmap, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = createTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends to a chat with a contact rather than to the moments timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口，发送数据到微信端
        wxApi.sendReq(req);

        // The dialog closes once the request is handed to WeChat, without waiting for the share
        // result.
        dismiss();
    }

    /**
     * Builds a request tag from the type followed by the current milliseconds, as in "webpage"
     * plus the digit string; a null type gives the digits alone.
     */
    private String createTransaction(String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
