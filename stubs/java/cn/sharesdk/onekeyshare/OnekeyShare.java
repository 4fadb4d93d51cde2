// Stand-in for OnekeyShare (cn.sharesdk.onekeyshare, not served): shares to one fixed platform, no sheet shown.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {

    /** The platform every share goes to: a web-page share to WeChat Moments. */
    private static final String PLATFORM_NAME = "WechatMoments";
    private static final int PLATFORM_SORT_ID = 5;

    private final Map<String, Object> mContent = new LinkedHashMap<>();
    private ShareContentCustomizeCallback mCallback;

    /** The stand-in signs in nowhere, so there is no SSO to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    /** The stand-in posts no progress notification. */
    public void setNotification(int icon, String title) {
    }

    public void setTitle(String title) {
        mContent.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        mContent.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        mContent.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        mContent.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        mContent.put("url", url);
    }

    public void setComment(String comment) {
        mContent.put("comment", comment);
    }

    public void setSite(String site) {
        mContent.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        mContent.put("siteUrl", siteUrl);
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCallback = callback;
    }

    /** Picks the platform, lets the callback adjust the content, and shares it. */
    public void show(Context context) {
        Platform platform = new Platform(PLATFORM_NAME, PLATFORM_SORT_ID);
        Platform.ShareParams params = new Platform.ShareParams();
        for (Map.Entry<String, Object> entry : mContent.entrySet()) {
            params.set(entry.getKey(), entry.getValue());
        }
        if (mCallback != null) {
            mCallback.onShare(platform, params);
        }
        // No listener is set on the platform here, so unless the customize callback sets one, the
        // stub's Platform.share drops the share and nothing reports success or failure.
        platform.share(params);
    }
}
