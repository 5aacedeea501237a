/*
 * WeChat opens this activity by its fixed name <package>.wxapi.WXEntryActivity with its answer to
 * a request this app sent: the login of ActivityLogin or a share of InvitationFriendDialog. A
 * granted login posts its code as a LoginEventEntity, which ActivityLogin exchanges with the
 * server for a session. Any other answer, a refused login or a share, only closes this screen.
 */
package com.zm.importmall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zm.importmall.module.pay.OrderService;
import com.zm.importmall.module.user.entity.LoginEventEntity;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same app id as the one ActivityLogin registers.
        wxApi = WXAPIFactory.createWXAPI(this, OrderService.WX_APP_ID, true);
        // An intent that does not come from WeChat carries no answer to hand on.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a granted login carries a code; the login screen waits for it on the EventBus.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new LoginEventEntity(((SendAuth.Resp) resp).code));
        }
        finish();
    }
}
