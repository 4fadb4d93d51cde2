/*
 * Tests WebActivity against Robolectric's ShadowWebView, which loads nothing. Page events are
 * fired by hand through the registered WebViewClient, and loads, reloads, back steps and extra
 * request headers are read back from the shadow. page builds the launching intent from a url and
 * title, and webView finds the content view. loadedHeaders launches a fresh activity per url and
 * returns the headers of its last load.
 */
package sh.diqi.fadaojia.jobs;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.Map;

import sh.diqi.fadaojia.AppTestSupport;
import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.activity.LoginActivity;
import sh.diqi.fadaojia.activity.MarketActivity;
import sh.diqi.fadaojia.activity.WebActivity;
import sh.diqi.fadaojia.manager.UserManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebJobTest extends AppTestSupport {

    /** A web page opens under its title, then shows the page's title; refresh reloads it and back with no history closes it. */
    @Test
    public void browseAWebPage() {
        // The base url ends in /1.0/; swapping that for /web/share gives a page on the same local
        // backend, a host that gets no extra headers.
        String url = backend.baseUrl().replace("/1.0/", "/web/share");
        WebActivity web = launch(WebActivity.class, page(url, "校园小店"));
        findText(web, "校园小店");
        findText(web, "刷新");
        ShadowWebView view = shadowOf(webView(web));
        assertEquals(url, view.getLastLoadedUrl());
        // onPageFinished is called directly because the shadow never finishes a load on its own.
        // After it, the nav title must show the WebView's title instead of the title from the
        // intent.
        view.getWebViewClient().onPageFinished(webView(web), url);
        assertEquals("the loaded page's title", webView(web).getTitle(),
                ((TextView) web.findViewById(R.id.nav_title)).getText().toString());

        tap(web.findViewById(R.id.nav_right_image_button));
        // The right nav button reloads the current page exactly once.
        assertEquals(1, view.getReloadInvocations());
        tap(web.findViewById(R.id.nav_back_button));
        // With no history to step back through, back finishes the activity.
        assertTrue(web.isFinishing());
    }

    /** Back walks the page history, but not while a page is still loading. */
    @Test
    public void backWaitsForTheLoadThenGoesBack() {
        String url = backend.baseUrl().replace("/1.0/", "/web/share");
        WebActivity web = launch(WebActivity.class, page(url, "校园小店"));
        WebView webView = webView(web);
        ShadowWebView view = shadowOf(webView);
        // Marks the WebView as having history, so back would normally step back inside the page
        // rather than close the screen.
        view.setCanGoBack(true);

        // A page that has started but not finished counts as loading. Back then shows a toast and
        // does not call goBack.
        view.getWebViewClient().onPageStarted(webView, url + "?page=2", null);
        tap(web.findViewById(R.id.nav_back_button));
        assertEquals("请耐心等待页面加载", lastToast());
        assertEquals(0, view.getGoBackInvocations());

        view.getWebViewClient().onPageFinished(webView, url + "?page=2");
        tap(web.findViewById(R.id.nav_back_button));
        assertEquals(1, view.getGoBackInvocations());
        // Stepping back within the page history keeps the activity open.
        assertFalse(web.isFinishing());
    }

    /** Extra headers go to the api host and the partner host only; an empty address is refused. */
    @Test
    public void headersDependOnTheHost() {
        Map<String, String> api = loadedHeaders("https://api.example/1.0/web/points");
        assertNotNull(api.get("X-Device-Id"));
        Map<String, String> partner = loadedHeaders("https://partner.example/apply");
        assertEquals("XIAOHEHE", partner.get("X-YIQIXIAO-SCHOOL"));
        // No user is logged in during this test, so the school header is sent but the token header
        // is not.
        assertFalse("no token before login", partner.containsKey("X-YIQIXIAO-TOKEN"));
        Map<String, String> other = loadedHeaders(backend.baseUrl().replace("/1.0/", "/web/share"));
        // Either null or an empty map counts as no extra headers for a host outside the two named
        // ones.
        assertTrue(other == null || other.isEmpty());

        NullPointerException e = assertThrows(NullPointerException.class,
                () -> Robolectric.buildActivity(WebActivity.class, page("", "空")).setup());
        assertEquals("web_url cannot be empty", e.getMessage());
    }

    /** A login that carries the partner token still sends it to the partner host after the app restarts. */
    @Test
    public void partnerTokenOutlivesARestart() throws Exception {
        Map user = register("13900000201", "pw");
        // The token is put into the user map and stored through update. Clearing sInstance by
        // reflection then drops the cached UserManager, as a restart would. The header can
        // therefore come only from what update saved.
        user.put("yiqiToken", "yq-201");
        UserManager.instance().update(user);
        clearStatic(UserManager.class, "sInstance");
        assertEquals("yq-201", loadedHeaders("https://partner.example/apply").get("X-YIQIXIAO-TOKEN"));
    }

    /** The page's login link opens the login screen and, once logged in, loads the page it names; other app links route in the app. */
    @Test
    public void pageLinksOpenLoginOrAppScreens() throws Exception {
        register("13900000200", "pw");
        WebActivity web = launch(WebActivity.class, page("https://partner.example/apply", "合作"));
        WebView webView = webView(web);
        String next = "https://partner.example/apply?step=2";

        // A true return means WebActivity handles the link itself instead of the WebView. The
        // login link carries the page to return to, URL-encoded, in its next parameter.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "xiaohehe://partner.example/login?next=" + URLEncoder.encode(next, "UTF-8")));
        // The login screen must be started for a result with REQ_LOGIN, so that its answer can be
        // routed back to this activity.
        ShadowActivity.IntentForResult forLogin = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(WebActivity.REQ_LOGIN, forLogin.requestCode);
        // Robolectric does not run the started activity, so the login screen is launched by hand
        // from the captured intent.
        Activity login = launch(LoginActivity.class, forLogin.intent);
        ((TextView) login.findViewById(R.id.login_mobile)).setText("13900000200");
        ((TextView) login.findViewById(R.id.login_password)).setText("pw");
        tap(login.findViewById(R.id.login_button));
        waitUntil("login", login::isFinishing);
        // The login's result is handed back by hand with its result code. WebActivity must then
        // load the url from next, decoded.
        shadowOf(web).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());

        // A link on the app's own host is routed to an app screen: the items path opens
        // MarketActivity with the item id as arg_object_id.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "xiaohehe://org.xiaohehe.app/items/item-chips"));
        Intent item = shadowOf(web).getNextStartedActivity();
        assertEquals(MarketActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("item-chips", item.getStringExtra("arg_object_id"));
    }

    private Map<String, String> loadedHeaders(String url) {
        // Launches a new WebActivity for every url, so each call reads the headers of its own
        // single load.
        return shadowOf(webView(launch(WebActivity.class, page(url, "页面")))).getLastAdditionalHttpHeaders();
    }

    private static Intent page(String url, String title) {
        return new Intent().putExtra(WebActivity.ARG_URL, url).putExtra(WebActivity.ARG_TITLE, title);
    }

    private static WebView webView(Activity web) {
        return web.findViewById(R.id.web_content);
    }
}
