/*
 * Hosts a web page whose address and optional title arrive as intent extras, under a bar with a
 * back button and a refresh button that spins while a page loads. A WebViewClient tracks loading
 * through mLoading and the refresh animation. It hands custom-scheme links to SchemeUtil, and
 * turns the login link into a LoginActivity round trip; a successful result loads the saved next
 * address. Every load goes through loadUrl, which adds API or partner headers only for plain http
 * or https addresses on the matching host.
 */
package sh.diqi.fadaojia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.diqi.fadaojia.R;
import sh.diqi.fadaojia.api.Api;
import sh.diqi.fadaojia.app.DLActivity;
import sh.diqi.fadaojia.manager.UserManager;
import sh.diqi.fadaojia.util.MiuiStatusBarUtil;
import sh.diqi.fadaojia.util.SchemeUtil;

public class WebActivity extends DLActivity {
    public static final String TAG = "WebActivity";
    public static final String ARG_URL = "web_url";
    public static final String ARG_TITLE = "web_title";

    public static final int REQ_LOGIN = 0;

    private String mTitle;
    private String mUrl;
    /**
     * Holds the decoded target of an intercepted login link while LoginActivity runs. It is loaded
     * once on a successful result and then cleared.
     */
    private String mNextUrl;

    /**
     * True from onPageStarted to onPageFinished. While it is set, going back in the page history
     * is refused with a toast.
     */
    private boolean mLoading;

    @InjectView(R.id.nav_title)
    TextView mNavTitle;

    @InjectView(R.id.nav_right_image_button)
    ImageView mRefreshButton;

    @InjectView(R.id.web_content)
    WebView mWebContent;

    @OnClick(R.id.nav_right_image_button)
    void onRefreshButtonClicked() {
        // A started animation means a page is still loading, so the click is ignored rather than
        // issuing a second reload.
        if (mRefreshButton.getAnimation() != null && mRefreshButton.getAnimation().hasStarted()) {
            return;
        }
        // Switches from the LOAD_NO_CACHE mode set in onCreate to the default mode, so this reload
        // and later loads may use cached responses.
        mWebContent.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebContent.reload();
    }

