/*
 * Exercises the home tab of MainTabBarActivity on the first campus: the page blocks, item tiles,
 * banners, the notice bar and the daily popup. openHome picks the campus and waits until both the
 * notice and an item are on screen, which every other check assumes. Some tests change the
 * backend's seed data or stop the backend to drive a rule. Started intents are read from the
 * Robolectric shadow queue, except where launchNext opens the next screen.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.BulletinActivity;
import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.activity.MainTabBarActivity;
import sh.diqi.fadaojia.activity.MarketActivity;
import sh.diqi.fadaojia.activity.PromptActivity;
import sh.diqi.fadaojia.manager.CampusManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeJobTest extends AppTestSupport {
    /**
     * This is the text the notice bar must show, and the text the bulletin must start with.
     */
    static final String NOTICE = "复旦大学(邯郸校区)小店每天8:00-23:00配送，满20元免运费，新用户注册即送现金券！";

    private MainTabBarActivity openHome() {
        useFirstCampus();
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        // Waiting for both the notice and an item means the page and its items are on screen
        // before any assertion runs.
        waitUntil("home page", () -> screenText(main).contains(NOTICE) && screenText(main).contains("乐事薯片 原味 70g"));
        return main;
    }

    /** Home shows the campus, its blocks and items, keeps them across a tab switch, and a banner opens its shop. */
    @Test
    public void homeShowsCampusPageAndItems() throws Exception {
        MainTabBarActivity main = openHome();
        String home = screenText(main);
        assertTrue(home.startsWith("复旦大学(邯郸校区)"));
        assertTrue(home.contains("开学季，复旦大学(邯郸校区)小店全场满减"));
        // Screen text is joined by newlines: name, tag, sale price, original price and buy button,
        // in that order.
        assertTrue(home.contains("奥利奥 夹心饼干 388g\n特价\n￥9.9\n￥12\n购买"));
        assertTrue(home.contains("德芙 丝滑牛奶巧克力 43g\n￥9.5\n售完"));
        assertFalse("a block of a newer page version is skipped", home.contains("新版本才显示的公告"));

        tap(main.findViewById(R.id.frame_market));
        assertTrue(screenText(main).contains("示例手机超市"));
        tap(main.findViewById(R.id.frame_main));
        // After switching tabs and back, the page must still show the notice followed by the chips
        // tile.
        assertTrue(screenText(main).contains(NOTICE + "\n乐事薯片 原味 70g\n￥6.5\n购买"));
        tapText(main, "购买");
        // Buying from a home tile raises the cart badge to 1.
        waitUntil("cart badge", () -> "1".equals(((TextView) main.findViewById(R.id.cart_quantity)).getText().toString()));

        tapBanner(main, "开学季，复旦大学(邯郸校区)小店全场满减");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(1, next.getIntExtra("arg_target", -1));
        assertEquals("shop-fudan", next.getStringExtra("arg_object_id"));
    }

    /** Rules: a banner not marked public sends a logged-out user to login; a failed refresh toasts why. */
    @Test
    public void privateBannerNeedsLoginAndFailedRefreshToasts() throws Exception {
        MainTabBarActivity main = openHome();
        tapBanner(main, "每日签到领积分");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The backend log holds no points/punch request, so the banner's action did not run before
        // login.
        assertFalse(backend.log().toString().contains("points/punch"));

        // With the backend stopped, the pull refresh fails; the failure toast comes up and the
        // page already shown stays.
        backend.stop();
        ((PullToRefreshScrollView) main.findViewById(R.id.main_container)).setRefreshing();
        waitUntil("failure toast", () -> "网络连接失败".equals(lastToast()));
        assertTrue("the cached page stays", screenText(main).contains(NOTICE));
    }

    /** Rule: a tile without children is one image that fills the tile and opens its link. */
    @Test
    @SuppressWarnings("unchecked")
    public void singleImageTileFillsItsRow() throws Exception {
        Map<String, Object> seed = backendData("seed");
        Map<String, Object> pages = (Map<String, Object>) seed.get("pages");
        // Replaces the first campus's page with a single block whose content is one image with a
        // link and no children; the next launch renders it.
        pages.put("campus-fudan", map("content", Collections.singletonList(map("version", 0, "type", 2, "height", 0.3,
                "orientation", 0, "content", map("image", "@HOST@/img/tile/shop.png", "public", true,
                        "schemes", Collections.singletonList("xiaohehe://org.xiaohehe.app/items?shop=@SHOP@"))))));
        useFirstCampus();
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        ViewGroup tile = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_layout)).getChildAt(0);
        // The single image must be as wide as its tile.
        assertEquals(tile.getWidth(), tile.getChildAt(0).getWidth());

        tap(tile.getChildAt(0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The notice bar opens the bulletin with its full text; close leaves it. */
    @Test
    public void noticeOpensBulletin() throws Exception {
        MainTabBarActivity main = openHome();
        tapText(main, NOTICE);
        Activity bulletin = launchNext(main);
        assertTrue(bulletin instanceof BulletinActivity);
        assertTrue(screenText(bulletin).startsWith(NOTICE));
        tapText(bulletin, "关闭");
        assertTrue(bulletin.isFinishing());
    }

    /** An "everyday" popup shows on the first visit, not again that day, again the next day; its coupon link needs login. */
    @Test
    public void popupShowsOncePerDayAndFollowsItsLink() throws Exception {
        MainTabBarActivity main = openHome();
        // The popup is the first activity home starts, so launchNext opens it.
        Activity prompt = launchNext(main);
        assertTrue(prompt instanceof PromptActivity);
        View image = prompt.findViewById(R.id.img_prompt);
        int width = prompt.getResources().getDisplayMetrics().widthPixels;
        // For a 480 px screen the width is (int)(0.8 × 480) = 384 and the height is (int)(384 /
        // 0.75) = 512, a 3:4 image.
        assertEquals((int) (0.8 * width), image.getLayoutParams().width);
        assertEquals((int) (0.8 * width / 0.75), image.getLayoutParams().height);
        waitUntil("popup image", () -> ((ImageView) image).getDrawable() != null);
        tapText(prompt, "关闭");
        assertTrue(prompt.isFinishing());

        MainTabBarActivity again = launch(MainTabBarActivity.class);
        // A second launch on the same day starts nothing.
        assertNull("shown once a day", shadowOf(again).getNextStartedActivity());

        // Moving the stored popup date into the past makes the next launch count as a new day.
        CampusManager.instance().setCampusPopupDate("2000-01-01");
        MainTabBarActivity nextDay = launch(MainTabBarActivity.class);
        Activity prompt2 = launchNext(nextDay);
        assertTrue(prompt2 instanceof PromptActivity);
        // Tapping the image follows its link and closes the popup; the link needs login, so the
        // login page opens next.
        tap(prompt2.findViewById(R.id.img_prompt));
        assertTrue(prompt2.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(prompt2).getNextStartedActivity().getComponent().getClassName());
    }
}
