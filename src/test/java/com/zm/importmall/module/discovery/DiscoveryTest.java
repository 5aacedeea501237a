/*
 * Tests the discovery tab and the screens it opens: the banner and newest-posts grid with refresh
 * and load-more, the entry buttons, the activity and celebrity lists, the hottest grid, and topic
 * details with likes, comments and paged replies. The tests build activities through Robolectric
 * and read the started intents. They check the results against the JSON catalogue of the shared
 * MallServer, whose topics also record likers. The static helpers pull, later, debounce and find
 * supply the gestures, looper time, click spacing and view lookups, and NewPostTest supplies start
 * and toast.
 */
package com.zm.importmall.module.discovery;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.zm.importmall.R;
import com.zm.importmall.TestSupport;
import com.zm.importmall.auxiliary.widget.banner.AutoFlingPagerAdapter;
import com.zm.importmall.entrance.MainActivity;
import com.zm.importmall.module.discovery.entity.EventHuoDong;
import com.zm.importmall.module.discovery.entity.NewsThing;
import com.zm.importmall.module.home.HomeAllCommunityActivity;
import com.zm.importmall.module.home.HomeCommunityDetailActivity;
import com.zm.importmall.module.home.entity.CommentEntity;
import com.zm.importmall.module.user.ActivityLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import mallserver.MallServer;
import mallserver.User;