    @OnClick(R.id.nav_back_button)
    void onNavBackButtonClicked() {
        // With no page history the button closes the screen. With history it goes back one page,
        // unless a load is in progress.
        if (mWebContent.canGoBack()) {
            if (mLoading) {
                Toast.makeText(this, "请耐心等待页面加载", Toast.LENGTH_SHORT).show();
            } else {
                mWebContent.goBack();
            }
        } else {
            finish();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        if (intent != null) {
            mUrl = intent.getStringExtra(ARG_URL);
            mTitle = intent.getStringExtra(ARG_TITLE);
        }

        // The window feature must be requested before super.onCreate and setContentView. Without a
        // title extra, the window is set up with no title.
        if (TextUtils.isEmpty(mTitle)) {
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        super.onCreate(savedInstanceState);

        // hide the action bar
        if (getSupportActionBar() != null) getSupportActionBar().hide();

        setContentView(R.layout.activity_web);
        // Injection needs the layout inflated first, because it looks the views up in the
        // activity's content.
        ButterKnife.inject(this);

        if (!TextUtils.isEmpty(mTitle)) {
            mNavTitle.setText(mTitle);
        }

        mRefreshButton.setVisibility(View.VISIBLE);
        mRefreshButton.setImageResource(R.drawable.ic_action_refresh_light);

        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.getSettings().setDefaultTextEncodingName("UTF-8");
        // Initial loads bypass the cache; only a refresh switches to the default mode.
        mWebContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebContent.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = true;

                if (url.startsWith("xiaohehe://partner.example/login?next=")) {
                    url = url.replace("xiaohehe://partner.example/login?next=", "");
                    try {
                        mNextUrl = URLDecoder.decode(url, "UTF-8");
                        final Intent loginIntent = new Intent(WebActivity.this, LoginActivity.class);
                        loginIntent.putExtra("page_enum", LoginActivity.Page.LOGIN);
                        startActivityForResult(loginIntent, REQ_LOGIN);
                        return handled;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // Any other custom-scheme link is wrapped as a one-scheme public item with an
                // empty title and type 0, then passed to SchemeUtil instead of being loaded. Other
                // links fall through to the default handling.
                if (url.startsWith("xiaohehe://")) {
                    final List<String> schemes = new ArrayList<String>();
                    schemes.add(url);
                    final Map<String, Object> item = new HashMap<String, Object>();
                    item.put("schemes", schemes);
                    item.put("title", "");
                    item.put("type", 0);
                    item.put("public", true);
                    SchemeUtil.handleItemClick(item, WebActivity.this);
                } else {
                    handled = super.shouldOverrideUrlLoading(view, url);
                }

                return handled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mRefreshButton == null) {
                    return;
                }

                if (mRefreshButton.getAnimation() == null) {
                    mRefreshButton.clearAnimation();
                }
                // Spins the refresh icon about its centre, one turn per 1500 ms, repeating until
                // onPageFinished cancels it. While this animation is present, refresh clicks are
                // ignored.
                RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                        0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(1500);
                anim.setRepeatCount(Animation.INFINITE);
                mRefreshButton.startAnimation(anim);

                mLoading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mWebContent != null) {
                    setTitle(mWebContent.getTitle());
                }

                // Cancelling and clearing the spinner and resetting mLoading re-enable refresh
                // clicks and back navigation within the page.
                if (mRefreshButton != null && mRefreshButton.getAnimation() != null) {
                    mRefreshButton.getAnimation().cancel();
                    mRefreshButton.clearAnimation();
                }

                mLoading = false;
            }
        });
        // loadUrl throws if the extra is missing or empty, so the screen cannot open without an
        // address.
        loadUrl(mUrl);
        MiuiStatusBarUtil.addStatusBgView(this, findViewById(R.id.web_container),
                getResources().getColor(R.color.nav_bar_bg_light_dark));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRefreshButton != null) {
            // Stops a running spinner when the screen leaves the foreground.
            if (mRefreshButton.getAnimation() != null && mRefreshButton.getAnimation().hasStarted()) {
                mRefreshButton.getAnimation().cancel();
                mRefreshButton.getAnimation().reset();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Navigates away from the current page before the WebView is destroyed; the view must not
        // be used after destroy.
        mWebContent.loadUrl("about:blank");
        mWebContent.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses with page history are consumed here: they go back, or show the wait toast
        // while a page loads. Every other key, and back with no history, gets the default
        // handling.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebContent.canGoBack()) {
            if (mLoading) {
                Toast.makeText(this, "请耐心等待页面加载", Toast.LENGTH_SHORT).show();
            } else {
                mWebContent.goBack();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private void loadUrl(String url) {
        // Null or empty input is rejected with a NullPointerException rather than loading nothing.
        if (TextUtils.isEmpty(url))
            throw new NullPointerException("web_url cannot be empty");
        Uri uri = Uri.parse(url);
        // Extra headers are sent only when hasPlainAuthority holds. The api.example authority must
        // match exactly, so a port would change it, and gets the API headers. The partner.example
        // host gets the school header, plus the token when one is stored. Anything else loads with
        // no extra headers.
        boolean plainAuthority = hasPlainAuthority(url, uri);
        if (plainAuthority && "api.example".equals(uri.getAuthority())) {
            mWebContent.loadUrl(url, Api.getHeaders(null));
        } else if (plainAuthority && "partner.example".equals(uri.getHost())) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-YIQIXIAO-SCHOOL", "XIAOHEHE");
            if (!TextUtils.isEmpty(UserManager.instance().getYiqiToken()))
                headers.put("X-YIQIXIAO-TOKEN", UserManager.instance().getYiqiToken());
            mWebContent.loadUrl(url, headers);
        } else {
            mWebContent.loadUrl(url);
        }
    }

    private static boolean hasPlainAuthority(String url, Uri uri) {
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getUserInfo() == null
                && url.indexOf('\\') < 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login reloads the saved address, through loadUrl so the same header
        // rules apply. A cancelled login leaves mNextUrl set until the next login link replaces
        // it.
        if (requestCode == REQ_LOGIN && resultCode == RESULT_OK) {
            if (mNextUrl != null) {
                loadUrl(mNextUrl);
                mNextUrl = null;
            }
        }
    }
}
