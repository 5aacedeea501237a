/*
 * Runs the WeChat login path of ActivityLogin against the server from TestSupport. A tap on the
 * login button is followed by weChatAnswers. That builds a SendAuth.Resp holding a code the server
 * issued for a unionId and sends it to the app with MMessageActV2. It then builds WXEntryActivity
 * from the intent that send started. A known unionId with a phone logs in directly, while an
 * unknown one goes on to ActivityBindMobile. There, a code sent to a new mobile completes login, a
 * short number gets no code, and a wrong code is refused.
 */
package com.zm.importmall.module.user;

import static com.zm.importmall.TestSupport.waitUntil;
import static com.zm.importmall.module.user.UserScreens.next;
import static com.zm.importmall.module.user.UserScreens.toast;
import static com.zm.importmall.module.user.UserScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.module.user.session.UserStorage;
import com.zm.importmall.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import mallserver.MallServer;
import mallserver.User;
import mallserver.UserEndpoints;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    /**
     * One server serves the whole class, so ids and codes come from the same place the app calls.
     */
    private final MallServer server = TestSupport.server();

    /** Plays WeChat: the user agrees to log in with the account unionId, WeChat answers the app. */
    private void weChatAnswers(String unionId) {
        // errCode ERR_OK is the user's agreement, and the code comes from the server for this
        // unionId.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = UserEndpoints.wechatCode(server, unionId);
        resp.state = "wechat_sdk_login";
        Bundle bundle = new Bundle();
        // The response is written into a Bundle, the form the SDK carries between apps, with the
        // token key added beside it.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        Application app = RuntimeEnvironment.getApplication();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // send starts an activity that Robolectric only records, so WXEntryActivity is built by
        // hand from that recorded intent.
        MMessageActV2.send(app, args);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private ActivityController<ActivityLogin> loginScreen;

    private ActivityLogin tapWeChatLogin() {
        loginScreen = Robolectric.buildActivity(ActivityLogin.class).setup();
        loginScreen.get().findViewById(R.id.activity_login_login).performClick();
        return loginScreen.get();
    }

    /** A login screen left open would take the next test's WeChat answer too. */
    @After
    public void closeLoginScreen() {
        loginScreen.destroy();
    }

    @Test
    public void weChatLoginOfAnAccountWithAPhoneStoresTheSession() {
        // newUser gives an account whose profile holds both the unionId and the mobileNum checked
        // below.
        User user = server.newUser();
        ActivityLogin login = tapWeChatLogin();
        weChatAnswers(user.profile.get("unionId").getAsString());
        waitUntil(() -> login.isFinishing());
        assertTrue(UserStorage.isLoggedIn());
        // userId is turned into a string with + "" to compare it with the server's string id.
        assertEquals(user.id, UserStorage.loadUser().userId + "");
        assertEquals(user.profile.get("mobileNum").getAsString(), UserStorage.loadUser().mobileNum);
        assertTrue(UserStorage.isLoginValid(login, "jin_shi_platform"));
    }

    @Test
    public void aNewWeChatAccountBindsAPhoneAndIsLoggedIn() {
        ActivityLogin login = tapWeChatLogin();
        // nextId makes the unionId one the server has no account for, so the app goes on to bind a
        // phone.
        weChatAnswers("wx-union-" + server.nextId());
        waitUntil(() -> login.isFinishing());
        ActivityBindMobile bind = next(login, ActivityBindMobile.class);
        // 137 followed by 10000000 plus nextId gives 11 digits while nextId stays below 90000000;
        // nextId 5, for example, gives 13710000005.
        String mobile = "137" + (10000000 + server.nextId());
        type(bind, R.id.bind_mobile_back_mobile_et, mobile);
        bind.findViewById(R.id.bind_mobile_back_get_code_tv).performClick();
        waitUntil(() -> "验证码发送成功".equals(toast()));
        // codeFor reads the code the server issued to this mobile after the screen's request.
        type(bind, R.id.bind_mobile_back_code_et, server.codeFor(mobile));
        bind.findViewById(R.id.bind_mobile_back_ok_tv).performClick();
        waitUntil(() -> bind.isFinishing());
        assertTrue(UserStorage.isLoggedIn());
        assertEquals(mobile, UserStorage.loadUser().mobileNum);
        assertEquals(server.userByMobile(mobile).id, UserStorage.loadUser().userId + "");
    }

    @Test
    public void bindingRefusesAShortNumberAndAWrongCode() {
        ActivityLogin login = tapWeChatLogin();
        weChatAnswers("wx-union-" + server.nextId());
        waitUntil(() -> login.isFinishing());
        ActivityBindMobile bind = next(login, ActivityBindMobile.class);
        String mobile = "136" + (10000000 + server.nextId());
        type(bind, R.id.bind_mobile_back_mobile_et, mobile.substring(1));
        bind.findViewById(R.id.bind_mobile_back_get_code_tv).performClick();
        assertNull(server.codeFor(mobile.substring(1)));
        type(bind, R.id.bind_mobile_back_mobile_et, mobile);
        server.newCode(mobile);
        // If the issued code is 1234 the test types 4321; for any other code it types 1234.
        String wrong = "1234".equals(server.codeFor(mobile)) ? "4321" : "1234";
        type(bind, R.id.bind_mobile_back_code_et, wrong);
        bind.findViewById(R.id.bind_mobile_back_ok_tv).performClick();
        waitUntil(() -> "验证码错误".equals(toast()));
        assertFalse(bind.isFinishing());
        assertFalse(UserStorage.isLoggedIn());
    }
}
