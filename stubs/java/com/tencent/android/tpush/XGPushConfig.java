// Stand-in for the XG push SDK's XGPushConfig (com.tencent.android.tpush, not served): the device token kept per install.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {

    static final String PREFS = "XGPush";
    static final String KEY_TOKEN = "token";

    static boolean sDebug;

    public static void enableDebug(Context context, boolean debug) {
        sDebug = debug;
    }

    /** The token handed out at registration, or null before the first registration. */
    public static String getToken(Context context) {
        return prefs(context).getString(KEY_TOKEN, null);
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
