/*
 * Checks the profile screen against the test server: what it shows, a new nickname saved from its
 * own screen, a signature saved from the profile itself, and two ways of setting an avatar. Each
 * change is checked on the server's user data, and the signature and avatar are also checked in
 * UserStorage's saved user. One avatar test hands a picked file straight back to the profile
 * screen, and the other drives the picker's camera cell. Both use writePhoto for the image and
 * assertAvatarUploaded for the outcome.
 */
package com.zm.importmall.module.user;

import static com.zm.importmall.TestSupport.text;
import static com.zm.importmall.TestSupport.waitUntil;
import static com.zm.importmall.module.user.UserScreens.next;
import static com.zm.importmall.module.user.UserScreens.toast;
import static com.zm.importmall.module.user.UserScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.module.user.session.UserStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mallserver.User;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    /**
     * Runs before every test, since JUnit 4 makes a new instance per test.
     */
    private User user = TestSupport.login();

    private MyUserInfoActivity openProfile() {
        MyUserInfoActivity info = Robolectric.buildActivity(MyUserInfoActivity.class).setup().get();
        // The name label matches the server's name only once the profile request has answered,
        // which shows that the screen has loaded.
        waitUntil(() -> text(info.getWindow().getDecorView(), R.id.tv_user_info_userName).equals(user.profile.get("userName").getAsString()));
        return info;
    }

    @Test
    public void profileShowsTheServersDataAndSavesNicknameAndSignature() {
        // Set on the server before the screen opens; the screen is expected to show sex 2 as 女.
        user.profile.addProperty("sex", 2);
        MyUserInfoActivity info = openProfile();
        String mobile = user.profile.get("mobileNum").getAsString();
        // The same masking as the bind-phone screen: characters 0 to 2, four stars, then
        // everything from index 7.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(info.getWindow().getDecorView(), R.id.tv_user_info_phone));
        assertEquals("女", text(info.getWindow().getDecorView(), R.id.tv_user_info_sex));

        info.findViewById(R.id.tv_user_info_userName).performClick();
        // The nickname screen starts with the current name filled in and finishes once the server
        // has taken the new one.
        MyUserNameActivity name = next(info, MyUserNameActivity.class);
        assertEquals(user.profile.get("userName").getAsString(), text(name.getWindow().getDecorView(), R.id.et_user_name));
        type(name, R.id.et_user_name, "小明");
        name.findViewById(R.id.tv_user_name_ok).performClick();
        waitUntil(() -> name.isFinishing());
        assertEquals("小明", user.profile.get("userName").getAsString());

        // The signature is edited on the profile screen itself, and saving finishes the screen
        // only after the server has answered.
        type(info, R.id.et_user_info_desc, "好好学习");
        info.findViewById(R.id.tv_user_info_ok).performClick();
        waitUntil(() -> info.isFinishing());
        assertEquals("修改个人信息成功", toast());
        assertEquals("好好学习", user.profile.get("autograph").getAsString());
        // Saving also writes the stored user, not only the server's copy.
        assertEquals("好好学习", UserStorage.loadUser().autograph);
        // the stored fields the profile answer lacks survive the visit
        assertEquals(user.profile.get("unionId").getAsString(), UserStorage.loadUser().unionId);
    }

    /** A camera's JPEG, as the picker's files are. */
    private static void writePhoto(OutputStream out) throws Exception {
        // A solid 400×300 bitmap is compressed at quality 90. The try block closes the stream it
        // is given, so callers pass a fresh stream and do not close it themselves.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (OutputStream o = out) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    private void assertAvatarUploaded() {
        waitUntil(() -> "修改头像成功".equals(toast()));
        String avatar = user.profile.get("avatarPic").getAsString();
        // The profile must point under the server's own files/ path; the assertion message is the
        // URL itself, so a failure shows what came back.
        assertTrue(avatar, avatar.startsWith(TestSupport.server().baseUrl() + "files/"));
        // The stored user must hold the same URL as the server.
        assertEquals(avatar, UserStorage.loadUser().avatarPic);
    }

    @Test
    public void aPickedPhotoIsCompressedAndUploadedAsTheAvatar() throws Exception {
        MyUserInfoActivity info = openProfile();
        info.findViewById(R.id.ll_user_info_userPhoto).performClick();
        // The photo row starts the picker for a result, which Robolectric records but does not
        // run.
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());

        // A real JPEG in the cache folder, so the picked path points at a readable image.
        File photo = new File(info.getCacheDir(), "photo.jpg");
        writePhoto(new FileOutputStream(photo));
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(item);
        // 1004 and "extra_result_items" are the values ImagePicker declares as RESULT_CODE_ITEMS
        // and EXTRA_RESULT_ITEMS.
        shadowOf(info).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", picked));
        assertAvatarUploaded();
    }

    @Test
    public void aPhotoTakenWithTheCameraIsUploadedAsTheAvatar() throws Exception {
        TestSupport.forgetFileRoots();
        MyUserInfoActivity info = openProfile();
        info.findViewById(R.id.ll_user_info_userPhoto).performClick();
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        // Here the picker itself runs, built from the recorded intent.
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, picker).setup().get();
        // The grid is the second child of the picker's root layout, after the 完成 label.
        GridView cells = (GridView) ((ViewGroup) ((ViewGroup) grid.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        View first = cells.getAdapter().getView(0, null, cells);
        // With showCamera on, which is ImagePicker's default, the first cell is the camera cell.
        assertEquals("拍照", ((TextView) first).getText().toString());
        cells.performItemClick(first, 0, 0);

        Intent camera = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes the file behind the provider's uri (file_paths: "images" is external storage's images/)
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new FileOutputStream(new File(Environment.getExternalStorageDirectory(), uri.getPath())));
        // There is no data intent, because the grid returns the file it created before starting
        // the camera, not anything in the camera's answer.
        shadowOf(grid).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(grid.isFinishing());
        // The grid's result code and items are forwarded to the profile screen as Android would
        // return them.
        shadowOf(info).receiveResult(picker, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertAvatarUploaded();
    }
}
