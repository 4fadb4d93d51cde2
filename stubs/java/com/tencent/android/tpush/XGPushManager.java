// Stand-in for the XG push SDK's XGPushManager (com.tencent.android.tpush, not served): registration hands out a token kept per install.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {

    private static final String TAG = "XGPush";
    private static final String KEY_ACCOUNT = "account";

    public static void registerPush(Context context) {
        register(context, null, null);
    }

    /** Binds the install's token to the account; the callback gets the token, later, on the main thread. */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        register(context, account, callback);
    }

    /**
     * The token is a random UUID made and kept on the device, with no server round trip as in the
     * XG SDK, so the callback never gets onFail.
     */
    private static void register(Context context, String account, final XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        String stored = prefs.getString(XGPushConfig.KEY_TOKEN, null);
        final String token = stored != null ? stored : UUID.randomUUID().toString();
        SharedPreferences.Editor editor = prefs.edit().putString(XGPushConfig.KEY_TOKEN, token);
        if (account != null) {
            editor.putString(KEY_ACCOUNT, account);
        }
        editor.commit();
        if (XGPushConfig.sDebug) {
            Log.d(TAG, "registered token " + token + (account != null ? " for account " + account : ""));
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(token, 0);
                }
            });
        }
    }
}