import static com.zm.importmall.module.discovery.NewPostTest.start;
import static com.zm.importmall.module.discovery.NewPostTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discovery tab, the activity / celebrity lists, the newest / hottest grids and a topic's details. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    /**
     * Shared server, fetched before each test; its catalogue is read to check likes and topic
     * counts.
     */
    private MallServer server;

    @Before
    public void setUp() {
        server = TestSupport.server();
    }

    private Activity discoveryTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.home_common_tab_layout)).getChildAt(2).performClick();
        return main;
    }

    /**
     * Number of topics in the catalogue, which caps how many posts the grid can reach.
     */
    private int topics() {
        return server.catalogue().getAsJsonArray("topics").size();
    }

    @Test
    public void tabShowsBannerAndNewestPostsWithRefreshAndLoadMore() {
        Activity main = discoveryTab();
        GridView grid = main.findViewById(R.id.rlv_discovery_fragment);
        ViewPager banner = find(main.findViewById(R.id.banner_discover), ViewPager.class);
        // The first page holds 20 posts, and the banner adapter holds three entries.
        TestSupport.waitUntil(() -> grid.getCount() == 20 && banner.getAdapter() != null
                && ((AutoFlingPagerAdapter<?>) banner.getAdapter()).getDataCount() == 3);

        // The grid's parent is the refresh layout that receives the drag.
        View refresh = (View) grid.getParent();
        // A negative dy is an upward drag and loads more. Two pages of 20 make 40, or fewer if the
        // catalogue holds fewer topics.
        pull(refresh, -300);
        TestSupport.waitUntil(() -> grid.getCount() == Math.min(topics(), 40));
        // a published post reloads from page 1, so the grid holds one page again
        EventBus.getDefault().post(new EventHuoDong("SendPostActivity"));
        TestSupport.waitUntil(() -> grid.getCount() == 20);
        // A downward drag refreshes, leaving one page of 20.
        pull(refresh, 300);
        TestSupport.waitUntil(() -> grid.getCount() == 20);

        // a post opens its detail page: activity topics (type 1, 2) their own, other posts the community one
        for (int i = 0; i < grid.getCount(); i++) {
            NewsThing post = (NewsThing) grid.getAdapter().getItem(i);
            // The view argument is null; only position i and id i are used to pick the post.
            grid.performItemClick(null, i, i);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(post.type == 1 || post.type == 2 ? HuoDongDetailsActivity.class.getName()
                    : HomeCommunityDetailActivity.class.getName(), next.getComponent().getClassName());
            // topicId is passed as a string extra.
            assertEquals(post.topicId + "", next.getStringExtra("topicId"));
        }
    }

    @Test
    public void entriesOpenTheirListsAndPostingNeedsALogin() throws InterruptedException {
        Activity main = discoveryTab();
        // These three arrays run in parallel. 活动 and 红人 both open HuoDongActivity, while 最新 and 热门
        // both open PostListActivity; the pairs differ only by the desc extra.
        int[] entries = {R.id.ll_discovery_activity, R.id.ll_discovery_news, R.id.ll_discovery_people, R.id.ll_discovery_hot};
        String[] titles = {"活动", "最新", "红人", "热门"};
        Class<?>[] screens = {HuoDongActivity.class, PostListActivity.class, HuoDongActivity.class, PostListActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(titles[i], next.getStringExtra("desc"));
        }
        main.findViewById(R.id.iv_discovery_add).performClick();
        // Logged out, the add button opens login instead of the new-post screen.
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestSupport.login();
        // The same button was tapped under 1.5 s ago, so a second tap would be dropped without
        // this wait.
        debounce();
        main.findViewById(R.id.iv_discovery_add).performClick();
        assertEquals(AddPostActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void celebrityListLikesAPost() {
        User user = TestSupport.login();
        // desc both picks the celebrity list and becomes the screen title.
        Activity list = Robolectric.buildActivity(HuoDongActivity.class, new Intent().putExtra("desc", "红人")).setup().get();
        RecyclerView rows = list.findViewById(R.id.rlv_all_order);
        // The three rows must be loaded and at least one must be laid out before a row can be
        // read.
        TestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 3 && rows.getChildCount() > 0);
        assertEquals("红人", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        View row = rows.getChildAt(0);
        TextView likes = row.findViewById(R.id.tv_huo_dong_item_praise);
        int before = Integer.parseInt(likes.getText().toString());
        row.findViewById(R.id.ll_huo_dong_item_praise).performClick();
        // The row's count rises by exactly one after the like tap.
        TestSupport.waitUntil(() -> likes.getText().toString().equals(before + 1 + ""));
        row.performClick();
        // likers is the JSON text of the topic's likers array, so the user's id appears in quotes.
        assertTrue(likers(shadowOf(list).getNextStartedActivity().getStringExtra("topicId")).contains("\"" + user.id + "\""));
    }

    @Test
    public void hotGridIsOrderedByLikesAndReplies() {
        Activity hot = Robolectric.buildActivity(PostListActivity.class, new Intent().putExtra("desc", "热门")).setup().get();
        GridView grid = hot.findViewById(R.id.gv_all_order);
        TestSupport.waitUntil(() -> grid.getCount() == 20);
        for (int i = 1; i < grid.getCount(); i++) {
            NewsThing a = (NewsThing) grid.getAdapter().getItem(i - 1);
            NewsThing b = (NewsThing) grid.getAdapter().getItem(i);
            // Each neighbouring pair must have a non-increasing sum of likes plus replies.
            assertTrue(a.likeNum + a.replyNum >= b.likeNum + b.replyNum);
        }
    }

    @Test
    public void detailLikeIsCountedAndReachesTheList() {
        User user = TestSupport.login();
        Activity list = Robolectric.buildActivity(HuoDongActivity.class, new Intent().putExtra("desc", "活动")).setup().get();
        RecyclerView rows = list.findViewById(R.id.rlv_all_order);
        TestSupport.waitUntil(() -> rows.getChildCount() > 0);
        TextView rowLikes = rows.getChildAt(0).findViewById(R.id.tv_huo_dong_item_praise);
        int before = Integer.parseInt(rowLikes.getText().toString());
        // The row's like count and author are read before opening, to compare with the detail
        // page.
        String author = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_huo_dong_item_userName)).getText().toString();
        rows.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        Activity detail = start(open);

        TextView name = detail.findViewById(R.id.home_community_detail_user_name);
        TextView likes = detail.findViewById(R.id.home_community_detail_user_like);
        ListView comments = detail.findViewById(R.id.home_community_detail_slv);
        TestSupport.waitUntil(() -> name.length() > 0 && comments.getCount() > 0);
        assertEquals(author, name.getText().toString());
        // Before the tap, the detail page shows the row's count in the form "N人喜欢".
        assertEquals(before + "人喜欢", ((TextView) detail.findViewById(R.id.home_community_detail_photo_rlv_like_tv)).getText().toString());

        detail.findViewById(R.id.ll_community_detail_user_like).performClick();
        TestSupport.waitUntil(() -> likes.getText().toString().equals(before + 1 + ""));
        // The server recorded the like against the topic whose id was opened.
        assertTrue(likers(open.getStringExtra("topicId")).contains("\"" + user.id + "\""));
        // "Like1" reaches the list the detail was opened from
        TestSupport.waitUntil(() -> ((TextView) rows.getChildAt(0).findViewById(R.id.tv_huo_dong_item_praise))
                .getText().toString().equals(before + 1 + ""));
        // the heart itself takes the tap too, and undoes the like
        detail.findViewById(R.id.home_community_detail_user_like_iv).performClick();
        // A second like toggles back to the original count.
        TestSupport.waitUntil(() -> likes.getText().toString().equals(before + ""));
    }

    @Test
    public void detailOpenedOfflineTakesALikeTapAndAComment() {
        TestSupport.login();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The network is absent only while the detail is built, so its first topic load sees no
        // connection, and it is restored right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity detail = Robolectric.buildActivity(HuoDongDetailsActivity.class, new Intent().putExtra("topicId", "2")).setup().get();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // the topic never came: a like tap sends nothing, a comment still goes
        detail.findViewById(R.id.ll_community_detail_user_like).performClick();
        ((EditText) detail.findViewById(R.id.home_community_detail_content_et)).setText("离线之后");
        detail.findViewById(R.id.home_community_detail_send_tv).performClick();
        ListView comments = detail.findViewById(R.id.home_community_detail_slv);
        // A new comment appears at position 0, ahead of older ones.
        TestSupport.waitUntil(() -> comments.getCount() > 0 && "离线之后".equals(((CommentEntity) comments.getItemAtPosition(0)).content));
        assertEquals("成功", toast());
    }

    @Test
    public void detailTakesTextAndPictureCommentsAndOpensAThread() throws IOException, InterruptedException {
        TestSupport.login();
        Activity detail = Robolectric.buildActivity(HuoDongDetailsActivity.class, new Intent().putExtra("topicId", "2")).setup().get();
        ListView comments = detail.findViewById(R.id.home_community_detail_slv);
        TestSupport.waitUntil(() -> ((TextView) detail.findViewById(R.id.home_community_detail_user_name)).length() > 0);
        EditText input = detail.findViewById(R.id.home_community_detail_content_et);

        input.setText("好活动");
        detail.findViewById(R.id.home_community_detail_send_tv).performClick();
        TestSupport.waitUntil(() -> comments.getCount() > 0 && "好活动".equals(((CommentEntity) comments.getItemAtPosition(0)).content));
        assertEquals("成功", toast());

        // a picture picked with the image picker goes with the next comment
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "reply.png");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[]{1, 2, 3, 4});
        // Any file works here; only its path is handed to the detail page.
        out.close();
        detail.findViewById(R.id.home_community_detail_selectPhoto_fl).performClick();
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(item);
        // Fakes the picker's answer, one ImageItem at the photo's path, under the request code and
        // extra key the detail page reads.
        shadowOf(detail).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", picked));
        // This view turns visible once a picture is attached.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.home_community_detail_selectPhoto_tv).getVisibility());
        input.setText("看图");
        // The send button was tapped earlier in this test, so the debounce must pass first.
        debounce();
        detail.findViewById(R.id.home_community_detail_send_tv).performClick();
        TestSupport.waitUntil(() -> "看图".equals(((CommentEntity) comments.getItemAtPosition(0)).content));
        // The comment sent with the attached picture carries a non-empty picture value.
        assertNotEquals("", ((CommentEntity) comments.getItemAtPosition(0)).picture);

        comments.performItemClick(null, 0, 0);
        Intent thread = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeAllCommunityActivity.class.getName(), thread.getComponent().getClassName());
        // The thread screen receives the whole CommentEntity as a serializable extra.
        assertEquals("看图", ((CommentEntity) thread.getSerializableExtra("CommentEntity")).content);
    }

    @Test
    public void detailPagesItsCommentsTenAtATime() throws Exception {
        User user = server.newUser();
        for (int i = 0; i < 11; i++) {
            // Eleven replies, 第0楼 to 第10楼, are posted straight to the server before the page
            // opens.
            server.call("food-activity-api/community/topic/reply", user, "topicId", "3", "content", "第" + i + "楼");
        }
        Activity detail = Robolectric.buildActivity(HuoDongDetailsActivity.class, new Intent().putExtra("topicId", "3")).setup().get();
        ListView comments = detail.findViewById(R.id.home_community_detail_slv);
        TestSupport.waitUntil(() -> comments.getCount() == 10);
        // The first page holds ten replies, newest first, so 第10楼 comes first and 第0楼 is left for
        // the next page.
        assertEquals("第10楼", ((CommentEntity) comments.getItemAtPosition(0)).content);
        // An upward drag loads the next page of replies.
        pull(detail.findViewById(R.id.smart_refresh_ly), -300);
        TestSupport.waitUntil(() -> comments.getCount() > 10);
        // The eleventh item, at position 10, is the oldest reply.
        assertEquals("第0楼", ((CommentEntity) comments.getItemAtPosition(10)).content);
    }

    /**
     * Compares topicId as a string against each topic and returns the JSON text of the first
     * match's likers array. If no topic matches it returns "", which makes the contains checks
     * fail.
     */
    private String likers(String topicId) {
        for (JsonElement e : server.catalogue().getAsJsonArray("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("topicId").getAsString().equals(topicId)) {
                return t.getAsJsonArray("likers").toString();
            }
        }
        return "";
    }

    /** Waits out DebouncedClickListener, which drops a second tap on a view within 1.5 s. */
    static void debounce() throws InterruptedException {
        // Sleeps in real time, 100 ms past the 1.5 s window, rather than advancing the looper.
        Thread.sleep(1600);
    }

    /** Lets time pass on the main looper (delayed reloads, the click debounce). */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Drags a finger over the view: down (dy > 0) refreshes, up loads more; the reload waits 1 or 1.5 s. */
    static void pull(View view, int dy) {
        // the content is at its end before a load-more
        View content = ((ViewGroup) view).getChildAt(0);
        if (content instanceof AbsListView) {
            ((AbsListView) content).setSelection(((AbsListView) content).getCount() - 1);
        } else {
            content.scrollTo(0, 100000);
        }
        // Runs pending main-looper work so the scroll takes effect before the drag.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // Down at y 400, then moves to a tenth of dy and to all of dy, then up, 10 ms apart. With
        // dy -300 the finger goes 400, 370, 100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400 + dy / 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 400 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 400 + dy, 0));
        // 1.5 s covers both the 1 s and the 1.5 s reload delay.
        later(1500);
    }

    /**
     * Depth-first pre-order search that checks the view itself first and returns the first match,
     * or null when no view in the tree matches.
     */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
