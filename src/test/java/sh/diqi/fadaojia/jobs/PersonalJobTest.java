/*
 * Robolectric tests of the personal tab of MainTabBarActivity and the screens it opens: account
 * summary, logout, daily punch-in from the home banner, sharing the app with and without the
 * campus lottery, service calls, the join form and update checks. Each test sets up the campus and
 * the user it needs and opens the tab through personalTab. It then taps by visible text and checks
 * widgets, toasts, dialogs, started intents and the backend's answers or request log. voucherCount
 * reads the status-0 coupon count from the backend, and dialogShows searches the open dialogs for
 * a text.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.AboutActivity;
import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.activity.MainTabBarActivity;
import sh.diqi.fadaojia.activity.ServiceFeedbackActivity;
import sh.diqi.fadaojia.activity.WebActivity;
import sh.diqi.fadaojia.data.location.Campus;
import sh.diqi.fadaojia.fragment.main.MainPersonalFragment;
import sh.diqi.fadaojia.manager.CampusManager;
import sh.diqi.fadaojia.manager.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalJobTest extends AppTestSupport {

    /** The personal tab shows the number, the order badges and the valid vouchers; points are stored. */
    @Test
    public void personalTabShowsTheAccountSummary() {
        useFirstCampus();
        signUp("13900000100", "pw");
        placeOrder("item-chips", 1, null);
        Map vouchers = api("GET", "coupons/count", map("status", 0), null);
        MainTabBarActivity main = personalTab();

        TextView badge1 = main.findViewById(R.id.badge1);
        waitUntil("order badge", () -> badge1.getVisibility() == View.VISIBLE);
        // The one placed order shows as 1 on the first badge.
        assertEquals("1", badge1.getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.badge2).getVisibility());
        // The count shown must equal the backend's status-0 coupon count, which was read before
        // the tab opened.
        assertEquals(String.valueOf(((Number) vouchers.get("count")).intValue()),
                ((TextView) main.findViewById(R.id.voucher)).getText().toString());
        String screen = screenText(main);
        assertTrue(screen, screen.contains("13900000100") && screen.contains(" 张可用")
                && screen.contains("当前版本：1.0.1") && screen.contains("退出登录"));
        // A new account has not punched in yet, so the sign-in flag is still set.
        assertTrue("not punched yet", UserManager.instance().isNeedSignIn());
    }

    /** Logging out asks first; "不了" keeps the session, "退出登录" drops it and shows the login prompt. */
    @Test
    public void logOutAfterConfirming() {
        useFirstCampus();
        signUp("13900000110", "pw");
        MainTabBarActivity main = personalTab();

        tapText(main, "退出登录");
        tapDialogText("不了");
        // Declining with 不了 closes the dialog and keeps the session.
        assertTrue(UserManager.hasLoggedIn());

        tapText(main, "退出登录");
        assertTrue(dialogShows("确定要退出登录吗？"));
        tapDialogText("退出登录");
        assertFalse(UserManager.hasLoggedIn());
        // Logging out also clears the stored session token.
        assertNull(UserManager.instance().getSessionToken());
        findText(main, "登录 / 注册");
        assertFalse(screenText(main).contains("退出登录"));
    }

    /** The home banner's punch scheme earns points once a day; logged out it asks for login first. */
    @Test
    public void punchInOnceADayFromTheHomeBanner() throws Exception {
        useFirstCampus();
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        // Starts left over from launching are cleared, so the next started activity is the one the
        // banner opens.
        shadowOf(main).clearNextStartedActivities();
        tapBanner(main, "每日签到领积分");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        signUp("13900000120", "pw");
        // Toasts are reset so that the wait below sees only the punch's reply.
        ShadowToast.reset();
        tapBanner(main, "每日签到领积分");
        waitUntil("punch", () -> lastToast() != null);
        Map points = api("GET", "points/info", null, null);
        // The toast reports the points earned, which for a new account equals its whole total.
        assertEquals("获得" + ((Number) points.get("total")).intValue() + "个积分", lastToast());
        assertFalse(UserManager.instance().isNeedSignIn());

        ShadowToast.reset();
        tapBanner(main, "每日签到领积分");
        waitUntil("second punch", () -> lastToast() != null);
        assertEquals("今天已经签到过了，明天再来吧", lastToast());
        // The second punch adds nothing, and the total is unchanged.
        assertEquals(points.get("total"), AppTestSupport.<Map>api("GET", "points/info", null, null).get("total"));
    }

    /** Sharing the app reports success; with the campus lottery open the share wins a voucher. */
    @Test
    public void shareTheAppWhileTheLotteryIsOpen() {
        useFirstCampus();
        signUp("13900000130", "pw");
        int before = voucherCount();
        MainTabBarActivity main = personalTab();
        assertTrue(CampusManager.instance().isLotteryEnable());

        tapText(main, "分享给朋友");
        // Two toasts appear: the share success, then the voucher. showedToast confirms the earlier
        // one was also shown.
        waitUntil("share reply", () -> "获得3元现金券一张".equals(lastToast()));
        assertTrue(ShadowToast.showedToast("分享成功"));
        // The share won exactly one more coupon.
        assertEquals(before + 1, voucherCount());
    }

    /** Rule: with the lottery closed the share is not reported to the backend. */
    @Test
    public void shareIsNotReportedWhileTheLotteryIsClosed() {
        List<Map> campuses = api("GET", "cities/city-bj/campuses", null, null);
        CampusManager.instance().setCampus(Campus.parse(campuses.get(0)));
        MainTabBarActivity main = personalTab();
        assertFalse(CampusManager.instance().isLotteryEnable());

        tapText(main, "分享给朋友");
        waitUntil("share", () -> ShadowToast.showedToast("分享成功"));
        // settle lets any posted request go out before the log is searched for a shares/app POST.
        settle();
        assertTrue(backend.log().stream().noneMatch(line -> line.startsWith("POST /1.0/shares/app")));
    }

    /** Rule: ShareSDK reports a finished share on one of its worker threads; the success toast still shows. */
    @Test
    public void shareReportedOnAWorkerThreadShowsItsToast() throws Exception {
        List<Map> campuses = api("GET", "cities/city-bj/campuses", null, null);
        CampusManager.instance().setCampus(Campus.parse(campuses.get(0)));
        MainTabBarActivity main = personalTab();
        // The fragment is found by its PERSONAL tag so that its ShareSDK callback can be called
        // directly.
        MainPersonalFragment personal = (MainPersonalFragment) main.getSupportFragmentManager().findFragmentByTag("PERSONAL");
        // An exception on another thread does not fail a JUnit test, so the array cell carries it
        // out of the lambda.
        Throwable[] thrown = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                personal.onComplete(new Platform("WechatMoments", 5), 9, new HashMap<>());
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();

        // The throwable's text serves as the failure message.
        assertNull(String.valueOf(thrown[0]), thrown[0]);
        // The toast is posted back to the main thread, so the test waits for it.
        waitUntil("share toast", () -> ShadowToast.showedToast("分享成功"));
    }

    /** The service screen still offers the campus shop's QQ group after the app restarts. */
    @Test
    public void serviceScreenOffersTheQQGroupAfterARestart() throws Exception {
        useFirstCampus();
        // Clearing the CampusManager singleton field copies a restart. The campus must then come
        // back without the in-memory instance.
        clearStatic(CampusManager.class, "sInstance");
        Activity service = launch(ServiceFeedbackActivity.class);
        assertTrue(screenText(service), screenText(service).contains("300001"));
    }

    /** Service and contact rows confirm the number, then open the dialer; "取消" opens nothing. */
    @Test
    public void callServiceOrTheCampusShop() {
        useFirstCampus();
        MainTabBarActivity main = personalTab();
        shadowOf(main).clearNextStartedActivities();

        tapText(main, "服务与反馈");
        assertTrue(dialogShows("400-000-0000"));
        tapDialogText("呼叫");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dashes of the shown number are dropped in the tel: URI.
        assertEquals("tel:4000000000", dial.getDataString());

        String phone = CampusManager.instance().getCampusPhone();
        tapText(main, "联系客服");
        assertTrue(dialogShows(phone));
        tapDialogText("取消");
        // Cancelling the dialog starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        tapText(main, "联系客服");
        tapDialogText("呼叫");
        assertEquals("tel:" + phone, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** "申请加入" opens the form address the personal tab fetched from the backend, in the web view. */
    @Test
    public void applyToJoinOpensTheBackendsForm() throws Exception {
        useFirstCampus();
        signUp("13900000140", "pw");
        MainTabBarActivity main = personalTab();
        // The expected URL is the backend base with its /1.0/ path swapped for /web/apply.
        String url = backend.baseUrl().replace("/1.0/", "/web/apply");
        // The personal tab fetches the URL in the background, so the test waits until UserManager
        // holds it.
        waitUntil("apply url", () -> url.equals(UserManager.instance().getApplyUrl()));
        shadowOf(main).clearNextStartedActivities();

        tapText(main, "申请加入");
        Activity web = launchNext(main);
        assertTrue(web instanceof WebActivity);
        findText(web, "申请加入");
        // The web view's last loaded URL must be that same address.
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.web_content)).getLastLoadedUrl());
    }

    /** About shows the version; "检查更新" says up to date unless a newer version is published. */
    @Test
    public void aboutChecksForUpdates() throws Exception {
        useFirstCampus();
        MainTabBarActivity main = personalTab();
        shadowOf(main).clearNextStartedActivities();
        tapText(main, "关于");
        Activity about = launchNext(main);
        assertTrue(about instanceof AboutActivity);
        findText(about, "v1.0.1");

        tapText(about, "检查更新");
        waitUntil("check", () -> "当前已是最新版本".equals(lastToast()));

        // The property makes the update check see a newer version code. It is cleared in finally
        // so later tests see none.
        System.setProperty("umeng.update.version", "1000003");
        try {
            tapText(about, "检查更新");
            waitUntil("update dialog", () -> dialogShows("发现新版本"));
        } finally {
            System.clearProperty("umeng.update.version");
        }
    }

    private static MainTabBarActivity personalTab() {
        MainTabBarActivity main = launch(MainTabBarActivity.class);
        // Tapping the personal frame switches to that tab, and every caller then works on it.
        tap(main.findViewById(R.id.frame_personal));
        return main;
    }

    private static int voucherCount() {
        return ((Number) AppTestSupport.<Map>api("GET", "coupons/count", map("status", 0), null).get("count")).intValue();
    }

    private static boolean dialogShows(String text) {
        return findInDialogs(text) != null;
    }
}
