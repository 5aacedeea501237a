/*
 * Tests the new-post flow: choosing between album and camera, permission prompts, the photo
 * picker, the editor that publishes a post, and the photo viewer. A small ContentProvider
 * registered under the MediaStore authority serves as the device gallery, so inserted image paths
 * come back from queries and tests can read what the app wrote. Screens are chained by building
 * each recorded intent with start(). Publishing is checked against the topics array of the
 * server's catalogue, and the app's messages are read with toast(). start() and toast() are also
 * used by DiscoveryTest.
 */
package com.zm.importmall.module.discovery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.entrance.MainActivity;
import com.zm.importmall.module.discovery.entity.NewsThing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New post (album and camera), the gallery picker, publishing, and the photo viewer. */
@RunWith(RobolectricTestRunner.class)
public class NewPostTest {

    /**
     * The test application, set in setUp(); it holds the cache dir, the content resolver and the
     * permission grants.
     */
    private Application app;

    /**
     * The device's media store. Robolectric's own one follows the storage rules of apps that target
     * Android 10 and later and refuses the "_data" column this app (target 28) writes.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that tests can read the inserted paths directly; onCreate() clears it each
         * time the provider is set up.
         */
        static final List<String> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // Ignores projection, selection and order and returns one DATA column, newest insert
            // first.
            for (int i = rows.size() - 1; i >= 0; i--) {
                cursor.addRow(new Object[]{rows.get(i)});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values.getAsString(MediaStore.Images.Media.DATA));
            // The returned URI ends with the row count after the insert, a 1-based position.
            return Uri.withAppendedPath(uri, "" + rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestSupport.server();
        // Registers Gallery under the media store authority, so the app's resolver calls land
        // here.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        app = RuntimeEnvironment.getApplication();
        // Grants camera and storage by default; albumAsksForPermissionsThenOpens revokes them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void albumPhotosArePublishedAsANewPost() throws IOException {
        TestSupport.login();
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, image(name));
            // Three inserts in order a, b, c; the gallery lists them as c, b, a.
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_discovery_add).performClick();
        Activity add = start(shadowOf(main).getNextStartedActivity());
        add.findViewById(R.id.iv_add_post_photo).performClick();
        Activity select = start(shadowOf(add).getNextStartedActivity());
        RecyclerView grid = select.findViewById(R.id.rlv_send_post_select_photo);
        TestSupport.waitUntil(() -> grid.getChildCount() == 3);
        grid.getChildAt(0).findViewById(R.id.fl_select_photo_item_select).performClick();
        // Selecting the first and third photos makes the button read 确定(2).
        grid.getChildAt(2).findViewById(R.id.fl_select_photo_item_select).performClick();
        TextView ok = select.findViewById(R.id.tv_send_post_select_photo_ok);
        assertEquals("确定(2)", ok.getText().toString());
        ok.performClick();

        Activity send = start(shadowOf(select).getNextStartedActivity());
        // nanoTime makes the text unique so that its topic can be found in the catalogue.
        String text = "新帖 " + System.nanoTime();
        ((EditText) send.findViewById(R.id.tv_send_post_message)).setText(text);
        send.findViewById(R.id.tv_send_post_send).performClick();
        TestSupport.waitUntil(send::isFinishing);
        assertEquals("发布成功", toast());
        JsonObject topic = null;
        for (JsonElement e : TestSupport.server().catalogue().getAsJsonArray("topics")) {
            if (text.equals(e.getAsJsonObject().get("content").getAsString())) {
                topic = e.getAsJsonObject();
            }
        }
        assertNotNull(topic);
        // Both selected photos were uploaded with the post.
        assertEquals(2, topic.getAsJsonArray("photos").size());
        // the discovery tab reloads and shows the new post first
        GridView posts = main.findViewById(R.id.rlv_discovery_fragment);
        TestSupport.waitUntil(() -> posts.getCount() > 0 && text.equals(((NewsThing) posts.getAdapter().getItem(0)).content));
    }

    @Test
    public void cameraShotOpensTheEditorWhichRefusesAPostWithoutText() throws IOException {
        TestSupport.login();
        TestSupport.forgetFileRoots();
        Activity add = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        add.findViewById(R.id.iv_add_post_camera).performClick();
        Intent capture = shadowOf(add).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes its shot where the app asked
        File dir = new File(Environment.getExternalStorageDirectory(), "images");
        // The file name is the last path segment of the EXTRA_OUTPUT URI, placed under the
        // external images directory.
        String shot = new File(dir, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString()
                .replaceAll(".*/", "")).getPath();
        // The shot file is created so that it exists when the result arrives.
        write(shot);
        // The data intent is null because the shot is already in the file.
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);

        Intent next = shadowOf(add).getNextStartedActivity();
        assertEquals(shot, next.getStringExtra("photo"));
        // The shot is also inserted into the gallery as its newest row.
        assertEquals(shot, Gallery.rows.get(Gallery.rows.size() - 1));
        Activity send = start(next);
        RecyclerView photos = send.findViewById(R.id.rlv_send_post);
        // One photo makes three adapter items. Here the count runs two above the number of photos,
        // as it does in the tests below.
        assertEquals(3, photos.getAdapter().getItemCount());
        send.findViewById(R.id.tv_send_post_send).performClick();
        assertEquals("内容和图片都是要有的", toast());
        // With the post refused, the upload layout never appears.
        assertEquals(View.GONE, send.findViewById(R.id.ll_send_post_up).getVisibility());
    }

    @Test
    public void photoGoneBeforeSendingFailsThePostAndLetsTheUserRetry() {
        TestSupport.login();
        // gone.png is never written, so the upload has no file to send.
        Intent intent = new Intent(app, SendPostActivity.class).putExtra("Class", "AddPostActivity")
                .putExtra("photo", new File(app.getCacheDir(), "gone.png").getPath());
        Activity send = Robolectric.buildActivity(SendPostActivity.class, intent).setup().get();
        ((EditText) send.findViewById(R.id.tv_send_post_message)).setText("新帖");
        send.findViewById(R.id.tv_send_post_send).performClick();
        // The send button is enabled again once the attempt has ended.
        TestSupport.waitUntil(() -> send.findViewById(R.id.tv_send_post_send).isEnabled());
        assertEquals("发布失败", toast());
        assertEquals(View.GONE, send.findViewById(R.id.ll_send_post_up).getVisibility());
    }

    @Test
    public void albumAsksForPermissionsThenOpens() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity add = Robolectric.buildActivity(AddPostActivity.class).setup().get();
        add.findViewById(R.id.iv_add_post_photo).performClick();
        // The activity stays open while permissions are asked for.
        assertFalse(add.isFinishing());
        ShadowActivity.PermissionsRequest asked = shadowOf(add).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        add.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(SelectPhotoActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // The chooser finishes after handing over to the album.
        assertTrue(add.isFinishing());
    }

    @Test
    public void cameraShotComesBackToARecreatedChooser() {
        TestSupport.forgetFileRoots();
        ActivityController<AddPostActivity> chooser = Robolectric.buildActivity(AddPostActivity.class).setup();
        chooser.get().findViewById(R.id.iv_add_post_camera).performClick();
        String shot = shadowOf(chooser.get()).getNextStartedActivity().getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString();
        // Recreating replaces the activity instance; the camera result then goes to the new one.
        chooser.recreate();
        chooser.get().onActivityResult(901, Activity.RESULT_OK, null);
        // The new instance still starts the editor with the shot's file name, so the output path
        // survives recreation.
        assertTrue(shot.endsWith(new File(shadowOf(chooser.get()).getNextStartedActivity().getStringExtra("photo")).getName()));
    }

    @Test
    public void deletingFromNinePhotosBringsTheAddTileBack() {
        ArrayList<String> nine = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            nine.add("/p/" + i + ".png");
        }
        Intent intent = new Intent(app, SendPostActivity.class).putExtra("Class", "SelectPhotoActivity").putExtra("list", nine);
        Activity send = Robolectric.buildActivity(SendPostActivity.class, intent).setup().get();
        RecyclerView photos = send.findViewById(R.id.rlv_send_post);
        // Item 9 sits past the nine photos.
        photos.findViewHolderForAdapterPosition(9).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deletes the first photo, leaving eight.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_send_post_item_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // eight photos, then the add tile, which opens the camera / album chooser
        assertEquals(10, photos.getAdapter().getItemCount());
        photos.findViewHolderForAdapterPosition(8).itemView.performClick();
        assertEquals(View.VISIBLE, send.findViewById(R.id.ll_select_camera).getVisibility());
    }

    @Test
    public void editorRecreatedDuringACameraShotStillAddsIt() {
        TestSupport.forgetFileRoots();
        Intent intent = new Intent(app, SendPostActivity.class).putExtra("Class", "AddPostActivity").putExtra("photo", "/p/0.png");
        ActivityController<SendPostActivity> editor = Robolectric.buildActivity(SendPostActivity.class, intent).setup();
        editor.get().findViewById(R.id.tv_select_camera_photograph).performClick();
        editor.recreate();
        // The result reaches the recreated editor and adds the shot to the one photo, making four
        // items.
        editor.get().onActivityResult(901, Activity.RESULT_OK, null);
        assertEquals(4, ((RecyclerView) editor.get().findViewById(R.id.rlv_send_post)).getAdapter().getItemCount());
    }

    @Test
    public void photoViewerPagesThroughThePhotosAndCloses() {
        Intent intent = new Intent(app, PhotoLook.class)
                .putStringArrayListExtra("photo", new ArrayList<>(Arrays.asList("/p/1.png", "/p/2.png")));
        Activity look = Robolectric.buildActivity(PhotoLook.class, intent).setup().get();
        // One page for each path given.
        assertEquals(2, ((ViewPager) look.findViewById(R.id.vp_photo_look)).getAdapter().getCount());
        // Tapping this view closes the viewer.
        look.findViewById(R.id.iv_photo_look).performClick();
        assertTrue(look.isFinishing());
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            // Builds whatever class the intent names. An unknown name becomes an AssertionError,
            // so the test fails instead of throwing a checked exception.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static String toast() {
        // Reads the text of the latest toast's custom view, so a toast without toast_text would
        // fail here.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private String image(String name) throws IOException {
        // Creates the named file in the cache dir and returns its path, as stored in the gallery
        // row.
        return write(new File(app.getCacheDir(), name).getPath());
    }

    private static String write(String path) throws IOException {
        // Creates missing parent directories, such as the external images directory, before
        // writing a seven-byte file; returns the path unchanged.
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        out.close();
        return path;
    }
}
