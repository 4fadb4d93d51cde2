/*
 * End-to-end tests of the app's post screens. Each test drives a launched activity through the
 * AppTestSupport helpers and checks the screen text against data the test backend serves. Post
 * lists are reached three ways: from a home tile by taking the next started activity, from
 * MarketActivity with target 4 and a type parameter, and from PostActivity started with its own
 * extras. Calls to a poster are checked with assertDials, which consumes the next started intent,
 * so it has to follow the tap that dials.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import java.util.HashMap;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.MainTabBarActivity;
import sh.diqi.fadaojia.activity.MarketActivity;
import sh.diqi.fadaojia.activity.PostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PostJobTest extends AppTestSupport {

    /**
     * Takes the next intent from the shadow's started-activity queue, so each dial can be asserted
     * only once. If nothing was started, the call returns null and the check fails with a
     * NullPointerException rather than an assertion message.
     */
    private static void assertDials(Activity activity, String number) {
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    /** The home "campus posts" tile lists the campus's posts, newest first; a post opens and calls its poster. */
    @Test
    public void campusPostsOpenAndCallThePoster() throws Exception {
        useFirstCampus();
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        waitUntil("home", () -> screenText(main).contains("乐事薯片 原味 70g"));
        // The tile row is the fourth child of main_layout, and the campus-posts tile is the first
        // child of the row's third cell. Any change to that layout makes this tap land on another
        // tile.
        ViewGroup tiles = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(3);
        tap(((ViewGroup) tiles.getChildAt(2)).getChildAt(0));
        Activity posts = launchNext(main);
        waitUntil("posts", () -> screenText(posts).contains("出一辆九成新自行车"));
        String list = screenText(posts);
        // The heading comes first, then the posts in this order. A price line appears only under
        // priced posts, so the lost-item post has none.
        assertTrue(list, list.contains("校园信息\n转让考研教材一套\n￥60\n寻物：光华楼丢失一张校园卡\n出一辆九成新自行车\n￥150"));
        // This post must be filtered out of the campus list.
        assertFalse(list.contains("招募小店配送兼职"));
        assertEquals(View.GONE, posts.findViewById(R.id.float_cart).getVisibility());

        tapText(posts, "出一辆九成新自行车");
        String post = screenText(posts);
        // The detail replaces the list inside the same activity, which is why its text is read
        // from posts without a launchNext.
        assertTrue(post, post.contains("1/1\n出一辆九成新自行车\n￥150\n捷安特山地车，毕业转让，可小刀，北区自提。"));
        tapText(posts, "联系卖家");
        assertDials(posts, "13800000001");
    }

    /** Rules: a post without a price hides it; a query without posts shows the empty hint. */
    @Test
    public void freePostHidesPriceAndEmptyListShowsHint() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "lost");
        // arg_target 4 opens MarketActivity on a post list filtered by the type given in
        // arg_params.
        Activity lost = launch(MarketActivity.class, new Intent().putExtra("arg_target", 4).putExtra("arg_params", params));
        waitUntil("lost post", () -> screenText(lost).contains("寻物：光华楼丢失一张校园卡"));
        tapText(lost, "寻物：光华楼丢失一张校园卡");
        // A post without a price hides the whole price container, not just the price text.
        assertEquals(View.GONE, lost.findViewById(R.id.price_container).getVisibility());
        assertTrue(screenText(lost).contains("姓名张同学，拾到请联系，必有重谢。"));

        // A type with no posts gives the empty-list hint rather than an error view.
        params.put("type", "nothing");
        Activity none = launch(MarketActivity.class, new Intent().putExtra("arg_target", 4).putExtra("arg_params", params));
        waitUntil("empty hint", () -> screenText(none).contains("暂无数据"));
    }

    /** PostActivity (started from its own intent): a post list of one type opens a post, its image viewer and calls its poster. */
    @Test
    public void postActivityListsPostsAndOpensOne() throws Exception {
        useFirstCampus();
        // post_api API_TYPE with post_value asks for posts of one type. post_title becomes the
        // heading that the screen-text checks below expect first.
        Activity posts = launch(PostActivity.class, new Intent().putExtra("post_fragment", PostActivity.TARGET_POST_LIST)
                .putExtra("post_api", PostActivity.API_TYPE).putExtra("post_value", "secondhand").putExtra("post_title", "二手"));
        waitUntil("posts", () -> screenText(posts).contains("出一辆九成新自行车"));
        assertTrue(screenText(posts).contains("二手\n转让考研教材一套\n￥60"));
        assertFalse(screenText(posts).contains("寻物"));

        tapText(posts, "转让考研教材一套");
        waitUntil("detail", () -> screenText(posts).contains("数学、英语、政治全套，笔记齐全。"));
        assertTrue(screenText(posts).contains("详情\n转让考研教材一套\n￥60\nsecondhand"));
        // Tapping the first view in post_images starts the image viewer as a separate activity.
        tap(((ViewGroup) posts.findViewById(R.id.post_images)).getChildAt(0));
        Activity viewer = launchNext(posts);
        tap(viewer.findViewById(R.id.nav_back_button));
        // isFinishing turns true only once finish() is called, so the viewer's back button has to
        // finish the activity, not just hide a view.
        assertTrue("the image viewer's back button closes it", viewer.isFinishing());
        tapText(posts, "联系TA");
        assertDials(posts, "13800000003");
    }
}
