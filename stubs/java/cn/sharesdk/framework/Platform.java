// Stand-in for ShareSDK's Platform (cn.sharesdk.framework, not served): a share target that reports each share as done.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    /** The action code reported for a share. */
    static final int ACTION_SHARE = 9;

    private final String mName;
    private final int mSortId;
    private PlatformActionListener mListener;

    public Platform(String name, int sortId) {
        mName = name;
        mSortId = sortId;
    }

    public int getSortId() {
        return mSortId;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** "Posts" the content and reports onComplete later on the main thread, with what was shared. */
    public void share(final ShareParams params) {
        final PlatformActionListener listener = mListener;
        if (listener == null) {
            return;
        }
        // Every share that has a listener completes: this stub never calls onError or onCancel,
        // unlike ShareSDK, and the result map is the sent params plus the platform name.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> result = new HashMap<>(params.mValues);
                result.put("platform", mName);
                listener.onComplete(Platform.this, ACTION_SHARE, result);
            }
        });
    }

    public static class ShareParams {
        final HashMap<String, Object> mValues = new HashMap<>();

        public void set(String key, Object value) {
            mValues.put(key, value);
        }

        public void setShareType(int shareType) {
            mValues.put("shareType", shareType);
        }
    }
}
