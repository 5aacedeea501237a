/*
 * Receives WeChat's answer to a PayReq sent by OrderService.requestWxPrepay. WeChat starts this
 * activity (<package>.wxapi.WXPayEntryActivity) with the result; only a successful payment posts
 * PayEventEntity("1"), which takes the pay page on to the success page. Cancel and failure are
 * toasted. The activity shows nothing and closes itself.
 */
package com.zm.importmall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zm.importmall.auxiliary.widget.toast.ToastUtils;
import com.zm.importmall.module.pay.OrderService;
import com.zm.importmall.module.user.entity.PayEventEntity;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, OrderService.WX_APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new PayEventEntity("1"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.showToast("支付已取消");
            } else {
                ToastUtils.showToast("支付失败");
            }
        }
        finish();
    }
}
