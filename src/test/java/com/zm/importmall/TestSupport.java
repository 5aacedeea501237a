package com.zm.importmall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zm.importmall.entrance.ApplicationEntrance;
import com.zm.importmall.module.user.entity.UserEntity;
import com.zm.importmall.module.user.session.UserStorage;

import java.util.function.BooleanSupplier;

import mallserver.MallServer;
import mallserver.User;

/**
 * What the tests share: the stand-in server, a bounded wait for its answers, a logged-in user.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** The server of this JVM; sets mall.base.url before ApiUrls is first loaded. */
    public static MallServer server() {
        return MallServer.shared();
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, which outlives a test in the same
     * sandbox and would still point at an earlier test's storage folder.
     */
    public static void forgetFileRoots() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the TextView `id` under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until cond holds; fails after about 10 s. */
    public static void waitUntil(BooleanSupplier cond) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the server's answer never came");
    }

    /** A new user on the server, logged in and stored as ActivityLogin stores it. */
    public static User login() {
        MallServer server = server();
        User user = server.newUser();
        String token = server.login(user);
        JsonObject p = user.profile;
        UserEntity entity = new UserEntity();
        entity.autograph = p.get("autograph").getAsString();
        entity.isBindXuexiao = p.get("isBindXuexiao").getAsBoolean();
        entity.mobileNum = p.get("mobileNum").getAsString();
        entity.avatarPic = p.get("avatarPic").getAsString();
        entity.openId = p.get("appOpenId").getAsString();
        entity.unionId = p.get("unionId").getAsString();
        entity.studentNumber = p.get("studentNumber").getAsString();
        entity.sex = p.get("sex").getAsInt();
        entity.schoolDept = p.get("schoolDept").getAsString();
        entity.userName = p.get("userName").getAsString();
        entity.userId = p.get("userId").getAsInt();
        UserStorage.saveUser(entity);
        UserStorage.saveAuthorization(ApplicationEntrance.getContext(), token);
        return user;
    }
}
