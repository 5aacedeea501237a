/*
 * Drives the community list, topic detail and comment thread screens under Robolectric, then
 * checks both what the views show and what the server's catalogue JSON holds. Two helpers read the
 * catalogue: topic finds a topic by id, and likedBy checks a likers array. A third helper, detail,
 * opens a topic and waits until it has loaded. Each test reads a count before an action, clicks,
 * polls with TestSupport.waitUntil until the view shows the new value, then checks the catalogue.
 * Most tests log in first; the list test first checks the logged-out path.
 */
package com.zm.importmall.module.home;

import static com.zm.importmall.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.module.home.api.CommentApi;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.home.entity.HomeCommunityEntity;
import com.zm.importmall.module.user.ActivityLogin;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import mallserver.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home community (首页社区): the topic list with likes, a topic's detail with like, comment and
 * picture comment, and a comment's thread with like and reply. The server is shared by the tests
 * of the JVM, so each test works on a topic of its own and compares counts before and after.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCommunityTest {

    /**
     * Scans the catalogue's topics for the entry whose topicId, read as a string, equals id. It
     * throws AssertionError rather than returning null, so a missing fixture fails at the lookup.
     */
    static JsonObject topic(String id) {
        for (JsonElement e : TestSupport.server().catalogue().getAsJsonArray("topics")) {
            if (e.getAsJsonObject().get("topicId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no topic " + id);
    }

    /**
     * Returns true when any entry of o's likers array has a userId string equal to user.id. It
     * works on a topic and, in threadShowsRepliesLikesAndAnswers, on a reply object.
     */
    static boolean likedBy(JsonObject o, User user) {
        for (JsonElement e : o.getAsJsonArray("likers")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(user.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the detail screen with the same topicId extra that the list puts in its intent. It
     * returns only after the detail has loaded.
     */
    static HomeCommunityDetailActivity detail(String topicId) {
        Intent intent = new Intent().putExtra("topicId", topicId);
        HomeCommunityDetailActivity detail = Robolectric.buildActivity(HomeCommunityDetailActivity.class, intent).setup().get();
        ListView comments = detail.findViewById(R.id.home_community_detail_slv);
        // The like count must be non-empty and the comment list must hold as many rows as the
        // server topic has replies. Only then are both the topic header and its comments loaded.
        TestSupport.waitUntil(() -> text(detail.getWindow().getDecorView(), R.id.home_community_detail_user_like).length() > 0
                && comments.getCount() == topic(topicId).getAsJsonArray("replies").size());
        return detail;
    }

    @Test
    public void listShowsTopicsAndTogglesALike() {
        // Only the server is set up and nobody is logged in, so the first like click below takes
        // the logged-out path.
        TestSupport.server();
        HomeCommunityActivity community = Robolectric.buildActivity(HomeCommunityActivity.class).setup().get();
        ListView list = community.findViewById(R.id.home_community_lv);
        TestSupport.waitUntil(() -> list.getCount() == 10);
        HomeCommunityEntity first = (HomeCommunityEntity) list.getAdapter().getItem(0);
        // Child 0 is the view of adapter item 0 only while the list is not scrolled.
        View row = list.getChildAt(0);
        assertEquals(first.content, text(row, R.id.tv_home_community_item_value));

        // logged out, a like asks for the login first
        row.findViewById(R.id.tv_home_community_item_sav_key).performClick();
        // getNextStartedActivity takes the intent off the queue, so later checks do not see this
        // login start.
        assertEquals(ActivityLogin.class.getName(), shadowOf(community).getNextStartedActivity().getComponent().getClassName());

        User user = TestSupport.login();
        // Read before the first toggle: one click must show likes + 1, and a second click must
        // bring it back to likes.
        int likes = first.likeNum;
        row.findViewById(R.id.tv_home_community_item_sav_key).performClick();
        // The string is built left to right: likes + 1 is added first, then turned into text, so 7
        // likes expects "8", not "71".
        TestSupport.waitUntil(() -> text(row, R.id.tv_home_community_item_number).equals(likes + 1 + ""));
        assertTrue(likedBy(topic(first.topicId + ""), user));
        row.findViewById(R.id.tv_home_community_item_sav_key).performClick();
        TestSupport.waitUntil(() -> text(row, R.id.tv_home_community_item_number).equals(likes + ""));
        assertFalse(likedBy(topic(first.topicId + ""), user));
    }

    @Test
    public void detailLikesAndCommentsAndTheListFollows() {
        User user = TestSupport.login();
        HomeCommunityActivity community = Robolectric.buildActivity(HomeCommunityActivity.class).setup().get();
        ListView list = community.findViewById(R.id.home_community_lv);
        TestSupport.waitUntil(() -> list.getCount() == 10);
        // row is the entity object held by the list's adapter, and it is read again after the
        // detail's actions.
        HomeCommunityEntity row = (HomeCommunityEntity) list.getAdapter().getItem(1);
        int likes = row.likeNum;
        int replies = row.replyNum;
        // The click only proves the list starts the detail with the right topicId; the detail
        // itself is built separately by detail().
        list.getChildAt(1).findViewById(R.id.ll_home_community_item).performClick();
        Intent open = shadowOf(community).getNextStartedActivity();
        assertEquals(row.topicId + "", open.getStringExtra("topicId"));

        HomeCommunityDetailActivity detail = detail(row.topicId + "");
        View page = detail.getWindow().getDecorView();
        assertEquals(row.posterName, text(page, R.id.home_community_detail_user_name));
        detail.findViewById(R.id.ll_community_detail_user_like).performClick();
        TestSupport.waitUntil(() -> text(page, R.id.home_community_detail_user_like).equals(likes + 1 + ""));
        assertTrue(likedBy(topic(row.topicId + ""), user));
        // Checked on the list's own entity, so the like made in the detail must change the object
        // that the list shows.
        assertEquals(likes + 1, row.likeNum);

        ((TextView) detail.findViewById(R.id.home_community_detail_content_et)).setText("我也想吃");
        detail.findViewById(R.id.home_community_detail_send_tv).performClick();
        ListView comments = detail.findViewById(R.id.home_community_detail_slv);
        // The new comment is expected at adapter position 0, while the server keeps it as the last
        // reply.
        TestSupport.waitUntil(() -> "我也想吃".equals(((CommentEntity) comments.getAdapter().getItem(0)).content));
        JsonArray saved = topic(row.topicId + "").getAsJsonArray("replies");
        assertEquals("我也想吃", saved.get(saved.size() - 1).getAsJsonObject().get("content").getAsString());
        // Like likeNum above, replyNum on the list's entity must grow by one after a comment sent
        // from the detail.
        assertEquals(replies + 1, row.replyNum);
    }

    @Test
    public void detailSendsACommentWithAPicture() throws Exception {
        TestSupport.login();
        HomeCommunityDetailActivity detail = detail("23");
        detail.findViewById(R.id.home_community_detail_selectPhoto_fl).performClick();
        // The picker request is kept so that receiveResult can answer that same request.
        Intent pick = shadowOf(detail).getNextStartedActivity();
        // A real 40×40 PNG is written to the cache dir, so the chosen picture points at an
        // existing file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageItem item = new ImageItem();
        item.path = file.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // Answers as the image picker would, with a list of one ImageItem under its result code.
        shadowOf(detail).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.home_community_detail_selectPhoto_tv).getVisibility());

        ((TextView) detail.findViewById(R.id.home_community_detail_content_et)).setText("看图");
        detail.findViewById(R.id.home_community_detail_send_tv).performClick();
        ListView comments = detail.findViewById(R.id.home_community_detail_slv);
        TestSupport.waitUntil(() -> "看图".equals(((CommentEntity) comments.getAdapter().getItem(0)).content));
        JsonArray saved = topic("23").getAsJsonArray("replies");
        // The saved picture is a path on the server's files, not the local cache path that was
        // picked.
        assertTrue(saved.get(saved.size() - 1).getAsJsonObject().get("picture").getAsString().contains("/files/"));
    }

    @Test
    public void threadShowsRepliesLikesAndAnswers() {
        User user = TestSupport.login();
        HomeCommunityDetailActivity detail = detail("25");
        ListView comments = detail.findViewById(R.id.home_community_detail_slv);
        // Walks the adapter until it finds the comment with content 沙发, which topic 25's data must
        // hold.
        int index = 0;
        while (!"沙发".equals(((CommentEntity) comments.getAdapter().getItem(index)).content)) {
            index++;
        }
        CommentEntity sofa = (CommentEntity) comments.getAdapter().getItem(index);
        int likes = sofa.likeNum;
        // Nested replies of this comment; the thread's list must show this many before the test
        // acts on it.
        int replies = sofa.list.size();
        comments.performItemClick(comments.getChildAt(index), index, index);
        // through a Parcel, as between two activities, so the thread gets its own copy
        Parcel parcel = Parcel.obtain();
        shadowOf(detail).getNextStartedActivity().writeToParcel(parcel, 0);
        // The parcel must be rewound before it is read back into an Intent.
        parcel.setDataPosition(0);
        Intent open = Intent.CREATOR.createFromParcel(parcel);
        HomeAllCommunityActivity thread = Robolectric.buildActivity(HomeAllCommunityActivity.class, open).setup().get();
        View page = thread.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView list = thread.findViewById(R.id.rlv_all_comment_ll);
        // Waits until the thread's RecyclerView holds every nested reply of the comment.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == replies);
        assertEquals("沙发", text(page, R.id.tv_all_comment_value));

        thread.findViewById(R.id.ll_all_comment_sav_key).performClick();
        TestSupport.waitUntil(() -> text(page, R.id.tv_all_comment_number).equals(likes + 1 + ""));
        // sofa is the detail list's entity, not the thread's parcelled copy. The like made in the
        // thread must therefore also reach the detail's data.
        assertEquals(likes + 1, sofa.likeNum);

        ((TextView) thread.findViewById(R.id.home_all_community_detail_content_et)).setText("顶");
        thread.findViewById(R.id.home_all_community_detail_send_tv).performClick();
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == replies + 1);
        JsonObject saved = null;
        for (JsonElement e : topic("25").getAsJsonArray("replies")) {
            // Picks the server reply whose replayId equals the comment's replyerId. This one JSON
            // object then carries both the like and the new nested answer.
            if (e.getAsJsonObject().get("replayId").getAsLong() == sofa.replyerId) {
                saved = e.getAsJsonObject();
            }
        }
        assertTrue(likedBy(saved, user));
        JsonArray nested = saved.getAsJsonArray("list");
        assertEquals("顶", nested.get(nested.size() - 1).getAsJsonObject().get("content").getAsString());
        // After sending, the input field must be empty again.
        assertEquals("", text(page, R.id.home_all_community_detail_content_et));

        // the like icon itself takes the like back
        thread.findViewById(R.id.tv_all_comment_sav_key).performClick();
        // Counts back to the value read before the like, so the icon removes the like that the row
        // added.
        TestSupport.waitUntil(() -> text(page, R.id.tv_all_comment_number).equals(likes + ""));
    }

    @Test
    public void aCommentWithoutThePictureGoesOutAsAForm() {
        TestSupport.login();
        // A one-slot array lets the anonymous callback hand its answer back; null means no answer
        // yet.
        String[] answer = new String[1];
        // Called with a null picture. Both callbacks write to answer, so the equality check tells
        // the echoed content apart from an error message.
        CommentApi.sendCommentWithImage("24", null, "无图", null, new CommentApi.CommentCallback() {
            @Override
            public void onSuccess(CommentEntity comment) {
                answer[0] = comment.content;
            }

            @Override
            public void onError(String message) {
                answer[0] = message;
            }
        });
        TestSupport.waitUntil(() -> answer[0] != null);
        assertEquals("无图", answer[0]);
    }
}
